/*
 * Holds back a TimedEvent until a later PendingEvent completes it or the timeout passes, then lets
 * it through. At most one TimedEvent is held, in heldEvent, together with the reflected timestamp
 * of its arrival. A newer TimedEvent releases the older one unchanged. The setter and getters at
 * the end expose the held pair and the timeout directly.
 */
package app.keystore

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

import org.slf4j.Logger

class TimeoutEventBuffer(private val eventCompositionTimeout: Int = 5000) : EventFilter {


    private val log = LoggerProvider.getLogger(TimeoutEventBuffer::class.java)


    private var heldEvent: Pair<Long, TimedEvent>? = null // To keep track of the first time event of type TimedEvent




    private fun isExpired(eventTime: Pair<Long, SdkEvent>): Boolean {

        // The current timestamp comes from a static method looked up by reflection

        val method: Method = Class.forName(
            StringDecoder.decodeWithTwoKeys(
                "",
                (GammaKey.value() xor 0x9c699716.toInt()).toChar(),
                (DeltaKey.value() xor 0x7f185ee1).toChar()
            )
        ).getMethod(
            StringDecoder.decodeWithTwoKeys(
                "",
                (AlphaKey.value() xor 0x75655).toChar(),
                (DeltaKey.value() xor 0x7f185ee3).toChar()
            )
        )

        val now = try {
            method.invoke(null)
        } catch (e: InvocationTargetException) {
            throw e.cause!!
        }

        // The comparison is strict: with a held time of 1000 and the default 5000, the event is
        // not expired at 6000 but is at 6001.
        return (now as Long) > eventTime.first + eventCompositionTimeout

    }




    /**
     * Returns null when the event is swallowed, as happens for a first TimedEvent or for a
     * PendingEvent that arrives with nothing held.
     */
    private fun filterEvent(event: SdkEvent): SdkEvent? {

        // Check we have a timeout event

        if (event is TimedEvent) {

            return replacePending(event)

        }

        if (event is PendingEvent) {

            return completeHeldEvent(event)

        }

        // It is not a pending event, add the event to the list

        return event

    }




    // Buffers the new event with the current timestamp and returns the one it replaces
    private fun replacePending(event: TimedEvent): TimedEvent? {

        val previous = heldEvent?.second

        val method: Method = Class.forName(
            StringDecoder.decodeWithTwoKeys(
                "",
                (BetaKey.value() xor 0xe746d242.toInt()).toChar(),
                (DeltaKey.value() xor 0x7f185ee6).toChar()
            )
        ).getMethod(
            StringDecoder.decodeWithThreeKeys(
                "",
                (GammaKey.value() xor 0x9c6997b0.toInt()).toChar(),
                (DeltaKey.value() xor 0x7f185e38).toChar(),
                (BetaKey.value() xor 0xe746d24b.toInt()).toChar()
            )
        )

        val now = try {
            method.invoke(null)
        } catch (e: InvocationTargetException) {
            throw e.cause!!
        }

        // The new event always replaces the held one, and its own timestamp restarts the timeout.
        heldEvent = (now as Long) to event

        if (previous != null) {

            EventText.describe(previous)

        }

        return previous

    }




    // Completes the buffered TimedEvent with the data of the pending event
    private fun completeHeldEvent(event: PendingEvent): TimedEvent? {

        // When an event is held, the hold is cleared and a copy carrying the pending event's
        // pollCount and timeoutMs is emitted; otherwise the pending event is dropped.
        return heldEvent?.second?.let {

            heldEvent = null

            it.copy(pollCount = event.pollCount, timeoutMs = event.timeoutMs)

        } ?: run {

            EventText.describe(event)

            null

        }

    }




    /**
     * Expiry is checked only after the whole batch, so a held event can still be completed by a
     * PendingEvent in the same batch. An expired event is appended last, after the batch's own
     * output.
     */
    override fun filter(events: Iterable<SdkEvent>): Iterable<SdkEvent> {

        val filteredEvents = events.mapNotNull { event -> filterEvent(event) }

        return heldEvent?.let {

            if (isExpired(it)) {

                heldEvent = null

                filteredEvents + it.second

            } else {

                filteredEvents

            }

        } ?: filteredEvents

    }

    fun getLogger(): Logger = log

    fun setPending(value: Pair<Long, TimedEvent>?) {
        heldEvent = value
    }

    fun getPending(): Pair<Long, TimedEvent>? = heldEvent

    fun getTimeoutMs(): Int = eventCompositionTimeout
}
