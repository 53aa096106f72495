package app.keystore

import android.content.Context
import android.content.pm.PackageManager
import com.assaabloy.mobilekeys.api.tsm.Environment

/** Where the SDK's servers are: the manifest's app.keystore.ENDPOINT_URL and ENDPOINT_PIN settings. */
object EndpointConfig {
    /**
     * Throws when the manifest lacks the metadata or the setting, so a misconfigured app fails on
     * first use.
     */
    private fun setting(context: Context, name: String): String =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData.getString("app.keystore.$name")!!

    fun getBaseUrl(context: Context): String = setting(context, "ENDPOINT_URL")

    /** The TSM endpoint server of the settings, for the endpoint API clients. */
    fun getEnvironment(context: Context): Environment =
        Environment("local", getBaseUrl(context), setting(context, "ENDPOINT_PIN"))
}
