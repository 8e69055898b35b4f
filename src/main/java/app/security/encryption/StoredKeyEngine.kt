/*
 * Encrypts strings with AES keys held as raw bytes in a caller-supplied KeyStorage. getKey loads
 * the key or, when create is true, generates and saves a new one. encrypt draws a fresh 12-byte
 * nonce per call and returns it with the ciphertext. Decryption comes from BaseEncryptionEngine.
 */
package app.security.encryption

import android.annotation.SuppressLint
import java.security.SecureRandom
import java.security.spec.AlgorithmParameterSpec
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

@SuppressLint("TrulyRandom")
class StoredKeyEngine(val keyStorage: EncryptionEngine.KeyStorage) :
    BaseEncryptionEngine() {
  override fun encrypt(keyAlias: String, plainText: String): EncryptionEngine.EncryptedData {
    val key = getKey(keyAlias, true)

    val iv = SecureRandom()
    // A new 12-byte nonce on each call keeps the same nonce from being reused with the same key.
    val nonce = ByteArray(12)
    iv.nextBytes(nonce)
    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
    val parameterSpec = createParameterSpec(nonce)
    cipher.init(Cipher.ENCRYPT_MODE, key, parameterSpec)
    val encryptedBytes = cipher.doFinal(plainText.toByteArray(charset))
    return EncryptionEngine.EncryptedData(encryptedBytes, nonce)
  }

  public override fun getKey(alias: String, create: Boolean): SecretKey {
    var secretKeyBytes = keyStorage.loadKey(alias)
    if (secretKeyBytes == null) {
      require(create) { "No key was found for the given alias" }
      val secureRandom = SecureRandom()
      // 128 bits / 8 bits per byte gives a 16-byte AES-128 key.
      val size = 128 / Byte.SIZE_BITS
      secretKeyBytes = ByteArray(size)
      secureRandom.nextBytes(secretKeyBytes)
      // The key is saved before it is returned, so later calls with the same alias reuse it.
      keyStorage.saveKey(alias, secretKeyBytes)
    }
    return SecretKeySpec(secretKeyBytes, "AES")
  }

  override fun createParameterSpec(iv: ByteArray?): AlgorithmParameterSpec {
    // Encrypt and decrypt both build this same spec from the stored nonce.
    return IvParameterSpec(iv)
  }
}
