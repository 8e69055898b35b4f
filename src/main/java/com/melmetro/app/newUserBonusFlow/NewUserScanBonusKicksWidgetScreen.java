/*
 * Shows a bonus screen in the new-user flow with a title, an action button, a finish button and
 * the selected reward's image and progress bar. init copies shared controllers out of
 * ScreenGlobals and reads use_case. createScreen uses use_case to pick the texts and routes both
 * button clicks to the flow controller's next or finish. It then resolves the reward cost and
 * image, and schedules showRewardProgress. Progress depends on rewardCostInKicks being set first
 * by displayCurrentReward, and onDestroy cancels the pending progress callback.
 */
package com.melmetro.app.newUserBonusFlow;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccountDataSource;
import com.melmetro.app.application.ProfileInfo;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.overlays.ProgressBarAnimation;
import com.melmetro.app.points.ProfilePoints;
import com.melmetro.app.rewards.RewardsDataController;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.widget.SKButton;

import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.RewardMallElementV2;

public class NewUserScanBonusKicksWidgetScreen extends AppScreen implements IImageCallback {

    private NewUserScanBonusFlowController newUserScanBonusFlowController;
    /**
     * 0 selects the sign_up strings, 1 the invite strings and any other value the find_kicks
     * strings; the click listener also uses it to choose the argument to finish.
     */
    private int useCase;
    private RewardsDataController rewardsDataController;
    private ImageView selectedRewardImage;
    private ImageManager imageManager;
    private ProfileInfo profileInfo;
    /**
     * Fallback cost used when the profile has no selected reward.
     */
    private static final int DEFAULT_REWARD_COST_IN_KICKS = 500;
    /**
     * Denominator for the progress bar, set by displayCurrentReward before showRewardProgress
     * runs.
     */
    private int rewardCostInKicks;
    private Handler handler;

    ProgressBar progressBar;


    private ProfilePoints profilePoints;
    private UserAccountDataSource userAccountDataSource;

    @Override
    public void init(ScreenGlobals globals, Map<String, String> parameters) {
        imageManager = globals.imageManager;
        newUserScanBonusFlowController = globals.newUserScanBonusFlowController;
        profileInfo = globals.profileInfo;
        profilePoints = globals.profilePoints;
        rewardsDataController = globals.rewardsDataController;
        userAccountDataSource = globals.userAccountDataSource;
        String useCaseString = parameters.get("use_case");
        // The use_case parameter must be present and numeric for parseInt to succeed.
        useCase = Integer.parseInt(useCaseString);
        // The no-argument Handler binds to the calling thread's Looper, so init must run on a
        // thread that has one.
        handler = new Handler();
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.new_user_scan_bonus_kicks_widget_screen, container, false);

        TextView titleTv = (TextView) mainView.findViewById(R.id.title);
        SKButton actionButton = (SKButton) mainView.findViewById(R.id.action_button);
        TextView descriptionTv = (TextView) mainView.findViewById(R.id.description);
        if(useCase == 0){
            titleTv.setText(getString(R.string.new_user_scan_bonus_kicks_widget_screen_title_sign_up, newUserScanBonusFlowController.getKicksString(),
                    newUserScanBonusFlowController.getGiftCardAmount()));
            actionButton.setButtonText(R.string.new_user_scan_bonus_kicks_widget_screen_button_sign_up_text);
            // Only case 0 hides the description; case 1 sets invite text, and the last branch
            // leaves the layout's own description.
            descriptionTv.setVisibility(View.GONE);
        } else if(useCase == 1){
            titleTv.setText(getString(R.string.new_user_scan_bonus_kicks_widget_screen_title,
                    newUserScanBonusFlowController.getKicksString(),
                    newUserScanBonusFlowController.getGiftCardAmount()));

            actionButton.setButtonText(R.string.new_user_scan_bonus_kicks_widget_screen_button_invite_text);
            descriptionTv.setText(newUserScanBonusFlowController.getInviteText());
        } else {
            titleTv.setText(getString(R.string.new_user_scan_bonus_kicks_widget_screen_title,
                    newUserScanBonusFlowController.getKicksString(),
                    newUserScanBonusFlowController.getGiftCardAmount()));
            actionButton.setButtonText(R.string.new_user_scan_bonus_kicks_widget_screen_button_find_kicks_text);
        }

        // A single listener serves both buttons and tells them apart by view id.
        NewUserScanBonusKicksWidgetClicks clickListener = new NewUserScanBonusKicksWidgetClicks(newUserScanBonusFlowController, useCase);

