package com.assaabloy.mobilekeys.api.ble;

/** How the signals of readers in range are read. */
public final class ReaderScanningParams {
    /**
     * Each reader's RSSI becomes the mean of its last three readings.
     */
    private final SignalFilterCreator signalFilterCreator = SignalFilterCreator.movingAverage(3);

    public SignalFilterCreator getSignalFilterCreator() {
        return signalFilterCreator;
    }
}
