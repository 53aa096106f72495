package app.keystore

import android.content.Context

/**
 * The SDK's event sink ([SdkApi]): each event passes the filter chain and is tracked with its properties and
 * numbers under its type's event name.
 */
class EventManager(
    private val tracker: AnalyticsTracker,
    private val filters: List<EventFilter>
) : SdkApi {
    override fun trackEvent(event: SdkEvent) {
        // Each filter gets the previous filter's output, so a filter may drop, hold back or add
        // events. Only what leaves the last filter is tracked. On a key found in both properties
        // and numbers, the number wins, because the right-hand map of Kotlin's plus overrides.
        filters.fold<EventFilter, Iterable<SdkEvent>>(listOf(event)) { events, filter -> filter.filter(events) }
            .forEach { tracker.trackEventWithProperties(it.eventType.eventName(), it.properties + it.numbers) }
    }

    override fun startSession() = tracker.trackEvent(SESSION)

    override fun stopSession() {
        // The stop is the same event name with no properties. The flush callback is empty, so
        // nothing here waits for the flush to finish.
        tracker.trackEventWithProperties(SESSION, null)
        tracker.flush {}
    }

    override fun selectEnvironment(environment: String) =
        tracker.registerSuperProperties(mapOf(ENVIRONMENT to environment))

    override fun reportEvent(eventType: SdkEvent.EventType) = trackEvent(BaseEvent(eventType))

    override fun prepareKeys(environment: String, keyCount: Int) {
        // The environment is registered before the key count event is tracked.
        selectEnvironment(environment)
        trackEvent(KeyCountEvent(keyCount))
    }

    // The access token and the invitation code are secrets: only the endpoint id goes with the events.
    override fun pairEndpoint(endpointId: String, accessToken: String, invitationCode: String) =
        tracker.registerSuperProperties(mapOf(ENDPOINT_ID to endpointId))

    companion object {
        const val SESSION = "session"
        const val ENVIRONMENT = "environment"
        const val ENDPOINT_ID = "endpoint_id"

        /** The chain the SDK uses: the log, the timeout buffer and the server's allow-list, then the upload. */
        @JvmStatic
        fun create(context: Context, application: String): EventManager = EventManager(
            AnalyticsClient.getInstance(
                context,
                AnalyticsConfig.Builder(application).setEndpoint(EndpointConfig.getBaseUrl(context) + "events").build()
            ),
            listOf(EventProcessor(), TimeoutEventBuffer(), AllowListEventFilter(context, application))
        )
    }
}
