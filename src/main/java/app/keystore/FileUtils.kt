package app.keystore

import android.content.Context

/**
 * getExternalFilesDir answers null when external storage is not available, hence the fallback.
 */
object FileUtils {
    /** The directory that log files go to: the app's external files directory, else its internal one. */
    fun storageDirectory(context: Context): String =
        (context.getExternalFilesDir(null) ?: context.filesDir).absolutePath
}
