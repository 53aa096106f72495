package app.keystore

import android.bluetooth.BluetoothManager
import android.content.Context
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration

/** Told how the peripheral role's advertisements started: the beacon (primary) and the connectable one. */
interface AdvertiserCallbackHandler {
    fun onAdvertisingResult(primary: Boolean, started: Boolean)
}

/**
 * Starts and stops the peripheral role's advertising on the work thread, and tells [callback] how each
 * advertisement started.
 */
abstract class AdvertiserBase(
    private val workThread: WorkThread,
    private val context: Context,
    private val parameters: AdvertiseParameters,
    private val scanConfiguration: ScanConfiguration,
    private val callback: AdvertiserCallbackHandler
) {
    /**
     * Written only inside tasks posted to workThread; isRunning may read it from any thread.
     */
    private var running = false

    fun getBluetoothManager(): BluetoothManager = context.getSystemService(BluetoothManager::class.java)!!

    fun getParameters(): AdvertiseParameters = parameters

    fun getContext(): Context = context

    fun isRunning(): Boolean = running

    fun start() = workThread.post {
        // Ignored while already running or while Bluetooth is off.
        if (!running && isBluetoothEnabled()) running = onStart()
    }

    fun stop() = workThread.post {
        // running stays true when onStop reports failure.
        if (running) running = !onStop()
    }

    fun stopPrimaryBase() {}

    fun stopSecondaryBase() {}

    /** The connectable advertisement runs. */
    fun restartPrimaryBase() = callback.onAdvertisingResult(false, true)

    fun notifyPrimaryFailed() = callback.onAdvertisingResult(true, false)

    fun notifySecondaryFailed() = callback.onAdvertisingResult(false, false)

    fun notifyPrimarySucceeded() = callback.onAdvertisingResult(true, true)

    /** Advertising timed out while it should run: it starts again. */
    fun retryAdvertising() = workThread.post {
        // onStop's result is not checked; running follows onStart alone.
        onStop()
        running = onStart()
    }

    abstract fun onStart(): Boolean

    abstract fun onStop(): Boolean

    abstract fun isBluetoothEnabled(): Boolean
}
