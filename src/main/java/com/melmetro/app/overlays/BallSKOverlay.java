/*
 * Shows an overlay in which a ball pulses in, stays for a pause, and then either squeezes out and
 * dismisses or hands off to a ScanAnimationController. init copies shared services from the screen
 * globals, createView builds the ball and extra views from the spec, and onOverlayShown starts the
 * enter animation and the kicks bar. Animation ends arrive through BallAnimationListener. The end
 * of the enter animation schedules a PauseCompleteRunnable, and its onPauseCompleted picks either
 * the scan animation or the regular exit. A share tap cancels that pending run and dispatches the
 * spec's link, and the dispatcher's finish callback resumes at onPauseCompleted.
 */
package com.melmetro.app.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.animation.PulseAnimationSet;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.flags.SKFlags;
import com.melmetro.app.graphics.SKBitmapFactory;
import com.melmetro.app.sounds.SoundManager;
import com.melmetro.app.url.IURLDispatcherFinishedCallback;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.SKColor;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.util.ViewBuilder;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import com.melmetro.app.fetchers.api.skapi.CommonPointsResponse;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;

/**
 * This class handles logic for overlays that contain balls.
 *
 */
public class BallSKOverlay extends SKOverlay implements IURLDispatcherFinishedCallback, ScanAnimationController.IScanAnimationControllerCallback {
    /**
     * Root of the inflated layout. Every find-by-id helper below searches it, so methods that use
     * it need createView to have run first.
     */
    private ViewGroup mainView = null;
    /**
     * Animations started through startAnimation, so destroy can cancel them. Once destroy sets
     * this to null, startAnimation and endAnimation do nothing.
     */
    private ArrayList<Animation> animations = new ArrayList<Animation>();
    /**
     * References to the running enter and exit animations. onAnimationEndBall compares the ended
     * animation against these by identity to decide the next step.
     */
    private AnimationSet enterAnimation = null;
    private Animation exitAnimation = null;
    private ViewBuilder viewBuilder = null;
    private SKBitmapFactory bitmapFactory = null;
    private SoundManager soundManager = null;
    private ImageManager imageManager = null;
    private URLDispatcher urlDispatcher = null;
    /**
     * Carries the delayed end-of-pause callback. destroy removes all of its pending callbacks and
     * messages.
     */
    private Handler handler = new Handler();
    /**
     * Set only by destroy. It is checked before posting, before playing sounds and before reacting
     * to animation or pause callbacks.
     */
    private boolean destroyed = false;
    /**
     * Kept so that a share tap can remove the pending end-of-pause callback before it fires.
     */
    private Runnable pauseCompleteRunnable = null;
    private Context context;
    /**
     * True from showTotalKicksBar until animateKicksBarOut clears it, so the fade-out runs at most
     * once per showing.
     */
    private boolean totalKicksBarShown;
    private ClientFlagsManager clientFlagsManager;
    /**
     * Created at the end of createView only when the spec has ball views, so it can be null.
     */
    private ScanAnimationController scanAnimationController;
    private SKFlags appFlags;
    private NotificationCenter notificationCenter;
    
    /**
     * Toggles sounds for this overlay
     */
    private final static boolean SHOULD_PLAY_SOUND = true;
    
    private static final String LOG_TAG = BallSKOverlay.class.getSimpleName();
    
    // Ball container and extra views
    private final static int[] BALL_ELEMENT_IDS = new int[]{
    	R.id.ball_views_container,
    	R.id.extra_views_container,
    };
    
    /**
     * Passed to PulseAnimationSet as the range for both the x and y scale: from zero size to 6%
     * beyond full size.
     */
    private static final float BALL_PULSE_MIN_SCALE_FACTOR = 0.0f;
    private static final float BALL_PULSE_MAX_SCALE_FACTOR = 1.06f;
    
    /**
     * Durations are in milliseconds. The pulse pair goes to PulseAnimationSet, and the others time
     * the exit squeeze and the kicks bar fades.
     */
    private static final int BALL_PULSE_IN_DURATION = 100;
    private static final int BALL_PULSE_OUT_DURATION = 300;
    private static final int BALL_EXIT_DURATION = 500;
    private static final int TOTAL_KICKS_BAR_FADE_IN_DURATION = 400;
    private static final int TOTAL_KICKS_BAR_FADE_OUT_DURATION = 500;
    
    /**
     * The length of time the ball stays shown after entering
     * before it exits.
     */
    public static long MILLIS_TO_PAUSE = 2000;

