/*
 * Filters SDK events against an allow-list of event names. The list starts from the set stored in
 * the preferences, falls back to every SdkEvent.EventType name, and is refreshed from the server
 * once per instance. Construction resolves a per-device URL, reads the stored set into eventFilter
 * and then starts a background GET on the executor. A successful response replaces eventFilter and
 * writes its events back to the preferences, so the next instance starts from the last fetched
 * list. filterEvent reads whichever set is current at call time, so events checked before the
 * fetch finishes use the stored or default list.
 */
package app.keystore

import android.content.Context
import android.content.SharedPreferences
import android.os.AsyncTask
import android.os.Build
import com.assaabloy.mobilekeys.api.internal.statistics.ValidEventFilter
import com.google.gson.Gson
import java.net.MalformedURLException
import java.net.URI
import java.net.URISyntaxException
import java.net.URL
import java.util.concurrent.Executor
import org.slf4j.Logger

/**
 * The url default is computed from the endpoint base URL and the application before the class body
 * runs; a null url means no fetch is ever made.
 */
class AllowListEventFilter constructor(
    context: Context,
    application: String,
    private val preferences: SharedPreferences,
    private val httpClient: HttpClient,
    private val url: String? = resolveUrl(EndpointConfig.getBaseUrl(context), application),
    private val executor: Executor = AsyncTask.THREAD_POOL_EXECUTOR
) : SingleEventFilter {

    /**
     * Takes the preferences from PreferencesFactory and uses an EndpointHttpClient, keeping the
     * default url and executor.
     */
    constructor(context: Context, application: String) : this(
        context,
        application,
        PreferencesFactory.create(context),
        EndpointHttpClient()
    )

    private var eventFilter = run {
        val events = createDefaultEventNames()
        // When the key is absent, getStringSet returns the supplied default, so on first run the
        // filter allows every known event type.
        val retrievedEvents = preferences.getStringSet(
            StringDecoder.decodeWithTwoKeys("",
                (XorKeySourceB.seed() xor 0x7f185e5f).toChar(),
                (XorKeySourceC.seed() xor 0x9c699737.toInt()).toChar()),
            events
        )
        ValidEventFilter(retrievedEvents!!)
    }

    /**
     * Kotlin runs property initialisers and init blocks in declaration order, so eventFilter is
     * already set here. If this block were above it, a fast response could be overwritten by the
     * stored set.
     */
    init {
        fetchEventFilter()
    }

    // Loads the allowed event names from the server and stores them in the preferences.
    private fun fetchEventFilter() {
        // Without a resolved URL the stored or default list stays in use.
        url ?: return
        val responseConsumer = { response: ApiResponse ->
            response.isSuccess().let { isSuccessful ->
                if (isSuccessful) {
                    // Only a successful response changes the filter, and Gson maps its body
                    // straight into a ValidEventFilter; a failed response leaves the current list.
                    val filterResponse = Gson().fromJson(
                        response.body,
                        ValidEventFilter::class.java
                    )
                    eventFilter = filterResponse
                    preferences.edit().putStringSet(
                        StringDecoder.decodeWithTwoKeys("",
                            (XorKeySourceD.seed() xor 0xe746d299.toInt()).toChar(),
                            (XorKeySourceA.seed() xor 0x75638).toChar()),
                        eventFilter.events
                    ).apply()
                }
            }
        }
        // Failures only touch the logger and leave eventFilter unchanged.
        val errorConsumer: (Throwable) -> Unit = {
            logger.javaClass
        }
        // Passes the deferred GET and both consumers to createTask, whose AsyncTask is then
        // started by executeTask.
        val request = createTask(
            httpClient.deferExecute(
                url,
                HttpClient.HttpMethod.GET,
                null
            ),
            errorConsumer,
            responseConsumer
        )
        executeTask(request)
    }

    private fun executeTask(task: AsyncTask<Unit, Unit, *>) {
        // Runs on the injected executor, by default the shared AsyncTask thread pool, so the
        // request does not block the constructing thread.
        task.executeOnExecutor(executor)
    }

    private fun createDefaultEventNames(): MutableSet<String> {
        return HashSet<String>().apply {
            SdkEvent.EventType.values().forEach { eventType ->
                add(eventType.eventName())
            }
        }
    }

    /**
     * Returns the same event when its type's name is in the current allow-list, and null to drop
     * it.
     */
    override fun filterEvent(event: SdkEvent): SdkEvent? {
        return event.eventType.eventName().let { eventName ->
            if (eventFilter.events.contains(eventName)) {
                event
            } else {
                null
            }
        }
    }

    companion object {
        private val prefixKey =
            StringDecoder.decodeWithThreeKeys("",
                (XorKeySourceC.seed() xor 0x9c6997ac.toInt()).toChar(),
                (XorKeySourceA.seed() xor 0x7560a).toChar(),
                (XorKeySourceB.seed() xor 0x7f185ee1).toChar()
            )
        private val separatorString =
            StringDecoder.decodeWithTwoKeys("",
                (XorKeySourceA.seed() xor 0x7563c).toChar(),
                (XorKeySourceA.seed() xor 0x75636).toChar()
            )
        private val logger: Logger =
            LoggerProvider.getLogger(Companion::class.java)

        private fun resolveUrl(
            url: String,
            application: String
        ): String? {
            return buildPathSuffix(application).let { pathSuffix ->
                var result: String? = null
                try {
                    val origUrl = URL(url)
                    // Keeps the protocol, host and port of the base URL and appends the suffix to
                    // its path, dropping any query or fragment. For example, a base path of /api
                    // becomes /api followed by the suffix. A base with no explicit port gives -1,
                    // which URI treats as undefined.
                    val newUri = URI(
                        origUrl.protocol,
                        null,
                        origUrl.host,
                        origUrl.port,
                        origUrl.path + pathSuffix,
                        null,
                        null
                    )
                    result = newUri.toURL().toExternalForm()
                } catch (e: MalformedURLException) {
                    logger.javaClass
                } catch (e: URISyntaxException) {
                    logger.javaClass
                }
                // Null when the base URL or the rebuilt URI is malformed, which disables fetching.
                result
            }
        }

        // Path suffix made of the device manufacturer, model, OS release and application.
        private fun buildPathSuffix(application: String): String {
            // Device fields are appended raw between '/' separators, followed by the application
            // and a trailing '/'.
            return StringBuilder()
                .append(
                    StringDecoder.decodeWithThreeKeys("",
                        (XorKeySourceB.seed() xor 0x7f185e3e).toChar(),
                        (XorKeySourceB.seed() xor 0x7f185e62).toChar(),
                        (XorKeySourceA.seed() xor 0x7563a).toChar()))
                .append(Build.MANUFACTURER)
                .append('/')
                .append(Build.MODEL)
                .append('/')
                .append(Build.VERSION.RELEASE)
                .append(
                    StringDecoder.decodeWithTwoKeys("",
                        (XorKeySourceD.seed() xor 0xe746d2ba.toInt()).toChar(),
                        (XorKeySourceC.seed() xor 0x9c699738.toInt()).toChar()))
                .append(application)
                .append('/').toString()
        }
    }
}
