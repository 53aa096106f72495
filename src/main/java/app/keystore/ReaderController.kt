/*
 * Opens a network reader at a URI and runs an APDU session over a socket to it. openNetworkReader
 * hands the synchronous path to execute with empty callbacks. openNetworkReaderSynchronous builds
 * the event source, socket resource and default channel, then returns runSession's Boolean result.
 */
package app.keystore

import android.net.Uri

import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.network.NetworkParameters
import com.assaabloy.mobilekeys.api.network.NetworkReaderController

class ReaderController(private val networkConfiguration: NetworkParameters, private val eventBroadcaster: EventBroadcaster) : NetworkReaderController {
    override fun networkConfiguration(): NetworkParameters {
        return networkConfiguration
    }

    override fun openNetworkReader(readerConnectionUri: Uri) {
        execute({ openNetworkReaderSynchronous(readerConnectionUri) }, {}, {})
    }

    override fun openNetworkReaderSynchronous(uri: Uri): Boolean {
        val mobileKeys = MobileKeysApi.getInstance().mobileKeys
        // The event source label joins host, path, a colon and the port, so host h, path /p and
        // port 9000 give h/p:9000.
        val connectionEventSource = ConnectionEventFactory(uri.host.plus(uri.path).plus(":").plus(uri.port), eventBroadcaster)
        val socketResource = SocketResource(networkConfiguration, uri)
        val channelType = ChannelType.DEFAULT
        return runSession(mobileKeys, connectionEventSource, socketResource, channelType)
    }

}
