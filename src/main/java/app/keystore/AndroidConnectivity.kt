/*
 * Reports network availability by passing the Android context to the SDK's NetworkTriggerHelper.
 */
package app.keystore

import android.content.Context
import com.assaabloy.mobilekeys.api.ble.NetworkTriggerHelper

class AndroidConnectivity(private val context: Context) : ConnectivityChecker {
    override fun isConnected(): Boolean = NetworkTriggerHelper.isNetworkAvailable(context)
}
