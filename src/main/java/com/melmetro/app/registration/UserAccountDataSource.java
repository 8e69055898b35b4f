/*
 * Keeps the current user's account state in step with the web service and tells the UI about each
 * outcome. Each make… method builds one request, stores it in its own field and sends it through
 * the APIManager with this object as the callback. In receivedResponse, handlers write ids,
 * session keys, user info, country and client UI flags into the shared UserAccount and save it. In
 * completedResponse, the matching event is posted through NotificationCenter and the field is set
 * back to null. A non-null field marks a request of that kind as in flight, so repeated make calls
 * are ignored until completedResponse clears it.
 */
package com.melmetro.app.registration;

import android.location.Location;

import com.melmetro.app.R;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.flags.SKFlags;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.controllers.FBConnectController;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.validators.PhoneNumberValidator;

import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.UserCreateGuestRequest;
import com.melmetro.app.fetchers.api.skapi.UserCreateGuestResponse;
import com.melmetro.app.fetchers.api.skapi.UserFacebookConnectRequest;
import com.melmetro.app.fetchers.api.skapi.UserFacebookConnectResponse;
import com.melmetro.app.fetchers.api.skapi.UserGetInfoRequest;
import com.melmetro.app.fetchers.api.skapi.UserGetInfoResponse;
import com.melmetro.app.fetchers.api.skapi.UserLoginRequest;
import com.melmetro.app.fetchers.api.skapi.UserLoginResponse;
import com.melmetro.app.fetchers.api.skapi.UserLogoutRequest;
import com.melmetro.app.fetchers.api.skapi.UserRegisterRequest;
import com.melmetro.app.fetchers.api.skapi.UserRegisterResponse;
import com.melmetro.app.fetchers.api.skapi.UserWebRegistrationRequest;

/** Manages information about the current user.
 * 
 *  This class is responsible for keeping up-to-date state about the user.
 *  If it determines that the UI needs to update, it fires off a notification,
 *  and then the UI controls can react accordingly.
 *
 */
public class UserAccountDataSource implements IAPICallback {
	//Notification of when api call completes
	public static final String	CREATE_GUEST_REQUEST_FAILURE	= "CreateGuestRequestFailure";
	public static final String	CREATE_GUEST_REQUEST_SUCCESS	= "CreateGuestRequestSuccess";
	public static final String	REGISTRATION_REQUEST_FAILURE	= "RegistrationRequestFailure";
	public static final String	REGISTRATION_REQUEST_SUCCESS	= "RegistrationRequestSuccess";
	public static final String	LOGIN_REQUEST_FAILURE        	= "LoginRequestFailure";
	public static final String	LOGIN_REQUEST_SUCCESS        	= "LoginRequestSuccess";
	public static final String LOGOUT_REQUEST_FAILURE         = "LogoutRequestFailure";
	public static final String LOGOUT_REQUEST_SUCCESS         = "LogoutRequestSuccess";
	public static final String USER_FACEBOOK_CONNECT_FAILURE = "UserFacebookConnectFailure";
	public static final String USER_FACEBOOK_CONNECT_SUCCESS = "UserFacebookConnectSuccess";
  /**
   * Like the Facebook pair, the Google Plus success event carries STATUS and ERROR_MSG params,
   * while its failure event is posted with no params.
   */
  public static final String USER_GOOGLE_PLUS_CONNECT_FAILURE = "UserGooglePlusConnectFailure";
  public static final String USER_GOOGLE_PLUS_CONNECT_SUCCESS = "UserGooglePlusConnectSuccess";
	public static final String WEB_REGISTRATION_FAILURE       = "WebRegistrationFailure";
	public static final String WEB_REGISTRATION_SUCCESS       = "WebRegistrationSuccess";
	
	//Keys for notification params dictionaries
	public static final String	ERROR_MSG	= "ErrorMsg";
	/**
	 * STATUS is added only to the success events of login, register, Facebook connect and Google
	 * Plus connect, which carry the server's status. Failure events carry only ERROR_MSG (guest,
	 * login, register) or no params at all.
	 */
	public static final String	STATUS		= "Status";

