/*
 * Joins iterables into strings and hashes maps into Base64 SHA-256 strings; join and digestMap
 * delegate to joinWith and digestWith with default per-item converters.
 */
package app.keystore

import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.util.encoders.Base64

fun <K, V> digestMap(map: Map<K, V>): String {
    return digestWith(map)
}

fun <T> join(separator: CharSequence, iterable: Iterable<T>): String {
    return joinWith(separator, iterable)
}

fun <T> joinWith(separator: CharSequence, iterable: Iterable<T>, function: (T) -> String = ToStringFn): String {
    return iterable.joinToString(separator, transform = function)
}

// SHA-256 over the bytes of every entry, Base64-encoded.
fun <K, V> digestWith(map: Map<K, V>, function: (Map.Entry<K, V>) -> ByteArray = EntryBytes): String {
    val digest = SHA256Digest()
    // Entries are hashed in the map's iteration order, so the digest depends on that order.
    map.entries.forEach {
            val entryBytes = function(it)
            digest.update(entryBytes, 0, entryBytes.size)
        }
    // SHA-256 yields 32 bytes, so the output is 44 Base64 characters, even for an empty map.
    val digestBytes = ByteArray(digest.digestSize)
    digest.doFinal(digestBytes, 0)
    return Base64.toBase64String(digestBytes)
}
