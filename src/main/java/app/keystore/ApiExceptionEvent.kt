/*
 * Builds an API_EXCEPTION event from an optional ApiException and an optional sequence number. It
 * gives BaseEvent a message pair and an error-code pair, and reports a fixed count through
 * getNumbers.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.internal.util.ApiException
import java.util.Collections

internal class ApiExceptionEvent @JvmOverloads constructor(
    exception: ApiException?,
    sequence: Int? = null
) : BaseEvent(
    SdkEvent.EventType.API_EXCEPTION,
    // The message is prefixed with the sequence number when one is given
    messageKey
        to StringBuilder().append(sequence?.let { seq ->
            StringBuilder(
                StringDecoder.decodeTwoChars(
                    "",
                    (XorKeySourceD.xorKey() xor 0xe746d2c5.toInt()).toChar(),
                    (XorKeySourceA.xorKey() xor 0x75636).toChar()
                )
            ).append(seq).append(
                StringDecoder.decodeThreeChars(
                    "",
                    (XorKeySourceA.xorKey() xor 0x75637).toChar(),
                    (XorKeySourceB.xorKey() xor 0x9c6997d3.toInt()).toChar(),
                    (XorKeySourceB.xorKey() xor 0x9c699730.toInt()).toChar()
                )
            ).toString()
        } ?: "").append(exception?.toDetailMessage() ?: "").toString(),
    errorCodeKey to (exception?.errorCode?.name
        ?: "")
) {

    // These keys are decoded once, when the class loads, and every instance shares them, including
    // in the super call.
    companion object {
        private val messageKey: String = StringDecoder.decodeThreeChars(
            "",
            (XorKeySourceD.xorKey() xor 0xe746d258.toInt()).toChar(),
            (XorKeySourceD.xorKey() xor 0xe746d2c0.toInt()).toChar(),
            (XorKeySourceD.xorKey() xor 0xe746d24d.toInt()).toChar()
        )
        private val errorCodeKey: String = StringDecoder.decodeTwoChars(
            "",
            (XorKeySourceA.xorKey() xor 0x7565b).toChar(),
            (XorKeySourceA.xorKey() xor 0x7563c).toChar()
        )
        private val singletonKey: String = StringDecoder.decodeThreeChars(
            "",
            (XorKeySourceA.xorKey() xor 0x756cd).toChar(),
            (XorKeySourceA.xorKey() xor 0x756dd).toChar(),
            (XorKeySourceA.xorKey() xor 0x7563f).toChar()
        )
    }

    // Each event reports a count of 1 under singletonKey, whatever its exception or sequence.
    override fun getNumbers(): Map<String, Number> {
        return Collections.singletonMap(
            singletonKey,
            1
        )
    }
}
