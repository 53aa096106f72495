package app.keystore

import com.assaabloy.mobilekeys.api.tsm.Environment
import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import okhttp3.Call
import okhttp3.CertificatePinner
import okhttp3.ConnectionSpec
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.bouncycastle.util.encoders.Base64
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.IOException
import java.net.URL
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

/**
 * TSM Endpoint API https client
 */
open class EndpointHttpClient : HttpClient {
    companion object {
        /**
         * The timeouts are in milliseconds, because the constructor converts them with
         * TimeUnit.MILLISECONDS; for example, 15 * 1000 gives a read timeout of 15 seconds.
         */
        const val DEFAULT_READ_TIMEOUT = 15 * 1000
        const val DEFAULT_WRITE_TIMEOUT = 5 * 1000
        const val DEFAULT_CONNECT_TIMEOUT = 6 * 1000

        @JvmField
        val ENCODED_TEXT: String = StringCipher.decodeWithThreeKeys(
            "",
            (CipherKeyAlpha.key() xor 0x7560a).toChar(),
            (CipherKeyBeta.key() xor 0x7f185eb2).toChar(),
            (CipherKeyAlpha.key() xor 0x7563e).toChar()
        )
        /**
         * This charset turns the URL user info into bytes before Base64 encoding in buildCall, and
         * turns the encoded bytes back into text afterwards. Charset.forName throws while the
         * companion initialises if the name is not supported.
         */
        private val DEFAULT_CHARSET = Charset.forName(
            StringCipher.decodeWithThreeKeys(
                "",
                (CipherKeyAlpha.key() xor 0x756c0).toChar(),
                (CipherKeyGamma.key() xor 0x9c69978b.toInt()).toChar(),
                (CipherKeyDelta.key() xor 0xe746d24e.toInt()).toChar()
            )
        )

        /**
         * toMediaTypeOrNull yields null when the text does not parse. A null media type leaves a
         * body built with it without a content type.
         */
        private val DEFAULT_MEDIA_TYPE =
            StringCipher.decodeWithThreeKeys(
                "",
                (CipherKeyDelta.key() xor 0xe746d258.toInt()).toChar(),
                (CipherKeyDelta.key() xor 0xe746d21e.toInt()).toChar(),
                (CipherKeyGamma.key() xor 0x9c699736.toInt()).toChar()
            )
                .toMediaTypeOrNull()
    }

    private val logger: Logger = LoggerFactory.getLogger(EndpointHttpClient::class.java)

    /**
     * The client is built once in the constructor and shared by every request made through this
     * instance, so all requests use the same cookie jar, timeouts and pins.
     */
    private val client: OkHttpClient
    /**
     * Each client instance has its own jar, so cookies received by this client are replayed only
     * on later requests made through the same client.
     */
    private val cookieJar = InMemoryCookieJar()