    /**
     * Start this overlay initializing itself with the screen globals
     * needed to set up the ball view and other resources.
     */
    @Override
    public void init(ScreenGlobals screenGlobals, OverlaySpec spec) {
    	super.init(screenGlobals, spec);
    	
    	viewBuilder = screenGlobals.viewBuilder;
    	bitmapFactory = screenGlobals.bitmapFactory;
    	soundManager = screenGlobals.soundManager;
    	imageManager = screenGlobals.imageManager;
    	clientFlagsManager = screenGlobals.clientFlagsManager;
        appFlags = SKFlags.getInstance();
    	// handlePostToFacebookClick registers this overlay as the finish callback on the
    	// dispatcher obtained here.
    	urlDispatcher = screenGlobals.urlDispatcherFactory.dispatcher();
    	notificationCenter = screenGlobals.notificationCenter;
    }
    
    @Override
    public void destroy() {
    	destroyed = true;
        // Dropping every queued message, including a scheduled pause completion, keeps
        // onPauseCompleted from running after destroy.
        handler.removeCallbacksAndMessages(null);
        // If createView returned early because there were no ball views, scanAnimationController
        // is null here.
        if (scanAnimationController != null) {
            scanAnimationController.stopScanAnimation();
        }
    	// destroyed is already true at this point, so onAnimationEndBall ignores any end callback
    	// that arrives from here on.
    	cancelAllAnimations();
    	super.destroy();
    }
    
    @Override
    protected int getResId() { 
    	return R.layout.ball_anim_popup; 
    }

    @Override
    public View createView(Context context) {
    	// mainView is stored before the early return below, so getView still returns the inflated
    	// root when the spec has no ball views.
    	mainView = (ViewGroup)super.createView(context);
    	
    	this.context = context;
    		
    	// If we don't have a ball to show the user, there are no views to inflate
    	if (spec.ballViews == null) {
    		return null;
    	}
    	
    	if (spec.backgroundColor != null) {
    		mainView.setBackgroundColor(SKColor.toColorInt(spec.backgroundColor));
    	}

        TextView message = (TextView) mainView.findViewById(R.id.overlay_message);
        // TextUtils.isEmpty treats null and "" alike, so either one hides the message view.
        if (TextUtils.isEmpty(spec.message)) {
    		message.setVisibility(View.GONE);
        } else {
		    message.setText(spec.message);
		    message.setVisibility(View.VISIBLE);
        }

    	RelativeLayout ballViewContainer = (RelativeLayout)mainView.findViewById(R.id.ball_views_container);
    	RelativeLayout extraViewsContainer = (RelativeLayout)mainView.findViewById(R.id.extra_views_container);

    	// A view whose builder applied a frame is placed in the root layout itself. Any other view
    	// is laid out inside its container.
    	if (spec.ballViews != null && spec.ballViews.views != null) {
	    	for (com.melmetro.app.fetchers.api.skapi.View view : spec.ballViews.views) {
	    		ViewBuilder.ConfiguredView configuredView = viewBuilder.buildView(ballViewContainer.getContext(), view);

	    		if (view.imageUrl != null) {
	    			// The image comes only from the image cache. getPreloadUrlsFromOverlaySpec
	    			// lists these same URLs so they can be fetched ahead of time.
	    			setAssetForView(view.imageUrl, configuredView.view);
	    		}

	    		if (configuredView.frameApplied) {
	    			mainView.addView(configuredView.view);
	    		}
	    		else {
	    			ballViewContainer.addView(configuredView.view);
	    		}
	    	}
    	}
    	
    	if (spec.extraViews != null && spec.extraViews.views != null) {
	    	for (com.melmetro.app.fetchers.api.skapi.View view : spec.extraViews.views) {
	    		ViewBuilder.ConfiguredView configuredView = viewBuilder.buildView(extraViewsContainer.getContext(), view);
	    		
	    		if (view.imageUrl != null) {
	    			setAssetForView(view.imageUrl, configuredView.view);
	    		}
	    		
	    		if (configuredView.frameApplied) {
	    			mainView.addView(configuredView.view);
	    		}
	    		else {
	    			extraViewsContainer.addView(configuredView.view);
	    		}
	    	}
    	}
    	
    	// Initialize the facebook share view
    	if (spec.sharingTeaserText == null || spec.sharingSkLink == null || spec.sharingPlatformImageUrl == null) {
    		// Sharing needs all three spec fields, so any missing one hides the whole share
    		// container. A hidden container also makes onAnimationEndBall use the default pause.
    		getShareFacebookButton().setVisibility(View.GONE);
    	} else {
    		// The listener holds the overlay only weakly, so the button view does not keep the
    		// overlay reachable.
    		getShareFacebookButton().setOnClickListener(new PostToFacebookClick(this));
   	    	TextView teaserText = (TextView)mainView.findViewById(R.id.sharing_teaster_text);
   	    	teaserText.setText(spec.sharingTeaserText, TextView.BufferType.SPANNABLE);
    		ImageView platformIcon = (ImageView)mainView.findViewById(R.id.sharing_platform_icon);
    		
    		if(spec.sharingPlatformImageUrl != null) {
    			Bitmap bmap = imageManager.findBitmapInCache(spec.sharingPlatformImageUrl);
    			if(bmap != null) {
    				platformIcon.setImageBitmap(bmap);
    			}
    		}
    	}
    	
    	// Built only after all views are added, with this overlay as the callback for
    	// scan-animation events.
    	scanAnimationController = new ScanAnimationController(context,
    			soundManager, (RelativeLayout)mainView, spec, this, notificationCenter);
    	
    	return mainView;
    }
    
