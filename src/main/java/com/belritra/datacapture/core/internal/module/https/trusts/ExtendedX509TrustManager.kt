package com.belritra.datacapture.core.internal.module.https.trusts

import javax.net.ssl.X509ExtendedTrustManager

/** The trust manager type the SDK's HTTPS connections take. */
abstract class ExtendedX509TrustManager : X509ExtendedTrustManager()
