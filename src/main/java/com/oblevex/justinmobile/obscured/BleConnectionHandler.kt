/*
 * Drives one connection to the lock through a fixed handshake, modelled as a state machine, and
 * starts the operation that uses the lock's digital key. GATT broadcasts arrive in handleAction
 * and become state events. The state callbacks registered in prepare then do the BLE work for each
 * step: write the activation command, read the version reply, check it, fetch the key and start
 * the operation. Completions arrive as new broadcasts that fire the next event. initialize must
 * build the machine before prepare registers callbacks on it. A disconnect event from a state that
 * has a disconnect transition ends the flow through handleErrorState, which reports the error
 * stored on the flow state.
 */
package com.oblevex.justinmobile.obscured

import android.content.Context
import com.oblevex.justinmobile.sdk.ble.JustinBleService
import com.oblevex.justinmobile.sdk.common.DigitalKeyRetrieveParams
import com.oblevex.justinmobile.sdk.exceptions.JustinException
import com.oblevex.justinmobile.sdk.util.commons.util.logger.ILogger
import com.oblevex.justinmobile.sdk.util.commons.util.logger.LoggerFactory

internal class BleConnectionHandler(context: Context, justinBleService: JustinBleService, justinBluetoothDevice: BleDevice) : BaseMasterDeviceManager(context, justinBleService, justinBluetoothDevice) {

    private val logger: ILogger = LoggerFactory.getLogger(BleConnectionHandler::class.java)

    /**
     * Runs on entering WRITE_APP_PROTOCOL. The write only starts the step; the machine moves on
     * when ACTION_DATA_WRITE_FINISHED arrives in handleAction.
     */
    private fun activateSbaps(connectionCallback: ConnectionCallback) {
        bleService.getSupportedGattServices()?.let {
            // Exactly one supported GATT service is required; zero, several or a null list all
            // trigger disconnect. Unlike the later steps, no error is set here, so
            // handleErrorState falls back to 400 unless an error was stored earlier.
            if (it.size != 1) {
                connectionCallback.triggerEvent(ConnectionStates.Event.disconnect)
                return
            }
            val sbaps_service = it[0]

            val sbapsDataWriter =
                sbaps_service.getCharacteristic(JustinBleService.DATA_WRITER)

            // A single command with id 0 and payload byte 0x01 is encoded and written to the
            // DATA_WRITER characteristic.
            val command = Command(0L, byteArrayOf(0x01.toByte()))
            val encodedCommand = CommandEncoder.encode(listOf(command))
            sbapsDataWriter.value = encodedCommand
            if (!bleService.writeCharacteristic(sbapsDataWriter)) {
                logger.debug("Write failed, calling disconnect")
                connectionCallback.triggerEvent(ConnectionStates.Event.disconnect)
                return
            }

            logger.debug("SBAPS successfully activated: JustIN Mobile")
        } ?: run {
            connectionCallback.triggerEvent(ConnectionStates.Event.disconnect)
        }
    }

    /**
     * Runs on entering READ_PROTOCOL_INFO. The value read comes back as ACTION_DATA_AVAILABLE, and
     * handleAction parses it only while the flow is still in this state.
     */
    private fun readVersionInfo(connectionCallback: ConnectionCallback) {
        bleService.getSupportedGattServices()?.let {
            if (it.size != 1) {
                // Error 409 is one of the codes for which handleErrorState passes the digital key
                // on to finishExecution.
                connectionCallback.error = JustinException(409)
                connectionCallback.triggerEvent(ConnectionStates.Event.disconnect)
                return
            }
            val sbaps_service = it[0]

            val sbapsDataReader =
                sbaps_service.getCharacteristic(JustinBleService.DATA_READER)

            if (!bleService.readCharacteristic(sbapsDataReader)) {
                logger.debug("Read failed, calling disconnect")
                connectionCallback.triggerEvent(ConnectionStates.Event.disconnect)
                return
            }

            logger.debug("Version info successfully read")
        } ?: run {
            connectionCallback.error = JustinException(409)
            connectionCallback.triggerEvent(ConnectionStates.Event.disconnect)
        }
    }

