/*
 * Plays a staged celebration overlay that shows a kicks count, title, message and two buttons, and
 * opens a button URL when the positive button closes it. createView binds the views, converts the
 * dp sizes to pixels, builds the animators and fills the content, then waits for the surface to be
 * laid out so its measured height can become the end height. The intro slide-in runs first, and
 * its end starts one AnimatorSet with the surface expansion, bubble growth, ball fade and growth,
 * and content fade. A tap on either button runs a drop-out animator whose end or cancel calls
 * dismiss(), and markDismissed ends any animator still running.
 */
package app.bravanix;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.StringUtils;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;

import analytics.EventData;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import ui.BubbleAnimator;

import app.overlay6.AbstractOverlay;

public class CelebratoryKicksOverlay extends AbstractOverlay implements BubbleAnimator.OnFinishListener, View.OnClickListener {

    /**
     * Durations are in milliseconds, and with the start delays below they set the timeline after
     * the intro: expansion and bubbles run 0–800 ms, the ball fades and grows 300–700 ms, and the
     * content fades in 400–800 ms.
     */
    public static final int bubblesAnimDuration = 800;
    public static final int ballAnimDuration = 400;
    public static final int surfaceIntroAnimDuration = 300;
    public static final int fadeInContentAnimDuration = 400;


    /**
     * Sizes in dp, which initDimensions turns into the static pixel fields; the surface starts at
     * 144 by 200 dp and widens to 288 dp, while its end height comes from the layout.
     */
    public static final int surfaceOffsetDp = 128;
    public static final int surfaceStartWidthDp = 144;
    public static final int surfaceStartHeightDp = 200;
    public static final int surfaceEndWidthDp = 288;
    public static final int surfacePaddingDp = 32;
    public static final int ballSizeDp = 180;

    /**
     * Distance in dp that the surface drops while it fades out on dismiss.
     */
    public static final int DROP_SIZE_DP = 196;

    public View rootView;
    public View surfaceView;
    public FrameLayout bubblesLayout;
    public SKTextView kicksAmountText;
    public SKTextView kicksLabelText;
    public SKTextView titleText;
    public SKTextView descText;
    public UserEventImageView closeButton;
    public SKButton positiveButton;
    public DeepLinkRouter urlHandler;
    /**
     * Set by onClick before the drop-out starts, so dismiss() knows whether the last tapped button
     * was the positive one rather than the close button.
     */
    public boolean positiveTapped;

    public ValueAnimator introAnimator;
    public ValueAnimator expandAnimator;
    public ValueAnimator bubblesAnimator;
    public ValueAnimator fadeInAnimator;
    public ValueAnimator ballAnimator;
    /**
     * Built in initDimensions and kept in a field so markDismissed can detach it from
     * delayedFadeAnimator before ending that animator.
     */
    public ValueAnimator.AnimatorUpdateListener contentUpdateListener;
    public ValueAnimator delayedFadeAnimator;
    public ValueAnimator dismissAnimator;

    public BubbleAnimator bubbleController;
    public ImageView ballImage;

    /**
     * These pixel sizes are static, so all instances share them and each createView overwrites
     * them; surfaceEndHeight and bubblesEndHeight are known only after the surface has a measured
     * size.
     */
    public static int surfaceOffsetPx;
    public static int startWidthPx;
    public static int startHeightPx;
    public static int endWidthPx;
    public static int surfaceEndHeight;
    public static int bubblesEndHeight;
    public static int ballSizePx;
    public static int paddingPx;
    public static int dropOffsetPx;


    @Override
    public View buildView() {
        return this.rootView;
    }

    @Override
    public void initialize(ScreenGlobals screenGlobals, OverlaySpec spec) {
        super.initialize(screenGlobals, spec);
        // Each overlay gets its own router, which dismiss() uses to open the button URL.
        urlHandler = screenGlobals.urlHandler.createRouter();
    }

