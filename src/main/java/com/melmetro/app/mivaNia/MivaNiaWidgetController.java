/*
 * Drives a reward widget. It shows the selected reward's cost in kicks, its thumbnail and a
 * progress bar toward that cost, and decides when a one-time toast should appear.
 * displayRewardImage sets rewardCostInKicks, which the progress and toast methods read, so calling
 * those first uses a cost of zero. The thumbnail comes from the image cache when present and is
 * otherwise fetched asynchronously with this object as the callback. Either path swaps the default
 * image for the reward info and copies the bitmap into the toast if it is visible. The toast-shown
 * flag lives in AppPreferences.
 */
package com.melmetro.app.mivaNia;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.ProfileInfo;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.overlays.ProgressBarAnimation;
import com.melmetro.app.points.ProfilePoints;
import com.melmetro.app.rewards.RewardsDataController;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.fetchers.api.skapi.RewardMallElementV2;

public class MivaNiaWidgetController implements IImageCallback {

    private RelativeLayout mivaNia;
    private ImageManager imageManager;
    private ProfilePoints profilePoints;
    private ProgressBar progressBar;
    private ImageView defaultNoRewardImage;
    private RelativeLayout selectedRewardInfo;
    private TextView kicksUntilRewardCount;
    private TextView kicksUntilRewardUnit;
    private SKButton changeRewardButton;
    private Context context;
    private ProfileInfo profileInfo;
    private RewardsDataController rewardsDataController;
    /**
     * Set by displayRewardImage; it falls back to 1250 when there is no reward or when the cost
     * comes back as Integer.MAX_VALUE.
     */
    private int rewardCostInKicks;
    private static final int DEFAULT_REWARD_COST_IN_KICKS = 1250;
    private FrameLayout mivaNiaToast;
    private AppPreferences appPrefs;

    public MivaNiaWidgetController(Context context, RelativeLayout mivaNia, ProfilePoints profilePoints,
                                       ImageManager imageManager, AppPreferences appPrefs)
    {
        this.context = context;
        this.mivaNia = mivaNia;
        this.imageManager = imageManager;
        this.profilePoints = profilePoints;
        this.appPrefs = appPrefs;

        progressBar = (ProgressBar)mivaNia.findViewById(R.id.reward_progress_bar);
        // Progress is on a 0 to 100 scale, matching the 100 that shouldDisplayToast compares
        // against.
        progressBar.setMax(100);
        defaultNoRewardImage = (ImageView)mivaNia.findViewById(R.id.default_reward_image);
        selectedRewardInfo = (RelativeLayout)mivaNia.findViewById(R.id.selected_reward_info);
        kicksUntilRewardCount = (TextView)mivaNia.findViewById(R.id.kc_widget_kicks_until_reward_count);
        kicksUntilRewardUnit = (TextView)mivaNia.findViewById(R.id.kc_widget_kicks_until_reward_unit);
        changeRewardButton = (SKButton)mivaNia.findViewById(R.id.kc_widget_change_reward_button);
        mivaNiaToast = (FrameLayout)mivaNia.findViewById(R.id.kicks_center_toast);
    }

    public void displayRewardImage(RewardMallElementV2 selectedReward)
    {
        if (selectedReward != null)
        {
            rewardCostInKicks = RewardsDataController.getRewardCostInKicks(selectedReward);
        }
        else
        {
            rewardCostInKicks = DEFAULT_REWARD_COST_IN_KICKS;
        }

        // The default image is shown up front and replaced only once populateReward has a bitmap,
        // either immediately from the cache or later in receivedResponse.
        showDefaultNoRewardImage();

        // For example, a reward whose cost comes back as Integer.MAX_VALUE is displayed and
        // tracked as 1250 kicks.
        if (rewardCostInKicks == Integer.MAX_VALUE)
        {
            rewardCostInKicks = DEFAULT_REWARD_COST_IN_KICKS;
        }

        if (selectedReward != null)
        {
            populateReward(selectedReward);
        }

        kicksUntilRewardCount.setText(NumberFormatter.formatWholeNumber(rewardCostInKicks));
        // The plural form follows the displayed cost.
        kicksUntilRewardUnit.setText(context.getResources().getQuantityString(R.plurals.common_caps_kick_amount_label, rewardCostInKicks));
    }

