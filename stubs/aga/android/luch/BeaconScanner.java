// Stand-in for the luch beacon library (aga.android.luch, not served by a registry): only what KisiBeaconTracker uses.
package aga.android.luch;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;

import aga.android.luch.parsers.IBeaconParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Scans over Bluetooth LE in windows with rests between them, keeps the beacons of its regions with the time each
 * was last seen, and at the end of each window drops those older than the expiry and hands the rest to the listener.
 */
public final class BeaconScanner {
    private final Context context;
    private final List<Region> regions;
    private final IBeaconParser parser;
    private final ScanDuration duration;
    private final long expirationMillis;
    private final IBeaconBatchListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Beacon, Long> lastSeen = new LinkedHashMap<>();
    private BluetoothLeScanner scanner;

    private final ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            handler.post(() -> onResult(result.getScanRecord()));
        }
    };

    private final Runnable endWindow = new Runnable() {
        @Override
        public void run() {
            scanner.stopScan(callback);
            long now = SystemClock.elapsedRealtime();
            lastSeen.values().removeIf(seen -> now - seen > expirationMillis);
            listener.onBeaconsDetected(new ArrayList<>(lastSeen.keySet()));
            handler.postDelayed(startWindow, duration.restMillis);
        }
    };

    private final Runnable startWindow = new Runnable() {
        @Override
        public void run() {
            scanner.startScan(null, new ScanSettings.Builder().build(), callback);
            handler.postDelayed(endWindow, duration.scanMillis);
        }
    };

    private BeaconScanner(Builder builder) {
        context = builder.context;
        regions = builder.regions;
        parser = builder.parser;
        duration = builder.duration;
        expirationMillis = builder.expirationSeconds * 1000;
        listener = builder.listener;
    }

    /** Starts the first scan window now; throws when Bluetooth is off. */
    public void start() {
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        scanner = adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            throw new IllegalStateException("Bluetooth is off");
        }
        startWindow.run();
    }

    public void stop() {
        handler.removeCallbacks(startWindow);
        handler.removeCallbacks(endWindow);
        if (scanner != null) {
            scanner.stopScan(callback);
        }
        lastSeen.clear();
    }

    private void onResult(ScanRecord record) {
        SparseArray<byte[]> blocks = record == null ? null : record.getManufacturerSpecificData();
        for (int i = 0; blocks != null && i < blocks.size(); i++) {
            byte[] data = blocks.valueAt(i);
            byte[] withCompany = new byte[data.length + 2];
            withCompany[0] = (byte) blocks.keyAt(i);
            withCompany[1] = (byte) (blocks.keyAt(i) >> 8);
            System.arraycopy(data, 0, withCompany, 2, data.length);
            Beacon beacon = parser.parse(withCompany);
            if (beacon != null && regions.stream().anyMatch(region -> region.matches(beacon))) {
                lastSeen.put(beacon, SystemClock.elapsedRealtime());
            }
        }
    }

    public static final class Builder {
        private final Context context;
        private List<Region> regions;
        private IBeaconParser parser;
        private ScanDuration duration;
        private long expirationSeconds;
        private IBeaconBatchListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setRegions(List<Region> regions) {
            this.regions = regions;
            return this;
        }

        public Builder setBeaconParser(IBeaconParser parser) {
            this.parser = parser;
            return this;
        }

        public Builder setScanDuration(ScanDuration duration) {
            this.duration = duration;
            return this;
        }

        /** In seconds. */
        public Builder setBeaconExpirationDuration(long seconds) {
            this.expirationSeconds = seconds;
            return this;
        }

        public Builder setBeaconBatchListener(IBeaconBatchListener listener) {
            this.listener = listener;
            return this;
        }

        public BeaconScanner build() {
            return new BeaconScanner(this);
        }
    }
}