	//API Requests
	private UserCreateGuestRequest				userCreateGuestRequest;
	/**
	 * Each request field holds the request of its kind that is in flight, or null when there is
	 * none. completedResponse finds the handler by comparing the callback's request to these
	 * fields by identity.
	 */
	private UserRegisterRequest					userRegisterRequest;
	private UserLoginRequest						userLoginRequest;
	private UserLogoutRequest						userLogoutRequest;
	private UserFacebookConnectRequest			userFacebookConnectRequest;
  private SKAPI.UserGooglePlusConnectRequest			userGooglePlusConnectRequest;
	private UserWebRegistrationRequest			userWebRegistrationRequest;
	private SKAPI.UserCreateUserAndWebRegistrationRequest       createUserAndWebRegistrationRequest;
	private UserGetInfoRequest                    userGetInfoRequest;


	/**
	 * Collaborators supplied by the constructor and never reassigned. userAccount is the state
	 * that the response handlers change and save.
	 */
	private DeviceInfo						deviceInfo;
	private APIManager 						apiManager;
	private UserAccount						userAccount;
	private LocationNotifier				locationNotifier;
	private NotificationCenter				notificationCenter;
	private FBConnectController				fbConnectController;
	private AppPreferences					appPreferences;
	private AppActivityManager				appActivityManager;
	private ClientFlagsManager clientFlagsManager;

	/**
	 * A country chosen by the user before any account exists. It is the first fallback in
	 * getUserCountry, it is sent with the guest-creation request, and it is reset to null once
	 * guest creation succeeds.
	 */
	public Integer userSelectedCountry;

	//Store the reason used by the associated fetch request
	private int userCreateGuestReason;

	/**
	 * Only stores the collaborators; no request is sent until one of the make… methods is called.
	 */
	public UserAccountDataSource(UserAccount					userAccountArg,
				   	   	   	   	   LocationNotifier				locationNotifierArg,
				   	   	   	   	   APIManager 						apiManagerArg,
				   	   	   	   	   DeviceInfo						deviceInfoArg,
								   FBConnectController				fbConnectControllerArg,
								   NotificationCenter				notificationCenterArg,
								   AppPreferences					appPrefsArg,
								   AppActivityManager				appActivityManagerArg,
								   ClientFlagsManager clientFlagsManagerArg) {
		deviceInfo = deviceInfoArg;
		apiManager = apiManagerArg;		
		userAccount = userAccountArg;
		locationNotifier = locationNotifierArg;
		notificationCenter = notificationCenterArg;
		fbConnectController = fbConnectControllerArg;
		appPreferences = appPrefsArg;
		appActivityManager = appActivityManagerArg;
		clientFlagsManager = clientFlagsManagerArg;
	}

	/** Reset the current user account, so the user is no longer logged in
	 * 
	 */
	public void resetCurrentUserWithReason(int reason) {
		//logout automatic when reset user account
		FBConnectController.logOut();
		// Null user id and session key clear the identity; the reason is passed through unchanged
		// to the account.
		userAccount.resetUserIdAndSessionKeyWithReason(null, null, reason);
		// Cleared together with the identity, so the SMS-sent flag does not survive a reset.
		appPreferences.setVerificationSMSSent(false);
	}

	/** Check whether the user is logged in and registered with a user account
	 * 
	 * 	@see #accountExists()
	 */
	public boolean userIsRegistered() {
		return userAccount.isRegistered();
	}

	/** Check whether the user has a user account.
	 * 	This is 'true' whether they're a guest, or registered.
	 *  If you've got an account on their phone, it's 'true'.
	 */
	public boolean accountExists() {
		return userAccount.accountExists();
	}

	/** Check whether the user is phone verified
	 */
	public boolean userIsPhoneVerified() {
		return userAccount.isPhoneVerified();
	}

	/** Get the current user id
	 */
	public String getUserId() {
		return userAccount.getUserId();
	}

