/*
 * Keeps the signed-in user's identity, decrypted session key and profile flags, persists them as
 * one JSON string in the app preferences, and announces changes through the notification center.
 * The three-argument constructor loads that JSON. resetUserIdAndSessionKeyWithReason and
 * setUserInfo change state in memory only, and save writes it back and fires events. Two pending
 * flags, userIdHasChanged and sessionKeyHasChanged, link the update calls to save: the reset path
 * sets them, and save reads them to pick an event and then clears them. A reset is therefore only
 * announced once save runs after it. Incoming session keys are AES-decrypted with a key taken from
 * the app info before they are stored.
 */
package com.melmetro.app.account;

import android.util.Base64;
import android.util.Log;

import com.melmetro.app.application.Account;
import com.melmetro.app.application.AppInfo;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.logging.dev.Logger;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.melmetro.app.fetchers.api.skapi.UserInfo;

/**
 * Holds the user's information including UserId, session key, and whether or not
 * the user has been registered.  Session keys arrive encrypted and are decrypted
 * before being kept.
 */
public class UserAccount extends Account {
    /**
     * Fired by save when a reset kept the same user id but produced different key bytes; in that
     * branch the info-updated event follows it.
     */
    public static final String USER_ACCOUNT_SESSION_KEY_CHANGED_EVENT = "UserAccountSessionKeyChangedEvent";
    /**
     * Fired by save when the user id changed since the last save; in that branch neither of the
     * other two events is sent.
     */
    public static final String USER_ACCOUNT_ID_CHANGED_EVENT = "UserAccountIdChangedEvent";
    /**
     * Fired by every save that has preferences and finds no pending id change, whether or not the
     * session key changed.
     */
    public static final String USER_ACCOUNT_INFO_UPDATED_EVENT = "UserAccountInfoUpdatedEvent";
    
    /**
     * JSON keys for the persisted account. Renaming any of them makes previously saved preferences
     * load that field through its opt default.
     */
    private static final String USER_ID = "userId";
    private static final String SESSION_KEY = "sessionKey";
    private static final String IS_REGISTERED = "isRegistered";
    private static final String EMAIL = "email";
    private static final String PHONE_NUM = "phoneNumber";
    private static final String ZIP_CODE = "zipCode";
	private static final String IS_PHONE_VERIFIED = "isPhoneVerified";
	private static final String IS_FB_CONNECTED = "isFacebookConnected";
	private static final String FB_ACCESS_TOKEN = "facebookAccessToken";
	private static final String IS_BUY_AND_COLLECT_ENROLLED = "isBuyAndCollectEnrolled";
	private static final String ENROLLED_LOYALTY_PROGRAM_IDS = "enrolledLoyaltyProgramIds";
	private static final String COUNTRY = "country";
	private static final String FAILED_CHG_PWD_COUNT = "failedChangePasswordCount";
	
    // stuff for encryption/decryption of session key
    private static final int KEY_SIZE = 16;
    /**
     * Number of leading bytes in each decoded session key blob that form the CBC initialization
     * vector; 16 matches the AES block size.
     */
    private static final int IV_SIZE = 16;
    private static final String AES_KEY_TYPE = "AES";
    /**
     * In CBC mode with PKCS#7 padding, the ciphertext after the IV must be a whole number of
     * 16-byte blocks, or doFinal fails and the key comes back null.
     */
    private static final String AES_ALGORITHM = "AES/CBC/PKCS7Padding";

