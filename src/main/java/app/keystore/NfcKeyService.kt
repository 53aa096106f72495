/*
 * Runs an Android host card emulation service that forwards each reader APDU to a mobile reader
 * session and returns its reply. processCommandApdu opens a session when a new attempt starts,
 * counts attempts in the shared companion counter, and re-arms an inactivity timer after every
 * reply. System deactivation and that timer both lead to processDeactivation, which closes the
 * session. After it closes, the counter either resets once the required transactions are done or a
 * delayed retry is posted. The counters decide when success, final and timing results are emitted.
 */
package app.keystore

import android.nfc.cardemulation.HostApduService
import android.os.Bundle
import android.os.Handler
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType
import com.assaabloy.mobilekeys.api.hce.NfcParameters
import com.assaabloy.seos.access.apdu.StatusWord
import org.slf4j.Logger

open class NfcKeyService : HostApduService(), NetworkEventSource {

    private lateinit var session: MobileReaderSession
    /**
     * Last reason from onDeactivated, or -1 until one arrives; final results carry it.
     */
    private var deactivationReason = -1
    override val logger: Logger = LoggerProvider.getLogger(NfcKeyService::class.java)
    private val handler = Handler()

    /**
     * Built anew on each access; the cast throws if getMobileKeys returns another type.
     */
    private val reporter get() = EventReporter(
        (getMobileKeys() as MobileKeysAdapter).timingListener
    )

    override val eventBroadcaster get() = EventBroadcaster.getInstance(this)

    override val identifier get() = StringDecoder.decode(
        "",
        (CharMaskProvider.mask() xor 0xe746d295.toInt()).toChar(),
        (CharKeyProvider.key() xor 0x75683).toChar(),
        (CharMaskProvider.mask() xor 0xe746d24c.toInt()).toChar()
    )
    /**
     * Only the first attempt of a sequence produces a success event; later ones return null.
     */
    override fun connectionOpenedEvent() =
        if (attemptCount == 1) NfcResults.successResult() else null
    /**
     * With two transactions required, closing attempt 1 gives null and closing attempt 2 gives the
     * final result.
     */
    override fun connectionClosedEvent() =
        if (attemptCount == requiredNfcTransactions) NfcResults.finalResult(deactivationReason) else null

    override fun onCreate() {
        super.onCreate()
    }

    override fun onDeactivated(reason: Int) {
        deactivationReason = reason

        processDeactivation()
    }

    override fun processCommandApdu(commandApdu: ByteArray, extras: Bundle?): ByteArray? {
        if (!canEmulate()) {
            return null
        }

        // A new attempt starts only when the scheduler is not ready but has something pending;
        // otherwise null is returned without opening a session.
        if (!scheduler.isReady(this)) {
            if (!scheduler.hasPending(this)) {
                return null
            }

            // Counted once per opened session, not once per APDU.
            attemptCount++

            handlerHolder.removeCallbacksAndMessages(null)

            session = openSession()
        }

        // Cancels the previous APDU's timeout so that only the newest one stays armed.
        handler.removeCallbacksAndMessages(null)

        val response = session.transmit(commandApdu).toBytes()

        // If no further command arrives within nfcTimeout milliseconds, deactivation runs as if
        // the reader had left.
        handler.postDelayed({ processDeactivation() }, nfcTimeout)

        return response
    }

    override fun connectionInfoEvent(statusWord: StatusWord) =
        NfcResults.fromConnectionType(ReaderConnectionInfoType.fromStatusWord(statusWord))

    // Only the last of the required transactions is reported
    override fun reportTo(reporter: EventReporter) {
        if (attemptCount == requiredNfcTransactions) {
            reporter.report()
        }
    }

    private fun processDeactivation() {
        // The delay is 0 while attempts remain and backOff on the last attempt.
        if (!scheduler.schedule(this, delayBeforeRetry)) {
            return
        }

        handler.removeCallbacksAndMessages(null)

        session.close()

        if (attemptCount == requiredNfcTransactions) {
            attemptCount = 0
        } else {
            // A new session cancels this 750 ms retry by clearing handlerHolder first.
            handlerHolder.postDelayed({ retryAfterInterval() }, RETRY_DELAY)
        }
    }

    /**
     * Reports timing and dispatches the final result, then resets the counter. With a backOff of
     * 2000, the remaining 1250 ms is scheduled.
     */
    private fun retryAfterInterval() {
        reporter.report()

        eventBroadcaster.dispatch(NfcResults.finalResult(deactivationReason))

        attemptCount = 0

        if (backOff > RETRY_DELAY && scheduler.hasPending(this)) {
            scheduler.schedule(this, backOff.minus(RETRY_DELAY))
        }
    }

    /**
     * Any exception from the keys API counts as having no keys.
     */
    private fun hasKeys() = try {
        getMobileKeys().run {
            endpointInfo.isPersonalized && listMobileKeys().isNotEmpty()
        }
    } catch (e: Exception) {
        false
    }

    open fun openSession(): MobileReaderSession = createSession(getMobileKeys(), this, ChannelType.SEOS)

    open val nfcParameters: NfcParameters
        get() = MobileKeysApi.getInstance().readerConnectionController.nfcParameters

    open fun getMobileKeys(): MobileKeys = MobileKeysApi.getInstance().mobileKeys

    private val scheduler get() = (getMobileKeys() as MobileKeysSessionAdapter).createSessionHandle()
    /**
     * A timeout of zero or less becomes Int.MAX_VALUE milliseconds.
     */
    private val nfcTimeout get() = nfcParameters.timeout().takeIf { it > 0 }?.toLong() ?: Int.MAX_VALUE.toLong()
    private val backOff get() = nfcParameters.transactionBackOff()
    private val retryOnScreenOff get() = nfcParameters.attemptNfcWithScreenOff()
    private val delayBeforeRetry get() = 0L.takeIf { attemptCount < requiredNfcTransactions }
            ?: backOff
    private val canAttemptEmulation get() = nfcParameters.attemptNfcPredicate().attemptNfc()
    private val requiredNfcTransactions get() = nfcParameters.numberOfNfcTransactionsNeeded()

    /**
     * Needs keys and the predicate, plus either device support or the screen-off option.
     */
    open fun canEmulate(): Boolean = hasKeys()
            && canAttemptEmulation
            && (DeviceCapabilities.isSupported(applicationContext) || retryOnScreenOff)

    companion object {
        // Shared by all instances, so one instance's retry can be cancelled by another.
        private val handlerHolder by lazy { Handler() }
        private const val RETRY_DELAY = 750L

        // Shared across service instances in the process.
        private var attemptCount = 0
    }
}
