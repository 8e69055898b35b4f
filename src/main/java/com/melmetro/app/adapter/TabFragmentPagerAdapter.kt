package com.melmetro.app.adapter

import android.content.Context
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.melmetro.app.activities.BaseActivity
import com.melmetro.app.activities.ScreenLink
import com.melmetro.app.activities.ScreenTabs
import com.melmetro.app.activities.TabBarConfig
import com.melmetro.app.activities.TabEntry
import com.melmetro.app.application.AppConfig
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.discover.DiscoverFragment
import com.melmetro.app.fetchers.api.skapi.ClientAppUIFlags
import com.melmetro.app.logging.ScreenLogger
import app.screen.registry.ScreenRegistry
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.tabs.BaseTabScreen
import com.melmetro.app.util.AppType
import com.melmetro.app.util.AppTypeValue
import com.melmetro.datastore.MelmetroDataStore
import com.melmetro.datastore.stores.newDiscoverTabEnabledFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * Manages tab items via a Fragment Pager.
 */
class TabFragmentPagerAdapter @JvmOverloads internal constructor(
    context: Context,
    mFragmentManager: FragmentManager,
    screenGlobals: ScreenGlobals,
    activityClazz: Class<out BaseActivity?>,
    pageIdentifierParams: Map<String, String>?,
    dataStore: MelmetroDataStore,
    private val screenTabs: ScreenTabs? = null
) : PagerAdapter() {
    /** item that is shown currently in tab bar  */
    var currentScreen: AppScreen? = null
        private set

    /**
     * tab list item defining contents of tab items
     */
    private var tabItems: ArrayList<TabEntry>? = null

    /** app screens in tab  */
    private var appScreens: ArrayList<AppScreen>? = null

    /**
     * Read only in the debug build check in loadTabBarItems, which blocks on the first stored
     * value.
     */
    private val dataStore: MelmetroDataStore = dataStore

    /**
     * Fragment manager to display screens in viewpager
     */
    private val mFragmentManager: FragmentManager
    
    init {
        // Assigned in its own init block before screenGlobals and the rest, because init blocks
        // run in declaration order.
        this.mFragmentManager = mFragmentManager
    }

    private val screenGlobals: ScreenGlobals

    /**
     * Context to load the tab titles
     */
    private val context: Context
    
    /**
     * owning activity class for tab bar
     */
    private val activityClass: Class<out BaseActivity?>
    
    /**
     * listener for tab changes
     */
    private var onTabScreenChangedListener: OnTabScreenChangedListener? = null
    
    /**
     * parameters to identify the current screen
     */
    private val pageIdentifierParams: Map<String, String>?

    /**
     * Flag to indicate that the tab items are being reloaded, which blocks destroying the fragments
     */
    private var adapterUpdating: Boolean

    /**
     * listener interface to react to tab change events
     */
    interface OnTabScreenChangedListener {
        /**
         * Called when a screen is shown as the current tab.
         * @param appScreen New screen shown in tab view.
         */
        fun onScreenChanged(appScreen: AppScreen?)
    }

    /** constructor for tab adapter, which loads the tab items and creates their screens.  */
    init {
        this.context = context
        this.screenGlobals = screenGlobals
        this.activityClass = activityClazz
        this.pageIdentifierParams = pageIdentifierParams
        this.adapterUpdating = false
        // Runs last in this init block, since it reads context, screenGlobals, activityClass and
        // pageIdentifierParams assigned just above.
        this.loadTabBarItems()
    }

    /**
     * Gets tab item.
     * @param index Position of tab item in tab bar
     * @return Tab items at position
     */
    fun getTabItem(index: Int): TabEntry? {
        if (tabItems != null) {
            // Throws for an index outside 0 until getCount(); only a null list yields null.
            return tabItems!!.get(index)
        }
        return null
    }

    /**
     * Gets the tab list position by context.
     * @param tabContextName Name of tab context.
     * @return position in tab list, 0 - (item count - 1)
     */
    fun indexOfTabContext(tabContextName: String?): Int {
        if (tabItems != null) {
            for (index in tabItems!!.indices) {
                if (tabContextName == tabItems!!.get(index).tabContextName) {
                    return index
                }
            }
        }
        // Returns Int.MIN_VALUE when nothing matches or the list is null, so selectTab treats it
        // as negative and does nothing.
        return Int.MIN_VALUE
    }

    /**
     * loads the configured tab items.
     */
    protected fun loadTabBarItems() {
        // Build the list of tabs we should show
        // Tab bar configuration from remote config
        val tabsConfig: ScreenTabs = screenTabs ?: TabBarConfig(screenGlobals.remoteConfig)
        // app UI flags from AppConfigs
        val appUIFlags: ClientAppUIFlags = AppConfig.getUiFlags()
        // tab names to order the tabs
        val tabOrder: List<String> = tabsConfig.getTabNames()
        // A fresh list on every reload, so tabs from an earlier load never carry over.
        tabItems = ArrayList()

        // Get the localized names of the the tabs
        val localizedTitles: Map<String, String?> = tabsConfig.getTitles(context)
        for (tabName in tabOrder) {
            // get default title
            var tabTitle: String? = localizedTitles.get(tabName)
            // get title override from config
            val configTitles: Map<String, String>? =
                appUIFlags.tabContextToTitleMapOverride
            if (configTitles != null) {
                val configTitle: String? = configTitles.get(tabName)
                if (configTitle != null) {
                    // A non-null config override wins over the localized title; a missing key
                    // keeps the localized one.
                    tabTitle = configTitle
                }
            }
            val tabScreen: Class<out AppScreen>? = tabsConfig.screens.get(tabName)
            // Tab names with no screen class in the config are skipped, so positions follow only
            // the tabs that have one.
            if (tabScreen != null) {
                tabItems?.add(TabEntry(tabName, tabScreen, tabTitle))
            }
        }
        var loadDiscoverTab = false
        // The extra Discover tab can only appear in debug builds, and only when the stored flag is
        // true; a null flag counts as false.
        if (AppType.currentType == AppTypeValue.DEBUG) {
            // runBlocking waits on the data store on the calling thread until the first value
            // arrives.
            loadDiscoverTab = runBlocking {
                dataStore.newDiscoverTabEnabledFlow.first() ?: false
            }
        }

        if (loadDiscoverTab) {
            tabItems?.add(
                TabEntry(
                    "new_discover",
                    DiscoverFragment::class.java,
                    "Discover2"
                )
            )
        }
        // Old screens are detached before the list is replaced, and currentScreen is cleared, so
        // setPrimaryItem will treat the next page as new.
        removeAllScreens()
        appScreens = ArrayList()
        for (tab in ArrayList(tabItems!!)) {
            val link = ScreenLink(activityClass, tab.screenClass, null)
            if (pageIdentifierParams != null) {
                link.setParams(pageIdentifierParams)
            }
            // createScreen returns null on reflection failure; such a tab is dropped from tabItems
            // so the two lists keep the same size.
            val screen: AppScreen? = createScreen(link)
            if (screen is BaseTabScreen) {
                screen.setTabName(tab.tabContextName)
            }
            if (screen != null) {
                appScreens?.add(screen)
            } else {
                tabItems?.remove(tab)
            }
        }
    }

    /**
     * Logs a navigation event between tabs.
     * @param targetScreen screen to navigate to
     * @param currentScreen screen to navigate from
     */
    private fun logTabSwitch(targetScreen: AppScreen, currentScreen: AppScreen?) {
        val prevEnum: Int?
        val prevState: Int?
        if (currentScreen == null) {
            prevEnum = null
            prevState = null
        } else {
            prevEnum = currentScreen.getEventLogger()?.screenEnum
            // The same 109 is set as originElement in setPrimaryItem, so both logs record the same
            // origin for a tab switch.
            prevState = 109
        }
        screenGlobals.screenTransitionLogger.finishTransition(
            prevEnum, prevState, targetScreen.getEventLogger()?.screenEnum
        )
    }

    /**
     * Reloads the tab items and assigns the new info to the ViewPager object.
     * @param viewPager Tab adapters ViewPager object
     */
    fun attachToPager(viewPager: ViewPager?) {
        // While set, destroyItem returns early, so fragments the pager drops during the reload are
        // not removed from the fragment manager.
        adapterUpdating = true // block dismissing the fragments
        loadTabBarItems()
        viewPager?.adapter = (this)
        adapterUpdating = false
    }

    /**
     * Select tab at given index.
     * @param tabLayout Tab bar to select tab
     * @param tabsPager Tab adapters ViewPager
     * @param position Index of the tab to select
     * @param params Navigation params to pass to newly created fragment
     */
    fun selectTab(
        tabLayout: TabLayout?,
        tabsPager: ViewPager?,
        position: Int,
        params: Map<String, String>
    ) {
        // don't process if there is not a tab to select
        if (position < 0) {
            // Covers both the -1 from selectTabByClass and the Int.MIN_VALUE from
            // indexOfTabContext.
            return
        }

        // forward the navigation params to created fragment
        if (appScreens != null) {
            // Params are set before selection, so the screen has them when setPrimaryItem shows
            // it.
            appScreens!!.get(position).setParams(params)
        }

        // set the current item
        if (currentScreen == null) {
            // load the pager, the first time
            tabsPager?.setCurrentItem(position)
        } else {
            // Once a screen is current, selection goes through the tab bar instead, so TabLayout
            // and pager stay in step.
            val selectedTab: TabLayout.Tab? = tabLayout?.getTabAt(position)
            selectedTab?.select()
        }
    }

    /**
     * Select tab by class type.
     * @param tabLayout Tab bar to select tab
     * @param tabsPager Tab adapters ViewPager
     * @param screenClass App screen class to select tab
     * @param params Navigation params to pass to newly created fragment
     */
    fun selectTabByClass(
        tabLayout: TabLayout?,
        tabsPager: ViewPager?,
        screenClass: Class<out AppScreen?>,
        params: Map<String, String>
    ) {
        // -1 stays when no tab has this class, and selectTab then ignores the call.
        var tabIndex = -1
        if (tabItems != null) {
            // Loop to find the correct tab
            for (index in tabItems!!.indices) {
                // Only the first tab with this class matches, so duplicates after it cannot be
                // selected this way.
                if (screenClass == tabItems!!.get(index).screenClass) {
                    tabIndex = index
                    break
                }
            }
        }
        selectTab(tabLayout, tabsPager, tabIndex, params)
    }

    /**
     * Select tab by context name.
     * @param tabLayout Tab bar to select tab
     * @param tabsPager Tab adapters ViewPager
     * @param tabContextName Context name of tab to select
     */
    fun selectTabByContext(tabLayout: TabLayout?, tabsPager: ViewPager?, tabContextName: String) {
        val tabIndex: Int = indexOfTabContext(tabContextName)
        selectTab(tabLayout, tabsPager, tabIndex, HashMap<String, String>())
    }

    /**
     * Sets the listener notified when the current tab screen changes.
     * @param onTabScreenChangedListener Listener to notify, or null to remove it
     */
    fun setOnTabScreenChangedListener(onTabScreenChangedListener: OnTabScreenChangedListener?) {
        this.onTabScreenChangedListener = onTabScreenChangedListener
    }

    /**
     * Initialize a new screen, add a screen enum to the screen then attach the context.
     * @param screen Screen to attach inject the context.
     * @param pageId Attributes for the screen
     */
    fun initScreen(screen: AppScreen?, pageId: ScreenLink?) {
        // needs to set the screenEnum for the logger
        val screenEnum: Int? =
            ScreenRegistry.getInstance().getScreenEnum(if (screen == null) null else screen.javaClass)
        // Every screen gets its own logger, built even when the screen is null, though only a
        // non-null screen receives it.
        val screenLogger = ScreenLogger(
            screenGlobals.eventLogger,
            screenGlobals.deviceInfo,
            screenGlobals.userAccount,
            screenGlobals.screenTransitionLogger,
            null, screenEnum
        )
        screenLogger.setTrackingUrlManager(screenGlobals.trackingUrlManager)
        if (screen != null) {
            screen.attachScreenContext(pageId, screenGlobals, screenLogger)
        }
    }

    /**
     * Remove app screen at the specified position in tab items.
     * @param container Parent container holding fragments
     * @param position Position to remove
     * @param object Item to remove
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        if (adapterUpdating) {
            return
        }
        // fragment transactions
        mFragmentManager.beginTransaction()
            .remove(`object` as Fragment).commit()
        // Runs the removal at once, not at a later frame.
        mFragmentManager.executePendingTransactions()
    }

    /**
     * Gets the number of tab items to display fragments for.
     * @return Number of tab items
     */
    override fun getCount(): Int {
        return if (tabItems != null) tabItems!!.size else 0
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // get the item
        if (tabItems != null) {
            val tab: TabEntry? = tabItems!!.get(position)
            if (tab != null) {
                return tab.title
            }
        }
        return null
    }

    /**
     * Uses the tab name or the screen link path as tag to identify the fragment. The fragment is
     * then attached if the fragment manager already holds it, otherwise added.
     * @param container Fragment parent container
     * @param position Position in tab list
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragmentTransaction: FragmentTransaction = mFragmentManager.beginTransaction()
        val screen: AppScreen = appScreens!![position]
        // Tab screens are tagged by tab name and other screens by link path, so a reused tag finds
        // the existing fragment: this same screen is reattached, an older one is replaced.
        val tag = if (screen is BaseTabScreen) {
            screen.getTabName()
        } else {
            screen.screenLink?.toPathString()
        }
        // call attach or add
        val existing = mFragmentManager.findFragmentByTag(tag)
        if (existing === screen) {
            fragmentTransaction.attach(screen)
        } else {
            if (existing != null) {
                fragmentTransaction.remove(existing)
            }
            fragmentTransaction.add(container.id, screen, tag)
        }

        // Commit the transaction and execute all fragments
        fragmentTransaction.commit()
        // The fragment and its view must exist before the pager calls isViewFromObject on the
        // returned screen.
        mFragmentManager.executePendingTransactions()
        return screen
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Assumes every object passed in is a Fragment, as instantiateItem returns one.
        return (`object` as Fragment).getView() == view
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
    }

    /**
     * No state is saved, so after process death the pager rebuilds its tabs from loadTabBarItems.
     */
    override fun saveState(): Parcelable? {
        return null
    }
    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        // fragment selected
        // Every page is an AppScreen; the tab pages (BaseTabScreen) also carry where the user came from.
        val screen: AppScreen = `object` as AppScreen
        // Reference comparison; the pager calls this repeatedly for the same page, and only a
        // change does the work below.
        if (screen !== currentScreen) {
            // hide the old screen and release resources
            if (currentScreen != null) {
                // Remove the back target screen so that the back button does not try
                // and navigate against the back target
                currentScreen!!.getParams()?.remove("screenParamBackTargetScreen")

                // Hide and release the old screen.
                currentScreen!!.setMenuVisibility(false)
                currentScreen!!.setUserVisibleHint(false)
                currentScreen!!.screenWillHide()
                currentScreen!!.screenDidHide()
            }

            // set the new fragment as current
            screen.setMenuVisibility(true)
            screen.setUserVisibleHint(true)

            // set the last element of the new current screen
            if (screen is BaseTabScreen && currentScreen != null && screen.getEventLogger() != null) {
                // The origin fields are set only when switching from another screen, never on the
                // first selection.
                screen.originElement = 109
                screen.originScreen = (currentScreen!!.getEventLogger()?.screenEnum)
            }
            logTabSwitch(screen, currentScreen)

            // notify the listener and set the new tab to be shown
            currentScreen = screen
            if (onTabScreenChangedListener != null) {
                onTabScreenChangedListener!!.onScreenChanged(screen)
            }

            // if this fragment is in foreground, show then activate
            if (screen.isResumed) {
                screen.screenWillShow()
                screen.screenDidShow()
            }
        }
    }

    /**
     * Dismiss (detach) all tab screens and clear the current screen.
     */
    protected fun removeAllScreens() {
        // ensure screens exist
        if (appScreens == null) {
            return
        }
        // dismiss all fragments
        val fragmentTransaction: FragmentTransaction = mFragmentManager.beginTransaction()
        appScreens?.let { screens ->
            for (screen in screens) {
                // Detach, not remove, keeps fragments in the manager under their tags until
                // instantiateItem replaces them.
                fragmentTransaction.detach(screen)
            }
        }
        fragmentTransaction.commitAllowingStateLoss()
        mFragmentManager.executePendingTransactions()
        currentScreen = null
    }

    /**
     * Creates a new screen based on a page identifier parameter object.
     * @param pageId Page identifier to create the app fragment
     * @return Creates a new app fragment, null if the screen could not be created
     */
    fun createScreen(pageId: ScreenLink): AppScreen? {
        var newScreen: AppScreen? = null
        try {
            // Classes without an accessible no-arg constructor, or an unknown key, yield null here
            // and not a crash.
            newScreen = ScreenRegistry.getInstance()
                .getScreenClass(pageId.getScreenKey())
                .newInstance() as AppScreen
            newScreen.setHasOptionsMenu(true)
            initScreen(newScreen, pageId)
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InstantiationException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
        return newScreen
    }

    /**
     * Resets and dismisses all the existing screens and the pager view
     */
    fun reset() {
        removeAllScreens()
        // Clearing the listener stops later page changes from reaching the old owner.
        onTabScreenChangedListener = null
    }

    /**
     * Gets the screen at a given position in the tab adapter
     * @param index Position index of the screen to obtain
     * @return Screen at position
     */
    fun getScreen(index: Int): AppScreen? {
        return if (appScreens != null) appScreens!!.get(index) else null
    }

    companion object {
        const val TAB_CHANGED_EVENT: String = "tabChangedEvent"
    }
}
