/*
 * Keeps the signed-in user's profile in memory, seeds it from a JSON copy in the disk cache at
 * construction, and replaces it with the server's copy on refresh. Photo upload, privacy changes,
 * reward selection and activity clearing each send their own API request. Each request is held in
 * a field that stays set while the call is pending, and completedResponse matches the request by
 * reference to choose a branch. Successful responses update the profile, rewrite the cached JSON
 * and post NotificationCenter events. Account events drive reset and refresh, and destroy
 * unregisters this object and cancels the requests still pending.
 */
package com.melmetro.app.application;

import com.melmetro.app.account.EditProfileScreen;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ISKDiskCacheCallback;
import com.melmetro.app.fetchers.image.SKDiskCache;
import com.melmetro.app.profile.ProfileScreen;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.bouncycastle.util.encoders.Base64;
import org.json.JSONException;
import org.json.JSONObject;
import com.melmetro.app.fetchers.api.skapi.ProfilesInfoRequestV3;
import com.melmetro.app.fetchers.api.skapi.ProfilesInfoV3Response;
import com.melmetro.app.fetchers.api.skapi.ProfilesSetPrivacyRequest;
import com.melmetro.app.fetchers.api.skapi.ProfilesUploadPhotoRequest;
import com.melmetro.app.fetchers.api.skapi.ProfilesUploadPhotoResponse;
import com.melmetro.app.fetchers.api.skapi.UserSelectRewardRequest;
import com.melmetro.app.fetchers.api.skapi.UserSelectRewardResponse;

/**
 * Holds the user's profile, keeps it in sync with the server and persists it in the disk cache.
 */
public class ProfileInfo implements IAPICallback, INotificationObserver, ISKDiskCacheCallback {
	/**
	 * Keys in the args map of PROFILE_PHOTO_UPDATE_SUCCESS_EVENT, each holding the matching URL
	 * from the upload response.
	 */
	public static final String PROFILE_PHOTO_URL = "ProfilePhotoUrl";
	public static final String SQUARE_PHOTO_URL = "SquarePhotoUrl";
	public static final String THUMBNAIL_PHOTO_URL = "ThumbnailPhotoUrl";

	/**
	 * Returned by firstName and getDisplayName in place of a missing first name.
	 */
	public static final String GUEST_USER_NAME = "shopkicker";

	/**
	 * Cache key for the profile JSON: read in the constructor, rewritten by
	 * updateProfileInDiskCache, removed by reset.
	 */
	private static final String PROFILEINFO_DISKCACHE_KEY = "profileinfo_profile";
	
	public static final String PROFILEINFO_UPDATED_EVENT = "ProfileInfoUpdatedEvent";
	public static final String SELECTED_REWARD_ID_UPDATED = "SelectedRewardIdUpdated";

	public static final String PROFILE_PHOTO_UPDATE_SUCCESS_EVENT = "ProfilePhotoUpdateSuccessEvent";
	public static final String PROFILE_PHOTO_UPDATE_FAILED_EVENT = "ProfilePhotoUpdateFailEvent";
	
	public static final String PROFILE_SET_PRIVACY_SUCCESS_EVENT = "ProfileSetPrivacySuccessEvent";
	public static final String PROFILE_SET_PRIVACY_FAILED_EVENT = "ProfileSetPrivacyFailedEvent";
	
	/** when an activity count is cleared, an event is sent with the type **/
	public static final String ACTIVITY_TYPE = "ActivityType";
	/**
	 * Posted by clearActivityCount with the cleared int type stored under ACTIVITY_TYPE.
	 */
	public static final String ACTIVITY_COUNT_CLEARED = "ActivityCountCleared";

	private AppPreferences appPrefs;
	private APIManager apiManager;
	private NotificationCenter notificationCenter;
	private SKDiskCache diskCache;
	private UserAccount userAcct;
	private AlertViewFactory alertFactory;
	/**
	 * Sent as the scale of every profile info request.
	 */
	private double density;
	private AppActivityManager appActivityManager;