    @JvmOverloads
    constructor(
        pinning: List<Environment>? = null, // list of pinning environments in case we are trusting to specific set of certificates
        connectTimeout: Int = DEFAULT_CONNECT_TIMEOUT,
        readTimeout: Int = DEFAULT_READ_TIMEOUT,
        writeTimeout: Int = DEFAULT_WRITE_TIMEOUT,
        enablePlainText: Boolean = false
    ) {
        // Redirects are followed, including between http and https, and OkHttp retries a request
        // after a connection failure.
        client = OkHttpClient.Builder()
            .connectTimeout(connectTimeout.toLong(), TimeUnit.MILLISECONDS)
            .readTimeout(readTimeout.toLong(), TimeUnit.MILLISECONDS)
            .writeTimeout(writeTimeout.toLong(), TimeUnit.MILLISECONDS)
            .followRedirects(true)
            .followSslRedirects(true)
            .retryOnConnectionFailure(true)
            .cookieJar(cookieJar)
            .apply {
                // When plain text is enabled, no connection spec is set and OkHttp's default specs
                // apply.
                if (!enablePlainText) {
                    // restrict connections to modern TLS unless plain text is enabled
                    connectionSpecs(listOf(ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).build()))
                }
            }.apply {
                // Each environment adds one host and pin pair. Hosts that are not in the list are
                // not pinned.
                if (pinning != null) {
                    val certificatePinnerBuilder = CertificatePinner.Builder()
                    pinning.forEach { env ->
                        certificatePinnerBuilder.add(env.host(), env.publicKey())
                    }
                    certificatePinner(certificatePinnerBuilder.build())
                }
            }.build()
    }

    private fun logRequest(requestUrl: String, content: String?, httpMethod: HttpClient.HttpMethod) {
        // User info in the URL and the sensitive JSON fields are removed before logging. Content
        // that mentions those fields but fails to parse is logged as null.
        logger.debug("http method: ${httpMethod.name}, url: ${redactUserInfo(requestUrl)}, content: ${redactSecrets(content)}")
    }

    // user name and password embedded in a URL are left out of the log
    private fun redactUserInfo(url: String): String = url.replace(Regex("//[^/@]*@"), "//")

    /**
     * Only keys directly inside the given object are removed, and a null object is ignored.
     */
    private fun removeSensitiveFields(obj: JsonObject?) {
        obj?.apply {
            remove(EndpointApiProperty.ACCESS_TOKEN.toString())
            remove(EndpointApiProperty.PUSH_ID.toString())
        }
    }

    @Throws(IOException::class, HttpException::class)
    private fun handleResponse(
        response: Response,
        url: URL
    ): ApiResponse {
        // body.string() reads the whole body and closes it, so the body can be read only once. The
        // text is null when the response has no body.
        val statusCode = response.code
        val responseText = response.body?.string()

        // logResponse calls ApiResponse.checkCode, so that check runs before the 503 test below.
        logResponse(url, statusCode, responseText)

        // Besides anything ApiResponse.checkCode does, only status 503 becomes an exception here.
        // All other codes come back in the ApiResponse for the caller to inspect.
        if (statusCode == 503) {
            throw HttpException(
                StringCipher.decodeWithThreeKeys(
                    "",
                    (CipherKeyBeta.key() xor 0x7f185eb3).toChar(),
                    (CipherKeyGamma.key() xor 0x9c69976a.toInt()).toChar(),
                    (CipherKeyAlpha.key() xor 0x7563f).toChar()
                )
            )
        }

        return ApiResponse(statusCode, responseText)
    }

    private fun buildCall(
        httpMethod: HttpClient.HttpMethod,
        url: URL,
        contentType: String,
        content: String?,
        authorization: String?,
        headers: Map<String, String>
    ): Call {
        // Caller headers are added later with addHeader. A caller header with the same name as one
        // of these two is sent as an extra value and does not replace it.
        val requestBuilder = Request.Builder()
            .url(url)
            .addHeader(
                StringCipher.decodeWithTwoKeys(
                    "",
                    (CipherKeyAlpha.key() xor 0x75600).toChar(),
                    (CipherKeyDelta.key() xor 0xe746d248.toInt()).toChar()
                ),
                contentType
            )
            .addHeader(
                StringCipher.decodeWithThreeKeys(
                    "",
                    (CipherKeyBeta.key() xor 0x7f185ee9).toChar(),
                    (CipherKeyDelta.key() xor 0xe746d221.toInt()).toChar(),
                    (CipherKeyGamma.key() xor 0x9c699730.toInt()).toChar()
                ),
                contentType
            )
        if (headers.isNotEmpty()) {
            headers.forEach { (key, value) -> requestBuilder.addHeader(key, value) }
        }
        // A body is attached only for non-GET methods with non-null content. For example, a PUT
        // with content "" fails the isNotEmpty test and goes to the else branch, which sends a
        // zero-length body typed with the caller's contentType.
        val contentBody: RequestBody? =
            if (httpMethod != HttpClient.HttpMethod.GET && content != null) { // GET method request can't have content
                // Non-empty content whose contentType equals one fixed value gets
                // DEFAULT_MEDIA_TYPE. Any other content is typed by parsing the caller's
                // contentType.
                if (content.isNotEmpty() && contentType == StringCipher.decodeWithThreeKeys(
                        "",
                        (CipherKeyGamma.key() xor 0x9c699774.toInt()).toChar(),
                        (CipherKeyDelta.key() xor 0xe746d248.toInt()).toChar(),
                        (CipherKeyAlpha.key() xor 0x7563c).toChar()
                    )
                ) {
                    content.toRequestBody(DEFAULT_MEDIA_TYPE)
                } else {
                    content.toRequestBody(contentType.toMediaTypeOrNull())
                }
            } else {
                null
            }

        // OkHttp's Request.Builder.method throws IllegalArgumentException when a method such as
        // POST or PUT gets a null body. execute then rethrows that as an HttpException.
        requestBuilder.method(httpMethod.name, contentBody)
        // An explicit authorization always wins. URL user info is used only when there is no
        // authorization and no extra headers, so passing any header turns it off.
        if (authorization != null) {
            logger.debug("http authorization header set")
            requestBuilder.addHeader(
                StringCipher.decodeWithTwoKeys(
                    "",
                    (CipherKeyBeta.key() xor 0x7f185e38).toChar(),
                    (CipherKeyGamma.key() xor 0x9c699734.toInt()).toChar()
                ),
                authorization
            )
        } else if (url.userInfo != null && headers.isEmpty()) {
            // For example, user info "u:p" becomes the bytes of "u:p", which Base64 encodes to
            // "dTpw". A fixed prefix is put in front, and the result is sent as a header. The user
            // info is taken as it appears in the URL, with no percent-decoding.
            logger.debug("http authorization taken from url user info")
            // credentials embedded in the URL are sent as an authorization header
            url.userInfo
                .toByteArray(DEFAULT_CHARSET)
                .let { userInfoBytes -> Base64.encode(userInfoBytes) }
                .let { encodedUserInfo -> String(encodedUserInfo, DEFAULT_CHARSET) }
                .let { userInfoText ->
                    StringCipher.decodeWithThreeKeys(
                        "",
                        (CipherKeyGamma.key() xor 0x9c699783.toInt()).toChar(),
                        (CipherKeyDelta.key() xor 0xe746d2d7.toInt()).toChar(),
                        (CipherKeyBeta.key() xor 0x7f185ee3).toChar()
                    ) + userInfoText
                }
                .let { authInfoText ->
                    requestBuilder.addHeader(
                        StringCipher.decodeWithTwoKeys(
                            "",
                            (CipherKeyBeta.key() xor 0x7f185e05).toChar(),
                            (CipherKeyBeta.key() xor 0x7f185ee3).toChar()
                        ),
                        authInfoText
                    )
                }
        }

        // This only creates the call. execute() on the returned Call runs it synchronously on the
        // caller's thread.
        return client.newCall(requestBuilder.build())
    }

    private fun logResponse(url: URL, statusCode: Int, responseText: String?) {
        responseText?.contains(
            StringCipher.decodeWithThreeKeys(
                "",
                (CipherKeyDelta.key() xor 0xe746d244.toInt()).toChar(),
                (CipherKeyDelta.key() xor 0xe746d2c4.toInt()).toChar(),
                (CipherKeyBeta.key() xor 0x7f185ee5).toChar()
            ),
            ignoreCase = false
        )
        // This runs for every response. If it throws, handleResponse stops here and execute wraps
        // the exception in an HttpException.
        ApiResponse.checkCode(statusCode)
        logger.debug("endpoint ${redactUserInfo(url.toString())}")
    }

    /**
     * The content is parsed only when it mentions either field name, ignoring case; otherwise it
     * is returned unchanged. When it is parsed, the logged text is Gson's re-serialisation, so
     * whitespace and formatting may differ from what was sent.
     */
    private fun redactSecrets(content: String?): String? {
        var accessTokenRedacted = content
        content?.let {
            val hasAccessToken = it.contains(EndpointApiProperty.ACCESS_TOKEN.toString(), true)
            if (it.contains(EndpointApiProperty.PUSH_ID.toString(), true) || hasAccessToken) {
                try {
                    // Text that is not a JSON object makes asJsonObject throw, and so does a
                    // nested value that is not an object. The catch below then sets the result to
                    // null.
                    val json = Gson().fromJson<JsonElement>(it, JsonElement::class.java)
                    val jsonAsObj = json.asJsonObject
                    val nestedElement = jsonAsObj[StringCipher.decodeWithTwoKeys(
                        "",
                        (CipherKeyDelta.key() xor 0xe746d249.toInt()).toChar(),
                        (CipherKeyGamma.key() xor 0x9c699735.toInt()).toChar()
                    )]
                    // Only this nested object is cleaned. Fields with the same names at the top
                    // level stay in the logged text, and when the nested key is absent nothing is
                    // removed.
                    removeSensitiveFields(nestedElement?.asJsonObject)
                    accessTokenRedacted = jsonAsObj.toString()
                } catch (e: Exception) {
                    // Remove string if it has incorrect format
                    accessTokenRedacted = null
                }
            }
        }
        return accessTokenRedacted
    }

    /**
     * Every failure is logged and rethrown as a new HttpException that carries the original as its
     * cause. This covers a malformed URL, a network IOException, a rejected request build and the
     * 503 HttpException, so a 503 ends up wrapped inside another HttpException.
     */
    @Throws(HttpException::class)
    override fun execute(
        requestUrl: String,
        contentType: String,
        content: String?,
        httpMethod: HttpClient.HttpMethod,
        authorization: String?,
        headers: Map<String, String>
    ): ApiResponse {
        // The request is logged before the URL is parsed, so even a malformed URL is still logged.
        logRequest(requestUrl, content, httpMethod)

        try {
            val url = URL(requestUrl)
            return handleResponse(
                response = buildCall(httpMethod, url, contentType, content, authorization, headers).execute(),
                url = url
            )
        } catch (e: Exception) {
            logger.error("${e.message}")
            throw HttpException(message = e.message, cause = e)
        }
    }

    /**
     * Nothing is sent when deferExecute returns. Each call of the returned function sends a new
     * request, and any HttpException is thrown at that call.
     */
    @Throws(HttpException::class)
    override fun deferExecute(
        requestUrl: String,
        httpMethod: HttpClient.HttpMethod,
        authorization: String?
    ): () -> ApiResponse {
        return {
            executeWithoutBody(requestUrl, httpMethod, authorization)
        }
    }

    @Throws(HttpException::class)
    override fun executeWithHeaders(
        requestUrl: String,
        httpMethod: HttpClient.HttpMethod,
        content: String?,
        authorization: String?,
        headers: Map<String, String>
    ): ApiResponse {
        // The content type here is fixed. Any headers in the map are added alongside it, and a
        // non-empty map stops URL user info from being used for authorization.
        return execute(
            requestUrl = requestUrl,
            content = content,
            httpMethod = httpMethod,
            authorization = authorization,
            headers = headers,
            contentType = StringCipher.decodeWithTwoKeys(
                "",
                (CipherKeyGamma.key() xor 0x9c699787.toInt()).toChar(),
                (CipherKeyDelta.key() xor 0xe746d24e.toInt()).toChar()
            )
        )
    }

    @Throws(HttpException::class)
    override fun executeWithAuthorization(
        requestUrl: String,
        content: String?,
        httpMethod: HttpClient.HttpMethod,
        authorization: String?
    ): ApiResponse {
        // This works like executeWithHeaders but passes a different fixed content type and no
        // headers argument.
        return execute(
            requestUrl,
            StringCipher.decodeWithTwoKeys(
                "",
                (CipherKeyGamma.key() xor 0x9c6997d5.toInt()).toChar(),
                (CipherKeyDelta.key() xor 0xe746d24c.toInt()).toChar()
            ),
            content,
            httpMethod,
            authorization
        )
    }

    @Throws(HttpException::class)
    override fun executeWithoutBody(
        requestUrl: String,
        httpMethod: HttpClient.HttpMethod,
        authorization: String?
    ): ApiResponse {
        // The content is always null, so no body is attached. Because of that, methods that
        // require a body are rejected while the request is built, as described in buildCall.
        return execute(
            requestUrl,
            StringCipher.decodeWithThreeKeys(
                "",
                (CipherKeyBeta.key() xor 0x7f185e09).toChar(),
                (CipherKeyAlpha.key() xor 0x7565a).toChar(),
                (CipherKeyAlpha.key() xor 0x75639).toChar()
            ),
            null,
            httpMethod,
            authorization
        )
    }
}
