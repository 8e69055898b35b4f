package com.melmetro.app.application;

import android.util.Log;

import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.NotificationCenter;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.melmetro.app.fetchers.api.skapi.UserInfo;

/**
 * Holds the logged-in user's id, decrypted session key and profile data. It is persisted as JSON
 * through AppPreferences, and listeners are notified through NotificationCenter on save().
 */
public class UserAccount {
	// constants used in JSON serialization
	private final static String USER_ID = "userId";
	private final static String SESSION_KEY = "sessionKey";
	private final static String IS_REGISTERED = "isRegistered";
	private final static String EMAIL = "email";
	private final static String PHONE_NUM = "phoneNumber";
	private final static String IS_PHONE_VERIFIED = "isPhoneVerified";
	private final static String ZIP_CODE = "zipCode";
	private final static String IS_FB_CONNECTED = "isFacebookConnected";
	private final static String FAILED_CHG_PWD_COUNT = "failedChangePasswordCount";
	private final static String FB_ACCESS_TOKEN = "facebookAccessToken";
	private final static String ENROLLED_LOYALTY_PROGRAM_IDS = "enrolledLoyaltyProgramIds";
	private final static String COUNTRY = "country";

	private static final String IS_BUY_AND_COLLECT_ENROLLED = "isBuyAndCollectEnrolled";

	// notifications for listeners
	public static final String USER_ACCOUNT_ID_CHANGED_EVENT = "UserAccountIdChangedEvent";
	public static final String USER_ACCOUNT_SESSION_KEY_CHANGED_EVENT = "UserAccountSessionKeyChangedEvent";
	public static final String USER_ACCOUNT_INFO_UPDATED_EVENT = "UserAccountInfoUpdatedEvent";

	// AES constants
	// what package/algorithm/padding to use
	private static final String AES_ALGORITHM = "AES/CBC/PKCS7Padding";
	// what type of AES key we're using -- AES is an equivalence class; AES-128,
	// AES-192, AES-256
	private static final String AES_KEY_TYPE = "AES";
	// what is the size of the key, in bytes (128 bits = 16 bytes)
	private static final int KEY_SIZE = 16;
	// what is the size of the iv, in bytes (128 bits = 16 bytes)
	private static final int IV_SIZE = 16;

	protected String userId;
	protected byte[] sessionKey;
	private boolean isRegistered;
	private String email;
	private String phoneNumber;
	private boolean isPhoneVerified;
	private String zipCode;
	private boolean isFacebookConnected;
	private boolean isGooglePlusConnected;
	private int failedChangePasswordCount;
	private boolean userIdHasChanged;
	private boolean sessionKeyHasChanged;
	private String facebookAccessToken;
	private boolean isBuyAndCollectEnrolled;
	private List<Integer> enrolledLoyaltyProgramIds;
	private String forcedExperimentId;
	private AppInfo appInfo;
	private AppPreferences appPrefs;
	private NotificationCenter notificationCenter;
	private boolean userInfoSet;
	private long createdTsUTC;
	private Integer country;
	private SKLogger logger;

	/**
	 * This constructor leaves appInfo, appPrefs, notificationCenter and logger null, so save()
	 * does nothing and decrypting or clearing would fail on the null fields.
	 */
	public UserAccount(String userId, byte[] sessionKey) {
		this.userId = userId;
		this.sessionKey = sessionKey;
	}

	public UserAccount(AppInfo appInfo, AppPreferences appPrefs, NotificationCenter notificationCenter) {
		this.appInfo = appInfo;
		this.appPrefs = appPrefs;
		this.notificationCenter = notificationCenter;
		if (this.appPrefs != null) {
			// need a user account to exist no matter what...
			this.fromJSONString(appPrefs.getUserAccountJSON());

			// The data just loaded is not a change, so the first save() sends only
			// USER_ACCOUNT_INFO_UPDATED_EVENT.
			this.userIdHasChanged = false;
			this.sessionKeyHasChanged = false;
		}
	}

