/*
 * Bundles event payloads with their content string and an array of custom identifiers.
 */
package app.keystore

data class EventBatch(
    val events: List<EventPayload>,
    val contentString: String,
    val customIds: Array<String>
)
