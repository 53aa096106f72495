/*
 * Encrypts and decrypts byte arrays with symmetric keys held in a KeyStore, choosing each key by
 * an alias name taken from the Alias enum. encrypt resolves the alias, gets or generates the key
 * through getOrCreateKey, and streams the data through runCipher; it returns the ciphertext, the
 * cipher's IV and the alias together as EncryptedData. decrypt reverses this with the stored alias
 * and IV, and it refuses aliases that are not in the store. All instances share one lazily loaded
 * KeyStore in the companion object. Failures reach callers as ApiException, with an error code
 * that depends on the operation.
 */
package app.keystore

import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException
import javax.crypto.Cipher
import javax.crypto.CipherOutputStream
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import app.keystore.KeyAliases.Alias
import org.slf4j.Logger

/**
 * Cipher implementation to handle cipher related operations by encrypting sensitive data and then
 * decrypts the EncryptedData
 */
open class KeyStoreCipher(
    private val softPreferences: SharedPreferences
) : CredentialStorage() {
    // State for logging
    private val logger: Logger =
        LoggerProvider.getLogger(KeyStoreCipher::class.java)

    /**
     * Pushes input through a CipherOutputStream into an in-memory buffer and returns the buffered
     * bytes; on any failure it still tries to close the cipher stream, then rethrows the original
     * throwable rather than the close error.
     */
    @Throws(IOException::class)
    private fun runCipher(cipher: Cipher, input: ByteArray): ByteArray {
        val inputStream = ByteArrayInputStream(input)
        val os = ByteArrayOutputStream()
        val cos = CipherOutputStream(os, cipher)
        try {
            // Copies in chunks of bufferSize, which resolves to 16384 with the current
            // conditionalBuffers list.
            inputStream.copyTo(cos, bufferSize)
            inputStream.close()
            // Closing the CipherOutputStream finalizes the cipher and writes the last block, so
            // os.toByteArray() must run only after this close or trailing bytes are lost.
            cos.close()
        } catch (e: Throwable) {
            try {
                cos.close()
            } catch (closeError: IOException) {
                // the original failure is rethrown below
            }
            throw e
        }
        return os.toByteArray()
    }

    /**
     * Uses a fresh cipher with the IV stored in EncryptedData; security and stream errors both map
     * to DATA_STORAGE_DECRYPTION_FAILED, and decrypt then wraps that ApiException again under the
     * same code.
     */
    private fun decryptBytes(data: ByteArray, key: Key, iv: ByteArray): ByteArray {
        return try {
            val cipher = createCipher()
            cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(iv))
            runCipher(cipher, data)
        } catch (e: GeneralSecurityException) {
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
        } catch (e: IOException) {
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
        }
    }

    /**
     * No IV is passed to init, so the IV is read from the cipher after encrypting and kept next to
     * the ciphertext; decryptBytes needs exactly this IV to recover the data.
     */
    private fun encryptBytes(data: ByteArray, key: Key, keyAlias: String): EncryptedData {
        return try {
            val cipher = createCipher()
            cipher.init(Cipher.ENCRYPT_MODE, key)
            val encrypted = runCipher(cipher, data)
            val iv = cipher.iv
            EncryptedData(encrypted, iv, keyAlias)
        } catch (e: InvalidKeyException) {
            // For a rejected key, the message combines the alias, the key's algorithm and format,
            // and the length of its encoded form, with fallback text when key.encoded is null.
            throw RuntimeException(
                StringBuilder(
                    u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                        "",
                        (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e1b).toChar(),
                        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75638).toChar()
                    )
                ).append(keyAlias)
                    .append(
                        u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                            "",
                            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7568c).toChar(),
                            (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e51).toChar(),
                            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24a.toInt()).toChar()
                        )
                    ).append(key.algorithm)
                    .append(
                        u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                            "",
                            (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e49).toChar(),
                            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699737.toInt()).toChar()
                        )
                    ).append(key.format)
                    .append(
                        u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                            "",
                            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756e3).toChar(),
                            (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee3).toChar()
                        )
                    ).append(
                        key.encoded?.size?.toString()
                            ?: u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                                "",
                                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d2a1.toInt()).toChar(),
                                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d282.toInt()).toChar(),
                                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563e).toChar()
                            )
                    ).toString(), e
            )
        } catch (e: GeneralSecurityException) {
            // Other security and stream errors become RuntimeException; encrypt rewraps every one
            // of them as ApiException with DATA_STORAGE_ENCRYPTION_FAILED.
            throw RuntimeException(e)
        } catch (e: IOException) {
            throw RuntimeException(e)
        }

    }

    /**
     * Open so that subclasses can supply another cipher; the same transformation serves both
     * directions, and it has to fit the block mode and padding allowed in generateKey, or init
     * rejects the key.
     */
    @Throws(NoSuchPaddingException::class, NoSuchAlgorithmException::class)
    open fun createCipher(): Cipher = Cipher.getInstance(
        u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
            "",
            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75637).toChar(),
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699730.toInt()).toChar()
        )
    )

    /**
     * A KeyStoreException counts as the alias being absent, so callers see false instead of an
     * error.
     */
    open fun hasAlias(alias: String): Boolean {
        return try {
            keyStore.containsAlias(alias)
        } catch (e: KeyStoreException) {
            false
        }
    }

    /**
     * Builds a key bound to the given alias that can only encrypt and decrypt, is 128 bits long
     * (KEY_SIZE), and needs no user authentication.
     */
    @Throws(NoSuchProviderException::class, NoSuchAlgorithmException::class, InvalidAlgorithmParameterException::class)
    open fun generateKey(alias: String): Key {
        val keyGenerator =
            KeyGenerator.getInstance(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                    "",
                    (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d2ee.toInt()).toChar(),
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563a).toChar()
                ),
                u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                    "",
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756a0).toChar(),
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75696).toChar(),
                    (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24c.toInt()).toChar()
                )
            )
        // Because randomized encryption is not required, the key also accepts IVs chosen by the
        // caller as well as ones the cipher generates.
        val keyGenParameterSpec =
            KeyGenParameterSpec.Builder(
                alias,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(
                    u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                        "",
                        (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997c6.toInt()).toChar(),
                        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d26d.toInt()).toChar(),
                        (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699730.toInt()).toChar()
                    )
                )
                .setEncryptionPaddings(
                    u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                        "",
                        (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699750.toInt()).toChar(),
                        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75639).toChar()
                    )
                )
                .setUserAuthenticationRequired(false)
                .setRandomizedEncryptionRequired(false)
                .setKeySize(KEY_SIZE)
                .build()
        keyGenerator.init(keyGenParameterSpec)
        // The returned key is the one encrypt uses right away; later calls look it up again by
        // alias through getOrCreateKey.
        return keyGenerator.generateKey()
    }

    @Throws(
        UnrecoverableKeyException::class,
        NoSuchAlgorithmException::class,
        KeyStoreException::class,
        NoSuchProviderException::class,
        InvalidAlgorithmParameterException::class
    )
    /**
     * Returns the stored key only when getKey yields one and the alias is present; in every other
     * case it generates a new key, which could not decrypt data encrypted under an earlier key.
     */
    open fun getOrCreateKey(alias: String): Key {
        val key = keyStore.getKey(alias, null)
        if (key != null && keyStore.containsAlias(alias)) {
            return key
        }
        return generateKey(alias)
    }

    /**
     * Does nothing when the alias is absent; a KeyStoreException during deletion is swallowed, so
     * callers cannot tell whether the entry was removed.
     */
    open fun deleteAlias(alias: String) {
        try {
            if (hasAlias(alias)) {
                keyStore.deleteEntry(alias)
            }
        } catch (e: KeyStoreException) {
            // a key that cannot be deleted is left in place
        }
    }

    /**
     * An unknown or null alias falls back to Alias.DEFAULT; the resolved name serves as the
     * keystore alias and is also recorded in EncryptedData for decrypt.
     */
    override fun encrypt(data: ByteArray, alias: String?): EncryptedData {
        try {
            val aliasValue = Alias.fromName(
                alias,
                Alias.DEFAULT
            ).name

            return encryptBytes(data, getOrCreateKey(aliasValue), aliasValue)
        } catch (e: Exception) {
            throw ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e)
        }
    }

    override fun decrypt(encryptedData: EncryptedData): ByteArray {
        try {
            val aliasValue = encryptedData.alias
            // Checked before getOrCreateKey, which would otherwise generate a new key for a
            // missing alias and then fail to decrypt with it.
            if (!hasAlias(aliasValue)) throw UnrecoverableKeyException(aliasValue)
            val key = getOrCreateKey(aliasValue)

            return decryptBytes(encryptedData.data, key, encryptedData.iv)
        } catch (e: Exception) {
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
        }
    }

    /**
     * Unlike encrypt, this calls resolve() on the chosen Alias before taking its name; it then
     * deletes any existing entry and makes a new key, so data encrypted under the previous key for
     * that alias can no longer be decrypted.
     */
    override fun createKey(keyAlias: String?): String {
        try {
            val aliasValue = Alias.fromName(keyAlias, Alias.DEFAULT)
                .resolve().name

            deleteAlias(aliasValue)
            getOrCreateKey(aliasValue)

            return aliasValue
        } catch (e: Exception) {
            throw ApiException(InternalErrorCode.INTERNAL_ERROR, e)
        }
    }

    /**
     * Always false for this implementation.
     */
    override fun isLegacy(): Boolean = false

    /**
     * Deletes the key of every Alias value, then removes one preferences entry; if key deletion
     * throws, the preference step is skipped.
     */
    override fun deleteAllKeys() {
        try {
            Alias.values().forEach { deleteAlias(it.name) }
        } catch (e: Exception) {
            throw ApiException(InternalErrorCode.INTERNAL_ERROR, e)
        }

        try {
            // commit() writes synchronously, so the entry is gone when this method returns; its
            // boolean result is ignored.
            softPreferences
                .edit()
                .remove(
                    u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                        "",
                        (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185efd).toChar(),
                        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563f).toChar()
                    )
                )
                .commit()
        } catch (e: Exception) {
            throw ApiException(InternalErrorCode.INTERNAL_ERROR, e)
        }
    }

    companion object {
        /**
         * Key length in bits passed to setKeySize.
         */
        private const val KEY_SIZE = 128
        private val TEXT_CONSTANT = u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
            "",
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997b1.toInt()).toChar(),
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997ab.toInt()).toChar(),
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699730.toInt()).toChar()
        )
        private val OTHER_TEXT_CONSTANT = u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
            "",
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997fb.toInt()).toChar(),
            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75647).toChar(),
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d248.toInt()).toChar()
        )

        /**
         * Created on first access and shared by every instance and every alias.
         */
        private val keyStore: KeyStore by lazy { createKeyStore() }

        /**
         * load(null) initializes the store without an input stream; any failure is reported as
         * DATA_STORAGE_DECRYPTION_FAILED even during encryption, and because lazy does not cache a
         * thrown exception, the next access tries again.
         */
        private fun createKeyStore(): KeyStore = try {
            KeyStore.getInstance(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                    "",
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e44).toChar(),
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75638).toChar()
                )
            ).apply { load(null) }
        } catch (e: Exception) {
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
        }
    }

    /**
     * Pairs a predicate with the buffer size to use when that predicate holds.
     */
    data class ConditionalBuffer(val condition: () -> Boolean, val bufferSize: Int)

    /**
     * Order matters because the first matching entry wins; the only entry's condition always
     * returns false, so no entry matches.
     */
    private val conditionalBuffers = listOf(
        ConditionalBuffer(condition = { false }, bufferSize = 2048)
    )

    // Copy buffer size: the first entry whose condition holds, otherwise 16384
    private val bufferSize: Int =
        conditionalBuffers.firstOrNull { it.condition() }?.bufferSize ?: 16384
}
