/*
 * Shows a kicks-pending dialog whose title and body come from the spec. It offers two buttons: one
 * opens a details screen with an animate flag, and the other closes the overlay. Every animation
 * needs measured view widths, so createView registers a global-layout listener, and the first
 * layout pass starts the scene: leapfrogging palm trees, a looping helicopter, drifting clouds, a
 * bouncing cart and a speed bump sliding along a tilted hill. The cart's collision set is kept in
 * a field so the speed bump's repeat listener can restart it. dismiss uses palmTreesStopped and
 * helicopterAnimator to break the two self-restarting loops.
 */
package com.melmetro.app.overlays;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.activities.DetailsActivity;
import com.melmetro.app.activities.PageIdentifierV2;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.drawables.RoundedImageDrawable;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.mivaNia.MivaNiaScreen;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.FrameConfigurator;

import java.util.HashMap;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;

/**
 * In-app overlay telling the user that kicks are on the way, with an animated scene
 */
public class KicksOnTheWayOverlay extends SKOverlay implements ViewTreeObserver.OnGlobalLayoutListener {
	
	/**
	 * Root view returned by super.createView; every findViewById here and getView go through it.
	 */
	private View mainView;
	private URLDispatcher urlDispatcher;
	
	/**
	 * The two palm tree strips swap roles each cycle: one slides out to the left while the other
	 * slides in from the right.
	 */
	private View palmTrees1;
	private View palmTrees2;
	/**
	 * Set only in dismiss; the palm tree end listener checks it before starting another cycle.
	 */
	private boolean palmTreesStopped;

	@Override
	public void init(ScreenGlobals sg, OverlaySpec spec) {
		super.init(sg, spec);
		this.urlDispatcher = sg.urlDispatcherFactory.dispatcher();
	}

