package app.keystore

/** The transport an APDU channel runs over, as analytics names it. */
enum class ChannelType(private val typeName: String) {
    DEFAULT("default"),
    /**
     * DEFAULT_CHANNEL is reported as "ble", and SEOS as "nfc".
     */
    DEFAULT_CHANNEL("ble"),
    SEOS("nfc");

    fun getTypeName(): String = typeName
}
