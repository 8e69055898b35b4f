/*
 * Drives the first-use sequence: fetches a server config that lists screens as URLs, then steps
 * the current activity through them one at a time before sending the user home. launch or
 * prepareForOnlineFlow starts it; with an account the config is fetched at once, otherwise a guest
 * account is created and the fetch waits for the CreateGuestRequestSuccess notification.
 * receivedResponse stores the screen list and version and posts FIRST_USE_CONTROLLER_READY or
 * FIRST_USE_CONTROLLER_FETCH_FAILED through the NotificationCenter. Screens then call
 * gotoNextScreen, which advances nextScreenIndex, may insert a terms-of-service screen, and at the
 * end calls finishFirstUse to mark completion in preferences and post the finished notifications.
 */
package com.melmetro.app.launch;

import android.net.Uri;

import com.melmetro.app.account.UserAccountDataSource;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.activities.FirstUseActivity;
import com.melmetro.app.activities.home.HomeActivity;
import com.melmetro.app.activities.PageIdentifierV2;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.CrashlyticsWrapper;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.registration.TermsOfServiceConfirmationScreen;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.screens.ScreenInfo;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.url.UriUtils;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.logging.dev.Area;
import com.melmetro.logging.dev.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirstUseController implements INotificationObserver, IAPICallback {
    
    /**
     * Posted when config is available, either after a successful fetch or when fetchFirstUseConfig
     * finds it already held.
     */
    final public static String FIRST_USE_CONTROLLER_READY = "firstUseControllerReady";
    
    /**
     * Posted when the config fetch fails, with the error message under the "ErrorMsg" key.
     */
    final public static String FIRST_USE_CONTROLLER_FETCH_FAILED = "firstUseControllerFetchFailed";
    
    /**
     * Posted by finishFirstUse just before FIRST_USE_COMPLETED.
     */
    final public static  String FIRST_USE_SCREENS_FINISHED = "firstUseScreensFinished";
    
    final public static String FIRST_USE_COMPLETED = "firstUseCompleted";
    
    private APIManager apiManager;

    private AppActivityManager appActivityManager;

    private NotificationCenter notificationCenter;

    private AppPreferences appPreferences;
    
    private UserAccountDataSource userAccountDataSource;
    
    /**
     * The config request in flight, or null; while it is non-null no second fetch starts, and
     * destroy cancels it.
     */
    private SKAPI.FirstUseConfigRequestV3 firstUseConfigRequest;
    
    /**
     * Screen URLs from the config in display order; null until a fetch succeeds and again after
     * reset.
     */
    private ArrayList<String> firstUseSkScreens;
 
    /**
     * Version from the config; a value of 4 or more makes the terms screen show even for logged-in
     * users.
     */
    private int firstUseVersion;
    
    /**
     * Set once the terms screen has been reached, so gotoNextScreen offers it at most once per
     * run.
     */
    private boolean gottenTOSConfirmation;
    
    /**
     * Position of the next URL in firstUseSkScreens; gotoNextScreen increments it before
     * navigating and steps it back when navigation fails.
     */
    private int nextScreenIndex = 0;

    /**
     * True from launch until finishFirstUse; calling prepareForOnlineFlow on its own does not set
     * it.
     */
    private boolean inFirstUse = false;
    
    /**
     * Set by a successful fetch and cleared by reset; screens read it to choose between moving on
     * at once and waiting for FIRST_USE_CONTROLLER_READY.
     */
    public boolean isReady = false;
    
    public FirstUseController(
            AppActivityManager appActivityManager,
            NotificationCenter notificationCenter,
            APIManager apiManager,
            AppPreferences appPreferences,
            UserAccountDataSource userAccountDataSource ) {
        this.apiManager = apiManager;
        this.appActivityManager = appActivityManager;
        this.notificationCenter = notificationCenter;
        this.appPreferences = appPreferences;
        this.userAccountDataSource = userAccountDataSource;
    }

    /**
     * Stops listening, cancels any pending config fetch, then clears the config and screen
     * position so that a later run fetches again.
     */
    public void destroy() {
        notificationCenter.removeObserver(this);
        if (firstUseConfigRequest != null) {
            apiManager.cancel(firstUseConfigRequest, this);
            firstUseConfigRequest = null;
        }
        reset();
    }
    
    /**
     * firstUseVersion and inFirstUse keep their values.
     */
    private void reset() {
        firstUseSkScreens = null;
        isReady = false;
        gottenTOSConfirmation = false;
        nextScreenIndex = 0;
    }

    public void launch() {
        inFirstUse = true;
        prepareForOnlineFlow();
    }
    
    public void prepareForOnlineFlow() {
        // With neither an account nor a country or region, nothing starts and no notification is
        // posted.
        if (userAccountDataSource.hasAccount()) {
        // Already have an account. Go straight to first stage of First Use
            fetchFirstUseConfig();
        } else if (userAccountDataSource.hasCountryOrRegion()) {
        // Create a guest account. Fetch first use config only after the create guest succeeded
            notificationCenter.addObserver(this, "CreateGuestRequestSuccess");
            // The observer is registered before the request starts, so the success notification
            // finds this controller listening; onNotification then starts the fetch.
            userAccountDataSource.createGuest(1);
        }
    }
    
    public void fetchFirstUseConfig() {
        // We already have config. No need to fetch.
        if (firstUseSkScreens != null) {
            // Posted synchronously here, so listeners must be registered before this method is
            // called.
            notificationCenter.notifyEvent(FIRST_USE_CONTROLLER_READY);
        }
        // We don't have config, fetch it.
        else {
            // A fetch already in flight is not duplicated; its response will post the
            // notification.
            if (firstUseConfigRequest == null) {
                firstUseConfigRequest = new SKAPI.FirstUseConfigRequestV3();
                apiManager.fetch(firstUseConfigRequest, this);
            }
        }
    }
    
    public boolean gotoNextScreen() {
        return gotoNextScreen(false);
    }
    
    /**
     * Returns true when it navigated or finished first use, and false when there is no current
     * activity or navigation failed. Passing true skips any remaining screens and the terms screen
     * and ends first use with the user-login reason.
     */
    public boolean gotoNextScreen(boolean shouldFinishFirstUse) {
        boolean result = false;
        BaseActivity currentActivity = appActivityManager.getCurrentActivity();
        if (currentActivity != null) {
            ArrayList<String> screensToUse = null;
            // Once first use is marked completed the config list is ignored, so the call falls
            // through to finishing.
            if (!appPreferences.isFirstUseCompleted()) {
                screensToUse = firstUseSkScreens;
            }
            // Example: with three URLs and the index at 3, this branch is skipped and the terms or
            // finish branches are tried.
            if (screensToUse != null && nextScreenIndex < screensToUse.size() && !shouldFinishFirstUse) {
                String nextUrl = screensToUse.get(nextScreenIndex);
                // Advanced before navigating; each failure path below steps it back.
                nextScreenIndex++;
                PageIdentifierV2 pageId = translateSkUrlToPageId(nextUrl);
                // A URL that does not translate to a page is passed over: the index stays
                // advanced, nothing navigates and false is returned.
                if (pageId != null) {
                    Class<? extends AppScreen> nextUrlScreenClass = ScreenInfo.getInstance().classForKey(pageId.getScreenKey());
                    // Users who are not logged in skip the invite screen by recursing to the
                    // following URL; if that call returns false, this level steps back its own
                    // increment.
                    if (!userAccountDataSource.isLoggedInCheck() &&
                            nextUrlScreenClass != null &&
                            nextUrlScreenClass.equals(FirstUseV2InviteScreen.class)) {
                        if (!gotoNextScreen()) {
                            nextScreenIndex--;
                        } else {
                            result = true;
                        }
                    }
                    else {
                        if (!currentActivity.goToScreenForPageIdentifierV2(pageId))
                            nextScreenIndex--;
                        else {
                            result = true;
                        }
                    }
                }
            } else if (userAccountDataSource.getCountryId().intValue() == 58 &&
                       (!userAccountDataSource.isLoggedInCheck() || shouldAlwaysShowTOS()) &&
                       !gottenTOSConfirmation &&
                       !appPreferences.isFirstUseCompleted() &&
                       !shouldFinishFirstUse) {
                // Set before navigating, so even a failed navigation does not offer the terms
                // screen again.
                gottenTOSConfirmation = true;
                PageIdentifierV2 pageId = new PageIdentifierV2(currentActivity.getClass(),
                                                           TermsOfServiceConfirmationScreen.class, null);
                result = currentActivity.goToScreenForPageIdentifierV2(pageId);
            } else {
                 // Reached when the list is done, missing or ignored, or when the caller forced
                 // the end; the reason decides whether a saved web registration is submitted.
                 finishFirstUse(shouldFinishFirstUse ? FirstUseEndReason.FirstUseEndReasonUserLogin : FirstUseEndReason.FirstUseEndReasonAllScreensShown);
                 result = true;
            }
        }
        return result;
    }
    
    private boolean shouldAlwaysShowTOS() {
        boolean result = firstUseVersion >= 4;
        return result;
    }
    
    private enum FirstUseEndReason {
        FirstUseEndReasonAllScreensShown,
        FirstUseEndReasonUserLogin
    };
    
    private void finishFirstUse(FirstUseEndReason firstUseEndreason) {
        inFirstUse = false;
        // Completion is recorded before navigating home, so isFirstUseAndUpgradeCompleted and
        // later gotoNextScreen calls already see first use as done.
        appPreferences.setFirstUseCompleted(true);
        CrashlyticsWrapper crashlytics = CrashlyticsWrapper.getInstance();
        crashlytics.maybeStart();
        if (firstUseEndreason == FirstUseEndReason.FirstUseEndReasonAllScreensShown) {
            // Only the all-screens-shown ending submits a saved web registration code; it is
            // cleared from preferences before submitting, so a repeat finish finds none.
            String webRegCode = appPreferences.getMelmetroWebRegistrationId();
            if (webRegCode != null) {
                appPreferences.clearMelmetroWebRegistrationId();
                userAccountDataSource.submitWebRegistration(webRegCode);
            }
        }
        BaseActivity currentActivity = appActivityManager.getCurrentActivity();
        PageIdentifierV2 pageIdentifierV2 = new PageIdentifierV2(HomeActivity.class, null, null);
        currentActivity.goToScreenForPageIdentifierV2(pageIdentifierV2);
        // FIRST_USE_SCREENS_FINISHED is posted before FIRST_USE_COMPLETED, and both after home
        // navigation has been requested.
        notificationCenter.notifyEvent(FIRST_USE_SCREENS_FINISHED);
        Logger.getInstance().i(Area.APP_LAUNCH.getValue(), "FirstUseController: FIRED FIRST USE COMPLETE NOTIFICATION" );

        notificationCenter.notifyEvent(FIRST_USE_COMPLETED);
        notificationCenter.removeObserver(this);
    }
    
    /**
     * Turns a URL whose key is "screen" into a page inside FirstUseActivity, taking the screen key
     * from the second path segment and the parameters from UriUtils.paramMap. Returns null when
     * the key differs, there are fewer than two path segments or the screen key is unknown.
     */
    private PageIdentifierV2 translateSkUrlToPageId(String skUrl) {
        PageIdentifierV2 pageIdentifier = null;
        Uri uri = Uri.parse(skUrl);
        String urlKey = URLDispatcher.getUriKey(uri);
        if ("screen".equals(urlKey)) {
            List<String> urlPathComponents = uri.getPathSegments();
            if (urlPathComponents.size() > 1) {
                String type = urlPathComponents.get(0);
                String screenKey = urlPathComponents.get(1);
                Map<String, String> params = UriUtils.paramMap(skUrl);
                Class<? extends AppScreen> screenClazz = ScreenInfo.getInstance().classForKey(screenKey);
                if (screenClazz != null) {
                    pageIdentifier = new PageIdentifierV2(FirstUseActivity.class, screenClazz, params);
                }
            }
        }
        return pageIdentifier;
    }

    @Override
    public void onNotification(String event, HashMap<String, Object> params) {
        // Guest creation success is the only event that starts the config fetch.
        if (event.equals("CreateGuestRequestSuccess")) {
            fetchFirstUseConfig();
        }
    }

    @Override
    public void receivedResponse(IAPIObject request, DataResponse response) {
        // Responses to any other request are ignored.
        if (request == firstUseConfigRequest) {
            if (response.success) {
                SKAPI.FirstUseConfigResponseV3 resp = (SKAPI.FirstUseConfigResponseV3)response.responseData;
                // The list is taken as given; a null list still marks the controller ready, and
                // gotoNextScreen then goes to the terms or finish branch.
                firstUseSkScreens = resp.firstUseScreens;
                firstUseVersion = resp.firstUseVersion;
                isReady = true;
                notificationCenter.notifyEvent(FIRST_USE_CONTROLLER_READY);
            } else {
                String errorMsg = userAccountDataSource.getErrorMessage(response);
                HashMap<String, Object> notificationParams = new HashMap<String, Object>();
                notificationParams.put("ErrorMsg", errorMsg);
                notificationCenter.notifyEvent(FIRST_USE_CONTROLLER_FETCH_FAILED, notificationParams);
            }
            // Cleared on both outcomes, so a later fetchFirstUseConfig can retry after a failure.
            firstUseConfigRequest = null;
        }        
    }

    /**
     * True between launch and finishFirstUse; the invite screen uses it to choose how back
     * behaves.
     */
    public boolean isInFirstUse() {
        return inFirstUse;
    }

    /** First use (with the upgrade screens its config lists) is done and no such flow is running. */
    public boolean isFirstUseAndUpgradeCompleted() {
        return appPreferences.isFirstUseCompleted() && !inFirstUse;
    }
    

    /**
     * Only receivedResponse is used; nothing happens here.
     */
    @Override
    public void completedResponse(IAPIObject request, DataResponse response) {
    }
}
