package com.melmetro.fetchers.auth;

import android.util.Base64;
import android.util.Log;

import com.melmetro.app.application.LibPreferences;
import com.melmetro.fetchers.DataResponse;
import com.melmetro.fetchers.api.APIManager;

import net.toddm.cache.CachePriority;
import net.toddm.comm.CacheBehavior;
import net.toddm.comm.DependentWorkListener;
import net.toddm.comm.Priority;
import net.toddm.comm.SubmittableWork;
import net.toddm.comm.Work;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the access and refresh tokens, allows them to be serialized to disk so that they can be
 * reused between app sessions.
 *
 * Supplies methods to build the dependent work needed to authenticate with the auth service.
 *
 * Delivers user scoped claims from the access token.
 */
public class AuthManager {
	/**
	 * Starts up the *AuthManager* using an apiManager, appId, and the libPrefs.
	 * <p/>
	 * Pulls access and refresh tokens from the given
	 * {@link com.melmetro.app.application.LibPreferences} instance.
	 * <p/>
	 * libPrefs must not be null.
	 *
	 * @param apiManager  {@link com.melmetro.fetchers.api.APIManager} - used to execute network
	 *                    requests to the auth service
	 * @param appId       {@link java.lang.String} - the id of the app
	 * @param libPrefs    {@link com.melmetro.app.application.LibPreferences} - used to store token
	 *                    information on disk for reuse between app sessions.
	 */
	public AuthManager(APIManager apiManager, String appId, LibPreferences libPrefs) {
		// libPrefs is dereferenced just below, so a null libPrefs throws here.
		this.apiManager = apiManager;
		this.appId = appId;
		this.libPrefs = libPrefs;
		// Grab tokens from where they were saved in libPrefs
		this.accessToken = this.libPrefs.getAuthManagerAccessToken();
		// Both tokens are read before the access token is parsed, because getAccessTokenJsonObj
		// reads this.accessToken.
		this.refreshToken = this.libPrefs.getAuthManagerRefreshToken();
		// Make the jsonObj and save it the instance for easy access
		this.accessTokenJsonObj = this.getAccessTokenJsonObj();
	}

	/**
	 * Called before a request is made that needs the given type of auth.
	 * <p/>
	 * For app auth (type 5), if the access token is missing or lacks the app claim, it builds a
	 * high priority app auth request as dependent work. Its listener updates the tokens and sets
	 * the Authorization header on the work that depends on it.
	 *
	 * @param authType int - the required auth type
	 *
	 * @return the DependentAuthWorkDetails needed (null if no new auth tokens are required)
	 */
	public DependentAuthWorkDetails ensureAuth(int authType) {
		// Default to null because perhaps we already have a valid access token (ie. we authorized
		// previously in this app session and still have a valid access token)
		DependentAuthWorkDetails dependentAuthWorkDetails = null;
		/**** If the accessToken is missing we need to make a new one ****/
		if (authType == 5 && (this.accessTokenJsonObj == null ||
				this.accessTokenJsonObj.isNull(AuthManager.AppClaimName))) {
			// Build the request
			SKAuthAPI.AppAuthRequest request = new SKAuthAPI.AppAuthRequest();
			// Only appId is set; appSecret stays null, so toJSONObject leaves it out of the
			// request body.
			request.appId = this.appId;
			// Build the DependentFetchWork
			SubmittableWork dependentAuthWork = this.apiManager.submittableWorkForNetworkRequest(
					this.apiManager.buildNetworkRequest(request, true,
							Priority.StartingPriority.HIGH, CachePriority.NORMAL,
							CacheBehavior.DO_NOT_CACHE));
			// This listener runs after the auth work finishes. Returning false stops the work that
			// depends on it.
			DependentWorkListener dependentWorkListener = new DependentWorkListener() {
				@Override
				public boolean onDependentWorkCompleted(Work dependentAuthWork, Work currentWork) {
					// Success is expected here. Only a failed or empty response turns it to false,
					// after clearing both tokens.
					boolean allowWorkToContinue = true; // default to yes
					// Get data response from apiManager so we know what happened with our request
					DataResponse dataResponse = AuthManager.this.apiManager
							.buildDataResponseForApiRequestAndWork(request, dependentAuthWork);
					// success or failure?
					if (dataResponse.success && dataResponse.responseData != null) {
						// The cast assumes APIManager parsed the response into AppAuthResponse for
						// an AppAuthRequest.
						SKAuthAPI.AppAuthResponse authResponse = (SKAuthAPI.AppAuthResponse)
								dataResponse.responseData;
						// update tokens
						AuthManager.this.updateAccessTokenAndRefreshToken(authResponse.accessToken,
								authResponse.refreshToken);
						// set the Authorization header in the currentWork that needed the
						// authorization to be made
						currentWork.getRequest().getHeaders().put(
								AuthManager.AuthorizationHttpHeaderKey,
								String.format(AuthManager.AuthorizationHttpHeaderValueFormatString,
										AuthManager.this.accessToken));
					} else {
						// Something went wrong here, make sure tokens are nullified
						AuthManager.this.updateAccessTokenAndRefreshToken(null, null);
						// Signal that the currentWork can't continue
						// we couldn't get an accessToken that can handle app auth
						allowWorkToContinue = false;
					}
					return allowWorkToContinue;
				}
			};
			// Create the dependent auth work details object
			dependentAuthWorkDetails = new DependentAuthWorkDetails(dependentAuthWork,
					dependentWorkListener);
		}
		// Null means the current token already carries the app claim, or the auth type is not 5,
		// and no auth work is needed.
		return dependentAuthWorkDetails;
	}

