/*
 * Turns a map entry into UTF-8 bytes of key followed by value.
 */
package app.keystore

internal object EntryBytes : (Map.Entry<*, *>) -> ByteArray {
    override fun invoke(entry: Map.Entry<*, *>): ByteArray {
        return "${entry.key}${entry.value}".toByteArray(Charsets.UTF_8)
    }
}
