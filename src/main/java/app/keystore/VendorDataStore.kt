package app.keystore

/** Gives an advertisement that carries no signal settings of its own those of [defaultVendorData]. */
class VendorDataStore(private val defaultVendorData: AdvertisementCallback) {
    fun enrich(advertisement: AdvertisementCallback): AdvertisementCallback {
        if (advertisement.config != null) return advertisement
        return advertisement.copy(config = defaultVendorData.config).also {
            it.timestamp = advertisement.timestamp
            it.rssi = advertisement.rssi
        }
    }
}
