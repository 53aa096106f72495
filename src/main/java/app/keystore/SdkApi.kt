/*
 * Entry points for driving the SDK: sessions, environment selection, key preparation, endpoint
 * pairing and event reporting.
 */
package app.keystore

interface SdkApi {
    fun startSession()
    fun stopSession()
    fun selectEnvironment(environment: String)
    fun reportEvent(eventType: SdkEvent.EventType)
    fun prepareKeys(environment: String, keyCount: Int)

    fun pairEndpoint(endpointId: String, accessToken: String, invitationCode: String)
    fun trackEvent(event: SdkEvent)
}
