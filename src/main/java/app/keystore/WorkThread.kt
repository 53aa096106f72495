package app.keystore

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

/**
 * One background thread with a message queue: what is posted runs there, one after another, in the order posted.
 */
class WorkThread(name: String) {
    /**
     * The thread is started here, so its looper exists before the Handler is built from it.
     */
    private val thread = HandlerThread(name).apply { start() }
    private val handler = Handler(thread.looper)

    val isCurrentThread: Boolean
        get() = Looper.myLooper() == thread.looper

    fun post(action: () -> Unit) {
        // The lambda is wrapped in a new Runnable on each call, so an action posted here cannot be
        // removed with remove.
        handler.post(action)
    }

    fun postDelayed(action: Runnable, delayMillis: Long) {
        handler.postDelayed(action, delayMillis)
    }

    /**
     * This cancels only pending runs of that same Runnable instance. A run already in progress
     * goes on.
     */
    fun remove(action: Runnable) {
        handler.removeCallbacks(action)
    }

    fun quit() {
        // Messages already due still run. Delayed ones not yet due are dropped, and posts made
        // after this call are not run.
        thread.quitSafely()
    }
}
