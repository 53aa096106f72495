package app.keystore

import com.assaabloy.mobilekeys.api.internal.util.ApiException

/** One step of a [MigrationRunner]. */
interface MigrationStep {
    /**
     * An anonymous implementation gets an empty name, since its simpleName is "".
     */
    val name: String
        get() = javaClass.simpleName

    @Throws(ApiException::class)
    fun runMigration(): StepOutcome

    enum class StepOutcome { ADDED, SKIPPED, FAILED }
}

/** A runner of migration steps. */
fun interface MigrationTask {
    fun execute(): MigrationResult
}

/** What a finished [MigrationTask] hands on: the caller's callback, or a flag. */
sealed class MigrationResult

/**
 * The transaction completes through this callback, not through the one it was started with.
 */
class CallbackResult(val callback: com.assaabloy.mobilekeys.api.MobileKeysCallback) : MigrationResult()

/**
 * false fails the transaction as "Not completed".
 */
class FlagResult(val value: Boolean) : MigrationResult()

/** Tells a [ProbeTask] whether the migrations are done already. */
fun interface MigrationGuard {
    fun isReady(): Boolean
}

/** The result of a [ProbeTask]: whether it ran the task, and what the task gave. */
object MigrationStatus {
    /**
     * ran false with a null result means the task did not run.
     */
    class Result(@JvmField val ran: Boolean, @JvmField val result: MigrationResult?)

    @JvmField
    val NOT_RUN = Result(false, null)
}