	/** Get country number of user
	 */
	public Integer getUserCountry() {
		// Order of lookup: the stored account country if an account exists, otherwise
		// userSelectedCountry, otherwise the mapped SIM country. The result may be null when none
		// of these resolves.
		if (accountExists()) {
			return userAccount.getCountry();
		} else {
			return userSelectedCountry == null ? getSKSimCountryCode() : userSelectedCountry;
		}
	}

	/**
	 * Looks up the sim country in a local map of supported country codes.
	 * @return the country code for the sim country, or null if there is no sim country
	 * or it is not in the map.
	 */
	private Integer getSKSimCountryCode() {
		// The map is rebuilt on every call and has two entries. The SIM country is lowercased
		// before lookup, so "US" becomes "us" and maps to 1, while "fr" is not in the map and
		// gives null.
		HashMap<String, Integer> CountryCodeMap = new HashMap<String, Integer>();
		CountryCodeMap.put("us", 1);
		CountryCodeMap.put("de", 58);
		String simCountry = getDeviceInfoSimCountry();
		if (simCountry == null){
			return null;
		}
		return CountryCodeMap.get(simCountry.toLowerCase());
	}

	/** Make an user-info request to the webservice
	 * 
	 */
	public void refreshAccountInfo() {
		// A new request is created only when an account exists and no info request is pending. The
		// request is sent with fetchInBackground, unlike the other flows, which use fetch.
		if (userAccount.accountExists() && (userGetInfoRequest == null)) {
			userGetInfoRequest = new UserGetInfoRequest();
		}
		apiManager.fetchInBackground(userGetInfoRequest, this);
	}

	private void handleRefreshAccountInfo(final DataResponse response) {
		// Only a successful reply with data updates and saves the account. A failed refresh
		// changes nothing and posts no event; completedResponse only clears the field.
		if (response.success && response.responseData != null) {
			final UserGetInfoResponse userInfoResponse = (UserGetInfoResponse) response.responseData;
			userAccount.setUserInfo(userInfoResponse.userInfo);
			userAccount.save();
		}
	}

	/**
	 * With an existing account this sends a web-registration request. Without one, it sends a
	 * combined request that also creates the user from device details. Each branch checks only its
	 * own field, so a second call while that kind is pending does nothing.
	 */
	public void makeWebRegistrationRequest(final String webRegistrationId) {
		if (userAccount.accountExists()) {
			if (userWebRegistrationRequest == null) {
				userWebRegistrationRequest = new UserWebRegistrationRequest();
				userWebRegistrationRequest.webRegistrationId = webRegistrationId;
				// Location is optional. Without a last known fix, lat, lng and accuracy are left
				// unset and the request is still sent.
				final Location location = locationNotifier.getLastLocation();
				if (location != null) {
					userWebRegistrationRequest.lat = location.getLatitude();
					userWebRegistrationRequest.lng = location.getLongitude();
					// Location.getAccuracy returns a float, which is boxed here into the Double
					// field.
					userWebRegistrationRequest.accuracy = new Double(location.getAccuracy());
				}
				apiManager.fetch(userWebRegistrationRequest, this);
			}
		} else {
			if (createUserAndWebRegistrationRequest == null) {
				createUserAndWebRegistrationRequest = new SKAPI.UserCreateUserAndWebRegistrationRequest();
		    createUserAndWebRegistrationRequest.webRegistrationId = webRegistrationId;
		    createUserAndWebRegistrationRequest.deviceModel = deviceInfo.getDeviceModel();
		    createUserAndWebRegistrationRequest.add = deviceInfo.getAdd();
		    createUserAndWebRegistrationRequest.kcid = deviceInfo.getKcid(R.raw.melmetro_prefs);
        final Location location = locationNotifier.getLastLocation();
        if (location != null) {
          createUserAndWebRegistrationRequest.lat = location.getLatitude();
          createUserAndWebRegistrationRequest.lng = location.getLongitude();
          createUserAndWebRegistrationRequest.accuracy = new Double(location.getAccuracy());
        }
        apiManager.fetch(createUserAndWebRegistrationRequest, this);
			}
		}
	}

