package com.cynefen.sdk.interfaces

/** Receives the outcome of communicating with an access point (ICynefenSDKOnair.unlockAccessPoint). */
interface IOnCommunicateWithAccessPointListener
