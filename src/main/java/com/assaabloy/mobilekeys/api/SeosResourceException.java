package com.assaabloy.mobilekeys.api;

/** A reader channel failed to open, read or write. */
public class SeosResourceException extends Exception {
    /**
     * The cause keeps the lower-level failure visible.
     */
    public SeosResourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
