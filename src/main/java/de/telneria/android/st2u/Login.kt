/*
 * Immutable record pairing a login id with its token, key and certificate.
 */
package de.telneria.android.st2u

data class Login(
  val id: Int,
  val authenticationToken: String,
  val phoneKey: String,
  val onlineCertificate: String,
)
