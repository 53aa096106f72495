package de.telneria.android.st2u.device

import de.telneria.android.st2u.Login
import io.reactivex.rxjava3.core.Single

/**
 * The certificate that the app fetched online and stored with the login (there is no server address on the phone's
 * side); a login without one is denied.
 */
class LoginCredentialsManager : IRemoteCredentialsManager {
  /**
   * Blank, not just empty: a certificate of whitespace only counts as absent. The
   * SecurityException ends as CERTIFICATE_FETCH_DENIED.
   */
  override fun fetchCertificate(login: Login): Single<String> =
    if (login.onlineCertificate.isBlank()) Single.error(SecurityException("No certificate for this login"))
    else Single.just(login.onlineCertificate)
}
