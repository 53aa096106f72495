/*
 * Decides whether the running device matches any predicate in a set over its lowercased
 * manufacturer, model and product. Those three values are read from Build once, in the companion,
 * and shared by every instance. The default set holds one predicate that compares manufacturer and
 * product with decoded strings and ignores model.
 */
package app.keystore

import android.os.Build

/**
 * Callers may pass their own predicate set in place of the default.
 */
class DeviceMatcher(
    val matchers: Set<(manufacturer: String, model: String, product: String) -> Boolean> = setOf(
        { manufacturer, _, product -> manufacturer == StringDecoder.decode("", (MaskSource.mask() xor 0x9c699724.toInt()).toChar(), (SeedSource.seed() xor 0x75636).toChar()) && product == StringDecoder.decodeTriple("", (ShiftSource.shift() xor 0xe746d2c0.toInt()).toChar(), (MaskSource.mask() xor 0x9c6997d9.toInt()).toChar(), (MaskSource.mask() xor 0x9c699735.toInt()).toChar()) },
    )
) {

    // MATCHED when any matcher accepts this device's manufacturer, model and product;
    // an empty matcher set never matches.
    fun checkDevice(): DeviceCheck.Result {
        if (matchers.isNotEmpty()) {
            // any stops at the first predicate that returns true.
            if (matchers.any { it.invoke(manufacturer, model, product) }) {
                return DeviceCheck.Result.MATCHED
            } else {
                return DeviceCheck.Result.NOT_MATCHED
            }
        }
        return DeviceCheck.Result.NOT_MATCHED
    }

    private val logger = LoggerProvider.getLogger(javaClass)

    companion object {
        // Used when a Build value is missing.
        private val fallbackValue: String = StringDecoder.decode("", (MaskSource.mask() xor 0x9c699766.toInt()).toChar(), (MaskSource.mask() xor 0x9c699734.toInt()).toChar())
        // Lowercased, so predicates must compare against lowercase text; a null Build field
        // becomes fallbackValue.
        private val manufacturer: String = Build.MANUFACTURER?.lowercase() ?: fallbackValue
        private val product: String = Build.PRODUCT?.lowercase() ?: fallbackValue
        private val model: String = Build.MODEL?.lowercase() ?: fallbackValue
    }
}
