/*
 * Builds analytics events and queues them for delivery. Timed-event start times and super
 * properties are loaded from the analytics store at construction, then kept in memory and written
 * back to the store on each change. Each tracked event merges the caller's properties, the stored
 * distinct id, the super properties and device details into one JSON object. That object is nested
 * in a metadata envelope and handed to the dispatcher under a fresh UUID. A duration is attached
 * only when trackEvent ran for the same name first, and each start time is used once.
 */
package app.keystore

import android.content.Context
import org.json.JSONObject
import java.util.UUID

class EventTracker(
    context: Context,
    private val config: AnalyticsConfig,
) : AnalyticsTracker {
    /**
     * Supplies both the dispatcher's event store and the analytics store, so both share the one
     * configuration.
     */
    private val apiFactory = ApiFactory(context, config)
    /**
     * When config.listener is null the dispatcher gets NullAuthorizationSource, whose fetch always
     * yields null.
     */
    private val dispatcher = EventDispatcher(
        config = config,
        deviceInfo = DeviceProperties(context),
        eventStore = apiFactory.makeEventStore(),
        networkState = AndroidConnectivity(context),
        authSource = config.listener ?: NullAuthorizationSource(),
    )
    private val analyticsStore = apiFactory.makeAnalyticsStore()
    /**
     * Copied into a mutable map so start times persisted by earlier runs can be updated and
     * removed in memory alongside the store.
     */
    private val eventStartTimes = analyticsStore.getTimeEvents().toMutableMap()
    private val superProperties = analyticsStore.getSuperProperties()
    private val deviceInfo = DeviceProperties(context)
    /**
     * Read once at construction, so later changes to the stored distinct id are not seen by this
     * instance.
     */
    private val sessionId = analyticsStore.getDistinctId()

    /**
     * Calling this again for the same name before the event is tracked replaces the earlier start
     * time.
     */
    override fun trackEvent(eventName: String) {
        val startTime = System.currentTimeMillis()
        eventStartTimes[eventName] = startTime
        analyticsStore.registerTimeEvent(eventName, startTime)
    }

    /**
     * Removed from the store first and then from the in-memory set, so both stay in step.
     */
    override fun unsetProperty(propertyName: String) {
        analyticsStore.removeProperty(propertyName)
        superProperties.remove(propertyName)
    }

    /**
     * Incoming values overwrite existing keys, and the whole merged set is persisted, not just the
     * new entries.
     */
    override fun registerSuperProperties(properties: Map<String, Any?>) {
        for ((key, value) in properties) {
            superProperties.put(key, value)
        }
        analyticsStore.registerSuperProperties(superProperties)
    }

    override fun trackEventWithProperties(eventName: String, properties: Map<String, Any?>?) {
        // A null map yields an empty object; otherwise the caller's entries are copied into a new
        // JSONObject.
        val eventProperties = properties?.let(::JSONObject) ?: JSONObject()
        eventProperties.put(StringDecoder.decode(
            "",
            (XorKeySourceD.key() xor 0xe746d25d.toInt()).toChar(),
            (XorKeySourceC.key() xor 0x7f185e1c).toChar(),
            (XorKeySourceA.key() xor 0x7563d).toChar()
        ), sessionId)
        val endTime = System.currentTimeMillis()
        // Super properties are written after the caller's entries, so a super property replaces a
        // caller property with the same key; device properties are added after both.
        for (key in superProperties.keys()) {
            eventProperties.put(key, superProperties.get(key))
        }
        deviceInfo.addDeviceProperties(eventProperties)
        val startTime = eventStartTimes[eventName]
        // Example: a start of 10000 ms and an end of 12500 ms gives a duration of 2.5.
        if (startTime != null) {
            // Elapsed seconds since the timed event was started
            val duration = endTime / 1000.0 - startTime / 1000.0
            eventProperties.put(StringDecoder.decode(
                "",
                (XorKeySourceB.key() xor 0x9c69976a.toInt()).toChar(),
                (XorKeySourceA.key() xor 0x756ca).toChar(),
                (XorKeySourceD.key() xor 0xe746d24d.toInt()).toChar()
            ), duration)
            // Dropped from memory and store, so tracking the same name again without a new
            // trackEvent carries no duration.
            eventStartTimes.remove(eventName)
            analyticsStore.removeTimeEvent(eventName)
        }
        // The same UUID is stored in the envelope and used as the dispatcher's key for this event.
        val uuid = UUID.randomUUID().toString()
        val eventDetails = JSONObject()
        eventDetails.put(StringDecoder.decodePair(
            "",
            (XorKeySourceC.key() xor 0x7f185ec5).toChar(),
            (XorKeySourceD.key() xor 0xe746d24e.toInt()).toChar()
        ), eventName)
        eventDetails.put(StringDecoder.decode(
            "",
            (XorKeySourceA.key() xor 0x7567a).toChar(),
            (XorKeySourceA.key() xor 0x75622).toChar(),
            (XorKeySourceD.key() xor 0xe746d24e.toInt()).toChar()
        ), uuid)
        eventDetails.put(StringDecoder.decodePair(
            "",
            (XorKeySourceC.key() xor 0x7f185e8d).toChar(),
            (XorKeySourceB.key() xor 0x9c699737.toInt()).toChar()
        ), StringDecoder.decode(
            "",
            (XorKeySourceD.key() xor 0xe746d275.toInt()).toChar(),
            (XorKeySourceD.key() xor 0xe746d22a.toInt()).toChar(),
            (XorKeySourceA.key() xor 0x7563c).toChar()
        ))
        eventDetails.put(StringDecoder.decode(
            "",
            (XorKeySourceB.key() xor 0x9c6997f2.toInt()).toChar(),
            (XorKeySourceD.key() xor 0xe746d292.toInt()).toChar(),
            (0xe746d24b.toInt() xor XorKeySourceD.key()).toChar()
        ), config.endpoint)
        eventDetails.put(StringDecoder.decode(
            "",
            (XorKeySourceA.key() xor 0x75645).toChar(),
            (XorKeySourceC.key() xor 0x7f185ebb).toChar(),
            (XorKeySourceA.key() xor 0x7563e).toChar()
        ), config.name)
        eventDetails.put(StringDecoder.decodePair(
            "",
            (XorKeySourceB.key() xor 0x9c699722.toInt()).toChar(),
            (XorKeySourceA.key() xor 0x7563c).toChar()
        ), StringDecoder.decode(
            "",
            (XorKeySourceB.key() xor 0x9c6997e3.toInt()).toChar(),
            (XorKeySourceB.key() xor 0x9c699798.toInt()).toChar(),
            (XorKeySourceA.key() xor 0x75638).toChar()
        ))
        // Uses endTime, so the timestamp and the duration end refer to the same instant.
        val eventTime = ConfigKeyProvider.formatTimestamp(endTime)
        eventDetails.put(StringDecoder.decodePair(
            "",
            (XorKeySourceB.key() xor 0x9c6997ee.toInt()).toChar(),
            (XorKeySourceD.key() xor 0xe746d24e.toInt()).toChar()
        ), eventTime)
        // The merged property object is nested as one field of the envelope.
        eventDetails.put(StringDecoder.decode(
            "",
            (XorKeySourceD.key() xor 0xe746d28b.toInt()).toChar(),
            (XorKeySourceD.key() xor 0xe746d2ae.toInt()).toChar(),
            (XorKeySourceA.key() xor 0x7563b).toChar()
        ), eventProperties)
        // Only queues the event; sending is left to the dispatcher and its flush.
        dispatcher.enqueue(uuid, eventDetails)
    }

    override fun flush(completion: () -> Unit) {
        dispatcher.flush(completion)
    }
}
