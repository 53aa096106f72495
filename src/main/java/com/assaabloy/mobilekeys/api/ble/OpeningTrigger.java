package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;

/** Decides when a reader in range is opened and how. */
public abstract class OpeningTrigger {
    /** Over which transport a trigger may open a reader. */
    public enum ConnectionMode { BLE_ONLY, NETWORK_ONLY }

    /** Tells, for a reader that supports network openings, whether the network is to be used. */
    public interface NetworkCondition {
        boolean shoudlUseNetwork(Reader reader);
    }

    /**
     * By default BLE only; a subclass overrides this to use the network.
     */
    public ConnectionMode getConnectionMode() {
        return ConnectionMode.BLE_ONLY;
    }

    public NetworkCondition getNetworkCondition() {
        return null;
    }

    /**
     * By default a failed network opening goes on over BLE.
     */
    public boolean failedNetworkShouldFallbackToBle() {
        return true;
    }

    /** The opening this trigger asks for now that the scan has seen {@code reader}, or null for none. */
    protected OpeningTriggerAction onScanReceived(Context context, Reader reader) {
        return null;
    }

    /** An opening that this trigger asked for has ended. */
    public void sessionFinished(String readerAddress, OpeningStatus status, OpeningType openingType) {
    }
}
