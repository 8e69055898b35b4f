/*
 * Keeps the signed-in user's id, decrypted session key and profile flags in memory, writes the id
 * and key straight into MelmetroDataStore, and saves everything else as one JSON string in
 * AppPreferences. Construction reloads that JSON. updateSession decrypts a Base64 session key with
 * the app secret. It clears the whole account when the input is missing or the user id differs,
 * and it records whether the id or key changed. updateFromUserInfo copies the server profile.
 * Nothing else reaches AppPreferences or listeners until applyChanges runs; it saves the JSON,
 * posts one change event chosen from those flags, and resets them.
 */
package com.melmetro.app.account

import android.util.Base64
import android.util.Log
import kotlin.jvm.Transient
import com.google.firebase.analytics.FirebaseAnalytics
import com.melmetro.app.application.AdvertisingIdProvider
import com.melmetro.app.application.AppPreferences
import com.melmetro.app.application.EventLogger
import com.melmetro.app.fetchers.api.skapi.UserInfo
import com.melmetro.app.ftue.ShoppingTripReminderManager
import com.melmetro.app.util.NotificationCenter
import com.melmetro.datastore.MelmetroDataStore
import com.melmetro.datastore.stores.getHasSeenReceiptScanInstructionsSync
import com.melmetro.datastore.stores.setHasSeenReceiptScanInstructionsSync
import com.melmetro.datastore.stores.setSessionKeySync
import com.melmetro.datastore.stores.setUserIdSync
import com.melmetro.logging.LoggerManager
import com.melmetro.network.SessionCredentials
import com.rallelio.sdk.Button
import analytics.EventData
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Locale
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * One shared instance backs the AdvertisingIdProvider lookups for the user id, session key,
 * experiment id, account existence and session key matching.
 */
