package com.assaabloy.mobilekeys.api.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import app.keystore.ReaderAdvertisement;
import app.keystore.BleConfig;
import app.keystore.BluetoothModeNotifier;
import app.keystore.ConnectionOptions;

/** How readers are scanned for and opened. The builder's defaults apply where nothing is set. */
public class ScanConfiguration extends BluetoothModeNotifier {
    private final OpeningTrigger[] openingTriggers;
    private final int lockServiceCode;
    private final boolean connectingToReaderStopsScanning;
    private final ScanMode scanMode;
    private final boolean allowBackgroundScanning;
    private final RssiSensitivity rssiSensitivity;
    private final BluetoothMode bluetoothMode;
    private final OpeningTriggerMediator rootOpeningTrigger;
    private final BleConfig readerConnectionParams;
    /**
     * Not set by the builder: every configuration uses the three-reading moving average.
     */
    private final ReaderScanningParams readerScanningParams = new ReaderScanningParams();

    private ScanConfiguration(Builder builder) {
        this.openingTriggers = builder.openingTriggers;
        this.lockServiceCode = builder.lockServiceCode;
        this.connectingToReaderStopsScanning = builder.connectingToReaderStopsScanning;
        this.scanMode = builder.scanMode;
        this.allowBackgroundScanning = builder.allowBackgroundScanning;
        this.rssiSensitivity = builder.rssiSensitivity;
        this.bluetoothMode = builder.bluetoothMode;
        // The mediator takes its own copy of the trigger array. The triggers themselves are
        // shared, so their state, such as what TapOpeningTrigger has opened, is shared too.
        this.rootOpeningTrigger = new OpeningTriggerMediator(openingTriggers);
        // The connection parameters know only this one lock service code.
        this.readerConnectionParams = new BleConfig(Collections.singletonList(lockServiceCode));
    }

    /**
     * The GATT service and characteristic of the locks scanned for, by service code: the code as a 16-bit UUID on
     * the Bluetooth base UUID, and the characteristic on the next number.
     */
    public Map<Integer, UuidPair> lockServiceCodeUuids() {
        // Example: code 0x1234 gives service 00001234-0000-1000-8000-00805f9b34fb and
        // characteristic 00001235-0000-1000-8000-00805f9b34fb. Code 0xFFFF gives characteristic
        // 0x0000, because the mask drops the carry.
        return Collections.singletonMap(lockServiceCode,
            new UuidPair(shortUuid(lockServiceCode), shortUuid(lockServiceCode + 1)));
    }

    private static UUID shortUuid(int value) {
        // The 16-bit value sits in bits 32–47 of the high half; the rest is the Bluetooth base
        // UUID 0000xxxx-0000-1000-8000-00805F9B34FB. Bits of value above 16 are dropped.
        return new UUID(0x0000000000001000L | ((long) (value & 0xFFFF) << 32), 0x800000805F9B34FBL);
    }

    public OpeningTriggerMediator getRootOpeningTrigger() {
        return rootOpeningTrigger;
    }

    public ConnectionOptions getReaderConnectionParams() {
        return readerConnectionParams;
    }

    public ReaderScanningParams getReaderScanningParams() {
        return readerScanningParams;
    }

    /** Null: the scanner builds its own filter on the lock service UUIDs. */
    public ScanFilter.Builder scanFilterBuilder() {
        return null;
    }

    /** Null: the scanner builds its settings from the scan mode. */
    public ScanSettings scanSettings() {
        return null;
    }

    /** How often readers no longer seen are looked for, in milliseconds. */
    public long scanCleanupInterval() {
        return 1000;
    }

    /** How long a reader stays listed after it was last seen, in milliseconds. */
    public long scanTimeout() {
        // With the 1000 ms cleanup interval, a reader can stay listed for up to about 6 s after it
        // was last seen.
        return 5000;
    }

    /** The signal thresholds of a reader whose advertisement carries none of its own. */
    public ReaderAdvertisement defaultAdvertisementVendorData() {
        return readerConnectionParams.getAdvertisingRecord();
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
        /**
         * Defaults: stop scanning on connect, power-saving scan mode, no background scanning, HIGH
         * sensitivity, central role only.
         */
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
            // A null array throws NullPointerException here. The copy keeps later changes to the
            // caller's array out of the configuration.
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
            // CENTRAL is always taken; PERIPHERAL and DUAL are taken only where the default
            // adapter can advertise. A device with no adapter counts as unable.
            if (!mode.getPeripheral() || canAdvertise()) {
                this.bluetoothMode = mode;
            }
            return this;
        }

        private static boolean canAdvertise() {
            // Uses the default adapter because this static builder has no Context.
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter != null && adapter.isMultipleAdvertisementSupported();
        }

        public ScanConfiguration build() {
            // Each build makes a new mediator, so configurations built from one builder do not
            // share started state or scanner.
            return new ScanConfiguration(this);
        }
    }
}
