package com.belritra.datacapture.core

import java.security.KeyStore
import javax.net.ssl.X509TrustManager

/** Builds X.509 trust managers: the platform's default one, or one over a key store of certificates. */
internal object TrustManagerFactory {
    @JvmStatic
    @JvmOverloads
    fun createTrustManager(keyStore: KeyStore? = null): X509TrustManager {
        val factory = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm())
        factory.init(keyStore)
        return factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }
}