	/**
	 * A request field is non-null only while that call is pending; completedResponse compares by
	 * reference and then nulls it, which lets the public methods refuse a second request of the
	 * same kind.
	 */
	private ProfilesInfoRequestV3 profilesInfoRequest;
	private ProfilesUploadPhotoRequest profilesUploadPhotoRequest;
	private ProfilesSetPrivacyRequest profilesSetPrivacyRequest;
	private UserSelectRewardRequest userSelectRewardRequest;
	private SKAPI.ClearUserActivityRequest clearUserActivityRequest;
	
	/**
	 * Null until the cache read or a server fetch fills it; callers read and change its fields
	 * directly.
	 */
	public ProfilesInfoV3Response profile;

	//the last selected reward is stored temporarily.
	//When the server responds with success, profile's selectedRewardMallItemId is updated to match this.
	private String tempSelectedRewardId;

	public ProfileInfo(APIManager apiManager, NotificationCenter notificationCenter,
			SKDiskCache diskCache, UserAccount userAcct, AlertViewFactory alertFactory,
			double density, AppActivityManager appActivityManager, AppPreferences appPrefs) {
		this.apiManager = apiManager;
		this.notificationCenter = notificationCenter;
		this.diskCache = diskCache;
		this.userAcct = userAcct;
		this.alertFactory = alertFactory;
		this.density = density;
		this.appActivityManager = appActivityManager;
		this.appPrefs = appPrefs;

		// Each of these is handled in onNotification.
		notificationCenter.addObserver(this, "UserAccountIdChangedEvent");
		notificationCenter.addObserver(this, "UserAccountInfoUpdatedEvent");
		notificationCenter.addObserver(this, "LogoutRequestSuccess");

		// The read is asynchronous; onBytesReadFromDiskCache uses the result only if no profile
		// has been set by then.
		diskCache.getBytesFromCache(PROFILEINFO_DISKCACHE_KEY, this);
	}

	/**
	 * Must be called when this object is discarded: it unregisters from events and cancels each
	 * request still pending with this as its callback.
	 */
	public void destroy() {
		notificationCenter.removeObserver(this);

		if (profilesInfoRequest != null) {
			apiManager.cancel(profilesInfoRequest, this);
		}

		if(profilesSetPrivacyRequest != null){
			apiManager.cancel(profilesSetPrivacyRequest, this);
		}

		if (profilesUploadPhotoRequest != null) {
			apiManager.cancel(profilesUploadPhotoRequest, this);
		}

		if (userSelectRewardRequest != null) {
			apiManager.cancel(userSelectRewardRequest, this);
		}

		if (clearUserActivityRequest != null) {
			apiManager.cancel(clearUserActivityRequest, this);
		}

	}

	/**
	 * Does nothing while a fetch is pending or when no account exists; the result arrives in
	 * completedResponse.
	 */
	public void refresh() {
		if (profilesInfoRequest == null && userAcct.accountExists()) {
			profilesInfoRequest = new ProfilesInfoRequestV3();
			profilesInfoRequest.scale = density;

			apiManager.fetchInBackground(profilesInfoRequest, this);
		}
	}

	/**
	 * Clears both the in-memory and the cached profile so a following refresh starts from nothing.
	 */
	public void reset() {
		profile = null;

		apiManager.cancel(profilesInfoRequest, this);
		profilesInfoRequest = null;

		diskCache.removeBytesFromCache(PROFILEINFO_DISKCACHE_KEY);
	}	

	/**
	 * Expects profile to be non-null; if serializing fails, the earlier cache entry is left as it
	 * was.
	 */
	public void updateProfileInDiskCache() {
		try {
			JSONObject profileInfoJSON = profile.toJSONObject();
			diskCache.addBytesToCache(PROFILEINFO_DISKCACHE_KEY, profileInfoJSON.toString().getBytes());
		} catch (JSONException ex) {
			return;
		}	
	}
		
	/**
	 * The photo is sent as Base64 text labelled image/jpeg; a call made while an upload is pending
	 * is ignored and posts no event.
	 */
	public void uploadPhoto(byte[] photoData) throws UnsupportedEncodingException {
		if (profilesUploadPhotoRequest == null) {
			String photo = new String(Base64.encode(photoData), "ASCII");
			profilesUploadPhotoRequest = new ProfilesUploadPhotoRequest();
			profilesUploadPhotoRequest.photo = photo;
			profilesUploadPhotoRequest.contentType = "image/jpeg";
			apiManager.fetch(profilesUploadPhotoRequest, this);
		}
	}
	
