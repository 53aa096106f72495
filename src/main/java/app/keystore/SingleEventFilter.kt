/*
 * Filters events one at a time; an event mapped to null is dropped, and order is kept.
 */
package app.keystore

interface SingleEventFilter : EventFilter {
    override fun filter(events: Iterable<SdkEvent>): Iterable<SdkEvent> {
        return events.mapNotNull(transform = ::filterEvent)
    }

    fun filterEvent(event: SdkEvent): SdkEvent?
}
