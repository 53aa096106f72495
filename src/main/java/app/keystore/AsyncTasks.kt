package app.keystore

import android.os.AsyncTask
import java.util.concurrent.Executor

/**
 * Runs [block] on the thread-pool executor; the result goes to [onSuccess], a failure to [onError].
 */
fun <T> execute(
    block: () -> T,
    onError: (t: Throwable) -> Unit,
    onSuccess: (result: T) -> Unit
): AsyncTask<Unit, Unit, T> = executeWithExecutor(
    AsyncTask.THREAD_POOL_EXECUTOR,
    block,
    onError,
    onSuccess
)

/**
 * Runs [block] on [executor]; the result goes to [onSuccess], a failure to [onError].
 */
fun <T> executeWithExecutor(
    executor: Executor,
    block: () -> T,
    onError: (t: Throwable) -> Unit,
    onSuccess: (result: T) -> Unit
): AsyncTask<Unit, Unit, T> = createTask(block, onError, onSuccess).executeOnExecutor(executor)

/**
 * Creates a task that runs [block] in the background and reports its result to [onSuccess], or the caught
 * failure to [onError].
 */
fun <T> createTask(
    block: () -> T,
    onError: (t: Throwable) -> Unit,
    onSuccess: (result: T) -> Unit
): AsyncTask<Unit, Unit, T> = object : AsyncTask<Unit, Unit, T>() {
    // Written in doInBackground and read in onPostExecute on the main thread.
    private var failure: Throwable? = null

    override fun doInBackground(vararg params: Unit?): T? {
        return try {
            block()
        } catch (t: Throwable) {
            failure = t
            // onPostExecute looks at [failure] before the result, so this null never reaches
            // onSuccess.
            null
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onPostExecute(result: T?) {
        // onError returns Unit, which is not null, so the elvis branch runs onSuccess only when no
        // failure was caught.
        failure?.let(onError) ?: onSuccess(result as T)
    }
}