    @Override
    public void markDismissed() {
        super.markDismissed();

        // The listeners are removed before end() so the forced end does not reach onAnimationEnd
        // and start the bubble animations on an overlay that is already dismissed.
        if (introAnimator != null && introAnimator.isRunning()) {
            introAnimator.removeAllListeners();
            introAnimator.end();
        }

        introAnimator = null;

        // end() jumps a running animator to its final value and calls its update listeners once
        // more; the field is then cleared so the animator is not reused.
        if (expandAnimator != null && expandAnimator.isRunning()) {
            expandAnimator.end();
        }

        expandAnimator = null;

        if (bubblesAnimator != null && bubblesAnimator.isRunning()) {
            bubblesAnimator.end();
        }

        bubblesAnimator = null;

        if (fadeInAnimator != null && fadeInAnimator.isRunning()) {
            fadeInAnimator.end();
        }

        fadeInAnimator = null;

        if (ballAnimator != null && ballAnimator.isRunning()) {
            ballAnimator.end();
        }

        ballAnimator = null;

        if (delayedFadeAnimator != null && delayedFadeAnimator.isRunning()) {
            // The content fade listener is detached first, so ending this animator does not set
            // the texts and buttons to full opacity.
            if (contentUpdateListener != null) {
                delayedFadeAnimator.removeUpdateListener(contentUpdateListener);
            }

            delayedFadeAnimator.end();
        }

        delayedFadeAnimator = null;

        // Ending a running dismiss animator fires its end listener, which calls dismiss().
        if (dismissAnimator != null && dismissAnimator.isRunning()) {
            dismissAnimator.end();
        }

        dismissAnimator = null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.celebratory_kicks_overlay;
    }

    /**
     * Must run after initDimensions, because ballSizePx and contentUpdateListener are read here;
     * the animators are only configured here, and startIntroAnimation and startBubbleAnimations
     * start them.
     */
    public final void setupAnimators() {
        introAnimator = ValueAnimator.ofFloat(0, 1f);
        introAnimator.setDuration(surfaceIntroAnimDuration);
        introAnimator.setInterpolator(new DecelerateInterpolator());
        introAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The surface and bubbles shrink to the start size before the slide-in, replacing
                // the laid-out size that was already captured as their end height.
                surfaceView.getLayoutParams().width = startWidthPx;
                surfaceView.getLayoutParams().height = startHeightPx;
                bubblesLayout.getLayoutParams().width = startWidthPx;
                bubblesLayout.getLayoutParams().height = startHeightPx;
                surfaceView.requestLayout();
                bubblesLayout.requestLayout();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Chaining here makes the expansion, bubble, ball and content animations wait
                // until the surface has slid fully into place.
                startBubbleAnimations();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        introAnimator.addUpdateListener(animation -> updateSurfaceIntro(animation));

        expandAnimator = ValueAnimator.ofFloat(0, 1f);
        expandAnimator.setDuration(bubblesAnimDuration);
        // OvershootInterpolator(2f) pushes the fraction above 1 near the end, so the surface
        // briefly grows past its end size and springs back.
        expandAnimator.setInterpolator(new OvershootInterpolator(2f));
        expandAnimator.addUpdateListener(animation -> updateSurfaceSize(animation));

        bubblesAnimator = ValueAnimator.ofFloat(0, 1f);
        bubblesAnimator.setDuration(bubblesAnimDuration);
        bubblesAnimator.setInterpolator(new DecelerateInterpolator());
        bubblesAnimator.addUpdateListener(animation -> updateBubblesSize(animation));

        fadeInAnimator = ValueAnimator.ofFloat(0, 1f);
        fadeInAnimator.setDuration(fadeInContentAnimDuration);
        // This delay and the ball's delay count from the start of the shared AnimatorSet, so the
        // ball starts appearing 300 ms after the expansion begins.
        fadeInAnimator.setStartDelay(surfaceIntroAnimDuration);
        fadeInAnimator.setInterpolator(new DecelerateInterpolator());
        fadeInAnimator.addUpdateListener(animation -> updateBallAlpha(animation));

        // Animates integer pixel sizes from half the ball size to the full size; with ballSizePx
        // 360 it starts at 180 and, through the overshoot, passes 360 before settling there.
        ballAnimator = ValueAnimator.ofInt(ballSizePx / 2, ballSizePx);
        ballAnimator.setDuration(ballAnimDuration);
        ballAnimator.setStartDelay(surfaceIntroAnimDuration);
        ballAnimator.setInterpolator(new OvershootInterpolator(2f));
        ballAnimator.addUpdateListener(animation -> updateBallSize(animation));

        delayedFadeAnimator = ValueAnimator.ofFloat(0f, 1f);
        delayedFadeAnimator.setDuration(fadeInContentAnimDuration);
        // A 400 ms delay plus a 400 ms duration ends the content fade at 800 ms, together with the
        // expansion.
        delayedFadeAnimator.setStartDelay(fadeInContentAnimDuration);
        delayedFadeAnimator.setInterpolator(new DecelerateInterpolator());
        delayedFadeAnimator.addUpdateListener(contentUpdateListener);
    }

    /**
     * Slides the surface up from surfaceOffsetPx below its place while fading it in; at fraction
     * 0.25 with surfaceOffsetPx 256, it sits 192 px down at alpha 0.25.
     */
    private void updateSurfaceIntro(ValueAnimator animation) {
        float value = animation.getAnimatedFraction();
        surfaceView.setTranslationY((1 - value) * surfaceOffsetPx);
        surfaceView.setAlpha(value);
        surfaceView.requestLayout();
    }

