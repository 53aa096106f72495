/*
 * Declares a flat set of stateless Kotlin objects, each a singleton whose every method returns the
 * file-private constant FIXED_KEY. No object holds state and none reads another, so calls have no
 * side effects, may come from any thread, and give the same result whatever their order or count.
 * Changing FIXED_KEY changes every method here at once. Giving one object its own value means
 * replacing its body rather than editing the constant.
 */
package app.keystore

// The key and mask providers of the hidden strings: each returns one fixed value (0) that is not chosen to make
// any text readable.

private const val FIXED_KEY = 0

object AlphaKey { fun value(): Int = FIXED_KEY }
object BetaKey { fun value(): Int = FIXED_KEY }
object CharKeyBase { fun value(): Int = FIXED_KEY }
object CharKeyOffset { fun value(): Int = FIXED_KEY }
object CharKeyProvider { fun key(): Int = FIXED_KEY }
object CharKeySalt { fun value(): Int = FIXED_KEY }
object CharKeyShift { fun value(): Int = FIXED_KEY }
/**
 * nextKey keeps no counter: repeated calls return the same value, not a sequence.
 */
object CharKeySource { fun nextKey(): Int = FIXED_KEY }
object CharKeySourceC { fun key(): Int = FIXED_KEY }
object CharMask { fun nextMask(): Int = FIXED_KEY }
/**
 * key and mask are separate methods with equal results, so a caller cannot tell from the result
 * which one it called.
 */
object CharMaskA {
    fun key(): Int = FIXED_KEY
    fun mask(): Int = FIXED_KEY
}
object CharMaskD {
    fun key(): Int = FIXED_KEY
    fun mask(): Int = FIXED_KEY
}
object CharMaskProvider { fun mask(): Int = FIXED_KEY }
object CharMaskTable { fun nextMask(): Int = FIXED_KEY }
object CipherKeyAlpha { fun key(): Int = FIXED_KEY }
object CipherKeyBeta { fun key(): Int = FIXED_KEY }
object CipherKeyDelta { fun key(): Int = FIXED_KEY }
object CipherKeyGamma { fun key(): Int = FIXED_KEY }
object CipherMask { fun mask(): Int = FIXED_KEY }
object CipherSeed { fun seed(): Int = FIXED_KEY }
object DecodeKeyMask { fun value(): Int = FIXED_KEY }
object DecodeKeySeed { fun value(): Int = FIXED_KEY }
object DecodeKeyShift { fun value(): Int = FIXED_KEY }
object DecoderKeys { fun xorKeyB(): Int = FIXED_KEY }
object DecoderMasks { fun xorKeyC(): Int = FIXED_KEY }
object DeltaKey { fun value(): Int = FIXED_KEY }
object GammaKey { fun value(): Int = FIXED_KEY }
object KeyMaskAlpha { fun seed(): Int = FIXED_KEY }
object KeyMaskBeta { fun seed(): Int = FIXED_KEY }
object KeyMaskDelta { fun seed(): Int = FIXED_KEY }
object KeyMaskGamma { fun seed(): Int = FIXED_KEY }
object KeySourceAlpha { fun seed(): Int = FIXED_KEY }
object KeySourceBeta { fun seed(): Int = FIXED_KEY }
object KeySourceDelta { fun seed(): Int = FIXED_KEY }
object KeySourceGamma { fun seed(): Int = FIXED_KEY }
object MaskKey { fun value(): Int = FIXED_KEY }
object MaskSource { fun mask(): Int = FIXED_KEY }
/**
 * primaryKey and value are two names for one result; the Secondary, Tertiary and Quaternary pairs
 * below follow the same shape.
 */
