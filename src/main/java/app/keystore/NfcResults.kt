package app.keystore

import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType

/** The events of an NFC reader's exchanges with the phone, sent on the [EventBroadcaster]. */
object NfcResults {
    /** A reader's first command was answered. */
    fun successResult() = NfcResult(NfcResult.Kind.ANSWERED, null)

    /** The reader has gone; [reason] is the deactivation reason HostApduService gives. */
    fun finalResult(reason: Int) = NfcResult(NfcResult.Kind.DEACTIVATED, reason)

    /** What a status word in the exchange says of it. */
    fun fromConnectionType(type: ReaderConnectionInfoType) = NfcResult(NfcResult.Kind.INFO, type)
}

/**
 * detail is null for ANSWERED, the deactivation reason for DEACTIVATED and a
 * ReaderConnectionInfoType for INFO, as the factories in NfcResults set it.
 */
data class NfcResult(val kind: Kind, val detail: Any?) {
    enum class Kind { ANSWERED, INFO, DEACTIVATED }
}
