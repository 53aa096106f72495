package app.keystore

import android.content.Context
import android.os.Build
import org.json.JSONObject

/** The properties of this device and app that every analytics event carries. */
class DeviceProperties(context: Context) {
    /**
     * Read once per instance; a newer app version shows only in a new instance.
     */
    private val appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName

    fun addDeviceProperties(properties: JSONObject) {
        properties.put("os", "Android")
            .put("os_version", Build.VERSION.RELEASE)
            .put("manufacturer", Build.MANUFACTURER)
            .put("model", Build.MODEL)
            .put("app_version", appVersion)
    }
}
