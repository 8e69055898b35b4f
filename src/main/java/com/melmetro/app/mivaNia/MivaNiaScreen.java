/*
 * Drives the rewards home screen: it shows the coin balance, a widget with progress toward the
 * selected reward, a one-time toast about that reward, and a bottom section that depends on
 * whether the user has ever earned coins. The expected order is init, which copies shared
 * services, then createScreen, which binds views and registers notification observers, then
 * onScreenWillShow, which fills the views, then onScreenDidShow, which may start the widget
 * animation. The fields animateNextTime, selectedReward and lastDisplayedRewardId are shared
 * between displayCurrentReward, animateWidget and the notification handler, and they decide when
 * progress is cleared and replayed. All clicks except the kicks-activity area go through one
 * listener class that ignores normal buttons while the toast is visible.
 */
package com.melmetro.app.mivaNia;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.activities.RewardActivity;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.ProfileInfo;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.kicksActivity.KicksActivityScreen;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.points.ProfilePoints;
import com.melmetro.app.rewards.RedeemedRewardsDatasource;
import com.melmetro.app.rewards.RedeemedRewardsScreen;
import com.melmetro.app.rewards.RewardDetailsV2Screen;
import com.melmetro.app.rewards.TaldaRoScreen;
import com.melmetro.app.rewards.RewardsDataController;
import app.rewards.mall.RewardsMallScreen;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.tutorials.TutorialHomeScreen;
import com.melmetro.app.updates.KicksBankScreen;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.RedeemedRewardInfo;
import com.melmetro.app.fetchers.api.skapi.RewardMallElementV2;

public class MivaNiaScreen extends AppScreen implements INotificationObserver, IImageCallback {

    /**
     * Length in milliseconds of one leg of the glow. With REVERSE repeat mode, one full
     * transparent-to-blue-to-transparent pulse takes 1600 ms.
     */
    private static final int GLOW_ANIMATION_DURATION = 800;
    /**
     * Key in the screen params. onScreenWillShow reads it on every show to decide whether the
     * kicks-activity area should glow.
     */
    public static final String SHOULD_ANIMATE_KICKS_ACTIVITY = "SHOULD_ANIMATE_KICKS_ACTIVITY";

    /**
     * Built in createScreen after mivaNia is bound. The notification and lifecycle methods call it
     * directly, so they must not run before createScreen.
     */
    protected MivaNiaWidgetController mivaNiaWidgetController;
    private ProfilePoints profilePoints;
    private AppPreferences appPrefs;
    private TextView kicksAmount;
    private TextView kicksUnit;
    private ProfileInfo profileInfo;
    private RewardsDataController rewardsDataController;
    private ImageManager imageManager;
    private RelativeLayout mivaNia;
    private FrameLayout mivaNiaToast;
    private TextView mivaNiaToastBodyText;
    private RedeemedRewardsDatasource redeemedRewardsDatasource;
    private NotificationCenter notificationCenter;
    /**
     * Count string from the redeemed-rewards datasource. Null or "0" makes displayRewardLinks skip
     * the unused-rewards lookup and show a zero count.
     */
    private String rewardsCountToDisplay;
    /**
     * Set by displayCurrentReward. animateWidget checks it for null before scheduling the toast,
     * because displayToast reads its detail title.
     */
    private RewardMallElementV2 selectedReward;
    /**
     * Id of the reward whose progress was last shown. It is only overwritten when a reward is
     * selected, so after the selection is cleared it still holds the previous id.
     */
    private String lastDisplayedRewardId;
    private TextView kicksActivityPendingKicksText;
    private TextView redeemedRewardsCount;
    private TextView rewardsMallCount;
    private ImageView redeemedRewardImage;
    /**
     * True when lifetime coins are above zero. It chooses which bottom layout is bound and shown.
     * The fields for the count texts, reward image and activity sections are bound only while it
     * is true.
     */
    private boolean usingBottomSectionWithActivity = false;
    private boolean shouldAnimateKicksActivity;
    /**
     * Built once, on the first activity update that asks for a glow while this field is null.
     * onScreenWillHide cancels it but leaves the field set.
     */
    private ValueAnimator glowAnimation;
    private View kicksActivitySectionWithPending;
    private View kicksActivitySectionWithoutPending;
    private View bottomSectionWithActivity;
    private View bottomSectionWithoutActivity;
    private View kicksActivityArea;
    /**
     * One-shot gate for the widget progress animation. createScreen sets it, animateWidget
     * consumes it, and displayCurrentReward sets it again when the shown reward changes.
     */
    private boolean animateNextTime;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the screen, so the
     * delayed toast runs on that thread. onDestroy removes anything still pending.
     */
    private Handler handler = new Handler();

