package app.keystore

import com.assaabloy.mobilekeys.api.analytics.AuthorizationResponse

/**
 * Provides the session's pending authorization.
 * Returns null when the session is closed; requests and stores a new authorization
 * when none is pending or the pending one is current.
 */
internal class SessionAuthorizeAwaiter(
    private val session: SessionManager,
) : AuthorizationSource {

    override suspend fun fetchAuthorization(): AuthorizationResponse? {
        if (stateOf(session) == SessionState.Closed) return null

        if (pendingOf(session) == null || isCurrent(session, pendingOf(session))) {
            applyResponse(session, session.requestAuthorization())
        }

        return pendingOf(session)
    }
}
