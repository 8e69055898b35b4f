/*
 * Encrypts strings with AES-GCM keys that are generated and kept inside the Android Keystore and
 * looked up by alias. The init block opens the keystore at construction. encrypt fetches or
 * creates the key through getKey, lets the cipher choose its own IV and returns that IV with the
 * ciphertext. Decryption is inherited from BaseEncryptionEngine, which calls getKey without
 * creating a key and rebuilds a 128-bit-tag GCM spec from the stored IV.
 */
package app.security.encryption

import android.annotation.TargetApi
import android.os.Build.VERSION_CODES.M
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties.BLOCK_MODE_GCM
import android.security.keystore.KeyProperties.ENCRYPTION_PADDING_NONE
import android.security.keystore.KeyProperties.KEY_ALGORITHM_AES
import android.security.keystore.KeyProperties.PURPOSE_DECRYPT
import android.security.keystore.KeyProperties.PURPOSE_ENCRYPT
import java.security.KeyStore
import java.security.spec.AlgorithmParameterSpec
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

@TargetApi(M)
class AndroidKeyStoreEngine : BaseEncryptionEngine() {
  lateinit var androidKeyStore: KeyStore

  /**
   * Runs at construction, so the lateinit androidKeyStore is set before encrypt or getKey reads
   * it.
   */
  init {
    initKeyStore()
  }

  fun initKeyStore() {
    androidKeyStore = KeyStore.getInstance("AndroidKeyStore")
    // A null load parameter opens the Android Keystore without a password or stream.
    androidKeyStore.load(null)
  }

  override fun encrypt(keyAlias: String, plainText: String): EncryptionEngine.EncryptedData {
    val secretKey = getKey(keyAlias, true)
    val cipher: Cipher = Cipher.getInstance("AES/GCM/NoPadding")
    // No parameter spec is passed, so the cipher generates its own IV, which is read back through
    // cipher.iv below.
    cipher.init(Cipher.ENCRYPT_MODE, secretKey)
    val encryptedData = cipher.doFinal(plainText.toByteArray(charset))
    return EncryptionEngine.EncryptedData(encryptedData, cipher.iv)
  }

  override fun getKey(alias: String, create: Boolean): SecretKey {
    val secretKey: SecretKey
    if (!androidKeyStore.containsAlias(alias)) {
      // A missing alias with create false throws IllegalArgumentException, and the base class's
      // decrypt turns that into null.
      require(create) { "No key was found for the given alias" }
      // explicitly use the AndroidKeyStore
      val keyGenerator =
          KeyGenerator.getInstance(KEY_ALGORITHM_AES, "AndroidKeyStore")
      // The key is limited to GCM with no padding, matching the AES/GCM/NoPadding cipher used in
      // both directions.
      val keySpec =
          KeyGenParameterSpec.Builder(
                  alias, PURPOSE_ENCRYPT or PURPOSE_DECRYPT)
              .setBlockModes(BLOCK_MODE_GCM)
              .setEncryptionPaddings(ENCRYPTION_PADDING_NONE)
              .build()
      keyGenerator.init(keySpec)
      secretKey = keyGenerator.generateKey()
    } else {
      // The cast assumes the alias holds a secret-key entry; any other entry type throws
      // ClassCastException.
      val secretKeyEntry = androidKeyStore.getEntry(alias, null) as KeyStore.SecretKeyEntry
      secretKey = secretKeyEntry.secretKey
    }
    return secretKey
  }

  override fun createParameterSpec(iv: ByteArray?): AlgorithmParameterSpec {
    // 128 is the GCM authentication tag length in bits.
    return GCMParameterSpec(128, iv)
  }
}
