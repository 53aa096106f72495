// Stand-in for React Native's host class of this name (React Native can't run on the JVM): only what com.callavex uses.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The host's context: the current activity and the JS modules; each event sent to JS is printed and kept. */
public class ReactContext extends ContextWrapper {
    /** Every event emitted to JS, as "name data", in order. */
    public final List<String> events = new CopyOnWriteArrayList<>();
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** The host calls this when an activity comes to the front. */
    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    @SuppressWarnings("unchecked")
    public <T> T getJSModule(Class<T> jsInterface) {
        // Only the device event emitter is given; React Native hands out a proxy for any JS
        // module.
        if (jsInterface != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            throw new IllegalArgumentException("No JS module " + jsInterface.getName());
        }
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter = (name, data) -> {
            events.add(name + " " + data);
            System.out.println("event " + name + " " + data);
        };
        return (T) emitter;
    }
}
