package com.assaabloy.mobilekeys.api;

/** A property of the application that is sent along with an endpoint's provisioning. */
public interface ApplicationProperty {
}
