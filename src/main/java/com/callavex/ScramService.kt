/*
 * Acts as an NFC host card emulation service. onCreate reads credentials from private preferences
 * into a Scram3 handler, and that handler answers each command APDU asynchronously. A successful
 * unlock goes to JavaScript through SuccessSingleton.
 */
package com.callavex

import android.content.Context
import android.nfc.cardemulation.HostApduService
import android.os.Bundle
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import de.telneria.android.st2u.Login
import de.telneria.android.st2u.Scram3
import de.telneria.android.st2u.UnlockError
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.observers.DisposableSingleObserver
import okhttp3.internal.toNonNegativeInt

class ScramService: HostApduService() {
  /**
   * This is set in onCreate, so processCommandApdu depends on onCreate having run first.
   */
  private lateinit var offlineMode:Scram3
  var disposable:Disposable? = null
  var id: Int = 0
  var phoneKey = ""
  var certificate = ""
  var token = ""

  override fun onCreate() {
    super.onCreate()

    val sharedPref = applicationContext.getSharedPreferences("com.nexudus.spaces.kisi", Context.MODE_PRIVATE)
    // Each key falls back to "0" when absent, and an id of 0 makes the login supplier below yield
    // nothing.
    id = sharedPref.getString("id", "0").toNonNegativeInt(0)
    phoneKey = sharedPref.getString("phonekey", "0").toString()
    certificate = sharedPref.getString("certificate", "0").toString()
    token = sharedPref.getString("token", "0").toString()


    offlineMode = Scram3.with(
      1002,
      applicationContext,
      {
        // With no stored id, Maybe.empty gives the handler no Login.
        if (id != 0)
          Maybe.just(
            Login(id, token, phoneKey, certificate)
          )
        else
          Maybe.empty()
      },
      { error ->
        try {
          val params: WritableMap = Arguments.createMap()
          // Only UnlockError.NONE counts as success, and any other result is dropped silently.
          if (error == UnlockError.NONE) SuccessSingleton.emitSuccess()
        } catch (e: Exception) {
          Log.e("ReactNative", "Caught Exception: " + e.message)
        }
      }
    )
  }

  override fun processCommandApdu(commandApdu: ByteArray, extras: Bundle?): ByteArray? {
    disposable = offlineMode.handle(commandApdu)
      .subscribeWith(object : DisposableSingleObserver<ByteArray>() {
        override fun onSuccess(response: ByteArray) {
          Log.v("kisi", response.toString())
          sendResponseApdu(response)
        }

        override fun onError(e: Throwable) {
          Log.v("kisi", e.localizedMessage)
          sendResponseApdu(null)

        }
      })

    // Returning null tells the platform that the reply comes later, through sendResponseApdu in
    // the observer.
    return null
  }

  override fun onDeactivated(reason: Int) {
    Log.v("kisi_deactivated", reason.toString())
    // Disposing keeps a pending exchange from sending a response after the reader link has ended.
    disposable?.dispose()
    disposable = null
  }
}
