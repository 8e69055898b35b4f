/*
 * Plays an animated reward ball built from a server spec, then either waits for a registration
 * step or dismisses itself after a delay. createView inflates the layout and fills the ball and
 * extra containers from the spec's view lists. onOverlayShown starts a pulse on the ball and fades
 * in the total-kicks panel. When the pulse ends, the two containers are revealed, a sound plays
 * and a DismissRunnable is posted on the handler. That runnable, a removed share handler or a
 * finished scan animation leads to finishBubble and startFinishAnimation, whose squeeze-out ends
 * in dismiss(). clearReferences sets the destroyed flag that every callback checks first.
 */
package app.bravanix;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melmetro.app.R;
import com.melmetro.app.activities.PhoneVerificationActivity;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.application.AppConfig;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.skapi.CommonPointsResponse;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.fetchers.api.skapi.View;
import com.melmetro.app.ftue.FtueDialogController;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.url.UrlHandlerListener;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.MyAppGlideModule;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.util.SKColor;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.util.ViewBuilder;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import com.melmetro.app.animation.PulseAnimationSet;
import app.overlay6.AbstractOverlay;
import sound.SoundPlayer;
import ui.ScanAnimationController;

/**
 * Listens for the share router being removed and for scan-animation events, both of which feed the
 * same finish path.
 */
public class PopupOverlayUrlCollector extends AbstractOverlay implements UrlHandlerListener, ScanAnimationController.ScanAnimationCallback {
    public static final boolean ENABLED = true;
    /**
     * Posted by finishBubble instead of running the finish animation when the points response is
     * of type 18 or 19.
     */
    public static final String EVENT_BUBBLE_FINISHED = "eventMCommerceBubbleFinished";
    public static final String TAG = "i";
    /**
     * Wait between the end of the pulse and the automatic finish, unless a visible sharing
     * container switches to the config override.
     */
    public static long DEFAULT_DELAY_MS = 2000;
    /**
     * Start and peak scale handed to PulseAnimationSet; the ball grows from nothing to slightly
     * larger than full size.
     */
    public static final float MIN_SCALE = 0.00f;
    public static final float MAX_SCALE = 1.06f;

    /**
     * Fade-in of the total-kicks panel, its fade-out, and the horizontal squeeze of the ball when
     * it finishes.
     */
    public static final int FADE_IN_DURATION_MS = 400;
    public static final int FADE_OUT_DURATION_MS = 500;
    public static final int SCALE_DURATION_MS = 500;

    /**
     * Duration and delay given to PulseAnimationSet for the opening pulse.
     */
    public static int ANIMATION_DURATION_MS = 300;
    public static int ANIMATION_DELAY_MS = 100;
    // The two halves of the ball's pop-in pulse (grow to MAX_SCALE, settle back to full size); the
    // ball-slot overlay plays the same pulse and times its content after it.
    public static final long SCALE_UP_DURATION = 300;
    public static final long SCALE_DOWN_DURATION = 100;

    /**
     * Containers holding the spec-built views; shown when the pulse ends and hidden again when the
     * finish starts.
     */
    public static final int[] HIDDEN_VIEW_IDS = new int[]{
            R.id.ball_views_container,
            R.id.extra_views_container,
    };
    
    public ViewGroup rootView;
    public ImageView sharingIcon;

    public Context context;

    public NotificationCenter notifications;
    public AppActivityManager activityProvider;
    /**
     * Animations started through runAnimation, kept so cleanup can cancel them; set to null once
     * cancelled, which turns runAnimation into a no-op.
     */
    public ArrayList<Animation> runningAnimations = new ArrayList<Animation>();
    /**
     * Kept so onAnimationEnded can tell, by identity, which animation finished; each is cleared
     * after its end is handled so it is acted on once.
     */
    public AnimationSet bubbleAnimation = null;
    public Animation scaleAnimation = null;
    public ViewBuilder viewBuilder = null;
    public SoundPlayer soundPlayer = null;
    public DeepLinkRouter sharingHandler = null;
    /**
     * Created on the thread that constructs the overlay and used to post the delayed dismiss.
     */
    public Handler handler = new Handler();
    /**
     * Set first in clearReferences; callbacks that arrive later return early instead of touching
     * released views.
     */
    public boolean destroyed = false;
    /**
     * Exists only for type-11 responses; created in createView, shown when the pulse ends, and
     * released when the overlay is hidden.
     */
    public FtueDialogController kicksRegistrationFlow;
    /**
     * Held so a share tap can remove the queued dismiss before it fires.
     */
    public Runnable pendingDismissTask = null;

