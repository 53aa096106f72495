package app.keystore

open class BaseEvent(private val eventType: ErrorKeys.EventType, vararg properties: Pair<String, Any?>) : ErrorKeys {
    private val properties = properties.toMap()

    override fun getEventType(): ErrorKeys.EventType = eventType

    override fun getNumbers(): Map<String, Number> = emptyMap()

    override fun getProperties(): Map<String, Any?> = properties

}
