/*
 * Keeps app-wide flags, counters, timestamps, ids and small JSON strings for one injected
 * instance. Storage is split between the inherited SharedPreferences and the injected
 * MelmetroDataStore. SharedPreferences values are read with a default and written through
 * edit().apply() or the inherited put helpers. Data store values go through the ...Sync Kotlin
 * helpers or the private runBlocking wrapper. Client flags and the account JSON pass through the
 * inherited hashKey, encrypt and decrypt. observeKey hands out one cached MutableLiveData per key,
 * and the listener registered in the constructor posts each later SharedPreferences change to it,
 * while reset methods bundle many writes into one call.
 */
package com.melmetro.app.application;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.melmetro.app.account.authenticator.model.AuthMedium;
import com.melmetro.app.util.SKHttpLoggingInterceptor;
import com.melmetro.datastore.MelmetroDataStore;
import com.melmetro.datastore.stores.GeneralDataStoreKt;
import com.melmetro.datastore.stores.SettingsDataStoreKt;
import com.melmetro.datastore.stores.UserBehaviorDataStoreKt;

import java.util.HashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import dagger.hilt.android.qualifiers.ApplicationContext;

/**
 * Hilt supplies one shared instance in its component, so liveDataCache and the registered listener
 * are shared by every class that injects it.
 */
@Singleton
@Deprecated
public class AppPreferences extends EncryptedPreferences {

    /**
     * Keys under which values sit in the SharedPreferences file. Renaming one of these strings
     * leaves earlier stored values under the old key, where the getters no longer look.
     */
    public static final String FIRST_LAUNCH_KEY = "first_launch_key";
    public static final String RECENT_LOCATION_FILTERS_FOR_DEALS = "recent_location_filters_for_deals";
    public static final String DEVICE_ID = "device_id";
    public static final String DISABLE_ASK_PERMISSION_LOCATION = "disable_ask_permission_location";
    public static final String DISABLE_ASK_PERMISSION_STORAGE = "disable_ask_permission_storage";
    public static final String DISABLE_ASK_PERMISSION_PHONE = "disable_ask_permission_phone";

    /**
     * CLIENT_FLAGS and USER_ACCOUNT are not used as keys directly: saveClientFlags,
     * setUserAccountJSON and their getters pass them through hashKey first. The other constants in
     * this group are plain keys.
     */
    public static final String CLIENT_FLAGS = "client_flags";
    public static final String USER_ACCOUNT = "user_account";
    public static final String DEVICE_HAS_REGISTERED = "device_has_registered";
    public static final String PUSH_NOTIFICATIONS_ENABLED = "push_notifications_enabled";
    /**
     * Only a prefix. The full key appends the screen key, an underscore and the banner id, so the
     * getter and setter below must build it the same way.
     */
    public static final String BANNER_EXPANDED_PREFIX = "banner_expanded_";
    public static final String NEEDS_DATA_REFRESH = "needs_data_refresh";
    public static final String BROWSE_BADGE_TIMESTAMP = "browse_badge_timestamp";
    public static final String CLIENT_FLAGS_VERSION = "client_flags_version";
    public static final String PULL_NOTIFICATION_VERSION_KEY = "pull_notification_version_key";
    public static final String LAST_REWARDS_UPDATED_TIMESTAMP = "last_rewards_updated_timestamp";
    public static final String VERIFICATION_SMS_SENT = "verification_sms_sent";
    public static final String APP_LAUNCH_TIMES = "app_launch_times";
    public static final String REFERRAL_PROMO_CODE = "referralPromoCode";
    public static final String SELECTED_SHOPPING_LIST_ID = "selectedShoppingListId";
    public static final String FB_LAST_TOKEN = "fb_last_token";
    public static final String FB_EXPIRATION_MS = "fb_expiration_ms";
    public static final String FB_LAST_REFRESH_MS = "fb_last_refresh_ms";
    public static final String FB_IS_SSO = "fb_is_sso";
    public static final String INVITED_FRIENDS_SIZE = "invitedFriendsSize";
    public static final String ACTION_TAKEN_FRIENDS_SIZE = "actionTakenFriendsSize";
    public static final String NUMBER_OF_INVITED_FRIENDS = "numberOfInvitedFriends";
    public static final String INVITE_PROMO_CODE_INSTRUCTIONS_FIRST_TIME = "invite_promo_code_instructions_first_time";
    public static final String PREVIOUS_UNUSED_REWARDS_LIST = "PREVIOUS_UNUSED_REWARDS_LIST";
    public static final String PREVIOUS_SELECTABLE_REWARDS_LIST = "PREVIOUS_SELECTABLE_REWARDS_LIST";
    public static final String BEST_BUY_SCAN_LIMIT = "best_buy_scan_limit";
    public static final String INVITE_FRIENDS_BADGE_VALUE = "invite_friends_badge_value";
    public static final String PENDING_INVITES_BADGE_VALUE = "pending_invites_badge_value";
    public static final String WALK_IN_BADGE_VALUE = "walk_in_badge_value";
    public static final String EDITOR_BOOKS_BADGE_VALUE = "editor_books_badge_value";
    public static final String FIRST_USE_CATEGORY_PICKER_COMPLETED = "first_use_category_picker_completed";
    public static final String FIRST_USE_STORE_PICKER_COMPLETED = "first_use_store_picker_completed";
    public static final String FIRST_USE_COMPLETED = "first_use_completed";
    public static final String CRASHLYTICS_PERMISSION = "crashlytics_permission";
    public static final String CRASHLYTICS_PERMISSION_RECORDED = "crashlytics_permission_recorded";
    public static final String FACEBOOK_POST_WALKIN_FEATURE_ENABLED = "facebook_post_walkin_feature_enabled";
    public static final String FCM_FAILED_REGISTRATION = "FCM_failed_registration";
    public static final String ALL_PERMISSIONS_GRANTED = "all_permissions_granted";
    public static final String MELMETRO_WEB_REGISTRATION_ID = "melmetro_web_registration_id";
    public static final String LAST_ONLINE_STORE_REDIRECTION_CHAIN_ID = "lastOnlineStoreRedirectionChainId";
    public static final String LAST_ONLINE_STORE_REDIRECTION_CHAIN_NAME = "lastOnlineStoreRedirectionChainName";
    public static final String LAST_ONLINE_STORE_REDIRECTION_CHAIN_LOGO_URL = "lastOnlineStoreRedirectionChainLogoUrl";
    public static final String LAST_ONLINE_STORE_REDIRECTION_TIMESTAMP_MS = "lastOnlineStoreRedirectionTimestampMs";
    public static final String PREVIOUS_AUTH_MEDIUM = "previous_auth_medium";
    public static final String SHOWN_KICKS_CENTER_TOAST = "shown_kicks_center_toast";
    public static final String SHOWN_SLIDE_ANIMATION = "shown_slide_animation";
    public static final String VIBRATE_ENABLED = "vibrate_enabled";
    public static final String NOTIFICATIONS_ENABLED = "notifications_enabled";
    public static final String DOIC = "doic";
    public static final String TRIP_REMINDER_TIMESTAMP_MS = "trip_reminder_timestamp_ms";
    public static final String TRIP_REMINDER_IS_FIRST_USE = "trip_reminder_is_first_use";
    public static final String TRIP_REMINDER_DISMISSED = "trip_reminder_dismissed";
    public static final String STORE_DETAILS_TOOLTIP_SHOWN = "store_details_tooltip_shown";
    public static final String STORE_DETAILS_ONLINE_TOOLTIP_SHOWN = "store_details_online_tooltip_shown";
    public static final String STORE_DETAILS_RETAILER_RECEIPT_TOOLTIP_SHOWN = "store_details_retailer_receipt_tooltip_shown";
    public static final String BROWSE_SCREEN_SHARING_TOOLTIP_SHOWN = "browse_screen_sharing_tooltip_shown";
    public static final String LOOKBOOK_SCREEN_SHARE_FEATURE_TOOLTIP_SHOWN = "lookbook_screen_share_feature_tooltip_shown";
    public static final String MOBURST_GIFT_CARD_SELECTED = "moburst_gift_card_selected";
    public static final String DISCOVER_TAB_TOOLTIP_STATE = "discover_tab_tooltip_state";
    public static final String EARN_TAB_TOOLTIP_STATE = "earn_tab_tooltip_state";
    public static final String HAS_SEEN_RECEIPT_INSTRUCTIONS = "has_seen_receipt_instructions";
    public static final String FTUE_USER_ID = "ftue_user_id";
    public static final String FTUE_IS_NEW_ACCOUNT = "ftue_is_new_account";
    public static final String FTUE_INTRO_LESSON_STATE = "ftue_intro_lesson_state";
    public static final String FTUE_DISCOVER_LESSON_STATE = "ftue_discover_lesson_state";
    public static final String FTUE_DISCOVER_LESSON_STAGE_1_STATE = "ftue_discover_lesson_stage_1_state";
    public static final String FTUE_DISCOVER_LESSON_STAGE_2_STATE = "ftue_discover_lesson_stage_2_state";
    public static final String FTUE_DISCOVER_LESSON_STAGE_3_STATE = "ftue_discover_lesson_stage_3_state";
    public static final String FTUE_DISCOVER_LESSON_STAGE_4_STATE = "ftue_discover_lesson_stage_4_state";
    public static final String FTUE_DISCOVER_LESSON_SHOULD_DISPLAY_JEAN_ON_EARN_TAB = "ftue_discover_lesson_should_display_jean_on_earn_tab";
    public static final String FTUE_DISCOVER_LESSON_STARTED = "ftue_discover_lesson_started";
    public static final String FTUE_DISCOVER_LESSON_PAUSED = "ftue_discover_lesson_paused";
    public static final String FTUE_SKIP_ANIMATIONS = "ftue_skip_animations";
    public static final String FTUE_STORE_DETAILS_CURRENT_STAGE = "ftue_store_details_current_stage";
    public static final String FTUE_STORE_DETAILS_LESSON_STARTED = "ftue_store_details_lesson_started";
    public static final String FTUE_STORE_DETAILS_LESSON_PAUSED = "ftue_store_details_lesson_paused";
    public static final String FTUE_STORE_DETAILS_LESSON_COMPLETED = "ftue_store_details_lesson_completed";
    public static final String FTUE_STORE_DETAILS_WALKIN_VIDEO_WATCHED = "ftue_store_details_walkin_video_watched";
    public static final String FTUE_STORE_DETAILS_SCAN_VIDEO_WATCHED = "ftue_store_details_scan_video_watched";
    public static final String FTUE_KICKS_LESSON_COMPLETED = "ftue_kicks_lesson_completed";
    public static final String FTUE_LAST_APP_USAGE_TIMESTAMP = "ftue_last_app_usage_timestamp";
    public static final String FTUE_LAST_MCOMM_LESSON_TRIGGER = "ftue_last_mcomm_lesson_trigger";
    public static final String FTUE_MCOMM_LESSON_COMPLETED = "ftue_mcomm_lesson_completed";
    public static final String MOBURST_PERMISSION_LOCATION_BANNER_CLOSED = "moburst_permission_location_banner_closed";
    public static final String PRODUCT_UNAVAILABLE_REPORT_TOOLTIP_DISPLAY_COUNT = "product_unavailable_report_tooltip_display_count";
    public static final String STORE_LIST_K4RR_TOOLTIP_SHOWN = "store_list_k4rr_tooltip_shown";
    public static final String USER_BIRTHDAY = "user_birthday";
    public static final String USER_SCAN_COUNT = "user_scan_count";
    public static final String PROFILE_POINTS_COINS_BALANCE = "profile_points_coins_balance";
    public static final String PROFILE_POINTS_LIFETIME_COINS = "profile_points_lifetime_coins";
    public static final String PROFILE_POINTS_ESCROW_COINS = "profile_points_escrow_coins";
    public static final String USER_BITHDAY_LAST_UPDATED_TIMESTAMP_MS = "user_bithday_last_updated_timestamp_ms";
    public static final String OLL = "oll";
    public static final String ART = "art";
    public static final String QUICK_KICKS_REFRESH_TIMESTAMP_MS = "quick_kicks_refresh_timestamp_ms";