    public ScanAnimationController overlayHelper;
    /**
     * True while the total-kicks panel is visible; lets the fade-out run at most once between the
     * check-mark and finish paths.
     */
    public boolean hasTotalKicks;

    /**
     * Holds the spec's tap-to-dismiss value, saved when a scan points animation takes over and the
     * spec flag is switched off.
     */
    public boolean tapToDismissEnabled;

    /**
     * Weakly holds the overlay so a queued delay does not keep it reachable; if it was collected
     * the run is skipped.
     */
    public static class DismissRunnable implements Runnable {
        public WeakReference<PopupOverlayUrlCollector> overlayRef;

        public DismissRunnable(PopupOverlayUrlCollector overlay) {
            overlayRef = new WeakReference<>(overlay);
        }

        @Override
        public void run() {
            PopupOverlayUrlCollector overlay = overlayRef.get();
            if (overlay == null) {
                return;
            }
            dispatchBubbleFinish(overlay);
        }
    }

    /**
     * Attached to both the pulse and the finish animation; onAnimationEnded decides which one
     * ended.
     */
    public static class AnimationEndListener implements Animation.AnimationListener {
        public WeakReference<PopupOverlayUrlCollector> overlayRef;

        public AnimationEndListener(PopupOverlayUrlCollector overlay) {
            overlayRef = new WeakReference<>(overlay);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            PopupOverlayUrlCollector overlay = overlayRef.get();
            if (overlay == null) {
                return;
            }
            dispatchAnimationEnded(overlay, animation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}

        @Override
        public void onAnimationStart(Animation animation) {}
    }

    public static void dispatchAnimationEnded(PopupOverlayUrlCollector overlay, Animation animation) {
        overlay.onAnimationEnded(animation);
    }

    public static class ShareClickListener implements android.view.View.OnClickListener {
        public WeakReference<PopupOverlayUrlCollector> overlayRef;

        public ShareClickListener(PopupOverlayUrlCollector overlay) {
            overlayRef = new WeakReference<>(overlay);
        }

        @Override
        public void onClick(android.view.View v) {
            PopupOverlayUrlCollector overlay = overlayRef.get();
            if (overlay == null) {
                return;
            }
            // The pending dismiss is removed before routing the link, so the overlay stays up
            // while sharing.
            dispatchCancelDismiss(overlay);
            dispatchShare(overlay);
        }
    }

    public static void dispatchBubbleFinish(PopupOverlayUrlCollector overlay) {
        overlay.finishBubble();
    }

    public static void dispatchCancelDismiss(PopupOverlayUrlCollector overlay) {
        overlay.cancelPendingDismiss();
    }

    public static void dispatchShare(PopupOverlayUrlCollector overlay) {
        overlay.shareSkLink();
    }

    /** returns a list of all image urls referenced in an overlay's spec */
    public static ArrayList<String> collectImageUrls(OverlaySpec overlaySpec) {
        // A set removes duplicates across both lists, so two views sharing one URL give a single
        // entry; the order of the returned list is not kept.
        HashSet<String> result = new HashSet<String>();

        com.melmetro.app.fetchers.api.skapi.ViewGroup group = overlaySpec.ballViews;
        if (group != null && group.views != null) {
            for (View view : group.views) {
                if (view.imageUrl != null) {
                    result.add(view.imageUrl);
                }
            }
        }

        group = overlaySpec.extraViews;
        if (group != null && group.views != null) {
            for (View view : group.views) {
                if (view.imageUrl != null) {
                    result.add(view.imageUrl);
                }
            }
        }

        return new ArrayList<String>(result);
    }

    @Override
    public android.view.View buildView() {
        return rootView;
    }

    @Override
    public void initialize(ScreenGlobals appDependencies, OverlaySpec spec) {
        super.initialize(appDependencies, spec);

        activityProvider = appDependencies.appActivityManager;
        viewBuilder = appDependencies.viewBuilder;
        soundPlayer = appDependencies.soundPlayer;
        // Each overlay gets its own router, so setHandlerListener in shareSkLink affects only this
        // overlay.
        sharingHandler = appDependencies.urlHandler.createRouter();
        notifications = appDependencies.notificationCenter;
    }

