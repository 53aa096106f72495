package app.keystore

import android.content.Context
import android.os.PowerManager

/** Whether the phone can answer an NFC reader without more ado: its screen is on. */
object DeviceCapabilities {
    /**
     * Reads the interactive state on every call; nothing is cached.
     */
    fun isSupported(context: Context): Boolean =
        (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive
}
