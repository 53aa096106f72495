package app.keystore

import android.content.Context
import java.io.IOException
import java.security.GeneralSecurityException

/**
 * The last start-up step: checks the key file (the Seos file system) that the earlier steps left in the encrypted
 * store against its digest, and records it anew when the digest differs.
 */
class SeosMigrator(
    private val context: Context,
    private val eventManager: SdkApi
) : MigrationStep {
    /**
     * Only the two exceptions below are caught. Both are tracked as STORAGE_READ_FAILED and the
     * step is skipped, so start-up goes on. Other exceptions propagate.
     */
    override fun runMigration(): MigrationStep.StepOutcome = try {
        val preferences = SecureCredentialStore(context, eventManager).openEncryptedPreferences(context)
        val store = FileDigestStore(preferences, eventManager)
        val fileSystem = store.load().chunks
        // ADDED only when a file system was loaded and updateDigest reports a change. A missing
        // file system or an unchanged digest gives SKIPPED.
        if (fileSystem != null && store.updateDigest(fileSystem)) {
            MigrationStep.StepOutcome.ADDED
        } else {
            MigrationStep.StepOutcome.SKIPPED
        }
    } catch (e: GeneralSecurityException) {
        eventManager.trackEvent(MigrationFailure(e, MigrationFailure.Reason.STORAGE_READ_FAILED))
        MigrationStep.StepOutcome.SKIPPED
    } catch (e: IOException) {
        eventManager.trackEvent(MigrationFailure(e, MigrationFailure.Reason.STORAGE_READ_FAILED))
        MigrationStep.StepOutcome.SKIPPED
    }
}
