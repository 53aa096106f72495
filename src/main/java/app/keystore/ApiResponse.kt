/*
 * Holds a status code and an optional body, judging success against a fixed list of codes.
 */
package app.keystore

class ApiResponse(val responseCode: Int = 0, val body: String?) {
    fun isSuccess(): Boolean {
        return isSuccessCode(responseCode)
    }

    fun hasBody(): Boolean {
        return !body.isNullOrEmpty()
    }

    companion object {
        fun checkCode(statusCode: Int): Boolean = isSuccessCode(statusCode)

        fun isSuccessCode(statusCode: Int): Boolean {
            // Only these four codes pass, so 203 or 206 return false even though they are 2xx.
            return statusCode == 200 || statusCode == 201 || statusCode == 202 || statusCode == 204
        }
    }
}
