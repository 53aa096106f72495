/*
 * Opens one app-private preferences file, the same for every call and context.
 */
package app.keystore

import android.content.Context
import android.content.SharedPreferences

object PreferencesFactory {
    fun create(context: Context): SharedPreferences =
        context.getSharedPreferences("app.keystore.events", Context.MODE_PRIVATE)
}