    @Override
    public View getView() {
    	return mainView;
    }   
    
    @Override
    public void onOverlayShown(Context context, OverlaySpec spec) {
    	super.onOverlayShown(context, spec);

        // Enter animation
        final RelativeLayout ballBackground = getBallView();
    	// The same 0 to 1.06 range is given for both axes, followed by the 300 ms and 100 ms
    	// durations in that order.
    	PulseAnimationSet pulseAnim = new PulseAnimationSet(
    			BALL_PULSE_MIN_SCALE_FACTOR, BALL_PULSE_MAX_SCALE_FACTOR,
    			BALL_PULSE_MIN_SCALE_FACTOR, BALL_PULSE_MAX_SCALE_FACTOR,
    			BALL_PULSE_OUT_DURATION, BALL_PULSE_IN_DURATION);
    	enterAnimation = pulseAnim.getPulseAnimationSet();
    	// When this animation ends, the listener routes it to onAnimationEndBall, which recognises
    	// it by identity with enterAnimation.
    	enterAnimation.setAnimationListener(new BallAnimationListener(this));
    	startAnimation(ballBackground, enterAnimation);
    	
    	showTotalKicksBar(spec.pointsResponse, spec.totalKicksThisTrip);
    	
    	// While the extended scan animation runs, tapToDismiss is switched off.
    	// onScanAnimationFinished restores the saved value.
    	if (ScanAnimationController.willEnterExtendedScanAnimation(spec)) {
    		// Store the value to restore after animating out
            savedTapToDismissValue = TypeUtils.isTrue(spec.tapToDismiss);
    		// Disable tap to dismiss since we will handle this programmatically
    		// after the animation is complete
    		spec.tapToDismiss = false;
    	}
    }
    
    @Override
    public void onOverlayDismissed(Context context, OverlaySpec spec) {
        super.onOverlayDismissed(context, spec);
        if (scanAnimationController != null) {
            scanAnimationController.stopScanAnimation();
        }
    }
    
    private void cancelAllAnimations() {
    	// After the first call the list is null, so a second call does nothing.
    	if (animations != null) {
	    	for (Animation a : animations) {
	    		a.cancel();
	    	}
	    	animations = null;
	    	enterAnimation = null;
	    	exitAnimation = null;
    	}
    }
    
    private void setAssetForView(String imageUrl, View view) {
    	assert bitmapFactory != null;
    	
    	if (bitmapFactory != null) {
    		// Be sure we're looking at an ImageView
            if(view instanceof ImageView) {
            	ImageView imageView = (ImageView)view;
            	// Only the cache is consulted, and the result is set without a null check.
            	Bitmap bitmap = imageManager.findBitmapInCache(imageUrl);
            	imageView.setImageBitmap(bitmap);
            }
    	}
    }
    
    private void setBallElementsVisibility(int visibility) {
        // Shows or hides the ball container and the extra views container together.
        setElementsVisibility(BALL_ELEMENT_IDS, visibility);
    }
    
    private void setElementsVisibility(int[] ids, int visibility) {
        for (int i = 0; i < ids.length; ++i) {
            // Each id must exist in mainView, because the result is used without a null check.
            View element = mainView.findViewById(ids[i]);
            element.setVisibility(visibility);
        }
    }
    