    /**
     * Interpolates linearly from the start size to the end size; with startWidthPx 288, endWidthPx
     * 576 and fraction 0.5, the width is 432 px. Overshoot fractions above 1 give sizes beyond the
     * end size.
     */
    private void updateSurfaceSize(ValueAnimator animation) {
        float value = animation.getAnimatedFraction();
        surfaceView.getLayoutParams().width = (int) (startWidthPx + (endWidthPx - startWidthPx) * value);
        surfaceView.getLayoutParams().height = (int) (startHeightPx + (surfaceEndHeight - startHeightPx) * value);
        surfaceView.requestLayout();
    }

    /**
     * Width follows the same interpolation as the surface. Math.min keeps the height at or below
     * bubblesEndHeight; the decelerating interpolator stays within 0 to 1, so the cap matters only
     * when the laid-out height is below startHeightPx, where 300 against 400 gives 300 from the
     * first frame.
     */
    private void updateBubblesSize(ValueAnimator animation) {
        float value = animation.getAnimatedFraction();
        int boundHeight = (int) (startHeightPx + (bubblesEndHeight - startHeightPx) * value);
        bubblesLayout.getLayoutParams().width = (int) (startWidthPx + (endWidthPx - startWidthPx) * value);
        bubblesLayout.getLayoutParams().height = Math.min(boundHeight, bubblesEndHeight);
        bubblesLayout.requestLayout();
    }

    private void updateBallAlpha(ValueAnimator animation) {
        float value = animation.getAnimatedFraction();
        ballImage.setAlpha(value);
    }

    /**
     * The animated value is the boxed Integer from ofInt, applied to both width and height so the
     * ball stays square.
     */
    private void updateBallSize(ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        ballImage.getLayoutParams().width = value;
        ballImage.getLayoutParams().height = value;
        ballImage.requestLayout();
    }

    /**
     * One fraction drives the close button, the texts and the positive button, so they all reach
     * the same opacity together.
     */
    private void updateContentAlpha(ValueAnimator animation) {
        float value = animation.getAnimatedFraction();
        closeButton.setAlpha(value);
        kicksAmountText.setAlpha(value);
        kicksLabelText.setAlpha(value);
        titleText.setAlpha(value);
        descText.setAlpha(value);
        positiveButton.setAlpha(value);
    }


    /**
     * The dismiss animator runs from 1 to 0, so the raw value serves as the alpha and also grows
     * the drop; at 0.5 the surface is half transparent and half of dropOffsetPx below its place.
     */
    private void updateDismissFrame(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        surfaceView.setAlpha(value);
        surfaceView.setTranslationY((1 - value) * dropOffsetPx);
    }

    @Override
    public void addOriginParams(EventData clientLogRecord) {
        // The spec's flow type is added to the record only when both the spec and that field are
        // present.
        super.addOriginParams(clientLogRecord);
        if (spec != null && spec.overlayFlowType != null) {
            clientLogRecord.setOverlayFlowType(spec.overlayFlowType);
        }
    }

    @Override
    public void dismiss() {
        // Only a dismissal by the positive button opens buttonUrl, when one is set.
        if (positiveTapped && spec != null && spec.buttonUrl != null) {
            urlHandler.handleUrl(spec.buttonUrl);
        }

        super.dismiss();
    }

    @Override
    public void onFinish() {

    }

    @Override
    public View createView(Context context) {
        // The steps below depend on their order: views must be found before anything uses them,
        // initDimensions must come before setupAnimators for the ball size and content listener,
        // and bindContent starts the animation last.
        View root = super.createView(context);
        rootView = root;
        bubbleController = new BubbleAnimator.Builder(context).build();

        bindViews();
        initDimensions(context);
        setupAnimators();
        bindContent();

        return root;
    }

    public final void initDimensions(Context context) {
        // Each dp constant is converted for this context through FrameConfigurator.dipsToPixels,
        // which writes the shared static fields.
        surfaceOffsetPx = FrameConfigurator.dipsToPixels(surfaceOffsetDp, context);
        startWidthPx = FrameConfigurator.dipsToPixels(surfaceStartWidthDp, context);
        startHeightPx = FrameConfigurator.dipsToPixels(surfaceStartHeightDp, context);
        endWidthPx = FrameConfigurator.dipsToPixels(surfaceEndWidthDp, context);
        ballSizePx = FrameConfigurator.dipsToPixels(ballSizeDp, context);
        paddingPx = FrameConfigurator.dipsToPixels(surfacePaddingDp, context);
        dropOffsetPx = FrameConfigurator.dipsToPixels(DROP_SIZE_DP, context);

        // Created here rather than in setupAnimators, which needs the listener already set when it
        // attaches it to delayedFadeAnimator.
        contentUpdateListener = animation -> updateContentAlpha(animation);
    }

