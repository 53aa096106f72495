/*
 * Runs the phone's half of a mutual HMAC handshake with an NFC reader. Each APDU goes through
 * handle, which routes by its INS byte and by which ScramState fields are set. SELECT resets the
 * session and loads the login. CHALLENGE derives the session key and proves the phone to the
 * reader. PROOF checks the reader, then returns the encrypted certificate. Session data lives only
 * in the immutable ScramState, which each step replaces through copy, and finish clears it
 * whenever a session ends.
 */
package de.telneria.android.st2u

import android.content.Context
import de.telneria.android.st2u.device.AndroidDeviceInfoManager
import de.telneria.android.st2u.device.AndroidResourceProvider
import de.telneria.android.st2u.device.AndroidUnlockNotificationsManager
import de.telneria.android.st2u.device.LoginCredentialsManager
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Single
import java.io.IOException
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The phone's side of an unlock over NFC, one command APDU at a time (short APDUs, numbers big-endian):
 * - SELECT `00 A4 04 00 Lc AID` (AID F0535432550001, res/xml/scram_apduservice.xml): starts a session with the
 *   login of [ScramState.clientId]; answers `90 00`.
 * - CHALLENGE `80 10 00 00 14 readerId(4) readerNonce(16)`: answers `login.id(4) pRand(16) clientProof(32) 90 00`.
 * - PROOF `80 20 00 00 20 readerProof(32)`: answers `iv(16) certificate(AES/CBC/PKCS5 under sessionKey) 90 00`.
 *
 * The phone key and the certificate are used as their UTF-8 bytes.
 * sessionKey = HMAC-SHA256(phoneKey, readerId || readerNonce || pRand), clientProof = HMAC-SHA256(sessionKey,
 * readerNonce), readerProof = HMAC-SHA256(sessionKey, pRand). Every other end of a session answers
 * `6F <UnlockError.ordinal>`; each end is reported once through onUnlockComplete.
 */
class Scram3(private var state: ScramState) {

  companion object {
    private const val INS_SELECT: Byte = 0xA4.toByte()
    private const val INS_CHALLENGE: Byte = 0x10
    private const val INS_PROOF: Byte = 0x20
    private const val NONCE_SIZE = 16
    private const val CERTIFICATE_TIMEOUT_SECONDS = 5L

    @JvmStatic
    fun with(
      clientId: Int,
      context: Context,
      localLoginFetcher: (Int) -> Maybe<Login>,
      onUnlockComplete: (UnlockError) -> Unit
    ) = Scram3(
      ScramState(
        clientId = clientId, login = null, pRand = null, readerId = null, sessionKey = null,
        notificationsManager = AndroidUnlockNotificationsManager(context),
        deviceInfoManager = AndroidDeviceInfoManager(context),
        resourceProvider = AndroidResourceProvider(context),
        remoteCredentialsManager = LoginCredentialsManager(),
        localLoginFetcher = localLoginFetcher,
        onUnlockComplete = onUnlockComplete
      )
    )

    /**
     * The error byte is the enum ordinal, so reordering UnlockError changes what readers receive;
     * for example, ordinal 3 is sent as 6F 03.
     */
    private fun statusWord(error: UnlockError): ByteArray =
      if (error == UnlockError.NONE) byteArrayOf(0x90.toByte(), 0) else byteArrayOf(0x6F, error.ordinal.toByte())

    /**
     * A new Mac is built on every call, so no Mac state is shared between calls.
     */
    private fun hmac(key: ByteArray, data: ByteArray): ByteArray =
      Mac.getInstance("HmacSHA256").run { init(SecretKeySpec(key, "HmacSHA256")); doFinal(data) }
  }

  fun handle(apdu: ByteArray): Single<ByteArray> {
    // Lc is read unsigned: a byte of 0x94 means 148, not -108. An APDU of four bytes or fewer has
    // no Lc, and its data is empty.
    val length = if (apdu.size > 4) apdu[4].toInt() and 0xFF else 0
    // A body shorter than Lc announces becomes empty data. That fails the CHALLENGE and PROOF size
    // checks and ends as UNEXPECTED_COMMAND; a valid CHALLENGE is 5 + 20 = 25 bytes.
    val data = if (apdu.size >= 5 + length) apdu.copyOfRange(5, 5 + length) else ByteArray(0)
    val ins = if (apdu.size > 1) apdu[1] else 0
    return when {
      // SELECT is taken in any state, so a reader can restart a session at any point; CLA, P1 and
      // P2 are not checked.
      ins == INS_SELECT -> select()
      // CHALLENGE needs a login from SELECT and no session key yet, so a second CHALLENGE in the
      // same session is refused.
      ins == INS_CHALLENGE && state.login != null && state.sessionKey == null && data.size == 4 + NONCE_SIZE ->
        Single.just(challenge(data))
      // PROOF needs the session key, which only a CHALLENGE sets.
      ins == INS_PROOF && state.sessionKey != null && data.size == 32 -> proof(data)
      else -> Single.just(finish(UnlockError.UNEXPECTED_COMMAND))
    }
  }

