/*
 * Defines the contract for turning a string into ciphertext plus IV under a key alias and back
 * again, and a storage interface for raw key bytes.
 */
package app.security.encryption

interface EncryptionEngine {
  data class EncryptedData(val data: ByteArray, val iv: ByteArray) {
    // Compares the array contents rather than the array references
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (javaClass != other?.javaClass) return false
      other as EncryptedData
      if (!data.contentEquals(other.data)) return false
      if (!iv.contentEquals(other.iv)) return false
      return true
    }

    /**
     * Combines both arrays' content hashes, so equal contents give equal hashes, consistent with
     * equals.
     */
    override fun hashCode(): Int = data.contentHashCode() * 31 + iv.contentHashCode()

    override fun toString(): String =
        "EncryptedData(data=${data.contentToString()}, iv=${iv.contentToString()})"
  }

  fun encrypt(keyAlias: String, plainText: String): EncryptedData
  fun decrypt(keyAlias: String, encryptedData: EncryptedData): String?

  interface KeyStorage {
    // Returns null when no key is stored for the alias, which getKey treats as absent.
    fun loadKey(alias: String): ByteArray?
    fun saveKey(alias: String, key: ByteArray)
  }
}
