package com.assaabloy.mobilekeys.api.ble;

import java.util.List;

/** The reader scan as the opening triggers see it. */
public interface BleScanner {
    ScanConfiguration getScanConfiguration();

    List<Reader> listReaders();

    void open(Reader reader, OpeningType openingType);

    void openNetwork(Reader reader, OpeningType openingType, boolean fallbackToBle);

    ReaderConnectionListener getReaderConnectionListener();
}
