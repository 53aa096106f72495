/*
 * Keeps one AnalyticsClient per key derived from its config and forwards every tracking call to an
 * EventTracker that the client creates.
 */
package app.keystore

import android.content.Context

class AnalyticsClient private constructor(
    context: Context,
    config: AnalyticsConfig
) : AnalyticsTracker {
    companion object {
        // One client per configuration key
        private val instances = mutableMapOf<String, AnalyticsClient>()
        
        @JvmStatic
        fun getInstance(context: Context, config: AnalyticsConfig): AnalyticsClient =
            instances.getOrPut(ConfigKeyProvider.fromServerConfig(config)) {
                AnalyticsClient(context, config)
            }
    }
    
    /**
     * Built once per client, so every caller sharing a key also shares this tracker's state.
     */
    private val impl: EventTracker = EventTracker(context, config)
    
    override fun trackEvent(eventName: String) = impl.trackEvent(eventName)
    override fun unsetProperty(propertyName: String) = impl.unsetProperty(propertyName)
    override fun registerSuperProperties(properties: Map<String, Any?>) = impl.registerSuperProperties(properties)
    override fun trackEventWithProperties(eventName: String, properties: Map<String, Any?>?) = impl.trackEventWithProperties(eventName, properties)
    override fun flush(completion: () -> Unit) = impl.flush(completion)
}