    /**
     * Five levels in a fixed order, so an index into this array selects a level: index 0 is NONE
     * and index 4 is BODY.
     */
    public static final SKHttpLoggingInterceptor.Level[] LOG_LEVELS =
            {SKHttpLoggingInterceptor.Level.NONE, SKHttpLoggingInterceptor.Level.BASIC,
                    SKHttpLoggingInterceptor.Level.HEADERS, SKHttpLoggingInterceptor.Level.JUSTBODY,
                    SKHttpLoggingInterceptor.Level.BODY};

    /**
     * Backing store for the values reached through GeneralDataStoreKt, SettingsDataStoreKt and
     * UserBehaviorDataStoreKt. These live outside the SharedPreferences file, so clearAppPrefs
     * does not touch them.
     */
    public final MelmetroDataStore dataStore;

    // Live data per preference key, kept up to date by the preference change listener.
    @SuppressWarnings("rawtypes") public HashMap<String, MutableLiveData> liveDataCache = new HashMap<>();

    /**
     * Held in a field because SharedPreferences keeps only a weak reference to registered
     * listeners. A listener passed inline could be garbage collected and would then stop updating
     * liveDataCache.
     */
    public SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            this::onPreferenceChanged;

    @Inject
    public AppPreferences(@ApplicationContext Context context, MelmetroDataStore dataStore) {
        super(context);

        // The listener only touches liveDataCache, so registering it before dataStore is assigned
        // causes no problem.
        getPreferences().registerOnSharedPreferenceChangeListener(preferenceListener);

        this.dataStore = dataStore;
    }

    /**
     * Returns an empty string when no user id has been stored, so resetForUser treats the first
     * non-empty id it sees as a new user.
     */
    public final String getFtueUserId() {
        return preferences.getString(FTUE_USER_ID, "");
    }

    public final void setFtueUserId(String userId) {
        preferences.edit().putString(FTUE_USER_ID, userId).apply();
    }

    public void clearFtueNewAccount() {
        setFtueNewAccount(false);
    }

    /**
     * Posts the key's current value to its LiveData only if observeKey created one for that key.
     * getAll() gives the stored object (Boolean, Integer, Long, String) or null once the key is
     * gone. postValue delivers on the main thread, and if several changes arrive before delivery,
     * observers see only the last one.
     */
    @SuppressWarnings("unchecked")
    private void onPreferenceChanged(SharedPreferences preferences, String key) {
        if(liveDataCache.containsKey(key)) {
            liveDataCache.get(key).postValue(preferences.getAll().get(key));
        }
    }

    /**
     * Defaults to false when nothing is stored; resetForUser writes false for a new user through
     * clearFtueNewAccount.
     */
    public boolean isFtueNewAccount() {
        return preferences.getBoolean(FTUE_IS_NEW_ACCOUNT, false);
    }

    public void setFtueNewAccount(boolean newAccount) {
        preferences.edit().putBoolean(FTUE_IS_NEW_ACCOUNT, newAccount).apply();
    }

    public void clearFirstLaunch() {
        preferences.edit().putBoolean(FIRST_LAUNCH_KEY, false).apply();
    }

    /**
     * Reads true until clearFirstLaunch stores false. Nothing here writes true back; only
     * clearAppPrefs, by removing the key, makes this read true again.
     */
    public boolean isFirstLaunch() {
        return preferences.getBoolean(FIRST_LAUNCH_KEY, true);
    }

    /**
     * Writes the four values one by one through the inherited helpers. The getters below default
     * to null for the strings and 0 for the timestamp when a value was never written;
     * resetTooltipStates calls this with nulls and 0.
     */
    public void setOnlineStoreRedirectionChain( String chainId,  String chainName,  String chainLogoUrl, long timestampMs)
    {
        putString(LAST_ONLINE_STORE_REDIRECTION_CHAIN_ID, chainId);
        putString(LAST_ONLINE_STORE_REDIRECTION_CHAIN_NAME, chainName);
        putString(LAST_ONLINE_STORE_REDIRECTION_CHAIN_LOGO_URL, chainLogoUrl);
        putLong(LAST_ONLINE_STORE_REDIRECTION_TIMESTAMP_MS, timestampMs);
    }

     public String getLastOnlineStoreRedirectionChainId()
    {
        return preferences.getString(LAST_ONLINE_STORE_REDIRECTION_CHAIN_ID, null);
  
    }

    public  String getLastOnlineStoreRedirectionChainName()
    {
        return preferences.getString(LAST_ONLINE_STORE_REDIRECTION_CHAIN_NAME, null);
    }

     public  String getLastOnlineStoreRedirectionChainLogoUrl()
    {
        return preferences.getString(LAST_ONLINE_STORE_REDIRECTION_CHAIN_LOGO_URL, null);
    }

    public  long getLastOnlineStoreRedirectionTimestampMs()
    {
        return preferences.getLong(LAST_ONLINE_STORE_REDIRECTION_TIMESTAMP_MS, 0);
    }

