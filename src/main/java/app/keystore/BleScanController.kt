/*
 * Runs BLE scanning for lock readers and opens a chosen reader, and receives the callbacks from
 * the scanner, the GATT client and the reader session. startScan builds a ScanSession on the work
 * thread. Scan results go into the result monitor and the opening trigger mediator, which picks a
 * network or BLE route. A BLE route acquires the shared mobile keys session, connects the GATT
 * client and records the action in pendingAction. Connection outcomes update the session report
 * and the trigger and are broadcast as opening events; failure, timeout and disconnect release the
 * session and then resume scanning or finish a deferred stop. Almost all work is posted to
 * workThread, and session must be set before any callback reads it.
 */
package app.keystore

import android.content.Context
import android.content.IntentFilter
import android.net.Uri
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.R
import com.assaabloy.mobilekeys.api.ReaderConnectionController
import com.assaabloy.mobilekeys.api.ble.BleScanner
import com.assaabloy.mobilekeys.api.ble.BleSessionReport
import com.assaabloy.mobilekeys.api.ble.BleSupportHelper
import com.assaabloy.mobilekeys.api.ble.NetworkTriggerHelper
import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerMediator
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.ble.ReaderVisibilityEvent
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.ScanStateEvent
import com.assaabloy.mobilekeys.api.ble.SessionState
import com.assaabloy.mobilekeys.api.ble.SignalFilterCreator
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.Locale
import java.util.Objects
import org.slf4j.Logger

/**
 * One object plays every listener role, so each callback shares the same session, sessionReport
 * and pendingAction state, all touched from workThread.
 */
