package com.belritra.datacapture.core

import java.security.KeyStore
import java.security.cert.CertificateFactory
import javax.net.ssl.X509TrustManager

/** Loads a bundle of PEM certificates shipped with the SDK and trusts exactly those. */
internal object CertificateLoader {
    fun load(resourceName: String): X509TrustManager {
        val stream = CertificateLoader::class.java.classLoader?.getResourceAsStream(resourceName)
            ?: throw IllegalStateException("Certificate bundle $resourceName not found")
        val certificates = stream.use { CertificateFactory.getInstance("X.509").generateCertificates(it) }
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null, null) }
        certificates.forEachIndexed { index, certificate -> keyStore.setCertificateEntry("ca$index", certificate) }
        return TrustManagerFactory.createTrustManager(keyStore)
    }
}
