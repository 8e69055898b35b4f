/*
 * Plays a staged birthday reward animation and then shows a dialog with the kick amount and two
 * buttons. onOverlayShown fills in the texts and starts the ball's pulse-in animation. Each
 * stage's end starts the next: the enter listener plays a sound and, after one second, starts a
 * shrink-and-move animation. The shrink listener reveals the dialog and hands off to
 * BubblesAnimationController, whose onBubbleRiseEnd callback fades in the dialog content and the
 * thanks button. init must run before onOverlayShown, because the delayed step uses the handler
 * created there.
 */
package com.melmetro.app.overlays;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.account.EditProfileScreen;
import com.melmetro.app.activities.DetailsActivity;
import com.melmetro.app.activities.PageIdentifierV2;
import com.melmetro.app.animation.PulseAnimationSet;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.sounds.SoundManager;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;

public class BirthdayOverlay extends SKOverlay implements View.OnClickListener, BubblesAnimationController.BubbleAnimationCallback {

	private static final float BALL_PULSE_MAX_SCALE_FACTOR = 1.06f;
	private static final float BALL_PULSE_MIN_SCALE_FACTOR = 0f;
	private static final int BALL_PULSE_IN_DURATION = 100;
	private static final int BALL_PULSE_OUT_DURATION = 300;
	/**
	 * Margin passed through FrameConfigurator.pixelDimension; used both in the shrink's vertical
	 * offset and in the final horizontal placement of the ball.
	 */
	private static final int BIRTHDAY_DIALOG_MARGIN = 20;
	
	private View mainView;
	private SKButton thanksButton;
	private SKButton editProfileLink;
	private SKTextView bdayMessage;
	private SKTextView kicksLabel;
	private SKTextView kicksAmount;
	private Context context;
	private URLDispatcher urlDispatcher;
	private SoundManager soundManager;
	private FrameLayout birthdayDialog;
	private View dialogContent;
	private BubblesAnimationController bubblesAnimationController;
	/**
	 * Holds the pulse animation only while it runs; endBallEnterAnimation clears it.
	 */
	private AnimationSet enterAnimation;
	private Handler handler;
	
	@Override
	public void init(ScreenGlobals screenGlobals, OverlaySpec spec) {
		super.init(screenGlobals, spec);
		soundManager = screenGlobals.soundManager;
		urlDispatcher = screenGlobals.urlDispatcherFactory.dispatcher();
		// The no-argument Handler binds to the calling thread's Looper, so the delayed shrink step
		// runs on the thread that called init.
		handler = new Handler();
	}
	
	@Override
	public View createView(Context context) {
		mainView = super.createView(context);
		// Kept for the pixel and screen-size conversions in startBallShrinkAnimation and
		// endBallShrinkAnimation.
		this.context= context;
		
		thanksButton = (SKButton)mainView.findViewById(R.id.thanks_button);
		thanksButton.setOnClickListener(this);
		
		editProfileLink = (SKButton)mainView.findViewById(R.id.edit_profile_link);
		editProfileLink.setOnClickListener(this);
		
		kicksAmount = (SKTextView)mainView.findViewById(R.id.kicks_amount);
		kicksLabel = (SKTextView)mainView.findViewById(R.id.kicks_label);
		bdayMessage = (SKTextView)mainView.findViewById(R.id.bday_message);
		
		bubblesAnimationController = new BubblesAnimationController.Builder(context).build();
		
		birthdayDialog = (FrameLayout) mainView.findViewById(R.id.birthday_dialog);
		dialogContent = mainView.findViewById(R.id.dialog_content);
		
		return mainView;
	}
	
	@Override
	public void destroy() {
		
	}

	@Override
	protected int getResId() {
		return R.layout.birthday_overlay;
	}
	
	@Override
	public View getView() {
		return mainView;
	}
		
