/*
 * Each method passes a single call through, and there are five overloads per level to match
 * SLF4J's own, so the caller's argument shapes pick the overload and SLF4J does the formatting and
 * filtering.
 */
package app.keystore

/**
 * The backend of [DelegatingLogger]: each call goes to the SLF4J logger that the [LogHelper] holds,
 * which decides by its own level whether the line is written.
 */
object BackendFactory {
    /**
     * This always returns true, so callers gate nothing here; the only level check is in the SLF4J
     * logger.
     */
    fun isEnable(): Boolean = true

    fun trace(helper: LogHelper, msg: String?) = helper.logger.trace(msg)
    /**
     * SLF4J puts arg in place of the first {} only when trace is enabled, so arg's toString is not
     * called otherwise.
     */
    fun trace(helper: LogHelper, format: String?, arg: Any?) = helper.logger.trace(format, arg)
    /**
     * The placeholders are filled in order: "a={} b={}" with 1 and 2 gives "a=1 b=2".
     */
    fun trace(helper: LogHelper, format: String?, arg1: Any?, arg2: Any?) = helper.logger.trace(format, arg1, arg2)
    /**
     * The spread operator hands the array over as SLF4J's varargs; without it, the whole array
     * would become one argument.
     */
    fun trace(helper: LogHelper, format: String?, vararg arguments: Any?) = helper.logger.trace(format, *arguments)
    /**
     * A Throwable's static type picks SLF4J's overload that logs its stack trace instead of
     * filling a {} with it.
     */
    fun trace(helper: LogHelper, msg: String?, t: Throwable?) = helper.logger.trace(msg, t)

    fun debug(helper: LogHelper, msg: String?) = helper.logger.debug(msg)
    fun debug(helper: LogHelper, format: String?, arg: Any?) = helper.logger.debug(format, arg)
    fun debug(helper: LogHelper, format: String?, arg1: Any?, arg2: Any?) = helper.logger.debug(format, arg1, arg2)
    fun debug(helper: LogHelper, format: String?, vararg arguments: Any?) = helper.logger.debug(format, *arguments)
    fun debug(helper: LogHelper, msg: String?, t: Throwable?) = helper.logger.debug(msg, t)

    fun info(helper: LogHelper, msg: String?) = helper.logger.info(msg)
    fun info(helper: LogHelper, format: String?, arg: Any?) = helper.logger.info(format, arg)
    fun info(helper: LogHelper, format: String?, arg1: Any?, arg2: Any?) = helper.logger.info(format, arg1, arg2)
    fun info(helper: LogHelper, format: String?, vararg arguments: Any?) = helper.logger.info(format, *arguments)
    fun info(helper: LogHelper, msg: String?, t: Throwable?) = helper.logger.info(msg, t)

    fun warn(helper: LogHelper, msg: String?) = helper.logger.warn(msg)
    fun warn(helper: LogHelper, format: String?, arg: Any?) = helper.logger.warn(format, arg)
    fun warn(helper: LogHelper, format: String?, arg1: Any?, arg2: Any?) = helper.logger.warn(format, arg1, arg2)
    fun warn(helper: LogHelper, format: String?, vararg arguments: Any?) = helper.logger.warn(format, *arguments)
    fun warn(helper: LogHelper, msg: String?, t: Throwable?) = helper.logger.warn(msg, t)

    fun error(helper: LogHelper, msg: String?) = helper.logger.error(msg)
    fun error(helper: LogHelper, format: String?, arg: Any?) = helper.logger.error(format, arg)
    fun error(helper: LogHelper, format: String?, arg1: Any?, arg2: Any?) = helper.logger.error(format, arg1, arg2)
    /**
     * As with trace, SLF4J takes a Throwable left over as the last element as the exception to
     * log.
     */
    fun error(helper: LogHelper, format: String?, vararg arguments: Any?) = helper.logger.error(format, *arguments)
    fun error(helper: LogHelper, msg: String?, t: Throwable?) = helper.logger.error(msg, t)
}