class BleScanController(
    private val workThread: WorkThread,
    private val proximityNotifier: ProximityNotifier,
    private val bleScannerBridge: BleScannerBridge,
    private val gattClientFactory: GattClientFactory,
    private val profileFactory: CommunicationProfileFactory,
    private val apduChannel: ApduChannel,
    private val monitorHolder: ResultMonitorHolder
) : ScanListener, BleScanner, ClientCallback, ReaderSessionListener, ModeChangeCallback, DeviceScanListener, ReaderConnectionListener {

    /**
     * Completion saved by doStop when a stop has to wait for the session to be released; the later
     * doStop runs it and clears it.
     */
    private var shutdownCallback: (() -> Unit)? = null
    /**
     * Filled by refreshTimestamp before scanning resumes and passed to reportUnlock as the session
     * start time.
     */
    private var timestamp: Long = 0L
    /**
     * Assigned only in handleTriggerAction, once per connection attempt; a report callback such as
     * onScanReceived or onConnected that arrives before the first attempt throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sessionReport: BleSessionReport
    /**
     * Set only after gattClient.connect succeeds; the connection callbacks read the reader,
     * address and opening type from it, passing nulls while it is unset.
     */
    private var pendingAction: OpeningTriggerAction? = null
    /**
     * Assigned at the end of createSessionAndStart; stopScanningInternal checks isInitialized
     * because a stop can arrive before the first session exists.
     */
    lateinit var session: ScanSession
    /**
     * Set by doStop when it finds the session held; scheduleRetry reads it to choose between
     * finishing the stop and resuming the scan.
     */
    private var isShutDownRequested = false
    private val logger: Logger = LoggerProvider.getLogger(BleScanController::class.java)

    val mobileKeys: MobileKeys
        get() = MobileKeysApi.getInstance().mobileKeys

    /**
     * The cast throws ClassCastException if the API returns a MobileKeys of another
     * implementation; modeController below has the same requirement.
     */
    private val mobileKeysSession: MobileKeysSession
        get() = (mobileKeys as MobileKeysSessionAdapter).session

    val modeController: SdkApi
        get() = (mobileKeys as MobileKeysAdapter).modeHandler

    val isScanActive: Boolean
        get() = session.centralManager.isScanActive

    override fun getScanConfiguration(): ScanConfiguration {
        return session.scanConfiguration
    }

    override fun listReaders(): List<Reader> {
        // Returns the monitor's current readers in its sorted order, which the network and BLE
        // openings both rely on for candidates.
        return session.resultMonitor.getSortedEntries()
    }

    /**
     * The three connection callbacks wrap their arguments in an OpeningEvent variant and broadcast
     * it through dispatchEvent; their nullable reader and type usually come from pendingAction.
     */
    override fun onReaderConnectionClosed(reader: Reader?, openingResult: OpeningResult) {
        val event = OpeningEvent.create(reader, openingResult)
        dispatchEvent(event)
    }

    override fun onReaderConnectionFailed(reader: Reader?, openingType: OpeningType?, status: OpeningStatus) {
        val event = OpeningEvent.createFailed(reader, openingType, status)
        dispatchEvent(event)
    }

    override fun onReaderConnectionOpened(reader: Reader?, openingType: OpeningType) {
        val event = OpeningEvent.createOpened(reader, openingType)
        dispatchEvent(event)
    }

    /**
     * The busy check here runs on the caller's thread; handleTriggerAction checks again on
     * workThread, because a connection may start in between.
     */
    override fun open(reader: Reader, openingType: OpeningType) {
        if (shouldOpenReader(reader)) {
            workThread.post { openReaderAction(this, reader, openingType) }
        }
    }

    /**
     * Unlike open, nothing is checked before posting; the BLE fallback inside openNetworkOrBle
     * goes back through open and its busy check.
     */
    override fun openNetwork(reader: Reader, openingType: OpeningType, fallbackToBle: Boolean) {
        workThread.post { openNetworkOrBle(this, reader, fallbackToBle, openingType) }
    }

    /**
     * Mirrors onScanStarted: stops the monitor's cleanup timer and the trigger mediator, then
     * broadcasts the stopped state.
     */
    override fun onScanStopped() {
        session.resultMonitor.stopCleanupTimer()
        session.openingTriggerMediator.stop()
        EventBroadcaster.getInstance(session.context).dispatch(ScanStateEvent.scanningStopped())
    }

    /**
     * Records outgoing packet bytes in the current session report.
     */
    override fun onScanReceived(packet: ByteArray) {
        sessionReport.sendingFragment(packet)
    }

    /**
     * Results are dropped while the scanner is stopping, after doStop marked the session shut
     * down, or with Bluetooth off. Each accepted record updates the monitor, but the trigger is
     * consulted only when no GATT connection is open. Example: route NETWORK_WITH_BLE_FALLBACK
     * calls openNetwork with fallback true, NETWORK with false, BLE with a busy reader finishes
     * the trigger session as BUSY, and any other route does nothing.
     */
    override fun onScanResult(scanRecord: BleScanRecord) {
        if (!session.centralManager.isStopping && !session.isShutDown && BleSupportHelper.isBleEnabled(session.context)) {
            val connected = session.gattClient.isConnected
            val reader = session.resultMonitor.addOrUpdate(scanRecord)
            if (!connected) {
                val triggerResult = session.openingTriggerMediator.onScanReceivedInternal(session.context, reader)
                val route = triggerResult.route
                val action = triggerResult.action
                val networkRoutes = arrayOf(OpeningRoute.NETWORK, OpeningRoute.NETWORK_WITH_BLE_FALLBACK)
                if (ArrayUtils.isAnyOf(route, networkRoutes)) {
                    val openingType = action.openingType()
                    openNetwork(reader, openingType, route == OpeningRoute.NETWORK_WITH_BLE_FALLBACK)
                } else if (route == OpeningRoute.BLE) {
                    // A BLE route starts a connection directly on this thread through
                    // handleTriggerAction instead of posting it as open does.
                    if (!isReaderBusy(reader)) {
                        handleTriggerAction(action)
                    } else {
                        session.openingTriggerMediator.sessionFinished(action.readerAddress, OpeningStatus.BUSY, action.openingType())
                    }
                }
                return
            }
        }
        logger.javaClass
    }

    /**
     * Returns false at once unless the reader supports network opening and a network is available.
     * Otherwise it builds the reader URI from the scheme string resource, a string from
     * StringDecoder and the reader's network address, and returns the synchronous result, which
     * blocks the calling thread.
     */
    private fun tryOpenViaNetwork(reader: Reader): Boolean {
        if (reader.isNetworkSupported && NetworkTriggerHelper.isNetworkAvailable(session.context)) {
            val readerConnectionController: ReaderConnectionController = MobileKeysApi.getInstance().readerConnectionController
            val readerUri = Uri.parse(
                session.context.getString(R.string.networkreaderscheme) +
                    StringDecoder.decode("", (XorKeySourceC.value() xor 0x7f185eb5).toChar(), (XorKeySourceB.value() xor 0x9c699735.toInt()).toChar()) +
                    reader.networkAddress()
            )
            return (readerConnectionController as ReaderControllerImpl).networkReaderController
                .openNetworkReaderSynchronous(readerUri)
        }
        return false
    }

    /**
     * Restarts the cleanup timer and the trigger mediator before broadcasting, so listeners see
     * scanning started only once both are running.
     */
    override fun onScanStarted() {
        session.resultMonitor.restartCleanupTimer()
        session.openingTriggerMediator.start()
        EventBroadcaster.getInstance(session.context).dispatch(ScanStateEvent.scanningStarted())
    }

    /**
     * Readers in range stop the notifier's dual mode and noReadersInRange below starts it again;
     * the mediator and central manager are told first in both cases.
     */
    override fun onReadersInRange() {
        session.openingTriggerMediator.readersInRange()
        session.centralManager.onReadersInRange()
        proximityNotifier.onStopDual()
    }

    override fun noReadersInRange() {
        session.openingTriggerMediator.noReadersInRange()
        session.centralManager.noReadersInRange()
        proximityNotifier.onStartDual()
    }

    /**
     * Mode changes only reach the proximity notifier; the scan itself is left as it is.
     */
    override fun onTriggerModeChanged() {
        proximityNotifier.onStopIdle()
    }

    override fun onTriggerModeReset() {
        proximityNotifier.onReset()
    }

    override fun onScanStatusChanged(status: Int) {}

    override fun onScanCycleCompleted() {}

    /**
     * Records how many attempts the connection took; returning true accepts every connection.
     */
    override fun onConnected(device: BlePeripheral?, connectionAttempts: Int): Boolean {
        sessionReport.onConnect(connectionAttempts)
        return true
    }

    /**
     * Records the disconnect state, then scheduleRetry releases the session and resumes or stops
     * scanning.
     */
    override fun onDisconnected(device: BlePeripheral?, state: SessionState) {
        DeviceAddresses.addressOf(device)
        state.name
        logger.javaClass
        sessionReport.onDisconnect(state)
        scheduleRetry()
    }

    /**
     * Order: broadcast a BLUETOOTH_COMMUNICATION_FAILED event, record disconnect and close in the
     * report, report the unlock attempt with timestamp, finish the trigger session for this
     * address, then release through scheduleRetry.
     */
    override fun onFailed(device: BlePeripheral?, sessionState: SessionState) {
        val address = DeviceAddresses.addressOf(device)
        sessionState.name
        logger.javaClass
        val reader = device as Reader
        val status = OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED
        onReaderConnectionFailed(reader, pendingAction?.openingType(), status)
        sessionReport.onDisconnect(sessionState)
        sessionReport.onClose(status)
        session.unlockEventReporter.reportUnlock(sessionReport, timestamp)
        val trigger: OpeningTrigger = session.openingTriggerMediator
        trigger.sessionFinished(address, status, pendingAction?.openingType())
        scheduleRetry()
    }

    /**
     * CLOSED closes the report; any other state is logged under a readable name made of the first
     * letter in upper case and the rest in lower case, so a name such as AB gives A then b, with
     * one substring of the rest replaced.
     */
    override fun onStateChanged(state: SessionState) {
        if (state == SessionState.CLOSED) {
            sessionReport.onClose()
        } else {
            val firstLetter = state.name.substring(0, 1).uppercase(Locale.ROOT)
            val rest = state.name.lowercase(Locale.ROOT).substring(1)
            val readableName = firstLetter + rest.replace(
                StringDecoder.decode("", (XorKeySourceB.value() xor 0x9c699777.toInt()).toChar(), (XorKeySourceA.value() xor 0x7563f).toChar()),
                StringDecoder.decodeFirst("", (XorKeySourceD.value() xor 0xe746d21f.toInt()).toChar(), (XorKeySourceD.value() xor 0xe746d253.toInt()).toChar(), (XorKeySourceC.value() xor 0x7f185ee0).toChar())
            )
            sessionReport.logEvent(
                String.format(
                    StringDecoder.decodeFirst("", (XorKeySourceA.value() xor 0x75639).toChar(), (XorKeySourceD.value() xor 0xe746d228.toInt()).toChar(), (XorKeySourceB.value() xor 0x9c699733.toInt()).toChar()),
                    readableName
                )
            )
        }
    }

    /**
     * Incoming packet bytes go to the same report that onScanReceived writes outgoing ones to.
     */
    override fun onFragmentReceived(packet: ByteArray) {
        sessionReport.fragmentReceived(packet)
    }

    /**
     * Visibility callbacks cast the peripheral to Reader, so the scanner must report Reader
     * instances, then broadcast the matching event.
     */
    override fun onReaderAppeared(reader: BlePeripheral) {
        val event = ReaderVisibilityEvent.readerAppeared(reader as Reader)
        dispatchEvent(event)
    }

    override fun onReaderDisappeared(reader: BlePeripheral) {
        val event = ReaderVisibilityEvent.readerDisappeared(reader as Reader)
        dispatchEvent(event)
    }

    override fun onReaderUpdated(reader: BlePeripheral) {
        val event = ReaderVisibilityEvent.readerUpdated(reader as Reader)
        dispatchEvent(event)
    }

    /**
     * Order: record the EOT, disconnect, report the unlock, then finish the trigger session with
     * the status the report derived. A SUCCESS status is broadcast as a closed connection carrying
     * the EOT status data; any other status is broadcast as a failure. The session is not released
     * here.
     */
    override fun onEotReceived(disconnectCode: ByteArray) {
        val eot = EotMessage(disconnectCode)
        sessionReport.onEotReceived(eot)
        session.gattClient.disconnect()
        session.unlockEventReporter.reportUnlock(sessionReport, timestamp)
        val trigger: OpeningTrigger = session.openingTriggerMediator
        val readerAddress = pendingAction?.readerAddress
        val openingStatus = sessionReport.openingStatus
        trigger.sessionFinished(readerAddress, openingStatus, pendingAction?.openingType())
        if (eot.status == OpeningStatus.SUCCESS) {
            onReaderConnectionClosed(
                pendingAction?.reader(),
                OpeningResult(eot.status, eot.statusData, pendingAction?.openingType())
            )
        } else {
            val reader = pendingAction?.reader()
            val openingType = pendingAction?.openingType()
            onReaderConnectionFailed(reader, openingType, eot.status)
        }
    }

    /**
     * Disconnects and also closes the client, broadcasts TIMED_OUT for the pending action, then
     * releases through scheduleRetry.
     */
    override fun onTimeoutReceived(type: TimeoutType, interval: Long) {
        sessionReport.onTimeout(type)
        session.gattClient.disconnect()
        session.gattClient.close()
        onReaderConnectionFailed(pendingAction?.reader(), pendingAction?.openingType(), OpeningStatus.TIMED_OUT)
        logger.javaClass
        scheduleRetry()
    }

    override fun getReaderConnectionListener(): BleScanController = this

    /**
     * The broadcaster is looked up from the session context on every call, so a session must
     * exist.
     */
    private fun dispatchEvent(event: Any) {
        val broadcaster = EventBroadcaster.getInstance(session.context)
        broadcaster.dispatch(event)
    }

    /**
     * The controller is passed twice, once for each listener role FilteredScanner takes.
     */
    fun createResultMonitor(configuration: ScanConfiguration, executor: WorkThread, creator: SignalFilterCreator): FilteredScanner {
        return FilteredScanner(configuration, executor, this, this, creator)
    }

    /**
     * False when the monitor holds no readers.
     */
    fun hasEnhancedTapReader(): Boolean {
        return session.resultMonitor.getSortedEntries().any { it.isEnhancedTapSupported }
    }

    /**
     * The session exists only after the posted task runs, so calls right after this one may still
     * find it unset.
     */
    fun startScan(context: Context, scanConfiguration: ScanConfiguration) {
        workThread.post { createSessionAndStart(this, context, scanConfiguration) }
    }

    fun stopScanningWhenIdle() {
        workThread.post { stopScanIfIdle(this) }
    }

    /**
     * When called from another thread, the central manager is marked busy at once instead of after
     * the posted task starts; doStop clears the flag only when it actually tears down, so a
     * deferred stop leaves it set.
     */
    fun stopScanningInternal(completion: (() -> Unit)? = null) {
        if (!workThread.isCurrentThread && this::session.isInitialized) {
            session.centralManager.setBusy(true)
        }
        workThread.post { doStop(this, completion) }
    }

    /**
     * Posts refreshTimestamp, which restarts scanning only if it is not already active.
     */
    fun startRetryLoop() {
        workThread.post { refreshTimestamp(this) }
    }

    /**
     * The release comes first so that a stop requested during the connection no longer finds the
     * session held. Example: a stop during a connection sets isShutDownRequested; on disconnect,
     * this releases, calls stopScanningInternal, and doStop then tears down and runs the saved
     * callback.
     */
    private fun scheduleRetry() {
        mobileKeysSession.release(this)
        if (isShutDownRequested) {
            stopScanningInternal()
        } else {
            startRetryLoop()
        }
    }

    /**
     * Fails with BUSY when another holder owns the mobile keys session. After a successful connect
     * it returns still holding the session until a disconnect, failure or timeout releases it. A
     * failed connect starts the retry loop, and both a failed connect and a busy reader release
     * the session at the end.
     */
    private fun handleTriggerAction(action: OpeningTriggerAction) {
        Objects.toString(action.action())
        Objects.toString(action.openingType())
        logger.javaClass
        if (!mobileKeysSession.tryAcquire(this)) {
            logger.javaClass
            onReaderConnectionFailed(action.reader(), action.openingType(), OpeningStatus.BUSY)
            return
        }
        val reader = action.reader()
        if (shouldOpenReader(reader)) {
            // The scan configuration decides whether scanning pauses for the length of the
            // connection.
            if (session.scanConfiguration.connectingToReaderStopsScanning()) {
                session.centralManager.stopScanning()
            } else {
                logger.javaClass
            }
            sessionReport = BleSessionReport(action)
            // A new reader session from the profile factory is made for each attempt and handed to
            // connect.
            val readerSession = profileFactory.create(getScanConfiguration().readerConnectionParams, this, workThread, apduChannel)
            val gattClient = session.gattClient
            if (gattClient.connect(reader, readerSession)) {
                pendingAction = action
                session.unlockEventReporter.startConnection()
                val openingType = action.openingType()
                onReaderConnectionOpened(reader, openingType)
                return
            }
            startRetryLoop()
        }
        mobileKeysSession.release(this)
    }

    private fun shouldOpenReader(reader: Reader): Boolean = !isReaderBusy(reader)

    /**
     * Busy is judged from the GATT client alone: false when its peripheral is not a Reader (null
     * included), otherwise whether it is connected.
     */
    private fun isReaderBusy(reader: Reader): Boolean {
        val currentDevice = session.gattClient.peripheral
        if ((currentDevice as? Reader) == null) {
            return false
        }
        val connected = session.gattClient.isConnected
        if (connected) {
            logger.javaClass
        }
        return connected
    }

    companion object {
        private val TAG = StringDecoder.decodeFirst("", (XorKeySourceA.value() xor 0x75607).toChar(), (XorKeySourceD.value() xor 0xe746d2c4.toInt()).toChar(), (XorKeySourceD.value() xor 0xe746d24c.toInt()).toChar())

        // Stores the value of a reflectively resolved method as the session timestamp, then resumes scanning.
        private fun refreshTimestamp(controller: BleScanController) {
            // When scanning is already active nothing happens and timestamp keeps its value.
            if (!controller.isScanActive) {
                controller.logger.javaClass
                // The class and the no-argument method are looked up by decoded names; invoke with
                // a null receiver needs the method to be static.
                val method: Method = Class.forName(StringDecoder.decodeFirst("", (XorKeySourceB.value() xor 0x9c6997f5.toInt()).toChar(), (XorKeySourceA.value() xor 0x75681).toChar(), (XorKeySourceB.value() xor 0x9c699734.toInt()).toChar()))
                    .getMethod(StringDecoder.decodeFirst("", (XorKeySourceC.value() xor 0x7f185e0a).toChar(), (XorKeySourceD.value() xor 0xe746d21a.toInt()).toChar(), (XorKeySourceC.value() xor 0x7f185ee6).toChar()))
                // Unwrapping InvocationTargetException rethrows the method's own exception, and a
                // result that is not a boxed Long fails the cast.
                val result = try {
                    method.invoke(null)
                } catch (e: InvocationTargetException) {
                    throw e.cause!!
                }
                controller.timestamp = result as Long
                controller.session.centralManager.startScanning()
            }
        }

        /**
         * Builds every piece of a new session; controller.session is assigned only at the end, so
         * nothing called earlier here may read it.
         */
        private fun createSessionAndStart(controller: BleScanController, context: Context, configuration: ScanConfiguration) {
            val deviceAdaptions = DeviceMatcher()
            val gattClient = controller.gattClientFactory.createGattClient(
                context,
                controller.workThread,
                configuration.lockServiceCodeUuids(),
                controller,
                configuration.readerConnectionParams,
                // A known model gets its connection priority as soon as connecting starts.
                if (deviceAdaptions.checkDevice() == DeviceCheck.Result.MATCHED) ConnectionOptions.Mode.PRIORITY_ON_CONNECTING
                else ConnectionOptions.Mode.PRIORITY_ON_CONNECTED
            )
            // The root trigger registers the controller before the session exists.
            configuration.rootOpeningTrigger.create(controller)
            val workThread = controller.workThread
            val signalFilterCreator = configuration.readerScanningParams.signalFilterCreator
            val resultMonitor = controller.createResultMonitor(configuration, workThread, signalFilterCreator)
            val rootOpeningTrigger = configuration.rootOpeningTrigger
            val modeController = controller.modeController
            val unlockEventReporter = EventReporter(modeController)
            // The central manager is initialized before the session that holds it is published.
            val centralManager = controller.bleScannerBridge.createCentralManager(context, controller.workThread, controller, configuration)
            centralManager.initialize()
            controller.session = ScanSession(deviceAdaptions, context, resultMonitor, rootOpeningTrigger, unlockEventReporter, configuration, centralManager, gattClient)
            val action = StringDecoder.decode("", (XorKeySourceD.value() xor 0xe746d2f7.toInt()).toChar(), (XorKeySourceB.value() xor 0x9c699732.toInt()).toChar())
            IntentFilter(action)
                .addAction(StringDecoder.decodeFirst("", (XorKeySourceB.value() xor 0x9c699742.toInt()).toChar(), (XorKeySourceC.value() xor 0x7f185e13).toChar(), (XorKeySourceC.value() xor 0x7f185ee4).toChar()))
            // The monitor holder gets the new monitor only after session is set; doStop later sets
            // it back to null.
            controller.monitorHolder.updateResultMonitor(controller.session.resultMonitor)
            controller.logger.javaClass
        }

        /**
         * Idle scanning stops only while no reader connection is open.
         */
        private fun stopScanIfIdle(controller: BleScanController) {
            if (!controller.session.gattClient.isConnected) {
                controller.session.centralManager.stopIdleScan()
            }
        }

        /**
         * Example: with fallbackToBle false, a failed or unavailable network opening ends silently
         * with no event.
         */
        private fun openNetworkOrBle(controller: BleScanController, reader: Reader, fallbackToBle: Boolean, openingType: OpeningType) {
            if (!controller.tryOpenViaNetwork(reader) && fallbackToBle) {
                controller.open(reader, openingType)
            }
        }

        /**
         * Wraps a direct open request in a trigger action so it follows the same path as
         * trigger-driven openings.
         */
        private fun openReaderAction(controller: BleScanController, reader: Reader, openingType: OpeningType) {
            val action = OpeningTriggerAction.openReader(reader, openingType)
            controller.handleTriggerAction(action)
        }

        // While a reader connection still holds the session, shutdown is deferred until it is released.
        private fun doStop(controller: BleScanController, completion: (() -> Unit)?) {
            if (controller.mobileKeysSession.isHeldBy(controller)) {
                controller.logger.javaClass
                controller.isShutDownRequested = true
                controller.shutdownCallback = completion
                return
            }
            // Marking the session shut down makes onScanResult ignore late results during the
            // teardown that follows: trigger, scanner, GATT client, monitor and holder.
            controller.session.centralManager.prepareShutdown()
            controller.logger.javaClass
            controller.session.isShutDown = true
            controller.session.openingTriggerMediator.destroy()
            controller.session.centralManager.shutdown()
            controller.session.gattClient.close()
            controller.session.resultMonitor.clear()
            controller.monitorHolder.updateResultMonitor(null)
            // A callback saved by an earlier deferred stop wins over this call's completion,
            // because the later stop from scheduleRetry passes none.
            val savedCallback = controller.shutdownCallback
            controller.isShutDownRequested = false
            controller.shutdownCallback = null
            if (savedCallback != null) {
                savedCallback()
            } else if (completion != null) {
                completion()
            }
            // Cleared last, pairing the setBusy(true) from stopScanningInternal.
            controller.session.centralManager.setBusy(false)
        }
    }

    /**
     * Holds one scan's objects; startScan replaces it wholesale and only isShutDown changes
     * afterwards, set by doStop.
     */
    data class ScanSession(
        val deviceAdaptions: DeviceMatcher,
        val context: Context,
        val resultMonitor: FilteredScanner,
        val openingTriggerMediator: OpeningTriggerMediator,
        val unlockEventReporter: EventReporter,
        val scanConfiguration: ScanConfiguration,
        val centralManager: BaseScanner,
        val gattClient: BaseGattClient,
        var isShutDown: Boolean = false
    )
}
