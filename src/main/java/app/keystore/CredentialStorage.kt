/*
 * Base for credential stores. Subclasses supply encryption, key creation and cleanup. The shared
 * helpers pack chunk arrays into one ASCII Base64 text before encrypting and unpack it after
 * decrypting, and give the stores that keep their own key AES-CBC. Each cipher failure in those
 * helpers becomes an ApiException with the encryption or decryption error code.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** Encrypts and decrypts stored credentials under named keys. */
abstract class CredentialStorage {
    abstract fun encrypt(data: ByteArray, alias: String?): EncryptedData
    abstract fun decrypt(encryptedData: EncryptedData): ByteArray
    abstract fun createKey(keyAlias: String?): String
    abstract fun isLegacy(): Boolean
    abstract fun deleteAllKeys()

    /** Encrypts a file system of chunks as one cipher text. */
    fun encryptChunks(chunks: Array<ByteArray>, alias: String): EncryptedData =
        encrypt(Base64Chunks.encodeChunks(chunks).toByteArray(Charsets.US_ASCII), alias)

    /**
     * Reverses encryptChunks: the decrypted bytes are read as ASCII and split back into chunks.
     */
    fun decryptMany(encryptedData: EncryptedData): Array<ByteArray> =
        Base64Chunks.decodeCompact(String(decrypt(encryptedData), Charsets.US_ASCII))

    fun decryptOne(encryptedData: EncryptedData): ByteArray = decrypt(encryptedData)

    /** AES under a key that the store keeps itself (the stores that predate the Android key store). */
    protected fun encryptWithKey(key: ByteArray?, data: ByteArray, alias: String?): EncryptedData = try {
        val cipher = Cipher.getInstance(SOFT_CIPHER)
        // A null key throws at the !! and ends up as the encryption error. Without IV parameters,
        // CBC init picks a random IV, which is returned beside the cipher text.
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key!!, "AES"))
        EncryptedData(cipher.doFinal(data), cipher.iv, KeyAliases.Alias.fromName(alias, KeyAliases.Alias.DEFAULT).name)
    } catch (e: Exception) {
        throw ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e)
    }

    protected fun decryptWithKey(key: ByteArray?, encryptedData: EncryptedData): ByteArray = try {
        val cipher = Cipher.getInstance(SOFT_CIPHER)
        // Decryption needs the same key and the IV that was stored with the cipher text.
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key!!, "AES"), IvParameterSpec(encryptedData.iv))
        cipher.doFinal(encryptedData.data)
    } catch (e: Exception) {
        throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
    }

    private companion object {
        const val SOFT_CIPHER = "AES/CBC/PKCS5Padding"
    }
}
