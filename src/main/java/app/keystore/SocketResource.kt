/*
 * Adapts a TCP socket into a SeosResource that exchanges APDUs with the host and port in a Uri.
 * The socket is created unconnected, with its read timeout taken from the packet timeout. open
 * connects it within the connection timeout. read parses one chunk from a reused buffer as an
 * ApduCommand, write sends an ApduResult's bytes, and close acts on the socket. All three reach
 * the socket through a reflective method call, and I/O failures become SeosResourceException.
 */
package app.keystore

import android.net.Uri
import com.assaabloy.mobilekeys.api.SeosResource
import com.assaabloy.mobilekeys.api.SeosResourceException
import com.assaabloy.mobilekeys.api.network.NetworkParameters
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.ApduResult
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.InvocationTargetException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException

/**
 * maxBufferSize caps how many bytes one read can return; the default shift gives 1,048,576 bytes.
 */
class SocketResource(
    private val parameters: NetworkParameters,
    private val uri: Uri,
    maxBufferSize: Int = 1 shl 20 // 1MB
) : SeosResource {
    private val socket = Socket()
    /**
     * Reused by every read, so read copies out only the filled prefix before parsing it.
     */
    private val readBuffer = ByteArray(maxBufferSize)

    init {
        // Set before connect, so any later blocking read on the socket throws
        // SocketTimeoutException after packetTimeout milliseconds.
        socket.soTimeout = parameters.packetTimeout()
    }

    // Looks up a no-argument method by name and invokes it, rethrowing the target's own exception.
    private fun reflectiveCall(klass: String, method: String, instance: Any): Any? {
        try {
            return Class.forName(klass).getMethod(method).invoke(instance)
        } catch (e: InvocationTargetException) {
            // Unwraps the reflective wrapper so callers catching IOException see the method's real
            // failure; if there is no cause, the wrapper itself is thrown.
            throw e.cause ?: e
        }
    }

    override fun open() {
        try {
            // A null host makes !! throw NullPointerException, which the else branch rethrows
            // unwrapped; a Uri without a port gives -1, which InetSocketAddress rejects with
            // IllegalArgumentException.
            socket.connect(
                InetSocketAddress(
                    uri.host!!,
                    uri.port
                ),
                parameters.connectionTimeout()
            )
        } catch (e: Exception) {
            // Only I/O failures, including connect timeouts, are wrapped in SeosResourceException;
            // anything else propagates unchanged.
            when (e) {
                is IOException, is SocketTimeoutException -> throw SeosResourceException(
                    StringDecoder.decodeWithThreeKeys("", (XorKeyB.key() xor 0x7564e).toChar(), (XorKeyB.key() xor 0x7566e).toChar(), (CharKeySourceC.key() xor 0x9c699733.toInt()).toChar()), e
                )
                else -> throw e
            }
        }
    }

    override fun read(): ApduCommand? {
        try {
            val inputStream = reflectiveCall(StringDecoder.decodeWithThreeKeys("", (CharMaskD.mask() xor 0x7f185e4d).toChar(), (XorKeyB.key() xor 0x75682).toChar(), (CharMaskD.mask() xor 0x7f185ee2).toChar()), StringDecoder.decodeWithTwoKeys("", (CharMaskA.mask() xor 0xe746d266.toInt()).toChar(), (CharMaskD.mask() xor 0x7f185ee7).toChar()), socket) as InputStream

            // Blocks until data arrives, the stream ends or the read timeout expires, and fills at
            // most readBuffer.size bytes.
            val bytesRead = inputStream.read(readBuffer)
            // A return of -1 means the peer ended the stream, reported as null rather than an
            // exception; 12 bytes read yields a 12-byte copy parsed as one command.
            return if (bytesRead != -1) {
                ApduCommand.parse(readBuffer.copyOfRange(0, bytesRead))
            } else null
        } catch (e: Exception) {
            when (e) {
                is IOException, is SocketTimeoutException -> throw SeosResourceException(
                    StringDecoder.decodeWithThreeKeys("", (XorKeyB.key() xor 0x756b1).toChar(), (CharKeySourceC.key() xor 0x9c69970c.toInt()).toChar(), (XorKeyB.key() xor 0x75639).toChar()),
                    e
                )
                else -> throw e
            }
        }
    }

    override fun write(data: ApduResult) {
        try {
            val outputStream = reflectiveCall(StringDecoder.decodeWithThreeKeys("", (CharKeySourceC.key() xor 0x9c69977f.toInt()).toChar(), (CharMaskD.mask() xor 0x7f185e82).toChar(), (CharMaskD.mask() xor 0x7f185ee3).toChar()), StringDecoder.decodeWithTwoKeys("", (XorKeyB.key() xor 0x756b5).toChar(), (CharMaskD.mask() xor 0x7f185ee0).toChar()), socket) as OutputStream
            outputStream.write(data.toBytes())
        } catch (e: IOException) {
            throw SeosResourceException(
                StringDecoder.decodeWithThreeKeys("", (CharKeySourceC.key() xor 0x9c69979f.toInt()).toChar(), (CharMaskA.mask() xor 0xe746d221.toInt()).toChar(), (XorKeyB.key() xor 0x7563f).toChar()), e
            )
        }
    }

    override fun close() {
        try {
            // The return value is ignored; only the effect on the socket matters.
            reflectiveCall(StringDecoder.decodeWithTwoKeys("", (CharKeySourceC.key() xor 0x9c6997c2.toInt()).toChar(), (XorKeyB.key() xor 0x75639).toChar()), StringDecoder.decodeWithThreeKeys("", (XorKeyB.key() xor 0x7564f).toChar(), (CharMaskD.mask() xor 0x7f185e42).toChar(), (CharKeySourceC.key() xor 0x9c699737.toInt()).toChar()), socket)
        } catch (e: IOException) {
            throw SeosResourceException(
                StringDecoder.decodeWithTwoKeys("", (CharKeySourceC.key() xor 0x9c69975b.toInt()).toChar(), (CharMaskA.mask() xor 0xe746d249.toInt()).toChar()), e
            )
        }
    }
}
