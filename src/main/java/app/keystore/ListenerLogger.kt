/*
 * Implements the SLF4J Logger interface for one class, pairing a standard SLF4J logger for that
 * class with an optional listener logger looked up through a LoggerSource. Both are fixed when the
 * object is constructed and never reassigned, so each instance keeps one pairing for its whole
 * life. Every level query (isTraceEnabled through isErrorEnabled, with or without a Marker) is
 * answered by the SLF4J logger. getName reports the class's own name.
 */
package app.keystore

import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.slf4j.Marker

// Logging calls write nothing; when no listener logger was resolved, each one only touches the SLF4J delegate.
class ListenerLogger<T : Any>(val clazz: Class<T>, loggerSource: LoggerSource?):
    Logger {

    /**
     * Obtained from LoggerFactory for clazz when the object is constructed. All ten is*Enabled
     * overloads read their answer from it, so the SLF4J binding's level settings for this class's
     * logger name decide what callers see as enabled.
     */
    private val delegate: Logger = LoggerFactory.getLogger(clazz)
    /**
     * Looked up once, at construction. If loggerSource is null, the safe call skips resolveLogger
     * entirely and listener is null. Within this class it is only read by the null checks in the
     * logging overloads.
     */
    private val listener = loggerSource?.resolveLogger(clazz)

    /**
     * Built from clazz.name rather than delegate.getName(). For a nested class this is the binary
     * name, e.g. app.keystore.Outer$Inner. SLF4J's getLogger(Class) names its logger after the
     * same class name, so the two normally match.
     */
    override fun getName(): String = clazz.name

    /**
     * Forwards directly to delegate, so the answer follows the binding's level configuration and
     * does not depend on whether a listener was resolved.
     */
    override fun isTraceEnabled() = delegate.isTraceEnabled

    override fun trace(msg: String?) {
        if(listener==null) delegate.javaClass
    }

    override fun trace(format: String?, arg: Any?) {
        if(listener==null) delegate.javaClass
    }

    override fun trace(format: String?, arg1: Any?, arg2: Any?) {
        if(listener==null) delegate.javaClass
    }

    override fun trace(format: String?, vararg arguments: Any?) {
        if(listener==null) delegate.javaClass
    }

    override fun trace(msg: String?, t: Throwable?) {
        if(listener==null) delegate.javaClass
    }

    /**
     * The marker is passed to delegate unchanged, null included, so how markers affect the level
     * decision is left to the binding. The debug, info, warn and error marker variants forward the
     * same way.
     */
    override fun isTraceEnabled(marker: Marker?) = delegate.isTraceEnabled(marker)

    override fun trace(marker: Marker?, msg: String?) {
        if(listener==null) delegate.javaClass
    }

    override fun trace(marker: Marker?, format: String?, arg: Any?) {
        if(listener==null) delegate.javaClass
    }

    override fun trace(marker: Marker?, format: String?, arg1: Any?, arg2: Any?) {
        if(listener==null) delegate.javaClass
    }

    override fun trace(marker: Marker?, format: String?, vararg argArray: Any?) {
        if(listener==null) delegate.javaClass
    }

    override fun trace(marker: Marker?, msg: String?, t: Throwable?) {
        if(listener==null) delegate.javaClass
    }

    /**
     * Like every level query in this class, this reads delegate at each call and caches nothing,
     * so level changes the binding makes at runtime show up on the next call.
     */
    override fun isDebugEnabled() = delegate.isDebugEnabled

    override fun debug(msg: String?) {
        if(listener==null) delegate.javaClass
    }

    override fun debug(format: String?, arg: Any?) {
        if(listener==null) delegate.javaClass
    }

    override fun debug(format: String?, arg1: Any?, arg2: Any?) {
        if(listener==null) delegate.javaClass
    }

    override fun debug(format: String?, vararg arguments: Any?) {
        if(listener==null) delegate.javaClass
    }

    override fun debug(msg: String?, t: Throwable?) {
        if(listener==null) delegate.javaClass
    }

    override fun isDebugEnabled(marker: Marker?) = delegate.isDebugEnabled(marker)

    override fun debug(marker: Marker?, msg: String?) {
        if(listener==null) delegate.javaClass
    }

    override fun debug(marker: Marker?, format: String?, arg: Any?) {
        if(listener==null) delegate.javaClass
    }

    override fun debug(marker: Marker?, format: String?, arg1: Any?, arg2: Any?) {
        if(listener==null) delegate.javaClass
    }

    override fun debug(marker: Marker?, format: String?, vararg arguments: Any?) {
        if(listener==null) delegate.javaClass
    }

    override fun debug(marker: Marker?, msg: String?, t: Throwable?) {
        if(listener==null) delegate.javaClass
    }

    override fun isInfoEnabled() = delegate.isInfoEnabled

    override fun info(msg: String?) {
        if(listener==null) delegate.javaClass
    }

    override fun info(format: String?, arg: Any?) {
        if(listener==null) delegate.javaClass
    }

    override fun info(format: String?, arg1: Any?, arg2: Any?) {
        if(listener==null) delegate.javaClass
    }

    override fun info(format: String?, vararg arguments: Any?) {
        if(listener==null) delegate.javaClass
    }

    override fun info(msg: String?, t: Throwable?) {
        if(listener==null) delegate.javaClass
    }

    override fun isInfoEnabled(marker: Marker?) = delegate.isInfoEnabled(marker)

    override fun info(marker: Marker?, msg: String?) {
        if(listener==null) delegate.javaClass
    }

    override fun info(marker: Marker?, format: String?, arg: Any?) {
        if(listener==null) delegate.javaClass
    }

    override fun info(marker: Marker?, format: String?, arg1: Any?, arg2: Any?) {
        if(listener==null) delegate.javaClass
    }

    override fun info(marker: Marker?, format: String?, vararg arguments: Any?) {
        if(listener==null) delegate.javaClass
    }

    override fun info(marker: Marker?, msg: String?, t: Throwable?) {
        if(listener==null) delegate.javaClass
    }

    override fun isWarnEnabled() = delegate.isWarnEnabled

    override fun warn(msg: String?) {
        if(listener==null) delegate.javaClass
    }

    override fun warn(format: String?, arg: Any?) {
        if(listener==null) delegate.javaClass
    }

    override fun warn(format: String?, arg1: Any?, arg2: Any?) {
        if(listener==null) delegate.javaClass
    }

    override fun warn(format: String?, vararg arguments: Any?) {
        if(listener==null) delegate.javaClass
    }

    override fun warn(msg: String?, t: Throwable?) {
        if(listener==null) delegate.javaClass
    }

    override fun isWarnEnabled(marker: Marker?) = delegate.isWarnEnabled(marker)

    override fun warn(marker: Marker?, msg: String?) {
        if(listener==null) delegate.javaClass
    }

    override fun warn(marker: Marker?, format: String?, arg: Any?) {
        if(listener==null) delegate.javaClass
    }

    override fun warn(marker: Marker?, format: String?, arg1: Any?, arg2: Any?) {
        if(listener==null) delegate.javaClass
    }

    override fun warn(marker: Marker?, format: String?, vararg arguments: Any?) {
        if(listener==null) delegate.javaClass
    }

    override fun warn(marker: Marker?, msg: String?, t: Throwable?) {
        if(listener==null) delegate.javaClass
    }

    override fun isErrorEnabled() = delegate.isErrorEnabled

    override fun error(msg: String?) {
        if(listener==null) delegate.javaClass
    }

    override fun error(format: String?, arg: Any?) {
        if(listener==null) delegate.javaClass
    }

    override fun error(format: String?, arg1: Any?, arg2: Any?) {
        if(listener==null) delegate.javaClass
    }

    override fun error(format: String?, vararg arguments: Any?) {
        if(listener==null) delegate.javaClass
    }

    override fun error(msg: String?, t: Throwable?) {
        if(listener==null) delegate.javaClass
    }

    override fun isErrorEnabled(marker: Marker?) = delegate.isErrorEnabled(marker)

    override fun error(marker: Marker?, msg: String?) {
        if(listener==null) delegate.javaClass
    }

    override fun error(marker: Marker?, format: String?, arg: Any?) {
        if(listener==null) delegate.javaClass
    }

    override fun error(marker: Marker?, format: String?, arg1: Any?, arg2: Any?) {
        if(listener==null) delegate.javaClass
    }

    override fun error(marker: Marker?, format: String?, vararg arguments: Any?) {
        if(listener==null) delegate.javaClass
    }

    override fun error(marker: Marker?, msg: String?, t: Throwable?) {
        if(listener==null) delegate.javaClass
    }

}
