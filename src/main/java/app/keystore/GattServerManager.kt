/*
 * Runs a BLE GATT peripheral that serves one central device at a time and moves packets between
 * that device and a communication profile. startServer opens the server and registers one primary
 * service per advertising index, blocking until each one is acknowledged. connectDevice admits a
 * registered device only when a profile accepts it; after that, the subscribe, read, write and MTU
 * callbacks act only for that device's address. The single connection field and sessionState are
 * the shared state: every event updates the state, which is mirrored into sessionStore, and
 * replies go out as characteristic notifications through sendData. close and onTimeout tear the
 * link down.
 */
package app.keystore

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattService
import android.content.Context

import com.assaabloy.mobilekeys.api.ble.SessionState

import java.util.UUID
import java.util.concurrent.Semaphore

import org.slf4j.Logger

open class GattServerManager : GattServerBase {
    private val logger: Logger
    /**
     * Last state set through setSessionState. It starts as CLOSED and is what onDeviceDisconnected
     * saves for the departing central, so it still holds the state reached before the disconnect,
     * such as TIMEOUT after onTimeout.
     */
    private var sessionState: SessionState
    var gattServer: BluetoothGattServer? = null
    /**
     * The only admitted central; null means there is no session. Every device callback compares
     * the caller's address with this one and ignores any other device.
     */
    var connection: Connection? = null
    private var serverCallback: GattServerHandler? = null
    /**
     * Both UUIDs are captured from the descriptor at subscription, and sendData uses them to find
     * the characteristic to notify. close clears them.
     */
    private var characteristicUuid: UUID? = null
    private var serviceUuid: UUID? = null

    constructor(workThread: WorkThread, context: Context, callback: GattSessionCallback, advertiseParameters: AdvertiseParameters)
        : super(workThread, context, callback, advertiseParameters) {
        logger = LoggerProvider.getLogger(GattServerManager::class.java)
        sessionState = SessionState.CLOSED
    }

    /**
     * Acts only while a server is open, so a second call does nothing but return true. It clears
     * every per-session field and stops sessionStore.
     */
    override fun close(): Boolean {
        gattServer?.let { server ->
            server.close()
            gattServer = null
            connection = null
            serverCallback = null
            serviceUuid = null
            characteristicUuid = null
            sessionStore.stop()
        }
        return true
    }

    /**
     * Cancels the current link and records TIMEOUT, then runs the normal disconnect path. That
     * path saves TIMEOUT for the central before switching to DISCONNECTED and clearing the
     * connection. With force, reset() runs even when there was no connection.
     */
    override fun onTimeout(force: Boolean) {
        gattServer?.let { server ->
            connection?.let { conn ->
                server.cancelConnection(conn.bluetoothDevice)
                setSessionState(SessionState.TIMEOUT)
                onDeviceDisconnected(conn.bluetoothDevice)
                connection = null
            }
        }
        if (force) {
            reset()
        }
    }

    override fun startServer(): Boolean {
        // The semaphore starts with zero permits, so each acquire below blocks until the handler's
        // callback releases one.
        val semaphore = Semaphore(0)
        val callback = GattServerHandler(workThread, this) { _, _ ->
            semaphore.release()
        }
        // serverCallback is kept even if openGattServer returns null and startServer returns
        // false.
        serverCallback = callback

        bluetoothManager.openGattServer(context, callback)?.let { server ->
            gattServer = server

            // For each index, UuidUtils derives a distinct service UUID and characteristic UUID
            // from the configured bases, while all services share one descriptor UUID. With two
            // indices the server ends up with two services, each holding one characteristic.
            for (i in advertiseParameters.indices) {
                val serviceUuid = UuidUtils.serviceUuid(advertiseParameters.serviceUuidBase, i)
                val characteristicUuid = UuidUtils.characteristicUuid(advertiseParameters.characteristicUuidBase, i)
                val descriptorUuid = UUID.fromString(advertiseParameters.descriptorUuid)

                callback.setServer(server)

                val descriptor = BluetoothGattDescriptor(descriptorUuid, BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE)
                // The descriptor starts out holding the notification-enable value.
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)

                val characteristic = BluetoothGattCharacteristic(characteristicUuid, 20, BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE)
                characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                characteristic.addDescriptor(descriptor)

                val service = BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY)
                service.addCharacteristic(characteristic)
                // Services are added strictly one after another because the loop blocks below
                // before issuing the next addService. A callback that never fires would leave this
                // call blocked.
                server.addService(service)

                // Wait until the server callback reports the service as added
                semaphore.acquire()
            }

