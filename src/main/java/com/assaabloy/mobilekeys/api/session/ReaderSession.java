package com.assaabloy.mobilekeys.api.session;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

import java.io.Closeable;

/** A session with a reader: each command from the reader gets its answer. */
public interface ReaderSession extends Closeable {
    ApduResult process(ApduCommand command);

    boolean isSessionOpen();

    /**
     * Redeclared without IOException, so closing needs no try-catch.
     */
    @Override
    void close();
}
