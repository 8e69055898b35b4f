/*
 * Hosts the bottom-tab home screen. handleOnCreate builds a toolbar, a pager of tab screens and a
 * points counter, and the rest of the class routes links, menu taps and app-wide notifications
 * either into tab selection or into other activities. Links that arrive through onNewIntent go to
 * navigateToPage, which either selects a tab or passes a ScreenLink to navigateTo. navigateTo
 * records which slide-in animation it used so handleOnResume can play the matching exit. Tab,
 * badge and menu state is shared through tabLayout, pagerAdapter, optionsMenu and
 * notificationBadgeShown, and setupTabs must run after both pagerAdapter and tabLayout exist.
 */
package com.melmetro.app.activities.home

import analytics.EventData
import android.content.Intent
import android.net.Uri
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.braze.Braze
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.security.ProviderInstaller
import com.google.android.material.tabs.TabLayout
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.KicksCounterPresenter
import com.melmetro.app.activities.MoburstLoginRegistrationActivity
import com.melmetro.app.activities.PageIdentifierV2
import com.melmetro.app.activities.ScreenLink
import com.melmetro.app.activities.TabBarConfig
import com.melmetro.app.adapter.TabFragmentPagerAdapter
import com.melmetro.app.application.AppConfig
import com.melmetro.app.application.SKApp
import com.melmetro.app.application.SKUrlTranslator
import com.melmetro.app.browse.BrowseScreen
import com.melmetro.app.feed.NewsFeedScreen
import com.melmetro.app.ftue.ShoppingTripReminderManager
import com.melmetro.app.launch.MoburstBirthdateScreen
import com.melmetro.app.launch.MoburstSignInScreen
import com.melmetro.app.more.UserMenuScreen
import com.melmetro.app.remoteconfig.MelmetroRemoteConfig
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.store.StoresScreen
import com.melmetro.app.store.storerefactor.NearbyStoresScreen
import com.melmetro.app.tabs.HomeTabScreen
import com.melmetro.app.saves.SavesScreen
import com.melmetro.app.url.DeepLinkRouter
import com.melmetro.app.util.EnvIndicator
import com.melmetro.app.util.FeatureFlagHelper
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.SKInternalFeedbackButtonHelper
import com.melmetro.app.view.TabViewPager
import com.melmetro.datastore.MelmetroDataStore
import com.melmetro.logging.Area
import com.melmetro.logging.LoggerManager
import app.device.ConnectivityChecker
import dagger.hilt.android.AndroidEntryPoint
import com.melmetro.app.mivaNia.MivaNiaScreen
import kotlinx.coroutines.launch
import app.screen.registry.ScreenRegistry
import app.sdk.SdkHolder
import java.lang.ref.WeakReference
import javax.inject.Inject

/**
 * Listens to the app notification center for flag, badge, foreground and "401" events, and to the
 * security provider installer for install results. Both are wired up in handleOnCreate, and the
 * notification observers are removed in handleOnDestroy.
 */
@AndroidEntryPoint
class HomeActivity : Hilt_HomeActivity(), INotificationObserver, ProviderInstaller.ProviderInstallListener {
    /**
     * Set by navigateTo when it starts the slide-in for the matching screen. The next
     * handleOnResume reads it, plays the reverse animation and clears it. That method's else-if
     * chain clears only one flag per resume.
     */
    private var openedMivaNia: Boolean = false
    private var openedNewsFeed: Boolean = false
    private var openedUserMenu: Boolean = false
    /**
     * Becomes true once handleLaunchLink gets past its network check. After that, the
     * launch-screen link from the app flags is never routed again for this activity instance.
     */
    private var launchLinkHandled: Boolean = false
    /**
     * Stays null until onCreateOptionsMenu runs. Every method that changes menu items goes through
     * this reference and skips its menu work while it is null.
     */
    private var optionsMenu: Menu? = null
    /**
     * Records whether the bell shows its badged icon. It is kept even when the menu does not exist
     * yet, so onCreateOptionsMenu can apply it later.
     */
    private var notificationBadgeShown: Boolean = false

    @Inject
    lateinit var dataStore: MelmetroDataStore

    @Inject
    lateinit var remoteConfig: MelmetroRemoteConfig

    /**
     * Set in onActivityResult when the provider-install error dialog returns. The next
     * handleOnResume then retries the install once.
     */
    private var retryProviderInstall: Boolean = false
    private var tabViewPager: TabViewPager? = null
    private var pagerAdapter: TabFragmentPagerAdapter? = null
    var tabLayout: TabLayout? = null
        private set
    var kicksCounterController: KicksCounterPresenter? = null
        private set
    private var deepLinkRouter: DeepLinkRouter? = null
    private var feedbackButtonHelper: SKInternalFeedbackButtonHelper? = null

