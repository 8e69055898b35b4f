/*
 * Contract for TLS settings: a switch for certificate validation, plus the SSL socket factory and
 * extended X509 trust manager it exposes.
 */
package com.belritra.datacapture.core;

import com.belritra.datacapture.core.internal.module.https.trusts.ExtendedX509TrustManager;

import javax.net.ssl.SSLSocketFactory;

import org.jetbrains.annotations.NotNull;

public interface SslTrustConfig {

    void setValidationEnabled(boolean enabled);

    @NotNull
    SSLSocketFactory getSocketFactory();

    @NotNull
    ExtendedX509TrustManager getTrustManager();
}
