/*
 * Reports the network as usable only when the active network has the internet capability. A
 * missing connectivity service or missing capabilities give false.
 */
package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

/** Whether readers can be reached over the network now. */
public final class NetworkTriggerHelper {
    /**
     * Static helpers only, so the class is never instantiated.
     */
    private NetworkTriggerHelper() {
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities =
            manager == null ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}
