package app.keystore

import app.keystore.KeyAliases.Alias
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import org.bouncycastle.util.encoders.Base64
import org.bouncycastle.util.encoders.Hex

/** Cipher text, its IV and the alias of the key that made it. */
class EncryptedData(val data: ByteArray, val iv: ByteArray, val alias: String) {

    /** Text forms that stored cipher texts and IVs come in: hex in the legacy stores, Base64 in the current ones. */
    enum class Keys {
        LEGACY, CURRENT;

        fun encode(bytes: ByteArray): String = if (this == LEGACY) Hex.toHexString(bytes) else Base64.toBase64String(bytes)

        fun decode(text: String?): ByteArray = try {
            if (this == LEGACY) Hex.decode(text!!) else Base64.decode(text!!)
        } catch (e: Exception) {
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
        }
    }

    constructor(data: String?, dataKeys: Keys, iv: String?, ivKeys: Keys, alias: String?) :
        this(dataKeys.decode(data), ivKeys.decode(iv), alias ?: Alias.DEFAULT.name)

    fun keyIdOf(keys: Keys): String = keys.encode(iv)

    fun keyTagOf(keys: Keys): String = keys.encode(data)

    fun getCiphertext(): String = keyTagOf(Keys.CURRENT)

    fun getTag(): String = keyIdOf(Keys.CURRENT)
}
