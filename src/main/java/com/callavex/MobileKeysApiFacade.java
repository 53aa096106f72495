/*
 * Adds four no-argument void hooks to the factory's three getters.
 */
package com.callavex;

public interface MobileKeysApiFacade extends MobileKeysApiFactory {
    void onStartUpComplete();

    void onEndpointSetUpComplete();

    void isEndpointSetup();

    void endpointNotPersonalized();
}
