/*
 * Runs a list of migration steps in order, collects the names of the steps that report ADDED, and
 * returns a result object once every step has run. A step that reports FAILED or throws
 * ApiException goes to reportFailure. That call tracks a StepProgress event and always throws
 * MigrationException, so the loop stops and the later steps never run. A MigrationEvent is tracked
 * only after a full pass, and only if at least one step was added.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.MigrationException
import com.assaabloy.mobilekeys.api.MobileKeysCallback
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import org.slf4j.Logger

class MigrationRunner(
    private val migrationSteps: List<MigrationStep>,
    private val eventManager: SdkApi? = null,
    private val callback: MobileKeysCallback? = null
) : MigrationTask {

    private val logger: Logger = LoggerProvider.getLogger(MigrationRunner::class.java)

    companion object {
        private var seedValue: Int = 0x4d
        private var sentinelValue: Int = 0
        private var stepCounter = 1
        private var divisorB = 2
        private fun getSeedValue(): Int = 0x4f
        private fun getDivisorA(): Int = 0x2
    }

    override fun execute(): MigrationResult {
        val addedNames = mutableListOf<String>()

        // Steps run in list order, and addedNames keeps that order for both kinds of event.
        for (step in migrationSteps) {
            try {
                when (step.runMigration()) {
                    MigrationStep.StepOutcome.ADDED ->
                        addedNames.add(step.name)

                    MigrationStep.StepOutcome.SKIPPED -> {
                        // nothing to record for this step
                    }

                    MigrationStep.StepOutcome.FAILED ->
                        reportFailure(addedNames, step.name, null)
                }
            } catch (e: ApiException) {
                // The caught ApiException becomes the cause of the MigrationException that
                // reportFailure throws.
                reportFailure(addedNames, step.name, e)
            }
        }

        if (addedNames.isNotEmpty()) {
            eventManager?.trackEvent(MigrationEvent(addedNames))
        }

        val result: MigrationResult
        // A supplied callback is wrapped in CallbackResult. Without one, the result is
        // FlagResult(true).
        if (callback != null) {
            result = CallbackResult(callback)
        } else {
            result = FlagResult(true)
            val anchorA = getSeedValue()
            // With the starting companion values, 79 * (1 + 79) % 2 is 0, so the two fields are
            // not reassigned.
            if (anchorA * (stepCounter + anchorA) % divisorB != 0) {
                seedValue = getSeedValue()
                sentinelValue = getSeedValue()
            }
        }
        return result
    }

    /**
     * Returns Nothing because every path ends in a throw, so the caller never continues past this
     * call.
     */
    private fun reportFailure(
        addedNames: List<String>,
        displayName: String,
        cause: ApiException?
    ): Nothing {
        eventManager?.trackEvent(StepProgress(addedNames, displayName))
        if (cause != null) {
            // The message is a decoded prefix followed by the step name, with the caught exception
            // kept as its cause.
            throw MigrationException(
                StringDecoder.decode(
                    "",
                    (SaltKey.value() xor 0x756e4).toChar(),
                    (ShiftKey.value() xor 0x7f185e50).toChar(),
                    (MaskKey.value() xor 0xe746d24e.toInt()).toChar()
                ) + displayName,
                cause
            )
        }
        val failure = MigrationException(
            StringDecoder.decode(
                "",
                (ShiftKey.value() xor 0x7f185e30).toChar(),
                (SeedKey.value() xor 0x9c699755.toInt()).toChar(),
                (SaltKey.value() xor 0x7563e).toChar()
            ) + displayName
        )
        val seed = seedValue
        // With the starting values, (1 + 77) * 77 % 2 is 0, which equals sentinelValue, so both
        // fields keep their values.
        if ((stepCounter + seed) * seed % getDivisorA() != sentinelValue) {
            seedValue = getSeedValue()
            sentinelValue = getSeedValue()
        }
        throw failure
    }
}
