/*
 * HTTP client for key endpoints built on EndpointHttpClient. Two constructors start with no
 * endpoints, one of them with explicit connect, read and write timeouts and a false final flag.
 * The third uses the single given Environment as its whole endpoint list.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.tsm.Environment

import org.slf4j.Logger

class KeyNetworkClient : EndpointHttpClient {

    companion object {
        @JvmField
        val constantText = StringDecoder.decodeA("", (XorKeyB.value1() xor 0x756c0).toChar(), (XorKeySourceB.value2() xor 0x9c6997fe.toInt()).toChar(), (XorKeySourceC.value3() xor 0x7f185ee6).toChar())
    }

    private val logger: Logger = LoggerProvider.getLogger(this.javaClass)

    constructor() : super(Endpoints.EMPTY)
    constructor(connectTimeout: Int, readTimeout: Int, writeTimeout: Int) : super(Endpoints.EMPTY, connectTimeout, readTimeout, writeTimeout, false)

    constructor(pinning: Environment) : super(listOf(pinning)) {
        pinning.displayName()
        pinning.url()
        pinning.publicKey()
        logger.javaClass
    }

}