	@Override
	public void onOverlayShown(Context context, OverlaySpec spec) {
		super.onOverlayShown(context, spec);
		
		// The same string goes into the amount view and into the message format, so both show the
		// same number.
		String num_kicks = String.valueOf(spec.numKicks);
		kicksAmount.setText(num_kicks);
		// getQuantityString picks the plural form from numKicks, so 1 and 5 can get different
		// label wording.
		kicksLabel.setText(context.getResources().getQuantityString(R.plurals.common_kick_amount_label, spec.numKicks));
		
		bdayMessage.setText(String.format(context.getString(R.string.birthday_dialog_message), num_kicks));
		
		// Cleared on the spec, so the thanks button and the edit-profile link handled in onClick
		// are this class's ways to close the overlay.
		spec.tapToDismiss = false;
		
		startBallEnterAnimation();
	}
	
	@Override
	public void onBubbleRiseEnd() {
		// One animation instance is started on both views, so they fade in together over 200 ms.
		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(200);
		anim.setInterpolator(new AccelerateInterpolator());
		thanksButton.startAnimation(anim);
		dialogContent.startAnimation(anim);
		
		// Setting VISIBLE keeps both views shown after the fade finishes.
		thanksButton.setVisibility(View.VISIBLE);
		dialogContent.setVisibility(View.VISIBLE);
	}
	
	private void startBallEnterAnimation()
	{
		RelativeLayout ballImageView = (RelativeLayout)mainView.findViewById(R.id.ball_image);
		// Pulse scales from 0 up to 1.06, with durations of 300 and 100 ms.
		enterAnimation = new PulseAnimationSet(0F, BALL_PULSE_MAX_SCALE_FACTOR, 0F, BALL_PULSE_MAX_SCALE_FACTOR, BALL_PULSE_OUT_DURATION, BALL_PULSE_IN_DURATION).getPulseAnimationSet();
		enterAnimation.setAnimationListener(new BallEnterAnimationListener(this));
		
		ballImageView.startAnimation(enterAnimation);
	}
	
