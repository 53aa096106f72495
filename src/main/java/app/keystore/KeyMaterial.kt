package app.keystore

/** A stored key's bytes and kind. */
interface KeyMaterial {
    val keyBytes: ByteArray
    val keyType: KeyType

    enum class KeyType { SEOS }
}
