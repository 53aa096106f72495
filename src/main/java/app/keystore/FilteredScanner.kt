/*
 * Extends the scan result cache so that each discovered address gets an entry carrying its own
 * signal filter, made by the supplied creator. Cached values are mapped back to the reader held
 * inside that entry.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.SignalFilterCreator

class FilteredScanner(
    scanConfiguration: ScanConfiguration,
    workThread: WorkThread,
    callback: DeviceScanListener,
    proximityListener: ModeChangeCallback,
    private val signalFilterFunction: SignalFilterCreator
) : ScanResultCache<Reader>(
    scanConfiguration, workThread, callback, proximityListener
) {
    override fun createPeripheral(address: String, advertisement: ReaderAdvertisement): ScanResultEntry {
        return ScanResultEntry(address, advertisement.timestamp, advertisement, signalFilterFunction.createFilter(address))
    }

    override fun refresh(actual: Reader): Reader {
        // Precondition: actual must be a ScanResultEntry, otherwise the cast throws
        // ClassCastException.
        return (actual as ScanResultEntry).reader
    }
}
