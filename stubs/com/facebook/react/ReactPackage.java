// Stand-in for React Native's host class of this name (React Native can't run on the JVM): only what com.callavex uses.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

/** What the host calls to get a package's native modules. */
public interface ReactPackage {
    /**
     * React Native's interface also declares createViewManagers.
     */
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
