package com.assaabloy.mobilekeys.api.ble;

/** Makes the filter that smooths one reader's signal strength. */
public interface SignalFilterCreator {
    SignalFilter createFilter(String readerAddress);

    /** Smooths a reader's RSSI readings. */
    interface SignalFilter {
        int filter(int rssi);
    }

    /** The mean of the last {@code window} readings. */
    static SignalFilterCreator movingAverage(int window) {
        // The address is unused; each call makes a fresh filter with its own history. The window
        // must be at least 1.
        return address -> new SignalFilter() {
            private final int[] readings = new int[window];
            private int count;

            @Override
            public int filter(int rssi) {
                // count modulo window picks the ring slot. With window 3, the readings -60, -70,
                // -80, -50 leave -50, -70, -80, which gives a mean of -66 (integer division).
                readings[count++ % window] = rssi;
                // Until window readings have arrived, only those seen are averaged: -60 then -70
                // gives -65.
                int n = Math.min(count, window);
                int sum = 0;
                for (int i = 0; i < n; i++) {
                    sum += readings[i];
                }
                return sum / n;
            }
        };
    }
}
