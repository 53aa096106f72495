// Stand-in for React Native's host class of this name (React Native can't run on the JVM): only what com.callavex uses.
package com.facebook.react.bridge;

/** Base of the native modules: holds the context it was created with. */
public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext reactContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    /**
     * Public here; React Native's is protected.
     */
    public final ReactApplicationContext getReactApplicationContext() {
        return reactContext;
    }
}
