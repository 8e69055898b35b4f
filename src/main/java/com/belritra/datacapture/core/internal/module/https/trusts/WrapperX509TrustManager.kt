package com.belritra.datacapture.core.internal.module.https.trusts

import java.net.Socket
import java.security.cert.X509Certificate
import javax.net.ssl.SSLEngine
import javax.net.ssl.X509ExtendedTrustManager
import javax.net.ssl.X509TrustManager

/** Trusts what [delegate] trusts; the socket and engine checks use its extended checks when it has them. */
open class WrapperX509TrustManager(private val delegate: X509TrustManager) : ExtendedX509TrustManager() {

    override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String) =
        delegate.checkClientTrusted(chain, authType)

    override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String) =
        delegate.checkServerTrusted(chain, authType)

    override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String, socket: Socket?) =
        (delegate as? X509ExtendedTrustManager)?.checkClientTrusted(chain, authType, socket)
            ?: delegate.checkClientTrusted(chain, authType)

    override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String, socket: Socket?) =
        (delegate as? X509ExtendedTrustManager)?.checkServerTrusted(chain, authType, socket)
            ?: delegate.checkServerTrusted(chain, authType)

    override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String, engine: SSLEngine?) =
        (delegate as? X509ExtendedTrustManager)?.checkClientTrusted(chain, authType, engine)
            ?: delegate.checkClientTrusted(chain, authType)

    override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String, engine: SSLEngine?) =
        (delegate as? X509ExtendedTrustManager)?.checkServerTrusted(chain, authType, engine)
            ?: delegate.checkServerTrusted(chain, authType)

    override fun getAcceptedIssuers(): Array<X509Certificate> = delegate.acceptedIssuers
}
