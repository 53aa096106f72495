package app.keystore

/**
 * An event that [TimeoutEventBuffer] holds back for a while, to complete it with the poll count and timeout of the
 * [PendingEvent] that follows it.
 */
data class TimedEvent(
    private val type: SdkEvent.EventType,
    val durationMs: Long,
    val pollCount: Int = 0,
    val timeoutMs: Int = 0
) : SdkEvent {
    override fun getEventType(): SdkEvent.EventType = type

    override fun getNumbers(): Map<String, Number> =
        mapOf("duration_ms" to durationMs, "poll_count" to pollCount, "timeout_ms" to timeoutMs)

    override fun getProperties(): Map<String, Any?> = emptyMap()
}

/** The polling data that completes a held-back [TimedEvent]. */
class PendingEvent(val pollCount: Int, val timeoutMs: Int) : BaseEvent(SdkEvent.EventType.POLLING_STATUS)

object EventText {
    /**
     * This gives the event name, properties and numbers, separated by single spaces.
     */
    fun describe(event: SdkEvent): String = "${event.eventType.eventName()} ${event.properties} ${event.numbers}"
}
