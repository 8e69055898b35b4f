/*
 * Maps activity string keys to activity classes in both directions. The protected constructor
 * fills two HashMaps in matching pairs, and getInstance lazily creates the one shared instance.
 * classForKey and keyForClass look in these local tables first. When a key or class is missing,
 * they fall back to ActivityRegistry, so a lookup resolves when either table holds the entry.
 */
package com.melmetro.app.activities;

import java.util.HashMap;

import com.melmetro.app.activities.home.HomeActivity;
import com.melmetro.app.activities.splash.SplashActivity;

public class ActivityInfo {

	private static final String 		SPLASH_ACTIVITY_KEY					= "SPLASH_ACTIVITY_KEY";
	private static final String 		HOME_ACTIVITY_KEY					= "HOME_ACTIVITY_KEY";
	private static final String 		DETAILS_ACTIVITY_KEY				= "DETAILS_ACTIVITY_KEY";
	private static final String 		PAST_INVITES_ACTIVITY_KEY			= "PAST_INVITES_ACTIVITY_KEY";
	private static final String 		BNC_ACTIVITY_KEY					= "BNC_ACTIVITY_KEY";
	private static final String 		FIRST_USE_ACTIVITY_KEY				= "FIRST_USE_ACTIVITY_KEY";
	private static final String			LOGIN_REGISTRATION_ACTIVITY_KEY		= "LOGIN_REGISTRATION_ACTIVITY_KEY";
	private static final String			PHONE_VERIFICATION_ACTIVITY_KEY		= "PHONE_VERIFICATION_ACTIVITY_KEY";
	private static final String			REWARD_ACTIVITY_KEY					= "REWARD_ACTIVITY_KEY";
	private static final String			INVITE_ACTIVITY_KEY					= "INVITE_ACTIVITY_KEY";
	private static final String			NEW_USER_SCAN_BONUS_ACTIVITY_KEY	= "NEW_USER_SCAN_BONUS_ACTIVITY_KEY";
	private static final String			RECEIPT_SCAN_ACTIVITY_KEY			= "RECEIPT_SCAN_ACTIVITY_KEY";
	
	
	/**
	 * Stays null until the first getInstance call, and is never reset afterwards.
	 */
	private static ActivityInfo 		instance							= null;

	
	
	/**
	 * The first call runs the constructor, which fills both tables; every later call returns that
	 * same object.
	 */
	public static ActivityInfo getInstance(){
		if(instance == null) instance = new ActivityInfo(); 
		return instance;
	}

	/**
	 * This map and keysByActivity below are kept as inverses by paired puts in the constructor.
	 * Adding an activity with only one put leaves the other direction to fall back to
	 * ActivityRegistry.
	 */
	private HashMap<String, Class<? extends BaseActivity>> activitiesByKey = new HashMap<String, Class<? extends BaseActivity>>();
	private HashMap<Class<? extends BaseActivity>, String> keysByActivity = new HashMap<Class<? extends BaseActivity>, String>();

	/**
	 * For example, "HOME_ACTIVITY_KEY" returns HomeActivity.class straight from the map. A key
	 * absent here, including null (HashMap.get gives null), goes to ActivityRegistry instead.
	 */
	public Class<? extends BaseActivity> classForKey(String key){
		// Activities this table lacks (congratulations, the Moburst sign-in, kicks) stand in ActivityRegistry.
		Class<? extends BaseActivity> clazz = activitiesByKey.get(key);
		return clazz != null ? clazz : ActivityRegistry.getInstance().getActivityClass(key);
	}
	
	/**
	 * Mirrors classForKey: SplashActivity.class gives "SPLASH_ACTIVITY_KEY" locally, and any
	 * unlisted class is looked up in ActivityRegistry.
	 */
	public String keyForClass(Class<? extends BaseActivity> activityClazz){
		String key = keysByActivity.get(activityClazz);
		return key != null ? key : ActivityRegistry.getInstance().getActivityKey(activityClazz);
	}
	
	/**
	 * The order of the puts does not matter because every key and class is distinct. A repeated
	 * key would silently overwrite the earlier HashMap entry.
	 */
	protected ActivityInfo(){
		activitiesByKey.put(HOME_ACTIVITY_KEY, HomeActivity.class);
		keysByActivity.put(HomeActivity.class, HOME_ACTIVITY_KEY);
		activitiesByKey.put(PAST_INVITES_ACTIVITY_KEY, PastInvitesActivity.class);
		keysByActivity.put(PastInvitesActivity.class, PAST_INVITES_ACTIVITY_KEY);
		activitiesByKey.put(DETAILS_ACTIVITY_KEY, DetailsActivity.class);
		keysByActivity.put(DetailsActivity.class, DETAILS_ACTIVITY_KEY);
		activitiesByKey.put(BNC_ACTIVITY_KEY, BncActivity.class);
		keysByActivity.put(BncActivity.class, BNC_ACTIVITY_KEY);
		activitiesByKey.put(FIRST_USE_ACTIVITY_KEY, FirstUseActivity.class);
		keysByActivity.put(FirstUseActivity.class, FIRST_USE_ACTIVITY_KEY);
		activitiesByKey.put(LOGIN_REGISTRATION_ACTIVITY_KEY, LoginRegistrationActivity.class);
		keysByActivity.put(LoginRegistrationActivity.class, LOGIN_REGISTRATION_ACTIVITY_KEY);
		activitiesByKey.put(SPLASH_ACTIVITY_KEY, SplashActivity.class);
		keysByActivity.put(SplashActivity.class, SPLASH_ACTIVITY_KEY);
		activitiesByKey.put(PHONE_VERIFICATION_ACTIVITY_KEY, PhoneVerificationActivity.class);
		keysByActivity.put(PhoneVerificationActivity.class, PHONE_VERIFICATION_ACTIVITY_KEY);
		activitiesByKey.put(REWARD_ACTIVITY_KEY, RewardActivity.class);
		keysByActivity.put(RewardActivity.class, REWARD_ACTIVITY_KEY);
		activitiesByKey.put(INVITE_ACTIVITY_KEY, InviteActivity.class);
		keysByActivity.put(InviteActivity.class, INVITE_ACTIVITY_KEY);
		activitiesByKey.put(NEW_USER_SCAN_BONUS_ACTIVITY_KEY, NewUserScanBonusActivity.class);
		keysByActivity.put(NewUserScanBonusActivity.class, NEW_USER_SCAN_BONUS_ACTIVITY_KEY);
		activitiesByKey.put(RECEIPT_SCAN_ACTIVITY_KEY, ReceiptScanActivity.class);
		keysByActivity.put(ReceiptScanActivity.class, RECEIPT_SCAN_ACTIVITY_KEY);
	}
	
}
