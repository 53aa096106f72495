package com.assaabloy.mobilekeys.api.tsm;

import java.net.URI;

/** A TSM endpoint server: its name, its URL and the pin of its certificate's public key ("sha256/..."). */
public final class Environment {
    private final String displayName;
    private final String url;
    private final String publicKey;

    public Environment(String displayName, String url, String publicKey) {
        this.displayName = displayName;
        this.url = url;
        this.publicKey = publicKey;
    }

    public String displayName() {
        return displayName;
    }

    public String url() {
        return url;
    }

    public String host() {
        // Parsed on each call. A url that URI cannot parse throws IllegalArgumentException, and
        // one without an authority gives null.
        return URI.create(url).getHost();
    }

    public String publicKey() {
        return publicKey;
    }
}