    @Override
    public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
        // createScreen and the helpers depend on these services, so init must run before any view
        // is built.
        profilePoints = screenGlobals.profilePoints;
        profileInfo = screenGlobals.profileInfo;
        rewardsDataController = screenGlobals.rewardsDataController;
        imageManager = screenGlobals.imageManager;
        redeemedRewardsDatasource = screenGlobals.redeemedRewardsDatasource;
        notificationCenter = screenGlobals.notificationCenter;
        appPrefs = screenGlobals.appPrefs;
        // Starts at "0" so that any early displayRewardLinks call takes the zero-count branch
        // until onScreenWillShow reads the real count.
        rewardsCountToDisplay = "0";
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses an anonymous HashMap subclass with an instance initializer so the impression params
        // carry the escrow coin count when the screen is built.
        eventLogger.addScreenImpressionParams(new HashMap<String, Object>() {{
            put("count", profilePoints.getEscrowCoins());
        }});
        View mainView = inflater.inflate(R.layout.kicks_center_screen, container, false);
        SKButton backButton = (SKButton)mainView.findViewById(R.id.kicks_center_screen_back);
        // Every clickable view gets its own MivaNiaButtonClick, which dispatches on the view id. A
        // view whose id has no case does nothing when clicked.
        backButton.setOnClickListener(new MivaNiaButtonClick(this));
        backButton.setWidthToTextWidth(20);

        UserEventImageView selectedRewardImageButton = (UserEventImageView)mainView.findViewById(R.id.selected_reward_image);
        // Click logging uses a numeric element code, and impressions are suppressed. The same code
        // is used again when the toast's right button logs its click.
        setUpLogging(selectedRewardImageButton, 63);
        selectedRewardImageButton.setOnClickListener(new MivaNiaButtonClick(this));
        ImageView defaultRewardImageButton = (ImageView)mainView.findViewById(R.id.default_reward_image);
        defaultRewardImageButton.setOnClickListener(new MivaNiaButtonClick(this));
        SKButton changeRewardButton = (SKButton)mainView.findViewById(R.id.kc_widget_change_reward_button);
        setUpLogging(changeRewardButton, 124);
        changeRewardButton.setOnClickListener(new MivaNiaButtonClick(this));

        // Initialize UI elements that can be updated dynamically;
        kicksAmount = (TextView) mainView.findViewById(R.id.kicks_center_amount);
        kicksUnit = (TextView) mainView.findViewById(R.id.kicks_center_unit);
        mivaNia = (RelativeLayout)mainView.findViewById(R.id.kicks_center_screen);
        mivaNiaToast = (FrameLayout)mivaNia.findViewById(R.id.kicks_center_toast);
        mivaNiaToastBodyText = (TextView)mivaNiaToast.findViewById(R.id.kc_toast_body_text);
        bottomSectionWithActivity = mainView.findViewById(R.id.kicks_center_bottom_section_with_activity);
        bottomSectionWithoutActivity = mainView.findViewById(R.id.kicks_center_bottom_section_without_activity);
        // This must come after both bottom sections are bound, because it looks up children inside
        // one of them. It also binds the fields that updateKicksActivityUI and displayRewardLinks
        // use.
        updateBottomSectionUiState();

