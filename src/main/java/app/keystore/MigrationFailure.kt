package app.keystore

/** Event: a migration step could not read or write its stores. */
class MigrationFailure(cause: Exception, reason: Reason) : BaseEvent(
    SdkEvent.EventType.ERROR,
    "reason" to reason.name,
    "exception" to cause.javaClass.name
) {
    /**
     * Only the exception's class name goes with the event, never its message.
     */
    enum class Reason { FAILED, STORAGE_READ_FAILED }
}
