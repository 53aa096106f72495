// Stand-in for React Native's host class of this name (React Native can't run on the JVM): only what com.callavex uses.
package com.facebook.react.bridge;

/** The answer to a JS call that returns a promise. */
public interface Promise {
    void resolve(Object value);

    /**
     * React Native's Promise has more reject overloads, such as one taking a Throwable.
     */
    void reject(String code, String message);
}
