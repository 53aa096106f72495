/*
 * Keeps one random key for every alias as hex in the given preferences, creates it on the first
 * encrypt, and passes it to the base class's encrypt and decrypt helpers.
 */
package app.keystore

import android.content.SharedPreferences
import org.bouncycastle.util.encoders.Hex
import java.security.SecureRandom

/** The legacy credential storage: an AES key kept as hex in the same preferences as the data it encrypts. */
class PreferencesCredentialStorage(private val preferences: SharedPreferences) : CredentialStorage() {
    private fun key(): ByteArray? = preferences.getString(KEY, null)?.let { Hex.decode(it) }

    override fun encrypt(data: ByteArray, alias: String?): EncryptedData {
        // The key is read again after createKey, so the new key is the one used.
        if (key() == null) createKey(alias)
        return encryptWithKey(key(), data, alias)
    }

    override fun decrypt(encryptedData: EncryptedData): ByteArray = decryptWithKey(key(), encryptedData)

    override fun createKey(keyAlias: String?): String {
        val key = ByteArray(16).also { SecureRandom().nextBytes(it) }
        preferences.edit().putString(KEY, Hex.toHexString(key)).commit()
        // Every alias shares the same key; only the returned alias name depends on keyAlias, and
        // it falls back to DEFAULT.
        return KeyAliases.Alias.fromName(keyAlias, KeyAliases.Alias.DEFAULT).name
    }

    override fun isLegacy(): Boolean = true

    override fun deleteAllKeys() {
        preferences.edit().remove(KEY).commit()
    }

    private companion object {
        const val KEY = "app.keystore.key"
    }
}