@Singleton
open class UserAccount
@Inject
constructor(
    val appInfo: SessionCredentials,
    val appPrefs: AppPreferences,
    val notificationCenter: NotificationCenter,
    val firebaseAnalytics: FirebaseAnalytics,
    val melmetroDataStore: MelmetroDataStore
) : AdvertisingIdProvider() {

    private var userId: String? = null

    // Holds the plain key bytes after decryption; Base64 appears only in the saved JSON.
    private var sessionKey: ByteArray? = null
    private var isRegistered = false

    private var email: String? = null
    private var isEmailVerified = false

    private var phoneNumber: String? = null

    // The transient mark affects only JVM field serialization; toJson and loadFromJson still write
    // and read this flag and the other transient fields by hand.
    @field:Transient
    var isPhoneVerified = false
    private var zipCode: String? = null
    private var hasPassword = false

    @field:Transient
    var isGoogleConnected = false

    @field:Transient
    var isFacebookConnected = false
    private var isAppleConnected = false
    private var facebookAccessToken: String? = null

    @field:Transient
    private var failedChangePasswordCount = 0

    @field:Transient
    private var isBuyAndCollectEnrolled = false

    // Null means no list is known. A list passed to setEnrolledLoyaltyProgramIds is kept by
    // reference, so addLoyaltyProgramId adds to the caller's list.
    private var enrolledLoyaltyProgramIds: MutableList<Int>? = null
    private var barcodeVal: String? = null
    private var country: Int? = null
    private var firstName: String? = null
    private var lastName: String? = null

    private var isRefreshing = false
    private var isUserBanned = false

    // Must be set with setLogger before any path reaches logAccountChange, which dereferences it
    // with !!.
    private var logger: EventLogger? = null

    // Epoch milliseconds. updateFromUserInfo sets 0 when the server omits it; clear and a JSON
    // load without the key set it to the current time.
    private var createdTsUtc: Long = 0

    private var experimentId: String? = null

    // userInfoSet is only shown by toString; the two change flags are read and reset by
    // applyChanges.
    private var userInfoSet = false
    private var userIdHasChanged = false
    private var sessionKeyHasChanged = false

    // Every property initializer above runs before this block, so the values loadFromJson sets
    // here are not overwritten afterwards.
    init {
        loadFromJson(appPrefs.getUserAccountJSON())

        // Restoring saved state is not a change, so a new instance posts no id or key event on its
        // first applyChanges.
        userIdHasChanged = false
        sessionKeyHasChanged = false
    }

    /**
     * Sets the userId and session key on the account. When the userId changes, the change is
     * logged, the account is cleared and the new userId is stored.
     *
     * @param userId the new userId to be set on the account
     * @param sessionKeyBase64Enc the encoded string that is the new session key
     * @param reason the reason for the userId change; only used for tracking.
     */
    fun updateSession(userId: String?, sessionKeyBase64Enc: String?, reason: Int) {
        // The tag is set even when userId is null; an IllegalStateException from the logger
        // manager is ignored so the session update continues.
        try {
            LoggerManager.getInstance().helper.setTag(userId)
        } catch (e: IllegalStateException) {
            // ignored
        }

        if (userId != null) {
            firebaseAnalytics.setUserId(userId)
        }

        // A null id, a null key or a key that fails to decrypt each go through logAccountChange,
        // which logs and clears the whole account; nothing new is stored in those cases.
        if (userId == null) {
            logAccountChange(reason, userId)
            return
        }

        val encAlreadySet = sessionKeyBase64Enc != null
        if (!encAlreadySet) {
            logAccountChange(reason, userId)
            return
        }

        // Decrypted before anything on the account changes; a key that fails to decrypt is
        // handled like a missing one.
        val sessionKeyBuffer = decryptSessionKey(sessionKeyBase64Enc)
        if (sessionKeyBuffer == null) {
            logAccountChange(reason, userId)
            return
        }

        // Example: stored id "a", incoming "b": the flag is true, logAccountChange reads "a" as
        // the old id, clears, then "b" is stored. With incoming "a" nothing is cleared and only
        // the key is compared.
        userIdHasChanged = userId != this.userId
        if (userIdHasChanged) {
            // userId has changed.
            logAccountChange(reason, userId)
            // the account has been cleared, so the new userId is stored on a clean account.
            this.userId = userId
            melmetroDataStore.setUserIdSync(userId)
        }

        // After a user switch, clear has set sessionKey to null, so this comparison against a
        // decrypted key always yields true.
        sessionKeyHasChanged = !Arrays.equals(sessionKey, sessionKeyBuffer)

        // setSessionKey writes the data store at once, before applyChanges runs.
        setSessionKey(sessionKeyBuffer!!)
    }

    // Call after updateSession, updateFromUserInfo or the setters; those methods change memory
    // (and the id or key in the data store) but do not save the JSON or post events.
    fun applyChanges() {
        if (appPrefs != null) {
            // Persist the most recent representation of the account.
            appPrefs.setUserAccountJSON(toJson())
            // Only ever sets the device flag to true; an unregistered account leaves it unchanged.
            if (isRegistered) {
                appPrefs.setDeviceHasRegistered(true)
            }
            // Exactly one branch runs: an id change takes precedence and also consumes a pending
            // key change, so listeners then get only EVENT_ACCOUNT_ID_CHANGED.
            if (userIdHasChanged) {
                notificationCenter.postNotification(EVENT_ACCOUNT_ID_CHANGED)
                ShoppingTripReminderManager.cancelReminder()
                userIdHasChanged = false
                sessionKeyHasChanged = false

                // The user has changed, so reset the Button data for the new user.
                Button.clearAllData()
                // Relies on updateSession having stored the new id whenever it set
                // userIdHasChanged.
                Button.user().setIdentifier(getUserId()!!)
            } else if (sessionKeyHasChanged) {
                notificationCenter.postNotification(EVENT_SESSION_KEY_CHANGED)
                // Always fire EVENT_ACCOUNT_INFO_UPDATED when the session key changes.
                notificationCenter.postNotification(EVENT_ACCOUNT_INFO_UPDATED)
                sessionKeyHasChanged = false
            } else {
                notificationCenter.postNotification(EVENT_ACCOUNT_INFO_UPDATED)
            }
        }
    }

    fun setEnrolledLoyaltyProgramIds(enrolledLoyaltyProgramIds: ArrayList<Int>?) {
        this.enrolledLoyaltyProgramIds = enrolledLoyaltyProgramIds
    }

    fun setHasPassword(hasPassword: Boolean) {
        this.hasPassword = hasPassword
    }

    fun setAppleConnected(appleConnected: Boolean) {
        isAppleConnected = appleConnected
    }

    // Each missing server boolean becomes false and a missing creation time becomes 0. The id,
    // session key, barcode, Facebook token and failed password count are left as they were.
    fun updateFromUserInfo(userInfo: UserInfo) {
        userInfoSet = true
        isRegistered = userInfo.isRegistered ?: false
        email = userInfo.email
        isEmailVerified = userInfo.isEmailVerified ?: false
        phoneNumber = userInfo.phoneNumber
        isPhoneVerified = userInfo.isPhoneNumberVerified ?: false
        zipCode = userInfo.zipCode
        hasPassword = userInfo.hasPassword ?: false
        isFacebookConnected = userInfo.isFacebookConnected ?: false
        isBuyAndCollectEnrolled = userInfo.isBuyAndCollectEnrolled ?: false
        enrolledLoyaltyProgramIds = userInfo.enrolledLoyaltyProgramIds
        isGoogleConnected = userInfo.isGooglePlusConnected ?: false
        isAppleConnected = userInfo.isAppleConnected ?: false
        createdTsUtc = userInfo.createdTsUtc ?: 0L
        firstName = userInfo.firstName
        lastName = userInfo.lastName
        isUserBanned = userInfo.isUserBanned ?: false
        country = userInfo.country
    }

    // The members below carry the names the Java copy of this class (UserAccount.java) gave them,
    // which the Java callers use.
    fun setPhoneNumber(phone: String?) {
        this.phoneNumber = phone
    }

    fun getFailedChangePasswordCount(): Int = failedChangePasswordCount

    fun setFailedChangePasswordCount(failedChangePasswordCount: Int) {
        this.failedChangePasswordCount = failedChangePasswordCount
    }

    // Buy-and-collect is enabled only for country code 1; a null country counts as disabled.
    fun isBuyAndCollectEnabled(): Boolean = country != null && country == 1

    fun isBuyAndCollectEnrolled(): Boolean = isBuyAndCollectEnrolled

    fun setBuyAndCollectEnrolled(isBuyAndCollectEnrolled: Boolean) {
        this.isBuyAndCollectEnrolled = isBuyAndCollectEnrolled
    }

    fun setBarcodeVal(barcodeVal: String?) {
        this.barcodeVal = barcodeVal
    }

    // Creates the list on first use. Returns true only when the id was not already present, so
    // adding 7 twice returns true then false and keeps one 7.
    fun addLoyaltyProgramId(loyaltyProgramId: Int): Boolean {
        if (enrolledLoyaltyProgramIds == null) {
            enrolledLoyaltyProgramIds = ArrayList<Int>()
        }
        if (!enrolledLoyaltyProgramIds!!.contains(loyaltyProgramId)) {
            enrolledLoyaltyProgramIds!!.add(loyaltyProgramId)
            return true // new program added
        }
        return false // no change
    }

    fun setFacebookAccessToken(facebookAccessToken: String?) {
        this.facebookAccessToken = facebookAccessToken
    }

    fun setExperimentId(experimentId: String?) {
        this.experimentId = experimentId
    }

    fun setLogger(logger: EventLogger?) {
        this.logger = logger
    }

    // The refreshing flag is never written to JSON; only clear and this setter change it.
    fun setRefreshing(isRefreshing: Boolean) {
        this.isRefreshing = isRefreshing
    }

    // Passing null also clears the key in the data store, which clear relies on.
    fun setSessionKey(sessionKey: ByteArray?) {
        this.sessionKey = sessionKey
        melmetroDataStore.setSessionKeySync(sessionKey)
    }

    fun setZipCode(zipCode: String?) {
        this.zipCode = zipCode
    }

    // Uses the literal key names that loadFromJson reads. A null value passed to JSONObject.put
    // removes that key, so null fields are simply absent. experimentId, isRefreshing and the
    // change flags are not saved.
    fun toJson(): String? {
        var cleanedOpt: String? = null

        try {
            val obj = JSONObject()
            obj.put("userId", userId)
            var encSessionKey: String? = null
            // Example: a 16-byte key encodes to 24 Base64 characters plus the line break that
            // Base64.DEFAULT appends; Base64.decode in loadFromJson accepts that form. An empty
            // key is saved as absent.
            if (sessionKey != null && sessionKey!!.size > 0) {
                val encBytes = Base64.encode(sessionKey, Base64.DEFAULT)
                encSessionKey = String(encBytes, Charsets.US_ASCII)
            }
            obj.put("sessionKey", encSessionKey)
            obj.put("isRegistered", isRegistered)
            obj.put("email", email)
            obj.put("isEmailVerified", isEmailVerified)
            obj.put("phoneNumber", phoneNumber)
            obj.put("isPhoneVerified", isPhoneVerified)
            obj.put("zipCode", zipCode)
            obj.put("hasPassword", hasPassword)
            obj.put("isFacebookConnected", isFacebookConnected)
            obj.put("isGoogleConnected", isGoogleConnected)
            obj.put("isAppleConnected", isAppleConnected)
            obj.put("failedChangePasswordCount", failedChangePasswordCount)
            obj.put("isBuyAndCollectEnrolled", isBuyAndCollectEnrolled)
            obj.put("barcodeVal", barcodeVal)
            obj.put("is_user_banned", isUserBanned)
            // The token is stored as Base64 of its UTF-8 bytes, and loadFromJson reverses both
            // steps.
            if (facebookAccessToken != null && facebookAccessToken!!.length > 0) {
                val fbBytes = facebookAccessToken!!.toByteArray(Charsets.UTF_8)
                val encFbBytes = Base64.encode(fbBytes, Base64.DEFAULT)
                val encFbToken = String(encFbBytes, Charsets.US_ASCII)
                obj.put("facebookAccessToken", encFbToken)
            } else {
                obj.put("facebookAccessToken", null)
            }
            // A null list is left out, while an empty list is saved as [], so the two stay
            // distinct after a reload.
            if (enrolledLoyaltyProgramIds != null) {
                val loyaltyProgramIdsJson = JSONArray()
                for (id in enrolledLoyaltyProgramIds!!) {
                    loyaltyProgramIdsJson.put(id)
                }
                obj.put("enrolledLoyaltyProgramIds", loyaltyProgramIdsJson)
            }
            obj.put("country", country)
            obj.put("firstName", firstName)
            obj.put("lastName", lastName)
            obj.put("created_ts_utc", createdTsUtc)
            cleanedOpt = obj.toString()
        } catch (e: JSONException) {
            // On a JSON error this returns null, and applyChanges passes that null on to
            // AppPreferences.
            Log.e(UserAccount::class.java.name, e.message!!)
        }

        return cleanedOpt
    }

    // Resets every saved field and the refreshing flag, but not experimentId, the logger, the
    // change flags or the tooltip flag kept in the data store.
    fun clear() {
        userId = null
        // The stored id goes too (its readers take an empty id for none)
        melmetroDataStore.setUserIdSync("")
        setSessionKey(null)
        isRegistered = false
        email = null
        isEmailVerified = false
        phoneNumber = null
        isPhoneVerified = false
        zipCode = null
        hasPassword = false
        isFacebookConnected = false
        isGoogleConnected = false
        isAppleConnected = false
        failedChangePasswordCount = 0
        facebookAccessToken = null
        isBuyAndCollectEnrolled = false
        barcodeVal = null
        enrolledLoyaltyProgramIds = null
        country = null
        firstName = null
        lastName = null
        isRefreshing = false
        isUserBanned = false
        // The creation time becomes now rather than 0, unlike updateFromUserInfo's default.
        createdTsUtc = Calendar.getInstance().timeInMillis
    }

    // Both parts are needed; an id without a key counts as no account.
    override fun accountExists(): Boolean {
        val idExists = userId != null
        val keyExists = sessionKey != null
        return idExists && keyExists
    }

    // The old id must be read before clear runs, because clear nulls userId. Every caller
    // therefore ends with an empty account. The event code 906 is passed through unchanged.
    fun logAccountChange(reason: Int, newUserId: String?) {
        val event = EventData(906)
        event.setSwitchAccountReason(reason)
        event.setNewUserId(newUserId)
        event.setOldUserId(userId)
        logger!!.logEvent(event.values)
        clear()
    }

    // A null or empty string returns at once and leaves current values untouched; otherwise a
    // string that fails to parse is logged and ignored.
    fun loadFromJson(json: String?) {
        if (json == null || json.length == 0) {
            return
        }
        try {
            val obj = JSONObject(json)
            // Clearing first means any key missing from the JSON ends at clear's default, not at
            // an earlier value.
            clear()
            // optString with a null fallback yields null for an absent key, matching toJson
            // leaving out null fields, and the id goes to the data store even when null.
            userId = obj.optString("userId", null)
            melmetroDataStore.setUserIdSync(userId)

            val stringEncSessionKey = obj.optString("sessionKey", null)
            if (stringEncSessionKey != null && stringEncSessionKey.length > 0) {
                val keyBytes = Base64.decode(stringEncSessionKey, Base64.DEFAULT)
                setSessionKey(keyBytes)
            } else {
                setSessionKey(null)
            }

            isRegistered = obj.optBoolean("isRegistered", false)
            email = obj.optString("email", null)
            isEmailVerified = obj.optBoolean("isEmailVerified", false)
            phoneNumber = obj.optString("phoneNumber", null)
            isPhoneVerified = obj.optBoolean("isPhoneVerified", false)
            zipCode = obj.optString("zipCode", null)
            hasPassword = obj.optBoolean("hasPassword", false)
            isFacebookConnected = obj.optBoolean("isFacebookConnected", false)
            isGoogleConnected = obj.optBoolean("isGoogleConnected", false)
            isAppleConnected = obj.optBoolean("isAppleConnected", false)
            failedChangePasswordCount = obj.optInt("failedChangePasswordCount", 0)
            isUserBanned = obj.optBoolean("is_user_banned", false)

            val encFbTokenStr = obj.optString("facebookAccessToken", null)
            if (encFbTokenStr != null && encFbTokenStr.length > 0) {
                val fbTokenBytes = Base64.decode(encFbTokenStr, Base64.DEFAULT)
                facebookAccessToken = String(fbTokenBytes, Charsets.UTF_8)
            } else {
                facebookAccessToken = null
            }

            isBuyAndCollectEnrolled = obj.optBoolean("isBuyAndCollectEnrolled", false)
            barcodeVal = obj.optString("barcodeVal", null)

            // An absent array keeps the null set by clear; a present one is rebuilt element by
            // element with getInt.
            val loyaltyProgramIdsJson = obj.optJSONArray("enrolledLoyaltyProgramIds")
            if (loyaltyProgramIdsJson != null) {
                enrolledLoyaltyProgramIds = ArrayList()
                var i = 0
                val len = loyaltyProgramIdsJson.length()
                while (i < len) {
                    val id = loyaltyProgramIdsJson.getInt(i)
                    enrolledLoyaltyProgramIds?.add(id)
                    i++
                }
            }
            country = obj.optInt("country")
            firstName = obj.optString("firstName", null)
            lastName = obj.optString("lastName", null)
            // An account saved without a creation time gets the load time.
            createdTsUtc = obj.optLong("created_ts_utc", Calendar.getInstance().timeInMillis)
        } catch (e: JSONException) {
            Log.e(
                UserAccount::class.java.name,
                "JSONException inflating the UserAccount from json: " + e.message
            )
        }
    }

    open fun getCountry(): Int? = country

    fun getCreatedTsUtc(): Long = createdTsUtc

    // Example: "Ana" and "Lopez" give "Ana Lopez", "Ana" with no last name gives "Ana", and a null
    // first name gives "Shopkicker" whatever the last name is; an empty first name yields an empty
    // string.
    fun getDisplayName(): String {
        val displayNameBuffer = StringBuilder()
        if (firstName != null) {
            displayNameBuffer.append(firstName)
            if (lastName != null) {
                displayNameBuffer.append(" ").append(lastName)
            }
        } else {
            displayNameBuffer.append("Shopkicker")
        }
        return displayNameBuffer.toString()
    }

    fun getEmail(): String? = email

    override fun getExperimentId(): String? = experimentId

    override fun getSessionKey(): ByteArray? = sessionKey

    override fun getUserId(): String? = userId

    fun getFacebookAccessToken(): String? = facebookAccessToken

    fun getFirstName(): String? = firstName

    open fun isRegistered(): Boolean = isRegistered

    fun getLastName(): String? = lastName

    // Returns false whenever no id is stored, even for an empty target.
    fun isCurrentUser(targetUserId: String): Boolean = this.userId != null && this.userId == targetUserId

    // Returns the decrypted key bytes or null when one of the caught cipher exceptions occurs. The
    // app secret must have at least 16 bytes and the decoded input at least 16 bytes for the
    // copies below to succeed; updateSession calls this only with a non-null string.
    fun decryptSessionKey(sessionKeyBase64Enc: String?): ByteArray? {
        val sessionKeyBuffer: ByteArray? = null

        val key = ByteArray(KEY_LENGTH_BYTES)
        // Only the first 16 bytes of the secret are used, giving a 128-bit AES key.
        System.arraycopy(appInfo.getSecret(), 0, key, 0, KEY_LENGTH_BYTES)

        val rawKey = SecretKeySpec(key, AES_ALGORITHM)

        // The decoded buffer holds the IV followed by the encrypted session key.
        val sessionKeyEncAndIvBuf = Base64.decode(sessionKeyBase64Enc, Base64.DEFAULT)

        // Example: a 48-byte decoded buffer gives bytes 0 to 15 as the IV.
        val iv = ByteArray(IV_LENGTH_BYTES)
        System.arraycopy(sessionKeyEncAndIvBuf, 0, iv, 0, IV_LENGTH_BYTES)

        val ivSpec = IvParameterSpec(iv)

        // For that 48-byte buffer this holds the remaining 32 bytes of ciphertext, which with
        // PKCS7 padding decrypt to at most 31 bytes.
        val sessionKeyEncBuf =
            ByteArray(sessionKeyEncAndIvBuf.size - IV_LENGTH_BYTES)
        System.arraycopy(
          sessionKeyEncAndIvBuf,
          IV_LENGTH_BYTES,
          sessionKeyEncBuf,
          0,
          sessionKeyEncBuf.size
        )

        // A wrong key, IV or padding usually shows up as BadPaddingException and ends as the null
        // return below.
        try {
            val cipher = javax.crypto.Cipher.getInstance(AES_CIPHER_TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, rawKey, ivSpec)
            return cipher.doFinal(sessionKeyEncBuf)
        } catch (e: NoSuchAlgorithmException) {
            Log.e(UserAccount::class.java.name, e.message!!)
        } catch (e: BadPaddingException) {
            Log.e(UserAccount::class.java.name, e.message!!)
        } catch (e: IllegalBlockSizeException) {
            Log.e(UserAccount::class.java.name, e.message!!)
        } catch (e: InvalidAlgorithmParameterException) {
            Log.e(UserAccount::class.java.name, e.message!!)
        } catch (e: InvalidKeyException) {
            Log.e(UserAccount::class.java.name, e.message!!)
        } catch (e: NoSuchPaddingException) {
            Log.e(UserAccount::class.java.name, e.message!!)
        }

        return sessionKeyBuffer
    }

    /**
     * Determines if the passed in encrypted session key matches the session key stored in the
     * account. The userId is not verified.
     *
     * @param newSessionKey Base64-encoded encrypted session key.
     * @return true iff the decrypted session key matches the session key stored in UserAccount
     */
    override fun matchesEncryptedSessionKey(newSessionKey: String): Boolean {
        // decrypt and test session key
        val decryptedSessionKey = decryptSessionKey(newSessionKey)
        return Arrays.equals(decryptedSessionKey, sessionKey)
    }

    open fun getPhoneNumber(): String? = phoneNumber

    // Includes every saved field plus the change flags and collaborators; persistence uses toJson,
    // not this text.
    override fun toString(): String = ("UserAccount ["
            + "userId="
            + userId
            + ", sessionKey="
            + sessionKey.contentToString()
            + ", isRegistered="
            + isRegistered
            + ", email="
            + email
            + ", isEmailVerified="
            + isEmailVerified
            + ", phoneNumber="
            + phoneNumber
            + ", isPhoneVerified="
            + isPhoneVerified
            + ", zipCode="
            + zipCode
            + ", hasPassword="
            + hasPassword
            + ", isFacebookConnected="
            + isFacebookConnected
            + ", isGoogleConnected="
            + isGoogleConnected
            + ", isAppleConnected="
            + isAppleConnected
            + ", failedChangePasswordCount="
            + failedChangePasswordCount
            + ", userIdHasChanged="
            + userIdHasChanged
            + ", isUserBanned="
            + isUserBanned
            + ", sessionKeyHasChanged="
            + sessionKeyHasChanged
            + ", facebookAccessToken="
            + facebookAccessToken
            + ", isBuyAndCollectEnrolled="
            + isBuyAndCollectEnrolled
            + ", enrolledLoyaltyProgramIds="
            + enrolledLoyaltyProgramIds
            + ", forcedExperimentId="
            + experimentId
            + ", appInfo="
            + appInfo
            + ", appPrefs="
            + appPrefs
            + ", notificationCenter="
            + notificationCenter
            + ", userInfoSet="
            + userInfoSet
            + ", createdTsUTC="
            + createdTsUtc
            + "]")

    // The timestamp is read in the device's default time zone and named in its default locale, so
    // the same account can show a different month on another device.
    fun getCreatedMonthName(): String {
        val cal: Calendar = Calendar.getInstance()
        cal.timeInMillis = createdTsUtc

        val monthDate = SimpleDateFormat("MMMM", Locale.getDefault())
        return monthDate.format(cal.time)
    }

    // Uses the default time zone, so a creation time near midnight on 31 December can give a
    // different year in different zones.
    fun getCreatedYear(): Int {
        val cal: Calendar = Calendar.getInstance()
        cal.timeInMillis = createdTsUtc

        return cal.get(Calendar.YEAR)
    }

    // Example: "Ana" and "Lopez" give "Ana L."; a first name exactly "shopkicker" becomes
    // "Shopkicker"; a null or empty first name gives "Shopkicker". Unlike getDisplayName, an empty
    // last name is skipped.
    fun getShortName(): String {
        val shortNameBuffer = StringBuilder()
        if (firstName != null && firstName!!.length > 0) {
            if (firstName == "shopkicker") {
                shortNameBuffer.append("Shopkicker")
            } else {
                shortNameBuffer.append(firstName)
            }
            if (lastName != null && lastName!!.length > 0) {
                shortNameBuffer
                    .append(" ")
                    .append(lastName!!.get(0))
                    .append(".")
            }
        } else {
            shortNameBuffer.append("Shopkicker")
        }
        return shortNameBuffer.toString()
    }

    fun getZipCode(): String? = zipCode

    fun hasPassword(): Boolean = hasPassword

    // Kept in the data store, not in the account JSON, so clear and a user switch do not reset it.
    val hasSeenToolTip: Boolean
        get() = melmetroDataStore.getHasSeenReceiptScanInstructionsSync()

    fun isAppleConnected(): Boolean = isAppleConnected

    fun setCountry(country: Int?) {
        this.country = country
    }

    // True only when country equals 1, the same test as isBuyAndCollectEnabled.
    val isUsCountry: Boolean
        get() = country == 1

    fun setFirstName(firstName: String?) {
        this.firstName = firstName
    }

    fun setLastName(lastName: String?) {
        this.lastName = lastName
    }

    // A null list counts as enrolled in nothing.
    fun hasLoyaltyProgram(loyaltyProgramId: Int): Boolean {
        return enrolledLoyaltyProgramIds != null && enrolledLoyaltyProgramIds!!.contains(loyaltyProgramId)
    }

    fun isRefreshing(): Boolean = isRefreshing

    fun isUserBanned(): Boolean = isUserBanned

    fun markToolTipSeen() {
        melmetroDataStore.setHasSeenReceiptScanInstructionsSync(true)
    }

    fun setCreatedTsUtc(createdTsUtc: Long) {
        this.createdTsUtc = createdTsUtc
    }

    // The KEY_ values spell the names that toJson and loadFromJson write as literals, so changing
    // a constant alone does not change the saved format.
    companion object {
        const val KEY_USER_ID: String = "userId"
        const val KEY_SESSION_KEY: String = "sessionKey"
        const val KEY_IS_REGISTERED: String = "isRegistered"
        const val KEY_EMAIL: String = "email"
        const val KEY_IS_EMAIL_VERIFIED: String = "isEmailVerified"
        const val KEY_PHONE_NUMBER: String = "phoneNumber"
        const val KEY_IS_PHONE_VERIFIED: String = "isPhoneVerified"
        const val KEY_ZIP_CODE: String = "zipCode"
        const val KEY_HAS_PASSWORD: String = "hasPassword"
        const val KEY_IS_FACEBOOK_CONNECTED: String = "isFacebookConnected"
        const val KEY_IS_GOOGLE_CONNECTED: String = "isGoogleConnected"
        const val KEY_IS_APPLE_CONNECTED: String = "isAppleConnected"
        const val KEY_FAILED_CHANGE_PASSWORD_COUNT: String = "failedChangePasswordCount"
        const val KEY_FACEBOOK_ACCESS_TOKEN: String = "facebookAccessToken"
        const val KEY_IS_BUY_AND_COLLECT_ENROLLED: String = "isBuyAndCollectEnrolled"
        const val KEY_ENROLLED_LOYALTY_PROGRAM_IDS: String = "enrolledLoyaltyProgramIds"
        const val KEY_COUNTRY: String = "country"
        const val KEY_FIRST_NAME: String = "firstName"
        const val KEY_LAST_NAME: String = "lastName"
        const val KEY_IS_USER_BANNED: String = "is_user_banned"
        const val KEY_CREATED_TS_UTC: String = "created_ts_utc"

        /**
         * applyChanges posts exactly one of the ID_CHANGED or SESSION_KEY_CHANGED events, or only
         * INFO_UPDATED; a session key change also posts INFO_UPDATED.
         */
        const val EVENT_ACCOUNT_ID_CHANGED: String = "UserAccountIdChangedEvent"
        const val EVENT_ACCOUNT_INFO_UPDATED: String = "UserAccountInfoUpdatedEvent"
        const val EVENT_SESSION_KEY_CHANGED: String = "UserAccountSessionKeyChangedEvent"
        /**
         * Both must stay 16: the key length selects AES-128 and the IV length matches the AES
         * block size used by CBC mode.
         */
        const val KEY_LENGTH_BYTES: Int = 16 // bytes
        const val IV_LENGTH_BYTES: Int = 16 // bytes
        const val AES_CIPHER_TRANSFORMATION: String = "AES/CBC/PKCS7Padding"
        const val AES_ALGORITHM: String = "AES"
    }
}