	public void setLogger(SKLogger logger) {
		this.logger = logger;
	}

	/**
	 * Returns user id
	 * @return userId the user id from UserAccount
	 */
	public String getUserId() {
		return this.userId;
	}

	/** Returns true if the provided userId matches the locally stored userId */
	public boolean isCurrentUser(String userId) {
		return this.userId != null && this.userId.equals(userId);
	}
	
	/** Returns the session key as a byte array */
	public byte[] getSessionKey() {
		return this.sessionKey;
	}

	public boolean isRegistered() {
		return this.isRegistered;
	}

	/**
	 * Return the user's email, if available. Else returns null if the user isn't registered.
	 * @return email the user's email address
	 */
	public String getEmail() {
		return this.email;
	}

	public String getPhoneNumber() {
		return this.phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public boolean isPhoneVerified() {
		return this.isPhoneVerified;
	}

	public void setPhoneVerified(boolean isPhoneVerified) {
		this.isPhoneVerified = isPhoneVerified;
	}

	public String getZipCode() {
		return this.zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public boolean isFacebookConnected() {
		return this.isFacebookConnected;
	}

	public void setFacebookConnected(boolean isFacebookConnected) {
		this.isFacebookConnected = isFacebookConnected;
	}

	public boolean isGooglePlusConnected() {
		return this.isGooglePlusConnected;
	}

	public void setIsGooglePlusConnected(boolean isGooglePlusConnected) {
		this.isGooglePlusConnected = isGooglePlusConnected;
	}
	
	public int getFailedChangePasswordCount() {
		return this.failedChangePasswordCount;
	}

	public void setFailedChangePasswordCount(int failedChangePasswordCount) {
		this.failedChangePasswordCount = failedChangePasswordCount;
	}

	public void setFacebookAccessToken(String facebookAccessToken) {
		this.facebookAccessToken = facebookAccessToken;
	}

	public String getFacebookAccessToken() {
		return this.facebookAccessToken;
	}

	public void setExperimentId(String experimentId) {
		this.forcedExperimentId = experimentId;
	}

	public String getExperimentId() {
		return this.forcedExperimentId;
	}
	
	public boolean isBuyAndCollectEnrolled() {
		return this.isBuyAndCollectEnrolled;
	}

	public void setBuyAndCollectEnrolled(boolean isBuyAndCollectEnrolled) {
		this.isBuyAndCollectEnrolled = isBuyAndCollectEnrolled;
	}

	public long getCreatedTsUTC() {
		return this.createdTsUTC;
	}
	
	public void setCountry(Integer country) {
		boolean geoPermissionReset = false;
		// Any change of country resets the geofencing preference to its per-country default.
		// Setting the same country again keeps the user's choice.
		if(this.country == null ? country != null : !this.country.equals(country)) {
			geoPermissionReset = true;
		}
		this.country = country;
		if(	geoPermissionReset ) {
			setDefaultGeofencingPermission();
		}
	}
	
	private void setDefaultGeofencingPermission() {
		// geofencing defaults to off for country 58, on for all others
		if (getCountry().intValue() == 58) {
			appPrefs.putBoolean("geofencing_enabled", false);
		} else {
			appPrefs.putBoolean("geofencing_enabled", true);
		}

	}
	
	public void setCreatedTsUTC(long createdTsUTC) {
		this.createdTsUTC = createdTsUTC;
	}
	
	public Integer getCountry() {
		return this.country;
	}

	public boolean isBuyAndCollectEnabled() {
		if (this.country == null)
			return false;
		// Buy and collect is enabled only for country 1. A missing country counts as not enabled.
		return (this.country.intValue() == 1); 
	}

	/** Returns whether or not the user has enrolled for a particular loyalty
	 * program.
	 * @param loyaltyProgramId the id of the loyalty program 
	 * @return true if the id exists in the enrolled loyalty program ids.
	 */
	public boolean isLoyaltyProgramEnrolled(int loyaltyProgramId) {
		return this.enrolledLoyaltyProgramIds == null ? false : this.enrolledLoyaltyProgramIds.contains(loyaltyProgramId);
	}	

	/** Sets all the loyalty program ids at once */
	public void setAllLoyaltyProgramsEnrolled(ArrayList<Integer> loyaltyProgramIds) {
		// Keeps the caller's list itself, so later changes to that list change enrollment here.
		this.enrolledLoyaltyProgramIds = loyaltyProgramIds;
	}

	/** Tells us that we are enrolled into a particular loyalty program */
	public boolean setLoyaltyProgramEnrolled(int loyaltyProgramId) {
		if(this.enrolledLoyaltyProgramIds == null) {
			this.enrolledLoyaltyProgramIds = new ArrayList<Integer>();
		}
		
		// if this is not already in there
		boolean changed = false;
		// Skipping an id already present keeps the list free of duplicates. The return value tells
		// the caller whether anything was added.
		if(this.enrolledLoyaltyProgramIds.contains(loyaltyProgramId) == false) {			
			this.enrolledLoyaltyProgramIds.add(loyaltyProgramId);
			changed = true;
		}

		return changed;
	}

	/** Returns true if the user has a valid account (meaning they are logged in) */
	public boolean accountExists() {
		return this.userId != null && this.sessionKey != null;
	}

	/** Returns true if the user info has been set */
	public boolean isUserInfoSet() {
		return this.userInfoSet;
	}

	/**
	 * Method to modify the user account with fresh extended user data
	 * @param userInfo the user data from the server
	 */
	public void setUserInfo(UserInfo userInfo) {
		// Marked before copying, so isUserInfoSet() is true even if a later line throws.
		this.userInfoSet = true;

		this.isRegistered = userInfo.isRegistered;
		this.email = userInfo.email;
		this.phoneNumber = userInfo.phoneNumber;
		this.isPhoneVerified = userInfo.isPhoneNumberVerified;
		this.zipCode = userInfo.zipCode;
		this.isFacebookConnected = userInfo.isFacebookConnected;
		this.isBuyAndCollectEnrolled = userInfo.isBuyAndCollectEnrolled;
		this.enrolledLoyaltyProgramIds = userInfo.enrolledLoyaltyProgramIds;
		this.isGooglePlusConnected = userInfo.isGooglePlusConnected;
		this.createdTsUTC = userInfo.createdTsUtc;
		// Goes through setCountry() so that a change of country resets the geofencing default.
		this.setCountry(userInfo.country);
	}

	/** 
	 * Modify the userId and the sessionKey. If the userId changes, it will clear the account
	 * before setting the new userId. The sessionKey is encrypted with the appInfo private field as the
	 * password.
	 * @param userId the new userId for the account
	 * @param sessionKeyBase64Enc the base 64 AES encoded sessionKey for the account
	 * @param reason the reason logged when the account is cleared
	 */
	public void resetUserIdAndSessionKeyWithReason(String userId, String sessionKeyBase64Enc, int reason) {
		// A missing id or key logs the switch and wipes the account instead of keeping stale
		// credentials.
		if(userId == null || sessionKeyBase64Enc == null) {
			this.clearWithReason(reason, userId);
			return;
		}
		
		// clear() nulls userId, so the new id has to be assigned after clearing.
		this.userIdHasChanged = !userId.equals(this.userId);
		if(this.userIdHasChanged) { 
			this.clearWithReason(reason, userId);
			this.userId = userId;
		}
		// Returns null if decryption fails, which leaves the account with an id but no session
		// key, so accountExists() becomes false.
		byte [] decryptedSessionKey = this.getSessionKeyFromEncryptedValue(sessionKeyBase64Enc);
		// This flag is only cleared by save(), which uses it to pick which event to send.
		this.sessionKeyHasChanged = !Arrays.equals(this.sessionKey, decryptedSessionKey);

		this.sessionKey = decryptedSessionKey;
	}

	/** Returns whether or not the encrypted session key matches our current session key. */
	public boolean matchesEncryptedSessionKey(String encryptedSessionKey) {
		boolean matches = false;
		if(encryptedSessionKey == null) {
			matches = this.sessionKey == null;
		} else {
			byte [] decryptedSessionKey = this.getSessionKeyFromEncryptedValue(encryptedSessionKey);
			matches = Arrays.equals(decryptedSessionKey, this.sessionKey);
		}

		return matches;
	}

	/** Decrypts and returns the session key */
	private byte [] getSessionKeyFromEncryptedValue(String sessionKeyBase64Enc) {
		// key is the first 16 bytes of the private AppInfo encoded
		byte key[] = new byte[KEY_SIZE];	 System.arraycopy(this.appInfo.getInfo(), 0, key, 0, KEY_SIZE);
		SecretKeySpec skeySpec = new SecretKeySpec(key, AES_KEY_TYPE);
		
	    // in order to decode, we have to split up the session key into the IV and the AES encrypted key
	    byte [] saltIV_Base64 = Base64.decode(sessionKeyBase64Enc);
	    
	    // The decoded payload is the IV followed by the ciphertext. For example, 48 decoded bytes
	    // give a 16-byte IV and 32 bytes of ciphertext. Fewer than 16 decoded bytes throws before
	    // the try block.
	    byte [] iv = new byte[IV_SIZE];	 System.arraycopy(saltIV_Base64, 0, iv, 0, IV_SIZE);
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
	    
	    byte [] saltKeyEnc = new byte[saltIV_Base64.length - IV_SIZE];  System.arraycopy(saltIV_Base64, IV_SIZE, saltKeyEnc, 0, saltKeyEnc.length);
	    
		try {
			Cipher cipher = Cipher.getInstance(AES_ALGORITHM);
		    cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
		    // PKCS7 padding is removed here, so the returned key can be shorter than the
		    // ciphertext.
		    return cipher.doFinal(saltKeyEnc);
		} catch (NoSuchAlgorithmException e) {
			Log.e(UserAccount.class.getName(), e.getMessage());
		} catch (NoSuchPaddingException e) {
			Log.e(UserAccount.class.getName(), e.getMessage());
		} catch (InvalidKeyException e) {
			Log.e(UserAccount.class.getName(), e.getMessage());
		} catch (InvalidAlgorithmParameterException e) {
			Log.e(UserAccount.class.getName(), e.getMessage());
		} catch (IllegalBlockSizeException e) {
			Log.e(UserAccount.class.getName(), e.getMessage());
		} catch (BadPaddingException e) {
			Log.e(UserAccount.class.getName(), e.getMessage());
		}
		
		// Reached only on a cryptographic failure, which has already been logged. Callers treat
		// the null as no session key.
		return null;
	}

	/** Clears a user account with a particular reason for it */
	private void clearWithReason(int reason, String newUserId) {
		// log that we're switching accounts
		SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
		// The switch-account event records the reason and the new user id before the old data is
		// wiped.
		logRecord.eventType = 906;
		logRecord.switchAccountReason = reason;
		logRecord.newUserId = newUserId;
		// setLogger() must have been called before any account clear, or this throws.
		this.logger.logPersistentEvent(logRecord);
		// clear() does not reset isGooglePlusConnected, createdTsUTC, forcedExperimentId or
		// userInfoSet.
		this.clear();
	}
	
	/**
	 * reset any app prefs needed for a user logout and subsequent login.
	 */
	private void resetAppPrefDefaults() {
		// the store details tooltip is shown again after a new login
		appPrefs.putBoolean("store_details_tooltip_shown", false);	
	}
	
	
	/** Wipes out all the account info */
	public void clear() {
		this.userId = null;
		this.sessionKey = null;
		this.isRegistered = false;
		this.email = null;
		this.phoneNumber = null;
		this.isPhoneVerified = false;
		this.zipCode = null;
		this.isFacebookConnected = false;
		this.failedChangePasswordCount = 0;
		this.facebookAccessToken = null;
		this.isBuyAndCollectEnrolled = false;
		this.enrolledLoyaltyProgramIds = null;
		this.country = null;
	}

	/**
	 * Method to save user to userPrefs
	 */
	public void save() {
		// Accounts built without preferences are never persisted and never send notifications.
		if(this.appPrefs == null)
			return;
		
		this.appPrefs.setUserAccountJSON(this.toJSONString());

		// keep track of any user having registered. This will effect how the app processes a recognition.
		if ( this.isRegistered() ) {
			this.appPrefs.setDeviceHasRegistered( true );
		}
		
		// A user change takes priority: it also covers a session key change, so both flags are
		// reset and only USER_ACCOUNT_ID_CHANGED_EVENT is sent.
		if(this.userIdHasChanged) {
			// there's a new user --> everyone needs to know about this!
			this.notificationCenter.notifyEvent(UserAccount.USER_ACCOUNT_ID_CHANGED_EVENT);

			resetAppPrefDefaults();
			
			this.userIdHasChanged = false;
			this.sessionKeyHasChanged = false;			
		} else if(this.sessionKeyHasChanged) {
			// just a new session key --> notify folks
			this.notificationCenter.notifyEvent(UserAccount.USER_ACCOUNT_SESSION_KEY_CHANGED_EVENT);
			// Listeners of the general update event are also told when only the session key
			// changed.
			this.notificationCenter.notifyEvent(UserAccount.USER_ACCOUNT_INFO_UPDATED_EVENT);
			this.sessionKeyHasChanged = false;
		} else {
			this.notificationCenter.notifyEvent(UserAccount.USER_ACCOUNT_INFO_UPDATED_EVENT);
		}
	}

	/** Returns the JSON version of UserAccount */
	private String toJSONString() {
		JSONObject obj = new JSONObject();
		String jsonMatch = null;
		try {
			obj.put(USER_ID, this.userId);
			String sessionKeyStr = null;
			// An empty key is stored as null, so it loads back as null rather than as an empty
			// array.
			if(this.sessionKey != null && this.sessionKey.length > 0) {
				sessionKeyStr = new String(Base64.encode(this.sessionKey), "ASCII");
			}
			obj.put(SESSION_KEY, sessionKeyStr);
			obj.put(IS_REGISTERED, this.isRegistered);
			obj.put(EMAIL, this.email);
			obj.put(PHONE_NUM, this.phoneNumber);
			obj.put(IS_PHONE_VERIFIED, this.isPhoneVerified);
			obj.put(ZIP_CODE, this.zipCode);
			obj.put(IS_FB_CONNECTED, this.isFacebookConnected);
			obj.put(FAILED_CHG_PWD_COUNT, this.failedChangePasswordCount);
			obj.put(IS_BUY_AND_COLLECT_ENROLLED, this.isBuyAndCollectEnrolled);
			String fbAccessTokenStr = null;
			if(this.facebookAccessToken != null && this.facebookAccessToken.length() > 0) {
				// Uses the platform default charset, and fromJSONString() decodes with the same
				// default.
				fbAccessTokenStr = new String(Base64.encode(this.facebookAccessToken.getBytes()), "ASCII");
			}
			obj.put(FB_ACCESS_TOKEN, fbAccessTokenStr);
			
			if(this.enrolledLoyaltyProgramIds != null) {
				JSONArray rawJSONIds = new JSONArray();

				for(Integer programId : this.enrolledLoyaltyProgramIds) {
					rawJSONIds.put(programId);
				}

				obj.put(ENROLLED_LOYALTY_PROGRAM_IDS, rawJSONIds);
			}

			obj.put(COUNTRY, this.country);
			
			jsonMatch = obj.toString();

		} catch (JSONException e) {
			Log.e(UserAccount.class.getName(), e.getMessage());
		} catch (UnsupportedEncodingException e) {
			Log.e(UserAccount.class.getName(), e.getMessage());
		}

		// Returns null if serialization fails.
		return jsonMatch;
	}

	/** Sets everything up from JSON info */
	private void fromJSONString(String jsonStr) {

		// A null or empty string leaves all fields at their Java defaults.
		if(jsonStr == null || jsonStr.length() == 0)
			return;

		try {
			JSONObject obj = new JSONObject(jsonStr);

			// Clearing first means any key absent from the JSON falls back to its cleared value.
			this.clear();
			this.userId = obj.optString(USER_ID, null);
			String sKey = obj.optString(SESSION_KEY, null);
			if(sKey != null && sKey.length() > 0) {
				this.sessionKey = Base64.decode(sKey);
			} else {
				this.sessionKey = null;
			}
			this.isRegistered = obj.optBoolean(IS_REGISTERED, false);
			this.email = obj.optString(EMAIL, null);
			this.phoneNumber = obj.optString(PHONE_NUM, null);
			this.isPhoneVerified = obj.optBoolean(IS_PHONE_VERIFIED, false);
			this.zipCode = obj.optString(ZIP_CODE, null);
			this.isFacebookConnected = obj.optBoolean(IS_FB_CONNECTED, false);
			this.failedChangePasswordCount = obj.optInt(FAILED_CHG_PWD_COUNT, 0);
			String fbAccessTokenStr = obj.optString(FB_ACCESS_TOKEN, null);
			if(fbAccessTokenStr != null && fbAccessTokenStr.length() > 0) {
				this.facebookAccessToken = new String(Base64.decode(fbAccessTokenStr));
			} else {
				this.facebookAccessToken = null;
			}
			this.isBuyAndCollectEnrolled = obj.optBoolean(IS_BUY_AND_COLLECT_ENROLLED, false);
			JSONArray rawJSON = obj.optJSONArray(ENROLLED_LOYALTY_PROGRAM_IDS);
			if(rawJSON != null) {
				this.enrolledLoyaltyProgramIds = new ArrayList<Integer>();

				for(int i = 0; i < rawJSON.length(); i++) {
					// A non-integer entry throws JSONException and stops loading the remaining
					// fields.
					Integer programId = rawJSON.getInt(i);
					this.enrolledLoyaltyProgramIds.add(programId);
				}
			}	
			
			// optInt returns 0 when the key is missing, so country becomes 0 rather than null.
			this.country = obj.optInt(COUNTRY);
							
		} catch (JSONException e) {
			Log.e(UserAccount.class.getName(), "JSONException inflating the UserAccount from json: " + e.getMessage());
		} 
	}

	@Override
	public String toString() {
		return "UserAccount [userId=" + this.userId + ", sessionKey=" + Arrays.toString(this.sessionKey) + ", isRegistered=" + this.isRegistered + ", email=" + this.email + ", phoneNumber="
				+ this.phoneNumber + ", isPhoneVerified=" + this.isPhoneVerified + ", zipCode=" + this.zipCode + ", isFacebookConnected=" + this.isFacebookConnected + ", failedChangePasswordCount=" + this.failedChangePasswordCount
				+ ", userIdHasChanged=" + this.userIdHasChanged + ", sessionKeyHasChanged=" + this.sessionKeyHasChanged + ", facebookAccessToken=" + this.facebookAccessToken
				+ ", isBuyAndCollectEnrolled=" + this.isBuyAndCollectEnrolled
				+ ", enrolledLoyaltyProgramIds=" + this.enrolledLoyaltyProgramIds + ", forcedExperimentId="
				+ forcedExperimentId + ", appInfo=" + this.appInfo + ", appPrefs=" + this.appPrefs + ", notificationCenter=" + this.notificationCenter + ", userInfoSet=" + this.userInfoSet + "]";
	}
}
