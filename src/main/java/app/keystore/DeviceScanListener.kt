package app.keystore

/** Told when a reader enters the scan cache, is seen again, or expires from it. */
interface DeviceScanListener {
    /**
     * Called once when a reader enters the cache; later sightings go to onReaderUpdated.
     */
    fun onReaderAppeared(reader: BlePeripheral)

    fun onReaderUpdated(reader: BlePeripheral)

    fun onReaderDisappeared(reader: BlePeripheral)
}