    public boolean isVibrateEnabled() {
        return preferences.getBoolean(VIBRATE_ENABLED, false);
    }

    /**
     * Reads the current value, which is false when unset, and stores its negation, so the first
     * toggle on a fresh install turns vibration on.
     */
    public void toggleVibrateEnabled() {
        preferences.edit().putBoolean(VIBRATE_ENABLED, !isVibrateEnabled()).apply();
    }

    /** The settings screen's switch for the app's local notices; on until the user turns it off. */
    public boolean areNotificationsEnabled() {
        return preferences.getBoolean(NOTIFICATIONS_ENABLED, true);
    }

    public void setNotificationsEnabled(boolean enabled) {
        preferences.edit().putBoolean(NOTIFICATIONS_ENABLED, enabled).apply();
    }

    /** Removes every value kept in the shared preferences (the debug "reset app" row). */
    public void clearAppPrefs() {
        // Only the SharedPreferences file is emptied. Data store values such as the promo code,
        // settings and banner flags stay, and every getter here falls back to its default, for
        // example isFirstLaunch reads true again.
        preferences.edit().clear().apply();
    }

    public void setLastRewardsUpdatedTimestamp(long lastRewardsUpdatedTimestamp) {
        preferences.edit()
                .putLong(LAST_REWARDS_UPDATED_TIMESTAMP, lastRewardsUpdatedTimestamp).apply();
    }

    /**
     * Returns 0 when no update time has been recorded.
     */
    public long getLastRewardsUpdatedTimestamp() {
        return preferences.getLong(LAST_REWARDS_UPDATED_TIMESTAMP, 0);
    }

    public String getEnteredPromoCode() {
       // A blocking read from the data store through the Kotlin ...Sync helper, so it returns only
       // after the stored value is available.
       return GeneralDataStoreKt.getEnteredPromoCodeSync(this.dataStore);
    }
    public void setEnteredPromoCode(String promoCode) {
        GeneralDataStoreKt.setEnteredPromoCodeSync(this.dataStore, promoCode);
    }

    /**
     * Removes the entry rather than storing an empty code.
     */
    public void removeEnteredPromoCode() {
        GeneralDataStoreKt.removeEnteredPromoCodeSync(this.dataStore);
    }

    public void setAppInstalledUsingPromoCode() {
        GeneralDataStoreKt.setAppInstalledUsingPromoCodeSync(this.dataStore, true);
    }

    /**
     * Removes the flag, whereas resetUserData writes false to it instead.
     */
    public void removeAppInstalledUsingPromoCode() {
        GeneralDataStoreKt.removeAppInstalledUsingPromoCodeSync(this.dataStore);
    }

    /**
     * Returned as the boxed Long the helper gives. resetGeneralTimestamp stores 0L rather than
     * removing the value.
     */
    public Long getRegistrationTime() {
        return GeneralDataStoreKt.getRegistrationTimeSync(this.dataStore);
    }

    /**
     * Writes the data store's registration time, the same value getRegistrationTime returns.
     */
    public void setGeneralTimestamp(long generalTimestamp) {
        GeneralDataStoreKt.setRegistrationTimeSync(this.dataStore, generalTimestamp);
    }

    public void resetGeneralTimestamp() {
        GeneralDataStoreKt.setRegistrationTimeSync(this.dataStore, 0L);
    }

    /** A promo code was redeemed: the same flag as setAppInstalledUsingPromoCode. */
    public void markPromoCodeRedeemed() {
        setAppInstalledUsingPromoCode();
    }

    /** The redeemed code is kept as the entered promo code. */
    public void setRedeemedPromoCode(String promoCode) {
        setEnteredPromoCode(promoCode);
    }

    /**
     * Reads the flag that setAppInstalledUsingPromoCode and markPromoCodeRedeemed set to true and
     * that resetUserData sets back to false.
     */
    public boolean isAppInstalledUsingPromoCode() {
        return GeneralDataStoreKt.getAppInstalledUsingPromoCodeSync(this.dataStore);
    }

    /**
     * Returns null until set. clearReferralPromoCode removes the key, so this returns null again
     * afterwards.
     */
    public String getReferralPromoCode() {
        return preferences.getString(REFERRAL_PROMO_CODE, null);
    }

    public void setReferralPromoCode(String promoCode) {
        preferences.edit().putString(REFERRAL_PROMO_CODE, promoCode).apply();
    }

    /** The shopping list the lists screen shows; null when none is chosen. */
    public String getSelectedShoppingListId() {
        return preferences.getString(SELECTED_SHOPPING_LIST_ID, null);
    }

    public void setSelectedShoppingListId(String shoppingListId) {
        preferences.edit().putString(SELECTED_SHOPPING_LIST_ID, shoppingListId).apply();
    }

    public void clearReferralPromoCode() {
        preferences.edit().remove(REFERRAL_PROMO_CODE).apply();
    }

    /**
     * A one-way flag: the setter below only ever writes true, so only clearAppPrefs returns it to
     * false.
     */
    public boolean isMoburstGiftCardSelected() {
        return preferences.getBoolean(MOBURST_GIFT_CARD_SELECTED, false);
    }

    public void setMoburstGiftCardSelected() {
        preferences.edit().putBoolean(MOBURST_GIFT_CARD_SELECTED, true).apply();
    }

    public void setPullNotificationVersion(long pullNotificationVersion) {
        preferences.edit().putLong(PULL_NOTIFICATION_VERSION_KEY, pullNotificationVersion).apply();
    }

    /**
     * Returns 0 when no version has been stored.
     */
    public long getPullNotificationVersion() {
        return preferences.getLong(PULL_NOTIFICATION_VERSION_KEY, 0);
    }

    /**
     * Null or empty versions are ignored and the last stored version is kept, so this setter
     * cannot clear it.
     */
    public void setClientFlagsVersion(String clientFlagsVersion) {
        if (clientFlagsVersion != null && clientFlagsVersion.length() > 0) {
            preferences.edit().putString(CLIENT_FLAGS_VERSION, clientFlagsVersion).apply();
        }
    }

    /**
     * Stores the flags JSON encrypted under the hashed CLIENT_FLAGS key. Nothing is written when
     * the input is null or empty, or when hashKey or encrypt yields null, so the previously saved
     * flags stay in place in those cases.
     */
    public void saveClientFlags(String clientFlagsString) {
        if (clientFlagsString != null && clientFlagsString.length() > 0) {
            final String hashKey = hashKey(CLIENT_FLAGS);
            final String encryptedClientFlags = encrypt(clientFlagsString);
            if (hashKey != null && encryptedClientFlags != null) {
                preferences.edit().putString(hashKey, encryptedClientFlags).apply();
            }
        }
    }

    /**
     * Read from a plain key, unlike the flags themselves, which are encrypted under a hashed key.
     */
    public String getClientFlagsVersion() {
        return preferences.getString(CLIENT_FLAGS_VERSION, null);
    }

    /**
     * Returns null without reading anything when hashKey yields null. Otherwise it hands the
     * stored ciphertext, or null when none was saved, to decrypt and returns decrypt's result.
     */
    public String getClientFlagsJson() {
        // getting client flags requires decryption
        final String hashKey = hashKey(CLIENT_FLAGS);
        String clientFlags = null;
        if (hashKey != null) {
            clientFlags = decrypt(preferences.getString(hashKey, null));
        }
        return clientFlags;
    }

    /** The signed-in account as JSON, stored like the client flags under a hashed key, encrypted. */
    public void setUserAccountJSON(String userAccountJson) {
        // As in saveClientFlags, null or empty JSON is ignored, so this cannot be used to clear a
        // stored account.
        if (userAccountJson != null && userAccountJson.length() > 0) {
            final String hashKey = hashKey(USER_ACCOUNT);
            final String encryptedAccount = encrypt(userAccountJson);
            if (hashKey != null && encryptedAccount != null) {
                preferences.edit().putString(hashKey, encryptedAccount).apply();
            }
        }
    }

    /**
     * Same read path as getClientFlagsJson: null when hashKey yields null, otherwise decrypt's
     * result for the stored value, or for null when nothing was stored.
     */
    public String getUserAccountJSON() {
        final String hashKey = hashKey(USER_ACCOUNT);
        return hashKey != null ? decrypt(preferences.getString(hashKey, null)) : null;
    }

    public void setDeviceHasRegistered(boolean deviceHasRegistered) {
        preferences.edit().putBoolean(DEVICE_HAS_REGISTERED, deviceHasRegistered).apply();
    }

