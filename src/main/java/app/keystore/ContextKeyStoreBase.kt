package app.keystore

import android.content.Context
import java.security.SecureRandom
import org.bouncycastle.util.encoders.Hex

/** The key source of the stores that predate the Android key store: one AES key, kept in the app's private preferences. */
open class ContextKeyStoreBase(context: Context) {
    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    open fun getKey(): ByteArray? {
        // A stored key is reused and never replaced here.
        preferences.getString(KEY, null)?.let { return Hex.decode(it) }
        val key = generateKey()
        // A new key is returned only once it is committed, so nothing is encrypted under a key
        // that could not be read back later. Null when the write fails.
        return if (preferences.edit().putString(KEY, Hex.toHexString(key)).commit()) key else null
    }

    /**
     * 16 bytes, an AES-128 key.
     */
    fun generateKey(): ByteArray = ByteArray(KEY_LENGTH).also { SecureRandom().nextBytes(it) }

    private companion object {
        const val PREFERENCES = "app.keystore.context"
        const val KEY = "key"
        const val KEY_LENGTH = 16
    }
}
