package app.keystore

import android.content.Context

import com.assaabloy.mobilekeys.api.ble.NetworkTriggerHelper
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader

object OpeningDispatcher {
    /**
     * Returns true when the opening should go ahead over BLE. Returns false when the
     * network opening was handed to [doNetworkOpen], or when the trigger is network-only
     * and the network cannot be used.
     */
    @JvmStatic
    fun shouldUseBle(
        context: Context?,
        openingTrigger: OpeningTrigger,
        openingType: OpeningType,
        reader: Reader,
        doNetworkOpen: ReaderOpeningListener,
        doNotNetworkOpen: BleFallback?
    ): Boolean {
        if (openingTrigger.connectionMode == OpeningTrigger.ConnectionMode.BLE_ONLY) return true

        val isNetworkAvailable = context?.let { 
            NetworkTriggerHelper.isNetworkAvailable(it) 
        } ?: true

        if (reader.isNetworkSupported && isNetworkAvailable) {
            val useNetwork = openingTrigger.networkCondition?.shoudlUseNetwork(reader) ?: true
            if (useNetwork) {
                // Last argument: whether a failed network opening may fall back to BLE
                doNetworkOpen.onOpening(
                    reader, openingType,
                    openingTrigger.failedNetworkShouldFallbackToBle() &&
                    openingTrigger.connectionMode != OpeningTrigger.ConnectionMode.NETWORK_ONLY
                )
                return false
            } else if (openingTrigger.connectionMode == OpeningTrigger.ConnectionMode.NETWORK_ONLY) {
                doNotNetworkOpen?.execute()
                return false
            }
        } else if (openingTrigger.connectionMode == OpeningTrigger.ConnectionMode.NETWORK_ONLY) {
            doNotNetworkOpen?.execute()
            return false
        }
        return true
    }
}

/** What is done when a network-only trigger cannot open over the network. */
fun interface BleFallback {
    fun execute()
}
