/*
 * Runs the first-use onboarding flow: it makes sure a guest account exists, fetches an ordered
 * list of screen URLs with experiment data, and moves the foreground activity through those
 * screens until first use is recorded as complete. Control starts in beginFirstUse or
 * prepareFirstUse, which either requests the config at once or creates a guest and waits for the
 * "CreateGuestRequestSuccess" notification. The results arrive in handleConfigResponse or
 * onFirstUseLoaded, which store the list, preload images and post CONTROLLER_READY_EVENT.
 * createInitialScreen then shows entry 0, and gotoNextScreen walks currentScreenIndex forward
 * through parseScreenUrl until endFirstUse writes completion to AppPreferences and posts the
 * finish events.
 */
package com.melmetro.app.launch

import android.net.Uri
import androidx.core.app.NotificationManagerCompat
import com.melmetro.app.account.UserAccountDataSource
import com.melmetro.app.account.UserAccountHolder
import com.melmetro.app.activities.BaseActivity
import com.melmetro.app.activities.FirstUseActivityV2
import com.melmetro.app.activities.LoginRegistrationActivity
import com.melmetro.app.activities.MoburstLoginRegistrationActivity
import com.melmetro.app.activities.MultiScreenActivity
import com.melmetro.app.activities.ScreenLink
import com.melmetro.app.application.AppActivityManager
import com.melmetro.app.application.AppPreferences
import com.melmetro.app.application.CrashlyticsLogger
import com.melmetro.app.application.CrashlyticsWrapper
import com.melmetro.app.application.SKApp
import com.melmetro.app.application.ScreenDrawTracker
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.SKAPIRetrofit
import com.melmetro.app.fetchers.api.skapi.FirstUseConfigRequestV5
import com.melmetro.app.fetchers.api.skapi.FirstUseConfigResponseV5
import com.melmetro.app.fetchers.api.skapi.FirstUseExperimentData
import com.melmetro.app.registration.LoginScreen
import com.melmetro.app.registration.RegisterScreen
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.url.DeepLinkRouter
import com.melmetro.app.url.DeepLinkUtils
import com.melmetro.app.util.GlideApp
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.NotificationCenter
import com.melmetro.app.util.RetrofitUtils
import com.melmetro.app.util.StringUtils
import com.melmetro.app.util.toExperimentData
import com.melmetro.logging.Area
import com.melmetro.logging.LoggerManager
import com.melmetro.network.dto.splashscreen.FirstUseDto
import network.ApiResponse2
import app.api.FetchResultListener
import kotlin.jvm.Transient
import kotlin.jvm.JvmOverloads
import app.screen.registry.ScreenRegistry
import javax.inject.Inject
import javax.inject.Singleton

/**
 * One shared instance holds the screen list, the index, the pending request and the flags for the
 * whole flow. Both NotificationCenter and the Retrofit callbacks call back into this same object,
 * so cleanup or reset is what brings it back to its starting state.
 */