    private void postDelayed(Runnable r, long delayMillis) {
    	// After destroy nothing new is queued, which matches the queue clearing in destroy.
    	if (!destroyed) {
    		handler.postDelayed(r, delayMillis);
    	}
    }
    
    private void cancelPauseCompleteRunnable() {
        if (!destroyed) {
            if (pauseCompleteRunnable != null) {
            	handler.removeCallbacks(pauseCompleteRunnable);
            	pauseCompleteRunnable = null;
            }
        }
    }

    /**
     * Holds the overlay weakly so that a queued run does not keep it reachable, and does nothing
     * if the overlay has been collected.
     */
    private static class PauseCompleteRunnable implements Runnable {
        WeakReference<BallSKOverlay> overlayRef = null;
        public PauseCompleteRunnable(BallSKOverlay overlay) {
            this.overlayRef = new WeakReference<BallSKOverlay>(overlay);
        }
        public void run() {
            BallSKOverlay overlay = overlayRef.get();
            if (overlay != null) {
            	overlay.onPauseCompleted();
            }
        }
    }
    
    /**
     * Cancels the pending pause completion before dispatching the link, so the regular exit does
     * not start while sharing is in progress.
     */
    private static class PostToFacebookClick implements View.OnClickListener {
    	private WeakReference<BallSKOverlay> overlayRef;
    	public PostToFacebookClick(BallSKOverlay overlay) {
    		this.overlayRef = new WeakReference<BallSKOverlay>(overlay);
    	}
    	public void onClick(View v) {
    		BallSKOverlay overlay = this.overlayRef.get();
    		if (overlay != null) {
    			overlay.cancelPauseCompleteRunnable();
    			overlay.handlePostToFacebookClick();
    		}
    	}
    }
    
    private void playSound(String soundFile) {
    	if (!destroyed) {
    		// contextRef is inherited. Both overloads skip playback once the overlay is destroyed
    		// or this reference has been cleared.
    		Context context = contextRef.get();
    		if (context == null) {
    			Log.e(LOG_TAG, "playSound: invalid context");
    		} else {
    			if (SHOULD_PLAY_SOUND) {
    				soundManager.play(context, soundFile);
    			}
    		}
    	}
    }

    private void playSound(int soundResource) {
    	if (!destroyed) {
    		Context context = contextRef.get();
    		if (context == null) {
    			Log.e(LOG_TAG, "playSound: invalid context");
    		} else {
    			if (SHOULD_PLAY_SOUND) {
    				soundManager.play(context, soundResource);
    			}
    		}
    	}
    }
    
    /**
     * Reached after the pause delay, and also from dispatcherDidFinish after a share.
     */
    private void onPauseCompleted() {
    	if (!destroyed) {
    		Context context = contextRef.get();
    		if (context != null) {
    			// Ball and extra views are hidden before either exit path begins.
    			setBallElementsVisibility(View.GONE);
    			
        		// Check for walkins (coins delta type 3)
    			if (clientFlagsManager.clientFlags.useStoreDetailsScreen
    					&& spec.pointsResponse != null 
    					&& spec.pointsResponse.coinsDeltaType.intValue() == 3) {
    				// The scan animation is chosen only when useStoreDetailsScreen is on and the
    				// points response has coinsDeltaType 3. Every other case takes the regular
    				// exit.
    				scanAnimationController.startScanAnimation();
    			} else {
    				animateRegularExit();
    			}
    		}
    	}
    }
    
