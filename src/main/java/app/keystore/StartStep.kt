/*
 * Event of type START_STEP that passes no properties to its base.
 */
package app.keystore

class StartStep : BaseEvent(
    eventType = SdkEvent.EventType.START_STEP
)
