package app.keystore

/**
 * Interface for filtering events.
 */
interface EventFilter {

    /**
     * Filters the given events.
     * @param events the events to filter
     * @return an iterable of filtered events
     */
    fun filter(events: Iterable<SdkEvent>): Iterable<SdkEvent>

}
