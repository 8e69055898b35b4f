package ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.application.AppConfig;
import com.melmetro.app.controllers.PanelLifecycleListener;
import com.melmetro.app.fetchers.api.skapi.CommonPointsResponse;
import com.melmetro.app.fetchers.api.skapi.RewardMallElementV2;
import com.melmetro.app.overlays.common.AwardSKOverlay;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.store.StoreDetailsScreen;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.widget.SKTextView;
import com.melmetro.logging.Area;
import com.melmetro.logging.LoggerManager;
import com.melmetro.app.points.ProfilePoints;
import animation.BallTransition;
import com.melmetro.app.animation.PulseAnimationSet;
import sound.SoundPlayer;

public class WalkinAnimationController implements
		Animation.AnimationListener,
		View.OnClickListener,
		PanelLifecycleListener,
		View.OnTouchListener {

	// The various keyframes in the animation
	public static final int ENTER_DURATION_MS = 300;
	public static final int ENTER_DELAY_MS = 100;
	public static final float ENTER_FROM_SCALE = 0.0f;
	public static final float ENTER_TO_SCALE = 1.06f;

	public static final int CHECK_MARK_DURATION_MS = 200;
	public static final int CHECK_MARK_DELAY_MS = 75;

	public static final float EXIT_FROM_SCALE = 0.0f;
	public static final float EXIT_TO_SCALE = 1.06f;

	// When to start and end, relative to the whoosh, translation and scale
	// animations of the ball.
	public static final int FLY_START_OFFSET_MS = 400;
	public static final int FLY_DURATION_MS = 400;

	public static final int TRANSLATE_DURATION_MS = 300;
	public static final int FADE_DURATION_MS = 200;

	// How fast to make a complete revolution of the ball.
	public static final int SPIN_DURATION_MS = 1000;
	
	// Parameters used for initial greeting fadeout.
	public static final int FADE_OUT_DURATION_MS = 500;
	
	// Parameters used for reward overlay.
	public static final int REWARD_FADE_DURATION_MS = 500;
	
	// Parameters used for scalling walkin out.
	public static final int SCALE_OUT_DURATION_MS = 300;
	public static final int SCALE_OUT_DELAY_MS = 100;
	public static final float DISMISS_FROM_SCALE = 0.0f;
	public static final float DISMISS_TO_SCALE = 1.06f;

	// How long the total kicks take to fade in.
	public static final int TOTAL_KICKS_FADE_IN_MS = 800;

	// If tap-to-continue is not enabled, we will instead wait until
	// this much time has passed after the panel is attached to the window.
	public static final int DELAYED_CONTINUE_MS = 2500;
	public static final int FAILURE_DELAY_MS = 400;
	
	// Amount of time users has to see initial greeting before proceeding to the next one.
	public static final int GREETING_DELAY_MS = 5000;
	/**
	 * Tied to the fade-out length, so both greeting fades match the 500 ms greeting fade-out.
	 */
	public static final int GREETING_FADE_MS = FADE_OUT_DURATION_MS;

	public RelativeLayout ballLayout;

	public RewardOverlay ballAnimator;
	public CommonPointsResponse pointsResponse;
	public boolean hasSelectedReward;

	/**
	 * If this is non-null, then the ball will translate itself to this
	 * location when it flies away.
	 */
	public int[] targetLocation;
	public int[] targetSize;
	public boolean facebookPost;
	public boolean hasExtraWalkin;

	/**
	 * If this is false, then this walkin just shows a ball that times out,
	 * once totals are fetched.
	 */
	public boolean tapToContinue = true;
	public boolean spinEnabled;
	public boolean woohooShown;
	public boolean isOnlineWalkin = false;
	public Context context;
	public WalkinCallback callback;
	public SoundPlayer soundPlayer;

	public AnimationSet enterAnimation;
	public ScaleAnimation ballScaleOut;
	public AlphaAnimation fadeOutAnimation;
	public AnimationSet kicksInfoAnimation;
	public RotateAnimation ballRotation;
	public AnimationSet checkMarkAnimation;
	public AnimationSet dismiss;

	public Handler handler;

	public RelativeLayout overlayView;
	public BaseActivity activity;
	
	public ObjectAnimator greetingFadeOutFirst;
	public ObjectAnimator greetingFadeOutSecond;
	public AnimatorSet greetingAnimatorSet;
	public AwardSKOverlay.AwardBallColor ballColor;

	public WalkinAnimationController(Context context,
			SoundPlayer soundPlayer,
			RelativeLayout overlayContainer, 
			ProfilePoints points,
			BaseActivity activity) {

		this.context = context;
		this.soundPlayer = soundPlayer;
		this.overlayView = overlayContainer;
		this.ballLayout = (RelativeLayout) overlayContainer.findViewById(R.id.ball_image);
		this.ballAnimator = new RewardOverlay(context, points, this.ballLayout);
		this.activity = activity;
		
		this.tapToContinue = true;
		this.spinEnabled = true;
		this.woohooShown = false;
		this.ballColor = AwardSKOverlay.AwardBallColor.AWARD_WALKIN_BALL_COLOR;
		// A Handler created without a Looper binds to the constructing thread's Looper, so this
		// must be built on a thread that has one.
		handler = new Handler();
	}
	
	public void setOnlineWalkin(boolean isOnlineWalkin) {
		// Spinning is disabled whatever the argument, so even setOnlineWalkin(false) stops the
		// spin loop.
		spinEnabled = false;
		this.isOnlineWalkin = isOnlineWalkin;	
	}

	public void setCallback(WalkinCallback walkinCallback) {
		this.callback = walkinCallback;
	}
	
	public void setBallColor(AwardSKOverlay.AwardBallColor color) {
		this.ballColor = color;
	}
	
	public void enableExtraWalkin() {
		this.hasExtraWalkin = true;
	}

	public void enableFacebookPost() {
		this.facebookPost = true;
	}

	public void disableTapToContinue() {
		this.tapToContinue = false;
	}
	
	public void setPointsAndReward(CommonPointsResponse totals, RewardMallElementV2 appliedReward) {
		this.pointsResponse = totals;
		// A non-null reward makes the spin loop wait for the reward image before moving on.
		this.hasSelectedReward = appliedReward != null;
		this.ballAnimator.show(totals, appliedReward);
	}

	
	/**
	 * Only this installs the touch listener. The constructor sets the flag but not the listener,
	 * so taps are ignored until this is called.
	 */
	public void enableTapToContinue() {
		this.tapToContinue = true;
		this.overlayView.setOnTouchListener(this);
	}

	public final void startKicksInfoAnimation() {
		View shield;
		shield = (RelativeLayout) this.ballLayout.findViewById(R.id.kicks_info);
		kicksInfoAnimation = new PulseAnimationSet(ENTER_FROM_SCALE, ENTER_TO_SCALE,
				ENTER_FROM_SCALE, ENTER_TO_SCALE, ENTER_DURATION_MS,
				ENTER_DELAY_MS).getPulseAnimationSet();
		this.kicksInfoAnimation.setAnimationListener(this);
		
		this.ballLayout.findViewById(R.id.name_text).setVisibility(View.GONE);
		this.ballLayout.findViewById(R.id.store_logo).setVisibility(View.GONE);

		// change inner ball shade.
		this.ballLayout.findViewById(R.id.ball_image_inner).setBackgroundResource(this.ballColor.getAwardBallResId());
		// The animation is started before the view becomes visible, so it does not flash at full
		// size first.
		shield.startAnimation(kicksInfoAnimation);
		shield.setVisibility(View.VISIBLE);
		this.soundPlayer.play(context, R.raw.kickbucks);

		if (facebookPost) {
			View fbPrompt = (RelativeLayout) this.overlayView.findViewById(R.id.post_to_facebook);
			fbPrompt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onFacebookPostClick(v);
				}
			});
			fbPrompt.startAnimation(fadeIn(WalkinAnimationController.REWARD_FADE_DURATION_MS));
		}

		if (hasExtraWalkin) {
			View extraWalkin = (RelativeLayout) this.overlayView.findViewById(R.id.extra_walkin_container);
			extraWalkin.startAnimation(fadeIn(WalkinAnimationController.FADE_DURATION_MS));
		}
	}

	public final void startBallAnimation() {
		ballAnimator.startProgressAnimation();
	}

	static public void onFacebookPostClick(View v) {
	}

	private void playWhoosh() {
		soundPlayer.play(context, R.raw.whoosh_1);
	}

	public final void updateTotalKicks() {

		// Update the total kick count and show it if animated.
		RelativeLayout totalKicks;
		TextView number;
		TextView text;

		totalKicks = (RelativeLayout) overlayView.findViewById(R.id.total_kicks);
		number = (TextView) totalKicks.findViewById(R.id.total_kicks_number);
		// pointsResponse must be set through setPointsAndReward first. The balance is shown as
		// text and also picks the plural form of the label.
		number.setText(pointsResponse.coinsBalance.toString());
		text = (TextView) totalKicks.findViewById(R.id.total_kicks_kick_text);
		text.setText(context.getResources().getQuantityString(
				R.plurals.common_kick_amount_label,
				pointsResponse.coinsBalance.intValue()));
		totalKicks.startAnimation(fadeIn(TOTAL_KICKS_FADE_IN_MS));
		totalKicks.setVisibility(View.VISIBLE);
	}

	/**
	 * Update the totals and begin the spinning ball animation.
	 */
	private void beginWalkinSequence() {
		updateTotalKicks();
		ballLayout.post(() -> startBallAnimation());
	}
	
	/**
	 * Only detaches the greeting listeners, so text stops being swapped. The animators themselves
	 * are not canceled here.
	 */
	public void cancelAnimations() {
		if (greetingFadeOutFirst != null) {
			greetingFadeOutFirst.removeAllListeners();
		}
		
		if (greetingFadeOutSecond != null) {
			greetingFadeOutSecond.removeAllListeners();
		}

		ballAnimator.releaseImage();
	}


	public final AlphaAnimation createFade(float fromAlpha, float toAlpha, int fadeInMs) {
		AlphaAnimation anim;

		anim = new AlphaAnimation(fromAlpha, toAlpha);
		anim.setDuration(fadeInMs);
		// Fill-after keeps the final alpha once the animation ends, so faded-out views stay
		// transparent without changing their visibility.
		anim.setFillAfter(true);
		return anim;
	}

	public final AlphaAnimation fadeIn(int durationMs) {
		return createFade(0.0f, 1.0f, durationMs);
	}

	public final AlphaAnimation fadeOut(int durationMs) {
		return createFade(1.0f, 0.0f, durationMs);
	}

	public final void startSpin() {
		View image;

		image = ballLayout.findViewById(R.id.ball_image_outer);
		// The pivot is in absolute pixels from the current size, so an image not yet laid out
		// rotates about its top-left corner.
		this.ballRotation = new RotateAnimation(
				0.0f, 360.0f, image.getWidth() / 2, image.getHeight() / 2);
		this.ballRotation.setDuration(SPIN_DURATION_MS);
		this.ballRotation.setInterpolator(new LinearInterpolator());
		this.ballRotation.setAnimationListener(this);
		image.startAnimation(ballRotation);
	}

	public void startEntrance() {
		enterAnimation = new PulseAnimationSet(
			ENTER_FROM_SCALE, ENTER_TO_SCALE,
			ENTER_FROM_SCALE, ENTER_TO_SCALE,
			ENTER_DURATION_MS, ENTER_DELAY_MS).getPulseAnimationSet();
		enterAnimation.setAnimationListener(this);
		ballLayout.startAnimation(enterAnimation);
		this.ballLayout.setVisibility(View.VISIBLE);
		if (FeatureFlagHelper.isLongWalkinTextAnimation()) {
			startGreetingAnimation();
		}
		
	}

	public void showWoohoo(String bubbleMessage) {
		TextView messageHeader, message;
		View woohoo;

		woohooShown = true;
		this.ballLayout.findViewById(R.id.initial_greeting).setVisibility(View.GONE);
		woohoo = (RelativeLayout) this.ballLayout.findViewById(R.id.woohoo);
		messageHeader = (TextView) woohoo.findViewById(R.id.message_header);
		message = (TextView) woohoo.findViewById(com.melmetro.app.R.id.message);

		messageHeader.setText(context.getResources().getString(R.string.common_alert_woohoo));
		message.setText(bubbleMessage);
		woohoo.setVisibility(View.VISIBLE);

		startEntrance();
	}

	@Override
	public void onPanelAttached() {
		// Set up the click listener on the image.
		this.ballLayout.setOnClickListener(this);

		// tapToContinue must be settled before attach, because the branch is chosen once here.
		if (tapToContinue) {
			// Wait to start the whole sequence until this is finished.
			ballLayout.post(() -> beginWalkinSequence());
		} else {
			// Just wait a specified period of time, then dismiss the
			// walk-in.
			ballLayout.postDelayed(
				() -> startDismissAnimation(),
				DELAYED_CONTINUE_MS);
		}
	}

	@Override
	public void onPanelDetached() {
	}

	@Override
	public void onPanelResumed() {
	}

	public final void showCheckMark() {
		View chk_mrk = (RelativeLayout) this.ballLayout.findViewById(R.id.check_mark);

		checkMarkAnimation = new PulseAnimationSet(ENTER_FROM_SCALE,
				ENTER_TO_SCALE, ENTER_FROM_SCALE, ENTER_TO_SCALE,
				CHECK_MARK_DURATION_MS, CHECK_MARK_DELAY_MS).getPulseAnimationSet();
		checkMarkAnimation.setAnimationListener(this);
		chk_mrk.startAnimation(checkMarkAnimation);
		chk_mrk.setVisibility(View.VISIBLE);

		if (hasExtraWalkin) {
			View extraWalkin = (RelativeLayout) this.overlayView
					.findViewById(R.id.extra_walkin_container);
			extraWalkin.startAnimation(fadeOut(WalkinAnimationController.FADE_DURATION_MS));
			extraWalkin.setVisibility(View.INVISIBLE);
		}
	}

	public final void startFlyAnimation() {
		ScaleAnimation dismissAnimation;
		TranslateAnimation flyIntoAnimation;
		AlphaAnimation fadeOut;
		// The set is created even when the targets are missing. In that case it is never started,
		// so its end never fires and the walk-in finishes through ballScaleOut instead.
		dismiss = new AnimationSet(false);
		View ball = ballLayout.findViewById(R.id.ball_image_outer);

		// Both the target location and the size are needed. Either one null falls back to the
		// plain scale-out dismiss.
		if ((targetLocation == null) || (targetSize == null)) {
			startDismissAnimation();
			return;
		}
		View chk_mrk = (RelativeLayout) this.ballLayout.findViewById(R.id.check_mark);

		/*
		 * The goal is to scale the ball down to a size that matches that of the
		 * icon it's flying into. Also we then translate the resulting, scaled
		 * ball image off of the check mark marker and into the actual icon.
		 */
		int[] ballLocation = new int[2];
		int[] chk_mrkLocation = new int[2];

		ballLayout.getLocationInWindow(ballLocation);
		chk_mrk.getLocationInWindow(chk_mrkLocation);

		float baseBallWidth = ballLayout.getWidth();
		float targetIconWidth = targetSize[0];

		// The ball shrinks to 85% of the target icon's width. A 100 px icon and a 400 px ball give
		// 100 / 400 * 0.85 = 0.2125. The ball must be laid out: with a width of 0 the float
		// division gives Infinity instead of throwing.
		float scaleFactor = targetIconWidth / baseBallWidth * 0.85f;

		dismissAnimation = new ScaleAnimation(1.0f, scaleFactor, 1.0f,
				scaleFactor, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// The scale, translate and fade below all wait 400 ms. The scale then runs 300 ms, the
		// translate 400 ms and the fade 200 ms, so the set ends at 800 ms while the outer image is
		// already transparent at 600 ms.
		dismissAnimation.setStartOffset(FLY_START_OFFSET_MS);
		dismissAnimation.setDuration(TRANSLATE_DURATION_MS);
		dismissAnimation.setInterpolator(new AccelerateInterpolator());

		/*
		 * Translate from the center of the ball to the center of the target
		 * icon, taking the check mark's position within the ball into account.
		 */
		float toXd = (targetLocation[0] + targetSize[0] / 2.0f)
				- (ballLocation[0] + baseBallWidth / 2.0f);
		float toYd = (targetLocation[1] + targetSize[1] / 2.0f)
				- (chk_mrkLocation[1] + chk_mrk.getHeight() / 2.0f)
				- (chk_mrkLocation[1] - ballLocation[1]);

		// For x, a target at 500 that is 80 wide is centred at 540, and a ball at 100 that is 400
		// wide is centred at 300, so toXd = 240. For y, a target at 900 that is 80 tall (centre
		// 940), a check mark at 600 that is 60 tall (centre 630) and a ball top at 400 give toYd =
		// 940 - 630 - (600 - 400) = 110.
		flyIntoAnimation = new TranslateAnimation(0.0f, toXd, 0.0f, toYd);
		flyIntoAnimation.setInterpolator(new AccelerateInterpolator());
		flyIntoAnimation.setStartOffset(FLY_START_OFFSET_MS);
		flyIntoAnimation.setDuration(FLY_DURATION_MS);

		// Fade the outer ball image completely out and keep it hidden.
		fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setStartOffset(FLY_START_OFFSET_MS);
		fadeOut.setDuration(FADE_DURATION_MS);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		fadeOut.setFillAfter(true);

		// With shareInterpolator false, each child keeps its own start offset, duration and
		// interpolator.
		dismiss.addAnimation(dismissAnimation);
		dismiss.addAnimation(flyIntoAnimation);
		dismiss.setFillAfter(true);
		dismiss.setAnimationListener(this);
		this.ballLayout.startAnimation(dismiss);
		ball.startAnimation(fadeOut);
		// The whoosh plays 100 ms after the fly starts, inside the 400 ms start offset, so it
		// sounds before the ball visibly moves.
		this.handler.postDelayed(() -> playWhoosh(), 100);
	}

	private void finishWalkin() {
		this.ballLayout.setVisibility(View.GONE);
		LoggerManager.getInstance().getHelper().debug(Area.WALKIN.getValue(),
				"WalkinAnimationController about to call onWalkinFinished on a callback. Watch for an error message.");
		// The fly path reaches onFinished only through here, and a missing callback is logged
		// instead of called.
		if (this.callback != null) {
			this.callback.onFinished();
		}
		else {
			LoggerManager.getInstance().getHelper().error(Area.WALKIN.getValue(),
					"WalkinAnimationController attempted to call onWalkinFinished on a null callback.");
		}
	}

	public final void startDismissAnimation() {
		// Remove the click listener, so this doesn't allow double-dismissing.
		this.ballLayout.setOnClickListener(null);

		// Scales only horizontally, from 1 to 0 around the centre, so the ball narrows to a
		// vertical line.
		ballScaleOut = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f,
				this.ballLayout.getWidth() / 2, this.ballLayout.getHeight() / 2);
		ballScaleOut.setDuration(400);
		ballScaleOut.setFillAfter(true);
		ballScaleOut.setInterpolator(new AccelerateInterpolator());
		ballScaleOut.setAnimationListener(this);
		this.ballLayout.startAnimation(ballScaleOut);
		this.soundPlayer.play(context, R.raw.whoosh_2);

		// Fade out the totals while the ball scales away.
		if (tapToContinue) {
			RelativeLayout totalKicks = (RelativeLayout) this.overlayView
					.findViewById(R.id.total_kicks);
			// Totals are faded only with tap-to-continue, because only that path ran
			// updateTotalKicks and made them visible.
			AlphaAnimation fadeOutAnimation = fadeOut(400);
			totalKicks.startAnimation(fadeOutAnimation);
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Dispatch is by identity against the animation last stored in each field. Replacing a
		// field before the older animation ends means that animation's end is ignored, and an
		// animation held only in a local never reaches any branch here.
		if (animation == enterAnimation) {
			startSpin();
		}
		else if (animation == ballRotation) {
			// If spinning is enabled, continue spinning.
			if (spinEnabled) {
				// Each revolution is a separate one-shot animation restarted here, so the ball
				// spins until spinEnabled turns false, checked once per revolution.
				startSpin();
			}
			else {
				// Spin is not enabled.  If tap-to-continue is not
				// enabled, then transition to failure.
				if (!tapToContinue) {
					// Without tap-to-continue the sequence always ends in the failure ball once
					// spinning stops, whatever the reward state.
					failureTransition();
				}
				
				// Now determine if we should do a transition or dismiss based on whether reward is selected. 
				else if (hasSelectedReward) {
					// With a reward applied, the ball keeps spinning one revolution at a time
					// until the reward image has loaded, and only then fades the greeting.
					if (ballAnimator.isImageLoaded()) fadeOutGreeting();
					else startSpin();
				}
				else {
					fadeOutGreeting();
				}
			}
		}
		else if (animation == fadeOutAnimation) {
			// Only the instance that fadeOutGreeting stores reaches this branch. The same-named
			// locals in startDismissAnimation and startRewardTransition shadow the field, so their
			// ends do not trigger the kicks-info step. callback must be set before any of these
			// ends, because the calls below are not null-checked.
			callback.onGreetingFadedOut();
			startKicksInfoAnimation();
		}
		else if (animation == kicksInfoAnimation) {
			// Show kicks info screen.
			callback.onKicksInfoShown();
		}
		else if (animation == ballScaleOut) {
			// The ball is not hidden on this path. The fill-after scale keeps it collapsed, while
			// the fly path hides it in finishWalkin.
			callback.onFinished();
		}
		else if (animation == checkMarkAnimation) {
			startFlyAnimation();
			callback.onCheckMarkShown();
		}
		else if (animation == dismiss) {
			// finishWalkin runs 50 ms after onFlyComplete, so the callback gets onFlyComplete
			// before onFinished.
			callback.onFlyComplete();
			// Wait a little bit before finishing the walk-in.
			this.handler.postDelayed(() -> finishWalkin(), 50);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// not applicable.
	}

	@Override
	public void onClick(View v) {
		// Only taps on the ball dismiss. startDismissAnimation clears this listener, which
		// prevents a second dismiss.
		if (v == this.ballLayout) {
			startDismissAnimation();
		}
	}

	/**
	 * Returns true for every event. A touch listener that returns false on ACTION_DOWN gets no
	 * further MOVE or UP events for that gesture.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView tapGlow;

		// The tap glow appears under the finger wherever it down is.
		tapGlow = (ImageView) overlayView.findViewById(R.id.tap_glow);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			tapGlow.setVisibility(View.VISIBLE);
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN ||
				event.getAction() == MotionEvent.ACTION_MOVE) {
			int x, y;
			RelativeLayout.LayoutParams params;

			// Need to offset coordinates such that the finger is centered above
			// the glow.
			x = (int) event.getX() - tapGlow.getWidth() / 2;
			y = (int) event.getY() - tapGlow.getHeight() / 2;

			// Create layout params that effectively put the tap glow at the
			// absolute required coordinates.
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Margins place the glow's top-left corner, so a touch at x 300 with a 120 px wide
			// glow gives a left margin of 240, centring it under the finger.
			params.setMargins(x, y, 0, 0);
			tapGlow.setLayoutParams(params);
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Remove both the on-touch and the tap glow so the last touch
			// down is stored at the last location.
			tapGlow.setVisibility(View.GONE);
			// Removing the listener on the first lift means only one tap ever advances the
			// walk-in.
			overlayView.setOnTouchListener(null);

			// If the user lifted on this screen and tap-to-continue is enabled,
			// this will proceed to the next step
			if (v == overlayView && tapToContinue) {
				if (AppConfig.getInstance().useStoreDetailsScreen) {
					AppScreen currentScreen = this.activity.getTopScreen();
					// Targets come from the store details screen only for an online walk-in shown
					// there. Otherwise any targets set earlier are kept, and null targets make the
					// fly step fall back to dismiss.
					if (isOnlineWalkin && currentScreen instanceof StoreDetailsScreen) {
						StoreDetailsScreen storeDetailsScreen = (StoreDetailsScreen) currentScreen;
						targetLocation = storeDetailsScreen.walkinCheckmarkCoordinates();
						targetSize = storeDetailsScreen.walkinCheckmarkDimensions();
					}
					showCheckMark();
				}
				else {
					/*
					 * Otherwise transition to the reward overlay.
					 */
					startRewardTransition();
				}
			}
		}

		// Always consume the touch.
		return true;

	}
	
	/***
	 * Convenience method to dismiss the walkin animation view. This allows whoever the caller
	 * was to apply their own animation listener.
	 * @param listener	will be called instead of 'this' ([WalkinAnimationController]).
	 */
	public void dismissWithListener(Animation.AnimationListener listener) {
		// The listener gets the end instead of this controller, so onAnimationEnd's ballScaleOut
		// branch does not fire for this animation.
		this.ballLayout.setOnClickListener(null);
		ballScaleOut = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f,
				this.ballLayout.getWidth() / 2, this.ballLayout.getHeight() / 2);
		ballScaleOut.setDuration(400);
		ballScaleOut.setFillAfter(true);
		ballScaleOut.setInterpolator(new AccelerateInterpolator());
		ballScaleOut.setAnimationListener(listener);
		this.ballLayout.startAnimation(ballScaleOut);
	}

	public final void fadeOutGreeting() {
		// Fade out the greeting, or the woohoo message if it is shown.
		View views = null;
		if (!woohooShown) {
			views = this.ballLayout.findViewById(R.id.initial_greeting);
		}
		else {
			views = this.ballLayout.findViewById(R.id.woohoo);
		}

		this.fadeOutAnimation = fadeOut(WalkinAnimationController.FADE_OUT_DURATION_MS);
		this.fadeOutAnimation.setAnimationListener(this);

		views.startAnimation(this.fadeOutAnimation);
	}

	public final void failureTransition() {
		RelativeLayout inner = (RelativeLayout) ballLayout
				.findViewById(R.id.ball_image_inner);
		RelativeLayout outer = (RelativeLayout) ballLayout
				.findViewById(R.id.failure_ball);

		// Stops the greeting's alpha cycling so it does not keep changing the greeting during the
		// ball transition.
		if (greetingAnimatorSet != null) {
			if (greetingAnimatorSet.isRunning()) {
				greetingAnimatorSet.cancel();
			}
		}

		BallTransition transition = new BallTransition(inner, outer, this);
		transition.start();
	}

	public final void startRewardTransition() {
		// Retrieve the two layers we are animating between and start
		// animating.
		RelativeLayout inner = (RelativeLayout) ballLayout
				.findViewById(R.id.ball_image_inner);
		RelativeLayout reward = (RelativeLayout) ballLayout
				.findViewById(R.id.reward_overlay);
		BallTransition transition = new BallTransition(inner, reward, this);
		transition.start();
		this.soundPlayer.play(context, R.raw.whoosh_1);

		if (greetingAnimatorSet != null) {
			if (greetingAnimatorSet.isRunning()) {
				greetingAnimatorSet.cancel();
			}
		}

		if (facebookPost) {
			// Fade-out FB prompt.
			View fbPromptLayout = (RelativeLayout) this.overlayView
					.findViewById(R.id.post_to_facebook);
			AlphaAnimation fadeOutAnimation = fadeOut(REWARD_FADE_DURATION_MS);
			fbPromptLayout.startAnimation(fadeOutAnimation);
			fbPromptLayout.setVisibility(View.INVISIBLE);
		}

		if (hasExtraWalkin) {
			View extraWalkin = (RelativeLayout) this.overlayView
					.findViewById(R.id.extra_walkin_container);
			AlphaAnimation fadeOut = fadeOut(FADE_DURATION_MS);
			extraWalkin.startAnimation(fadeOut);
			extraWalkin.setVisibility(View.INVISIBLE);
		}
	}
	
	public class GreetingAnimatorListener implements Animator.AnimatorListener {
		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			View views = WalkinAnimationController.this.ballLayout.findViewById(R.id.store_logo);
			SKTextView preferredName = (SKTextView) WalkinAnimationController.this.ballLayout.findViewById(R.id.name_text);
			// Text is swapped when a fade-out ends, while the view is transparent, so the
			// following fade-in reveals the new text. Canceling an animator also reports its end,
			// so a canceled fade-out still swaps the text.
			if (animation == WalkinAnimationController.this.greetingFadeOutFirst) {

				views.setVisibility(View.GONE);
				preferredName.setMaxLines(3);
				preferredName.setPadding(0, 20, 0, 0);
				preferredName.setText(R.string.walkin_animation_grabbing_kicks);
			} else if (animation == WalkinAnimationController.this.greetingFadeOutSecond) {
				preferredName.setText(R.string.walkin_animation_almost_done);
			}
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationStart(Animator animation) {
		}
	}

	public final void startGreetingAnimation() {
		// A shown woohoo replaces the greeting, so the cycling greeting is skipped. Because
		// showWoohoo sets the flag before startEntrance, this always returns there.
		if (woohooShown) {
			return;
		}
		View views = this.ballLayout.findViewById(R.id.initial_greeting);
		AnimatorSet animatorSet = null;
		// The set is built once and reused, so a later call restarts the same sequence with the
		// same listener.
		if (greetingAnimatorSet == null) {
			animatorSet = new AnimatorSet();
			ObjectAnimator fadeOutAnimation1 = ObjectAnimator.ofFloat(views,
					"alpha", 1.0f, 0.0f);
			ObjectAnimator fadeOutAnimation2 = ObjectAnimator.ofFloat(views,
					"alpha", 1.0f, 0.0f);
			this.greetingFadeOutFirst = fadeOutAnimation1;
			this.greetingFadeOutSecond = fadeOutAnimation2;

			// Inside the set each fade-out starts 5000 ms after its predecessor ends. The full
			// cycle is 5000 + 500 + 500 + 5000 + 500 + 500 = 12000 ms.
			fadeOutAnimation1.setStartDelay(WalkinAnimationController.GREETING_DELAY_MS);
			fadeOutAnimation2.setStartDelay(WalkinAnimationController.GREETING_DELAY_MS);

			fadeOutAnimation1.setDuration(WalkinAnimationController.GREETING_FADE_MS);
			fadeOutAnimation2.setDuration(WalkinAnimationController.GREETING_FADE_MS);

			GreetingAnimatorListener greetingAnimatorListener = new GreetingAnimatorListener();
			fadeOutAnimation1.addListener(greetingAnimatorListener);
			fadeOutAnimation2.addListener(greetingAnimatorListener);

			ObjectAnimator fadeInAnimation = ObjectAnimator.ofFloat(views,
					"alpha", 0.0f, 1.0f);
			ObjectAnimator fadeInAnimation2 = ObjectAnimator.ofFloat(views,
					"alpha", 0.0f, 1.0f);

			fadeInAnimation.setDuration(WalkinAnimationController.GREETING_FADE_MS);
			fadeInAnimation2.setDuration(WalkinAnimationController.GREETING_FADE_MS);

			animatorSet.play(fadeOutAnimation1);
			animatorSet.play(fadeInAnimation).after(fadeOutAnimation1);
			animatorSet.play(fadeOutAnimation2).after(fadeInAnimation);
			animatorSet.play(fadeInAnimation2).after(fadeOutAnimation2);
			greetingAnimatorSet = animatorSet;
		}

		greetingAnimatorSet.start();
	}

	/**
	 * Interface that users of this class can implement to receive notification
	 * of events in the animation sequence.
	 */
	public interface WalkinCallback {
		/** Called after the greeting has faded out. */
		public void onGreetingFadedOut();

		/** Called after the check mark appears on the ball */
		public void onCheckMarkShown();

		/**
		 * Called after the kicks info has been shown on the ball.
		 */
		public void onKicksInfoShown();

		/**
		 * Called when the ball has finished flying away after the check
		 * mark.
		 */
		public void onFlyComplete();

		/**
		 * Called after the walk-in is completely finished, and it's safe to
		 * exit the flow.
		 */
		public void onFinished();

		public void onFacebookPost();
	}

}
