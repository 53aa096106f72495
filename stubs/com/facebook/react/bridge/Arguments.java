// Stand-in for React Native's host class of this name (React Native can't run on the JVM): only what com.callavex uses.
package com.facebook.react.bridge;

/** Makes the maps sent to JS. */
public final class Arguments {
    private Arguments() {
    }

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }
}
