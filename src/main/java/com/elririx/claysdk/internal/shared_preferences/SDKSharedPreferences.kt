package com.elririx.claysdk.internal.shared_preferences

import android.content.Context
import android.content.SharedPreferences
import com.elririx.claysdk.internal.keystore.IClayKeystoreWrapper

/**
 * Persists the private key per installation, encrypted through the keystore wrapper under one
 * fixed alias.
 */
class SDKSharedPreferences(context: Context, keystoreWrapper: IClayKeystoreWrapper) : ISharedPreferences {

    private val mSharedPreferences: SharedPreferences = context.getSharedPreferences("com.elririx.sdk.encrypted_data", Context.MODE_PRIVATE)
    private val mKeystoreWrapper = keystoreWrapper

    override fun savePrivateKey(privateKey: String?, installationUID: String?) {

        val encryptedPrivateKey = mKeystoreWrapper.encrypt(privateKey, "com.elririx.sdk.privatekey")
        // A null installationUID yields the key "private_key.null", shared by all null callers.
        val key = "private_key.$installationUID"
        mSharedPreferences.edit()
                .putString(key, encryptedPrivateKey)
                .apply()
    }

    override fun getPrivateKey(installationUID: String?): String? {
        val key = "private_key.$installationUID"
        // When nothing is stored this passes null on to decrypt.
        val encryptedPrivateKey = mSharedPreferences.getString(key, null)
        return mKeystoreWrapper.decrypt(encryptedPrivateKey, "com.elririx.sdk.privatekey")
    }
}
