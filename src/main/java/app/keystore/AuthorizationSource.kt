/*
 * Contract for suspending fetches of an authorization response, which may be null.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.analytics.AuthorizationResponse

interface AuthorizationSource {
    suspend fun fetchAuthorization(): AuthorizationResponse?
}
