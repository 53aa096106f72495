/*
 * Builds a DECRYPT_DURATION event carrying the decrypt duration in milliseconds under one decoded
 * entry name.
 */
package app.keystore

class DecryptDurationEvent constructor(
    decryptDurationMs: Int
) : BaseEvent(
    SdkEvent.EventType.DECRYPT_DURATION,
    StringDecoder.decodeWithTwoKeys(
        "",
        (GammaKey.value() xor 0x9c699781.toInt()).toChar(),
        (DeltaKey.value() xor 0x7f185eed).toChar()
    ) to decryptDurationMs
)