    @Override
    public void onOverlayHidden(Context context, OverlaySpec overlaySpec) {
        super.onOverlayHidden(context, overlaySpec);
        // The registration dialog is released whenever the overlay is hidden, and the field
        // cleared so it is not used again.
        if (kicksRegistrationFlow != null) {
            kicksRegistrationFlow.release();
            kicksRegistrationFlow = null;
        }
    }

    @Override
    public void onOverlayShown(Context context, OverlaySpec overlaySpec) {
        super.onOverlayShown(context, overlaySpec);
        RelativeLayout ballImageView = getBallImageView();
        // The end listener makes the pulse's completion drive the rest of the sequence through
        // onAnimationEnded.
        bubbleAnimation = new PulseAnimationSet(MIN_SCALE, MAX_SCALE, MIN_SCALE, MAX_SCALE, ANIMATION_DURATION_MS, ANIMATION_DELAY_MS).getPulseAnimationSet();
        bubbleAnimation.setAnimationListener(new AnimationEndListener(this));
        runAnimation(ballImageView, bubbleAnimation);
        showTotalKicks(overlaySpec.pointsResponse, overlaySpec.totalKicksThisTrip);

        // if scan animation on reveal is playing, change tap to dismiss behavior
        if (ScanAnimationController.hasPointsAnimation(overlaySpec)) {
            // The saved value keeps the spec's choice while tapToDismiss is forced off, so taps do
            // not close the overlay during the scan points animation.
            this.tapToDismissEnabled = TypeUtils.toBoolean(overlaySpec.tapToDismiss);
            overlaySpec.tapToDismiss = false;
        }
    }

    // start fading out the total kicks view, played when the check mark is shown or the finish animation starts
    public final void fadeOutTotalKicks() {
        // Cleared before starting the fade so the other trigger will not fade the panel a second
        // time.
        hasTotalKicks = false;

        RelativeLayout totalKicksLayout = (RelativeLayout)rootView.findViewById(R.id.total_kicks);
        Animation fadeOutAnimation = new AlphaAnimation(1.0f,0.0f);
        fadeOutAnimation.setDuration(FADE_OUT_DURATION_MS);
        fadeOutAnimation.setFillAfter(true); // keeps state at end of animation
        totalKicksLayout.startAnimation(fadeOutAnimation);
    }

    public void startFinishAnimation() {
        android.view.View ballImageView = this.rootView.findViewById(R.id.ball_image);
        int ballImageWidth = ballImageView.getWidth();
        int ballImageHeight = ballImageView.getHeight();
        // Horizontal scale goes from 1 to 0 while vertical stays 1, pivoting on the ball's center
        // in pixels; a 200 by 121 ball pivots at 100, 60 because of integer division.
        scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 1f, ballImageWidth / 2, ballImageHeight / 2);
        scaleAnimation.setDuration(SCALE_DURATION_MS);
        scaleAnimation.setFillAfter(true); // keeps state at end of animation
        scaleAnimation.setInterpolator(new AccelerateInterpolator());

        scaleAnimation.setAnimationListener(new AnimationEndListener(this));

        // finish the animation
        runAnimation(getBallImageView(), scaleAnimation);

        // The panel is faded only if it is still visible, since onCheckMarkShown may have faded it
        // already.
        if (hasTotalKicks) {
            fadeOutTotalKicks();
        }

        playSoundResource(R.raw.whoosh_2);

        // post a notification if the foreground activity is the phone verification screen
        if (activityProvider.getForegroundActivity() instanceof PhoneVerificationActivity) {
            // Posted only when the foreground activity is the phone verification screen.
            notifications.postNotification("VerifyPhoneCompleteEvent");
        }
    }

    public void cancelAnimations() {
        // After the first call the list is null, so a second call does nothing and no animation
        // can be added later.
        if (runningAnimations != null) {
            for (Animation animation : runningAnimations) {
                animation.cancel();
            }

            runningAnimations = null;
            bubbleAnimation = null;
            scaleAnimation = null;
        }

    }

    public final void cancelPendingDismiss() {
        // After cleanup the handler has already dropped all callbacks, so nothing is left to
        // remove.
        if (destroyed) {
            return;
        }

        if (pendingDismissTask == null) {
            return;
        }

        // Nulling the field makes a second share tap a no-op here.
        handler.removeCallbacks(pendingDismissTask);
        pendingDismissTask = null;
    }

