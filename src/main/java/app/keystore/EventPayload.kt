/*
 * Pairs an event's JSON properties with an integer id and a string custom id.
 */
package app.keystore

import org.json.JSONObject

data class EventPayload(val eventProperties: JSONObject, val id: Int, val customId: String)
