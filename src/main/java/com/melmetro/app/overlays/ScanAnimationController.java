package com.melmetro.app.overlays;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.animation.PulseAnimationSet;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.sounds.SoundManager;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.widget.SKButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;

/**
 * This class handles the animations for the scan screen
 */
public class ScanAnimationController implements Animation.AnimationListener {

	/**
	 * Drives the phases: the check mark pulses in, then, when showFirstScanAnimation is true, the
	 * ball flies into the dialog, bubbles rise and float, and the foreground content fades in.
	 */
	private static final int CHECK_PULSE_IN_DURATION = 75;
	private static final int CHECK_PULSE_OUT_DURATION = 200;

	private static final float CHECK_PULSE_MIN_SCALE_FACTOR = 0f;
	private static final float CHECK_PULSE_MAX_SCALE_FACTOR = 1.08f;

	private static final int CHECK_TRANSLATE_DURATION = 400;
	private static final int CHECK_TRANSLATE_DELAY = 400;

	private static final int FADE_DURATION = 100;
	private static final int FADE_IN_DURATION = 400;

	private static final int WHOOSH_SOUND_DELAY = 100;
	private static final int BUBBLE_RISE_MIN_DURATION = 900;
	private static final int BUBBLE_RISE_MAX_DURATION = 1300;
	private static final float BUBBLE_RISE_DECCEL_FACTOR = 3.0f;

	private static final int CONTENT_FADE_IN_OFFSET = 800;

	private static final int BALL_SHRINK_DURATION = 400;

	private static final int BUBBLE_MIN_IN_SECTION = 12;
	private static final int BUBBLE_MAX_IN_SECTION = 16;

	private static final int BUBBLE_MIN_SIZE = 5;
	private static final int BUBBLE_MAX_SIZE = 20;

	private static final int BUBBLE_MIN_CENTER_Y = 0;
	private static final int BUBBLE_MAX_CENTER_Y = 75;

	private static final int BUBBLE_LEFT_MIN_CENTER_DELTA_X = 0;
	private static final int BUBBLE_RIGHT_MIN_CENTER_DELTA_X = 200;

	private static final int BUBBLE_MAX_CENTER_DELTA_X = 100;

	private static final int BUBBLE_RISE_DISTANCE_OFFSET = 290;

	private static final double BUBBLE_FLOAT_MIN_SPEED = .01;
	private static final double BUBBLE_FLOAT_MAX_SPEED = .018;

	public interface IScanAnimationControllerCallback {
		public void onCheckmarkAnimationStarted();
		public void onScanAnimationFinished();
		public void onSeeMoreScansTapped();
	}

	public static final String SEE_MORE_SCANS_URL_KEY = "SEE_MORE_SCANS_URL_KEY";
	public static final String SCAN_ANIMATION_SEE_MORE_SCANS_TAPPED_NOTIFICATION = "SCAN_ANIMATION_CONTROLLER_SEE_MORE_SCANS_TAPPED_NOTIFCATION";

	private ArrayList<View> bubbleViews;
	private HashMap<Integer, TranslateAnimation> floatAnimations;
	private double[] bubbleFloatAngles;
	private double[] bubbleFloatSpeeds;
	private Random rand;
	private Handler handler;
	private Animation foregroundContentFadeInAnimation;
	private AnimationSet checkmarkEnterAnimation;
	private AnimationSet checkmarkExtendedAnimation;

	private SKButton seeMoreScansButton;
	private boolean enteredExtendedAnimation;

	private Context context;
	private SoundManager soundManager;
	private NotificationCenter notificationCenter;
	private RelativeLayout overlayView;
	private OverlaySpec overlaySpec;
	private IScanAnimationControllerCallback callback;

	/**
	 * True only when there is a points response with coinsDeltaType 3 and showFirstScanAnimation
	 * is set; a null coinsDeltaType throws on intValue().
	 */
	public static boolean willEnterExtendedScanAnimation(OverlaySpec overlaySpec) {
		return overlaySpec.pointsResponse != null &&
			   overlaySpec.pointsResponse.coinsDeltaType.intValue() == 3 &&
			   TypeUtils.isTrue(overlaySpec.showFirstScanAnimation);
	}