    public void removeAnimation(Animation animation) {
        if (runningAnimations != null) {
            runningAnimations.remove(animation);
        }
    }

    public RelativeLayout getBallImageView() {
        return (RelativeLayout) rootView.findViewById(R.id.ball_image);
    }

    public android.view.View getExtraViewsContainer() {
        return rootView.findViewById(R.id.extra_views_container);
    }

    public final ImageView findImageView(int viewId) {
        return (ImageView) rootView.findViewById(viewId);
    }

    public final ImageView getBonusImageView() {
        return findImageView(R.id.ball_bonus);
    }

    public final UserEventRelativeLayout getSharingContainer() {
        return (UserEventRelativeLayout) this.rootView.findViewById(R.id.sharing_container);
    }

    @Override
    public void onHandlerRemoved() {
        // Called when the share router drops this listener, so the overlay finishes after sharing
        // instead of waiting for a dismiss that was cancelled.
        finishBubble();
    }

    public final void shareSkLink() {
        // The listener is set before every share so the router reports back to this overlay.
        sharingHandler.setHandlerListener(this);
        sharingHandler.handleUrl(spec.sharingSkLink);
    }

    @Override
    public void onSeeMoreRequested() {
        dismiss();
    }

    @Override
    public void onCheckMarkShown() {
        if (hasTotalKicks) {
            fadeOutTotalKicks();
        }
    }

    public final boolean isKicksDeltaType() {
        boolean result = false;
        CommonPointsResponse points = spec.pointsResponse;
        if (points != null) {
            // True only when a points response exists and its delta type equals 11.
            result = (11 == points.coinsDeltaType);
        }
        return result;
    }

    public final boolean isBucksDeltaType() {
        boolean result = false;
        CommonPointsResponse points = spec.pointsResponse;
        if (points != null) {
            // True for delta types 18 and 19; a missing points response yields false.
            result = (18 == points.coinsDeltaType || 19 == spec.pointsResponse.coinsDeltaType);
        }
        return result;
    }


    public final void onAnimationEnded(Animation animation) {
        // Returns early after cleanup, which covers end callbacks fired when cancelAnimations
        // cancels running animations.
        if (destroyed) {
            return;
        }

        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        // Untracked first so a finished animation is not cancelled again at cleanup.
        removeAnimation(animation);
        if (animation == bubbleAnimation) {
            bubbleAnimation = null;
            // The spec-built views stay hidden until the ball has finished popping in.
            setHiddenViewsVisibility(android.view.View.VISIBLE);
            if (spec.soundFile != null) {
                playSoundFile(spec.soundFile);
            } else {
                playSoundResource(R.raw.kickbucks);
            }
            // With a visible sharing container and an override of 1.5, the delay becomes 1500 ms
            // instead of 2000.
            long delay = DEFAULT_DELAY_MS;
            UserEventRelativeLayout sharingContainer = getSharingContainer();
            if (sharingContainer.getVisibility() == android.view.View.VISIBLE) {
            	delay = (long)(AppConfig.getInstance().shareOverlayDelayOverride * 1000.0);
            }
            // Type-11 responses wait for the registration flow, whose callback starts the finish
            // animation, instead of posting a timed dismiss.
            if (isKicksDeltaType()) {
                kicksRegistrationFlow.show();
            } else {
                pendingDismissTask = new DismissRunnable(this);
                postDismiss(pendingDismissTask, delay);
            }
        } else if (animation == scaleAnimation) {
            scaleAnimation = null;
            dismiss();
        }
    }


    public final void finishBubble() {
        if (destroyed) {
            return;
        }

        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        // For types 18 and 19 the overlay only announces the finish and leaves its views and
        // animation as they are.
        if (isBucksDeltaType()) {
            notifications.postNotification(EVENT_BUBBLE_FINISHED);
            return;
        }

        setHiddenViewsVisibility(android.view.View.GONE);
        CommonPointsResponse pointsResponse = this.spec.pointsResponse;
        // Type 14 also announces an award before the finish animation starts.
        if (pointsResponse != null && (14 == pointsResponse.coinsDeltaType)) {
            notifications.postNotification("EventReceiptScanAwarded");
        }
        this.startFinishAnimation();
    }

