package com.assaabloy.mobilekeys.api.ble;

/** Decides when a reader in range is opened and how. */
public abstract class OpeningTrigger {
}
