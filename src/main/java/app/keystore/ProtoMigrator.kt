package app.keystore

import android.content.Context

/**
 * A start-up step of [TsmTaskFactory]'s list. The legacy data it moved is in no file of this program (no class reads
 * or writes it), so it has nothing to move and skips.
 */
class ProtoMigrator(@Suppress("unused") private val context: Context) : MigrationStep {
    /**
     * Always returns SKIPPED; the context is never read.
     */
    override fun runMigration(): MigrationStep.StepOutcome = MigrationStep.StepOutcome.SKIPPED
}
