package com.assaabloy.mobilekeys.api.ble;

import java.util.List;

/** The scan for readers in range, and the openings started from it. */
public interface BleScanner {
    ScanConfiguration getScanConfiguration();

    List<Reader> listReaders();

    /**
     * OpeningTriggerMediator#openReader forwards here while a scanner is set. After destroy, those
     * calls are dropped.
     */
    void open(Reader reader, OpeningType openingType);

    /** Opens the reader over the network; with {@code fallbackToBle}, a failed network opening goes on over BLE. */
    void openNetwork(Reader reader, OpeningType openingType, boolean fallbackToBle);

    ReaderConnectionListener getReaderConnectionListener();
}
