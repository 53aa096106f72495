/*
 * Coordinates the BLE roles for the configured Bluetooth mode: a scanning controller for the
 * central role and a reader session for the peripheral role, both built on the shared monitor
 * holder and work thread. Mode changes arrive through onModeChanged, which tears down, recreates
 * and starts controllers; screen and proximity callbacks then switch the peripheral session on or
 * off in DUAL mode depending on whether NFC card emulation should handle the tap instead.
 * Controllers are lateinit, so every callback checks isInitialized first, because callbacks can
 * arrive before applyMode has created anything.
 */
package app.keystore

import android.content.Context
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.ble.BleSupportHelper
import com.assaabloy.mobilekeys.api.ble.BluetoothMode
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.util.ScreenOnOffReceiver
import com.assaabloy.mobilekeys.api.hce.NfcParameters
import com.assaabloy.mobilekeys.api.hce.NfcSupportHelper
import java.util.concurrent.Semaphore

internal class BleModeController(
    private val context: Context,
    private val scanConfiguration: ScanConfiguration,
    private val workThread: WorkThread,
    private val mobileKeys: MobileKeys,
) : ProximityNotifier, BluetoothModeNotifier.ModeListener, ScreenOnOffReceiver.ScreenOnOffListener {

    data class MonitorHolder(var monitor: FilteredScanner? = null)

    private lateinit var centralController: BleScanController
    private lateinit var peripheralController: BleReaderSession
    private var screenReceiver: ScreenOnOffReceiver? = null
    private var monitorHolder = ResultMonitorHolder()

    /**
     * Read from the scan configuration on every access, so one method can see a different value
     * after the configuration changes.
     */
    private val bluetoothMode: BluetoothMode
        get() = scanConfiguration.bluetoothMode()

    /**
     * Fetched from the API singleton on each access rather than cached, so the attempt flags below
     * always reflect the current reader connection settings.
     */
    val nfcParameters: NfcParameters
        get() = MobileKeysApi.getInstance().getReaderConnectionController().getNfcParameters()

    private val attemptNfc: Boolean
        get() = nfcParameters.attemptNfcPredicate().attemptNfc()

    private val attemptNfcWithScreenOff: Boolean
        get() = nfcParameters.attemptNfcWithScreenOff()

    /**
     * In DUAL mode, the peripheral session starts when the screen goes off only if NFC would
     * normally be tried but is not allowed with the screen off, no reader is already connected,
     * and the central side has seen an enhanced tap reader.
     */
    override fun onScreenOff() {
        if (bluetoothMode != BluetoothMode.DUAL) return
        if (!::peripheralController.isInitialized || !::centralController.isInitialized) return
        if (peripheralController.isReaderConnected) return
        if (!NfcSupportHelper.isNfcHceEnabled(context) || !attemptNfc || attemptNfcWithScreenOff) return
        if (!centralController.hasEnhancedTapReader()) return

        // The session is prepared lazily here, because startMode prepares it only for pure
        // PERIPHERAL mode, never for DUAL.
        if (!peripheralController.isPrepared) {
            peripheralController.prepare(context, scanConfiguration)
        }
        if (!peripheralController.isStopPending) {
            peripheralController.start()
        }
    }

    /**
     * Once the screen is on, NFC can be tried again, so the BLE peripheral session is stopped.
     */
    override fun onScreenOn() {
        if (bluetoothMode != BluetoothMode.DUAL) return
        if (!::peripheralController.isInitialized) return
        if (!NfcSupportHelper.isNfcHceEnabled(context) || !attemptNfc) return

        peripheralController.stopWithCallback()
    }

    override fun onStopIdle() {}

    override fun onStopDual() {
        if (bluetoothMode != BluetoothMode.DUAL) return
        if (!::peripheralController.isInitialized) return
        if (peripheralController.isReaderConnected) return
        // Returns when NFC is expected to handle the tap: card emulation enabled, NFC attempted,
        // and either screen-off NFC allowed or NFC currently available. The peripheral then starts
        // only as a fallback.
        if (NfcSupportHelper.isNfcHceEnabled(context) && attemptNfc && (attemptNfcWithScreenOff || isNfcAvailable(context))) return

        if (!peripheralController.isPrepared) {
            peripheralController.prepare(context, scanConfiguration)
        }
        if (!peripheralController.isStopPending) {
            peripheralController.start()
        }
    }

    override fun onStartDual() {
        if (bluetoothMode != BluetoothMode.DUAL) return
        if (!::peripheralController.isInitialized) return
        if (peripheralController.isReaderConnected) return

        peripheralController.stopWithCallback()
    }

    override fun onReset() {}

    override fun onCleared() {}

    override fun onModeChanged(oldMode: BluetoothMode, newMode: BluetoothMode) {
        if (oldMode == newMode) return

        // Going from CENTRAL to DUAL keeps the existing central controller and builds only the
        // peripheral side; it is started on the work thread only when card emulation is off, BLE
        // is on and an enhanced tap reader has been seen. releaseMode with PERIPHERAL takes the
        // non-central branch and calls start.
        if (oldMode == BluetoothMode.CENTRAL && newMode == BluetoothMode.DUAL) {
            applyMode(BluetoothMode.PERIPHERAL)
            workThread.post {
                if (!NfcSupportHelper.isNfcHceEnabled(context) && BleSupportHelper.isBleEnabled(context) &&
                    ::centralController.isInitialized && centralController.hasEnhancedTapReader()
                ) {
                    startMode(BluetoothMode.PERIPHERAL)
                    releaseMode(BluetoothMode.PERIPHERAL, false)
                }
            }
        } else if (oldMode == BluetoothMode.DUAL && newMode == BluetoothMode.CENTRAL) {
            // Going from DUAL to CENTRAL removes only the peripheral role and keeps the
            // configuration listener registered.
            releaseModeWithTeardown(BluetoothMode.PERIPHERAL, false)
        } else {
            // Any other change fully tears down the old mode, builds and starts controllers for
            // the current mode, then releases it again through refreshModes.
            releaseModeWithTeardown(oldMode)
            restartModes()
            refreshModes()
        }
    }

    override fun onStopped() {
        if (bluetoothMode.central && ::centralController.isInitialized) {
            centralController.startRetryLoop()
        }
        if (bluetoothMode.peripheral && ::peripheralController.isInitialized) {
            if (bluetoothMode == BluetoothMode.DUAL) {
                peripheralController.stopWithCallback()
            } else {
                peripheralController.stop()
            }
        }
    }

    /**
     * For a mode with the central role, only the central controller is touched; the peripheral
     * session is started only for a mode without it.
     */
    fun releaseMode(
        mode: BluetoothMode = bluetoothMode,
        unregisterListener: Boolean = true,
    ) {
        if (unregisterListener) {
            scanConfiguration.clearListener()
        }
        if (mode.central) {
            if (::centralController.isInitialized) {
                centralController.stopScanningWhenIdle()
            }
        } else {
            if (::peripheralController.isInitialized) {
                peripheralController.start()
            }
        }
    }

    fun releaseModeWithTeardown(
        mode: BluetoothMode = bluetoothMode,
        unregisterConfigurationListener: Boolean = true,
        teardownCompletion: (() -> Unit)? = null,
    ) {
        screenReceiver?.unRegister()
        if (unregisterConfigurationListener) {
            scanConfiguration.clearListener()
        }

        // One permit per role being torn down; the completion waits until all of them are released.
        val permits = listOf(mode.peripheral, mode.central).count { it }
        // With both roles this is 2 permits; each role taken first holds one until its stop
        // callback releases it, and a role whose controller was never created takes nothing, so
        // its permit stays free.
        val semaphore = Semaphore(permits)

        if (mode.central && ::centralController.isInitialized) {
            semaphore.acquire()
            centralController.stopScanningInternal { semaphore.release() }
        }
        if (mode.peripheral && ::peripheralController.isInitialized) {
            semaphore.acquire()
            peripheralController.stopWithCallback { semaphore.release() }
        }

        if (teardownCompletion != null) {
            execute({
                // Blocks until every permit is back, meaning all stop callbacks have fired, then
                // posts the completion to the work thread. With no roles, permits is 0 and this
                // returns at once.
                semaphore.acquire(permits)
                workThread.post { teardownCompletion() }
            }, {}, {})
        }
    }

    fun restartModes() {
        applyMode(bluetoothMode)
        startMode(mode = bluetoothMode)
    }

    /**
     * Each call replaces the controllers for the given roles with new instances; the ones they
     * replace should already be torn down. The screen receiver is only registered while the
     * configured mode is DUAL.
     */
    fun applyMode(bleMode: BluetoothMode) {
        if (bleMode.central) {
            centralController = createCentralController(workThread, mobileKeys)
        }
        if (bleMode.peripheral) {
            peripheralController = createPeripheralController(workThread, mobileKeys)
            if (bluetoothMode == BluetoothMode.DUAL) {
                screenReceiver = ScreenOnOffReceiver(this, context).apply { register() }
            }
        }
    }

    fun createCentralController(workThread: WorkThread, keys: MobileKeys): BleScanController {
        return BleScanController(
            workThread = workThread,
            proximityNotifier = this,
            bleScannerBridge = PlatformScannerBridge(),
            gattClientFactory = PlatformGattClientFactory(),
            profileFactory = ReaderPacketProfileFactory(false),
            apduChannel = SeosReaderChannel(keys, ChannelType.DEFAULT_CHANNEL),
            monitorHolder = monitorHolder,
        )
    }

    fun createPeripheralController(workThread: WorkThread, keys: MobileKeys): BleReaderSession {
        return BleReaderSession(
            workThread = workThread,
            readerListener = ReaderListener(),
            profileFactory = ReaderPacketProfileFactory(false),
            mobileKeysChannel = SeosReaderChannel(keys, ChannelType.DEFAULT_CHANNEL),
            monitorHolder = monitorHolder,
        )
    }

    fun startMode(mode: BluetoothMode) {
        if (mode.central && ::centralController.isInitialized) {
            centralController.startScan(context, scanConfiguration)
            centralController.startRetryLoop()
        }
        // In DUAL mode, the peripheral is not prepared here; the screen and proximity callbacks do
        // that when BLE has to stand in for NFC.
        if (mode.peripheral && mode == BluetoothMode.PERIPHERAL) {
            if (::peripheralController.isInitialized) {
                peripheralController.prepare(context, scanConfiguration)
            }
        }
    }

    /**
     * Unregisters the configuration listener in addition to releasing the current mode.
     */
    fun refreshModes() {
        releaseMode(bluetoothMode, true)
    }
}
