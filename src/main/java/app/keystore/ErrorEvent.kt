/*
 * Error event with no properties; its only number is -1 under eventName, a name the companion
 * computes once.
 */
package app.keystore

class ErrorEvent : BaseEvent(SdkEvent.EventType.ERROR) {
    companion object {
        val eventName: String = StringDecoder.decodeThreeKeys(
            "",
            (KeyMaskAlpha.seed() xor 0x7f185e3d).toChar(),
            (KeyMaskGamma.seed() xor 0x9c699755.toInt()).toChar(),
            (KeyMaskAlpha.seed() xor 0x7f185ee3).toChar()
        )
    }

    override fun getNumbers(): Map<String, Number> =
            mapOf(eventName to -1)
}