    protected String userId;
    /**
     * Holds the decrypted key bytes, not the encrypted string passed to the reset method; null
     * means there is no key.
     */
    protected byte[] sessionKey;
    private boolean isRegistered;
    private String email;
    private String phoneNumber;
    private boolean isPhoneVerified;
    private String zipCode;
    private boolean isFacebookConnected;
    private boolean isGooglePlusConnected;
    private int failedChangePasswordCount;
    /**
     * Pending-change flags set by the reset path and consumed by save, which picks one event from
     * them and then clears what it handled.
     */
    private boolean userIdHasChanged;
    private boolean sessionKeyHasChanged;
    private String facebookAccessToken;
    private boolean isBuyAndCollectEnrolled;
    /**
     * Null means no list has been loaded or set; isLoyaltyProgramEnrolled treats null as not
     * enrolled.
     */
    private List<Integer> enrolledLoyaltyProgramIds;
    private String forcedExperimentId;
    private Integer country;
    private AppInfo appInfo;
    private AppPreferences appPrefs;
    private NotificationCenter notificationCenter;
    
    /**
     * Becomes true on the first setUserInfo call; nothing in this class sets it back to false.
     */
    private boolean userInfoSet; 
    
    private long createdTsUTC;
    
    private SKLogger logger;

    /**
     * Ad-hoc userAccount creation
     * @param userId this is passed in without encryption
     * @param sessionKey this is passed in as array of bytes, never encrypted
     * @param appPrefs
     */
    public UserAccount(String userId, byte[] sessionKey, AppPreferences appPrefs) {
        // Only the other constructor sets appInfo and notificationCenter, which key decryption and
        // save use.
        this.userId = userId;
        this.sessionKey = sessionKey;
        this.appPrefs = appPrefs;
    }
    
    /**
     * Creates the UserAccount by loading serialized info from the JSON string in the app preferences
     * @param appInfo
     * @param appPrefs
     * @param notificationCenter
     */
    public UserAccount(AppInfo appInfo, AppPreferences appPrefs, NotificationCenter notificationCenter) {
        this.appInfo = appInfo;
        this.appPrefs = appPrefs;
        this.notificationCenter = notificationCenter;
        // Without preferences nothing is loaded, and every field keeps its Java default.
        if(this.appPrefs != null) {
            fromJSONString(appPrefs.getUserAccountJSON());
            // Loaded state counts as already saved, so the first save after construction sends
            // only the info-updated event unless a reset happens in between.
            userIdHasChanged = false;
            sessionKeyHasChanged = false;
        }
    }
    
    public void setLogger(SKLogger logger){
        this.logger = logger;
    }
    
    @Override
    public String getUserId() {
        return this.userId;
    }

    public boolean isCurrentUser(String userId) {
        // A stored null id never matches, even when the argument is also null.
        return this.userId != null && this.userId.equals(userId);
    }

    @Override
    public byte[] getSessionKey() {
        return this.sessionKey;
    }

    public boolean isRegistered(){
        return isRegistered;
    }

    public String getEmail() {
    	return email;
    }

    public String getPhoneNumber() {
    	return phoneNumber;
    }

    public void setPhoneNumber(String phone) {
        this.phoneNumber = phone;
    }

    public boolean isPhoneVerified() {
    	return isPhoneVerified;
    }

    public void setPhoneVerified(boolean isPhoneVerified) {
    	this.isPhoneVerified = isPhoneVerified;
    }

    public String getZipCode() {
        return zipCode;
    }
    
    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public boolean isFacebookConnected() {
        return isFacebookConnected;
    }

    public void setFacebookConnected(boolean isFacebookConnected) {
        this.isFacebookConnected = isFacebookConnected;
    }
    
    public boolean isGooglePlusConnected() {
        return isGooglePlusConnected;
    }
    
    public void setIsGooglePlusConnected(boolean isGooglePlusConnected) {
        this.isGooglePlusConnected = isGooglePlusConnected;
    }

    public int getFailedChangePasswordCount() {
    	return failedChangePasswordCount;
    }
    
    public void setFailedChangePasswordCount(int failedChangePasswordCount) {
    	this.failedChangePasswordCount = failedChangePasswordCount;
    }

    public void setFacebookAccessToken(String facebookAccessToken) {
        this.facebookAccessToken = facebookAccessToken;
    }

    public String getFacebookAccessToken() {
        return facebookAccessToken;
    }

    public void setExperimentId(String experimentId) {
        this.forcedExperimentId = experimentId;
    }