    public void playSoundResource(int resourceId) {
        if (destroyed) {
            return;
        }

        Context context = contextRef.get();
        if (context == null) {
            Log.e(TAG , "playSound: invalid context");
            return;
        }

        // Both sound methods check the destroyed flag and the weakly held context first, so late
        // calls log or return instead of playing.
        soundPlayer.playSoundResource(context, resourceId);
    }

    public void playSoundFile(String fileName) {
        if (destroyed) {
            return;
        }

        Context context = contextRef.get();
        if (context == null) {
            Log.e(TAG , "playSound: invalid context");
            return;
        }

        soundPlayer.playSoundFile(context, fileName);
    }

    @Override
    public void onScanAnimationDone() {
        // The scan animation's end leads to the same squeeze-out as the timed dismiss.
        startFinishAnimation();
    }

    /** schedules a callback after a delay, if overlay not destroyed */
    public final void postDismiss(Runnable task, long delay) {
        if (destroyed) {
            return;
        }
        // Skipped after cleanup, since the handler has already been emptied.
        handler.postDelayed(task, delay);
    }

    @Override
    public android.view.View createView(Context context) {
        // The sharing icon is cached here for Glide loading and for clearing in clearReferences.
        this.rootView = (ViewGroup) super.createView(context);
        this.sharingIcon = (ImageView) rootView.findViewById(R.id.sharing_platform_icon);

        // bind content
        this.context = context;
        // Without ball views no content is bound and null is returned in place of the root view.
        if (this.spec.ballViews == null) {
            return null;
        }

        if (this.spec.backgroundColor != null) {
            rootView.setBackgroundColor(SKColor.toColorInt(this.spec.backgroundColor));
        }

        TextView message = (TextView) this.rootView.findViewById(R.id.overlay_message);
        if (TextUtils.isEmpty(this.spec.message)) {
            message.setVisibility(android.view.View.GONE);
        } else {
            message.setText(this.spec.message);
            message.setVisibility(android.view.View.VISIBLE);
        }

        if (this.spec.countdownBonusScanMultiplier != null && this.spec.countdownBonusScanMultiplier > 0.0
                && FeatureFlagHelper.isScanBonusCountdownEnabled()) {
            // The same countdown-bonus condition that tints the ball purple also stops
            // showTotalKicks from showing the panel.
            this.rootView.findViewById(R.id.ball_image_inner).setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.purple)));
        }

        RelativeLayout ballViews = (RelativeLayout) this.rootView.findViewById(R.id.ball_views_container);
        RelativeLayout extraViews = (RelativeLayout) this.rootView.findViewById(R.id.extra_views_container);

        if (this.spec.ballViews != null && this.spec.ballViews.views != null) {
            for (View view : this.spec.ballViews.views) {
                ViewBuilder.ConfiguredView configuredView = this.viewBuilder.buildView(ballViews.getContext(), view);
                if (view.imageUrl != null) {
                    loadSharingImage(view.imageUrl, configuredView.view);
                }
                // Views without an applied frame go into their container, which is hidden until
                // the pulse ends; framed views are added straight to the root.
                if (!configuredView.frameApplied) {
                    ballViews.addView(configuredView.view);
                } else {
                    this.rootView.addView(configuredView.view);
                }
            }
        }

        if (this.spec.extraViews != null && this.spec.extraViews.views != null) {
            for (View view : this.spec.extraViews.views) {
                ViewBuilder.ConfiguredView configuredView = this.viewBuilder.buildView(extraViews.getContext(), view);
                if (view.imageUrl != null) {
                    loadSharingImage(view.imageUrl, configuredView.view);
                }
                if (!configuredView.frameApplied) {
                    extraViews.addView(configuredView.view);
                } else {
                    this.rootView.addView(configuredView.view);
                }
            }
        }

        // The share row is shown and clickable only when teaser text, link and platform image URL
        // are all set; otherwise it is hidden.
        if (this.spec.sharingTeaserText != null && this.spec.sharingSkLink != null && this.spec.sharingPlatformImageUrl != null) {
            getSharingContainer().setOnClickListener(new ShareClickListener(this));
            TextView sharingText = (TextView) this.rootView.findViewById(R.id.sharing_teaster_text);
            sharingText.setText(this.spec.sharingTeaserText, TextView.BufferType.SPANNABLE);
            if (this.spec.sharingPlatformImageUrl!= null) {
                GlideApp.with(sharingIcon).load(this.spec.sharingPlatformImageUrl).dontAnimate().into(sharingIcon);
            }
        } else {
            getSharingContainer().setVisibility(android.view.View.GONE);
        }
        // Types 18 and 19 finish through the notification, so taps must not dismiss the overlay.
        if (isBucksDeltaType()) {
            this.spec.tapToDismiss = false;
        }

        // if we are waiting for them to register before finish animation
        if (isKicksDeltaType()) {
            this.spec.tapToDismiss = false;
            // The stub is inflated only for type 11, and the controller's callback starts the
            // finish animation once registration completes.
            ViewStub stub = (ViewStub) this.rootView.findViewById(R.id.kicks_for_registration_container);
            android.view.View inflatedView = stub.inflate();
            kicksRegistrationFlow = new FtueDialogController(inflatedView, () -> startFinishAnimation());
        }
        return this.rootView;
    }

    public final void loadSharingImage(String url, android.view.View view) {
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            // Loads only from Glide's cache, so an image not already stored stays empty; views
            // that are not ImageViews are skipped.
            GlideApp.with(imageView).load(url).onlyRetrieveFromCache(true).dontAnimate().into(imageView);
        }
    }

    @Override
    public void clearReferences() {
        // Set before cancelling so end callbacks fired by the cancellation return early.
        destroyed = true;

	    // A null token removes every pending callback and message, including any queued dismiss.
	    handler.removeCallbacksAndMessages(null);

	    cancelAnimations();

	    MyAppGlideModule.clearImage(context, sharingIcon);

	    super.clearReferences();
    }

    public final void setHiddenViewsVisibility(int visibility) {
        setViewsVisibility(HIDDEN_VIEW_IDS, visibility);
    }

    public final void setViewsVisibility(int[] viewIds, int visibility) {
        for (int viewId : viewIds) {
            // Each id must exist in the layout or this lookup returns null and the call below
            // throws.
            android.view.View view = rootView.findViewById(viewId);
            view.setVisibility(visibility);
        }
    }

    public final void showTotalKicks(CommonPointsResponse pointsResponse, Integer totalKicksThisTrip) {
        // Returns without showing the panel when a positive countdown multiplier is active and the
        // feature flag is on.
        if (this.spec.countdownBonusScanMultiplier != null && this.spec.countdownBonusScanMultiplier > 0.0 && FeatureFlagHelper.isScanBonusCountdownEnabled()) {
            return;
        }

        // Needs either a trip total or a coins balance; with neither the panel keeps its layout
        // state and hasTotalKicks stays false.
        if (totalKicksThisTrip != null || (pointsResponse != null && pointsResponse.coinsBalance != null)) {
            hasTotalKicks = true;
            RelativeLayout totalKicksLayout = (RelativeLayout) rootView.findViewById(R.id.total_kicks);
            totalKicksLayout.setVisibility(android.view.View.VISIBLE);

            TextView kicksNumber = (TextView) totalKicksLayout.findViewById(R.id.total_kicks_number);
            TextView kicksMessage = (TextView) totalKicksLayout.findViewById(R.id.total_kicks_message);

            // trip total kicks takes precedence over the regular total kicks
            if (totalKicksThisTrip != null) {
                kicksNumber.setText(totalKicksThisTrip.toString());
                kicksMessage.setText(R.string.total_trip_kicks_message);
            } else {
                // Only the trip total replaces the message text; a plain balance keeps the
                // layout's own message.
                kicksNumber.setText(NumberFormatter.formatWithMillions(pointsResponse.coinsBalance, false));
            }

            // plural aware kick label for the shown amount
            TextView textKick = (TextView) totalKicksLayout.findViewById(R.id.total_kicks_kick_text);
            // The plural form follows the shown amount: a trip total of 1 gives the singular label
            // even when the balance is large.
            textKick.setText(context.getResources().getQuantityString(R.plurals.common_kick_amount_label, totalKicksThisTrip == null ? pointsResponse.coinsBalance : totalKicksThisTrip));

            // start fade in animation to show the total kicks
            Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnimation.setDuration(FADE_IN_DURATION_MS);
            fadeInAnimation.setFillAfter(true);
            totalKicksLayout.startAnimation(fadeInAnimation);
        }
    }

    public void runAnimation(android.view.View view, Animation animation) {
        // After cancelAnimations the list is null and the animation is never started, so a late
        // call cannot animate released views.
        if (runningAnimations != null) {
            runningAnimations.add(animation);
            view.startAnimation(animation);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.ball_anim_popup;
    }
}
