/*
 * Bridges JavaScript calls into a private preferences file. start writes four caller-supplied
 * strings and publishes the React context through SuccessSingleton, and stop erases every key in
 * that same file. Each call resolves its promise when done.
 */
package com.callavex

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class KisiSDKModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    private lateinit var editor:SharedPreferences.Editor
    private lateinit var scramService:ScramService

    /**
     * JavaScript finds this module under this name, so changing it breaks every caller on that
     * side.
     */
    override fun getName(): String {
        return "KisiSDK"
    }

    @ReactMethod
    fun start(id:String,phoneKey:String,certificate:String,token:String, promise: Promise) {
        scramService = ScramService()
        editor = reactApplicationContext.applicationContext.getSharedPreferences("com.nexudus.spaces.kisi", Context.MODE_PRIVATE).edit()
        editor.putString("id",id)
        editor.putString("phonekey",phoneKey)
        editor.putString("certificate",certificate)
        editor.putString("token",token)
        // commit writes synchronously, so the values are on disk before the promise resolves.
        editor.commit()

        SuccessSingleton.rcontext = reactApplicationContext

        promise.resolve("done")
    }

    @ReactMethod
    fun stop(promise:Promise){
        Log.v("kisi","stopping")
        // Also after a restart, when start has not run in this process.
        editor = reactApplicationContext.applicationContext.getSharedPreferences("com.nexudus.spaces.kisi", Context.MODE_PRIVATE).edit()
        // clear followed by commit removes every key in the file, not only the four written by
        // start.
        editor.clear()
        editor.commit()
        promise.resolve("stopped")
    }
}