	/**
	 * This is called when a request returns a 401. If the AuthManager can't recover from the
	 * response, null will be returned, otherwise it will return the dependent work with
	 * appropriate listener to pickup the updated auth tokens.
	 *
	 * Note: this method only handles expired tokens when a refreshToken is present. The stored
	 * tokens are always cleared.
	 *
	 * @param errorType int - the auth error type of the 401 response
	 *
	 * @return the DependentAuthWorkDetails needed (null if there is no dependent auth work needed)
	 */
	public DependentAuthWorkDetails handle401ErrorResponse(int errorType) {
		// Default to returning null
		DependentAuthWorkDetails dependentAuthWorkDetails = null;
		// Only expired-token errors are retried. Every other error type returns null, but the
		// tokens are still cleared below.
		if (errorType == SKAuthAPI.AuthErrorTypeExpiredToken) {
			// Without a refresh token there is nothing to refresh with, so null is returned and
			// the tokens are cleared below.
			if (this.refreshToken != null) {
				// Build the request
				SKAuthAPI.RefreshTokenRequest request = new SKAuthAPI.RefreshTokenRequest();
				// The refresh token is copied into the request before the clear at the end of this
				// method wipes the field.
				request.refreshToken = this.refreshToken;
				// Build the DependentFetchWork
				SubmittableWork dependentAuthWork = this.apiManager.submittableWorkForNetworkRequest(
						this.apiManager.buildNetworkRequest(request, false,
								Priority.StartingPriority.HIGH, CachePriority.NORMAL,
								CacheBehavior.DO_NOT_CACHE));
				// Unlike app auth, this defaults to stopping; the work continues only when new
				// tokens have been stored.
				DependentWorkListener dependentWorkListener = new DependentWorkListener() {
					@Override
					public boolean onDependentWorkCompleted(Work dependentAuthWork, Work currentWork) {
						// Any failure leaves this false, so the 401 work is not rerun with missing
						// tokens.
						boolean allowWorkToContinue = false; // default to not rerunning currentWork
						// Get data response from apiManager so we know what happened with our request
						DataResponse dataResponse = AuthManager.this.apiManager
								.buildDataResponseForApiRequestAndWork(request, dependentAuthWork);
						// success or failure?
						if (dataResponse.success && dataResponse.responseData != null) {
							// The cast assumes APIManager parsed the response into
							// RefreshTokenResponse for a RefreshTokenRequest.
							SKAuthAPI.RefreshTokenResponse refreshResponse = (SKAuthAPI.RefreshTokenResponse)
									dataResponse.responseData;
							// update tokens
							AuthManager.this.updateAccessTokenAndRefreshToken(refreshResponse.accessToken,
									refreshResponse.refreshToken);
							// set the Authorization header in the currentWork that needed the
							// authorization to be made
							currentWork.getRequest().getHeaders().put(
									AuthManager.AuthorizationHttpHeaderKey,
									String.format(AuthManager.AuthorizationHttpHeaderValueFormatString,
											AuthManager.this.accessToken));
							// The header was written above, using the access token just stored,
							// before the work is allowed to rerun.
							allowWorkToContinue = true;
						} else {
							// Something went wrong here, make sure tokens are nullified
							AuthManager.this.updateAccessTokenAndRefreshToken(null, null);
						}
						return allowWorkToContinue;
					}
				};
				// Create the dependent auth work details object
				dependentAuthWorkDetails = new DependentAuthWorkDetails(dependentAuthWork,
						dependentWorkListener);
			}
		}
		// always nuke the current tokens
		this.updateAccessTokenAndRefreshToken(null, null);
		// The stored tokens are already cleared at this point; when details are returned, only
		// their listener brings new tokens back.
		return dependentAuthWorkDetails;
	}

