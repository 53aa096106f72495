package com.oblevex.justinmobile.obscured

import android.content.Context
import com.oblevex.justinmobile.sdk.ble.JustinBleService
import com.oblevex.justinmobile.sdk.ble.internal.BleServiceEventManager
import com.oblevex.justinmobile.sdk.common.DigitalKeyRetrieveParams
import com.oblevex.justinmobile.sdk.exceptions.JustinException
import com.oblevex.justinmobile.sdk.model.DigitalKey
import com.oblevex.justinmobile.sdk.util.commons.util.logger.ILogger
import com.oblevex.justinmobile.sdk.util.commons.util.logger.LoggerFactory

/**
 * This class is the abstract parent of BaseMasterDeviceManager implementations.
 * It is designed to be used as a base with Child-Implementations.
 */
internal abstract class BaseMasterDeviceManager(
  var context: Context,
  var bleService: JustinBleService,
  private var device: BleDevice
) : DigitalKeyHandler, ActionListener {

  /**
   * Executed when the specified digital key is finished.
   */
  private var callback: KeyOperationCallback? = null
  /**
   * Notified with the flow state whenever a new flow starts.
   */
  var stateListener: StateMachine<ConnectionCallback>? = null
  var activeOperation: ActiveOperation? = null
  protected var digitalKey: DigitalKey? = null
  /**
   * Internal Properties
   */

  private val logger: ILogger = LoggerFactory.getLogger(BaseMasterDeviceManager::class.java)
  var flowState: ConnectionCallback = ConnectionCallback()
  var executionFlags: ExecutionFlags = ExecutionFlags()

  protected abstract fun initialize()

  protected abstract fun prepare()

  protected abstract fun handleAction(action: String, data: String?)

  override fun setDevice(justinBluetoothDevice: BleDevice) {
    this.device = justinBluetoothDevice
  }

  /**
   * Starts the flow: resets the state, connects to the device and registers
   * for the service events. Results are delivered through the KeyOperation callback.
   * @see KeyOperationCallback
   */
  override fun start(digitalKey: DigitalKey?, retryCount: Int, callback: KeyOperationCallback) {
    // Initialization
    executionFlags.setActive(true)
    // Auto retry is turned off at every start, so a retry has to be enabled again explicitly.
    executionFlags.setAutoRetry(false)
    this.digitalKey = digitalKey
    this.callback = callback
    // Clears any operation left over from an earlier run.
    activeOperation = null

    logger.debug("Starting flow version ")

    // Initialize the specific Connection flow manager
    initialize()
    // Prepare the specific Connection flow
    prepare()

    // Start the connection
    flowState.reset()
    flowState.setState(ConnectionStates.State.IDLE)
    stateListener?.also { stateListener ->
      stateListener.update(true, flowState)
    }

    // With an empty address or a failed connect call, the disconnect event is handled at once; if
    // the state machine does not accept it, the flow ends with error 400.
    if (device.address.isNotEmpty() && bleService.connect(device.address)) {
      // Let's wait for a connection
    } else {
      if (!flowState.handleEvent(ConnectionStates.Event.disconnect)) {
        finishExecution(JustinException(400))
        // the run has ended, so no listener is registered for it
        return
      }
    }

    // Connect the action listener to the Gatt Events
    unregister()
    BleServiceEventManager.addListener(this)
  }

  override fun onAction(action: String, data: String?) {
    handleAction(action, data)
  }

  /**
   * Finish the current operation
   */
  override fun cancel() {
    logger.debug("Canceling MasterDeviceManager processes...")
    executionFlags.setActive(false)
    executionFlags.setAutoRetry(false)
    unregister()

    // Clear the operation flow callback and the resources
    callback = null
    digitalKey = null

    // Disconnect if needed & reset the gatt manager
    disconnectGatt()
    flowState.setState(ConnectionStates.State.IDLE)

    // Finish the active key operation
    activeOperation?.also { operation ->
      operation.cancel()
    }

    logger.debug("MasterDeviceManager processes cancelled")
  }

  /**
   * Clears the key, stops listening for events, and reports the error once through
   * internalCallback. The GATT link is closed only when forceDisconnect is true.
   */
  internal fun finishExecution(
    justinException: JustinException,
    forceDisconnect: Boolean = true,
    retryWith: DigitalKey? = null
  ) {
    logger.debug("Finishing execution with $justinException and force $forceDisconnect")

    this.digitalKey = null

    // Disconnect if needed & reset the gatt manager
    unregister()
    flowState.setState(ConnectionStates.State.IDLE)
    if (forceDisconnect) {
      disconnectGatt()
    }

    // Finish the active key operation
    internalCallback.reportError(justinException, retryWith)
  }

  /**
   * Cancel all operations and disconnect gatt. It is called when an error occur
   */
  internal fun finishWithError(justinException: JustinException) {
    finishExecution(justinException)
  }

  internal fun finishWithErrorDisconnect(
    justinException: JustinException,
    forceDisconnect: Boolean
  ) {
    finishExecution(justinException, forceDisconnect, null)
  }

  /**
   * Unregister the action listener
   */
  fun unregister() {
    BleServiceEventManager.removeListener(this)
  }

  /**
   * Reset the gatt manager and ensure the device is disconnected
   */
  private fun disconnectGatt() {
    logger.debug("tryDisconnectGattIfConnected")
    // Errors from disconnect or close are ignored so teardown always completes.
    try {
      bleService.disconnect()
      bleService.close()
    } catch (e: Exception) {
    }
  }

  /**
   * Callback used internally for reporting the result from
   * the JUSTIN Unit and possible JustinErrors to the external callback.
   * It forwards only while the execution is active.
   * @see KeyOperationCallback
   */
  val internalCallback: KeyOperationCallback = object : KeyOperationCallback {
    // Returns null when the execution is no longer active or no callback is set.
    override fun retrieve(digitalKeyRetrieveParams: DigitalKeyRetrieveParams): DigitalKey? {
      if (executionFlags.isActive()) {
        callback?.also { callback ->
          return callback.retrieve(digitalKeyRetrieveParams)
        }
      }
      return null
    }

    // The active flag is cleared before forwarding, so only the first error or result of a run
    // reaches the external callback.
    override fun reportError(ex: JustinException, retryWith: DigitalKey?) {
      if (executionFlags.isActive()) {
        executionFlags.setActive(false)
        callback?.also { callback ->
          callback.reportError(ex, retryWith)
        }
      }
    }

    override fun reportResult(opResultReportData: OpResultReport) {
      if (executionFlags.isActive()) {
        executionFlags.setActive(false)
        callback?.also { callback ->
          callback.reportResult(opResultReportData)
        }
      }
    }
  }
}
