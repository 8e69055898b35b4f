/*
 * Runs the bubble overlay shown on a store walkin as a chain of view animations. onAnimationEnd
 * picks each next step by comparing the finished animation with the stored animation fields. The
 * ball pulses in and its outer ring spins again and again until serverReached clears
 * waitingForServer. It then either flips to the failure face, or fades the greeting and pulses in
 * the kicks info. The setup methods set flags that these steps read, and a tap on the overlay then
 * moves the bubble towards the store screen's walkin icon or flips it to the reward view before
 * the exit reports onWalkinFinished.
 */
package com.melmetro.app.overlays;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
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
import com.melmetro.app.animation.FlipViews;
import com.melmetro.app.animation.PulseAnimationSet;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.controllers.IFlipCallback;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.points.ProfilePoints;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.sounds.SoundManager;
import com.melmetro.app.store.StoreDetailsScreen;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.widget.SKTextView;
import com.melmetro.logging.dev.Area;
import com.melmetro.logging.dev.Logger;
import com.melmetro.app.fetchers.api.skapi.CommonPointsResponse;
import com.melmetro.app.fetchers.api.skapi.RewardMallElementV2;

/**
 * This class controls the animation that plays when the user walks into a store.
 */
public class WalkinAnimationController implements Animation.AnimationListener,
        View.OnClickListener, IFlipCallback, View.OnTouchListener {

    /**
     * Callback notified about the progress of the walkin animation.
     */
    public interface IWalkinAnimationControllerCallback {
        /**
         * Call back that fires when the initial greeting fades out.
         */
        void onInitialGreetingShown();

        /**
         * Call back that fires when the kicks are shown.
         */
        void onKicksShown();

        /**
         * Call back that fires when the bubble animation is finished.
         */
        void onWalkinFinished();

        /**
         *Call back that fires when the reward information is displayed
         */
        void onRewardsShown();

        /**
         * Call back for when the Checkmark Animation has finished
         */
        void onCheckmarkAnimationFinished();

        /**
         * Call back for when the Checkmark Animation is animating out
         */
        void onCheckmarkAnimatingOut();
    }

    /**
     * Durations here and below are milliseconds, as handed to Animation.setDuration. The scale
     * pairs go to PulseAnimationSet as its minimum and maximum factors.
     */
    private static final float BALL_PULSE_MIN_SCALE_FACTOR = 0.00f;
    private static final float BALL_PULSE_MAX_SCALE_FACTOR = 1.06f;
    private static final int BALL_PULSE_IN_DURATION = 100;
    private static final int BALL_PULSE_OUT_DURATION = 300;
    private static final int BALL_OUTER_SPIN_DURATION = 1000;
    private static final int BALL_SHRINK_DURATION = 300;
    private static final int BALL_EXIT_DURATION = 400;

    private static final int FADE_DURATION = 200;
    private static final int FACEBOOK_FADE_DURATION = 500;

    /**
     * The checkmark's shrink, move and ring fade share this start offset, so all three begin
     * together 400 ms after the out animation starts.
     */
    private static final int CHECK_TRANSLATE_DELAY = 400;
    private static final int CHECK_TRANSLATE_DURATION = 400;

    private static final float CHECK_PULSE_MIN_SCALE_FACTOR = 0.00f;
    private static final float CHECK_PULSE_MAX_SCALE_FACTOR = 1.06f;
    private static final int CHECK_PULSE_IN_DURATION = 75;
    private static final int CHECK_PULSE_OUT_DURATION = 200;

    private static final float KICKS_PULSE_MIN_SCALE_FACTOR = 0.00f;
    private static final float KICKS_PULSE_MAX_SCALE_FACTOR = 1.06F;
    private static final int KICKS_PULSE_IN_DURATION = 100;
    private static final int KICKS_PULSE_OUT_DURATION = 300;

    /**
     * Every fade step of the long greeting text cycle lasts 500 ms, and the greeting fade-out
     * reuses the same length.
     */
    private static final int PAUSE_WHILE_FADING_DURATION = 500;
    private static final int INITIAL_GREETING_FADE_OUT_DURATION = PAUSE_WHILE_FADING_DURATION;
    private static final int TOTAL_KICKS_BAR_FADE_IN_DURATION = 800;
    /**
     * Each text swap in playUpdatedWalkinAnimationSet waits this long before its fade-out, so one
     * message stays up for roughly 5000 + 500 + 500 = 6000 ms.
     */
    private static final int PAUSE_WHILE_DISPLAYING_TEXT_BEFORE_ANIMATION = 5000;
    /**
     * Used only after a failure flip: the failure face stays up this long before it exits on its
     * own.
     */
    private static final int PAUSE_BEFORE_AUTO_DISMISS_DURATION = 2500;

    /**
     * Set by setupRewardsView. showTotalKicksBar reads its coin balance, so it must be set before
     * a successful flip finishes.
     */
    private CommonPointsResponse pointsResponse;
    private Context context;
    private RelativeLayout overlayView;
    private RelativeLayout ballImage;
    /**
     * onAnimationEnd compares these animation fields by identity to choose the next step, so each
     * must hold the very instance that was started.
     */
    private ScaleAnimation ballExitAnim;
    private AnimationSet ballEnterAnim;
    private RotateAnimation ballOuterSpin;
    private AnimationSet showKicksAnim;
    private AlphaAnimation initialGreetingFadeOutAnim;
    private SoundManager soundManager;
    private IWalkinAnimationControllerCallback callback;
    private RewardOverlayController rewardOverlayController;
    private AnimationSet firstcheckmarkAnim;
    private AnimationSet secondCheckmarkAnim;
    /**
     * Starts true in the constructor. It decides between the error flip and the greeting path,
     * whether a tap may continue, and whether the kicks bar fades with the exit.
     */
    private boolean successfulWalkin;
    /**
     * While true, each end of the outer spin starts another spin.
     */
    private boolean waitingForServer;
    private boolean enableFacebook;
    /**
     * True when setupRewardsView got a non-null reward; the spin loop then also waits until the
     * reward image has arrived.
     */
    private boolean rewardChosen;
    private boolean enableExtraWalkinMsg;

    /**
     * Set by startWoohooBallEnterAnim. It makes fadeOutInitialGreeting target the Woohoo view and
     * keeps the long text cycle from starting.
     */
    private boolean woohooGreetingShown;
    /**
     * Built on first use, reused on later starts, and cancelled by either flip.
     */
    private AnimatorSet updatedWalkinAnim;
    private ObjectAnimator firstFadeOutAnim;
    private ObjectAnimator secondFadeOutAnim;

    /**
     * Given by serverReached; the store screen's icon target is looked up only when this is true.
     */
    private boolean isOnlineWalkin = false;
    private ClientFlagsManager flagsManager;
    private BaseActivity baseActivity;

    // Location and size of the walkin checkmark on the store details screen, queried on
    // touch for online walkins. The checkmark animates towards this target.
    private int[] walkinIconCoordinates;
    /**
     * Index 0 is the icon's width and index 1 its height, as read by animateCheckmarkOut.
     */
    private int[] walkinIconDimensions;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs this controller.
     */
    private Handler handler;

    /**
     * Instantiates a new Walk in animation controller.
     *
     * @param context                       the context
     * @param soundManager                  the sound manager
     * @param overlayView                   the overlay view
     * @param profilePoints                 the profile points
     * @param imageManager                  the image manager
     * @param baseActivity                  the base activity
     * @param flagsManager                  the client flags manager
     */
    public WalkinAnimationController(Context context,
                                     SoundManager soundManager,
                                     RelativeLayout overlayView,
                                     ProfilePoints profilePoints,
                                     ImageManager imageManager,
                                     BaseActivity baseActivity,
                                     ClientFlagsManager flagsManager){
        this.context = context;
        this.soundManager = soundManager;
        this.overlayView = overlayView;
        // Most later view lookups happen inside this ball layout. The kicks bar, tap glow,
        // Facebook button and extra message are looked up on the overlay instead.
        this.ballImage = (RelativeLayout) overlayView.findViewById(R.id.ball_image);
        // The reward overlay controller is given the same ball layout that holds the reward face
        // flipped to later.
        this.rewardOverlayController = new RewardOverlayController(
                context, profilePoints, imageManager, ballImage);
        this.flagsManager = flagsManager;
        this.baseActivity = baseActivity;

        // Set this to true. If walkin fails, setupFailureWalkinFlip makes this false.
        this.successfulWalkin = true;

        // Starts true so the outer ring keeps spinning until serverReached is called.
        waitingForServer = true;
        woohooGreetingShown = false;

        handler = new Handler();
    }

    /**
     * Sets the callback.
     * @param callback the new callback
     */
    public void setCallback(IWalkinAnimationControllerCallback callback) {
        this.callback = callback;
    }

    /**
     * Starts the ball enter animation.
     */
    public void startBallEnterAnim(){
        // This controller listens to the pulse, so its end starts the first outer spin.
        ballEnterAnim =
                new PulseAnimationSet(BALL_PULSE_MIN_SCALE_FACTOR, BALL_PULSE_MAX_SCALE_FACTOR,
                                      BALL_PULSE_MIN_SCALE_FACTOR, BALL_PULSE_MAX_SCALE_FACTOR,
                                      BALL_PULSE_OUT_DURATION, BALL_PULSE_IN_DURATION)
                .getPulseAnimationSet();
        ballEnterAnim.setAnimationListener(this);
        ballImage.startAnimation(ballEnterAnim);
        ballImage.setVisibility(View.VISIBLE);

        // With the flag on, the greeting text cycle runs alongside the pulse and spin. It does
        // nothing once a Woohoo greeting has been set.
        if (FeatureFlagHelper.isLongWalkinTextAnimation()) {
            playUpdatedWalkinAnimationSet();
        }
    }

    /**
     * Builds on the first call an AnimatorSet that fades the initial greeting out and in twice,
     * and starts it. A child's start delay counts from the end of the one before it, giving this
     * timeline: fade out 5000 to 5500 ms, fade in to 6000, fade out 11000 to 11500, fade in to
     * 12000.
     */
    private void playUpdatedWalkinAnimationSet() {
        // Checks the case where the woohooGreeting is already shown,
        // which we don't want to animate
        if (!woohooGreetingShown) {

            // Checks if we have already created the AnimatorSet and all its
            // components and setup
            if (updatedWalkinAnim == null) {
                View viewToUpdate = ballImage.findViewById(R.id.initial_greeting);

                updatedWalkinAnim = new AnimatorSet();
                // Two separate fade-out animators are needed because the listener tells the two
                // text swaps apart by animator identity.
                firstFadeOutAnim = ObjectAnimator.ofFloat(viewToUpdate, "alpha", 1f, 0f);
                secondFadeOutAnim = ObjectAnimator.ofFloat(viewToUpdate, "alpha", 1f, 0f);

                firstFadeOutAnim.setStartDelay(PAUSE_WHILE_DISPLAYING_TEXT_BEFORE_ANIMATION);
                secondFadeOutAnim.setStartDelay(PAUSE_WHILE_DISPLAYING_TEXT_BEFORE_ANIMATION);
                firstFadeOutAnim.setDuration(PAUSE_WHILE_FADING_DURATION);
                secondFadeOutAnim.setDuration(PAUSE_WHILE_FADING_DURATION);

                // One listener is shared by both fade-outs; it checks which animator ended to pick
                // the new text.
                WalkinMessageAnimatorListener listener = new WalkinMessageAnimatorListener();
                firstFadeOutAnim.addListener(listener);
                secondFadeOutAnim.addListener(listener);

                ObjectAnimator secondFadeInAnim = ObjectAnimator.ofFloat(viewToUpdate, "alpha", 0f, 1f);
                ObjectAnimator thirdFadeInAnim = ObjectAnimator.ofFloat(viewToUpdate, "alpha", 0f, 1f);

                secondFadeInAnim.setDuration(PAUSE_WHILE_FADING_DURATION);
                thirdFadeInAnim.setDuration(PAUSE_WHILE_FADING_DURATION);

                // The fade-ins have no start delay, so each follows its fade-out at once while the
                // text shows its new value.
                updatedWalkinAnim.play(firstFadeOutAnim);
                updatedWalkinAnim.play(secondFadeInAnim).after(firstFadeOutAnim);
                updatedWalkinAnim.play(secondFadeOutAnim).after(secondFadeInAnim);
                updatedWalkinAnim.play(thirdFadeInAnim).after(secondFadeOutAnim);

            }

            // A later call restarts the same set rather than building a new one.
            updatedWalkinAnim.start();
        }
    }

    /**
     * Starts the ball enter animation with a Woohoo message instead of the initial greeting.
     * @param bubbleMessage the message shown below the Woohoo header
     */
    public void startWoohooBallEnterAnim(String bubbleMessage) {
        // Set first, so that startBallEnterAnim below skips the text cycle and the later greeting
        // fade-out targets the Woohoo layout.
        woohooGreetingShown = true;

        // The plain greeting is hidden, and the Woohoo layout takes its place for the rest of the
        // walkin.
        View viewToRemove = ballImage.findViewById(R.id.initial_greeting);
        viewToRemove.setVisibility(View.GONE);

        RelativeLayout walkinMessage =
                (RelativeLayout) ballImage.findViewById(R.id.woohoo);

        TextView messageHeader = (TextView) walkinMessage.findViewById(R.id.message_header);
        TextView message = (TextView) walkinMessage.findViewById(R.id.message);

        // To make it resemble the Woohoo alerts found elsewhere in the app, we should make
        // the header say Woohoo.
        messageHeader.setText(context.getResources().getString(R.string.common_alert_woohoo));

        message.setText(bubbleMessage);

        walkinMessage.setVisibility(View.VISIBLE);

        startBallEnterAnim();
    }

    /**
     * Turns the outer ring once around its centre in 1000 ms at constant speed, with a new
     * animation each time; onAnimationEnd decides whether to spin again. The pivot values are
     * absolute pixels, so a ring with zero size would pivot on its top-left corner.
     */
    private void spinBallOuter(){
        View ballImageOuter = ballImage.findViewById(R.id.ball_image_outer);
        ballOuterSpin =
                new RotateAnimation(0.0f, 360f, ballImageOuter.getWidth()/2,
                        ballImageOuter.getHeight()/2);
                ballOuterSpin.setDuration(BALL_OUTER_SPIN_DURATION);
        ballOuterSpin.setInterpolator(new LinearInterpolator());
        ballOuterSpin.setAnimationListener(this);
        ballImageOuter.startAnimation(ballOuterSpin);
    }

    /**
     * Fades out whichever greeting is showing, Woohoo or initial. Its end reports
     * onInitialGreetingShown and then shows the kicks.
     */
    private void fadeOutInitialGreeting(){
        View initialGreeting;

        if (woohooGreetingShown) {
            initialGreeting = ballImage.findViewById(R.id.woohoo);
        } else {
            initialGreeting = ballImage.findViewById(R.id.initial_greeting);
        }

        initialGreetingFadeOutAnim = getFadeOutAnimation(INITIAL_GREETING_FADE_OUT_DURATION);
        initialGreetingFadeOutAnim.setAnimationListener(this);
        initialGreeting.startAnimation(initialGreetingFadeOutAnim);
    }

    /**
     * Pulses in the kicks info and plays the coin sound. It also fades in the Facebook button and
     * the extra message when enabled, and the pulse's end reports onKicksShown.
     */
    private void showKicks(){
        RelativeLayout kicksInfo =
                (RelativeLayout) ballImage.findViewById(R.id.kicks_info);
        showKicksAnim =
                new PulseAnimationSet(KICKS_PULSE_MIN_SCALE_FACTOR, KICKS_PULSE_MAX_SCALE_FACTOR,
                                      KICKS_PULSE_MIN_SCALE_FACTOR, KICKS_PULSE_MAX_SCALE_FACTOR,
                                      KICKS_PULSE_OUT_DURATION, KICKS_PULSE_IN_DURATION)
                .getPulseAnimationSet();
        showKicksAnim.setAnimationListener(this);
        kicksInfo.startAnimation(showKicksAnim);
        kicksInfo.setVisibility(View.VISIBLE);

        soundManager.play(context, R.raw.kickbucks);

        // The Facebook button is only faded in if it has been enabled.
        if (enableFacebook) {
            RelativeLayout postToFacebook =
                    (RelativeLayout) overlayView.findViewById(R.id.post_to_facebook);
            postToFacebook.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                }

            });
            // Fill-after keeps the button at full opacity once the 500 ms fade ends.
            postToFacebook.startAnimation(
                    getFadeInAnimation(FACEBOOK_FADE_DURATION));
        }

        if (enableExtraWalkinMsg) {
            RelativeLayout extraWalkinView = (RelativeLayout)
                    overlayView.findViewById(R.id.extra_walkin_container);
            extraWalkinView.startAnimation(getFadeInAnimation(FADE_DURATION));
        }
    }

    /**
     * Flips the inner ball to the reward overlay, handing this controller to FlipViews as its
     * IFlipCallback. It then fades away the optional Facebook button and extra message.
     */
    private void flipToReward(){
        RelativeLayout ballImageInner = (RelativeLayout) ballImage.findViewById(R.id.ball_image_inner);
        RelativeLayout rewardOverlay = (RelativeLayout) ballImage.findViewById(R.id.reward_overlay);
        FlipViews flip = new FlipViews(ballImageInner, rewardOverlay, this);
        flip.startFlip();

        soundManager.play(context, R.raw.whoosh_1);

        // The greeting text cycle can still be mid-sequence when the user taps; cancelling it
        // stops further text swaps on the face being flipped away.
        if (updatedWalkinAnim != null && updatedWalkinAnim.isRunning()) {
            updatedWalkinAnim.cancel();
        }

        // Fade out the fb button and the extra walkin message,
        // only if they have been enabled.
        if (enableFacebook) {
            RelativeLayout postToFacebook = (RelativeLayout) overlayView.findViewById(R.id.post_to_facebook);
            postToFacebook.startAnimation(getFadeOutAnimation(FACEBOOK_FADE_DURATION));
            postToFacebook.setVisibility(View.INVISIBLE);
        }

        if (enableExtraWalkinMsg) {
            RelativeLayout extraWalkinView = (RelativeLayout)
                    overlayView.findViewById(R.id.extra_walkin_container);
            extraWalkinView.startAnimation(
                    getFadeOutAnimation(FADE_DURATION));
            extraWalkinView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs instead of the reward flip when the store details flag is on. It pulses the checkmark
     * in, and the end of that pulse starts animateCheckmarkOut.
     */
    private void animateCheckMarkIn() {
        RelativeLayout checkMark = (RelativeLayout) ballImage.findViewById(R.id.check_mark);

        firstcheckmarkAnim =
                new PulseAnimationSet(CHECK_PULSE_MIN_SCALE_FACTOR, CHECK_PULSE_MAX_SCALE_FACTOR,
                                      CHECK_PULSE_MIN_SCALE_FACTOR, CHECK_PULSE_MAX_SCALE_FACTOR,
                                      CHECK_PULSE_OUT_DURATION, CHECK_PULSE_IN_DURATION)
                .getPulseAnimationSet();
        firstcheckmarkAnim.setAnimationListener(this);
        checkMark.startAnimation(firstcheckmarkAnim);
        checkMark.setVisibility(View.VISIBLE);

        // Fade out extra walkin message
        if (enableExtraWalkinMsg) {
            RelativeLayout extraWalkinView = (RelativeLayout)
                    overlayView.findViewById(R.id.extra_walkin_container);
            extraWalkinView.startAnimation(getFadeOutAnimation(FADE_DURATION));
            extraWalkinView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Ends the checkmark flow. With a known icon target, the whole ball shrinks and slides onto
     * the icon while the outer ring fades. Without a target it falls back to ballExit, whose end
     * reports only onWalkinFinished and never onCheckmarkAnimationFinished.
     */
    private void animateCheckmarkOut() {
        secondCheckmarkAnim = new AnimationSet(false);
        View ballImageOuter = ballImage.findViewById(R.id.ball_image_outer);

        // Without a target location, the ball simply exits.
        if (walkinIconCoordinates != null && walkinIconDimensions != null) {
            RelativeLayout checkMark = (RelativeLayout) ballImage.findViewById(R.id.check_mark);

            int[] ballImageLocation = new int[2];
            int[] checkLocation = new int[2];

            ballImage.getLocationInWindow(ballImageLocation);
            checkMark.getLocationInWindow(checkLocation);

            int ballWidth = ballImage.getWidth();

            // Scale the ball down to a bit less than the walkin icon's width.
            float actualFinalScale = walkinIconDimensions[0] / (float) ballWidth * 0.85f;

            // Shrinks the ball around its center towards the size of the walkin icon.
            ScaleAnimation shrink = new ScaleAnimation(
                    1.0f, actualFinalScale,
                    1.0f, actualFinalScale,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            shrink.setStartOffset(CHECK_TRANSLATE_DELAY);
            shrink.setDuration(BALL_SHRINK_DURATION);
            shrink.setInterpolator(new AccelerateInterpolator());

            // Moves the center of the ball horizontally onto the center of the walkin icon, and
            // the center of the checkmark vertically onto it, corrected by the checkmark's
            // offset within the ball.
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    0.0f,
                    (walkinIconCoordinates[0] + (walkinIconDimensions[0] / 2.0f)) -
                            (ballImageLocation[0] + (ballWidth / 2.0f)),
                    0.0f,
                    (walkinIconCoordinates[1] + (walkinIconDimensions[1] / 2.0f)) -
                            (checkLocation[1] + (checkMark.getHeight() / 2.0f)) -
                            (checkLocation[1] - ballImageLocation[1]));

            // Starts after a delay and accelerates so it starts soft.
            translateAnimation.setInterpolator(new AccelerateInterpolator());
            // Worked move: an icon at x 40 with width 60 has its centre at 70, and a ball at x 100
            // with width 300 has its centre at 250, so dx = -180. An icon at y 500 with height 60
            // (centre 530), a checkmark at y 300 with height 40 (centre 320) and a ball at y 200
            // (checkmark offset 100) give dy = 530 - 320 - 100 = 110.
            translateAnimation.setStartOffset(CHECK_TRANSLATE_DELAY);
            translateAnimation.setDuration(CHECK_TRANSLATE_DURATION);

            // Simple fade animation for the outer ball image.
            AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
            // Only the outer ring fades, over the first 200 ms of the 400 ms move, and fill-after
            // keeps it hidden afterwards.
            fadeAnimation.setStartOffset(CHECK_TRANSLATE_DELAY);
            fadeAnimation.setDuration(FADE_DURATION);
            fadeAnimation.setInterpolator(new AccelerateInterpolator());
            fadeAnimation.setFillAfter(true);

            // We are adding both translate and shrinking animation.
            secondCheckmarkAnim.addAnimation(shrink);
            secondCheckmarkAnim.addAnimation(translateAnimation);

            // Needed so that the view does not return to its previous state when the
            // animation is done.
            secondCheckmarkAnim.setFillAfter(true);
            // Only the set reports back to this listener; the ring fade has no listener, so its
            // end triggers nothing.
            secondCheckmarkAnim.setAnimationListener(this);
            // Both animations start in the same call so that their shared 400 ms offset lines them
            // up.
            ballImage.startAnimation(secondCheckmarkAnim);
            ballImageOuter.startAnimation(fadeAnimation);

            // Delay the whoosh sound slightly due to the delay before the animation starts.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The sound plays 100 ms after the start, while the move is still inside its
                    // 400 ms offset.
                    soundManager.play(context, R.raw.whoosh_1);
                }
            }, 100);

        } else {
            ballExit();
        }
    }

    /**
     * Flips the inner ball to the failure face and cancels any running greeting text cycle first.
     * flipViewFinished then schedules the automatic exit for a failed walkin.
     */
    private void flipToError(){
        RelativeLayout ballImageInner = (RelativeLayout) ballImage.findViewById(R.id.ball_image_inner);
        RelativeLayout failureBall = (RelativeLayout) ballImage.findViewById(R.id.failure_ball);

        if (updatedWalkinAnim != null && updatedWalkinAnim.isRunning()) {
            updatedWalkinAnim.cancel();
        }

        FlipViews flip = new FlipViews(ballImageInner, failureBall, this);
        flip.startFlip();
    }

    /**
     * Hands the progress step to the reward overlay controller; flipViewFinished posts it after
     * the kicks bar.
     */
    private void showRewardProgress(){
        rewardOverlayController.calculateProgress();
    }

    /**
     * Shows the balance from pointsResponse as digits and picks the plural label from its integer
     * value, so a balance of 1 uses the singular form. setupRewardsView must already have set
     * pointsResponse.
     */
    private void showTotalKicksBar(){
        RelativeLayout totalKicks = (RelativeLayout)
                overlayView.findViewById(R.id.total_kicks);

        // Totals and kicks text (which can change whether user has a single kick)
        TextView totalKicksNumber = (TextView) totalKicks.findViewById(R.id.total_kicks_number);
        totalKicksNumber.setText(pointsResponse.coinsBalance.toString());
        TextView kicksText = (TextView) totalKicks.findViewById(R.id.total_kicks_kick_text);
        kicksText.setText(context.getResources().getQuantityString(
                R.plurals.common_kick_amount_label, pointsResponse.coinsBalance.intValue()));

        totalKicks.startAnimation(getFadeInAnimation(TOTAL_KICKS_BAR_FADE_IN_DURATION));
        totalKicks.setVisibility(View.VISIBLE);
    }

    /**
     * Collapses the ball's width to zero about its centre over 400 ms while its height stays the
     * same, and fill-after keeps it collapsed. Clearing the click listener first stops a second
     * tap from restarting the exit, and the end reports onWalkinFinished.
     */
    private void ballExit(){
        ballImage.setOnClickListener(null);
        ballExitAnim =
                new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f, ballImage.getWidth()/2,
                        ballImage.getHeight()/2);
        ballExitAnim.setDuration(BALL_EXIT_DURATION);
        ballExitAnim.setFillAfter(true);
        ballExitAnim.setInterpolator(new AccelerateInterpolator());
        ballExitAnim.setAnimationListener(this);
        ballImage.startAnimation(ballExitAnim);

        soundManager.play(context, R.raw.whoosh_2);

        // The kicks bar is shown only for a successful walkin, so only then is it faded out with
        // the ball.
        if (successfulWalkin) {
            RelativeLayout totalKicks = (RelativeLayout)
                    overlayView.findViewById(R.id.total_kicks);
            totalKicks.startAnimation(getFadeOutAnimation(BALL_EXIT_DURATION));
        }
    }

    private AlphaAnimation getFadeInAnimation(int fadeDuration){
        return fadeHelper(0.0f, 1.0f, fadeDuration);
    }

    private AlphaAnimation getFadeOutAnimation(int fadeDuration){
        return fadeHelper(1.0f, 0.0f, fadeDuration);
    }

    /**
     * Fill-after holds the final alpha once the animation ends. The view's own visibility is not
     * touched, which is why callers set visibility themselves.
     */
    private AlphaAnimation fadeHelper(float fromAlpha, float toAlpha, int duration) {
        AlphaAnimation fade = new AlphaAnimation(fromAlpha, toAlpha);
        fade.setDuration(duration);
        fade.setFillAfter(true);
        return fade;
    }

    /**
     * Each branch starts the next step of the chain. serverReached must be called for the spin
     * loop to end. setupFailureWalkinFlip and setupRewardsView only take effect on this path if
     * called before that spin ends.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == ballEnterAnim) {
            spinBallOuter();
        } else if (animation == ballOuterSpin) {
            if (waitingForServer) {
                // If waiting for server, we want to keep spinning the ball outer layer
                spinBallOuter();
            } else if (!successfulWalkin) {
                flipToError();
            } else if (rewardChosen) {
                if (rewardOverlayController.isImageReceived()) {
                    fadeOutInitialGreeting();
                } else {
                    // If waiting for the reward image, we want to keep spinning the ball outer layer
                    spinBallOuter();
                }
            } else {
                fadeOutInitialGreeting();
            }
        } else if (animation == initialGreetingFadeOutAnim) {
            // callback is used directly in these branches, so setCallback must be called before
            // startBallEnterAnim.
            callback.onInitialGreetingShown();
            showKicks();
        } else if (animation == showKicksAnim) {
            callback.onKicksShown();
        } else if (animation == ballExitAnim) {
            callback.onWalkinFinished();
        } else if (animation == firstcheckmarkAnim) {
            animateCheckmarkOut();
            callback.onCheckmarkAnimatingOut();
        } else if (animation == secondCheckmarkAnim) {
            callback.onCheckmarkAnimationFinished();
            // Hiding the ball and the final onWalkinFinished run 50 ms after
            // onCheckmarkAnimationFinished, through the handler.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ballImage.setVisibility(View.GONE);
                    Logger.getInstance().d(Area.WALKIN.getValue(),
                            "WalkinAnimationController about to call onWalkinFinished on a callback. Watch for an error message.",
                            new Object[0]);
                    if (callback != null) {
                        callback.onWalkinFinished();
                    } else {
                        Logger.getInstance().e(Area.WALKIN.getValue(),
                                "WalkinAnimationController attempted to call onWalkinFinished on a null callback.",
                                new Object[0]);
                    }

                }
            }, 50);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationStart(Animation animation) {}

    /**
     * The ball gets this listener only in flipViewFinished, so a tap dismisses the face that has
     * just been flipped to.
     */
    @Override
    public void onClick(View v) {
        if(v == ballImage){
            ballExit();
        }
    }

    /**
     * Registered on the overlay by setupSuccessfulWalkinFlip. Returning true claims the gesture so
     * MOVE and UP keep arriving here. A touch at (200, 300) with an 80 by 80 glow sets margins
     * (160, 260), which centres the glow under the finger.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x;
        int y;
        ImageView tapGlow = (ImageView) overlayView.findViewById(R.id.tap_glow);
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            tapGlow.setVisibility(View.VISIBLE);
        }
        if( event.getAction() == MotionEvent.ACTION_DOWN ||
                event.getAction() == MotionEvent.ACTION_MOVE){
            x = (int)event.getX() - tapGlow.getWidth()/2;
            y = (int)event.getY() - tapGlow.getHeight()/2;
            RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            l.setMargins(x, y, 0, 0);
            tapGlow.setLayoutParams(l);
        }else if(event.getAction() == MotionEvent.ACTION_UP){
            tapGlow.setVisibility(View.GONE);
            // Removing the listener makes the first lift the only one that acts; later touches do
            // nothing.
            overlayView.setOnTouchListener(null);
            // Only a lift on the overlay itself, after a successful walkin, moves the bubble on.
            if (v == overlayView && successfulWalkin) {

                // Determining if we should animate checkmark into the bubble. Based on feature flag.
                if (flagsManager.clientFlags.useStoreDetailsScreen) {

                    AppScreen topScreen = baseActivity.getTopScreen();
                    if (isOnlineWalkin && topScreen instanceof StoreDetailsScreen) {
                        StoreDetailsScreen storeDetailsScreen = (StoreDetailsScreen) topScreen;
                        // Targets are fetched only for an online walkin with the store details
                        // screen on top. Otherwise the fields keep their earlier value, initially
                        // null, and animateCheckmarkOut falls back to ballExit.
                        walkinIconCoordinates = storeDetailsScreen.walkinCheckmarkCoordinates();
                        walkinIconDimensions = storeDetailsScreen.walkinCheckmarkDimensions();
                    }
                    animateCheckMarkIn();
                } else {
                    flipToReward();
                }
            }
        }
        return true;
    }

    /**
     * Setup successful walkin flip.
     */
    public void setupSuccessfulWalkinFlip(){
        // Besides setting the success flag, this arms the overlay's touch handling; without it no
        // tap continues the successful flow.
        successfulWalkin = true;
        overlayView.setOnTouchListener(this);
    }

    /**
     * Setup extra walkin info.
     */
    public void setupExtraWalkinMsg() {
        enableExtraWalkinMsg = true;
    }

    /**
     * Setup failure walkin flip.
     */
    public void setupFailureWalkinFlip() {
        // Must be called before the spin that follows serverReached ends, or the success path runs
        // instead.
        successfulWalkin = false;
    }

    /**
     * Setup facebook button.
     */
    public void setupFacebookButton() {
        enableFacebook = true;
    }

    /**
     * We have reached the server. Stops the spinning while waiting.
     *
     * @param isOnlineWalkin whether the walkin is an online walkin
     */
    public void serverReached(boolean isOnlineWalkin) {
        // The spin loop stops at the next spin end, at most one 1000 ms turn later.
        waitingForServer = false;
        this.isOnlineWalkin = isOnlineWalkin;
    }

    /**
     * Sets the view to show rewards if applicable and sets up the view to animate
     * to the reward view.
     *
     * @param pointsResponse Initial points response after walking in.
     * @param selectedReward The reward that the user has changed their reward to. Can be
     *                       null if the user has taken no action.
     */
    public void setupRewardsView(CommonPointsResponse pointsResponse,
                                 RewardMallElementV2 selectedReward) {
        this.pointsResponse = pointsResponse;
        // A null reward means no chosen reward, so the spin loop then waits on the server alone.
        rewardChosen = selectedReward != null;
        rewardOverlayController.setupView(pointsResponse, selectedReward);
    }

    @Override
    public void backViewWillShow() {
    }

    @Override
    public void frontViewWillShow() {
    }

    /**
     * Arms the ball for tap-to-exit. On success, the kicks bar and the reward progress run in two
     * nested posts to the ball's queue, so the progress starts after the bar's post has run. On
     * failure, the ball exits by itself after 2500 ms.
     */
    @Override
    public void flipViewFinished() {
        ballImage.setOnClickListener(this);

        if(successfulWalkin){
            ballImage.post(new Runnable() {
                @Override
                public void run() {
                    showTotalKicksBar();
                    ballImage.post(new Runnable() {
                        @Override
                        public void run() {
                            showRewardProgress();
                        }
                    });
                }
            });
        } else {
            ballImage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A tap on the ball may already have started the exit.
                    if (ballExitAnim == null) {
                        ballExit();
                    }
                }
            }, PAUSE_BEFORE_AUTO_DISMISS_DURATION);
        }
    }

    /**
     * Swaps the greeting text while it is faded out. The first fade-out's end hides the store logo
     * and lets the name text take up to three lines with 20 px of top padding. The second
     * fade-out's end only changes the text.
     */
    private class WalkinMessageAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animator) { }

        @Override
        public void onAnimationEnd(Animator animator) {
            View viewToRemove = ballImage.findViewById(R.id.store_logo);
            SKTextView viewToUpdate = (SKTextView) ballImage.findViewById(R.id.name_text);

            if(animator == firstFadeOutAnim) {
                viewToRemove.setVisibility(View.GONE);
                viewToUpdate.setMaxLines(3);
                viewToUpdate.setPadding(0, 20, 0, 0);
                viewToUpdate.setText(R.string.walkin_animation_grabbing_kicks);
            } else if (animator == secondFadeOutAnim) {
                viewToUpdate.setText(R.string.walkin_animation_almost_done);
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) { }

        @Override
        public void onAnimationRepeat(Animator animator) { }
    }
}
