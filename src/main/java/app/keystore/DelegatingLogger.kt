/*
 * Adapts the SLF4J Logger interface onto BackendFactory. Every trace, debug, info, warn and error
 * overload forwards its message, format arguments or throwable to the matching BackendFactory
 * method. Each call also passes a LogHelper built once from the constructor's name. Markers are
 * accepted but dropped, so a marker call and its plain twin reach BackendFactory the same way. No
 * logging method checks any isXEnabled result itself, so any filtering is left to BackendFactory.
 */
package app.keystore

import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.slf4j.Marker

// Implements Logger - when calling logger.method it will call BackendFactory.method,
// with or without a marker. The isLevelEnabled method asks BackendFactory;
// the marker variants of the level checks always report disabled.
public class DelegatingLogger(
    private val initialName: String,
) : Logger {
    /**
     * Starts equal to initialName and is what getName returns; nothing in this class reassigns it.
     */
    private var name = initialName
    /**
     * One LogHelper per logger instance, passed as the first argument of every forwarded call, so
     * all output from this logger carries the same helper built from initialName.
     */
    private val helper = LogHelper(initialName)
    private val delegate: Logger = LoggerFactory.getLogger(initialName)

    /**
     * One answer for every level: if BackendFactory.isEnable() returns true, trace through error
     * all report enabled; if false, all five report disabled, with no per-level distinction made
     * here.
     */
    private fun isLevelEnabled(): Boolean = BackendFactory.isEnable()

    /**
     * Forwarded without checking isTraceEnabled, so the message is handed to BackendFactory even
     * when isLevelEnabled() would report false.
     */
    override fun trace(msg: String?) {
        BackendFactory.trace(helper, msg)
    }

    override fun trace(
        format: String?,
        arg: Any?,
    ) {
        BackendFactory.trace(helper, format, arg)
    }

    override fun trace(
        format: String?,
        arg1: Any?,
        arg2: Any?,
    ) {
        BackendFactory.trace(helper, format, arg1, arg2)
    }

    /**
     * The spread operator passes each element of arguments as a separate vararg to BackendFactory;
     * without it the whole array would arrive as one argument. For example, trace("{} {} {}", a,
     * b, c) reaches BackendFactory as the helper, the format and three separate values.
     */
    override fun trace(
        format: String?,
        vararg arguments: Any?,
    ) {
        BackendFactory.trace(helper, format, *arguments)
    }

    override fun trace(
        msg: String?,
        t: Throwable?,
    ) {
        BackendFactory.trace(helper, msg, t)
    }

    /**
     * Callers that guard with isTraceEnabled(marker) will therefore skip logging, even though the
     * marker trace overloads below still forward when called directly.
     */
    override fun isTraceEnabled(marker: Marker?): Boolean = false
    /**
     * The marker is ignored; once it reaches BackendFactory, this call cannot be told apart from
     * trace(msg).
     */
    override fun trace(
        marker: Marker?,
        msg: String?,
    ) {
        BackendFactory.trace(helper, msg)
    }

    override fun trace(
        marker: Marker?,
        format: String?,
        arg: Any?,
    ) {
        BackendFactory.trace(helper, format, arg)
    }

    override fun trace(
        marker: Marker?,
        format: String?,
        arg1: Any?,
        arg2: Any?,
    ) {
        BackendFactory.trace(helper, format, arg1, arg2)
    }

    override fun trace(
        marker: Marker?,
        format: String?,
        vararg argArray: Any?,
    ) {
        BackendFactory.trace(helper, format, *argArray)
    }

    override fun trace(
        marker: Marker?,
        msg: String?,
        t: Throwable?,
    ) {
        BackendFactory.trace(helper, msg, t)
    }

    /**
     * Gives the same result as every other plain level check, since all of them go through
     * isLevelEnabled.
     */
    override fun isTraceEnabled(): Boolean = isLevelEnabled()

    override fun isDebugEnabled(marker: Marker?): Boolean = false
    override fun debug(msg: String?) {
        BackendFactory.debug(helper, msg)
    }

    override fun debug(format: String?, arg: Any?) {
        BackendFactory.debug(helper, format, arg)
    }

    override fun debug(format: String?, arg1: Any?, arg2: Any?) {
        BackendFactory.debug(helper, format, arg1, arg2)
    }

    override fun debug(format: String?, vararg arguments: Any?) {
        BackendFactory.debug(helper, format, *arguments)
    }

    override fun debug(msg: String?, t: Throwable?) {
        BackendFactory.debug(helper, msg, t)
    }

    override fun debug(marker: Marker?, msg: String?) {
        BackendFactory.debug(helper, msg)
    }

    override fun debug(marker: Marker?, format: String?, arg: Any?) {
        BackendFactory.debug(helper, format, arg)
    }

    override fun debug(
        marker: Marker?,
        format: String?,
        arg1: Any?,
        arg2: Any?,
    ) {
        BackendFactory.debug(helper, format, arg1, arg2)
    }

    override fun debug(
        marker: Marker?,
        format: String?,
        vararg arguments: Any?,
    ) {
        BackendFactory.debug(helper, format, *arguments)
    }

    override fun debug(
        marker: Marker?,
        msg: String?,
        t: Throwable?,
    ) {
        BackendFactory.debug(helper, msg, t)
    }

    override fun isDebugEnabled(): Boolean = isLevelEnabled()

    /**
     * Returns the name field rather than initialName; both hold the same value because name is
     * never reassigned.
     */
    override fun getName(): String = name

    override fun isInfoEnabled(marker: Marker?): Boolean = false
    override fun info(msg: String?) {
        BackendFactory.info(helper, msg)
    }

    override fun info(format: String?, arg: Any?) {
        BackendFactory.info(helper, format, arg)
    }

    override fun info(format: String?, arg1: Any?, arg2: Any?) {
        BackendFactory.info(helper, format, arg1, arg2)
    }

    override fun info(format: String?, vararg arguments: Any?) {
        BackendFactory.info(helper, format, *arguments)
    }

    override fun info(msg: String?, t: Throwable?) {
        BackendFactory.info(helper, msg, t)
    }

    override fun info(marker: Marker?, msg: String?) {
        BackendFactory.info(helper, msg)
    }

    override fun info(marker: Marker?, format: String?, arg: Any?) {
        BackendFactory.info(helper, format, arg)
    }

    override fun info(
        marker: Marker?,
        format: String?,
        arg1: Any?,
        arg2: Any?,
    ) {
        BackendFactory.info(helper, format, arg1, arg2)
    }

    override fun info(
        marker: Marker?,
        format: String?,
        vararg arguments: Any?,
    ) {
        BackendFactory.info(helper, format, *arguments)
    }

    override fun info(
        marker: Marker?,
        msg: String?,
        t: Throwable?,
    ) {
        BackendFactory.info(helper, msg, t)
    }

    override fun isInfoEnabled(): Boolean = isLevelEnabled()

    /**
     * As with the other levels, isErrorEnabled(marker) is false no matter what BackendFactory
     * reports, while isErrorEnabled() below asks BackendFactory.
     */
    override fun isErrorEnabled(marker: Marker?): Boolean = false
    override fun error(msg: String?) {
        BackendFactory.error(helper, msg)
    }

    override fun error(format: String?, arg: Any?) {
        BackendFactory.error(helper, format, arg)
    }

    override fun error(format: String?, arg1: Any?, arg2: Any?) {
        BackendFactory.error(helper, format, arg1, arg2)
    }

    override fun error(format: String?, vararg arguments: Any?) {
        BackendFactory.error(helper, format, *arguments)
    }

    /**
     * Kotlin picks this overload over error(format, arg) when the second argument's static type is
     * Throwable, so the throwable is forwarded in the exception slot instead of as a format
     * argument.
     */
    override fun error(msg: String?, t: Throwable?) {
        BackendFactory.error(helper, msg, t)
    }

    override fun error(marker: Marker?, msg: String?) {
        BackendFactory.error(helper, msg)
    }

    override fun error(marker: Marker?, format: String?, arg: Any?) {
        BackendFactory.error(helper, format, arg)
    }

    override fun error(
        marker: Marker?,
        format: String?,
        arg1: Any?,
        arg2: Any?,
    ) {
        BackendFactory.error(helper, format, arg1, arg2)
    }

    override fun error(
        marker: Marker?,
        format: String?,
        vararg arguments: Any?,
    ) {
        BackendFactory.error(helper, format, *arguments)
    }

    override fun error(
        marker: Marker?,
        msg: String?,
        t: Throwable?,
    ) {
        BackendFactory.error(helper, msg, t)
    }

    override fun isErrorEnabled(): Boolean = isLevelEnabled()

    override fun warn(msg: String?) {
        BackendFactory.warn(helper, msg)
    }

    override fun warn(format: String?, arg: Any?) {
        BackendFactory.warn(helper, format, arg)
    }

    override fun warn(format: String?, arg1: Any?, arg2: Any?) {
        BackendFactory.warn(helper, format, arg1, arg2)
    }

    override fun warn(format: String?, vararg arguments: Any?) {
        BackendFactory.warn(helper, format, *arguments)
    }

    override fun warn(msg: String?, t: Throwable?) {
        BackendFactory.warn(helper, msg, t)
    }

    /**
     * Sits among the warn methods rather than before them as the other marker checks do, but
     * behaves the same: always false, independent of BackendFactory.
     */
    override fun isWarnEnabled(marker: Marker?): Boolean = false
    override fun warn(marker: Marker?, msg: String?) {
        BackendFactory.warn(helper, msg)
    }

    override fun warn(marker: Marker?, format: String?, arg: Any?) {
        BackendFactory.warn(helper, format, arg)
    }

    override fun warn(
        marker: Marker?,
        format: String?,
        arg1: Any?,
        arg2: Any?,
    ) {
        BackendFactory.warn(helper, format, arg1, arg2)
    }

    override fun warn(
        marker: Marker?,
        format: String?,
        vararg arguments: Any?,
    ) {
        BackendFactory.warn(helper, format, *arguments)
    }

    override fun warn(
        marker: Marker?,
        msg: String?,
        t: Throwable?,
    ) {
        BackendFactory.warn(helper, msg, t)
    }

    /**
     * Last of the five plain checks; like the others it reflects only BackendFactory.isEnable(),
     * so warn cannot be enabled on its own through this class.
     */
    override fun isWarnEnabled(): Boolean = isLevelEnabled()
}
