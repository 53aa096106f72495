package app.keystore

/** Gives an advertisement that carries no signal settings of its own those of [defaultVendorData]. */
class VendorDataStore(private val defaultVendorData: ReaderAdvertisement) {
    fun enrich(advertisement: ReaderAdvertisement): ReaderAdvertisement {
        // An advertisement that has its own config is returned as the same object, untouched.
        if (advertisement.config != null) return advertisement
        // copy() carries only primary-constructor properties, so the timestamp and RSSI of this
        // scan are set again on the result.
        return advertisement.copy(config = defaultVendorData.config).also {
            it.timestamp = advertisement.timestamp
            it.rssi = advertisement.rssi
        }
    }
}
