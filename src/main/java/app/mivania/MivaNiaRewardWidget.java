/*
 * Drives a reward-progress widget inside a given RelativeLayout: the constructor looks up its
 * child views, updateReward picks the point cost of the chosen reward and shows it, and
 * updateProgress or scheduleProgressAnimation fill the bar with profilePoints' progress toward
 * that cost. A Glide image load switches the widget from the set-reward look to the change-reward
 * look once the reward image arrives, copying the image to the toast if that is visible. The
 * shared denomination field is 0 until updateReward runs, so updateReward should come first.
 */
package app.mivania;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.melmetro.app.R;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.fetchers.api.skapi.RewardMallElementV2;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.widget.SKButton;

import com.melmetro.app.points.ProfilePoints;

import com.bumptech.glide.request.target.Target;

import rewards.RewardCatalog;

import ui.ProgressAnimator;

public class MivaNiaRewardWidget {
    /**
     * Used when no reward is selected, and as a replacement when the catalog reports
     * Integer.MAX_VALUE for a reward.
     */
    public static final int DEFAULT_DENOMINATION = 1250;
    public Context context;
    public RelativeLayout mivaNia;
    public ImageView defaultRewardImage;
    public ConstraintLayout selectedRewardInfo;
    public TextView kicksUntilRewardCount;
    public TextView kicksUntilRewardUnit;
    public SKButton changeRewardButton;
    public ProgressBar rewardProgressBar;
    public ImageView selectedRewardImage;
    public FrameLayout toastLayout;
    /**
     * Point cost of the current reward; updateProgress, updateRewardAvailability and
     * isRewardAchieved all read it, and it stays 0 until updateReward assigns it.
     */
    public int denomination;
    public ProfilePoints profilePoints;
    public AppPreferences appPrefs;

    public MivaNiaRewardWidget(Context context, RelativeLayout mivaNia, ProfilePoints profilePoints, AppPreferences appPrefs) {
        this.context = context;
        this.mivaNia = mivaNia;
        this.profilePoints = profilePoints;
        this.appPrefs = appPrefs;
        rewardProgressBar = mivaNia.findViewById(R.id.reward_progress_bar);
        // A maximum of 100 makes the bar read getCurrentProgress values as percentages;
        // isRewardAchieved treats 100 as complete.
        rewardProgressBar.setMax(100);
        defaultRewardImage = mivaNia.findViewById(R.id.default_reward_image);
        selectedRewardInfo = mivaNia.findViewById(R.id.selected_reward_info);
        kicksUntilRewardCount = mivaNia.findViewById(R.id.kc_widget_kicks_until_reward_count);
        kicksUntilRewardUnit = mivaNia.findViewById(R.id.kc_widget_kicks_until_reward_unit);
        changeRewardButton = mivaNia.findViewById(R.id.kc_widget_change_reward_button);
        toastLayout = mivaNia.findViewById(R.id.kicks_center_toast);
        selectedRewardImage = mivaNia.findViewById(R.id.selected_reward_image);
    }

    public void scheduleProgressAnimation() {
        // post queues the animation on the view's UI thread instead of running it inside the
        // current call, so it starts on a later pass of that thread's queue.
        mivaNia.post(() -> animateProgress());
    }

    private void animateProgress() {
        updateProgress(true);
    }

    public void resetProgress() {
        rewardProgressBar.setProgress(0);
    }

    /**
     * Cost is chosen in this order: an explicit selectedRewardDenomination, then the catalog value
     * for the reward, then the default. Example: a reward with a null denomination whose catalog
     * value is Integer.MAX_VALUE ends up with 1250.
     */
    public void updateReward(RewardMallElementV2 selectedReward, Long selectedRewardDenomination) {
        if (selectedReward != null) {
            // intValue keeps only the low 32 bits of the Long, so values above Integer.MAX_VALUE
            // do not survive unchanged.
            if (selectedRewardDenomination != null)
                denomination = selectedRewardDenomination.intValue();
            else
                denomination = RewardCatalog.getDenomination(selectedReward);
        } else {
            denomination = DEFAULT_DENOMINATION;
        }
        // The set-reward look is applied for every call, even with a reward selected; the
        // change-reward look appears only once the reward image finishes loading.
        showSetRewardState();

        // After this replacement, denomination is never Integer.MAX_VALUE once updateReward has
        // run.
        if (denomination == Integer.MAX_VALUE) {
            denomination = DEFAULT_DENOMINATION;
        }

        if (selectedReward != null) {
            loadRewardImage(selectedReward);
        }
        kicksUntilRewardCount.setText(NumberFormatter.formatDigitGroups(denomination));
        // The plural form follows the displayed denomination.
        kicksUntilRewardUnit.setText(context.getResources().getQuantityString(R.plurals.common_all_lowercase_kick_amount_label, denomination));
    }

