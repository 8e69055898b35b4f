/*
 * Shows a paged list of redeemed rewards, either used or unused according to the screen params,
 * optionally limited to one chain. init copies dependencies from ScreenGlobals and must run before
 * createScreen, which builds the list adapter and subscribes to NotificationCenter events.
 * onNotification reacts to page loads, failures, reward status changes and account changes by
 * reloading lists from the datasource into the adapter, then pushes the used-rewards count to the
 * adapter. rewardCount mirrors the shown list and drives the used-rewards title. A suspended
 * account enqueues an overlay whose dismissal pops this screen.
 */
package app.rewards2

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.overlay5.AccountSuspendedOverlay
import app.overlay6.AbstractOverlay
import app.overlay6.OverlaysManager
import com.google.gson.Gson
import com.newrelic.agent.android.instrumentation.GsonInstrumentation
import com.newrelic.agent.android.instrumentation.Instrumented
import com.melmetro.app.R
import com.melmetro.app.account.UserAccount
import com.melmetro.app.application.AppConfig
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.application.AppPreferences
import com.melmetro.app.application.ProfileInfoManager
import com.melmetro.app.application.dialog.DialogsManager
import com.melmetro.app.fetchers.api.skapi.OverlaySpec
import com.melmetro.app.fetchers.api.skapi.RedeemedRewardInfo
import com.melmetro.fetchers.network.SKConnectivityManager
import com.melmetro.app.logging.ActiveRowTracker
import com.melmetro.app.logging.ScreenTransitionPerformanceLogger
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.ui.rewards.redeemedrewards.RewardsListAdapter
import com.melmetro.app.url.DeepLinkRouter
import com.melmetro.app.util.FeatureFlagHelper
import com.melmetro.app.util.GsonUtils
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.NotificationCenter
import com.melmetro.app.util.TypeUtils
import com.melmetro.app.view.SKListView
import com.melmetro.app.rewards.RedeemedRewardsDatasource
import app.overlay.OverlayListener
import java.lang.ref.WeakReference

@Deprecated("This class uses ListView or SKListView. Stop using ListView, use RecyclerView with\n" +
        "       {@link com.melmetro.app.feed.FeedRecyclerViewAdapter} or a subclass or create a subclass.\n \n" +
        "       -Remove deprecation when ListView is no longer used.")
@Instrumented
class RewardsScreen : AppScreen(), INotificationObserver {

    private lateinit var listView: SKListView
    private lateinit var rewardsListAdapter: RewardsListAdapter
    /**
     * Set from the "used_rewards" param in init; selects the datasource list, page fetch, observed
     * events and title.
     */
    private var usedRewards: Boolean = false
    /**
     * Number of used rewards for the current chainId, recomputed in init and after every
     * notification.
     */
    private var itemCount: Int = 0
    /**
     * Null means rewards from all chains; set from the "chain_id" param in init and updateParams.
     */
    var chainId: String? = null
        private set
    /**
     * Size of the list last shown; set in refreshRewards and on offline-store updates, nudged by
     * updateRewardCount.
     */
    private var rewardCount: Int = 0

    private  lateinit var appPrefs: AppPreferences
    private  lateinit var alertFactory: DialogsManager
    private  lateinit var redeemedRewardsDatasource: RedeemedRewardsDatasource
    private  lateinit var notificationCenter: NotificationCenter

    private lateinit var userAccount: UserAccount
    private var screenLogger: ActiveRowTracker? = null
    private var urlProvider: DeepLinkRouter? = null
    private var adapterHelper: ProfileInfoManager? = null
    private lateinit var mainView: View
    /**
     * Non-null while the suspended-account overlay is enqueued, so refreshOverlay enqueues it only
     * once.
     */
    private var overlaySpec: OverlaySpec? = null

    /**
     * Depends on init having assigned the lateinit dependencies such as alertFactory and
     * notificationCenter; reading them earlier throws.
     */
    override fun createScreen(inflater: LayoutInflater, container: ViewGroup?,
                                    savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.rewards_screen, container, false)
        this.mainView = view

