/*
 * Creates network connection events stamped with this source's identifier, one for each lifecycle
 * stage: opened, info and closed. Reporting is left to the caller's EventReporter, which reportTo
 * invokes without passing it any event.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType
import com.assaabloy.mobilekeys.api.network.NetworkConnectionEvent
import com.assaabloy.seos.access.apdu.StatusWord
import org.slf4j.Logger

internal class ConnectionEventFactory(
    override val identifier: String,
    override val eventBroadcaster: EventBroadcaster
) : NetworkEventSource {

    override val logger: Logger = LoggerProvider.getLogger(ConnectionEventFactory::class.java)

    /**
     * Maps the status word to a reader connection info type before wrapping it in the event.
     */
    override fun connectionInfoEvent(statusWord: StatusWord): NetworkConnectionEvent =
        NetworkConnectionEvent.connectionInfo(identifier, ReaderConnectionInfoType.fromStatusWord(statusWord))

    override fun connectionClosedEvent(): NetworkConnectionEvent =
        NetworkConnectionEvent.connectionClosed(identifier)

    override fun connectionOpenedEvent(): NetworkConnectionEvent =
        NetworkConnectionEvent.connectionOpened(identifier)

    override fun reportTo(reporter: EventReporter) = reporter.report()
}
