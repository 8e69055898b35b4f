/*
 * Drives a screen that shows the user's kicks balance, progress toward a selected reward, a
 * pending-kicks activity area, and links to the reward details, change-reward, all-rewards,
 * my-rewards and earn-more screens. init copies shared collaborators out of ScreenGlobals.
 * createScreen inflates the layout, gives every tappable view a ScreenClickHandler and subscribes
 * to NotificationCenter events, and onScreenLoad then fills in the balance, the selected reward
 * and the bottom section. The bottom section comes in two layouts, with or without activity,
 * chosen by whether lifetimeCoins is above zero, and several fields are bound only in the activity
 * layout. resolveSelectedReward sets a needsRefresh flag that maybeShowAlert consumes; when the
 * widget reports the reward achieved, maybeShowAlert posts a delayed overlay toast whose buttons
 * lead to changing or redeeming the reward.
 */
package app.mivania

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.melmetro.app.R
import com.melmetro.app.activities.KicksActivity
import com.melmetro.app.activities.RewardActivity
import com.melmetro.app.application.AppPreferences
import com.melmetro.app.application.ProfileInfoManager
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.application.SKApp
import com.melmetro.app.application.dialog.DialogsManager
import com.melmetro.app.application.dialog.SKDialogFragment
import com.melmetro.app.fetchers.api.skapi.DenominationV2
import com.melmetro.app.fetchers.api.skapi.RedeemedRewardInfo
import com.melmetro.app.fetchers.api.skapi.RewardMallElementV2
import com.melmetro.fetchers.network.SKConnectivityManager
import com.melmetro.app.logging.UserEventImageView
import com.melmetro.app.logging.ViewLoggable
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.rewards.RewardDetailsV2Screen
import com.melmetro.app.util.FeatureFlagHelper
import com.melmetro.app.util.GlideApp
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.MyAppGlideModule
import com.melmetro.app.util.NotificationCenter
import com.melmetro.app.util.NullUtils
import com.melmetro.app.util.NumberFormatter
import com.melmetro.app.util.TypeUtils
import com.melmetro.app.widget.SKButton
import com.melmetro.app.widget.SKTextView
import com.melmetro.app.widget.UserEventRelativeLayout
import analytics.EventData
import app.analytics.AnalyticsTracker
import com.melmetro.app.kicksActivity.KicksActivityScreen
import com.melmetro.app.points.ProfilePoints
import app.points.ProfilePointsLoader
import app.rewards.mall.RewardsMallScreen
import app.rewards2.RewardsScreen
import com.melmetro.app.tutorials.TutorialHomeScreen
import com.melmetro.app.rewards.TaldaRoScreen
import com.melmetro.app.rewards.RedeemedRewardsDatasource
import rewards.RewardCatalog
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * The "Kicks Center" screen: shows the kicks balance, the selected reward and
 * links to the rewards and kicks activity screens.
 */
class MivaNiaScreen : AppScreen(), INotificationObserver {
    /**
     * Runs the delayed showAlert call posted by maybeShowAlert; onDestroy removes all of its
     * pending callbacks, so the toast cannot be shown after the screen is destroyed.
     */
    private val handler: Handler = Handler()

    // Our UI
    private var kicksAmountText: TextView? = null
    private var kicksUnitText: TextView? = null
    /**
     * Set only by updateBottomSection in the with-activity layout; the local of the same name in
     * createScreen is a different view and does not set this field. While it is null, onDestroy
     * skips the Glide clear and refreshRewardImage skips loading.
     */
    private var giftCardImage: ImageView? = null
    private var toastLeftButton: SKButton? = null
    private var toastRightButton: SKButton? = null
    private var toastBodyText: TextView? = null
    /**
     * Parent of the toast frame and the container handed to MivaNiaRewardWidget.
     */
    private var screenLayout: RelativeLayout? = null
    private var allRewardsText: TextView? = null
    private var myRewardsText: TextView? = null
    private var bottomSectionWithActivity: View? = null
    private var bottomSectionWithoutActivity: View? = null
    private var pendingKicksText: TextView? = null
    private var kicksActivityArea: View? = null
    private var kicksActivityPending: View? = null
    private var kicksActivityNoPending: View? = null
    /**
     * True when the current kicksSummary has lifetimeCoins above zero; updateBottomSection keeps
     * the previous value when kicksSummary is null, so it starts false.
     */
    private var showingActivitySection: Boolean = false
    /**
     * Created at most once in updateActivitySection, and only when the screen parameter enables
     * animation; onScreenDisappeared cancels it and resets the area's background to transparent.
     */
    private var pulseAnimator: ValueAnimator? = null
    private var selectedDenominationText: SKTextView? = null

    // Our data
    private var kicksSummary: ProfilePoints? = null
    private var rewardsRepository: RewardCatalog? = null
    private var selectedReward: RewardMallElementV2? = null
    /**
     * Reward id and denomination from the previous resolveSelectedReward run, compared on the next
     * run to decide whether progress restarts; both are written only when a reward resolved.
     */
    private var selectedRewardId: String? = null
    private var lastDenomination: Long? = null
    /**
     * Set when progress was reset, and by createScreen for the first load; maybeShowAlert clears
     * it, so the progress animation and the achievement check run once per change.
     */
    private var needsRefresh: Boolean = false