  private fun select(): Single<ByteArray> {
    // The old session is cleared before the phone checks, so a failed or pending SELECT keeps
    // nothing from an earlier session.
    state = state.copy(login = null, pRand = null, readerId = null, sessionKey = null)
    return when {
      // The missing-lock check comes first, so a phone with no screen lock reports
      // PHONE_LOCK_MISSING rather than PHONE_LOCKED.
      !state.deviceInfoManager.isDeviceSecure() -> Single.just(finish(UnlockError.PHONE_LOCK_MISSING))
      state.deviceInfoManager.isDeviceLocked() -> Single.just(finish(UnlockError.PHONE_LOCKED))
      else -> state.localLoginFetcher(state.clientId)
        .map { login -> state = state.copy(login = login); statusWord(UnlockError.NONE) }
        .switchIfEmpty(Single.fromCallable { finish(UnlockError.LOCAL_LOGIN_MISSING) })
    }
  }

  private fun challenge(data: ByteArray): ByteArray {
    val login = state.login!!
    val pRand = state.pRandomGenerator(NONCE_SIZE)
    // data + pRand is readerId || readerNonce || pRand, the 36-byte HMAC input.
    val sessionKey = hmac(login.phoneKey.toByteArray(), data + pRand)
    // ByteBuffer reads the first four bytes big-endian: 00 00 01 02 gives reader id 258.
    state = state.copy(readerId = ByteBuffer.wrap(data).int, pRand = pRand, sessionKey = sessionKey)
    // The client proof covers only the reader nonce, bytes 4 to 19.
    val clientProof = hmac(sessionKey, data.copyOfRange(4, data.size))
    // The answer is 4 + 16 + 32 + 2 = 54 bytes.
    return ByteBuffer.allocate(4).putInt(login.id).array() + pRand + clientProof + statusWord(UnlockError.NONE)
  }

  private fun proof(readerProof: ByteArray): Single<ByteArray> {
    // This snapshot keeps the code below working on this session, even if state is replaced before
    // the certificate arrives.
    val session = state
    // The 32-byte proofs are compared in constant time; a mismatch ends the session before any
    // certificate fetch.
    if (!MessageDigest.isEqual(readerProof, hmac(session.sessionKey!!, session.pRand!!))) {
      return Single.just(finish(UnlockError.READER_PROOF_VALIDATION))
    }
    // After five seconds the fetch fails with TimeoutException, which onErrorReturn maps to
    // CERTIFICATE_FETCH_TIMEOUT.
    return session.remoteCredentialsManager.fetchCertificate(session.login!!)
      .timeout(CERTIFICATE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
      .map { certificate ->
        val iv = session.ivGenerator(16)
        // Any exception thrown inside this map also reaches onErrorReturn and ends as
        // CERTIFICATE_FETCH_DENIED.
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // The 32-byte HMAC output is used directly as an AES-256 key, with a fresh IV for each
        // answer, sent before the ciphertext.
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(session.sessionKey, "AES"), IvParameterSpec(iv))
        // finish runs only after the ciphertext is built, so success is reported and the session
        // cleared last.
        iv + cipher.doFinal(certificate.toByteArray()) + finish(UnlockError.NONE)
      }
      .onErrorReturn { e ->
        finish(
          when (e) {
            is TimeoutException -> UnlockError.CERTIFICATE_FETCH_TIMEOUT
            is IOException -> UnlockError.NO_NETWORK
            else -> UnlockError.CERTIFICATE_FETCH_DENIED
          }
        )
      }
  }

  /** Ends the session: forgets it, shows the user what to do where there is something, and reports the end. */
  private fun finish(error: UnlockError): ByteArray {
    val session = state
    // The state is cleared before the callbacks run, so it is already empty when onUnlockComplete
    // is called.
    state = session.copy(login = null, pRand = null, readerId = null, sessionKey = null)
    // A notification appears only for errors that have a text; with AndroidResourceProvider that
    // means PHONE_LOCKED and PHONE_LOCK_MISSING.
    session.resourceProvider.messageFor(error)?.let { session.notificationsManager.show(it) }
    // Called once for every session that ends, with NONE on success.
    session.onUnlockComplete(error)
    return statusWord(error)
  }
}
