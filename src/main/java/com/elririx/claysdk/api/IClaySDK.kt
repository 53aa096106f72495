/*
 * Public SDK contract, implemented by ClaySDK: reading the public key and sending digital keys.
 */
package com.elririx.claysdk.api

import com.elririx.claysdk.api.error.ClayException

interface IClaySDK {
    @Throws(ClayException::class)
    fun getPublicKey(): String

    @Throws(ClayException::class)
    fun sendDigitalKey(key: String?, callback: IDigitalKeyCallback)
}
