package mac

import java.nio.charset.StandardCharsets
import java.security.GeneralSecurityException
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.Request
import okio.Buffer

/**
 * Signs a request for the X-Mac header: HMAC-SHA1 over the full URL with its query, then the
 * client key when there is one, then the body of a POST, Base64 encoded.
 */
object MacSigner {
    private const val HMAC_ALGORITHM = "HmacSHA1"

    /**
     * Returns null when there is no key or signing fails, and the caller then sends no X-Mac.
     */
    @JvmStatic
    fun sign(request: Request, key: ByteArray?, clientKey: String?): String? {
        if (key == null || key.isEmpty()) return null
        val signed = StringBuilder(request.url.toString())
        if (!clientKey.isNullOrEmpty()) {
            signed.append(clientKey)
        }
        if (request.method == "POST") {
            val body = request.body
            if (body != null) {
                val buffer = Buffer()
                body.writeTo(buffer)
                val bodyStr = buffer.readUtf8()
                if (bodyStr.isNotEmpty()) signed.append(bodyStr)
            }
        }
        return try {
            val mac = Mac.getInstance(HMAC_ALGORITHM)
            mac.init(SecretKeySpec(key, HMAC_ALGORITHM))
            String(Base64.getEncoder().encode(mac.doFinal(signed.toString().toByteArray())), StandardCharsets.US_ASCII)
        } catch (e: GeneralSecurityException) {
            null
        }
    }
}
