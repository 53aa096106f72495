package app.keystore

/** Starts a delegate that is looked up at run time. */
interface DynamicGuards {
    /**
     * The delegate is looked up when this is called, not earlier.
     */
    fun launchDelegate()
}
