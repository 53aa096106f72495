// Stand-in for React Native's host class of this name (React Native can't run on the JVM): only what com.callavex uses.
package com.facebook.react.modules.core;

/** Holds the JS module that receives device events. */
public final class DeviceEventManagerModule {
    private DeviceEventManagerModule() {
    }

    /**
     * Unlike React Native's, this does not extend JavaScriptModule.
     */
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