	/**
	 * Used to handle the response sent after a login is made to the auth service.
	 *
	 * @param authResponse {@link
	 *        com.melmetro.fetchers.auth.SKAuthAPI.UserAuthResponse}
	 */
	public void handleUserAuthResponse(SKAuthAPI.UserAuthResponse authResponse) {
		// Any status other than success, or a null status, leaves the stored tokens unchanged. A
		// null authResponse throws.
		if (authResponse.status == SKAuthAPI.AuthStatusSuccess) {
			this.updateAccessTokenAndRefreshToken(authResponse.accessToken,
					authResponse.refreshToken);
		}
	}

	/**
	 * Returns access token if we have one (otherwise null).
	 *
	 * @return access token
	 */
	public String getAccessToken() {
		// The field is not read under InstanceLock, so it can be stale while another thread is
		// updating it.
		return this.accessToken;
	}

	/**
	 * Attempts to get back the specified claim from the decoded access token, returns null if it
	 * can't (or the claim doesn't exist in the token).
	 *
	 * @param claimKey {@link java.lang.String} - the claim key requested (null will throw an
	 *                                         illegal argument exception)
	 *
	 * @return {@link java.lang.String} - the claim if found, null otherwise.
	 */
	public String getClaim(String claimKey) {
		// This stays null when there is no parsed token, the claim is missing or JSON null, or
		// reading it fails.
		String claimValue = null;
		// not allowed to send null strings in as claimKey
		if (claimKey == null) {
			// The check runs before the token check, so a null key throws even when there is no
			// access token.
			throw new IllegalArgumentException("'claimKey' can not be null");
		}
		// verify that we haven't been logged out
		if (this.accessTokenJsonObj != null) {
			try {
				// If accessTokenJsonObj has the requested claimKey then return the string value
				// associated with it
				if (!this.accessTokenJsonObj.isNull(claimKey)) {
					// getString converts a non-string value, such as a number, to its text form.
					claimValue = this.accessTokenJsonObj.getString(claimKey);
				}
			} catch (JSONException e) {
				// Log the exception, but don't have it continue going up the chain
				Log.w(AuthManager.class.getName(), e.toString());
			}
		}
		// A JSON error is logged and null is returned instead of throwing.
		return claimValue;
	}

	/**
	 * Nukes all tokens from the stored preferences and from memory if present.
	 */
	public void clearAuthState() {
		// This clears both memory and LibPreferences, and the parsed claims become null too.
		this.updateAccessTokenAndRefreshToken(null, null);
	}