    @Override
    public String getExperimentId() {
        return this.forcedExperimentId;
    }

    public boolean isBuyAndCollectEnrolled() {
    	return isBuyAndCollectEnrolled;
    }

    public void setBuyAndCollectEnrolled(boolean isBuyAndCollectEnrolled) {
    	this.isBuyAndCollectEnrolled = isBuyAndCollectEnrolled;
    }

    public long getCreatedTsUTC() {
        return createdTsUTC;
    }
    
    public void setCountry(Integer country) {
        this.country = country;
    }

    public void setCreatedTsUTC(long createdTsUTC) {
        this.createdTsUTC = createdTsUTC;
    }

    public Integer getCountry() {
        return country;
    }
        
    public boolean isBuyAndCollectEnabled() {
    	// The null check comes first because comparing a null Integer with 1 would unbox it and
    	// throw NullPointerException; the result is true only for a stored code of exactly 1.
    	return (country != null && country == 1);
    }

    public boolean isLoyaltyProgramEnrolled(int programId) {
    	// contains boxes programId to an Integer and compares by value. A null list reports false.
    	return enrolledLoyaltyProgramIds != null && (enrolledLoyaltyProgramIds.contains(programId));
    }

    public void setAllLoyaltyProgramsEnrolled(ArrayList<Integer> enrolledLoyaltyProgramIds) {
        // Keeps the given list itself, so later additions through setLoyaltyProgramEnrolled also
        // appear in the caller's list.
        this.enrolledLoyaltyProgramIds = enrolledLoyaltyProgramIds;
    }    
    
    public boolean setLoyaltyProgramEnrolled(int programId) {
        boolean newEnrollment = false;
        // Creates the list lazily, so the first enrollment works even when nothing was loaded.
        // Returns true only when programId was absent: with a list of [3], passing 3 returns
        // false, while passing 5 adds it and returns true.
        if (enrolledLoyaltyProgramIds == null)
            enrolledLoyaltyProgramIds = new ArrayList<Integer>();
        if (!enrolledLoyaltyProgramIds.contains(programId)) {
            enrolledLoyaltyProgramIds.add(programId);
            newEnrollment = true;
        } 
        return newEnrollment;
    }    
    
    @Override
    public boolean accountExists() {
        // Both values are required. An id whose key failed to decrypt leaves sessionKey null, so
        // the account is reported as absent.
        return userId != null && sessionKey != null;
    }

    public boolean isUserInfoSet() {
        return userInfoSet;
    }
    
    public void setUserInfo(UserInfo userInfo) {
        // Copies the server profile over the stored fields without touching the change flags.
        // failedChangePasswordCount and facebookAccessToken keep their current values.
        userInfoSet = true;
        isRegistered = userInfo.isRegistered;
        email = userInfo.email;
        phoneNumber = userInfo.phoneNumber;
        isPhoneVerified = userInfo.isPhoneNumberVerified;
        zipCode = userInfo.zipCode;
        isFacebookConnected = userInfo.isFacebookConnected;
        isBuyAndCollectEnrolled = userInfo.isBuyAndCollectEnrolled;
        enrolledLoyaltyProgramIds = userInfo.enrolledLoyaltyProgramIds;
        isGooglePlusConnected = userInfo.isGooglePlusConnected;
        createdTsUTC = userInfo.createdTsUtc;
        setCountry(userInfo.country);
    }
    