    /**
     * Returns false until setDeviceHasRegistered stores true.
     */
    public boolean isDeviceHasRegistered() {
        return preferences.getBoolean(DEVICE_HAS_REGISTERED, false);
    }

    /** The user's push notification switch of the more screen; on until turned off. */
    public boolean arePushNotificationsEnabled() {
        return preferences.getBoolean(PUSH_NOTIFICATIONS_ENABLED, true);
    }

    /**
     * The read defaults to true, so the first toggle from the unset state stores false.
     */
    public void togglePushNotificationsEnabled() {
        preferences.edit().putBoolean(PUSH_NOTIFICATIONS_ENABLED, !arePushNotificationsEnabled()).apply();
    }

    /** Whether the user left a banner of a screen expanded; null when the user never chose. */
    public Boolean getBannerControllerExpandedFlag(String screenKey, String bannerId) {
        // For example, screenKey "home" and bannerId "7" give the key banner_expanded_home_7.
        // contains() separates "never chosen" (null) from a stored false, so the false passed to
        // getBoolean is not what decides the result.
        String key = BANNER_EXPANDED_PREFIX + screenKey + "_" + bannerId;
        return preferences.contains(key) ? preferences.getBoolean(key, false) : null;
    }

    public void setBannerControllerExpandedFlag(String screenKey, String bannerId, boolean expanded) {
        // Builds the same key as the getter, so the two must be changed together.
        preferences.edit().putBoolean(BANNER_EXPANDED_PREFIX + screenKey + "_" + bannerId, expanded).apply();
    }

    /** Set when the data shown at home is stale; the home screen refreshes once and clears it. */
    public boolean getNeedsDataRefresh() {
        return preferences.getBoolean(NEEDS_DATA_REFRESH, false);
    }

    public void setNeedsDataRefresh(boolean needsDataRefresh) {
        preferences.edit().putBoolean(NEEDS_DATA_REFRESH, needsDataRefresh).apply();
    }

    /** Counts the launch when the home screen opens. */
    public void recordHomeLaunch() {
        // Goes through the capped counter, so once the stored count reaches 4, further calls store
        // nothing.
        incrementAppLaunchTimes();
    }

    /** When the browse tab badge may show again; null when none was stored, 0 to keep it hidden. */
    public Long getBrowseBadgeTimestamp() {
        // contains() is checked first so that a missing key yields null rather than the 0L
        // default, which callers would read as "keep hidden".
        return preferences.contains(BROWSE_BADGE_TIMESTAMP) ? preferences.getLong(BROWSE_BADGE_TIMESTAMP, 0L) : null;
    }

    public void setBrowseBadgeTimestamp(Long timestamp) {
        // Null removes the key, so the getter returns null again rather than 0.
        if (timestamp == null) {
            preferences.edit().remove(BROWSE_BADGE_TIMESTAMP).apply();
        } else {
            preferences.edit().putLong(BROWSE_BADGE_TIMESTAMP, timestamp).apply();
        }
    }

    public void setVerificationSmsSent(boolean verificationSmsSent) {
       preferences.edit().putBoolean(VERIFICATION_SMS_SENT, verificationSmsSent).apply();
    }

    public boolean isVerificationSmsSent() {
        return preferences.getBoolean(VERIFICATION_SMS_SENT, false);
    }

    public void setArt(String art) {
        preferences.edit().putString(ART, art).apply();
    }

    public String getArt() {
        return preferences.getString(ART, null);
    }

    public void setLookbookScreenShareTooltipShown() {
        preferences.edit().putBoolean(LOOKBOOK_SCREEN_SHARE_FEATURE_TOOLTIP_SHOWN, true).apply();
    }

    public boolean isLookbookScreenShareTooltipShown() {
        return preferences.getBoolean(LOOKBOOK_SCREEN_SHARE_FEATURE_TOOLTIP_SHOWN, false);
    }

    public void setAllPermissionsGranted(boolean allGranted) {
        // Uses the inherited putBoolean and getBoolean helpers rather than preferences directly;
        // the value read for an unset key is whatever those helpers return.
        putBoolean(ALL_PERMISSIONS_GRANTED, allGranted);
    }

    public boolean areAllPermissionsGranted() {
        return getBoolean(ALL_PERMISSIONS_GRANTED);
    }

    /**
     * Both autoplay flags are read from the data store with blocking helpers, while the matching
     * setters below write through runBlocking.
     */
    public boolean isAutoPlayOnCellular() {
        return SettingsDataStoreKt.getAutoPlayOnCellularSync(this.dataStore);
    }

    public boolean isAutoPlayOnWifi() {
        return SettingsDataStoreKt.getAutoPlayOnWifiSync(this.dataStore);
    }

    /** How many times the receipt product selector warned about listing one product or none. */
    public int getProductSelectorWarnings() {
        // The key is a literal string rather than a constant, so the getter and the incrementer
        // must keep using the same text.
        return preferences.getInt("product_selector_warnings", 0);
    }

    /**
     * Reads the count, which defaults to 0, and stores one more, so the first call stores 1.
     */
    public void incrementProductSelectorWarnings() {
        preferences.edit().putInt("product_selector_warnings", getProductSelectorWarnings() + 1).apply();
    }

    public boolean isSoundEnabled() {
        return SettingsDataStoreKt.getSoundsEnabledSync(this.dataStore);
    }

    /**
     * The new value is computed before the lambda because a Java lambda may only capture an
     * effectively final local. The read is a blocking data store read, and runBlocking then waits
     * for the write to finish.
     */
    public void toggleSoundsEnabled() {
        boolean enabled = !isSoundEnabled();
        runBlocking((scope, continuation) -> SettingsDataStoreKt.setSoundsEnabled(this.dataStore, enabled, continuation));
    }

    public void setAutoplayVideoOnCellularEnabled(boolean enabled) {
        runBlocking((scope, continuation) -> SettingsDataStoreKt.setAutoPlayOnCellular(this.dataStore, enabled, continuation));
    }

    public void setAutoplayVideoOnWifiEnable(boolean enabled) {
        runBlocking((scope, continuation) -> SettingsDataStoreKt.setAutoPlayOnWifi(this.dataStore, enabled, continuation));
    }

