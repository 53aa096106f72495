/*
 * Runs the two sets of BLE advertisements for a credential: a non-connectable primary set carrying
 * a fixed-layout manufacturer payload, and a connectable secondary set carrying a service UUID.
 * Each set sends one advertisement per id from the parameters and keeps its callbacks so that
 * stopping can hand the same instances back to the platform advertiser. onStart starts the
 * secondary set first and the primary set only when isRestartOnStart is true. When a secondary
 * advertisement starts successfully, restartPrimaryBase is called. onStop starts a ten-minute
 * cleanup scheduler and stops both sets, secondary first.
 */
package app.keystore

import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.BluetoothLeAdvertiser
import android.content.Context
import android.os.ParcelUuid
import com.assaabloy.mobilekeys.api.ble.BleSupportHelper
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.util.AdvertisementErrorCodeUtils
import com.assaabloy.mobilekeys.common.tools.HexUtils
import com.assaabloy.mobilekeys.common.tools.StringUtils
import org.slf4j.Logger
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit

class BleAdvertiser(
    context: Context,
    workThread: WorkThread,
    parameters: AdvertiseParameters,
    scanParameters: ScanConfiguration,
    callback: AdvertiserCallbackHandler
) : AdvertiserBase(workThread, context, parameters, scanParameters, callback), Task<Any> {

    /**
     * Started in onStop and stopped in onStart, so it only runs while advertising is stopped;
     * TIMEOUT_MILLIS is 600,000 ms.
     */
    private val scheduler = CleanupScheduler(workThread, this, TIMEOUT_MILLIS)

    /**
     * Callbacks from the last start of each set; stopAdvertising needs the same callback objects
     * that were passed to startAdvertising.
     */
    private var primaryCallbacks = listOf<AdvertiseCallback>()
    private var secondaryCallbacks = listOf<AdvertiseCallback>()

    private var advertiser: BluetoothLeAdvertiser? = null
    /**
     * Looks up the adapter's LE advertiser once and caches it; if the adapter returns none, it
     * throws IllegalStateException instead of returning null.
     */
    private fun getAdvertiser(): BluetoothLeAdvertiser? {
        if (advertiser == null) {
            val adapter = getBluetoothManager().adapter
            val adv: BluetoothLeAdvertiser = adapter.bluetoothLeAdvertiser
                ?: throw IllegalStateException(
                    StringDecoder.decodeString(
                        "",
                        (DecoderKeys.xorKeyB() xor 0x756c6).toChar(),
                        (DecoderMasks.xorKeyC() xor 0x9c699732.toInt()).toChar()
                    )
                )
            advertiser = adv
        }
        return advertiser
    }

    private fun stopPrimaryAdvertising() {
        primaryCallbacks.forEach {
            getAdvertiser()?.stopAdvertising(it)
        }

        super.stopPrimaryBase()
    }

    /**
     * The adapter name is set every time, even when empty, unlike the secondary path, which sets
     * it only when non-empty.
     */
    private fun startPrimaryAdvertising() {
        val params = getParameters()
        getBluetoothManager().adapter.setName(params.getName())
        val counters = params.getIds()
        // The capacity of 10 is only an initial size; any number of ids is accepted, and an empty
        // id list starts nothing and leaves an empty callback list.
        val callbacks = ArrayList<PrimaryAdvertiseCallback>(10)
        for (counter in counters) {
            // Non-connectable, and each advertisement stops by itself after 60,000 ms.
            val settings = AdvertiseSettings.Builder()
                .setAdvertiseMode(params.getAdvertiseMode())
                .setConnectable(false)
                .setTimeout(60_000)
                .setTxPowerLevel(params.getTxPowerLevel())
                .build()

            val data = buildAdvertiseData(params, counter)
            val callback = PrimaryAdvertiseCallback()

            getAdvertiser()!!.startAdvertising(settings, data, callback)

            callbacks.add(callback)
        }
        // Replaces the previous list without stopping its callbacks.
        primaryCallbacks = callbacks
    }

    private fun buildAdvertiseData(params: AdvertiseParameters, counter: Int): AdvertiseData {
        // With a 16-byte UUID the layout fills the 23 bytes exactly: 2 + 16 + 4 + 1; any longer
        // UUID makes put throw BufferOverflowException.
        val buf = ByteBuffer.allocate(23)

        // type and length prefix
        buf.put(0x02.toByte())
        buf.put(0x15.toByte())

        // UUID derived from the service UUID base and the counter
        val uuid = AdvertisementEncoder.uuidFor(params.getServiceUuidBase(), counter)
        for (v in UuidConverter.toBytes(uuid)) {
            buf.put(v)
        }

        // first four bytes of the hex key
        val key = HexUtils.toBytes(params.getHexKey())
        // A key shorter than four bytes writes fewer bytes, and array() still returns all 23
        // bytes, with zeros left at the end.
        for (v in key.take(4)) {
            buf.put(v)
        }

        // trailing byte
        buf.put(0xB5.toByte())

        return AdvertiseData.Builder()
            .addManufacturerData(0x4C, buf.array())
            .build()
    }

    inner class PrimaryAdvertiseCallback : AdvertiseCallback() {

        override fun onStartSuccess(settingsInEffect: AdvertiseSettings?) {
            notifyPrimarySucceeded()
        }

        override fun onStartFailure(errorCode: Int) {
            AdvertisementErrorCodeUtils.asString(errorCode)

            notifyPrimaryFailed()
        }
    }

    private fun stopSecondaryAdvertising() {
        secondaryCallbacks.forEach {
            getAdvertiser()?.stopAdvertising(it)
        }

        super.stopSecondaryBase()
    }

    private fun startSecondaryAdvertising() {
        val params = getParameters()
        // A null or empty name leaves the adapter name unchanged and also turns off
        // setIncludeDeviceName below.
        if (!params.getName().isNullOrEmpty()) {
            getBluetoothManager().adapter.setName(params.getName())
        }
        val counters = params.getIds()
        val callbacks = ArrayList<SecondaryAdvertiseCallback>(10)
        for (counter in counters) {
            // Connectable, with no timeout set, so these run until stopped.
            val settings = AdvertiseSettings.Builder()
                .setAdvertiseMode(params.getAdvertiseMode())
                .setConnectable(true)
                .setTxPowerLevel(params.getTxPowerLevel())
                .build()

            val serviceUuid = AdvertisementEncoder.secondaryUuid(params.getServiceUuid(), counter)
            val data = AdvertiseData.Builder()
                .setIncludeDeviceName(!StringUtils.isEmpty(params.getName()))
                .setIncludeTxPowerLevel(true)
                .addServiceUuid(ParcelUuid(serviceUuid))

            val callback = SecondaryAdvertiseCallback()

            // With manufacturer data, it goes into the main advertisement. Without it, a secondary
            // payload is built and sent as the scan response instead.
            if (params.hasManufacturerData()) {
                val manufacturer = AdvertisementEncoder.manufacturerBytes(
                    params.getManufacturerKey(),
                    params.getManufacturerSalt()
                )
                data.addManufacturerData(params.getManufacturerId(), manufacturer)
                serviceUuid.toString()
                HexUtils.toHex(manufacturer)
                getAdvertiser()!!.startAdvertising(settings, data.build(), callback)
            } else {
                // hasManufacturerData() is always false in this branch.
                val secondaryMfrData = AdvertisementEncoder.secondaryPayload(
                    params.getManufacturerKey(),
                    params.getManufacturerSalt(),
                    params.getCounter(),
                    params.getSecondarySalt(),
                    params.getPayloadSize(),
                    params.getTimeoutSeconds(),
                    params.getRetryCount(),
                    params.hasManufacturerData(),
                    params.getSpare(),
                    params.getAdvertiserTag(),
                    params.getExtra()
                )
                serviceUuid.toString()
                HexUtils.toHex(secondaryMfrData)
                val scanRsp = AdvertiseData.Builder()
                    .addManufacturerData(getParameters().getManufacturerId(), secondaryMfrData)
                    .build()

                getAdvertiser()!!.startAdvertising(settings, data.build(), scanRsp, callback)
            }

            callbacks.add(callback)
        }
        secondaryCallbacks = callbacks
    }

    inner class SecondaryAdvertiseCallback : AdvertiseCallback() {

        override fun onStartSuccess(settingsInEffect: AdvertiseSettings?) {
            // A successful secondary start triggers restartPrimaryBase, which brings up the
            // primary set when onStart did not.
            restartPrimaryBase()
        }

        override fun onStartFailure(errorCode: Int) {
            AdvertisementErrorCodeUtils.asString(errorCode)

            notifySecondaryFailed()
        }
    }

    override fun onStart(): Boolean {
        // Cancels any pending cleanup from an earlier stop before advertising starts again.
        scheduler.stop()

        startSecondaryAdvertising()
        if (getParameters().isRestartOnStart()) {
            startPrimaryAdvertising()
        }

        return true
    }

    override fun onStop(): Boolean {
        // Secondary is stopped before primary, the reverse of the start order.
        scheduler.start()

        stopSecondaryAdvertising()
        stopPrimaryAdvertising()

        return true
    }

    /**
     * Retries only while the advertiser is still marked running; a completion after a stop does
     * nothing.
     */
    override fun onTaskComplete(result: Any?) {
        if (isRunning()) {
            retryAdvertising()
        }
    }

    override fun isBluetoothEnabled(): Boolean {
        // Delegates the check to BleSupportHelper, passing the context and true.
        return BleSupportHelper.isBleEnabled(getContext(), true)
    }

    companion object {
        private val logger: Logger = LoggerProvider.getLogger(Companion::class.java)

        private val TIMEOUT_MILLIS: Long = TimeUnit.MINUTES.toMillis(10)
    }
}
