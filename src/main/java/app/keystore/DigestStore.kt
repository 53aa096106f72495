package app.keystore

/** The stored key file system, kept with a digest of its chunks. */
interface DigestStore {
    /**
     * Returns a snapshot with null chunks and key when nothing is stored.
     */
    fun load(): DigestSnapshot
    fun clear()
    /** Stores the chunks if their digest differs from the stored one; true when they were stored. */
    fun updateDigest(fileSystem: Array<ByteArray>): Boolean
}

/** What [DigestStore.load] found: the chunks and the key, or nulls when nothing is stored. */
class DigestSnapshot(val chunks: Array<ByteArray>?, val key: ByteArray?)