	private void handleUserWebRegistrationRequest(final DataResponse response) {
		if (response.success &&
				response.responseData != null) {
			final UserRegisterResponse userRegisterResponse = (UserRegisterResponse) response.responseData;
			// The success event carries no params; both web-registration flows report through this
			// one pair of events.
			notificationCenter.notifyEvent(WEB_REGISTRATION_SUCCESS);
		}
		else {
			notificationCenter.notifyEvent(WEB_REGISTRATION_FAILURE);
		}
	}

	/**
	 * Only one logout can be in flight. Local state is not cleared here but in
	 * handleUserLogoutRequest, and only when the server replies successfully.
	 */
	public void makeUserLogoutRequest() {
		if (userLogoutRequest == null) {
			userLogoutRequest = new UserLogoutRequest();
			apiManager.fetch(userLogoutRequest, this);
		}
	}

	private void handleUserLogoutRequest(final DataResponse response) {
		if (response.success &&
				response.responseData != null) {
			// On a successful logout reply, resetCurrentUserWithReason logs out of Facebook,
			// clears the id and session key, and clears the verification-SMS flag.
			resetCurrentUserWithReason(7); //reset reason: user logout
		}
	}

	/**
	 * A failed logout leaves the account as it was and only posts LOGOUT_REQUEST_FAILURE.
	 */
	private void handleCompletedUserLogoutRequest(final DataResponse response) {
		if (response.success &&
				response.responseData != null) {
			notificationCenter.notifyEvent(LOGOUT_REQUEST_SUCCESS);
		} else {
			notificationCenter.notifyEvent(LOGOUT_REQUEST_FAILURE);
		}		
	}
	
	/**
	 * Nothing is sent, and no event is posted, unless a country can be found (a mapped SIM country
	 * or userSelectedCountry) and no guest request is already pending.
	 */
	public void makeUserCreateGuestRequestWithReason(final int reason) {
		if(isCountryAvailableToCreateGuestAccount() && userCreateGuestRequest == null) {
			userCreateGuestRequest = new UserCreateGuestRequest();
			userCreateGuestRequest.deviceModel = deviceInfo.getDeviceModel();
			userCreateGuestRequest.add = deviceInfo.getAdd();
			userCreateGuestRequest.kcid = deviceInfo.getKcid(R.raw.melmetro_prefs);
			final Location location = locationNotifier.getLastLocation();
			if (location != null) {
				userCreateGuestRequest.lat = location.getLatitude();
				userCreateGuestRequest.lng = location.getLongitude();
				userCreateGuestRequest.accuracy = new Double(location.getAccuracy());
			}
			userCreateGuestRequest.androidId = deviceInfo.getAndroidId();
			// This sends the raw SIM country string, which the debug flags may override, not the
			// mapped number from getSKSimCountryCode.
			userCreateGuestRequest.simCountry = getDeviceInfoSimCountry();
			userCreateGuestRequest.userSelectedCountry = userSelectedCountry;
			userCreateGuestRequest.macAddress = deviceInfo.getMacAddress();
			// The reason is stored on the object because the response handler needs it later to
			// reset the account. It is set before the fetch so it is already in place when the
			// reply is handled.
			userCreateGuestReason = reason;
			apiManager.fetch(userCreateGuestRequest, this);
		}
	}

	/**
	 * @return the device's sim country, unless a debug flag simulates a German sim ("de")
	 * or no sim (null).
	 */
	
	private String getDeviceInfoSimCountry() {
		final SKFlags skFlags = SKFlags.getInstance();
		// The simulated German SIM is checked first, so when both debug flags are on, the result
		// is "de" and not null.
		if (skFlags.isFlagEnabled("DEBUG_FLAG_SIMULATE_GERMAN_SIM")){
			return "de";
		}
		if (skFlags.isFlagEnabled("DEBUG_FLAG_SIMULATE_NO_SIM")){
			return null;
		}
		return deviceInfo.getSimCountry();
	}

