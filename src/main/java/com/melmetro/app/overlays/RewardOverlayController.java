/*
 * Drives a reward overlay's content view by switching between a default no-reward image and a
 * selected-reward info block. It loads the reward's thumbnail from the image manager's cache, or
 * through an asynchronous fetch that this class receives as the image callback, and animates a
 * progress bar toward the reward's cost. setupView should run before calculateProgress, because it
 * sets the cost and the points response that the progress reads. destroy cancels any pending fetch
 * for this callback.
 */
package com.melmetro.app.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.points.ProfilePoints;
import com.melmetro.app.rewards.RewardsDataController;
import com.melmetro.app.fetchers.api.skapi.CommonPointsResponse;
import com.melmetro.app.fetchers.api.skapi.RewardMallElementV2;

public class RewardOverlayController implements IImageCallback {
   /**
    * Cost used when no reward is passed to setupView.
    */
   private static final int DEFAULT_REWARD_COST_IN_KICKS = 1250;
   
   private ProfilePoints profilePoints;
   private RelativeLayout contentView;
   private Context context;
   private CommonPointsResponse pointsResponse;
   private ImageManager imageManager;
   private int rewardCostInKicks;
   private ImageView defaultNoRewardImage;
   private RelativeLayout selectedRewardInfo;
   /**
    * Set once the thumbnail step ends, either on a cache hit or in receivedResponse. It is set
    * even when the fetch fails, and setupView never resets it.
    */
   private boolean imageReceived;
   
   public RewardOverlayController(Context context, ProfilePoints profilePoints, ImageManager imageManager, RelativeLayout contentView) {
      this.profilePoints = profilePoints;
      this.context = context;
      this.imageManager = imageManager;
      this.contentView = contentView;
      imageReceived = false;
      
      defaultNoRewardImage = (ImageView)contentView.findViewById(R.id.default_reward_image);
      selectedRewardInfo = (RelativeLayout)contentView.findViewById(R.id.selected_reward_info);
   }
   
   public void destroy() {
      if (imageManager != null)
         imageManager.cancel(this);
      
      context = null;
   }
   
   public void setupView(CommonPointsResponse pointsResponse, RewardMallElementV2 selectedReward) {
      this.pointsResponse = pointsResponse;
      // Reset on every call so that a previous reward's cost does not carry into this one.
      rewardCostInKicks = DEFAULT_REWARD_COST_IN_KICKS;
      if (selectedReward != null)
         rewardCostInKicks = RewardsDataController.getRewardCostInKicks(selectedReward);
      
      // The default image shows first; the info block appears only once a bitmap has been set.
      showDefaultNoRewardImage();
      // A cost of Integer.MAX_VALUE keeps the default image and skips populating. That cost still
      // stays in rewardCostInKicks for calculateProgress.
      if ((selectedReward == null) || (rewardCostInKicks == Integer.MAX_VALUE))
         return;
      
      populateReward(selectedReward);
   }
   
   private void populateReward(RewardMallElementV2 selectedReward) {
      // With no thumbnail URL, neither the title nor the image is filled in, so the default image
      // remains.
      if (selectedReward.thumbnailDetails.thumbnailImageUrl == null)
         return;
      
      TextView rewardTitle= (TextView)contentView.findViewById(R.id.reward_overlay_reward_title);
      rewardTitle.setText(selectedReward.detailScreenDetails.detailTitle);
      // A cache hit fills the image at once. A miss starts a fetch, and receivedResponse later
      // sets the image and shows the info block.
      Bitmap bitmap = imageManager.findBitmapInCache(selectedReward.thumbnailDetails.thumbnailImageUrl);
      if (bitmap != null) {
         ImageView rewardImage= (ImageView)contentView.findViewById(R.id.reward_overlay_reward_image);
         rewardImage.setImageBitmap(bitmap);
         showSelectedRewardInfo();
         imageReceived = true;
      }
      else
         imageManager.fetch(selectedReward.thumbnailDetails.thumbnailImageUrl, this);
   }
   
   public void calculateProgress() {
      ProgressBar progressBar = (ProgressBar) contentView.findViewById(R.id.reward_overlay_progress_bar);
      
      progressBar.setMax(100);
      ProgressBarAnimation progressAnimation = new ProgressBarAnimation(progressBar);
      
      // Computed on every call but used only when no points response was given; the else branch
      // below animates to it.
      int roundedCurrentProgress = profilePoints.roundProgress(profilePoints.getCurrentProgress(rewardCostInKicks));
      if (pointsResponse != null) {
         // With a points response, progress is its coinsBalance measured against the cost. Either
         // way the bar animates from 0 up to a rounded value on a 0..100 scale.
         int roundedNextProgress = profilePoints.roundProgress(profilePoints.getProgress(pointsResponse.coinsBalance, rewardCostInKicks));
         progressAnimation.moveProgress(0, roundedNextProgress);
      }
      else
         progressAnimation.moveProgress(0, roundedCurrentProgress);
   }
   
   // IImageCallback interface.
   @Override
   public void receivedResponse(String imageUrl, DataResponse response) {
      // The image is set only on a successful, non-null bitmap and while the view is still
      // present. A failure leaves the default image showing.
      if (response.success && (response.responseData != null) && (contentView != null)) {
         ImageView rewardImage = (ImageView)contentView.findViewById(R.id.reward_overlay_reward_image);
         if (rewardImage != null) {
            rewardImage.setImageBitmap((Bitmap)response.responseData);
            showSelectedRewardInfo();
         }
      }
      // Set outside the success check, so isImageReceived reports that the fetch finished rather
      // than that it succeeded.
      imageReceived = true;
   }
   
   // Getters and setters.
   public boolean isImageReceived() {
      return imageReceived;
   }
   
   private void showDefaultNoRewardImage() {
      defaultNoRewardImage.setVisibility(View.VISIBLE);
      selectedRewardInfo.setVisibility(View.GONE);
   }

   private void showSelectedRewardInfo() {
      defaultNoRewardImage.setVisibility(View.GONE);
      selectedRewardInfo.setVisibility(View.VISIBLE);
   }
}
