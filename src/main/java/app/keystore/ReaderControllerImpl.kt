/*
 * Implements the reader connection controller by handing each call to the BLE scan service, the
 * HCE service component, the NFC network reader activity or the network reader controller. Reader
 * listing and opening go through the root opening trigger of the scan configuration. Background
 * scanning and stopping share one handler queue: a start clears pending retries, then polls
 * foreground state a few times before starting the scan service, and a stop clears the same queue
 * so a pending retry cannot start scanning afterwards.
 */
package app.keystore

import android.app.ActivityManager
import android.app.Notification
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Process

import com.assaabloy.mobilekeys.api.ReaderConnectionController
import com.assaabloy.mobilekeys.api.ble.BleScanService
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.ServiceNotInForegroundException
import com.assaabloy.mobilekeys.api.hce.HceService
import com.assaabloy.mobilekeys.api.hce.NfcParameters
import com.assaabloy.mobilekeys.api.network.NetworkReaderController
import com.assaabloy.mobilekeys.api.network.NfcTagNetworkReaderActivity
import com.assaabloy.mobilekeys.api.util.AndroidComponentUtil

import org.slf4j.Logger

class ReaderControllerImpl(
    context: Context,
    private val scanConfiguration: ScanConfiguration,
    private val nfcParameters: NfcParameters,
    val networkReaderController: NetworkReaderController
) : ReaderConnectionController {

    private val appContext: Context = context.applicationContext
    /**
     * Created on first use and bound to the looper of the thread that first touches it, so the
     * retries run on that thread.
     */
    private val handler by lazy { Handler() }
    private val logger: Logger = LoggerProvider.getLogger(ReaderControllerImpl::class.java)

    /**
     * Checks only this process's entry; a null process list or no matching pid counts as not
     * foreground.
     */
    private fun isAppInForeground(): Boolean {
        val activityManager = appContext.applicationContext.requireSystemService<ActivityManager>()
        val appProcess = activityManager.runningAppProcesses
            ?.firstOrNull { it.pid == Process.myPid() }
            ?: return false

        // Lower importance values mean more important, so foreground or anything ranked above it
        // passes.
        return appProcess.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    }

    // Background scanning may only start once the app is in the foreground; retries every 200 ms.
    private fun scheduleScan(retryCount: Int) {
        // With no branch matching (not foreground, no retries left) the scan is silently never
        // started. Starting from 3 this makes at most four checks over about 600 ms.
        when {
            isAppInForeground() -> BleScanService.startScanning(appContext)
            retryCount > 0 -> handler.postDelayed({ scheduleScan(retryCount - 1) }, 200)
        }
    }

    override fun enableHce() {
        AndroidComponentUtil.toggleComponent(appContext, HceService::class.java, true)
    }

    override fun enableNetworkOpeningsViaNfc() {
        NfcTagNetworkReaderActivity.setEnabled(true)
    }

    override fun disableHce() {
        AndroidComponentUtil.toggleComponent(appContext, HceService::class.java, false)
    }

    override fun disableNetworkOpeningsViaNfc() {
        NfcTagNetworkReaderActivity.setEnabled(false)
    }

    override fun getScanConfiguration() = scanConfiguration
    override fun getNfcParameters() = nfcParameters
    override fun getNetworkParameters() = networkReaderController.networkConfiguration()

    override fun isScanning(): Boolean = AndroidComponentUtil.isServiceRunning(appContext, BleScanService::class.java)
    override fun countReaders(): Int = scanConfiguration.getRootOpeningTrigger().listReaders().size
    override fun listReaders(): List<Reader> = scanConfiguration.getRootOpeningTrigger().listReaders()

    override fun openReader(reader: Reader, openingType: OpeningType) =
        scanConfiguration.getRootOpeningTrigger().openReader(reader, openingType)

    override fun openNetworkReader(address: String) =
        networkReaderController.openNetworkReader(Uri.parse(address))

    override fun startForegroundScanning(notification: Notification?) {
        // A null notification is rejected with IllegalArgumentException before the service is
        // touched.
        if (notification == null) {
            throw IllegalArgumentException(
                StringCipher.decodeWithThreeKeys(
                    "",
                    (TertiaryCharKey.value() xor 0x9c6997a1.toInt()).toChar(),
                    (SecondaryCharKey.value() xor 0x7561f).toChar(),
                    (PrimaryCharKey.value() xor 0x7f185ee4).toChar()
                )
            )
        }
        BleScanService.startForegroundScanning(appContext, notification)
    }

    override fun startScanning() {
        // Throws unless the scan configuration allows background scanning.
        if (!scanConfiguration.allowBackgroundScanning()) {
            throw ServiceNotInForegroundException(
                StringCipher.decodeWithTwoKeys(
                    "",
                    (QuaternaryCharKey.value() xor 0xe746d28b.toInt()).toChar(),
                    (SecondaryCharKey.value() xor 0x7563a).toChar()
                )
            )
        }
        // Drops any retry chain from an earlier call so repeated starts do not stack several
        // polling loops.
        handler.removeCallbacksAndMessages(null)
        scheduleScan(3)
    }

    override fun stopScanning() {
        // Cancels pending retries first; otherwise a queued check could restart scanning after
        // this stop.
        handler.removeCallbacksAndMessages(null)
        BleScanService.stopScanning(appContext)
    }
}
