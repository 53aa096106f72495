/*
 * Acts as a precondition check in a migration sequence. It throws ENDPOINT_ERROR when the device
 * helper has no endpoint or is disabled, and otherwise reports SKIPPED.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import org.slf4j.Logger

class ConnectionGuard(
    private val deviceHelper: DeviceHelper
) : MigrationStep {

    private val logger: Logger = LoggerProvider.getLogger(ConnectionGuard::class.java)

    @Throws(ApiException::class)
    override fun runMigration(): MigrationStep.StepOutcome {
        if (deviceHelper.getEndpoint() == null || deviceHelper.isDisabled) {
            throw ApiException(InternalErrorCode.ENDPOINT_ERROR)
        }
        // This is the only outcome it ever returns.
        return MigrationStep.StepOutcome.SKIPPED
    }
}
