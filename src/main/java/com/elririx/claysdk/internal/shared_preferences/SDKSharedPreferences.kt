/*
 * Stores one private key per installation UID in private preferences. The key is encrypted through
 * the keystore wrapper under the default alias when saved and decrypted on read.
 */
package com.elririx.claysdk.internal.shared_preferences

import android.content.Context
import android.content.SharedPreferences
import com.elririx.claysdk.internal.Config
import com.elririx.claysdk.internal.keystore.IClayKeystoreWrapper

class SDKSharedPreferences(context: Context, keystoreWrapper: IClayKeystoreWrapper) : ISharedPreferences {

    private val mSharedPreferences: SharedPreferences = context.getSharedPreferences(Config.SHARED_PREFERENCES_LOCATION, Context.MODE_PRIVATE)
    private val mKeystoreWrapper = keystoreWrapper

    override fun savePrivateKey(privateKey: String?, installationUID: String?) {

        val encryptedPrivateKey = mKeystoreWrapper.encrypt(privateKey, Config.Keystore.ALIAS)
        // The entry name is KEY_PK, a dot and the UID. A null UID becomes the text null, so every
        // null-UID call shares one entry.
        val key = "${Config.KEY_PK}.$installationUID"
        mSharedPreferences.edit()
                .putString(key, encryptedPrivateKey)
                .apply()
    }

    override fun getPrivateKey(installationUID: String?): String? {
        val key = "${Config.KEY_PK}.$installationUID"
        // A missing entry yields null here, and decrypt then returns null in each of its branches.
        val encryptedPrivateKey = mSharedPreferences.getString(key, null)
        return mKeystoreWrapper.decrypt(encryptedPrivateKey, Config.Keystore.ALIAS)
    }
}