@Singleton
open class FirstUseControllerV2 @Inject constructor(
    appActivityManager: AppActivityManager,
    notificationCenter: NotificationCenter,
    appPreferences: AppPreferences,
    userAccountRepository: UserAccountHolder
) : INotificationObserver, FetchResultListener {

    /**
     * Read from the holder on first access, not at construction.
     */
    val userAccountDataSource: UserAccountDataSource by lazy {
        userAccountRepository.userAccountDataSource
    }
    private val appActivityManager = appActivityManager
    private val notificationCenter = notificationCenter
    private val appPreferences = appPreferences
    /**
     * The request that is still in flight, or null. A non-null value stops requestFirstUseConfig
     * from sending a second request. onFailure also compares against it by identity, so only
     * callbacks for this exact request are handled.
     */
    private var configRequest: FirstUseConfigRequestV5? = null
    /**
     * While true, onFailure returns early and ignores the config callback.
     * transitionToDefaultScreen and the logged-in branch of createInitialScreen set it, and reset
     * clears it.
     */
    private var networkBypassed = false
    /**
     * While true, gotoNextScreen returns false without moving. reset does not clear it.
     */
    private var transitionUnderway = false
    @Transient
    @JvmField var screensLoaded = false
    /**
     * Index of the next list entry that gotoNextScreen will take. It starts at 1 because
     * createInitialScreen shows entry 0 without changing the index.
     */
    var currentScreenIndex = 1
    private var firstUseScreens: MutableList<String>? = null
    @Transient
    var experimentData: FirstUseExperimentData? = null
        private set

    var firstUseInProgress = false
        private set

    /**
     * True if the User chose to invite instead of signing in or registering
     */
    var userTriedToInvite = false

    /**
     * Each read filters the stored list in place through removeNotificationScreens and returns
     * that same list object, not a copy. So clearing or changing this value changes
     * firstUseScreens as well, and the notification setting is checked again on every access.
     */
    private val filteredScreens: MutableList<String>?
        get() {
            return firstUseScreens?.let { removeNotificationScreens(it) }
        }

    /**
     * Counts the screens after filtering, and returns 0 before any list has been loaded.
     */
    fun getScreenCount(): Int {
        val screens = filteredScreens
        return if (screens != null) screens.size else 0
    }

    /**
     * Uses the app-wide notification setting, not the setting of a single channel.
     */
    public fun isNotificationsEnabled(): Boolean {
        return NotificationManagerCompat.from(SKApp.instance.baseContext).areNotificationsEnabled()
    }


    fun beginFirstUse() {
        // The flag is set before the work starts, so it is already true while the guest request or
        // the config request is running.
        firstUseInProgress = true
        prepareFirstUse()
    }

    /**
     * Does the same as prepareFirstUse, except that an existing account uses the given response
     * directly instead of sending a new config request.
     */
    fun onCreateGuestResponse(response: ApiResponse2) {
        if (userAccountDataSource.hasAccount()) {
            firstUseInProgress = true
            handleConfigResponse(response)
        } else {
            if (userAccountDataSource.hasCountryOrRegion()) {
                ScreenDrawTracker.startEvent(490004);
                // The observer is registered before createGuest, so the success notification
                // reaches onNotification, and that sends the config request.
                notificationCenter.addObserver(this, "CreateGuestRequestSuccess", false)
                userAccountDataSource.createGuest(1);
            } else {
                // With no country or region, no guest is created; only the failure notification is
                // posted.
                notificationCenter.postNotification("CreateGuestRequestFailureNoCountry");
            }
        }
    }

    fun reportFetchFailure(response: ApiResponse2) {
        val errorMessage = userAccountDataSource.getErrorMessage(response)
        val params = HashMap<String, Any>()
        // A null error message is sent as an empty string, so listeners always find the "ErrorMsg"
        // key.
        params["ErrorMsg"] = errorMessage ?: ""
        params["HttpStatusCode"] = response.httpStatusCode
        params["ClientErrorCode"] = response.errorCode
        notificationCenter.postNotificationWithParams(CONTROLLER_FETCH_FAILED_EVENT, params)
    }

    override fun onResponse(request: IAPIObject, response: ApiResponse2) {

    }

    /**
     * Without an account, the config request is sent only after guest creation succeeds, through
     * onNotification.
     */
    fun prepareFirstUse() {
        if (userAccountDataSource.hasAccount()) {
            requestFirstUseConfig()
        } else {
            if (userAccountDataSource.hasCountryOrRegion()) {
                ScreenDrawTracker.startEvent(490004);
                notificationCenter.addObserver(this, "CreateGuestRequestSuccess", false)
                userAccountDataSource.createGuest(1);
            } else {
                notificationCenter.postNotification("CreateGuestRequestFailureNoCountry");
            }
        }
    }

    fun finishFirstUse(currentActivity: BaseActivity?, isFromFinalScreen: Boolean): Boolean {
        // A true flag means the flow ended as a login, so endFirstUse skips the web registration
        // submission. The method always returns true.
        endFirstUse(if (isFromFinalScreen) FirstUseEndReason.FirstUseEndReasonUserLogin else FirstUseEndReason.FirstUseEndReasonAllScreensShown)

        return true
    }

    /**
     * Sets the list, the load flag, the index and the bypass flag back to their starting values.
     * experimentData, transitionUnderway and firstUseInProgress are left unchanged.
     */
    fun reset() {
        networkBypassed = false
        firstUseScreens = null
        screensLoaded = false
        currentScreenIndex = 1
    }

    /**
     * The preference check means the event is posted only once. firstUseInProgress is not changed
     * here.
     */
    fun completeFirstUseByCode() {
        if (!appPreferences.isFirstUseCompleted()) {
            SKApp.instance.deviceInfo.reloadCachedInfo()
            appPreferences.setFirstUseCompleted(true)
            notificationCenter.postNotification(COMPLETED_BY_CODE_EVENT)
        }
    }

    fun onTosConfirmation(tosConfirmationSuccess: Boolean) {}

    /** Registration (LoginRegistrationActivity) finished during first use: the flow goes on, or ends as a login. */
    fun onRegistrationCompleted(shouldFinishFirstUse: Boolean): Boolean = gotoNextScreen(shouldFinishFirstUse)

    /** The user declined to register during first use: the flow goes on with its next screen. */
    fun onRegistrationDeclined(): Boolean = gotoNextScreen()

    /** FirstUseActivityV2 closed: drops the observer, any pending config request and the screen list. */
    fun onFirstUseClosed() = cleanup()

    enum class FirstUseEndReason {
        FirstUseEndReasonAllScreensShown, FirstUseEndReasonUserLogin
    }

    val controllerName: String = "FirstUseControllerV2"

    /**
     * The URL's host must be "screen" and its path must have at least two segments. The second
     * segment is the key looked up in ScreenRegistry; for example, segments [a, key] resolve
     * through "key". The result's activity is chosen by screen class: RegisterScreen and
     * LoginScreen go to LoginRegistrationActivity, classes in FIRST_USE_SCREENS go to
     * MoburstLoginRegistrationActivity, and all others go to FirstUseActivityV2. It returns null
     * when any check fails or the key is not registered.
     */
    fun parseScreenUrl(
        screenUrl: String?
    ): ScreenLink? {
        val parsedSkiUrl = Uri.parse(screenUrl)
        if ("screen" != DeepLinkRouter.getSkHost(parsedSkiUrl)) {
            return null
        }

        val pathSegments = parsedSkiUrl.pathSegments
        if (pathSegments.size <= 1) {
            return null
        }

        val activityName = pathSegments[0]
        val screenKey = pathSegments[1]
        val paramString = screenUrl?.let { DeepLinkUtils.parseQueryParams(it) }
        val screenClass = ScreenRegistry.getInstance().getScreenClass(screenKey) ?: return null

        return if (screenClass === RegisterScreen::class.java || screenClass === LoginScreen::class.java) {
            ScreenLink(LoginRegistrationActivity::class.java, screenClass, paramString)
        } else if (FIRST_USE_SCREENS.contains(screenClass)) {
            ScreenLink(MoburstLoginRegistrationActivity::class.java, screenClass, paramString)
        } else {
            ScreenLink(FirstUseActivityV2::class.java, screenClass, paramString)
        }
    }

    /**
     * Clearing filteredScreens empties the stored list itself. After that, gotoNextScreen finishes
     * first use at once, and requestFirstUseConfig posts ready without sending a request.
     * transitionUnderway stays true only if navigateTo returns false.
     */
    fun transitionToDefaultScreen(params: Map<String, String>?) {
        transitionUnderway = true
        networkBypassed = true
        filteredScreens?.clear()
        currentScreenIndex = 0

        // The cast requires the foreground activity to be a MultiScreenActivity or null.
        val currentActivity = appActivityManager.getForegroundActivity() as MultiScreenActivity?
        if (currentActivity == null) {
            return
        }
        transitionUnderway = !currentActivity.navigateTo(
            ScreenLink(
                currentActivity.javaClass,
                FirstUseDefaultScreen::class.java,
                params
            )
        )
        if (transitionUnderway) {
            CrashlyticsLogger.logTagged(
                TAG,
                "Failed to transition to default screen. Screen transitioning underway"
            )
            CrashlyticsLogger.recordException(
                IllegalStateException("Failed to transition to default screen. Screen transitioning underway")
            )
        }
    }

    /**
     * Returns true and marks first use complete only for a logged-in user; otherwise nothing
     * changes.
     */
    fun completeForRegisteredUser(): Boolean {
        if (userAccountDataSource.isLoggedInCheck()) {
            firstUseInProgress = false
            SKApp.instance.deviceInfo.reloadCachedInfo()
            // If we have a logged in user don't force them though first use
            appPreferences.setFirstUseCompleted(true)
            return true
        }
        return false
    }

    fun clearExperimentData() {
        experimentData = null
    }

    /**
     * The screen list is copied into a new mutable list, and the prefetch URLs are copied into a
     * new ArrayList before the gift card images are added. Because of these copies, the DTO's own
     * lists are not changed.
     */
    fun onFirstUseLoaded(response: FirstUseDto) {
        firstUseScreens = response.firstUseScreens.toMutableList()
        experimentData = response.firstUseExperimentData.toExperimentData()

        screensLoaded = true
        val imageUrlsToPrefetch: MutableList<String> = ArrayList<String>(response.prefetchImageUrls)
        for (cardDto in response.firstUseExperimentData.firstUseGiftCardPickerDetails) {
            imageUrlsToPrefetch.add(cardDto.imageUrl)
        }
        prefetchImages(imageUrlsToPrefetch)

        notificationCenter.postNotification(CONTROLLER_READY_EVENT)
    }

    /**
     * This is reached from onFailure and from onCreateGuestResponse. A successful response must
     * carry a FirstUseConfigResponseV5 in data, or the cast throws. An unsuccessful one is passed
     * to reportFetchFailure, and CONTROLLER_READY_EVENT is not posted.
     */
    fun handleConfigResponse(response: ApiResponse2) {
        if (response.success) {
            val configResponse = response.data as FirstUseConfigResponseV5
            firstUseScreens = configResponse.firstUseScreens
            experimentData = configResponse.firstUseExperimentData
            screensLoaded = true

            // The gift card images are appended to the response's own prefetch list.
            val imageUrlsToPrefetch: MutableList<String> = configResponse.prefetchImageUrls
            for (cardDto in configResponse.firstUseExperimentData.firstUseGiftCardPickerDetails) {
                imageUrlsToPrefetch.add(cardDto.imageUrl)
            }
            prefetchImages(imageUrlsToPrefetch)

            notificationCenter.postNotification(CONTROLLER_READY_EVENT)
        } else {
            reportFetchFailure(response)
        }
    }

    /**
     * Only guest creation success is handled; any other notification name is ignored.
     */
    override fun onNotification(notificationName: String?, params: HashMap<String, Any>?) {
        if ("CreateGuestRequestSuccess" == notificationName) {
            ScreenDrawTracker.completeEventIfReady(490006);
            requestFirstUseConfig()
        }
    }

    /**
     * Removes every observation this object holds, not only the guest one. It then cancels a
     * pending request and calls reset.
     */
    fun cleanup() {
        notificationCenter.removeObserver(this)
        if (configRequest != null) {
            RetrofitUtils.cancelCallsFor(configRequest)
            configRequest = null
        }
        reset()
    }

    /**
     * Null or empty URLs are skipped. The application context is used, so the preloads do not
     * depend on any single activity's lifecycle.
     */
    fun prefetchImages(prefetchImages: List<String>) {
        val appContext = SKApp.instance.baseContext

        for (imageUrl in prefetchImages) {
            if (!StringUtils.isNullOrEmpty(imageUrl)) {
                GlideApp.with(appContext).load(imageUrl).preload()
            }
        }
    }


    /**
     * A request that is already running is not sent again, but the tracker event still starts.
     */
    fun requestFirstUseConfig() {
        // If screens are already loaded, ready is posted at once and no request is sent.
        if (filteredScreens != null) {
            notificationCenter.postNotification(CONTROLLER_READY_EVENT)
            return
        }

        ScreenDrawTracker.startEvent(490005);
        if (configRequest == null) {
            configRequest = FirstUseConfigRequestV5()
            // Sends the templated screens version from the companion object with the request.
            configRequest!!.templatedScreensVersion = TEMPLATED_SCREENS_VERSION

            SKAPIRetrofit.firstUseConfigV5(configRequest!!, this)
        }
    }

    override fun onFailure(request: IAPIObject, response: ApiResponse2) {
        ScreenDrawTracker.completeEventIfReady(490005);
        ScreenDrawTracker.startEvent(490007);
        // The tracker events are recorded before this check, so they run even when the result is
        // ignored.
        if (networkBypassed) {
            return
        }

        if (request === configRequest) {
            handleConfigResponse(response)
            // Clearing the field after handling lets a later requestFirstUseConfig send a new
            // request.
            configRequest = null
        }
    }

    /**
     * Entries are removed only when notifications are already enabled. An entry is removed when it
     * contains the marker text. The given list is changed in place and that same list is returned.
     */
    fun removeNotificationScreens(screenListToSearch: MutableList<String>): MutableList<String> {
        if (isNotificationsEnabled()) {
            val iterator = screenListToSearch.iterator()
            while (iterator.hasNext()) {
                if (iterator.next().contains("moburst_pns")) {
                    iterator.remove()
                }
            }
        }
        return screenListToSearch
    }

    /**
     * Each URL is parsed, and its key is looked up again in the registry. The method returns the
     * 0-based position of the first match, or -1 when nothing matches or no list has been loaded.
     */
    fun indexOfScreen(screenName: Class<out AppScreen?>): Int {
        val screens = filteredScreens
        if (screens != null) {
            val size = screens.size
            for (i in 0 until size) {
                val screenUrl = screens[i]
                val screenLink = parseScreenUrl(screenUrl)
                if (screenLink != null) {
                    val coopScreen = ScreenRegistry.getInstance().getScreenClass(screenLink.screenKey)
                    if (coopScreen != null && coopScreen === screenName) {
                        return i
                    }
                }
            }
        }
        return -1
    }

    /*
     * This method fires all the notifications that notify various first use components that first
     * use has been completed.
     */
    fun onAllScreensShown() {
        endFirstUse(FirstUseEndReason.FirstUseEndReasonAllScreensShown)
    }

    /**
     * The order is: set the flag, reload device info, store completion, start Crashlytics, maybe
     * submit a pending web registration, post SCREENS_FINISHED_EVENT, log, clear experiment data,
     * post COMPLETED_BY_USER_EVENT, and finally drop all observations.
     */
    fun endFirstUse(endReason: FirstUseEndReason?) {
        // Flag completion of first use
        firstUseInProgress = false

        SKApp.instance.deviceInfo.reloadCachedInfo()

        appPreferences.setFirstUseCompleted(true)

        CrashlyticsWrapper.getInstance().maybeStart()

        if (endReason === FirstUseEndReason.FirstUseEndReasonAllScreensShown) {
            // A stored web registration id is cleared before it is submitted, so each stored id is
            // submitted at most once through this path.
            val webRegistrationId: String? = appPreferences.getMelmetroWebRegistrationId()
            if (webRegistrationId != null) {
                appPreferences.clearMelmetroWebRegistrationId()
                userAccountDataSource.submitWebRegistration(webRegistrationId)
            }
        }

        notificationCenter.postNotification(SCREENS_FINISHED_EVENT)
        LoggerManager.getInstance().getHelper().log(
            Area.ANALYTIC.value,
            "FirstUseController: FIRED FIRST USE COMPLETE NOTIFICATION"
        )
        clearExperimentData()
        notificationCenter.postNotification(COMPLETED_BY_USER_EVENT)
        notificationCenter.removeObserver(this)
    }

    /**
     * A logged-in user gets the default screen, and networkBypassed makes the controller ignore
     * later config failures. Otherwise the first filtered entry is parsed, and currentScreenIndex
     * is left at 1. If there is no usable entry, the pending request and the guest observer are
     * dropped and the no-network screen is shown with the given params. A first entry that is
     * present but cannot be parsed returns null.
     */
    fun createInitialScreen(params: Map<String, String>?): ScreenLink? {
        var result: ScreenLink? = null
        if (userAccountDataSource.isLoggedInCheck()) {
            LoggerManager.getInstance().getHelper().logException(
                Area.CRASHLYTICS.value, IllegalStateException(),
                "Tried to initialize first use for u.s. registered user"
            )

            networkBypassed = true
            result = ScreenLink(
                FirstUseActivityV2::class.java,
                FirstUseDefaultScreen::class.java, null
            )
        } else {
            // Read the first screen off the list.
            val screenList: MutableList<String>? = filteredScreens
            if (screenList != null && !screenList.isEmpty()) {
                val screenUrl: String? = screenList.get(0)

                if (screenUrl != null && screenUrl.isNotEmpty()) {
                    return parseScreenUrl(screenUrl)
                }
            }

            // We couldn't read the first screen off the stored list for whatever reason.
            if (configRequest != null) {
                RetrofitUtils.cancelCallsFor(configRequest)
                configRequest = null
            }
            notificationCenter.removeObserverForEvent(
                this, "CreateGuestRequestSuccess"
            )
            result = ScreenLink(
                FirstUseActivityV2::class.java,
                FirstUseNoNetworkScreen::class.java, params
            )
        }

        return result
    }

    /**
     * Returns a 1-based position, so a screen that is not found gives 0.
     */
    fun getScreenNumber(screenName: Class<out AppScreen?>): Int {
        return indexOfScreen(screenName) + 1
    }

    /**
     * Moves the index to one past the screen being shown, then advances. For example, if the
     * screen is at position 2, the index becomes 3, and entry 3 is shown next. An unknown screen
     * keeps the old index.
     */
    fun onScreenChanged(currentScreenName: Class<out AppScreen?>) {
        val newIndex: Int = indexOfScreen(currentScreenName)
        if (newIndex != -1) {
            currentScreenIndex = newIndex + 1
        }

        gotoNextScreen()
    }

    @JvmOverloads
    fun advanceToNextScreen(): Boolean {
        return gotoNextScreen()
    }

    @JvmOverloads
    fun gotoNextScreen(
        shouldFinishFirstUse: Boolean = false
    ): Boolean {
        // This message is built but not used in the code shown.
        val debugMessage = "goToNextScreen - currentActivity[" + appActivityManager.getForegroundActivity() + "]"

        val currentActivity = appActivityManager.getForegroundActivity() ?: return false

        if (transitionUnderway) {
            return false
        }

        // A completed first use is treated like a missing list, so the flow finishes instead of
        // showing more screens.
        val screenList: MutableList<String>? = (if (appPreferences.isFirstUseCompleted()) null else filteredScreens)
        // The index must be inside the list. For example, with 3 entries and an index of 3, the
        // else branch finishes first use.
        if (screenList != null && currentScreenIndex < screenList.size && !shouldFinishFirstUse) {
            var screenUrl = screenList.get(currentScreenIndex)
            ++currentScreenIndex

            var screenLink = parseScreenUrl(screenUrl)
            // Unparseable entries are skipped, and each next URL is parsed as it is taken.
            // currentScreenIndex always ends one past the URL last taken,
            // even when the list runs out.
            while (screenLink == null && currentScreenIndex < screenList.size) {
                screenUrl = screenList.get(currentScreenIndex)
                ++currentScreenIndex
                screenLink = parseScreenUrl(screenUrl)
            }

            // If we got to the end of the list, fire the notification that we've completed first use.
            if (screenLink == null) {
                return finishFirstUse(currentActivity, shouldFinishFirstUse)
            }

            val coopScreen = ScreenRegistry.getInstance().getScreenClass(screenLink.screenKey)
            // Skip the invite screen for users who aren't logged in.
            if (!userAccountDataSource.isLoggedInCheck()
                && coopScreen != null && coopScreen === FirstUseInviteScreen::class.java
            ) {
                // If we could not advance to the next screen, need to reset the index.
                if (!gotoNextScreen()) {
                    // If the recursive call fails, it undoes its own increment, and this line
                    // undoes the invite entry's increment. The index then points back at the
                    // invite entry.
                    --currentScreenIndex
                    return false
                }
                return true
            }

            // If we could not advance to the next screen, need to reset the index.
            if (!currentActivity.navigateTo(screenLink)) {
                --currentScreenIndex
                return false
            }
        } else {
            return finishFirstUse(currentActivity, shouldFinishFirstUse)
        }

        return true
    }

    companion object {
        /**
         * The event names below are posted through NotificationCenter, and other components
         * observe them by these strings.
         */
        const val CONTROLLER_READY_EVENT: String = "firstUseControllerReady"
        const val CONTROLLER_FETCH_FAILED_EVENT: String = "firstUseControllerFetchFailed"
        val TAG: String = FirstUseControllerV2::class.java.simpleName

        const val FIRST_USE_IMAGE_TYPE: String = "firstuse_image"
        const val FLOW_ID_KEY: String = "flow_id"
        const val FLOW_ID_TAG: String = "flow_id"
        const val BUTTON_URL_KEY: String = "button_url"

        const val TEMPLATED_SCREENS_VERSION: String = "9"

        /**
         * parseScreenUrl uses this set to decide which screens open in
         * MoburstLoginRegistrationActivity.
         */
        private val FIRST_USE_SCREENS: Set<Class<out AppScreen?>> = setOf<Class<out AppScreen?>>(
            MoburstLetsGoScreen::class.java,
            MoburstGiftCardSelectionScreen::class.java,
            MoburstGetStartedScreen::class.java,
            MoburstBirthdateScreen::class.java,
            MoburstAgePickerScreen::class.java,
            MoburstTurnOnLocationScreen::class.java,
            MoburstNotificationScreen::class.java
        )

        /**
         * Returns the same private set that parseScreenUrl routes by.
         */
        fun getFirstUseScreens(): Set<Class<out AppScreen?>> {
            return FIRST_USE_SCREENS
        }

        const val SCREENS_FINISHED_EVENT: String = "firstUseScreensFinished"
        const val COMPLETED_BY_USER_EVENT: String = "firstUseCompletedByUser"
        const val COMPLETED_BY_CODE_EVENT: String = "firstUseCompletedByCode"
    }
}
