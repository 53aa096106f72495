package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;

import app.keystore.EventReceiverRegistry;
import app.keystore.OpeningEvent;

/** Hands the opening events of the SDK's event bus to one {@link ReaderConnectionListener}. */
public class ReaderConnectionCallback extends EventReceiverRegistry<ReaderConnectionListener> {
    public ReaderConnectionCallback(Context context) {
        // The cast relies on the registry handing this lambda only events of the class given.
        super(context, OpeningEvent.class, (listener, event) -> ((OpeningEvent) event).deliverTo(listener));
    }
}