	private void handleUserCreateGuestRequest(final DataResponse response) {
		if (response.success &&
				response.responseData != null) {
			final UserCreateGuestResponse userCreateGuestResponse = (UserCreateGuestResponse) response.responseData;
			// The identity is replaced first, then country and creation time are set, and
			// everything is saved in a single save call.
			userAccount.resetUserIdAndSessionKeyWithReason(userCreateGuestResponse.userId,
										   					         userCreateGuestResponse.sessionKeyBase64Enc,
										   					         userCreateGuestReason);
			userAccount.setCountry(userCreateGuestResponse.country);
			userAccount.setCreatedTsUTC(System.currentTimeMillis());
			userAccount.save();
			// Once the account exists, getUserCountry reads the account's country, so the user's
			// earlier choice is dropped.
			userSelectedCountry = null;
			clientFlagsManager.setClientAppUIFlags(userCreateGuestResponse.clientAppUiFlags);
		}
	}

	private void handleCompletedUserCreateGuestRequest(final DataResponse response) {
		if (response. 	success &&
				response.responseData != null) {
			notificationCenter.notifyEvent(CREATE_GUEST_REQUEST_SUCCESS);
		}
		else {
			// The message depends on the HTTP status and may be null when there is no current
			// activity. Listeners must allow a null ERROR_MSG.
			String errorMsg = generateHttpStatusCodeErrorMsg(response);
			notificationCenter.notifyEvent(CREATE_GUEST_REQUEST_FAILURE, createNotificationParams(errorMsg));
		}		
	}

	/**
	 * For example, with no SIM (or the no-SIM debug flag on) and nothing chosen by the user, this
	 * returns false and makeUserCreateGuestRequestWithReason does nothing.
	 */
	public boolean isCountryAvailableToCreateGuestAccount() {
		return getSKSimCountryCode() != null || userSelectedCountry != null;
	}

	/**
	 * Only one login can be pending. The credential chosen depends on the flags, in order:
	 * Facebook, then Google Plus, then email and password. With both flags true, only the Facebook
	 * token is sent. Device model, add and kcid are sent in every case.
	 */
	public void makeLoginRequest(boolean fromFacebook, String facebookAccessToken,
                         String email, String password,
                         boolean fromGooglePlus, String googlePlusAccessToken) {
		if (userLoginRequest == null) {
			userLoginRequest = new UserLoginRequest();
      if (fromFacebook) {
        userLoginRequest.facebookAccessToken = facebookAccessToken;
      } else if (fromGooglePlus) {
        userLoginRequest.googlePlusAccessToken = googlePlusAccessToken;
      } else {
        userLoginRequest.email = email;
        userLoginRequest.password = password;
      }
      userLoginRequest.deviceModel = deviceInfo.getDeviceModel();
      userLoginRequest.add = deviceInfo.getAdd();
      userLoginRequest.kcid = deviceInfo.getKcid(R.raw.melmetro_prefs);
      apiManager.fetch(userLoginRequest, this);
    }
  }

	private void handleUserLoginRequest(final DataResponse response) {
		if (response.success &&
				response.responseData != null) {
			final UserLoginResponse userLoginResponse = (UserLoginResponse) response.responseData;
			// A status other than 0 is still a successful HTTP reply, but the account is left
			// untouched. completedResponse still posts LOGIN_REQUEST_SUCCESS carrying that status.
			if (userLoginResponse.status == 0) { //Login successfully
				userAccount.resetUserIdAndSessionKeyWithReason(userLoginResponse.userId,
											   				   userLoginResponse.sessionKeyBase64Enc,
											   				   5); //reset reason: user login
                userAccount.setUserInfo(userLoginResponse.userInfo);
                userAccount.setFacebookAccessToken(userLoginResponse.facebookAccessToken);
                userAccount.save();
                // The client UI flags are replaced only when the login status is 0.
                clientFlagsManager.setClientAppUIFlags(userLoginResponse.clientAppUiFlags);
 			}
		}
	}

