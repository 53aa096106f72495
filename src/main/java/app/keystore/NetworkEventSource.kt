package app.keystore

import com.assaabloy.seos.access.apdu.StatusWord
import org.slf4j.Logger

/**
 * The side of a reader session that names its reader and makes the events of its course (opened, information on a
 * status word, closed), which go out on [eventBroadcaster]; a null event is not sent.
 */
interface NetworkEventSource {
    val logger: Logger
    val identifier: String
    val eventBroadcaster: EventBroadcaster

    fun connectionOpenedEvent(): Any?

    fun connectionClosedEvent(): Any?

    fun connectionInfoEvent(statusWord: StatusWord): Any?

    /** The session has ended: its timing goes to [reporter]. */
    fun reportTo(reporter: EventReporter)
}
