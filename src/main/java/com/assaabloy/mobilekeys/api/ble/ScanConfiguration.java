package com.assaabloy.mobilekeys.api.ble;

import android.bluetooth.BluetoothAdapter;

import app.keystore.BluetoothModeNotifier;

/** How readers are scanned for and opened. The builder's defaults apply where nothing is set. */
public class ScanConfiguration extends BluetoothModeNotifier {
    private final OpeningTrigger[] openingTriggers;
    private final int lockServiceCode;
    private final boolean connectingToReaderStopsScanning;
    private final ScanMode scanMode;
    private final boolean allowBackgroundScanning;
    private final RssiSensitivity rssiSensitivity;
    private final BluetoothMode bluetoothMode;

    private ScanConfiguration(Builder builder) {
        this.openingTriggers = builder.openingTriggers;
        this.lockServiceCode = builder.lockServiceCode;
        this.connectingToReaderStopsScanning = builder.connectingToReaderStopsScanning;
        this.scanMode = builder.scanMode;
        this.allowBackgroundScanning = builder.allowBackgroundScanning;
        this.rssiSensitivity = builder.rssiSensitivity;
        this.bluetoothMode = builder.bluetoothMode;
    }

    public boolean connectingToReaderStopsScanning() {
        return connectingToReaderStopsScanning;
    }

    public ScanMode scanMode() {
        return scanMode;
    }

    public boolean allowBackgroundScanning() {
        return allowBackgroundScanning;
    }

    public RssiSensitivity rssiSensitivity() {
        return rssiSensitivity;
    }

    public BluetoothMode bluetoothMode() {
        return bluetoothMode;
    }

    public static final class Builder {
        private final OpeningTrigger[] openingTriggers;
        private final int lockServiceCode;
        private boolean connectingToReaderStopsScanning = true;
        private ScanMode scanMode = ScanMode.OPTIMIZE_POWER_CONSUMPTION;
        private boolean allowBackgroundScanning;
        private RssiSensitivity rssiSensitivity = RssiSensitivity.HIGH;
        private BluetoothMode bluetoothMode = BluetoothMode.CENTRAL;

        /**
         * @param openingTriggers what opens a reader in range
         * @param lockServiceCode the service code of the locks to scan for
         */
        public Builder(OpeningTrigger[] openingTriggers, int lockServiceCode) {
            this.openingTriggers = openingTriggers.clone();
            this.lockServiceCode = lockServiceCode;
        }

        public Builder setConnectingToReaderStopsScanning(boolean stopsScanning) {
            this.connectingToReaderStopsScanning = stopsScanning;
            return this;
        }

        public Builder setScanMode(ScanMode scanMode) {
            this.scanMode = scanMode;
            return this;
        }

        public Builder setAllowBackgroundScanning(boolean allowBackgroundScanning) {
            this.allowBackgroundScanning = allowBackgroundScanning;
            return this;
        }

        public Builder setRssiSensitivity(RssiSensitivity rssiSensitivity) {
            this.rssiSensitivity = rssiSensitivity;
            return this;
        }

        /**
         * Takes the mode if this device can hold its roles: a mode with the peripheral role needs BLE advertising.
         * Otherwise the mode stays as it was.
         */
        public Builder setBluetoothModeIfSupported(BluetoothMode mode) {
            if (!mode.getPeripheral() || canAdvertise()) {
                this.bluetoothMode = mode;
            }
            return this;
        }

        private static boolean canAdvertise() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter != null && adapter.isMultipleAdvertisementSupported();
        }

        public ScanConfiguration build() {
            return new ScanConfiguration(this);
        }
    }
}
