/*
 * Holds client credentials and SDK flags. An optional token refresh callback stays null unless the
 * secondary constructor sets it or a caller assigns it later.
 */
package com.cynefen.sdk.model

class CynefenConfiguration(
    val clientId: String,
    val clientSecret: String,
    val useSDKStorage: Boolean,
    shouldVerifyDoor: Boolean,
) {
    /**
     * Readable from outside but settable only inside this class, and nothing shown here changes it
     * after construction.
     */
    var shouldVerifyDoor = shouldVerifyDoor
        private set
    var onTokenRefresh: ((String, String) -> String)? = null

    // Also sets the token refresh callback
    constructor(
        clientId: String,
        clientSecret: String,
        useSDKStorage: Boolean,
        shouldVerifyDoor: Boolean,
        onTokenRefresh: (String, String) -> String
    ) : this(clientId, clientSecret, useSDKStorage, shouldVerifyDoor) {
        this.onTokenRefresh = onTokenRefresh
    }
}