object PrimaryCharKey {
    fun primaryKey(): Int = FIXED_KEY
    fun value(): Int = FIXED_KEY
}
object PrimaryMask {
    fun primaryMask(): Int = FIXED_KEY
    fun value(): Int = FIXED_KEY
}
object QuaternaryCharKey {
    fun quaternaryKey(): Int = FIXED_KEY
    fun value(): Int = FIXED_KEY
}
object QuaternaryMask {
    fun quaternaryMask(): Int = FIXED_KEY
    fun value(): Int = FIXED_KEY
}
object SaltKey { fun value(): Int = FIXED_KEY }
object SaltMask { fun salt(): Int = FIXED_KEY }
object SecondaryCharKey {
    fun secondaryKey(): Int = FIXED_KEY
    fun value(): Int = FIXED_KEY
}
object SecondaryMask {
    fun secondaryMask(): Int = FIXED_KEY
    fun value(): Int = FIXED_KEY
}
object SeedKey { fun value(): Int = FIXED_KEY }
object SeedSource { fun seed(): Int = FIXED_KEY }
object ShiftKey { fun value(): Int = FIXED_KEY }
object ShiftMask { fun shift(): Int = FIXED_KEY }
object ShiftSource { fun shift(): Int = FIXED_KEY }
object StringKeyAlpha { fun value(): Int = FIXED_KEY }
object StringKeyBeta { fun value(): Int = FIXED_KEY }
object StringKeyDelta { fun value(): Int = FIXED_KEY }
object StringKeyGamma { fun value(): Int = FIXED_KEY }
object StringSeedPrimary {
    @JvmStatic
    fun seed(): Int = FIXED_KEY
}
object StringSeedQuaternary {
    @JvmStatic
    fun seed(): Int = FIXED_KEY
}
object StringSeedSecondary {
    @JvmStatic
    fun seed(): Int = FIXED_KEY
}
object StringSeedTertiary {
    @JvmStatic
    fun seed(): Int = FIXED_KEY
}
object TertiaryCharKey {
    fun tertiaryKey(): Int = FIXED_KEY
    fun value(): Int = FIXED_KEY
}
object TertiaryMask {
    fun tertiaryMask(): Int = FIXED_KEY
    fun value(): Int = FIXED_KEY
}
object XorKey { fun nextKey(): Int = FIXED_KEY }
object XorKeyB {
    fun key(): Int = FIXED_KEY
    fun value1(): Int = FIXED_KEY
}
/**
 * XorKeySourceA's five methods also appear in B, C and D. B adds value2, C adds next and value3,
 * and D adds value4; every one of them returns FIXED_KEY.
 */
object XorKeySourceA {
    fun key(): Int = FIXED_KEY
    fun obfuscated(): Int = FIXED_KEY
    fun seed(): Int = FIXED_KEY
    fun value(): Int = FIXED_KEY
    fun xorKey(): Int = FIXED_KEY
}
object XorKeySourceB {
    fun key(): Int = FIXED_KEY
    fun obfuscated(): Int = FIXED_KEY
    fun seed(): Int = FIXED_KEY
    fun value(): Int = FIXED_KEY
    fun value2(): Int = FIXED_KEY
    fun xorKey(): Int = FIXED_KEY
}
object XorKeySourceC {
    fun key(): Int = FIXED_KEY
    fun next(): Int = FIXED_KEY
    fun obfuscated(): Int = FIXED_KEY
    fun seed(): Int = FIXED_KEY
    fun value(): Int = FIXED_KEY
    fun value3(): Int = FIXED_KEY
    fun xorKey(): Int = FIXED_KEY
}
object XorKeySourceD {
    fun key(): Int = FIXED_KEY
    fun obfuscated(): Int = FIXED_KEY
    fun seed(): Int = FIXED_KEY
    fun value(): Int = FIXED_KEY
    fun value4(): Int = FIXED_KEY
    fun xorKey(): Int = FIXED_KEY
}
/**
 * The four XorMask objects differ only in name; their value() results are equal.
 */
object XorMask7563 { fun value(): Int = FIXED_KEY }
object XorMask7F18 { fun value(): Int = FIXED_KEY }
object XorMask9C69 { fun value(): Int = FIXED_KEY }
object XorMaskE746 { fun value(): Int = FIXED_KEY }
/**
 * next() here, like XorSeedProvider.next() below, returns the same value on every call.
 */
object XorMaskProvider { fun next(): Int = FIXED_KEY }
object XorSeedProvider { fun next(): Int = FIXED_KEY }
/**
 * These object and method names are plain identifiers that must be spelled exactly as written,
 * mixed letters and digits included, at every call.
 */
object u3aeu3aeu3aeu3b4u3aeu3aeu3ae { fun ЭЭ042DЭ042DЭ042D(): Int = FIXED_KEY }
object u3aeu3aeu3b4u3aeu3aeu3aeu3ae { fun ЭЭ042D042DЭЭ042D(): Int = FIXED_KEY }
object u3aeu3b4u3aeu3aeu3aeu3aeu3ae { fun ЭЭЭ042DЭЭ042D(): Int = FIXED_KEY }
object u3aeu3b4u3b4u3aeu3aeu3aeu3ae { fun Э042DЭ042D042DЭ042D(): Int = FIXED_KEY }
