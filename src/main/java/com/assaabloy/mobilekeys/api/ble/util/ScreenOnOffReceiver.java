package com.assaabloy.mobilekeys.api.ble.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Tells a listener when the screen goes on or off, between {@link #register()} and {@link #unRegister()}. */
public class ScreenOnOffReceiver extends BroadcastReceiver {
    private final ScreenOnOffListener listener;
    private final Context context;

    public ScreenOnOffReceiver(ScreenOnOffListener listener, Context context) {
        this.listener = listener;
        // The application context is kept so the receiver does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    public void register() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered without a Handler, so the callbacks arrive on the main thread.
        context.registerReceiver(this, filter);
    }

    public void unRegister() {
        // Android throws IllegalArgumentException when the receiver is not registered.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            listener.onScreenOn();
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            listener.onScreenOff();
        }
    }

    public interface ScreenOnOffListener {
        void onScreenOff();

        void onScreenOn();
    }
}
