/*
 * Bundles nullable session values (login, pRand, readerId, sessionKey) with the managers and
 * callbacks they are used with, as an immutable data class. Both generator lambdas default to
 * filling a byte array of the requested size from a new SecureRandom.
 */
package de.telneria.android.st2u

import de.telneria.android.st2u.device.IDeviceInfoManager
import de.telneria.android.st2u.device.IRemoteCredentialsManager
import de.telneria.android.st2u.device.IResourceProvider
import de.telneria.android.st2u.device.IUnlockNotificationsManager
import io.reactivex.rxjava3.core.Maybe
import java.security.SecureRandom

/**
 * Generated equals and hashCode compare the ByteArray fields by reference, not by content.
 */
data class ScramState(

  // State
  val clientId: Int = 0,
  val login: Login?,
  val pRand: ByteArray?,
  val readerId: Int?,
  val sessionKey: ByteArray?,

  // Managers
  val notificationsManager: IUnlockNotificationsManager,
  val deviceInfoManager: IDeviceInfoManager,
  val resourceProvider: IResourceProvider,
  val remoteCredentialsManager: IRemoteCredentialsManager,

  // Lambdas
  val localLoginFetcher: (Int) -> Maybe<Login>,
  val onUnlockComplete: (UnlockError) -> Unit,
  val pRandomGenerator: (Int) -> ByteArray = { size -> ByteArray(size).also { SecureRandom().nextBytes(it) } },
  val ivGenerator: (Int) -> ByteArray = { size -> ByteArray(size).also { SecureRandom().nextBytes(it) } },

  )
