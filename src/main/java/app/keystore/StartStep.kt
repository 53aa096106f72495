package app.keystore

class StartStep : BaseEvent(
    eventType = ErrorKeys.EventType.START_STEP
)
