package app.keystore

/** Credential storage under the one key that a [ContextKeyStoreBase] holds. */
class ContextStore(private val keySource: ContextKeyStoreBase) : CredentialStorage() {
    /**
     * A null key from the source makes the encryption fail with DATA_STORAGE_ENCRYPTION_FAILED.
     */
    override fun encrypt(data: ByteArray, alias: String?): EncryptedData = encryptWithKey(keySource.getKey(), data, alias)

    override fun decrypt(encryptedData: EncryptedData): ByteArray = decryptWithKey(keySource.getKey(), encryptedData)

    // The key source has a single key: every alias names it, and it is not replaced.
    override fun createKey(keyAlias: String?): String = KeyAliases.Alias.fromName(keyAlias, KeyAliases.Alias.DEFAULT).name

    override fun isLegacy(): Boolean = true

    // The key belongs to the key source, which other stores share.
    override fun deleteAllKeys() {}
}
