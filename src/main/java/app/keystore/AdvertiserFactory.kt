/*
 * Builds a BleAdvertiser from the given context, work thread, advertise parameters, scan
 * configuration and callback, passing each through unchanged in the same order.
 */
package app.keystore

import android.content.Context
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration

 class AdvertiserFactory  {
   companion object {
      @JvmStatic
      fun create (
          context: Context,
          workThread: WorkThread,
          parameters: AdvertiseParameters,
          scanParameters: ScanConfiguration,
          callback: AdvertiserCallbackHandler
          ) : BleAdvertiser 
      {
          return BleAdvertiser ( context, workThread, parameters, scanParameters, callback)
      }
   }
}