	/**
	 * Constructor
	 * @param context: android context
	 * @param soundManager: ref to SoundManager
	 * @param overlayView: ref to the main overlay View
	 * @param callback: reference to a callback owner to notify of lifecycle events
	 */
	public ScanAnimationController(Context context, SoundManager soundManager, RelativeLayout overlayView, OverlaySpec overlaySpec, IScanAnimationControllerCallback callback, NotificationCenter notificationCenter) {
		this.context = context;
		this.soundManager = soundManager;
		this.overlayView = overlayView;
		this.overlaySpec = overlaySpec;
		this.callback = callback;
		this.notificationCenter = notificationCenter;
		this.bubbleViews = new ArrayList<View>();
		this.floatAnimations = new HashMap<Integer, TranslateAnimation>();
		this.rand = new Random();
		this.handler = new Handler();
	}


	/**
	 * Getter for enteredExtendedAnimation
	 */
	public boolean didEnterExtendedAnimation() {
		return enteredExtendedAnimation;
	}


	/**
	 * Start the scan success view's animation
	 */
	public void startScanAnimation() {
		// The dialog check mark stays hidden until animateBubbles() shows it, once the ball has
		// reached its spot.
		animateCheckMarkIn();
		FrameLayout dialogCheckmark = (FrameLayout)overlayView.findViewById(R.id.dialog_check_mark);
		dialogCheckmark.setVisibility(View.INVISIBLE);
	}


	/**
	 * Cancelling and clearing fire onAnimationEnd, so the listeners and float map are cleared
	 * first to stop the chain. Runnables already posted to the handler are removed, so no
	 * delayed fade-in or float runs.
	 */
	public void stopScanAnimation() {
		handler.removeCallbacksAndMessages(null);
		if (checkmarkExtendedAnimation != null) {
			checkmarkExtendedAnimation.setAnimationListener(null);
			checkmarkExtendedAnimation.cancel();
		}

		if (checkmarkEnterAnimation != null) {
			checkmarkEnterAnimation.setAnimationListener(null);
			checkmarkEnterAnimation.cancel();
		}

		if (foregroundContentFadeInAnimation != null) {
			foregroundContentFadeInAnimation.setAnimationListener(null);
			foregroundContentFadeInAnimation.cancel();
		}

		floatAnimations.clear();
		Iterator<View> bubbleIt = bubbleViews.iterator();
		while (bubbleIt.hasNext()) {
			bubbleIt.next().clearAnimation();
		}
	}


	/**
	 * Animate the green check mark in the center of the balloon right after the scan finishes
	 */
	private void animateCheckMarkIn() {
		RelativeLayout checkMark = (RelativeLayout)overlayView.findViewById(R.id.check_mark);
		View ballImageInner = overlayView.findViewById(R.id.ball_image_inner);

		checkmarkEnterAnimation = (new PulseAnimationSet (CHECK_PULSE_MIN_SCALE_FACTOR,
				CHECK_PULSE_MAX_SCALE_FACTOR,
				CHECK_PULSE_MIN_SCALE_FACTOR,
				CHECK_PULSE_MAX_SCALE_FACTOR,
				CHECK_PULSE_OUT_DURATION,
				CHECK_PULSE_IN_DURATION)).getPulseAnimationSet();
		// Its end, seen in onAnimationEnd, decides between the extended animation and finishing.
		checkmarkEnterAnimation.setAnimationListener(this);
		
		AlphaAnimation ringAnimation = new AlphaAnimation(1.0f,0.0f);
		// Hides the inner ring in one millisecond, right when the pulse reaches its outer size at
		// 200 ms.
		ringAnimation.setStartOffset(CHECK_PULSE_OUT_DURATION);
		ringAnimation.setDuration(1);
		ringAnimation.setFillAfter(true);

		checkMark.startAnimation(checkmarkEnterAnimation);
		checkMark.setVisibility(View.VISIBLE);
		
		ballImageInner.startAnimation(ringAnimation);
		callback.onCheckmarkAnimationStarted();
	}


