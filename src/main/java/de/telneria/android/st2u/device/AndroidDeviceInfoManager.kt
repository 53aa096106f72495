/*
 * Answers Scram3's two phone checks from KeyguardManager. The getter fetches the service again on
 * each read, so no reference to it is kept.
 */
package de.telneria.android.st2u.device

import android.app.KeyguardManager
import android.content.Context

/** The phone's screen lock, from the KeyguardManager. */
class AndroidDeviceInfoManager(private val context: Context) : IDeviceInfoManager {
  private val keyguard get() = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager

  override fun isDeviceSecure() = keyguard.isDeviceSecure

  override fun isDeviceLocked() = keyguard.isDeviceLocked
}
