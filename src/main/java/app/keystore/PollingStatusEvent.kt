/*
 * Builds POLLING_STATUS events with three entries: the HTTP status code, a status detail and the
 * poll count. The entry names are decoded once in the companion object and reused by every event.
 * The two constructors differ only in the detail value, which is either a fixed decoded string or
 * the name of the given InternalErrorCode.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode

class PollingStatusEvent : BaseEvent {

    constructor(httpStatus: Int, pollCount: Int) : super(
        SdkEvent.EventType.POLLING_STATUS,
        statusCodeKey to httpStatus,
        statusDetailKey to StringDecoder.decodeWithTwoKeys(
            "",
            (GammaKey.value() xor 0x9c699783.toInt()).toChar(),
            (GammaKey.value() xor 0x9c699736.toInt()).toChar()
        ),
        pollCountKey to pollCount
    )

    /**
     * Use this constructor when an error code is known: its enum name is stored as the detail
     * instead of the fixed text used by the other constructor.
     */
    constructor(httpStatus: Int, status: InternalErrorCode, pollCount: Int) : super(
        SdkEvent.EventType.POLLING_STATUS,
        statusCodeKey to httpStatus,
        statusDetailKey to status.name,
        pollCountKey to pollCount
    )

    companion object {

        private val statusCodeKey = StringDecoder.decodeWithTwoKeys(
            "",
            (BetaKey.value() xor 0xe746d25b.toInt()).toChar(),
            (DeltaKey.value() xor 0x7f185ee5).toChar()
        )
        private val statusDetailKey = StringDecoder.decodeWithThreeKeys(
            "",
            (GammaKey.value() xor 0x9c699700.toInt()).toChar(),
            (BetaKey.value() xor 0xe746d298.toInt()).toChar(),
            (AlphaKey.value() xor 0x7563b).toChar()
        )
        private val pollCountKey = StringDecoder.decodeWithTwoKeys(
            "",
            (AlphaKey.value() xor 0x75628).toChar(),
            (GammaKey.value() xor 0x9c699739.toInt()).toChar()
        )
    }
}
