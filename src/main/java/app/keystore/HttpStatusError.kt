/*
 * Builds HTTP_STATUS events that carry an HTTP status code and an error-code string. The two
 * constructors differ only in where that string comes from.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode

internal class HttpStatusError : BaseEvent {

    companion object {
        // Pair keys are decoded once, when the class is loaded
        private val statusCodeKey: String = StringDecoder.decodeThreeChars(
            "",
            (XorKeySourceD.xorKey() xor 0xe746d20f.toInt()).toChar(),
            (XorKeySourceB.xorKey() xor 0x9c69979b.toInt()).toChar(),
            (XorKeySourceD.xorKey() xor 0xe746d24b.toInt()).toChar()
        )
        private val errorCodeKey: String = StringDecoder.decodeThreeChars(
            "",
            (XorKeySourceC.xorKey() xor 0x7f185e4c).toChar(),
            (XorKeySourceA.xorKey() xor 0x7563d).toChar(),
            (XorKeySourceD.xorKey() xor 0xe746d248.toInt()).toChar()
        )
    }

    /**
     * Without an InternalErrorCode, the error-code pair gets a fixed decoded value, so it is the
     * same for every status passed in.
     */
    constructor(httpStatus: Int) : super(
        SdkEvent.EventType.HTTP_STATUS,
        statusCodeKey to httpStatus,
        errorCodeKey to StringDecoder.decodeThreeChars(
            "",
            (XorKeySourceA.xorKey() xor 0x7560e).toChar(),
            (XorKeySourceA.xorKey() xor 0x756ad).toChar(),
            (XorKeySourceB.xorKey() xor 0x9c699731.toInt()).toChar()
        )
    )

    /**
     * The enum constant's name becomes the error code. The status code is stored as the given Int,
     * with no range check.
     */
    constructor(httpStatus: Int, status: InternalErrorCode) : super(
        SdkEvent.EventType.HTTP_STATUS,
        statusCodeKey to httpStatus,
        errorCodeKey to status.name
    )
}
