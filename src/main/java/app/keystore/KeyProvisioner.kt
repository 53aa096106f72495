/*
 * Declares a factory for migration runners: one is built from a callback, an HTTP client,
 * information holders, a device helper, a persistence queue and application properties; the other
 * takes no inputs.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.ApplicationProperty
import com.assaabloy.mobilekeys.api.MobileKeysCallback

import java.util.Queue

interface KeyProvisioner {

    fun createProvisioningRunner(
        callback: MobileKeysCallback,
        httpClient: HttpClient,
        informationHolders: InformationHolderSet,
        deviceHelper: DeviceHelper,
        seosTsmPersistenceQueue: Queue<SeosTsmPersistenceItem>,
        applicationProperties: List<out ApplicationProperty>,
    ): MigrationRunner

    fun createStartupRunner(): MigrationRunner
}
