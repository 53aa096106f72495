/*
 * Calls the task's completion hook, with null, on the work thread once per interval until stopped.
 */
package app.keystore

/** Runs [task] on [workThread] every [intervalMillis] from [start] until [stop]. */
class CleanupScheduler(
    private val workThread: WorkThread,
    private val task: Task<*>,
    private val intervalMillis: Long
) {
    private val run = object : Runnable {
        override fun run() {
            workThread.postDelayed(this, intervalMillis)
            task.onTaskComplete(null)
        }
    }

    fun start() {
        // Drops any pending run first, so a second start restarts the interval instead of adding
        // another schedule.
        workThread.remove(run)
        workThread.postDelayed(run, intervalMillis)
    }

    fun stop() {
        workThread.remove(run)
    }
}