    override fun handleAction(action: String, data: String?) {
        // Handles broadcast actions from this connection's gatt server
        when (action) {
            JustinBleService.ACTION_GATT_CONNECTED -> {
                // This flag and the running flag must both be set, or a later services-discovered
                // broadcast is logged and ignored.
                executionFlags.setConnected(true)
            }
            JustinBleService.ACTION_GATT_DISCONNECTED -> {
                executionFlags.setConnected(false)
                // When already IDLE, the disconnect is not reported, so error 406 and the finish
                // step run only for a flow that is in progress.
                if (flowState.getCurrentState() != ConnectionStates.State.IDLE) {
                    logger.debug("ACTION_GATT_DISCONNECTED received")
                    flowState.error = JustinException(
                        406
                    )
                    flowState.triggerEvent(ConnectionStates.Event.disconnect)
                }
            }
            JustinBleService.ACTION_GATT_SERVICES_DISCOVERED -> {
                if (executionFlags.isRunning() && executionFlags.isConnected()) {
                    logger.info("\u04ff Connected with services, elapsed: ${TimeUtils.elapsedSeconds()} sec")
                    logger.debug("Triggering connectedWithServices when: ${flowState.getCurrentState().label}")
                    flowState.triggerEvent(ConnectionStates.Event.connectedWithServices)
                }
                else {
                    logger.warn("Triggered connectedWithServices when running: ${executionFlags.isRunning()} and connected: ${executionFlags.isConnected()}")
                }
            }
            JustinBleService.ACTION_DATA_AVAILABLE -> {
                logger.debug("Received data: ${data?: "nulls"}")
                // Data from reads outside the version-read step is logged but otherwise dropped.
                if (flowState.getCurrentState() != ConnectionStates.State.READ_PROTOCOL_INFO){
                    return
                }

                // A payload shorter than 6 characters, or a null one, is treated as an unexpected
                // response without trying to parse it.
                if (data != null && data.length >= 6) {
                    val info = kotlin.runCatching { VersionInfo(data, ProtocolVersion.VERSION_BLE_2) }
                    // A parse exception fires unexpectedResponse. On success the version info is
                    // stored, but only a response code equal to "01" fires receivedProtocolInfo;
                    // with any other code the flow stays in READ_PROTOCOL_INFO.
                    if (info.exceptionOrNull() !=null)
                        flowState.triggerEvent(ConnectionStates.Event.unexpectedResponse)
                    if (info.getOrNull() != null) {
                        flowState.setVersionInfo(info.getOrNull()!!)
                        if (info.getOrNull()!!.getResponseCode().compareTo("01") == 0) {
                            flowState.triggerEvent(ConnectionStates.Event.receivedProtocolInfo)
                        }
                    }
                } else {
                    flowState.triggerEvent(ConnectionStates.Event.unexpectedResponse)
                }
            }
            JustinBleService.ACTION_DATA_WRITE_FINISHED -> {
                // Only a write that finishes during WRITE_APP_PROTOCOL moves the flow on to
                // reading the version info.
                if (flowState.getCurrentState() == ConnectionStates.State.WRITE_APP_PROTOCOL){
                    flowState.triggerEvent(ConnectionStates.Event.readProtocolInfo)
                }
            }
        }
    }

    /**
     * Runs on entering HANDLE_PROTOCOL_VERSION. Each failure sets an error code and fires
     * disconnect: 409 for a bad service list, 412 for an empty or unsupported device version, 402
     * when no key is found. Otherwise it starts the operation for that version.
     */
    private fun handleProtocolVersion(connectionCallback: ConnectionCallback) {
        bleService.getSupportedGattServices()?.let {
            if (it.size != 1) {
                connectionCallback.error = JustinException(409)
                connectionCallback.triggerEvent(ConnectionStates.Event.disconnect)
                return
            }
        } ?: run {
            connectionCallback.error = JustinException(409)
            connectionCallback.triggerEvent(ConnectionStates.Event.disconnect)
            return
        }
        logger.debug("Handle protocol version. Device version: ${flowState.getVersionInfo()?.getDeviceVersion()}")

        // unregister runs after the service check and before the version checks, so it runs on
        // every later path, including the 412, 402 and null-operation exits.
        unregister()

        // If the version info is not correct intercept process
        if (flowState.getVersionInfo()?.getDeviceVersion().isNullOrEmpty() ||
            !ProtocolVersionChecker.isSupported(flowState.getVersionInfo()!!.getDeviceVersion())
        ){
            logger.debug("Error managing received version")
            val e  = JustinException(412)
            connectionCallback.error = e
            logger.warn(e.message?:"null")
            connectionCallback.triggerEvent(ConnectionStates.Event.disconnect)
            return
        }

        logger.debug("Finished Bluetooth Low Energy initialization")
        // The key is looked up by the primary and secondary ids of the lock identity in the stored
        // version info. Either id may be null when the identity is missing.
        digitalKey = (flowState.getVersionInfo()?.let {
            internalCallback.retrieve(DigitalKeyRetrieveParams(it.getLockIdentity()?.getPrimaryId(), it.getLockIdentity()?.getSecondaryId()))
        })

        // A null key from retrieve, or missing version info, ends the flow with error
        // 402.
        if (digitalKey == null) {
            logger.debug("Got null digital key")
            connectionCallback.error = JustinException(402)
            connectionCallback.triggerEvent(ConnectionStates.Event.disconnect)
            return
        }

        activeOperation = (
            ProtocolVersionChecker.createOperation(
                flowState.getVersionInfo()!!.getDeviceVersion(),
                context,
                bleService,
                internalCallback,
                executionFlags
            )
        )
        // A null operation for the version fires disconnect without an error code, so
        // handleErrorState falls back to 400 unless an error was stored earlier.
        if (activeOperation == null){
            connectionCallback.triggerEvent(ConnectionStates.Event.disconnect)
            return
        }

        activeOperation!!.start(digitalKey!!)
    }

