package com.assaabloy.mobilekeys.api.ble.util;

import java.util.UUID;

/** A GATT service and the characteristic in it that a reader is reached through. */
public final class UuidPair {
    /**
     * There is no equals or hashCode, so two pairs with the same UUIDs are equal only when they
     * are the same object.
     */
    private final UUID serviceUuid;
    private final UUID characteristicUuid;

    public UuidPair(UUID serviceUuid, UUID characteristicUuid) {
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
    }

    public UUID getServiceUuid() {
        return serviceUuid;
    }

    public UUID getCharacteristicUuid() {
        return characteristicUuid;
    }
}
