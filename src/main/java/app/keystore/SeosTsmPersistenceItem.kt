package app.keystore

/** A key payload from the TSM server, waiting to be persisted into the credential store. */
class SeosTsmPersistenceItem(val keyId: String, val data: ByteArray)
