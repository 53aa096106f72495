package com.assaabloy.mobilekeys.api.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

/** Whether BLE can be used now. */
public final class BleSupportHelper {
    private BleSupportHelper() {
    }

    public static boolean isBleEnabled(Context context) {
        return isBleEnabled(context, false);
    }

    /** The device has BLE and Bluetooth is on; with {@code forAdvertising}, the adapter can also advertise. */
    public static boolean isBleEnabled(Context context, boolean forAdvertising) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        // getSystemService can return null; a missing manager or adapter counts as disabled.
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        // Advertising is checked only when asked for, so a caller that only scans is not refused
        // on devices that cannot advertise.
        return adapter != null && adapter.isEnabled() && (!forAdvertising || adapter.isMultipleAdvertisementSupported());
    }
}