	private void endBallEnterAnimation()
	{
		enterAnimation = null;
		mainView.findViewById(R.id.ball_image).setVisibility(View.VISIBLE);
		
		// The superclass's context reference may return null, and then the sound is skipped while
		// the animation chain still continues.
		Context context = this.contextRef.get();
		if (context != null) {
			this.soundManager.play(context, R.raw.kickbucks);
		}
		
		// Leaves the full-size ball on screen for one second before it shrinks.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				startBallShrinkAnimation();
			}
		}, 1000);
	}
	
	private void startBallShrinkAnimation()
	{
		// Hides the outer ring and the amount texts first, so only the inner ball shrinks and
		// moves.
		mainView.findViewById(R.id.ball_image_outer).setVisibility(View.GONE);
		mainView.findViewById(R.id.kicks_amount).setVisibility(View.GONE);
		mainView.findViewById(R.id.kicks_label).setVisibility(View.GONE);
		AnimationSet shrinkAnimation = new AnimationSet(false);
		float scaleSize = 0.75f;
		// Scales to 75% with the pivot at 75% of the view's own width and height, not at its
		// centre.
		ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, scaleSize, 1.0f, scaleSize, ScaleAnimation.RELATIVE_TO_SELF, scaleSize, ScaleAnimation.RELATIVE_TO_SELF, scaleSize);
		shrinkAnimation.addAnimation(scaleAnim);
		
		int margin = FrameConfigurator.pixelDimension(BIRTHDAY_DIALOG_MARGIN, context);
		int ballSize = FrameConfigurator.pixelDimension(75 * 2 + 5, context);
		int ballContainerSize = FrameConfigurator.pixelDimension(103 * 2, context);
		// Example: if the conversions return 206 and 155 unchanged, xDelta = (103 - 77) / 2 = 13
		// in integer arithmetic.
		int xDelta = (ballContainerSize / 2 - FrameConfigurator.pixelDimension(75 * 2 + 5, context) / 2) / 2;
		// Continuing the example with a margin of 20, 75 for the offset and a screen height of
		// 1920: 960 - 20 - 75 - 77 + 13 = 801.
		int yDelta = (FrameConfigurator.maxScreenHeight(context) / 2 - margin - FrameConfigurator.pixelDimension(75, context) - ballSize/2) + xDelta;
		
		// Negative absolute deltas move the ball left by xDelta and up by yDelta while it shrinks.
		TranslateAnimation translateAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.ABSOLUTE, -xDelta, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.ABSOLUTE, -yDelta);
		shrinkAnimation.addAnimation(translateAnim);
		
		shrinkAnimation.setDuration(300);
		shrinkAnimation.setInterpolator(new AccelerateInterpolator());
		shrinkAnimation.setAnimationListener(new BallShrinkAnimationListener(this));
		
		RelativeLayout ballImageView = (RelativeLayout)mainView.findViewById(R.id.ball_image);
		ballImageView.startAnimation(shrinkAnimation);
	}
	
	private void endBallShrinkAnimation()
	{
		// Swaps the shrinking ball for animating_ball inside the now-visible dialog.
		birthdayDialog.setVisibility(View.VISIBLE);
		mainView.findViewById(R.id.ball_image).setVisibility(View.GONE);
		
		View animatingBall = mainView.findViewById(R.id.animating_ball);
		animatingBall.setVisibility(View.VISIBLE);
		
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) animatingBall.getLayoutParams();
		
		int imageWidth = FrameConfigurator.pixelDimension(75*2+5, animatingBall);
		int margin = FrameConfigurator.pixelDimension(BIRTHDAY_DIALOG_MARGIN, birthdayDialog);
		
		// Centres the ball on the screen width less the margin; for example, 1080 / 2 - 155 / 2 -
		// 20 = 540 - 77 - 20 = 443.
		params.leftMargin = FrameConfigurator.maxScreenWidth(context)/2 - imageWidth/2 - margin;
		animatingBall.setLayoutParams(params);
		
		// Passing this as the callback makes onBubbleRiseEnd the final stage of the sequence.
		bubblesAnimationController.animateBackgroundBubbles(birthdayDialog, this);
	}
	
	public void onClick(View v)
	{
		// Both buttons dismiss the overlay; the edit-profile link first dispatches a URL to
		// EditProfileScreen.
		if (v == thanksButton) {
			dismiss();
		} else if (v == editProfileLink) {
			HashMap<String, String> params = new HashMap<String, String>();
			// The origin value is sent as the string "14" under the key origin_overlay.
			params.put("origin_overlay", String.valueOf(14));
			
			PageIdentifierV2 pageId = new PageIdentifierV2(DetailsActivity.class, EditProfileScreen.class, params);
			urlDispatcher.dispatchURL(pageId.skUrl());
			dismiss();
		}
	}
	
	/**
	 * Holds the overlay only weakly, so a running animation does not keep it reachable; if it is
	 * collected, the end callback does nothing and the sequence stops.
	 */
	static private class BallShrinkAnimationListener implements Animation.AnimationListener
	{
		private WeakReference<BirthdayOverlay> birthdayOverlayRef;
		
		public BallShrinkAnimationListener(BirthdayOverlay birthdayOverlay) {
			birthdayOverlayRef = new WeakReference<BirthdayOverlay>(birthdayOverlay);
		}
		
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			BirthdayOverlay birthdayOverlay = birthdayOverlayRef.get();
			if (birthdayOverlay != null)
			{
				birthdayOverlay.endBallShrinkAnimation();
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
	}
	
	/**
	 * Like BallShrinkAnimationListener, it holds the overlay weakly and moves on to
	 * endBallEnterAnimation when the pulse ends.
	 */
	static private class BallEnterAnimationListener implements Animation.AnimationListener
	{
		private WeakReference<BirthdayOverlay> birthdayOverlayRef;
		
		public BallEnterAnimationListener(BirthdayOverlay birthdayOverlay) {
			birthdayOverlayRef = new WeakReference<BirthdayOverlay>(birthdayOverlay);
		}

		@Override
		public void onAnimationStart(Animation animation) {
			
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			BirthdayOverlay birthdayOverlay = birthdayOverlayRef.get();
			if (birthdayOverlay != null)
			{
				birthdayOverlay.endBallEnterAnimation();
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
}
