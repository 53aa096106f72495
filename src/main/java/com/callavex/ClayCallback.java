package com.callavex;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.elririx.claysdk.api.ClayResult;
import com.elririx.claysdk.api.IDigitalKeyCallback;
import com.elririx.claysdk.api.error.ClayException;

/**
 * Bridges Clay SDK callbacks to JS as "salto-unlock-event" events; eventType 0 marks the lock
 * being found, 1 marks the final outcome.
 */
public class ClayCallback implements IDigitalKeyCallback {

    private static final String SDK_LOG = "NEXUDUS_DEBUG";
    /**
     * Static, so every instance shares the context of the most recently constructed callback;
     * events go to that context only.
     */
    private static ReactApplicationContext context;
    public ClayCallback(ReactApplicationContext reactContext){
        context = reactContext;
    }
    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Lock Found
     */
    @Override
    public void onLockFound() {
        // called by ClaySDK when we find the target smartlock
        WritableMap params = Arguments.createMap();
        // eventType 0 is only sent here, so JS can tell discovery apart from the final result.
        params.putInt("eventType", 0);
        params.putBoolean("success", true);
        sendEvent(context, "salto-unlock-event", params);
    }

    /**
     * Send Digital Key Callback
     *
     * @param result - FAILURE, CANCELLED or SUCCESS
     * @param message - result message
     */
    @Override
    public void onSuccess(ClayResult result, String message) {
        // CANCELLED generally means that the credentials were not valid
        WritableMap params = Arguments.createMap();

        // Any result other than FAILURE or CANCELLED, including SUCCESS, is reported as success
        // with no error field.
        switch (result){
            case FAILURE:
                params.putInt("eventType", 1);
                params.putBoolean("success", false);
                // An empty message is replaced with a generic text so JS always gets a readable
                // error; a null message is passed through as is.
                params.putString("error", "".equals(message)?"A general error has occurred in the Salto SDK.": message);
                break;
            case CANCELLED:
                params.putInt("eventType", 1);
                params.putBoolean("success", false);
                // CANCELLED usually means the credentials were rejected, hence the key-specific
                // default text.
                params.putString("error", "".equals(message)?"Key is not valid.": message);
                break;
            default:
                params.putInt("eventType", 1);
                params.putBoolean("success", true);
                break;
        }
        sendEvent(context, "salto-unlock-event", params);
    }

    @Override
    public void onFailure(ClayException e) {
        // An error happened with the SDK, please check the exception for details
        WritableMap params = Arguments.createMap();
        params.putInt("eventType", 1);
        params.putBoolean("success", false);
        // A null message is passed through as is, as in onSuccess.
        params.putString("error", e.getMessage());
        sendEvent(context, "salto-unlock-event", params);
    }
}
