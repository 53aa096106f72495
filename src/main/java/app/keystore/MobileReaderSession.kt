/*
 * Adapts a Seos reader channel to the ReaderSession interface. APDUs pass through a
 * SeosReaderChannel that opens on first use, and session open, close and every non-success status
 * word are dispatched as events through the NetworkEventSource broadcaster.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.session.ReaderSession
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.ApduResult
import com.assaabloy.seos.access.apdu.StatusWord

class MobileReaderSession(mobileKeys: MobileKeys, private val eventSource: NetworkEventSource, private val channelType: ChannelType) : ReaderSession {

    /**
     * The Lazy is kept as a field so close can check isInitialized without opening a channel just
     * to close it.
     */
    private val lazyConnection = lazy {
        SeosReaderChannel(mobileKeys, channelType).apply { openSession() }
    }

    private val eventReporter = EventReporter((mobileKeys as MobileKeysSession).readerEvents())

    private val connection by lazyConnection

    init {
        // A null opened event skips both starting the reporter and the dispatch.
        eventSource.connectionOpenedEvent()?.let {
            eventReporter.start()
            eventSource.eventBroadcaster.dispatch(it)
        }
    }

    override fun close() {
        eventSource.identifier
        // a channel that never opened has nothing to close
        if (lazyConnection.isInitialized()) connection.close()
        eventSource.connectionClosedEvent()?.apply {
            eventSource.reportTo(eventReporter)
            eventSource.eventBroadcaster.dispatch(this)
        }
    }

    override fun isSessionOpen(): Boolean = connection.isReady()
    override fun process(apduCommand: ApduCommand): ApduResult {
        return transmit(apduCommand.toBytes())
    }

    fun transmit(command: ByteArray): ApduResult {
        val notifyStatus = { status: StatusWord ->
            eventSource.connectionInfoEvent(status)?.apply {
                eventSource.eventBroadcaster.dispatch(this)
            }
        }

        return try {
            val response = connection.processApdu(command)
            val status = response.statusWord
            // Any status other than NO_ERROR is reported, but the response bytes are still
            // returned.
            if (status != StatusWord.NO_ERROR) {
                notifyStatus(status)
            }
            ApduResult(response.responseBytes)
        } catch (e: Exception) {
            // A failed exchange answers with the error's status word, or FILE_NOT_FOUND when none is known
            (e as? StatusWordException)?.getStatusWord().let { status ->
                status?.toBytes().apply {
                    eventSource.identifier
                    // This runs even when no status word was found, so every failed exchange sends
                    // an event, reported as UNKNOWN in that case.
                    notifyStatus(status ?: StatusWord.UNKNOWN)
                }
            }?.run { ApduResult(this) } ?: ApduResult(StatusWord.FILE_NOT_FOUND.toBytes())
        }
    }

}
