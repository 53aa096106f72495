/*
 * Event of type STEP_PROGRESS that records which steps finished and which one failed, each under a
 * key computed from character codes.
 */
package app.keystore

/**
 * finishedSteps is stored as the list itself under the first key, and failedStep as a string under
 * the second. Neither is checked for emptiness.
 */
class StepProgress(
    finishedSteps: List<String>,
    failedStep: String
) : BaseEvent(
    eventType = SdkEvent.EventType.STEP_PROGRESS,
    u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
        "",
        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d255.toInt()).toChar(),
        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24c.toInt()).toChar()
    ) to finishedSteps,
    u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
        "",
        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d28a.toInt()).toChar(),
        (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699737.toInt()).toChar()
    ) to failedStep
) {
    companion object {
        @JvmField
        val PREFIX: String = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
            "",
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d2c0.toInt()).toChar(),
            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75639).toChar()
        )
    }
}
