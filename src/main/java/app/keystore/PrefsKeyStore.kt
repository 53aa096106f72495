/*
 * Runs a one-step migration over an app-private SharedPreferences file: when one entry is present
 * and another absent, it decrypts a stored ciphertext and IV through a ContextStore and writes the
 * value back re-encrypted, padded to 32767 bytes. Preference names are produced by StringDecoder
 * from mask values. The companion holds mutable integer codes shared by every instance; both
 * runMigration and the maxLength getter read them and may overwrite primaryCode and checkCode.
 */
package app.keystore

import android.content.Context
import android.content.SharedPreferences

import org.slf4j.Logger

class PrefsKeyStore(context: Context) : MigrationStep {

    private val appContext = context
    private val log: Logger = LoggerProvider.getLogger(PrefsKeyStore::class.java)

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(
        StringDecoder.decodePair(
            "",
            (TertiaryMask.value() xor 0xe746d27e.toInt()).toChar(),
            (QuaternaryMask.value() xor 0x9c699738.toInt()).toChar(),
        ),
        0,
    )

    // Decrypts the stored value and, if it is shorter than MAX_LENGTH bytes,
    // stores it again re-encrypted and padded to that length.
    override fun runMigration(): MigrationStep.StepOutcome {
            // Both lookups default to null, so a missing entry reads as null rather than throwing.
            val sourceValue = prefs.getString(
                StringDecoder.decodePair(
                    "",
                    (PrimaryMask.value() xor 0x7f185ef5).toChar(),
                    (QuaternaryMask.value() xor 0x9c699731.toInt()).toChar(),
                ),
                null,
            )
            val targetValue = prefs.getString(
                StringDecoder.decodePair(
                    "",
                    (PrimaryMask.value() xor 0x7f185e81).toChar(),
                    (TertiaryMask.value() xor 0xe746d243.toInt()).toChar(),
                ),
                null,
            )

            // The step proceeds only when the first entry exists and the second does not; either
            // other combination returns SKIPPED without touching storage.
            if (sourceValue == null || targetValue != null) {
                return MigrationStep.StepOutcome.SKIPPED
            }

            val fallback = createFallback()
            val storedCiphertext = prefs.getString(
                StringDecoder.decodeTriple(
                    "",
                    (PrimaryMask.value() xor 0x7f185e9b).toChar(),
                    (PrimaryMask.value() xor 0x7f185e19).toChar(),
                    (QuaternaryMask.value() xor 0x9c699736.toInt()).toChar(),
                ),
                null,
            )
            val storedIv = prefs.getString(
                StringDecoder.decodeTriple(
                    "",
                    (QuaternaryMask.value() xor 0x9c699740.toInt()).toChar(),
                    (TertiaryMask.value() xor 0xe746d28c.toInt()).toChar(),
                    (SecondaryMask.value() xor 0x7563a).toChar(),
                ),
                null,
            )
            // The ciphertext and IV are passed exactly as read, including null when an entry is
            // missing.
            val decrypted = fallback.decrypt(EncryptedData(
                storedCiphertext, EncryptedData.Encoding.CURRENT,
                storedIv, EncryptedData.Encoding.CURRENT,
                null,
            ))

            // Values of 32767 bytes or more are left untouched.
            if (decrypted.size >= MAX_LENGTH) {
                return MigrationStep.StepOutcome.SKIPPED
            }

            // With the default codes this reads (38 + 1) * 38 % 2 = 1482 % 2 = 0, which equals
            // checkCode 0, so nothing is reassigned; if the codes were changed, both primaryCode
            // and checkCode become 38.
            if ((computeSeed() + offsetCode) * computeSeed() % divisorCode != checkCode) {
                primaryCode = computeSeed()
                checkCode = computeSeed()
            }
            // copyOf pads with zero bytes, so a 16-byte value becomes those 16 bytes followed by
            // 32751 zeros before encryption.
            val encrypted = fallback.encrypt(decrypted.copyOf(MAX_LENGTH), null)
            val editor = prefs.edit()
            editor.putString(
                StringDecoder.decodePair(
                    "",
                    (TertiaryMask.value() xor 0xe746d296.toInt()).toChar(),
                    (0x9c699731.toInt() xor QuaternaryMask.value()).toChar(),
                ),
                encrypted.getCiphertext(),
            )
            editor.putString(
                StringDecoder.decodePair(
                    "",
                    (SecondaryMask.value() xor 0x756ea).toChar(),
                    (PrimaryMask.value() xor 0x7f185ee6).toChar(),
                ),
                encrypted.getIvText(),
            )
            // Both entries go through one editor, so commit writes them together and
            // synchronously; its boolean result selects ADDED or FAILED.
            return if (editor.commit()) MigrationStep.StepOutcome.ADDED else MigrationStep.StepOutcome.FAILED
        }

    /**
     * Sets the shared primaryCode to 38 as a side effect, then wraps the application context in a
     * ContextStore.
     */
    fun createFallback(): CredentialStorage {
        // The thrown exception is always caught, so a new store is always returned.
        try {
            throw NullPointerException()
        } catch (e: Exception) {
            primaryCode = computeSeed()
            return ContextStore(ContextKeyStoreBase(appContext))
        }
    }

    companion object Defaults {
        var primaryStep = 1
        var secondaryStep = 2

        fun computeOffset(): Int = 25

        @JvmField
        var primaryCode = 99
        @JvmField
        var offsetCode = 1
        @JvmField
        var divisorCode = 2
        @JvmField
        var checkCode = 0

        @JvmStatic
        fun computeSeed(): Int = 38

        /**
         * These three names are decoded once, when the companion is first initialized.
         */
        @JvmField
        val PRIMARY_NAME: String = StringDecoder.decodePair(
            "",
            (PrimaryMask.value() xor 0x7f185e24).toChar(),
            (SecondaryMask.value() xor 0x7563b).toChar(),
        )
        @JvmField
        val SECONDARY_NAME: String = StringDecoder.decodeTriple(
            "",
            (SecondaryMask.value() xor 0x756f0).toChar(),
            (SecondaryMask.value() xor 0x7560e).toChar(),
            (SecondaryMask.value() xor 0x75639).toChar(),
        )
        @JvmField
        val TERTIARY_NAME: String = StringDecoder.decodePair(
            "",
            (TertiaryMask.value() xor 0xe746d2dd.toInt()).toChar(),
            (QuaternaryMask.value() xor 0x9c699739.toInt()).toChar(),
        )

        /**
         * With the defaults (99 + 1) * 99 % 2 = 9900 % 2 = 0 matches checkCode 0, so nothing
         * changes; the getter returns MAX_LENGTH in every case.
         */
        val maxLength: Int
            get() {
                if ((primaryCode + offsetCode) * primaryCode % divisorCode != checkCode) {
                    primaryCode = computeSeed()
                    checkCode = computeSeed()
                }
                return MAX_LENGTH
            }

        /**
         * Short.MAX_VALUE is 32767, the padded length used in runMigration.
         */
        private val MAX_LENGTH = Short.MAX_VALUE.toInt()
    }
}
