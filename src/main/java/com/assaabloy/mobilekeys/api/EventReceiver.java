package com.assaabloy.mobilekeys.api;

/** Receives the events it is registered for. */
public interface EventReceiver {
    /**
     * The event is untyped, so receivers must check its type themselves.
     */
    void onEvent(Object event);
}
