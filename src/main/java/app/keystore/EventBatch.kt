package app.keystore

data class EventBatch(
    val analyticsMessage: List<EventPayload>,
    val contentString: String,
    val customIds: Array<String>
)
