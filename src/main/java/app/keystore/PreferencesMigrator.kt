/*
 * Moves up to three string values out of a plain SharedPreferences file into an encrypted store,
 * as one step of a migration run. runMigration hands off to moveLegacyValues, which opens the
 * legacy file and returns early when none of the three checked keys holds a string. Otherwise it
 * stages each move on two editors and commits the encrypted side before the legacy side. Every
 * file and key name here is produced at runtime by StringDecoder from seed values. Security and
 * I/O failures are reported through the event tracker, and any exception ends the step as SKIPPED.
 */
package app.keystore

import android.content.Context
import android.content.SharedPreferences
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import org.slf4j.Logger
import java.io.IOException
import java.security.GeneralSecurityException

class PreferencesMigrator(
    private val context: Context,
    private val eventManager: SdkApi,
) : MigrationStep {

    // Preference names and keys are kept encoded and decoded at runtime.
    companion object {
        @JvmField
        val encryptedPrefsName: String = StringDecoder.decode(
            "",
            (KeySourceAlpha.seed() xor 0x9c699790.toInt()).toChar(),
            (KeySourceBeta.seed() xor 0xe746d24f.toInt()).toChar(),
        )

        private val log: Logger = LoggerProvider.getLogger(Companion::class.java)
    }

    /**
     * SKIPPED with no legacy data or on an exception, FAILED when the encrypted commit returns
     * false, ADDED otherwise.
     */
    @Throws(ApiException::class)
    override fun runMigration(): MigrationStep.StepOutcome = moveLegacyValues()

    /**
     * Builds the encrypted store from two decoded names; the declared security and I/O exceptions
     * pass to the caller, where moveLegacyValues catches them.
     */
    @Throws(GeneralSecurityException::class, IOException::class)
    fun getEncryptedPreferences(context: Context): SharedPreferences = EncryptedStoreFactory.create(
        context,
        StringDecoder.decode(
            "",
            (KeySourceGamma.seed() xor 0x756ca).toChar(),
            (KeySourceBeta.seed() xor 0xe746d24a.toInt()).toChar(),
        ),
        StringDecoder.decode(
            "",
            (KeySourceDelta.seed() xor 0x7f185e2d).toChar(),
            (KeySourceGamma.seed() xor 0x7563d).toChar(),
        ),
    )

    /**
     * True once any of the three keys holds a string; the || short-circuits, so later keys are not
     * read after a match, and an empty file gives false.
     */
    private fun hasLegacyData(legacyPreferences: SharedPreferences): Boolean {
        return legacyPreferences.getString(
            StringDecoder.decode(
                "",
                (KeySourceDelta.seed() xor 0x7f185e04).toChar(),
                (KeySourceBeta.seed() xor 0xe746d248.toInt()).toChar(),
            ),
            null,
        ) != null
                || legacyPreferences.getString(
            StringDecoder.decode(
                "",
                (KeySourceDelta.seed() xor 0x7f185eae).toChar(),
                (KeySourceBeta.seed() xor 0xe746d24e.toInt()).toChar(),
            ),
            null,
        ) != null
                || legacyPreferences.getString(
            StringDecoder.decode(
                "",
                (KeySourceBeta.seed() xor 0xe746d2ea.toInt()).toChar(),
                (KeySourceDelta.seed() xor 0x7f185ee1).toChar(),
            ),
            null,
        ) != null
    }

    /**
     * Reads from legacyPrefs rather than the editors, so staged edits never hide the stored value;
     * nothing is written until the caller commits.
     */
    private fun moveKey(
        key: String,
        legacyPrefs: SharedPreferences,
        legacyEditor: SharedPreferences.Editor,
        encryptedEditor: SharedPreferences.Editor,
    ) {
        // A missing key stages nothing on either editor and stays as it is.
        val value = legacyPrefs.getString(key, null) ?: return
        encryptedEditor.putString(key, value)
        legacyEditor.remove(key)
    }

    private fun openLegacyPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(
            StringDecoder.decode(
                "",
                (KeySourceBeta.seed() xor 0xe746d28e.toInt()).toChar(),
                (KeySourceGamma.seed() xor 0x7563c).toChar(),
            ),
            0,
        )

    private fun moveLegacyValues(): MigrationStep.StepOutcome {
        val legacyPreferences = openLegacyPreferences(context)
        // The check comes first, so an app with no legacy data never creates the encrypted store.
        if (!hasLegacyData(legacyPreferences)) return MigrationStep.StepOutcome.SKIPPED

        return try {
            val encryptedPreferences = getEncryptedPreferences(context)
            val encryptedEditor = encryptedPreferences.edit()
            val legacyEditor = legacyPreferences.edit()

            moveKey(
                StringDecoder.decode(
                    "",
                    (KeySourceGamma.seed() xor 0x75632).toChar(),
                    (KeySourceAlpha.seed() xor 0x9c699738.toInt()).toChar(),
                ),
                legacyPreferences, legacyEditor, encryptedEditor,
            )
            // Unlike the other two keys, this one is decoded with a third seed character.
            moveKey(
                StringDecoder.decodeWithExtraKey(
                    "",
                    (KeySourceAlpha.seed() xor 0x9c699753.toInt()).toChar(),
                    (KeySourceBeta.seed() xor 0xe746d25d.toInt()).toChar(),
                    (KeySourceBeta.seed() xor 0xe746d24a.toInt()).toChar(),
                ),
                legacyPreferences, legacyEditor, encryptedEditor,
            )
            moveKey(
                StringDecoder.decode(
                    "",
                    (KeySourceDelta.seed() xor 0x7f185ede).toChar(),
                    (KeySourceGamma.seed() xor 0x7563c).toChar(),
                ),
                legacyPreferences, legacyEditor, encryptedEditor,
            )

            // the legacy values go only once the encrypted store holds them
            if (!encryptedEditor.commit()) return MigrationStep.StepOutcome.FAILED
            // If the process stops between the two commits, the values sit in both stores and the
            // next run moves them again.
            legacyEditor.commit()
            MigrationStep.StepOutcome.ADDED
        } catch (e: Exception) {
            // Only these two types are tracked; any other exception is dropped without an event.
            if (e is GeneralSecurityException || e is IOException) {
                eventManager.trackEvent(MigrationFailure(e, MigrationFailure.Reason.FAILED))
            }

            // Because every exception ends as SKIPPED, FAILED means only that the encrypted commit
            // returned false.
            MigrationStep.StepOutcome.SKIPPED
        }
    }
}