        SKButton finishFlowButton = (SKButton) mainView.findViewById(R.id.finish_flow_button);
        SKAPI.ClientLogRecord laterRecord = new SKAPI.ClientLogRecord();
        laterRecord.element = 32;
        laterRecord.action = 7;
        IUserEventView.OptionalSetupParams laterRecordParams = new IUserEventView.OptionalSetupParams();
        laterRecordParams.suppressImpressions = true;
        // Impressions are suppressed for this button, so only its click is logged with this
        // record.
        finishFlowButton.setupEventLog(laterRecord, eventLogger, laterRecordParams);
        finishFlowButton.setOnClickListener(clickListener);

        SKAPI.ClientLogRecord scanRecord = new SKAPI.ClientLogRecord();
        scanRecord.element = 29;
        scanRecord.action = 7;
        IUserEventView.OptionalSetupParams scanRecordParams = new IUserEventView.OptionalSetupParams();
        scanRecordParams.suppressImpressions = true;
        actionButton.setupEventLog(scanRecord, eventLogger, scanRecordParams);
        actionButton.setOnClickListener(clickListener);

        selectedRewardImage = (ImageView) mainView.findViewById(R.id.selected_reward_image);
        progressBar = (ProgressBar)mainView.findViewById(R.id.reward_progress_bar);

        eventLogger.addScreenParams(params);
        // Display the current reward, fetching its image if necessary
        displayCurrentReward();

        // Posted rather than run directly, so the animation starts 700 ms after the view is
        // returned, not while it is still being built.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showRewardProgress();
            }
        }, 700);

        return mainView;
    }


    /**
     * Static, so it keeps no reference to the screen, only the controller and the use case copied
     * at construction.
     */
    private static class NewUserScanBonusKicksWidgetClicks implements View.OnClickListener {
        private NewUserScanBonusFlowController newUserScanBonusFlowController;
        private int useCase;

        public NewUserScanBonusKicksWidgetClicks(NewUserScanBonusFlowController newUserScanBonusFlowController, int useCase){
            this.newUserScanBonusFlowController = newUserScanBonusFlowController;
            this.useCase = useCase;
        }
        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.finish_flow_button){
                // Use case 0 calls finish(false); every other use case calls finish(true).
                if(useCase == 0)
                    newUserScanBonusFlowController.finish(false);
                else
                    newUserScanBonusFlowController.finish(true);
            } else if(view.getId() == R.id.action_button){
                newUserScanBonusFlowController.next();
            }
        }
    }

    /**
     * Looks up the selected reward to get its kick cost, then shows its thumbnail from the image
     * cache or starts a fetch whose result comes back through receivedResponse. With no thumbnail
     * URL, the layout's image is kept. With no selected reward, the cost falls back to 500 and no
     * image is loaded.
     */
    private void displayCurrentReward(){
        if (profileInfo.getSelectedRewardId() != null) {
            RewardMallElementV2 currentReward = rewardsDataController.getReward(profileInfo.getSelectedRewardId());
            rewardCostInKicks = RewardsDataController.getRewardCostInKicks(currentReward);
            if (currentReward.thumbnailDetails.thumbnailImageUrl != null) {
                Bitmap thumbnail = imageManager.findBitmapInCache(currentReward.thumbnailDetails.thumbnailImageUrl);
                if (thumbnail != null) {
                    selectedRewardImage.setImageBitmap(thumbnail);
                } else {
                    imageManager.fetch(currentReward.thumbnailDetails.thumbnailImageUrl, this);
                }
            }
        } else {
            rewardCostInKicks = DEFAULT_REWARD_COST_IN_KICKS;
        }
    }


    protected void showRewardProgress() {
        int roundedProgress;
        // The bar runs from 0 to 100, so both branches must produce a value on that scale.
        progressBar.setMax(100);
        int progress;

        // A logged-in user gets the stored progress, rounded. Otherwise the bar previews the
        // balance with the flow's kick amount added, unrounded. For example, a balance of 100 plus
        // a kick amount of 150 gives newBalance 250, measured against a cost of 500.
        if (userAccountDataSource.isLoggedInCheck()) {
            progress = profilePoints.getCurrentProgress(rewardCostInKicks);
            roundedProgress = profilePoints.roundProgress(progress);
        }
        else
        {
            int newBalance = profilePoints.getCoinsBalance() + newUserScanBonusFlowController.getKickAmount();
            progress = profilePoints.getProgress(newBalance, rewardCostInKicks);
            roundedProgress = progress;
        }

        // Always animates from zero, regardless of what the bar showed before.
        new ProgressBarAnimation(progressBar).moveProgress(0, roundedProgress);

    }

    @Override
    public void onDestroy() {
        // A null token removes every pending callback, so showRewardProgress cannot run after the
        // screen is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void receivedResponse(String imageUrl, DataResponse response) {
        // A failed fetch or empty data falls back to the target_thumb drawable.
        if (response.success && response.responseData != null) {
            selectedRewardImage.setImageBitmap((Bitmap) response.responseData);
        } else {
            selectedRewardImage.setImageResource(R.drawable.target_thumb);
        }
    }

}