    /**
     * Shows the bar when either value exists and prefers totalKicksAfter. With totalKicksAfter 5
     * and coinsBalance 120 it shows 5 with the trip message. With totalKicksAfter null it shows
     * 120 and leaves the message text unchanged.
     */
    private void showTotalKicksBar(CommonPointsResponse pointsResponse, Integer totalKicksAfter) {
    	if ((totalKicksAfter != null) || (pointsResponse != null && pointsResponse.coinsBalance != null)) {
    		totalKicksBarShown = true;
    		RelativeLayout totalKicksBarContainer = (RelativeLayout)mainView.findViewById(R.id.total_kicks);
    		
    		totalKicksBarContainer.setVisibility(View.VISIBLE);
    		
    		TextView totalKicksCount = (TextView)totalKicksBarContainer.findViewById(R.id.total_kicks_number);
    		TextView totalKicksMessage = (TextView)totalKicksBarContainer.findViewById(R.id.total_kicks_message);
    		if (totalKicksAfter != null){
    			totalKicksCount.setText((Integer.valueOf(totalKicksAfter)).toString());
    			
    			// If the total kicks this trip value is present, then show it
    			// in big font with the message "TOTAL TRIP KICKS". Else, show the
    			// total kicks in big font with no message.
    			totalKicksMessage.setText(R.string.total_trip_kicks_message);
    		} else {
    			totalKicksCount.setText((pointsResponse.coinsBalance).toString());
    		}
    		
    		TextView totalKicksLabel = (TextView)totalKicksBarContainer.findViewById(R.id.total_kicks_kick_text);
    		// The branch condition guarantees that one of the two values is non-null. That value
    		// is unboxed for getQuantityString, so the plural label matches the displayed count.
    		Integer num = (totalKicksAfter != null) ? totalKicksAfter : pointsResponse.coinsBalance;
    		String totalKicksLabelText = context.getResources().getQuantityString(
    				R.plurals.common_kick_amount_label, num);
    		totalKicksLabel.setText(totalKicksLabelText);
    		
    		AlphaAnimation totalKicksBarFadeAnim = new AlphaAnimation(0.0f, 1.0f);
    		totalKicksBarFadeAnim.setDuration(TOTAL_KICKS_BAR_FADE_IN_DURATION);
    		// fillAfter keeps the bar at full opacity after the fade ends.
    		totalKicksBarFadeAnim.setFillAfter(true);
    		totalKicksBarContainer.startAnimation(totalKicksBarFadeAnim);
    	}
    }
    
    private void animateRegularExit() {
    	RelativeLayout ballBackground = (RelativeLayout)mainView.findViewById(R.id.ball_image);
    	// Scales x from 1 to 0 while y stays at 1, pivoting at the ball's centre in pixels. A
    	// width of 301 gives pivot x 150 by integer division, so the ball squeezes into a vertical
    	// line over 500 ms with accelerating speed.
    	exitAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f,
    			ballBackground.getWidth()/2, ballBackground.getHeight()/2);
    	exitAnimation.setDuration(BALL_EXIT_DURATION);
    	exitAnimation.setFillAfter(true);
    	exitAnimation.setInterpolator(new AccelerateInterpolator());
    	// When this animation ends, onAnimationEndBall matches it to exitAnimation and dismisses
    	// the overlay.
    	exitAnimation.setAnimationListener(new BallAnimationListener(this));

    	startAnimation(getBallView(), exitAnimation);
    	
    	// The kicks bar fades out only if it was shown and has not already been faded by
    	// onCheckmarkAnimationStarted.
    	if(totalKicksBarShown) {
    		animateKicksBarOut();
    	}

