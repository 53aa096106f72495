package app.keystore

import android.content.Context
import com.assaabloy.mobilekeys.api.ApplicationProperty
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException

/**
 * The provisioning step that fetches the endpoint's keys from the TSM server: it polls the endpoint's status until
 * the keys are ready (at most [MAX_POLLS] times), then queues each key payload for the credential store.
 */
class FetchAlacMigrator(
    private val context: Context,
    private val informationHolders: InformationHolderSet,
    private val applicationProperties: List<out ApplicationProperty>
) : MigrationStep {

    @Throws(ApiException::class)
    override fun runMigration(): MigrationStep.StepOutcome {
        val deviceHelper = informationHolders.deviceHelper
        // Polls count from 1, so isReady sees 1 to MAX_POLLS. With 5 polls and 500 ms between
        // them, at most 4 sleeps (2 s) pass before the failure.
        var pollCount = 1
        while (!deviceHelper.isReady(pollCount)) {
            if (pollCount == MAX_POLLS) {
                // The failure is tracked here because nothing runs after the throw.
                informationHolders.sdkApi?.trackEvent(PollingStatusEvent(200, InternalErrorCode.ENDPOINT_ERROR, pollCount))
                throw ApiException(InternalErrorCode.ENDPOINT_ERROR)
            }
            // This blocks the calling thread. An interrupt ends the step with
            // InterruptedException.
            Thread.sleep(POLL_DELAY_MS)
            pollCount++
        }
        val keys = deviceHelper.fetchKeys()
        informationHolders.seosTsmPersistenceQueue.addAll(keys)
        informationHolders.sdkApi?.trackEvent(KeyCountEvent(keys.size))
        // An empty fetch is SKIPPED, not a failure; its zero count is still tracked.
        return if (keys.isEmpty()) MigrationStep.StepOutcome.SKIPPED else MigrationStep.StepOutcome.ADDED
    }

    companion object {
        const val MAX_POLLS = 5
        const val POLL_DELAY_MS = 500L
    }
}
