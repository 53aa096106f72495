/*
 * Abstracts launching suspend actions, optionally after a delay, and running plain actions on the
 * main thread.
 */
package app.keystore

interface TaskScheduler {
    fun launch(action: suspend () -> Unit)
    fun runOnMain(action: () -> Unit)
    fun launchDelayed(delay: Int, action: suspend () -> Unit)
}
