/*
 * Builds HTTP_STATUS events that pair the HTTP status code with a detail entry. Both entry names
 * are decoded once in the companion object and shared by the two constructors. The detail value is
 * either a fixed decoded string or the name of an InternalErrorCode.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode

class HttpStatusEvent : BaseEvent {

    constructor(httpStatus: Int) : super(
        SdkEvent.EventType.HTTP_STATUS,
        statusKey to httpStatus,
        detailKey to StringDecoder.decodeWithTwoKeys(
            "",
            (AlphaKey.value() xor 0x756a9).toChar(),
            (GammaKey.value() xor 0x9c699738.toInt()).toChar()
        )
    )

    /**
     * The detail becomes the enum constant's name, so renaming a constant changes the reported
     * value.
     */
    constructor(httpStatus: Int, status: InternalErrorCode) : super(
        SdkEvent.EventType.HTTP_STATUS,
        statusKey to httpStatus,
        detailKey to status.name
    )

    companion object {

        private val statusKey = StringDecoder.decodeWithThreeKeys(
            "",
            (AlphaKey.value() xor 0x756ba).toChar(),
            (BetaKey.value() xor 0xe746d288.toInt()).toChar(),
            (GammaKey.value() xor 0x9c699733.toInt()).toChar()
        )
        private val detailKey = StringDecoder.decodeWithThreeKeys(
            "",
            (GammaKey.value() xor 0x9c69970e.toInt()).toChar(),
            (GammaKey.value() xor 0x9c699706.toInt()).toChar(),
            (AlphaKey.value() xor 0x7563f).toChar()
        )
    }
}
