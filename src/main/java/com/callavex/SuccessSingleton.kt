package com.callavex

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap

object SuccessSingleton {
  var rcontext:ReactApplicationContext? = null

  /**
   * Builds a success payload map; it is not sent anywhere here.
   */
  fun emitSuccess() {
    val params: WritableMap = Arguments.createMap()
    params.putString("success", "success")
  }
}
