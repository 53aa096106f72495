package app.keystore

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * CoroutineExceptionHandler that ignores the exception; it only reads the session's error holder.
 */
internal class SessionExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val session: SessionManager,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        errorOf(session).javaClass
    }
}
