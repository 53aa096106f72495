package com.evdevio.mobilebadge.mbref.BluetoothLE;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;

import com.evdevio.mobilebadge.mbref.enums.ConnectionStatus;
import com.evdevio.mobilebadge.mbref.ui.AppController;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

/**
 * Scans over BLE for the badge reader, which advertises the badge service, and publishes the connection status
 * through AppController. One callback serves every scan, so stop always stops the running one.
 */
public class ScanManager {
    /** The service the badge reader advertises. */
    public static final UUID BADGE_SERVICE_UUID =
            UUID.nameUUIDFromBytes("com.evdevio.mobilebadge".getBytes(StandardCharsets.UTF_8));

    private static final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Every result sets READER_FOUND again; the distinctUntilChanged in AppController
            // keeps the repeats from observers.
            AppController.getInstance().setConnectionStatus(ConnectionStatus.READER_FOUND);
        }

        @Override
        public void onScanFailed(int errorCode) {
            // A second start while a scan runs fails with ALREADY_STARTED, but the first scan goes
            // on, so the status is left as it is.
            if (errorCode != SCAN_FAILED_ALREADY_STARTED) {
                AppController.getInstance().setConnectionStatus(ConnectionStatus.DISCONNECTED);
            }
        }
    };

    /** Starts the scan; without an adapter that is on there is nothing to scan with, and the status stays. */
    public static void startScanningForConnection(Context context) {
        BluetoothLeScanner scanner = getScanner(context);
        if (scanner == null) {
            return;
        }
        // Only devices advertising the badge service are reported, so any result means a reader
        // was seen.
        ScanFilter filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(BADGE_SERVICE_UUID)).build();
        // Low latency finds the reader fastest, at the cost of battery.
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        scanner.startScan(Collections.singletonList(filter), settings, scanCallback);
        // Set even when the scan fails later; onScanFailed then moves it to DISCONNECTED, except
        // for ALREADY_STARTED.
        AppController.getInstance().setConnectionStatus(ConnectionStatus.SCANNING);
    }

    public static void stopScanningForConnection(Context context) {
        BluetoothLeScanner scanner = getScanner(context);
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        // Published even when no scanner could be got, for instance when Bluetooth was turned off
        // in between.
        AppController.getInstance().setConnectionStatus(ConnectionStatus.DISCONNECTED);
    }

    /** The scanner, or null when there is no adapter or it is off. */
    private static BluetoothLeScanner getScanner(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
    }
}
