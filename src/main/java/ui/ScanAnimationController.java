/*
 * Runs the overlay animation shown after a scan. A check mark pulses in, and when
 * showFirstScanAnimation is true the ball image then flies toward the dialog check mark. Colored
 * bubbles rise into place, the foreground fades in, and the bubbles then keep bouncing around
 * inside a fixed box. The controller is the listener of its own animations, so onAnimationEnd
 * moves the sequence forward by comparing the finished animation with the stored fields.
 * Per-bubble state is held in parallel structures that share one index: the bubbles list,
 * bubbleAngles, bubbleSpeeds and the bubbleAnimations map. cancelAnimations removes pending
 * Handler posts and detaches listeners so the chain stops.
 */
package ui;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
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

import com.melmetro.app.animation.PulseAnimationSet;
import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.CommonPointsResponse;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.widget.SKButton;
import sound.SoundPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Registered as the listener on the check mark pulse, the fly-away set, the foreground fade and
 * every bubble leg, so each of their ends goes through onAnimationEnd.
 */
public class ScanAnimationController implements Animation.AnimationListener {
    /**
     * Width of the random extra time for each bubble's rise; with BUBBLE_MIN_DROP_DURATION the
     * durations run from 900 to 1299 ms.
     */
    public static final int BUBBLE_DROP_RANGE = 400;
    public RelativeLayout overlayView;
    public AnimationSet checkMarkAnimation;
    public AnimationSet flyAwayAnimationSet;
    public Animation foregroundFadeAnimation;
    /**
     * Maps each bubble index to its most recent movement leg; onAnimationEnd only searches keys 0
     * to size-1, so keys must stay contiguous from zero.
     */
    public HashMap<Integer, TranslateAnimation> bubbleAnimations;
    public ArrayList<View> bubbles;
    /**
     * Heading of each bubble in radians, sized by createBubbles and null until then; moveBubble
     * mirrors it off the edges and adds 2π when it goes negative.
     */
    public double[] bubbleAngles;
    /**
     * Speed of each bubble in pixels per millisecond, used by moveBubble to turn a leg's length
     * into a duration.
     */
    public double[] bubbleSpeeds;
    public Random random;
    public Handler handler;
    public SoundPlayer soundManager;
    public SKButton seeMoreButton;
    public Context context;
    /**
     * Set to true only by startFlyAwayAnimation; no shown code resets it.
     */
    public boolean animationStarted;
    public NotificationCenter notificationCenter;
    public OverlaySpec overlaySpec;
    public ScanAnimationCallback callback;
    public static final int FLY_ANIMATION_DURATION = 400;
    public static final int SCALE_ANIMATION_DURATION = 400;
    public static final int FADE_OUT_DURATION = 100;
    public static final int CHECK_TRANSLATE_DURATION = 400;
    /**
     * Each side gets 12 plus nextInt(4) bubbles, so 12 to 15 per side and 24 to 30 in all.
     */
    public static final int MIN_BUBBLES_PER_SIDE = 12;
    public static final int EXTRA_BUBBLE_RANGE = 16;
    /**
     * Bubble diameters are 5 plus nextInt(15), so 5 to 19 dp.
     */
    public static final int MIN_BUBBLE_SIZE = 5;
    public static final int BUBBLE_SIZE_LIMIT = 20;
    public static final int NO_OFFSET = 0;
    public static final int NO_DELAY = 0;
    /**
     * Added in dp to the left margin of the second group, so those bubbles start in a band 200 dp
     * to the right of the first group.
     */
    public static final int RIGHT_SIDE_OFFSET = 200;
    public static final int VERTICAL_SPREAD = 75;
    public static final int HORIZONTAL_SPREAD = 100;
    /**
     * How far in dp below its laid-out spot each bubble begins its rise.
     */
    public static final int BUBBLE_DROP_DISTANCE = 290;
    public static final int BUBBLE_MIN_DROP_DURATION = 900;
    /**
     * Each rise is offset by this time minus its own duration, so every rise ends at 1300 ms; for
     * example, a 1000 ms rise starts after 300 ms.
     */
    public static final int BUBBLE_DROP_END_TIME = 1300;
    public static final float DECELERATE_FACTOR = 3.00F;
    public static final int CHECK_MARK_DELAY = 800;
    /**
     * Speeds are drawn uniformly from [0.01, 0.018) px/ms, so a 100 px leg lasts between about
     * 5556 and 10000 ms.
     */
    public static final double MIN_BUBBLE_SPEED = 0.01;
    public static final double MAX_BUBBLE_SPEED = 0.018;
    public static final String SEE_MORE_NOTIFICATION_NAME = "SCAN_ANIMATION_CONTROLLER_SEE_MORE_SCANS_TAPPED_NOTIFCATION";
    public static final String SEE_MORE_URL_KEY_NAME = "SEE_MORE_SCANS_URL_KEY";
    public static final int DEFAULT_FADE_DURATION = 100;
    public static final int DEFAULT_FADE_OFFSET = 200;
    public static final int DEFAULT_SLIDE_DISTANCE = 75;
    /**
     * Also serves as alpha zero and as the zero end of translations, not only as a scale value.
     */
    public static final float SCALE_START = 0.0f;
    public static final float CHECK_MARK_SCALE = 1.08f;

