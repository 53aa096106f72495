/*
 * Drives one BLE session with a peripheral: it connects, discovers the service, subscribes to
 * notifications on one characteristic, and then exchanges packets through a CommunicationProfile.
 * GATT events reach the client through GattCallback/GattListener methods, and each step triggers
 * the next: connect, onConnected, discover, onServicesDiscovered, subscribe (directly or through
 * onMtuChanged), then onDataReceived and onWriteComplete, which alternate through sendNext. Every
 * step moves sessionState forward through setSessionState, which reports each change to
 * ClientCallback. The client retries unexpected disconnects up to MAX_RETRIES attempts in total,
 * and close resets all per-connection state so the client can connect again.
 */
package app.keystore

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothStatusCodes
import android.content.Context
import android.os.Build

import com.assaabloy.mobilekeys.api.ble.SessionState
import com.assaabloy.mobilekeys.api.ble.util.GattErrors
import com.assaabloy.mobilekeys.api.ble.util.UuidPair
import com.assaabloy.mobilekeys.common.tools.HexUtils

import java.util.UUID

import org.slf4j.Logger

/**
 * Subclasses supply the platform-specific parts: opening the GATT connection, setting connection
 * priority, handling MTU, and deciding whether subscription waits for a later step.
 */
abstract class BaseGattClient(
    val context: Context,
    private val workThread: WorkThread,
    private val uuidPairs: Map<Int, UuidPair>,
    private val clientCallback: ClientCallback,
    val connectionOptions: ConnectionOptions,
    private val connectionMode: ConnectionOptions.Mode
): GattListener {

    /*
     * Class members
     */

    var peripheral: BlePeripheral? = null
        private set
    /**
     * Set by connect even when the profile rejects the peripheral, and cleared together with
     * peripheral only by close.
     */
    var communicationProfile: CommunicationProfile? = null
        private set

    /**
     * True only while a GATT object exists and sessionState is not final, so it turns false as
     * soon as a final state is set, even before close runs.
     */
    val isConnected: Boolean
        get() = gatt != null && isActive()

    private val logger: Logger = LoggerProvider.getLogger(BaseGattClient::class.java)

    /**
     * Key into uuidPairs chosen by findService; characteristicUuid and serviceUuid rely on it, so
     * they must not run before service discovery has completed.
     */
    private var serviceKey: Int = -1

    /**
     * The current connection. Callbacks compare against it, or against peripheral's address, to
     * drop events from older connections.
     */
    private var gatt: BluetoothGatt? = null
    private var gattCallback: GattCallback? = null
    /**
     * Counts the connection attempts left, the first one included. Each connect call uses one, and
     * close or a final failure refills it.
     */
    private var retryCount = MAX_RETRIES
    /**
     * Only setSessionState writes this field, so every transition is also reported to the client
     * callback.
     */
    private var sessionState = SessionState.CLOSED
    /**
     * Set by subscribe and used by writeValue for every outgoing packet.
     */
    private var characteristic: BluetoothGattCharacteristic? = null

    /*
     * BluetoothGattCallback helper functions
     */

    fun onWriteComplete(gatt: BluetoothGatt) = sendNext(gatt)

    /**
     * Events from another device, or those arriving after a final state, are ignored, so late
     * callbacks from a closed connection cannot restart the flow.
     */
    fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        if (!isSameDevice(gatt) || !isActive()) {
            logger.trace("Ignoring connection state change")
            return
        }
        logger.trace(
            "Connection state in {} changed to {}",
            sessionState.toString(),
            GattErrors.connectionStateToString(newState)
        )
        // A connect that reports a non-success status together with STATE_CONNECTED matches none
        // of the handled branches and is only logged.
        if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            onConnected(gatt)
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED && sessionState.canReconnect()) {
            // An unexpected disconnect in a state that allows reconnection is retried. Any other
            // disconnect ends the session through onDisconnected.
            reconnect(status)
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            onDisconnected(status)
        } else {
            logger.trace("Unhandled connection state")
        }
    }

    /**
     * The discovery status is only logged. findService throws if none of the known services is
     * present, and in that case the state never reaches DISCOVERED.
     */
    fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        if (!isActive()) {
            logger.trace("Ask to discover services but state is {}, aborting", sessionState)
            return
        }
        logger.trace("Got GATT services with status {}", GattErrors.gattStatusToMessage(status))
        findService(gatt)
        setSessionState(SessionState.DISCOVERED)
        // When canRefresh is true, subscribing is left to another path, such as onMtuChanged,
        // which subscribes after applying the MTU.
        if (!canRefresh(gatt)) {
            subscribe(gatt)
        }
    }

    abstract fun canRefresh(gatt: BluetoothGatt): Boolean

    /**
     * Incoming notification data goes to the profile, and sendNext then writes whatever packets
     * the profile has queued in response.
     */
    fun onDataReceived(gatt: BluetoothGatt, value: ByteArray) {
        if (!isSameDevice(gatt)) {
            logger.debug(">  Characteristic changed for old gatt, ignoring notification: ${HexUtils.toHex(value)}")
            return
        }

        // prepare runs before enqueue on every notification, in the order the profile needs.
        communicationProfile?.apply {
            prepare()
            logger.debug(">  Characteristic changed: ${HexUtils.toHex(value)}")
            enqueue(value)
            sendNext(gatt)
        } ?: run {
            logger.warn("No communication profile assigned, ignoring notification")
        }
    }

    /**
     * Order matters here: the state becomes CONNECTED and the client is told, with the attempts
     * still left, before service discovery starts.
     */
    private fun onConnected(gatt: BluetoothGatt) {
        setSessionState(SessionState.CONNECTED)
        if (connectionMode == ConnectionOptions.Mode.PRIORITY_ON_CONNECTED) {
            requestConnectionPriority(gatt, connectionOptions.connectionPriority)
        }
        clientCallback.onConnected(peripheral, retryCount)
        discover(gatt)
    }

    /**
     * A clean disconnect (GATT_SUCCESS) is reported as onDisconnected and any other status as
     * onFailed. Both receive the state from before the change to DISCONNECTED.
     */
    private fun onDisconnected(status: Int) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            clientCallback.onDisconnected(peripheral, sessionState)
        } else {
            clientCallback.onFailed(peripheral, sessionState)
        }
        setSessionState(SessionState.DISCONNECTED)
        close()
    }

    /**
     * The mtu is passed to the subclass without checking status, and the subscription then
     * proceeds in either case.
     */
    fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
        // Apply new mtu size if available
        onMtuChanged(mtu)
        setSessionState(SessionState.MTU_UPDATED)
        // Proceed to subscription
        subscribe(gatt)
    }

    /**
     * Errors are acted on only for the current GATT object. The state passed to onFailed is
     * normally DISCONNECTING, because disconnect sets it first.
     */
    override fun onError(gatt: BluetoothGatt, exception: BleException) {
        if (gatt === this.gatt) {
            // Keep reference to peripheral to call onFailed below after disconnecting
            val currentPeripheral = peripheral
            // Disconnect this GATT object
            disconnect()
            // Notify listener that related peripheral has failed
            clientCallback.onFailed(currentPeripheral, sessionState)
        } else {
            logger.trace("Ignoring error in old GATT")
        }
    }

    /*
     * Class logic
     */

    /**
     * Create a GATT callback object so we can react to GATT events
     */
    private fun createCallback(): GattCallback {

        // The callback receives the work thread and this client as its listener, and a new one is
        // made for each connection attempt.
        return WorkThreadGattCallback(workThread, this)
    }

    /**
     * Try to connect to a peripheral using the specified profile
     *
     * @param peripheral
     * @param communicationProfile
     * @return true if a connection attempt was started, false otherwise
     */
    fun connect(peripheral: BlePeripheral, communicationProfile: CommunicationProfile): Boolean {
        // Returns false if the profile rejects the peripheral or if the subclass fails to open a
        // connection. A rejected attempt uses no retry, but a failed open does.
        logger.trace("Connecting to {}", peripheral.address())
        this.communicationProfile = communicationProfile
        if (communicationProfile.accepts(peripheral)) {

            setSessionState(SessionState.CONNECTING)

            val device = context.findDevice(peripheral.address())

            val callback = createCallback()
            gattCallback = callback
            // With MAX_RETRIES = 3, the first call leaves 2, the reconnect paths leave 1 and then
            // 0, and the next unexpected disconnect finds no retries left.
            retryCount-- // Consume a retry
            val connectedGatt = connect(device, callback)
            // gatt and peripheral are set only after a successful open, so isSameDevice and
            // onError ignore events until this point.
            if (connectedGatt != null) {
                gatt = connectedGatt
                this.peripheral = peripheral

                if (connectionMode == ConnectionOptions.Mode.PRIORITY_ON_CONNECTING) {
                    requestConnectionPriority(connectedGatt, connectionOptions.connectionPriority)
                }

                return true
            }
        }
        logger.trace("Connection to peripheral not established.")
        return false
    }

    /**
     * Returns null when no connection attempt could be started.
     */
    abstract fun connect(bluetoothDevice: BluetoothDevice, callback: GattCallback): BluetoothGatt?

    abstract fun onMtuChanged(mtu: Int)

    /**
     * Disconnects if connected. Does not throw any exceptions.
     */
    fun disconnect() {
        // The 100 ms sleep blocks the calling thread. Runtime and interrupt errors are swallowed,
        // and an interrupt during the sleep skips both the state change and the disconnect.
        gatt?.let {
            try {
                // Short delay before disconnecting
                Thread.sleep(100)
                logger.trace("Disconnecting")
                setSessionState(SessionState.DISCONNECTING)
                it.disconnect()
            } catch (e: RuntimeException) {
            } catch (e: InterruptedException) {
            }
        } ?: run {
            logger.trace("Not connected to a peripheral")
        }
    }

    /**
     * Close and dispose current GATT object. This will clear the peripheral reference and close the
     * communication profile.
     *
     * GATT runtime errors are ignored.
     */
    fun close(): Boolean {

        // Returns true only when GATT close succeeded, and false when it threw or when nothing was
        // open.
        val currentGatt = gatt
        if (currentGatt != null) {
            var success = false

            try {
                logger.trace("Closing GATT ...")

                // Priority 0 is requested before closing. Its meaning is left to the subclass.
                requestConnectionPriority(currentGatt, 0)

                currentGatt.close()
                success = true
            } catch (e: RuntimeException) {
                // Ignore GATT errors and just clean up instead
            } finally {
                // These resets run even when close throws, so the client always returns to CLOSED
                // with a full retry count and no profile.
                gatt = null
                gattCallback = null
                peripheral = null
                communicationProfile?.close()
                communicationProfile = null
                retryCount = MAX_RETRIES
                setSessionState(SessionState.CLOSED)
            }
            return success
        }
        logger.trace("Already closed (no connection object)!")

        return false
    }

    private fun findService(gatt: BluetoothGatt) {
        // The first uuidPairs entry whose service exists on the device wins, so map iteration
        // order decides between several matches.
        serviceKey = uuidPairs.entries.firstOrNull {
            gatt.getService(it.value.serviceUuid) != null
        }?.run {
            key
        } ?: run {
            // With no match, serviceKey keeps its previous value and a BleException is thrown
            // instead.
            logger.error("Could not find service identifying keys in the service database!")
            throw BleException(
                StringCodec.decodeExtended(
                    "",
                    (XorMask9C69.value() xor 0x9c699758.toInt()).toChar(),
                    (XorMask9C69.value() xor 0x9c699735.toInt()).toChar(),
                    (XorMaskE746.value() xor 0xe746d24a.toInt()).toChar()
                )
            )
        }
    }

    /**
     * Runs only when a GATT object, profile and peripheral all exist. Otherwise it only logs and
     * leaves the state unchanged.
     */
    private fun reconnect(status: Int) {
        val currentGatt = gatt
        val profile = communicationProfile
        if (currentGatt != null && profile != null) {
            val currentPeripheral = peripheral
            if (currentPeripheral != null) {
                // The profile and old GATT are closed before reconnecting, and connect then uses
                // one more retry and builds a fresh callback.
                if (retryCount > 0) {
                    logger.trace(GattErrors.gattConnectionStatusToMessage(status))
                    profile.close()
                    currentGatt.disconnect()
                    currentGatt.close()
                    // Before the last retry, give the stack time to clean up
                    if (retryCount == 1) {
                        // The extra 200 ms wait happens only before the final attempt, when
                        // retryCount is 1.
                        try {
                            logger.trace("Waiting for GATT to close")
                            Thread.sleep(200)
                        } catch (e: InterruptedException) {
                            logger.trace("Interrupted while waiting for GATT to close")
                        }
                    }
                    // The same peripheral and profile are reused, so the new attempt is accepted
                    // exactly as the first one was.
                    connect(currentPeripheral, profile)
                    return
                }

                logger.trace("No retries left")

                /* And finally notify listener */
                setSessionState(SessionState.DISCONNECTED)
                val failure = BleException(
                    StringCodec.decode(
                        "",
                        (XorMaskE746.value() xor 0xe746d229.toInt()).toChar(),
                        (XorMaskE746.value() xor 0xe746d248.toInt()).toChar()
                    ) + retryCount + StringCodec.decodeExtended(
                        "",
                        (XorMaskE746.value() xor 0xe746d238.toInt()).toChar(),
                        (XorMask7563.value() xor 0x75688).toChar(),
                        (XorMask9C69.value() xor 0x9c699731.toInt()).toChar()
                    ),
                    true
                )
                // The counter is refilled before throwing, so the exception message shows 0 while
                // the next session starts with full retries.
                retryCount = MAX_RETRIES
                throw failure
            }
        }
        logger.trace("Reconnect aborted due to no valid gatt object or no communication profile.")
    }

    /**
     * Returns false when no peripheral is set, so every event arriving before connect or after
     * close counts as foreign.
     */
    private fun isSameDevice(gatt: BluetoothGatt) = gatt.device.address == peripheral?.address()

    private fun Context.findDevice(address: String): BluetoothDevice =
        applicationContext.requireSystemService<BluetoothManager>().adapter.getRemoteDevice(address)

    /**
     * Writes at most one packet per call. Each onWriteComplete calls back in here, and once the
     * queue is empty the state becomes RECEIVE to wait for the response.
     */
    private fun sendNext(gatt: BluetoothGatt) {

        communicationProfile?.apply {
            if (hasPacket()) {
                nextPacket().also {
                    writeValue(gatt, it)
                }
            } else {
                setSessionState(SessionState.RECEIVE)
                logger.trace("All packets sent, ready to receive response")
            }
        } ?: run {
            logger.warn("No active communication profile, ignoring write completed event.")
        }
    }

    /**
     * Throws if subscribe has not yet stored the characteristic. The state becomes TRANSMIT before
     * the write is attempted.
     */
    private fun writeValue(gatt: BluetoothGatt, value: ByteArray) {
        setSessionState(SessionState.TRANSMIT)

        // Write next value
        val characteristic = characteristic ?: run {
            throw BleException(
                StringCodec.decode(
                    "",
                    (XorMask9C69.value() xor 0x9c69972c.toInt()).toChar(),
                    (XorMask7563.value() xor 0x7563e).toChar()
                ),
                true
            )
        }
        // API 33 and later take the value and write type directly and return a status code. Older
        // versions store the value on the characteristic and use the write type set in subscribe.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (gatt.writeCharacteristic(
                    characteristic,
                    value,
                    BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                ) != BluetoothStatusCodes.SUCCESS
            ) {
                throw BleException(
                    StringCodec.decodeExtended(
                        "",
                        (XorMaskE746.value() xor 0xe746d29f.toInt()).toChar(),
                        (XorMask7563.value() xor 0x7569b).toChar(),
                        (XorMask7563.value() xor 0x7563c).toChar()
                    ) + HexUtils.toHex(value),
                    true
                )
            }
        } else {
            // On this older path, the characteristic object shared with the stack carries the
            // value, so each packet overwrites the last one.
            characteristic.setValue(value)
            if (!gatt.writeCharacteristic(characteristic)) {
                throw BleException(
                    StringCodec.decode(
                        "",
                        (XorMaskE746.value() xor 0xe746d2ce.toInt()).toChar(),
                        (XorMask9C69.value() xor 0x9c699739.toInt()).toChar()
                    ) + HexUtils.toHex(value),
                    true
                )
            }
        }

        logger.trace("Sending next packet: ${HexUtils.toHex(value)}")
    }

    /**
     * The !! throws if serviceKey does not match an entry, for example before findService has run.
     */
    private fun characteristicUuid(): UUID = uuidPairs[serviceKey]!!.characteristicUuid

    private fun serviceUuid(): UUID = uuidPairs[serviceKey]!!.serviceUuid

    /**
     * Throws when the stack refuses to start discovery. DISCOVERING is set only after the request
     * has been accepted.
     */
    private fun discover(gatt: BluetoothGatt) {
        logger.trace("Discovering services")
        if (!gatt.discoverServices()) {
            throw BleException(
                StringCodec.decode(
                    "",
                    (XorMaskE746.value() xor 0xe746d22c.toInt()).toChar(),
                    (XorMask7F18.value() xor 0x7f185ee3).toChar()
                ),
                true
            )
        }
        setSessionState(SessionState.DISCOVERING)
    }

    /**
     * Throws if the characteristic is missing. The service lookup assumes that findService already
     * confirmed the service exists.
     */
    private fun subscribe(gatt: BluetoothGatt) {
        val characteristicUuid = characteristicUuid()
        val characteristic = gatt.getService(serviceUuid()).getCharacteristic(characteristicUuid)

        if (characteristic != null) {
            this.characteristic = characteristic
        } else {
            throw BleException(
                StringCodec.decodeExtended(
                    "",
                    (XorMask9C69.value() xor 0x9c6997f8.toInt()).toChar(),
                    (XorMask7F18.value() xor 0x7f185ebe).toChar(),
                    (XorMask7563.value() xor 0x7563f).toChar()
                ) + characteristicUuid,
                true
            )
        }

        // Setting the write type here is what makes the pre-API-33 writes in writeValue use
        // WRITE_TYPE_NO_RESPONSE.
        characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
        logger.trace(
            "Setting characteristic $characteristicUuid to use write type ${BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE}"
        )

        // First set the device to send notifications when value on gatt server changes
        gatt.setCharacteristicNotification(characteristic, true)
        // Then also writing to config descriptor of the characteristic, in order to complete subscription
        val configDescriptor = characteristic.getDescriptor(CCC_DESCRIPTOR_UUID)
        logger.trace(
            "Enabling notifications for characteristic {}...",
            configDescriptor.characteristic.uuid.toString()
        )

        // Subscribing takes two steps: enabling notifications locally, then writing
        // ENABLE_NOTIFICATION_VALUE to the configuration descriptor. Either write failing throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (gatt.writeDescriptor(
                    configDescriptor,
                    BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                ) != BluetoothStatusCodes.SUCCESS
            ) {
                throw BleException(
                    StringCodec.decodeExtended(
                        "",
                        (XorMask9C69.value() xor 0x9c6997c2.toInt()).toChar(),
                        (XorMask7563.value() xor 0x75683).toChar(),
                        (XorMask7F18.value() xor 0x7f185ee6).toChar()
                    ) + CCC_DESCRIPTOR_UUID
                )
            }
        } else {
            // As with characteristics, older versions store the value on the descriptor before
            // writing it.
            configDescriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            if (!gatt.writeDescriptor(configDescriptor)) {
                throw BleException(
                    StringCodec.decode(
                        "",
                        (XorMask7563.value() xor 0x75618).toChar(),
                        (XorMask9C69.value() xor 0x9c699730.toInt()).toChar()
                    ) + CCC_DESCRIPTOR_UUID
                )
            }
        }

        // Notify listener that we are now in "subscribing" state
        setSessionState(SessionState.SUBSCRIBING)
    }

    abstract fun requestConnectionPriority(gatt: BluetoothGatt, connectionPriority: Int)

    /**
     * Every call notifies the client, even when the new state equals the current one.
     */
    fun setSessionState(newState: SessionState) {
        sessionState = newState
        clientCallback.onStateChanged(newState)
    }

    /**
     * Callbacks use this as the gate that decides whether to keep processing events.
     */
    fun isActive() = !sessionState.isFinal

    companion object {

        /**
         * Counts all attempts, the initial connect included.
         */
        private val MAX_RETRIES = 3
        const val GATT_ERROR_STATUS = 0x205

        /**
         * The descriptor that subscribe writes ENABLE_NOTIFICATION_VALUE to in order to turn on
         * notifications.
         */
        private val CCC_DESCRIPTOR_UUID = UUID.fromString(
            StringCodec.decode(
                "",
                (XorMask9C69.value() xor 0x9c6997a2.toInt()).toChar(),
                (XorMask7563.value() xor 0x75636).toChar()
            )
        )
    }
}