    /** Runs one data store edit to its end on the calling thread, as the ...Sync setters do. */
    private void runBlocking(kotlin.jvm.functions.Function2<kotlinx.coroutines.CoroutineScope, kotlin.coroutines.Continuation<? super kotlin.Unit>, Object> edit) {
        try {
            kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, edit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public boolean isSettingEnabled() {
        return SettingsDataStoreKt.getSettingEnabledSync(this.dataStore);
    }

    public boolean isGeofencingNotificationsEnabled() {
        return SettingsDataStoreKt.getGeofencingNotificationsEnabledSync(this.dataStore);
    }

    /**
     * Writes through the data store's own blocking helper, unlike the sound and autoplay setters,
     * which wrap the suspend setter in runBlocking.
     */
    public void setGeofencingNotificationsEnabled(boolean enabled) {
        SettingsDataStoreKt.setGeofencingNotificationsEnabledSync(this.dataStore, enabled);
    }

    /**
     * Banner-closed flags live in the data store. Each setter below only writes true, and
     * resetUserData writes false back for the background permission, push notification and
     * referral success banners but not for the referral input banner.
     */
    public boolean isBackgroundPermissionBannerClosed() {
        return UserBehaviorDataStoreKt.backgroundPermissionBannerClosedSync(this.dataStore);
    }

    public boolean isPushNotificationBannerClosed() {
        return UserBehaviorDataStoreKt.pushNotificationBannerClosedSync(this.dataStore);
    }

    public boolean isReferralInputBannerClosed() {
        return UserBehaviorDataStoreKt.referralInputBannerClosedSync(this.dataStore);
    }

    public boolean isReferralSuccessBannerClosed() {
        return UserBehaviorDataStoreKt.referralSuccessBannerClosedSync(this.dataStore);
    }

    public void setBackgroundPermissionBannerClosed() {
        UserBehaviorDataStoreKt.setBackgroundPermissionBannerClosedSync(this.dataStore, true);
    }

    public void setPushNotificationBannerClosed() {
        UserBehaviorDataStoreKt.setPushNotificationBannerClosedSync(this.dataStore, true);
    }

    public void setReferralInputBannerClosed() {
        UserBehaviorDataStoreKt.setReferralInputBannerClosedSync(this.dataStore, true);
    }

    public void setReferralSuccessBannerClosed() {
        UserBehaviorDataStoreKt.setReferralSuccessBannerClosedSync(this.dataStore, true);
    }

    /**
     * A group without a key, that is any group other than the three handled ones, reads as not
     * asked.
     */
    public boolean isPermissionGroupAsked(String permissionGroupName) {
        String key = getPermissionPreferenceKey(permissionGroupName);
        return (key != null) && getBoolean(key);
    }

    /**
     * Unknown groups have no key, so the call is ignored for them.
     */
    public void setPermissionGroupAsked(String permissionGroupName, boolean isAsked) {
        String key = getPermissionPreferenceKey(permissionGroupName);
        if(key == null) {
            return;
        }

        // Written through the inherited putBoolean, so isPermissionGroupAsked reads it back with
        // the matching inherited getBoolean.
        putBoolean(key, isAsked);
    }

    /**
     * Maps the location, storage and phone permission groups to their flag keys and returns null
     * for anything else. A null argument throws NullPointerException, as any switch on a String
     * does.
     */
    public final String getPermissionPreferenceKey(String permissionGroupName) {
        switch(permissionGroupName) {
            case Manifest.permission_group.LOCATION:
                return DISABLE_ASK_PERMISSION_LOCATION;

            case Manifest.permission_group.STORAGE:
                return DISABLE_ASK_PERMISSION_STORAGE;

            case Manifest.permission_group.PHONE:
                return DISABLE_ASK_PERMISSION_PHONE;
        }

        return null;
    }

    /**
     * Writes false to each of the three keys rather than removing them.
     */
    public void resetPermissionAskFlags() {
        putBoolean(DISABLE_ASK_PERMISSION_LOCATION, false);
        putBoolean(DISABLE_ASK_PERMISSION_STORAGE, false);
        putBoolean(DISABLE_ASK_PERMISSION_PHONE, false);
    }

    public void setPreviousAuthMedium(AuthMedium authMedium) {
        // Stores the medium's int value, not its name, so getPreviousAuthMedium converts it back
        // with AuthMedium.valueOf(int). A null medium throws NullPointerException here.
        putInt(PREVIOUS_AUTH_MEDIUM, authMedium.getValue());
    }

    public AuthMedium getPreviousAuthMedium() {
        // When nothing was stored, INVALID's int value is used as the default and converted back
        // through the same valueOf.
        return AuthMedium.valueOf(preferences.getInt(PREVIOUS_AUTH_MEDIUM,
                AuthMedium.INVALID.getValue()));
    }

    public int getInvitedFriendsSize() {
        // -1 marks "never stored", distinct from a stored 0. clearInvitedFriendsSize removes the
        // key so this returns -1 again.
        return preferences.getInt(INVITED_FRIENDS_SIZE, -1);
    }

    public void setInvitedFriendsSize(int invitedFriendsSize) {
        preferences.edit().putInt(INVITED_FRIENDS_SIZE, invitedFriendsSize).apply();
    }

    public void clearInvitedFriendsSize() {
        preferences.edit().remove(INVITED_FRIENDS_SIZE).apply();
    }

    public int getActionTakenFriendsSize() {
        // Uses the same -1 convention as getInvitedFriendsSize, and clearActionTakenFriendsSize
        // removes the key to return to -1.
        return preferences.getInt(ACTION_TAKEN_FRIENDS_SIZE, -1);
    }

    public void setActionTakenFriendsSize(int actionTakenFriendsSize) {
        preferences.edit().putInt(ACTION_TAKEN_FRIENDS_SIZE, actionTakenFriendsSize).apply();
    }

    public void clearActionTakenFriendsSize() {
        preferences.edit().remove(ACTION_TAKEN_FRIENDS_SIZE).apply();
    }

    /**
     * Defaults to 0; resetForUser writes 0 for a new user.
     */
    public int getNumberOfInvitedFriends() {
        return preferences.getInt(NUMBER_OF_INVITED_FRIENDS, 0);
    }

    public void setNumberOfInvitedFriends(int numberOfInvitedFriends) {
        preferences.edit().putInt(NUMBER_OF_INVITED_FRIENDS, numberOfInvitedFriends).apply();
    }

    public void setInvitePromoCodeInstructionsFirstTime(boolean invitePromoCodeInstructionsFirstTime) {
        preferences.edit().putBoolean(INVITE_PROMO_CODE_INSTRUCTIONS_FIRST_TIME, invitePromoCodeInstructionsFirstTime).apply();
    }

    public boolean getInvitePromoCodeInstructionsFirstTime() {
        // Reads true until set, so on a fresh install the instructions count as being shown for
        // the first time.
        return preferences.getBoolean(INVITE_PROMO_CODE_INSTRUCTIONS_FIRST_TIME, true);
    }

    public void setPreviousUnusedRewardsList(String previousUnusedRewardList) {
        preferences.edit().putString(PREVIOUS_UNUSED_REWARDS_LIST, previousUnusedRewardList).apply();
    }

    public String getPreviousUnusedRewardsList() {
        return  preferences.getString(PREVIOUS_UNUSED_REWARDS_LIST, null);
    }

    public void setPreviousSelectableRewardsList(String viewedSelectableNewRewards) {
        preferences.edit().putString(PREVIOUS_SELECTABLE_REWARDS_LIST, viewedSelectableNewRewards).apply();
    }

    public String getPreviousSelectableRewardsList() {
        return  preferences.getString(PREVIOUS_SELECTABLE_REWARDS_LIST, null);
    }

    public void setBestBuyScanLimit(int numScan) {
        putInt(BEST_BUY_SCAN_LIMIT, numScan);
    }

    /**
     * Reads through the inherited getInt, so the value for an unset key is that helper's default
     * rather than one chosen here.
     */
    public int getBestBuyScanLimit() {
        return getInt(BEST_BUY_SCAN_LIMIT);
    }

    /**
     * Tooltip state is an int that defaults to 0; resetTooltipStates writes 0 back for both the
     * discover and earn tabs.
     */
    public int getDiscoverTabTooltipState() {
        return preferences.getInt(DISCOVER_TAB_TOOLTIP_STATE, 0);
    }

    public void setDiscoverTabTooltipState(int state) {
        putInt(DISCOVER_TAB_TOOLTIP_STATE, state);
    }

    public boolean isStoreListK4rrTooltipShown() {
        return preferences.getBoolean(STORE_LIST_K4RR_TOOLTIP_SHOWN, false);
    }

    public void setStoreListK4rrTooltipShown(boolean shown) {
        putBoolean(STORE_LIST_K4RR_TOOLTIP_SHOWN, shown);
    }

    public int getEarnTabTooltipState() {
        return preferences.getInt(EARN_TAB_TOOLTIP_STATE, 0);
    }

    public void setEarnTabTooltipState(int state) {
        putInt(EARN_TAB_TOOLTIP_STATE, state);
    }

    public void setFirstUseCategoryPickerCompleted(boolean firstUseCategoryPickerCompleted) {
        preferences.edit().putBoolean(FIRST_USE_CATEGORY_PICKER_COMPLETED, firstUseCategoryPickerCompleted).apply();
    }

    public boolean isFirstUseCategoryPickerCompleted() {
        return preferences.getBoolean(FIRST_USE_CATEGORY_PICKER_COMPLETED, false);
    }

    public void setFirstUseStorePickerCompleted(boolean firstUseStorePickerCompleted) {
        preferences.edit().putBoolean(FIRST_USE_STORE_PICKER_COMPLETED, firstUseStorePickerCompleted).apply();
    }

    public boolean isFirstUseStorePickerCompleted() {
        return preferences.getBoolean(FIRST_USE_STORE_PICKER_COMPLETED, false);
    }

    public void setFirstUseCompleted(boolean firstUseCompleted) {
        preferences.edit().putBoolean(FIRST_USE_COMPLETED, firstUseCompleted).apply();
    }

    public boolean isFirstUseCompleted() {
        return preferences.getBoolean(FIRST_USE_COMPLETED, false);
    }

    /**
     * True only when both picker flags are true. resetFirstUseFlags clears both of them, and
     * resetForUser does that for a new user.
     */
    public boolean isCategoryAndStorePickerCompleted() {
        return isFirstUseCategoryPickerCompleted() && isFirstUseStorePickerCompleted();
    }


    /**
     * Boxed from the primitive read, so it is never null.
     */
    public Integer getAppLaunchTimes() {
        return preferences.getInt(APP_LAUNCH_TIMES, 0);
    }

    public void resetAppLaunchTimes() {
        // Writes 0 rather than removing the key; the getter's default is also 0.
        preferences.edit().putInt(APP_LAUNCH_TIMES, 0).apply();
    }

    // Counting stops once the value has gone past 3.
    public void incrementAppLaunchTimes() {
        // Trace: a stored 3 passes the check and becomes 4. At 4 the check returns early, so the
        // stored value stops at 4 until resetAppLaunchTimes writes 0.
        Integer appLaunchTimes = getAppLaunchTimes();
        if (appLaunchTimes.intValue() > 3) {
            return;
        }
        preferences.edit().putInt(APP_LAUNCH_TIMES, appLaunchTimes.intValue() + 1).apply();
    }

    public boolean isFacebookPostWalkinFeatureEnabled() {
        return preferences.getBoolean(FACEBOOK_POST_WALKIN_FEATURE_ENABLED, false);
    }

    /**
     * Reads with the same false default as isFacebookPostWalkinFeatureEnabled, so the first toggle
     * stores true.
     */
    public void toggleFacebookPostWalkinFeatureEnabled() {
        final boolean isEnabled = preferences.getBoolean(FACEBOOK_POST_WALKIN_FEATURE_ENABLED, false);
        preferences.edit().putBoolean(FACEBOOK_POST_WALKIN_FEATURE_ENABLED, !isEnabled).apply();
    }

    public void setFcmRegistrationFailed(boolean fcmRegistrationFailed) {
        // Uses the inherited putBoolean and getBoolean helpers, like the permission flags.
        putBoolean(FCM_FAILED_REGISTRATION, fcmRegistrationFailed);
    }

    public boolean isFcmRegistrationFailed() {
        return getBoolean(FCM_FAILED_REGISTRATION);
    }

    public void setMelmetroWebRegistrationId(final String webRegistrationCode) {
        preferences.edit().putString(MELMETRO_WEB_REGISTRATION_ID, webRegistrationCode).apply();
    }

    /**
     * Removes the key, so getMelmetroWebRegistrationId returns null afterwards.
     */
    public void clearMelmetroWebRegistrationId() {
        preferences.edit().remove(MELMETRO_WEB_REGISTRATION_ID).apply();
    }

    public String getMelmetroWebRegistrationId() {
        return preferences.getString(MELMETRO_WEB_REGISTRATION_ID, null);
    }

    /**
     * Backed by the SHOWN_KICKS_CENTER_TOAST key, with a default of false.
     */
    public boolean isShownMivaNiaToast() {
        return preferences.getBoolean(SHOWN_KICKS_CENTER_TOAST, false);
    }

    public void setShownMivaNiaToast(boolean shownMivaNiaToast) {
        preferences.edit().putBoolean(SHOWN_KICKS_CENTER_TOAST, shownMivaNiaToast).apply();
    }

    public boolean isShownSlideAnimation() {
        return preferences.getBoolean(SHOWN_SLIDE_ANIMATION, false);
    }

    public void setShownSlideAnimation(boolean shownSlideAnimation) {
        preferences.edit().putBoolean(SHOWN_SLIDE_ANIMATION, shownSlideAnimation).apply();
    }

    public boolean isDoic() {
        return preferences.getBoolean(DOIC, false);
    }

    public void setDoic(boolean doic) {
        preferences.edit().putBoolean(DOIC, doic).apply();
    }

    /**
     * Defaults to true. resetTooltipStates writes true back, together with false for the dismissed
     * flag and 0 for the timestamp.
     */
    public boolean isTripReminderFirstUse() {
        return preferences.getBoolean(TRIP_REMINDER_IS_FIRST_USE, true);
    }

    public void setTripReminderFirstUse(boolean isFirstUse) {
        preferences.edit().putBoolean(TRIP_REMINDER_IS_FIRST_USE, isFirstUse).apply();
    }

    public boolean isTripReminderDismissed() {
        return preferences.getBoolean(TRIP_REMINDER_DISMISSED, false);
    }

    public void setTripReminderDismissed(boolean tripReminderDismissed) {
        preferences.edit().putBoolean(TRIP_REMINDER_DISMISSED, tripReminderDismissed).apply();
    }

    /**
     * Returns 0 when no reminder time has been stored.
     */
    public long getTripReminderTimestampMs() {
        return preferences.getLong(TRIP_REMINDER_TIMESTAMP_MS, 0);
    }

    public void setTripReminderTimestampMs(long lastTripReminderTimestamp) {
        preferences.edit().putLong(TRIP_REMINDER_TIMESTAMP_MS, lastTripReminderTimestamp).apply();
    }

    /**
     * A one-way flag: only true is ever written here.
     */
    public  void setBrowseScreenSharingTooltipShown(){
        preferences.edit().putBoolean(BROWSE_SCREEN_SHARING_TOOLTIP_SHOWN, true).apply();
    }

    public boolean isBrowseScreenSharingTooltipShown() {
        return preferences.getBoolean(BROWSE_SCREEN_SHARING_TOOLTIP_SHOWN, false);
    }

    /**
     * Restores the store details tooltips, the product report count, both tab tooltip states, the
     * quick refresh time and the trip reminder values by writing them, not by removing keys. The
     * browse sharing, lookbook and K4RR tooltip flags are left unchanged.
     */
    public void resetTooltipStates() {
        putBoolean(STORE_DETAILS_TOOLTIP_SHOWN, false);
        putBoolean(STORE_DETAILS_ONLINE_TOOLTIP_SHOWN, false);
        putBoolean(STORE_DETAILS_RETAILER_RECEIPT_TOOLTIP_SHOWN, false);
        putInt(PRODUCT_UNAVAILABLE_REPORT_TOOLTIP_DISPLAY_COUNT, 0);

        putInt(EARN_TAB_TOOLTIP_STATE, 0);
        putInt(DISCOVER_TAB_TOOLTIP_STATE, 0);
        putLong(QUICK_KICKS_REFRESH_TIMESTAMP_MS, 0);

        putLong(TRIP_REMINDER_TIMESTAMP_MS, 0);
        putBoolean(TRIP_REMINDER_IS_FIRST_USE, true);
        putBoolean(TRIP_REMINDER_DISMISSED, false);

        // Clears the redirection chain by writing nulls and 0 through the same inherited helpers
        // the setter uses.
        setOnlineStoreRedirectionChain(null, null, null, 0);
    }

    public void resetForUser(String userId) {
        // Runs only when the id differs from the stored one. With nothing stored, the comparison
        // is against "", so the first non-empty id triggers it. A null userId throws
        // NullPointerException here.
        if(!userId.equals(getFtueUserId())) {
            // Clears per-user state in both the data store and the preferences before saving the
            // new id. FTUE lesson flags and FIRST_USE_COMPLETED are left as they are.
            clearFtueNewAccount();
            resetFirstUseFlags();

            resetUserData();

            // Saved after the resets, so a repeat call for this user skips all of them.
            setFtueUserId(userId);
            setNumberOfInvitedFriends(0);
            resetGeneralTimestamp();
        }
    }

    /**
     * Clears the two picker flags only; FIRST_USE_COMPLETED is left unchanged.
     */
    public void resetFirstUseFlags() {
        setFirstUseCategoryPickerCompleted(false);
        setFirstUseStorePickerCompleted(false);
    }

    public boolean isFtueIntroLessonState() {
        return preferences.getBoolean(FTUE_INTRO_LESSON_STATE, false);
    }

    public void setFtueIntroLessonState(boolean ftueLessonCompleted) {
        preferences.edit().putBoolean(FTUE_INTRO_LESSON_STATE, ftueLessonCompleted).apply();
    }

    public boolean isFtueStoreDetailsLessonCompleted() {
        return preferences.getBoolean(FTUE_STORE_DETAILS_LESSON_COMPLETED, false);
    }

    public void setFtueStoreDetailsLessonCompleted(boolean ftueStoreDetailsLessonCompleted) {
        preferences.edit().putBoolean(FTUE_STORE_DETAILS_LESSON_COMPLETED, ftueStoreDetailsLessonCompleted).apply();
    }

    public boolean isFtueDiscoverLessonState() {
        return preferences.getBoolean(FTUE_DISCOVER_LESSON_STATE, false);
    }

    public void setFtueDiscoverLessonState(boolean ftueDiscoverLessonCompleted) {
        preferences.edit().putBoolean(FTUE_DISCOVER_LESSON_STATE, ftueDiscoverLessonCompleted).apply();
    }

    public boolean isFtueDiscoverLessonStage1State() {
        return preferences.getBoolean(FTUE_DISCOVER_LESSON_STAGE_1_STATE, false);
    }

    public void setFtueDiscoverLessonStage1State(boolean ftueDiscoverLessonStage1Completed) {
        preferences.edit().putBoolean(FTUE_DISCOVER_LESSON_STAGE_1_STATE, ftueDiscoverLessonStage1Completed).apply();
    }

    public boolean isFtueDiscoverLessonStage2State() {
        return preferences.getBoolean(FTUE_DISCOVER_LESSON_STAGE_2_STATE, false);
    }

    public void setFtueDiscoverLessonStage2State(boolean ftueDiscoverLessonStage2Completed) {
        preferences.edit().putBoolean(FTUE_DISCOVER_LESSON_STAGE_2_STATE, ftueDiscoverLessonStage2Completed).apply();
    }

    public boolean isFtueDiscoverLessonStage3State() {
        return preferences.getBoolean(FTUE_DISCOVER_LESSON_STAGE_3_STATE, false);
    }

    public void setFtueDiscoverLessonStage3State(boolean ftueDiscoverLessonStage3Completed) {
        preferences.edit().putBoolean(FTUE_DISCOVER_LESSON_STAGE_3_STATE, ftueDiscoverLessonStage3Completed).apply();
    }

    public boolean isFtueDiscoverLessonStage4State() {
        return preferences.getBoolean(FTUE_DISCOVER_LESSON_STAGE_4_STATE, false);
    }

    public void setFtueDiscoverLessonStage4State(boolean ftueDiscoverLessonStage4Completed) {
        preferences.edit().putBoolean(FTUE_DISCOVER_LESSON_STAGE_4_STATE, ftueDiscoverLessonStage4Completed).apply();
    }

    public boolean isFtueDiscoverLessonStarted() {
        return preferences.getBoolean(FTUE_DISCOVER_LESSON_STARTED, false);
    }

    public void setFtueDiscoverLessonStarted(boolean ftueDiscoverLessonStarted) {
        preferences.edit().putBoolean(FTUE_DISCOVER_LESSON_STARTED, ftueDiscoverLessonStarted).apply();
    }

    public boolean isFtueDiscoverLessonPaused() {
        return preferences.getBoolean(FTUE_DISCOVER_LESSON_PAUSED, false);
    }

    public void setFtueDiscoverLessonPaused(boolean ftueDiscoverLessonPaused) {
        preferences.edit().putBoolean(FTUE_DISCOVER_LESSON_PAUSED, ftueDiscoverLessonPaused).apply();
    }

    public boolean isFtueDiscoverLessonShouldDisplayJeanOnEarnTab() {
        return preferences.getBoolean(FTUE_DISCOVER_LESSON_SHOULD_DISPLAY_JEAN_ON_EARN_TAB, false);
    }

    public void setFtueDiscoverLessonShouldDisplayJeanOnEarnTab(boolean ftueDiscoverLessonShouldDisplayJeanOnEarnTab) {
        preferences.edit().putBoolean(FTUE_DISCOVER_LESSON_SHOULD_DISPLAY_JEAN_ON_EARN_TAB, ftueDiscoverLessonShouldDisplayJeanOnEarnTab).apply();
    }

    public boolean isFtueSkipAnimations() {
        return preferences.getBoolean(FTUE_SKIP_ANIMATIONS, false);
    }

    public void setFtueSkipAnimations(boolean ftueSkipAnimations) {
        preferences.edit().putBoolean(FTUE_SKIP_ANIMATIONS, ftueSkipAnimations).apply();
    }

    /**
     * A stage number that defaults to 0; resetFtueStoreDetailsLessons does not touch it.
     */
    public int getFtueStoreDetailsCurrentStage() {
        return preferences.getInt(FTUE_STORE_DETAILS_CURRENT_STAGE, 0);
    }

    public void setFtueStoreDetailsCurrentStage(int ftueStoreDetailsCurrentStage) {
        preferences.edit().putInt(FTUE_STORE_DETAILS_CURRENT_STAGE, ftueStoreDetailsCurrentStage).apply();
    }

    public boolean isFtueStoreDetailsLessonStarted() {
        return preferences.getBoolean(FTUE_STORE_DETAILS_LESSON_STARTED, false);
    }

    public void setFtueStoreDetailsLessonStarted(boolean ftueStoreDetailsLessonStarted) {
        preferences.edit().putBoolean(FTUE_STORE_DETAILS_LESSON_STARTED, ftueStoreDetailsLessonStarted).apply();
    }

    public boolean isFtueStoreDetailsLessonPaused() {
        return preferences.getBoolean(FTUE_STORE_DETAILS_LESSON_PAUSED, false);
    }

    public void setFtueStoreDetailsLessonPaused(boolean ftueStoreDetailsLessonPaused) {
        preferences.edit().putBoolean(FTUE_STORE_DETAILS_LESSON_PAUSED, ftueStoreDetailsLessonPaused).apply();
    }

    public boolean isFtueStoreDetailsWalkinVideoWatched() {
        return preferences.getBoolean(FTUE_STORE_DETAILS_WALKIN_VIDEO_WATCHED, false);
    }

    public void setFtueStoreDetailsWalkinVideoWatched(boolean ftueStoreDetailsWalkinVideoWatched) {
        preferences.edit().putBoolean(FTUE_STORE_DETAILS_WALKIN_VIDEO_WATCHED, ftueStoreDetailsWalkinVideoWatched).apply();
    }

    public boolean isFtueStoreDetailsScanVideoWatched() {
        return preferences.getBoolean(FTUE_STORE_DETAILS_SCAN_VIDEO_WATCHED, false);
    }

    public void setFtueStoreDetailsScanVideoWatched(boolean ftueStoreDetailsScanVideoWatched) {
        preferences.edit().putBoolean(FTUE_STORE_DETAILS_SCAN_VIDEO_WATCHED, ftueStoreDetailsScanVideoWatched).apply();
    }

    public void setFtueKicksLessonCompleted(boolean ftueKicksLessonCompleted) {
        preferences.edit().putBoolean(FTUE_KICKS_LESSON_COMPLETED, ftueKicksLessonCompleted).apply();
    }

    /**
     * Boxed from the primitive read, so it is never null; the same holds for
     * getFtueMcommLessonCompleted.
     */
    public Boolean getFtueKicksLessonCompleted() {
        return preferences.getBoolean(FTUE_KICKS_LESSON_COMPLETED, false);
    }

    /**
     * Returns 0 when no usage time has been recorded.
     */
    public long getFtueLastAppUsageTimestamp() {
        return preferences.getLong(FTUE_LAST_APP_USAGE_TIMESTAMP, 0L);
    }

    public void setFtueLastAppUsageTimestamp(long ftueLastAppUsageTimestamp) {
        preferences.edit().putLong(FTUE_LAST_APP_USAGE_TIMESTAMP, ftueLastAppUsageTimestamp).apply();
    }

    public long getFtueLastMcommLessonTrigger() {
        return preferences.getLong(FTUE_LAST_MCOMM_LESSON_TRIGGER, 0L);
    }

    public void setFtueLastMcommLessonTrigger(long ftueLastMcommLessonTrigger) {
        preferences.edit().putLong(FTUE_LAST_MCOMM_LESSON_TRIGGER, ftueLastMcommLessonTrigger).apply();
    }

    public Boolean getFtueMcommLessonCompleted() {
        return preferences.getBoolean(FTUE_MCOMM_LESSON_COMPLETED, false);
    }

    public void setFtueMcommLessonCompleted(boolean ftueMcommLessonCompleted) {
        preferences.edit().putBoolean(FTUE_MCOMM_LESSON_COMPLETED, ftueMcommLessonCompleted).apply();
    }

    /**
     * True when the intro flag is set and either the store details lesson or the discover lesson
     * is paused.
     */
    public boolean isFtueIntroAndStorePaused() {
        return isFtueIntroLessonState() && (isFtueStoreDetailsLessonPaused() || isFtueDiscoverLessonPaused());
    }

    /**
     * Requires the intro, store details and discover flags; the kicks and mcomm lesson flags do
     * not count toward completion.
     */
    public boolean isFtueCompleted() {
        return isFtueIntroLessonState() && isFtueStoreDetailsLessonCompleted() && isFtueDiscoverLessonState();
    }

    /**
     * Writes false to the five store details flags; the current stage number is not reset.
     */
    public final void resetFtueStoreDetailsLessons() {
        setFtueStoreDetailsScanVideoWatched(false);
        setFtueStoreDetailsWalkinVideoWatched(false);
        setFtueStoreDetailsLessonStarted(false);
        setFtueStoreDetailsLessonPaused(false);
        setFtueStoreDetailsLessonCompleted(false);
    }

    /**
     * Writes false to the nine discover flags, including skip animations; the intro lesson flag is
     * left alone.
     */
    public final void resetFtueDiscoverLessons() {
        setFtueDiscoverLessonState(false);
        setFtueDiscoverLessonStage1State(false);
        setFtueDiscoverLessonStage2State(false);
        setFtueDiscoverLessonStage3State(false);
        setFtueDiscoverLessonStage4State(false);
        setFtueDiscoverLessonShouldDisplayJeanOnEarnTab(false);
        setFtueDiscoverLessonStarted(false);
        setFtueDiscoverLessonPaused(false);
        setFtueSkipAnimations(false);
    }

    public void setMoburstPermissionLocationBannerClosed() {
        preferences.edit().putBoolean(MOBURST_PERMISSION_LOCATION_BANNER_CLOSED, true).apply();
    }

    public boolean isMoburstPermissionLocationBannerClosed() {
        return preferences.getBoolean(MOBURST_PERMISSION_LOCATION_BANNER_CLOSED, false);
    }

    public int getProductUnavailableReportTooltipDisplayCount() {
        return preferences.getInt(PRODUCT_UNAVAILABLE_REPORT_TOOLTIP_DISPLAY_COUNT, 0);
    }

    /**
     * The setter writes through the inherited putInt while the getter reads preferences directly
     * with a default of 0; resetTooltipStates writes 0 here.
     */
    public void setProductUnavailableReportTooltipDisplayCount(int productUnavailableReportTooltipDisplayCount) {
        putInt(PRODUCT_UNAVAILABLE_REPORT_TOOLTIP_DISPLAY_COUNT, productUnavailableReportTooltipDisplayCount);
    }

    public int getProfilePointsCoinsBalance() {
        return preferences.getInt(PROFILE_POINTS_COINS_BALANCE, 0);
    }

    public void setProfilePointsCoinsBalance(int profilePointsCoinsBalance) {
        // Negative values are dropped and the previous balance is kept. For example, -5 leaves a
        // stored 120 unchanged, while 0 is written. The lifetime and escrow setters below follow
        // the same rule.
        if(profilePointsCoinsBalance >= 0) {
            preferences.edit().putInt(PROFILE_POINTS_COINS_BALANCE, profilePointsCoinsBalance).apply();
        }
    }

    public int getProfilePointsLifetimeCoins() {
        return preferences.getInt(PROFILE_POINTS_LIFETIME_COINS, 0);
    }

    public void setProfilePointsLifetimeCoins(int profilePointsLifetimeCoins) {
        if(profilePointsLifetimeCoins >= 0) {
            preferences.edit().putInt(PROFILE_POINTS_LIFETIME_COINS, profilePointsLifetimeCoins).apply();
        }
    }

    public int getProfilePointsEscrowCoins() {
        return preferences.getInt(PROFILE_POINTS_ESCROW_COINS, 0);
    }

    public void setProfilePointsEscrowCoins(int profilePointsEscrowCoins) {
        if(profilePointsEscrowCoins >= 0) {
            preferences.edit().putInt(PROFILE_POINTS_ESCROW_COINS, profilePointsEscrowCoins).apply();
        }
    }

    public int getUserScanCount() {
        return preferences.getInt(USER_SCAN_COUNT, 0);
    }

    /**
     * Unlike the coin setters, this stores any int, negatives included.
     */
    public void setUserScanCount(int userScanCount) {
        preferences.edit().putInt(USER_SCAN_COUNT, userScanCount).apply();
    }

    public void setQuickKicksRefreshTimestampMs(long timestamp) {
        // resetTooltipStates also writes 0 here, the same as the getter's default.
        putLong(QUICK_KICKS_REFRESH_TIMESTAMP_MS, timestamp);
    }

    public long getQuickKicksRefreshTimestampMs() {
        return preferences.getLong(QUICK_KICKS_REFRESH_TIMESTAMP_MS, 0L);
    }

    /**
     * Creates the LiveData on first request and seeds it with the current value, or null if the
     * key is absent, through postValue. That first value therefore arrives later on the main
     * thread, not at once. Later requests get the same object, which onPreferenceChanged keeps
     * updated. T is an unchecked cast and must match the stored type, for example Boolean for a
     * putBoolean key, or observers fail with ClassCastException.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public <T> LiveData<T> observeKey(String key) {
        if(!liveDataCache.containsKey(key)) {
            MutableLiveData liveData = new MutableLiveData<>();
            liveData.postValue(preferences.getAll().get(key));
            liveDataCache.put(key, liveData);
        }

        return (LiveData<T>) liveDataCache.get(key);
    }

    /**
     * Returns null when no token was saved or after clearFacebookToken.
     */
    public String getFbLastToken() {
        return preferences.getString(FB_LAST_TOKEN, null);
    }

    /**
     * Writes all four values through one editor and a single apply. A null token removes the
     * stored token. The three boxed arguments are unboxed, so passing null for any of them throws
     * NullPointerException before anything is applied.
     */
    public final void saveFacebookToken(String token, Long expiresInMillis, Long lastRefreshTimeMillis,
                                  Boolean isSSO) {
        SharedPreferences.Editor editor = preferences.edit();
        if (token == null) {
            editor.remove(FB_LAST_TOKEN);
        } else {
            editor.putString(FB_LAST_TOKEN, token);
        }
        editor.putLong(FB_EXPIRATION_MS, expiresInMillis);
        editor.putLong(FB_LAST_REFRESH_MS, lastRefreshTimeMillis);
        editor.putBoolean(FB_IS_SSO, isSSO);
        editor.apply();
    }

    public void clearFacebookToken() {
        // Removes the token and writes 0, 0 and true for isSSO, so getFbLastToken returns null
        // afterwards.
        long zero = 0;
        saveFacebookToken(null, zero, zero, true);
    }

    public SKHttpLoggingInterceptor.Level getLogLevel() {
        throw new IllegalStateException();
    }

    public void setLogLevel(SKHttpLoggingInterceptor.Level level) {
        throw new IllegalStateException();
    }

    public void resetUserData() {
        // Resets per-user banner and promo flags: five values in the data store and the location
        // banner flag in the preferences. The referral input banner flag is left unchanged.
        UserBehaviorDataStoreKt.setReferralSuccessBannerClosedSync(dataStore, false);
        GeneralDataStoreKt.setReferralsInlinePromptDismissedSync(dataStore, false);
        UserBehaviorDataStoreKt.setPushNotificationBannerClosedSync(dataStore, false);
        putBoolean(MOBURST_PERMISSION_LOCATION_BANNER_CLOSED, false);
        UserBehaviorDataStoreKt.setBackgroundPermissionBannerClosedSync(dataStore, false);
        GeneralDataStoreKt.setAppInstalledUsingPromoCodeSync(dataStore, false);
    }

    /** The deals location filters the user picked last, newest first; empty when none are saved. */
    public java.util.ArrayList<org.json.JSONObject> getRecentLocationFiltersForDeals() {
        // Any JSONException, such as malformed text or an element that is not an object, empties
        // the list, so callers get either all saved entries or none. For example, [{"a":1},5] adds
        // the first object, fails on 5 and returns an empty list.
        java.util.ArrayList<org.json.JSONObject> locations = new java.util.ArrayList<>();
        String saved = preferences.getString(RECENT_LOCATION_FILTERS_FOR_DEALS, null);
        if (saved != null) {
            try {
                org.json.JSONArray array = new org.json.JSONArray(saved);
                for (int i = 0; i < array.length(); i++) {
                    locations.add(array.getJSONObject(i));
                }
            } catch (org.json.JSONException e) {
                locations.clear();
            }
        }
        return locations;
    }

    public void saveRecentLocationFiltersForDeals(java.util.ArrayList<org.json.JSONObject> locations) {
        // Serialises the whole list and replaces what was saved before. The order is kept, so the
        // getter returns entries in the order given here.
        putString(RECENT_LOCATION_FILTERS_FOR_DEALS, new org.json.JSONArray(locations).toString());
    }

    /** The device id that DeviceInfoV2 generates once and reuses; null until saved. */
    public String getDeviceId() {
        return preferences.getString(DEVICE_ID, null);
    }

    public void saveDeviceId(String deviceId) {
        putString(DEVICE_ID, deviceId);
    }

    /** keySize random bytes from a secure random generator. */
    public byte[] generateIV(int keySize) {
        // Creates a new SecureRandom on each call. A keySize of 0 returns an empty array, and a
        // negative size throws NegativeArraySizeException.
        byte[] key = new byte[keySize];
        new java.security.SecureRandom().nextBytes(key);
        return key;
    }
}
