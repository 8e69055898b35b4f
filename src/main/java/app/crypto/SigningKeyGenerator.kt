package app.crypto

/**
 * Turns the client secret into the key bytes that requests are signed with (HMAC).
 */
object SigningKeyGenerator {
    fun generate(secret: String): ByteArray = secret.toByteArray(Charsets.UTF_8)
}
