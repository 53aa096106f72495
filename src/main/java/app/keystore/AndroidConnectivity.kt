package app.keystore

import android.content.Context

class AndroidConnectivity(private val context: Context) : ConnectivityChecker {
    override fun isConnected(): Boolean = isNetworkAvailable(context)
}
