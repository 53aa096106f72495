package app.keystore

import android.content.Context

 class ScanFactory  {
   companion object {
      @JvmStatic
      fun create (
          context: Context,
          workThread: WorkThread,
          parameters: AdvertiseParameters,
          scanParameters: ScanConfiguration2,
          callback: AdvertiserCallbackHandler
          ) : BleAdvertiser 
      {
          return DefaultBleAdvertiser ( context, workThread, parameters, scanParameters, callback)
      }
   }
}
