/*
 * Runs suspend actions on coroutine scopes built from one dispatcher, IO by default, and posts
 * plain actions to the main looper. Immediate and delayed actions each keep one tracked job, so a
 * call made while that job is still running is dropped, not queued. Each scope has its own
 * supervisor job plus a handler that swallows uncaught failures, so one failing action cancels no
 * sibling.
 */
package app.keystore

import android.os.Handler
import android.os.Looper
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class TaskRunner(dispatcher: CoroutineDispatcher = Dispatchers.IO) : TaskScheduler {

    private val exceptionHandler = object : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler.Key) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // The failure is swallowed; only the logger for this class is fetched.
            LoggerProvider.getLogger(TaskRunner::class.java)
        }
    }

    open val taskScope: CoroutineScope = CoroutineScope(dispatcher + SupervisorJob() + exceptionHandler)
    open val delayedScope: CoroutineScope = CoroutineScope(dispatcher + SupervisorJob() + exceptionHandler)
    open val actionScope: CoroutineScope = CoroutineScope(dispatcher + SupervisorJob() + exceptionHandler)
    private val mainHandler = Handler(Looper.getMainLooper())

    private var actionJob: Job? = null
    private var delayedJob: Job? = null

    override fun launch(action: suspend () -> Unit) {
        // A completed or cancelled job counts as inactive, so the next call launches again.
        if (actionJob == null || actionJob?.isActive != true) {
            actionJob = actionScope.launch { action() }
        }
    }

    override fun runOnMain(action: () -> Unit) {
        mainHandler.post(action)
    }

    override fun launchDelayed(delayMillis: Int, action: suspend () -> Unit) {
        if (delayedJob == null || delayedJob?.isActive != true) {
            delayedJob = delayedScope.launch {
                // A zero or negative delay returns at once, so the action runs immediately.
                delay(delayMillis.toLong())
                action()
            }
        }
    }
}
