/*
 * Wraps a plain preferences file so that string values are stored encrypted under a master key of
 * the key store, while other value types pass through unchanged. create makes sure the master key
 * exists by encrypting an empty array, then returns a delegating wrapper. getStore is the variant
 * that logs and returns null on any failure. Each string is kept as its Base64 IV and Base64
 * cipher text joined by a colon, and it is decrypted on every read.
 */
package app.keystore

import android.content.Context
import android.content.SharedPreferences
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import java.io.IOException
import java.security.GeneralSecurityException
import org.slf4j.Logger

/** Opens preferences whose string values are encrypted under a master key of the Android key store ([KeyStoreCipher]). */
object EncryptedStoreFactory {
    @JvmStatic
    @Throws(GeneralSecurityException::class, IOException::class)
    fun create(context: Context, fileName: String, masterKeyAlias: String): SharedPreferences {
        val backing = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        val cipher = KeyStoreCipher(backing)
        try {
            cipher.encrypt(ByteArray(0), masterKeyAlias) // creates the master key if it is missing
        } catch (e: ApiException) {
            // Key store failures reach callers as the GeneralSecurityException that create
            // declares.
            throw GeneralSecurityException(e)
        }
        return EncryptedPreferences(backing, cipher, masterKeyAlias)
    }

    /** Opens the store, or logs why it cannot be opened. */
    @JvmStatic
    fun getStore(context: Context, fileName: String, logger: Logger): SharedPreferences? = try {
        create(context, fileName, KeyAliases.Alias.DEFAULT.name)
    } catch (e: Exception) {
        logger.warn("Encrypted store {} cannot be opened", fileName, e)
        null
    }

    private class EncryptedPreferences(
        private val backing: SharedPreferences,
        private val cipher: CredentialStorage,
        private val alias: String
    ) : SharedPreferences by backing {
        override fun getString(key: String?, defValue: String?): String? {
            val sealed = backing.getString(key, null) ?: return defValue
            // Base64 has no colon, so the split yields the IV and then the cipher text, as
            // putString wrote them.
            val parts = sealed.split(':')
            val encryptedData = EncryptedData(parts[1], EncryptedData.Encoding.CURRENT, parts[0], EncryptedData.Encoding.CURRENT, alias)
            return String(cipher.decrypt(encryptedData), Charsets.UTF_8)
        }

        /**
         * Only edits made through this editor encrypt strings. Reads other than getString, such as
         * getAll, return the backing values as stored.
         */
        override fun edit(): SharedPreferences.Editor = Editor(backing.edit())

        private inner class Editor(private val editor: SharedPreferences.Editor) : SharedPreferences.Editor by editor {
            override fun putString(key: String?, value: String?) = apply {
                // A null value stays null, so the backing editor removes the key, as plain
                // preferences do.
                editor.putString(key, value?.let { cipher.encrypt(it.toByteArray(Charsets.UTF_8), alias) }
                    ?.let { it.getIvText() + ":" + it.getCiphertext() })
            }
            // Only strings are encrypted; sets, numbers and booleans are written in the clear.
            override fun putStringSet(key: String?, values: MutableSet<String>?) = apply { editor.putStringSet(key, values) }
            override fun putInt(key: String?, value: Int) = apply { editor.putInt(key, value) }
            override fun putLong(key: String?, value: Long) = apply { editor.putLong(key, value) }
            override fun putFloat(key: String?, value: Float) = apply { editor.putFloat(key, value) }
            override fun putBoolean(key: String?, value: Boolean) = apply { editor.putBoolean(key, value) }
            override fun remove(key: String?) = apply { editor.remove(key) }
            override fun clear() = apply { editor.clear() }
        }
    }
}
