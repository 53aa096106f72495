/*
 * Exposes the Clay SDK to React Native as the "SaltoSDK" module. The SDK instance and the
 * ClayCallback are static, so every module instance shares them and the latest constructor or init
 * call replaces them. JS calls initSDK or getInitDetails first, then sendDigitalKey. Unlock
 * results come back not as return values but as "salto-unlock-event" events that ClayCallback
 * emits.
 */
package com.callavex;

import android.os.Build;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeMap;
import com.elririx.claysdk.api.ClaySDK;
import com.elririx.claysdk.api.IClaySDK;
import com.elririx.claysdk.api.error.ClayException;

public class SaltoSDKModule extends ReactContextBaseJavaModule {
    static ClayCallback clayCallBack;
    static IClaySDK iClaySDK;
    static int listenerCount = 0;
    private static final String SDK_LOG = "NEXUDUS_DEBUG";
    public SaltoSDKModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Register callback as member.
        clayCallBack = new ClayCallback(reactContext);
    }

    @Override
    public String getName() {
        return "SaltoSDK";
    }

    @ReactMethod
    public void getInitDetails(String device_uid, String prodUrl, Promise promise) {
        try{
            // Re-initializes the SDK on every call, so the returned public key comes from the
            // freshly created instance.
            initSDK(device_uid,prodUrl);
            String publicKey = iClaySDK.getPublicKey();
            String deviceName = Build.MODEL;

            WritableNativeMap params = new WritableNativeMap();
            params.putString("publicKey", publicKey);
            params.putString("device_uid", device_uid);
            params.putString("deviceName", deviceName);
            promise.resolve(params);
        }catch(ClayException ce){
            // Only ClayException is caught; the promise is rejected with this fixed code and the
            // SDK's message.
            promise.reject("SDK ERROR: ", ce.getMessage());
        }
    }
    @ReactMethod
    public void addListener(String eventName) {
        listenerCount += 1;
        // Keep: Required for RN built in Event Emitter Calls.
    }

    @ReactMethod
    public void removeListeners(Integer count) {
        listenerCount -= count;
        // Keep: Required for RN built in Event Emitter Calls.
    }

    @ReactMethod
    public void initSDK(String device_uid, String prodUrl){
        // ClaySDK.init takes the URL before the device id, the reverse of this method's parameter
        // order.
        iClaySDK = ClaySDK.init(getReactApplicationContext(), prodUrl,device_uid);
    }
    /**
     * Needs initSDK or getInitDetails first; otherwise iClaySDK is null and this throws.
     * A ClayException reaches JS as the failure event.
     */
    @ReactMethod
    public void sendDigitalKey( String mKey ) {
        try{
            iClaySDK.sendDigitalKey(mKey, clayCallBack);
        }catch (ClayException e) {
            clayCallBack.onFailure(e);
        }
    }

}
