package app.keystore

interface SingleEventFilter : EventFilter {
    override fun filter(events: Iterable<ErrorKeys>): Iterable<ErrorKeys> {
        return events.mapNotNull(transform = ::filterEvent)
    }

    fun filterEvent(event: ErrorKeys): ErrorKeys?
}
