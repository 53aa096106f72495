// Stand-in for React Native's host class of this name (React Native can't run on the JVM): only what com.callavex uses.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

/** A WritableMap backed by a map; it prints as that map. */
public class WritableNativeMap implements WritableMap {
    /**
     * Held in a Java map; React Native's keeps the values in native memory.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public void putInt(String key, int value) {
        values.put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
