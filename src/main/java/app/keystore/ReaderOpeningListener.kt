/*
 * Callback contract for a reader opening event, giving its opening type and a BLE fallback flag.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader

interface ReaderOpeningListener {

    fun onOpening(reader: Reader, openingType: OpeningType, fallbackToBle: Boolean)
}
