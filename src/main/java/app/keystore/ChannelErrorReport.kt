/*
 * Builds a channel-error event for a failing communication channel: BaseEvent receives the
 * CHANNEL_ERROR type plus two pairs, the exception mapped by ExceptionMapper and the channel
 * type's name.
 */
package app.keystore

class ChannelErrorReport(communicationChannelType: ChannelType, exception: Exception) :
    BaseEvent(
        SdkEvent.EventType.CHANNEL_ERROR,
        exceptionKey to ExceptionMapper.`map`(
            exception
        ),
        channelTypeKey to communicationChannelType.getTypeName()
    ) {
    /**
     * Both keys are computed once, when the companion is initialized, and are shared by every
     * report.
     */
    companion object {
        // The keys are decoded at runtime from masked characters.
        private val exceptionKey: String = SD.decode(
            "",
            (ShiftMask.shift() xor 0xe746d211.toInt()).toChar(),
            (SaltMask.salt() xor 0x7f185ee6).toChar()
        )
        private val channelTypeKey: String = SD.decode(
            "",
            (ShiftMask.shift() xor 0xe746d276.toInt()).toChar(),
            (ShiftMask.shift() xor 0xe746d249.toInt()).toChar()
        )
    }
}
