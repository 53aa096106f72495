/*
 * Invoking the object blanks the session's account id, device id and status, and clears its
 * response and callback value.
 */
package app.keystore

/**
 * Resets all session state.
 */
internal class SessionReset(private val session: SessionManager) : () -> Unit {

    override fun invoke() {

        reset()
    }

    fun reset() {
        setAccountId(session, "")
        setDeviceId(session, "")
        applyResponse(session, null)
        callbackOf(session).postValue(null)
        session.setStatus("")
    }
}
