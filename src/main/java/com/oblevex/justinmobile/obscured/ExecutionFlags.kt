package com.oblevex.justinmobile.obscured

/**
 * The flags of one flow execution.
 */
internal class ExecutionFlags {
    /**
     * Starts inactive: KeyTransferOperation ignores every event until setActive(true).
     */
    private var active = false
    private var autoRetry = false
    private var connected = false

    fun setActive(value: Boolean) {
        active = value
    }

    fun isActive(): Boolean = active

    fun setAutoRetry(value: Boolean) {
        autoRetry = value
    }

    fun setConnected(value: Boolean) {
        connected = value
    }

    fun isConnected(): Boolean = connected

    /**
     * An execution runs from its start until it is finished or cancelled, that is while it is active.
     */
    fun isRunning(): Boolean = active
}