    /**
     * The Handler is built without a Looper argument, so it binds to the calling thread's looper
     * and the controller must be created on a thread that has one.
     */
    public ScanAnimationController(Context context, SoundPlayer soundManager, RelativeLayout overlayView, OverlaySpec overlaySpec, ScanAnimationCallback callback, NotificationCenter notificationCenter) {
        this.context = context;
        this.soundManager = soundManager;
        this.overlayView = overlayView;
        this.overlaySpec = overlaySpec;
        this.callback = callback;
        this.notificationCenter = notificationCenter;
        this.bubbles = new ArrayList<>();
        this.bubbleAnimations = new HashMap<>();
        this.random = new Random();
        this.handler = new Handler();
    }

    /**
     * Static accessor used by the delayed sound Runnable in startFlyAwayAnimation.
     */
    public static Context getContext(ScanAnimationController controller) {
        return controller.context;
    }

    public static SoundPlayer getSoundManager(ScanAnimationController controller) {
        return controller.soundManager;
    }

    /**
     * Entry point for SeeMoreClickListener, which holds the controller only weakly.
     */
    public static void handleSeeMoreClick(ScanAnimationController controller) {
        controller.postSeeMoreNotification();
    }

    /**
     * True only when a points response exists, its coinsDeltaType equals 3 and
     * showFirstScanAnimation is true.
     */
    public static boolean hasPointsAnimation(OverlaySpec overlaySpec) {
        CommonPointsResponse pointsResponse = overlaySpec.pointsResponse;
        if (pointsResponse == null || pointsResponse.coinsDeltaType.intValue() != 3
                || !TypeUtils.isTrue(overlaySpec.showFirstScanAnimation)) {
            return false;
        }
        return true;
    }

    /**
     * Starts one movement leg per bubble; each leg's end calls moveBubble again, so the motion
     * goes on until cancelAnimations detaches the listeners.
     */
    public final void animateAllBubbles() {
        for (int serial = 0; serial < this.bubbles.size(); serial++) {
            moveBubble(serial);
        }
    }

    /**
     * Each bubble starts 290 dp below its margins and moves up to them with a strong deceleration,
     * because the Y translation goes from that distance to zero.
     */
    public final void dropBubbles() {
        for (View bubble : this.bubbles) {
            Animation bubbleDrop = new TranslateAnimation(NO_OFFSET, NO_OFFSET, (float) FrameConfigurator
                    .viewDipsToPixels(BUBBLE_DROP_DISTANCE, bubble), NO_OFFSET);
            int randomDuration = this.random.nextInt(BUBBLE_DROP_RANGE) + BUBBLE_MIN_DROP_DURATION;
            bubbleDrop.setStartOffset((long) (BUBBLE_DROP_END_TIME - randomDuration));
            bubbleDrop.setDuration((long) randomDuration);
            bubbleDrop.setInterpolator(new DecelerateInterpolator(DECELERATE_FACTOR));
            bubble.startAnimation(bubbleDrop);
            // Bubbles are created GONE (8) and become VISIBLE (0) only once their rise is
            // scheduled.
            bubble.setVisibility(0);
        }
    }

