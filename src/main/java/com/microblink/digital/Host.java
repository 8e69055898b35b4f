/*
 * Immutable holder pairing a host name with a port number; the constructor rejects a null domain,
 * and toString prints both fields.
 */
package com.microblink.digital;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.Objects;

@Keep
public final class Host {


    /**
     * The host name
     */
    @NonNull
    private final String domain;
    /**
     * The port number
     */
    private final int port;

    public Host(@NonNull String domain, int port) {
        // A null domain throws NullPointerException here; the port has no range check, so zero or
        // negative values are kept as given.
        Objects.requireNonNull(domain);
        this.domain = domain;
        this.port = port;
    }


    @NonNull
    public String domain() {
        return domain;
    }

    public int port() {
        return port;
    }

    @NonNull
    @Override
    public String toString() {
        return "ImapHost{" +
                "domain='" + domain + '\'' +
                ", port=" + port +
                '}';
    }
}
