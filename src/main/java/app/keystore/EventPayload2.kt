package app.keystore

data class EventPayload2(
    val analyticsMessage: List<EventPayload>,
    val contentString: String,
    val customIds: Array<String>
)
