package app.keystore

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.assaabloy.mobilekeys.api.EndpointInfo
import com.assaabloy.mobilekeys.api.EndpointSetupConfiguration
import com.assaabloy.mobilekeys.api.MobileKey
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode
import com.assaabloy.mobilekeys.api.MobileKeysCallback
import com.assaabloy.mobilekeys.api.MobileKeysException
import com.assaabloy.mobilekeys.api.session.ReaderSession
import com.assaabloy.mobilekeys.api.tsm.Environment
import java.util.ArrayDeque
import java.util.concurrent.atomic.AtomicReference

/** The casts of the BLE and NFC files name the SDK's [MobileKeys] by these names too. */
typealias MobileKeysSessionAdapter = MobileKeysAdapter
typealias MobileKeysSession = MobileKeysAdapter
typealias ReportingMobileKeys = MobileKeysAdapter

/**
 * The SDK's [MobileKeys]: the start-up migrations, this device's endpoint at the TSM server ([DeviceHelper]) and the
 * keys it holds (the key file in the encrypted store), the lock that lets one reader session run at a time, and the
 * event sink ([SdkApi]) that timing and errors go to. Each transaction runs on the SDK's work thread and ends in one
 * call of its [MobileKeysCallback] on the main thread.
 */
class MobileKeysAdapter @JvmOverloads constructor(
    context: Context,
    applicationId: String?,
    createSdkApi: () -> SdkApi = { EventManager.create(context, applicationId.orEmpty()) },
    private val createHttpClient: (Environment) -> HttpClient = { environment ->
        EndpointHttpClient(listOf(environment), enablePlainText = environment.url().startsWith("http:"))
    }
) : MobileKeys {
    // The application context, so this long-lived object holds no Activity.
    private val context = context.applicationContext
    private val workThread = WorkThread("MobileKeys")
    private val mainHandler = Handler(Looper.getMainLooper())
    // The current reader session's owner, compared by identity. null means the lock is free.
    private val sessionOwner = AtomicReference<Any?>()
    // Written by the NFC service's calls and read from other threads.
    @Volatile
    private var pausedUntil = 0L

    /** Where the timing and error events go; [modeHandler] and [readerEvents] are the same sink. */
    val timingListener: SdkApi by lazy(createSdkApi)

    val modeHandler: SdkApi
        get() = timingListener

    fun readerEvents(): SdkApi = timingListener

    // Built on first use. Kotlin's default lazy runs each initializer once, even when several
    // threads ask at the same time.
    private val environment: Environment by lazy { EndpointConfig.getEnvironment(this.context) }
    private val httpClient: HttpClient by lazy { createHttpClient(environment) }
    private val deviceHelper: DeviceHelper by lazy { DeviceHelper(this.context, httpClient, environment, timingListener) }

    override fun applicationStartup(callback: MobileKeysCallback) = transaction(callback) {
        TsmTaskFactory(context, timingListener).createStartupRunner().execute()
    }

    // An error throws MobileKeysException from getEndpointInfo rather than answering false.
    override fun isEndpointSetupComplete(): Boolean = getEndpointInfo().isPersonalized

    override fun getEndpointInfo(): EndpointInfo = guarded {
        // A disabled endpoint counts as not personalized.
        val personalized = deviceHelper.getEndpoint() != null && !deviceHelper.isDisabled
        EndpointInfo { personalized }
    }

    override fun endpointSetup(
        callback: MobileKeysCallback,
        invitationCode: String,
        configuration: EndpointSetupConfiguration
    ) = transaction(callback) {
        // If register throws, the transaction fails and no keys are fetched.
        deviceHelper.register(invitationCode)
        provision(callback)
    }

    override fun endpointUpdate(callback: MobileKeysCallback) = transaction(callback) { provision(callback) }

    /** Checks the endpoint, fetches its keys from the server and stores them as the key file. */
    private fun provision(callback: MobileKeysCallback): MigrationResult {
        val queue = ArrayDeque<SeosTsmPersistenceItem>()
        val holders = InformationHolderSet(deviceHelper, queue, timingListener)
        val result = TsmTaskFactory(context, timingListener)
            .createProvisioningRunner(callback, httpClient, holders, deviceHelper, queue, emptyList())
            .execute()
        // The key file is written from whatever the queue holds, even after a runner failure that
        // returns a result. A throw skips it. For example, 3 queued payloads make a key file of 3
        // chunks.
        keyStore().updateDigest(queue.map { it.data }.toTypedArray())
        return result
    }

    override fun unregisterEndpoint(callback: MobileKeysCallback) = transaction(callback) {
        deviceHelper.unregister()
        // If unregister throws, the stored keys are kept.
        keyStore().clear()
        FlagResult(true)
    }

    override fun listMobileKeys(): List<MobileKey> = guarded {
        // Missing chunks give an empty list, not an error.
        keyStore().load().chunks.orEmpty().map { KeyRecord(it, KeyMaterial.KeyType.SEOS) }
    }

    /** A session that answers a reader from the stored keys. */
    override fun openReaderSession(): ReaderSession = KeyReaderSession(listMobileKeys().map { (it as KeyMaterial).keyBytes })

    /** After a reader session, the endpoint is brought up to date with the server. */
    override fun scheduleReadback() = endpointUpdate(object : MobileKeysCallback {
        // The outcome goes nowhere: the readback runs in the background.
        override fun handleMobileKeysTransactionCompleted() {}

        override fun handleMobileKeysTransactionFailed(e: MobileKeysException) {}
    })

    /** The reader-session lock: [tryAcquire] succeeds when nobody, or [owner] already, holds it. */
    val session: MobileKeysSession
        get() = this

    // The same owner may take the lock again. Of two callers racing for a free lock, only one wins
    // the compareAndSet.
    fun tryAcquire(owner: Any): Boolean = sessionOwner.compareAndSet(null, owner) || sessionOwner.get() === owner

    fun release(owner: Any) {
        // Only the holder can free the lock; a release by anyone else does nothing.
        sessionOwner.compareAndSet(owner, null)
    }

    fun isHeldBy(owner: Any): Boolean = sessionOwner.get() === owner

    /** The NFC service's hold on the reader-session lock, with a pause before the next session after each one. */
    fun createSessionHandle(): SessionHandle = SessionHandle()

    inner class SessionHandle {
        /** Whether [service] holds the session. */
        fun isReady(service: Any): Boolean = isHeldBy(service)

        /** Takes the session for [service] when no pause runs and nobody else holds it. */
        fun hasPending(service: Any): Boolean = SystemClock.elapsedRealtime() >= pausedUntil && tryAcquire(service)

        /** Ends [service]'s session and pauses new ones for [delayMs]; false when it held none. */
        fun schedule(service: Any, delayMs: Long): Boolean {
            // The pause is set before the release, so a service that takes the lock right after
            // the release still sees the pause.
            if (!isHeldBy(service)) return false
            // elapsedRealtime does not follow wall-clock changes. For example, delayMs 1000 blocks
            // new sessions for 1 s.
            pausedUntil = SystemClock.elapsedRealtime() + delayMs
            release(service)
            return true
        }
    }

    fun eventReporter(): Reporter = Reporter { timingListener.trackEvent(it) }

    fun errorReporter(): Reporter = eventReporter()

    /** Hands an event to the SDK's event sink. */
    fun interface Reporter {
        fun report(event: SdkEvent)
    }

    // A new store over the encrypted preferences is built on every call.
    private fun keyStore(): DigestStore =
        FileDigestStore(SecureCredentialStore(context, timingListener).openEncryptedPreferences(context), timingListener)

    /**
     * Runs [work] on the work thread. Its result completes the transaction (a [CallbackResult] through its own
     * callback); anything thrown, a [com.assaabloy.mobilekeys.api.MigrationException] from a runner included, fails it.
     */
    private fun transaction(callback: MobileKeysCallback, work: () -> MigrationResult) = workThread.post {
        // The outcome is chosen on the work thread and the callback runs on the main thread, so
        // callback code never runs on the work thread.
        val outcome: () -> Unit = try {
            when (val result = work()) {
                is CallbackResult -> result.callback::handleMobileKeysTransactionCompleted
                is FlagResult -> if (result.value) callback::handleMobileKeysTransactionCompleted
                else failure(callback, IllegalStateException("Not completed"))
            }
        } catch (e: Exception) {
            failure(callback, e)
        } catch (e: LinkageError) {
            failure(callback, e)
        }
        // Exactly one callback call per transaction.
        mainHandler.post(outcome)
    }

    private fun failure(callback: MobileKeysCallback, cause: Throwable): () -> Unit =
        { callback.handleMobileKeysTransactionFailed(mobileKeysException(cause)) }

    // Synchronous reads are wrapped the same way and thrown to the caller.
    private fun <T> guarded(read: () -> T): T = try {
        read()
    } catch (e: Exception) {
        throw mobileKeysException(e)
    } catch (e: LinkageError) {
        throw mobileKeysException(e)
    }

    // A MobileKeysException passes unchanged. Anything else becomes INTERNAL_ERROR with its cause
    // kept.
    private fun mobileKeysException(cause: Throwable) = cause as? MobileKeysException
        ?: MobileKeysException(cause.toString(), MobileKeysApiErrorCode.INTERNAL_ERROR, cause, null)
}
