/*
 * An X509 trust manager whose constructor hands the result of
 * TrustManagerFactory.createTrustManager to WrapperX509TrustManager.
 */
package com.belritra.datacapture.core;

import com.belritra.datacapture.core.internal.module.https.trusts.WrapperX509TrustManager;

public final class DefaultX509TrustManager extends WrapperX509TrustManager {

    public DefaultX509TrustManager() {
        super(TrustManagerFactory.createTrustManager());
    }
}
