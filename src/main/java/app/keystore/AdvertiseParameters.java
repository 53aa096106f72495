package app.keystore;

import android.bluetooth.le.AdvertiseSettings;

import java.util.List;
import java.util.UUID;

/**
 * What the phone advertises in the peripheral role, and the GATT service it serves to a reader: for each index, a
 * beacon (UUID from {@link #getServiceUuidBase()} and the index) and a connectable advertisement of the service
 * {@link #getServiceUuid()} with the index, whose characteristic comes from {@link #getCharacteristicUuidBase()}.
 */
public final class AdvertiseParameters {
    /**
     * The arrays and the list are kept as given, not copied.
     */
    private final List<Integer> ids;
    private final String serviceUuidBase;
    private final String characteristicUuidBase;
    private final String hexKey;
    private final byte[] manufacturerKey;
    private final byte[] manufacturerSalt;

    public AdvertiseParameters(List<Integer> ids, String serviceUuidBase, String characteristicUuidBase, String hexKey,
                               byte[] manufacturerKey, byte[] manufacturerSalt) {
        this.ids = ids;
        this.serviceUuidBase = serviceUuidBase;
        this.characteristicUuidBase = characteristicUuidBase;
        this.hexKey = hexKey;
        this.manufacturerKey = manufacturerKey;
        this.manufacturerSalt = manufacturerSalt;
    }

    /**
     * Always null: no name is set.
     */
    public String getName() { return null; }
    public List<Integer> getIds() { return ids; }
    /**
     * The same list as getIds.
     */
    public List<Integer> getIndices() { return ids; }
    public int getAdvertiseMode() { return AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY; }
    public int getTxPowerLevel() { return AdvertiseSettings.ADVERTISE_TX_POWER_HIGH; }
    public String getServiceUuidBase() { return serviceUuidBase; }
    /**
     * serviceUuidBase must be a UUID string, or UUID.fromString throws IllegalArgumentException.
     */
    public UUID getServiceUuid() { return UUID.fromString(serviceUuidBase); }
    public String getCharacteristicUuidBase() { return characteristicUuidBase; }
    /** The standard Client Characteristic Configuration descriptor. */
    public String getDescriptorUuid() { return "00002902-0000-1000-8000-00805f9b34fb"; }
    public String getHexKey() { return hexKey; }
    public boolean hasManufacturerData() { return true; }
    public byte[] getManufacturerKey() { return manufacturerKey; }
    public byte[] getManufacturerSalt() { return manufacturerSalt; }
    public int getManufacturerId() { return 0x4C; }
    public int getCounter() { return 0; }
    public byte[] getSecondarySalt() { return manufacturerSalt; }
    /**
     * Follows the key's length, so the secondary payload carries the whole key.
     */
    public int getPayloadSize() { return manufacturerKey.length; }
    public int getTimeoutSeconds() { return 0; }
    public int getRetryCount() { return 0; }
    public int getSpare() { return 0; }
    public int getAdvertiserTag() { return 0; }
    public int getExtra() { return 0; }
    public boolean isRestartOnStart() { return true; }
}