        // The toast buttons are only handled by the toast branch of MivaNiaButtonClick. That
        // branch runs while the toast is not GONE.
        TextView mivaNiaToastLeftButton = (TextView)mainView.findViewById(R.id.kc_toast_left_button);
        mivaNiaToastLeftButton.setOnClickListener(new MivaNiaButtonClick(this));
        TextView mivaNiaToastRightButton = (TextView)mainView.findViewById(R.id.kc_toast_right_button);
        mivaNiaToastRightButton.setOnClickListener(new MivaNiaButtonClick(this));
        FrameLayout mivaNiaToastBackground = (FrameLayout)mainView.findViewById(R.id.kc_toast_background);
        mivaNiaToastBackground.setOnClickListener(new MivaNiaButtonClick(this));
        // kc_toast_frame matches no case in either switch. A click on the frame is therefore
        // consumed and does nothing, unlike the background and top frame, which dismiss the toast.
        FrameLayout mivaNiaToastFrame = (FrameLayout)mainView.findViewById(R.id.kc_toast_frame);
        mivaNiaToastFrame.setOnClickListener(new MivaNiaButtonClick(this));
        View mivaNiaTransparentTopFrame = mainView.findViewById(R.id.kc_toast_transparent_top_frame);
        mivaNiaTransparentTopFrame.setOnClickListener(new MivaNiaButtonClick(this));

        // Needs mivaNia to be bound already, because the controller is given that layout as its
        // root.
        mivaNiaWidgetController = new MivaNiaWidgetController(getContext(), mivaNia, profilePoints, imageManager, appPrefs);

        // Each event is routed in onNotification. onDestroy removes all of these observers in one
        // call.
        notificationCenter.addObserver(this, "UNUSED_REWARDS_FROM_OFFLINE_DATA_STORE_UPDATED");
        notificationCenter.addObserver(this, "ProfilePointsChangedEvent");
        notificationCenter.addObserver(this, "rewards_reload_completed");
        notificationCenter.addObserver(this, "UserAccountIdChangedEvent");
        notificationCenter.addObserver(this, "SelectedRewardIdUpdated");

