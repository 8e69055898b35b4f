package com.melmetro.app.rewards;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.animation.VerticalResizeAnimation;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.graphics.BitmapHelpers;
import com.melmetro.app.util.FrameConfigurator;

/*
 * This class animates the reward image transition into the details screen.
 * It adds a RelativeLayout to the main view and 
 * adds an image View to it, on top of the MainView. 
 * It handles both the non-featured and featured versions. 
 */
public class RewardDetailsImageTransitionAnimationController {

	// The original height of the image
	private static final int DEFAULT_FULL_IMAGE_SIZE = 320;

	// The duration of the image animation in the vertical resize animation
	private static final int VERTICAL_RESIZE_ANIMATION_DURATION = 700;
	
	// The duration of the image animation in the slide animation
	private static final int SLIDE_ANIMATION_DURATION = 1000;

	// The activity the Details screen belongs to
	private Activity activity;
	
	// The content view for the details screen
	private View mainView;
	
	// The density of the device used to scale the pixels
	private float density;

	// The cell that is used to perform the image animation
	private RelativeLayout previousImageCell;

	private ClientFlagsManager clientFlagsManager;
	private FrameConfigurator frameConfigurator;
	
	/**
	 * The cell is created once here and reused by every transition. mainView must be a ViewGroup,
	 * because the cell is added to it by a cast.
	 */
	public RewardDetailsImageTransitionAnimationController(Activity activity, View mainView,
														   ClientFlagsManager clientFlagsManager,
														   FrameConfigurator frameConfigurator) {
		this.activity = activity;
		previousImageCell = new RelativeLayout(activity);
		density = activity.getApplication().getResources().getDisplayMetrics().density;
		this.mainView = mainView;
		
		// adds the image cell to the main view of the content view
		((ViewGroup) this.mainView).addView(previousImageCell);
		this.clientFlagsManager = clientFlagsManager;
		this.frameConfigurator = frameConfigurator;
	}

	/**
	 * Converts dp to pixels and truncates the result. For example, 160 dp at density 1.5 gives 240
	 * px.
	 */
	private int scalePixels(int sizeInDp) {
		return (int) (sizeInDp * density);
	}


	/*
	 * This runnable removes the views from the cell and sets it to gone
	 */
	private Runnable removeViewRunnable = new Runnable() {

		@Override
		public void run() {
			// destroy() sets the cell to null, so this check lets a run that happens after destroy
			// do nothing.
			if (previousImageCell != null) {
				previousImageCell.removeAllViews();
				previousImageCell.setVisibility(View.GONE);
			}
		}
	};

	/*
	 * Notifies the callback when the transition ends and then removes the animated image
	 */
	private class ScreenTransitionAnimationListener implements Animation.AnimationListener {

		private View view;
		private IRewardDetailsImageAnimationCallback rewardDetailsImageAnimationCallback;

		public ScreenTransitionAnimationListener(View view, IRewardDetailsImageAnimationCallback rewardDetailsImageAnimationCallback) {
			this.view = view;
			this.rewardDetailsImageAnimationCallback = rewardDetailsImageAnimationCallback;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The callback is notified before the cell is cleared. Setting the field to null stops
			// this listener from holding the callback afterwards.
			this.rewardDetailsImageAnimationCallback.onRewardDetailsImageAnimationFinish();
            this.rewardDetailsImageAnimationCallback = null;
            // Posting delays the removal until after this animation callback returns, on the
            // view's message queue.
            view.post(removeViewRunnable);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/*
	 * This method is used to Animate the image into the details page.
	 * It's used to animate the beginning of a featured
	 * reward. The previousImageCell is stretched out from half the image
	 * height to the full image height. A callback is passed in
	 * to notify the user the animation has completed.
	 */
	public void startFeaturedRewardTransition(Bitmap imageBitmap, IRewardDetailsImageAnimationCallback rewardDetailsImageAnimationCallback) {

		// The previousImageCell View starts at half the height of the image
        float wideHeightRatio = 2.0f;

        // Convert from dp to pixels
		RelativeLayout.LayoutParams previousImageCellParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                scalePixels(DEFAULT_FULL_IMAGE_SIZE / (int) wideHeightRatio));
		// The cell starts at half the image height. 320 / 2 = 160 dp, which is 320 px at density
		// 2.
		previousImageCell.setLayoutParams(previousImageCellParams);
		previousImageCell.setBackgroundResource(R.color.white);
		
		// Creates the image view for the image passed in and sets the size
		ImageView rewardImageView = new ImageView(activity);
		rewardImageView.setScaleType(ImageView.ScaleType.MATRIX);
		// The image scale is 1 when the flag forces 1x images, 1.5 at density 2 or more, and the
		// device density otherwise. A matrix is set only when this differs from density; for
		// example, density 3 uses a 1.5-to-3 matrix.
		float scaleFactor = density;
		if (clientFlagsManager.clientFlags.force1XImages) {
			scaleFactor = 1.0f;
		} else if (density >= 2) {
			scaleFactor = 1.5f;
		}
		if (scaleFactor != density) {
			Matrix rewardImageViewMatrix = BitmapHelpers.getImageMatrixForMatrixScaleType(scaleFactor, density);
			rewardImageView.setImageMatrix(rewardImageViewMatrix);
		}
		
		// The image is a full 320 dp square centred in a cell only half that tall, so the resize
		// reveals its lower half.
		RelativeLayout.LayoutParams rewardImageParams = new RelativeLayout.LayoutParams(
				scalePixels(DEFAULT_FULL_IMAGE_SIZE),
				scalePixels(DEFAULT_FULL_IMAGE_SIZE));
		rewardImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rewardImageView.setLayoutParams(rewardImageParams);
		rewardImageView.setImageBitmap(imageBitmap);
		previousImageCell.addView(rewardImageView);

        // The view is stretched out from half the height of the image to the full height of
		// the image.
		VerticalResizeAnimation resizeAnim = new VerticalResizeAnimation(previousImageCell,
                scalePixels(DEFAULT_FULL_IMAGE_SIZE / (int) wideHeightRatio),
				scalePixels(DEFAULT_FULL_IMAGE_SIZE));

		resizeAnim.setDuration(VERTICAL_RESIZE_ANIMATION_DURATION);
		resizeAnim.setAnimationListener(new ScreenTransitionAnimationListener(previousImageCell, rewardDetailsImageAnimationCallback));
		// The cell must be made visible again, because the earlier removal runnable left it GONE.
		previousImageCell.setVisibility(View.VISIBLE);
		previousImageCell.startAnimation(resizeAnim);
	}

