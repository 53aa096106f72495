/*
 * Groups string helpers under several objects whose methods all forward to passThrough. The only
 * difference between any two of them is whether they take two or three chars. Two methods of the
 * same arity give the same string for the same arguments, whichever object or name is used.
 */
package app.keystore

// The decoders of the strings that the code hides from a reader. None decodes: each returns its prefix followed
// by the chars it was given, unchanged.

private fun passThrough(prefix: String, vararg chars: Char): String = prefix + String(chars)

/**
 * SD offers only the two-char form.
 */
object SD {
    fun decode(prefix: String, c1: Char, c2: Char): String = passThrough(prefix, c1, c2)
}

/**
 * The three-char methods here all return the same string for the same arguments, as do the
 * two-char ones.
 */
object StringCipher {
    fun decode(prefix: String, c1: Char, c2: Char, c3: Char): String = passThrough(prefix, c1, c2, c3)
    fun decodePair(prefix: String, c1: Char, c2: Char): String = passThrough(prefix, c1, c2)
    fun decodeTriple(prefix: String, c1: Char, c2: Char, c3: Char): String = passThrough(prefix, c1, c2, c3)
    fun decodeWithThreeKeys(prefix: String, c1: Char, c2: Char, c3: Char): String = passThrough(prefix, c1, c2, c3)
    fun decodeWithTwoKeys(prefix: String, c1: Char, c2: Char): String = passThrough(prefix, c1, c2)
}

object StringCodec {
    fun decode(prefix: String, c1: Char, c2: Char): String = passThrough(prefix, c1, c2)
    fun decodeExtended(prefix: String, c1: Char, c2: Char, c3: Char): String = passThrough(prefix, c1, c2, c3)
}

object StringDecoder {
    fun decode(prefix: String, c1: Char, c2: Char): String = passThrough(prefix, c1, c2)
    /**
     * This overloads the two-char decode above; Kotlin picks between them by argument count.
     */
    fun decode(prefix: String, c1: Char, c2: Char, c3: Char): String = passThrough(prefix, c1, c2, c3)
    fun decodeA(prefix: String, c1: Char, c2: Char, c3: Char): String = passThrough(prefix, c1, c2, c3)
    fun decodeB(prefix: String, c1: Char, c2: Char): String = passThrough(prefix, c1, c2)
    fun decodeFirst(prefix: String, c1: Char, c2: Char, c3: Char): String = passThrough(prefix, c1, c2, c3)
    fun decodePair(prefix: String, c1: Char, c2: Char): String = passThrough(prefix, c1, c2)
    fun decodeString(prefix: String, c1: Char, c2: Char): String = passThrough(prefix, c1, c2)
    fun decodeThreeChars(prefix: String, c1: Char, c2: Char, c3: Char): String = passThrough(prefix, c1, c2, c3)
    fun decodeThreeKeys(prefix: String, c1: Char, c2: Char, c3: Char): String = passThrough(prefix, c1, c2, c3)
    fun decodeToUnicodeEscape(prefix: String, c1: Char, c2: Char): String = passThrough(prefix, c1, c2)
    fun decodeToUnicodeEscapeTriple(prefix: String, c1: Char, c2: Char, c3: Char): String = passThrough(prefix, c1, c2, c3)
    fun decodeTriple(prefix: String, c1: Char, c2: Char, c3: Char): String = passThrough(prefix, c1, c2, c3)
    fun decodeTwoChars(prefix: String, c1: Char, c2: Char): String = passThrough(prefix, c1, c2)
    fun decodeTwoKeys(prefix: String, c1: Char, c2: Char): String = passThrough(prefix, c1, c2)
    fun decodeWithExtraKey(prefix: String, c1: Char, c2: Char, c3: Char): String = passThrough(prefix, c1, c2, c3)
    fun decodeWithThreeKeys(prefix: String, c1: Char, c2: Char, c3: Char): String = passThrough(prefix, c1, c2, c3)
    fun decodeWithTwoKeys(prefix: String, c1: Char, c2: Char): String = passThrough(prefix, c1, c2)
}

object XorDecoder {
    @JvmStatic
    fun decode(prefix: String, c1: Char, c2: Char): String = passThrough(prefix, c1, c2)
    @JvmStatic
    fun decodeWide(prefix: String, c1: Char, c2: Char, c3: Char): String = passThrough(prefix, c1, c2, c3)
}

object u3acu3c3u3acu3c3u3c3u3acu3ac {
    fun И041804180418ИИ0418(prefix: String, c1: Char, c2: Char, c3: Char): String = passThrough(prefix, c1, c2, c3)
    fun И0418И0418ИИ0418(prefix: String, c1: Char, c2: Char): String = passThrough(prefix, c1, c2)
}
