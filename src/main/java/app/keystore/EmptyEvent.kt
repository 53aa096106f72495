package app.keystore

class EmptyEvent : BaseEvent(
    eventType = ErrorKeys.EventType.EMPTY
)
