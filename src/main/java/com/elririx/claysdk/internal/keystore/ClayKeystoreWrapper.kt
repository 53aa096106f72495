/*
 * Encrypts and decrypts strings with an RSA key pair held in the Android Keystore, producing and
 * consuming Base64 text. On construction it loads the keystore and prepares a cipher for the
 * default alias, creating that key pair if absent. encrypt and decrypt each call getKeyForAlias
 * first, which generates a pair for a missing alias, then reinitialise the shared cipher field for
 * their direction. When Config reports the keystore unsupported, both return the input unchanged.
 * On any caught error they log it and return null.
 */
package com.elririx.claysdk.internal.keystore

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log
import com.elririx.claysdk.internal.ClaySDKLog
import com.elririx.claysdk.internal.Config
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.security.InvalidKeyException
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.UnrecoverableEntryException
import java.security.cert.CertificateException
import java.util.Calendar
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.crypto.NoSuchPaddingException
import javax.security.auth.x500.X500Principal

class ClayKeystoreWrapper : IClayKeystoreWrapper {

    companion object {
        private val TAG = "ClayKeystoreWrapper"
    }

    /**
     * Loaded once at construction. It is null if loading threw, and later calls through ?. then
     * yield null.
     */
    override val keystore: KeyStore? = initKeystore()

    /**
     * Shared by encrypt and decrypt, which each call init before use, so its mode is whatever the
     * last call set.
     */
    override var cipher: Cipher? = null

    /**
     * Runs after keystore is assigned because Kotlin runs initializers in declaration order, and
     * initCipher needs that keystore.
     */
    init {
        cipher = initCipher(keystore)
    }

    override fun encrypt(input: String?, alias: String?): String? {
        var encrypted: String? = input
        // With an unsupported keystore the plaintext is returned as is, so callers may end up
        // storing unencrypted text.
        if (!Config.Keystore.isSupported()) return encrypted

        try {
            var keyAlias = getKeyForAlias(alias)

            // A null alias or failed key generation returns the input unchanged rather than null.
            if (keyAlias == null) {
                android.util.Log.e(javaClass.simpleName, "Could not get/create key for alias com.elririx.sdk.privatekey")
                return encrypted
            }

            // initCipher leaves the field null when any setup step throws, so an instance is
            // created here on demand.
            if (cipher == null) {
                cipher = Cipher.getInstance(Config.Keystore.TRANSFORMATION)
            }

            // Encryption uses the public key from the alias's certificate, so only the matching
            // private key in the keystore can decrypt.
            cipher?.init(Cipher.ENCRYPT_MODE, keystore?.getCertificate(keyAlias)?.publicKey)
            val outputStream = ByteArrayOutputStream()
            val cipherOutputStream = CipherOutputStream(outputStream, cipher)
            cipherOutputStream.write(input?.toByteArray(StandardCharsets.UTF_8))
            // close runs doFinal, which pads and writes the ciphertext; without it the buffer
            // would hold nothing.
            cipherOutputStream.close()

            val encryptedBytes = outputStream.toByteArray()
            // Base64.DEFAULT inserts line breaks, and decrypt decodes with the same flag.
            encrypted = Base64.encodeToString(encryptedBytes, Base64.DEFAULT)
        } catch (e: Exception) {
            ClaySDKLog.logError(TAG, e)
            encrypted = null
        }

        return encrypted
    }

    override fun decrypt(input: String?, alias: String?): String? {
        var decrypted: String? = input
        if (!Config.Keystore.isSupported()) return decrypted

        try {
            var keyAlias = getKeyForAlias(alias)
            if (keyAlias == null) {
                android.util.Log.e(TAG, "Could not get/create key for alias $alias")
                return decrypted
            }

            // The private key is looked up under alias, which equals keyAlias because
            // getKeyForAlias returns it unchanged on success.
            val key = keystore?.getKey(alias, null) as PrivateKey?

            cipher?.init(Cipher.DECRYPT_MODE, key)
            val inputStream = ByteArrayInputStream(Base64.decode(input, Base64.DEFAULT))
            val cipherInputStream = CipherInputStream(inputStream, cipher)
            val values = mutableListOf<Byte>()
            var nextByte: Int

            // Reads one byte at a time until the stream reports -1, collecting every decrypted
            // byte.
            while (true) {
                nextByte = cipherInputStream.read()
                if (nextByte == -1) {
                    break
                }
                values.add(nextByte.toByte())
            }

            // Copies the boxed byte list into a plain array for the String constructor.
            val bytes = ByteArray(values.size)
            for (i in bytes.indices) {
                bytes[i] = values[i]
            }

            decrypted = String(bytes, 0, bytes.size, StandardCharsets.UTF_8)
        } catch (e: Exception) {
            ClaySDKLog.logError(TAG, e)
            decrypted = null
        }

        return decrypted
    }