    /**
     * The casts require the views with these ids in the layout to be of these widget types; a
     * different type throws ClassCastException.
     */
    public final void bindViews() {
        surfaceView = rootView.findViewById(R.id.overlay_celebratory_kicks_surface_layout);
        bubblesLayout = (FrameLayout) rootView.findViewById(R.id.overlay_celebratory_kicks_bubbs_layout);
        ballImage = (ImageView) rootView.findViewById(R.id.overlay_celebratory_kicks_ball_image);
        kicksAmountText = (SKTextView) rootView.findViewById(R.id.overlay_celebratory_kicks_kicks_amount);
        kicksLabelText = (SKTextView) rootView.findViewById(R.id.overlay_celebratory_kicks_kicks_label);
        titleText = (SKTextView) rootView.findViewById(R.id.overlay_celebratory_kicks_title);
        descText = (SKTextView) rootView.findViewById(R.id.overlay_celebratory_kicks_desc);
        closeButton = (UserEventImageView) rootView.findViewById(R.id.overlay_celebratory_kicks_btn_close);
        positiveButton = (SKButton) rootView.findViewById(R.id.overlay_celebratory_kicks_btn_positive);
    }

    public final void bindContent() {
        closeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);

        // A missing or non-positive count shows "--": no value or 0 gives "--", and 5 gives "5".
        int num = TypeUtils.hasValue(spec.numKicks) ? spec.numKicks : 0;
        kicksAmountText.setText(num < 1 ? "--" : String.valueOf(num));
        titleText.setText(spec.title);
        descText.setText(spec.message);
        // With an empty or missing title, the button keeps the text from the layout.
        if (!StringUtils.isEmpty(spec.buttonTitle)) {
            positiveButton.setButtonText(spec.buttonTitle);
        }

        waitForLayoutAndStart();
    }

    public final void waitForLayoutAndStart() {
        // Before the first layout pass the surface has zero size, so its end height cannot be read
        // yet.
        boolean hasBounds = surfaceView.getWidth() != 0 && surfaceView.getHeight() != 0;
        if (hasBounds) {
            // The surface's measured height becomes the end height for both the surface and the
            // bubbles, while the end width comes from surfaceEndWidthDp.
            this.surfaceEndHeight = surfaceView.getHeight();
            this.bubblesEndHeight = surfaceView.getHeight();
            startIntroAnimation();
        } else {
            // check again once the surface has been laid out
            surfaceView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is removed before the retry, and a retry that still sees a zero
                    // size adds a new listener.
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    waitForLayoutAndStart();
                }
            });
        }
    }

    public final void startIntroAnimation() {
        introAnimator.start();
        // The bubble controller is shown on bubblesLayout at the same time as the slide-in, with
        // this overlay as its finish listener.
        bubbleController.show(bubblesLayout, this);
    }

    public final void startBubbleAnimations() {
        // A new set is built on each call, and the start delays set on the animators stagger them
        // inside it.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(expandAnimator, bubblesAnimator, fadeInAnimator, ballAnimator, delayedFadeAnimator);
        animatorSet.start();
    }

    public final void startDismiss() {
        // A second tap during the drop-out is ignored, but onClick has already updated
        // positiveTapped by then.
        if (dismissAnimator != null && dismissAnimator.isRunning()) {
            return;
        }
        dismissAnimator = ValueAnimator.ofFloat(1f, 0);
        dismissAnimator.setInterpolator(new AccelerateInterpolator());
        // Both end and cancel call dismiss(), so the overlay closes however the animator stops.
        dismissAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        dismissAnimator.addUpdateListener(animation -> updateDismissFrame(animation) );

        startDismissAnimator();
    }

    public final void startDismissAnimator() {
        // The drop-out reuses the 400 ms content fade duration.
        dismissAnimator.setDuration(fadeInContentAnimDuration);
        dismissAnimator.start();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Any other clicked view is ignored; both buttons start the same drop-out, and only the
        // positive one sets positiveTapped.
        if (id == R.id.overlay_celebratory_kicks_btn_close || id == R.id.overlay_celebratory_kicks_btn_positive) {
            positiveTapped = id == R.id.overlay_celebratory_kicks_btn_positive;
            startDismiss();
        }
    }
}
