// Stand-in for a BLE lock reader, a device that can't be had here. It advertises the lock service (the scan result
// that a scanner in range receives, as Robolectric's Bluetooth shadows deliver it) and serves the lock service over
// GATT: once the phone's GATT client is handed to it, it reports the connection, sends a SELECT of the credential
// applet, takes the phone's response and ends the session with an end of transaction, in the packet framing of
// app.keystore.ReaderPacketProfile.
package app.keystore.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.SystemClock;

import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** A lock reader at one address with one GATT service and characteristic. */
public class BleLockReader {
    /** The standard Client Characteristic Configuration descriptor. */
    public static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String address;
    private final UUID serviceUuid;
    private final String name;
    private final BluetoothGattService service;
    private final List<byte[]> received = new ArrayList<>();
    private final ByteArrayOutputStream response = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BluetoothGattCallback callback;

    public BleLockReader(String address, UUID serviceUuid, UUID characteristicUuid, String name) {
        this.address = address;
        this.serviceUuid = serviceUuid;
        this.name = name;
        service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(characteristicUuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                onWrite(value);
                return super.setValue(value);
            }
        };
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                if (BleLockReader.this.gatt != null) {
                    // The phone has subscribed: the reader sends the SELECT of the credential applet.
                    notifyPhone(0x00, SeosApduFactory.selectAidCommand(SeosConstants.getSeosAppletAid()).toBytes());
                }
                return super.setValue(value);
            }
        });
        service.addCharacteristic(characteristic);
    }

    /** What a scan in range hears: the flags, the 128-bit service UUID and the name, at this signal strength. */
    public ScanResult advertise(Context context, int rssi) {
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        byte[] label = name.getBytes(StandardCharsets.UTF_8);
        ByteBuffer packet = ByteBuffer.allocate(23 + label.length).order(ByteOrder.LITTLE_ENDIAN)
                .put(new byte[]{2, 0x01, 0x06, 17, 0x07})
                .putLong(serviceUuid.getLeastSignificantBits())
                .putLong(serviceUuid.getMostSignificantBits())
                .put((byte) (label.length + 1)).put((byte) 0x09).put(label);
        return new ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(packet.array()), rssi,
                SystemClock.elapsedRealtimeNanos());
    }

    /** The service that the phone discovers on this reader. */
    public BluetoothGattService service() {
        return service;
    }

    /** The phone has connected: the link is reported up. */
    public void connected(BluetoothGatt gatt, BluetoothGattCallback callback) {
        this.gatt = gatt;
        this.callback = callback;
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    /** The complete responses the phone has sent. */
    public List<byte[]> received() {
        return received;
    }

    private void onWrite(byte[] packet) {
        if (gatt == null || packet.length == 0) {
            return;
        }
        response.write(packet, 1, packet.length - 1);
        if ((packet[0] & 0x80) == 0) {
            received.add(response.toByteArray());
            response.reset();
            notifyPhone(0x01, new byte[]{0});
        }
    }

    private void notifyPhone(int type, byte[] message) {
        BluetoothGattCharacteristic characteristic = service.getCharacteristics().get(0);
        byte[] packet = new byte[message.length + 1];
        packet[0] = (byte) type;
        System.arraycopy(message, 0, packet, 1, message.length);
        callback.onCharacteristicChanged(gatt, characteristic, packet);
    }
}
