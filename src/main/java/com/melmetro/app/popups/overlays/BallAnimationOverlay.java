/*
 * A full-screen dialog that plays a ball animation, shows the details of the popup and then plays
 * an exit animation before dismissing itself. onCreate binds the views and fills them from the
 * prefilled asset map. The first time the window gains focus, the frame animation and the enter
 * animation start. When the enter animation ends, the detail views become visible, a sound plays
 * and a timer later calls onPauseComplete, which hides the details and starts the exit animation.
 * The end of the exit animation dismisses the dialog, and onStop passes any points response to the
 * PointsHandler.
 */
package com.melmetro.app.popups.overlays;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.graphics.SKBitmapFactory;
import com.melmetro.app.points.PointsHandler;
import com.melmetro.app.sounds.SoundManager;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.widget.ImageStackView;

import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.BallDetails;
import com.melmetro.app.fetchers.api.skapi.ImageViewInfo;
import com.melmetro.app.fetchers.api.skapi.PointsDetails;
import com.melmetro.app.fetchers.api.skapi.Popup;

public class BallAnimationOverlay extends Dialog implements Animation.AnimationListener {

	/**
	 * Delay in milliseconds between the end of the enter animation and the start of the exit
	 * sequence; with 750, the details stay on screen for about three quarters of a second.
	 */
	private static long MILLIS_TO_PAUSE = 750;
	
	// Visual fields
	ImageView partnerLogoView, titleView, subtitleView, unitView;
	TextView coinsView;
	ImageStackView imageStackView;
	
	// Animation fields
	Animation enterAnimation;
	Animation exitAnimation;
	
	SoundManager soundManager;
	FrameConfigurator frameConfigurator;
	SKBitmapFactory bitmapFactory;
	PointsHandler pointsHandler;
	Popup popup;
	HashMap<String, byte[]> assetMap;
	/**
	 * A Handler built with no arguments binds to the looper of the thread that constructs it, so
	 * onPauseComplete later runs on that thread.
	 */
	Handler timerHandler;
	
	/*******************************************************************
	 * The constructor for an overlay displaying the ball animation. 
	 *******************************************************************/
	public BallAnimationOverlay(Context context, SKBitmapFactory bitmapFactory,
			SoundManager soundManager, FrameConfigurator frameConfigurator,
			PointsHandler pointsHandler, Popup popup, HashMap<String, byte[]> assetMap) {
		super(context, R.style.Theme_Overlay);
		// The back key cannot skip the sequence, so the end of the exit animation is the dialog's
		// own way to close.
		setCancelable(false);
		
		this.soundManager = soundManager;
		this.frameConfigurator = frameConfigurator;
		this.bitmapFactory = bitmapFactory;
		this.pointsHandler = pointsHandler;
		this.popup = popup;
		this.assetMap = assetMap;
		
		timerHandler = new Handler();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ball_anim_popup);
		
		// Fill in view fields
		partnerLogoView = (ImageView) findViewById(R.id.ball_anim_partner_logo);
		titleView = (ImageView) findViewById(R.id.ball_anim_title);
		subtitleView = (ImageView) findViewById(R.id.ball_anim_subtitle);
		coinsView = (TextView) findViewById(R.id.ball_anim_coins);
		unitView = (ImageView) findViewById(R.id.ball_anim_unit);
		imageStackView = (ImageStackView) findViewById(R.id.ball_image_stack);
		