	private void handleCompletedUserLoginRequest(final DataResponse response) {
		if (response.success &&
				response.responseData != null) {
			final UserLoginResponse userLoginResponse = (UserLoginResponse) response.responseData;
			// LOGIN_REQUEST_SUCCESS means only that the server answered. Listeners must check
			// STATUS to learn whether the login was accepted; ERROR_MSG then carries the server's
			// message.
			notificationCenter.notifyEvent(LOGIN_REQUEST_SUCCESS, createNotificationParams(userLoginResponse.status, userLoginResponse.errorMsg));
		}
		else {
			// Transport failures and empty replies both arrive here, with a message chosen from
			// the HTTP status.
			String errorMsg = generateHttpStatusCodeErrorMsg(response);
			notificationCenter.notifyEvent(LOGIN_REQUEST_FAILURE, createNotificationParams(errorMsg));
		}		
	}

	public void makeUserRegisterRequest(final String email,
										final String password,
										final String firstName,
										final String lastName,
										final String facebookAccessToken,
                                        final String googlePlusAccessToken,
                                        final String googlePlusUserId,
										final String phoneNumber,
										final String zipCode,
										final boolean makePublic,
										final String flowOriginScreen,
										final String flowOriginOverlay,
										final String flowOriginElement,
										final String flowOriginElementId) {
		// Only one registration can be pending; calls made while it is in flight are dropped,
		// arguments included.
		if (userRegisterRequest == null) {
			userRegisterRequest = new UserRegisterRequest();
			userRegisterRequest.email = email;
			userRegisterRequest.password = password;
			userRegisterRequest.firstName = firstName;
			userRegisterRequest.lastName = lastName;
			userRegisterRequest.facebookAccessToken = facebookAccessToken;
            userRegisterRequest.googlePlusAccessToken = googlePlusAccessToken;
            userRegisterRequest.googlePlusUserId = googlePlusUserId;

            // The phone number is formatted with the stored account country, not with
            // getUserCountry, so userSelectedCountry and the SIM play no part here.
            userRegisterRequest.phoneNumber = PhoneNumberValidator.numberFormattedForNetwork(phoneNumber, userAccount.getCountry());
			userRegisterRequest.zipCode = zipCode;
			userRegisterRequest.makePublic = makePublic;
			userRegisterRequest.add = deviceInfo.getAdd();
			final Location location = locationNotifier.getLastLocation();
			if (location != null) {
				userRegisterRequest.lat = location.getLatitude();
				userRegisterRequest.lng = location.getLongitude();
				userRegisterRequest.accuracy = new Double(location.getAccuracy());
			}
			// Each flow-origin value is optional. When one is given, it must be a decimal integer
			// string, because Integer.valueOf throws NumberFormatException otherwise.
			if (flowOriginScreen != null) {
				userRegisterRequest.flowOriginScreen = Integer.valueOf(flowOriginScreen);
			}
			if (flowOriginOverlay != null) {
				userRegisterRequest.flowOriginOverlay = Integer.valueOf(flowOriginOverlay);
			}
			if (flowOriginElement != null) {
				userRegisterRequest.flowOriginElement = Integer.valueOf(flowOriginElement);
			}
			if (flowOriginElementId != null) {
				userRegisterRequest.flowOriginElementId = Integer.valueOf(flowOriginElementId);
			}
			apiManager.fetch(userRegisterRequest, this);
		}

	}

	private void handleUserRegisterRequest(final DataResponse response) {
		if (response.success &&
				response.responseData != null) {
			final UserRegisterResponse userRegisterResponse = (UserRegisterResponse) response.responseData;
			// As with login, only status 0 replaces the identity, user info and Facebook token.
			// Any other status leaves the guest or previous account in place.
			if (userRegisterResponse.status == 0) { //Registered successfully
				userAccount.resetUserIdAndSessionKeyWithReason(userRegisterResponse.userId,
											   				   userRegisterResponse.sessionKeyBase64Enc,
											   				   4); //reset reason: user register
                userAccount.setUserInfo(userRegisterResponse.userInfo);
                userAccount.setFacebookAccessToken(userRegisterResponse.facebookAccessToken);
                userAccount.save();
			}
		}
	}

