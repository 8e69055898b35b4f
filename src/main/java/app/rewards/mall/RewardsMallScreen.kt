/*
 * Shows the rewards catalog as a list under a header with the user's coin balance. init takes
 * every dependency from ScreenGlobals, so it must run before createScreen touches those lateinit
 * fields. createScreen inflates the layout, attaches the list adapter, subscribes to reward reload
 * notifications and then either shows the cached rewards or starts a load. onNotification
 * refreshes the list or shows an error when a reload ends, and onDestroy unsubscribes and detaches
 * the adapter. Each time the screen is shown, the selectable reward ids are saved to preferences.
 */
package app.rewards.mall

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.newrelic.agent.android.instrumentation.Instrumented
import com.melmetro.app.R
import com.melmetro.app.application.AppPreferences
import com.melmetro.app.application.ProfileInfoManager
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.application.dialog.DialogsManager
import com.melmetro.app.fetchers.api.skapi.ProfilesInfoV3Response
import com.melmetro.app.logging.ScreenTransitionPerformanceLogger
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.util.GsonUtils
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.ImagePruner
import com.melmetro.app.util.NotificationCenter
import com.melmetro.app.util.NumberFormatter
import com.melmetro.app.util.ViewBuilder
import network.ApiResponse2
import com.melmetro.app.points.ProfilePoints
import rewards.RewardCatalog
import app.rewards2.RewardsScreen
import app.analytics.AnalyticsTracker

@Instrumented
class RewardsMallScreen : AppScreen(), INotificationObserver {
    protected lateinit var rewardsMallListAdapter: RewardMallListAdapter

    //Injection-------------------------
    protected lateinit var profileInfo: ProfileInfoManager
    protected lateinit var profilePoints: ProfilePoints
    protected lateinit var appPrefs: AppPreferences
    protected lateinit var rewardsDataController: RewardCatalog
    protected lateinit var notificationCenter: NotificationCenter
    protected lateinit var alertFactory: DialogsManager
    protected var viewBuilder: ViewBuilder? = null

    //Views--------------------
    lateinit var mainView: View
    lateinit var rewardListView: ListView

    override fun createScreen(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        mainView = inflater.inflate(R.layout.rewards_mall_v2, container, false)
        // This must come after inflation, because updateKicksHeader looks its text views up in
        // mainView.
        updateKicksHeader()
        rewardListView = mainView.findViewById<View>(R.id.reward_list) as ListView
        val context: Context = requireContext()
        rewardsMallListAdapter = RewardMallListAdapter(
            context,
            rewardListView,
            this,
            rewardsDataController, viewBuilder, profilePoints
        )
        rewardListView.setAdapter(rewardsMallListAdapter)
        // Subscribing before loadRewards is called lets the completed or failed notification of
        // that load reach onNotification.
        notificationCenter.addSyncObserver(this, "rewards_reload_completed")
        notificationCenter.addSyncObserver(this, "rewards_reload_failed")

        // With cached data the list fills at once; otherwise it stays as it is until the
        // reload-completed notification calls refreshRewards.
        if (rewardsDataController.isDataAvailable) {
            refreshRewards()
        } else {
            rewardsDataController.loadRewards()
        }

        setAppScreenTitle(R.string.rewards_mall_screen_title)

        val profileInfoResponse: ProfilesInfoV3Response? = profileInfo.profileInfo
        if (profileInfoResponse != null) {
            // The options menu, which holds the redeemed rewards action, is enabled only for a
            // positive count: 3 shows it, 0 hides it. A missing profile or count leaves the menu
            // setting unchanged.
            val numberOfRewards = profileInfoResponse.numberOfRewards
            if (numberOfRewards != null) {
                setHasOptionsMenu(numberOfRewards.toInt() > 0)
            }
        }
        return mainView
    }

    fun refreshRewards() {
        // The list is made visible before the adapter reloads its rewards and redraws.
        rewardListView.setVisibility(View.VISIBLE)
        rewardsMallListAdapter.refreshRewards()
        rewardsMallListAdapter.notifyDataSetChanged()
    }

    override fun onNotification(notification: String?, userInfo: HashMap<String, Any>?) {
        if (notification === "rewards_reload_completed") {
            refreshRewards()
        } else if (notification === "rewards_reload_failed" && userInfo != null) {
            val errorResponse: ApiResponse2? =
                userInfo.get("rewards_data_response_arg") as ApiResponse2?
            if (errorResponse != null) {
                alertFactory.showError(errorResponse)
            }
        }
    }

    fun saveSelectableRewardIds(selectableRewardIds: kotlin.collections.LinkedHashSet<String?>?) {
        // A null or empty set leaves the stored list as it was. Otherwise the ids are written as a
        // Gson JSON array in insertion order, so a set of "a" then "b" is stored as ["a","b"].
        if (selectableRewardIds != null && !selectableRewardIds.isEmpty()) {
            appPrefs.setPreviousSelectableRewardsList(GsonUtils.gson.toJson(selectableRewardIds))
        }
    }

    override fun init(screenGlobals: ScreenGlobals, params: Map<String, String>?) {
        rewardsDataController = screenGlobals.rewardsDataController
        profileInfo = screenGlobals.profileInfo
        viewBuilder = screenGlobals.viewBuilder
        profilePoints = screenGlobals.profilePoints
        notificationCenter = screenGlobals.notificationCenter
        alertFactory = screenGlobals.dialogsManager
        appPrefs = screenGlobals.appPrefs

        addResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT)
    }

    fun updateKicksHeader() {
        val kicksNumberTextView = mainView.findViewById<TextView>(R.id.kicks_header_kicks_number)
        val kicksUnitTextView = mainView.findViewById<TextView>(R.id.kicks_header_kicks_unit)
        // The same balance both feeds the formatter and chooses the plural form of the unit label,
        // so a balance of 1 gets the singular label.
        kicksNumberTextView.setText(NumberFormatter.formatWithMillions(profilePoints.getCoinsBalance(), false))
        kicksUnitTextView.setText(
            requireContext()
                .getResources()
                .getQuantityString(
                    R.plurals.common_all_lowercase_kick_amount_label,
                    profilePoints.getCoinsBalance()
                )
        )
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater)
        menuInflater.inflate(R.menu.rewards_mall_screen_menu, menu)
    }

    override fun onDestroy() {
        // The observer is removed and the adapter detached before super.onDestroy, so no later
        // reload notification reaches this screen.
        rewardsMallListAdapter.refresh()
        notificationCenter.removeObserver(this)
        rewardListView.adapter = null
        super.onDestroy()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // Only the redeemed rewards action is handled here, by moving to RewardsScreen; every
        // other item is passed to the base class.
        if (menuItem.getItemId() == R.id.action_redeemed_rewards) {
            goToScreen(RewardsScreen::class.java, null)
            return true
        }
        return super.onOptionsItemSelected(menuItem)
    }

    override fun onScreenDidHide() {
        if (rewardListView != null) {
            // Releases the images held by the list rows while the screen is hidden.
            ImagePruner.releaseImages(rewardListView)
        }
    }

    override fun onScreenDidShow() {
        rewardsMallListAdapter.notifyDataSetChanged()
        // Clears the adapter's detailsLoading flag each time the screen is shown again.
        rewardsMallListAdapter.detailsLoading = false
        saveSelectableRewardIds(rewardsDataController.selectableRewardIds())
        AnalyticsTracker.logScreenView("Reward Options")
    }
}
