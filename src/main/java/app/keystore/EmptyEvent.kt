/*
 * Event of type EMPTY with no properties and no numbers.
 */
package app.keystore

class EmptyEvent : BaseEvent(
    eventType = SdkEvent.EventType.EMPTY
)
