package app.keystore

import android.content.Context
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration

/** Makes the scanner of the central role. */
interface BleScannerBridge {
    /**
     * The returned scanner hands its results to [listener].
     */
    fun createCentralManager(context: Context, workThread: WorkThread, listener: ScanListener, configuration: ScanConfiguration): BaseScanner
}

/** The scanner on the platform's BluetoothLeScanner. */
class PlatformScannerBridge : BleScannerBridge {
    override fun createCentralManager(context: Context, workThread: WorkThread, listener: ScanListener, configuration: ScanConfiguration): BaseScanner =
        PlatformBleScanner(context, workThread, listener, configuration)
}
