/*
 * Drives a reward overlay inside a given RelativeLayout. show stores the points response and sets
 * rewardDurationMs from the reward's required points, or 1250 when there is no reward. It shows
 * the default image and starts a Glide load of the reward image; a successful load swaps the
 * default image for the reward info panel. startProgressAnimation reads the stored response and
 * rewardDurationMs, so show must run first. releaseImage clears the image and drops the Context,
 * after which loadReward does nothing.
 */
package ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.CommonPointsResponse;
import com.melmetro.app.fetchers.api.skapi.RewardMallElementV2;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.MyAppGlideModule;

import androidx.annotation.Nullable;
import com.melmetro.app.points.ProfilePoints;
import rewards.RewardCatalog;

public class RewardOverlay {
    /**
     * Fallback value for rewardDurationMs when show receives no reward.
     */
    public static final int DEFAULT_DURATION_MS = 1250;

    public Context context;
    public RelativeLayout contentView;
    public ImageView defaultImageView;
    public RelativeLayout selectedRewardInfo;
    public CommonPointsResponse pointsResponse;
    /**
     * Set by show to the reward's required points or DEFAULT_DURATION_MS. ProfilePoints uses it as
     * the target when computing progress.
     */
    public int rewardDurationMs;
    public ProfilePoints profilePoints;
    /**
     * Becomes true once Glide reports either success or failure, so it means loading has finished,
     * not that it succeeded.
     */
    public boolean imageLoaded;

    public RewardOverlay(Context context,
                         ProfilePoints profilePoints,
                         RelativeLayout contentView) {
        this.profilePoints = profilePoints;
        this.context = context;
        this.contentView = contentView;
        this.imageLoaded = false;

        // Both views are looked up once here. contentView must already contain them, or the show
        // helpers throw.
        defaultImageView = (ImageView) this.contentView.findViewById(R.id.default_reward_image);
        selectedRewardInfo = (RelativeLayout) this.contentView.findViewById(R.id.selected_reward_info);
    }

    public void startProgressAnimation() {
        ProgressBar progressBar = (ProgressBar) contentView.findViewById(R.id.reward_overlay_progress_bar);
        // Puts the bar on a 0 to 100 scale. The target values come from roundProgress.
        progressBar.setMax(100);

        ProgressAnimator progressAnimator = new ProgressAnimator(progressBar);

        // Progress from the profile's current state toward rewardDurationMs, used as the target
        // when there is no points response.
        int priorProgress = profilePoints.roundProgress( profilePoints.getCurrentProgress(rewardDurationMs) );

        if (pointsResponse != null) {
            int newProgress = profilePoints.roundProgress( profilePoints.getProgress(pointsResponse.coinsBalance, rewardDurationMs) );

            // The animation always starts at 0, not at priorProgress, so the bar refills from
            // empty up to the value based on the balance.
            progressAnimator.startProgress(0, newProgress);
        } else {
            // there was a problem posting the kick, so just show the last full progress
            progressAnimator.startProgress(0, priorProgress);
        }
    }

    /**
     * After this, context is null and loadReward returns immediately. Only the constructor ever
     * sets context.
     */
    public void releaseImage() {
        ImageView rewardImage = (ImageView) contentView.findViewById(R.id.reward_overlay_reward_image);

        // Clear the image from this view.
        MyAppGlideModule.clearImage(context, rewardImage);

        // Release reference to Context
        context = null;
    }

    public boolean isImageLoaded() { return imageLoaded; }

    public final void loadReward(RewardMallElementV2 rewardMallElement) {
        // Skips loading once the overlay is released or the hosting Activity is finishing, so no
        // request starts against a context that is going away.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing() )) {
            return;
        }
        // thumbnailDetails must be non-null. A null URL returns before the title is set, so the
        // default image stays visible.
        String imageURL = rewardMallElement.thumbnailDetails.thumbnailImageUrl;

        if (imageURL == null) {
            return;
        }

        TextView titleTextView = (TextView) contentView.findViewById(R.id.reward_overlay_reward_title);
        titleTextView.setText(rewardMallElement.detailScreenDetails.detailTitle);

        ImageView rewardImageView = (ImageView) contentView.findViewById(R.id.reward_overlay_reward_image);

        try {
            // dontAnimate turns off Glide's transition, so the image appears at once. Any
            // exception from building the request is swallowed.
            GlideApp.with(context).load(imageURL)
                    .dontAnimate()
                    .listener( new RequestListener<Drawable>() {

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // A failure still marks loading as done but keeps the default image
                            // showing.
                            imageLoaded = true;
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            showSelectedInfo();

                            imageLoaded = true;
                            // Returning false lets Glide go on and set the drawable on the
                            // ImageView as usual.
                            return false;
                        }
                    } )
                    .into( rewardImageView );
        } catch (Exception e) {
            // No action required
        }
    }

    public void show(CommonPointsResponse pointsResponse,
                     RewardMallElementV2 reward) {
        this.pointsResponse = pointsResponse;

        // Reset on every call so that a previous reward's value does not carry over when reward is
        // null.
        this.rewardDurationMs = DEFAULT_DURATION_MS;

        if (reward != null) {
            this.rewardDurationMs = RewardCatalog.getPointsRequired(reward);
        }

        showDefaultImage();

        // A value of Integer.MAX_VALUE from getPointsRequired means no image load starts, so the
        // default image remains.
        if (reward != null && rewardDurationMs != Integer.MAX_VALUE) {
            // load the selected reward's image
            loadReward(reward);
        }
    }

    public final void showDefaultImage() {
        // Show default image, hide selected info
        defaultImageView.setVisibility(View.VISIBLE);
        selectedRewardInfo.setVisibility(View.GONE);
    }

    public final void showSelectedInfo() {
        // Show selected info, hide default image
        defaultImageView.setVisibility(View.GONE);
        selectedRewardInfo.setVisibility(View.VISIBLE);
    }
}
