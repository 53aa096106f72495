// Stand-in for React Native's host class of this name (React Native can't run on the JVM): only what com.callavex uses.
package com.facebook.react.bridge;

/** A module that JS reaches by its name. */
public interface NativeModule {
    String getName();
}
