package app.keystore

/**
 * An operation that timed out. [TimeoutEventBuffer] holds it back until the [PendingEvent] with its poll count and
 * timeout arrives, or until it has waited too long.
 */
data class TimedEvent(val pollCount: Int = 0, val timeoutMs: Int = 0) :
    BaseEvent(ErrorKeys.EventType.TIMEOUT, POLL_COUNT to pollCount, TIMEOUT_MS to timeoutMs)

/** The poll count and timeout of the operation that the buffered [TimedEvent] reports. */
class PendingEvent(val pollCount: Int, val timeoutMs: Int) :
    BaseEvent(ErrorKeys.EventType.TIMEOUT, POLL_COUNT to pollCount, TIMEOUT_MS to timeoutMs)

private const val POLL_COUNT = "pollCount"
private const val TIMEOUT_MS = "timeoutMs"
