/*
 * Pairs raw key bytes with their key type for both implemented interfaces.
 */
package app.keystore

open class KeyRecord(override val keyBytes: ByteArray, override val keyType: KeyMaterial.KeyType) : KeyMaterial, com.assaabloy.mobilekeys.api.MobileKey
