package com.elririx.claysdk.api

import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.util.Base64
import com.elririx.claysdk.api.error.ClayException
import com.elririx.claysdk.internal.keystore.ClayKeystoreWrapper
import com.elririx.claysdk.internal.shared_preferences.ISharedPreferences
import com.elririx.claysdk.internal.shared_preferences.SDKSharedPreferences
import com.oblevex.justinmobile.obscured.BleConnectionHandler
import com.oblevex.justinmobile.obscured.BleDevice
import com.oblevex.justinmobile.obscured.KeyOperationCallback
import com.oblevex.justinmobile.obscured.OpResultReport
import com.oblevex.justinmobile.sdk.ble.JustinBleService
import com.oblevex.justinmobile.sdk.common.DigitalKeyRetrieveParams
import com.oblevex.justinmobile.sdk.exceptions.JustinException
import com.oblevex.justinmobile.sdk.model.DigitalKey
import org.bouncycastle.crypto.params.X25519PrivateKeyParameters
import java.security.SecureRandom

/**
 * The Clay SDK of one installation: its X25519 key pair, whose private half SDKSharedPreferences keeps
 * under the key store, and the sending of digital keys to locks over BLE with the JustIN Mobile SDK.
 */
class ClaySDK private constructor(
    private val context: Context,
    private val url: String?,
    private val installationUID: String?
) : IClaySDK {

    /**
     * Uses the application context so the SDK does not hold on to an activity; each call makes a
     * new instance.
     */
    companion object {
        @JvmStatic
        fun init(context: Context, url: String?, installationUID: String?): IClaySDK =
            ClaySDK(context.applicationContext, url, installationUID)
    }

    /**
     * Built once per instance; the private key it keeps is read and written per installationUID.
     */
    private val preferences: ISharedPreferences = SDKSharedPreferences(context, ClayKeystoreWrapper())

    /**
     * The installation's public key in Base64 (32 raw bytes). The key pair is made on first use; a
     * private key that can't be stored is an error.
     */
    @Throws(ClayException::class)
    override fun getPublicKey(): String {
        try {
            val stored = preferences.getPrivateKey(installationUID)
            val privateKey = if (stored.isNullOrEmpty()) {
                val made = X25519PrivateKeyParameters(SecureRandom())
                val encoded = Base64.encodeToString(made.encoded, Base64.NO_WRAP)
                preferences.savePrivateKey(encoded, installationUID)
                // Reading back what was just saved catches a store that failed without an error;
                // without this check a key that was never kept would give a new public key on
                // every call.
                if (preferences.getPrivateKey(installationUID) != encoded) {
                    throw ClayException("The private key could not be stored")
                }
                made
            } else {
                // Offset 0: the stored value is the raw private key bytes themselves; a stored
                // value too short for a key throws, and the catch below turns that into a
                // ClayException.
                X25519PrivateKeyParameters(Base64.decode(stored, Base64.NO_WRAP), 0)
            }
            return Base64.encodeToString(privateKey.generatePublicKey().encoded, Base64.NO_WRAP)
        } catch (e: ClayException) {
            throw e
        } catch (e: Exception) {
            throw ClayException(e.message ?: e.javaClass.name)
        }
    }

    /**
     * Sends the digital key (its TLV files in hex) to the first lock that the BLE scan finds. Every
     * outcome goes to the callback: an invalid key is CANCELLED at once; the lock is found once it has
     * identified itself; then SUCCESS, CANCELLED when the lock refuses the key, or FAILURE.
     */
    @Throws(ClayException::class)
    override fun sendDigitalKey(key: String?, callback: IDigitalKeyCallback) {
        val digitalKey = try {
            // A malformed key string throws JustinException in the constructor; like null or an
            // invalid key, it ends as CANCELLED before Bluetooth is touched.
            key?.let { DigitalKey(it) }?.takeIf { it.isValid() }
        } catch (e: JustinException) {
            null
        }
        if (digitalKey == null) {
            callback.onSuccess(ClayResult.CANCELLED, "")
            return
        }
        val adapter = context.getSystemService(BluetoothManager::class.java)?.adapter
        // An adapter that is off gives no scanner, the same as no adapter at all.
        val scanner = adapter?.takeIf { it.isEnabled }?.bluetoothLeScanner
        if (scanner == null) {
            callback.onFailure(ClayException("Bluetooth is not available"))
            return
        }
        scanner.startScan(object : ScanCallback() {
            // Results can keep arriving until stopScan takes effect; the flag makes only the first
            // one start a connection.
            private var found = false

            override fun onScanResult(callbackType: Int, result: ScanResult) {
                if (found) return
                found = true
                scanner.stopScan(this)
                // The scan has no filter, so whichever device is reported first is the one
                // connected to.
                BleConnectionHandler(context, JustinBleService(context), BleDevice(result.device.address))
                    .start(digitalKey, 0, operationCallback(digitalKey, callback))
            }

            // Scan errors go to onFailure, not to onSuccess with FAILURE.
            override fun onScanFailed(errorCode: Int) {
                callback.onFailure(ClayException("BLE scan failed with code $errorCode"))
            }
        })
    }

    private fun operationCallback(digitalKey: DigitalKey, callback: IDigitalKeyCallback) =
        object : KeyOperationCallback {
            // Runs once the lock has identified itself; the key handed back is always the one
            // passed in, whatever the params hold.
            override fun retrieve(digitalKeyRetrieveParams: DigitalKeyRetrieveParams): DigitalKey {
                callback.onLockFound()
                return digitalKey
            }

            override fun reportResult(opResultReportData: OpResultReport) {
                callback.onSuccess(if (opResultReportData.accepted) ClayResult.SUCCESS else ClayResult.CANCELLED, "")
            }

            override fun reportError(ex: JustinException, retryWith: DigitalKey?) {
                // 402, also what KeyTagCodec throws for a malformed key, counts as a refused key;
                // every other code is FAILURE with the exception's message.
                if (ex.getErrorCode() == 402) {
                    callback.onSuccess(ClayResult.CANCELLED, "")
                } else {
                    callback.onSuccess(ClayResult.FAILURE, ex.message ?: "")
                }
            }
        }
}
