package com.belritra.datacapture.core

import com.belritra.datacapture.core.internal.module.https.trusts.WrapperX509TrustManager

/**
 * Trust manager backed by the certificate bundle loaded from the app's assets.
 */
internal class BelritraTrustManager : WrapperX509TrustManager(
    CertificateLoader.load("belritra.pem")
)