            // sessionStore starts only after every service has been acknowledged.
            sessionStore.start()
            return true
        }

        return false
    }

    /**
     * Does nothing without an open server, or when this device is already the connected one.
     * Otherwise it connects first and then vets the device. It rejects the device when its address
     * is not registered, when another device holds the connection, or when no profile accepts it;
     * each rejection cancels the new link through cleanup and returns. Only when all checks pass
     * is connection set and the state made CONNECTED.
     */
    fun connectDevice(bluetoothDevice: BluetoothDevice) {
        gattServer?.let { server ->
            val connectedDevice = connection?.bluetoothDevice
            if (connectedDevice?.address == bluetoothDevice.address) {
                return
            }

            // autoConnect is false, so this is a direct connection request.
            server.connect(bluetoothDevice, false)

            // cleanup captures the device being admitted, so it cancels the new device and never
            // the current one.
            val cleanup: (String) -> Unit = {
                server.cancelConnection(bluetoothDevice)
            }

            if (!sessionStore.isRegistered(bluetoothDevice.address)) {
                cleanup(StringBuilder(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e41).toChar(),
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563a).toChar()))
                    .append(bluetoothDevice.address)
                    .append(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
                        (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699765.toInt()).toChar(),
                        (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee3).toChar()))
                    .append(bluetoothDevice.address).toString())
                return
            }

            // A second device is turned away while one is connected: if device B calls while A
            // holds the connection, B is cancelled and A stays untouched.
            connection?.let { conn ->
                cleanup(StringBuilder(u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("",
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e25).toChar(),
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c69972b.toInt()).toChar(),
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699730.toInt()).toChar()))
                    .append(conn.bluetoothDevice.address)
                    .append(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
                        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75687).toChar(),
                        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563e).toChar()))
                    .append(bluetoothDevice.address).toString())
                return
            }

            // Built from the address and name; both the profile lookup and canConnect judge this
            // record.
            val centralDevice = CentralDevice(bluetoothDevice.address, bluetoothDevice.name)

            val serviceProfile = sessionStore.findProfile(centralDevice)
            if (serviceProfile != null && serviceProfile.canConnect(centralDevice)) {
                connection = Connection(centralDevice, bluetoothDevice, serviceProfile)
                setSessionState(SessionState.CONNECTED)
                return
            }

            cleanup(StringBuilder(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756bf).toChar(),
                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee5).toChar()))
                .append(centralDevice.address()).toString())
        }
    }

    /**
     * Ignored unless the call comes from the connected device. Clearing the subscribed flag makes
     * sendData refuse further notifications; the stored device object is refreshed and the state
     * becomes UNSUBSCRIBED.
     */
    fun onUnsubscribe(bluetoothDevice: BluetoothDevice) {
        val conn = connection
        if (conn == null) {
            return
        }
        val isValidDevice = bluetoothDevice.address == conn.bluetoothDevice.address
        if (!isValidDevice) {
            return
        }
        conn.centralDevice.setSubscribed(false)
        updateConnection(conn, bluetoothDevice)
        setSessionState(SessionState.UNSUBSCRIBED)
    }

    /**
     * Only the connected device's disconnect counts. The session state is saved as it stood before
     * this event, any transfer on the profile is finished, and clearing connection frees the slot
     * for connectDevice.
     */
    fun onDeviceDisconnected(bluetoothDevice: BluetoothDevice) {
        connection?.let { conn->
            if (bluetoothDevice.address == conn.bluetoothDevice.address) {
                // Order matters here: saving after setSessionState would store DISCONNECTED
                // instead of the state the session reached.
                sessionStore.saveState(conn.centralDevice, sessionState)
                conn.profile.finishTransfer()
                setSessionState(SessionState.DISCONNECTED)
                connection = null
            }
        }
    }

    /**
     * Ignored for any device other than the connected one. Marks the central as subscribed and
     * records where notifications must go.
     */
    fun onSubscribe(bluetoothDevice: BluetoothDevice, descriptor: BluetoothGattDescriptor) {
        connection?.let { conn ->
            val isValidDevice = bluetoothDevice.address == conn.bluetoothDevice.address
            if (!isValidDevice) {
                return
            }
            conn.centralDevice.setSubscribed(true)
            // The UUIDs come from the descriptor's parents, so sendData notifies the same
            // characteristic the central enabled, whichever indexed service it belongs to.
            characteristicUuid = descriptor.characteristic.uuid
            serviceUuid = descriptor.characteristic.service.uuid
            setSessionState(SessionState.SUBSCRIBED)
            updateConnection(conn, bluetoothDevice)
        }
    }

    /**
     * Carries no data of its own; it lets the profile decide whether to send its current packet or
     * keep receiving.
     */
    fun onDeviceRead(bluetoothDevice: BluetoothDevice) {
        val conn = connection
        if (conn == null) {
            return
        }
        val isValidDevice = bluetoothDevice.address == conn.bluetoothDevice.address
        if (!isValidDevice) {
            return
        }
        updateConnection(conn, bluetoothDevice)
        processCommunication(conn.profile, bluetoothDevice.address)
    }

    /**
     * Starts a transfer on the profile, stores the written bytes as the profile's packet, then
     * lets processCommunication choose the direction. If the profile is in transmit mode, whatever
     * profile.packet holds at that moment is notified back.
     */
    fun onWriteRequest(bluetoothDevice: BluetoothDevice, value: ByteArray) {
        val conn = connection
        if (conn == null) {
            return
        }
        val isValidDevice = bluetoothDevice.address == conn.bluetoothDevice.address
        if (!isValidDevice) {
            return
        }
        conn.profile.startTransfer()
        updateConnection(conn, bluetoothDevice)
        conn.profile.packet = value
        processCommunication(conn.profile, bluetoothDevice.address)
    }

    /**
     * Records the negotiated MTU on the profile without changing the session state.
     */
    fun onMtuChanged(bluetoothDevice: BluetoothDevice, mtu: Int) {
        val conn = connection
        if (conn == null) {
            return
        }
        val isValidDevice = bluetoothDevice.address == conn.bluetoothDevice.address
        if (!isValidDevice) {
            return
        }
        updateConnection(conn, bluetoothDevice)
        conn.profile.mtu = mtu
    }

    /**
     * The profile's isTransmit flag picks the direction: TRANSMIT, followed by a notification
     * carrying profile.packet, or RECEIVE, which waits for further writes.
     */
    private fun processCommunication(serverProfile: CommunicationProfile, address: String) {
        if (serverProfile.isTransmit) {
            setSessionState(SessionState.TRANSMIT)
            sendData(address, serverProfile.packet)
        } else {
            setSessionState(SessionState.RECEIVE)
        }
    }

    /**
     * Keeps the local field and sessionStore in step; every state change in this class goes
     * through here.
     */
    private fun setSessionState(state: SessionState) {
        this.sessionState = state
        sessionStore.setState(state)
    }

    /**
     * Connection is a data class, so copy keeps the central record and profile and swaps only the
     * device object. Callers have already matched the addresses.
     */
    private fun updateConnection(conn: Connection, bluetoothDevice: BluetoothDevice) {
        connection = conn.copy(bluetoothDevice = bluetoothDevice)
    }

    // Returns the current connection if it belongs to the given device, otherwise logs and bails out
    private fun checkConnection(method: String, device: BluetoothDevice, hasConnectionOrReturn: () -> Nothing): Connection {
        val conn = connection ?: run {
            logger.error(method + u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699742.toInt()).toChar(),
                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee1).toChar()))
            hasConnectionOrReturn()
        }
        if (device.address != conn.bluetoothDevice.address) {
            logger.error(u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("",
                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997da.toInt()).toChar(),
                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997a5.toInt()).toChar(),
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563d).toChar())
                + device.address
                + u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("",
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7567e).toChar(),
                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d295.toInt()).toChar(),
                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699730.toInt()).toChar())
                + conn.bluetoothDevice.address)
            hasConnectionOrReturn()
        }
        return conn
    }

    /**
     * Stores the packet as the characteristic value, then sends it with confirm set to false,
     * meaning a notification rather than an indication. Returns the result of the platform call.
     */
    override fun notifyCharacteristic(gattServer: BluetoothGattServer, bluetoothDevice: BluetoothDevice, characteristic: BluetoothGattCharacteristic, packet: ByteArray): Boolean {
        characteristic.value = packet
        return gattServer.notifyCharacteristicChanged(bluetoothDevice, characteristic, false)
    }

    /**
     * Returns false unless a server is open, a connection exists, the address matches and the
     * central is subscribed. For example, a call before onSubscribe returns false without reading
     * the UUIDs.
     */
    override fun sendData(address: String, packet: ByteArray): Boolean {
        var answer = false
        gattServer?.let { server ->
            connection?.let { connection ->
                val centralDevice = connection.centralDevice
                if (centralDevice.address() != address) {
                    return false
                }
                if (!centralDevice.isSubscribed) {
                    return false
                }
                // In this class, serviceUuid and characteristicUuid are set together with the
                // subscribed flag in onSubscribe, so they are in place once the check above
                // passes.
                val service = server.getService(serviceUuid)
                val characteristic = service.getCharacteristic(characteristicUuid)
                val bluetoothDevice = connection.bluetoothDevice
                answer = notifyCharacteristic(server, bluetoothDevice, characteristic, packet)
            }
        }
        return answer
    }
}


/**
 * Pairs the central record, the platform device object and the profile. The manager replaces it
 * through copy rather than changing it in place.
 */
data class Connection(
    val centralDevice: CentralDevice,
    val bluetoothDevice: BluetoothDevice,
    val profile: CommunicationProfile
)