	/**
	 * Get the *JSONObject* using the access token (if it exists) or return *null* if no token is
	 * present.
	 *
	 * @return {@link org.json.JSONObject}
	 */
	private JSONObject getAccessTokenJsonObj() {
		// The result is null for a missing or empty token, a token that does not have exactly
		// three parts, or a payload that is not JSON.
		JSONObject jsonObj = null;
		// A non-empty token is required. An empty string and null are treated the same.
		if (this.accessToken != null && this.accessToken.length() != 0) {
			// The token is split on literal dots. For example, "a.b.c" gives three parts, and "b"
			// is the payload that gets decoded.
			String[] splitIdToken = this.accessToken.split("\\.");
			// Any other part count, such as 2 or 4, leaves jsonObj null and no claims can be read.
			if (splitIdToken.length == 3) {
				// getBytes and new String both use the platform default charset.
				byte[] base64EncodedTokenData = splitIdToken[1].getBytes();
				// The payload uses the URL-safe Base64 alphabet. A string that is not Base64 makes decode throw
				// IllegalArgumentException, which this code does not catch.
				String jsonText = new String(Base64.decode(base64EncodedTokenData, Base64.URL_SAFE));
				// Text that is not a JSON object is logged below and null is returned.
				try {
					jsonObj = new JSONObject(jsonText);
				} catch (JSONException e) {
					Log.e(AuthManager.class.getName(), e.toString());
				}
			}
		}
		return jsonObj;
	}

	/**
	 * Update the accessToken, refreshToken, and
	 * accessTokenJsonObj whenever it changes (AuthManager then saves them to the LibPreferences
	 * for retrieval later).
	 *
	 * @param accessToken  {@link java.lang.String}
	 * @param refreshToken {@link java.lang.String}
	 */
	private void updateAccessTokenAndRefreshToken(String accessToken, String refreshToken) {
		// The lock is static, so updates from every AuthManager instance are serialized against
		// each other.
		synchronized (AuthManager.InstanceLock) {
			// Set local instances
			this.accessToken = accessToken;
			this.refreshToken = refreshToken;
			// Update the json obj
			this.accessTokenJsonObj = this.getAccessTokenJsonObj();
			// Update libPrefs version
			if (accessToken != null) {
				// A null argument deletes the stored value. The store never holds a stale token
				// after a clear.
				this.libPrefs.setAuthManagerAccessToken(accessToken);
			} else {
				// Fields and preferences change together under the lock.
				this.libPrefs.deleteAuthManagerAccessToken();
			}
			if (refreshToken != null) {
				// The refresh token is stored or deleted on its own, regardless of the access
				// token.
				this.libPrefs.setAuthManagerRefreshToken(refreshToken);
			} else {
				this.libPrefs.deleteAuthManagerRefreshToken();
			}
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	// INSTANCE DATA
	//////////////////////////////////////////////////////////////////////////////

	private APIManager apiManager;
	/**
	 * This is sent as app_id in app auth requests.
	 */
	private String appId;
	private LibPreferences libPrefs;
	/**
	 * This is derived from accessToken and rebuilt whenever it changes; it is null when the token
	 * is missing or cannot be parsed.
	 */
	private JSONObject accessTokenJsonObj;
	private String accessToken; // Serialized to and from LibPreferences -- also is instance var for easier access
	private String refreshToken; // Serialized to and from LibPreferences -- also is instance var for easier access


	//////////////////////////////////////////////////////////////////////////////
	// STATIC CONFIG
	//////////////////////////////////////////////////////////////////////////////

	// we use these claims values to get access to information we store in the jwt
	public static final String UserClaimName = "sub";
	/**
	 * An access token with this claim null or missing makes ensureAuth(5) request app auth.
	 */
	public static final String AppClaimName = "apn";

	// These are http headers used for retrieving and passing the JWT token
	public static final String WWWAuthenticateHttpHeaderKey = "WWW-Authenticate";
	/**
	 * The header is set on the dependent work's request once auth succeeds.
	 */
	public static final String AuthorizationHttpHeaderKey = "Authorization";
	/**
	 * The token replaces %s. For example, a token "x.y.z" gives "Bearer x.y.z".
	 */
	public static final String AuthorizationHttpHeaderValueFormatString = "Bearer %s";


	//////////////////////////////////////////////////////////////////////////////
	// STATIC DATA
	//////////////////////////////////////////////////////////////////////////////

	// Used for synchronized blocks
	private static final Object InstanceLock = new Object();
}
