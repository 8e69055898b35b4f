package com.melmetro.app.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.melmetro.app.fetchers.api.AuthenticatedRequest;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A class for dealing with preferences throughout the libs
 */
public class LibPreferences {

	/**
	 * All entries below, plain and encrypted, live in this one private preferences file.
	 */
	public static final String PREFS_NAME = "com.melmetro.app.prefs";
	private static final String AES_KEY_TYPE = "AES";
	private static final String AES_ALGORITHM = "AES/CBC/PKCS7Padding";
	private static final int IV_SIZE = 16;
	private static final int KEY_SIZE = 32;
	private static final int SMALL_KEY_SIZE = 8;
	private static final String RANDOM_GEN_ALGORITHM = "SHA1PRNG";
	private static final String HMAC_SHA256_ALGORITHM = "HmacSHA256";
	public static final String APP_INSTALL_TS = "app_install_ts";
	public static final String USER_ACCOUNT = "user_account";
	private static final String KCID = "kcid";
	public static final String APIMANAGER_TOKEN = "APIManagerToken";
	private static final String AUTH_MANAGER_ACCESS_TOKEN = "AuthManagerAccessToken";
	private static final String AUTH_MANAGER_REFRESH_TOKEN = "AuthManagerRefreshToken";
	public static final String DEVICE_HAS_REGISTERED = "device_has_registered";
	
	protected SharedPreferences prefs;
	
