package app.keystore

/** The analytics tracker: timed events, super properties, events with properties, and the upload. */
interface AnalyticsTracker {
    fun trackEvent(eventName: String)
    fun unsetProperty(propertyName: String)
    fun registerSuperProperties(properties: Map<String, Any?>)
    fun trackEventWithProperties(eventName: String, properties: Map<String, Any?>?)
    fun flush(completion: () -> Unit)
}
