package app.keystore

import android.content.Context
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import com.assaabloy.mobilekeys.api.tsm.Environment
import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty
import org.json.JSONObject

/**
 * This device's endpoint at the TSM server ([environment]): its id and access token, kept in the preferences, and
 * the server calls on it. Every call that the server does not accept throws an [ApiException].
 */
class DeviceHelper(
    context: Context,
    private val client: HttpClient,
    private val environment: Environment,
    private val sdkApi: SdkApi? = null
) {
    /**
     * Endpoint id, access token and disabled flag share this private file, so unregister clears
     * all three at once.
     */
    private val preferences = context.getSharedPreferences("app.keystore.endpoint", Context.MODE_PRIVATE)

    /** The endpoint id, or null before setup. */
    fun getEndpoint(): String? = preferences.getString(ENDPOINT_ID, null)

    /** Whether the server has terminated the endpoint. */
    val isDisabled: Boolean
        get() = preferences.getBoolean(DISABLED, false)

    /** Exchanges an invitation code for an endpoint id and its access token. */
    fun register(invitationCode: String) {
        // The invitation code is the only field of the request body; no authorization is sent
        // because no token exists yet.
        val body = JSONObject().put(INVITATION_CODE, invitationCode).toString()
        val json = JSONObject(call(HttpClient.HttpMethod.POST, "endpoints", body, null).body!!)
        val endpointId = json.getString(ENDPOINT_ID)
        val accessToken = json.getString(ACCESS_TOKEN)
        // Registering resets an earlier disabled flag; apply writes to disk later, but the new
        // values are readable at once.
        preferences.edit().putString(ENDPOINT_ID, endpointId).putString(ACCESS_TOKEN, accessToken)
            .putBoolean(DISABLED, false).apply()
        // Pairing is told only after the id and token are stored.
        sdkApi?.pairEndpoint(endpointId, accessToken, invitationCode)
    }

    /** Asks whether the endpoint's keys are ready; [pollCount] counts the asks. */
    fun isReady(pollCount: Int): Boolean {
        // Calls the client directly rather than through call, so a failure is tracked as a polling
        // event with the poll count, not as an HTTP status event.
        val response = client.executeWithoutBody(environment.url() + url("status"), HttpClient.HttpMethod.GET, authorization())
        if (!response.isSuccess()) {
            sdkApi?.trackEvent(PollingStatusEvent(response.responseCode, InternalErrorCode.ENDPOINT_ERROR, pollCount))
            fail(response)
        }
        return JSONObject(response.body!!).getBoolean("ready")
    }

    /** The endpoint's key payloads, as the server holds them. */
    fun fetchKeys(): List<SeosTsmPersistenceItem> {
        val keys = JSONObject(call(HttpClient.HttpMethod.GET, url("keys"), null, authorization()).body!!)
            .getJSONArray("keys")
        return (0 until keys.length()).map { keys.getJSONObject(it) }
            .map { SeosTsmPersistenceItem(it.getString("id"), java.util.Base64.getDecoder().decode(it.getString("data"))) }
    }

    /** Terminates the endpoint at the server and forgets it here. */
    fun unregister() {
        call(HttpClient.HttpMethod.DELETE, url(""), null, authorization())
        // Local state is cleared only after the delete succeeds; a failing call throws first,
        // though a 404 or 410 still marks the endpoint disabled.
        preferences.edit().clear().apply()
    }

    private fun url(resource: String) = "endpoints/${getEndpoint()}/$resource"

    private fun authorization() = "Bearer " + preferences.getString(ACCESS_TOKEN, "")

    private fun call(method: HttpClient.HttpMethod, path: String, content: String?, authorization: String?): ApiResponse {
        // GET and DELETE go without a body; every other method sends content with the
        // authorization.
        val response = if (method == HttpClient.HttpMethod.GET || method == HttpClient.HttpMethod.DELETE) {
            client.executeWithoutBody(environment.url() + path, method, authorization)
        } else {
            client.executeWithAuthorization(environment.url() + path, content, method, authorization)
        }
        if (!response.isSuccess()) {
            sdkApi?.trackEvent(HttpStatusEvent(response.responseCode, InternalErrorCode.ENDPOINT_ERROR))
            fail(response)
        }
        return response
    }

    /**
     * Returns Nothing, so callers continue only on a successful response.
     */
    private fun fail(response: ApiResponse): Nothing {
        // 404 and 410: the server no longer knows the endpoint
        if (response.responseCode == 404 || response.responseCode == 410) {
            preferences.edit().putBoolean(DISABLED, true).apply()
        }
        throw ApiException(InternalErrorCode.ENDPOINT_ERROR)
    }

    companion object {
        const val ENDPOINT_ID = "endpointId"
        private val ACCESS_TOKEN = EndpointApiProperty.ACCESS_TOKEN.toString()
        const val INVITATION_CODE = "invitationCode"
        private const val DISABLED = "disabled"
    }
}