	public LibPreferences(Context ctx) {
		if (ctx == null) {
			throw new IllegalArgumentException("The argument 'context' cannot be null");
		}
		
		// MODE_PRIVATE keeps the file readable only by this app's user id.
		prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	public SharedPreferences getSharedPrefs() {
		return prefs;
	}
	
	/**
	 * Deletes any existing prefs
	 */
	public void clearAppPrefs() {
		Editor p = prefs.edit();
		p.clear();
		// apply() writes to disk asynchronously, so a read right after sees the in-memory change
		// but a crash may lose it.
		p.apply();
	}
	
	public void putBoolean(String key, boolean value) {
		Editor p = prefs.edit();
		p.putBoolean(key, value);
		p.apply();
	}
	
	public boolean getBoolean(String key) {
		// A missing key and a stored false both read as false; the numeric getters likewise return
		// 0 and getString returns null.
		return prefs.getBoolean(key, false);
	}
	
	public void putInt(String key, int value) {
		Editor p = prefs.edit();
		p.putInt(key, value);
		p.apply();
	}
	
	public int getInt(String key) {
		return prefs.getInt(key, 0);
	}

	public void putFloat(String key, float value) {
		Editor p = prefs.edit();
		p.putFloat(key, value);
		p.apply();
	}

	public float getFloat(String key) {
		return prefs.getFloat(key, 0);
	}
	
	public void putLong(String key, long value) {
		Editor p = prefs.edit();
		p.putLong(key, value);
		p.apply();
	}
	
	public long getLong(String key) {
		return prefs.getLong(key, 0);
	}
	
	public void putString(String key, String value) {
		Editor p = prefs.edit();
		p.putString(key, value);
		p.apply();
	}
	
	public String getString(String key) {
		return prefs.getString(key, null);
	}
	
	/**
	 * Sets the app installed timestamp value (if it has not already been set) to <code>System.currentTimeMillis()</code>
	 */
	public void setAppInstalledTimestamp() {
		long existingTimestamp = prefs.getLong(APP_INSTALL_TS, 0);
		// Any value of 0 or below counts as unset, so only the first call stores a time and later
		// calls leave it as is.
		if (existingTimestamp <= 0) {
			Editor p = prefs.edit();
			p.putLong(APP_INSTALL_TS, System.currentTimeMillis());
			p.apply();
		}
	}
	
	/**
	 * Returns the app installed timestamp (or 0 if it has not been set)
	 */
	public long getAppInstalledTimestamp() {
		return prefs.getLong(APP_INSTALL_TS, 0);
	}
	
	/**
	 * Sets the user account JSON string
	 * @param acctJSON the JSON string for the user's account
	 */
	public void setUserAccountJSON(String acctJSON) {
		// Null or empty input is ignored and does not remove an existing value; there is no delete
		// for this entry.
		if (null != acctJSON && acctJSON.length() > 0) {
			Editor p = prefs.edit();
			
			String secureKey = secureNameForKey(USER_ACCOUNT);
			String secureJSON = secureValue(acctJSON);
			
			// If encrypting fails, nothing is written and any earlier stored value stays.
			if (null != secureKey && null != secureJSON) {
				p.putString(secureKey, secureJSON);
			}
			
			p.apply();
		}
	}

	/**
	 * Returns the user account JSON string
	 * @return the JSON for the user's account
	 */
	public String getUserAccountJSON() {
		String accountJSON = null;
		String secureKey = secureNameForKey(USER_ACCOUNT);
		if (null != secureKey) {
			String secureJSON = prefs.getString(secureKey, null);
			// A missing entry passes null on, which makes valueFromSecureValue return null.
			accountJSON = valueFromSecureValue(secureJSON);
		}

		return accountJSON;
	}
	
	/**
	 * Sets the KCID string
	 * @param kcid the KCID string
	 */
	public void setKCID(String kcid) {
		if (null != kcid && kcid.length() > 0) {
			Editor p = prefs.edit();
			
			String secureKey = secureNameForKey(KCID);
			String secureValue = secureValue(kcid);
			
			if (null != secureKey && null != secureValue) {
				p.putString(secureKey, secureValue);
			}
			
			p.apply();
		}
	}
	
	/** 
	 * Returns the KCID string
	 * @return the KCID string
	 */
	public String getKCID() {
		String kcid = null;
		String secureKey = secureNameForKey(KCID);
		if (null != secureKey) {
			String secureValue = prefs.getString(secureKey, null);
			kcid = valueFromSecureValue(secureValue);
		}
		
		return kcid;
	}
	
	/**
	 * Sets the APIManager token
	 * @param token the token to save
	 */
	public void setAPIManagerToken(String token) {
		if (null != token && token.length() > 0) {
			Editor p = prefs.edit();
			
			String secureKey = secureNameForKey(APIMANAGER_TOKEN);
			String secureString = secureValue(token);
			
			if (null != secureKey && null != secureString) {
				p.putString(secureKey, secureString);
			}
			
			p.apply();
		}
	}
	
	/**
	 * Gets the APIManager token
	 * @return the token
	 */
	public String getAPIManagerToken() {
		String token = null;
		
		String secureKey = secureNameForKey(APIMANAGER_TOKEN);
		if (null != secureKey) {
			String secureString = prefs.getString(secureKey, null);
			token = valueFromSecureValue(secureString);
		}
		
		return token;
	}
	
	/**
	 * Sets whether the device has registered
	 */
	public void setDeviceHasRegistered(boolean deviceHasRegistered) {
		Editor p = prefs.edit();
		p.putBoolean(DEVICE_HAS_REGISTERED, deviceHasRegistered);
		p.apply();
	}
	
	/**
	 * Saves the AuthManager access token
	 * @param accessToken the token to save
	 */
	public void setAuthManagerAccessToken(String accessToken) {
		// TextUtils.isEmpty gives the same null-or-empty check used by the other setters.
		if (!TextUtils.isEmpty(accessToken)) {
			Editor p = prefs.edit();
			
			String secureKey = secureNameForKey(AUTH_MANAGER_ACCESS_TOKEN);
			String secureString = secureValue(accessToken);
			
			if (null != secureKey && null != secureString) {
				p.putString(secureKey, secureString);
			}
			
			p.apply();
		}
	}
	
	/**
	 * Gets the AuthManager access token
	 * @return the AuthManager access token
	 */
	public String getAuthManagerAccessToken() {
		String accessToken = null;
		
		String secureKey = secureNameForKey(AUTH_MANAGER_ACCESS_TOKEN);
		if (null != secureKey) {
			String secureString = prefs.getString(secureKey, null);
			accessToken = valueFromSecureValue(secureString);
		}
		
		return accessToken;
	}
	
	/**
	 * Deletes the AuthManager access token
	 */
	public void deleteAuthManagerAccessToken() {
		Editor e = prefs.edit();
		
		String secureKey = secureNameForKey(AUTH_MANAGER_ACCESS_TOKEN);
		if (null != secureKey) {
			// Removal works because secureNameForKey always maps the same base name to the same
			// stored key.
			e.remove(secureKey);
		}
		
		e.apply();
	}
	
	/**
	 * Saves the AuthManager refresh token
	 * @param refreshToken the token to save
	 */
	public void setAuthManagerRefreshToken(String refreshToken) {
		if (!TextUtils.isEmpty(refreshToken)) {
			Editor p = prefs.edit();
			
			String secureKey = secureNameForKey(AUTH_MANAGER_REFRESH_TOKEN);
			String secureString = secureValue(refreshToken);
			
			if (null != secureKey && null != secureString) {
				p.putString(secureKey, secureString);
			}
			
			p.apply();
		}
	}
	
	/**
	 * Gets the AuthManager refresh token
	 * @return the AuthManager refresh token
	 */
	public String getAuthManagerRefreshToken() {
		String refreshToken = null;
		
		String secureKey = secureNameForKey(AUTH_MANAGER_REFRESH_TOKEN);
		if (null != secureKey) {
			String secureString = prefs.getString(secureKey, null);
			refreshToken = valueFromSecureValue(secureString);
		}
		
		return refreshToken;
	}
	
	/**
	 * Deletes the AuthManager refresh token
	 */
	public void deleteAuthManagerRefreshToken() {
		Editor e = prefs.edit();
		
		String secureKey = secureNameForKey(AUTH_MANAGER_REFRESH_TOKEN);
		if (null != secureKey) {
			e.remove(secureKey);
		}
		
		e.apply();
	}
	
	/**
	 * @return Whether the device has registered
	 */
	public boolean isDeviceHasRegistered() {
		return prefs.getBoolean(DEVICE_HAS_REGISTERED, false);
	}
	
	//////////////// START SECURITY FUNCTIONS /////////////////
	
	/**
	 * Returns a secured key name for base key name <code>keyName</code>, or null.
	 * 
	 * @param keyName the base name of the key (before securing)
	 * @return the secured key name to use in shared preferences, or null if keyName was null
	 */
	protected String secureNameForKey(String keyName) {
		String secureKey = null;
		if (null != keyName) {
			// The HMAC key comes from generateKey, which has no random input, so a base name
			// always yields the same preference key. The base name itself is never stored.
			byte[] keyData = generateKey(SMALL_KEY_SIZE);
			secureKey = getString(keyName.getBytes(), keyData);
		}
		return secureKey;
	}
	
	
	/**
	 * Uses AES to encrypt the given value and returns the IV and encrypted data, Base64 encoded.
	 * @param value the raw value to encrypt
	 * @return the encrypted value, or null if value was null or encryption failed
	 */
	protected String secureValue(String value) {
		String secureValue = null;
		
		if (null != value) {
			// Decryption rebuilds this key with the same call, so both sides must keep using
			// KEY_SIZE.
			byte[] keyData = generateKey(KEY_SIZE);
			// A fresh IV on each call makes two saves of the same value produce different stored
			// strings.
			byte[] ivd = generateIV(IV_SIZE);
			
			SecretKeySpec key = new SecretKeySpec(keyData, AES_KEY_TYPE);
			IvParameterSpec iv = new IvParameterSpec(ivd);
			
			try {
				Cipher ac = Cipher.getInstance(AES_ALGORITHM);
				ac.init(Cipher.ENCRYPT_MODE, key, iv);
				byte[] encrypted = ac.doFinal(value.getBytes());
				
				// Stored layout is 16 IV bytes, then ciphertext. For example, a 5-byte value pads
				// to one 16-byte block, giving 32 bytes, or 44 Base64 characters.
				byte[] result = new byte[encrypted.length + IV_SIZE]; // pack the initialization vector and the encrypted data together
				System.arraycopy(ivd, 0, result, 0, IV_SIZE); // copy the IV into the result array.....
				System.arraycopy(encrypted, 0, result, IV_SIZE, encrypted.length); // ...and the encrypted value
				
				// Base64.DEFAULT adds a trailing line break; decoding accepts it.
				secureValue = new String(Base64.encode(result, Base64.DEFAULT), "UTF-8");
			} catch (NoSuchAlgorithmException nsae) {
				Log.e(LibPreferences.class.getName(), nsae.getMessage());
			} catch (NoSuchPaddingException nspe) {
				Log.e(LibPreferences.class.getName(), nspe.getMessage());
			} catch (InvalidKeyException nke) {
				Log.e(LibPreferences.class.getName(), nke.getMessage());
			} catch (InvalidAlgorithmParameterException iape) {
				Log.e(LibPreferences.class.getName(), iape.getMessage());
			} catch (IllegalBlockSizeException ibse) {
				Log.e(LibPreferences.class.getName(), ibse.getMessage());
			} catch (BadPaddingException bpe) {
				Log.e(LibPreferences.class.getName(), bpe.getMessage());
			} catch (UnsupportedEncodingException uee) {
				Log.e(LibPreferences.class.getName(), uee.getMessage());
			}
		}
		
		return secureValue;
	}
	
	protected String valueFromSecureValue(String secureValue) {
		String value = null;
		
		if (null != secureValue) {
			byte[] keyData = generateKey(KEY_SIZE);
			// Input that decodes to fewer than 16 bytes throws here instead of returning null,
			// because these steps sit outside the try.
			byte[] unpackedData = Base64.decode(secureValue, Base64.DEFAULT);
			
			// value is packed as IV + encrypted data, so unpack them
			byte[] iv = new byte[IV_SIZE];
			System.arraycopy(unpackedData, 0, iv, 0, IV_SIZE);
			
			byte[] encrypted = new byte[unpackedData.length - IV_SIZE];
			System.arraycopy(unpackedData, IV_SIZE, encrypted, 0, encrypted.length);
			
			SecretKeySpec key = new SecretKeySpec(keyData, AES_KEY_TYPE);
			IvParameterSpec ivp = new IvParameterSpec(iv);
			
			try {
				Cipher ac = Cipher.getInstance(AES_ALGORITHM);
				ac.init(Cipher.DECRYPT_MODE, key, ivp);
				// A wrong key or altered data usually ends in BadPaddingException, which is logged
				// and leaves the result null.
				byte[] decrypted = ac.doFinal(encrypted);
				
				value = new String(decrypted, "UTF-8");
			} catch (NoSuchAlgorithmException nsae) {
				Log.e(Account.class.getName(), nsae.getMessage());
			} catch (NoSuchPaddingException nspe) {
				Log.e(Account.class.getName(), nspe.getMessage());
			} catch (InvalidKeyException nke) {
				Log.e(Account.class.getName(), nke.getMessage());
			} catch (InvalidAlgorithmParameterException iape) {
				Log.e(Account.class.getName(), iape.getMessage());
			} catch (IllegalBlockSizeException ibse) {
				Log.e(Account.class.getName(), ibse.getMessage());
			} catch (BadPaddingException bpe) {
				Log.e(Account.class.getName(), bpe.getMessage());
			} catch (UnsupportedEncodingException uee) {
				Log.e(Account.class.getName(), uee.getMessage());
			}
		}
		
		return value;
	}
	
	private String getString(byte[] message, byte[] secret) {
		
		String out = null;
		
		if (null != message && null != secret) {
		
			SecretKeySpec signingKey = new SecretKeySpec(secret, HMAC_SHA256_ALGORITHM);
			try {
				Mac mac = Mac.getInstance(HMAC_SHA256_ALGORITHM);
				mac.init(signingKey);
				// Flag 0 is Base64.DEFAULT, which ends with a newline; trim() removes it so the
				// name has no whitespace.
				out = android.util.Base64.encodeToString(mac.doFinal(message), 0).trim();
			} catch (NoSuchAlgorithmException e) {
				Log.e(AuthenticatedRequest.class.getName(), e.toString());
			} catch (InvalidKeyException e) {
				Log.e(AuthenticatedRequest.class.getName(), e.toString());
			}
		}
		
		return out;
	}
	
	private byte[] generateKey(int keySize) {
		byte[] key = new byte[keySize];
		// The seed is fixed, so a given keySize always gives the same bytes. generateKey(8) equals
		// the first 8 bytes of generateKey(32).
		long newVal = 134732112;
		for (int i = 0; i < keySize; i++) {
		    // The product stays below 2^62, so long arithmetic cannot overflow. The modulo keeps
		    // newVal within 32 bits.
		    newVal = (1015568748 * newVal) % 4294967296L;
		    // newVal is never negative, so the low byte is in 0..255 before the cast.
		    key[i] = (byte)(newVal % 256);
		}
		
		return key;
	}
	
	/**
	 * Generates a random set of bytes of size <code>keySize</code>.
	 * @param keySize The number of bytes to set to a random value.
	 * @return A byte array of size <code>keySize</code> whose bytes have been set to a random value.
	 */
	public final byte[] generateIV(int keySize)
	{
	    byte[] key = new byte[keySize];	    
	    try {
	    	// If SHA1PRNG is unavailable, the error is logged and the array comes back without a
	    	// random fill.
	    	SecureRandom sr = SecureRandom.getInstance(RANDOM_GEN_ALGORITHM);
	    	sr.nextBytes(key);
	    } catch (NoSuchAlgorithmException nsae) {
	    	Log.e(LibPreferences.class.getName(), nsae.getMessage());
	    }
	    
	    return key;	
	}
	
	//////////////// END SECURITY FUNCTIONS /////////////////
}// end class LibPreferences
