package app.keystore

import java.util.Queue

/** What a provisioning run works on: the endpoint, and the queue that takes the fetched key payloads. */
class InformationHolderSet(
    val deviceHelper: DeviceHelper,
    val seosTsmPersistenceQueue: Queue<SeosTsmPersistenceItem>,
    val sdkApi: SdkApi? = null
)
