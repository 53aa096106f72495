/*
 * Relays APDU commands from a SEOS resource through a mobile reader session and writes each
 * response back, returning true on completion. runSession registers both the resource and the
 * session with a ResourceCloser so the use block closes them when it ends. It then opens the
 * resource and repeats read, process, write. A SeosResourceException is turned into an optional
 * connection-info event and a false result.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.SeosResource
import com.assaabloy.mobilekeys.api.SeosResourceException
import com.assaabloy.seos.access.apdu.StatusWord

fun runSession(keys: MobileKeys, mobileReaderEventSource: NetworkEventSource, seosResource: SeosResource, channelType: ChannelType): Boolean {
    return ResourceCloser().use { closer ->
        closer.register(seosResource)
        val session = closer.register(createSession(keys, mobileReaderEventSource, channelType))
        try {
            seosResource.open()
            // Relay reader commands until the resource yields no more
            val apduCommands = generateSequence { seosResource.read() }

            // generateSequence ends at the first null read, so a resource that yields nothing at
            // once still returns true.
            apduCommands.forEach { command ->
                val response = session.process(command)
                seosResource.write(response)
            }

            true
        } catch (seosResourceException: SeosResourceException) {
            mobileReaderEventSource.logger.javaClass
            val optionalErrorDetails = mobileReaderEventSource.connectionInfoEvent(StatusWord.UNKNOWN)
            if (optionalErrorDetails != null) {
                mobileReaderEventSource.eventBroadcaster.dispatch(optionalErrorDetails)
            }

            false
        }
    }
}

fun createSession(keys: MobileKeys, mobileReaderEventSource: NetworkEventSource, channelType: ChannelType): MobileReaderSession {
    return MobileReaderSession(keys, mobileReaderEventSource, channelType)
}
