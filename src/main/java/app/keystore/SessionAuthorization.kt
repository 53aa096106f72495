package app.keystore

/**
 * Stores the account and device ids on the session, or the payload when either
 * id is missing, and then requests a new authorization response if needed.
 */
internal suspend fun authorizeSession(
    pushAccountId: String?,
    pushDeviceId: String?,
    session: SessionManager,
    pushPayload: String?,
) {
    // An empty id counts as missing. The ids are only ever stored as a pair, and this path never
    // clears an earlier payload.
    if (pushAccountId.isNullOrEmpty() || pushDeviceId.isNullOrEmpty()) {
        // An empty payload is ignored, so the session keeps the ids and payload it already had.
        if (!pushPayload.isNullOrEmpty()) {
            applyFallback(session, pushPayload)
        }
    } else {
        setAccountId(session, pushAccountId)
        setDeviceId(session, pushDeviceId)
    }
    
    // Request a new authorization when none is pending or the pending one is current
    if (pendingOf(session) == null || isCurrent(session, pendingOf(session))) {
        val authorizationResponse = session.requestAuthorization()
        applyResponse(session, authorizationResponse)
    }
}
