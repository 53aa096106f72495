package app.keystore

import app.keystore.KeyAliases.Alias
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import org.bouncycastle.util.encoders.Base64
import org.bouncycastle.util.encoders.Hex

/** Cipher text, its IV and the alias of the key that made it. */
class EncryptedData(val data: ByteArray, val iv: ByteArray, val alias: String) {

    /** Text forms that stored cipher texts and IVs come in: hex in the legacy stores, Base64 in the current ones. */
    enum class Encoding {
        LEGACY, CURRENT;

        fun encode(bytes: ByteArray): String = if (this == LEGACY) Hex.toHexString(bytes) else Base64.toBase64String(bytes)

        /**
         * Null or malformed text becomes DATA_STORAGE_DECRYPTION_FAILED, so callers see one error
         * for any unreadable stored value.
         */
        fun decode(text: String?): ByteArray = try {
            if (this == LEGACY) Hex.decode(text!!) else Base64.decode(text!!)
        } catch (e: Exception) {
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
        }
    }

    /**
     * A missing alias means the DEFAULT key; data and IV may be in different encodings.
     */
    constructor(data: String?, dataEncoding: Encoding, iv: String?, ivEncoding: Encoding, alias: String?) :
        this(dataEncoding.decode(data), ivEncoding.decode(iv), alias ?: Alias.DEFAULT.name)

    fun ivText(encoding: Encoding): String = encoding.encode(iv)

    fun dataText(encoding: Encoding): String = encoding.encode(data)

    fun getCiphertext(): String = dataText(Encoding.CURRENT)

    fun getIvText(): String = ivText(Encoding.CURRENT)
}
