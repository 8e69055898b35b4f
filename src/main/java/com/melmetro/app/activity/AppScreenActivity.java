/*
 * Hosts every app screen as a fragment in one container view and runs navigation as a stack of
 * named contexts, each holding its own stack of screens, with tab contexts kept apart in a map
 * alongside a current tab. Requests by screen class or by sk url are turned into a PageIdentifier,
 * resolved to a context, and then either pop back to a matching screen already in that context or
 * create and push a new one. Animation listeners finish the fragment transactions once the
 * animations end. A changing-screens flag and a click-absorbing view block further navigation
 * until the transition completes. After each finished transition it shows at most one queued
 * overlay, first preloading its images, and it calls back the API response once that response's
 * overlays are all done; it also starts registration flows and reacts to notification-center
 * events.
 */
package com.melmetro.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.melmetro.app.R;
import com.melmetro.app.animation.ScreenTransitionAnimations;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.application.AppLaunchController;
import com.melmetro.app.application.AppLaunchState;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.IAppActivity;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.flags.SKFlags;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.controllers.FBConnectController;
import com.melmetro.app.controllers.PhoneVerificationController;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICommonHandlerCallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.launch.AppLaunchScreen;
import com.melmetro.app.launch.FirstUseController;
import com.melmetro.app.leftnav.SlidingNavigationBar;
import location.LocationMapScreen;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.lookbooks.HorizontalLookbookScreen;
import com.melmetro.app.lookbooks.LookbookScreen;
import com.melmetro.app.overlays.GlobalOverlayController;
import com.melmetro.app.overlays.IOverlayController;
import com.melmetro.app.overlays.IOverlayListener;
import com.melmetro.app.overlays.SKOverlay;
import com.melmetro.app.registration.GooglePlusConnectController;
import com.melmetro.app.registration.IRegistrationAndLoginFlow;
import com.melmetro.app.registration.SelectLoginFlowScreen;
import com.melmetro.app.account.UserAccountDataSource;
import com.melmetro.app.registration.UserEmailRegistrationAndLoginFlow;
import com.melmetro.app.registration.UserFBRegistrationAndLoginFlow;
import com.melmetro.app.registration.UserGooglePlusRegistrationAndLoginFlow;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.screens.ScreenInfo;
import com.melmetro.app.store.StoreDetailsScreen;
import com.melmetro.app.store.StoreFeedScreen;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.url.UriUtils;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.IPreloader;
import com.melmetro.app.util.ImagePreloader;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.TypeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2;
import com.melmetro.app.fetchers.api.skapi.ClientAppUIFlags;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;

/**
 * Implements IPreloader.ICallback so the image preloaders built for overlay specs report back
 * here, and INotificationObserver so the events registered in onCreate arrive in onNotification.
 */
public class AppScreenActivity extends FragmentActivity implements IAppActivity, IPreloader.ICallback, INotificationObserver {
    
    private static final String LOG_TAG = AppScreenActivity.class.getSimpleName();
    
    /**
     * Key in the args map of every CONTEXT_REMOVED_EVENT; its value is the name of the context
     * that was just removed.
     */
    public static final String CONTEXT_NAME_KEY = "CONTEXT_NAME_KEY";
    /**
     * Posted through the notification center each time a regular or tab context is dropped,
     * whether by clearing all contexts, popping contexts above a target, or removing a context's
     * last screen.
     */
    public static final String CONTEXT_REMOVED_EVENT = "CONTEXT_REMOVED_EVENT";
    private static final boolean DEBUG_SHOW_SCREEN_NAMES_DURING_TRANSITIONS = false;
    /**
     * Returned by getIndexOfContext when no context has the name. Integer.MIN_VALUE can never
     * equal a list index, so callers compare against it directly.
     */
    private static final int NOT_FOUND_CONTEXT_INDEX = Integer.MIN_VALUE;
    /**
     * Returned by getIndexOfContext for a tab context. Because it is -1, passing it to
     * popAllContextsAfterIndex pops every regular context, and clearContext's index >= 0 test
     * leaves tab contexts out.
     */
    private static final int TAB_CONTEXT_INDEX = -1;
    
    private static final boolean DEBUG_OVERLAYS = false;
    
    public ScreenGlobals screenGlobals;
    private APIManager apiManager;
    private NotificationCenter notificationCenter;
    private AppActivityManager appActivityManager;
    private AppLaunchController appLaunchController;
    private URLDispatcher urlDispatcher;
    private ClientFlagsManager clientFlagsManager;
    
    /**
     * Stack of regular contexts; the last element is the top. While it is non-empty, topContext
     * returns its last element ahead of any tab.
     */
    private ArrayList<AppScreenContext> contexts;
    /**
     * Tab contexts keyed by tab context name. A non-empty map is what isDisplayingTabs,
     * parseContext and translatedPageIdentifier treat as tabs being shown.
     */
    private HashMap<String, AppScreenContext> tabContexts;
    /**
     * Display order of the tabs. setTabBarOrder can rebuild it apart from the map, so the two may
     * hold different sets of tabs.
     */
    private ArrayList<TabBarItem> tabContextOrder;
    /**
     * Name of the tab that topContext falls back to when there are no regular contexts; "main" is
     * mapped to this name while tabs exist.
     */
    private String currentTabContextName;
    /**
     * Main-thread handler used to post transition completion, delayed overlay wakeups,
     * auth-failure re-posts and the post-resume jump. It is created near the end of onCreate, and
     * onDestroy removes everything still queued on it.
     */
    private Handler handler = null;
    /**
     * Click-absorbing view laid over the main view; shown by setChangingScreens and hidden by
     * clearChangingScreens.
     */
    private View noClickLayout = null;
    /**
     * True from setChangingScreens until clearChangingScreens. The navigation entry points return
     * null or do nothing while it is set. It is cleared when a transition ends, when no transition
     * was started, or when an animation listener finds a weak reference gone.
     */
    private boolean isChangingScreens = false;
    /**
     * Set after the first pass of maybeHandlePnsOrLaunchScreenSkLink in which the top screen does
     * not block push handling, whichever branch ran, so the client-flag launch link is tried on
     * that first pass only.
     */
    private boolean handledLaunchSkLink = false;
    
    public UiLifecycleHelper uiLifecycleHelper;

    private SlidingNavigationBar leftNavigation;
    private FirstUseController firstUseController;
    /**
     * The pending re-post of the auth failure event, kept so that handleAuthFailureRegistration
     * can remove it from the handler before scheduling another.
     */
    private Runnable authFailureRunnable = null;

    /**
     * Created on demand by initOverlays; it is the controller for specs that target the global
     * page identifier.
     */
    private GlobalOverlayController globalOverlayController = null;

    /**
     * Queue of pending overlay specs in insertion order; getNextPendingOverlaySpec scans it from
     * the front.
     */
    private ArrayList<OverlaySpec> overlaySpecs = new ArrayList<OverlaySpec>();
    /**
     * Per-spec state (preloader, chosen controller, built overlay, response and callback,
     * listeners). enqueueOverlaySpec adds an entry to the queue and this map together, and
     * removeStateForOverlaySpec removes it from both together.
     */
    private HashMap<OverlaySpec, OverlaySpecState> overlaySpecStateBySpec =
        new HashMap<OverlaySpec, OverlaySpecState>();
    /**
     * The single delayed wakeup for start-delayed overlays; while it is non-null, no second wakeup
     * is posted.
     */
    private OverlayDelayRunnable overlayDelayRunnable;
    /**
     * Re-entrancy guard for showNextOverlay, because controller and response callbacks run inside
     * it can lead back to showNextOverlay.
     */
    private boolean showingNextOverlay = false;
    
    /**
     * The registration flow in progress, if any. goToRegistration and the goTo*Registration
     * methods do nothing while it is non-null, so only one flow runs at a time.
     */
    private IRegistrationAndLoginFlow currentFlow;
    private UserAccountDataSource userAccountDataSource;
    private FBConnectController fbConnectController;
    private GooglePlusConnectController googlePlusConnectController;
    /**
     * Set when a registration flow starts with the left nav open; the following
     * LEFT_NAV_CLOSE_EVENT then skips screenDidShow on the top screen and clears the flag.
     */
    private boolean disableTopScreenShowForRegistration;
    /**
     * Set by handleSuccessfulOnlineWalkin when this activity must first come to the front;
     * onPostResume posts it once and clears it.
     */
    private Runnable postResumeRunnable; 
    /**
     * Created on the first addActivityResultListener call, so it may be null until then.
     */
    ArrayList<IActivityResultListener> resultListeners; 
    private PhoneVerificationController phoneVerificationController;

    private SKFlags appFlags;

