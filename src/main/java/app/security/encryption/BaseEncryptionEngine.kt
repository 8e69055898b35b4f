/*
 * Provides one AES-GCM decrypt path shared by both engines. Subclasses supply the key lookup and
 * the parameter spec built from the stored IV. Text is encoded and decoded as UTF-8.
 */
package app.security.encryption

import java.nio.charset.Charset
import java.security.spec.AlgorithmParameterSpec
import javax.crypto.Cipher
import javax.crypto.SecretKey

abstract class BaseEncryptionEngine : EncryptionEngine {
  val charset: Charset = Charsets.UTF_8

  abstract fun getKey(alias: String, create: Boolean): SecretKey
  abstract fun createParameterSpec(iv: ByteArray?): AlgorithmParameterSpec

  override fun decrypt(keyAlias: String, encryptedData: EncryptionEngine.EncryptedData): String? {
    val cipher =
        try {
          val cipher = Cipher.getInstance("AES/GCM/NoPadding")
          val parameterSpec = createParameterSpec(encryptedData.iv)
          cipher.init(Cipher.DECRYPT_MODE, getKey(keyAlias, false), parameterSpec)
          cipher
        } catch (exception: IllegalArgumentException) {
          null
        }
    val decryptedPlainTextBytes =
        try {
          cipher?.doFinal(encryptedData.data)
        } catch (exception: Exception) {
          null
        }
    return decryptedPlainTextBytes?.let {
      PassThroughFunction(String(it, charset))
    }
  }

  private object PassThroughFunction : (String) -> String {
    override fun invoke(arg: String) = arg
  }
}