		// Fill in views which are defined
		if (popup.ballAnimationPopupDetails != null) {
			if (popup.ballAnimationPopupDetails.ballDetails != null) {
				BallDetails ballDetails = popup.ballAnimationPopupDetails.ballDetails;
				if (ballDetails.titleImageUrl != null) {
					// get returns null for a URL that is absent or unfilled, and setAssetForView
					// then does nothing.
					byte[] image = assetMap.get(ballDetails.titleImageUrl);
					setAssetForView(ballDetails.titleImageUrl, image, titleView);
				}
				if (ballDetails.subtitleImageUrl != null) {
					byte[] image = assetMap.get(ballDetails.subtitleImageUrl);
					setAssetForView(ballDetails.subtitleImageUrl, image, subtitleView);
				}
				if (ballDetails.imageStack != null) {
					// The stack view is configured and given the image list before any bitmap is
					// set by URL. An empty list clears its images, and a null list leaves it
					// untouched.
					if (ballDetails.imageStack.size() > 0) {
						imageStackView.setFrameConfigurator(frameConfigurator);
						imageStackView.setImages(ballDetails.imageStack);
						for (ImageViewInfo imageStackInfo: ballDetails.imageStack) {
							byte[] image = assetMap.get(imageStackInfo.imageUrl);
							setAssetForView(imageStackInfo.imageUrl, image, imageStackView);
						}
					} else {
						imageStackView.clearAllImages();
					}
				}
			}
			if (popup.ballAnimationPopupDetails.pointsDetails != null) {
				PointsDetails pointsDetails = popup.ballAnimationPopupDetails.pointsDetails;
				if (pointsDetails.partnerImageUrl != null) {
					byte[] image = assetMap.get(pointsDetails.partnerImageUrl);
					setAssetForView(pointsDetails.partnerImageUrl, image, partnerLogoView);
				}
				if (pointsDetails.coinsEarned != null) {
					TextView coinsView = (TextView) findViewById(R.id.ball_anim_coins);
					// The count is shown through toString, so 25 coins display as "25".
					coinsView.setText(pointsDetails.coinsEarned.toString());
				}
				if (pointsDetails.pointsUnitImageUrl != null) {
					byte[] image = assetMap.get(pointsDetails.pointsUnitImageUrl);
					setAssetForView(pointsDetails.pointsUnitImageUrl, image, unitView);
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop(); 
		// Runs whenever the dialog stops, for example after the exit animation dismisses it, so
		// points are handled at the end of the sequence.
		if (popup.pointsResponse != null)
			pointsHandler.handle(popup.pointsResponse);
	}
	
	private void setAssetForView(String imageUrl, byte[] image, View view) {
		/*******************************************************************
		 * Sets the passed image data as appropriate for the type of view
		 * which will display it.
		 *******************************************************************/
		if (image != null) {
			Bitmap b = bitmapFactory.decodeByteArray(image);
			// imageUrl is used only as the key for ImageStackView. A view of any other type
			// receives nothing, and the decoded bitmap goes unused.
			if (view instanceof ImageView)
				((ImageView) view).setImageBitmap(b);
			else if (view instanceof ImageStackView)
				((ImageStackView) view).setBitmap(imageUrl, b);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus can change many times. The non-null enterAnimation guard starts the sequence only
		// on the first gain of focus, once the window is actually showing.
		if (!hasFocus || enterAnimation != null)
			return;
		ImageView ballImage = (ImageView) findViewById(R.id.ball_image);
		ballImage.setImageResource(R.drawable.checkin_animation); 
		// This cast requires checkin_animation to be an animation-list drawable; any other
		// drawable type throws here.
		AnimationDrawable hitAnimation = (AnimationDrawable) ballImage.getDrawable();
		hitAnimation.start();
		enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.ball_enter_anim);
		enterAnimation.setAnimationListener(this);
		// The frame animation runs inside the image while the view animation moves the ImageView
		// itself.
		ballImage.startAnimation(enterAnimation);
	}

	@Override
	public void onAnimationStart(Animation animation) {}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Both animations share this listener, so an identity comparison decides which phase has
		// finished.
		if (animation == enterAnimation) {
			partnerLogoView.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.VISIBLE);
			subtitleView.setVisibility(View.VISIBLE);
			coinsView.setVisibility(View.VISIBLE);
			unitView.setVisibility(View.VISIBLE);
			imageStackView.setVisibility(View.VISIBLE);
			Context context = getContext();
			soundManager.play(context, R.raw.kickbucks);
			
			// The exit sequence waits MILLIS_TO_PAUSE after the sound starts, not after it
			// finishes.
			timerHandler.postDelayed(onPauseCompleteRunner, MILLIS_TO_PAUSE);
		} else if (animation == exitAnimation) {
			dismiss();
		}
	}
	
	private final Runnable onPauseCompleteRunner = new Runnable () {

		public void run() {
			onPauseComplete();
		}
		
	};
	
	/**
	 * Hides every detail view before the exit animation starts. Because exitAnimation also reports
	 * to this listener, its end reaches the dismiss branch in onAnimationEnd.
	 */
	public void onPauseComplete() {
		partnerLogoView.setVisibility(View.GONE);
		titleView.setVisibility(View.GONE);
		subtitleView.setVisibility(View.GONE);
		coinsView.setVisibility(View.GONE);
		unitView.setVisibility(View.GONE);
		imageStackView.setVisibility(View.GONE);
		ImageView ballImage = (ImageView) findViewById(R.id.ball_image);
		exitAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.ball_exit_anim);
		exitAnimation.setAnimationListener(this);
		ballImage.startAnimation(exitAnimation);
	}
}
