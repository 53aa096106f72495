/*
 * Builds MigrationRunner instances from fixed step lists that share the factory's Context and
 * SdkApi. The startup runner receives six storage and migration steps. The provisioning runner
 * receives a ConnectionGuard followed by a FetchAlacMigrator, together with the caller's
 * MobileKeysCallback. Each call constructs fresh step objects, so runners from separate calls
 * share no step instances.
 */
package app.keystore

import android.content.Context
import com.assaabloy.mobilekeys.api.ApplicationProperty
import com.assaabloy.mobilekeys.api.MobileKeysCallback
import java.util.Queue

/**
 * Creates the migration runners for configuration and for provisioning.
 */
class TsmTaskFactory(
    private val context: Context,
    private val eventManager: SdkApi
) : KeyProvisioner {
    override fun createStartupRunner(): MigrationRunner {
        val prefsKeyStore = PrefsKeyStore(context)
        val credentialStore = CredentialStore(context)
        val protoMigrator = ProtoMigrator(context)
        val preferencesMigrator = PreferencesMigrator(context, eventManager)
        val secureCredentialStore = SecureCredentialStore(context, eventManager)
        val seosMigrator = SeosMigrator(context, eventManager)

        // Steps are passed in this list order, so reordering them changes the sequence
        // MigrationRunner receives.
        return MigrationRunner(
            listOf(
                prefsKeyStore,
                credentialStore,
                protoMigrator,
                preferencesMigrator,
                secureCredentialStore,
                seosMigrator
            ), eventManager
        )
    }

    override fun createProvisioningRunner(
        callback: MobileKeysCallback,
        httpClient: HttpClient,
        informationHolders: InformationHolderSet,
        deviceHelper: DeviceHelper,
        seosTsmPersistenceQueue: Queue<SeosTsmPersistenceItem>,
        applicationProperties: List<out ApplicationProperty>
    ): MigrationRunner {
        val connectionGuard = ConnectionGuard(deviceHelper)
        val fetchAlacMigrator = FetchAlacMigrator(context, informationHolders, applicationProperties)
        // Unlike the startup runner, this runner is also given the callback.
        return MigrationRunner(
            listOf(
                connectionGuard,
                fetchAlacMigrator
            ), eventManager, callback
        )
    }
}
