/*
 * Contract for posting string content with headers to a URL, returning an ApiResponse.
 */
package app.keystore

interface HttpPoster {
    @Throws(HttpException::class)
    fun post(url: String, content: String, headers: Map<String, String>): ApiResponse
}
