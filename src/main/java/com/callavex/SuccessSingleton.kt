package com.callavex

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

object SuccessSingleton {
  var rcontext:ReactApplicationContext? = null

  /**
   * Sends the success payload to JS as "kisi-unlock-event", when the module's start has given the context.
   */
  fun emitSuccess() {
    val params: WritableMap = Arguments.createMap()
    params.putString("success", "success")
    rcontext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit("kisi-unlock-event", params)
  }
}
