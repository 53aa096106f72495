/*
 * Builds an error event that records an HTTP status and a status value, choosing its event type
 * from the AKE attempt count. Both constructors share the companion's keys and type selection.
 * They differ only in where the status value comes from.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode

class ProtocolError : BaseEvent {
    companion object {
        /**
         * Key for the HTTP status property, computed once when the companion is initialised by a
         * helper call on two character codes.
         */
        private val httpStatusKey = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
            "",
            (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ea5).toChar(),
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24f.toInt()).toChar()
        )

        private val statusKey = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
            "",
            (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e3f).toChar(),
            (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee2).toChar()
        )

        /**
         * Highest attempt count still reported as a numbered step: counts 0, 1 and 2 qualify,
         * while 3 and above do not.
         */
        private val maxAkeCount = 2

        // Beyond the allowed number of AKE attempts every count maps to the same key.
        private fun forAkeCount(akeCount: Int): SdkEvent.EventType = if (akeCount <= maxAkeCount) {
            // The type name is a fixed computed prefix followed by the count, so akeCount 2 gives
            // the prefix plus "2". Negative counts also take this branch.
            SdkEvent.EventType.unknownStep(
                "${
                    u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                        "",
                        (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997cb.toInt()).toChar(),
                        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75653).toChar(),
                        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d248.toInt()).toChar()
                    )
                }$akeCount"
            )
        } else {
            SdkEvent.EventType.TOO_MANY_AKE
        }
    }


    /**
     * With no error code given, the status property gets a fixed string computed from three
     * character codes.
     */
    constructor(httpStatus: Int, akeCount: Int) : super(
        eventType = forAkeCount(akeCount = akeCount),
        httpStatusKey to httpStatus,
        statusKey to u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
            "",
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d2b5.toInt()).toChar(),
            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7565f).toChar(),
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24c.toInt()).toChar()
        )
    )

    /**
     * With an error code given, the status property holds the enum constant's name.
     */
    constructor(httpStatus: Int, akeCount: Int, status: InternalErrorCode) : super(
        eventType = forAkeCount(akeCount = akeCount),
        httpStatusKey to httpStatus,
        statusKey to status.name
    )
}
