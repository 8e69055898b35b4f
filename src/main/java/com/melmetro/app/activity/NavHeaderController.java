/*
 * Drives the header of the left navigation drawer. loadNavHeader binds the avatar button and its
 * count badge, the kicks balance counter with its badge and down arrow, and a heart button when
 * saving deals is enabled in the client UI flags. It then subscribes to a set of notification
 * names, and onNotification sends each one to the matching refresh method. The header is thus
 * redrawn from UserAccount, ProfileInfo, ProfilePoints, BadgeManager and RewardsDataController
 * state as that state changes. Click listeners hold the controller weakly and forward to the
 * activity's navigation, and destroy undoes the subscriptions and pending image fetches.
 */
package com.melmetro.app.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.animation.PulseAnimationSet;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.ProfileInfo;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.browse.BrowseScreen;
import com.melmetro.app.controllers.BadgeManager;
import com.melmetro.app.deals.DealsScreen;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.graphics.BitmapHelpers;
import com.melmetro.app.mivaNia.MivaNiaScreen;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.points.ProfilePoints;
import com.melmetro.app.rewards.RewardsDataController;
import com.melmetro.app.saves.SavesScreen;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.store.StoresScreen;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.widget.SKButton;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class NavHeaderController implements IImageCallback, INotificationObserver {

    private TextView leftNavUserImageBadge;
    private ImageView mivaNiaBadge;
    private SKButton leftNavUserImage;
    /**
     * Stays null unless the saving-deals flag was already set when loadNavHeader ran;
     * animateHeartPulse and cancelHeartPulse rely on that null to do nothing.
     */
    private View heart;
    private AppScreenActivity appScreenActivity;
    /**
     * Held weakly so the header does not keep its screen alive; both uses check get() for null and
     * skip the action when the screen is gone.
     */
    private WeakReference<AppScreen> appScreenRef;
    private UserAccount userAccount;
    private BadgeManager badgeManager;
    private ImageManager imageManager;
    private BitmapHelpers bitmapHelpers;
    private NotificationCenter notificationCenter;
    private AppPreferences appPrefs;
    private RewardsDataController rewardsDataController;
    private ProfilePoints profilePoints;
    private ProfileInfo profileInfo;
    private UserEventLogger eventLogger;
    private ClientFlagsManager clientFlagsManager;
    
    /**
     * The amount and its pluralised unit are both rewritten together by refreshKicks from the same
     * coins balance.
     */
    private TextView kicksAmount;
    private TextView kicksUnit;
    private RelativeLayout kicksCounter;
    /**
     * Its visibility doubles as the record of whether the MivaNia feature is on:
     * updateMivaNiaVisibility sets it and updateMivaNiaBadge reads it back.
     */
    private ImageView mivaNiaDownArrow;

    /**
     * Only stores collaborators; no view is bound and no observer registered until loadNavHeader,
     * so the update methods, which all dereference the views, must not run before it.
     */
    public NavHeaderController(AppScreenActivity appScreenActivity,
    		AppScreen appScreen, UserAccount userAccount, ProfileInfo profileInfo,
            ImageManager imageManager, BitmapHelpers bitmapHelpers,
            ProfilePoints profilePoints, BadgeManager badgeManager,
            NotificationCenter notificationCenter, ClientFlagsManager clientFlagsManager,
            UserEventLogger eventLogger, AppPreferences appPrefs, RewardsDataController rewardsDataController) {
        this.appScreenActivity = appScreenActivity;
        this.appScreenRef = new WeakReference<AppScreen>(appScreen);
        this.userAccount = userAccount;
        this.profileInfo = profileInfo;
        this.imageManager = imageManager;
        this.bitmapHelpers = bitmapHelpers;
        this.profilePoints = profilePoints;
        this.badgeManager = badgeManager;
        this.notificationCenter = notificationCenter;
        this.clientFlagsManager = clientFlagsManager;
        this.eventLogger = eventLogger;
        this.appPrefs = appPrefs;
        this.rewardsDataController = rewardsDataController;
    }

    /**
     * Undoes the observer registrations from loadNavHeader and any image fetch started by
     * showUserLoggedInOnLeftNavButton, so neither source calls back into views that may be gone.
     */
    public void destroy() {
        notificationCenter.removeObserver(this);
        imageManager.cancel(this);
    }

    /**
     * Binds every view first, then draws current state, and only then subscribes, so the header is
     * correct at once and later changes arrive as notifications.
     */
    public void loadNavHeader(FrameLayout navHeader) {
        leftNavUserImage = (SKButton) navHeader
                .findViewById(R.id.left_nav_user_image);
        leftNavUserImage.setOnClickListener(new LeftNavClick(this));

        leftNavUserImageBadge = (TextView) navHeader
                .findViewById(R.id.left_nav_button_badge);
        
        kicksAmount = (TextView) navHeader.findViewById(R.id.kicks_amount);
        kicksUnit = (TextView) navHeader.findViewById(R.id.kicks_unit);
        mivaNiaBadge = (ImageView) navHeader.findViewById(R.id.kicks_center_badge);
        mivaNiaDownArrow = (ImageView) navHeader.findViewById(R.id.kicks_center_down_arrow);
        kicksCounter = (RelativeLayout) navHeader.findViewById(R.id.kicks_counter);
        kicksCounter.setOnClickListener(new KicksCounterClick(this));


        // The badge and avatar do not depend on the client flags, so they are drawn before the
        // flag-dependent counter.
        updateLeftNavBadge();
        refreshNavHeader();

        // Visibility has to be decided before updateMivaNiaBadge, which reads the down arrow's
        // visibility to decide whether the badge may show.
        updateMivaNiaVisibility();
        refreshKicks();
        updateMivaNiaBadge();

        notificationCenter.addObserver(this, "InAppBadgeValuesUpdated");

        notificationCenter.addObserver(this, "UserAccountIdChangedEvent");
        notificationCenter.addObserver(this, "ProfileInfoUpdatedEvent");
        notificationCenter.addObserver(this, "ProfilePhotoUpdateSuccessEvent");

        notificationCenter.addObserver(this, ProfilePoints.PROFILE_POINTS_CHANGED_NOTIFICATION);
        notificationCenter.addObserver(this, "SelectedRewardIdUpdated");
        notificationCenter.addObserver(this, "rewards_reload_completed");
        
        // The flags may arrive after this load, since updateMivaNiaVisibility requests them when
        // absent, so the counter is laid out again when they do.
        notificationCenter.addObserver(this, "ClientAppUIFlagsUpdated");

        // The heart and its save-state subscription are set up only if the flags are present at
        // this moment; a later ClientAppUIFlagsUpdated only re-runs the MivaNia methods and never
        // adds the heart.
        if (clientFlagsManager.clientFlags != null
                && clientFlagsManager.clientFlags.clientAppUiFlags != null
                && clientFlagsManager.clientFlags.clientAppUiFlags.savingDealsEnabled) {
            heart = navHeader.findViewById(R.id.heart);
            heart.setVisibility(View.VISIBLE);
            heart.setOnClickListener(new HeartClick(this));
            notificationCenter.addObserver(this, "DEAL_SAVE_STATE_UPDATED");
        }
    }

    /**
     * The avatar state is chosen from registration alone; this is re-run for account, profile and
     * photo notifications.
     */
    public void refreshNavHeader() {
        if (userAccount.isRegistered()) {
            showUserLoggedInOnLeftNavButton();
        } else {
            showUserLoggedOutOnLeftNavButton();
        }
    }

    /**
     * Missing flags are treated as the feature being off: the counter stops taking clicks and the
     * arrow hides until ClientAppUIFlagsUpdated runs this again.
     */
    private void updateMivaNiaVisibility() {
    	if((clientFlagsManager == null) ||
    		(clientFlagsManager.clientFlags == null) ||
    		(clientFlagsManager.clientFlags.clientAppUiFlags == null)) {
    		//refetch the client flags so they can properly be laid out on the next update
    		clientFlagsManager.refresh();
    		kicksCounter.setClickable(false);
    		mivaNiaDownArrow.setVisibility(View.GONE);    		
        } else {
	    	if(clientFlagsManager.clientFlags.clientAppUiFlags.showMivaNia) {
		    	kicksCounter.setClickable(true);
		    	mivaNiaDownArrow.setVisibility(View.VISIBLE);
	    	} else {
		    	kicksCounter.setClickable(false);
		    	mivaNiaDownArrow.setVisibility(View.GONE);
	    	}
        }
    }
    
    private void refreshKicks() {
        kicksAmount.setText(NumberFormatter.formatWholeNumber(profilePoints.getCoinsBalance()));
        // The same balance is passed as the quantity, so Android picks the plural form of the
        // label that matches the shown amount.
        kicksUnit.setText(appScreenActivity.getResources().getQuantityString(
                R.plurals.common_caps_kick_amount_label, profilePoints.getCoinsBalance()));
    }

    /**
     * Shows the badge only when the toast has not been marked shown, the arrow is visible, rewards
     * and profile are loaded and the selected reward is fully reached; every other path hides it.
     */
    public void updateMivaNiaBadge() {
        if (!appPrefs.isShownMivaNiaToast() && mivaNiaDownArrow.getVisibility() != View.GONE) {
            // When data is missing it is requested and the badge hidden; rewards_reload_completed
            // and ProfileInfoUpdatedEvent call this method again, and nothing is logged on these
            // paths.
            if (!rewardsDataController.isRewardsDataReady()) {
                rewardsDataController.fetchRewardsMallData();
                mivaNiaBadge.setVisibility(View.GONE);
            } else if (!isProfileReady()) {
                profileInfo.refresh();
                mivaNiaBadge.setVisibility(View.GONE);
            } else {
                // A cost of Integer.MAX_VALUE from getRewardCostInKicks is treated as no usable
                // cost and keeps the badge hidden; otherwise getCurrentProgress must return
                // exactly 100.
                int rewardCost = RewardsDataController.getRewardCostInKicks(
                        rewardsDataController.getReward(profileInfo.getSelectedRewardId()));
                if (rewardCost != Integer.MAX_VALUE && profilePoints.getCurrentProgress(rewardCost) == 100) {
                    mivaNiaBadge.setVisibility(View.VISIBLE);
                } else {
                    mivaNiaBadge.setVisibility(View.GONE);
                }

                // This record notes whether the badge is showing and is passed to the event logger.
                SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
                logRecord.element = 123;
                logRecord.action = 3;
                logRecord.count = mivaNiaBadge.getVisibility() == View.VISIBLE ? 1 : 0;
                eventLogger.detectedEvent(logRecord);
            }
        } else {
            // Once the toast is marked shown, or the feature is off, the badge stays hidden
            // whatever the balance; the notifications that reset the toast flag reopen this check.
            mivaNiaBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Uses a cached thumbnail when there is one; otherwise it shows the placeholder and starts a
     * fetch, and receivedResponse swaps in the image when it arrives.
     */
    private void showUserLoggedInOnLeftNavButton() {
        // Clears the guest label that the logged-out state may have set on the same button.
        leftNavUserImage.setButtonText(null);
        if (profileInfo != null && profileInfo.profile != null
                && profileInfo.profile.thumbnailPhotoUrl != null) {
            Bitmap image = imageManager
                    .findBitmapInCache(profileInfo.profile.thumbnailPhotoUrl);
            if (image != null) {
                leftNavUserImage
                        .setButtonImage(new BitmapDrawable(
                                appScreenActivity.getResources(), bitmapHelpers
                                        .getRoundBitmap(image, 36)));
            } else {
                imageManager.fetch(profileInfo.profile.thumbnailPhotoUrl, this);
                leftNavUserImage
                        .setButtonImage(appScreenActivity
                                .getResources()
                                .getDrawable(
                                        R.drawable.no_profile_picture_icon));
            }
        } else {
            // Registered users without a profile or thumbnail URL get the same placeholder as a
            // pending fetch.
            leftNavUserImage
                    .setButtonImage(appScreenActivity.getResources()
                            .getDrawable(R.drawable.no_profile_picture_icon));
        }
    }

    /**
     * Guests get a text label as well as an icon, which the logged-in path clears again.
     */
    private void showUserLoggedOutOnLeftNavButton() {
        leftNavUserImage.setButtonText(appScreenActivity.getResources()
                .getString(R.string.left_nav_button_guest_tag));
        leftNavUserImage.setButtonImage(appScreenActivity.getResources()
                .getDrawable(R.drawable.guest_profile_icon));
    }

    /**
     * Sums two BadgeManager slots and caps the label: for example, 600 + 500 = 1100 shows "999+"
     * and 42 shows "42", while a sum of zero or below hides the badge.
     */
    private void updateLeftNavBadge() {
        int leftIconBadgeVal = badgeManager
                .getBadgeValue(1)
                + badgeManager.getBadgeValue(4);
        if (leftIconBadgeVal > 0) {
            if (leftIconBadgeVal > 999) {
                leftNavUserImageBadge.setText("999+");
            } else {
                leftNavUserImageBadge.setText(Integer
                        .toString(leftIconBadgeVal));
            }
            leftNavUserImageBadge.setVisibility(View.VISIBLE);
        } else {
            leftNavUserImageBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the controller weakly so a view that outlives it does not keep it alive; once the
     * reference is cleared the click does nothing.
     */
    private static class LeftNavClick implements View.OnClickListener {
        private WeakReference<NavHeaderController> navHeaderControllerRef;

        public LeftNavClick(NavHeaderController navHeaderController) {
            this.navHeaderControllerRef = new WeakReference<NavHeaderController>(
                    navHeaderController);
        }

        @Override
        public void onClick(View view) {
            if (navHeaderControllerRef.get() != null) {
                navHeaderControllerRef.get().toggleLeftNav();
            }
        }

    }

    private void toggleLeftNav() {
        appScreenActivity.toggleLeftNav();
    }

    /**
     * Same weak-reference pattern as LeftNavClick, opening the Saves screen.
     */
    private static class HeartClick implements View.OnClickListener {
        private WeakReference<NavHeaderController> navHeaderControllerRef;

        public HeartClick(NavHeaderController navHeaderController) {
            this.navHeaderControllerRef = new WeakReference<NavHeaderController>(
                    navHeaderController);
        }

        @Override
        public void onClick(View view) {
            if (navHeaderControllerRef.get() != null) {
                navHeaderControllerRef.get().launchSavesScreen();
            }
        }

    }

    /**
     * Same weak-reference pattern, logging before opening the MivaNia screen.
     */
    private static class KicksCounterClick implements View.OnClickListener {
        private WeakReference<NavHeaderController> navHeaderControllerRef;

        public KicksCounterClick(NavHeaderController navHeaderController) {
            this.navHeaderControllerRef = new WeakReference<NavHeaderController>(
                    navHeaderController);
        }

        @Override
        public void onClick(View view) {
            if (navHeaderControllerRef.get() != null) {
                // The record is sent before navigation, and its count says whether the badge was
                // visible at the moment of the click.
                SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
                logRecord.element = 123;
                logRecord.action = 4;
                logRecord.count = navHeaderControllerRef.get().mivaNiaBadge.getVisibility() == View.VISIBLE ? 1 : 0;
                navHeaderControllerRef.get().eventLogger.detectedEvent(logRecord);

                navHeaderControllerRef.get().launchMivaNia();
            }
        }

    }

    public void animateHeartPulse() {
        // Does nothing when the heart was never bound because saving deals was off at load time.
        if (heart != null) {
            PulseAnimationSet pulseAnimation = new PulseAnimationSet(
                    1.0f, 1.2f, 1.0f, 1.2f, 200 / 2, 200 / 2);
            AnimationSet pulse = pulseAnimation.getPulseAnimationSet();
            heart.startAnimation(pulse);
        }
    }

    public void cancelHeartPulse() {
        if (heart != null) {
            heart.clearAnimation();
        }
    }

    /**
     * Picks the Saves tab from the current screen's type: BrowseScreen opens likes, StoresScreen
     * stores and DealsScreen deals, while any other screen passes a null default_tab.
     */
    private void launchSavesScreen() {
        AppScreen appScreen = appScreenRef.get();
        if (appScreen != null) {
            String startingTab = null;
            if (appScreen instanceof BrowseScreen) {
                startingTab = "likes";
            } else if (appScreen instanceof StoresScreen) {
                startingTab = "stores";
            } else if (appScreen instanceof DealsScreen) {
                startingTab = "deals";
            }

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("default_tab", startingTab);
            appScreenActivity.goToScreen(SavesScreen.class, params);
        }
    }
    
    private void launchMivaNia() {
        appScreenActivity.goToScreen(MivaNiaScreen.class, null);
    }

    private boolean isProfileReady() {
        return profileInfo != null && profileInfo.profile != null;
    }

    @Override
    public void receivedResponse(String fetchedUrl, DataResponse response) {
        // Only a successful response with data replaces the image; on failure the placeholder set
        // before the fetch stays.
        if (response.success && response.responseData != null) {
            leftNavUserImage.setButtonImage(new BitmapDrawable(bitmapHelpers
                    .getRoundBitmap((Bitmap) response.responseData, 36)));
        }
    }

    @Override
    public void onNotification(String eventName, HashMap<String, Object> params) {
        if (eventName.equals("InAppBadgeValuesUpdated")) {
            updateLeftNavBadge();
        } else if (eventName.equals("UserAccountIdChangedEvent")
                || eventName.equals("ProfileInfoUpdatedEvent")
                || eventName.equals("ProfilePhotoUpdateSuccessEvent")) {

            // A new account has not seen the toast, so the flag is reset before the badge is
            // checked again.
            if (eventName.equals("UserAccountIdChangedEvent")) {
                appPrefs.setShownMivaNiaToast(false);
            }

            refreshNavHeader();
            updateMivaNiaBadge();
        } else if (eventName.equals(ProfilePoints.PROFILE_POINTS_CHANGED_NOTIFICATION)) {
            int rewardCost = RewardsDataController.getRewardCostInKicks(
                    rewardsDataController.getReward(profileInfo.getSelectedRewardId()));
            // Example: the selected reward costs 500 and the balance drops to 400, so the flag is
            // reset and the badge can return once the balance reaches 500 again.
            if (rewardCost != Integer.MAX_VALUE && profilePoints.getCoinsBalance() < rewardCost) {
                appPrefs.setShownMivaNiaToast(false);
            }

            refreshKicks();
            updateMivaNiaBadge();
        } else if (eventName.equals("SelectedRewardIdUpdated")) {
            appPrefs.setShownMivaNiaToast(false);
            updateMivaNiaBadge();
        } else if (eventName.equals("rewards_reload_completed")) {
            updateMivaNiaBadge();
        } else if (eventName.equals("DEAL_SAVE_STATE_UPDATED")
                && TypeUtils.isTrue(String.valueOf(params.get("DEAL_SAVE_STATE")))) {
            AppScreen appScreen = appScreenRef.get();
            // The heart only pulses while its own screen is on top, so saves made elsewhere do not
            // animate a hidden header.
            if (appScreen != null && appScreen.isTopScreen()) {
                animateHeartPulse();
            }
        } else if (eventName.equals("ClientAppUIFlagsUpdated")) {
        	updateMivaNiaVisibility();
        	updateMivaNiaBadge();
        }
    }
}
