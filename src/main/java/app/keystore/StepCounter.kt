/*
 * Event of type STEP_COUNTER whose numeric payload counts one occurrence under a shared key.
 */
package app.keystore

class StepCounter : BaseEvent(
    eventType = SdkEvent.EventType.STEP_COUNTER
) {
    /**
     * Every instance reports the single value 1 under stepName.
     */
    override fun getNumbers(): Map<String, Number> = mapOf(
        stepName to 1
    )

    companion object {
        // Computed once from three character codes. It is public so other code can read the same
        // key.
        val stepName: String = u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
            "",
            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75624).toChar(),
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c69970d.toInt()).toChar(),
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699731.toInt()).toChar()
        )
    }
}