    // Our event dependencies
    private var unusedRewardsCount: String? = null
    private var profileState: ProfileInfoManager? = null
    private var redeemedRewardsRepository: RedeemedRewardsDatasource? = null
    private var notificationCenter: NotificationCenter? = null
    private var screenController: AppPreferences? = null
    private var shouldAnimateActivity: Boolean = false
    private var rewardPrefetcher: ProfilePointsLoader? = null
    /**
     * Built in createScreen from the kicksSummary and screenController current at that moment; it
     * handles the progress animation, reward availability and the toast's reward image.
     */
    var alertPresenter: MivaNiaRewardWidget? = null
    private var dialogManager: DialogsManager? = null
    /**
     * Overlay toast; in ScreenClickHandler its visibility decides whether taps go to the screen
     * (GONE) or only to the toast controls.
     */
    private var toastFrame: FrameLayout? = null

    /**
     * Observer registration, the catalog refresh and the points request each go through a null
     * check, so they take effect only if init has already filled notificationCenter,
     * rewardsRepository and rewardPrefetcher.
     */
    override fun createScreen(inflater: LayoutInflater,
                                    container: ViewGroup?,
                                    savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.kicks_center_screen, container, false)

        val backButton = view.findViewById<SKButton>(R.id.kicks_center_screen_back)
        backButton.setOnClickListener(ScreenClickHandler(this))
        backButton.setWidthToTextWidth(20.0f)

        val giftCardImage =
            view.findViewById<UserEventImageView>(R.id.selected_reward_image)
        // The same number, 63, is sent as origin_element when reward details are opened; 124, used
        // for the change-reward button below, is likewise the origin_element of the change-reward
        // screen.
        bindLogging(giftCardImage as ViewLoggable, 63)
        giftCardImage.setOnClickListener(ScreenClickHandler(this))
        this.selectedDenominationText = view.findViewById<SKTextView>(R.id.selected_reward_denomination)
        view.findViewById<ImageView>(R.id.default_reward_image).setOnClickListener(
            ScreenClickHandler(this))
        val changeRewardButton =
            view.findViewById<SKButton>(R.id.kc_widget_change_reward_button)
        bindLogging(changeRewardButton as ViewLoggable, 124)
        changeRewardButton.setOnClickListener(ScreenClickHandler(this))

        this.kicksAmountText = view.findViewById<TextView>(R.id.kicks_center_amount)
        this.kicksUnitText = view.findViewById<TextView>(R.id.kicks_center_unit)

        this.screenLayout =
            view.findViewById<RelativeLayout>(R.id.kicks_center_screen)
        this.toastFrame =
            this.screenLayout?.findViewById<FrameLayout>(R.id.kicks_center_toast)
        this.toastBodyText =
            this.toastFrame?.findViewById<TextView>(R.id.kc_toast_body_text)

        bottomSectionWithActivity =
            view.findViewById<View>(R.id.kicks_center_bottom_section_with_activity)
        bottomSectionWithoutActivity =
            view.findViewById<View>(R.id.kicks_center_bottom_section_without_activity)
        // Picks and wires the bottom layout from the kicksSummary stored by init; which layout is
        // visible is set later by updateActivitySection.
        updateBottomSection()
        this.toastLeftButton =
            view.findViewById<SKButton>(R.id.kc_toast_left_button)
        toastLeftButton?.setOnClickListener(ScreenClickHandler(this))
        this.toastRightButton =
            view.findViewById<SKButton>(R.id.kc_toast_right_button)
        toastRightButton?.setOnClickListener(ScreenClickHandler(this))

        // With the toast visible, taps on its background or transparent top frame dismiss it; taps
        // on the frame itself match no branch in onClick and have no effect.
        view.findViewById<FrameLayout>(R.id.kc_toast_background)
            .setOnClickListener(ScreenClickHandler(this))
        view.findViewById<FrameLayout>(R.id.kc_toast_frame)
            .setOnClickListener(ScreenClickHandler(this))
        view.findViewById<View>(R.id.kc_toast_transparent_top_frame)
            .setOnClickListener(ScreenClickHandler(this))

        // Constructed after the layout exists because the widget takes screenLayout.
        this.alertPresenter =
            MivaNiaRewardWidget(
                context,
                screenLayout,
                kicksSummary,
                screenController)

        // Each event name registered here is handled in onNotification; removeObserver in
        // onDestroy drops all of them.
        this.notificationCenter?.addObserver(
            this,
            "UNUSED_REWARDS_FROM_OFFLINE_DATA_STORE_UPDATED",
            false)
        this.notificationCenter?.addObserver(this, "ProfilePointsChangedEvent", false)
        this.notificationCenter?.addObserver(this, "rewards_reload_completed", false)
        this.notificationCenter?.addObserver(this, "UserAccountIdChangedEvent", false)
        this.notificationCenter?.addObserver(this, "SelectedRewardIdUpdated", false)

