/*
 * Posts a high-importance notification for an unlock the user has to act on. The channel is
 * created on every call; creating an existing channel again does not reset the settings the user
 * chose for it. The fixed NOTIFICATION_ID makes each new text replace the one before, and tapping
 * the notification dismisses it.
 */
package de.telneria.android.st2u.device

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import de.telneria.android.st2u.R

/** Shows the text as a notification on its own channel; a newer one replaces the last. */
class AndroidUnlockNotificationsManager(private val context: Context) : IUnlockNotificationsManager {
  override fun show(text: String) {
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    manager.createNotificationChannel(
      NotificationChannel(CHANNEL_ID, context.getString(R.string.hce_app_name), NotificationManager.IMPORTANCE_HIGH)
    )
    val notification = NotificationCompat.Builder(context, CHANNEL_ID)
      .setSmallIcon(android.R.drawable.ic_lock_lock)
      .setContentTitle(context.getString(R.string.hce_app_name))
      .setContentText(text)
      .setAutoCancel(true)
      .build()
    // Reusing the same id replaces the earlier notification rather than adding a new one.
    manager.notify(NOTIFICATION_ID, notification)
  }

  private companion object {
    const val CHANNEL_ID = "st2u_unlock"
    const val NOTIFICATION_ID = 1
  }
}
