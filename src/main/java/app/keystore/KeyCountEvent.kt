/*
 * Key count event that stores the count under keyName; the companion computes that name once,
 * before the superclass constructor reads it.
 */
package app.keystore

class KeyCountEvent(keyCount: Int) : BaseEvent(SdkEvent.EventType.KEY_COUNT, keyName to keyCount) {
    companion object {
        val keyName: String = StringDecoder.decodeThreeKeys(
            "",
            (KeyMaskBeta.seed() xor 0xe746d2aa.toInt()).toChar(),
            (KeyMaskAlpha.seed() xor 0x7f185ef4).toChar(),
            (KeyMaskDelta.seed() xor 0x7563f).toChar()
        )
    }
}
