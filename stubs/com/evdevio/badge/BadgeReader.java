// Stand-in for the badge reader, a BLE device that can't be had here: it advertises the badge service through the
// adapter's BluetoothLeAdvertiser (Robolectric's Bluetooth shadows on the JVM) and gives the scan result that a
// scanner in range receives from it.
package com.evdevio.badge;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.ParcelUuid;
import android.os.SystemClock;

import com.evdevio.mobilebadge.mbref.BluetoothLE.ScanManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/** A badge reader at one address, advertising the badge service. */
public class BadgeReader {
    private final String address;

    public BadgeReader(String address) {
        this.address = address;
    }

    /** Starts advertising and returns what a scan in range hears. */
    public ScanResult advertise(Context context) {
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        UUID service = ScanManager.BADGE_SERVICE_UUID;
        AdvertiseData data = new AdvertiseData.Builder().addServiceUuid(new ParcelUuid(service)).build();
        adapter.getBluetoothLeAdvertiser().startAdvertising(
                new AdvertiseSettings.Builder().setConnectable(true).build(), data, new AdvertiseCallback() {});
        // On the air: the flags (LE general discoverable, no BR/EDR), then the 128-bit service UUID, little-endian.
        ByteBuffer packet = ByteBuffer.allocate(21).order(ByteOrder.LITTLE_ENDIAN)
                .put(new byte[]{2, 0x01, 0x06, 17, 0x07})
                .putLong(service.getLeastSignificantBits())
                .putLong(service.getMostSignificantBits());
        // The signal strength is fixed at -60; a real reader's varies with distance.
        return new ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(packet.array()), -60,
                SystemClock.elapsedRealtimeNanos());
    }
}
