/*
 * Holds a name, an endpoint, an optional AuthorizationSource and a header map, and can be created
 * only through the nested Builder. The Builder starts with a default endpoint and empty headers,
 * and each setter returns the same Builder so calls can be chained. build checks the name, then
 * passes the current values to the private constructor.
 */
package app.keystore

class AnalyticsConfig private constructor(
    val name: String,
    val endpoint: String,
    val listener: AuthorizationSource?,
    val headers: Map<String, String>) {


    class Builder(name: String) {
        private var name: String = name
        private var listener: AuthorizationSource? = null
        /**
         * The default endpoint comes from StringDecoder.decode when the Builder is constructed. It
         * is kept unless setEndpoint replaces it.
         */
        private var endpoint: String = StringDecoder.decode("", (CharMaskA.mask() xor 0xe746d27d.toInt()).toChar(), (XorKeySourceA.key() xor 0x756a7).toChar(), (CharKeySourceC.key() xor 0x9c699731.toInt()).toChar())
        private var headers: Map<String, String> = HashMap()

        fun setEndpoint(endpoint: String): Builder {
            this.endpoint = endpoint
            return this
        }

        fun setListener(authorizationListener: AuthorizationSource): Builder {
            this.listener = authorizationListener
            return this
        }
        /**
         * The caller's map itself is stored, not a copy, so later changes to that map show in the
         * built config.
         */
        fun setHeaders(headers: Map<String, String>): Builder {
            this.headers = headers
            return this
        }

        fun build(): AnalyticsConfig {
            // A name that is empty or only whitespace, such as "  ", is rejected here.
            if (name.isBlank()) {
                throw RuntimeException(StringDecoder.decode("", (CharMaskA.mask() xor 0xe746d2c0.toInt()).toChar(), (CharKeySourceC.key() xor 0x9c699735.toInt()).toChar()))
            } else {
                return AnalyticsConfig(name, endpoint, listener, this.headers)
            }
        }
    }
}
