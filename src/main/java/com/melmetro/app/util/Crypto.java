/*
 * Holds AES-CBC encryption helpers plus SHA-1 and HMAC-SHA1 hex digests. encrypt and decrypt use
 * the built-in key from getKey, cut to KEY_SIZE bytes, and exchange Base64 text of a buffer laid
 * out as a 16-byte random IV followed by the ciphertext. urlSafeEncrypt builds the same layout
 * with a caller's key and URL-safe Base64. The Buffer variants wrap encrypt and decrypt and turn
 * any failure into a logged null.
 */
package com.melmetro.app.util;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {

	public static final int KEY_SIZE = 16;
	public static final int IV_SIZE = 16;
	public static final String TRANSFORMATION = "AES/CBC/PKCS7Padding";
	public static final String ALGORITHM = "AES";
	public static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * Each byte becomes two lowercase hex digits, and the 0xFF mask maps negative bytes into
	 * 0..255. Example: (byte) 0xAB gives v 171, high nibble 10 "a" and low nibble 11 "b", so "ab".
	 */
	public static String toHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for ( int j = 0; j < bytes.length; j++ ) {
			int v = bytes[j] & 0xFF;
			hexChars[j*2] = HEX_DIGITS[v >>> 4];
			hexChars[j*2 + 1] = HEX_DIGITS[v & 0x0F];
		}
		return new String(hexChars);
	}
	
	public static byte[] decrypt(byte[] encryptedBuffer)
			throws IllegalBlockSizeException, BadPaddingException,
			NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, InvalidAlgorithmParameterException {

		// Build key spec
		byte[] keyData = new byte[KEY_SIZE];
		// Only the first KEY_SIZE bytes of the derived key are used, which gives AES-128; getKey
		// is rerun on every call.
		System.arraycopy(getKey(), 0, keyData, 0, keyData.length);
		SecretKeySpec ks = new SecretKeySpec(keyData, ALGORITHM);

		// Convert from Base64 representation
		encryptedBuffer = Base64.decode(encryptedBuffer, Base64.DEFAULT);

		// Extract initialization vector
		byte[] iv = new byte[IV_SIZE];
		// The input must decode to at least IV_SIZE bytes, or the copies here throw.
		System.arraycopy(encryptedBuffer, 0, iv, 0, iv.length);
		IvParameterSpec ivps = new IvParameterSpec(iv);

		// Extract encrypted part
		byte[] ciphertext = new byte[encryptedBuffer.length - IV_SIZE];
		System.arraycopy(encryptedBuffer, iv.length, ciphertext, 0,
				ciphertext.length);

		// Initialize Cipher for DECRYPT_MODE
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, ks, ivps);

		// Decrypt encrypted part
		byte[] decryptedBuffer = cipher.doFinal(ciphertext);

		return decryptedBuffer;
	}

	public static byte[] randomBytes(int numToGenerate) {
		byte bytes[] = new byte[numToGenerate];
		// A new SecureRandom is created on each call.
		Random randomSrc = new SecureRandom();
		randomSrc.nextBytes(bytes);
		return bytes;
	}

	public static byte[] getKey() {
		String scrambled = "F6GnUq1KsHLoA0Rixkmo/0I4OzVI7gBP0nY0v9gUu7I6gb5fr29/4+UWQwZNLOsoueAHjynptaA1JEzNxofsuQ==";
		byte[] decoded = Base64.decode(scrambled, Base64.DEFAULT);
		int keySize = decoded.length;
		byte[] key = new byte[keySize];
		long i = 440812905;
		// Each output byte is the decoded byte plus the low byte of a linear congruential
		// sequence, taken mod 2^32 from a fixed seed, cast to byte. The sequence advances twice
		// per byte, and only the first value of each pair is added. The result has as many bytes
		// as the decoded string.
		for (int x = 0; x < keySize; x++) {
			i = (1103515245 * i + 12345) % (long) Math.pow(2, 32);
			key[x] = (byte) ((decoded[x] + (i % 256)) % 256);
			i = (1103515245 * i + 12345) % (long) Math.pow(2, 32);
		}
		return key;
	}

	public static byte[] decryptBuffer(byte[] in) {
		// Catching Throwable means any error, including bad Base64 or a short buffer, returns
		// null, so callers must check for null.
		try {
			return decrypt(in);
		}
		catch (Throwable e1) {
			e1.printStackTrace();
			Log.e(Crypto.class.getSimpleName(), "Unable to decrypt buffer");
		}
		return null;
	}

	public static byte[] encrypt(byte[] data) throws Exception {

		// Build key spec
		byte[] keyData = new byte[KEY_SIZE];
		System.arraycopy(getKey(), 0, keyData, 0, keyData.length);
		SecretKeySpec ks = new SecretKeySpec(keyData, ALGORITHM);

		// Prepare random iv
		byte[] iv = new byte[IV_SIZE];
		// The IV is 16 fresh random bytes drawn as two halves, so encrypting the same data twice
		// gives different output.
		System.arraycopy(randomBytes(8), 0, iv, 0, 8);
		System.arraycopy(randomBytes(8), 0, iv, 8, 8);
		IvParameterSpec ivps = new IvParameterSpec(iv);

		// Init Cipher for ENCRYPT_MODE
		Cipher c = Cipher.getInstance(TRANSFORMATION);
		c.init(Cipher.ENCRYPT_MODE, ks, ivps);

		// Encrypt data
		byte[] encrypted = c.doFinal(data);

		// Build encrypted buffer: [ iv - (un-encrypted) ][ encrypted data ]
		byte[] encryptedBuffer = new byte[iv.length + encrypted.length];
		System.arraycopy(iv, 0, encryptedBuffer, 0, iv.length);
		// The buffer is returned as Base64.DEFAULT text, which includes line breaks and is the
		// form decrypt decodes.
		System.arraycopy(encrypted, 0, encryptedBuffer, iv.length,
				encrypted.length);

		// Return Base64 representation
		return Base64.encode(encryptedBuffer, Base64.DEFAULT);
	}

	public static byte[] encryptBuffer(byte[] in) {
		try {
			return encrypt(in);
		}
		catch (Throwable e1) {
			e1.printStackTrace();
			Log.e(Crypto.class.getSimpleName(), "Unable to encrypt buffer");
		}
		return null;
	}

	public static String hmac(final String url, final String secretKey)
			throws NoSuchAlgorithmException, InvalidKeyException {
		// The key and the input are encoded with the platform default charset. The result is
		// uppercase hex, 40 characters for SHA-1, unlike the lowercase output of toHex.
		SecretKeySpec key = new SecretKeySpec(secretKey.getBytes(), "HmacSHA1");
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(key);
		byte[] rawHmacOutput = mac.doFinal(url.getBytes());
		StringBuilder sb = new StringBuilder();
		for (byte rawHmacByte : rawHmacOutput) {
			sb.append(String.format("%02X", rawHmacByte));
		}
		return sb.toString();
	}

	public static String sha1Hash(final String s) {
		final String SHA1 = "SHA-1";
		// Null input gives null, as does a platform without SHA-1; otherwise the UTF-8 bytes are
		// hashed into 40 lowercase hex characters.
		if (s == null) {
			return null;
		}
		String resultString = null;
		try {
			MessageDigest digest = MessageDigest.getInstance(SHA1);
			final byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
			digest.update(bytes, 0, bytes.length);
			final byte[] sha1hash = digest.digest();
			resultString = toHex(sha1hash);
		} catch (NoSuchAlgorithmException e) {
			// left result string as null
		}
		return resultString;
	}

	public static String urlSafeEncrypt(String key, byte[] data)
			throws Exception {

		// Build key spec
		byte[] keyData = new byte[KEY_SIZE];
		// The key string must encode to at least KEY_SIZE bytes in the default charset, or this
		// copy throws; bytes past the sixteenth are ignored.
		System.arraycopy(key.getBytes(), 0, keyData, 0, keyData.length);
		SecretKeySpec ks = new SecretKeySpec(keyData, ALGORITHM);

		// Prepare random iv
		byte[] iv = new byte[IV_SIZE];
		System.arraycopy(randomBytes(8), 0, iv, 0, 8);
		System.arraycopy(randomBytes(8), 0, iv, 8, 8);
		IvParameterSpec ivps = new IvParameterSpec(iv);

		// Init Cipher for ENCRYPT_MODE
		Cipher c = Cipher.getInstance(TRANSFORMATION);
		c.init(Cipher.ENCRYPT_MODE, ks, ivps);

		// Encrypt data
		byte[] encrypted = c.doFinal(data);

		// Build encrypted buffer: [ iv - (un-encrypted) ][ encrypted data ]
		byte[] encryptedBuffer = new byte[iv.length + encrypted.length];
		System.arraycopy(iv, 0, encryptedBuffer, 0, iv.length);
		// The output uses URL_SAFE with NO_WRAP, so '-' and '_' replace '+' and '/' and there are
		// no line breaks, which lets it sit in a URL.
		System.arraycopy(encrypted, 0, encryptedBuffer, iv.length,
				encrypted.length);

		// Return Base64 representation
		return Base64.encodeToString(encryptedBuffer,
				Base64.URL_SAFE | Base64.NO_WRAP);
	}

}