	private void handleCompletedUserRegisterRequest(final DataResponse response) {
		if (response.success &&
				response.responseData != null) {
			// REGISTRATION_REQUEST_SUCCESS is posted for any server reply; the STATUS param tells
			// listeners whether registration was accepted.
			final UserRegisterResponse userRegisterResponse = (UserRegisterResponse) response.responseData;
			notificationCenter.notifyEvent(REGISTRATION_REQUEST_SUCCESS, createNotificationParams(userRegisterResponse.status, userRegisterResponse.errorMsg));
		}
		else {
			String errorMsg = generateHttpStatusCodeErrorMsg(response);
			notificationCenter.notifyEvent(REGISTRATION_REQUEST_FAILURE, createNotificationParams(errorMsg));
		}		
	}

	public void makeUserFacebookConnectRequest(final String facebookAccessToken) {
		// A new token is ignored while a connect request is pending.
		if (userFacebookConnectRequest == null) {
			userFacebookConnectRequest = new UserFacebookConnectRequest();
			userFacebookConnectRequest.facebookAccessToken = facebookAccessToken;
			apiManager.fetch(userFacebookConnectRequest, this);
		}
	}

	private void handleUserFacebookConnectRequest(final DataResponse response) {
		if (response.success &&
				response.responseData != null) {
			final UserFacebookConnectResponse userFacebookConnectResponse = (UserFacebookConnectResponse) response.responseData;
			// Status 0 marks the account as Facebook-connected and stores the token returned by
			// the server, not the one that was sent.
			if (userFacebookConnectResponse.status == 0) { //Connected successfully
			  userAccount.setFacebookConnected(true);
              userAccount.setFacebookAccessToken(userFacebookConnectResponse.facebookAccessToken);
              userAccount.save();
			}
		}
	}

	private void handleCompletedUserFacebookConnectRequest(final DataResponse response) {
		if (response.success &&
				response.responseData != null) {
			final UserFacebookConnectResponse userFacebookConnectResponse = (UserFacebookConnectResponse) response.responseData;
			notificationCenter.notifyEvent(USER_FACEBOOK_CONNECT_SUCCESS, createNotificationParams(userFacebookConnectResponse.status, userFacebookConnectResponse.errorMsg));
		}
		else {
			// Unlike login and register, the Facebook failure event carries no error message.
			notificationCenter.notifyEvent(USER_FACEBOOK_CONNECT_FAILURE);
		}		
	}


  public void makeUserGooglePlusConnectRequest(final String googlePlusID,
                                               final String googlePlusToken) {

    // Only one Google Plus connect can be pending; the user id and token are sent together.
    if (userGooglePlusConnectRequest == null) {
      userGooglePlusConnectRequest = new SKAPI.UserGooglePlusConnectRequest();
        userGooglePlusConnectRequest.googlePlusUserId = googlePlusID;
        userGooglePlusConnectRequest.googlePlusAccessToken = googlePlusToken;
        apiManager.fetch(userGooglePlusConnectRequest, this);
    }
  }

  private void handleUserGooglePlusConnectResponse(final DataResponse response) {
    if (response.success &&
            response.responseData != null) {
      final SKAPI.UserGooglePlusConnectResponse userGooglePlusConnectResponse = (SKAPI.UserGooglePlusConnectResponse) response.responseData;
      // Status 0 sets only the connected flag; no token is stored on the account for Google Plus.
      if (userGooglePlusConnectResponse.status == 0) { //Connected successfully
        userAccount.setIsGooglePlusConnected(true);
        userAccount.save();
      }
    }
  }

  private void handleCompletedUserGooglePlusConnectResponse(final DataResponse response) {
    if (response.success &&
            response.responseData != null) {
      final SKAPI.UserGooglePlusConnectResponse userGooglePlusConnectResponse = (SKAPI.UserGooglePlusConnectResponse) response.responseData;
      notificationCenter.notifyEvent(USER_GOOGLE_PLUS_CONNECT_SUCCESS, createNotificationParams(userGooglePlusConnectResponse.status, userGooglePlusConnectResponse.errorMsg));
    }
    else {
      notificationCenter.notifyEvent(USER_GOOGLE_PLUS_CONNECT_FAILURE);
    }
  }

