package app.keystore

import java.net.HttpURLConnection
import java.net.URL

/**
 * Test helper: both HTTP interfaces over HttpURLConnection with plain header names, for the calls past the point
 * where the clients' hidden header names (and EndpointHttpClient's hidden charset) stop them.
 */
class LoopbackHttp : HttpClient, HttpEngine {
    fun request(url: String, method: String, content: String?, headers: Map<String, String>): ApiResponse {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = method
        headers.forEach(connection::setRequestProperty)
        if (content != null) {
            connection.doOutput = true
            connection.outputStream.use { it.write(content.toByteArray()) }
        }
        val code = connection.responseCode
        val stream = if (code < 400) connection.inputStream else connection.errorStream
        return ApiResponse(code, stream?.use { String(it.readBytes()) })
    }

    override fun send(requestUrl: String, content: String?, httpMethod: HttpEngine.HttpMethod, headers: Map<String, String>) =
        request(requestUrl, httpMethod.name, content, headers)

    override fun execute(
        requestUrl: String, contentType: String, content: String?, httpMethod: HttpClient.HttpMethod,
        authorization: String?, headers: Map<String, String>
    ) = request(requestUrl, httpMethod.name, content, headers + (authorization?.let { mapOf("Authorization" to it) } ?: emptyMap()))

    override fun deferExecute(requestUrl: String, httpMethod: HttpClient.HttpMethod, authorization: String?) =
        { executeWithoutBody(requestUrl, httpMethod, authorization) }

    override fun executeWithHeaders(
        requestUrl: String, httpMethod: HttpClient.HttpMethod, content: String?, authorization: String?, headers: Map<String, String>
    ) = execute(requestUrl, "application/json", content, httpMethod, authorization, headers)

    override fun executeWithAuthorization(requestUrl: String, content: String?, httpMethod: HttpClient.HttpMethod, authorization: String?) =
        execute(requestUrl, "application/json", content, httpMethod, authorization)

    override fun executeWithoutBody(requestUrl: String, httpMethod: HttpClient.HttpMethod, authorization: String?) =
        execute(requestUrl, "application/json", null, httpMethod, authorization)
}
