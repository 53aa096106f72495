/*
 * Records one step of a reader opening and replays it later as the matching
 * ReaderConnectionListener callback. The constructor is private, so the companion's factories are
 * the only way to build one. Each factory fills a different field, so the factory that is used
 * decides which callback runs.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener

/** A step of a reader opening, sent over [EventBroadcaster] and handed to a [ReaderConnectionListener]. */
class OpeningEvent private constructor(
    private val reader: Reader?,
    private val openingType: OpeningType?,
    private val status: OpeningStatus?,
    private val result: OpeningResult?
) {
    /**
     * An event from create has a result and goes to closed; one from createFailed has a status and
     * goes to failed; one from createOpened has neither and goes to opened.
     */
    fun deliverTo(listener: ReaderConnectionListener) {
        when {
            result != null -> listener.onReaderConnectionClosed(reader, result)
            status != null -> listener.onReaderConnectionFailed(reader, openingType, status)
            else -> listener.onReaderConnectionOpened(reader, openingType)
        }
    }

    companion object {
        @JvmStatic
        fun createOpened(reader: Reader?, openingType: OpeningType): OpeningEvent =
            OpeningEvent(reader, openingType, null, null)

        @JvmStatic
        fun create(reader: Reader?, result: OpeningResult): OpeningEvent = OpeningEvent(reader, null, null, result)

        @JvmStatic
        fun createFailed(reader: Reader?, openingType: OpeningType?, status: OpeningStatus): OpeningEvent =
            OpeningEvent(reader, openingType, status, null)
    }
}
