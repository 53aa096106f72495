/*
 * Maps the two phone-lock errors to texts from string resources. Every other error gets null,
 * which finish takes as nothing to show.
 */
package de.telneria.android.st2u.device

import android.content.Context
import de.telneria.android.st2u.R
import de.telneria.android.st2u.UnlockError

/** The texts from the app's string resources. */
class AndroidResourceProvider(private val context: Context) : IResourceProvider {
  override fun messageFor(error: UnlockError): String? = when (error) {
    UnlockError.PHONE_LOCKED -> context.getString(R.string.st2u_phone_locked)
    UnlockError.PHONE_LOCK_MISSING -> context.getString(R.string.st2u_phone_lock_missing)
    else -> null
  }
}
