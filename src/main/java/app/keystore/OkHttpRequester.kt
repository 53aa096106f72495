/*
 * Sends HTTP requests through one OkHttp client, configured once at construction with fixed
 * timeouts, redirect following and connection retries. send parses the URL, has buildCall assemble
 * the request, and executes it synchronously. buildResponse then turns the status and body into an
 * ApiResponse. Any failure along that path is rethrown as HttpException with the original as its
 * cause.
 */
package app.keystore

import java.io.IOException
import java.net.URL
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.slf4j.Logger

class OkHttpRequester(
    enablePlainText: Boolean = false
) : HttpEngine {

    private val logger: Logger = LoggerProvider.getLogger(OkHttpRequester::class.java)
    private val client: OkHttpClient

    init {
        // Using this spec alone excludes cleartext, so http URLs fail unless enablePlainText is
        // true.
        val spec = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).build()

        val builder = OkHttpClient.Builder()
        // Connects and writes time out after 10 seconds, and reads after 20 seconds.
        builder.connectTimeout(10000L, TimeUnit.MILLISECONDS)
        builder.readTimeout(20000L, TimeUnit.MILLISECONDS)
        builder.writeTimeout(10000L, TimeUnit.MILLISECONDS)
        builder.followRedirects(true)
        builder.followSslRedirects(true)
        builder.retryOnConnectionFailure(true)
        // Plain-text connections are only allowed when explicitly enabled
        if (!enablePlainText) builder.connectionSpecs(listOf(spec))
        client = builder.build()

    }

    /**
     * Only the status code is used; it goes to ApiResponse.checkCode before the response object is
     * built.
     */
    private fun logResponse(url: URL, code: Int, body: String?) {
        ApiResponse.checkCode(code)
    }

    @Throws(IOException::class, HttpException::class)
    private fun buildResponse(response: Response, url: URL): ApiResponse {
        val code = response.code
        // The whole body is read into a string here, and a missing body gives a null body in the
        // ApiResponse.
        val body = response.body?.string()
        logResponse(url, code, body)
        return ApiResponse(code, body)
    }

    @Throws(HttpException::class)
    override fun send(
        requestUrl: String,
        content: String?,
        httpMethod: HttpEngine.HttpMethod,
        headers: Map<String, String>
    ): ApiResponse {
        try {
            val url = URL(requestUrl)
            val call = buildCall(httpMethod, url, content, headers)
            // execute blocks the calling thread until the response arrives or a timeout fires.
            return buildResponse(call.execute(), url)
        } catch (e: Exception) {
            // Every exception is wrapped, including a malformed URL, an IOException or an
            // HttpException already raised, so callers only ever see HttpException.
            throw HttpException(e.message, e)
        }
    }

    fun buildCall(
        method: HttpEngine.HttpMethod,
        url: URL,
        content: String?,
        headers: Map<String, String>
    ): Call {
        // Two fixed headers, with names and values built at call time, are added before any caller
        // headers.
        val request = Request.Builder().url(url)
            .addHeader(
                StringDecoder.decodeA("",
                    (XorKeySourceC.next() xor 0xe746d26b.toInt()).toChar(),
                    (XorKeySourceC.next() xor 0xe746d295.toInt()).toChar(),
                    (XorSeedProvider.next() xor 0x7f185ee1).toChar()),
                StringDecoder.decodeA("",
                    (XorSeedProvider.next() xor 0x7f185e30).toChar(),
                    (XorSeedProvider.next() xor 0x7f185e82).toChar(),
                    (0x7f185ee2 xor XorSeedProvider.next()).toChar()))
            .addHeader(
                StringDecoder.decodeA("",
                    (XorKeySourceC.next() xor 0xe746d223.toInt()).toChar(),
                    (XorMaskProvider.next() xor 0x9c69970f.toInt()).toChar(),
                    (XorKeySourceC.next() xor 0xe746d24a.toInt()).toChar()),
                StringDecoder.decodeA("",
                    (XorSeedProvider.next() xor 0x7f185e39).toChar(),
                    (XorKeySourceC.next() xor 0xe746d23c.toInt()).toChar(),
                    (XorKeySourceC.next() xor 0xe746d249.toInt()).toChar()))

        // addHeader appends rather than replaces, so a caller header with the same name as a fixed
        // one is sent alongside it.
        for ((key, value) in headers) {
            request.addHeader(key, value)
        }

        // GET carries no body; other methods send the content or an empty body
        val body: RequestBody? =
            if (method == HttpEngine.HttpMethod.GET) null
            else (content?.takeIf { it.isNotEmpty() }?.toRequestBody()
                ?: byteArrayOf().toRequestBody())

        // The enum constant's name is used as the HTTP verb. For a POST with null or empty
        // content, the zero-length body stops OkHttp from rejecting a POST that has no body.
        request.method(method.name, body)
        return client.newCall(request.build())
    }
}
