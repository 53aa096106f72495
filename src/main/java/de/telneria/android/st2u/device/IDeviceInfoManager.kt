package de.telneria.android.st2u.device

/** What Scram3 asks about the phone before it answers a reader. */
interface IDeviceInfoManager {
  /** A screen lock (PIN, pattern, password) is set up. */
  fun isDeviceSecure(): Boolean

  /** The screen lock is on now. */
  fun isDeviceLocked(): Boolean
}
