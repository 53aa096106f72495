/*
 * Supplies the key that ContextKeyStoreBase asks for, keeping it hex-encoded in the given
 * SharedPreferences and creating it on first use. getKey always delegates to loadOrCreateKey, so
 * each call rereads the preferences instead of holding the key in memory. After the first
 * successful store, later calls return the stored bytes.
 */
package app.keystore

import android.content.Context
import android.content.SharedPreferences

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import com.assaabloy.seos.access.internal.util.HexUtils

class PreferencesKeySource(context: Context, private val preferences: SharedPreferences) : ContextKeyStoreBase(context)
{
    override fun getKey(): ByteArray? {
        return loadOrCreateKey()
    }

    // Reads the hex-encoded key from the preferences; if none is stored, generates one and stores it.
    fun loadOrCreateKey(): ByteArray {
        // The entry name is assembled by StringDecoder; a missing entry yields the null default,
        // which selects the generation branch.
        val encoded = this.preferences.getString(
            StringDecoder.decodeTriple("",
                (TertiaryMask.value() xor 0x75619).toChar(),
                (SecondaryMask.value() xor 0x7f185ecc).toChar(),
                (QuaternaryMask.value() xor 0xe746d24a.toInt()).toChar()),
            null)
        val data: ByteArray
        if (encoded != null) {
            data = HexUtils.toBytes(encoded)
        } else {
            data = generateKey()
            // commit() writes synchronously and returns whether the write succeeded, so the
            // outcome is known before the key is returned.
            val succeeded = this.preferences.edit().putString(
                StringDecoder.decodePair("",
                    (SecondaryMask.value() xor 0x7f185eb7).toChar(),
                    (SecondaryMask.value() xor 0x7f185ee5).toChar()),
                HexUtils.toHex(data)).commit()
            // Throwing here keeps callers from using a key that a later read would not find.
            if (!succeeded) {
                throw ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED)
            }
        }
        return data
    }

    companion object {
        @JvmField
        val cachedKeyName: String = StringDecoder.decodeTriple("",
            (PrimaryMask.value() xor 0x9c699775.toInt()).toChar(),
            (SecondaryMask.value() xor 0x7f185eaf).toChar(),
            (QuaternaryMask.value() xor 0xe746d24c.toInt()).toChar())
    }
}
