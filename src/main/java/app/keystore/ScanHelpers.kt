package app.keystore

object ArrayUtils {
    /**
     * Compared with equals, not identity.
     */
    fun <T> isAnyOf(value: T, values: Array<T>): Boolean = values.contains(value)
}

object DeviceAddresses {
    /**
     * A null device gives a null address.
     */
    fun addressOf(device: BlePeripheral?): String? = device?.address()
}

/** The device has NFC and it is switched on. */
fun isNfcAvailable(context: android.content.Context): Boolean =
    android.nfc.NfcAdapter.getDefaultAdapter(context)?.isEnabled == true

/** The system service of type [T]; it must exist. */
inline fun <reified T : Any> android.content.Context.requireSystemService(): T =
    requireNotNull(getSystemService(T::class.java))