	@Override
	public void completedResponse(final IAPIObject request, final DataResponse response) {
		// Each check is a separate if, compared by identity to the request fields. Whichever
		// web-registration request completes, both of those fields are cleared. Each notification
		// is posted before its field is nulled.
		if (request == userWebRegistrationRequest ||
				request == createUserAndWebRegistrationRequest) {
			handleUserWebRegistrationRequest(response);
			userWebRegistrationRequest = null;
			createUserAndWebRegistrationRequest = null;
		}
		if(request == userLogoutRequest) {
			handleCompletedUserLogoutRequest(response);
			userLogoutRequest = null;
		}
		if (request == userCreateGuestRequest) {
			handleCompletedUserCreateGuestRequest(response);
			userCreateGuestRequest = null;
		}
		if (request == userLoginRequest) {
			handleCompletedUserLoginRequest(response);
			userLoginRequest = null;
		}
		if(request == userRegisterRequest) {
			handleCompletedUserRegisterRequest(response);
			userRegisterRequest = null;
		}
		if (request == userFacebookConnectRequest) {
			handleCompletedUserFacebookConnectRequest(response);
			userFacebookConnectRequest = null;
		}
		if (request == userGooglePlusConnectRequest) {
			handleCompletedUserGooglePlusConnectResponse(response);
			userGooglePlusConnectRequest = null;
		}
		// Completing the info request only clears the field, so a later refreshAccountInfo can
		// create a new one. No event is posted for it.
		if (request == userGetInfoRequest) {
			userGetInfoRequest = null;
		}
	}

	@Override
	public void receivedResponse(final IAPIObject request, final DataResponse response) {
		// This path only changes state. The web-registration requests have no handler here and are
		// handled entirely in completedResponse.
		if (request == userLogoutRequest) {
			handleUserLogoutRequest(response);
		}
		if (request == userCreateGuestRequest) {
			handleUserCreateGuestRequest(response);
		}
		if(request == userLoginRequest) {
			handleUserLoginRequest(response);
		}
		if(request == userRegisterRequest) {
			handleUserRegisterRequest(response);
		}
		if (request == userFacebookConnectRequest) {
			handleUserFacebookConnectRequest(response);
		}
		if (request == userGooglePlusConnectRequest) {
			handleUserGooglePlusConnectResponse(response);
		}
		if (request == userGetInfoRequest) {
			handleRefreshAccountInfo(response);
		}
	}

	/**
	 * Builds on the error-only map and adds STATUS. For example, status 2 with "Bad password"
	 * gives {ErrorMsg: "Bad password", Status: 2}.
	 */
	private HashMap<String, Object> createNotificationParams(final int status, final String errorMsg) {
		HashMap<String, Object> notificationParams = createNotificationParams(errorMsg);
		notificationParams.put(STATUS, status);
		return notificationParams;
	}

	/**
	 * The error may be null; the key is still put, with a null value.
	 */
	private HashMap<String, Object> createNotificationParams(final String error) {
		HashMap<String, Object> notificationParams = new HashMap<String, Object>();
		notificationParams.put(ERROR_MSG, error);
		return notificationParams;
	}
	
	/** Creates a message that can be used in the response dictionary
	 */
	public String generateHttpStatusCodeErrorMsg(final DataResponse response) {
		// Returns null when there is no activity to read strings from. Otherwise the generic alert
		// is the default and is replaced by a more specific one for the statuses below.
		String errorMessage = null;
		if ((appActivityManager != null) && (appActivityManager.getCurrentActivity() != null)) {
			errorMessage = appActivityManager.getCurrentActivity().getString(R.string.common_alert_generic);
			// A status of 0 gives the no-network string and 400 gives the service-outage string.
			// Any other status, for example 500, keeps the generic alert.
			if (response.httpStatusCode == 0) {
				errorMessage = appActivityManager.getCurrentActivity().getString(R.string.common_alert_no_network);
			}
			else if (response.httpStatusCode == 400) {
				errorMessage = appActivityManager.getCurrentActivity().getString(R.string.common_alert_service_outage);
			}
		}
		return errorMessage;
	}
}
