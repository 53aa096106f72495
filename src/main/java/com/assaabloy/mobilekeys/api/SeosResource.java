package com.assaabloy.mobilekeys.api;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

import java.io.Closeable;

/** A channel to a reader that sends commands and takes the answers; {@link #read()} is null when the reader is done. */
public interface SeosResource extends Closeable {
    void open() throws SeosResourceException;

    /**
     * Null means the reader is done and there is nothing more to read.
     */
    ApduCommand read() throws SeosResourceException;

    void write(ApduResult result) throws SeosResourceException;

    /**
     * Declared without IOException, so callers need no catch around close.
     */
    @Override
    void close();
}
