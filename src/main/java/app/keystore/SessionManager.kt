/*
 * Holds the state of the analytics session, with top-level helpers that read and write its
 * internal fields. requestAuthorization passes whatever ids and payload are set at that moment to
 * the authorizer. applyResponse keeps an answer as pending, and isCurrent matches responses
 * against it by identity.
 */
package app.keystore

import androidx.lifecycle.MutableLiveData
import com.assaabloy.mobilekeys.api.analytics.AuthorizationResponse

enum class SessionState { Open, Closed }

/**
 * The analytics session: the push account and device ids (or the push payload when they are missing), the
 * authorization that the uploads carry, and [authorizer], which asks for a new one.
 */
class SessionManager(
    private val authorizer: suspend (accountId: String, deviceId: String, payload: String?) -> AuthorizationResponse?
) {
    internal var accountId = ""
    internal var deviceId = ""
    internal var payload: String? = null
    internal var pending: AuthorizationResponse? = null
    internal var state = SessionState.Open
    internal var error: Any = ""
    internal val callback = MutableLiveData<Any?>()
    private var status = ""

    fun setStatus(status: String) {
        this.status = status
        // An empty status closes the session; any other text, even whitespace, opens it.
        state = if (status.isEmpty()) SessionState.Closed else SessionState.Open
    }

    suspend fun requestAuthorization(): AuthorizationResponse? = authorizer(accountId, deviceId, payload)
}

internal fun setAccountId(session: SessionManager, accountId: String) {
    session.accountId = accountId
}

internal fun setDeviceId(session: SessionManager, deviceId: String) {
    session.deviceId = deviceId
}

internal fun applyResponse(session: SessionManager, response: AuthorizationResponse?) {
    session.pending = response
}

internal fun applyFallback(session: SessionManager, payload: String) {
    session.payload = payload
}

internal fun pendingOf(session: SessionManager): AuthorizationResponse? = session.pending

/**
 * This is an identity check, not equality: an equal response that is a different object is not
 * current, and null never is.
 */
internal fun isCurrent(session: SessionManager, response: AuthorizationResponse?): Boolean =
    response != null && response === session.pending

internal fun callbackOf(session: SessionManager): MutableLiveData<Any?> = session.callback

internal fun stateOf(session: SessionManager): SessionState = session.state

internal fun errorOf(session: SessionManager): Any = session.error
