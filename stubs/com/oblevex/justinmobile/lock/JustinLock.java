// Stand-in for a JustIN BLE lock (a device, not rebuilt): it advertises to the phone's LE scanner and takes GATT
// connections through Robolectric's Bluetooth shadows. Its one service holds the SBAPS data writer (B6E60003) and
// reader (B6E60002). It reads the command frames written to it (id byte, two length bytes, payload): command 0 with
// payload 01 opens SBAPS and puts its protocol info on the reader (code 01, version major and minor, primary and
// secondary id); command 1 carries a digital key's TLV files, which the lock accepts (code 01, it opens) when the key
// was granted to it, else refuses (code 02).
package com.oblevex.justinmobile.lock;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class JustinLock {
    static final UUID SERVICE = UUID.fromString("B6E60001-E2E3-BC82-4C72-929D0D29CA17");
    static final UUID READER = UUID.fromString("B6E60002-E2E3-BC82-4C72-929D0D29CA17");
    static final UUID WRITER = UUID.fromString("B6E60003-E2E3-BC82-4C72-929D0D29CA17");

    public final String address;
    private final byte[] info;
    private final Set<String> granted = new HashSet<>();
    /** How often a granted key has opened the lock. */
    public int openings;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic reader;
    private boolean sbaps;

    /** A lock at this address speaking protocol version major.minor, with 4-byte ids given in hex. */
    public JustinLock(String address, int major, int minor, String primaryId, String secondaryId) {
        this.address = address;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(1);
        out.write(major);
        out.write(minor);
        out.writeBytes(hex(primaryId + secondaryId));
        info = out.toByteArray();
    }

    /** Lets the key (its TLV files in hex) open this lock. */
    public JustinLock grant(String keyHex) {
        granted.add(keyHex.toUpperCase());
        return this;
    }

    /** Starts advertising to the phone's scanner and accepting connections. */
    public JustinLock advertise(Context context) {
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        shadowOf(adapter.getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, null, -60, SystemClock.elapsedRealtimeNanos()));
        return this;
    }

    /** Drops the GATT link, as when the phone goes out of range. */
    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(address);
    }

    private void accept(BluetoothGatt gatt) {
        this.gatt = gatt;
        sbaps = false;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        reader = new BluetoothGattCharacteristic(READER, BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(reader);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITER, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        BluetoothGattCallback phone = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                phone.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phone.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                if (WRITER.equals(c.getUuid())) {
                    receive(c.getValue());
                }
                phone.onCharacteristicWrite(g, c, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
                phone.onCharacteristicRead(g, c, value, status);
            }
        });
        shadowOf(gatt).notifyConnection(address);
    }

    private void receive(byte[] frames) {
        for (int i = 0; i + 3 <= frames.length; ) {
            int id = frames[i];
            int length = (frames[i + 1] & 0xFF) << 8 | frames[i + 2] & 0xFF;
            byte[] payload = Arrays.copyOfRange(frames, i + 3, Math.min(frames.length, i + 3 + length));
            i += 3 + length;
            if (id == 0 && Arrays.equals(payload, new byte[]{1})) {
                sbaps = true;
                reader.setValue(info);
            } else if (id == 1 && sbaps) {
                boolean accepted = granted.contains(toHex(payload));
                if (accepted) {
                    openings++;
                }
                reader.setValue(new byte[]{(byte) (accepted ? 1 : 2)});
            }
        }
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02X", b));
        }
        return text.toString();
    }
}