    public void updateRewardAvailability() {
        // Clears the stored toast flag whenever the balance is below the cost, so isRewardAchieved
        // can report the reward again once progress reaches 100.
        if (denomination != Integer.MAX_VALUE && profilePoints.getCoinsBalance() < denomination) {
            appPrefs.setShownMivaNiaToast(false);
        }
    }

    public void loadRewardImage(RewardMallElementV2 reward) {
        // With no reward or no thumbnail URL nothing loads and the widget stays in the set-reward
        // look. The check expects reward.thumbnailDetails to be non-null for any non-null reward.
        if (reward != null && reward.thumbnailDetails.thumbnailImageUrl != null) {
            RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false lets Glide carry on with its usual failure handling on the
                    // target; the widget keeps the set-reward look.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Switch the selected reward from the default image to the loaded product image
                    refreshChangeRewardState(MivaNiaRewardWidget.this);
                    // The toast image is loaded only if the toast is visible at the moment the
                    // main image arrives.
                    if(getToastLayout(MivaNiaRewardWidget.this).getVisibility() == View.VISIBLE) {
                        // Image shown on the toast
                        ImageView toastImage = getToastLayout(MivaNiaRewardWidget.this).findViewById(R.id.kc_toast_image);
                        GlideApp.with(getContext(MivaNiaRewardWidget.this)).load(reward.thumbnailDetails.thumbnailImageUrl).dontAnimate().into(toastImage);
                    }
                    // Returning false lets Glide still place the drawable into
                    // selectedRewardImage.
                    return false;
                }
            };

            // Add the listener to the Glide builder
            GlideApp.with(context).load(reward.thumbnailDetails.thumbnailImageUrl).dontAnimate().listener(requestListener).into(selectedRewardImage);
        }
    }

    /**
     * Static helpers give the anonymous listener access to this widget's state through an explicit
     * widget reference.
     */
    public static void refreshChangeRewardState(MivaNiaRewardWidget widget) {
        widget.showChangeRewardState();
    }

    public static FrameLayout getToastLayout(MivaNiaRewardWidget widget) {
        return widget.toastLayout;
    }

    public static Context getContext(MivaNiaRewardWidget widget) {
        return widget.context;
    }

    // True when the progress toward the selected reward is complete and the stored toast flag is not set
    public boolean isRewardAchieved() {
        // A set flag means the toast was already shown, so the reward is not reported again until
        // updateRewardAvailability clears the flag.
        if(appPrefs.isShownMivaNiaToast()) {
            return false;
        } else {
            return denomination != Integer.MAX_VALUE && profilePoints.getCurrentProgress(denomination) == 100;
        }
    }

    public final void showSetRewardState() {
        defaultRewardImage.setVisibility(View.VISIBLE);
        selectedRewardInfo.setVisibility(View.GONE);
        changeRewardButton.setButtonText(R.string.kicks_center_screen_set_reward_label);
    }

    /**
     * Reads progress toward the current denomination; animation always starts from 0, while the
     * non-animated path sets the value directly.
     */
    public void updateProgress(boolean animate) {
        int rewardProgress = profilePoints.getCurrentProgress(denomination);
        if(animate) {
            ProgressAnimator anim = new ProgressAnimator(rewardProgressBar);
            anim.startProgress(0, rewardProgress);
        } else {
            rewardProgressBar.setProgress(rewardProgress);
        }
    }

    public final void showChangeRewardState() {
        defaultRewardImage.setVisibility(View.GONE);
        selectedRewardInfo.setVisibility(View.VISIBLE);

        changeRewardButton.setButtonText(R.string.kicks_center_screen_change_reward_label);
    }
}
