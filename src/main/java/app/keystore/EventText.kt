package app.keystore

object EventText {
    /** One line on an event: its type, properties and numbers. */
    fun describe(event: ErrorKeys): String = "${event.eventType} ${event.properties} ${event.numbers}"
}
