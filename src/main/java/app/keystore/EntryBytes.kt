package app.keystore

internal object EntryBytes : (Map.Entry<*, *>) -> ByteArray {
    override fun invoke(p1: Map.Entry<*, *>): ByteArray {
        return "${p1.key}${p1.value}".toByteArray(Charsets.UTF_8)
    }
}