    public void populateReward(RewardMallElementV2 selectedReward)
    {
        // selectedReward.thumbnailDetails must be non-null here. A null URL leaves the default
        // image showing.
        if (selectedReward.thumbnailDetails.thumbnailImageUrl != null)
        {
            Bitmap b = imageManager.findBitmapInCache(selectedReward.thumbnailDetails.thumbnailImageUrl);

            if (b != null)
            {
                ImageView rewardImage = (ImageView)mivaNia.findViewById(R.id.selected_reward_image);
                rewardImage.setImageBitmap(b);

                showSelectedRewardInfo();

                // The toast's copy of the image is updated only while the toast is visible.
                if (mivaNiaToast.getVisibility() == View.VISIBLE)
                {
                    ImageView toastRewardImage = (ImageView)mivaNiaToast.findViewById(R.id.kc_toast_image);
                    toastRewardImage.setImageBitmap(b);
                }
            }
            else
            {
                // The fetch is asynchronous; the bitmap arrives later in receivedResponse.
                imageManager.fetch(selectedReward.thumbnailDetails.thumbnailImageUrl, this);
            }
        }
    }

    protected void startProgressAnim()
    {
        // Posting runs the animation from the view's message queue after pending work, rather than
        // inside the current call.
        mivaNia.post(new Runnable() {
            @Override
            public void run() {
                showRewardProgress(true);
            }
        });
    }

    protected void showRewardProgress(boolean animated)
    {
        int roundedCurrentProgress = profilePoints.getCurrentProgress(rewardCostInKicks);
        if (animated)
        {
            ProgressBarAnimation anim = new ProgressBarAnimation(progressBar);
            // Animated runs always start from 0, not from the bar's current value.
            anim.moveProgress(0, roundedCurrentProgress);
        }
        else
        {
            progressBar.setProgress(roundedCurrentProgress);
        }
    }

    protected void clearRewardProgress()
    {
        progressBar.setProgress(0);
    }

    @Override
    public void receivedResponse(String imageUrl, DataResponse response)
    {
        // Failed or empty responses are ignored and leave the default image, as does a layout
        // without selected_reward_image.
        if (response.success && response.responseData != null && mivaNia != null)
        {
            ImageView rewardImage = (ImageView)mivaNia.findViewById(R.id.selected_reward_image);

            if (rewardImage != null) {
                rewardImage.setImageBitmap((Bitmap) response.responseData);
                showSelectedRewardInfo();

                if (mivaNiaToast.getVisibility() == View.VISIBLE)
                {
                    ImageView toastRewardImage = (ImageView)mivaNiaToast.findViewById(R.id.kc_toast_image);
                    toastRewardImage.setImageBitmap((Bitmap) response.responseData);
                }
            }
        }
    }

    public boolean shouldDisplayToast()
    {
        // For example, with the flag unset and a cost of 1250, the toast is due once progress for
        // that cost reaches 100. While the flag is set it stays off until maybeClearToastFlag
        // clears it.
        return (!appPrefs.isShownMivaNiaToast() &&
                rewardCostInKicks != Integer.MAX_VALUE &&
                (profilePoints.getCurrentProgress(rewardCostInKicks) == 100));
    }

    public void maybeClearToastFlag()
    {
        // For example, with a cost of 1250 and a balance of 900 the flag is cleared, so reaching
        // full progress again lets the toast show once more. A balance of 1250 or more leaves the
        // flag alone.
        if (rewardCostInKicks != Integer.MAX_VALUE && profilePoints.getCoinsBalance() < rewardCostInKicks)
        {
            appPrefs.setShownMivaNiaToast(false);
        }
    }

    private void showDefaultNoRewardImage()
    {
        defaultNoRewardImage.setVisibility(View.VISIBLE);
        selectedRewardInfo.setVisibility(View.GONE);

        // The button reads as "set reward" here and switches to "change reward" in
        // showSelectedRewardInfo.
        changeRewardButton.setButtonText(R.string.kicks_center_screen_set_reward_label);
    }

    private void showSelectedRewardInfo()
    {
        defaultNoRewardImage.setVisibility(View.GONE);
        selectedRewardInfo.setVisibility(View.VISIBLE);

        changeRewardButton.setButtonText(R.string.kicks_center_screen_change_reward_label);
    }
}
