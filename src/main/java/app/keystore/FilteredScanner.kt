package app.keystore

import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.SignalFilterCreator

class FilteredScanner(
    scanConfiguration: ScanFilter2,
    workThread: WorkThread,
    callback: ProximityNotifier,
    proximityListener: ModeChangeCallback,
    private val signalFilterFunction: SignalFilterCreator
) : ScanResultCache<Reader>(
    scanConfiguration, workThread, callback, proximityListener
) {
    override fun createResult(address: String, advertisement: AdvertisementCallback): ScanResultEntry {
        return ScanResultEntry(address, advertisement.timestamp, advertisement, signalFilterFunction.createFilter(address))
    }

    override fun unwrapReader(actual: Reader): Reader {
        return (actual as ScanResultEntry).reader
    }
}
