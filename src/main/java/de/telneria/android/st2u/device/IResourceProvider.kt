package de.telneria.android.st2u.device

import de.telneria.android.st2u.UnlockError

/** The texts shown to the user. */
interface IResourceProvider {
  /** What the user can do about the error, or null where there is nothing to do on the phone. */
  fun messageFor(error: UnlockError): String?
}
