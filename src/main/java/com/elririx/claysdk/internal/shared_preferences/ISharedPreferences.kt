package com.elririx.claysdk.internal.shared_preferences

/**
 * Keeps the installation's private key, per installation.
 */
interface ISharedPreferences {
    fun savePrivateKey(privateKey: String?, installationUID: String?)

    /**
     * Null or empty means no key is stored; ClaySDK then makes a new pair.
     */
    fun getPrivateKey(installationUID: String?): String?
}