    public void resetUserIdAndSessionKeyWithReason(String newUserId, String encryptedSessionKey, int reason){
        // setting the user id on the Logger.  If the logger hasn't been initialized, an exception will
        // be thrown
        try {
            Logger.getInstance().setUserId(newUserId);
        } catch (IllegalStateException ex) {
            // not much we can do about this failure one way or another here
        }
        // A null id or key wipes the account. If an id was held, the id counts as changed, so the
        // next save() sends the id-changed event.
        if (newUserId == null || encryptedSessionKey == null) {
            userIdHasChanged = userIdHasChanged || userId != null;
            // sessionKeyHasChanged stays as it was, and newUserId, possibly null, is only recorded
            // in the log event and not stored.
            clearWithReason(reason, newUserId);
        } else {
            byte[] newSessionKey;
            // When the id is unchanged, clearing is skipped, profile fields survive and only the
            // key is compared. Example: with "a" and key K stored, a call with "a" and a string
            // that decrypts to K leaves both flags false. A call with "b" logs the switch, clears
            // the account, stores "b", then compares the new key against the null left by clear,
            // so sessionKeyHasChanged becomes true unless decryption fails.
            userIdHasChanged = !newUserId.equals(userId);
            if (userIdHasChanged) {
                clearWithReason(reason, newUserId);
                // Assigned after clearWithReason because clear wipes userId.
                userId = newUserId;
            }
            // A failed decryption returns null, which then replaces the stored key.
            newSessionKey = getSessionKeyFromEncryptedValue(encryptedSessionKey);
            sessionKeyHasChanged = !Arrays.equals(sessionKey, newSessionKey);
            sessionKey = newSessionKey;
        }
    }

    /**
     * check if the new session key is the same as previous saved
     * @param newSessionKeyEnc new encrypted session key
     * @return true if new and old are same
     */
    @Override
    public boolean matchesEncryptedSessionKey(String newSessionKeyEnc) {
        boolean sessionKeysMatch = false;
        // A null argument matches only when no key is stored. A value that fails to decrypt also
        // yields null, so it matches in that same case.
        if (newSessionKeyEnc == null) {
            sessionKeysMatch = sessionKey == null;
        } else {
            byte[] newSessionKey = getSessionKeyFromEncryptedValue(newSessionKeyEnc);
            sessionKeysMatch = Arrays.equals(newSessionKey, sessionKey);
        }
        return sessionKeysMatch;
    }

    /**
     * helper function to decrypt the passed in session key
     * @param sessionKeyBase64Enc encrypted string
     * @return decrypted byte array
     */
    private byte[] getSessionKeyFromEncryptedValue(String sessionKeyBase64Enc){
        
        byte[] decryptedBytes;
        // key
        byte[] keyBytes = new byte[KEY_SIZE];
        // The AES key is the first KEY_SIZE bytes of appInfo.getInfo(), so that array must hold at
        // least 16 bytes or arraycopy throws.
        System.arraycopy(appInfo.getInfo(), 0, keyBytes, 0, KEY_SIZE);
        SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, AES_KEY_TYPE);
        
        // The decoded blob is IV followed by ciphertext. For 48 decoded bytes, bytes 0 to 15
        // become the IV and bytes 16 to 47 the 32-byte ciphertext, which decrypts to 16 to 31
        // bytes once padding is removed. Invalid Base64, or fewer than IV_SIZE decoded bytes,
        // raises an unchecked exception that is not caught here.
        byte[] combinedKeyAndValue = Base64.decode(sessionKeyBase64Enc, Base64.DEFAULT);

