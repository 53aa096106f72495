// Stand-in for an enhanced-tap BLE reader, a device that can't be had here, as the central that connects to the
// phone's GATT server in the peripheral role. Its shadow of BluetoothGattServer plays the Bluetooth stack's part that
// Robolectric's leaves out (reporting each added service, connecting, sending notifications to the central); the
// central connects, subscribes to the characteristic, writes a SELECT of the credential applet, takes the phone's
// notified answer and ends with an end of transaction, in the packet framing of app.keystore.ReaderPacketProfile.
package app.keystore.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGattServer;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A reader at one address; run the test with {@code @Config(shadows = BleReaderCentral.GattServerShadow.class)}. */
public final class BleReaderCentral {
    private static final byte[] SELECT = {0x00, 0x00, (byte) 0xA4, 0x04, 0x00, 0x06,
            (byte) 0xF0, 0x00, 0x00, 0x00, 0x01, 0x01, 0x00};
    private static final byte[] EOT = {0x01, (byte) 0x90, 0x00};
    private static volatile BluetoothGattServer server;
    private static final LinkedBlockingQueue<byte[]> notified = new LinkedBlockingQueue<>();

    private final BluetoothDevice device;

    public BleReaderCentral(String address) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    /** Waits for the phone's GATT server and connects to it, and no more; null if there is none. */
    public GattServerShadow connect() throws InterruptedException {
        for (int i = 0; i < 100 && server == null; i++) {
            Thread.sleep(20);
        }
        if (server == null) {
            return null;
        }
        GattServerShadow shadow = org.robolectric.shadow.api.Shadow.extract(server);
        shadow.getGattServerCallback().onConnectionStateChange(device, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        return shadow;
    }

    /** Waits for the phone's GATT server, opens a session with it and says how it went, in one line. */
    public String open() throws InterruptedException {
        GattServerShadow shadow = connect();
        if (shadow == null) {
            return "reader: no GATT server";
        }
        BluetoothGattService service = server.getServices().get(0);
        BluetoothGattCharacteristic characteristic = service.getCharacteristics().get(0);
        BluetoothGattDescriptor ccc = characteristic.getDescriptors().get(0);
        shadow.getGattServerCallback().onDescriptorWriteRequest(device, 1, ccc, false, true, 0,
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        Thread.sleep(100);
        shadow.getGattServerCallback().onCharacteristicWriteRequest(device, 2, characteristic, false, false, 0, SELECT);
        byte[] answer = notified.poll(2, TimeUnit.SECONDS);
        shadow.getGattServerCallback().onCharacteristicWriteRequest(device, 3, characteristic, false, false, 0, EOT);
        shadow.getGattServerCallback().onConnectionStateChange(device, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        return "reader: service " + service.getUuid() + ", answer "
                + (answer == null ? "none" : hex(Arrays.copyOfRange(answer, 1, answer.length)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02X", b));
        }
        return out.toString();
    }

    /** The Bluetooth stack's part of the phone's GATT server. */
    @Implements(BluetoothGattServer.class)
    public static class GattServerShadow extends ShadowBluetoothGattServer {
        @org.robolectric.annotation.RealObject
        private BluetoothGattServer real;

        @Implementation
        @Override
        protected boolean addService(BluetoothGattService service) {
            boolean added = super.addService(service);
            server = real;
            notified.clear();
            // This is reported before addService returns, on the calling thread. Android's stack
            // reports the added service later, from another thread.
            getGattServerCallback().onServiceAdded(BluetoothGatt.GATT_SUCCESS, service);
            return added;
        }

        @Implementation
        protected boolean connect(BluetoothDevice device, boolean autoConnect) {
            // Always true without connecting. Android's server asks the stack to connect.
            return true;
        }

        @Implementation
        protected int notifyCharacteristicChanged(BluetoothDevice device, BluetoothGattCharacteristic characteristic,
                                                  boolean confirm, byte[] value) {
            // The value is recorded for the reader instead of being sent. 0 is Android's success
            // code.
            notified.add(value.clone());
            return 0;
        }

        @Implementation
        @Override
        protected void close() {
            super.close();
            server = null;
        }
    }
}