        listView = view.findViewById<SKListView>(R.id.listview)

        val connectivityManager = SKConnectivityManager(
            requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        )
        rewardsListAdapter = RewardsListAdapter(
            mainView.context, this, listView, getEventLogger(), connectivityManager,
            alertFactory, usedRewards, screenLogger,  urlProvider, adapterHelper
        )

        // The remaining-tiles threshold from the feature flags becomes the adapter's page request
        // offset after conversion to Int.
        val threshold = AppConfig.getFlags().homeScreenFeedTilesRemainingBeforeNextFetch

        rewardsListAdapter.setPageRequestOffset(threshold.toInt())
        listView.setAdapter(rewardsListAdapter)

        listView.addModule(screenLogger)
        listView.addModule(getEventLogger())

        notificationCenter.addObserver(this, "REWARD_USED_STATUS_UPDATE_SUCCESS_EVENT", false)
        notificationCenter.addObserver(this, "UserAccountInfoUpdatedEvent", false)

        notificationCenter.addObserver(this, "UserAccountIdChangedEvent", false)

        // both lists: the used page's answer brings the used rewards' count under the unused ones
        notificationCenter.addObserver(this, "USED_REWARDS_PAGE_SUCCESS_EVENT", false)
        // The unused list also listens to offline-store updates and its own page results and
        // failures; the used list adds only its failure event.
        if (usedRewards) {
            notificationCenter.addObserver(this, "USED_REWARDS_PAGE_FAIL_EVENT", false)
        } else {
            notificationCenter.addObserver(this, "UNUSED_REWARDS_FROM_OFFLINE_DATA_STORE_UPDATED", false)
            notificationCenter.addObserver(this, "UNUSED_REWARDS_PAGE_SUCCESS_EVENT", false)
            notificationCenter.addObserver(this, "UNUSED_REWARDS_PAGE_FAIL_EVENT", false)
        }

        // No data has loaded yet, so a used-rewards title here is formatted with a count of 0.
        updateTitle()

