package de.telneria.android.st2u.device

import de.telneria.android.st2u.Login
import io.reactivex.rxjava3.core.Single

/**
 * Where the certificate handed to the reader comes from. Its errors: an IOException when there is no network, any
 * other error when the certificate is denied; Scram3 sets the timeout.
 */
interface IRemoteCredentialsManager {
  /**
   * A Single that never completes is cut off by Scram3 after five seconds and reported as a
   * timeout.
   */
  fun fetchCertificate(login: Login): Single<String>
}
