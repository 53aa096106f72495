// Stand-in for React Native's host class of this name (React Native can't run on the JVM): only what com.callavex uses.
package com.facebook.react.bridge;

/** A JS function handed to native code. */
public interface Callback {
    void invoke(Object... args);
}
