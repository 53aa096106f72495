package com.evdevio.mobilebadge.mbref.enums;

/**
 * Where the search for the badge reader stands, as ScanManager publishes it through AppController.
 */
public enum ConnectionStatus {
    /**
     * The value AppController holds before any scan.
     */
    DISCONNECTED,
    SCANNING,
    READER_FOUND
}