	/**
	 * Sends the opposite of the current isPrivate. The three privacy setters share one request
	 * field, so only one privacy change can be pending and extra calls are dropped without an
	 * event.
	 */
	public void toggleProfilePrivacy(){
		if(profilesSetPrivacyRequest == null){
			if(profile == null){
				notificationCenter.notifyEvent(PROFILE_SET_PRIVACY_FAILED_EVENT);
				return;
			} 

			profilesSetPrivacyRequest = new ProfilesSetPrivacyRequest();
			profilesSetPrivacyRequest.isPrivate = ! profile.isPrivate;
			apiManager.fetch(profilesSetPrivacyRequest, this);
		}
	}

	/**
	 * With no profile loaded, the failure event is posted at once and nothing is sent.
	 */
	public void setCrashReportingDisabled(boolean isCrashReportingDisabled) {
		if (profilesSetPrivacyRequest == null) {
			if(profile == null){
				notificationCenter.notifyEvent(PROFILE_SET_PRIVACY_FAILED_EVENT);
				return;
			}

			profilesSetPrivacyRequest = new ProfilesSetPrivacyRequest();
			profilesSetPrivacyRequest.crashReportingDisabled = isCrashReportingDisabled;
			apiManager.fetch(profilesSetPrivacyRequest, this);
		}
	}
	
	/**
	 * Both flags are sent, but on success the local profile records only the crash flag.
	 */
	public void setCrashReportingAndPromotionalEmailSubscription(
			boolean isCrashReportingDisabled, boolean isPromotionalEmailEnabled) {
		if (profilesSetPrivacyRequest == null) {
			if(profile == null){
				notificationCenter.notifyEvent(PROFILE_SET_PRIVACY_FAILED_EVENT);
				return;
			}

			profilesSetPrivacyRequest = new ProfilesSetPrivacyRequest();
			profilesSetPrivacyRequest.crashReportingDisabled = isCrashReportingDisabled;
			profilesSetPrivacyRequest.deEmailSubscriptionEnabled = isPromotionalEmailEnabled;
			apiManager.fetch(profilesSetPrivacyRequest, this);
		}
	}

	/**
	 * The new id is stored in tempSelectedRewardId right away, so getSelectedRewardId reports it
	 * before the server answers. A call is skipped only when nothing is pending and the id matches
	 * the stored one; while a request is pending, the same id is sent again.
	 */
	public void setSelectedRewardId(String rewardId) {
		//if this id is the same as what's already selected, there's no reason to do anything
		if (userSelectRewardRequest == null && profile != null && profile.selectedRewardMallItemId != null &&
			profile.selectedRewardMallItemId.equals(rewardId)) {
			return;
		}

		//if there's a pending request, cancel it
		if (userSelectRewardRequest != null) {
			apiManager.cancel(userSelectRewardRequest, this);
		}

		tempSelectedRewardId = rewardId;

		userSelectRewardRequest = new UserSelectRewardRequest();
		userSelectRewardRequest.rewardMallItemId = rewardId;
		apiManager.fetch(userSelectRewardRequest, this);
		
		// Resets this preference to false whenever a new selection is sent.
		appPrefs.setShownMivaNiaToast(false);
	}

	/**
	 * Clears the count of the given activity type locally and asks the server to clear it too.
	 */
	public void clearActivityCount(int activityType) {
		// Type 1 clears kicksEarned, 5 invitedFriends, 3 bonusSetCompleted, 2 escrowItemBanked and
		// 0 rewardRedeemed. Any other value changes no local count but is still posted and sent to
		// the server.
		if (activityType == 1) {
				profile.activityCounts.kicksEarned = 0;
		} else if (activityType == 5) {
				profile.activityCounts.invitedFriends = 0;
		} else if (activityType == 3) {
				profile.activityCounts.bonusSetCompleted = 0;
		} else if (activityType == 2) {
				profile.activityCounts.escrowItemBanked = 0;
		} else if (activityType == 0){
				profile.activityCounts.rewardRedeemed = 0;
		}

		updateProfileInDiskCache();

		//send out a notification about this
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put(ACTIVITY_TYPE, activityType);
		notificationCenter.notifyEvent(ACTIVITY_COUNT_CLEARED, args);	
		
		// The field is replaced on each call and never cleared; its completion needs no handling.
		clearUserActivityRequest = new SKAPI.ClearUserActivityRequest();
		clearUserActivityRequest.activityType = activityType;
		apiManager.fetch(clearUserActivityRequest, this);
	}

