/*
 * Unchecked exception for a failed migration step, carrying the cause that made it fail when one
 * is given.
 */
package com.assaabloy.mobilekeys.api;

/** A data migration step failed. */
public class MigrationException extends RuntimeException {
    public MigrationException(String message) {
        super(message);
    }

    public MigrationException(String message, Throwable cause) {
        super(message, cause);
    }
}
