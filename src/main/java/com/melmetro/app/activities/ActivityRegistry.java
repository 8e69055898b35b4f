/*
 * Keeps a two-way lookup between activity classes and fixed string keys, so code can name an
 * activity by a string, such as in a ScreenLink, and turn it back into a class. The constructor
 * fills activityToKey and keyToActivity as matching pairs, fifteen of each. getInstance hands out
 * one shared registry, built on first use. Both lookups return null for a class or key that was
 * never registered.
 */
package com.melmetro.app.activities;

import com.melmetro.app.activities.home.HomeActivity;
import com.melmetro.app.activities.splash.SplashActivity;

import java.util.HashMap;

public class ActivityRegistry {
    /**
     * Maps each class to its key. Every put here is paired with the reverse put into
     * keyToActivity, and the two maps must stay mirror images, or a round trip through a key lands
     * on a different class.
     */
    public HashMap<Class<? extends BaseActivity>, String> activityToKey;
    public static ActivityRegistry instance = null;
    /**
     * Each key constant holds the same text as the literal the constructor registers, so a caller
     * may pass the constant to getActivityClass. The constructor does not read these constants.
     */
    public static final String homeActivityKey = "HOME_ACTIVITY_KEY";
    public static final String detailsActivityKey = "DETAILS_ACTIVITY_KEY";
    public static final String bncActivityKey = "BNC_ACTIVITY_KEY";
    public static final String firstUseActivityKey = "FIRST_USE_ACTIVITY_KEY";
    public static final String loginRegistrationActivityKey = "LOGIN_REGISTRATION_ACTIVITY_KEY";
    public static final String splashActivityKey = "SPLASH_ACTIVITY_KEY";
    public static final String phoneVerificationActivityKey = "PHONE_VERIFICATION_ACTIVITY_KEY";
    public static final String rewardActivityKey = "REWARD_ACTIVITY_KEY";
    public static final String inviteActivityKey = "INVITE_ACTIVITY_KEY";
    public static final String receiptScanActivityKey = "RECEIPT_SCAN_ACTIVITY_KEY";
    public static final String kicksActivityKey = "KICKS_ACTIVITY_KEY";
    public static final String congratulationsActivityKey = "CONGRATULATIONS_ACTIVITY_KEY";
    public static final String moburstLoginRegistrationActivityKey = "MOBURST_LOGIN_REGISTRATION_ACTIVITY_KEY";
    public HashMap<String, Class<? extends BaseActivity>> keyToActivity = new HashMap<>();

    /**
     * Registering one class under two keys would leave activityToKey holding only the later key,
     * since HashMap.put replaces the earlier value, while keyToActivity would keep both keys.
     */
    public ActivityRegistry() {
        this.activityToKey = new HashMap<>();
        this.keyToActivity.put("HOME_ACTIVITY_KEY", HomeActivity.class);
        this.activityToKey.put(HomeActivity.class, "HOME_ACTIVITY_KEY");
        this.keyToActivity.put("DETAILS_ACTIVITY_KEY", DetailsActivity.class);
        this.activityToKey.put(DetailsActivity.class, "DETAILS_ACTIVITY_KEY");
        this.keyToActivity.put("BNC_ACTIVITY_KEY", BncActivity.class);
        this.activityToKey.put(BncActivity.class, "BNC_ACTIVITY_KEY");
        this.keyToActivity.put("FIRST_USE_ACTIVITY_KEY", FirstUseActivityV2.class);
        this.activityToKey.put(FirstUseActivityV2.class, "FIRST_USE_ACTIVITY_KEY");
        this.keyToActivity.put("LOGIN_REGISTRATION_ACTIVITY_KEY", LoginRegistrationActivity.class);
        this.activityToKey.put(LoginRegistrationActivity.class, "LOGIN_REGISTRATION_ACTIVITY_KEY");
        this.keyToActivity.put("SPLASH_ACTIVITY_KEY", SplashActivity.class);
        this.activityToKey.put(SplashActivity.class, "SPLASH_ACTIVITY_KEY");
        this.keyToActivity.put("PHONE_VERIFICATION_ACTIVITY_KEY", PhoneVerificationActivity.class);
        this.activityToKey.put(PhoneVerificationActivity.class, "PHONE_VERIFICATION_ACTIVITY_KEY");
        this.keyToActivity.put("REWARD_ACTIVITY_KEY", RewardActivity.class);
        this.activityToKey.put(RewardActivity.class, "REWARD_ACTIVITY_KEY");
        this.keyToActivity.put("INVITE_ACTIVITY_KEY", InviteActivity.class);
        this.activityToKey.put(InviteActivity.class, "INVITE_ACTIVITY_KEY");
        this.keyToActivity.put("RECEIPT_SCAN_ACTIVITY_KEY", ReceiptScanActivity.class);
        this.activityToKey.put(ReceiptScanActivity.class, "RECEIPT_SCAN_ACTIVITY_KEY");
        this.keyToActivity.put("KICKS_ACTIVITY_KEY", KicksActivity.class);
        this.activityToKey.put(KicksActivity.class, "KICKS_ACTIVITY_KEY");
        this.keyToActivity.put("CONGRATULATIONS_ACTIVITY_KEY", CongratulationsActivity.class);
        this.activityToKey.put(CongratulationsActivity.class, "CONGRATULATIONS_ACTIVITY_KEY");
        this.keyToActivity.put("MOBURST_LOGIN_REGISTRATION_ACTIVITY_KEY", MoburstLoginRegistrationActivity.class);
        this.activityToKey.put(MoburstLoginRegistrationActivity.class, "MOBURST_LOGIN_REGISTRATION_ACTIVITY_KEY");
        // This key and the next have no constant above, so callers must use the literal text.
        this.keyToActivity.put("PAST_INVITES_ACTIVITY_KEY", PastInvitesActivity.class);
        this.activityToKey.put(PastInvitesActivity.class, "PAST_INVITES_ACTIVITY_KEY");
        this.keyToActivity.put("NEW_USER_SCAN_BONUS_ACTIVITY_KEY", NewUserScanBonusActivity.class);
        this.activityToKey.put(NewUserScanBonusActivity.class, "NEW_USER_SCAN_BONUS_ACTIVITY_KEY");
    }

    /**
     * Builds the registry on the first call and returns that same object afterwards. The field is
     * public, so code that assigns instance changes what later calls return.
     */
    public static ActivityRegistry getInstance() {
        if (instance == null) {
            instance = new ActivityRegistry();
        }
        return instance;
    }

    /**
     * Returns null for a class not put in the constructor, such as any BaseActivity subclass
     * outside the fifteen. ScreenLink then stores that null as its activity key.
     */
    public String getActivityKey(Class<? extends BaseActivity> activityClazz) {
        return this.activityToKey.get(activityClazz);
    }

    public Class<? extends BaseActivity> getActivityClass(String activityKey) {
        return this.keyToActivity.get(activityKey);
    }
}