	@Override
	public View createView(Context context) {
		// inflate the views
		this.mainView = super.createView(context);
		
		// get the views
		palmTrees1 = mainView.findViewById(R.id.palm_trees_1);
		palmTrees2 = mainView.findViewById(R.id.palm_trees_2);
		
		((TextView) mainView.findViewById(R.id.message_title)).setText(spec.title);
		((TextView) mainView.findViewById(R.id.message_body)).setText(spec.message);

		// wire up navigate to kicks center behavior
		mainView.findViewById(R.id.go_to_kicks_center_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag travels as the string "true" inside the page identifier's params.
				// Navigation is requested before dismiss, so the overlay closes after the new
				// screen is asked for.
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("SHOULD_ANIMATE_KICKS_ACTIVITY", String.valueOf(true));
				PageIdentifierV2 pageIdentifierv2 = new PageIdentifierV2(DetailsActivity.class, MivaNiaScreen.class, params);
				getBaseActivity().goToScreenForPageIdentifierV2(pageIdentifierv2);
				dismiss();
			}
		});
		
		mainView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// start the animations upon the first global layout call
		ViewTreeObserver treeObserver = mainView.getViewTreeObserver();
		// Registered before layout because widths read with getWidth are 0 until the view is
		// measured; onGlobalLayout then starts the animations.
		treeObserver.addOnGlobalLayoutListener(this);
		
		return mainView;
	}
	
	@Override
	protected int getResId() {
		return R.layout.pending_kicks_overlay;
	}
	
	@Override
	public View getView() {
		return mainView;
	}
	
	@Override
	protected int getOverlayTheme() {
		return R.style.Theme_Overlay;
	}
	
	/**
	 * Stops palm tree animations on dismiss of the overlay
	 */
	@Override
	public void dismiss() {
		// Animations are cleared after super.dismiss(); the palm trees re-arm themselves on every
		// end, and clearing ends them too, so the flag stops the loop first.
		super.dismiss();
		palmTreesStopped = true;
		palmTrees2.clearAnimation();
		palmTrees1.clearAnimation();
		// Null until the first layout starts the helicopter, so dismissing earlier skips this.
		// Listeners are removed before cancel because cancelling reports onAnimationEnd, which
		// would otherwise start the set again.
		if (helicopterAnimator != null) {
			helicopterAnimator.removeAllListeners();
			helicopterAnimator.cancel();
		}
	}
	
	@Override
	protected Map<String, String> getOverlayKeyFields() {
		// Sized for the single optional key. When overlayFlowType is null the map stays empty; a
		// flow type of 3 gives "overlay_flow_type" -> "3".
		Map<String, String> keyFields = new HashMap<String, String>(1);
		if (spec.overlayFlowType != null) {
			keyFields.put("overlay_flow_type", Integer.toString(spec.overlayFlowType.intValue()));
		}
		return keyFields;
	}
	
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Animation
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	// the width of the background hill in dp, used to place the speed bump on the hill
	private static final int HILL_BACKGROUND_1X_DP_WIDTH = 400;
	/**
	 * Used both as the speed bump's rotation and as the slope whose tangent gives the hill's rise.
	 */
	private static final int HILL_ANGLE_DEGREES = 5;
	private static final int PALM_TREE_ANIMATION_DURATION = 4000;
	private static final int BACKGROUND_IMAGE_CORNER_RADIUS_DP = 5;
	
	private static final int HELICOPTER_ANIMATION_DURATION = 8000;
	/**
	 * The helicopter pauses at two thirds of the dialog width, so a 900 px dialog puts the pause
	 * at x = 600.
	 */
	private static final float HELICOPTER_PAUSE_DISTANCE_FACTOR = 2f / 3;
	/**
	 * 8000 * .25 = 2000 ms decelerating into the pause, leaving 6000 ms to accelerate away.
	 */
	private static final float HELICOPTER_PAUSE_DURATION_FACTOR = .25f;
	
	private static final int CLOUDS_ANIMATION_DURATION = 20000;
	
	/**
	 * The bounce lifts the cart by 2.5% of its own height, 150 ms up and 150 ms back down.
	 */
	private static final float SHOPPING_CART_BOUNCE_HEIGHT_SCALE = .025f;
	private static final int SHOPPING_CART_BOUNCE_DURATION = 150;
	/**
	 * Both spans are fractions of the cart width: the overhang moves the collision point left from
	 * the cart's right edge, and the wheel span sets how long the collision lasts.
	 */
	private static final double SHOPPING_CART_CART_OVERHANG_SPAN = 0.21739130434782608;
	private static final double SHOPPING_CART_FRONT_TO_BACK_WHEEL_SPAN = .6086956521739131;
	private static final int SHOPPING_CART_COLLISION_ANGLE = 13;
	
	/**
	 * Serves as the duration of one bump crossing and as the start delay of both the bump and the
	 * cart's collision set.
	 */
	private static final int SPEED_BUMP_ANIMATION_DURATION = 2000;
	
	// flipped to true upon first onGlobalLayout, so the animations are started only once
	private boolean firstLayoutReceived;

	/**
	 * Runs on every layout pass, but the flag lets the animations start only once.
	 * animateShoppingCart runs before animateSpeedBump so the collision set exists before the
	 * bump's repeat listener uses it.
	 */
	@Override
	public void onGlobalLayout() {
		// if this is the first onGlobalLayout received, start the animations
		if (!firstLayoutReceived) {
			roundBackgroundImageTopCorners();
			this.animatePalmTrees(palmTrees1, palmTrees2);
			animateHelicopter();
			animateClouds();
			animateShoppingCart();
			animateSpeedBump();
			firstLayoutReceived = true;
		}
	}
	
	private void roundBackgroundImageTopCorners() {
		Bitmap backgroundBitmap = BitmapFactory.decodeResource(mainView.getResources(), R.drawable.pending_kicks_background);
		View dialogContent = mainView.findViewById(R.id.dialog_content);
		// Crops a strip as wide as the dialog from the horizontal centre of the bitmap: a 1200 px
		// bitmap with an 800 px dialog starts at x = 200. createBitmap rejects a region outside
		// the source, so the dialog must not be wider than the decoded image.
		Bitmap resizedBitmap = Bitmap.createBitmap(backgroundBitmap, backgroundBitmap.getWidth() / 2 - dialogContent.getWidth() / 2, 0, dialogContent.getWidth(), backgroundBitmap.getHeight());
		RoundedImageDrawable roundedBackgroundImage = new RoundedImageDrawable(resizedBitmap, resizedBitmap.getWidth(), resizedBitmap.getHeight(), FrameConfigurator.pixelDimension(BACKGROUND_IMAGE_CORNER_RADIUS_DP, dialogContent), RoundedImageDrawable.RoundedImageDrawableType.ROUND_TOP_CORNERS);
		ImageView background = (ImageView) mainView.findViewById(R.id.kicks_cart_background);
		background.setImageDrawable(roundedBackgroundImage);
	}
	
	/**
	 * The first view moves from 0 to minus its own width while the second moves from its own width
	 * to 0, both linear over 4000 ms. Only the first view's end listener re-arms the loop, passing
	 * the views in swapped order.
	 */
	private void animatePalmTrees(final View palmTrees1, final View palmTrees2) {
		// setup first animation
		TranslateAnimation movePalmTrees1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		movePalmTrees1.setDuration(PALM_TREE_ANIMATION_DURATION);
		movePalmTrees1.setInterpolator(new LinearInterpolator());
		// when it ends, switch the animations
		movePalmTrees1.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) { }
			
			@Override
			public void onAnimationRepeat(Animation animation) { }
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// setup the opposite animation
				if (!palmTreesStopped) {
					animatePalmTrees(palmTrees2, palmTrees1);
				}
			}
		});
		
		// setup second animation
		TranslateAnimation movePalmTrees2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		movePalmTrees2.setDuration(PALM_TREE_ANIMATION_DURATION);
		movePalmTrees2.setInterpolator(new LinearInterpolator());
		
		// start the first animations
		palmTrees1.startAnimation(movePalmTrees1);
		palmTrees2.startAnimation(movePalmTrees2);
	}
	
	private AnimatorSet helicopterAnimator;
	
	/**
	 * Animates x from the dialog's right edge to the pause point, then off the left edge. With a
	 * 900 px dialog and a 120 px helicopter, that is 900 to 600 in 2000 ms, then 600 to -120 in
	 * 6000 ms.
	 */
	private void animateHelicopter() {
		final View helicopter = mainView.findViewById(R.id.helicopter);
		float startX = mainView.findViewById(R.id.dialog_content).getWidth();
		float pauseX = startX * HELICOPTER_PAUSE_DISTANCE_FACTOR;
		float endX = -helicopter.getWidth();
		long decelerateDuration = (long) (HELICOPTER_ANIMATION_DURATION * HELICOPTER_PAUSE_DURATION_FACTOR);
		long accelerateDuration = HELICOPTER_ANIMATION_DURATION - decelerateDuration;
		
		
		ValueAnimator decelerate = ObjectAnimator.ofFloat(helicopter, "x", startX, pauseX);
		decelerate.setDuration(decelerateDuration);
		decelerate.setInterpolator(new DecelerateInterpolator());
		
		ValueAnimator accelerate = ObjectAnimator.ofFloat(helicopter, "x", pauseX, endX);
		accelerate.setDuration(accelerateDuration);
		accelerate.setInterpolator(new AccelerateInterpolator());
		
		final AnimatorSet moveHelicopter = new AnimatorSet();
		// Stored so dismiss can detach the restart listener and cancel the set.
		helicopterAnimator = moveHelicopter;
		// Sequences the two moves, so the accelerating leg starts only after the decelerating one.
		moveHelicopter.play(accelerate).after(decelerate);
		// this is the equivalent of setRepeatCount(-1)
		moveHelicopter.addListener(new AnimatorListenerAdapter() {
			
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				moveHelicopter.start();
			}
		});
		moveHelicopter.start();
	}
	
	private void animateClouds() {
		View clouds = mainView.findViewById(R.id.clouds);
		float fromXDelta = mainView.findViewById(R.id.dialog_content).getWidth();
		float toXDelta = -clouds.getWidth();
		
		// The deltas are absolute pixels, running from the dialog's right edge to fully off the
		// left. The clouds loop forever every 20000 ms.
		TranslateAnimation moveClouds = new TranslateAnimation(Animation.ABSOLUTE, fromXDelta, Animation.ABSOLUTE, toXDelta, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
		moveClouds.setDuration(CLOUDS_ANIMATION_DURATION);
		moveClouds.setInterpolator(new LinearInterpolator());
		moveClouds.setRepeatCount(Animation.INFINITE);
		clouds.startAnimation(moveClouds);
	}
	
	private AnimationSet shoppingCartCollisionAnimation;
	
	private void animateShoppingCart() {
		final View shoppingCart = mainView.findViewById(R.id.shopping_cart);
		// first animation is a bouncing on the terrain
		TranslateAnimation moveShoppingCartUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -SHOPPING_CART_BOUNCE_HEIGHT_SCALE);
		moveShoppingCartUp.setDuration(SHOPPING_CART_BOUNCE_DURATION);
		moveShoppingCartUp.setRepeatMode(Animation.REVERSE);
		moveShoppingCartUp.setRepeatCount(Animation.INFINITE);
		moveShoppingCartUp.setInterpolator(new LinearInterpolator());
		
		View speedBump = mainView.findViewById(R.id.speed_bump);
		int dialogWidth = mainView.findViewById(R.id.dialog_content).getWidth();
		int shoppingCartWidth = shoppingCart.getWidth();
		int speedBumpWidth = speedBump.getWidth();
		
		// Speed in px per ms of the speed bump, which covers dialogWidth + bumpWidth in 2000 ms. A
		// 800 px dialog and a 100 px bump give 900 / 2000 = 0.45.
		double bumpSpeed = (speedBump.getWidth() + dialogWidth) / (double)SPEED_BUMP_ANIMATION_DURATION;
		// The integer halves truncate. A 230 px cart in that dialog gives 400 + 115 - 230 * 0.217
		// = 465.
		double shoppingCartAndBumpCollisionPoint = dialogWidth / 2 + shoppingCartWidth / 2 - shoppingCartWidth * SHOPPING_CART_CART_OVERHANG_SPAN;
		double distanceOfBumpToCollision = dialogWidth - shoppingCartAndBumpCollisionPoint;
		// The bump starts at the dialog's right edge, so it travels 800 - 465 = 335 px, and 335 /
		// 0.45 puts the collision about 744 ms into each crossing.
		long timeOfCollision = (long) (1 / bumpSpeed * distanceOfBumpToCollision);
		
		// The time the bump takes to pass under both wheels: (230 * 0.6087 + 100) / 0.45 = 240 /
		// 0.45, about 533 ms.
		double collisionLength = (shoppingCartWidth * SHOPPING_CART_FRONT_TO_BACK_WHEEL_SPAN + speedBumpWidth) * (1 / bumpSpeed);
		
		shoppingCartCollisionAnimation = getSpeedBumpCollisionAnimation(collisionLength, timeOfCollision);
		
		// set up cart bouncing on terrain and hitting speed bumps
		AnimationSet set = new AnimationSet(true);
		set.setInterpolator(new LinearInterpolator());
		set.addAnimation(moveShoppingCartUp);
		set.addAnimation(shoppingCartCollisionAnimation);
		shoppingCart.startAnimation(set);
	}
	
	private AnimationSet getSpeedBumpCollisionAnimation(double collisionLength, long timeOfCollision) {
		View shoppingCart = mainView.findViewById(R.id.shopping_cart);
		// The collision is split into four equal quarters; 533 ms gives 133 ms each.
		int durationPerRotation = (int)(collisionLength / 4);
		// Pivots are absolute pixels. The first pair tilts by -13 and then +13 degrees about the
		// bottom-left corner; the second pair tilts by +13 and then -13 degrees about the
		// bottom-right corner. Each quarter is offset to start when the previous one ends.
		RotateAnimation rotateUp = new RotateAnimation(0, -SHOPPING_CART_COLLISION_ANGLE, 0, shoppingCart.getHeight());
		rotateUp.setDuration(durationPerRotation);
		rotateUp.setStartOffset(timeOfCollision);
		
		RotateAnimation rotateDown = new RotateAnimation(0, SHOPPING_CART_COLLISION_ANGLE, 0, shoppingCart.getHeight());
		rotateDown.setDuration(durationPerRotation);
		rotateDown.setStartOffset(durationPerRotation + timeOfCollision);
		
		RotateAnimation rotateBackUp = new RotateAnimation(0, SHOPPING_CART_COLLISION_ANGLE, shoppingCart.getWidth(), shoppingCart.getHeight());
		rotateBackUp.setDuration(durationPerRotation);
		rotateBackUp.setStartOffset(durationPerRotation * 2 + timeOfCollision);
		
		RotateAnimation rotateBackDown = new RotateAnimation(0, -SHOPPING_CART_COLLISION_ANGLE, shoppingCart.getWidth(), shoppingCart.getHeight());
		rotateBackDown.setDuration(durationPerRotation);
		rotateBackDown.setStartOffset(durationPerRotation * 3 + timeOfCollision);
		
		AnimationSet collisionSet = new AnimationSet(true);
		collisionSet.addAnimation(rotateUp);
		collisionSet.addAnimation(rotateDown);
		collisionSet.addAnimation(rotateBackUp);
		collisionSet.addAnimation(rotateBackDown);
		collisionSet.setInterpolator(new LinearInterpolator());
		
		// matches the start offset of the speed bump animation
		collisionSet.setStartOffset(SPEED_BUMP_ANIMATION_DURATION);
		return collisionSet;
	}
	
	private void animateSpeedBump() {
		// setup the rotation and pivot points
		View speedBump = mainView.findViewById(R.id.speed_bump);
		// Pivoting on the bottom-left corner lets the bump tilt by the hill angle while its base
		// stays put.
		speedBump.setPivotX(0);
		speedBump.setPivotY(speedBump.getHeight());
		speedBump.setRotation(HILL_ANGLE_DEGREES);		
		View kicksCartBackground = mainView.findViewById(R.id.kicks_cart_background);
		
		int hillBackgroundPx = FrameConfigurator.pixelDimension(HILL_BACKGROUND_1X_DP_WIDTH, speedBump);
		int dialogWidth = mainView.findViewById(R.id.dialog_content).getWidth();
		
		float speedBumpHeight = speedBump.getHeight();
		// The hill image is centred and wider than the dialog, so half the excess lies beyond each
		// edge: a 1200 px hill with an 800 px dialog gives 200.
		int xStartingDistance = (hillBackgroundPx - dialogWidth) / 2;
		// use tangent to approximate the distance between the top of the hill and the bottom of the hills (on screen boundaries)
		double hillAngleRadians = Math.toRadians(HILL_ANGLE_DEGREES);
		// tan(5°) is about 0.0875, so 200 px gives a rise of about 17.5 px.
		double yStartHeight = Math.tan(hillAngleRadians) * xStartingDistance;
		
		// speedbump is rotated too!
		double additionalRotationHeight = Math.tan(hillAngleRadians) * speedBump.getWidth();
		
		// The bump's top starts at the background height minus the hill rise and its own height,
		// lowered by the extra height its rotation adds.
		float fromYDelta = (float) (kicksCartBackground.getHeight() - yStartHeight - speedBumpHeight + additionalRotationHeight);
		
		// The bump ends past the left edge: 200 + 800 + 100 = 1100 px, a rise of about 96 px.
		int xEndingDistance = xStartingDistance + dialogWidth + speedBump.getWidth();
		double yEndHeight = Math.tan(hillAngleRadians) * xEndingDistance;
		// set the from to be the start and end to be on the hill's up rotation 
		float toYDelta = (float) (kicksCartBackground.getHeight() - yEndHeight - speedBumpHeight + additionalRotationHeight);
		
		// move the speed bump from right to left, following the hill
		TranslateAnimation moveSpeedBump = new TranslateAnimation(Animation.ABSOLUTE, dialogWidth, Animation.ABSOLUTE, -speedBump.getWidth(), Animation.ABSOLUTE, fromYDelta, Animation.ABSOLUTE, toYDelta);
		moveSpeedBump.setDuration(SPEED_BUMP_ANIMATION_DURATION);
		moveSpeedBump.setInterpolator(new LinearInterpolator());
		moveSpeedBump.setRepeatCount(Animation.INFINITE);
		// The start offset delays only the first run; later repeats follow each other directly.
		moveSpeedBump.setStartOffset(SPEED_BUMP_ANIMATION_DURATION);
		moveSpeedBump.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) { }
			
			// Called on each new crossing, so the cart rotates again for every bump.
			@Override
			public void onAnimationRepeat(Animation animation) {
				// restart the cart's collision for each new speed bump
				shoppingCartCollisionAnimation.start();
			}
			
			@Override
			public void onAnimationEnd(Animation animation) { }
		});
		speedBump.startAnimation(moveSpeedBump);
	}
}
