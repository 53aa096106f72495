package com.ellevex.sdk.dto;

/**
 * The caller's role on a device; JSON carries the constant's name.
 */
public enum Role {
    /**
     * Matched by name, so renaming a constant changes the JSON, while reordering does not.
     */
    OWNER,
    ADMIN,
    USER
}
