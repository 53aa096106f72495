package de.telneria.android.st2u.device

/** Tells the user about an unlock that needs them. */
interface IUnlockNotificationsManager {
  /**
   * Called from Scram3.finish only for errors that have a text, on whatever thread ended the
   * session.
   */
  fun show(text: String)
}