		playSound(R.raw.whoosh_2);
    }
    
    private void animateKicksBarOut() {
    	totalKicksBarShown = false;
    	RelativeLayout kicksBar = (RelativeLayout)mainView.findViewById(R.id.total_kicks);
		AlphaAnimation fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnim.setDuration(TOTAL_KICKS_BAR_FADE_OUT_DURATION);
		fadeOutAnim.setFillAfter(true);
		kicksBar.startAnimation(fadeOutAnim);
    }
    
    /**
     * Forwards only animation ends, and holds the overlay weakly.
     */
    private static class BallAnimationListener implements Animation.AnimationListener {
    	private WeakReference<BallSKOverlay> overlayRef = null;
    	public BallAnimationListener(BallSKOverlay overlay) {
    		overlayRef = new WeakReference<BallSKOverlay>(overlay);
    	}
    	public void onAnimationStart(Animation animation) {
    	}
    	public void onAnimationRepeat(Animation animation) {
    	}
    	public void onAnimationEnd(Animation anim) {
    		BallSKOverlay overlay = overlayRef.get();
    		if (overlay != null) {
    			overlay.onAnimationEndBall(anim);
    		}
    	}
    }
    
    /**
     * Registers the animation so destroy can cancel it. After destroy has cleared the list, the
     * animation is not started at all.
     */
    public void startAnimation(View view, Animation animation) {
    	if (animations != null) {
    		animations.add(animation);
    		view.startAnimation(animation);
    	}
    }
    
    public void endAnimation(Animation animation) {
    	if (animations != null) {
    		animations.remove(animation);
    	}
    }
    
    /**
     * Matches by reference. The enter end shows the ball elements, plays spec.soundFile or the
     * default sound, and schedules the pause. The exit end dismisses. Any other animation is only
     * removed from the list.
     */
    private void onAnimationEndBall(Animation animation) {
    	if (!destroyed) {
    		Context context = contextRef.get();
    		if (context != null) {
    			endAnimation(animation);
    			if (animation == enterAnimation) {
    				enterAnimation = null;
    				setBallElementsVisibility(View.VISIBLE);
    				if (spec.soundFile != null) {
    					playSound(spec.soundFile);
    				} else {
    					playSound(R.raw.kickbucks);
    				}
                    // The pause is MILLIS_TO_PAUSE unless the share container is visible. In that
                    // case the client flag in seconds is converted: 1.5 becomes (long) 1500.0,
                    // which is 1500 ms, and sub-millisecond fractions are truncated.
                    long delay = MILLIS_TO_PAUSE;
                    if (getShareFacebookButton().getVisibility() == View.VISIBLE) {
                        delay = (long)
                                (clientFlagsManager.clientFlags.shareOverlayDelayOverride * 1000.0);
                    }
                    // Stored so that a share tap can cancel it through
                    // cancelPauseCompleteRunnable.
                    pauseCompleteRunnable = new PauseCompleteRunnable(this);
                    postDelayed(pauseCompleteRunnable, delay);
    			} else if (animation == exitAnimation) {
    				exitAnimation = null;
    				dismiss();
    			}
    		}
    	}
    }

    private RelativeLayout getBallView() {
    	return (RelativeLayout)mainView.findViewById(R.id.ball_image);
    }

    private ImageView getImageView(int id) {
    	return (ImageView)mainView.findViewById(id);
    }
    
    public View getExtraViewsContainerView() {
    	return mainView.findViewById(R.id.extra_views_container);
    }
    
    private UserEventRelativeLayout getShareFacebookButton() {
    	return (UserEventRelativeLayout)mainView.findViewById(R.id.sharing_container);
    }

    private ImageView getMainImageView() {
    	return getImageView(R.id.ball_bonus);
    }

    /**
     * Collects the distinct image URLs of the ball and extra views.
     */
    public static ArrayList<String> getPreloadUrlsFromOverlaySpec(OverlaySpec overlaySpec) {
        // The HashSet drops URLs shared between ball and extra views. The list order follows the
        // set's iteration, not the spec's order.
        HashSet<String> allUrlsSet = new HashSet<String>();
        if (overlaySpec.ballViews != null &&
                overlaySpec.ballViews.views != null) {
            for (com.melmetro.app.fetchers.api.skapi.View view : overlaySpec.ballViews.views) {
                if (view.imageUrl != null) {
                    allUrlsSet.add(view.imageUrl);
                }
            }
        }
        if (overlaySpec.extraViews != null &&
                overlaySpec.extraViews.views != null) {
            for (com.melmetro.app.fetchers.api.skapi.View view : overlaySpec.extraViews.views) {
                if (view.imageUrl != null) {
                    allUrlsSet.add(view.imageUrl);
                }
            }
        }
        ArrayList<String> allUrlsList = new ArrayList<String>();
        for (String url : allUrlsSet) {
            allUrlsList.add(url);
        }
        return allUrlsList;
    }
    private void handlePostToFacebookClick() {
    	// Registered before dispatching so that the finish callback reaches this overlay.
    	urlDispatcher.setUrlDispatcherFinishedCallback(this);
		urlDispatcher.dispatchURL(spec.sharingSkLink);
    }
    
    @Override
	public void dispatcherDidFinish() {
		// Resumes the flow that the share tap interrupted, so the overlay hides its ball and then
		// exits or scans as it would after a normal pause.
		onPauseCompleted();
	}
    
    // Original tapToDismiss value, restored after the extended scan animation.
    private boolean savedTapToDismissValue;
    
	@Override
	public void onScanAnimationFinished() {
		// When the extended animation did not run, the overlay still needs its ball exit. When it
		// did run, the scan flow handles dismissal and only tapToDismiss is restored.
		if (!scanAnimationController.didEnterExtendedAnimation()) {
			// No extended animation: exit the usual way
			animateRegularExit();
		} else if (spec != null) {
			// Restore tapToDismiss to the original value
			spec.tapToDismiss = savedTapToDismissValue;
		}
	}
	
	@Override
	public void onSeeMoreScansTapped() {
		// Dismiss the overlay
		dismiss();
	}
	
	@Override
	public void onCheckmarkAnimationStarted() {
		// Animate the kicks bar out
		if(totalKicksBarShown) {
    		// Fades the kicks bar as the checkmark starts, and clears the flag so
    		// animateRegularExit does not fade it again.
    		animateKicksBarOut();
    	}
	}
}
