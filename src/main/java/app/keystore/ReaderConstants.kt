/*
 * Holds shared reader constants: two buffer sizes, a retry count, integer state and status codes,
 * four strings and a name table keyed 0 to 4. The strings are produced by StringDecoder when the
 * object is first initialised, so every later read returns the same decoded value.
 */
package app.keystore

import android.util.SparseArray

object ReaderConstants {

    /**
     * The L suffix makes these Long: 5 × 1024 × 1024 gives 5,242,880 bytes here, and the large
     * size gives 15,728,640 bytes.
     */
    const val SMALL_BUFFER_SIZE = 5L * 1024 * 1024
    const val LARGE_BUFFER_SIZE = 15L * 1024 * 1024
    const val RETRY_COUNT = 3

    object ReaderState {
        const val STATE_0 = 0
        const val STATE_1 = 1
        const val STATE_2 = 2
    }

    object ReaderStatus {
        const val STATUS_0 = 0
        const val STATUS_1 = 1
        const val STATUS_2 = 2
        const val STATUS_3 = 3
        const val STATUS_4 = 4
    }

    /**
     * JvmField exposes each string to Java callers as a static field instead of through a getter.
     */
    @JvmField
    val STRING_CONSTANT_1: String = StringDecoder.decodePair("", (XorKeySourceB.key() xor 0x9c699769.toInt()).toChar(), (XorKeySourceA.key() xor 0x75636).toChar())
    @JvmField
    val STRING_CONSTANT_2: String = StringDecoder.decodePair("", (XorKeySourceB.key() xor 0x9c6997b3.toInt()).toChar(), (XorKeySourceD.key() xor 0xe746d249.toInt()).toChar())
    @JvmField
    val STRING_CONSTANT_3: String = StringDecoder.decodeTriple("", (XorKeySourceC.key() xor 0x7f185eb2.toInt()).toChar(), (XorKeySourceC.key() xor 0x7f185ec6.toInt()).toChar(), (XorKeySourceD.key() xor 0xe746d24e.toInt()).toChar())
    @JvmField
    val STRING_CONSTANT_4: String = StringDecoder.decodeTriple("", (XorKeySourceC.key() xor 0x7f185e62.toInt()).toChar(), (XorKeySourceC.key() xor 0x7f185eff.toInt()).toChar(), (XorKeySourceD.key() xor 0xe746d24c.toInt()).toChar())

    /**
     * A single table instance is built with the object and shared by every reader of this
     * property.
     */
    val readerTypeNames: SparseArray<String> = ReaderTypeNames()

    /**
     * Capacity 5 matches the five entries, and appending keys 0 to 4 in ascending order lets
     * SparseArray add each one at the end without searching.
     */
    class ReaderTypeNames : SparseArray<String>(5) {
        init {
            append(0, StringDecoder.decodeTriple("", (XorKeySourceA.key() xor 0x7566e).toChar(), (XorKeySourceC.key() xor 0x7f185ee1.toInt()).toChar(), (XorKeySourceD.key() xor 0xe746d24e.toInt()).toChar()))
            append(1, StringDecoder.decodePair("", (XorKeySourceD.key() xor 0xe746d279.toInt()).toChar(), (XorKeySourceA.key() xor 0x7563f).toChar()))
            append(2, StringDecoder.decodeTriple("", (XorKeySourceD.key() xor 0xe746d203.toInt()).toChar(), (XorKeySourceA.key() xor 0x75639).toChar(), (XorKeySourceD.key() xor 0xe746d249.toInt()).toChar()))
            append(3, StringDecoder.decodeTriple("", (XorKeySourceD.key() xor 0xe746d20e.toInt()).toChar(), (XorKeySourceD.key() xor 0xe746d28d.toInt()).toChar(), (XorKeySourceB.key() xor 0x9c699733.toInt()).toChar()))
            append(4, StringDecoder.decodeTriple("", (XorKeySourceA.key() xor 0x7569d).toChar(), (XorKeySourceC.key() xor 0x7f185e3c.toInt()).toChar(), (XorKeySourceB.key() xor 0x9c699731.toInt()).toChar()))
        }
    }
}
