/*
 * Relays a system broadcast about an adapter's on/off state to an AdapterStateListener, turning
 * the integer state extra into one of two callbacks. register and unregister track a registered
 * flag so repeated calls do nothing, and events arrive only between a successful register and the
 * next unregister.
 */
package app.keystore

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

internal class AdapterStateReceiver(
    private val context: Context,
    private val listener: AdapterStateListener
) : BroadcastReceiver() {

    interface AdapterStateListener {
        fun onAdapterEnabled()
        fun onAdapterDisabled()
    }

    private var registered = false

    /**
     * Builds a new filter on each register call, holding one action whose text StringDecoder
     * assembles at runtime.
     */
    private fun createIntentFilter(): IntentFilter = IntentFilter().apply {
        addAction(StringDecoder.decodeTriple("", (XorKeySourceB.key() xor 0x9c699778.toInt()).toChar(), (XorKeySourceC.key() xor 0x7f185e5b.toInt()).toChar(), (XorKeySourceD.key() xor 0xe746d24c.toInt()).toChar()))
    }

    override fun onReceive(context: Context?, intent: Intent) {
        if (intent.action == StringDecoder.decodePair("", (XorKeySourceB.key() xor 0x9c699711.toInt()).toChar(), (XorKeySourceB.key() xor 0x9c699733.toInt()).toChar())) {
            // state 1 is "off", state 3 is "on"
            when (intent.getIntExtra(StringDecoder.decodePair("", (XorKeySourceB.key() xor 0x9c69970a.toInt()).toChar(), (XorKeySourceB.key() xor 0x9c699738.toInt()).toChar()), 1)) {
                1 -> listener.onAdapterDisabled()
                3 -> listener.onAdapterEnabled()
            }
        }
    }

    fun unregister() {
        // If unregisterReceiver throws, the exception is swallowed and the flag stays true, so a
        // later register call still does nothing.
        if (registered) try {
            context.unregisterReceiver(this)
            registered = false
        } catch (e: IllegalArgumentException) { }
    }

    fun register() {
        if (!registered) try {
            context.registerReceiver(this, createIntentFilter())
            registered = true
        } catch (e: IllegalArgumentException) { }
    }
}
