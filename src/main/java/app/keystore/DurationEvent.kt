/*
 * Duration event that carries the encrypt and persist times in milliseconds as two properties;
 * StringDecoder rebuilds their key names for every instance, and the same values stay readable as
 * public fields.
 */
package app.keystore

class DurationEvent(val encryptDurationMs: Int, val persistDurationMs: Int)
    : BaseEvent(
    eventType = SdkEvent.EventType.DURATION,
    StringDecoder.decodeTwoKeys(
        "",
        (KeyMaskGamma.seed() xor 0x9c699753.toInt()).toChar(),
        (KeyMaskBeta.seed() xor 0xe746d24c.toInt()).toChar()
    ) to encryptDurationMs,
    StringDecoder.decodeThreeKeys(
        "",
        (KeyMaskBeta.seed() xor 0xe746d291.toInt()).toChar(),
        (KeyMaskDelta.seed() xor 0x75648).toChar(),
        (KeyMaskAlpha.seed() xor 0x7f185ee6).toChar()
    ) to persistDurationMs
) {

}
