package com.assaabloy.mobilekeys.api;

/** Receives the outcome of an asynchronous Mobile Keys transaction. */
public interface MobileKeysCallback {
    void handleMobileKeysTransactionCompleted();

    void handleMobileKeysTransactionFailed(MobileKeysException e);
}
