/*
 * Base SDK event holding a type and name-value pairs; getNumbers is empty unless a subclass
 * overrides it, as ErrorEvent does.
 */
package app.keystore

open class BaseEvent(private val eventType: SdkEvent.EventType, vararg properties: Pair<String, Any?>) : SdkEvent {
    /**
     * toMap keeps the last value for a repeated name, and no pairs give an empty map.
     */
    private val properties = properties.toMap()

    override fun getEventType(): SdkEvent.EventType = eventType

    override fun getNumbers(): Map<String, Number> = emptyMap()

    override fun getProperties(): Map<String, Any?> = properties

}