        return mainView
    }

    /**
     * Assumes createScreen has already built the adapter and list view.
     */
    override fun updateParams(params: Map<String, String>?) {
        super.updateParams(params)
        if (params != null) {
            val newChainId = params["chain_id"]
            // Reloads only when the chain id really changes: null to "a" or "a" to "b" reloads,
            // "a" to "a" or null to null does not.
            if ((chainId != null || newChainId != null) && (chainId == null || chainId != newChainId)) {
                chainId = newChainId
                rewardsListAdapter.clearRows()
                listView.setSelection(0)
                refreshRewards()
            }
        }
    }

    /**
     * Banned accounts get a banned adapter and a single enqueued suspension overlay; otherwise the
     * adapter is unbanned and any enqueued overlay is removed, so a later ban can enqueue it
     * again.
     */
    private fun refreshOverlay() {
        if (userAccount.isUserBanned()) {
            rewardsListAdapter.setBanned(true)
            if (overlaySpec == null) {
                overlaySpec = OverlaysManager.createSpec(AccountSuspendedOverlay::class.java)
                OverlaysManager.getInstance().enqueueWithListener(overlaySpec, object : OverlayListener {

                    // A weak reference stops the overlay manager's listener from keeping this
                    // screen alive; if the screen is gone, dismissal does nothing.
                    private val screenRef = WeakReference<AppScreen>(this@RewardsScreen)

                    override fun onOverlayShown(spec: OverlaySpec, overlay: AbstractOverlay) {

                    }

                    override fun onOverlayDismissed(spec: OverlaySpec, overlay: AbstractOverlay) {
                        screenRef.get()?.popScreen()
                    }
                })
            }
        } else {
            rewardsListAdapter.setBanned(false)
            if (overlaySpec != null) {
                OverlaysManager.getInstance().removeOverlay(overlaySpec)
                overlaySpec = null
            }
        }
    }

    override fun onNotification(event: String?, args: HashMap<String, Any>?) {
        when {

            // Shows the cached unused rewards at once, then asks the datasource for the next page.
            event == "UNUSED_REWARDS_FROM_OFFLINE_DATA_STORE_UPDATED" -> {
                val hasMore = redeemedRewardsDatasource.hasMoreUnusedRewardsPages(chainId)
                val redeemedRewardInfoList = redeemedRewardsDatasource.getUnusedRewards(chainId)
                rewardCount = redeemedRewardInfoList.size
                rewardsListAdapter.setRewards(redeemedRewardInfoList, hasMore)
                requestRewardsPage()
            }

            event == "UNUSED_REWARDS_PAGE_SUCCESS_EVENT" || event == "USED_REWARDS_PAGE_SUCCESS_EVENT" -> {
                // Pages loaded for another chain filter are ignored, e.g. with chainId null only
                // pages tagged with the all-chains key trigger a reload.
                val pageChainId = args?.get("CHAIN_ID_FOR_PAGED_REWARDS")
                // Pages loaded without a chain filter are tagged with the all-chains key
                if (pageChainId == (chainId ?: "ALL_CHAINS_REWARD_KEY")) {
                    refreshRewards()
                }
            }
            event == "UNUSED_REWARDS_PAGE_FAIL_EVENT" -> {
                // On the unused list, the error dialog appears only when nothing is shown, so
                // cached rewards stay on screen without a dialog.
                if (usedRewards || rewardCount == 0) {
                    alertFactory.createSorryDialog(getString(R.string.redeemed_rewards_screen_retrieve_error))
                }
            }
            event == "USED_REWARDS_PAGE_FAIL_EVENT" -> {
                alertFactory.createSorryDialog(getString(R.string.redeemed_rewards_screen_retrieve_error))
            }
            event == "REWARD_USED_STATUS_UPDATE_SUCCESS_EVENT"  -> {
                val reward = args?.get("updated_reward")

                reward?.let{
                    // The "updated_reward" argument is cast unchecked, so any other type throws
                    // here.
                    val updatedReward = reward as RedeemedRewardInfo
                    // Only rewards spendable at the current chain, or any reward when no chain is
                    // set, change this list.
                    val chainSpendable = chainId == null || updatedReward.chainsSpendableAt.contains(chainId)
                    if (chainSpendable) {
                        val usedState = updatedReward.used
                        updateRewardCount(usedState)
                        refreshRewards()
                    }
                }

            }
            event == "UserAccountInfoUpdatedEvent"  || event == "UserAccountIdChangedEvent"-> {
                refreshOverlay()
            }
        }

        // Runs after every event, handled or not, keeping the adapter's used count in step with
        // the datasource for the current chain.
        itemCount = redeemedRewardsDatasource.getUsedRewards(chainId).size
        rewardsListAdapter.updateUsedRewardCount(itemCount)
    }

    /**
     * Fetches the next page of the list kind this screen shows; results come back as the page
     * success or fail events.
     */
    fun requestRewardsPage() {
        if (usedRewards) {
            redeemedRewardsDatasource.fetchNextUsedRewardsPage(chainId)
        } else {
            redeemedRewardsDatasource.fetchNextUnusedRewardsPage(chainId)
        }
    }

    /**
     * Counts up when the reward's new state matches this list, e.g. an unused screen with a reward
     * now unused gives +1, and counts down otherwise.
     */
    private fun updateRewardCount(isUsed: Boolean) {
        if (usedRewards && isUsed || !usedRewards && !isUsed) {
            rewardCount++
        } else {
            rewardCount--
        }
    }

    /**
     * Without params the screen keeps its defaults: unused rewards from all chains.
     */
    override fun init(screenGlobals: ScreenGlobals, params: Map<String, String>?) {

        if (params != null) {
            usedRewards = TypeUtils.toBoolean(params["used_rewards"])
            chainId = params["chain_id"]
        }
        appPrefs = screenGlobals.appPrefs
        alertFactory = screenGlobals.dialogsManager
        redeemedRewardsDatasource = screenGlobals.redeemedRewardsDatasource
        notificationCenter = screenGlobals.notificationCenter
        urlProvider = screenGlobals.urlHandler.createRouter()
        adapterHelper = screenGlobals.homeController
        userAccount = screenGlobals.userAccount

        screenLogger = ActiveRowTracker(RewardsScreen::class.java.name)
        // The row tracker is registered with the event logger here and later added to the list
        // view in createScreen.
        getEventLogger().addCoordinator(screenLogger)


        addResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT)

        itemCount = redeemedRewardsDatasource.getUsedRewards(chainId).size
    }

    /**
     * Reads the current list and whether more pages exist for the shown kind; the unused list is
     * also saved as an id set.
     */
    private fun refreshRewards() {
        var hasMore = false
        var redeemedRewardInfoList: ArrayList<RedeemedRewardInfo?>? = null
        if (usedRewards) {
            redeemedRewardInfoList = redeemedRewardsDatasource.getUsedRewards(chainId)
        } else {
            redeemedRewardInfoList = redeemedRewardsDatasource.getUnusedRewards(chainId)
            // The non-null assertions require the datasource to return a list; a null throws
            // NullPointerException.
            saveRedeemedIds(redeemedRewardInfoList!!)
        }
        if (usedRewards) {
            hasMore = redeemedRewardsDatasource.hasMoreUsedRewardsPages(chainId)
        } else {
            hasMore = redeemedRewardsDatasource.hasMoreUnusedRewardsPages(chainId)
        }
        rewardCount = redeemedRewardInfoList!!.size
        // Only the used-rewards title depends on the count, so only that title is refreshed.
        if (usedRewards) {
            updateTitle()
        }
        rewardsListAdapter.setRewards(redeemedRewardInfoList, hasMore)
    }

    /**
     * Ids go into a HashSet so duplicates collapse; a null entry in the list throws.
     */
    private fun saveRedeemedIds(redeemedRewardInfoList: ArrayList<RedeemedRewardInfo?>) {
        val previousRewardsIds = HashSet<String?>()
        for (reward in redeemedRewardInfoList) {
            previousRewardsIds.add(reward!!.redeemedRewardId)
        }

        val gson = GsonUtils.gson
        // The set is serialized to JSON, through the Gson instrumentation wrapper when the
        // instance is a Gson, and stored as the previous unused rewards list.
        appPrefs.setPreviousUnusedRewardsList(if (gson is Gson) GsonInstrumentation.toJson(gson, previousRewardsIds) else gson.toJson(previousRewardsIds))
    }

    /**
     * Title priority: the used-rewards plural wins, then the donations title when charitable
     * rewards are enabled and the screen has a context, else the default; e.g. a used list with
     * rewardCount 3 uses quantity 3, formatted with 3.
     */
    fun updateTitle() {
        var title: String = getString(R.string.redeemed_rewards_screen_default_unused_rewards_title)

        if (FeatureFlagHelper.isCharitableRewardsEnabled() && context != null) {
            title = getString(R.string.kicks_center_screen_my_rewards_and_donations_link)
        }

        if (usedRewards) {
            title = getQuantityString(R.plurals.redeemed_rewards_screen_used_rewards,
                rewardCount, rewardCount)
        }

        setAppScreenTitle(title)
    }

    override fun onDestroy() {
        // Observers are removed before the adapter is destroyed, so no later event reaches a
        // destroyed adapter.
        notificationCenter.removeObserver(this)
        rewardsListAdapter.destroyAdapter()
        super.onDestroy()
    }

    override fun onScreenWillHide() {
        super.onScreenWillHide()
    }

    /**
     * Each time the screen appears it rechecks the ban state and reloads the list from the
     * datasource.
     */
    override fun onScreenDidShow() {
        super.onScreenDidShow()
        refreshOverlay()
        refreshScreen()
        refreshRewards()
    }
}