    /**
     * Returns early if the machine already exists, so calling it again keeps the current machine
     * and its registered callbacks.
     */
    override fun initialize() {

        if (stateListener != null) {
            return
        }
        // Each step has a single forward event. disconnect leads back to IDLE from
        // WRITE_APP_PROTOCOL, READ_PROTOCOL_INFO and HANDLE_PROTOCOL_VERSION; this builder gives
        // no transition for unexpectedResponse.
        val builder = StateMachineBuilder.initialState(ConnectionStates.State.IDLE)
            .withTransitions(
                StateMachineBuilder.on(ConnectionStates.Event.connectedWithServices)
                    .goTo(ConnectionStates.State.CONNECTED_WITH_SERVICES)
                    .then(
                        StateMachineBuilder.on(ConnectionStates.Event.writeAppProtocol)
                            .goTo(ConnectionStates.State.WRITE_APP_PROTOCOL)
                            .then(
                                StateMachineBuilder.on(ConnectionStates.Event.readProtocolInfo)
                                    .goTo(ConnectionStates.State.READ_PROTOCOL_INFO)
                                    .then(
                                        StateMachineBuilder.on(ConnectionStates.Event.receivedProtocolInfo)
                                            .goTo(ConnectionStates.State.HANDLE_PROTOCOL_VERSION)
                                            .then(
                                                StateMachineBuilder.on(ConnectionStates.Event.disconnect)
                                                    .goTo(ConnectionStates.State.IDLE)
                                            ),
                                        StateMachineBuilder.on(ConnectionStates.Event.disconnect)
                                            .goTo(ConnectionStates.State.IDLE)
                                    ),
                                StateMachineBuilder.on(ConnectionStates.Event.disconnect)
                                    .goTo(ConnectionStates.State.IDLE)
                            )
                    )
            )


        stateListener = builder.build(DefaultStateListener())
    }

    private fun onIdle(connectionCallback: ConnectionCallback) {
    }

    private fun onConnecting(connectionCallback: ConnectionCallback) {
    }

    /**
     * Entering CONNECTED_WITH_SERVICES at once asks for the protocol write step.
     */
    private fun onServicesDiscovered(connectionCallback: ConnectionCallback) {
        logger.debug("onServicesDiscovered")
        connectionCallback.triggerEventStrict(ConnectionStates.Event.writeAppProtocol)
    }

    /**
     * Reached through the disconnect event. Without a stored error it finishes with 400.
     */
    private fun handleErrorState(connectionCallback: ConnectionCallback) {
        if (flowState.error != null) {

            // Chooses whether the digital key goes to finishExecution. For example, error 406
            // while the operation has started passes the key; 406 before the operation starts
            // passes null, and 409 always passes it. Any other code, such as 402 or 412, passes
            // null.
            val sendDataBearer = when (flowState.error!!.getErrorCode()) {
                409 ->
                    true
                406 ->
                    activeOperation?.isStarted() == true
                else ->
                    false
            }
            finishExecution(
                flowState.error!!,
                true,
                if (sendDataBearer) digitalKey else null
            )
        } else {
            finishExecution(
                JustinException(
                    400
                ),
                true
            )
        }
    }

    /**
     * Registers the callbacks for the different states and events.
     */
    override fun prepare(){
        // The non-null assertion requires initialize to have run first; otherwise this throws.
        stateListener!!
            .onState(ConnectionStates.State.IDLE, ::onIdle)
            .onEvent(ConnectionStates.Event.disconnect) { connectionCallback -> handleErrorState(connectionCallback) }
            .onStateExit(ConnectionStates.State.CONNECTING, ::onConnecting)
            .onState(ConnectionStates.State.CONNECTED_WITH_SERVICES)
            { connectionCallback -> onServicesDiscovered(connectionCallback) }
            .onState(ConnectionStates.State.WRITE_APP_PROTOCOL)
            { connectionCallback -> activateSbaps(connectionCallback) }
            .onState(ConnectionStates.State.READ_PROTOCOL_INFO)
            { connectionCallback -> readVersionInfo(connectionCallback) }
            .onState(ConnectionStates.State.HANDLE_PROTOCOL_VERSION)
            { connectionCallback -> handleProtocolVersion(connectionCallback) }
    }

}
