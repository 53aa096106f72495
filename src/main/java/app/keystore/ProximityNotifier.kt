package app.keystore

/** What the central role tells the mode controller, so that it can switch the peripheral role. */
interface ProximityNotifier {
    fun onStopIdle()

    fun onStopDual()

    fun onStartDual()

    fun onReset()

    fun onStopped()
}
