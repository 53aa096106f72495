package de.telneria.android.st2u

/**
 * Result passed to onUnlockComplete; NONE means success, every other value names why the unlock
 * stopped.
 */
enum class UnlockError {

  // No error occurred, unlock was a success
  NONE,

  // Client received an unexpected command
  UNEXPECTED_COMMAND,

  // Locally stored login object was nowhere to be found
  LOCAL_LOGIN_MISSING,

  // Reader proof failed validation
  READER_PROOF_VALIDATION,

  // Fetching of certificate ran into timeout
  CERTIFICATE_FETCH_TIMEOUT,

  // Fetching of certificate was denied
  CERTIFICATE_FETCH_DENIED,

  // No network connection available
  NO_NETWORK,

  // Device is locked
  PHONE_LOCKED,

  // Device has no screen lock set up
  PHONE_LOCK_MISSING

}
