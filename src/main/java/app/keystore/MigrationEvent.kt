/*
 * Migration event whose one property holds the given list of performed migrations, under a key
 * built for each instance.
 */
package app.keystore

class MigrationEvent(performedMigrations: List<String>)
    : BaseEvent(
    eventType = SdkEvent.EventType.MIGRATION,
    StringDecoder.decodeTwoKeys(
        "",
        (KeyMaskGamma.seed() xor 0x9c6997fc.toInt()).toChar(),
        (KeyMaskBeta.seed() xor 0xe746d248.toInt()).toChar()
    ) to performedMigrations
) {

    companion object {
        /**
         * Exposes eventName to Java as a plain static field.
         */
        @JvmField
        val eventName: String = StringDecoder.decodeTwoKeys(
            "",
            (KeyMaskAlpha.seed() xor 0x7f185e38).toChar(),
            (KeyMaskBeta.seed() xor 0xe746d24c.toInt()).toChar()
        )
    }

}