    /**
     * Called when the fly-away set ends. It swaps the ball and message for the dialog check mark
     * (GONE is 8, VISIBLE is 0), then creates the bubbles and starts them rising.
     */
    public final void showCheckMarkAndBubbles() {
        View ballImage = this.overlayView.findViewById(R.id.ball_image);
        View overlayMessage = this.overlayView.findViewById(R.id.overlay_message);
        View checkMark = this.overlayView.findViewById(R.id.dialog_check_mark);
        ballImage.setVisibility(8);
        overlayMessage.setVisibility(8);
        checkMark.setVisibility(0);
        createBubbles();
        dropBubbles();
        // The foreground starts fading in 800 ms after the bubbles begin rising; its end later
        // reports onScanAnimationDone.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ScanAnimationController.this.fadeInForeground();
            }
        }, 800);
        // The 1300 ms delay equals BUBBLE_DROP_END_TIME, so wandering begins just as every rise
        // has ended.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ScanAnimationController.this.animateAllBubbles();
            }
        }, 1300);
    }

    public final void startCheckMarkAnimation() {
        RelativeLayout checkMark = (RelativeLayout) this.overlayView.findViewById(R.id.check_mark);
        View dialog = this.overlayView.findViewById(R.id.ball_image_inner);
        // The pulse set's end is what leads onAnimationEnd to either the fly-away or the done
        // callback.
        AnimationSet checkTranslate = new PulseAnimationSet(SCALE_START, CHECK_MARK_SCALE, SCALE_START,
                CHECK_MARK_SCALE, DEFAULT_FADE_OFFSET, DEFAULT_SLIDE_DISTANCE).getPulseAnimationSet();
        this.checkMarkAnimation = checkTranslate;
        this.checkMarkAnimation.setAnimationListener(this);
        // A 1 ms fade to zero after a 200 ms offset, kept with fillAfter, hides the inner ball
        // almost at once, partway into the pulse.
        Animation dialogFadeOut = new AlphaAnimation(1.0f, SCALE_START);
        dialogFadeOut.setStartOffset((long) DEFAULT_FADE_OFFSET);
        dialogFadeOut.setDuration(1L);
        dialogFadeOut.setFillAfter(true);
        checkMark.startAnimation(this.checkMarkAnimation);
        checkMark.setVisibility(0);
        dialog.startAnimation(dialogFadeOut);
        // Fires as the pulse starts, not when it ends.
        this.callback.onCheckMarkShown();
    }

    /**
     * Builds the ball's flight toward the dialog check mark. Shrink and flight both wait 400 ms
     * and then last 400 ms, so the set's end, which leads to showCheckMarkAndBubbles, comes at
     * about 800 ms.
     */
    public final void startFlyAwayAnimation() {
        this.animationStarted = true;
        this.seeMoreButton = (SKButton) this.overlayView.findViewById(R.id.see_more_scans_button);
        this.seeMoreButton.setOnClickListener(new SeeMoreClickListener(this));
        this.flyAwayAnimationSet = new AnimationSet(false);
        final View ballImage = this.overlayView.findViewById(R.id.ball_image);
        View outerBall = ballImage.findViewById(R.id.ball_image_outer);
        View scanDialog = this.overlayView.findViewById(R.id.scan_dialog);
        RelativeLayout checkMark = (RelativeLayout) this.overlayView.findViewById(R.id.check_mark);
        FrameLayout checkMarkDialog = (FrameLayout) this.overlayView.findViewById(R.id.dialog_check_mark);
        int[] ballPosition = new int[2];
        int[] checkPosition = new int[2];
        ballImage.getLocationInWindow(ballPosition);
        checkMark.getLocationInWindow(checkPosition);
        int checkDialogWidth = checkMarkDialog.getWidth();
        int checkDialogHeight = checkMarkDialog.getHeight();
        int checkDialogX = checkMarkDialog.getLeft();
        int checkDialogY = checkMarkDialog.getTop();
        // Ratio of the dialog check mark's width to the check mark's width; for example, 60 px
        // over 120 px gives 0.5.
        float scale = ((float) checkDialogWidth) / ((float) checkMark.getWidth());
        // The 1 arguments are Animation.RELATIVE_TO_SELF, so the shrink is centred on the view's
        // own middle.
        Animation shrink = new ScaleAnimation(1.0f, scale, 1.0f, scale, 1, 0.5f, 1, 0.5f);
        shrink.setStartOffset((long) FLY_ANIMATION_DURATION);
        shrink.setDuration((long) FLY_ANIMATION_DURATION);
        shrink.setInterpolator(new AccelerateInterpolator());
        // Each delta is the dialog check mark's centre minus the moving view's centre. For
        // example, a dialog left of 100 and width of 60 give a centre of 130; a ball at window x
        // 40 with width 80 has centre 80, so the X delta is 50.
        Animation fly = new TranslateAnimation(NO_OFFSET, (((float) checkDialogX) + (((float) checkDialogWidth) / 2.0f)) - (((float) ballPosition[NO_OFFSET]) + (((float) ballImage.getWidth()) / 2.0f)), NO_OFFSET,
                (((float) checkDialogY) + (((float) checkDialogHeight) / 2.0f)) - (((float) checkPosition[1]) + (((float) checkMark.getHeight()) / 2.0f)));
        fly.setInterpolator(new AccelerateInterpolator());
        fly.setStartOffset((long) FLY_ANIMATION_DURATION);
        fly.setDuration((long) FLY_ANIMATION_DURATION);
        // The outer ring fades out over 100 ms once the flight begins and stays hidden through
        // fillAfter.
        Animation outerFadeOut = new AlphaAnimation(1.0f, SCALE_START);
        outerFadeOut.setStartOffset((long) FLY_ANIMATION_DURATION);
        outerFadeOut.setDuration((long) FADE_OUT_DURATION);
        outerFadeOut.setInterpolator(new AccelerateInterpolator());
        outerFadeOut.setFillAfter(true);
        this.flyAwayAnimationSet.addAnimation(shrink);
        this.flyAwayAnimationSet.addAnimation(fly);
        // Without fillAfter the ball does not stay at the flight's end; showCheckMarkAndBubbles
        // then hides it as GONE.
        this.flyAwayAnimationSet.setFillAfter(false);
        this.flyAwayAnimationSet.setAnimationListener(this);
        Animation scanDialogFadeIn = new AlphaAnimation(SCALE_START, 1.0f);
        scanDialogFadeIn.setDuration((long) FLY_ANIMATION_DURATION);
        scanDialogFadeIn.setInterpolator(new AccelerateInterpolator());
        scanDialogFadeIn.setFillAfter(true);
        ballImage.startAnimation(this.flyAwayAnimationSet);
        outerBall.startAnimation(outerFadeOut);
        scanDialog.startAnimation(scanDialogFadeIn);
        scanDialog.setVisibility(0);
        // Plays the whoosh sound 100 ms after the fly-away begins.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ScanAnimationController.getSoundManager(ScanAnimationController.this)
                        .play(ScanAnimationController.getContext(ScanAnimationController.this), R.raw.whoosh_1);
            }
        }, 100);
    }

    /**
     * Moves one bubble along its heading to an edge of a 300 by 75 dp box. Its layout margins are
     * set to the new spot at once, and an animation runs from the old spot to the new one.
     */
    public final void moveBubble(int serial) {
        View bubble = this.bubbles.get(serial);
        double width = (double) FrameConfigurator.viewDipsToPixels(300, bubble);
        double height = (double) FrameConfigurator.viewDipsToPixels(VERTICAL_SPREAD, bubble);
        FrameLayout.LayoutParams bubbleParams = (FrameLayout.LayoutParams) bubble.getLayoutParams();
        int startX = bubbleParams.leftMargin;
        int bubbleSize = bubbleParams.width;
        // A bubble counts as at an edge when its centre is within one pixel of that edge or past
        // it.
        boolean leftBump = startX < 0.0d - bubbleSize / 2 + 1.0d;
        boolean rightBump = startX > width - bubbleSize / 2 - 1.0d;
        int startY = bubbleParams.topMargin;
        int bubbleHeight = bubbleParams.height;
        boolean topBump = startY < 0.0d - bubbleHeight / 2 + 1.0d;
        boolean bottomBump = startY > height - bubbleHeight / 2 - 1.0d;
        // A bubble that reached an edge is pinned to it and its heading is mirrored
        if (leftBump || rightBump) {
            if (leftBump) {
                bubbleParams.leftMargin = (int) (0.0d - bubbleSize / 2);
            } else {
                bubbleParams.leftMargin = (int) (width - bubbleSize / 2);
            }
            // A side edge mirrors the heading about the vertical axis (π minus angle); a top or
            // bottom edge mirrors it about the horizontal axis (2π minus angle).
            this.bubbleAngles[serial] = 3.1415927410125732d - this.bubbleAngles[serial];
        }
        if (topBump || bottomBump) {
            if (topBump) {
                bubbleParams.topMargin = (int) (0.0d - bubbleHeight / 2);
            } else {
                bubbleParams.topMargin = (int) (height - bubbleHeight / 2);
            }
            this.bubbleAngles[serial] = 6.283185307179586d - this.bubbleAngles[serial];
        }
        if (this.bubbleAngles[serial] < 0.0d) {
            double[] angles = this.bubbleAngles;
            angles[serial] = angles[serial] + 6.283185307179586d;
        }
        double bubbleAngle = this.bubbleAngles[serial];
        double bubbleSpeed = this.bubbleSpeeds[serial];
        // The heading's tangent links the X and Y parts of the travel in each quadrant below.
        double slope = Math.tan(bubbleAngle);
        int bubbleX = bubbleParams.leftMargin;
        bubbleSize = bubbleParams.width;
        double bubbleCenterX = (double) ((bubbleSize / 2) + bubbleX);
        int bubbleY = bubbleParams.topMargin;
        bubbleHeight = bubbleParams.height;
        double bubbleCenterY = (double) ((bubbleHeight / 2) + bubbleY);
        double translateX;
        double translateY;
        // Travel along the current heading, chosen by the quadrant the heading lies in
        if (bubbleAngle < 1.5707963267948966d) {
            // In each quadrant the centre's distance to one horizontal and one vertical edge is
            // combined with the tangent to get the X and Y travel. The ±1 terms push the bubble
            // slightly further, so it reaches the edge and counts as bumped on the next leg.
            translateX = bubbleCenterY / slope + 1.0d;
            translateY = (bubbleCenterX - width) * slope - 1.0d;
        } else if (bubbleAngle < 3.141592653589793d) {
            translateX = bubbleCenterY / slope - 1.0d;
            translateY = slope * bubbleCenterX - 1.0d;
        } else if (bubbleAngle < 4.71238898038469d) {
            translateX = (bubbleCenterY - height) / slope - 1.0d;
            translateY = slope * bubbleCenterX + 1.0d;
        } else {
            translateX = (bubbleCenterY - height) / slope + 1.0d;
            translateY = (bubbleCenterX - width) * slope + 1.0d;
        }
        // Only one part is clamped, so the centre lands exactly on the edge it would overshoot.
        // The final branch runs whenever none of the first three apply, and then sets the Y travel
        // to reach the bottom edge.
        if (bubbleX + translateX < 0.0d - bubbleSize / 2) {
            translateX = -bubbleCenterX;
        } else if (bubbleX + translateX > width - bubbleSize / 2) {
            translateX = width - bubbleCenterX;
        } else if (bubbleY + translateY < 0.0d - bubbleHeight / 2) {
            translateY = -bubbleCenterY;
        } else {
            translateY = height - bubbleCenterY;
        }
        // The margins move forward by the travel while the animation runs from minus that travel
        // to zero. The view therefore appears at its old spot and glides to the new margins.
        TranslateAnimation bubbleMove = new TranslateAnimation((float) (-translateX), SCALE_START, (float) (-translateY), SCALE_START);
        // Duration is the straight-line length divided by speed; for example, travel of (30, 40)
        // is 50 px, which at 0.01 px/ms takes 5000 ms.
        bubbleMove.setDuration((int) (Math.sqrt(Math.pow(translateX, 2.0d) + Math.pow(translateY, 2.0d)) / bubbleSpeed));
        bubbleMove.setInterpolator(new LinearInterpolator());
        bubbleMove.setAnimationListener(this);
        bubbleMove.setFillAfter(true);
        bubbleParams.leftMargin = (int) (((double) bubbleParams.leftMargin) + translateX);
        bubbleParams.topMargin = (int) (((double) bubbleParams.topMargin) + translateY);
        bubble.setLayoutParams(bubbleParams);
        bubble.startAnimation(bubbleMove);
        // Replaces the previous leg for this index, so onAnimationEnd matches the leg that is
        // running now.
        this.bubbleAnimations.put(Integer.valueOf(serial), bubbleMove);
    }

    /**
     * Stored in foregroundFadeAnimation so that its end can be told apart and report
     * onScanAnimationDone.
     */
    public final void fadeInForeground() {
        View foreground = this.overlayView.findViewById(R.id.foreground_content);
        Animation foregroundFadeIn = new AlphaAnimation(SCALE_START, 1.0f);
        foregroundFadeIn.setDuration((long) FLY_ANIMATION_DURATION);
        foregroundFadeIn.setInterpolator(new AccelerateInterpolator());
        foregroundFadeIn.setFillAfter(true);
        foregroundFadeIn.setAnimationListener(this);
        this.foregroundFadeAnimation = foregroundFadeIn;
        foreground.startAnimation(foregroundFadeIn);
        foreground.setVisibility(0);
    }

    public boolean isAnimationStarted() {
        return this.animationStarted;
    }

    /**
     * The first 2n indices on a side cycle through the n colors in order, and later indices pick
     * at random. For example, with 4 colors, indices 0 to 7 give 0,1,2,3,0,1,2,3 and index 8 is
     * random.
     */
    public final int pickBubbleColor(int bubbleIndex) {
        int[] bubbleColors = this.context.getResources().getIntArray(R.array.kick_bubble_colors);
        return bubbleIndex < bubbleColors.length * 2 ? bubbleColors[bubbleIndex % bubbleColors.length] : bubbleColors[this.random.nextInt(bubbleColors.length)];
    }

    /**
     * Nothing happens without a see-all URL. Otherwise the URL is posted under
     * SEE_MORE_URL_KEY_NAME and the callback is told afterwards.
     */
    public final void postSeeMoreNotification() {
        if (this.overlaySpec.seeAllScansSkUrl != null) {
            HashMap<String, Object> notificationArgs = new HashMap<>();
            notificationArgs.put(SEE_MORE_URL_KEY_NAME, this.overlaySpec.seeAllScansSkUrl);
            this.notificationCenter.postNotificationWithParams(SEE_MORE_NOTIFICATION_NAME, notificationArgs);
            this.callback.onSeeMoreRequested();
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == this.checkMarkAnimation) {
            // Without the first-scan flag the sequence ends right after the check mark pulse and
            // skips fly-away and bubbles.
            if (TypeUtils.isTrue(this.overlaySpec.showFirstScanAnimation)) {
                startFlyAwayAnimation();
            } else {
                this.callback.onScanAnimationDone();
            }
        } else if (animation == this.flyAwayAnimationSet) {
            showCheckMarkAndBubbles();
        } else if (animation == this.foregroundFadeAnimation) {
            this.callback.onScanAnimationDone();
        } else {
            // Any other animation is looked up among the bubble legs by identity. A match is
            // cancelled and followed by a new leg for the same bubble, while anything unmatched is
            // ignored.
            int bubbleAnimationIndex = -1;
            for (int serial = NO_OFFSET; serial < this.bubbleAnimations.size(); serial++) {
                if (this.bubbleAnimations.get(Integer.valueOf(serial)) == animation) {
                    bubbleAnimationIndex = serial;
                    break;
                }
            }
            if (bubbleAnimationIndex >= 0) {
                animation.cancel();
                moveBubble(bubbleAnimationIndex);
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Creates both groups of bubbles inside the scan dialog and fills the angle and speed arrays
     * at the same indices as the bubbles list.
     */
    public final void createBubbles() {
        FrameLayout scanDialog = (FrameLayout) this.overlayView.findViewById(R.id.scan_dialog);
        int leftCount = this.random.nextInt(4) + MIN_BUBBLES_PER_SIDE;
        int totalBubbles = leftCount + (this.random.nextInt(4) + MIN_BUBBLES_PER_SIDE);
        this.bubbleAngles = new double[totalBubbles];
        this.bubbleSpeeds = new double[totalBubbles];
        int rightOffset = NO_OFFSET;
        for (int i = NO_OFFSET; i < totalBubbles; i++) {
            if (i == leftCount) {
                rightOffset = RIGHT_SIDE_OFFSET;
            }
            // Restarts the count for the right group, so pickBubbleColor cycles colors from the
            // start on each side.
            int indexOnSide = i >= leftCount ? i - leftCount : i;
            View bubble = new View(this.context);
            int size = this.random.nextInt(15) + MIN_BUBBLE_SIZE;
            // Gravity 51 is TOP|LEFT, so the margins position the bubble from the dialog's
            // top-left corner.
            FrameLayout.LayoutParams sizeParams = new FrameLayout.LayoutParams(FrameConfigurator.viewDipsToPixels(size, bubble),
                    FrameConfigurator.viewDipsToPixels(size, bubble), 51);
            // The X margin is a random 0 to (99 minus half the size) dp, plus 200 dp on the right
            // side, which keeps a bubble of the largest size within its 100 dp band.
            sizeParams.leftMargin = FrameConfigurator.viewDipsToPixels(this.random.nextInt(HORIZONTAL_SPREAD - (size / 2)) + rightOffset, bubble);
            sizeParams.topMargin = FrameConfigurator.viewDipsToPixels(this.random.nextInt(VERTICAL_SPREAD - (size / 2)) + NO_OFFSET, bubble);
            bubble.setLayoutParams(sizeParams);
            ShapeDrawable oval = new ShapeDrawable(new OvalShape());
            oval.getPaint().setColor(pickBubbleColor(indexOnSide));
            bubble.setBackground(oval);
            bubble.setVisibility(8);
            this.bubbles.add(bubble);
            scanDialog.addView(bubble);
            // Headings are uniform in [0, 2π) and speeds uniform in [0.01, 0.018) px/ms.
            this.bubbleAngles[i] = ((double) this.random.nextFloat()) * 2.0d * 3.141592653589793d;
            this.bubbleSpeeds[i] = ((this.random.nextDouble() * (MAX_BUBBLE_SPEED - MIN_BUBBLE_SPEED)) + MIN_BUBBLE_SPEED);
        }
    }

    /**
     * Starts the chain. The dialog check mark is set INVISIBLE (4) rather than GONE, so it keeps
     * the layout size that startFlyAwayAnimation measures.
     */
    public void startCheckMarkSequence() {
        startCheckMarkAnimation();
        ((FrameLayout) this.overlayView.findViewById(R.id.dialog_check_mark)).setVisibility(4);
    }

    public void cancelAnimations() {
        // A null token removes every Runnable pending on this Handler, including the delayed fade,
        // wander and sound posts.
        this.handler.removeCallbacksAndMessages(null);
        // Listeners are detached before cancel, because cancel reports onAnimationEnd and would
        // otherwise move the sequence forward.
        if (this.flyAwayAnimationSet != null) {
            this.flyAwayAnimationSet.setAnimationListener(null);
            this.flyAwayAnimationSet.cancel();
        }
        if (this.checkMarkAnimation != null) {
            this.checkMarkAnimation.setAnimationListener(null);
            this.checkMarkAnimation.cancel();
        }
        if (this.foregroundFadeAnimation != null) {
            this.foregroundFadeAnimation.cancel();
        }
        // Detaches each bubble's current leg listener before clearing it, so clearing does not
        // start the next leg.
        for (View bubble : this.bubbles) {
            Animation leg = bubble.getAnimation();
            if (leg != null) {
                leg.setAnimationListener(null);
            }
            bubble.clearAnimation();
        }
    }

    /**
     * onCheckMarkShown fires as the pulse starts. onScanAnimationDone fires after the pulse or
     * after the foreground fade, and onSeeMoreRequested fires after the see-more notification is
     * posted.
     */
    public interface ScanAnimationCallback {
        void onSeeMoreRequested();

        void onCheckMarkShown();

        void onScanAnimationDone();
    }

    /**
     * Holds the controller weakly, so the button's listener does not keep it alive; clicks after
     * it is collected do nothing.
     */
    public static class SeeMoreClickListener implements View.OnClickListener {
        public WeakReference<ScanAnimationController> controllerRef;

        public SeeMoreClickListener(ScanAnimationController screen) {
            controllerRef = new WeakReference<>(screen);
        }

        @Override
        public void onClick(View view) {
            ScanAnimationController controller = controllerRef.get();
            if (controller != null) {
                ScanAnimationController.handleSeeMoreClick(controller);
            }
        }
    }
}
