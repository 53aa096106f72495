package app.keystore

/** A plain HTTP sender (the analytics upload). */
interface HttpEngine {
    enum class HttpMethod { GET, POST, PUT, DELETE }

    @Throws(HttpException::class)
    fun send(requestUrl: String, content: String?, httpMethod: HttpMethod, headers: Map<String, String>): ApiResponse
}