	/**
	 * A selection still pending takes priority over the profile's stored id; null when neither
	 * exists.
	 */
	public String getSelectedRewardId() {
		if (tempSelectedRewardId != null) {
			return tempSelectedRewardId;
		} else {
			return (profile != null) ? profile.selectedRewardMallItemId : null;
		}
	}

	//The screens on which an error popup is shown when fetching profile info fails
	private static final String[] whiteListedClasses = new String[] {
		ProfileScreen.class.getSimpleName(),
		EditProfileScreen.class.getSimpleName()
	};

	/**
	 * False when there is no activity manager, current activity or top screen. Screens are
	 * compared by simple class name only.
	 */
	private boolean onWhiteListedScreen() {
		if (appActivityManager == null || appActivityManager.getCurrentActivity() == null ||
			appActivityManager.getCurrentActivity().getTopScreen() == null) {
			return false;
		}

		String className = appActivityManager.getCurrentActivity().getTopScreen().getClass().getSimpleName();

		for (String whiteListedClass : whiteListedClasses) {
			if (className.equals(whiteListedClass)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void completedResponse(IAPIObject request, DataResponse response) {
		// Requests are matched by reference, so a response to a request that was cancelled and
		// replaced matches none of the branches.
		if (request == profilesInfoRequest) {
			if (response.success && response.responseData != null) {
				// The whole profile is replaced. A pending reward id is laid over the server's
				// value so the fetch does not undo a selection still in flight, and it is then
				// cleared so the getter reads the profile.
				profile = (ProfilesInfoV3Response) response.responseData;

				
				if (tempSelectedRewardId != null) {
					profile.selectedRewardMallItemId = tempSelectedRewardId;
					tempSelectedRewardId = null;
				}

				notificationCenter.notifyEvent(PROFILEINFO_UPDATED_EVENT);
				
				updateProfileInDiskCache();
				
				//Update crash reporting preference and user id
				CrashlyticsWrapper xploreCrashlyticsWrapper = CrashlyticsWrapper.getInstance();

				//set user id
				xploreCrashlyticsWrapper.setUserIdentifier(userAcct.getUserId());

				//also mirror the privacy setting
				xploreCrashlyticsWrapper.recordUserPreference(!profile.crashReportingDisabled);
			} else {
				//Display an alert only when the user is on a whitelisted screen
				if (onWhiteListedScreen()) {
					alertFactory.showResponseErrorAlert(response);
				}
			}

			// Cleared on success and failure alike, so the next refresh can start a new fetch.
			profilesInfoRequest = null;

		} else if (request == profilesUploadPhotoRequest) {
			// When no profile is loaded, the success event is still posted with the new URLs.
			if (response.success && response.responseData != null) {
				ProfilesUploadPhotoResponse uploadPhotoResponse = (ProfilesUploadPhotoResponse) response.responseData;

				//save the updated picture variables
				if (profile != null) {
					profile.profilePhotoUrl = uploadPhotoResponse.profilePhotoUrl;
					profile.squarePhotoUrl = uploadPhotoResponse.squarePhotoUrl;
					profile.thumbnailPhotoUrl = uploadPhotoResponse.thumbnailPhotoUrl;

					updateProfileInDiskCache();
				}

				//Send success event
				HashMap<String, Object> args = new HashMap<String, Object>();
				args.put(PROFILE_PHOTO_URL, uploadPhotoResponse.profilePhotoUrl);
				args.put(SQUARE_PHOTO_URL, uploadPhotoResponse.squarePhotoUrl);
				args.put(THUMBNAIL_PHOTO_URL,uploadPhotoResponse.thumbnailPhotoUrl);
				notificationCenter.notifyEvent(PROFILE_PHOTO_UPDATE_SUCCESS_EVENT, args);
			} else {
				notificationCenter.notifyEvent(PROFILE_PHOTO_UPDATE_FAILED_EVENT);
			}

			profilesUploadPhotoRequest = null;
			
		} else if (request == profilesSetPrivacyRequest) {
			if (response.success && response.responseData != null) {
				// Which field was set on the request tells which setting was changed; when both
				// crash and email flags are sent, only the crash flag is updated locally.
				if (profilesSetPrivacyRequest.isPrivate != null) {
					// The stored flag is flipped instead of being copied from the request.
					// Example: isPrivate false, request true, success sets it to true.
					profile.isPrivate = !profile.isPrivate;
				} else if (profilesSetPrivacyRequest.crashReportingDisabled != null) {
					profile.crashReportingDisabled = profilesSetPrivacyRequest.crashReportingDisabled;

					//must update crash reporting preference
					CrashlyticsWrapper xploreCrashlyticsWrapper = CrashlyticsWrapper.getInstance();

					//also mirror the privacy setting
					xploreCrashlyticsWrapper.recordUserPreference(!profile.crashReportingDisabled);
				}

				//Save the updated privacy setting and send out the event
				updateProfileInDiskCache();
				notificationCenter.notifyEvent(PROFILE_SET_PRIVACY_SUCCESS_EVENT);
			} else {
				notificationCenter.notifyEvent(PROFILE_SET_PRIVACY_FAILED_EVENT);
			}
			// Cleared after either outcome so another privacy change can be sent.
			profilesSetPrivacyRequest = null;
		} else if (request == userSelectRewardRequest) {
			// The pending id is cleared only when a profile exists; without one,
			// getSelectedRewardId keeps returning it.
			if (response.success && response.responseData != null) {
				UserSelectRewardResponse resp = (UserSelectRewardResponse) response.responseData;

				//update profile and disk cache
				if (profile != null) {
					profile.selectedRewardMallItemId = resp.rewardMallItemId;
					updateProfileInDiskCache();
					tempSelectedRewardId = null;
				}

				// Posted even when no profile was updated.
				notificationCenter.notifyEvent(SELECTED_REWARD_ID_UPDATED);
			} else {
				//remove the temp id
				tempSelectedRewardId = null;
			}
			// On failure the pending id was dropped above, so the getter falls back to the
			// profile's earlier selection.
			userSelectRewardRequest = null;
		} else if (request == clearUserActivityRequest) {
			// nothing to do on completion
		}
	}

	@Override
	public void receivedResponse(IAPIObject request, DataResponse response) {}

	@Override
	public void onNotification(String eventName, HashMap<String, Object> args) {
		// A changed account id clears the old profile and fetches the new one, an info update only
		// refreshes, and logout only clears.
		if (eventName == "UserAccountIdChangedEvent") {
			reset();
			refresh();
		} else if (eventName == "UserAccountInfoUpdatedEvent") {
			refresh();
		} else if (eventName == "LogoutRequestSuccess") {
			reset();
		}
	}	

	public String firstName(){
		return (profile.firstName != null) ? profile.firstName : GUEST_USER_NAME;
	}

	/**
	 * Returns the displayName as "firstname lastname"
	 */
	public String getDisplayName() {
		// First name Jo with last name Li gives "Jo Li", with no last name gives "Jo". A missing
		// first name gives GUEST_USER_NAME even when a last name exists.
		StringBuffer buff = new StringBuffer();

		if (profile.firstName != null) {
			buff.append(profile.firstName);

			if (profile.lastName != null) {
				buff.append(" ").append(profile.lastName);
			}
		} else {
			buff.append(GUEST_USER_NAME);
		}

		return buff.toString();
	}

	public String getThumbnailPhotoUrl() {
		return (profile == null) ? null : profile.thumbnailPhotoUrl;
	}

	@Override
	public void onBytesReadFromDiskCache(String resourceId, byte[] profileJSONBytes) {
		// If the server fetch finished first, the cached copy is ignored. Malformed JSON or a
		// failed decode leaves profile null.
		if (profileJSONBytes != null && profile == null) {
			try {
				JSONObject jsonObject = new JSONObject(new String(profileJSONBytes, "UTF-8"));

				// A profile that is already present is kept; the cached one only fills an empty
				// profile.
				if (profile == null) {
					profile = new ProfilesInfoV3Response();
				}

				profile.populateUsingJSONObject(jsonObject);
			} catch (JSONException e) {
				profile = null;
			} catch (UnsupportedEncodingException e) {
				profile = null;
			}
		}
	}
}
