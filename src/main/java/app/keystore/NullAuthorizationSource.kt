/*
 * Authorization source whose fetch always returns null, used when no listener is configured.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.analytics.AuthorizationResponse

class NullAuthorizationSource : AuthorizationSource {
    override suspend fun fetchAuthorization(): AuthorizationResponse? = null
}
