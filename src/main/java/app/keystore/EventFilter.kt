package app.keystore

interface EventFilter : EventFilter2 {
    override fun filterEvents(events: Iterable<Event>): List<Event> {
        return events.mapNotNull(transform = ::logEvent)
    }

    fun logEvent(event: Event): Event?
}
