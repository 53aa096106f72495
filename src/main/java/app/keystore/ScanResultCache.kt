/*
 * Keeps a cache of BLE reader peripherals keyed by address, built from scan records and pruned on
 * a timer. addOrUpdate creates or updates an entry, tracks how many cached peripherals are near,
 * and reports appearances, updates and range changes to the listeners. removeExpired, driven
 * through ExpiredPeripheralRemover and CleanupScheduler, drops entries not seen within the scan
 * timeout and reports their disappearance. Subclasses decide how peripherals are built and what
 * refresh hands to listeners. The map is synchronized, but nearbyCount is a plain field that both
 * paths change.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import java.util.Collections
import org.slf4j.Logger

abstract class ScanResultCache<T : BlePeripheral>(
    private val scanConfiguration: ScanConfiguration,
    workThread: WorkThread,
    private val callback: DeviceScanListener,
    private val proximityListener: ModeChangeCallback
) {
    private val logger: Logger = LoggerProvider.getLogger(ScanResultCache::class.java)
    private val entries: MutableMap<String, T> = Collections.synchronizedMap(mutableMapOf())

    /**
     * The remover shares the same map and calls back into removeExpired with the current time.
     */
    private val expiredPeripheralRemover = ExpiredPeripheralRemover(entries) { now -> removeExpired(now) }
    private val cleanupScheduler =
        CleanupScheduler(workThread, expiredPeripheralRemover, scanConfiguration.scanCleanupInterval())
    private val defaultVendorData: VendorDataStore = VendorDataStore(scanConfiguration.defaultAdvertisementVendorData())
    /**
     * Raised when a peripheral is stored or turns near, and lowered when it turns far or a near
     * one expires.
     */
    private var nearbyCount = 0

    abstract fun createPeripheral(
        address: String,
        advertisement: ReaderAdvertisement
    ): T

    abstract fun refresh(
        actual: T
    ): T

    private fun startCleanupTimer() {
        cleanupScheduler.start()
    }

    open fun stopCleanupTimer() {
        cleanupScheduler.stop()
    }

    open fun restartCleanupTimer() {
        cleanupScheduler.stop()
        startCleanupTimer()
    }

    fun removeExpired(now: Long) {
        val wasEmpty = entries.isEmpty()
        // Example: now 10000 and timeout 3000 give 7000, so an entry last seen at 6999 is removed
        // and one seen at 7000 stays.
        val expiryTime = now - scanConfiguration.scanTimeout()
        // removeIf holds the map's lock while it walks it, as listReaders may read it from another thread
        entries.entries.removeIf { (_, value) ->
            // removes peripheral if lastSeen is less than timeout
            if (expiryTime > value.timing().lastSeenAt()) {
                if (value.proximity().state().isNear()) {
                    nearbyCount -= 1
                    // Fires on each near expiry that leaves the count below one.
                    if (nearbyCount < 1) {
                        proximityListener.noReadersInRange()
                    }
                }
                callback.onReaderDisappeared(refresh(value))
                true
            } else {
                false
            }
        }

        // Fires only when this pass emptied a cache that held entries.
        if (entries.isEmpty() && !wasEmpty) {
            proximityListener.onTriggerModeReset()
        }
    }

    fun getSortedEntries(): List<T> {
        // Sorts under the map's lock, because iterating a synchronized map's views requires
        // holding it. The most recently seen entries come first.
        return synchronized(entries) { entries.values.sortedByDescending { it.timing().lastSeen() } }
    }

    fun findByAddress(address: String): T? {
        // Matches ignoring case, unlike the exact-key lookup in addOrUpdate.
        return entries.values.find { it.address().equals(address, ignoreCase = true) }
    }

    open fun clear() {
        entries.clear()
        nearbyCount = 0
    }

    fun addOrUpdate(scanRecord: BleScanRecord): T {
        val cacheWasEmpty = entries.isEmpty()
        val address = scanRecord.address()
        val parsedAdvertisement = defaultVendorData.enrich(scanRecord.advertisement())
        var newPeripheral = false
        // apply binds to the run result, so only a new peripheral is counted (if near) and stored.
        var actualPeripheral = entries[address] ?: run {
            newPeripheral = true
            createPeripheral(address, parsedAdvertisement)
        }.apply {
            if (proximity().state().isNear()) {
                nearbyCount += 1
            }
            entries[address] = this
        }

        // Compares the stored state with the incoming advertisement. For example, far to near adds
        // one and near to far subtracts one.
        if (!newPeripheral) {
            val wasNear = actualPeripheral.proximity().state().isNear()
            val isNear = parsedAdvertisement.state().isNear()
            if (wasNear != isNear) {
                if (isNear) {
                    nearbyCount += 1
                } else if (wasNear) {
                    nearbyCount -= 1
                }
            }
        }

        // Must come after the comparison above, which needs the state from before this record.
        actualPeripheral.update(scanRecord, parsedAdvertisement, scanConfiguration.rssiSensitivity())
        if (cacheWasEmpty) {
            proximityListener.onTriggerModeChanged()
        }

        // Range callbacks fire on every record, not only when the count changes.
        if (nearbyCount > 0) {
            proximityListener.onReadersInRange()
        } else {
            proximityListener.noReadersInRange()
        }

        // Listeners and the caller get what refresh returns, not the stored instance.
        actualPeripheral = refresh(actualPeripheral)
        if (newPeripheral) {
            callback.onReaderAppeared(actualPeripheral)
        } else {
            callback.onReaderUpdated(actualPeripheral)
        }
        return actualPeripheral
    }
}