        // Starts loading the catalog when its offline data is missing, and requests fresh profile
        // points, so the notifications registered above can update the screen afterwards.
        val repo = this.rewardsRepository
        if ((repo != null) && !repo.isOfflineDataLoaded) {
            repo.refresh()
        }
        rewardPrefetcher?.requestProfilePoints()

        // Clearing the remembered id and forcing needsRefresh makes the first
        // resolveSelectedReward treat the reward as changed. Progress is then reset, and
        // maybeShowAlert acts on the first appearance.
        selectedRewardId = null
        this.needsRefresh = true

        return view
    }

    override fun shouldHideNavigation(): Boolean {
        return false
    }

    override fun supportsBackNavigation(): Boolean {
        return true
    }

    /**
     * Only stores collaborators; createScreen, the event handlers and openSelectedRewardIfOnline
     * read them, so they remain null until this runs.
     */
    override fun init(
        globals: ScreenGlobals,
        urlParams: Map<String, String>?) {
        kicksSummary = globals.feedbackManager
        profileState  = globals.homeController
        this.rewardsRepository = globals.rewardsDataController
        redeemedRewardsRepository  = globals.redeemedRewardsDatasource
        this.notificationCenter = globals.notificationCenter
        screenController  = globals.preferences
        // Starts at "0", so refreshRewardImage takes the no-unused-rewards path until onScreenLoad
        // or the offline-store event supplies a real count.
        unusedRewardsCount  = "0"
        dialogManager  = globals.dialogController

        rewardPrefetcher = SKApp.getAppComponent().profilePointsLoader()
    }

    override fun onDestroy() {
        // Release any image loaded into the gift card view.
        val giftCardImage = this.giftCardImage
        if (giftCardImage != null) {
            MyAppGlideModule.clearImageForFragment(
                this,
                giftCardImage)
        }

        // Unsubscribes from every event registered in createScreen and drops any pending delayed
        // showAlert before the superclass tears down.
        this.notificationCenter?.removeObserver(this)
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Order matters: the unused-rewards count is read before refreshKicksAmount and
     * refreshRewardImage use it, and resolveSelectedReward sets selectedReward and needsRefresh
     * before onScreenAppeared calls maybeShowAlert.
     */
    override fun onScreenLoad() {
        val urlParams = screenParams()

        // The activity pulse in updateActivitySection starts only when this parses as true.
        shouldAnimateActivity = TypeUtils.parseBoolean(urlParams?.`get`(SHOULD_ANIMATE_ARG_KEY))

        val rewardData = redeemedRewardsRepository
        if (rewardData != null) {
            unusedRewardsCount  = rewardData.rewardsCountToDisplay
        }
        refreshKicksAmount()

        resolveSelectedReward()

        refreshRewardImage()
        // Runs again although refreshKicksAmount already called it; the null check on
        // pulseAnimator keeps a second animator from being created.
        updateActivitySection()
    }

    /**
     * Adds the pending escrow kicks, converted with toInt, as the record's count; with no
     * kicksSummary the count keeps whatever the superclass set.
     */
    override fun addLogFields(clientLogRecordToUpdate: EventData) {
        super.addLogFields(clientLogRecordToUpdate)

        kicksSummary?.escrowCoins?.toInt()
            ?.let { clientLogRecordToUpdate.count = it }
    }

    /**
     * Dispatches on the event name alone; args are ignored, and unknown names have no effect.
     */
    override fun onNotification(eventArgs: String?, args: HashMap<String, Any>?) {
        if (eventArgs == null) return

        when (eventArgs) {
            "UNUSED_REWARDS_FROM_OFFLINE_DATA_STORE_UPDATED" ->  {
                val redeemedRewardsRepository = this.redeemedRewardsRepository

                redeemedRewardsRepository?.let {
                     this.unusedRewardsCount = it.rewardsCountToDisplay
                }

                refreshRewardImage()
            }
            "SelectedRewardIdUpdated" -> {
                // Changing the selected reward or the account clears the stored toast-shown flag
                // that showAlert sets.
                screenController?.setShownMivaNiaToast( false )
            }
            "UserAccountIdChangedEvent" -> {
                screenController?.setShownMivaNiaToast( false )
            }
            "ProfilePointsChangedEvent" -> {
                // Availability is updated first, so the following balance refresh and alert check
                // see the new balance's effect on the reward.
                alertPresenter?.updateRewardAvailability()
                refreshKicksAmount()
                maybeShowAlert()
            }
            "rewards_reload_completed" ->  {
                refreshRewardImage()
            }
        }
    }

    /**
     * Stops the pulse while the screen is hidden and leaves the activity area transparent.
     */
    override fun onScreenDisappeared() {
        if( pulseAnimator != null ) {
            kicksActivityArea?.setBackgroundColor( resolveColor( R.color.transparent ) )
            pulseAnimator!!.cancel()
        }
    }

    /**
     * Runs the achievement check on every appearance; it does work only while needsRefresh is set.
     */
    override fun onScreenAppeared() {
        maybeShowAlert()

        AnalyticsTracker.logScreenView( "Kicks Center" )
    }

    /**
     * Example: after the first load needsRefresh is true, so the widget schedules its progress
     * animation and the flag is cleared. If a reward is selected and rewardAchieved() returns
     * true, showAlert runs 2100 ms later on the handler. A further call without another reset does
     * nothing.
     */
    private fun maybeShowAlert() {
        if (needsRefresh) {
            alertPresenter?.scheduleProgressAnimation()

            needsRefresh = false
            if (this.selectedReward != null) {
                // We only want to show the toast if there is a selected reward
                val rewardAchieved = alertPresenter?.rewardAchieved() == true
                if (rewardAchieved) {
                    // Show the alert after a delay
                    handler.postDelayed({ this.showAlert() }, 2100)
                }
            }
        }
    }

    /**
     * Looks up the profile's selected reward in the catalog and finds the denomination whose
     * costInKicks equals the profile's selected denomination. It then writes a denomination label,
     * passes reward and denomination to the widget, and decides whether progress must restart.
     */
    private fun resolveSelectedReward() {
        val selectedRewardMallItemId = profileState?.selectedRewardMallItemId
        val repo = this.rewardsRepository

        this.selectedReward = when {
            (selectedRewardMallItemId != null) && (repo != null) -> repo.getRewardById(selectedRewardMallItemId)
            else -> null
        }

        val rewardDenomination: Long? = profileState?.selectedRewardDenomination

        var denomination: DenominationV2? = null

        if (rewardDenomination != null) {
            this.selectedReward?.denominations?.let { denominations ->
                for (currDenom in denominations) {
                    // Matching is by cost in kicks; with no match, denomination stays null and the
                    // label falls back to the converted kicks value below.
                    if (currDenom.costInKicks.toLong() == profileState!!.selectedRewardDenomination) {
                        denomination = currDenom
                        break
                    }
                }
            }
        }

        // Empty rather than null, so the regex test runs; an empty title never matches and falls
        // through to the numeric branch.
        var denomTitle: String? = "";

        if ((denomination != null) && ( !NullUtils.isNullOrEmpty( denomination!!.displayName ) ) ) {
            denomTitle = denomination!!.displayName
        }

        // Accepts a dollar sign, digits, optional comma groups of three and up to two decimals:
        // "$25", "$1,000" and "$10.50" match, while "25" and "$1,00" do not.
        val mainIsDenomDollars = Regex( "^\\$\\d+(,\\d{3})*(\\.\\d{1,2})?\$" )
        val hasDollarSign = (denomTitle != null) && mainIsDenomDollars.matches( denomTitle )

        // Use the display name as is when it is already a dollar amount.
        if (hasDollarSign) {
            selectedDenominationText?.setText(denomTitle)
        } else if (rewardDenomination != null) {
            val denomAsDollars =
                RewardCatalog.kicksToDollars( rewardDenomination!!.toInt() )
            this.selectedDenominationText?.setText(
                this.getString(
                    R.string.currency_amount_formatted,
                    NumberFormatter.formatWholeNumber( denomAsDollars ) ) )
        } else {
            this.selectedDenominationText?.let {
                it.text = ""
            }
        }

        // The widget gets the reward and raw denomination even when no matching denomination was
        // found.
        alertPresenter?.updateReward(
            this.selectedReward,
            rewardDenomination)

        // Progress restarts when there is something to compare or a refresh is pending, and the
        // remembered id, the reward or the denomination is missing or has changed. Example: on the
        // first load selectedRewardId is null and needsRefresh is true, so resetProgress runs. If
        // the remembered id is "A" and the profile now selects "B", the ids differ and progress
        // resets too. Otherwise only updateProgress(false) runs.
        if (((selectedRewardId != null) || (this.selectedReward != null) || needsRefresh) &&
            ((selectedRewardId == null) || (this.selectedReward == null) ||
             (this.selectedReward!!.rewardMallItemId != selectedRewardId) ||
             (rewardDenomination == null) || (rewardDenomination !== lastDenomination))) {
            alertPresenter?.resetProgress()
            needsRefresh = true
        } else {
            alertPresenter?.updateProgress(false)
        }

        // Remembered only for a resolved reward; when the reward is missing, the old id is kept,
        // but the null-reward test above still forces a reset.
        if (this.selectedReward != null) {
            selectedRewardId = this.selectedReward!!.rewardMallItemId
            lastDenomination = rewardDenomination
        }
    }

    /**
     * Returns true only for a disconnected network, after showing the no-internet dialog whose OK
     * button dismisses it; a null context counts as connected, so callers go ahead.
     */
    private fun isNetworkUnavailable(): Boolean {
        if (NullUtils.isContextNull(context)) {
            return false
        }

        val connectivityManager = this.context?.getSystemService(
            Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkManager = SKConnectivityManager(connectivityManager)
        val isNetworkConnected = networkManager.isNetworkConnected()
        if ( !(isNetworkConnected) ) {
            if (this.dialogManager != null) {
                this.dialogManager!!.createDialog(false, null,
                    this.getString(R.string.kicks_center_screen_error_no_internet),
                    this.getString(R.string.common_alert_ok),
                    { SKDialogFragment.dismissDialog(it) }, null)
            }
            return true
        }

        return false
    }

    /**
     * Click listener for every tappable view on this screen. It holds the screen through a
     * WeakReference, so listeners kept by views do not keep the screen reachable, and it returns
     * early once the reference is cleared.
     */
    class ScreenClickHandler(mivaNiaScreen: MivaNiaScreen) : View.OnClickListener {
        private var screenRef: WeakReference<MivaNiaScreen>

        init {
            this.screenRef = WeakReference<MivaNiaScreen>(mivaNiaScreen)
        }

        override fun onClick(view: View) {
            if (NullUtils.isReferenceCleared(this.screenRef)) {
                return
            }

            val screen = this.screenRef.`get`()

            // if our toast is not visible that means all of the touches are for the screen
            // behind it instead
            var hidden = false
            val toastFrame = screen?.toastFrame

            if (toastFrame != null) {
                hidden = (toastFrame.getVisibility() == View.GONE)
            }

            // When toastFrame is null, hidden stays false and only the toast branch below is
            // reachable.
            if ((screen != null) && hidden) {
                when (view.getId()) {
                    R.id.kicks_center_screen_back -> { screen.goBack() }
                    // Reward image, change-reward and all-rewards taps check connectivity first;
                    // back, my rewards and earn more open without that check.
                    R.id.selected_reward_image -> {
                        if (!isNetworkUnavailable(screen)) {
                            openSelectedRewardIfOnline(screen)
                        }
                    }
                    R.id.default_reward_image,
                    R.id.kc_widget_change_reward_button -> {
                        if (!isNetworkUnavailable(screen)) {
                            openChangeReward(screen)
                        }
                    }
                    R.id.kicks_center_all_rewards_full_width,
                    R.id.kicks_center_all_rewards_half_width -> {
                        if ( !(isNetworkUnavailable(screen)) ) {
                            openAllRewards(screen)
                        }
                    }
                    R.id.kicks_center_my_rewards -> { openMyRewards(screen) }
                    R.id.kicks_center_earn_more_area -> { openEarnMore(screen) }
                }
            } else {
                // With the toast visible, only its controls react. Each one hides the toast and
                // logs the tap through screenLogger; the left and right buttons then open
                // change-reward or the reward details without a connectivity check.
                val id = view.getId()

                if (id == R.id.kc_toast_left_button) {
                    val toast = if (screen != null) getToastFrame(screen) else null
                    toast?.setVisibility(View.GONE)
                    val data = EventData( 124, 4 )
                    screen?.screenLogger()?.onElementDetected(data)

                    if (screen != null) {
                        openChangeReward(screen)
                    }
                }

                if (id == R.id.kc_toast_right_button) {
                    val toast = if (screen != null) getToastFrame(screen) else null
                    toast?.setVisibility(View.GONE)
                    val data = EventData( 63, 4 )
                    screen?.screenLogger()?.onElementDetected(data)

                    if (screen != null) { openSelectedRewardIfOnline(screen) }
                }

                if ((id == R.id.kc_toast_background) ||
                    (id == R.id.kc_toast_transparent_top_frame)) {
                    val toast = if (screen != null) getToastFrame(screen) else null
                    toast?.setVisibility(View.GONE)
                    val data = EventData( 32, 4 )
                    screen?.screenLogger()?.onElementDetected(data)
                }
            }
        }

        /**
         * Thin wrappers that reach the outer screen's private members. Each asserts a non-null
         * screen with !!, and onClick calls them only after checking screen for null.
         */
        companion object {
            private fun getToastFrame(screen: MivaNiaScreen?): FrameLayout? {
                return screen!!.toastFrame
            }

            private fun isNetworkUnavailable(screen: MivaNiaScreen?): Boolean {
                return screen!!.isNetworkUnavailable()
            }

            /**
             * Forwards to openRewardDetails; any connectivity check is done by the caller.
             */
            private fun openSelectedRewardIfOnline(screen: MivaNiaScreen?) {
                screen!!.openRewardDetails()
            }

            private fun openMyRewards(screen: MivaNiaScreen?) {
                screen!!.openMyRewardsScreen()
            }

            private fun openChangeReward(screen: MivaNiaScreen?) {
                screen!!.openChangeRewardScreen()
            }

            private fun openAllRewards(screen: MivaNiaScreen?) {
                screen!!.openRewardOptions()
            }

            private fun openEarnMore(screen: MivaNiaScreen?) {
                screen!!.openEarnMoreScreen()
            }
        }
    }

    /**
     * Binds listeners and logging only for the chosen bottom layout, leaving the other layout's
     * views unbound. It runs from createScreen and from every refreshKicksAmount, each time
     * attaching new ScreenClickHandler instances and calling bindElement again.
     */
    private fun updateBottomSection() {
        if (kicksSummary != null) {
            // Example: lifetimeCoins 0 selects the without-activity layout; 1 or more selects the
            // with-activity layout.
            showingActivitySection = kicksSummary!!.lifetimeCoins > 0
        }
        val bottomSection =
            if (showingActivitySection) bottomSectionWithActivity else bottomSectionWithoutActivity

        bottomSection?.findViewById<View>(R.id.kicks_center_earn_more_area)
            ?.setOnClickListener(ScreenClickHandler(this))

        // Without activity, the full-width all-rewards tile is the only other view bound, and its
        // logging carries the profile's rewards count.
        if ( !(showingActivitySection) ) {
            val allRewardsFrame =
                bottomSection?.
                findViewById<UserEventRelativeLayout>(R.id.kicks_center_all_rewards_full_width)
            if (allRewardsFrame != null) {
                bindLoggingWithCount(
                    allRewardsFrame,
                    154,
                    true)
                allRewardsFrame.setOnClickListener(ScreenClickHandler(this))
            }
        }

        if (showingActivitySection && (bottomSection != null)) {
            val myRewardsFrame: UserEventRelativeLayout =
                bottomSection.findViewById(R.id.kicks_center_my_rewards)
            bindLogging(myRewardsFrame, 83)
            myRewardsFrame.setOnClickListener(ScreenClickHandler(this))

            val allRewardsFrame: UserEventRelativeLayout =
                bottomSection.
                findViewById(R.id.kicks_center_all_rewards_half_width)
            bindLoggingWithCount(
                allRewardsFrame,
                154,
                true)
            allRewardsFrame.setOnClickListener(ScreenClickHandler(this))

            // These fields are set only here; while they are null, refreshRewardImage and
            // updateRewardsLinkText guard their use of them, and updateAllRewardsLabel touches its
            // label only when showingActivitySection is true.
            giftCardImage = bottomSection.findViewById<ImageView>(R.id.kicks_center_my_rewards_ImageView)
            myRewardsText = bottomSection.findViewById<TextView>(R.id.kicks_center_my_rewards_text)
            allRewardsText = bottomSection.
                findViewById<TextView>(R.id.kicks_center_all_rewards_half_width_text)
            this.kicksActivityArea = bottomSection.findViewById(R.id.kicks_center_kicks_activity_area)
            // Logs with the pending escrow kicks as its count, read once at bind time.
            bindKicksActivityLogging(kicksActivityArea as ViewLoggable?, 178)
            this.pendingKicksText = bottomSection.findViewById<TextView>(R.id.kicks_center_pending_kicks_text)
            this.kicksActivityPending =
                bottomSection.findViewById(R.id.kicks_center_kicks_activity_pending)
            this.kicksActivityNoPending =
                bottomSection.findViewById(R.id.kicks_center_kicks_activity_no_pending)
        }
    }

    /**
     * Requests a catalog refresh while offline data is missing. Only in the with-activity layout
     * does it label the all-rewards tile: without a count while loading, otherwise with catalog
     * rewards plus unused rewards, e.g. 12 listed and 3 unused gives 15.
     */
    fun updateAllRewardsLabel() {
        val isRewardsLoaded = rewardsRepository?.isOfflineDataLoaded
        if ((isRewardsLoaded != null) && !isRewardsLoaded) {
            rewardsRepository?.refresh()
        }
        if (showingActivitySection) {
            if ((isRewardsLoaded != null) && !isRewardsLoaded) {
                allRewardsText!!.setText(
                    R.string.kicks_center_screen_all_rewards_without_count)
            } else {
                val numRewards: Int = rewardsRepository!!.getRewardList().size +
                                        rewardsRepository!!.getUnusedRewardCount()
                allRewardsText!!.text = this.getString(
                    R.string.kicks_center_screen_all_rewards_with_count,
                    NumberFormatter.formatWholeNumber(numRewards) )
            }
        }
    }

    /**
     * Hides both bottom layouts first, so exactly one ends up visible. Within the activity layout,
     * either the pending line or the no-pending view is shown, depending on escrowCoins being
     * above zero.
     */
    private fun updateActivitySection() {
        bottomSectionWithActivity?.setVisibility(View.GONE)
        bottomSectionWithoutActivity?.setVisibility(View.GONE)
        if (showingActivitySection) {
            bottomSectionWithActivity?.setVisibility(View.VISIBLE)
            kicksActivityPending?.setVisibility(View.GONE)
            kicksActivityNoPending?.setVisibility(View.GONE)
            // Routed through the companion's openActivityScreen, which ignores the view.
            kicksActivityArea?.setOnClickListener { view ->
                openActivityScreen(this, view)
            }
            // Interpolates with ArgbEvaluator from the transparent blue to the hint blue and back,
            // each leg lasting PULSE_DURATION_MS, repeating until cancelled.
            if (shouldAnimateActivity && (pulseAnimator == null)) {
                pulseAnimator = ValueAnimator.ofObject(
                    ArgbEvaluator(),
                    resolveColor( R.color.transparent0_blue_33_193_254 ),
                    resolveColor( R.color.blue_hint)
                )
                pulseAnimator!!.addUpdateListener { animator -> updatePulseColor(this, animator) }
                pulseAnimator!!.repeatMode = ValueAnimator.REVERSE
                pulseAnimator!!.duration = PULSE_DURATION_MS.toLong()
                pulseAnimator!!.repeatCount = ValueAnimator.INFINITE
                pulseAnimator!!.start()
            }
            if ((kicksSummary != null) && (kicksSummary!!.escrowCoins > 0)) {
                kicksActivityPending?.setVisibility(View.VISIBLE)
                // Example: escrowCoins 1500 is formatted as a whole number into
                // kicks_center_screen_pending_kicks_text.
                pendingKicksText?.text = this.getString(
                    R.string.kicks_center_screen_pending_kicks_text,
                    NumberFormatter.formatWholeNumber(kicksSummary!!.escrowCoins) )
            } else {
                kicksActivityNoPending?.setVisibility(View.VISIBLE)
            }
        } else {
            bottomSectionWithoutActivity?.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Writes the balance with formatWithMillions and picks the unit's plural form from the same
     * balance, or 0 when absent. It then rebuilds the bottom section, its visibility and the
     * reward image, so changes in lifetime and pending kicks show up as well.
     */
    private fun refreshKicksAmount() {
        kicksAmountText?.setText(
            NumberFormatter.formatWithMillions(kicksSummary?.coinsBalance, false))
        val context: Context? = this.context
        if ((context != null) && (kicksSummary != null)) {
            kicksUnitText?.setText(
                context.getResources().getQuantityString(
                    R.plurals.common_all_lowercase_kick_amount_label,
                    kicksSummary?.coinsBalance ?: 0 )
            )
        }
        updateBottomSection()
        updateActivitySection()
        refreshRewardImage()
    }

    /**
     * Only the with-activity layout binds myRewardsText, so this returns early otherwise; the
     * charitable-rewards flag switches to the rewards-and-donations wording.
     */
    fun updateRewardsLinkText() {
        if (this.myRewardsText == null) {
            return
        }
        if (FeatureFlagHelper.isCharitableRewardsEnabled() && context!= null) {
            this.myRewardsText?.text = context!!.getString(R.string.kicks_center_screen_my_rewards_and_donations_link)
        } else {
            this.myRewardsText?.setText(R.string.kicks_center_screen_my_rewards_link_with_count)
        }
    }

    /**
     * With unused rewards, the first entry's tile image is loaded into giftCardImage. Otherwise,
     * in the activity layout, a profile with numberOfRewards above zero shows the used gift card
     * drawable. Both paths end by refreshing the all-rewards label.
     */
    private fun refreshRewardImage() {
        if ((unusedRewardsCount != null) && (unusedRewardsCount != "0")) {
            val repo = redeemedRewardsRepository
            var unusedRewards: ArrayList<RedeemedRewardInfo?>?
            unusedRewards = repo?.getUnusedRewards(null)

            updateRewardsLinkText()

            if ((unusedRewards != null) && !unusedRewards.isEmpty()) {
                val rewardInfo = unusedRewards[0]

                if ((rewardInfo != null) && (rewardInfo.giftCardTileImageUrl != null) && (giftCardImage != null)) {
                    val requestBuilder =
                        GlideApp.withSupportFragment(this)
                            .load(rewardInfo.giftCardTileImageUrl)
                            .centerCrop()

                    // Returning false from both callbacks lets Glide go on with its default
                    // handling, so on success the drawable is still set into the view;
                    // onResourceReady also makes the image visible.
                    requestBuilder.listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>,
                            isFirstResource: Boolean): Boolean {
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any,
                            target: Target<Drawable>,
                            dataSource: DataSource,
                            isFirstResource: Boolean): Boolean {
                            giftCardImage?.setVisibility(View.VISIBLE)
                            return false
                        }
                    })
                    .into(giftCardImage!!)
                }
            }

            updateAllRewardsLabel()
        } else {
            val profileInfo = profileState?.
                profileInfo

            // A null numberOfRewards counts as 0.
            if ((profileInfo != null) && (profileInfo!!.numberOfRewards?: 0 > 0)) {
                if (showingActivitySection) {
                    updateRewardsLinkText()
                    giftCardImage?.setImageResource(R.drawable.kicks_activity_used_giftcard)
                }
            } else {
                if (showingActivitySection) {
                    updateRewardsLinkText()
                }
            }

            updateAllRewardsLabel()
        }
    }

    /**
     * Makes the toast visible and fills it from the selected reward. If the lowercased detail
     * title contains PAYPAL_KEYWORD, the non-gift texts are used; otherwise the gift-card texts
     * are. Either way, the shown flag is stored afterwards.
     */
    private fun showAlert() {
        toastFrame?.setVisibility(View.VISIBLE)

        this.alertPresenter?.loadRewardImage(this.selectedReward)
        val title = this.selectedReward?.detailScreenDetails?.detailTitle
        if ((title != null) && title.lowercase(Locale.getDefault()).contains(PAYPAL_KEYWORD)) {
            toastBodyText?.setText(
                this.getString(R.string.kicks_center_screen_alert_non_gift_body_text,
                    this.selectedReward?.detailScreenDetails?.detailTitle) )
            toastLeftButton?.setButtonText(
                this.getString(R.string.kicks_center_screen_alert_change_non_gift_reward_button_text))
            toastRightButton?.setButtonText(
                R.string.kicks_center_screen_alert_redeem_non_gift_reward_button_text)
        } else {
            toastBodyText?.setText(
                this.getString(R.string.kicks_center_screen_alert_body_text,
                    this.selectedReward?.detailScreenDetails?.detailTitle) )

            toastLeftButton?.setButtonText(
                this.getString(R.string.kicks_center_screen_alert_change_reward_button_text))

            toastRightButton?.setButtonText(
                this.getString(R.string.kicks_center_screen_alert_redeem_reward_button_text))
        }

        screenController?.setShownMivaNiaToast( true )
    }

    /**
     * Binds without a rewards count, so rewardsCount is logged as 0.
     */
    private fun bindLogging(view: ViewLoggable, elementId: Int) {
        bindLoggingWithCount(view, elementId, false)
    }

    /**
     * Every element bound here logs repeatedly, with 4 as the second EventData argument. When
     * asked for, rewardsCount takes the profile's numberOfRewards, and null or non-positive values
     * are logged as 0.
     */
    private fun bindLoggingWithCount(view: ViewLoggable, elementId: Int, bindRewardsCount: Boolean) {
        val data = EventData(elementId, 4)
        val params = ViewLoggable.LogElementParams()

        params.repeatable = true

        if (bindRewardsCount) {
            val currProfileInfo = profileState?.profileInfo
            val numRewards = currProfileInfo?.numberOfRewards

            if ((numRewards != null) && (numRewards > 0)) {
                data.rewardsCount = numRewards
            } else {
                data.rewardsCount = 0
            }
        } else {
            data.rewardsCount = 0
        }

        view.bindElement(data, this.screenLogger(), params)
    }

    /**
     * Passes no params and records the current escrow kicks as the count, read once at bind time.
     */
    private fun bindKicksActivityLogging(view: ViewLoggable?, elementId: Int) {
        val data = EventData(elementId, 4)
        data.count = kicksSummary?.escrowCoins

        view?.bindElement(data, this.screenLogger(), null)
    }

    /**
     * Opens the details screen for the profile's selected reward id; profileState is dereferenced
     * with !!, so init must have run.
     */
    private fun openSelectedRewardIfOnline() {
        val args = HashMap<String?, String?>()

        args["reward_id"] = profileState!!.selectedRewardMallItemId
        args["origin_element"] = "63"

        this.startScreen(RewardActivity::class.java, RewardDetailsV2Screen::class.java, args)
    }

    private fun openMyRewardsScreen() {
        val args = HashMap<String?, String?>()
        args["origin_element"] = "83"

        this.startScreen(RewardActivity::class.java, RewardsScreen::class.java, args)
    }

    /**
     * This and openRewardOptions both tag the new screen with origin_screen 108, each with its own
     * origin_element.
     */
    private fun openChangeRewardScreen() {
        val args = HashMap<String?, String?>()
        val screenId: Int = 108

        args["origin_screen"] = screenId.toString()
        args["origin_element"] = "124"

        this.startScreen(RewardActivity::class.java, TaldaRoScreen::class.java, args)
    }

    private fun openActivityScreen() {
        startScreen(KicksActivity::class.java, KicksActivityScreen::class.java, null)
    }

    /**
     * After starting the rewards mall, logs a tap event carrying the current balance, which is
     * null when kicksSummary is missing.
     */
    private fun openRewardOptions() {
        val args = HashMap<String?, String?>()
        val screenId: Int = 108

        args["origin_screen"] = screenId.toString()
        args["origin_element"] = "154"

        this.startScreen(RewardActivity::class.java, RewardsMallScreen::class.java, args)

        val params = HashMap<String, Any?>()

        params.put("total_kicks_to_redeem", kicksSummary?.coinsBalance)

        AnalyticsTracker.logTapEvent( "Reward Options Tapped",  params);
    }

    private fun openEarnMoreScreen() {
        this.startScreen(RewardActivity::class.java, TutorialHomeScreen::class.java, null)
    }

    /**
     * Entry point used by ScreenClickHandler; delegates to the private opener above.
     */
    private fun openRewardDetails() {
        this.openSelectedRewardIfOnline()
    }

    companion object {
        // Duration of one pulse of the kicks activity animation.
        const val PULSE_DURATION_MS = 800
        /**
         * Matched against the lowercased detail title in showAlert to choose the non-gift toast
         * texts.
         */
        const val PAYPAL_KEYWORD = "paypal"
        /**
         * Screen parameter read in onScreenLoad to enable the activity pulse.
         */
        const val SHOULD_ANIMATE_ARG_KEY = "SHOULD_ANIMATE_KICKS_ACTIVITY"

        /**
         * Update listener for the pulse: the ArgbEvaluator value is an Int color, applied as the
         * activity area's background, and nothing happens while the area is null.
         */
        private fun updatePulseColor(screen: MivaNiaScreen?, animator: ValueAnimator) {
            if (screen!!.kicksActivityArea != null) {
                screen!!.kicksActivityArea!!.setBackgroundColor(animator.getAnimatedValue() as Int)
            }
        }

        /**
         * Click target for the activity area; the view argument is not used.
         */
        private fun openActivityScreen(screen: MivaNiaScreen?, view: View?) {
            screen!!.openActivityScreen()
        }
    }
}