    /**
     * Builds the activity from the application's shared objects, registers for notifications,
     * records the launch intent, and attaches an AppLaunchScreen as the single screen of a "main"
     * context. The order matters: the content view must exist before the navigation bar and the
     * fragment are added, and noClickLayout must be set before any transition calls
     * setChangingScreens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // call this with no saved state so fragments are not restored automatically;
        // we always start over with our top fragment. 
        super.onCreate(null);
        
        // enable hardware acceleration on every version except API 14
        if (Build.VERSION.SDK_INT != 14) {
            // The window flag is set for every API level except 14, before the content view is
            // set.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, 
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
              
        // Collaborators are taken from the application object, so every instance of this activity
        // works on the same shared managers.
        SKApp app = (SKApp) getApplication();
        appActivityManager = app.appActivityManager;
        
        screenGlobals = app.screenGlobals;
        appLaunchController = app.appLaunchController;
        userAccountDataSource = app.userAccountDataSource;
        firstUseController = app.firstUseController;
        notificationCenter = app.notificationCenter;
        apiManager = app.apiManager;
        fbConnectController = app.fbConnectController;
        googlePlusConnectController = app.googlePlusController;
        phoneVerificationController = app.phoneVerificationController;
        // Authentication failures reported through the notification center lead to
        // handleAuthFailureRegistration.
        notificationCenter.addObserver(this, "APIManagerAuthenticationFailedEvent");

        this.appFlags = SKFlags.getInstance();
        
        clientFlagsManager = app.clientFlagsManager;
        urlDispatcher = app.urlDispatcherFactory.dispatcher();
        
        if (app.debugMode()) {
            androidx.fragment.app.FragmentManager.enableDebugLogging(true);
        }

        // init with no callback. We only care about some of functions on uiLifecycleHelper.
        uiLifecycleHelper = new UiLifecycleHelper(this, new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
            }
        });
        // The helper is given the real saved state even though super.onCreate received null; its
        // onResume, onPause and onDestroy are forwarded from this activity's matching callbacks.
        uiLifecycleHelper.onCreate(savedInstanceState);


        // register the activity with activity manager 
        appActivityManager.setAppScreenActivity(this);

        // extract app state from an intent, if present
        Intent intent = getIntent();
        // The launch controller records push and uri data from the intent;
        // maybeHandlePnsOrLaunchScreenSkLink later uses it on resume, and maybeCancelAlarm cancels
        // the alarm for any local notification id it holds.
        appLaunchController.onNewIntent(intent);
        maybeCancelAlarm();

        setContentView(R.layout.main_activity);
        
        // drop the window background
        getWindow().setBackgroundDrawable(null);
        
        // Left navigation drawer; goToScreenForPageIdentifier and goToScreens refuse to navigate
        // while its isToggling is true.
        leftNavigation = new SlidingNavigationBar(this,
                0,
                app.navigationBarDataSource, 
                app.notificationCenter,
                app.profileInfo,
                app.imageManager,
                app.profilePoints,
                app.rewardsDataController,
                app.userAcct,
                app.logger,
                app.badgeManager,
                app.redeemedRewardsDatasource,
                app.urlDispatcherFactory.dispatcher());
        // Open and close events drive the top screen's hide and show callbacks, and the UI flags
        // event rebuilds the tabs, all in onNotification.
        notificationCenter.addObserver(this, "LEFT_NAV_OPEN_EVENT");
        notificationCenter.addObserver(this, "LEFT_NAV_CLOSE_EVENT");
        notificationCenter.addObserver(this, "ClientAppUIFlagsUpdated");

        // These start empty; until setTabBarItems runs, the only context is the "main" one added
        // below.
        contexts = new ArrayList<AppScreenContext>();
        tabContexts = new HashMap<String, AppScreenContext>();
        tabContextOrder = new ArrayList<TabBarItem>();

        // start with a main context holding the launch screen
        Map<String, String> params = new HashMap<String, String>();
        // The launch screen is built directly rather than through createScreen, so it gets its
        // identifier and globals from setupScreen but setHasOptionsMenu is not called on it.
        AppLaunchScreen screen = new AppLaunchScreen();
        
        final String contextName = "main";
        PageIdentifier pageId = new PageIdentifier(contextName, screen.getClass(), params);
        setupScreen(screen, pageId);

        // A regular context named "main"; parseContext and translatedPageIdentifier stop using
        // this name literally once tabs exist.
        final AppScreenContext screenContext = new AppScreenContext(contextName, screen);
        contexts.add(screenContext);
        // The intent extras become the launch screen's fragment arguments.
        screen.setArguments(intent.getExtras());
        app.onAppScreenActivityCreated(this);
        
        final FragmentManager fragmentMgr = getSupportFragmentManager();
        // Committing and then executing pending transactions attaches the launch screen before
        // onCreate returns, so topScreen() already has a view when onResume runs.
        fragmentMgr.beginTransaction()
            .add(R.id.main_view, screen)
            .commitAllowingStateLoss();
        fragmentMgr.executePendingTransactions();
        
        // Posted work must run on the main thread because every callback posted here changes
        // fragments or views.
        handler = new Handler();
        
        // this view is shown over the main view while we are transitioning from one
        // screen to the next. It intercepts clicks so that users can't click on the
        // screen we're about to leave before the transition completes. 
        noClickLayout = findViewById(R.id.click_absorber);
        // Giving the view a click listener makes it clickable, so while it is visible it consumes
        // touches meant for the screens underneath.
        noClickLayout.setOnClickListener(new NoClickOnClickListener());
    }
    
    /**
     * Does nothing on purpose; its only job is to make the absorber view take clicks.
     */
    private static class NoClickOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // don't do anything! We just eat the click. 
        }
        
    }
    
    /**
     * setIntent replaces the stored intent so later getIntent calls see this one. The pushed or
     * linked screen itself is handled on the next onResume through
     * maybeHandlePnsOrLaunchScreenSkLink.
     */
    @Override
    public void onNewIntent (Intent intent){
        super.onNewIntent(intent);
        appLaunchController.onNewIntent(intent);
        setIntent(intent);
        maybeCancelAlarm();
    }
    
    /**
     * Handles at most one launch action per call, in this order: a pending push (with an alert
     * sound when one was dispatched), otherwise the first uri of the launch state, otherwise, only
     * on the first unblocked pass, the launch-screen sk link from the client flags. Nothing runs
     * while the top screen sets shouldBlockPns. It is called from onResume and at the end of each
     * completed non-intermediate forward transition, so a blocked action is retried once a screen
     * that allows it reaches the top.
     */
    private void maybeHandlePnsOrLaunchScreenSkLink() {
        final AppScreenContext topContext = topContext();
        final AppScreen targetScreen = topContext.topScreen();
        AppLaunchState appLaunchState = appLaunchController.getLaunchState();

        if (targetScreen != null && !targetScreen.shouldBlockPns) {
            if (appLaunchController != null && appLaunchController.dispatchPendingPush()) {
                if (screenGlobals.soundManager != null) {
                    screenGlobals.soundManager.play(this, R.raw.modern_alert);
                }
            } else if (appLaunchState.getFirstUri() != null) {
                // The stored uri is decoded before dispatch, so percent-escapes in it reach the
                // dispatcher as plain characters.
                URLDispatcher dispatcher = screenGlobals.urlDispatcherFactory.dispatcher();
                dispatcher.dispatchURL(Uri.decode(appLaunchState.getFirstUri().toString()));
                // Resetting the launch state keeps the same uri from being dispatched again on the
                // next resume or transition.
                appLaunchState.reset();
            } else if (!handledLaunchSkLink &&
                       clientFlagsManager != null &&
                       clientFlagsManager.clientFlags != null) {
                String launchSkLink = clientFlagsManager.clientFlags.launchScreenSkLink;
                if (launchSkLink != null) {
                    // A link that is not a valid screen url yields null, and then nothing is
                    // pushed.
                    PageIdentifier pageId = pageIdentifierForUrl(launchSkLink);
                    if (pageId != null) {
                        goToScreenForPageIdentifier(pageId, null, true, null, false);
                    }
                }
            }
            // Set after any branch, so once one unblocked pass has run, a launch link that appears
            // later in the client flags is never used.
            handledLaunchSkLink = true;
        }
    }
    
    /**
     * Cancels the scheduled alarm whose id came from the launch intent, so that alarm does not
     * fire after the app has been opened.
     */
    private void maybeCancelAlarm() {
        String alarmId = appLaunchController.getLocalNotificationId();
        if (alarmId != null) {
            screenGlobals.alarmScheduler.cancelAlarm(alarmId);
        }
    }

    /**
     * Tears down in dependency order: overlay state first (destroying preloaders and dropping
     * response callbacks), then the global overlay controller, then every context with its
     * fragments and removal events. Only then does it remove queued handler work, so posted
     * animation ends, overlay wakeups and auth re-posts cannot run on a dead activity.
     */
    @Override
    public void onDestroy() {
        SKApp app = (SKApp) getApplication();

        if (this.overlaySpecs != null) {
            this.overlaySpecs.clear();
        }

        if (this.overlaySpecStateBySpec != null) {
            for (OverlaySpecState state : this.overlaySpecStateBySpec.values()) {
                state.destroy();
            }
            this.overlaySpecStateBySpec.clear();
        }

        if (this.globalOverlayController != null) {
            this.globalOverlayController.destroy();
            this.globalOverlayController = null;
        }
        
        // Posts CONTEXT_REMOVED_EVENT for every context, so observers holding per-context data can
        // release it.
        clearAllContexts();
        
        // A null token removes every pending callback and message on this handler.
        this.handler.removeCallbacksAndMessages(null);
        this.appActivityManager.setAppScreenActivity(null);
        app.onAppScreenActivityDestroyed();
        this.notificationCenter.removeObserver(this);
        screenGlobals.alertFactory.clearAlerts(this);
        leftNavigation.destroy();
        super.onDestroy();
        uiLifecycleHelper.onDestroy();
    }
    
    /**
     * Regular contexts are cleared before tabs, so removal events arrive for the stacked contexts
     * first.
     */
    private void clearAllContexts() {
        clearAllRegularContexts();
        clearAllTabContexts();
        
    }
    
    /**
     * Walks from the top context down, removing each context's fragments synchronously before
     * posting its removal event. For contexts [main, Anon0] the events name Anon0 and then main.
     */
    private void clearAllRegularContexts() {
        if (contexts != null && contexts.size() > 0) {
            for (int i = contexts.size() - 1; i >= 0; i--) {
                AppScreenContext context = contexts.get(i);
                removeScreensFromContext(context);
                
                context = contexts.remove(i);
                HashMap<String, Object> args = new HashMap<String, Object>();
                args.put(AppScreenActivity.CONTEXT_NAME_KEY, context.name);
                notificationCenter.notifyEvent(AppScreenActivity.CONTEXT_REMOVED_EVENT, args);
            }
            contexts.clear();
        }
    }
    
    private void clearAllTabContexts() {
        if (tabContexts != null && tabContexts.size() > 0) {
            // The names are copied first because removing entries from the map while iterating its
            // key set would throw ConcurrentModificationException.
            HashSet<String> tabContextNames = new HashSet<String>(tabContexts.keySet());
            
            for (String tabContextName: tabContextNames) {
                AppScreenContext tabContext = tabContexts.get(tabContextName);
                removeScreensFromContext(tabContext);
                tabContexts.remove(tabContextName);
                HashMap<String, Object> args = new HashMap<String, Object>();
                args.put(AppScreenActivity.CONTEXT_NAME_KEY, tabContextName);
                notificationCenter.notifyEvent(AppScreenActivity.CONTEXT_REMOVED_EVENT, args);
            }
            tabContexts.clear();
            tabContextOrder.clear();
        }
    }
    
    /**
     * Removes every fragment of the context in one transaction and executes it at once, so the
     * fragments are gone before the context's list is emptied and before its removal event is
     * posted.
     */
    private void removeScreensFromContext(AppScreenContext context) {
        FragmentManager fragmentMgr = getSupportFragmentManager();
        FragmentTransaction t = fragmentMgr.beginTransaction();
        for(AppScreen screen : context.screens) {
            t.remove(screen);
        }
        t.commitAllowingStateLoss();
        fragmentMgr.executePendingTransactions();
        context.removeAllScreens();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Ends the logger's session on every stop; screen callbacks are handled in onPause and
     * onResume instead.
     */
    @Override
    protected void onStop() {
        if (screenGlobals != null && screenGlobals.logger != null) {
            screenGlobals.logger.onEndSession(this);    
        }
        
        super.onStop();
    }

    /**
     * The activity manager learns about the start before the top screen gets screenWillShow and
     * screenDidShow(null), mirroring the hide calls in onPause. Launch actions run last, after
     * super.onResume, so a dispatched screen is pushed on a resumed activity.
     */
    @Override
    protected void onResume() {
        appActivityManager.onActivityStarted(this);
        
        final AppScreen topScreen = topScreen();
        if (topScreen != null) {
            topScreen.screenWillShow();
            topScreen.screenDidShow(null);
        }
        super.onResume();
        uiLifecycleHelper.onResume();
        maybeHandlePnsOrLaunchScreenSkLink();
    }
    
    /**
     * Gives the top screen both hide callbacks at once, since there is no animation when the
     * activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        
        appActivityManager.onActivityStopped(this);

        final AppScreen topScreen = topScreen();
        if (topScreen != null) {
            topScreen.screenWillHide();
            topScreen.screenDidHide();
        }
        super.onPause();
        uiLifecycleHelper.onPause();
    }

    /**
     * Parses an sk url into a PageIdentifier. The dispatcher's key for the url must be "screen";
     * the first path segment is the context and the second is the screen key, and any further
     * segments are ignored. Query parameters become the params. For a path of /store/feed with a
     * query of location_id=5, the context is "store", the key is "feed", and the params map
     * location_id to "5". It returns null for a wrong key, fewer than two segments, or an unknown
     * screen key.
     */
    public PageIdentifier pageIdentifierForUrl(final String urlString) {
        PageIdentifier identifier = null;
        final Uri uri = Uri.parse(urlString);
        final String urlKey = URLDispatcher.getUriKey(uri);

        if (!"screen".equals(urlKey)) {
            // the host must be 'screen'
            Log.e(LOG_TAG, "host of url must be 'screen'.");
            return identifier;
        }

        final List<String> urlPathComponents = uri.getPathSegments();
        final Map<String, String> params = UriUtils.paramMap(urlString);
        if (urlPathComponents.size() <= 1) {
            // We need at least the context path component and the screen name path component
            Log.e(LOG_TAG, "Need at least two path components (/context/screen).");
            return identifier;
        }

        final String contextName = urlPathComponents.get(0);
        final String screenKey = urlPathComponents.get(1);
        Class<? extends AppScreen> clazz = null;
        // These two keys leave the class null while keeping the key, so the identifiers built from
        // overlay targets can be compared against the fixed global and top-screen controller
        // identifiers.
        if (screenKey.equals("__global")
                || screenKey.equals("__top")) {
            // Handle special page identifiers "__global" and "__top".  These are used by overlay
            // controllers to target overlays.
            clazz = null;
        } else {
            clazz = ScreenInfo.getInstance().classForKey(screenKey);
            if (clazz == null) {
                Log.e(LOG_TAG, "Could not find class for: " + screenKey);
                return identifier;
            }
        }

        // The parsed identifier still passes through the same context and screen substitutions as
        // class-based navigation.
        identifier = translatedPageIdentifier(contextName, clazz, params, screenKey);
        return identifier;
    }
    
    /**
     * Applies substitutions before navigation: "main" becomes the current tab while tabs are
     * shown, a lookbook with use_horizontal_screen true becomes the horizontal lookbook, and the
     * store feed and store details screens swap according to whether the feature flag and the
     * client flag are both on. The key is looked up again only when the class changes; otherwise
     * the passed key, which goToScreen passes as null, is kept.
     */
    public PageIdentifier translatedPageIdentifier(String contextName, Class clazz, Map<String, String> params, String screenKey) {
        
      // the main context maps to the current tab while tabs are shown
        if (isDisplayingTabs() && contextName.equals("main")) {
            contextName = getCurrentTabContextName();
        }
        
      // lookbook and store screen substitutions
      if (clazz == LookbookScreen.class) {
          // TypeUtils.isTrue decides how the parameter's string is read; a missing parameter keeps
          // the vertical lookbook.
          final boolean useHorizontalScreen = TypeUtils.isTrue(params.get("use_horizontal_screen"));
          if (useHorizontalScreen) {
              clazz = HorizontalLookbookScreen.class;
              screenKey = ScreenInfo.getInstance().keyForClass(clazz);
          }
      } else if (clazz == StoreFeedScreen.class && 
              this.appFlags.isFlagEnabled("FEATURE_FLAG_STORE_DETAILS") && clientFlagsManager.clientFlags.useStoreDetailsScreen) {
          // Store feed requests are upgraded to store details only when both the local feature
          // flag and the server-side client flag allow it.
          clazz = StoreDetailsScreen.class;
          screenKey = ScreenInfo.getInstance().keyForClass(clazz);
      } else if (clazz == StoreDetailsScreen.class && 
              (!this.appFlags.isFlagEnabled("FEATURE_FLAG_STORE_DETAILS") || !clientFlagsManager.clientFlags.useStoreDetailsScreen)) {
          // The reverse case: a store details request falls back to the store feed when either
          // flag is off, so a url naming details still works when details are disabled.
          clazz = StoreFeedScreen.class;
          screenKey = ScreenInfo.getInstance().keyForClass(clazz);
      }
      
      // The constructor is chosen by whether a key is known; class-based navigation without
      // substitution uses the three-argument form.
      if (screenKey == null) {
          return new PageIdentifier(contextName, clazz, params);
      } else {
          return new PageIdentifier(contextName, clazz, params, screenKey);
      }
    }
    
    /**
     * Tabs count as shown as soon as setTabBarItems has filled the map, even before any tab screen
     * is visible.
     */
    public boolean isDisplayingTabs() {
        return tabContexts != null && tabContexts.size() > 0;
    }

    /**
     * Replaces all navigation state with one tab context per item. Every regular context,
     * including the launch "main" context, is cleared first. Each tab gets a root screen, and
     * every tab except the default one has its root added and hidden. The default tab is then
     * emptied and given a fresh root through setRootScreenForTopContext, which is what becomes
     * visible.
     */
    private void setTabBarItems(ArrayList<TabBarItem> tabBarItems) {
        clearAllContexts();
        for (TabBarItem tabBarItem: tabBarItems) {
            PageIdentifier pageIdentifier = new PageIdentifier(tabBarItem.tabContextName, tabBarItem.rootClass, null);
            AppScreen rootScreen = createScreen(pageIdentifier);
            assert rootScreen != null;
            AppScreenContext tabContext = new AppScreenContext(tabBarItem, rootScreen);
            tabContexts.put(tabBarItem.tabContextName, tabContext);
            tabContextOrder.add(tabBarItem);
        }
        
        // The default tab is "browse", or the first tab when there is no "browse" tab, unless the
        // override names a tab that actually exists. An override for a missing tab falls back to
        // that default.
        String defaultTabContextName = "browse";
        // For example, tabs [feed, rewards] with no valid override give feed, and tabs [feed,
        // browse] give browse.
        if (!tabContexts.containsKey(defaultTabContextName) && !tabContextOrder.isEmpty()) {
            defaultTabContextName = tabContextOrder.get(0).tabContextName;
        }
        // The override is read from the client UI flags and used only if it names a tab built
        // above.
        final ClientAppUIFlags clientAppUIFlags = clientFlagsManager.getClientAppUIFlags();
        if (clientAppUIFlags.defaultTabContextOverride != null
                && tabContexts.containsKey(clientAppUIFlags.defaultTabContextOverride)) {
            defaultTabContextName = clientAppUIFlags.defaultTabContextOverride;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction t = fragmentManager.beginTransaction();
        // Hidden roots are added in one transaction, so switching to a tab later only needs to
        // show its existing root.
        for (String tabContextName: tabContexts.keySet()) {
            if (!tabContextName.equals(defaultTabContextName)) {
                AppScreenContext tabContext = tabContexts.get(tabContextName);
                AppScreen rootScreen = tabContext.rootScreen();
                t.add(R.id.main_view, rootScreen);
                t.hide(rootScreen);
            }
        }
        t.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
        // The default tab's root from the loop was never added as a fragment; it is dropped here
        // so setRootScreenForTopContext can install a new one.
        tabContexts.get(defaultTabContextName).removeAllScreens();
        
        currentTabContextName = defaultTabContextName; 
        // currentTabContextName must be set first because, with no regular contexts left,
        // topContext resolves to this tab. Since the tab is empty, topScreen() is null and the
        // push skips its animation. While a transition is already in progress, the call does
        // nothing and the default tab stays without screens.
        setRootScreenForTopContext(tabContexts.get(defaultTabContextName).tabBarItem.rootClass, null);
    }
    
    /**
     * Returns the live list, so callers see later reorders.
     */
    public ArrayList<TabBarItem> getTabContextOrder() {
        return tabContextOrder;
    }

    /**
     * Rebuilds only the display order. Names without a tab context are skipped, and tabs left out
     * of the list vanish from the order but stay in the map and remain navigable.
     */
    public void setTabBarOrder(ArrayList<String> contextOrder) {
        tabContextOrder.clear();
        for (String tabContextName: contextOrder) {
            AppScreenContext tabContext = tabContexts.get(tabContextName);
            
            if (tabContext != null) {
                tabContextOrder.add(tabContext.tabBarItem);
            }
        }
    }
    
    /**
     * Regular contexts sit above the tabs: the last regular context wins, otherwise the current
     * tab. It returns null only when both are empty, as after clearAllContexts.
     */
    public AppScreenContext topContext() {
        final int numContexts = contexts.size();
        if (numContexts > 0) {
            return contexts.get(numContexts - 1);
        } else if (tabContexts.size() > 0) {
            return tabContexts.get(currentTabContextName);
        }
        
        return null;
    }

    /**
     * Without tabs this is the root of the first regular context, normally the "main" context.
     */
    public AppScreen mainScreen() {
        return tabContexts.isEmpty() ?
                contexts.get(0).rootScreen() : tabContexts.get(currentTabContextName).rootScreen();
    }

    /**
     * Null when there is no context at all.
     */
    public AppScreen topScreen() {
        final AppScreenContext context = topContext();
        return context != null ? context.topScreen() : null;
    }
    
    /**
     * Within a tab it only returns a screen of that same tab, and never crosses to another tab or
     * context. In a regular context whose only screen is on top, it falls back to the top screen
     * of the regular context below, or to the current tab's top screen when this is the only
     * regular context.
     */
    public AppScreen previousScreen() {
        AppScreenContext context = topContext();
        if (context != null) {
            if (isTabContext(context)) {
                if (context.screens.size() > 1) {
                    return context.previousScreen();
                }
            } else {
                AppScreen prevScreen = context.previousScreen();
                if (prevScreen == null) {
                    if (contexts.size() > 1) {
                        prevScreen = contexts.get(contexts.size() - 2).topScreen();
                    } else if (contexts.size() == 1 && tabContexts.size() > 0) {
                        prevScreen = tabContexts.get(currentTabContextName).topScreen();
                    }
                }
                return prevScreen;
            }
        }
        return null;
    }

    /**
     * The bottom screen of the top context, not of the app.
     */
    public AppScreen rootScreen() {
        final AppScreenContext context = topContext();
        return context != null ? context.rootScreen() : null;        
    }

    /**
     * Null when there are no contexts; goToScreen(clazz, params) passes this on, and parseContext
     * treats "top" the same way.
     */
    public String topContextName() {
        final AppScreenContext context = topContext();
        return context != null ? context.name : null;        
    }
    
    /**
     * Because setTabBarItems clears every context, this replaces the whole navigation state and
     * not just one root.
     */
    public void setRootScreenForApp() {
        // rebuilds the tabs, which resets the root screen for the whole app
        resetTabs();
        
    }
    
    /**
     * Returns the current tab name, which is null until tabs are set up, and not the literal
     * "main".
     */
    public String getMainContextName() {
        return currentTabContextName;
    }
    
    /**
     * Tabs are built only after first use and upgrade are done, so the first-use screens in the
     * "main" context are not torn down early.
     */
    public void setMainContext() {
        if(firstUseController.isFirstUseAndUpgradeCompleted()) {
            resetTabs();
        }
    }

    /**
     * Replaces every screen of the top context with a new instance of clazz. It returns null
     * without doing anything while a transition runs or when the screen cannot be created. The old
     * screens are popped (index -1 pops all), so the old top is among the screens to remove.
     * hideOldScreen is passed as false, so the end of the transition removes the old top instead
     * of hiding it, and it gets no didGoToScreen or screenDidHide.
     */
    @Override
    public AppScreen setRootScreenForTopContext(Class<? extends AppScreen> clazz, Map<String, String> params) {
        
        AppScreen targetScreen = null;
        
        if (isChangingScreens) {
            return null;
        }
        
        final AppScreenContext topContext = topContext();
        final PageIdentifier pageId = new PageIdentifier(topContext.name, clazz, params);
        targetScreen = createScreen(pageId);

        if (targetScreen != null) {
            setChangingScreens();

            AppScreen currentScreen = topScreen();
            // pop every screen of the top context
            ArrayList<AppScreen> screensToRemove = popAllScreensAfterIndex(topContext.screens, -1);
            // The new screen is added to the context's list before the push starts, so topScreen()
            // already returns it during the animation.
            topContext.screens.add(targetScreen);
            executePushScreen(targetScreen, topContext.name, currentScreen, topContext.name, screensToRemove, true, false, false);
        }
        
        return targetScreen;
    }

    /**
     * Sets the root screen of the top context from an sk url.
     * 
     * @param skUrl
     * @return the AppScreen created
     */
    public AppScreen setRootScreenForTopContext(String skUrl) {
        // Only the class and params of the parsed url are used; its context segment is ignored in
        // favour of the current top context.
        final PageIdentifier pageId = pageIdentifierForUrl(skUrl);
        return setRootScreenForTopContext(pageId.getScreenClass(), pageId.getParams());
    }
    
    
    /**
     * Switching to a tab goes to that tab's current top screen, so its stack is kept and the
     * request pops to an existing screen instead of creating one.
     */
    public AppScreen goToTabContext(String contextName) {
        return goToTabContext(contextName, true);
    }
    
    private AppScreen goToTabContext(String contextName, boolean animated) {
        AppScreenContext tabContext = tabContexts.get(contextName);
        if (contextName.equals("main")) {
            tabContext = tabContexts.get(currentTabContextName);
        }
        // Passes the tab's real name rather than "main". Because the top screen's own identifier
        // and params are used, the search in goToScreenForPageIdentifier finds it and pops to it.
        return goToScreen(tabContext.topScreen().getClass(), tabContext.topScreen().params, tabContext.name, animated, null);
    }

    /**
     * Stays in the current top context; with no contexts the name is null and the request is
     * dropped in goToScreenForPageIdentifier.
     */
    @Override
    public AppScreen goToScreen(Class<? extends AppScreen> clazz, Map<String, String> params) {
        return goToScreen(clazz, params, this.topContextName());
        
    }
    
    @Override
    public AppScreen goToScreen(Class<? extends AppScreen> clazz, Map<String, String> params, String context) {
       return goToScreen(clazz, params, context, null);
    }
    
    /**
     * "anon" is resolved by parseContext to a fresh name, so each call opens a new regular context
     * above the current one.
     */
    public AppScreen goToScreenWithAnonContext(Class<? extends AppScreen> clazz, Map<String, String> params) {
        return goToScreen(clazz, params, "anon");
    }
    
    /**
     * The result object reaches the target's screenDidShow only when the move pops back to an
     * existing screen; a push ignores it.
     */
    public AppScreen goToScreen(Class<? extends AppScreen> clazz, Map<String, String> params,
            String targetContextName, Object result) {
        return goToScreen(clazz, params, targetContextName, true, result);
    }
    
    /**
     * All class-based navigation ends here: the identifier is translated with no screen key and
     * then handed to the shared navigation routine.
     */
    private AppScreen goToScreen(Class<? extends AppScreen> clazz, Map<String, String> params,
            String targetContextName, boolean animated, Object result) {
        PageIdentifier targetPageId = translatedPageIdentifier(targetContextName, clazz, params, null);
        return goToScreenForPageIdentifier(targetPageId, result, animated, null, false);
    }
    
    /**
     * Pushes a sequence of screens in one step. Every url is parsed first, and any parse failure
     * aborts with no navigation. All but the last are pushed unanimated as intermediate states,
     * which skip lifecycle callbacks and overlays and end at once, so the changing flag is clear
     * for the next push. The last push animates from the screen that was on top before the batch.
     * For three urls A, B and C, A and B are placed silently and C animates in from the original
     * top screen.
     */
    public AppScreen goToScreens(ArrayList<String> skUrls) {
        if (skUrls.isEmpty()) {
            return null;
        }

        // Checked before parsing so that nothing is attempted while the drawer moves.
        if (leftNavigation.isToggling) {
            return null;
        }
        ArrayList<PageIdentifier> pageIds = new ArrayList<PageIdentifier>();

        for (String skUrl : skUrls) {
            PageIdentifier pageId = pageIdentifierForUrl(skUrl);
            if (pageId == null) {
                Log.e(AppScreenActivity.class.getName(), "Couldn't create pageID for skUrl: " + skUrl);
                return null;
            }
            pageIds.add(pageId);
        }
        
        AppScreen currentTop = topScreen();
        // Return values are not checked; a push refused here still lets the remaining urls
        // proceed.
        for(int i=0 ;i<pageIds.size() - 1; i++) {
            PageIdentifier pageId = pageIds.get(i);
            goToScreenForPageIdentifier(pageId, null, false, null, true);
        }
        PageIdentifier pageId = pageIds.get(pageIds.size() - 1);
        return goToScreenForPageIdentifier(pageId, null, true, currentTop, false);
    }

    /**
     * Core navigation routine. It resolves the target context, pops every regular context above
     * it, then pops within that context to a screen with an equal identifier if one exists, or
     * else creates the screen and pushes it (into a new context if none has the name). It returns
     * the target screen, or null when refused or when creation fails. Switching tabs pops the old
     * tab to its root and turns animation off. The changing flag stays set only if a transition
     * actually started.
     */
    private AppScreen goToScreenForPageIdentifier(PageIdentifier targetPageId, Object result,
            boolean animated, AppScreen overrideFromScreen, boolean intermediateState) {
        // only set once a transition has actually started, so that the
        // changing-screens flag can be cleared otherwise.
        boolean startedScreenChange = false; 
        
        // A second request during a transition is dropped, not queued.
        if (isChangingScreens) {
            return null;
        }
        
        if (leftNavigation.isToggling) {
            return null;
        }
        
        // The resolved name is written back into the caller's identifier, so later equality checks
        // and the pushed screen's identifier use the concrete context name.
        targetPageId.contextName = parseContext(targetPageId.contextName); 
        
        if (targetPageId.contextName == null) {
            return null;
        }
        // The flag is set before the drawer is closed and before any screen callbacks, so
        // callbacks that try to navigate are refused until this transition ends.
        setChangingScreens();
        
        // An open left nav is closed as part of navigating.
        if (isLeftNavShowing()) {
            leftNavigation.toggle(true);
        }
        AppScreen currentTopScreen = topScreen();
        String currentContextName = topContextName();
        // Lets goToScreens animate the last push from the screen seen before its silent
        // intermediate pushes, instead of from the last intermediate one.
        if (overrideFromScreen != null) {
            currentContextName = overrideFromScreen.pageIdentifier.contextName;
            currentTopScreen = overrideFromScreen;
        }
        
        // The result is either TAB_CONTEXT_INDEX, a regular list index, or
        // NOT_FOUND_CONTEXT_INDEX.
        int indexOfContext = getIndexOfContext(targetPageId.contextName);
        AppScreenContext targetContext = null;
        AppScreen targetScreen = null;
        // Saved before a tab target overwrites currentTabContextName, so the switch can be
        // detected below.
        final String oldTabContextName = currentTabContextName;
        
        // The current tab changes as soon as the target is known to be a tab, before any fragment
        // work.
        if (indexOfContext == TAB_CONTEXT_INDEX) {
            targetContext = tabContexts.get(targetPageId.contextName);
            currentTabContextName = targetContext.name;
        } else if (indexOfContext != NOT_FOUND_CONTEXT_INDEX) {
            targetContext = contexts.get(indexOfContext);
        }
        
        ArrayList<AppScreen> screensToRemove = new ArrayList<AppScreen>();
        
        // When the tab changes, the old tab is popped back to its root (index 0). For a tab
        // holding [root, A, B], screens B and A are queued for removal and root is kept for
        // returning later. The switch is never animated.
        if(currentTabContextName != null && oldTabContextName != null && !currentTabContextName.equals(oldTabContextName)) {
            AppScreenContext oldTabContext = tabContexts.get(oldTabContextName);
            screensToRemove.addAll(popAllScreensAfterIndex(oldTabContext.screens, 0));
            animated = false;
        }
        // For a tab target the index is -1, so every regular context is popped; for a regular
        // index i, only the contexts above i are popped.
        if (indexOfContext != NOT_FOUND_CONTEXT_INDEX) {
            screensToRemove.addAll(popAllContextsAfterIndex(indexOfContext));

            // we've found our target context!
            int indexOfScreen = -1;
            ArrayList<AppScreen> screens = targetContext.screens;
            // The first screen from the bottom whose identifier equals the target wins, so the
            // screens above it are popped.
            for (int i = 0; i < screens.size(); i++) {
                AppScreen screen = screens.get(i);
                if (screen.pageIdentifier.equals(targetPageId)) {
                    indexOfScreen = i;
                    break;
                } else if (screen.getClass() == LocationMapScreen.class && targetPageId.screenClass == LocationMapScreen.class && Build.VERSION.SDK_INT < 14) {
                // Below API 14 never keep two map screens on the stack: reuse the existing one.
                    indexOfScreen = i;
                    break;
                }
            }
            // A matching screen keeps its existing instance and state rather than being recreated.
            if (indexOfScreen != -1) {
                // aha! this screen is in the target context, so we can pop to it
                screensToRemove.addAll(popAllScreensAfterIndex(screens, indexOfScreen));
                targetScreen = screens.get(indexOfScreen);
                // The popped-to screen receives the new request's params, which can differ from
                // the ones it was created with.
                targetScreen.setParams(targetPageId.getParams());

                // When the match is already the visible top, there is no transition: the show
                // callbacks run again and startedScreenChange stays false so the flag is cleared
                // below.
                if (targetScreen != currentTopScreen) {
                    popScreens(targetScreen, targetPageId.contextName, currentTopScreen, currentContextName, screensToRemove, result, animated, intermediateState);
                    startedScreenChange = true;
                } else {
                    currentTopScreen.screenWillShow();
                    currentTopScreen.screenDidShow(null);
                }
            } else {
                // we need to create a new screen, but we're in an existing context.
                // Create the screen and push it onto the target's screen list
                targetScreen = createScreen(targetPageId);
                // createScreen returns null when reflection fails, in which case nothing is pushed
                // and null is returned.
                if (targetScreen != null) {
                    targetContext.screens.add(targetScreen);

                    pushScreen(targetScreen, targetPageId.contextName, 
                            currentTopScreen, currentContextName, screensToRemove, animated, intermediateState);
                    startedScreenChange = true;
                }
            }
        } else {
            // we need a new context for a new screen
            targetScreen = createScreen(targetPageId);
            if (targetScreen != null) {
                AppScreenContext newContext = new AppScreenContext(targetPageId.contextName, targetScreen);
                contexts.add(newContext);

                pushScreen(targetScreen, targetPageId.contextName, 
                        currentTopScreen, currentContextName, screensToRemove, animated, intermediateState);
                startedScreenChange = true;
            }
        }
        
        // since we didn't actually change anything, we don't want to set this boolean.
        if (!startedScreenChange) {
            // Reached when the target was already on top or creation failed; it clears both the
            // flag and the click absorber.
            clearChangingScreens();
        }
        
        return targetScreen;
    }

    /**
     * Static, so the counter keeps rising across activity instances; names run Anon0, Anon1 and so
     * on and never repeat within a process.
     */
    private static int anonContextId = 0;

    /**
     * Maps special context names to concrete ones: "top" becomes the current top context name
     * (null with no contexts), "anon" becomes a fresh Anon name, and "main" becomes the current
     * tab while tabs exist. Any other name is returned unchanged.
     */
    private String parseContext(String contextName) {
        String resolvedName = null;
        // handle special context change rules
        if ("top".equals(contextName)) {
            resolvedName = topContextName();
        } else if ("anon".equals(contextName)) {
            resolvedName = "Anon" + anonContextId;
            anonContextId++;
        } else if ("main".equals(contextName) && !tabContexts.isEmpty()){
            // we're using tabs and trying to go to the main context
            // go to the current tab instead. 
            resolvedName = currentTabContextName;
        } else {
            resolvedName = contextName;
        }
        return resolvedName;
    }

    /**
     * Pops the given screen's regular context down to that screen, without animation and without
     * passing a result. Tab contexts and unknown contexts are ignored, because only a non-negative
     * index is handled. For a context [A, B, C] and screen A, screens C and B are removed and A is
     * shown.
     */
    public void clearContext(AppScreen screen) {
        if (isChangingScreens) {
            return;
        }
        // The flag is set before the lookup, so every early way out must reach the clearing step
        // at the end.
        setChangingScreens();
        // only set once a transition has actually started, so that the
        // changing-screens flag can be cleared otherwise.
        boolean startedScreenChange = false; 
        final AppScreen currentTopScreen = topScreen();
        final String currentContextName = topContextName();
        PageIdentifier targetPageId = screen.pageIdentifier;

        int indexOfContext = getIndexOfContext(targetPageId.contextName);
        AppScreenContext targetContext = null;
        AppScreen targetScreen = null;

        ArrayList<AppScreen> screensToRemove = new ArrayList<AppScreen>();
        if (indexOfContext >= 0) {
            // we've found our target context!
            int indexOfScreen = -1;
            targetContext = contexts.get(indexOfContext);
            ArrayList<AppScreen> screens = targetContext.screens;
            for (int i = 0; i < screens.size(); i++) {
                AppScreen screenAbove = screens.get(i);
                if (screenAbove.pageIdentifier.equals(screen.pageIdentifier)) {
                    indexOfScreen = i;
                    break;
                }
            }
            if (indexOfScreen != -1) {
                // aha! this screen is in the target context, so we can pop to it
                screensToRemove.addAll(popAllScreensAfterIndex(screens, indexOfScreen));
                targetScreen =  screen;

                // A screen already on top needs no transition, and the flag is cleared below.
                if (targetScreen != currentTopScreen) {
                    popScreens(targetScreen, targetPageId.contextName, currentTopScreen, currentContextName, screensToRemove, null, false, false);
                    startedScreenChange = true;
                }
            }
        }
        // since we didn't actually change anything, we don't want to set this boolean.
        if (!startedScreenChange) {
            clearChangingScreens();
        }
    }

    /**
     * Removes one screen without a transition. If it is the top screen this becomes a normal back.
     * Otherwise the regular contexts are searched from the top, and the screen is taken out of its
     * list and its fragment removed synchronously. A context left empty is dropped with a removal
     * event. Tab contexts are not searched, so a screen held only by a tab is left in place.
     */
    public void removeScreen(AppScreen screen) {
        if (screen != null) { 
            // The top screen is compared with equals; a visible screen goes through back so its
            // removal is animated like any other pop.
            if (screen.equals(topContext().topScreen())) {
                back(null);  
            } else if (!isChangingScreens) {
                // Set directly rather than through setChangingScreens because the whole removal
                // runs synchronously and needs no click absorber.
                isChangingScreens = true;
                
                // find the context holding the screen, searching from the top
                AppScreenContext screenContext = null;
                int screenIdx = -1;
                // lastIndexOf finds the highest occurrence when the same instance appears twice in
                // a list.
                for (int contextIdx = contexts.size() - 1; contextIdx >= 0; contextIdx--) {
                    AppScreenContext context = contexts.get(contextIdx);
                    screenIdx = context.screens.lastIndexOf(screen);

                    if (screenIdx >= 0){
                        screenContext = context;
                        break;
                    }
                }

                if (screenContext != null) {
                    // remove from context arrayList
                    screenContext.screens.remove(screenIdx);
                    screen.removeFromParent();
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction t = fragmentManager.beginTransaction();
                    t.remove(screen);
                    t.commitAllowingStateLoss();
                    fragmentManager.executePendingTransactions();
                    // Removing the last screen also removes the context, so a context never stays
                    // in the stack with no screens.
                    if (screenContext.screens.size() == 0) {
                        contexts.remove(screenContext);
                        HashMap<String, Object> args = new HashMap<String, Object>();
                        args.put(AppScreenActivity.CONTEXT_NAME_KEY, screenContext.name);
                        notificationCenter.notifyEvent(AppScreenActivity.CONTEXT_REMOVED_EVENT, args);
                    }
                }

                isChangingScreens = false;
            }
        }
    }

    
    /**
     * With two or more screens in the top context it goes to the screen just below the top by
     * class and params; the identifier match then pops to that existing screen and hands it the
     * result. With one screen it closes the whole top context instead.
     */
    public void back(Object result) {
        final AppScreenContext topContext = topContext();

        if (topContext != null) {
            int numScreensInContext = topContext.screens.size();
            if (numScreensInContext <= 1) {
                closeTopContext(result);
            } else {
                // The target's own params are reused, so translatedPageIdentifier rebuilds an
                // identifier equal to the stored one, provided no substitution changes the class.
                AppScreen targetScreen = topContext.screens.get(numScreensInContext - 2);
                
                goToScreen(targetScreen.getClass(), 
                        targetScreen.params, topContext.name, result);   
            }
        }
    }

    public void closeTopContext() {
        this.closeTopContext(null);
    }

    public void closeTopContext(Object result) {
        this.closeTopContext(true, result);
    }
    
    /**
     * Navigates to the top screen of whatever lies beneath the top regular context, which pops
     * that context away. Without tabs it needs at least two regular contexts, since the bottom one
     * cannot be closed. With tabs, a single regular context returns to the current tab, and with
     * no regular contexts nothing happens, because a tab cannot be closed.
     */
    public void closeTopContext(boolean animated, Object result) {
        AppScreenContext targetContext = null;
        
        if (tabContexts.isEmpty()) {
            if (contexts.size() <= 1) {
                return;
            }
            
            targetContext = contexts.get(contexts.size() - 2);
        } else {
            if (contexts.isEmpty()) {
                // this should never happen. 
                return;
            }
            
            // With exactly one regular context over the tabs, closing it reveals the current tab's
            // top screen.
            if (contexts.size() == 1) {
                targetContext = tabContexts.get(currentTabContextName);
            } else {
                targetContext = contexts.get(contexts.size() - 2);
            }
        }
        
        // Going to the target's current top screen lets the identifier search match it, so no new
        // screen is created.
        AppScreen targetScreen = targetContext.topScreen();
        goToScreen(targetScreen.getClass(), 
                   targetScreen.params, targetContext.name, animated, result);            
    }

    /**
     * Does nothing when the screen is not in the top context, so closing a stale screen cannot
     * close an unrelated context.
     */
    public void closeContextForScreen(AppScreen screen) {
        final AppScreenContext context = topContext();
        if (context.screens.contains(screen)) {
            closeTopContext();
        }
    }

    /**
     * Membership is by name, so a regular context sharing a tab's name would count as a tab.
     */
    private boolean isTabContext(AppScreenContext context) {
        return context == null ? false : tabContexts.containsKey(context.name);
    }
    
    /**
     * The tab map is checked first, so a tab name always resolves to TAB_CONTEXT_INDEX even if a
     * regular context has the same name; otherwise the first regular context with the name wins.
     */
    private int getIndexOfContext(String contextName) {
        final AppScreenContext targetContext = tabContexts.get(contextName);
        if (targetContext == null) {
            for (int i = 0; i < contexts.size(); i++) {
                if (contexts.get(i).name.equals(contextName)) {
                    return i;
                }
            }
            return NOT_FOUND_CONTEXT_INDEX;
        }
        return TAB_CONTEXT_INDEX;
    }

    /**
     * Removes regular contexts above index from the top down, posting a removal event for each,
     * and returns all their screens so the caller can remove the fragments once the transition
     * ends. An index of -1 removes every regular context, and the last index removes none.
     */
    private ArrayList<AppScreen> popAllContextsAfterIndex(int index) {
        ArrayList<AppScreen> screensToRemove = new ArrayList<AppScreen>();
        for (int currentMaxIndex = contexts.size() - 1; currentMaxIndex > index; currentMaxIndex--) {
            AppScreenContext removedContext = contexts.remove(currentMaxIndex);
            HashMap<String, Object> args = new HashMap<String, Object>();
            args.put(CONTEXT_NAME_KEY, removedContext.name);
            notificationCenter.notifyEvent(CONTEXT_REMOVED_EVENT, args);
            screensToRemove.addAll(removedContext.removeAllScreens());
        }
        return screensToRemove;
    }
    
    /**
     * Removes the screens above index from the top down, detaches each with removeFromParent, and
     * returns them top first. For [R, A, B] with index 0 it returns [B, A] and leaves [R]; index
     * -1 empties the list.
     */
    private ArrayList<AppScreen> popAllScreensAfterIndex(ArrayList<AppScreen> screens, int index) {
        ArrayList<AppScreen> screensToRemove = new ArrayList<AppScreen>();
        for (int currentMaxIndex = screens.size() - 1; currentMaxIndex > index; currentMaxIndex--) {
            AppScreen removedScreen = screens.remove(currentMaxIndex);
            screensToRemove.add(removedScreen);
            // Each screen is detached right away, while its fragment is removed later by the
            // transaction that ends the transition.
            removedScreen.removeFromParent();
        }
        return screensToRemove;
    }

    /**
     * Instantiates the identifier's screen class through its public no-argument constructor,
     * falling back to the class registered for the identifier's key when no class is set.
     * Reflection failures are logged and give null, which callers treat as no screen created.
     */
    private AppScreen createScreen(PageIdentifier pageId) {
        AppScreen newScreen = null;
        
        try {
            Class<? extends AppScreen> screenClass = pageId.getScreenClass();
            if (screenClass == null) {
                String screenKey = pageId.getScreenKey();
                if (screenKey != null) {
                    screenClass = ScreenInfo.getInstance().classForKey(screenKey);
                }
            }
            
            // Class.newInstance needs a public no-argument constructor; screens get their data
            // from the identifier passed to attach, not from constructor arguments.
            newScreen = screenClass.newInstance();
            newScreen.setHasOptionsMenu(true);
            
            setupScreen(newScreen, pageId);
            
        } catch(IllegalAccessException e) {
            Log.e(AppScreenActivity.class.getName(), e.toString());
        } catch(InstantiationException e) {
            Log.e(AppScreenActivity.class.getName(), e.toString());                
        }
        return newScreen;
    }
    
    /**
     * Builds a per-screen event logger only when ScreenInfo has an enum for the class, so screens
     * without one are attached with a null logger. attach is what gives the screen its identifier,
     * globals and params.
     */
    private void setupScreen(AppScreen screen, PageIdentifier pageId) {
        UserEventLogger eventLogger = null;
        Integer screenEnum = ScreenInfo.getInstance().getScreenEnum(pageId.screenClass);
        if (screenEnum != null) {
            eventLogger = new UserEventLogger(
                    screenGlobals.logger, screenGlobals.clientFlagsManager, screenGlobals.deviceInfo, null,
                    screenGlobals.userAccount, screenGlobals.screenTransitionPerformanceLogger,
                    screenGlobals.screenUIPerformanceLogger,
                    screenEnum, 
                    pageId.getPrimaryParams(), 
                    pageId.getParams());
        }
        
        // Every screen must be attached before its fragment is added, because the navigation code
        // reads screen.pageIdentifier from each stacked screen.
        screen.attach(pageId, screenGlobals, eventLogger);
    }
    
    /**
     * A normal push always hides the old screen; only setRootScreenForTopContext calls the shared
     * routine with hiding turned off.
     */
    private void pushScreen(AppScreen newScreen, String newContextName, 
            AppScreen oldScreen, String oldContextName, ArrayList<AppScreen> screensToRemove, boolean animated, boolean intermediateState) {
        
        executePushScreen(newScreen, newContextName, oldScreen, oldContextName, screensToRemove, animated, true, intermediateState);
        
   }
    
    /**
     * Adds the new screen's fragment right away, so its view exists before any animation. The
     * will-show and will-hide callbacks run unless the push is intermediate. The screens animate
     * only when animated, not intermediate, and an old screen exists. Each screen's own animation
     * is preferred over the defaults from ScreenTransitionAnimations. The listener on the enter
     * animation finishes the transition; without an animated new view it finishes synchronously
     * here.
     */
    private void executePushScreen(AppScreen newScreen, String newContextName, 
            AppScreen oldScreen, String oldContextName, ArrayList<AppScreen> screensToRemove, boolean animated, boolean hideOldScreen, boolean intermediateState) {
        // first, add the new screen (to get the view onscreen)
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction t = fragmentManager.beginTransaction();
        t.setTransition(FragmentTransaction.TRANSIT_NONE);
        // TRANSIT_NONE leaves every visual change to the view animations below.
        t.add(R.id.main_view, newScreen);
        // commit that transaction and make sure it goes completely through
        t.commitAllowingStateLoss();
        // Executing now ensures getView() returns the new screen's view for the animation.
        fragmentManager.executePendingTransactions();
        
        // Intermediate pushes from goToScreens skip lifecycle callbacks, so only the last screen
        // of a batch sees them.
        if (!intermediateState) {
            if (oldScreen != null) {
                oldScreen.screenWillHide();
            }
            
            newScreen.screenWillShow();
        }
        
        View newView = null;

        if (!intermediateState && animated && oldScreen != null) {
            // we have some animation to do!
            View oldView = oldScreen.getView();
            newView = newScreen.getView();

            // The leaving screen may supply its own exit animation based on where it is going;
            // null falls back to the default for this pair of contexts.
            AnimationSet exitAnimation = oldScreen.getPushExitAnimation(newContextName, newScreen.getClass());
            if (exitAnimation == null) {
                exitAnimation = ScreenTransitionAnimations.getCorrectPushExitAnimation(this, newScreen, 
                        oldContextName, newContextName);
            }
            
            AnimationSet enterAnimation = newScreen.getPushEnterAnimation(oldContextName, oldScreen.getClass());
            if (enterAnimation == null) {
                enterAnimation = ScreenTransitionAnimations.getCorrectPushEnterAnimation(this, newScreen, 
                        oldContextName, newContextName);
            }
            
            // Only the enter animation carries the listener, so its end alone decides when the old
            // screen is hidden and the popped screens are removed.
            Animation.AnimationListener animationListener = new ForwardAnimationListener(this, screensToRemove, oldScreen, newScreen, newView, handler, hideOldScreen);
            enterAnimation.setAnimationListener(animationListener);

            if (exitAnimation != null && oldView != null) {
                oldView.startAnimation(exitAnimation);
            }
            
            if (enterAnimation != null && newView != null) {
                // hide the new view until the enter animation starts;
                // it is shown again in onForwardAnimationStart
                newView.setVisibility(View.GONE);
                newView.startAnimation(enterAnimation);
            } 
        }
        
        // Also covers a screen with no view: newView stays null and the transition ends
        // immediately.
        if (newView == null) {
            endForwardTransition(screensToRemove, oldScreen, hideOldScreen, newScreen, intermediateState);
        }
    }
    
    /**
     * Reveals the new view hidden in executePushScreen, at the moment its enter animation begins.
     */
    private void onForwardAnimationStart(View newView) {
        newView.setVisibility(View.VISIBLE);
    }

    private void onForwardAnimationEnd(AppScreen newScreen) {
    }

    /**
     * Finishes a push: one transaction removes the popped screens and hides the old screen, then
     * the flag is cleared so the did-show callbacks can start new navigation. Non-intermediate
     * pushes then get the lifecycle callbacks and a chance to show an overlay. The transaction is
     * executed only after those callbacks, and pending launch links are handled last.
     */
    private void endForwardTransition(ArrayList<AppScreen> screensToRemove, AppScreen oldScreen, boolean hideOldScreen, AppScreen newScreen, boolean intermediateState) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction t = fragmentManager.beginTransaction();
        t.setTransition(FragmentTransaction.TRANSIT_NONE);
        // These are the screens popped earlier in goToScreenForPageIdentifier or
        // setRootScreenForTopContext, including any from a tab that was left.
        for(AppScreen screen : screensToRemove) {
            t.remove(screen);
        }
        // Pushes keep the old screen's fragment, only hidden, so popping back can show it again
        // without recreating it.
        if (hideOldScreen) {
            t.hide(oldScreen);
        }
        t.commitAllowingStateLoss();
        // Cleared before the callbacks so that a screen may navigate from screenDidShow or
        // didComeFromScreen.
        clearChangingScreens();
        if (!intermediateState) {
            newScreen.screenDidShow(null);
            if (oldScreen != null) {
                newScreen.didComeFromScreen(oldScreen.getClass());
            } else {
                newScreen.didComeFromScreen(null);
            }
            
            if (hideOldScreen && oldScreen != null) {
                oldScreen.didGoToScreen(newScreen.getClass());
                oldScreen.screenDidHide();
            }
            
            // Overlays are looked for only after a transition settles, against the new top screen.
            showNextOverlay();
        }
        // Until this line the removed and hidden fragments are still attached, including while the
        // callbacks above run.
        fragmentManager.executePendingTransactions();
        if (!intermediateState) {
            // Runs after the fragments settle, so a launch link dispatched here navigates from the
            // new top screen.
            maybeHandlePnsOrLaunchScreenSkLink();
        }
    }
    
    /**
     * Finishes a move back to an existing screen. The target is shown first, so both screens are
     * visible during the animation. The listener sits on the leaving screen's exit animation. When
     * not animated (including every tab switch), oldView stays null and the transition ends
     * synchronously with the result passed along.
     */
    private void popScreens(AppScreen newScreen, 
                String newContextName, AppScreen oldScreen, String oldContextName, ArrayList<AppScreen> screensToRemove, Object result, 
                boolean animated, boolean intermediateState) {
        
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction t = fragmentManager.beginTransaction();
        
        // first, make the screen we are returning to visible.
        t.show(newScreen);
        // Executed at once so the shown screen's view is ready for its enter animation.
        t.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();

        
        // Unlike a push, both screens are assumed present here; a pop always comes from a visible
        // top screen.
        if (!intermediateState) {
            newScreen.screenWillShow();
            oldScreen.screenWillHide();
        }
        
        // OK, now we handle the transition animation.
        View oldView = null;

        // Each screen's own pop animation is preferred, with defaults for this pair of contexts
        // when a screen returns null.
        if (!intermediateState && animated) {
            View newView = newScreen.getView();
            oldView = oldScreen.getView();

            AnimationSet enterAnimation = newScreen.getPopEnterAnimation(oldContextName, oldScreen.getClass());
            if (enterAnimation == null) {
                enterAnimation = ScreenTransitionAnimations.getCorrectPopEnterAnimation(this, newScreen, oldContextName, newContextName);
            }
            AnimationSet exitAnimation = oldScreen.getPopExitAnimation(newContextName, newScreen.getClass());
            if (exitAnimation == null) {
                exitAnimation = ScreenTransitionAnimations.getCorrectPopExitAnimation(this, newScreen, oldContextName, newContextName);
            }
            
            BackwardAnimationListener animationListener = new BackwardAnimationListener(
                    this, screensToRemove, oldScreen, newScreen, handler, result);
            
            // The exit animation of the leaving screen drives completion, since it is that screen
            // that gets hidden when the animation ends.
            exitAnimation.setAnimationListener(animationListener);

            if (enterAnimation != null && newView != null) {
                newView.startAnimation(enterAnimation);
            }
            
            if (exitAnimation != null && oldView != null) {
                oldView.startAnimation(exitAnimation);
            }
        } 
        
        // A null oldView also covers a leaving screen that has no view, so the pop still
        // completes.
        if (oldView == null) {
            endBackwardTransition(screensToRemove, oldScreen, newScreen, result, intermediateState);
        }
    }
    
    private void onBackwardAnimationStart() {
    }

    private void onBackwardAnimationEnd(){
    }

    /**
     * Listens on a pop's exit animation and finishes the pop by posting itself to the handler, so
     * endBackwardTransition runs after the animation callback has returned. Everything is held
     * weakly so a pending animation cannot keep a destroyed activity or its screens alive. If any
     * reference is gone, it only clears the changing flag.
     */
    private static class BackwardAnimationListener implements Animation.AnimationListener, Runnable {
        private WeakReference<AppScreenActivity> appScreenActivityRef;
        private ArrayList<WeakReference<AppScreen>> screenRefsToRemove;
        private WeakReference<AppScreen> oldScreenRef;
        private WeakReference<AppScreen> newScreenRef;
        private WeakReference<Handler> handlerRef;
        private Object result;
        
        public BackwardAnimationListener(AppScreenActivity appScreenActivity, 
                ArrayList<AppScreen> screensToRemove, 
                AppScreen oldScreen, 
                AppScreen newScreen,
                Handler handler,
                Object result) {
            this.appScreenActivityRef = new WeakReference<AppScreenActivity>(appScreenActivity);
            // Each popped screen is wrapped in its own weak reference; getArray later gives back
            // all of them or null.
            this.screenRefsToRemove = SKScreenRefHelper.getRefs(screensToRemove);
            this.oldScreenRef = new WeakReference<AppScreen>(oldScreen);
            this.newScreenRef = new WeakReference<AppScreen>(newScreen);
            this.handlerRef = new WeakReference<Handler>(handler);
            this.result = result;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            final AppScreenActivity appScreenActivity = this.appScreenActivityRef.get();
            if (appScreenActivity != null) {
                final Handler handler = this.handlerRef.get();
                
                // With no handler the pop cannot be finished, so the flag is cleared to keep
                // navigation from staying blocked.
                if (handler == null) {
                    appScreenActivity.clearChangingScreens();
                } else {
                    appScreenActivity.onBackwardAnimationEnd();
                    // Posting defers the fragment work until the animation framework has finished
                    // its callback.
                    handler.post(this);
                }
            }
        }
        @Override
        public void run() {
            final AppScreenActivity appScreenActivity = this.appScreenActivityRef.get();
            if (appScreenActivity != null) {
                final AppScreen oldScreen = this.oldScreenRef.get();
                if (oldScreen == null) {
                    appScreenActivity.clearChangingScreens();
                } else {
                    // Null when any popped screen was collected, in which case the transition is
                    // abandoned and only the flag is cleared.
                    final ArrayList<AppScreen> screensToRemove = SKScreenRefHelper.getArray(this.screenRefsToRemove);
                    if (screensToRemove == null) {
                        appScreenActivity.clearChangingScreens();
                    } else {
                        final AppScreen newScreen = newScreenRef.get();
                        if (newScreen == null) {
                            appScreenActivity.clearChangingScreens();
                        } else {
                            appScreenActivity.endBackwardTransition(screensToRemove, oldScreen, newScreen, this.result, false);
                        }
                    }
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {            
        }

        @Override
        public void onAnimationStart(Animation animation) {
            final AppScreenActivity appScreenActivity = this.appScreenActivityRef.get();
            if (appScreenActivity != null) {
                appScreenActivity.onBackwardAnimationStart();
            }
        }
    }
    
    /**
     * Finishes a pop. It hides the leaving screen and removes the popped fragments in two
     * transactions, clears the flag, and runs the lifecycle callbacks, with the result going to
     * the returned-to screen's screenDidShow. It then tries the next overlay and finally executes
     * the pending transactions.
     */
    private void endBackwardTransition(ArrayList<AppScreen> screensToRemove, AppScreen oldScreen, AppScreen newScreen, Object result, boolean intermediateState) {
        // With Java precedence the last test is contexts.isEmpty() && tabContexts.isEmpty(), so it
        // returns early only when both collections are empty or either is null. This early return
        // does not clear the changing flag.
        if (contexts == null || tabContexts == null || contexts.isEmpty() && tabContexts.isEmpty()) {
            // nothing left to transition between
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (!intermediateState) {
            // Called before the leaving screen is hidden, while it is still attached and visible.
            oldScreen.didGoBackToScreen(newScreen.getClass());
        }
        // hide the screen we are leaving
        FragmentTransaction t = fragmentManager.beginTransaction();
        t.hide(oldScreen);
        t.commitAllowingStateLoss();
        
        // remove the fragments we popped
        FragmentTransaction removeFragmentTransaction = fragmentManager.beginTransaction();
        for(AppScreen screen : screensToRemove) {
            removeFragmentTransaction.remove(screen);
        }
        removeFragmentTransaction.commitAllowingStateLoss();
        
        // Cleared before the callbacks so the returned-to screen may navigate from screenDidShow.
        clearChangingScreens();

        if (!intermediateState) {
            oldScreen.screenDidHide();
            // The only place the back result reaches a screen; pushes always pass null.
            newScreen.screenDidShow(result);
            newScreen.didComeBackFromScreen(oldScreen.getClass());
            
            showNextOverlay();    
        }
        // As with forward transitions, the hide and removals take effect only after the callbacks
        // have run.
        fragmentManager.executePendingTransactions();
    }
    
    /**
     * The flag and the absorber change together, so touches are blocked for exactly as long as
     * navigation is.
     */
    private void setChangingScreens() {
        isChangingScreens = true;
        noClickLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Must run on every path that set the flag, or the app stays unclickable and refuses all
     * navigation.
     */
    private void clearChangingScreens() {
        isChangingScreens = false;
        noClickLayout.setVisibility(View.GONE);
    }
    
    
    /**
     * Lets the top screen decide first. DONT_GO_BACK consumes the key. PERFORM_SCREEN_BACK goes
     * back within the app when possible: without tabs, if there is more than one context or
     * screen; with tabs, from any regular context or from a tab holding more than one screen. From
     * a lone root or tab root, or for any other returned state, the key goes to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       
        // only handle the first back press, not repeats from a long press
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // With no top screen, the default state leads to an in-app back attempt.
            AppScreen topScreen = topScreen();
            AppScreen.BackPressedState backPressedState = AppScreen.BackPressedState.PERFORM_SCREEN_BACK;
            if (topScreen != null) {
                backPressedState = topScreen.onBackPressed();
            }
            if (backPressedState == AppScreen.BackPressedState.DONT_GO_BACK) {
                // the top screen doesn't want a back operation or handles it itself.
                return true;
            } 

            if (backPressedState == AppScreen.BackPressedState.PERFORM_SCREEN_BACK) {
                // see if we can go backwards off of a screen. 
                AppScreenContext topContext = topContext();
                if (topContext != null) {
                    if (tabContexts.isEmpty()) {
                        int numContexts = contexts.size();
                        int numScreensInContext = topContext.screens.size();
                        if (numContexts > 1 || numScreensInContext > 1) {
                            this.back(null);
                            return true;
                        }
                    } else {
                        // A tab root is left to the default handling, while anything stacked above
                        // it goes back within the app.
                        if (!isTabContext(topContext) 
                                || isTabContext(topContext) && topContext.screens.size() > 1) {
                            this.back(null);
                            return true;
                        } 
                    }
                }
            }
        }
        // Reached for other keys, repeats, and any back press not handled in the app.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This activity never blocks popups.
     */
    @Override
    public boolean blocksPopups() {
        return false;
    }
    
    /**
     * Forwards every result to each registered listener in registration order.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        if (resultListeners != null) {
            // Iterating a clone lets listeners add or remove themselves while results are being
            // delivered.
            ArrayList<IActivityResultListener> clone = (ArrayList<IActivityResultListener>) resultListeners.clone();
            Iterator<IActivityResultListener> i = clone.iterator();
            while (i.hasNext()) {
                i.next().onActivityResult(this, requestCode, resultCode, data);
            }
        }
    }
    
    /**
     * Null listeners and duplicates are ignored, so each listener gets at most one call per
     * result.
     */
    @Override
    public void addActivityResultListener(IActivityResultListener listener) {
        if (listener != null) {
            if (resultListeners == null) {
                resultListeners = new ArrayList<IActivityResultListener>();
            }
            if (!resultListeners.contains(listener)) {
                resultListeners.add(listener);
            }
        }
    }
    
    /**
     * Safe to call before any listener was added, since the list may still be null.
     */
    @Override
    public void removeActivityResultListener(IActivityResultListener listener) {
        if (resultListeners != null && listener != null) {
            resultListeners.remove(listener);
        }
    }

    
    /**
     * The stored jump runs only after the activity has fully resumed, and only once, because the
     * field is cleared.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (postResumeRunnable != null) {
            // run the pending jump once the activity has resumed
            handler.post(this.postResumeRunnable);
            // Cleared right after posting, so a later resume does not repeat the jump.
            postResumeRunnable = null;
        }
    }
    
    /**
     * Opens the store page for a walk-in. The screen class and extra params depend on whether
     * store details are enabled by both flags. If this activity is current, the url is dispatched
     * at once; otherwise the activity is brought forward with CLEAR_TOP and the jump waits for
     * onPostResume. With details enabled and 3 kicks, the params hold location_id, request_type,
     * from_walkin "true" and kicks_earned_count "3".
     */
    public void handleSuccessfulOnlineWalkin(String locationId, int kicksEarnedToday) {
        // The same pair of flags that translatedPageIdentifier checks, so its substitution agrees
        // with the class chosen here.
        final boolean usingStoreDetails = appFlags.isFlagEnabled("FEATURE_FLAG_STORE_DETAILS") && clientFlagsManager.clientFlags.useStoreDetailsScreen;

        final Activity currentActivity = this.appActivityManager.getCurrentActivity();
        Map<String, String> params = new HashMap<String, String>();
        params.put("location_id", locationId);
        params.put("request_type", String.valueOf(4));
        if (usingStoreDetails) {
            params.put("from_walkin", String.valueOf(true));
            params.put("kicks_earned_count", String.valueOf(kicksEarnedToday));
        }
        
        final Class targetScreenClass = usingStoreDetails ? StoreDetailsScreen.class : StoreFeedScreen.class;
        // The target context is "store", and the page is reached by dispatching the identifier's
        // sk url rather than by calling goToScreen directly.
        final PageIdentifier pageId = this.translatedPageIdentifier("store", targetScreenClass, params, null);
        // if this activity is the current one, jump directly to the store page
        if (currentActivity != null && currentActivity.getClass().equals(AppScreenActivity.class)) {
            this.urlDispatcher.dispatchURL(pageId.skUrl());
        } else {
            // otherwise bring this activity to the front and jump to the store page
            // once it has resumed.
            final Intent intent = new Intent(this, AppScreenActivity.class);
            // CLEAR_TOP finishes any activities above this one in the task, so it returns to the
            // front.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Stored after startActivity; the runnable holds the dispatcher weakly and the
            // identifier strongly.
            this.postResumeRunnable = new JumpToScreenRunnable(this.urlDispatcher, pageId);
        }
    }

    /**
     * Listens on a push's enter animation: at its start it reveals the new view, and at its end it
     * posts itself to finish the push through endForwardTransition. Like the backward listener, it
     * holds everything weakly and only clears the changing flag when a reference is gone.
     */
    private static class ForwardAnimationListener implements Animation.AnimationListener, Runnable {
        WeakReference<AppScreenActivity> appScreenActivityRef;
        ArrayList<WeakReference<AppScreen>> screenRefsToRemove;
        WeakReference<AppScreen> oldScreenRef;
        WeakReference<AppScreen> newScreenRef;
        WeakReference<View> newViewRef;
        WeakReference<Handler> handlerRef; 
        boolean hideOldScreen;
        

        
        public ForwardAnimationListener(AppScreenActivity appScreenActivity, 
                ArrayList<AppScreen> screensToRemove, 
                AppScreen oldScreen, 
                AppScreen newScreen,
                View newView,
                Handler handler,
                boolean hideOldScreen) {
            
            this.appScreenActivityRef = new WeakReference<AppScreenActivity>(appScreenActivity);
            this.screenRefsToRemove = SKScreenRefHelper.getRefs(screensToRemove);
            this.oldScreenRef = new WeakReference<AppScreen>(oldScreen);
            this.newScreenRef = new WeakReference<AppScreen>(newScreen);
            this.newViewRef = new WeakReference<View>(newView);
            this.handlerRef = new WeakReference<Handler>(handler);
            this.hideOldScreen = hideOldScreen;
        }

        /**
         * Requires both the new screen and the handler; if either is gone the push is abandoned
         * and only the flag is cleared.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            final AppScreenActivity appScreenActivity = this.appScreenActivityRef.get();
            if (appScreenActivity != null) {
                final AppScreen newScreen = newScreenRef.get();
                if (newScreen == null) {
                    appScreenActivity.clearChangingScreens();
                } else {
                    final Handler handler = this.handlerRef.get();
                    if (handler == null) {
                        appScreenActivity.clearChangingScreens();
                    } else {
                        // finish the transition in a posted runnable rather than inside the animation callback
                        appScreenActivity.onForwardAnimationEnd(newScreen);
                        handler.post(this);
                    }
                }
            }
        }
        
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
        
        /**
         * Without the new view there is nothing to reveal, so the transition is given up here.
         */
        @Override
        public void onAnimationStart(Animation animation) {
            final AppScreenActivity appScreenActivity = this.appScreenActivityRef.get();
            if (appScreenActivity != null) {
                final View newView = this.newViewRef.get();
                if (newView == null) {
                    appScreenActivity.clearChangingScreens();
                } else {
                    appScreenActivity.onForwardAnimationStart(newView);
                }
            }
        }

        /**
         * Needs the activity, the old screen, every popped screen and the new screen; if any is
         * gone, only the flag is cleared.
         */
        @Override
        public void run() {
            final AppScreenActivity appScreenActivity = this.appScreenActivityRef.get();
            if (appScreenActivity != null) {
                final AppScreen oldScreen = this.oldScreenRef.get();
                if (oldScreen == null) {
                    appScreenActivity.clearChangingScreens();
                } else {
                    final ArrayList<AppScreen> screensToRemove = SKScreenRefHelper.getArray(this.screenRefsToRemove);
                    if (screensToRemove == null) {
                        appScreenActivity.clearChangingScreens();
                    } else {
                        final AppScreen newScreen = newScreenRef.get();
                        if (newScreen == null) {
                            appScreenActivity.clearChangingScreens();
                        } else {
                            appScreenActivity.endForwardTransition(screensToRemove, oldScreen, hideOldScreen, newScreen, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Converts between screen lists and lists of weak references for the animation listeners.
     */
    private static class SKScreenRefHelper {
        /**
         * All or nothing: a single collected screen makes the result null, so a transition never
         * removes only part of its screens.
         */
        public static ArrayList<AppScreen> getArray(ArrayList<WeakReference<AppScreen>> screenRefs) {
            ArrayList<AppScreen> retVal = new ArrayList<AppScreen>();
            for(WeakReference<AppScreen> screenRef : screenRefs) {
                final AppScreen screen = screenRef.get();
                assert(screen != null);
                if (screen == null) {
                    retVal = null;
                    break;
                } else {
                    retVal.add(screen);
                }
                
            }
            return retVal;
        }
        
        /**
         * The references keep the order of the given list.
         */
        public static ArrayList<WeakReference<AppScreen>> getRefs(ArrayList<AppScreen> screens) {
            ArrayList<WeakReference<AppScreen>> retVal = new ArrayList<WeakReference<AppScreen>>();
            for(AppScreen screen : screens) {
                retVal.add(new WeakReference<AppScreen>(screen));
            }
            return retVal;
        }
    }
    
    /**
     * Opens the url in an external activity and marks a pending session first, so the activity
     * manager knows the app is leaving on purpose.
     */
    public void showVideo(String url) {
        this.appActivityManager.setPendingSession();
        Uri uriUrl = Uri.parse(url);
        Intent launchBrowser;
        
        if (url.endsWith(".mp4")) {
            launchBrowser = new Intent(Intent.ACTION_VIEW);
            launchBrowser.setDataAndType(uriUrl, "video/*");
        } else {
            launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        }
        // Results come back through onActivityResult to the registered listeners.
        startActivityForResult(launchBrowser, 21);
    }

    /**
     * Dispatches the stored identifier's sk url when run; if the dispatcher has been collected,
     * the jump is skipped.
     */
    private static class JumpToScreenRunnable implements Runnable {
        private WeakReference<URLDispatcher> urlDispatcherWeakReference;
        private PageIdentifier pageId;

        public JumpToScreenRunnable(URLDispatcher urlDispatcher, PageIdentifier pageIdentifier) {
            urlDispatcherWeakReference = new WeakReference<URLDispatcher>(urlDispatcher);
            pageId = pageIdentifier;
        }

        @Override
        public void run() {
            final URLDispatcher urlDispatcher = this.urlDispatcherWeakReference.get();
            assert(urlDispatcher != null);
            if (urlDispatcher != null) {
                urlDispatcher.dispatchURL(pageId.skUrl());
            }
        }
    }
    
    /**
     * Opens the login flow selection screen unless a flow is already running. During first use it
     * goes into the "main" context, which means the current tab once tabs exist; otherwise it
     * opens a "register" context, which finishRegistration closes. It returns null when refused.
     */
    @Override
    public AppScreen goToRegistration(Map<String, String> originParams) {
        AppScreen screen = null;
        // Also returns null when goToScreen refuses because a transition is in progress.
        if (currentFlow == null) {
            String contextName = firstUseController.isInFirstUse() ? 
                    "main" : "register";
                screen = goToScreen(SelectLoginFlowScreen.class, originParams, contextName);
        }
        return screen;
    }
    
    private Map<String, String> getFlowOriginParams(Map<String, String> originParams) {
        Map<String, String> flowOriginParams = originParams;
        putFlowOriginParams(flowOriginParams, originParams, "flow_origin_screen");
        putFlowOriginParams(flowOriginParams, originParams, "flow_origin_element");
        putFlowOriginParams(flowOriginParams, originParams, "flow_origin_element_id");
        putFlowOriginParams(flowOriginParams, originParams, "flow_origin_overlay");
        return flowOriginParams;
    }
    
    private void putFlowOriginParams(Map<String, String> flowOriginParams, Map<String, String> originParams, String key) {
        if (originParams.containsKey(key)) {
            flowOriginParams.put(key, originParams.get(key));
        }
    }
    
    /**
     * Starts an email flow and hands it the origin params, but only when no flow is active; the
     * flow itself drives the screens from next.
     */
    public void goToEmailRegistration(Map<String, String> originParams) {
        if (currentFlow == null) { 
            currentFlow = new UserEmailRegistrationAndLoginFlow(appActivityManager,
                    this.userAccountDataSource, this.apiManager, notificationCenter, firstUseController, phoneVerificationController);
            currentFlow.setFlowOriginParams(getFlowOriginParams(originParams));
            currentFlow.next(originParams);
        }
    }
    
    /**
     * Same pattern for a social login flow. When the left nav is open, the next nav-close event is
     * told not to re-show the top screen, since the flow takes over.
     */
    public void goToFbRegistration(Map<String, String> originParams) {
        if (currentFlow == null) { 
            if (isLeftNavShowing()) {
                disableTopScreenShowForRegistration = true;
            }
            currentFlow = new UserFBRegistrationAndLoginFlow(appActivityManager, this.userAccountDataSource,
                    this.apiManager, this.fbConnectController, notificationCenter, firstUseController, phoneVerificationController);
            currentFlow.setFlowOriginParams(getFlowOriginParams(originParams));
            currentFlow.next(originParams);
        }
    }

    /**
     * Identical in structure to the social login flow above, with its own connect controller.
     */
    public void goToGooglePlusRegistration(Map<String, String> originParams) {
        if (currentFlow == null) { 
            if (isLeftNavShowing()) {
                disableTopScreenShowForRegistration = true;
            }
            currentFlow = new UserGooglePlusRegistrationAndLoginFlow(appActivityManager, this.userAccountDataSource,
                    this.apiManager, this.googlePlusConnectController, notificationCenter, firstUseController, phoneVerificationController);
            currentFlow.setFlowOriginParams(getFlowOriginParams(originParams));
            currentFlow.next(originParams);
        }
    }
    
    public IRegistrationAndLoginFlow getCurrentFlow() {
        return currentFlow;
    }
    
    /**
     * Clears the flow only when the caller is the current flow, so a finished older flow cannot
     * clear a newer one.
     */
    public void resetCurrentFlow(IRegistrationAndLoginFlow flowTryingToReset) {
        if (currentFlow == flowTryingToReset) {
            currentFlow = null;
        }
    }
    
    /**
     * Always ends the current flow. During first use it advances the first-use sequence; otherwise
     * it closes the "register" context only when that context is on top.
     */
    public void finishRegistration(boolean shouldFinishFirstUse) {
        currentFlow = null;
        if (firstUseController.isInFirstUse()) {
            firstUseController.gotoNextScreen(shouldFinishFirstUse);
        }  else if (topContext().name.equals("register")) {
            closeTopContext();
        }
    }
    
    /**
     * Calls finish on the current flow only when the top context is not the "register" context.
     */
    public void finishCurrentFlowIfNotRegistrationContext() {
        if (!topContext().name.equals("register")) {
            currentFlow.finish();
        }
    }
    
    /**
     * Re-posts the auth failure event from the handler, so handleAuthFailureRegistration runs
     * again on a later main-thread turn.
     */
    private static class AuthFailureRunnable implements Runnable {
        WeakReference<NotificationCenter> notificationCenterRef;
        
        public AuthFailureRunnable(NotificationCenter notificationCenter) {
            notificationCenterRef = new WeakReference<NotificationCenter>(notificationCenter);
        }

        /**
         * Holding the notification center weakly keeps a queued retry from keeping it alive.
         */
        @Override
        public void run() {
            final NotificationCenter notificationCenter = notificationCenterRef.get();
            if (notificationCenter != null) {
                notificationCenter.notifyEvent("APIManagerAuthenticationFailedEvent");
            }
        }   
    }

    /**
     * Resets the current user, drops any queued retry, and then either opens registration from the
     * current top screen or, when the launch screen is on top or no screen exists, re-posts the
     * event to try again on a later turn. A re-post also happens when registration cannot be
     * opened, for example while a flow or a transition is active.
     */
    private void handleAuthFailureRegistration() {
        // The reset reason is a code passed through to the account data source.
        userAccountDataSource.resetCurrentUserWithReason(9);
        // drop any pending re-post of the auth failure event
        if (authFailureRunnable != null) {
            handler.removeCallbacks(authFailureRunnable);
            authFailureRunnable = null;
        }

        // Registration is not opened over the launch screen; the event keeps being re-posted until
        // another screen is on top.
        boolean onAppLaunchScreen = topScreen() == null || (topScreen() instanceof AppLaunchScreen);
        
        if (onAppLaunchScreen){
            authFailureRunnable = new AuthFailureRunnable(notificationCenter);
            handler.post(authFailureRunnable);
        } else {
            Map<String, String> originParams = new HashMap<String, String>();
            Integer originScreen = ScreenInfo.getInstance().getScreenEnum(topScreen().pageIdentifier.screenClass);
            if (originScreen != null) {
                originParams.put("origin_screen", originScreen.toString());
            }
            originParams.put("LaunchPhoneVerificationPostRegistration", String.valueOf(true));
            // A null result means the selection screen was not opened, so the failure is retried
            // instead of being lost.
            if (goToRegistration(originParams) == null){
                authFailureRunnable = new AuthFailureRunnable(notificationCenter);
                handler.post(authFailureRunnable);
            }
        }
    }
    
    /**
     * Dispatches the four registered events. Nav open hides the top screen; nav close shows it
     * again unless a registration flow asked not to; new client UI flags rebuild the tabs only
     * when no registration flow is running.
     */
    @Override
    public void onNotification(String event, HashMap<String, Object> args) {
        if (event.equals("APIManagerAuthenticationFailedEvent")) {
            handleAuthFailureRegistration();
        } else if (event.equals("LEFT_NAV_OPEN_EVENT")) {           
            // During a transition the screens' own callbacks already handle showing and hiding, so
            // the nav events are ignored.
            if (!isChangingScreens) {
                topScreen().screenWillHide();
            }
        } else if (event.equals("LEFT_NAV_CLOSE_EVENT")) {
            if (!isChangingScreens && !disableTopScreenShowForRegistration) {
                topScreen().screenDidShow(null);
            }
            // The suppression applies to one close event only.
            if (disableTopScreenShowForRegistration) {
                disableTopScreenShowForRegistration = false;
            }
        } else if (event.equals("ClientAppUIFlagsUpdated")) {
            // Rebuilding tabs clears every context, which would tear down a flow's screens, so it
            // waits until no flow is active.
            if (currentFlow == null) {
                setMainContext();        
            }
        }
    }
    
    /**
     * Builds the tab items from the client UI flags. A non-empty order override replaces the
     * default order. The title comes from the override map when one exists and otherwise from the
     * default map, with the default as a fallback when the override lacks the context. Titles are
     * uppercased, and contexts with no title from either source are skipped. For example, a
     * default title of "Browse" with no override becomes "BROWSE".
     */
    private void resetTabs() {
        final ClientAppUIFlags clientAppUIFlags = clientFlagsManager.getClientAppUIFlags();
        ArrayList<String> tabBarContextOrder;
        
        // An empty override list counts as no override.
        if (clientAppUIFlags.tabContextOrderOverride != null && clientAppUIFlags.tabContextOrderOverride.size() > 0) {
            tabBarContextOrder = new ArrayList<String>(clientAppUIFlags.tabContextOrderOverride);
        } else {
            tabBarContextOrder = DefaultTabBarConfig.DEFAULT_TAB_CONTEXT_ORDER;
        }
        
        ArrayList<TabBarItem> tabs = new ArrayList<TabBarItem>();
        // Default titles are resolved with the application context.
        HashMap<String, String> defaultTabContextToTitleMap = DefaultTabBarConfig.getDefaultTabContextToTitleMap(getApplicationContext());
        for (String tabBarContext : tabBarContextOrder) {
         
            String defaultTabContextTitle = defaultTabContextToTitleMap.get(tabBarContext);
            String clientAppUITitle;
            // When the override map exists but has no entry for this context, the lookup gives
            // null and the default title is used below.
            if (clientAppUIFlags.tabContextToTitleMapOverride != null) {
                clientAppUITitle = clientAppUIFlags.tabContextToTitleMapOverride.get(tabBarContext);
            } else {
                clientAppUITitle = defaultTabContextTitle;
            }
            if (clientAppUITitle != null) {
                clientAppUITitle = clientAppUITitle.toUpperCase();
            } else if (defaultTabContextTitle != null) {
                // Falls back to the default title. If neither the override nor the default has a
                // title for this context, the title stays null and the tab is skipped below.
                clientAppUITitle = defaultTabContextTitle.toUpperCase();
            }
            
            // Each tab's root screen class comes from the default context-to-screen map, which the
            // flags cannot override.
            if (clientAppUITitle != null) {
                tabs.add(new TabBarItem(tabBarContext, 
                        DefaultTabBarConfig.TAB_CONTEXT_TO_SCREEN_MAP.get(tabBarContext),
                        clientAppUITitle)); 
            }
        }
        // Replaces all contexts, including any regular ones stacked above the old tabs.
        setTabBarItems(tabs);
    }

    public boolean debugMode() {
        return ((SKApp)getApplication()).debugMode();
    }

    /**
     * A district has no location or chain id, so only the district id is passed.
     */
    public void launchMapActivity(SKAPI.District district, Integer originElement, String originElementId) {
        launchMapActivity(district.latitude, district.longitude, district.name, district.address,
                null, null, district.districtId, originElement, originElementId);
    }

    /**
     * Passes the location and chain ids and the address, but no district id.
     */
    public void launchMapActivity(SKAPI.BasicLocationInfo location, Integer originElement, String originElementId) {
        launchMapActivity(location.latitude, location.longitude, location.name, location.address,
                location.locationId, location.chainId, null, originElement, originElementId);
    }

    /**
     * This location type supplies no address, so the subtitle extra is null.
     */
    public void launchMapActivity(BasicLocationInfoV2 location, Integer originElement, String originElementId) {
        launchMapActivity(location.latitude, location.longitude, location.name, null,
                location.locationId, location.chainId, null, originElement, originElementId);
    }

    /**
     * Starts the map activity from whatever activity is current, with the place and origin details
     * as extras. It does nothing when no activity is current. The origin screen is the enum of
     * this activity's top screen, which may be null for screens ScreenInfo does not know.
     */
    public void launchMapActivity(Double latitude, Double longitude, String name, String address,
            String locationId, String chainId, String districtId, Integer originElement, String originElementId) {
        // The intent is built from the current activity, which may differ from this one.
        if (appActivityManager.getCurrentActivity() != null) {
            appActivityManager.setPendingSession();
            Intent mapIntent = new Intent(appActivityManager.getCurrentActivity(), SKMapActivity.class);
            mapIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mapIntent.putExtra(SKMapActivity.LAT, latitude);
            mapIntent.putExtra(SKMapActivity.LONG, longitude);
            mapIntent.putExtra(SKMapActivity.TITLE, name);
            mapIntent.putExtra(SKMapActivity.SUB_TITLE, address);
            mapIntent.putExtra(SKMapActivity.LOCATION_ID, locationId);
            mapIntent.putExtra(SKMapActivity.CHAIN_ID, chainId);
            mapIntent.putExtra(SKMapActivity.DISTRICT_ID, districtId);
            // Reads the top screen of this activity's stack, so a screen must be on top when this
            // is called.
            Integer originScreen = ScreenInfo.getInstance().getScreenEnum(topScreen().pageIdentifier.screenClass);
            mapIntent.putExtra(SKMapActivity.ORIGIN_SCREEN, originScreen);
            mapIntent.putExtra(SKMapActivity.ORIGIN_ELEMENT, originElement);
            mapIntent.putExtra(SKMapActivity.ORIGIN_ELEMENT_ID, originElementId);
            startActivity(mapIntent);
        }
    }

    /**
     * Toggles with animation; goToScreenForPageIdentifier closes the nav the same way when
     * navigating.
     */
    public void toggleLeftNav() {
        leftNavigation.toggle(true);
    }

    public boolean isLeftNavShowing() {
        return leftNavigation.isMenuShowing();
    }

    /**
     * Returns the live list; changes made through it bypass the removal events and the fragment
     * bookkeeping.
     */
    public ArrayList<AppScreenContext> getContexts() {
        return contexts;
    }

    /**
     * Also the live map; isDisplayingTabs reads its size directly.
     */
    public HashMap<String, AppScreenContext> getTabContexts() {
        return tabContexts;
    }

    public String getCurrentTabContextName() {
        return currentTabContextName;
    }

    /**
     * Changes which tab topContext and "main" resolve to, without any fragment transaction.
     */
    public void setCurrentTabContextName(String currentTabContextName) {
        this.currentTabContextName = currentTabContextName;
    }

    /**
     * Same as goToScreen with animation turned off, so a push or pop finishes synchronously.
     */
    public AppScreen goToScreenWithNoAnimation(Class<? extends AppScreen> clazz, Map<String, String> params,
            String context) {
        return goToScreen(clazz, params, context, false, null);
    }

    /**
     * Tab setup is already unanimated: the default tab is emptied before its root is pushed, so
     * there is no old screen to animate from.
     */
    public void setTabBarItemsWithNoAnimation(ArrayList<TabBarItem> tabBarItems) {
        setTabBarItems(tabBarItems);
    }

    
    /**
     * Creates the global controller on first use; areGlobalOverlaysEnabled returns false until it
     * exists.
     */
    private void initOverlays() {
        if (this.globalOverlayController == null) {
            this.globalOverlayController = new GlobalOverlayController(this, this.screenGlobals);
        }
    }
    
    /**
     * Builds a spec with the constructor's defaults, targeting the given page. Its target is the
     * identifier's string form, which the overlay code later parses back with
     * pageIdentifierForUrl, and its type is the key registered for the overlay class.
     */
    public OverlaySpec buildOverlaySpec(PageIdentifier pageId, 
                                              Class<? extends SKOverlay> overlayClass) {
        // Build the spec using ctor defaults.
        OverlaySpec spec = new OverlaySpec();
        
        // Initialize the target page identifier.
        spec.targetSkurl = pageId.toString();
        
        // Initialize the overlay type.
        spec.overlayType = this.screenGlobals.overlayInfo.keyForClass(overlayClass);
        
        // The spec is not queued here; pass it to addOverlay.
        return spec;
    }
    
    /**
     * Queues a spec without a listener.
     */
    public void addOverlay(OverlaySpec spec) {
        this.addOverlay(spec, null);        
    }
    
    /**
     * Queues a spec with no response attached, so no API callback waits on it, and then tries to
     * show it at once. The listener, if given, receives the shown, dismissed and removed
     * callbacks.
     */
    public void addOverlay(OverlaySpec spec,
                           IOverlayListener listener) {
        
        this.initOverlays();
        
        this.enqueueOverlaySpec(spec, listener, null, null);
        
        this.showNextOverlay();
    }
    
    /**
     * This is the main entry point for adding overlays from server response data.
     * 
     * @param specs --the overlay specs specified in the api response
     * @param response --the api response the specs came with
     * @param callbackForResponse --the callback to run once the response's overlays are done
     * @return true iff the caller has to wait for overlays to be displayed.
     */
    public boolean addOverlays (ArrayList<OverlaySpec> specs, 
                                IAPIObject response,
                                IAPICommonHandlerCallback callbackForResponse) {
        // Returns true when at least one spec is global and has no start delay; such specs keep
        // the response, and its callback runs once the last overlay for it finishes. A null or
        // empty spec list, or a missing response or callback, queues nothing and returns false.
        // For specs [global, delayed global, page-targeted], only the first keeps the response, so
        // the result is true.
        boolean retVal = false;
        do {
            if (specs == null || specs.size() == 0) {
                // There are no overlays to add. Cap and bounce.
                break;
            }

            // Sanity test the response data.
            if (response == null || callbackForResponse == null) {
                break; 
            }
            
            // Ensure overlay specs home is initted.
            this.initOverlays();
            
            // Add each spec to the pending spec queue.
            for (OverlaySpec spec : specs) {
                // Specs that do not keep the response are still queued; only the return value
                // ignores them.
                if (this.enqueueOverlaySpec(spec, null, response, callbackForResponse)) { 
                    retVal = true;  // At least one overlay holds back the response.
                }
            }
               
            // Start the pull from the queue.
            this.showNextOverlay();
            
        } while (false);
              
        return retVal;
    }
    
    /**
     * Removes the spec from the queue and the state map. It notifies the controller chosen for it
     * (none if it never reached showNextOverlay) and every listener, then tears down its preloader
     * and listeners. The response and callback stay in the state, so a caller that fetched the
     * state beforehand can still finish the response.
     */
    public void cancelOverlay(OverlaySpec spec) {
        // Get the state for the given spec.
        OverlaySpecState state = this.removeStateForOverlaySpec(spec);
        // An unknown or already removed spec is ignored.
        if (state != null) {
            
            // Notify controller.
            IOverlayController  overlayController = state.getController();
            if (overlayController != null) {
                overlayController.onOverlayRemoved(spec);
            }

            // Notify any IOverlayListeners.
            ArrayList<IOverlayListener> listeners = state.cloneListeners();
            Iterator<IOverlayListener> i = listeners.iterator();
            while (i.hasNext()) {
                IOverlayListener listener = i.next();
                listener.onOverlayRemoved(spec);
            }
            
            // Just tear down the state -- no need to fully destroy it.
            state.teardown();           
        }
    }

    /**
     * Cancels a spec and, if it carried a response, runs that response's callback only when no
     * spec still in the queue shares the same response object, compared by identity. With two
     * specs from one response, cancelling the first leaves the callback for the second.
     */
    private void cancelOverlayAndFinishResponse(OverlaySpec spec) {
        // Fetched before cancelOverlay removes it from the map, since only this copy keeps the
        // response.
        OverlaySpecState state = this.getStateForOverlaySpec(spec);
        this.cancelOverlay(spec);
        if (state != null && state.getResponseObject() != null) {
            for (OverlaySpec pendingSpec : this.overlaySpecs) {
                OverlaySpecState pendingState = this.getStateForOverlaySpec(pendingSpec);
                if (pendingState != null && pendingState.getResponseObject() == state.getResponseObject()) {
                    return;
                }
            }
            this.performOverlayAPIManagerCallback(state);
        }
    }
    
    /**
     * Only specs that already have a controller are affected.
     */
    public void cancelOverlayAutoDismiss(OverlaySpec spec) {
        OverlaySpecState state = this.getStateForOverlaySpec(spec);
        if (state != null) {
            // Cancel overlay auto dismiss for the given spec.
            IOverlayController  overlayController = state.getController();
            if (overlayController != null) {
                // Reset the duration in the spec so that auto dismiss semantics survive beyond this class.
                spec.autoDismissDuration = ((long) 0);
                overlayController.cancelOverlayAutoDismiss(spec);
            }           
        }
    }

    /**
     * Cancels the spec, finishes its response if it was the last one, and moves on to the next
     * queued overlay.
     */
    public void removeOverlay(OverlaySpec spec) {
        this.cancelOverlayAndFinishResponse(spec);
        this.showNextOverlay();
    }
    
    // Used by overlay implementors to indicate the overlay is being shown.
    public void onOverlayShown (OverlaySpec spec) {
        // Get the state for the given spec.
        OverlaySpecState state = this.getStateForOverlaySpec(spec);
        // Reached for specs that showNextOverlay has given to a controller, which provides the
        // overlay instance to notify before the listeners.
        if (state != null) {
            
            // Get controller for the spec.
            IOverlayController  controller = state.getController();
            
            // Get the overlay associated with the spec.
            SKOverlay overlay = controller.getOverlay(spec);
            // The overlay is notified before the listeners, which receive the same overlay
            // instance.
            overlay.onOverlayShown(this, spec);

            // Notify any IOverlayListeners.
            ArrayList<IOverlayListener> listeners = state.cloneListeners();
            Iterator<IOverlayListener> i = listeners.iterator();
            while (i.hasNext()) {
                IOverlayListener listener = i.next();
                listener.onOverlayShown(spec, overlay);
            }
        }        
    }
    
    // Used by overlay implementors to indicate the overlay has been dismissed.
    public void onOverlayDismissed(OverlaySpec spec) {
        // Get the state for the given spec.
        OverlaySpecState state = this.getStateForOverlaySpec(spec);
        // Notifies the overlay and the listeners, removes the spec, and then checks whether the
        // next pending spec belongs to the same response. If it does not, the response's callback
        // runs. The state is then destroyed and the queue is pulled again. Because the spec is
        // removed first, the next pending spec is never the dismissed one.
        if (state != null) {
            
            // Get controller for the spec.
            IOverlayController controller = state.getController();
            assert (controller != null);
            
            // Get the overlay associated with the spec.
            SKOverlay overlay = controller.getOverlay(spec);
            assert (overlay != null);

            // Notify the overlay and any IOverlayListeners.
            overlay.onOverlayDismissed(this, spec);
            ArrayList<IOverlayListener> listeners = state.cloneListeners();
            Iterator<IOverlayListener> i = listeners.iterator();
            while (i.hasNext()) {
                IOverlayListener listener = i.next();
                listener.onOverlayDismissed(spec, overlay);
            }
            
            // Remove the spec from the data structs.
            this.cancelOverlay(spec);
            
            // Also handle merged response semantics.  Get the state for the next pending overlay.
            OverlaySpecState stateForNextSpec = null;
            // The next spec counts only if it is relevant, ready and preloaded for the current top
            // screen; a same-response spec that is not yet ready does not hold back the callback.
            OverlaySpec nextSpec = this.getNextPendingOverlaySpec();
            if (nextSpec != null) {
                stateForNextSpec = this.getStateForOverlaySpec(nextSpec);
            }
            
            // Now determine if we are at the end of the display sequence for merged overlays.
            if (this.isEndOfExistingOverlayResponse(state, stateForNextSpec)) {
                this.performOverlayAPIManagerCallback(state);
            }
            
            // Destroy the spec state since we are fully done with it.
            state.destroy();
            
            // Start pulling from queue.
            this.showNextOverlay();
        }
    }
    
    /**
     * Dismissal is left to the controller; this class's bookkeeping for the spec is in
     * onOverlayDismissed.
     */
    public void dismissOverlay(OverlaySpec spec) {
        // Get the state for the given spec.
        OverlaySpecState state = this.getStateForOverlaySpec(spec);
        assert(state != null);
        if (state != null) {
            
            // Get controller for the spec.
            IOverlayController  controller = state.getController();
            assert(controller != null);

            controller.dismissOverlay(spec);
        }       
    }

    /**
     * Only specs that already have a controller are updated; queued specs that were never shown
     * are ignored.
     */
    public void updateOverlay(OverlaySpec spec) {
        OverlaySpecState state = this.getStateForOverlaySpec(spec);
        if (state != null) {
            IOverlayController  overlayController = state.getController();
            if (overlayController != null) {
                overlayController.onOverlayUpdated(spec);
            }
        }
    }
        
    /**
     * Decides whether the response tied to the current spec is finished. It is false with no
     * current state or no response; true when there is no next spec, the next spec carries no
     * response, or the two responses are different objects; and false only when both specs carry
     * the very same response object. For two specs from one response, dismissing the first gives
     * false and dismissing the second gives true.
     */
    private final boolean isEndOfExistingOverlayResponse (OverlaySpecState currentSpecState,
                                                          OverlaySpecState nextSpecState) {
        
        boolean retVal = true;
        do {

            // Invalid states: fast exit.
            if (currentSpecState == null) {
                retVal = false;
                break;
            }
            
            // No response object, so there is no response to finish.
            IAPIObject currentResponseObj = currentSpecState.getResponseObject();
            if (currentResponseObj == null) {
                retVal = false;
                break;
            }
            
            // If the next spec IS NULL then we are at end of a sequence.
            if (nextSpecState == null) {
                retVal = true;
                break;
            }
            
            // We have a current response object and a next spec.
            // See what is up with that.
            IAPIObject nextResponseObj = nextSpecState.getResponseObject();
            if (nextResponseObj == null) {
                // The next overlay is from a different response.
                // So we must be at end of current response.
                retVal = true;
                break;
            }
            
            // So now if the response objects DO NOT match then we 
            // are at end of a sequence.
            if (currentResponseObj != nextResponseObj) {
                retVal = true;
                break;
            }
            
            // The current and next response objects are the same *object*.  (== test, not .equals())
            // Therefore we must not be at end-of-response.
            retVal = false;

        } while (false);
        
        return (retVal);
    }
    
    // Perform the callback for the server response from which the user was overlaid.
    private void performOverlayAPIManagerCallback (OverlaySpecState specState) {
         // Runs finishedProcessing on the response's callback; a missing callback or response is
         // only logged.
         IAPICommonHandlerCallback callback = specState.getCallbackForResponse();
         assert (callback != null);
         if (callback == null) {
             Log.e(LOG_TAG, "performOverlayAPIManagerCallback: invalid callback");
         } else {
             IAPIObject responseObj = specState.getResponseObject();
             assert (responseObj != null);
             if (responseObj == null) {
                 Log.e(LOG_TAG, "perfomOverlayAPIManagerCallback: invalid api response");
             } else {
                 callback.finishedProcessing(responseObj);
             }
         }
    }
    
    /**
     * Computes the same enablement as showNextOverlay for the current top screen. Unlike that
     * method, it assumes a top context and a top screen exist.
     */
    private OverlaySpec getNextPendingOverlaySpec () {
        // Get current page state information for overlay resolution.
        AppScreenContext topContext = this.topContext();
        // The screen itself acts as the page-level overlay controller.
        AppScreen topScreen = topContext.topScreen();
        IOverlayController topScreenOverlayController = topScreen;
        PageIdentifier topScreenPageId = topScreen.pageIdentifier;
        boolean globalOverlaysEnabled = this.areGlobalOverlaysEnabled(topScreenOverlayController);
        boolean localOverlaysEnabled  = this.areLocalOverlaysEnabled(topScreenOverlayController);
        
        return this.getNextPendingOverlaySpec(topScreenPageId, globalOverlaysEnabled, localOverlaysEnabled);
    }
    
    // Displays an overlay if one is available.
    // This is the top level overlay display controller function.
    private void showNextOverlay() {
        // Prevents nested runs: showing, cancelling and response callbacks can lead back here, and
        // a nested call simply returns.
        if (this.showingNextOverlay) {
            return;
        }

        // Overlays are only looked for when a top context exists and either kind of overlay is
        // enabled. The loop hands the first eligible spec to a controller. If that controller
        // accepts, the spec is marked handled and the loop stops, so at most one spec is newly
        // shown per call. A rejected spec is cancelled, its response finished if it was the last
        // one, and the next spec is tried.
        this.showingNextOverlay = true;

        this.initOverlays();

        // Get current page state information for overlay resolution.
        AppScreenContext topContext = this.topContext();
        // With no contexts, as after onDestroy cleared them, nothing is shown.
        if (topContext != null) {
            AppScreen topScreen = topContext.topScreen();
            IOverlayController topScreenOverlayController = topScreen;
            PageIdentifier topScreenPageId = topScreen.pageIdentifier;
            boolean globalOverlaysEnabled = this.areGlobalOverlaysEnabled(topScreenOverlayController);
            boolean localOverlaysEnabled  = this.areLocalOverlaysEnabled(topScreenOverlayController);

            // If no overlays are enabled, then fast exit.
            if (globalOverlaysEnabled || localOverlaysEnabled) 
            {
                // Try to show the next spec in the pending spec queue.
                for (;;) {
                    
                    // Returns the next unhandled, relevant, ready and preloaded spec.
                    OverlaySpec nextSpec = 
                        this.getNextPendingOverlaySpec(topScreenPageId, globalOverlaysEnabled, localOverlaysEnabled);
                    // Null when no spec is relevant, ready and preloaded, or when the first
                    // relevant and ready spec is still preloading.
                    if (nextSpec == null) {
                        // Done processing pending overlays.
                        break;
                    }
                    
                    // Determine which controller to use for this spec.
                    PageIdentifier specPageId = this.pageIdentifierForUrl(nextSpec.targetSkurl);
                    IOverlayController overlayController;
                    // Specs aimed at the global identifier go to the global controller; all
                    // others, including top-screen and page-specific ones, go to the top screen.
                    if (this.isOverlaySpecTargetedForGlobalController(specPageId)) {
                        assert(globalOverlaysEnabled);
                        overlayController = this.globalOverlayController;
                    }
                    else {
                        // Default to the page controller.
                        assert(localOverlaysEnabled);
                        overlayController = topScreenOverlayController;
                    }
                    
                    // Get the overlay state for this spec; it was set up when the spec was enqueued.
                    OverlaySpecState state = this.getStateForOverlaySpec(nextSpec);
                    assert(state != null);

                    // Remember the controller chosen for this spec.
                    assert(overlayController != null);
                    // Stored so later show, dismiss, update and cancel calls reach the same
                    // controller.
                    state.setController(overlayController);

                    // Get the overlay for this spec and process it.
                    SKOverlay overlay = state.getOverlay();
                    // The overlay is built once per spec and cached, so a spec offered again
                    // reuses its instance.
                    if (overlay == null) {
                        
                        // Get the preloader for this spec and make sure we use that in the overlay.
                        ImagePreloader preloader = state.getImagePreloader();
                        
                        overlay = this.buildSKOverlay(nextSpec, this.screenGlobals, preloader);
                        state.setOverlay(overlay);
                    }
                    
                    // The controller's answer is stored as isHandled, so the queue scan skips
                    // accepted specs from now on.
                    boolean handled = overlayController.showOverlay(nextSpec, overlay);
                    state.isHandled = handled;
                    if (handled) {
                        // The controller has agreed to display this spec. Bail out.
                        break;
                    }
                    
                    // The controller has rejected this spec. Remove the spec.
                    this.cancelOverlayAndFinishResponse(nextSpec);
                    
                } // end of for (;;)
            
            } // end of if ()
            
        } // end of if (topContext != null)
        
        // Cleared on every path, since nothing inside this method throws on purpose.
        this.showingNextOverlay = false;
        
    } // end of showNextOverlay()

    /**
     * Creates an overlay from the spec's type key through the class registered in overlayInfo and
     * its no-argument constructor, then calls init with the globals and spec. A missing spec, type
     * or class, or a reflection failure, is logged and gives null.
     */
    private SKOverlay buildSKOverlay (OverlaySpec spec, ScreenGlobals screenGlobals, ImagePreloader preloader) {
        SKOverlay retVal = null;
        
        do {
            assert(spec != null);
            if (spec == null) { 
                // Invalid spec. Cap and bounce.
                break;
            }
            
            assert(spec.overlayType != null);
            if (spec.overlayType == null) {
                // Invalid spec data. Cap and bounce.
                Log.e (LOG_TAG, "buildSKOverlay: overlayType is null");
                break;
            }
            
            // The key is the same one that buildOverlaySpec stores in overlayType.
            Class<? extends SKOverlay> clazz = screenGlobals.overlayInfo.classForKey(spec.overlayType);
            assert(clazz != null);
            if (clazz == null) {
                // Invalid overlayType. Cap and bounce.
                Log.e (LOG_TAG, "buildSKOverlay: Cannot find SKOverlay for [" + spec.overlayType + "]");
                break;
            }
   
            try {
                retVal = clazz.newInstance();
            } 
            
            catch (IllegalAccessException e) {
                Log.e(LOG_TAG, "buildSKOverlay: IllegalAccessException - e=[" + e + "]");
                retVal = null;
            } catch (InstantiationException e) {
                Log.e(LOG_TAG, "buildSKOverlay: InstantiationException - e=[" + e + "]");
                retVal = null;
            }
            
            if (retVal != null) {
                // init runs only on a successfully created instance.
                retVal.init(screenGlobals, spec);
            }
            
        } while (false);
        
        return (retVal);
    }

    /**
     * Inserts a new OverlaySpec into the queue.
     * 
     * Builds an ImagePreloader with the preload-urls of the spec and kicks off a load.
     * Only global, undelayed specs keep the response and its callback.
     * 
     * @param spec --the overlay spec to be added
     * @param listener --optional IOverlayListener to handle lifecycle callbacks
     * @param responseObject --optional api response the spec came with
     * @param callbackForResponse --optional callback for that response
     * @return true iff the spec is global and undelayed
     */
    private boolean enqueueOverlaySpec (OverlaySpec spec, IOverlayListener listener, IAPIObject responseObject, IAPICommonHandlerCallback callbackForResponse) {
        // Queues a spec with a new preloader for its preload urls, copied when present and null
        // otherwise. Only global specs with no start delay keep the response and its callback. For
        // example, a global spec with a startDelay of null or 0 keeps them and returns true, while
        // a startDelay of 500 or a page target drops them and returns false.
        boolean  retVal = false;
        
        // Build an image loader for the current overlay.
        ImagePreloader imagePreloader = new ImagePreloader(spec.preloadUrls == null ? null : new ArrayList<String>(spec.preloadUrls), this.screenGlobals.imageManager, this.screenGlobals.bitmapFactory);
        // This activity is the preloader's callback, so success triggers showNextOverlay and an
        // error removes the spec.
        imagePreloader.addPreloaderCallback(this);
        // The spec is the tag, which is how onPreloadError finds the spec to remove.
        imagePreloader.setTag(spec);
        
        OverlaySpecState state;
        
        do {
            
            // Specs that are not global or have a start delay don't hold the response:
            // clear response and callback data.
            PageIdentifier specPageId = this.pageIdentifierForUrl(spec.targetSkurl);
            // Reads as: not global, or a delay that is present and non-zero.
            if (!this.isOverlaySpecTargetedForGlobalController(specPageId) || (spec.startDelay != null) && (spec.startDelay != 0)) {
                state = new OverlaySpecState(imagePreloader, null, null);
                retVal = false;
                break;
            }
            
            // Global, undelayed spec: keep the response and callback so they can be
            // completed once its overlays are done.
            state = new OverlaySpecState(imagePreloader, responseObject, callbackForResponse);
            // Only this branch ties the spec to the response that addOverlays reports the caller
            // must wait for.
            retVal = true; 
                
        } while (false);
        
        // Register the listener with the overlay state listener collection.
        state.registerListener(listener);

        // Kick off the preload for the current overlay spec.
        imagePreloader.preload();
        
        // Insert the spec into the queue.
        this.overlaySpecs.add(spec);
        
        // Store the running state of the loader/preloader.
        this.overlaySpecStateBySpec.put(spec, state);
        
        return (retVal);
    }
    
    /**
     * Removes the spec from the queue and the map together and returns its state, or null for an
     * unknown spec.
     */
    private OverlaySpecState removeStateForOverlaySpec (OverlaySpec spec) {
        // Remove the spec from the queue.
        this.overlaySpecs.remove(spec);
        
        // Get the state for the given spec.
        return this.overlaySpecStateBySpec.remove(spec);        
    }
    
    /**
     * Lookup only; the spec stays queued.
     */
    private OverlaySpecState getStateForOverlaySpec (OverlaySpec spec) {
        return this.overlaySpecStateBySpec.get(spec);
    }
    
    /**
     * Scans the queue in order for the first spec that is unhandled, relevant, ready and
     * preloaded. Global specs are relevant while globals are enabled; top-screen and page-matching
     * specs are relevant while locals are enabled. A spec with a positive delay is ready only once
     * its display time has passed. The first relevant, ready spec still preloading stops the scan,
     * so later specs cannot get ahead of it, whereas relevant specs still waiting on a delay are
     * skipped.
     */
    private OverlaySpec getNextPendingOverlaySpec (PageIdentifier pageId, 
                                                         boolean globalOverlaysEnabled,
                                                         boolean localOverlaysEnabled) {        
        OverlaySpec retVal = null;
        
        do {            
         // See if disabling overlays.
            if (!globalOverlaysEnabled && !localOverlaysEnabled) {
                break;
            }

            // Specs are offered in the order they were queued.
            for (int i=0; i < this.overlaySpecs.size(); i++) {    

                OverlaySpec spec = this.overlaySpecs.get(i);

                OverlaySpecState specState = this.getStateForOverlaySpec(spec);
                // Handled specs stay queued while their overlay is shown and are removed when it
                // is dismissed or cancelled.
                if (specState.isHandled) {
                    // Controller has already processed this overlay.
                    continue;
                }
                
                // Whether global or local, determine whether we have a processable overlay.
                boolean overlayIsRelevant = false, overlayIsReady = false, overlayIsPreloaded = false;
                
                // The target url is parsed again on each scan, so the substitutions of
                // translatedPageIdentifier apply to overlay targets as well.
                PageIdentifier specPageId = this.pageIdentifierForUrl(spec.targetSkurl);
                
                // A global overlay is relevant while global overlays are enabled.
                if (globalOverlaysEnabled) {
                    if (this.isOverlaySpecTargetedForGlobalController(specPageId)) {
                        overlayIsRelevant = true;
                    }
                }

                // An overlay is relevant if it is targeted for the current top screen.
                if (localOverlaysEnabled) {
                    if ( this.isOverlaySpecTargetedForTopScreen(specPageId)
                       || this.isOverlaySpecTargetedForPageIdentifier(spec, pageId)) {
                        overlayIsRelevant = true;
                    }
                    
                }
                
                // Check the start delay to decide whether the overlay is ready.
                if (spec.startDelay != null && spec.startDelay > 0) {
                    if (overlayIsRelevant) {
                        long now = System.currentTimeMillis();
                        // A display time of 0 means the delay has not started for this spec.
                        if (specState.displayTime > 0) {
                            // The display time is already set. Determine if we are at end-of-delay.
                            if (specState.displayTime <= now) {
                                overlayIsReady = true;
                            }
                        
                        } else {
                            // First time we see this spec here: set its display time
                            // and schedule a wakeup, unless one is already posted.
                            if (this.overlayDelayRunnable == null) {
                                // For a startDelay of 3000 seen at time T, the display time
                                // becomes T+3000 and a wakeup is posted for 3000 ms. The scan
                                // after the wakeup finds the time reached. If a wakeup is already
                                // pending, this spec's display time stays 0 and its delay starts
                                // on a later scan.
                                specState.displayTime = spec.startDelay + now;
                                this.overlayDelayRunnable = new OverlayDelayRunnable(this);
                                // The wakeup rescans the queue by calling showNextOverlay from
                                // OverlayDelayRunnable.
                                this.handler.postDelayed(this.overlayDelayRunnable, spec.startDelay);
                            }
                        }
    
                    } else {
                        // The overlay is not relevant.
                        // Reset the display time for when it becomes relevant again.
                        specState.displayTime = 0;
                    }                        
                } else {
                    // The overlay has a zero or NULL delay -- so its always ready.
                    overlayIsReady = true;
                }
                
                // See if we are also ready from the perspective of preloading.
                ImagePreloader preloader = specState.getImagePreloader();
                // Preloading does not affect relevance or readiness; it only decides whether to
                // show now or hold the queue.
                boolean preloaded = preloader.isPreloaded();                
                if (preloaded) {
                    overlayIsPreloaded = true;
                } 
                
                // Holding here keeps the queue ordered: an earlier eligible spec waiting for
                // images blocks later ones, until onPreloadSuccess triggers a rescan.
                if (overlayIsRelevant && overlayIsReady && !overlayIsPreloaded) {
                    // This spec could be shown but is still preloading; stop here so
                    // that later specs don't get ahead of it.
                    break;
                    
                } else if (overlayIsRelevant && overlayIsReady && overlayIsPreloaded) {
                    // We could process this spec now.
                    retVal = spec;
                    break;
                }
                
            } // end of for (int i=0; i < this.overlaySpecs.size(); i++)
                
        } while (false);
        
        return (retVal);
    }
    
    /**
     * The target must equal the fixed identifier PageIdentifier provides for the global
     * controller.
     */
    private boolean isOverlaySpecTargetedForGlobalController (PageIdentifier specPageId) {
        PageIdentifier globalPageId = PageIdentifier.getGlobalOverlayControllerPageIdentifier();
        return (specPageId.equals(globalPageId));
    }
    
    /**
     * Compared against the fixed identifier for the top screen, so the spec goes to whatever
     * screen is on top.
     */
    private boolean isOverlaySpecTargetedForTopScreen (PageIdentifier specPageId) {
        PageIdentifier topPageId = PageIdentifier.getTopOverlayControllerPageIdentifier();
        return (specPageId.equals(topPageId));
    }

    /**
     * Takes an OverlaySpec and returns whether its target matches the given PageIdentifier.
     * 
     * @param spec
     * @param pageIdentifier
     * @return true iff the spec's targetSkurl resolves to the given PageIdentifier
     */
    public boolean isOverlaySpecTargetedForPageIdentifier(OverlaySpec spec,
            PageIdentifier pageIdentifier) {
        
        // False when the spec has no target or no identifier is given; otherwise it compares the
        // parsed target with the identifier using equals.
        boolean matches = false;
        do {
            String controllerSkurl = spec.targetSkurl;
            if ((controllerSkurl == null) || (pageIdentifier == null)) {
                break;
            }
            
            PageIdentifier specPageIdentifier = this.pageIdentifierForUrl(controllerSkurl);
            matches = specPageIdentifier.equals(pageIdentifier);
            
        } while (false);
        
        return matches;
    }

    
    /**
     * Globals are enabled only when the global controller exists, is not already showing an
     * overlay, and the top screen does not disable global overlays.
     */
    private final boolean areGlobalOverlaysEnabled (IOverlayController localController) {
        boolean returnVal = false;
        
        do {
            assert(this.globalOverlayController != null);
            if (this.globalOverlayController == null) {
                // Invalid. Cap and bounce.
                break;
            }
            
            // Only one global overlay at a time.
            if (this.globalOverlayController.isHandlingOverlay()) {
                // Something is already being shown. Cap and bounce.
                break;
            }
            
            // A screen can switch off every global overlay while it is on top.
            if ((localController != null) && localController.disablesAllGlobalOverlays()) {
                // The current controller has disabled global overlays. Cap and bounce.
                break;
            }
            
            // Global overlays are free to be displayed.
            returnVal = true;
            
        } while (false);
        
        return (returnVal);
    }
    
    /**
     * A null controller counts as enabled, while a screen already showing an overlay blocks
     * further local ones.
     */
    private final boolean areLocalOverlaysEnabled (IOverlayController localController) {
        // Local overlays are enabled unless the local controller is already showing one.
        return localController == null || !localController.isHandlingOverlay();
    }

    /**
     * Success can unblock a spec that was holding the queue, so the queue is scanned again.
     */
    @Override
    public void onPreloadSuccess(IPreloader preloader, Object tag) {
        this.showNextOverlay();
    }

    /**
     * A spec whose images fail to load is removed as though it were dismissed, and its response is
     * finished if no other queued spec shares it.
     */
    @Override
    public void onPreloadError(IPreloader preloader, Object tag) {
        OverlaySpec spec = (OverlaySpec) tag;
        assert(spec != null);
        if (spec != null) {
            this.removeOverlay(spec);
        }
    }

    /**
     * Per-spec runtime state. teardown drops the preloader and listeners when a spec is cancelled;
     * destroy also drops the controller, response and callback once the spec is fully done.
     */
    private static class OverlaySpecState {
        /**
         * Shared across every instance, so each new state gets the next id.
         */
        private static long runningCount = 0;
        private IOverlayController controller;
        private SKOverlay overlay;
        private long id = 0;
        /**
         * Wall-clock milliseconds at which a delayed spec may show; 0 means not scheduled or reset
         * because the spec stopped being relevant.
         */
        public long displayTime = 0;
        private ImagePreloader preloader;
        private IAPIObject responseObject;
        private IAPICommonHandlerCallback callbackForResponse;
        private ArrayList<IOverlayListener> listeners;
        /**
         * Set from the controller's showOverlay answer; true keeps the spec from being offered
         * again.
         */
        public boolean isHandled ;
        
        public OverlaySpecState (ImagePreloader preloader,
                IAPIObject responseObject, 
                IAPICommonHandlerCallback callbackForResponse) {
            // Pre-increment, so the first id is 1 and 0 never appears as an id.
            this.id = ++runningCount;
            this.preloader = preloader;
            this.responseObject = responseObject;
            this.callbackForResponse = callbackForResponse;
            this.listeners = new ArrayList<IOverlayListener>();
            this.isHandled = false;
        }

        public IOverlayController getController () {
            return controller;
        }
        public void setController (IOverlayController controller) {
            this.controller = controller;
        }
        
        public ImagePreloader getImagePreloader () {
            return this.preloader;
        }
        
        /**
         * Null listeners are ignored, since addOverlay passes null when none is given.
         */
        public void registerListener (IOverlayListener listener) {
            if (listener != null) {
                this.listeners.add(listener);
            }
        }
        /**
         * A copy, so listeners may change the registration while being notified.
         */
        public ArrayList<IOverlayListener> cloneListeners() {
            return ((ArrayList<IOverlayListener>) this.listeners.clone());
        }
        
        public IAPIObject getResponseObject () {
            return this.responseObject;
        }
        public IAPICommonHandlerCallback getCallbackForResponse () {
            return this.callbackForResponse;
        }
        
        public SKOverlay getOverlay() {
            return this.overlay;
        }
        public void setOverlay (SKOverlay overlay) {
            this.overlay = overlay;
        }
        
        public long getId () {
            return this.id;
        }
        
        /**
         * After teardown the listener list is null, so the state must no longer be notified.
         */
        public void teardown () {
            if (this.preloader != null) {
                this.preloader.destroy();
                this.preloader = null;
            }
            this.listeners = null;
        }
        
        /**
         * Also clears what teardown keeps, so the response is no longer reachable from this state.
         */
        public void destroy () {
            this.teardown();
            this.controller = null;
            this.responseObject = null;
            this.callbackForResponse = null;
        }
    }

    /**
     * The delayed wakeup for start-delayed specs; it holds the activity weakly, and onDestroy
     * removes it from the handler.
     */
    private static class OverlayDelayRunnable implements Runnable {
        WeakReference<AppScreenActivity> appScreenActivityRef;
        
        public OverlayDelayRunnable (AppScreenActivity activity) {
            this.appScreenActivityRef = new WeakReference<AppScreenActivity>(activity);
        }
        
        /**
         * Clears the field before the rescan, so the scan can post a new wakeup for the next
         * delayed spec.
         */
        @Override
        public void run() {
            // Try to get a reference to the activity.
            AppScreenActivity activity = this.appScreenActivityRef.get();
            if (activity != null) {
                activity.overlayDelayRunnable = null;
                activity.showNextOverlay();
            }            
        }

    }
}
