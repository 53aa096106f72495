package com.elririx.claysdk.internal.keystore

import java.security.KeyStore
import javax.crypto.Cipher

/**
 * Encrypts and decrypts strings with a key store key, by alias.
 */
interface IClayKeystoreWrapper {
    /**
     * Decrypting needs the same alias that was used to encrypt.
     */
    val keystore: KeyStore?
    var cipher: Cipher?

    fun encrypt(input: String?, alias: String?): String?

    fun decrypt(input: String?, alias: String?): String?
}