        // Starts a fetch when the data is not ready. Until it is, updateRewardsMallUi shows the
        // all-rewards label without a count.
        if (!rewardsDataController.isRewardsDataReady()) {
            rewardsDataController.fetchRewardsMallData();
        }
        // The points with the pending (escrow) kicks, which only the profile points answer carries.
        com.melmetro.app.application.SKApp.getAppComponent().profilePointsLoader().requestProfilePoints();
        // Resetting these makes the first displayCurrentReward compare against no previous reward,
        // and lets the first animateWidget run.
        lastDisplayedRewardId = null;
        animateNextTime = true;
        return mainView;
    }

    @Override
    public void onScreenWillShow() {
        // Params are read again on every show, so the glow request can differ between visits.
        shouldAnimateKicksActivity = TypeUtils.isTrue(params.get(SHOULD_ANIMATE_KICKS_ACTIVITY));
        // The count has to be read before refreshKicks, because refreshKicks calls
        // displayRewardLinks, which uses it.
        rewardsCountToDisplay = redeemedRewardsDatasource.getRewardsCountToDisplay();
        refreshKicks();
        // This runs before onScreenDidShow. If the selected reward changed, it can set
        // animateNextTime so that the animation plays when the screen appears.
        displayCurrentReward();
        displayRewardLinks();
        updateKicksActivityUI();
    }

    @Override
    public void onScreenDidShow() {
        // Does nothing unless animateNextTime is still true.
        animateWidget();
    }

    @Override
    public void onScreenWillHide() {
        if (glowAnimation != null) {
            // Cancelling a ValueAnimator leaves the last animated color in place, so the
            // background is reset to transparent first.
            kicksActivityArea.setBackgroundColor(getResourceColor(R.color.transparent));
            glowAnimation.cancel();
        }
    }

    @Override
    public void onNotification(String event, HashMap<String, Object> args) {
        switch (event) {
            case "UNUSED_REWARDS_FROM_OFFLINE_DATA_STORE_UPDATED":
                rewardsCountToDisplay = redeemedRewardsDatasource.getRewardsCountToDisplay();
                displayRewardLinks();
                break;
            case "rewards_reload_completed":
                displayRewardLinks();
                break;
            case "ProfilePointsChangedEvent":
                // After the balance refresh, animateWidget only plays if nothing has consumed
                // animateNextTime since the last change.
                mivaNiaWidgetController.maybeClearToastFlag();
                refreshKicks();
                animateWidget();
                break;
            case "UserAccountIdChangedEvent":
            case "SelectedRewardIdUpdated":
                // Clears the stored flag that displayToast sets, for an account change or a newly
                // selected reward.
                appPrefs.setShownMivaNiaToast(false);
                break;
        }
    }

    private void animateWidget() {
        // One-shot: the flag is cleared right after the progress animation starts, so repeated
        // calls, for example from later points events, do nothing until it is set again.
        if (animateNextTime) {
            mivaNiaWidgetController.startProgressAnim();
            animateNextTime = false;

            if (selectedReward != null && mivaNiaWidgetController.shouldDisplayToast()) {
                // Need to wait for previous animation to finish before
                // displaying the toast ui.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        displayToast();
                    }
                }, 2100);
            }
        }
    }

    private void updateBottomSectionUiState() {
        // Example: 0 lifetime coins gives the layout without activity and a full-width all-rewards
        // button. 5 lifetime coins gives the layout with activity, which has My Rewards, a
        // half-width all-rewards button and the activity area.
        usingBottomSectionWithActivity = profilePoints.getLifetimeCoins() > 0;
        View bottomSectionToUse = usingBottomSectionWithActivity ? bottomSectionWithActivity : bottomSectionWithoutActivity;

        // Both layouts contain a view with this id. The click handler decides at click time
        // whether it opens pending kicks or the tutorial.
        View tutorialOrPendingKicksButton = bottomSectionToUse.findViewById(R.id.kicks_center_earn_more_area);
        tutorialOrPendingKicksButton.setOnClickListener(new MivaNiaButtonClick(this));

        if (!usingBottomSectionWithActivity) {
            UserEventRelativeLayout allRewardsButtonFullWidth = (UserEventRelativeLayout)bottomSectionToUse.findViewById(R.id.kicks_center_all_rewards_full_width);
            // The true flag attaches the profile's reward count to this click record.
            setUpLogging(allRewardsButtonFullWidth, 154, true);
            allRewardsButtonFullWidth.setOnClickListener(new MivaNiaButtonClick(this));
        }

        if (usingBottomSectionWithActivity) {
            UserEventRelativeLayout myRewardsButton = (UserEventRelativeLayout)bottomSectionToUse.findViewById(R.id.kicks_center_my_rewards);
            setUpLogging(myRewardsButton, 83);
            myRewardsButton.setOnClickListener(new MivaNiaButtonClick(this));

            UserEventRelativeLayout allRewardsButtonHalfWidth = (UserEventRelativeLayout)bottomSectionToUse.findViewById(R.id.kicks_center_all_rewards_half_width);
            setUpLogging(allRewardsButtonHalfWidth, 154, true);
            allRewardsButtonHalfWidth.setOnClickListener(new MivaNiaButtonClick(this));

            redeemedRewardImage = (ImageView)bottomSectionToUse.findViewById(R.id.kicks_center_my_rewards_ImageView);
            redeemedRewardsCount = (TextView)bottomSectionToUse.findViewById(R.id.kicks_center_my_rewards_text);
            rewardsMallCount = (TextView)bottomSectionToUse.findViewById(R.id.kicks_center_all_rewards_half_width_text);
            kicksActivityArea = bottomSectionToUse.findViewById(R.id.kicks_center_kicks_activity_area);
            // The cast requires the activity area to implement IUserEventView. The escrow count is
            // captured now, and it is captured again each time refreshKicks rebinds this section.
            setUpPendingKicksLogging((IUserEventView) kicksActivityArea, 178);
            kicksActivityPendingKicksText = (TextView)bottomSectionToUse.findViewById(R.id.kicks_center_pending_kicks_text);
            kicksActivitySectionWithPending = bottomSectionToUse.findViewById(R.id.kicks_center_kicks_activity_pending);
            kicksActivitySectionWithoutPending = bottomSectionToUse.findViewById(R.id.kicks_center_kicks_activity_no_pending);
        }
    }

    private void updateKicksActivityUI() {
        // Both sections are hidden first, so exactly one is visible afterwards whichever branch
        // runs.
        bottomSectionWithActivity.setVisibility(View.GONE);
        bottomSectionWithoutActivity.setVisibility(View.GONE);
        if (usingBottomSectionWithActivity) {
            bottomSectionWithActivity.setVisibility(View.VISIBLE);
            kicksActivitySectionWithPending.setVisibility(View.GONE);
            kicksActivitySectionWithoutPending.setVisibility(View.GONE);
            // This listener does not go through MivaNiaButtonClick, so it does not check whether
            // the toast is visible. It is replaced on every call.
            kicksActivityArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToScreen(KicksActivityScreen.class, null);
                }
            });

            if (shouldAnimateKicksActivity && glowAnimation == null) {
                // ArgbEvaluator blends each color channel between the transparent blue and the
                // opaque blue.
                glowAnimation = ValueAnimator.ofObject(new ArgbEvaluator(),
                        getResourceColor(R.color.transparent0_blue_33_193_254),
                        getResourceColor(R.color.blue_33_193_254));
                glowAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        kicksActivityArea.setBackgroundColor((Integer) animator.getAnimatedValue());
                    }
                });
                // REVERSE with INFINITE repeat makes the color pulse back and forth until
                // onScreenWillHide cancels it.
                glowAnimation.setRepeatMode(ValueAnimator.REVERSE);
                glowAnimation.setDuration(GLOW_ANIMATION_DURATION);
                glowAnimation.setRepeatCount(ValueAnimator.INFINITE);
                glowAnimation.start();
            }
            // Example: 1500 escrow coins shows the pending section with the formatted 1500. With 0
            // escrow coins the no-pending section is shown instead.
            if (profilePoints.getEscrowCoins() > 0) {
                kicksActivitySectionWithPending.setVisibility(View.VISIBLE);
                kicksActivityPendingKicksText.setText(getString(R.string.kicks_center_screen_pending_kicks_text,
                        NumberFormatter.formatWholeNumber(profilePoints.getEscrowCoins())));
            } else {
                kicksActivitySectionWithoutPending.setVisibility(View.VISIBLE);
            }
        } else {
            bottomSectionWithoutActivity.setVisibility(View.VISIBLE);
        }
    }

    private void displayCurrentReward() {
        if (profileInfo.getSelectedRewardId() != null) {
            selectedReward = rewardsDataController.getReward(profileInfo.getSelectedRewardId());
        } else {
            selectedReward = null;
        }

        mivaNiaWidgetController.displayRewardImage(selectedReward);

        // Traces: first show after createScreen with no reward means last null, reward null and
        // animateNextTime true, so the else branch runs. A later show with no reward after the
        // flag is consumed keeps the progress. The same reward id keeps the progress without
        // animating it. A new or different reward, or a reward that was deselected, clears the
        // progress and re-arms the animation.
        if ((lastDisplayedRewardId == null && selectedReward == null && !animateNextTime) ||         // We are displaying nothing -> nothing.
                (lastDisplayedRewardId != null && selectedReward != null && selectedReward.rewardMallItemId.equals(lastDisplayedRewardId))) {                         // We are displaying using the same reward.
            mivaNiaWidgetController.showRewardProgress(false);
        } else {
            mivaNiaWidgetController.clearRewardProgress();
            animateNextTime = true;
        }

        if (selectedReward != null) {
            // Only a non-null reward updates the remembered id.
            lastDisplayedRewardId = selectedReward.rewardMallItemId;
        }
    }

    /**
     * Asks for rewards mall data whenever it is not ready. rewardsMallCount exists only in the
     * layout with activity, so the label is set only there.
     */
    private void updateRewardsMallUi() {
        boolean rewardsDataReady = rewardsDataController.isRewardsDataReady();
        if (!rewardsDataReady) {
            rewardsDataController.fetchRewardsMallData();
        }
        if (usingBottomSectionWithActivity) {
            if (!rewardsDataReady) {
                rewardsMallCount.setText(getString(R.string.kicks_center_screen_all_rewards_without_count));
            } else {
                // Example: 5 featured ids plus 20 non-featured rewards shows a count of 25.
                int allRewardsCount = rewardsDataController.getFeaturedRewardIds().size() + rewardsDataController.getNonFeaturedRewardsCount();
                rewardsMallCount.setText(getString(R.string.kicks_center_screen_all_rewards_with_count,
                        NumberFormatter.formatWholeNumber(allRewardsCount)));
            }
        }
    }

    private void displayRewardLinks() {
        //update the number of rewards
        if ( rewardsCountToDisplay == null || rewardsCountToDisplay.equals("0")){
            if( profileInfo != null && profileInfo.profile != null && profileInfo.profile.numberOfRewards != null && profileInfo.profile.numberOfRewards > 0 ) {
                //We don't have fetched unused rewards yet but offline data store report existence of used reward cards
                if (usingBottomSectionWithActivity) {
                    redeemedRewardsCount.setText(getString(R.string.kicks_center_screen_my_rewards_link_with_count,
                            NumberFormatter.formatWholeNumber(0)));
                }
                // redeemedRewardImage is only bound in the with-activity layout, so it is only set
                // in that layout.
                if (usingBottomSectionWithActivity) {
                    redeemedRewardImage.setImageResource(R.drawable.kicks_activity_used_giftcard);
                }
                updateRewardsMallUi();
            }else {
                if (usingBottomSectionWithActivity) {
                    redeemedRewardsCount.setText(getString(R.string.kicks_center_screen_my_rewards_link_with_count,
                            NumberFormatter.formatWholeNumber(0)));
                }
                updateRewardsMallUi();
            }
        }else{
            // The first entry supplies the tile image. A cached bitmap is shown at once. Otherwise
            // an asynchronous fetch is started with this screen as the callback, and
            // receivedResponse shows the image when it arrives.
            ArrayList<RedeemedRewardInfo> unusedRewards = redeemedRewardsDatasource.getUnusedRewards(null);
            // The count text and reward image exist only in the with-activity layout.
            if (usingBottomSectionWithActivity) {
                redeemedRewardsCount.setText(getString(R.string.kicks_center_screen_my_rewards_link_with_count, rewardsCountToDisplay));
            }

            //set the reward image that should be displayed
            if ( usingBottomSectionWithActivity && !unusedRewards.isEmpty() ) {
                RedeemedRewardInfo mostRecentReward = unusedRewards.get(0);
                if (mostRecentReward != null) {
                    String imageUrl = mostRecentReward.giftCardTileImageUrl;
                    if ( imageUrl != null ) {
                        Bitmap b = imageManager.findBitmapInCache(imageUrl);
                        if ( b != null) {
                            redeemedRewardImage.setImageBitmap(b);
                            redeemedRewardImage.setVisibility(View.VISIBLE);
                        }else{
                            imageManager.fetch(imageUrl, this);
                        }
                    }
                }
            }

            updateRewardsMallUi();
        }
    }

    //shows toast that the use selected a new reward
    void displayToast() {
        //show the toast
        mivaNiaToast.setVisibility(View.VISIBLE);
        mivaNiaWidgetController.populateReward(selectedReward);
        // Requires selectedReward to be non-null. animateWidget checks this before scheduling the
        // call.
        mivaNiaToastBodyText.setText(getString(R.string.kicks_center_screen_alert_body_text, selectedReward.detailScreenDetails.detailTitle));
        appPrefs.setShownMivaNiaToast(true);
    }

    @Override
    public void receivedResponse(String imageUrl, DataResponse response) {
        // redeemedRewardImage stays null if the layout with activity was never bound, so the null
        // check covers that case. The URL is not compared, so any successful bitmap response
        // replaces the image.
        if ( response.success && response.responseData != null && mivaNia != null && redeemedRewardImage != null ) {
            redeemedRewardImage.setImageBitmap((Bitmap) response.responseData);
            redeemedRewardImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean shouldDisplayAppScreenHeader() {
        return false;
    }

    @Override
    public boolean shouldHideBack() {
        // The layout has its own back button, which pops the screen through the click handler.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        notificationCenter.removeObserver(this);
        // Removes the pending delayed toast so it cannot run after the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    //Helper methods
    private void refreshKicks() {
        kicksAmount.setText(NumberFormatter.formatWholeNumber(profilePoints.getCoinsBalance()));
        // getQuantityString picks the plural form from the balance. For example, a balance of 1
        // and a balance of 2 can give different unit labels.
        kicksUnit.setText(getContext().getResources().getQuantityString(R.plurals.common_caps_kick_amount_label, profilePoints.getCoinsBalance()));
        // Lifetime coins can change between refreshes, so the layout choice and its bound views
        // are worked out again. Their listeners are replaced each time.
        updateBottomSectionUiState();
        updateKicksActivityUI();
        displayRewardLinks();
    }

    private void goToTutorialHomeScreen() {
        goToScreen(TutorialHomeScreen.class, null);
    }

    private void goToRewardsMall() {
        HashMap<String, String> originParams = new HashMap<String, String>();
        // Origin params tell the rewards mall which screen and element opened it. The element code
        // is the same one its buttons log.
        originParams.put("origin_screen", Integer.toString(108));
        originParams.put("origin_element", String.valueOf(154));
        goToActivityWithScreen(RewardActivity.class, RewardsMallScreen.class, originParams);
    }

    private void goToTaldaRo() {
        HashMap<String, String> originParams = new HashMap<String, String>();
        originParams.put("origin_screen", Integer.toString(108));
        originParams.put("origin_element", String.valueOf(124));
        goToScreen(TaldaRoScreen.class, originParams);
    }

    private void goToRedeemedRewards(){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("origin_element", String.valueOf(83));
        goToScreen(RedeemedRewardsScreen.class, params);
    }

    private void goToCurrentRewardDetails(){
        Map<String,String> params = new HashMap<String, String>();
        // The reward id is read at click time, not from selectedReward.
        params.put("reward_id", profileInfo.getSelectedRewardId());
        params.put("origin_element", String.valueOf(63));
        goToActivityWithScreen(RewardActivity.class, RewardDetailsV2Screen.class, params);

    }

    private void goToPendingKicks(){
        goToScreen(KicksBankScreen.class, null);
    }

    private void setUpLogging(IUserEventView view, int element) {
        setUpLogging(view, element, false);
    }

    /**
     * Values are fixed when the view is set up. The reward count is the profile's numberOfRewards
     * when it is present and positive; otherwise it is 0.
     */
    private void setUpLogging(IUserEventView view, int element, boolean attachRewardsCount) {
        SKAPI.ClientLogRecord clickRecord = new SKAPI.ClientLogRecord();
        clickRecord.element = element;
        clickRecord.action = 4;  // Click action.
        IUserEventView.OptionalSetupParams clickParams = new IUserEventView.OptionalSetupParams();
        clickParams.suppressImpressions = true;

        if (attachRewardsCount && profileInfo != null && profileInfo.profile != null &&
                profileInfo.profile.numberOfRewards != null && profileInfo.profile.numberOfRewards > 0) {
            // Only reached when attachRewardsCount is true, which here means the two all-rewards
            // buttons.
            clickRecord.rewardsCount = profileInfo.profile.numberOfRewards;
        } else {
            clickRecord.rewardsCount = 0;
        }

        view.setupEventLog(clickRecord, eventLogger, clickParams);
    }

    /**
     * Differs from setUpLogging in that it records the escrow count and passes null in place of
     * setup params.
     */
    private void setUpPendingKicksLogging(IUserEventView view, int element) {
        SKAPI.ClientLogRecord clickRecord = new SKAPI.ClientLogRecord();
        clickRecord.element = element;
        clickRecord.action = 4;  // Click action.
        clickRecord.count = profilePoints.getEscrowCoins();
        view.setupEventLog(clickRecord, eventLogger, null);
    }

    //On click listners
    private static class MivaNiaButtonClick implements View.OnClickListener {

        private WeakReference<MivaNiaScreen> mivaNiaRef;

        public MivaNiaButtonClick(final MivaNiaScreen mivaNiaScreen){
            mivaNiaRef = new WeakReference<MivaNiaScreen>(mivaNiaScreen);
        }

        @Override
        public void onClick(View view) {
            if (mivaNiaRef.get() != null){
                // The toast counts as showing whenever it is not GONE. While it shows, only the
                // toast ids below have any effect.
                if (mivaNiaRef.get().mivaNiaToast.getVisibility() == View.GONE) {

                    switch (view.getId()){
                        case R.id.kc_widget_change_reward_button:
                        case R.id.default_reward_image:
                            mivaNiaRef.get().goToTaldaRo();
                            break;

                        case R.id.kicks_center_my_rewards:
                            mivaNiaRef.get().goToRedeemedRewards();
                            break;

                        case R.id.kicks_center_all_rewards_half_width:
                        case R.id.kicks_center_all_rewards_full_width:
                            mivaNiaRef.get().goToRewardsMall();
                            break;

                        case R.id.kicks_center_earn_more_area:
                            // Escrow is checked at click time. Example: 10 pending coins opens the
                            // kicks bank, and 0 opens the tutorial home.
                            if (mivaNiaRef.get().profilePoints.getEscrowCoins() > 0) {
                                mivaNiaRef.get().goToPendingKicks();
                            } else {
                                mivaNiaRef.get().goToTutorialHomeScreen();
                            }
                            break;

                        case R.id.kicks_center_screen_back:
                            mivaNiaRef.get().popScreen();
                            break;

                        case R.id.selected_reward_image:
                            mivaNiaRef.get().goToCurrentRewardDetails();
                            break;

                    }
                } else {
                    // Every toast action logs a click record with its own element code, and the
                    // actions below also hide the toast.
                    SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
                    logRecord.action = 4;
                    switch (view.getId()) {

                        case R.id.kc_toast_left_button:
                            // The toast is hidden before navigating, so the normal buttons work
                            // again if the user comes back to this screen.
                            mivaNiaRef.get().mivaNiaToast.setVisibility(View.GONE);
                            logRecord.element = 124;
                            mivaNiaRef.get().eventLogger.detectedEvent(logRecord);
                            mivaNiaRef.get().goToTaldaRo();
                            break;
                        case R.id.kc_toast_right_button:
                            mivaNiaRef.get().mivaNiaToast.setVisibility(View.GONE);
                            logRecord.element = 63;
                            mivaNiaRef.get().eventLogger.detectedEvent(logRecord);
                            mivaNiaRef.get().goToCurrentRewardDetails();
                            break;
                        // These two only dismiss the toast and log the dismissal, without
                        // navigating anywhere.
                        case R.id.kc_toast_background:
                        case R.id.kc_toast_transparent_top_frame:
                            mivaNiaRef.get().mivaNiaToast.setVisibility(View.GONE);
                            logRecord.element = 32;
                            mivaNiaRef.get().eventLogger.detectedEvent(logRecord);
                            break;
                    }
                }
            }
        }
    }
}
