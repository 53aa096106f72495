package app.keystore

class StartStep : BaseEvent(
    keys = Event.Keys.START_STEP
)
