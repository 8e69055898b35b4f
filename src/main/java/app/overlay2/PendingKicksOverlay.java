package app.overlay2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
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

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.R;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.activities.ScreenLink;
import com.melmetro.app.activities.home.HomeActivity;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.drawables.RoundedImageDrawable;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.store.storerefactor.NearbyStoresScreen;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.widget.SKButton;
import analytics.EventData;
import app.overlay6.AbstractOverlay;

import java.util.HashMap;

@Instrumented
public class PendingKicksOverlay extends AbstractOverlay implements ViewTreeObserver.OnGlobalLayoutListener {

    public DeepLinkRouter urlOpener;
    public boolean laidOut;
    public AnimationSet cartAnimation;
    public View contentView;
    public View palmTrees1;
    public View palmTrees2;
    private boolean treesStopped;

    // constants for number conversion/magic numbers
    public static final double COLLISION_RATIO = 0.21739130434782608;
    public static final double COLLISION_OFFSET_RATIO = 0.6086956521739131;
    public static final int NO_OVERLAY_TYPE = 8743;

    // constants for palm trees animation
    public static final int TREES_DURATION_MS = 4000;

    // constants for helicopter animation
    public static final int HELICOPTER_DURATION_MS = 8 * 1000;
    public static final float HELICOPTER_MIDPOINT_RATIO = 2.f/3;
    public static final float HELICOPTER_FADE_RATIO = 1.f/4;

    // constants for clouds animation
    public static final int CLOUDS_LOOP_MS = 20 * 1000;

    // constants for cart animation
    public static final int CART_BUMP_DURATION_MS = 150;

    // constants for the layout parameters
    public static final int BUMP_LAYOUT_DP = 5;
    public static final int SPEED_BUMP_DELAY_MS = 2000;
    public static final int CLOUDS_DURATION_MS = 400;
    public static final int ROTATION_DEGREES = 13;
    public static final float CART_BUMP_SCALE = .025f;
    public static final int BUMP_RADIUS_DP = 5;

    @Override
    public void initialize(ScreenGlobals screenGlobals, OverlaySpec spec) {
        super.initialize(screenGlobals, spec);

        this.urlOpener = screenGlobals.urlHandler.createRouter();
    }

