package app.keystore

/** Work that a [CleanupScheduler] runs on its work thread when the interval has passed. */
interface Task<T> {
    /**
     * The result may be null, so implementations must handle that.
     */
    fun onTaskComplete(result: T?)
}
