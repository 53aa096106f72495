package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.session.ReaderSession;

import java.util.List;

/** The endpoint and its keys: start-up, set-up with an invitation code, update, unregistering, the keys, reader sessions. */
public interface MobileKeys {
    /**
     * Results of the callback-taking methods arrive through the callback, not as return values.
     */
    void applicationStartup(MobileKeysCallback callback);

    /**
     * This can throw instead of returning false when the endpoint's state cannot be read.
     */
    boolean isEndpointSetupComplete() throws MobileKeysException;

    void endpointSetup(MobileKeysCallback callback, String invitationCode, EndpointSetupConfiguration configuration);

    void endpointUpdate(MobileKeysCallback callback);

    void unregisterEndpoint(MobileKeysCallback callback);

    List<MobileKey> listMobileKeys() throws MobileKeysException;

    EndpointInfo getEndpointInfo() throws MobileKeysException;

    ReaderSession openReaderSession() throws MobileKeysException;

    /** Asks for the keys' usage to be read back to the server after a reader session. */
    void scheduleReadback();
}
