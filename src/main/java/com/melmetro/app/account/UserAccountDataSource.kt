/*
 * Runs the user's account session against the server, from guest creation and login through
 * registration, social connects and logout. Most public methods build a request object, keep it in
 * a field while it is outstanding, and pass it to SKAPIRetrofit with this object as the listener.
 * A non-null field makes a second call of the same kind return early. onResponse and onFailure
 * match the returned request to a field by identity (===): the onResponse handlers post
 * NotificationCenter events and clear the field, while the onFailure route goes to handlers that
 * write into UserAccount when the response reports success. resetCurrentUserWithReason clears the
 * session, tokens, caches and stored data.
 */
package com.melmetro.app.account

import kotlin.jvm.Transient
import app.api.FetchResultListener
import network.ApiResponse2
import com.melmetro.app.R
import com.melmetro.app.application.AppActivityManager
import com.melmetro.app.application.AppConfig
import com.melmetro.app.application.AppPreferences
import com.melmetro.app.application.DeepLinkManager
import com.melmetro.app.application.DeviceInfo
import com.melmetro.app.application.EventLogger
import com.melmetro.app.application.ScreenDrawTracker
import com.melmetro.app.controllers.FBConnectController
import com.melmetro.app.database.chainInfo.ChainInfoManager
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.SKAPI
import com.melmetro.app.fetchers.api.SKAPIRetrofit
import com.melmetro.app.fetchers.api.skapi.RedeemPromoCodeRequest
import com.melmetro.app.fetchers.api.skapi.UserAuthCodeLoginRequest
import com.melmetro.app.fetchers.api.skapi.UserCreateGuestRequest
import com.melmetro.app.fetchers.api.skapi.UserCreateGuestResponse
import com.melmetro.app.fetchers.api.skapi.UserFacebookConnectRequest
import com.melmetro.app.fetchers.api.skapi.UserFacebookConnectResponse
import com.melmetro.app.fetchers.api.skapi.UserGetInfoRequest
import com.melmetro.app.fetchers.api.skapi.UserGetInfoResponse
import com.melmetro.app.fetchers.api.skapi.UserLoginRequest
import com.melmetro.app.fetchers.api.skapi.UserLoginResponse
import com.melmetro.app.fetchers.api.skapi.UserLogoutRequest
import com.melmetro.app.fetchers.api.skapi.UserRegisterRequest
import com.melmetro.app.fetchers.api.skapi.UserRegisterResponse
import com.melmetro.app.fetchers.api.skapi.UserWebRegistrationRequest
import com.melmetro.app.fetchers.api.skapi.toLegacyClientAppUIFlags
import com.melmetro.app.registration.GoogleSignInController
import com.melmetro.app.util.AppType
import com.melmetro.app.util.NotificationCenter
import com.melmetro.app.util.RetrofitUtils
import com.melmetro.app.util.StringUtils
import com.melmetro.app.util.phoneNumber.PhoneNumberValidator
import com.melmetro.datastore.MelmetroDataStore
import com.melmetro.datastore.stores.clearJwtTokens
import com.melmetro.datastore.stores.clearPromoCodeSync
import com.melmetro.datastore.stores.setJwtAccessToken
import com.melmetro.datastore.stores.setJwtRefreshToken
import com.melmetro.network.dto.splashscreen.CreateGuestDto
import app.cache.InvitedFriendDao
import analytics.EventData
import app.sdk.SdkHolder
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Holds no account data of its own beyond the in-flight request fields, pendingReason and
 * userSelectedCountry; everything persistent goes through userAccount, appPreferences, dataStore
 * or invitedFriendDao. appActivityManager may be null, in which case getErrorMessage yields null
 * and reset passes a null activity to googleSignInController.
 */
