package app.keystore

/** How long a scan session has run, and when it started. */
class SessionEvent(date: String, scanSessionId: String, elapsedMillis: Long) :
    BaseEvent(SdkEvent.EventType.DURATION, "date" to date, "scanSessionId" to scanSessionId, "elapsedMillis" to elapsedMillis)
