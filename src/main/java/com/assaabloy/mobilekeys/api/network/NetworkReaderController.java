package com.assaabloy.mobilekeys.api.network;

import android.net.Uri;

/** Opens readers that are reached over the network. */
public interface NetworkReaderController {
    /**
     * The TCP timeouts that apply to network reader connections.
     */
    NetworkParameters networkConfiguration();

    void openNetworkReader(Uri readerConnectionUri);

    /** Runs the opening on the calling thread; true when the session ran to its end. */
    boolean openNetworkReaderSynchronous(Uri readerConnectionUri);
}
