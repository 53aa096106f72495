package com.assaabloy.mobilekeys.api;

/** A mobile key that the endpoint holds. */
public interface MobileKey {
}
