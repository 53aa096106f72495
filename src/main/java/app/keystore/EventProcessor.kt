package app.keystore

import org.slf4j.Logger

class EventProcessor : SingleEventFilter {
    val logger: Logger = LoggerProvider.getLogger(EventProcessor::class.java)

    override fun filterEvent(event: SdkEvent): SdkEvent {
        // The event's type and properties are read, but nothing is written to the logger.
        event.eventType.name

        event.properties.toString()

        return event
    }
}