    private void onMivaNiaClick(View v) {
        // Only a present overlay type other than NO_OVERLAY_TYPE opens the nearby stores screen.
        // The overlay is dismissed in every case.
        if (spec != null && spec.pelmedorOverlayType != null &&
            spec.pelmedorOverlayType != NO_OVERLAY_TYPE)
        {
            ScreenLink link = new ScreenLink(HomeActivity.class, NearbyStoresScreen.class, new HashMap<String, String>());
            BaseActivity activity = getActivity();
            if (activity != null) {
                activity.navigateTo(link);
            }
        }

        dismiss();
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    @Override
    public View buildView() {
        return contentView;
    }

    @Override
    public int getThemeResId() {
        return R.style.Theme_Overlay;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.pending_kicks_overlay;
    }

    /**
     * Animates the clouds image across the screen.
     */
    public final void animateClouds() {
        View clouds = contentView.findViewById(R.id.clouds);
        float containerWidth = contentView.findViewById(R.id.dialog_content).getWidth();

        Animation cloudsAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, containerWidth,
                Animation.ABSOLUTE, -clouds.getWidth(),
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        cloudsAnimation.setDuration(CLOUDS_LOOP_MS);
        cloudsAnimation.setInterpolator(new LinearInterpolator());
        cloudsAnimation.setRepeatCount(Animation.INFINITE);

        clouds.startAnimation(cloudsAnimation);
    }

    /**
     * Animates the helicopter image across the screen, slowing down at two thirds of the width
     * before accelerating off the left edge, and repeats while the helicopter is shown.
     */
    public final void animateHelicopter() {
        final View helicopter = contentView.findViewById(R.id.helicopter);
        float containerWidth = contentView.findViewById(R.id.dialog_content).getWidth();
        float middleHelicopter = HELICOPTER_MIDPOINT_RATIO * containerWidth;
        float endHelicopterLeft = -helicopter.getWidth();

        // The first quarter of the duration decelerates from the right edge to two thirds of the
        // width. The last three quarters accelerate out past the left edge. For example, 8000 ms
        // splits into 2000 ms and 6000 ms.
        ValueAnimator moveAcross = ObjectAnimator.ofFloat(helicopter, "x", containerWidth, middleHelicopter);
        moveAcross.setDuration(HELICOPTER_DURATION_MS/4);
        moveAcross.setInterpolator(new DecelerateInterpolator());

        ValueAnimator finishMove = ObjectAnimator.ofFloat(helicopter, "x", middleHelicopter, endHelicopterLeft);
        finishMove.setDuration(HELICOPTER_DURATION_MS*3/4);
        finishMove.setInterpolator(new AccelerateInterpolator());

        final AnimatorSet set = new AnimatorSet();
        set.play(finishMove).after(moveAcross);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The loop restarts only while the helicopter is still on screen. Otherwise the
                // listener is removed so the set is not restarted again.
                if (helicopter.isShown()) {
                    set.start();
                } else {
                    set.removeAllListeners();
                }
            }
        });
        set.start();
    }

    /**
     * Scrolls the two palm trees images across the screen in a continuous loop.
     * @param treesImageView the top image to start animating at.
     * @param backupTree the backup of the first tree.
     */
    public final void animateTrees(final View treesImageView, final View backupTree) {
        final Animation animation1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animation1.setDuration(TREES_DURATION_MS);
        animation1.setInterpolator(new LinearInterpolator());
        animation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {    }

            // When one pass ends, the call repeats with the two views swapped, so the tree that
            // just slid in becomes the one that slides out. Each call starts a fresh listener.
            @Override
            public void onAnimationEnd(Animation animation) {
                // swap the roles of the two images to keep the loop going
                if (!treesStopped) {
                    animateTrees(backupTree, treesImageView);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {    }
        });

        // The backup tree enters from one full width to the right while the first tree leaves by
        // one width, so the two tile without a gap.
        final Animation animation2 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animation2.setDuration(TREES_DURATION_MS);
        animation2.setInterpolator(new LinearInterpolator());

        treesImageView.startAnimation(animation1);
        backupTree.startAnimation(animation2);
    }

    /**
     * Creates and runs a collision animation on the shopping cart in order to simulate
     * a collision with the speed bump.
     */
    public final void animateCart() {

        final View cart = contentView.findViewById(R.id.shopping_cart);

        final Animation bumpAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -CART_BUMP_SCALE);
        bumpAnimation.setDuration(CART_BUMP_DURATION_MS);
        bumpAnimation.setRepeatMode(Animation.REVERSE);
        bumpAnimation.setRepeatCount(Animation.INFINITE);
        bumpAnimation.setInterpolator(new LinearInterpolator());

        View speedBump = contentView.findViewById(R.id.speed_bump);
        int dialogWidth = contentView.findViewById(R.id.dialog_content).getWidth();
        int cartWidth = cart.getWidth();
        int bumpWidth = speedBump.getWidth();

        // The bump travels from x = dialogWidth to x = -bumpWidth, so the full path is their sum,
        // covered in SPEED_BUMP_DELAY_MS.
        double containerIntersection = (speedBump.getWidth() + dialogWidth);
        double cartBumpWidth = (cartWidth*COLLISION_RATIO);

        // milliseconds per pixel travelled by the speed bump
        double milliseconds = 1.0 / (containerIntersection / SPEED_BUMP_DELAY_MS);
        // The cart is centred, so its left edge sits at dialogWidth/2 - cartWidth/2 and its
        // leading collision point lies cartBumpWidth further right. The bump starts at
        // dialogWidth, so this is the distance it travels before contact, times ms per pixel. For
        // example, a 400 px dialog, 100 px cart and 50 px bump give 2000/450 ≈ 4.44 ms/px, and 400
        // - (250 - 21.7) ≈ 171.7 px, so about 763 ms.
        long timeOfCollision = (long)(milliseconds*(dialogWidth - ((dialogWidth/2 + cartWidth/2) - cartBumpWidth)));
        // The tilt lasts while the bump crosses its own width plus about 0.61 of the cart,
        // converted to milliseconds at the bump's speed.
        double collisionLength = (bumpWidth + cartWidth*COLLISION_OFFSET_RATIO)*milliseconds;

        // This is kept in a field so the speed bump's repeat callback can restart it, which keeps
        // each tilt in step with each pass of the bump.
        cartAnimation = buildCartAnimation(collisionLength, timeOfCollision);

        // A shared interpolator is applied, so the bounce and the tilts both run linearly on the
        // cart at the same time.
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new LinearInterpolator());
        set.addAnimation(bumpAnimation);
        set.addAnimation(cartAnimation);
        cart.startAnimation(set);
    }

    /**
     * Animates a speed bump image across the background screen.
     */
    public final void animateSpeedBump() {

        // find the speed bump view to be animated
        View speedBump = contentView.findViewById(R.id.speed_bump);
        // Pivoting on the bottom-left corner keeps the bump's base on the ground line after the 5°
        // tilt.
        speedBump.setPivotX(0);
        speedBump.setPivotY(speedBump.getHeight());
        speedBump.setRotation(5);

        View backgroundImageView = contentView.findViewById(R.id.kicks_cart_background);

        // Calculate starting x, so that bump ends up behind the left edge of the popup.
        int fixedDialogWidth = 400;
        int pixelDialogWidth = FrameConfigurator.viewDipsToPixels(fixedDialogWidth, speedBump);
        int dialogWidth = contentView.findViewById(R.id.dialog_content).getWidth();
        int difference = pixelDialogWidth - dialogWidth;
        int dpToOffset = difference/2;

        // check the width of the bump
        int width = speedBump.getWidth();

        // determine starting pos and hypotenuse to travel across
        float height = speedBump.getHeight();
        // The 5° slope matches the setRotation(5) above, so the bump moves along the tilted ground
        // line and keeps its angle.
        double radians = Math.toRadians(5);
        double y = (Math.tan(radians)*(dpToOffset));
        double ry = (Math.tan(radians)*width);
        // The start height is measured up from the background's bottom edge by the slope rise over
        // the offset. Subtracting the view height and adding the rise over its own width (ry) puts
        // the tilted image's base on that line.
        double startYFromBottom = backgroundImageView.getHeight() - y;

        // determine how far to go to get to the other side
        int finishLeftPos = dpToOffset + dialogWidth + width;
        double endY = (Math.tan(radians)*finishLeftPos);
        float endYFromTop = (float)(backgroundImageView.getHeight() - endY - height + ry);

        // calculate starting and finishing left positions and heights from the top
        float startYPos = (float) (startYFromBottom - height + ry);

        // Animate the minbar image down to ending position parallel to the image's top edge.
        TranslateAnimation minbarAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, dialogWidth,
                Animation.ABSOLUTE, -width,
                Animation.ABSOLUTE, startYPos,
                Animation.ABSOLUTE, endYFromTop);

        minbarAnimation.setDuration(SPEED_BUMP_DELAY_MS);
        minbarAnimation.setInterpolator(new LinearInterpolator());
        minbarAnimation.setRepeatCount(Animation.INFINITE);
        // The start offset matches the one on the cart tilt set, so the first pass and the first
        // tilt begin together.
        minbarAnimation.setStartOffset(SPEED_BUMP_DELAY_MS);

        minbarAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Each new pass of the bump replays the cart tilt, so the collision lines up again
                // after every loop. animateCart must have run first, or cartAnimation is still
                // null here.
                cartAnimation.start();
            }
        });

        speedBump.startAnimation(minbarAnimation);
    }

    /**
     * Builds the four rotation animations to be run on the shopping cart in order to simulate
     * the appearance of a collision.
     *
     * @param collisionLength the total time the four rotations take
     * @param timeOfCollision the time at which the first rotation starts
     *
     * @return the set of animations to run on the shopping cart
     */
    public final AnimationSet buildCartAnimation(double collisionLength, long timeOfCollision) {
        View horizontalShopCartView = contentView.findViewById(R.id.shopping_cart);

        // Each of the four rotations gets a quarter of the collision time, cut to whole
        // milliseconds.
        int durationOfCollisionAnimation = (int) (collisionLength / 4);

        // Rotate the cart to the left, getting over the speedbump.
        Animation rightRotation = new RotateAnimation(0, -ROTATION_DEGREES, 0, horizontalShopCartView.getHeight());
        rightRotation.setDuration(durationOfCollisionAnimation);
        rightRotation.setStartOffset(timeOfCollision);

        // Rotate the cart back to the right, returning to normal position.
        Animation straightenRotation = new RotateAnimation(0, ROTATION_DEGREES, 0, horizontalShopCartView.getHeight());
        straightenRotation.setDuration(durationOfCollisionAnimation);
        straightenRotation.setStartOffset(timeOfCollision + durationOfCollisionAnimation);

        // Rotate to the right, as if the speed bump makes contact.
        Animation bumpRotation = new RotateAnimation(0, ROTATION_DEGREES,
                horizontalShopCartView.getWidth(), horizontalShopCartView.getHeight());
        bumpRotation.setDuration(durationOfCollisionAnimation);
        bumpRotation.setStartOffset(timeOfCollision + (2 * durationOfCollisionAnimation));

        // Rotate to the left, as the kart passes over the speed bump.
        Animation continueRotation = new RotateAnimation(0, -ROTATION_DEGREES,
                horizontalShopCartView.getWidth(), horizontalShopCartView.getHeight());
        continueRotation.setDuration(durationOfCollisionAnimation);
        continueRotation.setStartOffset(timeOfCollision + (3 * durationOfCollisionAnimation));

        AnimationSet animationSet = new AnimationSet(true);

        animationSet.addAnimation(rightRotation);
        animationSet.addAnimation(straightenRotation);
        animationSet.addAnimation(bumpRotation);
        animationSet.addAnimation(continueRotation);

        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.setStartOffset(SPEED_BUMP_DELAY_MS);

        return animationSet;
    }

    /**
     * Crops the background image to the dialog width and rounds its top corners.
     */
    public final void setBackgroundImage() {
        Bitmap bannerBitmap = BitmapFactoryInstrumentation.decodeResource(contentView.getResources(),
                R.drawable.pending_kicks_background);

        View dialogContentView = contentView.findViewById(R.id.dialog_content);

        int displayWidth = dialogContentView.getWidth();
        // When the width is not yet measured (0), or the bitmap is narrower than the dialog, the
        // full bitmap width is used. This keeps the crop inside the bitmap so createBitmap gets
        // valid bounds.
        if (displayWidth <= 0 || bannerBitmap.getWidth() < displayWidth) {
            displayWidth = bannerBitmap.getWidth();
        }

        // The crop is centred horizontally, so the two margins are equal.
        int originPos = bannerBitmap.getWidth() / 2 - displayWidth / 2;
        int yPos = 0;
        Bitmap scaledLeader = Bitmap.createBitmap(bannerBitmap, originPos, yPos, displayWidth, bannerBitmap.getHeight());
        int bitmapWidth = scaledLeader.getWidth();
        int bitmapHeight = scaledLeader.getHeight();

        int maskEdgePixPos = FrameConfigurator.viewDipsToPixels(BUMP_RADIUS_DP, dialogContentView);
        RoundedImageDrawable drawable = new RoundedImageDrawable(scaledLeader, bitmapWidth, bitmapHeight,
                maskEdgePixPos, RoundedImageDrawable.RoundedImageDrawableType.ROUND_TOP_CORNERS);

        ImageView kicksImageView = (ImageView)contentView.findViewById(R.id.kicks_cart_background);
        kicksImageView.setImageDrawable(drawable);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The flag is set before the tree animations are cleared, so onAnimationEnd does not
        // call animateTrees again.
        treesStopped = true;
        palmTrees2.clearAnimation();
        palmTrees1.clearAnimation();
    }

    @Override
    public View createView(Context context) {
        contentView = super.createView(context);
        palmTrees1 = contentView.findViewById(R.id.palm_trees_1);
        palmTrees2 = contentView.findViewById(R.id.palm_trees_2);

        ((TextView)contentView.findViewById(R.id.message_title)).setText(spec.title);
        ((TextView)contentView.findViewById(R.id.message_body)).setText(spec.message);
        ((SKButton)contentView.findViewById(R.id.go_to_kicks_center_button)).setButtonText(spec.buttonTitle);

        contentView.findViewById(R.id.go_to_kicks_center_button).setOnClickListener((v) ->
                onMivaNiaClick(v));
        contentView.findViewById(com.melmetro.app.R.id.cancel_button).setOnClickListener((v) ->
                onCancelClick(v));
        // The listener is never removed; laidOut alone stops repeated work.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        return contentView;
    }

    @Override
    public void onGlobalLayout() {
        // Global layout fires on every layout pass. The flag makes the animations and the crop run
        // once, after the widths they read are measured.
        if (!laidOut) {
            setBackgroundImage();
            animateTrees(palmTrees1, palmTrees2);
            animateHelicopter();
            animateClouds();
            animateCart();
            animateSpeedBump();
            laidOut = true;
        }
    }

    @Override
    public void updateClientLogRecord(EventData logRecord) {
        super.updateClientLogRecord(logRecord);
        if (spec != null && spec.overlayFlowType != null) {
            logRecord.setOverlayFlowType(spec.overlayFlowType);
        }
    }
}