class UserAccountDataSource (
    private val userAccount:            UserAccount,
    private val deviceInfo:             DeviceInfo,
    private val notificationCenter:     NotificationCenter,
    private val appPreferences:         AppPreferences,
    private val appActivityManager:     AppActivityManager?,
    private val googleSignInController: GoogleSignInController,
    private val dataStore:              MelmetroDataStore,
    private val logger:                 EventLogger,
    private val invitedFriendDao:       InvitedFriendDao,
    private val appsFlyerManager:       DeepLinkManager,
) : FetchResultListener {
    /**
     * Event names are posted through notificationCenter, and the *Key strings are the keys of the
     * parameter maps sent with those events, so listeners must read the same strings.
     */
    companion object {
        const val errorMsgKey                  = "ErrorMsg"
        const val clientErrorCodeKey           = "ClientErrorCode"
        const val displayNameKey               = "DisplayName"
        const val createGuestSuccessEvent      = "CreateGuestRequestSuccess"
        const val createGuestFailureEvent      = "CreateGuestRequestFailure"
        const val createGuestNoCountryEvent    = "CreateGuestRequestFailureNoCountry"
        const val loginSuccessEvent            = "LoginRequestSuccess"
        const val loginFailureEvent            = "LoginRequestFailure"
        const val registrationSuccessEvent     = "RegistrationRequestSuccess"
        const val registrationFailureEvent     = "RegistrationRequestFailure"
        const val logoutSuccessEvent           = "LogoutRequestSuccess"
        const val logoutFailureEvent           = "LogoutRequestFailure"
        const val deleteAccountSuccessEvent    = "DeleteAccountRequestSuccess"
        const val facebookConnectSuccessEvent  = "UserFacebookConnectSuccess"
        const val facebookConnectFailureEvent  = "UserFacebookConnectFailure"
        const val googlePlusConnectSuccessEvent = "UserGooglePlusConnectSuccess"
        const val googlePlusConnectFailureEvent = "UserGooglePlusConnectFailure"
        const val webRegistrationSuccessEvent  = "WebRegistrationSuccess"
        const val webRegistrationFailureEvent  = "WebRegistrationFailure"
        const val DEFAULT_REASON               = 0
        /**
         * Status carries the server's status field for success events, and HttpStatusCode is added
         * only on some failure paths (guest creation always, registration only when the code is
         * 0).
         */
        const val statusKey                    = "Status"
        const val httpStatusCodeKey            = "HttpStatusCode"
    }

    // ======= Requests Waiting On Server Responses =======
    private var loginRequest: UserLoginRequest? = null
    private var logoutRequest: UserLogoutRequest? = null
    private var userInfoRequest: UserGetInfoRequest? = null

    /**
     * Each of these fields is non-null exactly while its request is outstanding as seen by
     * onResponse, which nulls it after handling; callers use that to reject duplicate sends.
     */
    private var registerRequest: UserRegisterRequest? = null
    private var createGuestRequest: UserCreateGuestRequest? = null
    private var authCodeLoginRequest: UserAuthCodeLoginRequest? = null
    private var webRegistrationRequest: UserWebRegistrationRequest? = null

    private var facebookConnectRequest: UserFacebookConnectRequest? = null
    private var googlePlusConnectRequest: SKAPI.UserGooglePlusConnectRequest? = null
    /**
     * Set by createGuest just before the request goes out and read when the guest session is
     * stored, so it has to survive until the response (or applyGuestAccount) arrives; it is public
     * and any write in between changes the reason recorded.
     */
    var pendingReason = 0

    /**
     * kotlin.jvm.Transient marks the backing field transient, so Java serialization skips it. It
     * only matters while no account exists and is set back to null once a guest session has been
     * stored.
     */
    @Transient
    private var userSelectedCountry: Int? = null

    /**
     * Routes failures to the state-writing handlers, each of which changes UserAccount only when
     * response.success is true. A login and an auth-code login share one handler, as in
     * onResponse.
     */
    override fun onFailure(request: IAPIObject, response: ApiResponse2) {
        when {
            request === logoutRequest               -> { handleLogoutResponse(response) }
            request === createGuestRequest          -> { handleCreateGuestResponse(response) }
            request === loginRequest || request === authCodeLoginRequest -> { handleUserLoginResponse(response) }
            request === registerRequest             -> { handleRegisterResponse(response) }
            request === facebookConnectRequest      -> { handleFacebookConnectResponse(response) }
            request === googlePlusConnectRequest    -> { handleGooglePlusConnectResponse(response) }
            request === userInfoRequest             -> { handleUserInfoResponse(response) }
        }
    }

    /**
     * Copies the returned user info into the account and persists it with applyChanges; nothing
     * happens when success is not true or data is null.
     */
    private fun handleUserInfoResponse(response: ApiResponse2) {
        if (response.success == true) {
            response.data?.let {
                val userInfoResponse = response.data as UserGetInfoResponse
                userAccount.updateFromUserInfo(userInfoResponse.userInfo)
                userAccount.applyChanges()
            }
        }
    }

    // Login or register type: 1 = Facebook, 2 = Google, 3 = email, 4 = auth code
    override fun onResponse(request: IAPIObject, response: ApiResponse2) {
        when {
            request === webRegistrationRequest -> { handleWebRegistrationResponse(response); webRegistrationRequest = null }
            request === logoutRequest -> { handleLogoutResult(response); logoutRequest = null }
            request === createGuestRequest -> { handleCreateGuestResult(response); createGuestRequest = null }
            // Example: a UserLoginRequest with facebookAccessToken null and googleIdToken set
            // gives type 2; an auth-code request always gives 4. Both login fields are cleared
            // together, since only one of them can be outstanding at a time.
            request === loginRequest || request === authCodeLoginRequest -> { handleLoginResult(response,
                loginOrRegisterType = if (request === loginRequest) {
                    // Facebook wins over Google when both tokens are set, matching the order in
                    // loginWithCredentials, which sets only one of them anyway.
                    val facebookLogin = (request as UserLoginRequest).facebookAccessToken
                    when {
                        facebookLogin != null -> 1
                        request.googleIdToken != null -> 2
                        else -> 3
                    }
                } else {
                    4
                }); loginRequest = null; authCodeLoginRequest = null }
            // Device info is reloaded before the register result is handled; the type follows the
            // same Facebook-then-Google-then-email order as login, with no auth-code case.
            request === registerRequest -> { deviceInfo.reloadCachedInfo(); val register = request as UserRegisterRequest
                handleRegisterResult(response,
                    loginOrRegisterType = when {
                        register.facebookAccessToken != null -> 1
                        register.googleIdToken != null -> 2
                        else -> 3
                    }); registerRequest = null }
            request === facebookConnectRequest -> { handleFacebookConnectResult(response); facebookConnectRequest = null }
            request === googlePlusConnectRequest -> { handleGooglePlusConnectResult(response); googlePlusConnectRequest = null }
            // Only clears the field; applying user info to the account happens in
            // handleUserInfoResponse, which is reached from onFailure.
            request === userInfoRequest -> { userInfoRequest = null }
        }
    }


    // ================================================================================================
    // User actions
    // ================================================================================================
    private fun handleCreateGuestResponse(response: ApiResponse2) {
        if (response.success) {
            // The session is stored with pendingReason from the last createGuest call, and the
            // creation time is the local clock at the moment the response is handled, not a server
            // time.
            response.data?.let { data ->
                data as UserCreateGuestResponse
                // success
                userAccount.updateSession(data.userId, data.sessionKeyBase64Enc, pendingReason)
                userAccount.setCountry(data.country)
                userAccount.setCreatedTsUtc(System.currentTimeMillis())
                userAccount.applyChanges()
                // Once the account holds a country, getCountryId reads it from the account, so the
                // user's earlier pick is dropped.
                userSelectedCountry = null
                AppConfig.getInstance().clientAppUiFlags = data.clientAppUiFlags
            }
        }
    } // end of function

    private fun handleFacebookConnectResponse(response: ApiResponse2) {
        if (response.success == true) {
            response.data?.let { data ->
                data as UserFacebookConnectResponse
                // Only status 0 marks the account Facebook-connected and stores the token returned
                // by the server; any other or missing status leaves the account untouched.
                if (data.status != null && data.status == 0) {
                    userAccount.isFacebookConnected = true
                    userAccount.setFacebookAccessToken(data.facebookAccessToken)
                    userAccount.applyChanges()
                }
            }
        }
    } // function handleFacebookConnectResponse()

    private fun handleGooglePlusConnectResponse(response: ApiResponse2) {
        // as? yields null when data is missing or of another type, so data?.status is then null
        // and the check fails without throwing.
        val data = response.data as? SKAPI.UserGooglePlusConnectResponse
        if (response.success == true && data?.status == 0) {
            userAccount.isGoogleConnected = true
            userAccount.applyChanges()
        }
    }

    // handle new Login
    private fun handleUserLoginResponse(response: ApiResponse2) {
        if (response.success == true) {
            response.data?.let {
                val userLoginResponse = response.data as UserLoginResponse
                // Status 0 is the only success case; the session is recorded with reason 5 here,
                // while registration uses 4 and guest creation uses pendingReason.
                if (userLoginResponse.status != null && userLoginResponse.status == 0) {    // If successful...
                    userAccount.updateSession(userLoginResponse.userId, userLoginResponse.sessionKeyBase64Enc,5)
                    userAccount.updateFromUserInfo(userLoginResponse.userInfo)
                    userAccount.setFacebookAccessToken(userLoginResponse.facebookAccessToken)
                    userAccount.applyChanges()

                    val appConfig = AppConfig.getInstance()
                    appConfig.clientAppUiFlags = userLoginResponse.clientAppUiFlags
                    // The deep-link manager's id sync runs only after a successful login or
                    // registration is applied.
                    appsFlyerManager.syncAppsFlyerId()

                    // runBlocking holds the thread that delivered the callback until both JWT
                    // tokens are written to the data store.
                    runBlocking {
                        with(dataStore) {
                            setJwtAccessToken(userLoginResponse.common.authTokenResponse.accessToken)
                            setJwtRefreshToken(userLoginResponse.common.authTokenResponse.refreshToken)
                        }
                    }
                }
            }
        }
    } // function handleUserLoginResponse()


    // handle logout
    private fun handleLogoutResponse(response: ApiResponse2) {
        // A successful logout with data triggers the full local reset with reason 7.
        if ((response.success == true) && (response.data != null)) {
            resetCurrentUserWithReason(7)
        }
    } // function handleLogoutResponse()

    // Handle new Register
    private fun handleRegisterResponse(response: ApiResponse2) {
        if (response.success == true) {
            response.data?.let {
                val userRegisterResponse = response.data as UserRegisterResponse
                if (userRegisterResponse.status != null && userRegisterResponse.status == 0) {    // If successful...
                    // Same sequence as login apart from the session reason and without the UI
                    // flags or JWT tokens.
                    userAccount.updateSession(userRegisterResponse.userId, userRegisterResponse.sessionKeyBase64Enc, 4)
                    userAccount.updateFromUserInfo(userRegisterResponse.userInfo)
                    userAccount.setFacebookAccessToken(userRegisterResponse.facebookAccessToken)
                    userAccount.applyChanges()
                    appsFlyerManager.syncAppsFlyerId()
                }
            }
        }
    } // function handleRegisterResponse()

    private fun handleWebRegistrationResponse(response: ApiResponse2) {
        // Any successful response with non-null data posts the success event and returns; every
        // other case falls through to the failure event. The response contents are not read.
        if (response.success == true) {
            response.data?.let {
                val webRegistrationResponse = response.data as UserRegisterResponse
                //only support successful for now.
                notificationCenter.postNotification(webRegistrationSuccessEvent)
                return
            }
        }
        notificationCenter.postNotification(webRegistrationFailureEvent)
    }

    fun getPrivacyPolicyUrl(): String {
        val url = "http://retailapp.example/privacy-policy"
        return url
    } // function getPrivacyPolicyUrl()

    fun getTermsUrl(): String {
        val url = "http://retailapp.example/terms-of-service"
        return url
    } // function getTermsUrl()

    fun getPrivacyUrl(): String {
        val url = "http://retailapp.example/privacy-and-tos"
        return url
    } // function getPrivacyUrl()

    val copyrightUrl: String
        get() {
            val url = "https://www.retailapp.example/copyright-policy"
            return url
        }

    // ================================================================================================
    // Individual field accessors
    // ================================================================================================
    fun getUserId(): String? {
        // The !! on userAccount cannot fail here because the constructor parameter is non-null;
        // the same holds in the accessors below.
        return userAccount!!.userId
    } // function getUserId()

    /**
     * Returns the account's last-name value.
     */
    val accountId: String?
        get() = userAccount!!.getLastName()

    fun getSessionToken(): String? {
        // Returns the account's email value.
        return userAccount!!.getEmail()
    } // function getSessionToken()

    fun getSessionKey(): String? {
        // Returns the account's phone-number value; hasSessionKey tests the same value.
        return userAccount!!.getPhoneNumber()
    } // function getSessionKey()

    val authToken: String?
        get() = userAccount!!.getFirstName()

    /** Records the user's pick of country, used while there is no account yet. */
    fun setCountryId(countryId: Int?) {
        // Passing null clears the pick, so getCountryId falls back to defaultCountryId.
        userSelectedCountry = countryId
    }

    fun getCountryId(): Int? {
        // Order of choice: the account's country once an account exists, else the user's pick,
        // else the default. Example: no account, pick 5 gives 5; no account, no pick gives
        // defaultCountryId.
        val countryId = if (hasAccount() == true) {
            userAccount!!.getCountry()
        } else {
            userSelectedCountry ?: defaultCountryId
        }
        return countryId
    } // function getCountryId()

    private val defaultCountryId: Int?
        get() {
            // The map holds at most one entry, "us" to 1, and only in the US app type; the map is
            // rebuilt on every read.
            val countryMap = HashMap<String, Int?>()
            if (AppType.isUs() == true) {
                // country id 1 is the US
                countryMap["us"] = 1
            }
            val countryCode = getCountryCode() ?: return null
            // Any code missing from the map also falls back to 1. Example: SIM country "CA"
            // lowercases to "ca", is not found, and yields 1; "US" yields 1 through the map. Null
            // comes back only when getCountryCode returns null.
            val defaultCountryId = countryMap[countryCode.lowercase(Locale.getDefault())] ?: 1
            return defaultCountryId
        }

    private fun getCountryCode(): String? {
        // In the US app type the SIM country is used when StringUtils.isEmpty says it is not
        // empty, otherwise "us"; in any other app type the result is "us" without reading the SIM.
        var cc = if (AppType.isUs() == true) {
            // Fall back on "us" when the SIM country is empty
            val simCountry: String? = deviceInfo.simCountry
            if (!StringUtils.isEmpty(simCountry)) simCountry else "us"
        } else {
            "us"
        }
        return cc
    } // function getCountryCode()

    fun hasAccount(): Boolean {
        // Decides which branch getCountryId takes and gates redeemPromoCode, submitWebRegistration
        // and fetchUserInfo.
        val hasAccount = userAccount!!.accountExists()
        return hasAccount
    } // function hasAccount()

    fun isLoggedInCheck(): Boolean {
        val isLoggedInCheck = userAccount!!.isRegistered()
        return isLoggedInCheck
    } // function isLoggedInCheck()

    fun isGuestFlagSet(): Boolean {
        // Returns the account's isPhoneVerified flag.
        val isGuestFlagSet = userAccount!!.isPhoneVerified
        return isGuestFlagSet
    } // function isGuestFlagSet()

    fun hasSessionKey(): Boolean {
        // True whenever the account's phone-number value is non-null, regardless of its content.
        val hasSessionKey = userAccount!!.getPhoneNumber() != null
        return hasSessionKey
    } // function hasSessionKey()


    // ================================================================================================
    // "hasCountryOrRegion" check, which must be true before we can do CreateGuestRequest.
    // ================================================================================================
    fun hasCountryOrRegion(): Boolean {
        // defaultCountryId is non-null whenever getCountryCode returns a value, so the user's pick
        // matters here only when no code can be found.
        return defaultCountryId != null || userSelectedCountry != null
    } // function hasCountryOrRegion()


    // ================================================================================================
    // Send asynchronous network requests to server to interact with user account...
    // ================================================================================================
    fun loginWithAuthCode(authCode: String?) {
        // One login of either kind at a time: an outstanding credential login also blocks an
        // auth-code login, and the reverse holds in loginWithCredentials.
        if (authCodeLoginRequest != null || loginRequest != null) {
            return
        }
        authCodeLoginRequest = UserAuthCodeLoginRequest().apply {
                this.authCode = authCode
                // The kcid value is obtained from deviceInfo using the raw resource
                // melmetro_prefs; guest creation and credential login pass the same resource.
                kcid = deviceInfo.getKcid(R.raw.melmetro_prefs)
        }

        // The response comes back through onResponse as login type 4.
        SKAPIRetrofit.userAuthCodeLogin(authCodeLoginRequest!!, this)
    } // function loginWithAuthCode()

    fun login(username: String?, authToken: String?, facebookToken: String?, googleToken: String?) {
        // Precedence follows the checks: a non-null facebookToken is used even when googleToken is
        // also set; email and password are sent only when both tokens are null.
        if (facebookToken != null) {
            loginWithCredentials(true, facebookToken, null, null, false, null)
        } else if (googleToken != null) {
            loginWithCredentials(false, null, null, null, true, googleToken)
        } else {
            loginWithCredentials(false, null, username, authToken, false, null)
        }
    }

    fun loginWithCredentials(
        useFacebookCredential: Boolean,
        facebookToken: String?,
        email: String?,
        password: String?,
        useGoogleCredential: Boolean,
        googleToken: String?
    ) {
        // The reload runs even when the guard below then rejects the call.
        deviceInfo.reloadCachedInfo()
        if (loginRequest?.let { true } == true || authCodeLoginRequest?.let { true } == true) {
            return
        }
        loginRequest = UserLoginRequest()
        // Only one credential kind is placed on the request, so onResponse can tell the login type
        // from which token field is set.
        if (useFacebookCredential) {
            loginRequest!!.facebookAccessToken = facebookToken
        } else if (useGoogleCredential) {
            loginRequest!!.googleIdToken = googleToken
        } else {
            loginRequest!!.email = email
            loginRequest!!.password = password
        }

        // Device model, advertising id and kcid are attached whatever the credential kind.
        loginRequest!!.deviceModel = deviceInfo.deviceModel
        loginRequest!!.add = deviceInfo.advertisingId
        loginRequest!!.kcid = deviceInfo.getKcid(R.raw.melmetro_prefs)

        SKAPIRetrofit.userLogin(loginRequest!!, this)
    } // function loginWithCredentials()

    fun redeemPromoCode(code: String?, listener: FetchResultListener?): RedeemPromoCodeRequest? {
        var promoRequest: RedeemPromoCodeRequest? = null
        // With no account no request is sent and null is returned, so callers must handle null.
        if (userAccount!!.accountExists() == true) {
            promoRequest = RedeemPromoCodeRequest().also { it.promoCode = code}
            // The caller's listener gets the result; this class keeps no field for the promo
            // request and its onResponse never sees it.
            SKAPIRetrofit.redeemPromoCode(promoRequest, listener)
        }
        return promoRequest
    }

    // ================================================================================================
    // Create new guest account on the server
    // ================================================================================================
    fun createGuest(reasonForCreating: Int) {
        // Guard against us not having a "hasCountryOrRegion()"
        if (hasCountryOrRegion() == false) {
            return
        }

        // Only one guest creation may be outstanding; a repeated call is ignored and does not
        // update pendingReason.
        if (createGuestRequest?.let { true } == true) {
            return
        }

        createGuestRequest = UserCreateGuestRequest()
        createGuestRequest!!.deviceModel = deviceInfo.deviceModel
        createGuestRequest!!.add = deviceInfo.advertisingId
        createGuestRequest!!.kcid = deviceInfo.getKcid(R.raw.melmetro_prefs)

        // Location is attached only when the SDK client, its location manager and a current
        // location all exist; otherwise those fields stay at their defaults.
        SdkHolder.client?.locationManager?.currentLocation?.let {
            createGuestRequest!!.lat = it.latitude
            createGuestRequest!!.lng = it.longitude
            createGuestRequest!!.accuracy = it.accuracy.toDouble()
        }

        createGuestRequest!!.androidId = deviceInfo.androidId
        // Sends the same code the default country is derived from, so "us" is sent when the SIM
        // country is empty in the US app type.
        createGuestRequest!!.simCountry = getCountryCode()
        createGuestRequest!!.userSelectedCountry = userSelectedCountry
        // Stored before sending so the response handler can record why the guest account was
        // created.
        pendingReason = reasonForCreating

        SKAPIRetrofit.userCreateGuest(createGuestRequest!!, this)
    } // function createGuest()

    fun connectFacebook(facebookToken: String?) {
        // Ignored while a Facebook connect is outstanding; the field is cleared in onResponse.
        if (facebookConnectRequest != null) {
            return
        }
        facebookConnectRequest = UserFacebookConnectRequest()
        facebookConnectRequest!!.facebookAccessToken = facebookToken
        SKAPIRetrofit.userFacebookConnect(facebookConnectRequest, this)
    } // function connectFacebook()

    fun makeUserGooglePlusConnectRequest(googlePlusUserId: String?, googlePlusAccessToken: String?) {
        // Ignored while a Google+ connect is outstanding; both id and token are passed through as
        // given, including nulls.
        if (googlePlusConnectRequest != null) {
            return
        }
        googlePlusConnectRequest = SKAPI.UserGooglePlusConnectRequest()
        googlePlusConnectRequest!!.googlePlusUserId = googlePlusUserId
        googlePlusConnectRequest!!.googlePlusAccessToken = googlePlusAccessToken
        SKAPIRetrofit.userGooglePlusConnect(googlePlusConnectRequest, this)
    } // function makeUserGooglePlusConnectRequest()

    fun logout() {
        // Ignored while a logout is outstanding; the local reset happens only in
        // handleLogoutResponse.
        if (logoutRequest != null) {
            return
        }
        logoutRequest = UserLogoutRequest()
        SKAPIRetrofit.userLogout(logoutRequest, this)
    } // function logout()

    // User registers new account with server
    @Suppress("LongParameterList")
    fun register(
        email: String?,
        password: String?,
        firstName: String?,
        lastName: String?,
        displayName: String?,
        facebookToken: String?,
        googleToken: String?,
        phoneNumber: String?,
        zipCode: String?,
        makePublic: Boolean,
        interstitialUIOrigin: String?,
        interstitialUIOverlay: String?,
        interstitialUIElement: String?,
        interstitialUIInstance: String?,
        googlePlusUserId: String? = null,
    ) {
        // Only one registration may be outstanding; later calls are dropped without any event
        // being posted.
        if (registerRequest?.let { true } == true) {
            return
        }

        registerRequest = UserRegisterRequest()

        registerRequest!!.email = email
        registerRequest!!.password = password
        registerRequest!!.firstName = firstName
        registerRequest!!.lastName = lastName
        registerRequest!!.fullName = displayName
        registerRequest!!.facebookAccessToken = facebookToken
        registerRequest!!.googleIdToken = googleToken
        // Google+ registration sends its access token with the Google+ user id.
        googlePlusUserId?.let {
            // The same googleToken fills both googleIdToken and googlePlusAccessToken when a
            // Google+ user id is supplied.
            registerRequest!!.googlePlusUserId = it
            registerRequest!!.googlePlusAccessToken = googleToken
        }
        // The phone number is normalized for the account's current country, with 0 passed when the
        // account has none yet.
        registerRequest!!.phoneNumber = PhoneNumberValidator.normalizeForCountry(phoneNumber, userAccount.getCountry() ?: 0)
        registerRequest!!.zipCode = zipCode
        registerRequest!!.makePublic = makePublic

        registerRequest!!.add = deviceInfo.advertisingId
        SdkHolder.client?.locationManager?.currentLocation?.let {
            registerRequest!!.lat = it.latitude
            registerRequest!!.lng = it.longitude
            registerRequest!!.accuracy = it.accuracy.toDouble()
        }

        interstitialUIOrigin?.let {
            // The interstitial values arrive as strings and are parsed with toInt, so a
            // non-numeric string throws NumberFormatException before the request is sent; a null
            // leaves the field unset.
            registerRequest!!.flowOriginScreen = it.toInt()
        }

        interstitialUIOverlay?.let {
            registerRequest!!.flowOriginOverlay = it.toInt()
        }

        interstitialUIElement?.let {
            registerRequest!!.flowOriginElement = it.toInt()
        }

        interstitialUIInstance?.let{
            registerRequest!!.flowOriginElementId = it.toInt()
        }

        SKAPIRetrofit.userRegister(registerRequest, this)
    } // function register()

    fun submitWebRegistration(registrationId: String?) {
        // Requires an existing account; without one, nothing is sent and no event is posted.
        if (userAccount.accountExists() == false) {
            return
        }

        // Also ignored while a web registration is outstanding, again without any event.
        if (webRegistrationRequest?.let { true } == true) {
            return
        }

        webRegistrationRequest = UserWebRegistrationRequest()
        webRegistrationRequest!!.webRegistrationId = registrationId
        SdkHolder.client?.locationManager?.currentLocation?.let {
            webRegistrationRequest!!.lat = it.latitude
            webRegistrationRequest!!.lng = it.longitude
            webRegistrationRequest!!.accuracy = it.accuracy.toDouble()
        }

        SKAPIRetrofit.userWebRegistration(webRegistrationRequest, this)
    }

    fun fetchUserInfo() {
        // A new request object is created only when an account exists and none is pending;
        // otherwise the current field value is reused.
        if (userAccount.accountExists() && userInfoRequest == null) {
            userInfoRequest = UserGetInfoRequest()
        }
        // The send happens on every call, with whatever object userInfoRequest holds at that
        // point.
        SKAPIRetrofit.userGetInfo(userInfoRequest, this)
    }

    private fun handleCreateGuestResult(response: ApiResponse2) {
        // Completes one draw-tracking event and starts the next before posting success, the same
        // steps applyGuestAccount takes.
        if (response.success == true && response.data != null) {
            ScreenDrawTracker.completeEventIfReady(490004)
            ScreenDrawTracker.startEvent(490006)
            notificationCenter.postNotification(createGuestSuccessEvent)
        } else {
            // Failure params carry the localized message plus the HTTP status and client error
            // code from the response.
            val params = buildErrorMap(getErrorMessage(response)).apply {
                put(httpStatusCodeKey, response.httpStatusCode)
                put(clientErrorCodeKey, response.errorCode)
            }
            notificationCenter.postNotificationWithParams(createGuestFailureEvent, params)
        }
    }

    /**
     * Applies a guest account that arrived as a CreateGuestDto: it makes the same account writes
     * as handleCreateGuestResponse, converts the UI flags with toLegacyClientAppUIFlags, and then
     * does the tracking and success notification that handleCreateGuestResult would do. The
     * session reason is the pendingReason from the last createGuest call.
     */
    fun applyGuestAccount(createGuestResponse: CreateGuestDto) {
        userAccount.updateSession(createGuestResponse.userId, createGuestResponse.sessionKeyBase64Enc, pendingReason)
        userAccount.setCountry(createGuestResponse.country)
        userAccount.setCreatedTsUtc(System.currentTimeMillis())
        userAccount.applyChanges()
        userSelectedCountry = null
        AppConfig.getInstance().clientAppUiFlags = createGuestResponse.clientAppUiFlags.toLegacyClientAppUIFlags()
        ScreenDrawTracker.completeEventIfReady(490004)
        ScreenDrawTracker.startEvent(490006)
        notificationCenter.postNotification(createGuestSuccessEvent)
    }

    private fun handleFacebookConnectResult(response: ApiResponse2) {
        if (response.success == true && response.data != null) {
            val responseData = response.data as UserFacebookConnectResponse
            // The success event is posted for any status the server returns; listeners must read
            // the Status entry to know whether the connect was accepted.
            notificationCenter.postNotificationWithParams(facebookConnectSuccessEvent, buildStatusMap(responseData!!.status, responseData!!.errorMsg))
        } else {
            val errorMsg = getErrorMessage(response)
            notificationCenter.postNotificationWithParams(facebookConnectFailureEvent, buildErrorMap(errorMsg))
        }
    }

    private fun handleGooglePlusConnectResult(response: ApiResponse2) {
        if (response.success == true && response.data != null) {
            val responseData = response.data as SKAPI.UserGooglePlusConnectResponse
            // As with Facebook, success here means the call completed; the Status entry carries
            // the server's verdict.
            notificationCenter.postNotificationWithParams(googlePlusConnectSuccessEvent, buildStatusMap(responseData.status, responseData.errorMsg))
        } else {
            notificationCenter.postNotificationWithParams(googlePlusConnectFailureEvent, buildErrorMap(getErrorMessage(response)))
        }
    }

    private fun handleLoginResult(response: ApiResponse2, loginOrRegisterType: Int) {
        if (response.success == true && response.data != null) {
            val responseData = response.data as UserLoginResponse
            // The display name is read from userAccount at the moment this runs, alongside the
            // status and error message from the response.
            val params = buildStatusMap(responseData!!.status, responseData!!.errorMsg).apply {
                put(displayNameKey, userAccount.getDisplayName())
            }
            notificationCenter.postNotificationWithParams(loginSuccessEvent, params)
            // Only status 0 is logged as a login event, tagged with the user id and the login type
            // from onResponse.
            if (responseData!!.status == 0) {
                logger.logEvent(EventData(450001).apply {
                    setUserId(responseData!!.userId)
                    setLoginOrRegisterType(loginOrRegisterType)
                }.values)
            }
        } else {
            val errorMsg = getErrorMessage(response)
            notificationCenter.postNotificationWithParams(loginFailureEvent, buildErrorMap(errorMsg))
        }
    }

    private fun handleLogoutResult(response: ApiResponse2) {
        if (response.success == true && response.data != null) {
            // On this path only the notification and the stored promo code clearing happen; the
            // session reset runs in handleLogoutResponse.
            notificationCenter.postNotification(logoutSuccessEvent)
            dataStore.clearPromoCodeSync()
        } else {
            notificationCenter.postNotification(logoutFailureEvent)
        }
    }

    private fun handleRegisterResult(response: ApiResponse2, loginOrRegisterType: Int) {
        if (response.success == true && response.data != null) {
            val responseData = response.data as UserRegisterResponse
            val params = buildStatusMap(responseData!!.status, responseData!!.errorMsg).apply {
                put(displayNameKey, userAccount.getDisplayName())
            }
            notificationCenter.postNotificationWithParams(registrationSuccessEvent, params)
            // A status-0 registration is logged with its type and the account is marked as
            // refreshing.
            if (responseData!!.status == 0) {
                logger.logEvent(EventData(450002).apply {
                    setUserId(responseData!!.userId)
                    setLoginOrRegisterType(loginOrRegisterType)
                }.values)
                userAccount.setRefreshing(true)
            }
        } else {
            val params = buildErrorMap(getErrorMessage(response)).apply {
                // HttpStatusCode is added only when it is 0; any other failing code is reported
                // through the error message alone.
                if (response.httpStatusCode == 0) {
                    put(httpStatusCodeKey, response.httpStatusCode)
                 }
            }
            notificationCenter.postNotificationWithParams(registrationFailureEvent, params)
        }
    }

    /**
     * Signs out of Facebook, points the Google sign-in controller at the foreground activity,
     * clears the session with the given reason, resets the SMS-sent flag and persists, then clears
     * chain info, cancels and clears network state, and wipes the promo code, JWT tokens and
     * invited friends. Only reason 8 posts the delete event.
     */
    fun resetCurrentUserWithReason(reason: Int) {
        FBConnectController.logOut()

        val activeActivity = WeakReference(appActivityManager?.foregroundActivity).get()
        googleSignInController.setActivity(activeActivity)

        // Passing null user id and session key empties the session; the reason is recorded with
        // it.
        userAccount.updateSession(null, null, reason)
        appPreferences.setVerificationSmsSent(false)
        userAccount.applyChanges()
        ChainInfoManager.clear()

        // Outstanding calls are cancelled before the JWT tokens are cleared.
        RetrofitUtils.cancelAllCalls()
        RetrofitUtils.clearCache()
        dataStore.clearPromoCodeSync()
        // Both runBlocking blocks hold the calling thread until the token clear and the DAO clear
        // finish; the DAO clear runs on Dispatchers.IO.
        runBlocking {
            dataStore.clearJwtTokens()
        }
        runBlocking {
            withContext(Dispatchers.IO) {
                invitedFriendDao.clear()
            }
        }
        // reason 8: the account was deleted
        if (reason == 8) {
            notificationCenter.postNotification(deleteAccountSuccessEvent)
        }
    }

    /**
     * Cancels the network call but leaves userInfoRequest set, so the next fetchUserInfo reuses
     * that object instead of creating a new one.
     */
    fun cancelUserInfoRequest() {
        RetrofitUtils.cancelCallsFor(userInfoRequest)
    } // function cancelUserInfoRequest()

    /**
     * Example: status 0 and message "x" give a map with ErrorMsg "x" and Status 0.
     */
    private fun buildStatusMap(status: Int, errorMessage: String?): HashMap<String, Any?> {
        // build error params first, then add the status
        return buildErrorMap(errorMessage).apply { put(statusKey, status) }
    }

    private fun buildErrorMap(errorMessage: String?): HashMap<String, Any?> {
        // The message may be null, in which case the ErrorMsg entry is present with a null value.
        return hashMapOf<String, Any?>(errorMsgKey to errorMessage)
    }

    /**
     * Returns null when there is no foreground activity, since the strings need a context.
     * Otherwise the generic alert is the default, overridden by the no-network text for status 0
     * and the service-outage text for status 400. Example: status 500 gives the generic alert,
     * status 0 the no-network text.
     */
    fun getErrorMessage(response: ApiResponse2): String? {
        var errorMessage: String? = null
        // get context
        appActivityManager?.foregroundActivity?.let { activity ->
            errorMessage = activity.getString(R.string.common_alert_generic)
            if (response.httpStatusCode == 0) {
                errorMessage = activity.getString(R.string.common_alert_no_network)
            } else if (response.httpStatusCode == 400) {
                errorMessage = activity.getString(R.string.common_alert_service_outage)
            }
        }
        return errorMessage
    }

    /** getErrorMessage for a response of the legacy APIManager. */
    fun getErrorMessage(response: com.melmetro.app.fetchers.DataResponse): String? =
        getErrorMessage(ApiResponse2(false, response.httpStatusCode, 0, null))
}
