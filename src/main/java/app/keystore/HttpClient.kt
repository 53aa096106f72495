/*
 * Describes five ways to call the endpoint API, differing in whether a body, content type,
 * authorization or extra headers are given. Four answer an ApiResponse directly; deferExecute
 * answers a function that yields one.
 */
package app.keystore

/** An HTTP client of the endpoint (TSM) API; the status code of every answer is handed back unchanged. */
interface HttpClient {
    enum class HttpMethod { GET, POST, PUT, DELETE }

    @Throws(HttpException::class)
    fun execute(
        requestUrl: String,
        contentType: String,
        content: String?,
        httpMethod: HttpMethod,
        authorization: String?,
        headers: Map<String, String> = emptyMap()
    ): ApiResponse

    fun deferExecute(requestUrl: String, httpMethod: HttpMethod, authorization: String?): () -> ApiResponse

    @Throws(HttpException::class)
    fun executeWithHeaders(
        requestUrl: String,
        httpMethod: HttpMethod,
        content: String?,
        authorization: String?,
        headers: Map<String, String>
    ): ApiResponse

    @Throws(HttpException::class)
    fun executeWithAuthorization(requestUrl: String, content: String?, httpMethod: HttpMethod, authorization: String?): ApiResponse

    @Throws(HttpException::class)
    fun executeWithoutBody(requestUrl: String, httpMethod: HttpMethod, authorization: String?): ApiResponse
}
