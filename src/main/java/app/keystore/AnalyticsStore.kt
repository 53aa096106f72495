/*
 * Contract for analytics state: start timestamps of timed events keyed by name, super properties
 * as one JSON object, and a distinct id.
 */
package app.keystore

import org.json.JSONObject

interface AnalyticsStore {
    fun removeTimeEvent(timeEventName: String)
    fun registerTimeEvent(timeEventName: String, timeEventTimestamp: Long)
    fun getTimeEvents(): Map<String, Long>

    fun registerSuperProperties(properties: JSONObject)
    fun getSuperProperties(): JSONObject
    fun removeProperty(propertyName: String)
    fun getDistinctId(): String
}
