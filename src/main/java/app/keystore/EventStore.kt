package app.keystore

import org.json.JSONObject

/** The queue of analytics events waiting for upload. */
interface EventStore {
    fun setCustomIds(customIds: Array<String>)
    fun setLimit(limit: Int)
    fun fetchEvents(limit: Int): EventBatch
    fun removeCustomId(customId: String)
    /** Queues an event and answers the number of queued events. */
    fun insertEvent(customId: String?, properties: JSONObject): Int
    fun deleteEvent(id: Int)
}
