package app.keystore

import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.session.ReaderSession
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.ApduResult
import com.assaabloy.seos.access.apdu.StatusWord

class MobileReaderSession(mobileKeys: MobileKeys, private val sessionInfo: NetworkEventSource, private val channelType: ChannelType) : ReaderSession {

    private val lazyConnection = lazy {
        SeosReaderChannel(mobileKeys, channelType).apply { openSession() }
    }

    private val sessionHandler = EventReporter(((mobileKeys as MobileKeysSession).readerEvents()))

    private val connection by lazyConnection

    init {
        sessionInfo.connectionOpenedEvent()?.let {
            sessionHandler.start()
            sessionInfo.eventBroadcaster.dispatch(it)
        }
    }

    override fun close() {
        sessionInfo.identifier
        // a channel that never opened has nothing to close
        if (lazyConnection.isInitialized()) connection.close()
        sessionInfo.connectionClosedEvent()?.apply {
            sessionInfo.reportTo(sessionHandler)
            sessionInfo.eventBroadcaster.dispatch(this)
        }
    }

    override fun isSessionOpen(): Boolean = connection.isReady()
    override fun process(apduCommand: ApduCommand): ApduResult {
        return transmit(apduCommand.toBytes())
    }

    fun transmit(command: ByteArray): ApduResult {
        val catchNotify = { status: StatusWord ->
            sessionInfo.connectionInfoEvent(status)?.apply {
                sessionInfo.eventBroadcaster.dispatch(this)
            }
        }

        return try {
            val response = connection.processApdu(command)
            val status = response.statusWord
            if (status != StatusWord.NO_ERROR) {
                catchNotify(status)
            }
            ApduResult(response.responseBytes)
        } catch (e: Exception) {
            // A failed exchange answers with the error's status word, or FILE_NOT_FOUND when none is known
            (e as? StatusWordException)?.getStatusWord().let { status ->
                status?.toBytes().apply {
                    sessionInfo.identifier
                    catchNotify(status ?: StatusWord.UNKNOWN)
                }
            }?.run { ApduResult(this) } ?: ApduResult(StatusWord.FILE_NOT_FOUND.toBytes())
        }
    }

}