	/**
	 * The second stage of the scan animation: this fades in the dialog, copies the green
	 * circle to the correct place in the dialog, and animates the balloon and check mark out of view
	 */
	private void animateCheckmarkExtendedAnimation() {
		// Set before any view lookup, so didEnterExtendedAnimation() reports true even if a later
		// step fails.
		enteredExtendedAnimation = true;

		seeMoreScansButton = ((SKButton)(overlayView.findViewById(R.id.see_more_scans_button)));
		// The listener holds the controller only weakly, so a pending click does not keep it
		// alive.
		seeMoreScansButton.setOnClickListener(new SeeMoreScansClickListener(this));

		checkmarkExtendedAnimation = (new AnimationSet(false));


		int[] ballImageLocation = new int[2];
		int[] checkLocation = new int[2];    

		View ballImage = overlayView.findViewById(R.id.ball_image);
		View ballImageOuter = ballImage.findViewById(R.id.ball_image_outer);
		View scanDialog = overlayView.findViewById(R.id.scan_dialog);
		RelativeLayout checkMark = (RelativeLayout)overlayView.findViewById(R.id.check_mark);
		FrameLayout dialogCheckMark = (FrameLayout)overlayView.findViewById(R.id.dialog_check_mark);
		ballImage.getLocationInWindow(ballImageLocation);
		checkMark.getLocationInWindow(checkLocation);

		int dialogCheckmarkWidth = dialogCheckMark.getWidth();
		int dialogCheckmarkHeight = dialogCheckMark.getHeight();

		int dialogX = dialogCheckMark.getLeft();
		int dialogY = dialogCheckMark.getTop();


		int ballWidth = ballImage.getWidth();

		// Scale that makes the large check mark match the dialog's check mark; for example, 60 px
		// over 120 px gives 0.5.
		float actualFinalScale = ((float) dialogCheckmarkWidth)/ ((float) checkMark.getWidth());    

		ScaleAnimation shrinkCheckmark = new ScaleAnimation(1.0f, actualFinalScale, 1.0f, actualFinalScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		shrinkCheckmark.setStartOffset(CHECK_TRANSLATE_DELAY);
		shrinkCheckmark.setDuration(CHECK_TRANSLATE_DURATION);
		shrinkCheckmark.setInterpolator(new AccelerateInterpolator());



		// The X offset moves the ball's center to the dialog check mark's center. The Y offset
		// uses the check mark's window position, not the ball's. The dialog values are local to
		// their parent (getLeft/getTop), while the ball values are window positions, so the result
		// is right only when that parent sits at the window origin.
		TranslateAnimation ballAnimation = new TranslateAnimation(0, dialogX + dialogCheckmarkWidth/2.0f - (ballImageLocation[0] + ballWidth/2.0f), 0, dialogY + dialogCheckmarkHeight/2.0f - (checkLocation[1] + checkMark.getHeight()/2.0f));
		ballAnimation.setInterpolator(new AccelerateInterpolator());
		ballAnimation.setStartOffset(CHECK_TRANSLATE_DELAY);
		ballAnimation.setDuration(CHECK_TRANSLATE_DURATION);

		AlphaAnimation ballAlphaFadeAnimation = new AlphaAnimation(1.0f, 0.0f);
		ballAlphaFadeAnimation.setStartOffset(CHECK_TRANSLATE_DELAY);
		ballAlphaFadeAnimation.setDuration(FADE_DURATION);
		ballAlphaFadeAnimation.setInterpolator(new AccelerateInterpolator());
		// Fill-after keeps the outer ring invisible after its 100 ms fade, instead of springing
		// back.
		ballAlphaFadeAnimation.setFillAfter(true);

		checkmarkExtendedAnimation.addAnimation(shrinkCheckmark);
		checkmarkExtendedAnimation.addAnimation(ballAnimation);
		// Nothing is held after the move, because animateBubbles() hides the ball outright when
		// this set ends.
		checkmarkExtendedAnimation.setFillAfter(false);
		checkmarkExtendedAnimation.setAnimationListener(this);


		AlphaAnimation fadeInDialogAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeInDialogAnimation.setDuration(FADE_IN_DURATION);
		fadeInDialogAnimation.setInterpolator(new AccelerateInterpolator());
		fadeInDialogAnimation.setFillAfter(true);

		ballImage.startAnimation(checkmarkExtendedAnimation);
		ballImageOuter.startAnimation(ballAlphaFadeAnimation);
		scanDialog.startAnimation(fadeInDialogAnimation);
		scanDialog.setVisibility(View.VISIBLE);

		//Whoosh sound must be slightly delayed to account for the delay in the animation
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				soundManager.play(context, R.raw.whoosh_1);
			}
		}, WHOOSH_SOUND_DELAY);
	}


	/**
	 * Setup the animation for the bubble ascending through the dialog
	 */
	private void animateBubbles() {
		View ballImage = overlayView.findViewById(R.id.ball_image);
		View message = overlayView.findViewById(R.id.overlay_message);
		View checkmark = overlayView.findViewById(R.id.dialog_check_mark);

		// Runs once the fly-in set ends: the ball gives way to the dialog's own check mark.
		ballImage.setVisibility(View.GONE);
		message.setVisibility(View.GONE);
		checkmark.setVisibility(View.VISIBLE);

		placeBubbles();

		animateBubbleRise();

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				animateForegroundContentFadeIn();
			}
		}, CONTENT_FADE_IN_OFFSET);

		// Floating starts at 1300 ms, the longest rise, so every rise is over first; each rise
		// ends at that same point because of its start offset.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				animateBubbleFloat();
			}
		}, BUBBLE_RISE_MAX_DURATION);
	}


	/**
	 * Fade in the foreground content of the dialog
	 */
	private void animateForegroundContentFadeIn() {
		View foregoundInfo = overlayView.findViewById(R.id.foreground_content);
		AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration(FADE_IN_DURATION);
		fadeIn.setInterpolator(new AccelerateInterpolator());
		fadeIn.setFillAfter(true);
		fadeIn.setAnimationListener(this);
		foregroundContentFadeInAnimation = fadeIn;

		foregoundInfo.startAnimation(foregroundContentFadeInAnimation);
		foregoundInfo.setVisibility(View.VISIBLE);
	}


	/**
	 * Handle the see more scans tap
	 */
	private void handleSeeMoreScansTap() {
		if (overlaySpec.seeAllScansSkUrl != null) {
			HashMap<String,Object> contentMap = new HashMap<String,Object>();
			contentMap.put(SEE_MORE_SCANS_URL_KEY, overlaySpec.seeAllScansSkUrl);
			this.notificationCenter.notifyEvent(SCAN_ANIMATION_SEE_MORE_SCANS_TAPPED_NOTIFICATION, contentMap);
			callback.onSeeMoreScansTapped();
		}
	}


	/**
	 * Create the circle views that will be bubbles and place them in random positions
	 * such that some of them show up on the left side of the dialog and the rest on the right
	 */
	private void placeBubbles() {
		FrameLayout scanDialog = (FrameLayout)overlayView.findViewById(R.id.scan_dialog);

		// nextInt's bound is exclusive, so each side gets 12 to 15 bubbles, never 16.
		int numLeft = rand.nextInt(BUBBLE_MAX_IN_SECTION - BUBBLE_MIN_IN_SECTION) + BUBBLE_MIN_IN_SECTION;
		int numRight = rand.nextInt(BUBBLE_MAX_IN_SECTION - BUBBLE_MIN_IN_SECTION) + BUBBLE_MIN_IN_SECTION;       

		bubbleFloatAngles = new double[numLeft + numRight];
		bubbleFloatSpeeds = new double[numLeft + numRight];

		int offsetX = 0;

		for (int i = 0; i < numLeft + numRight; i ++) {

			// indexOnSide restarts at 0 for the right side, so both sides open with the same color
			// cycle.
			int indexOnSide = i;
			if (i == numLeft) {
				offsetX = BUBBLE_RIGHT_MIN_CENTER_DELTA_X;
			}

			if (i >= numLeft) {
				indexOnSide -= numLeft;
			}

			View curBubble = new View(context);

			// Diameter is 5 to 19 dp. The margins below subtract diameter/2, so
			// BUBBLE_MAX_CENTER_DELTA_X and BUBBLE_MAX_CENTER_Y must stay above 9 or nextInt gets
			// a bound of zero or less and throws.
			int diameter = rand.nextInt(BUBBLE_MAX_SIZE - BUBBLE_MIN_SIZE) + BUBBLE_MIN_SIZE;

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameConfigurator.pixelDimension(diameter, curBubble), FrameConfigurator.pixelDimension(diameter, curBubble), Gravity.TOP|Gravity.LEFT);
			// Left bubbles start 0 to about 100 dp from the dialog edge; right ones are shifted
			// 200 dp.
			lp.leftMargin = FrameConfigurator.pixelDimension(rand.nextInt(BUBBLE_MAX_CENTER_DELTA_X - diameter/2) + offsetX, curBubble);
			lp.topMargin = FrameConfigurator.pixelDimension(rand.nextInt(BUBBLE_MAX_CENTER_Y - diameter/2) + BUBBLE_MIN_CENTER_Y, curBubble);
			curBubble.setLayoutParams(lp);

			ShapeDrawable bubbleShape = new ShapeDrawable(new OvalShape());
			bubbleShape.getPaint().setColor(getRandBubbleColorForInt(indexOnSide));
			curBubble.setBackgroundDrawable(bubbleShape);
			// Bubbles stay hidden until animateBubbleRise() starts them.
			curBubble.setVisibility(View.GONE);

			bubbleViews.add(curBubble);
			scanDialog.addView(curBubble);

			// Starting direction in radians, in 0 to 2π. Speed is in px per ms, used as distance /
			// speed to get the float duration.
			bubbleFloatAngles[i] = rand.nextFloat() * 2 * Math.PI;
			bubbleFloatSpeeds[i] = BUBBLE_FLOAT_MIN_SPEED + rand.nextDouble() * (BUBBLE_FLOAT_MAX_SPEED - BUBBLE_FLOAT_MIN_SPEED);
		}
	}



	/**
	 * Returns a bubble color for the given index: the first eight on a side cycle
	 * through the four colors, the rest get a random one
	 */
	private int getRandBubbleColorForInt(int indexOnSide) {
		int randColorNum;      

		if (indexOnSide < 8) {
			randColorNum = indexOnSide%4;
		} else {
			randColorNum = rand.nextInt(4);
		}

		int bubbleColor;

		switch (randColorNum) {
		case 0:
			bubbleColor = Color.argb(204, 255, 190, 60);
			break;
		case 1:
			bubbleColor = Color.argb(204, 70, 235, 235);
			break;
		case 2:
			bubbleColor = Color.argb(204, 255, 90, 100);
			break;
		case 3:
			bubbleColor = Color.argb(204, 150, 55, 160);
			break;
		default:
			bubbleColor = Color.rgb(0, 0, 0);
		}

		return bubbleColor;
	}


	/**
	 * Animate the bubbles going from the middle of the dialog to the top
	 */
	private void animateBubbleRise() {
		Iterator<View> bubbleIter = bubbleViews.iterator();

		while (bubbleIter.hasNext()) {
			View curBubble = bubbleIter.next();

			TranslateAnimation bubbleRiseAni = new TranslateAnimation(0.0f, 0.0f,
					FrameConfigurator.pixelDimension(BUBBLE_RISE_DISTANCE_OFFSET, curBubble), 0.0f);

			int duration = rand.nextInt(BUBBLE_RISE_MAX_DURATION - BUBBLE_RISE_MIN_DURATION) + BUBBLE_RISE_MIN_DURATION;

			// The offset plus the duration is always 1300 ms, so all bubbles arrive together. For
			// example, a 1000 ms rise starts after 300 ms.
			bubbleRiseAni.setStartOffset(BUBBLE_RISE_MAX_DURATION - duration);
			bubbleRiseAni.setDuration(duration);
			bubbleRiseAni.setInterpolator(new DecelerateInterpolator(BUBBLE_RISE_DECCEL_FACTOR));

			curBubble.startAnimation(bubbleRiseAni);
			curBubble.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Animate each of the bubbles in the dialog individually after the animation ends
	 */
	private void animateBubbleFloat() {
		for (int i = 0; i < bubbleViews.size(); i ++) {
			animateFloat(i);
		}
	}


	/**
	 * Figure out some point within the dialog to move the bubble to and animate its movement to that point
	 */
	private void animateFloat(int index) {

		View bubble = bubbleViews.get(index);

		double minX = 0;
		// The float area is 300 dp wide and 75 dp tall, in pixels.
		double maxX = FrameConfigurator.pixelDimension(300, bubble);
		double minY = 0;
		double maxY = FrameConfigurator.pixelDimension(BUBBLE_MAX_CENTER_Y, bubble);

		FrameLayout.LayoutParams bubbleMarginParams = (FrameLayout.LayoutParams)bubble.getLayoutParams();

		//Method begins by determining if the bubble is hitting the sides of the dialog
		boolean hitLeftWall = bubbleMarginParams.leftMargin < minX - bubbleMarginParams.width / 2 + 1;
		boolean hitRightWall = bubbleMarginParams.leftMargin > maxX - bubbleMarginParams.width / 2 - 1;
		boolean hitTopWall = bubbleMarginParams.topMargin < minY - bubbleMarginParams.height / 2 + 1;
		boolean hitBottomWall = bubbleMarginParams.topMargin > maxY - bubbleMarginParams.height / 2 - 1;

		//If it's hitting a side, it calculates the new angle it should go at by getting the reflection across the wall tangent
		if (hitLeftWall || hitRightWall) {
			if (hitLeftWall) {
				// Clamps the bubble back onto the wall, so a rounding overshoot does not trigger
				// the bounce again on the next step.
				bubbleMarginParams.leftMargin = (int)(minX - bubbleMarginParams.width/2);
			} else {
				bubbleMarginParams.leftMargin = (int)(maxX - bubbleMarginParams.width/2);
			}
			// Bouncing off a vertical wall mirrors the angle across the vertical: θ becomes π − θ.
			bubbleFloatAngles[index] = (float) Math.PI - bubbleFloatAngles[index];
		}

		if (hitTopWall || hitBottomWall) {
			if (hitTopWall) {
				bubbleMarginParams.topMargin = (int)(minY - bubbleMarginParams.height/2);
			} else {
				bubbleMarginParams.topMargin = (int)(maxY - bubbleMarginParams.height/2);
			}
			// Bouncing off a horizontal wall flips the vertical part: θ becomes 2π − θ. After both
			// bounces, θ is brought back into 0 to 2π.
			bubbleFloatAngles[index] = 2 * Math.PI - bubbleFloatAngles[index];
		}

		if (bubbleFloatAngles[index] < 0) {
			bubbleFloatAngles[index] += 2 * Math.PI;
		}

		//Method draws a line from the bubble to the nearest wall with the bubble's current trajectory and finds which bounds it will hit first
		//No need to account for edge case of hitting corner because it can't hit first side that it hits

		double angle = bubbleFloatAngles[index];
		double speed = bubbleFloatSpeeds[index];

		double tanBubbleAngle = Math.tan(angle);
		double bubbleX = bubbleMarginParams.leftMargin + bubbleMarginParams.width / 2;
		double bubbleY = bubbleMarginParams.topMargin + bubbleMarginParams.height / 2;
		double deltaX, deltaY;

		//Left: add 1 pixel in dirx at end so it hits actual wall
		//Right: subtract
		if (angle < Math.PI / 2) {
			deltaX = bubbleY / tanBubbleAngle + 1;
			deltaY = (bubbleX - maxX) * tanBubbleAngle - 1;
		} else if (angle < Math.PI) {
			deltaX = bubbleY / tanBubbleAngle - 1;
			deltaY = bubbleX * tanBubbleAngle - 1;
		} else if (angle < 3 * Math.PI / 2) {
			deltaX = (bubbleY - maxY) / tanBubbleAngle - 1;
			deltaY = bubbleX * tanBubbleAngle + 1;
		} else {
			deltaX = (bubbleY - maxY) / tanBubbleAngle + 1;
			deltaY = (bubbleX - maxX) * tanBubbleAngle + 1;
		}

		//Check that the coordinates of the line from the bubble to the wall it will recluse with is within the bounds of that wall
		//It wouldn't encounter the wall if it didn't.
		if (bubbleMarginParams.leftMargin + deltaX < minX - bubbleMarginParams.width / 2) {
			deltaX = -bubbleX;
		} else if (bubbleMarginParams.leftMargin + deltaX > maxX - bubbleMarginParams.width / 2) {
			deltaX = maxX - bubbleX;
		} else if (bubbleMarginParams.topMargin + deltaY < minY - bubbleMarginParams.height / 2) {
			deltaY = -bubbleY;
		} else {
			deltaY = maxY - bubbleY;
		}

		//Using the deltas found above, figure out how far it has to go to the wall and calculate the time
		//It should take to go there as speed * time must equal distance of float vector
		TranslateAnimation translate = new TranslateAnimation((float)-deltaX, 0, (float)-deltaY, 0);

		double distToFloat = Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2));
		// Duration is distance / speed; for example, 150 px at 0.015 px/ms takes 10000 ms.
		int animDuration = (int)(distToFloat / speed);

		translate.setDuration(animDuration);
		translate.setInterpolator(new LinearInterpolator());
		// When this ends, onAnimationEnd finds its index in floatAnimations and starts the next
		// leg, so bubbles float until stopped.
		translate.setAnimationListener(this);
		translate.setFillAfter(true);

		//Set end position of the bubble (absolute) and the animate
		bubbleMarginParams.leftMargin += deltaX;
		bubbleMarginParams.topMargin += deltaY;
		bubble.setLayoutParams(bubbleMarginParams);
		bubble.startAnimation(translate);
		// Replaces the entry for this index, so the lookup always matches the latest leg.
		floatAnimations.put(index, translate);
	}


	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == checkmarkEnterAnimation) {
			if (TypeUtils.isTrue(overlaySpec.showFirstScanAnimation)) {
				animateCheckmarkExtendedAnimation();	
			} else {
				callback.onScanAnimationFinished();
			}
		} else if (animation == checkmarkExtendedAnimation) {
			animateBubbles();
		} else if (animation == foregroundContentFadeInAnimation) {
			callback.onScanAnimationFinished();
		} else { //bubble animation
			int matchingIndex = -1;
			// The keys are the bubble indexes 0..n-1, so looping up to size() covers every bubble.
			for (int i = 0; i < floatAnimations.size(); i ++) {
				if (floatAnimations.get(i) == animation) {
					matchingIndex = i;
					break;
				}
			}

			if (matchingIndex >= 0) {
				animation.cancel();
				animateFloat(matchingIndex);
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}
	@Override
	public void onAnimationStart(Animation animation) {}


	private static class SeeMoreScansClickListener implements View.OnClickListener {

		WeakReference<ScanAnimationController> scanAnimationControllerRef;

		public SeeMoreScansClickListener(ScanAnimationController screen) {
			this.scanAnimationControllerRef = new WeakReference<ScanAnimationController>(screen);
		}

		@Override
		public void onClick(View v) {
			if (scanAnimationControllerRef.get() != null) {
				scanAnimationControllerRef.get().handleSeeMoreScansTap();
			}
		}
	}
}
