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
    override fun getConfiguration(): MigrationRunner {
        val runner = PrefsKeyStore(context)
        val prefs = CredentialStore(context)
        val protoMigrator = ProtoMigrator(context)
        val utilMigrator = PreferencesMigrator(context, eventManager)
        val protoPrefMigrator = SecureCredentialStore(context, eventManager)
        val seosMigrator = SeosMigrator(context, eventManager)

        return MigrationRunner(
            listOf(
                runner,
                prefs,
                protoMigrator,
                utilMigrator,
                protoPrefMigrator,
                seosMigrator
            ), eventManager
        )
    }

    override fun startProvisioning(
        callback: MobileKeysCallback,
        httpClient: HttpClient,
        informationHolders: InformationHolderSet,
        deviceHelper: DeviceHelper,
        seosTsmPersistenceQueue: Queue<SeosTsmPersistenceItem>,
        applicationProperties: List<out ApplicationProperty>
    ): MigrationRunner {
        val provisionMigrator = ConnectionGuard(deviceHelper)
        val fetchAlacMigrator = FetchAlacMigrator(context, informationHolders, applicationProperties)
        return MigrationRunner(
            listOf(
                provisionMigrator,
                fetchAlacMigrator
            ), eventManager, callback
        )
    }
}
