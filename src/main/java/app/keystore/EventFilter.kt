package app.keystore

interface EventFilter : EventFilter2 {
    override fun filter(events: Iterable<ErrorKeys>): Iterable<ErrorKeys> {
        return events.mapNotNull(transform = ::logEvent)
    }

    fun logEvent(event: ErrorKeys): ErrorKeys?
}