        // get the first 16 bytes - this is the iv
        byte[] iv = new byte[IV_SIZE];
        System.arraycopy(combinedKeyAndValue, 0, iv, 0, IV_SIZE);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);

        // get the rest - this is the value
        byte[] valueBytes = new byte[combinedKeyAndValue.length - IV_SIZE];
        System.arraycopy(combinedKeyAndValue, IV_SIZE, valueBytes, 0, valueBytes.length);

        // decrypt
        try {
           
            // Each checked crypto failure is logged and falls through to the null return, so
            // callers see a bad key the same way as a missing one.
            Cipher cipher = Cipher.getInstance(AES_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            decryptedBytes = cipher.doFinal(valueBytes);
            return decryptedBytes;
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
        // something failed
        return null;
    }
    
    private void clearWithReason(int reason, String newUserId) {
        // Uses logger directly, so setLogger must have been called before any reset that switches
        // or wipes the account.
        SKAPI.ClientLogRecord clientLog = new SKAPI.ClientLogRecord();
        // switch account event
        clientLog.eventType = 906;
        clientLog.switchAccountReason = reason;
        clientLog.newUserId = newUserId;
        logger.logPersistentEvent(clientLog);
        clear();
    }
    
    /**
     * Resets only the fields assigned here. The change flags and collaborators are untouched, so
     * clearing alone never makes save send the id-changed event.
     */
    public void clear(){
        userId = null;
        sessionKey = null;
        isRegistered = false;
        email = null;
        phoneNumber = null;
        isPhoneVerified = false;
        zipCode = null;
        isFacebookConnected = false;
        failedChangePasswordCount = 0;
        facebookAccessToken = null;
        isBuyAndCollectEnrolled = false;
        enrolledLoyaltyProgramIds = null;
        country = null;
    }

    public void save() {
        if (appPrefs != null) {
            // The JSON is written before any event fires, so it is already stored when listeners
            // run.
            appPrefs.setUserAccountJSON(toJSONString());
            // Registration is only ever recorded here, never unset, so an unregistered account
            // saved later leaves the device flag true.
            if(isRegistered()) {
                appPrefs.setDeviceHasRegistered(true);
            }
            // An id change takes priority: only the id-changed event is sent, preference defaults
            // are reset, and any pending key change is dropped along with it.
            if (userIdHasChanged) {
                notificationCenter.notifyEvent(USER_ACCOUNT_ID_CHANGED_EVENT);
                appPrefs.resetAppPrefDefaults();
                userIdHasChanged = false;
                sessionKeyHasChanged = false;
            } else if (sessionKeyHasChanged) {
                notificationCenter.notifyEvent(USER_ACCOUNT_SESSION_KEY_CHANGED_EVENT);
                notificationCenter.notifyEvent(USER_ACCOUNT_INFO_UPDATED_EVENT);
                sessionKeyHasChanged = false;
            } else {
                notificationCenter.notifyEvent(USER_ACCOUNT_INFO_UPDATED_EVENT);
            }
        }
    }
    
    private String toJSONString() {
        String json = null;
        JSONObject obj = new JSONObject();
        try {
            obj.put(USER_ID, userId);
            String sKey = null;
            // A null or empty key is stored as null, which put turns into a missing entry, so the
            // key reloads as null.
            if (sessionKey != null && sessionKey.length > 0) {
                // Stored as Base64 of the decrypted bytes, which fromJSONString decodes straight
                // back without decryption.
                sKey = new String(Base64.encode(sessionKey, Base64.DEFAULT), "ASCII");
            }
            obj.put(SESSION_KEY, sKey);
            obj.put(IS_REGISTERED, isRegistered);
            obj.put(EMAIL, email); // note: setting to null will remove this entry
            obj.put(PHONE_NUM, phoneNumber); // note: setting to null will remove this entry
            obj.put(IS_PHONE_VERIFIED, isPhoneVerified);
            obj.put(ZIP_CODE, zipCode);
            obj.put(IS_FB_CONNECTED, isFacebookConnected);
            obj.put(FAILED_CHG_PWD_COUNT, failedChangePasswordCount);
            obj.put(IS_BUY_AND_COLLECT_ENROLLED, isBuyAndCollectEnrolled);
            String encodedAccessToken = null;
            if (facebookAccessToken != null && facebookAccessToken.length() > 0) {
                // Encoded from the token's bytes in the platform default charset, matching the
                // plain new String decode in fromJSONString.
                encodedAccessToken = new String(Base64.encode(facebookAccessToken.getBytes(), Base64.DEFAULT), "ASCII");
            }
            obj.put(FB_ACCESS_TOKEN, encodedAccessToken);
            // Without a list the entry is left out, and loading then keeps the list null.
            if (enrolledLoyaltyProgramIds != null) {
                JSONArray array = new JSONArray();
                for (Integer intValue : enrolledLoyaltyProgramIds) {
                    array.put(intValue);
                }
                obj.put(ENROLLED_LOYALTY_PROGRAM_IDS, array);
            }
            // A null country removes the entry.
            obj.put(COUNTRY, country);
            // On either exception json stays null, and that null is what save hands to the
            // preferences.
            json = obj.toString();
        } catch (JSONException e) {
            Log.e(UserAccount.class.getName(), e.getMessage());
        } catch (UnsupportedEncodingException e) {
            Log.e(UserAccount.class.getName(), e.getMessage());
        }
        return json;
    }
    
    private void fromJSONString(String json) {

        // Null or empty input leaves every field as it was.
        if (json == null || json.length() == 0)
            return;

        try {
            JSONObject obj = new JSONObject(json);
            // The fields are cleared only after the text parses, so malformed JSON keeps the
            // current state. A JSONException later on, such as a non-numeric loyalty id, leaves
            // the fields read so far set and the rest cleared.
            clear();
            userId = obj.optString(USER_ID, null);
            String sKey = obj.optString(SESSION_KEY, null);
            if (sKey != null && sKey.length() > 0) {
                sessionKey = Base64.decode(sKey, Base64.DEFAULT);
            } else {
                sessionKey = null;
            }
            isRegistered = obj.optBoolean(IS_REGISTERED, false);
            email = obj.optString(EMAIL, null);
            phoneNumber = obj.optString(PHONE_NUM, null);
            isPhoneVerified = obj.optBoolean(IS_PHONE_VERIFIED , false);
            zipCode = obj.optString(ZIP_CODE, null);
            isFacebookConnected = obj.optBoolean(IS_FB_CONNECTED, false);
            failedChangePasswordCount = obj.optInt(FAILED_CHG_PWD_COUNT, 0);
            String accessToken = obj.optString(FB_ACCESS_TOKEN, null);
            if (accessToken != null && accessToken.length() > 0) {
                // Decoded with the platform default charset, mirroring the encoding in
                // toJSONString.
                facebookAccessToken = new String(Base64.decode(accessToken, Base64.DEFAULT));
            } else {
                facebookAccessToken = null;
            }
            isBuyAndCollectEnrolled = obj.optBoolean(IS_BUY_AND_COLLECT_ENROLLED, false);
            JSONArray array = obj.optJSONArray(ENROLLED_LOYALTY_PROGRAM_IDS);
            if (array != null) {
                enrolledLoyaltyProgramIds = new ArrayList<Integer>();
                for (int i = 0; i < array.length(); i++) {
                    Integer intValue = array.getInt(i);
                    enrolledLoyaltyProgramIds.add(intValue);
                }
            }
            // optInt without a fallback yields 0 when the entry is missing or not numeric, so a
            // country saved as null reloads as 0, not null.
            country = obj.optInt(COUNTRY);
        } catch (JSONException e) {
            Log.e(UserAccount.class.getName(), "JSONException inflating the UserAccount from json: " + e.getMessage());
        }
        
    }

    @Override
    public String toString() {
        return "UserAccount [userId=" + userId + ", sessionKey=" + Arrays.toString(sessionKey) + ", isRegistered="
                + isRegistered + ", email=" + email + ", phoneNumber=" + phoneNumber + ", isPhoneVerified="
                + isPhoneVerified + ", zipCode=" + zipCode + ", isFacebookConnected=" + isFacebookConnected
                + ", failedChangePasswordCount=" + failedChangePasswordCount + ", userIdHasChanged=" + userIdHasChanged
                + ", sessionKeyHasChanged=" + sessionKeyHasChanged + ", facebookAccessToken=" + facebookAccessToken
                + ", isBuyAndCollectEnrolled=" + isBuyAndCollectEnrolled + ", enrolledLoyaltyProgramIds="
                + enrolledLoyaltyProgramIds + ", forcedExperimentId=" + forcedExperimentId + ", appInfo=" + appInfo
                + ", appPrefs=" + appPrefs + ", notificationCenter=" + notificationCenter + ", userInfoSet="
                + userInfoSet + "]";
    }
}
