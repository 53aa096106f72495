package app.keystore

/** Told when readers come near or all go away, and when the scan cache fills or empties. */
interface ModeChangeCallback {
    /**
     * onReadersInRange is called when readers come near, and noReadersInRange when all of them
     * have gone away.
     */
    fun onReadersInRange()

    fun noReadersInRange()

    fun onTriggerModeChanged()

    fun onTriggerModeReset()
}