    private val viewModel: HomeActivityViewModel by viewModels()

    /**
     * Stays null until handleOnCreate creates the adapter, and also while the adapter has no
     * current screen.
     */
    override fun getTopScreen(): AppScreen? {
        return pagerAdapter?.currentScreen
    }

    /**
     * A null link returns false before super is called. Any other link returns true whatever its
     * screen. Only three screens get a custom enter animation and a flag for the reverse exit
     * animation.
     */
    override fun navigateTo(pageIdentifier: ScreenLink?): Boolean {
        if (pageIdentifier == null) {
            return false
        }
        super.navigateTo(pageIdentifier)
        val screenKey = pageIdentifier.getScreenKey()
        if (screenKey == ScreenRegistry.getInstance().getScreenKey(MivaNiaScreen::class.java)) {
            overridePendingTransition(R.anim.slide_in_top, R.anim.no_anim)
            openedMivaNia = true
        } else if (screenKey == ScreenRegistry.getInstance().getScreenKey(NewsFeedScreen::class.java)) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.no_anim)
            openedNewsFeed = true
        } else if (screenKey == ScreenRegistry.getInstance().getScreenKey(UserMenuScreen::class.java)) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.no_anim)
            openedUserMenu = true
        }
        return true
    }

    /**
     * Returns false only when canNavigateTo rejects the link. A link is handled outside this
     * activity when SKUrlTranslator maps its key to another activity class, with HomeActivity as
     * the fallback. Otherwise it selects a tab here.
     */
    override fun navigateToPage(pageIdentifier: ScreenLink): Boolean {
        if (!canNavigateTo(pageIdentifier)) {
            return false
        }
        val activityClass = SKUrlTranslator.getActivityForSKUrl("top", pageIdentifier.getScreenKey(), HomeActivity::class.java)
        val screenClass = SKUrlTranslator.getScreenForSKUrl(pageIdentifier.getScreenKey(), pageIdentifier.getParams())
        if (activityClass != HomeActivity::class.java) {
            // Rebuilds the link with the translated activity and screen classes, so navigateTo
            // receives concrete classes rather than the raw key.
            navigateTo(ScreenLink(activityClass, screenClass, pageIdentifier.getParams()))
        } else {
            val config = TabBarConfig(remoteConfig)
            // the older home's stores tab (StoresScreen), which links still name, is the nearby tab here
            if (screenClass == NearbyStoresScreen::class.java || screenClass == StoresScreen::class.java) {
                // The tab-context path runs only when a "nearby" tab is configured. Without one,
                // the link falls through to selection by screen class.
                val tabNames = config.getTabNames()
                var contextName = "nearby"
                if (tabNames.contains("nearby")) {
                    val params = pageIdentifier.getParams()
                    if (params != null) {
                        val contextNameParam = params["default_tab"]
                        // Example: a stores link with params {default_tab: "2"} selects the
                        // "online" tab. Any other value, or no params, selects "nearby".
                        if (contextNameParam != null && "2" == contextNameParam) {
                            contextName = "online"
                        }
                    }
                    pagerAdapter?.selectTabByContext(tabLayout, tabViewPager, contextName)
                    return true
                }
            }
            val params = pageIdentifier.getParams()
            // A link without params selects no tab but still returns true.
            if (params != null) {
                pagerAdapter?.selectTabByClass(tabLayout, tabViewPager, screenClass, params)
            }
        }
        return true
    }

    override fun handleOnCreate() {
        super.handleOnCreate()
        setContentView(R.layout.home_activity)
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val status = googleApiAvailability.isGooglePlayServicesAvailable(this)
        // A user-resolvable error opens the Play services dialog with request code 5000. That code
        // differs from PROVIDER_INSTALL_REQUEST_CODE, so its result does not set
        // retryProviderInstall.
        if (status != 0 && googleApiAvailability.isUserResolvableError(status)) {
            val errorDialog = googleApiAvailability.getErrorDialog(this, status, 5000)
            errorDialog?.show()
        }
        // Runs asynchronously and reports back through onProviderInstalled or
        // onProviderInstallFailed on this activity.
        ProviderInstaller.installIfNeededAsync(this, this)
        val urlRouterService = screenGlobals.urlHandler
        // The router is created before the points-counter presenter because the presenter receives
        // it. handleLaunchLink also uses it for every URL it routes.
        deepLinkRouter = urlRouterService?.createRouter()
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val environmentIndicator = findViewById<LinearLayout>(R.id.indicator)
        val app = SKApp.getInstance()
        EnvIndicator.bind(app, environmentIndicator)
        setSupportActionBar(toolbar)
        installWindowInsetsListener(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setTitle(null)
            // The up button is reused as the entry to the user menu (see onOptionsItemSelected),
            // so only its icon changes with the flag.
            if (FeatureFlagHelper.isSettingWithUserProfileEnabled()) {
                val drawable = getDrawable(R.drawable.ic_user_profile)
                drawable?.setTint(ContextCompat.getColor(this, R.color.white))
                actionBar.setHomeAsUpIndicator(drawable)
            } else {
                actionBar.setHomeAsUpIndicator(R.drawable.settings_icon)
            }
        }
        val kicksCounterView = toolbar.findViewById<View>(R.id.kicks_counter)
        val appPrefs = screenGlobals.appPrefs
        val profileInfo = screenGlobals.profileInfo
        val profilePoints = screenGlobals.profilePoints
        val rewardCatalog = screenGlobals.rewardsDataController
        val redeemedRewardsDatasource = screenGlobals.redeemedRewardsDatasource
        val notificationCenter = screenGlobals.notificationCenter
        // The counter view is looked up inside the toolbar, so setContentView must have run first.
        kicksCounterController = KicksCounterPresenter(
            appPrefs, profileInfo, profilePoints, rewardCatalog, redeemedRewardsDatasource,
            notificationCenter, deepLinkRouter, null, kicksCounterView
        )
        tabViewPager = findViewById(R.id.tabs_pager)
        val fragmentManager = supportFragmentManager
        val adapter = TabFragmentPagerAdapter(this, fragmentManager, screenGlobals, HomeActivity::class.java, null, dataStore)
        pagerAdapter = adapter
        // Each tab change points the counter's event logger at the new screen, tells other
        // observers through "tabChangedEvent", and invalidates the menu. The platform then
        // rebuilds the menu through onCreateOptionsMenu, which logs the bell impression again.
        adapter.setOnTabScreenChangedListener(object : TabFragmentPagerAdapter.OnTabScreenChangedListener {
            override fun onScreenChanged(newScreen: AppScreen?) {
                kicksCounterController?.eventLogger = newScreen?.getEventLogger()
                screenGlobals.notificationCenter?.postNotification("tabChangedEvent")
                invalidateOptionsMenu()
            }
        })
        tabViewPager?.adapter = pagerAdapter
        tabLayout = findViewById(R.id.sliding_tabs_bottom)
        // Must follow the adapter and tabLayout assignments, because setupTabs reads both to bind
        // the pager and pick the default tab.
        setupTabs()
        notificationBadgeShown = false
        // Each event name registered here has a branch in onNotification. handleOnDestroy removes
        // them all with a single removeObserver(this).
        screenGlobals.notificationCenter?.addObserver(this, "401")
        screenGlobals.notificationCenter?.addObserver(this, "AppActivityManagerAppForegroundedEvent")
        screenGlobals.notificationCenter?.addObserver(this, "ClientAppUIFlagsUpdated")
        screenGlobals.notificationCenter?.addObserver(this, "ClientFlagsUpdated")
        screenGlobals.notificationCenter?.addObserver(this, "EventBadgeShow")
        screenGlobals.notificationCenter?.addObserver(this, "EventBadgeHide")
        feedbackButtonHelper = screenGlobals.feedbackButtonHelper
        // The refresh flag is cleared before the refresh starts, so a home relaunch does not
        // trigger a second profile refresh.
        if (screenGlobals?.appPrefs?.needsDataRefresh == true) {
            screenGlobals.appPrefs?.needsDataRefresh = false
            screenGlobals.profileInfo?.refresh()
        }
        screenGlobals.appPrefs?.recordHomeLaunch()
        // Launched last, so the flow's first emission finds the router, adapter and tabs already
        // set up.
        startFlowCollection()
    }

    override fun handleOnPause() {
        super.handleOnPause()
        val videoController = screenGlobals.videoController
        // Pauses only when something is playing. The controller is shared through screenGlobals,
        // so a stopped player is left as it is.
        if (videoController != null && videoController.isPlaying()) {
            videoController.pause()
        }
        kicksCounterController?.pause()
    }

    override fun handleOnDestroy() {
        super.handleOnDestroy()
        screenGlobals.notificationCenter?.removeObserver(this)
        // Runs after the notification observers are removed, so no notification reaches the
        // adapter after it is reset.
        pagerAdapter?.reset()
    }

    override fun handleOnStop() {
        // The top screen hears it is stopped and hidden before the base class handles the stop.
        val currentScreen = getTopScreen()
        if (currentScreen != null) {
            currentScreen.onActivityStopped()
            currentScreen.onHidden()
        }
        super.handleOnStop()
    }

    override fun handleOnResume() {
        super.handleOnResume()
        kicksCounterController?.resume()
        val profileResponse = screenGlobals.profileInfo?.profileInfo
        if (profileResponse != null) {
            val birthDate: CharSequence? = profileResponse.birthdate
            // A loaded profile with a null or empty birthdate sends the user to the birthdate
            // screen and returns early. This skips the provider retry, the login check, the launch
            // link and the exit animation.
            if (birthDate == null || birthDate.length == 0) {
                navigateTo(ScreenLink(MoburstLoginRegistrationActivity::class.java, MoburstBirthdateScreen::class.java, null))
                return
            }
        }
        // Retries only after a provider-install dialog result. The flag is cleared whether or not
        // a retry ran.
        if (retryProviderInstall) {
            ProviderInstaller.installIfNeededAsync(this, this)
        }
        retryProviderInstall = false
        if (FeatureFlagHelper.isShoppingTripReminderEnabled()) {
            ShoppingTripReminderManager.initialize()
        }
        // A null result, meaning no account source, counts as logged in here. Only an explicit
        // false leads to sign-in.
        val isLoggedIn: Boolean? = screenGlobals.userAccountDataSource?.isLoggedInCheck()
        if (isLoggedIn != null && !isLoggedIn) {
            navigateToSignIn()
        } else {
            val screen = getTopScreen()
            if (screen != null) {
                screen.onActivityResumed()
                screen.screenDidShow()
            }
            // Runs on every resume. The pending push and queued URIs are consumed as they are
            // used, and the launch-screen link is guarded by launchLinkHandled, so repeat resumes
            // route nothing again.
            handleLaunchLink()
        }
        if (openedMivaNia) {
            overridePendingTransition(R.anim.no_anim, R.anim.slide_out_top)
            openedMivaNia = false
        } else if (openedNewsFeed) {
            overridePendingTransition(R.anim.no_anim, R.anim.slide_out_right)
            openedNewsFeed = false
        } else if (openedUserMenu) {
            overridePendingTransition(R.anim.no_anim, R.anim.slide_out_right)
            openedUserMenu = false
        }
    }

    private fun startFlowCollection() {
        // launchWhenResumed suspends the collector whenever the activity is below RESUMED. Each
        // loading emission therefore routes launch links and requests a location only while the
        // activity is in front.
        lifecycleScope.launchWhenResumed {
            viewModel.getLoading().collect {
                handleLaunchLink()
                requestCurrentLocation()
            }
        }
    }

    private fun navigateToSignIn() {
        val extras = HashMap<String, String>()
        if (getTopScreen() != null) {
            // Adds the current screen's screen enum as the sign-in origin. Without a top screen,
            // sign-in opens with empty extras.
            extras["origin_screen"] = getTopScreen()?.getEventLogger()?.screenEnum.toString()
        }
        navigateTo(ScreenLink(MoburstLoginRegistrationActivity::class.java, MoburstSignInScreen::class.java, extras))
    }

    /**
     * Logs the element id with event type 3 on the current tab screen's logger. If there is none,
     * it writes a warning instead.
     */
    fun logImpression(elementId: Int) {
        val data = EventData(elementId, 3)
        if (pagerAdapter?.currentScreen?.getEventLogger() != null) {
            val screenLogger = pagerAdapter?.currentScreen?.getEventLogger()
            screenLogger?.logEvent(data)
        } else {
            LoggerManager.getInstance().getHelper()
                .warn(Area.CRASHLYTICS.value, "Tried to log impression but the current screen is null")
        }
    }

    /**
     * Checks three sources in priority order and routes at most one per call: a pending push (with
     * an alert sound), then the first queued launch URI, then, only once per instance, the
     * launch-screen link from the app flags. With no network it returns before marking anything
     * handled, so a later call tries again.
     */
    fun handleLaunchLink() {
        if (ConnectivityChecker.isNetworkUnavailable(applicationContext)) {
            return
        }
        val launchController = screenGlobals.appLaunchController
        val launchState = launchController?.getLaunchState()
        if (launchController != null && launchController.dispatchPendingPush()) {
            screenGlobals.soundManager?.play(this, R.raw.modern_alert)
        } else if (launchState != null && launchState.hasUris()) {
            val launchLink = launchState.getFirstUri()
            deepLinkRouter?.handleUrl(Uri.decode(launchLink.toString()))
            // The URI is removed after routing, so the next call moves on to the next queued URI
            // instead of repeating this one.
            launchState.uris.remove(launchLink)
        } else if (!launchLinkHandled && AppConfig.getFlags() != null) {
            val launchScreenSkLink = AppConfig.getFlags().launchScreenSkLink
            deepLinkRouter?.handleUrl(launchScreenSkLink)
        }
        launchLinkHandled = true
    }

    fun onProviderUnavailable() {
    }

    /**
     * Does nothing when the SDK client has not been created.
     */
    private suspend fun requestCurrentLocation() {
        if (SdkHolder.getClient() != null) {
            SdkHolder.getClient().getLocationManager().getCurrentLocation()
        }
    }

    /**
     * Applies a show or hide action to the badge view inside the tab whose context matches, then
     * logs the change on the top screen.
     */
    private fun updateTabBadge(associatedTabContextName: String, action: String) {
        val tabPosition = pagerAdapter?.indexOfTabContext(associatedTabContextName) ?: 0
        // Tabs without a custom view or without a badge view are skipped silently.
        if (tabPosition < 0) {
            return
        }
        val tab = tabLayout?.getTabAt(tabPosition)
        if (tab != null && tab.customView != null) {
            val badge = tab.customView?.findViewById<View>(R.id.tab_badge) ?: return
            // Example: "EventBadgeShow" fades the badge to alpha 1 over 200 ms. "EventBadgeHide"
            // and any other action fade it to 0.
            val showBadge = when (action) {
                "EventBadgeShow" -> 1f
                "EventBadgeHide" -> 0f
                else -> 0f
            }
            badge.animate().alpha(showBadge).setDuration(200L).start()
            if (getTopScreen() != null) {
                val data = EventData(239, 66)
                data.setTabContextName(associatedTabContextName)
                // This value comes from the badge's visibility, which the alpha animation above
                // does not change.
                data.setBadgesAreOff(badge.visibility != 0)
                data.setBadgesTurnedOff(data.getBadgesAreOff())
                getTopScreen()?.getEventLogger()?.logEvent(data)
            }
        }
    }

    fun setTabSwipeable(isSwipeable: Boolean) {
        tabViewPager?.setSwipeable(isSwipeable)
    }

    /**
     * Gives every tab the icon layout, marks the tab selected at that moment, and picks an icon by
     * context name. "browse" and "new_discover" share an icon, and unknown contexts get no icon.
     */
    private fun configureTabIcons() {
        tabLayout?.tabMode = 1
        val layout = tabLayout
        if (layout != null) {
            for (position in 0 until layout.tabCount) {
                val tab = layout.getTabAt(position) ?: continue
                // Replaces any earlier custom view, so calling this again after the tabs are
                // rebuilt leaves no stale icons.
                tab.setCustomView(R.layout.tab_custom_view_with_icon)
                val customView = tab.customView ?: continue
                if (position == layout.selectedTabPosition) {
                    customView.isSelected = true
                }
                val contextName = pagerAdapter?.getTabItem(position)?.tabContextName
                val iconResId: Int? = when (contextName) {
                    "browse" -> R.drawable.tab_discover_selector
                    "new_discover" -> R.drawable.tab_discover_selector
                    "invite" -> R.drawable.tab_invite_selector
                    "nearby" -> R.drawable.tab_nearby_selector
                    "online" -> R.drawable.tab_online_selector
                    "earn" -> R.drawable.tab_earn_selector
                    "lists" -> R.drawable.tab_list_selector
                    else -> null
                }
                val iconView = customView.findViewById<ImageView>(R.id.tab_icon)
                if (iconResId != null) {
                    iconView.setImageResource(iconResId)
                } else {
                    iconView.setImageDrawable(null)
                }
            }
        }
    }

    override fun setRootScreenForCurrentActivity(screenClass: Class<out AppScreen>?, params: Map<String, String>?) {
    }

    /**
     * Binds tabLayout to the pager, adds a new TabChangeListener, sets the icons, selects the
     * default tab and may show the browse badge. Callers that run it again clear the old
     * tab-selected listeners first, so selections are not handled and logged twice.
     */
    private fun setupTabs() {
        // Swiping is turned off, so the tab bar is the only way to change pages.
        setTabSwipeable(false)
        tabLayout?.setupWithViewPager(tabViewPager)
        tabLayout?.addOnTabSelectedListener(TabChangeListener(this, tabViewPager, pagerAdapter))
        configureTabIcons()
        // Falls back to "earn" only when the UI flags give no override context.
        var defaultTabContextName = AppConfig.getAppUiFlags().defaultTabContextOverride
        if (defaultTabContextName == null) {
            defaultTabContextName = "earn"
        }
        pagerAdapter?.selectTabByContext(tabLayout, tabViewPager, defaultTabContextName)
        showBrowseBadgeIfNeeded()
    }

    /**
     * Shows the browse badge only when a non-browse tab is selected. A stored timestamp that is
     * zero or below, or later than now, suppresses it, while a missing timestamp shows the badge.
     */
    private fun showBrowseBadgeIfNeeded() {
        val selectedTabPosition = tabLayout?.selectedTabPosition ?: -1
        if (selectedTabPosition == -1) {
            return
        }
        val tab = pagerAdapter?.getTabItem(selectedTabPosition)
        if (tab != null && "browse" != tab.tabContextName) {
            val timestamp = screenGlobals.appPrefs?.browseBadgeTimestamp
            if (timestamp != null) {
                // Example: hideBrowseBadge writes 0 here, so the badge stays hidden until some
                // other code stores a past, positive time.
                val longValue = timestamp.toLong()
                if (longValue <= 0L || longValue > System.currentTimeMillis()) {
                    return
                }
            }
            updateTabBadge("browse", "EventBadgeShow")
        }
    }

    /**
     * Acts only when the newly selected tab is the browse tab. Clearing the timestamp keeps
     * showBrowseBadgeIfNeeded from bringing the badge back on later foreground events.
     */
    private fun hideBrowseBadge(selectedTabIdx: Int) {
        if (selectedTabIdx == -1) {
            return
        }
        val tab = pagerAdapter?.getTabItem(selectedTabIdx)
        if (tab != null && "browse" == tab.tabContextName) {
            updateTabBadge("browse", "EventBadgeHide")
            screenGlobals.appPrefs?.browseBadgeTimestamp = 0L
        }
    }

    /**
     * Posted to the UI thread, so notification and flag callbacks can call it from any thread. The
     * state changes only on a real transition, so repeated identical calls neither swap the icon
     * nor log again.
     */
    fun postNotificationBadge(shouldBadge: Boolean) {
        runOnUiThread {
            if (shouldBadge && !notificationBadgeShown) {
                val menu = optionsMenu
                if (menu != null) {
                    menu.findItem(R.id.action_notification_center).setIcon(R.drawable.notifications_bell_badge)
                    logImpression(261)
                }
                notificationBadgeShown = true
            } else if (!shouldBadge && notificationBadgeShown) {
                val menu = optionsMenu
                if (menu != null) {
                    menu.findItem(R.id.action_notification_center).setIcon(R.drawable.notifications_bell)
                    logImpression(260)
                }
                notificationBadgeShown = false
            }
        }
    }

    override fun onNotification(event: String?, args: HashMap<String, Any>?) {
        when (event) {
            "ClientFlagsUpdated" -> {
                // Returns before any handling while the menu does not exist yet, which also skips
                // the shopping-reminder setup and the dynamic-tab rebuild in this branch.
                val menu = optionsMenu ?: return
                val feedbackButton = menu.findItem(R.id.sk_internal_feedback_button)
                if (feedbackButton != null) {
                    feedbackButton.isVisible = AppConfig.getFlags().showInternalFeedbackButton
                }
                if (FeatureFlagHelper.isNotificationCenterEnabled()) {
                    // The badge follows whether the content-card SDK reports any unviewed cards.
                    postNotificationBadge(Braze.getInstance(this).getContentCardUnviewedCount() > 0)
                    val notificationIcon = optionsMenu?.findItem(R.id.action_notification_center)
                    notificationIcon?.isVisible = true
                } else {
                    val notificationIcon = optionsMenu?.findItem(R.id.action_notification_center)
                    notificationIcon?.isVisible = false
                }
                if (FeatureFlagHelper.isShoppingTripReminderEnabled()) {
                    ShoppingTripReminderManager.initialize()
                }
                if (FeatureFlagHelper.isDynamicTabsEnabled()) {
                    tabLayout?.clearOnTabSelectedListeners()
                    // Reattaches the adapter before setupTabs, so the rebuilt tabs reflect the
                    // updated flags.
                    pagerAdapter?.attachToPager(tabViewPager)
                    setupTabs()
                }
            }
            "ClientAppUIFlagsUpdated" -> {
                // Page-change listeners are also cleared here before the adapter is reattached and
                // the tabs are rebuilt.
                tabViewPager?.clearOnPageChangeListeners()
                tabLayout?.clearOnTabSelectedListeners()
                pagerAdapter?.attachToPager(tabViewPager)
                setupTabs()
            }
            "401" -> {
                // Logs out before opening sign-in, so the sign-in screen starts with no account.
                screenGlobals.userAccountDataSource?.logout()
                navigateToSignIn()
            }
            "AppActivityManagerAppForegroundedEvent" -> showBrowseBadgeIfNeeded()
            "EventBadgeHide", "EventBadgeShow" -> {
                // Badge events need the context name under "paramBadgeContextName". If args or
                // that entry is missing, the event is ignored.
                if (args == null) {
                    return
                }
                val contextName = args["paramBadgeContextName"] as String? ?: return
                updateTabBadge(contextName, event)
            }
        }
    }

    override fun shouldSkipLaunchCheck(): Boolean {
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result of the provider-install error dialog (code 1000) schedules a retry on
        // the next resume.
        if (requestCode == PROVIDER_INSTALL_REQUEST_CODE) {
            retryProviderInstall = true
        }
    }

    override fun onBackPressed() {
        // With no top screen, back presses are ignored. Otherwise the screen can block them by
        // returning DONT_GO_BACK.
        if (getTopScreen() != null) {
            if (getTopScreen()?.onBackPressed() != AppScreen.BackPressedState.DONT_GO_BACK) {
                super.onBackPressed()
            }
        }
    }

    /**
     * Builds the menu from the current flags and the stored badge state, logs the bell impression
     * as badged or plain, and keeps the menu so later badge and flag updates can change it
     * directly.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.home_activity_action_buttons, menu)
        if (FeatureFlagHelper.isNotificationCenterEnabled()) {
            menu.findItem(R.id.action_notification_center).isVisible = true
            if (notificationBadgeShown) {
                menu.findItem(R.id.action_notification_center).setIcon(R.drawable.notifications_bell_badge)
                logImpression(261)
            } else {
                logImpression(260)
            }
        }
        menu.findItem(R.id.sk_internal_feedback_button).isVisible = AppConfig.getFlags().showInternalFeedbackButton
        // The saved-items action is always hidden here, whatever the flags.
        menu.findItem(R.id.action_saved_items).isVisible = false
        optionsMenu = menu
        return true
    }

    override fun onNewIntent(intent: Intent) {
        // Reads "page_identifier" first as a JSON ScreenLink and then as a parcelable
        // PageIdentifierV2. An intent with neither is passed to super without any navigation.
        val pageLink = ScreenLink.fromJson(intent.getStringExtra("page_identifier"))
            // goToScreenForPageIdentifierV2 hands the page on as a PageIdentifierV2 (as MultiScreenActivity reads it)
            ?: intent.getParcelableExtra<PageIdentifierV2>("page_identifier")?.let { ScreenLink(it.activityKey, it.screenKey, it.params) }
        if (pageLink != null) {
            LoggerManager.getInstance().getHelper()
                .info(Area.CRASHLYTICS.value, "launch home activity with pageId : %s", pageLink.toString())
            navigateToPage(pageLink)
        }
        super.onNewIntent(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Opening the user menu requires a current tab screen. Without one, the tap is
                // reported as not handled.
                if (pagerAdapter?.currentScreen == null) {
                    return false
                }
                navigateTo(ScreenLink(DetailsActivity::class.java, UserMenuScreen::class.java, null))
            }
            R.id.action_notification_center -> {
                navigateTo(ScreenLink(DetailsActivity::class.java, NewsFeedScreen::class.java, null))
                // The logged element id depends on whether the bell showed its badge when it was
                // tapped.
                val notificationClickEvent = EventData(if (notificationBadgeShown) 261 else 260, 4)
                val adapter = pagerAdapter
                if (adapter != null) {
                    val screenLogger = adapter.currentScreen?.getEventLogger()
                    screenLogger?.addScreenInfo(notificationClickEvent)
                    screenLogger?.logEvent(notificationClickEvent)
                }
                return true
            }
            R.id.action_saved_items -> {
                val currentScreen = pagerAdapter?.currentScreen ?: return false
                val isBrowseScreen = currentScreen is BrowseScreen
                val extras = HashMap<String, String>()
                // Opens the saves screen on its likes tab and tags the origin element, which
                // matches the event id logged below.
                extras["default_tab"] = "likes"
                extras["origin_element"] = "151"
                navigateTo(ScreenLink(DetailsActivity::class.java, SavesScreen::class.java, extras))
                val savedEvent = EventData(151, 4)
                val adapter = pagerAdapter
                if (adapter != null) {
                    val screenLogger = adapter.currentScreen?.getEventLogger()
                    screenLogger?.addScreenInfo(savedEvent)
                    screenLogger?.logEvent(savedEvent)
                }
                return true
            }
            R.id.sk_internal_feedback_button -> {
                feedbackButtonHelper?.sendFeedback()
                return true
            }
        }
        return false
    }

    override fun onProviderInstallFailed(errorCode: Int, recoveryIntent: Intent?) {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        // A resolvable error shows a dialog with PROVIDER_INSTALL_REQUEST_CODE, so
        // onActivityResult can schedule a retry. Any other error goes to onProviderUnavailable.
        if (googleApiAvailability.isUserResolvableError(errorCode)) {
            googleApiAvailability.showErrorDialogFragment(this, errorCode, PROVIDER_INSTALL_REQUEST_CODE) { }
        } else {
            onProviderUnavailable()
        }
    }

    override fun onProviderInstalled() {
    }

    override fun supportsBackStack(): Boolean {
        return true
    }

    /**
     * Extends the pager's own tab listener, so super.onTabSelected still switches the pager page
     * after the extra work. The activity is held through a weak reference for the badge call.
     */
    inner class TabChangeListener(
        activity: HomeActivity,
        viewPager: ViewPager?,
        private val adapter: TabFragmentPagerAdapter?
    ) : TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
        private val activityRef: WeakReference<HomeActivity> = WeakReference(activity)

        override fun onTabSelected(tab: TabLayout.Tab) {
            // The screen refresh, the video reset and the tab-selection event all require the
            // adapter to have a current screen. The badge hide and the page switch below run in
            // every case.
            if (adapter?.currentScreen != null) {
                val screen = adapter.getScreen(tab.position)
                adapter.getTabItem(tab.position)
                if (screen is HomeTabScreen) {
                    // Home tab screens reload and jump to the top each time their tab is selected,
                    // including when they are selected again.
                    screen.refreshContent()
                    screen.scrollToPosition(0)
                }
                if (screen is BrowseScreen) {
                    screen.onTabShown()
                }
                // The shared video controller is paused and reset, so playback does not carry over
                // from the previous tab.
                screenGlobals.videoController?.pause()
                screenGlobals.videoController?.reset()
                val data = EventData(109, 4)
                data.setTitle(tab.text?.toString())
                data.setTabContextName(adapter.getTabItem(tab.position)?.tabContextName)
                data.setSelectedTab(tab.position)
                val screenLogger = adapter.currentScreen?.getEventLogger()
                screenLogger?.addScreenInfo(data)
                screenLogger?.logEvent(data)
            }
            // Runs before the page switch, with the newly selected tab's position.
            activityRef.get()?.hideBrowseBadge(tab.position)
            super.onTabSelected(tab)
        }
    }

    companion object {
        /**
         * Shared by onProviderInstallFailed and onActivityResult to connect the error dialog's
         * result to the install retry.
         */
        const val PROVIDER_INSTALL_REQUEST_CODE = 1000
        const val EVENT_BADGE_SHOW = "EventBadgeShow"
        const val EVENT_BADGE_HIDE = "EventBadgeHide"
        const val PARAM_BADGE_CONTEXT_NAME = "paramBadgeContextName"
        const val PARAM_BADGE_VALUE = "paramBadgeValue"
        val CLASS_NAME: String = HomeActivity::class.java.name

        // Pads the view below the status bar and consumes only the top system inset.
        private val windowInsetsListener = View.OnApplyWindowInsetsListener { view, insets ->
            view.setPadding(view.paddingLeft, insets.systemWindowInsetTop, view.paddingRight, view.paddingBottom)
            // Zeroing only the top value means child views do not pad for the status bar a second
            // time, while left, right and bottom insets still reach them.
            insets.replaceSystemWindowInsets(
                insets.systemWindowInsetLeft, 0,
                insets.systemWindowInsetRight, insets.systemWindowInsetBottom
            )
        }

        /**
         * Every view gets the same listener instance. It keeps no state of its own, so sharing it
         * is enough.
         */
        fun installWindowInsetsListener(view: View) {
            view.setOnApplyWindowInsetsListener(windowInsetsListener)
        }
    }
}