	/*
	 * This method is used to Animate the image into the details page.
	 * It's used to animate the beginning of a non-featured
	 * reward. This image has two animations, slide the
	 * previousImageCell and scale the image. The image is enlarged by double and a
	 * callback is passed in to notify the user the animation has completed.
	 */
	public void startNonfeaturedRewardTransition(Bitmap imageBitmap, int previousX, int previousY,
                                                 IRewardDetailsImageAnimationCallback rewardDetailsImageAnimationCallback) {
		
		// The previousImageCell View and the image start at half the full image size
        int heightRatio = 2;

        // Converts dp to pixels (used if the device is a higher resolution)
		RelativeLayout.LayoutParams previousImageCellParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                scalePixels(DEFAULT_FULL_IMAGE_SIZE / heightRatio));
		// The cell is reused, so its size and background are set again. The background here is
		// transparent rather than white.
		previousImageCell.setLayoutParams(previousImageCellParams);
		previousImageCell.setBackgroundResource(R.color.transparent);
		
		// Creates the image view for the image passed in and sets the size
		ImageView rewardImageView = new ImageView(activity);
		
		// Converts dp to pixels (used if the device is a higher resolution)
		RelativeLayout.LayoutParams rewardImageParams = new RelativeLayout.LayoutParams(
				scalePixels(DEFAULT_FULL_IMAGE_SIZE / heightRatio),
				scalePixels(DEFAULT_FULL_IMAGE_SIZE / heightRatio));
		
		rewardImageView.setAdjustViewBounds(true);
		rewardImageView.setImageBitmap(imageBitmap);
		rewardImageView.setLayoutParams(rewardImageParams);
		previousImageCell.addView(rewardImageView);

		// creates an animation set that moves the view and doubles
		// the image size at the same time
		AnimationSet slideAndExpand = new AnimationSet(true);

		// gets the X coordinates of the image , scaled to be center horizontally 
		// when the image is expanded
        int newX = (frameConfigurator.getMaxScreenWidthPx() - scalePixels(DEFAULT_FULL_IMAGE_SIZE)) / 2;

        // slides the cell from the passed in (x,y) to the centered x position at the top of the content view
        TranslateAnimation anim1 = new TranslateAnimation(TranslateAnimation.ABSOLUTE, newX + previousX,
				TranslateAnimation.ABSOLUTE, newX,
				TranslateAnimation.ABSOLUTE, previousY,
				TranslateAnimation.ABSOLUTE, 0);
		
		// The slide goes from (newX + previousX, previousY) to (newX, 0). It has the same duration
		// as the scale, so both parts end together.
		anim1.setDuration(SLIDE_ANIMATION_DURATION);
		anim1.setInterpolator(new AccelerateInterpolator());
		slideAndExpand.addAnimation(anim1);
		
		// Scales the image by 100%
		ScaleAnimation anim2 = new ScaleAnimation(1, 2, 1, 2, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0 );
		// Scales from 1x to 2x, pivoting on the top-left corner. The 160 dp image ends at 320 dp,
		// the full width that newX centres.
		anim2.setDuration(SLIDE_ANIMATION_DURATION);
		slideAndExpand.addAnimation(anim2);

        // set the listener to notify that both animations have completed
		slideAndExpand.setAnimationListener(new ScreenTransitionAnimationListener(previousImageCell, rewardDetailsImageAnimationCallback));
		// Keeps the final slide and scale in place until the removal runnable clears the cell.
		slideAndExpand.setFillAfter(true);
		previousImageCell.setVisibility(View.VISIBLE);
		previousImageCell.startAnimation(slideAndExpand);

	}
	
	/*
	 * Cancels the pending view removal and releases the image cell
	 */
	public void destroy() {
		// Removes any pending removal before the field is set to null. The start methods must not
		// be called after this.
		previousImageCell.removeCallbacks(removeViewRunnable);
		previousImageCell = null;
	}
}
