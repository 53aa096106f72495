package app.keystore

import android.content.Context
import android.content.pm.PackageManager

/** Where the SDK's servers are: the manifest's app.keystore.ENDPOINT_URL setting. */
object EndpointConfig {
    fun getBaseUrl(context: Context): String =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData.getString("app.keystore.ENDPOINT_URL")!!
}