    /**
     * Returns the alias itself when its key pair exists or was just created, and null for a null
     * alias or any thrown error. A missing alias gets a new pair valid from now for KEY_LIFETIME
     * years, usable to encrypt and decrypt with PKCS#1 padding and ECB mode. If keystore is null,
     * containsAlias yields null, the check is not false, and the alias is returned with no key
     * created.
     */
    private fun getKeyForAlias(alias: String?): String? {
        if (alias == null) return null
        var keyAlias = alias

        try {
            if ((keystore?.containsAlias(alias)) == false) {
                val start = Calendar.getInstance()
                val end = Calendar.getInstance()
                end.add(Calendar.YEAR, Config.Keystore.KEY_LIFETIME)

                val builder = KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_DECRYPT or KeyProperties.PURPOSE_ENCRYPT)
                        .setCertificateSubject(X500Principal("CN=Sample Lock Vendor, O=Android Authority, C=NL"))
                        .setCertificateSerialNumber(BigInteger.ONE)
                        .setKeyValidityStart(start.time)
                        .setKeyValidityEnd(end.time)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                        .setBlockModes(KeyProperties.BLOCK_MODE_ECB)

                val generator = KeyPairGenerator.getInstance(Config.getKeyAlgorithmRSA(), Config.Keystore.ANDROID_KEY_STORE)
                generator.initialize(builder.build())

                generator.generateKeyPair()
            }
        } catch (e: Exception) {
            ClaySDKLog.logError(TAG, e)
            keyAlias = null
        }

        return keyAlias
    }

    private fun initKeystore(): KeyStore? {
        var keystore: KeyStore? = null
        try {
            // load(null, null) must run before the Android keystore can be queried; this keystore
            // takes no stream or password.
            keystore = KeyStore.getInstance(Config.Keystore.ANDROID_KEY_STORE).apply { load(null, null) }
        } catch (e: KeyStoreException) {
            ClaySDKLog.logError("Error", e)
        } catch (e: CertificateException) {
            ClaySDKLog.logError("Error", e)
        } catch (e: NoSuchAlgorithmException) {
            ClaySDKLog.logError("Error", e)
        } catch (e: IOException) {
            ClaySDKLog.logError("Error", e)
        }
        return keystore
    }

    /**
     * Returns a cipher already in decrypt mode for Config.Keystore.ALIAS, or null if any step
     * throws. A null result makes encrypt create a fresh instance.
     */
    private fun initCipher(keyStore: KeyStore?): Cipher? {
        var cipher: Cipher? = null
        try {
            val instance = Cipher.getInstance(Config.Keystore.TRANSFORMATION)
            // Also generates the default key pair on first construction when it is absent.
            val key = getKeyForAlias(Config.Keystore.ALIAS)
            instance.init(Cipher.DECRYPT_MODE, keyStore?.getKey(key, null) as PrivateKey?)
            cipher = instance
        } catch (e: NoSuchAlgorithmException) {
            Log.e(TAG, "Error when obtaining a cipher >> ${e.localizedMessage}")
        } catch (e: NoSuchPaddingException) {
            Log.e(TAG, "Error when obtaining a cipher >> ${e.localizedMessage}")
        } catch (e: InvalidKeyException) {
            Log.e(TAG, "Invalid Key Exception")
        } catch (e: KeyStoreException) {
            Log.e(TAG, "KeyStoreException")
        } catch (e: UnrecoverableEntryException) {
            Log.e(TAG, "UnrecoverableEntryException")
        } catch (e: NullPointerException) {
            Log.e(TAG, "NullPointerException")
        } catch (e: Exception) {
            Log.e(TAG, "${e::class.java.simpleName}")
        }
        return cipher
    }
}
