// Stand-in for React Native's host class of this name (React Native can't run on the JVM): only what com.callavex uses.
package com.facebook.react.bridge;

/** A map that native code fills for JS. */
public interface WritableMap {
    /**
     * React Native's WritableMap also has putDouble, putNull, putMap and putArray.
     */
    void putInt(String key, int value);

    void putBoolean(String key, boolean value);

    void putString(String key, String value);
}
