/*
 * Runs one process-wide media player that plays a playlist of media units and standalone events,
 * switches between registered renderers, and schedules overlays, ad breaks and tracking pings
 * against playback time. The usual flow is getInstance, then init with an activity, then
 * playMediaUnits. processQueue takes the next playlist entry and hands a unit to processUnit and
 * the renderer. loadStatePlayable starts a one-second timer whose tick moves events from pending
 * to preloaded to triggered and fires position tracking. unitFinished reports the end, resets the
 * per-unit state and calls processQueue again until the playlist is empty or the user exits. Many
 * public methods check whether the current unit has a URL: if it does they drive the renderer, and
 * if it does not they call same-named methods on the displayed overlay controllers through
 * reflection.
 */
package com.minevel.media;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.minevel.hub.KRHub;
import com.minevel.licensing.LicenseInvalidException;
import com.minevel.licensing.LicenseValidator;
import com.minevel.licensing.RootedPhoneException;
import com.minevel.media.APSMediaTrackingEvents.MediaEventType;
import com.minevel.media.events.APSMediaEvent;
import com.minevel.media.events.APSMediaEventStateListener;
import com.minevel.media.events.APSMediaEventTimeoutListener;
import com.minevel.media.events.APSMediaOverlay;
import com.minevel.media.events.APSMediaUnit;
import com.minevel.media.renderers.ExoPlayerRenderer;
import com.minevel.media.renderers.IVeeplayRenderer;
import com.minevel.media.renderers.MediaPlayerRenderer;
import com.minevel.overlaycontrollers.APSMediaPlayerButtonOverlayController;
import com.minevel.overlaycontrollers.APSMediaPlayerControlsOverlayController;
import com.minevel.overlaycontrollers.APSMediaPlayerHTMLOverlayController;
import com.minevel.overlaycontrollers.APSMediaPlayerImageOverlayController;
import com.minevel.overlaycontrollers.APSMediaPlayerMidrollOverlayController;
import com.minevel.overlaycontrollers.APSMediaPlayerOverlayController;
import com.minevel.overlaycontrollers.APSMediaPlayerSkipOverlayController;
import com.minevel.overlaycontrollers.APSMediaPlayerTextOverlayController;
import com.minevel.overlaycontrollers.APSMediaPlayerVimeoOverlayController;
import com.minevel.overlaycontrollers.APSMediaPlayerYoutubeOverlayController;
import com.minevel.overlaycontrollers.DismissActionContainer;
import com.minevel.utilities.APSMediaPlayerActionDelegate;
import com.minevel.utilities.APSMediaPlayerTrackingEventListener;
import com.minevel.utilities.APSUsageTracker;
import com.minevel.utilities.AsyncWorker;
import com.minevel.utilities.Constants;
import com.minevel.utilities.LivestreamInternalTimer;
import com.minevel.utilities.PersistentCookieStore;
import com.minevel.utilities.UnitManager;
import com.minevel.utilities.VPUtilities;
import com.minevel.utilities.VolumeChangeObserver;
import com.minevel.utilities.VolumeChangedInterface;
import com.minevel.utilities.WebBrowser;
import com.minevel.vast.APSVASTXMLNode;
import com.minevel.vastplayer.R;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Inherits the class registry that getInstance fills through registerClassInGroup;
 * adapterForTypeInGroup and adaptersForGroup later read it to build renderers and unit managers by
 * key. The three interfaces let the volume observer and playlist events call back into the player.
 */
public class APSMediaPlayer extends KRHub implements VolumeChangedInterface, APSMediaEventStateListener, APSMediaEventTimeoutListener {

    /**
     * Null between units. processQueue sets it and unitFinished clears it. Most playback methods
     * branch on whether it is null or has a null url, and send calls to overlay controllers
     * instead of the renderer in that case.
     */
    public APSMediaUnit             _currentUnit;

    /**
     * openURL asks this delegate first about any URL that does not use the player's own command
     * scheme, and its answer becomes openURL's return value.
     */
    public APSMediaPlayerActionDelegate actionDelegate;

    /**
     * Action strings sent through LocalBroadcastManager: update on every timer tick, error when a
     * unit ends in a playback error, finished when the playlist runs out, tapped on a single tap,
     * and controls-hidden at every unit end. The status-changed string is passed as the
     * description of PLAYBACK_STATE_CHANGED events.
     */
    public static final String APSMoviePlayerUpdateNotification = "com.minevel.mp.notifications.update";
    public static final String APSMoviePlayerErrorNotification = "com.minevel.mp.notifications.error";
    public static final String APSMoviePlayerFinishedNotification = "com.minevel.mp.notifications.finished";
    public static final String APSMoviePlayerWasTappedNotification = "com.minevel.mp.notifications.playertapped";
    public static final String APSMoviePlayerControlsDisplayedNotification = "com.minevel.mp.notifications.controlsdisplayed";
    public static final String APSMoviePlayerControlsHiddenNotification = "com.minevel.mp.notifications.controlshidden";
    public static final String APSMoviePlayerStatusChangedNotification = "com.minevel.mp.notifications.statuschanged";
    /**
     * Registry group keys. Renderers and overlay controllers are registered in getInstance, and
     * the DRM group is where processUnit and unitFinished look up a UnitManager named by a unit's
     * manager field.
     */
    public static final String kAPSMediaPlayerRenderersGroup = "com.minevel.mp.renderers";
    public static final String kAPSMediaPlayerOverlayControllersGroup = "com.minevel.mp.controllers.overlay";
    public static final String kAPSMediaPlayerDRMPluginsGroup = "com.minevel.mp.drm";
    public static final String kAPSMediaPlayerFrameworkExtensionsGroup = "com.minevel.mp.frameworkextensions";
    public String advertisingIdentifier;

    /**
     * Created by init on the thread that calls it and shared by every instance. showHud, hideHud,
     * unitFinished and the trigger paths post view work to it, so init must run before any of
     * them.
     */
    private static Handler handler;
    /**
     * Set by pause and cleared by play and unitFinished. play and processUnit pass it as
     * shouldTrack, so resume tracking fires only when playback restarts from a pause.
     */
    private boolean _paused = false;
    private boolean _isFullscreen;
    /**
     * Set only by skip, so that unitFinished leaves out the complete, close and error pings for a
     * unit the user skipped. unitFinished clears it again.
     */
    private boolean _skipped = false;
    /**
     * While true, each timer tick does nothing. seekTo sets it after handing the seek on.
     * notifySeekFinished, Playing or Stopped state changes, and unitFinished clear it.
     */
    private boolean isSeeking = false;
    private boolean isGoogleCastEnabled = false;
    /**
     * When true, play throws RootedPhoneException on a device that VPUtilities reports as rooted.
     */
    public boolean restrictRootedAccess = false;
    /**
     * Once set by startBackgroundService, every playbackStateChanged sends the start intent again.
     * stopBackgroundService clears it.
     */
    public boolean backgroundServiceStarted = false;

    /**
     * The two seeking states are short-lived. playbackStateChanged tracks rewind or forward and
     * then stores Paused or Playing in their place, based on _paused.
     */
    public enum MPMoviePlaybackState {
        MPMoviePlaybackPaused,
        MPMoviePlaybackPlaying,
        MPMoviePlaybackStopped,
        MPMoviePlaybackSeekingBackward,
        MPMoviePlaybackSeekingForward
    }

    /**
     * Chooses the unit-end tracking in unitFinished. PlaybackEnded fires complete, UserExited
     * fires close and closeLinear and stops the queue, PlaybackError fires error and queues a
     * fallback, and None fires only finish.
     */
    public enum MPMovieFinishReason {
        MPMovieFinishReasonNone,
        MPMovieFinishReasonPlaybackEnded,
        MPMovieFinishReasonUserExited,
        MPMovieFinishReasonPlaybackError
    }

    /**
     * Built lazily by getInstance and set back to null by finish, so the next getInstance call
     * starts over with empty state and a fresh registry.
     */
    private static APSMediaPlayer instance = null;
    /**
     * Created by init with a persistent cookie store that accepts all cookies. getHttpClient
     * builds one on demand if init has not run.
     */
    private OkHttpClient httpClient;

    /**
     * Taken from the activity on the first init call and restored by exitFullscreen.
     */
    private int orientationDefaultState;
    /**
     * These three fields record where _mainView sat before fullscreen: its dialog, its former
     * parent and its index in that parent. exitFullscreen puts the view back at the same index and
     * then clears them.
     */
    private Dialog videoDialog;
    private ViewGroup mainViewParent;
    private int videoViewPosition;
    /**
     * Animated loading indicator, added last so it draws above the renderer and the overlays. It
     * starts invisible and is toggled by showHud and hideHud.
     */
    ImageView hudlessLoadImageView;
    /**
     * Remembers a zero volume, so unmute is tracked only on the change back from zero.
     */
    boolean _muted=false;
    /**
     * Set from outside through setPlayableDuration. playableDuration returns it when the current
     * unit has a URL.
     */
    private int _playableDuration=0;
    private MPMoviePlaybackState _playbackState=MPMoviePlaybackState.MPMoviePlaybackStopped;

    /**
     * False until a timer tick first sees a positive duration. durationAvailable then turns
     * relative event points into seconds. Stopped and Playing state changes and unitFinished reset
     * it, so the next tick runs that conversion again.
     */
    private boolean _durationAvailable=false;
    private GestureDetectorCompat gestureDetector;
    private ScaleGestureDetector pinchFullscreen;
    /**
     * Set by back and read once by getNextUnit, which then returns an earlier playlist entry
     * instead of the next one.
     */
    private boolean _goBack=false;
    private String youtubeApiKey=null;
    /**
     * Copy-on-write, so listeners can be added or removed while emitEvent is going through them,
     * including from the timer thread.
     */
    private CopyOnWriteArrayList<APSMediaPlayerTrackingEventListener> eventListeners = new CopyOnWriteArrayList<APSMediaPlayerTrackingEventListener>();

    /**
     * Started in the constructor and stopped in finish. Its lifetime matches the singleton's.
     */
    public HandlerThread handlerThread = new HandlerThread("veesoAsyncHandler");

    /**
     * Private so that getInstance is the only way to build the player. It starts the handler
     * thread and the shared AsyncWorker before any unit is processed.
     */
    private APSMediaPlayer() {
        handlerThread.start();
        AsyncWorker.getInstance().init();
    }

    /**
     * True from the moment a playable unit becomes current until processQueue finds the playlist
     * empty. It stays true across unitFinished, which is why playMediaUnits does not start a
     * second queue run while one is active.
     */
    public boolean isProcessing() {
        return isProcessing;
    }

    /**
     * On first creation it registers nine overlay controller classes and two renderer classes
     * under their keys. The "controls" key matches the type that controlsOverlay gives its
     * overlay. Later calls return the same instance until finish clears it.
     */
    public static APSMediaPlayer getInstance() {
        if (instance == null) {
            instance = new APSMediaPlayer();
            instance.registerClassInGroup(APSMediaPlayerButtonOverlayController.class, APSMediaPlayer.kAPSMediaPlayerOverlayControllersGroup, "button");
            instance.registerClassInGroup(APSMediaPlayerTextOverlayController.class, APSMediaPlayer.kAPSMediaPlayerOverlayControllersGroup, "com.minevel.mp.overlays.text");
            instance.registerClassInGroup(APSMediaPlayerImageOverlayController.class, APSMediaPlayer.kAPSMediaPlayerOverlayControllersGroup, "com.minevel.mp.overlays.image");
            instance.registerClassInGroup(APSMediaPlayerSkipOverlayController.class, APSMediaPlayer.kAPSMediaPlayerOverlayControllersGroup, "com.minevel.mp.overlays.skip");
            instance.registerClassInGroup(APSMediaPlayerHTMLOverlayController.class, APSMediaPlayer.kAPSMediaPlayerOverlayControllersGroup, "com.minevel.mp.overlays.html");
            instance.registerClassInGroup(APSMediaPlayerControlsOverlayController.class,APSMediaPlayer.kAPSMediaPlayerOverlayControllersGroup, "controls");
            instance.registerClassInGroup(APSMediaPlayerMidrollOverlayController.class, APSMediaPlayer.kAPSMediaPlayerOverlayControllersGroup, "com.minevel.mp.overlays.midroll");
            instance.registerClassInGroup(APSMediaPlayerYoutubeOverlayController.class, APSMediaPlayer.kAPSMediaPlayerOverlayControllersGroup, "com.minevel.mp.overlays.youtube");
            instance.registerClassInGroup(APSMediaPlayerVimeoOverlayController.class, APSMediaPlayer.kAPSMediaPlayerOverlayControllersGroup, "com.minevel.mp.overlays.vimeo");
            instance.registerClassInGroup(MediaPlayerRenderer.class, APSMediaPlayer.kAPSMediaPlayerRenderersGroup, MediaPlayerRenderer.rendererIdentifier);
            instance.registerClassInGroup(ExoPlayerRenderer.class, APSMediaPlayer.kAPSMediaPlayerRenderersGroup, ExoPlayerRenderer.rendererIdentifier);
        }
        return instance;
    }

    /**
     * Playlist of units and standalone events. _nextPlaylistIndex points at the next entry to
     * play. getNextUnit removes entries as they are taken, except units that can be replayed.
     */
    private ArrayList<APSMediaEvent> _mediaUnits = new ArrayList<APSMediaEvent>();

    /**
     * init builds _mainView to hold the renderer container, the overlay container and the loading
     * image, in that drawing order. Controls overlays are added straight into _mainView.
     */
    private RelativeLayout _rendererContainer;
    private IVeeplayRenderer _renderer;
    private RelativeLayout _mainView;
    private RelativeLayout _overlayContainer;
    private Activity activity;

    public Activity getActivity() {
        return activity;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Overlays now on screen. Fullscreen, pause, play, seek and time queries go through this list
     * and call controller methods by reflection.
     */
    public CopyOnWriteArrayList<APSMediaOverlay> _overlaysDisplayed = new CopyOnWriteArrayList<APSMediaOverlay>();

    /**
     * Builds a synthetic controls overlay that runs from second 0 to Integer.MAX_VALUE, so
     * processTriggeredEvents never ends it before the unit finishes. It is 30 high and full width,
     * at the bottom when the unit asks for bottom controls and at the top otherwise. skip_tracking
     * keeps it out of usage tracking. It reads _currentUnit, so a unit must be current.
     */
    public APSMediaOverlay controlsOverlay() {
        APSMediaOverlay overlay = new APSMediaOverlay();
        overlay.type = "controls";
        overlay.parameters = _currentUnit.controlsParameters;
        overlay.setStartPoint("0");
        overlay.setEndPoint(String.valueOf(Integer.MAX_VALUE));
        overlay.width = "100%";
        overlay.height = "30";
        overlay.position = (_currentUnit.controlsDisplay == APSMediaUnit.APSMediaControlsDisplay.APSMediaControlsDisplayBottom) ?
            APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionBottom : APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionTop;
        overlay.zIndex = 0;
        overlay.metadata.put("skip_tracking","true");
        return overlay;
    }

    /**
     * The scale factor comes from ScaleGestureDetector. Spreading (above 1) enters fullscreen and
     * pinching (below 1) leaves it. For example, 1.05 while windowed toggles once. After that
     * _isFullscreen has flipped, so the later factors above 1 in the same gesture do nothing.
     */
    public void userPinched(float pinch) {
        if(_currentUnit != null && _currentUnit.pinchToFullscreen) {
            if((pinch > 1 && !_isFullscreen) || (pinch < 1 && _isFullscreen)) {
                toggleFullscreen();
            }
        }
    }

    public boolean isFullscreen() {
        return _isFullscreen;
    }

    /**
     * Does nothing before init has built the views and a renderer. After switching, each displayed
     * overlay controller that declares fullscreenToggled is called. Controllers without it are
     * skipped silently. The renderer is then told its surface changed, and the overlays are
     * positioned again for the new size.
     */
    public void toggleFullscreen() {
        if(_renderer == null || _mainView == null) return;
        if(_isFullscreen) {
            exitFullscreen();
        } else {
            enterFullscreen();
        }
        for (APSMediaOverlay overlay : _overlaysDisplayed) {
            try {
                Method fullscreenToggled = overlay.controller.getClass().getMethod("fullscreenToggled");
                fullscreenToggled.invoke(overlay.controller);
            } catch (Exception e) {

            }
        }
        _renderer.playingSurfaceSizeChanged();
        resetDisplayedOverlays();
    }

    /**
     * Moves _mainView out of its layout into a black wrapper inside a full-screen Dialog. The
     * parent and the child index are saved first so that exitFullscreen can restore the same
     * place. _mainView must already have a parent, or the index lookup fails. Cancelling the
     * dialog, for example with the back key, leaves fullscreen.
     */
    public void enterFullscreen() {
        log("Entering fullscreen");
        if(_isFullscreen || _mainView == null) return;
        mainViewParent = ((ViewGroup)_mainView.getParent());
        RelativeLayout videoWrapper = new RelativeLayout(activity);
        videoViewPosition = mainViewParent.indexOfChild(_mainView);
        videoWrapper.setBackgroundColor(Color.BLACK);
        videoDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        videoDialog.setCanceledOnTouchOutside(false);
        videoDialog.setContentView(videoWrapper);
        videoDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog) {
                exitFullscreen();
            }
        });
        // The dialog is shown before the view moves into it. recylePlayerView runs after the move
        // so the renderer can rebuild its surface in the new window.
        videoDialog.show();
        mainViewParent.removeView(_mainView);
        videoWrapper.addView(_mainView);
        _renderer.recylePlayerView();
        if(_currentUnit != null) {
            // With no current unit an empty URL list is passed, so listeners still receive
            // FULLSCREEN without any HTTP ping.
            trackforEvent(_currentUnit.trackingURLs.get("fullscreen"), "fullscreen", MediaEventType.FULLSCREEN);
        }
        else
        {
            trackforEvent(new ArrayList<String>(), "fullscreen", MediaEventType.FULLSCREEN);
        }
        _isFullscreen = true;
        for (APSMediaOverlay overlay : _overlaysDisplayed) {
            try {
                Method fullscreenEntered = overlay.controller.getClass().getMethod("fullscreenEntered");
                fullscreenEntered.invoke(overlay.controller);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Returns early when not in fullscreen, so finish and other callers can call it without
     * checking first. It removes _mainView from the dialog wrapper, puts it back at its saved
     * index, and dismisses the dialog before the renderer recycles its view.
     */
    public void exitFullscreen() {
        log("Exiting fullscreen");
        if(!_isFullscreen || _mainView == null) return;
        ((ViewGroup)_mainView.getParent()).removeView(_mainView);
        mainViewParent.addView(_mainView, videoViewPosition);
        videoDialog.dismiss();
        _renderer.recylePlayerView();
        mainViewParent=null;
        videoDialog = null;
        activity.setRequestedOrientation(orientationDefaultState);
        if(_currentUnit !=null)
        {
            trackforEvent(_currentUnit.trackingURLs.get("exitFullscreen"), "exitFullscreen", MediaEventType.EXIT_FULLSCREEN);
        }
        else
        {
            trackforEvent(new ArrayList<String>(), "exitFullscreen", MediaEventType.EXIT_FULLSCREEN);
        }
        _isFullscreen = false;
        for (APSMediaOverlay overlay : _overlaysDisplayed) {
            try {
                Method fullscreenExited = overlay.controller.getClass().getMethod("fullscreenExited");
                fullscreenExited.invoke(overlay.controller);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Can be called again with a new activity. Every call replaces the activity, the handler and
     * the HTTP client. Only the first call, when no activity was stored, starts license retrieval,
     * reads device metrics and builds the views, gestures and volume observer. The handler belongs
     * to the thread that calls init.
     */
    public void init(final Activity activity, boolean statusBarVisible) {
        log("Veeplay 2.1.8 initializing");
        handler = new Handler();
        httpClient = new OkHttpClient();
        // Cookies are kept through PersistentCookieStore on the application context, so tracking
        // requests send cookies set by earlier responses.
        httpClient.setCookieHandler(new CookieManager(new PersistentCookieStore(activity.getApplicationContext()), CookiePolicy.ACCEPT_ALL));

        boolean firstTimeSetup = this.activity == null;
        this.activity = activity;
        Constants.statusBarDefaultState = statusBarVisible;

        if(firstTimeSetup) {
            LicenseValidator.getInstance().setPackageName(activity.getPackageName());
            LicenseValidator.getInstance().startLicenseRetrieval();

            // Device metrics go into shared Constants fields for other classes to read.
            Constants.deviceIsTablet = activity.getResources().getBoolean(R.bool.isTablet);
            // restored when leaving fullscreen
            orientationDefaultState = activity.getRequestedOrientation();

            Constants.display = activity.getWindowManager().getDefaultDisplay();

            // getIdentifier returns 0 when the platform has no such dimension, and in that case
            // Constants keeps whatever value it already held.
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                Constants.statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
            }

            resourceId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                Constants.navigationBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
            }

            _mainView = new RelativeLayout(activity);
            _rendererContainer = new RelativeLayout(activity);
            // Creates the renderer that a default unit names, so a renderer view is in place
            // before any unit is queued. This must come after _rendererContainer exists, because
            // setCurrentRenderer adds the view to it.
            setCurrentRenderer(new APSMediaUnit().renderer);

            _overlayContainer = new RelativeLayout(activity);

            final RelativeLayout.LayoutParams fullViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            fullViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            _overlayContainer.setLayoutParams(fullViewParams);

            // onScaleBegin returns true so the detector keeps sending scale factors to userPinched
            // during the gesture.
            pinchFullscreen = new ScaleGestureDetector(activity, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                public void onScaleEnd(ScaleGestureDetector detector) {}
                public boolean onScaleBegin(ScaleGestureDetector detector) { return true; }
                public boolean onScale(ScaleGestureDetector detector) {
                    userPinched(detector.getScaleFactor());
                    return true;
                }
            });

            // Only single taps do anything, through playerTapped. onDown returns false and the
            // other gestures are ignored.
            gestureDetector = new GestureDetectorCompat(activity, new GestureDetector.OnGestureListener() {
                public boolean onDown(MotionEvent e) { return false; }
                public boolean onSingleTapUp(MotionEvent e) {
                    playerTapped();
                    return true;
                }
                public void onShowPress(MotionEvent e) {}
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { return false; }
                public void onLongPress(MotionEvent e) {}
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return false;
                }
            });

            // Touches with more than one pointer go to the pinch detector and single-pointer
            // touches go to the tap detector. The listener always returns true, so the overlay
            // container takes every touch that reaches it.
            _overlayContainer.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event)
                {
                    v.performClick();
                    if(event.getPointerCount() > 1) {
                        pinchFullscreen.onTouchEvent(event);
                    } else {
                        gestureDetector.onTouchEvent(event);
                    }
                    return true;
                }
            });

            // Watches every system setting under Settings.System for volume changes and reports
            // them to volumeChanged. finish unregisters it.
            volumeChangeObserver = new VolumeChangeObserver(activity, new Handler(), this);
            activity.getContentResolver().registerContentObserver (Settings.System.CONTENT_URI, true, volumeChangeObserver);

            hudlessLoadImageView = new ImageView(activity);
            hudlessLoadImageView.setVisibility(View.INVISIBLE);
            final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            hudlessLoadImageView.setLayoutParams(lp);
            hudlessLoadImageView.setScaleType(ImageView.ScaleType.CENTER);
            hudlessLoadImageView.setImageResource(R.drawable.loading);
            // The animation start is posted, so it runs after init has added the image view to
            // _mainView below. The null check covers the view having been cleared by then.
            handler.post(new Runnable() {
                public void run() {
                    if(hudlessLoadImageView != null) {
                        ((AnimationDrawable) hudlessLoadImageView.getDrawable()).start();
                    }
                }
            });
            // Later children draw above earlier ones, so overlays appear above the video and the
            // loading indicator above both.
            _rendererContainer.setGravity(Gravity.CENTER);
            _rendererContainer.setLayoutParams(fullViewParams);
            _mainView.addView(_rendererContainer);
            _mainView.addView(_overlayContainer);
            _mainView.addView(hudlessLoadImageView);
        }

    }


    /**
     * Broadcast failures, for example from a null activity, are swallowed so that a tap never
     * throws.
     */
    public void playerTapped() {
        try {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(APSMoviePlayerWasTappedNotification));
        } catch(Exception e) {}
    }

    private int _nextPlaylistIndex = 0;

    /**
     * Normal path, traced with [A (canReplay), E (event), B] and index 0: the first call returns A
     * and moves the index to 1. The second returns E and removes it, leaving [A, B] with index 1.
     * The third returns B and removes it, leaving [A]. The fourth finds index 1 equal to the size
     * and returns null, which ends the playlist.
     */
    private Object getNextUnit() {
        Object nextUnit = null;
        // Back path, traced with index 2 after replayable units A and B: previousUnitIndex is 1,
        // the index drops to 1 and A at position 0 is returned. With index 1 or 0, the first entry
        // is returned and the index is left as it is.
        if(_goBack) {

            _goBack=false;
            int previousUnitIndex = _nextPlaylistIndex - 1;
            if(previousUnitIndex > 0) {
                _nextPlaylistIndex--;
                nextUnit = _mediaUnits.get(previousUnitIndex - 1);
            } else if(_mediaUnits.size() > 0) {
                nextUnit = _mediaUnits.get(0);
            }
        } else if(_nextPlaylistIndex<_mediaUnits.size()) {
            nextUnit = _mediaUnits.get(_nextPlaylistIndex);
            // Events and non-replayable units are removed without moving the index, so the entry
            // that shifts into that slot comes next. Replayable units stay in the list and the
            // index moves past them.
            if(!isMediaUnit(nextUnit)) {
                _mediaUnits.remove(nextUnit);
            } else {
                APSMediaUnit unit = (APSMediaUnit)nextUnit;
                if(!unit.canReplay) {
                    _mediaUnits.remove(nextUnit);
                } else {
                    _nextPlaylistIndex++;
                }
            }
        }
        return nextUnit;
    }

    /**
     * Does nothing if the current renderer already has the requested type. Otherwise the old view
     * is detached and released before the new one is built, so two renderers never share the
     * container. It needs init to have run, because it uses activity and _rendererContainer.
     */
    private void setCurrentRenderer(String typeName) {
        if(_renderer != null) {
            if(_renderer.type().equals(typeName)) {
                return;
            } else {
                _rendererContainer.removeView(_renderer.getView());
                _renderer.release();
            }
        }
        log("Initializing new renderer of type - " + typeName);

        // The renderer instance comes from the class registered under typeName in the renderers
        // group.
        _renderer = (IVeeplayRenderer)adapterForTypeInGroup(typeName, APSMediaPlayer.kAPSMediaPlayerRenderersGroup);
        _renderer.init(activity);
        if(_renderer.getView() != null) {
            _rendererContainer.addView(_renderer.getView());
        }
    }

    /**
     * Units with a URL are played through the renderer. Units without one are bumpers: the
     * renderer view is hidden along with the loader, and the unit's overlays are all the user
     * sees. If there is a URL but no renderer view, nothing happens here.
     */
    public void processUnit(APSMediaUnit unit) {

        if(unit.url != null) {
            if(_renderer != null && _renderer.getView() != null) {
                _renderer.getView().setVisibility(View.VISIBLE);

                // Reads the manager of _currentUnit rather than of the argument. processQueue and
                // switchRenderer both set _currentUnit to the unit before calling.
                if (_currentUnit.manager == null) {
                    _renderer.playVideo(unit.url, unit.subtitlesUrl);
                    playbackStateChanged(MPMoviePlaybackState.MPMoviePlaybackPlaying, _paused);
                } else {
                    log("Unit Manager detected - " + unit.manager);
                    // A named manager is looked up in the DRM group and started with the current
                    // unit. The loading HUD is shown for it. If no manager is registered under
                    // that name, the queue moves on to the next entry.
                    UnitManager manager = (UnitManager) adapterForTypeInGroup(unit.manager, APSMediaPlayer.kAPSMediaPlayerDRMPluginsGroup);
                    if (manager != null) {
                        manager.start(_currentUnit);
                        showHud();
                        playbackStateChanged(MPMoviePlaybackState.MPMoviePlaybackPlaying, _paused);
                    } else {
                        processQueue();
                    }
                }
            }
        }
        if(unit.url == null && _renderer != null && _renderer.getView() != null) {
            log("Rendering bumper");
            _renderer.getView().setVisibility(View.GONE);
            hideHud();
        }
    }

    private boolean isProcessing = false;
    private void processQueue() {

        // Every pass through the queue, including recursive ones, tells listeners that a new entry
        // is being processed.
        emitEvent(new ArrayList<String>(),"START_PROCESSING_NEW_UNIT", MediaEventType.START_PROCESSING_NEW_UNIT, new Bundle());


        Object nextUnit = getNextUnit();
        if(nextUnit!=null)
        {
            if(nextUnit instanceof APSMediaUnit) {
                final APSMediaUnit unit = (APSMediaUnit)nextUnit;
                // The renderer is chosen again by priority for each unit, so a renderer registered
                // or raised in priority since the last unit takes over here.
                setCurrentRenderer(getRendererByPriority());
                log("playing new unit");
                trackUnitUsage(unit);
                // A unit with no URL and no overlays has nothing to show. It sends its launch and
                // finish pings together and the queue moves on right away.
                if(unit.url == null && unit.overlays().size()<=0)
                {
                    log("no url");
                    trackforEvent(unit.trackingURLs.get("launch"), "empty break start", MediaEventType.LAUNCH);
                    trackforEvent(unit.trackingURLs.get("finish"), "empty break end", MediaEventType.FINISH);
                    processQueue();
                }
                else
                {
                    log("unit url: " + unit.url);
                    // From here the unit is current. isProcessing stays true until the playlist
                    // runs out.
                    isProcessing = true;
                    _currentUnit = unit;
                    processUnit(unit);
                    // The unit's overlays and events join the pending list, and each is then
                    // adjusted for absolute duration before the timer starts reading them.
                    _eventsToTrigger.addAll(unit.overlays());
                    _eventsToTrigger.addAll(unit.events());
                    log("VeePlay_EVENTS: We have "+_eventsToTrigger.size()+" events scheduled");
                    for(APSMediaEvent tempEvent:_eventsToTrigger)
                    {
                        if(tempEvent instanceof APSMediaEvent)
                        {
                            log("VeePlay_EVENTS: event scheduled at: "+tempEvent.startPoint());
                            tempEvent.adjustForAbsoluteDuration();
                        }else {
                            log("VeePlay_EVENTS: overlay/adbreak scheduled at: "+tempEvent.startPoint());
                        }
                    }
                    // The controls overlay goes in at index 0, so the pass below handles it before
                    // the unit's own events.
                    if(unit.controlsDisplay != APSMediaUnit.APSMediaControlsDisplay.APSMediaControlsDisplayNone) {
                        _eventsToTrigger.add(0, controlsOverlay());
                    }
                    addDynamicTrackingEvents(unit);
                    // Running the pending list at second 0 here, before the renderer reports
                    // playable and the timer starts, makes events and the controls that start at 0
                    // appear at once.
                    processToTriggerEvents(0);
                }

            } else if(nextUnit instanceof APSMediaEvent) {
                final APSMediaEvent event = (APSMediaEvent)nextUnit;
                // A standalone playlist event blocks the queue. The player registers for its state
                // and timeout callbacks, and onEventStateChanged or onEventTimeout decides when
                // processQueue runs again. Preloading runs off the main thread, with preloadPoint
                // set to the current playback time.
                if(event.getState()== APSMediaEvent.APSMediaEventState.APSMediaEventStateUnloaded) {
                    // preloading runs on the async worker
                    AsyncWorker.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            event.preloadPoint = currentPlaybackTime();
                            event.registerEventStateListener(APSMediaPlayer.this);
                            event.registerTimeoutListener(APSMediaPlayer.this);
                            event.preload();
                        }
                    });
                } else if(event.getState() == APSMediaEvent.APSMediaEventState.APSMediaEventStatePreloading) {
                    // An event already preloading only needs the callbacks. Preload is not called
                    // a second time.
                    event.registerEventStateListener(this);
                    event.registerTimeoutListener(this);
                } else {
                    // In any other state the event is passed over and the next entry is taken.
                    processQueue();
                }
            } else {
                processQueue();
            }
        }
        else
        {
            // End of the playlist: processing stops, fullscreen is left, listeners get
            // PLAYLIST_FINISHED and the finished broadcast is sent.
            isProcessing = false;
            exitFullscreen();
            trackforEvent(new ArrayList<String>(), "playlist_finished", MediaEventType.PLAYLIST_FINISHED);
            try {
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(APSMoviePlayerFinishedNotification));
            } catch(Exception e) {}
        }
    }

    /**
     * Maps a progress point to tracking URLs. Keys are whole seconds as strings, or "25%", "50%"
     * and "75%" until durationAvailable turns the percentages into seconds. The timer fires each
     * key once it is reached and then removes it.
     */
    HashMap<String,ArrayList<String>> _dynamicTracking = new HashMap<String,ArrayList<String>>();

    /**
     * Quartile names become percentage keys. Any other tracking name is passed to
     * APSVASTXMLNode.durationFromString, and only a result other than -1 becomes a key, so names
     * such as pause or resume are left out. The tick compares these keys to whole seconds.
     */
    private void addDynamicTrackingEvents(APSMediaUnit unit) {
        for(String trackingEvent : unit.trackingURLs.keySet()) {
            switch(trackingEvent) {
                case "firstQuartile":
                    appendEventToArray(_dynamicTracking,"25%",unit.trackingURLs.get(trackingEvent) );
                    break;
                case "midpoint":
                    appendEventToArray(_dynamicTracking,"50%",unit.trackingURLs.get(trackingEvent) );
                    break;
                case "thirdQuartile":
                    appendEventToArray(_dynamicTracking,"75%",unit.trackingURLs.get(trackingEvent) );
                    break;
                default:
                    int duration = APSVASTXMLNode.durationFromString(trackingEvent);
                    if(duration != -1) {
                        appendEventToArray(_dynamicTracking,String.valueOf(duration),unit.trackingURLs.get(trackingEvent) );
                    }
                    break;

            }
        }
    }

    /**
     * Creates the list the first time a key is used and appends on later uses, so two sources that
     * map to the same second both fire.
     */
    private void appendEventToArray(HashMap<String,ArrayList<String>> dict, String key, ArrayList<String> value) {
        ArrayList<String> eventArray = dict.get(key);
        if(eventArray == null) {
            eventArray = new ArrayList<String>();
            dict.put(key, eventArray);
        }
        eventArray.addAll(value);
    }

    /**
     * Sends one usage report per unit on an AsyncTask, typed by the unit's aps_meta_type metadata
     * or "content_units." by default. Units marked skip_tracking, or calls made before an activity
     * is bound, are not reported.
     */
    private void trackUnitUsage(APSMediaUnit unit)
    {
        String usageType = (String)unit.metadata.get("aps_meta_type");
        if (usageType == null)
        {
            usageType = "content_units.";
        }
        if(unit.metadata.get("skip_tracking")==null && this.activity!=null)
        {
            new APSUsageTracker().execute(usageType,this.activity.getPackageName());
        }
    }
    public void log(String message) {
        Log.d("VeeplayPlayer", message);
    }

    /**
     * Listeners are always told first, even when the URL list is null or empty. Each URL then has
     * every '^' rewritten as %5E, so "a^b" becomes "a%5Eb". The request is sent fire-and-forget.
     * From Honeycomb on, AsyncTask.execute runs tasks one at a time, so the thread-pool executor
     * is used to send pings in parallel.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void trackforEvent(ArrayList<String> tArray, String description, MediaEventType eventType) {

            emitEvent(tArray,description, eventType, new Bundle());
            if(tArray != null) {
                for(String urlstring : tArray) {
                    log("## Tracking for " + description + " ## " + urlstring);
                    urlstring = urlstring.replace("^", "%5E");
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new trackURL().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,urlstring);
                    } else {
                        new trackURL().execute(urlstring);
                    }
                }
            }
    }

    /**
     * Needs a current unit. There is no null check here.
     */
    public String getCurrentPlayingUrl() {
        return _currentUnit.url;
    }

    /**
     * With no current unit it returns true, so autoplay is the default.
     */
    public boolean shouldAutoplay() {
        return _currentUnit == null || _currentUnit.shouldAutoplay;
    }

    /**
     * @return a copy of the current unit, positioned at the current playback time, with its pending events
     */
    public APSMediaUnit currentUnit() {
        APSMediaUnit unit = null;
        if(_currentUnit != null) {
            unit = _currentUnit.copyWithZone();
            unit.initialPlaybackTime = currentPlaybackTime();
            // The copy starts at the current playback time and carries only the overlays still
            // shown, plus anything still pending. Handing it back to the player later resumes from
            // where it left off. Controls and midroll overlays are left out because the queue
            // creates those again.
            unit.clearOverlays();
            if(_overlaysDisplayed != null) {
                for (APSMediaOverlay overlay : _overlaysDisplayed) {
                    if(!overlay.type.equals("controls") && !overlay.type.equals("com.minevel.mp.overlays.midroll")) {
                        APSMediaOverlay overlayClone = overlay.cloneOverlay();
                        overlayClone.parentUnit = unit;
                        try {
                            // Clones are pointed at the copied unit. Controllers without
                            // setParentOverlay keep their old parent and no error is raised.
                            Method setParentOverlay = overlayClone.controller.getClass().getMethod("setParentOverlay", APSMediaOverlay.class);
                            setParentOverlay.invoke(overlayClone.controller, overlayClone);
                        } catch (Exception e) {

                        }
                        unit.addOverlay(overlayClone);
                    }
                }
            }
            if(_eventsToTrigger != null) {
                // Pending events are added to the overlay list and also set as the unit's events.
                ArrayList<APSMediaEvent> pendingOverlays = new ArrayList<APSMediaEvent>(unit.overlays());
                pendingOverlays.addAll(_eventsToTrigger);
                unit.setOverlays(pendingOverlays);
                unit.setEvents(new ArrayList<>(_eventsToTrigger));
            }
        }
        return unit;
    }
    public boolean openURL(String urlPath) {
                boolean opensInWebView = true;
                urlPath = urlPath.trim();
                if (urlPath.startsWith("apsplayer")) {
                    try {
                        if(urlPath.endsWith("play"))
                            play();
                        else if(urlPath.endsWith("pause"))
                            pause();
                        else if(urlPath.endsWith("skip"))
                            skip();
                        else if(urlPath.endsWith("fullscreen"))
                            toggleFullscreen();
                    } catch (LicenseInvalidException licenseInvalidException) {
                        licenseInvalidException.printStackTrace();
                    } catch (RootedPhoneException rootedPhoneException) {
                        rootedPhoneException.printStackTrace();
                    }
                } else {
                    if(actionDelegate != null && actionDelegate.canRespondTo(urlPath)) {
                        opensInWebView = actionDelegate.respondTo(urlPath);
                    } else if(!(urlPath.startsWith("http") || urlPath.startsWith("https"))) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlPath));
                        int intentFlags;
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                            intentFlags = Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
                        } else {
                            intentFlags = Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
                        }
                        intent.addFlags(intentFlags);
                        if(activity != null)
                            activity.startActivityForResult(intent, 999);
                    } else if(_mainView != null){
                        Intent intent = new Intent(_mainView.getContext(), WebBrowser.class);
                        intent.putExtra("url", urlPath);

                        if(activity != null)
                            activity.startActivityForResult(intent, 999);
                    }
                }
                return opensInWebView;
    }

    /**
     * Reads the dismiss action that DismissActionContainer holds. A hide action hides the stored
     * overlay and clears the action. A skip action calls skip 500 ms later through a Handler on
     * the calling thread's looper.
     */
    public void performPostTapAction() {
        log("performing post click action");
        switch(DismissActionContainer.INSTANCE.getDismissAction()) {
            case APSHideOverlayOnWebviewDismiss:
                APSMediaPlayerOverlayController ov = DismissActionContainer.INSTANCE.getDismissOverlay();
                if(ov != null){
                    ov.hideOverlay();
                    DismissActionContainer.INSTANCE.unsetDismissAction();
                }
                break;
            case APSSkipUnitOnWebviewDismiss:
                android.os.Handler handler = new android.os.Handler();

                handler.postDelayed(new Runnable() {
                    public void run() {
                        skip();
                    }
                }, 500);
                break;
        }
    }

    /**
     * Adds entries to the end of the playlist. The queue is started only when it is idle, so calls
     * made during playback just make the playlist longer.
     */
    public void playMediaUnits(ArrayList<APSMediaEvent> events) {
        if(events != null) {
            _mediaUnits.addAll(events);
            if(!isProcessing) {
                processQueue();
            }
        }
    }

    /**
     * Replaces the main view's layout params with plain RelativeLayout params in pixels. Any
     * earlier layout rules are lost.
     */
    public void setSize(int width, int height) {
        if(_mainView != null) {
            _mainView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        }
    }

    public ViewGroup viewController() {
        return _mainView;
    }

    public IVeeplayRenderer player() {
        return _renderer;
    }

    /**
     * The state is always stored and PLAYBACK_STATE_CHANGED is always sent, even when shouldTrack
     * is false. Tracking and flag changes happen only when shouldTrack is true and a unit is
     * current.
     */
    public void playbackStateChanged(MPMoviePlaybackState state, boolean shouldTrack) {
        log("playback state changed"+state.toString());
        emitEvent(new ArrayList<String>(),APSMoviePlayerStatusChangedNotification, MediaEventType.PLAYBACK_STATE_CHANGED, new Bundle());
        _playbackState = state;
        if(shouldTrack && _currentUnit != null) {
            switch (state) {
                // Stopped and Playing both clear _durationAvailable and isSeeking. The next tick
                // then adjusts event points again and processing starts again if a seek was in
                // progress. Stopped also hides the loading HUD.
                case MPMoviePlaybackStopped:
                    // when the video playback stopped the duration available should be set to false
                    _durationAvailable = false;
                    isSeeking=false;
                    hideHud();
                    break;
                case MPMoviePlaybackPlaying:
                    _durationAvailable = false;
                    isSeeking=false;
                    trackforEvent(_currentUnit.trackingURLs.get("resume"), "resume", MediaEventType.RESUME);
                    break;
                case MPMoviePlaybackPaused:
                    trackforEvent(_currentUnit.trackingURLs.get("pause"), "pause", MediaEventType.PAUSE);
                    break;
                case MPMoviePlaybackSeekingBackward:
                    // After the rewind or forward ping, the stored state falls back to Paused or
                    // Playing, so playbackState never returns a seeking value for a unit with a
                    // URL.
                    trackforEvent(_currentUnit.trackingURLs.get("rewind"), "rewind", MediaEventType.REWIND);
                    if(_paused) {
                        _playbackState = MPMoviePlaybackState.MPMoviePlaybackPaused;
                    } else {
                        _playbackState = MPMoviePlaybackState.MPMoviePlaybackPlaying;
                    }
                    break;
                case MPMoviePlaybackSeekingForward:
                    trackforEvent(_currentUnit.trackingURLs.get("forward"), "forward", MediaEventType.FORWARD);
                    if(_paused) {
                        _playbackState = MPMoviePlaybackState.MPMoviePlaybackPaused;
                    } else {
                        _playbackState = MPMoviePlaybackState.MPMoviePlaybackPlaying;
                    }
                    break;
            }
        }
        // While the background service is marked as started, each state change sends its start
        // intent again.
        if(isBackgroundServiceStarted())
            startBackgroundService();
    }

    /**
     * For URL-less units, or with no unit, the first displayed controller that declares
     * playbackState answers. Controllers without it are skipped, and Stopped is returned if none
     * answers.
     */
    public MPMoviePlaybackState playbackState() {
        if(_currentUnit == null || _currentUnit.url == null) {
            for (APSMediaOverlay overlay : _overlaysDisplayed) {
                try {
                    Method playbackState = overlay.controller.getClass().getMethod("playbackState");
                    return (MPMoviePlaybackState)playbackState.invoke(overlay.controller);
                } catch (Exception e) {

                }
            }
            return MPMoviePlaybackState.MPMoviePlaybackStopped;
        } else {
            return _playbackState;
        }
    }


    /**
     * _paused is set after playbackStateChanged, but the Paused branch does not read it, so the
     * order does not change the result. Without a URL unit, pause goes to every displayed
     * controller that declares it.
     */
    public void pause() {
        log("video paused");
        if(_currentUnit != null && _currentUnit.url != null && _renderer!=null) {
            _renderer.pause();
            LivestreamInternalTimer.INSTANCE.stop();
            playbackStateChanged(MPMoviePlaybackState.MPMoviePlaybackPaused, true);
            _paused = true;
        } else {
            for (APSMediaOverlay overlay : _overlaysDisplayed) {
                try {
                    Method pause = overlay.controller.getClass().getMethod("pause");
                    pause.invoke(overlay.controller);
                } catch (Exception e) {

                }
            }
        }


    }
    /**
     * Does nothing unless the player was paused. After play, the internal live-stream clock starts
     * again because pause stopped it.
     */
    public void resumePlay()
    {
        log("resume called");
        if(_paused)
        {
            try{
                play();
                LivestreamInternalTimer.INSTANCE.start();

            } catch (LicenseInvalidException licenseInvalidException) {
                licenseInvalidException.printStackTrace();
            } catch (RootedPhoneException rootedPhoneException) {
                rootedPhoneException.printStackTrace();
            }
        }
    }

    public boolean isPaused() {
        return _paused;
    }

    /**
     * The license check fails only once retrieval has finished and the license is invalid. Until
     * retrieval finishes, play goes ahead.
     */
    public void play() throws LicenseInvalidException, RootedPhoneException {
        log("play called");
        if(LicenseValidator.getInstance().isLicenseRetrieved()
                && !LicenseValidator.getInstance().isLicenseValid()) {
            throw new LicenseInvalidException();
        }
        if(restrictRootedAccess && VPUtilities.isRooted()) {
            throw new RootedPhoneException();
        }
        // For a bumper, play goes to every controller that declares it. If none does, the unit is
        // finished at once so the queue can move on.
        if(_currentUnit != null && _currentUnit.url == null) {
            boolean playSentForOverlays = false;
            for (APSMediaOverlay overlay : _overlaysDisplayed) {
                try {
                    Method play = overlay.controller.getClass().getMethod("play");
                    play.invoke(overlay.controller);
                    playSentForOverlays = true;

                } catch (Exception e) {

                }
            }
            if(!playSentForOverlays) {
                unitFinished(MPMovieFinishReason.MPMovieFinishReasonNone);
            }
        } else if(_renderer != null) {
            // The state becomes Playing only when the renderer reports that it resumed. _paused is
            // cleared either way. shouldTrack reads _paused before it is cleared, so resume is
            // tracked only when leaving a pause.
            if(_renderer.resumePlay()) {
                _playbackState = MPMoviePlaybackState.MPMoviePlaybackPlaying;
                playbackStateChanged(MPMoviePlaybackState.MPMoviePlaybackPlaying, _paused);
            }
            _paused = false;
        }
    }

    /**
     * With a current unit this finishes it with reason None, which moves the queue on to the next
     * entry rather than halting playback. Without a unit it stops each displayed controller.
     */
    public void stop() {
        log("stop called");
        if(_currentUnit != null) {
            unitFinished(MPMovieFinishReason.MPMovieFinishReasonNone);
        } else {
            for (APSMediaOverlay overlay : _overlaysDisplayed) {
                try {
                    Method stop = overlay.controller.getClass().getMethod("stop");
                    stop.invoke(overlay.controller);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Returns milliseconds, which is why callers divide by 1000 to get seconds. A zero duration
     * counts as a live stream and is timed by LivestreamInternalTimer. For URL-less units the
     * first controller that declares currentPlaybackTime answers, and 0 is returned if none does.
     */
    public int currentPlaybackTime() {
        if(_currentUnit == null || _currentUnit.url == null) {
            for (APSMediaOverlay overlay : _overlaysDisplayed) {
                try {
                    Method currentPlaybackTime = overlay.controller.getClass().getMethod("currentPlaybackTime");
                    return (int) currentPlaybackTime.invoke(overlay.controller);
                } catch (Exception e) {

                }
            }
            return 0;
        } else {
            return movieSourceTypeIsLiveStream()
                    ?
                    (int) LivestreamInternalTimer.INSTANCE.getCurrentTime()
                    :
                    _renderer.getCurrentPosition();
        }
    }
    /**
     * For URL-less units the controller's value is multiplied by fetchDuration. Otherwise the
     * value from setPlayableDuration is returned and fetchDuration is not used.
     */
    public int playableDuration(int fetchDuration) {
        if(_currentUnit == null || _currentUnit.url == null) {
            for (APSMediaOverlay overlay : _overlaysDisplayed) {
                try {
                    Method playableDuration = overlay.controller.getClass().getMethod("playableDuration");
                    return (int)playableDuration.invoke(overlay.controller) * fetchDuration;
                } catch (Exception e) {

                }
            }
            return 0;
        } else {
            return _playableDuration;
        }
    }
    /**
     * Only takes effect once the duration is known for a URL unit. Otherwise the position goes to
     * controllers through setCurrentPlaybackTime(int). A target equal to the current time returns
     * without doing anything.
     */
    public void seekTo(int pos) {
        log("VeePlay_EVENTS: seekTo called for: "+pos);
        if(_durationAvailable && _currentUnit != null && _currentUnit.url != null) {
            MPMoviePlaybackState seekState = MPMoviePlaybackState.MPMoviePlaybackStopped;

            if(currentPlaybackTime()>pos)
            {
                seekState = MPMoviePlaybackState.MPMoviePlaybackSeekingBackward;
            }
            else if(currentPlaybackTime()<pos)
            {
                seekState = MPMoviePlaybackState.MPMoviePlaybackSeekingForward;
            }
            else
            {
                // if both the times are same then there is not much to do
                return;
            }

            // isSeeking is cleared first so overlays receive one update at the target second. It
            // is set afterwards so ticks pause until the renderer calls notifySeekFinished, and
            // the pending events are rearranged before the renderer seeks.
            isSeeking = false;
            processTriggeredEvents(pos/1000);
            playbackStateChanged(seekState, true);
            isSeeking = true;
            handleSeekBehavior(pos, seekState);
            // Targets at or beyond the end are clamped to one second before the end. For example,
            // with a duration of 60000 ms, a request for 65000 seeks to 59000.
            if(pos < duration())
                _renderer.seekTo(pos);
            else
                _renderer.seekTo(duration()-1000);

        } else {
            for (APSMediaOverlay overlay : _overlaysDisplayed) {
                try {
                    Method setCurrentPlaybackTime = overlay.controller.getClass().getMethod("setCurrentPlaybackTime", Integer.TYPE);
                    setCurrentPlaybackTime.invoke(overlay.controller, pos);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Forward seeks may drop skipped breaks and backward seeks may restore them. The Stopped value
     * never reaches here because seekTo returns before this for equal times.
     */
    private void handleSeekBehavior(int pos, MPMoviePlaybackState seekState) {
        //is this a rewind or FF ?
        switch(seekState)
        {
            case MPMoviePlaybackSeekingBackward:
                handleSeekBackwardBehavior(pos);
                break;
            case MPMoviePlaybackSeekingForward:
                handleSeekForwardBehavior(pos);
                break;
        }
    }

    /**
     * With PlayAllBreaks nothing is removed, so every skipped break triggers on the next tick
     * because its start has passed. For the other modes, the earliest and latest start seconds
     * among pending events before the target are found first, and both stay -1 when none
     * qualifies.
     */
    private void handleSeekForwardBehavior(int pos) {
        if(_currentUnit.seekHandling!= APSMediaUnit.APSHandleSeekEvent.APSHandleSeekEventPlayAllBreaks)
        {
            int posSeconds= pos/1000;
            // find the earliest and latest break skipped over
            int firstBreakPosition=-1;
            int lastBreakPosition=-1;
            for(APSMediaEvent event1 : _eventsToTrigger)
            {
                if(event1.startPoint()<posSeconds)
                {
                    if (firstBreakPosition==-1)
                    {
                        //there was no previous event
                        firstBreakPosition=event1.startPoint();
                    }
                    else
                    {
                        //there was a previous event, which one was triggered first
                        if(event1.startPoint()<firstBreakPosition)
                        {
                            firstBreakPosition=event1.startPoint();
                        }
                    }

                    if (lastBreakPosition==-1)
                    {
                        //no previous last break position
                        lastBreakPosition=event1.startPoint();
                    }
                    else
                    {
                        //there was a previous last break position
                        if(event1.startPoint()>lastBreakPosition)
                        {
                            lastBreakPosition=event1.startPoint();
                        }
                    }

                }

            }
            // Dropped events are collected here and moved to _ignoredEvents, so a later backward
            // seek can bring them back. For a seekHandling value not handled below, nothing is
            // dropped.
            CopyOnWriteArrayList<APSMediaEvent> eventsToIgnore = new CopyOnWriteArrayList<APSMediaEvent>() ;
            switch(_currentUnit.seekHandling)
            {
                // Traced with pending events at 10, 20 and 30 s, a seek to 25 s and nothing
                // preloaded: the earliest is 10, so 20 is dropped, 10 triggers on the next tick
                // and 30 is left alone. If several events share the earliest start, only the first
                // one found is kept. When something is already preloaded, every pending event
                // before the target is dropped and the preloaded one plays.
                case APSHandleSeekEventPlayFirstBreak:
                    log("seek handling: first");
                    if(_preloadedEvents.size() > 0) {
                        for (APSMediaEvent event : _eventsToTrigger) {
                            if (event.startPoint() < posSeconds) {
                                eventsToIgnore.add(event);
                            }
                        }
                    } else {
                        boolean firstBreakWasSkipped = false;
                        for (APSMediaEvent event : _eventsToTrigger) {
                            if (event.startPoint() < posSeconds) {
                                //we have found an event on the way
                                if (event.startPoint() != firstBreakPosition) {
                                    eventsToIgnore.add(event);
                                } else {
                                    if (!firstBreakWasSkipped) {
                                        firstBreakWasSkipped = true;
                                    } else {
                                        eventsToIgnore.add(event);
                                    }
                                }
                            }

                        }
                    }
                    //adding the skipped events to ignored events
                    _ignoredEvents.addAll(eventsToIgnore);
                    _eventsToTrigger.removeAll(eventsToIgnore);

                    break;
                // Same example: the latest is 20, so 10 is dropped and 20 plays. Already-preloaded
                // events are unloaded and ignored first. When something is preloaded and nothing
                // is pending, there is nothing to choose from and the preloaded break plays.
                case APSHandleSeekEventPlayLastBreak:
                    log("seek handling: last");
                    if(_preloadedEvents.size() > 0 && _eventsToTrigger.size() == 0) {
                        break;
                    }
                    if(_preloadedEvents.size() > 0) {
                        for(APSMediaEvent event:_preloadedEvents) {
                            event.unload();
                            _ignoredEvents.add(event);
                        }
                        _preloadedEvents.clear();
                    }
                    boolean lastBreakWasSkipped = false;
                    for (APSMediaEvent event : _eventsToTrigger) {
                        if (event.startPoint() < posSeconds) {
                            //        we have found an event on the way
                            if (event.startPoint() != lastBreakPosition) {
                                eventsToIgnore.add(event);
                            } else {
                                if (!lastBreakWasSkipped) {
                                    lastBreakWasSkipped = true;
                                } else {
                                    eventsToIgnore.add(event);
                                }
                            }
                        }
                    }
                    //adding the skipped events to ignored events
                    _ignoredEvents.addAll(eventsToIgnore);
                    _eventsToTrigger.removeAll(eventsToIgnore);

                    break;
            }
        }
    }

    /**
     * Ignored events whose start is at or after the new second go back to the pending list. For
     * example, with 10 and 20 ignored and a seek back to 15 s, 20 comes back and 10 stays ignored.
     */
    private void handleSeekBackwardBehavior(int pos) {
        int posSeconds= pos/1000;

        // return ignored events at or after the new position to the trigger list
        CopyOnWriteArrayList<APSMediaEvent> eventsToReturn = new CopyOnWriteArrayList<APSMediaEvent>() ;
        if(_ignoredEvents.size()>0)
        {
            for(APSMediaEvent igEvent:_ignoredEvents)
            {
                if(igEvent.startPoint()>= posSeconds)
                {
                    eventsToReturn.add(igEvent);
                }
            }
        }
        if(eventsToReturn.size()>0)
        {
            _eventsToTrigger.addAll(eventsToReturn);
            _ignoredEvents.removeAll(eventsToReturn);
        }
    }

    /**
     * Milliseconds. For URL-less units it comes from the first controller that declares duration,
     * and it is 0 when there is no renderer.
     */
    public int duration() {
        if(_currentUnit == null || _currentUnit.url == null) {
            for (APSMediaOverlay overlay : _overlaysDisplayed) {
                try {
                    Method duration = overlay.controller.getClass().getMethod("duration");
                    return (int)duration.invoke(overlay.controller);
                } catch (Exception e) {

                }
            }
            return 0;
        } else {
            return _renderer != null ? _renderer.duration() : 0;
        }
    }

    public boolean isPlaying() {

        boolean isPlaying = playbackState() == MPMoviePlaybackState.MPMoviePlaybackPlaying;
        return isPlaying;
    }

    /**
     * A duration of 0 counts as live, so this is also true before the renderer knows the duration
     * and when nothing is loaded.
     */
    public boolean movieSourceTypeIsLiveStream() {
        return duration() == 0;
    }

    /**
     * The skip ping is sent first. _skipped then stops unitFinished from sending complete, close
     * or error, and reason None lets the queue continue.
     */
    public void skip() {
        if(_currentUnit != null) {
            trackforEvent(_currentUnit.trackingURLs.get("skip"), "skip", MediaEventType.SKIP);
        }
        _skipped = true;
        unitFinished(MPMovieFinishReason.MPMovieFinishReasonNone);
    }

    /**
     * The flag is read by getNextUnit during the processQueue call that unitFinished makes, so the
     * player returns to an earlier entry.
     */
    public void back() {
        _goBack = true;
        unitFinished(MPMovieFinishReason.MPMovieFinishReasonNone);
    }

    /**
     * Starts the one-second timer and the live clock from the unit's initial time, then fires
     * launch, impression, creativeView and start in that order. Without autoplay the live clock is
     * stopped at once, and resumePlay restarts it.
     */
    public void loadStatePlayable() {
        log("state playable entered");
        createTimer();
        if(_currentUnit != null) {
            // start internal timer for non-seekable videos like live stream
            LivestreamInternalTimer.INSTANCE.start(_currentUnit.initialPlaybackTime);
            if (!_currentUnit.shouldAutoplay) {
                // if we don't autoplay, the second play button aka resumePlay()
                // will start the internal counter
                LivestreamInternalTimer.INSTANCE.stop();
            }
            if (_currentUnit!=null && _renderer!=null)
            {
                // Renderers that apply the initial time themselves are not sought again here.
                if (_currentUnit.initialPlaybackTime>0 && !_renderer.handlesInitialPlaybackTime() )
                {
                    _renderer.seekTo(_currentUnit.initialPlaybackTime);
                    log("initial playback set. seeking to "+ _currentUnit.initialPlaybackTime);

                } else {
                    log("no initial playback time set");
                }
            }
            trackforEvent(_currentUnit.trackingURLs.get("launch"), "launch for non-linear", MediaEventType.LAUNCH);
            trackforEvent(_currentUnit.trackingURLs.get("impression"), "impression", MediaEventType.IMPRESSION);
            trackforEvent(_currentUnit.trackingURLs.get("creativeView"), "creativeView", MediaEventType.CREATIVE_VIEW);
            trackforEvent(_currentUnit.trackingURLs.get("start"), "start", MediaEventType.START);
        }
    }

    public void unitFinished(MPMovieFinishReason reason) {
        if(reason == MPMovieFinishReason.MPMovieFinishReasonPlaybackError && activity != null) {
            try {
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(APSMoviePlayerErrorNotification));
            } catch(Exception e) {}
        }
        // The renderer is told first. The Stopped change then clears the seeking and duration
        // flags and hides the HUD before the overlays are handled.
        if(_renderer != null) {
            _renderer.unitFinished(reason);
        }
        playbackStateChanged(MPMoviePlaybackState.MPMoviePlaybackStopped, true);

        // Every displayed overlay except a midroll gets its finish ping. Controls views live in
        // _mainView rather than the overlay container, so they are removed one by one here. The
        // overlay container is cleared as a whole further down.
        for(APSMediaOverlay overlay : _overlaysDisplayed) {
            if(!overlay.type.equals("com.minevel.mp.overlays.midroll")) {
                trackforEvent(overlay.trackingURLs.get("finish"), "finish for non-linear", MediaEventType.FINISH);
            }
            if(overlay.type.equals("controls")) {
                try {
                    Method getView = overlay.controller.getClass().getMethod("getView");
                    final View viewToRemove = (View)getView.invoke(overlay.controller);
                    handler.post(new Runnable() {
                        public void run() {
                            _mainView.removeView(viewToRemove);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Unit-level outcome pings are sent only when the unit was not skipped. The finish ping
        // below is sent either way.
        if(_currentUnit != null && !_skipped) {
            if (reason == MPMovieFinishReason.MPMovieFinishReasonPlaybackEnded) {
                trackforEvent(_currentUnit.trackingURLs.get("complete"), "complete", MediaEventType.COMPLETE);
            } else if (reason == MPMovieFinishReason.MPMovieFinishReasonUserExited) {
                trackforEvent(_currentUnit.trackingURLs.get("close"), "close", MediaEventType.CLOSE);
                trackforEvent(_currentUnit.trackingURLs.get("closeLinear"), "closeLinear", MediaEventType.CLOSE_LINEAR);
            } else if (reason == MPMovieFinishReason.MPMovieFinishReasonPlaybackError) {
                trackforEvent(_currentUnit.trackingURLs.get("error"), "linear playback error", MediaEventType.ERROR);
                // queue the next fallback unit, if any
                if (_currentUnit.buffet != null && _currentUnit.buffet.size() > 0) {
                    // The first fallback in the unit's buffet list is taken out and inserted at
                    // _nextPlaylistIndex, so the processQueue call at the end of this method plays
                    // it next.
                    _mediaUnits.add(_nextPlaylistIndex, _currentUnit.buffet.remove(0));
                }
            }
        }
        if(_currentUnit != null) {
            trackforEvent(_currentUnit.trackingURLs.get("finish"), "finish", MediaEventType.FINISH);
        }

        // View removal is posted because unitFinished can run on a worker or timer thread.
        if(handler != null)
            handler.post(new Runnable() {
                public void run() {
                    if(_overlayContainer != null) {
                        _overlayContainer.removeAllViews();
                    }
                }
            });
        // A unit started through a UnitManager has its manager, looked up by the same name, ended
        // here.
        if(_currentUnit != null && _currentUnit.manager != null) {
            UnitManager manager = (UnitManager)adapterForTypeInGroup(_currentUnit.manager, APSMediaPlayer.kAPSMediaPlayerDRMPluginsGroup);
            if (manager != null) {
                manager.end();
            }
        }
        // Resets all per-unit state so the next unit starts clean. Only the timer task is
        // cancelled. The Timer itself stays until createTimer or finish replaces it.
        _currentUnit = null;
        _paused = false;
        _skipped = false;
        _durationAvailable = false;
        isSeeking = false;
        _overlaysDisplayed.clear();
        _eventsToTrigger.clear();
        _dynamicTracking.clear();
        if(timerTask != null)
            timerTask.cancel();
        LivestreamInternalTimer.INSTANCE.stop();
        LivestreamInternalTimer.INSTANCE.reset();
        if(activity != null) {
            try {
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(APSMoviePlayerControlsHiddenNotification));
            } catch (Exception e) {

            }
        }
        // Every other reason, including errors and skips, moves the queue on.
        if(reason != MPMovieFinishReason.MPMovieFinishReasonUserExited) {
            // the queue is not processed further once the user has exited
            processQueue();
        }
    }

    VolumeChangeObserver volumeChangeObserver;

    /**
     * Each report of zero volume sends a mute ping, even repeated ones. A non-zero volume sends an
     * unmute ping only on the change away from zero.
     */
    public void volumeChanged(int volume) {
        if(volume == 0) {
            _muted = true;
            if(_currentUnit != null)
                trackforEvent(_currentUnit.trackingURLs.get("mute"), "mute", MediaEventType.MUTE);
        } else if(_muted) {
            _muted = false;
            if(_currentUnit != null)
                trackforEvent(_currentUnit.trackingURLs.get("unmute"), "unmute", MediaEventType.UNMUTE);
        }
    }

    /**
     * Order matters. Overlays and timers stop first, fullscreen is left while the view and
     * activity still exist, and unitFinished with UserExited sends close pings without starting
     * the next unit. The renderer, observer, views and worker threads are then released, and the
     * singleton is cleared so getInstance builds a new player.
     */
    public void finish() {
        log("Finish called - tearing down Veeplay resources.");
        if(_overlaysDisplayed != null) {
            for (APSMediaOverlay overlay : _overlaysDisplayed) {
                try {
                    Method stop = overlay.controller.getClass().getMethod("stop");
                    stop.invoke(overlay.controller);
                } catch (Exception e) {

                }
            }
        }
        if(timerTask != null)
            timerTask.cancel();
        if(timer != null)
            timer.cancel();
        exitFullscreen();
        unitFinished(MPMovieFinishReason.MPMovieFinishReasonUserExited);

        if(_renderer != null) {
            _renderer.release();
        }
        _renderer = null;

        if(activity != null && volumeChangeObserver != null) {
            activity.getContentResolver().unregisterContentObserver(volumeChangeObserver);
        }

        if(_mainView != null) {
            _mainView.removeAllViews();
        }

        AsyncWorker.getInstance().stop();

        if(backgroundServiceStarted) {
            stopBackgroundService();
        }
        handlerThread.quit();
        instance = null;
    }

    /**
     * Ends the unit as if playback completed, which fires the complete ping.
     */
    public void next() {
        unitFinished(MPMovieFinishReason.MPMovieFinishReasonPlaybackEnded);
    }

    /**
     * Ends the unit with reason None, so only finish is tracked before the queue moves on.
     */
    public void step() {
        unitFinished(MPMovieFinishReason.MPMovieFinishReasonNone);
    }

    /**
     * duration is in milliseconds and event points are in seconds, so it is divided by 1000. A
     * copy of the map is iterated so keys can be removed and added while looping.
     */
    private void durationAvailable(int duration) {
        for (Object o: _eventsToTrigger) {
            if(o instanceof APSMediaEvent) {
                ((APSMediaEvent) o).adjustRelativeToDuration(duration/1000);
            }
        }
        for(APSMediaOverlay overlay : _overlaysDisplayed) {
            overlay.adjustRelativeToDuration(duration/1000);
        }

        // convert the percent position events into seconds
        HashMap<String, ArrayList<String>> temp = new HashMap<String,ArrayList<String>>(_dynamicTracking);
        for(String event : temp.keySet()) {
            if(event.contains("%")) {
                // Percentages become whole seconds, rounded down. For 25% of 90500 ms: 25 × 90.5 =
                // 2262.5, divided by 100 is 22.625, and the key becomes "22". It is merged into
                // any list already under that second.
                int adjustedStartPoint = (int)Math.floor(((double)Integer.parseInt(event.replace("%","")) * duration/1000.0)/100.0);
                appendEventToArray(_dynamicTracking, String.valueOf(adjustedStartPoint), _dynamicTracking.get(event));
                _dynamicTracking.remove(event);
            }
        }
        _durationAvailable = true;
    }

    TimerTask timerTask;
    private Timer timer;
    /**
     * Any earlier timer and task are cancelled so only one tick runs at a time. Ticks run on the
     * Timer's background thread every 1000 ms, starting at once. View changes from a tick are
     * posted to the handler.
     */
    public void createTimer() {
        if(timerTask != null) {
            timerTask.cancel();
        }
        if(timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timerTask = new TimerTask(){
            public void run() {
                if(!isSeeking) {
                    int duration = duration();
                    // The first tick after a positive duration converts relative points. It runs
                    // again after each reset of _durationAvailable.
                    if (duration > 0 && !_durationAvailable) {
                        durationAvailable(duration);
                    }
                    // Overlays from addOverlays join the pending list here, at the start of a tick
                    // rather than from other threads in the middle of processing.
                    if (_eventsToInsert.size() > 0) {
                        _eventsToTrigger.addAll(_eventsToInsert);
                        _eventsToInsert.clear();
                    }
                    // Negative positions count as second 0. Positive ones are cut down to whole
                    // seconds, so 2999 ms is second 2.
                    int currentPlaybackTime = currentPlaybackTime();
                    int currentTimeInSeconds;
                    if (currentPlaybackTime > 0) {
                        currentTimeInSeconds = currentPlaybackTime / 1000;
                    } else {
                        currentTimeInSeconds = 0;
                    }
                    processToTriggerEvents(currentTimeInSeconds);
                    processPreloadedEvents(currentTimeInSeconds);
                    processTriggeredEvents(currentTimeInSeconds);

                    // Progress tracking, midroll placement and the next-entry preload wait for the
                    // duration, because percentage keys and remaining time need it.
                    if (_durationAvailable) {
                        positionDynamicEvents();
                        HashMap<String, ArrayList<String>> tempDict = new HashMap<String, ArrayList<String>>(_dynamicTracking);
                        try {
                            for (String time : tempDict.keySet()) {
                                // Keys are whole seconds by now because durationAvailable has
                                // already converted the percentages. A key that still fails to
                                // parse ends this pass through the exception handler.
                                if (Integer.parseInt(time) <= currentTimeInSeconds) {
                                    trackforEvent(_dynamicTracking.get(time), "progress to " + time, MediaEventType.POSITION);
                                    _dynamicTracking.remove(time);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Standalone events next in the playlist are preloaded ahead of time. For
                        // example, with a duration of 120000 ms, a position of 100000 ms and
                        // preloadInterval 30, 20 s remain, which is less than 30, so preload
                        // starts.
                        if (_nextPlaylistIndex < _mediaUnits.size()) {
                            Object media = _mediaUnits.get(_nextPlaylistIndex);
                            if (!isMediaUnit(media)) {
                                APSMediaEvent nextUnit = (APSMediaEvent) media;
                                if (nextUnit.getState() == APSMediaEvent.APSMediaEventState.APSMediaEventStateUnloaded &&
                                        (duration() - currentPlaybackTime()) / 1000 < nextUnit.preloadInterval) {
                                    nextUnit.preload();
                                }
                            }
                        }
                    }
                    //send progress update every second
                    try {
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(APSMoviePlayerUpdateNotification));
                    } catch (Exception e) {

                    }
                // Listeners receive a clock tick with position and duration, in seconds and
                // milliseconds respectively, on the timer thread.
                Bundle data = new Bundle();
                data.putInt("position", currentTimeInSeconds);
                data.putInt("duration", duration);
                emitEvent(new ArrayList<String>(),"clock_tick", MediaEventType.CLOCK_TICK, data);
                }
            }
        };

        timer.schedule(timerTask, 0, 1000);

    }

    /**
     * An event is preloaded during the window from start minus preloadInterval up to its start.
     * For example, with start 30 and interval 5, seconds 25 to 29 preload it and move it to the
     * preloaded list. An event first seen at or after its start, such as after a seek or at second
     * 0, is preloaded and triggered in one step.
     */
    private void processToTriggerEvents(int currentTimeInSeconds) {
        for(Object tempEvent : _eventsToTrigger) {
            final APSMediaEvent event = (APSMediaEvent)tempEvent;
            if(currentTimeInSeconds >= (event.startPoint() - event.preloadInterval) &&
                    currentTimeInSeconds < event.startPoint()) {
                final int currentPlaybackTime = currentTimeInSeconds;
                // preloading runs on the async worker
                AsyncWorker.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        event.preloadPoint = currentPlaybackTime;
                        event.preload();
                    }
                });
                _preloadedEvents.add(event);
                // Removing while iterating is allowed because the copy-on-write list iterates over
                // a snapshot.
                _eventsToTrigger.remove(event);
            } else if(currentTimeInSeconds >= event.startPoint()) {
                final int currentPlaybackTime = currentTimeInSeconds;
                // preloading runs on the async worker
                AsyncWorker.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        event.preloadPoint = currentPlaybackTime;
                        event.preload();
                        // trigger the event right away if it has finished preloading
                        if (event.getState() == APSMediaEvent.APSMediaEventState.APSMediaEventStatePreloaded) {
                            handler.post(new Runnable() {
                                public void run() {
                                    event.trigger();
                                    if (event instanceof APSMediaOverlay) {
                                        if (((APSMediaOverlay) event).metadata.get("skip_tracking") == null) {
                                            new APSUsageTracker().execute("overlays.", activity.getPackageName());
                                        }
                                        _overlaysDisplayed.add((APSMediaOverlay) event);
                                        updateDisplayedOverlays();
                                    }
                                }
                            });

                            if (event.endPoint() != -1) {
                                _triggeredEvents.add(event);
                            }
                        } else {
                            _preloadedEvents.add(event);
                        }
                    }
                });

                _eventsToTrigger.remove(event);
            }
        }
    }

    /**
     * Runs once per unit. Dynamic midrolls are spaced across the duration minus the initial and
     * final offsets. Traced with a duration of 600000 ms, offsets of 60 s each, 4 events and a
     * minimum spacing of 150 s: the ad time is 480000, 480000/4 = 120000 is below 150000, so the
     * count drops to 3 and 160000 is accepted.
     */
    private void positionDynamicEvents() {

        if(_currentUnit == null || _currentUnit._positionedDynamicEvents || _currentUnit.dynamicEvents().size() == 0) {
            return;
        }

        int totalAdTime = duration() - (_currentUnit.midcontentAdMinimumInitialOffset * 1000) - (_currentUnit.midcontentAdMinimumFinalOffset * 1000);
        if(totalAdTime <= 0) {
            log("impossible to position any midcontent events");
            _currentUnit._positionedDynamicEvents = true;
            return;
        }

        int midrollsToPlay = _currentUnit.dynamicEvents().size();

        log("MIDROLLS -- we have " + midrollsToPlay + " events to position in total ad time: " + totalAdTime + " for duration: " +
                duration() + " initial offset" + _currentUnit.midcontentAdMinimumInitialOffset + " final offset " + _currentUnit.midcontentAdMinimumFinalOffset);

        int optimalSpacing = totalAdTime / midrollsToPlay;
        // The count is lowered until the spacing meets the minimum, but never below 1.
        while(optimalSpacing < (_currentUnit.midcontentAdMinimumSpacing * 1000) && midrollsToPlay > 1) {
            midrollsToPlay--;
            optimalSpacing = totalAdTime / midrollsToPlay;
        }

        if(midrollsToPlay == 0) {
            log("impossible to position any midcontent events");
            _currentUnit._positionedDynamicEvents = true;
            return;
        }

        optimalSpacing = optimalSpacing / 1000;
        // The spacing becomes seconds (160) and the count rises by one. The example above
        // therefore places up to 4 events at 60, 220, 380 and 540 s, starting from the initial
        // offset.
        midrollsToPlay++;
        log("MIDROLLS -- final optimal spacing: " + optimalSpacing + ". positioning " + midrollsToPlay + " events");

        int currentStartPoint = _currentUnit.midcontentAdMinimumInitialOffset;

        for(APSMediaEvent event : _currentUnit.dynamicEvents()) {
            if(midrollsToPlay > 0) {
                log("MIDROLLS -- positioning event at: " + currentStartPoint);
                event.setStartPoint(String.valueOf(currentStartPoint));
                // Placed midrolls get an end point of -1, which makes them one-shot, and lose
                // their dynamic flag before joining the pending list.
                event.setEndPoint("-1");
                event.dynamicPosition = false;
                _eventsToTrigger.add(event);
                currentStartPoint += optimalSpacing;
                midrollsToPlay --;
            } else {
                break;
            }
        }
        _currentUnit._positionedDynamicEvents = true;
    }


    /**
     * Failed events are dropped. Events still preloading are dropped once the current second
     * reaches preloadPoint plus timeout; for example, with preloadPoint 25 and timeout 10 the
     * event is dropped at 35. When preloadPoint is negative, the timeout alone is the limit.
     */
    private void processPreloadedEvents(int currentTimeInSeconds) {
        for(Object tempEvent : _preloadedEvents) {
            final APSMediaEvent event = (APSMediaEvent)tempEvent;
            if(event.getState() == APSMediaEvent.APSMediaEventState.APSMediaEventStateFailed) {
                _preloadedEvents.remove(event);
            } else if (event.getState() == APSMediaEvent.APSMediaEventState.APSMediaEventStatePreloading) {
                long eventTimeoutTime = event.preloadPoint + event.timeout;
                if(eventTimeoutTime < event.timeout) {
                    eventTimeoutTime = event.timeout;
                }
                if (currentTimeInSeconds >= eventTimeoutTime) {
                    _preloadedEvents.remove(event);
                    log("Removed timed out event. Preload interval: " + event.preloadInterval + " timeout: " + event.timeout + " timeoutPint: " + eventTimeoutTime);
                }
            } else if (event.getState() == APSMediaEvent.APSMediaEventState.APSMediaEventStatePreloaded &&
                    currentTimeInSeconds >= event.startPoint()) {
                // Finished preloads whose start has passed are triggered on the main thread.
                // Overlays are recorded as displayed and added to the view.
                _preloadedEvents.remove(event);
                handler.post(new Runnable() {
                    public void run() {
                        event.trigger();
                        if(event instanceof APSMediaOverlay) {
                            if(((APSMediaOverlay)event).metadata.get("skip_tracking") == null) {
                                new APSUsageTracker().execute("overlays.", activity.getPackageName());
                            }
                            _overlaysDisplayed.add((APSMediaOverlay)event);
                            updateDisplayedOverlays();
                        }
                    }
                });
                if(event.endPoint() != -1)
                    _triggeredEvents.add(event);
            }
        }
    }

    /**
     * Overlays added from outside, held until the next tick merges them into the pending list.
     */
    CopyOnWriteArrayList<APSMediaEvent> _eventsToInsert = new CopyOnWriteArrayList<>();
    /**
     * Event lifecycle lists: pending, preloaded or preloading, triggered with an end point, and
     * dropped by forward seeks. Copy-on-write lets the timer thread iterate while the main thread
     * and worker threads change them.
     */
    CopyOnWriteArrayList<APSMediaEvent> _eventsToTrigger = new CopyOnWriteArrayList<APSMediaEvent>();

    CopyOnWriteArrayList<APSMediaEvent> _preloadedEvents = new CopyOnWriteArrayList<APSMediaEvent>();
    CopyOnWriteArrayList<APSMediaEvent> _triggeredEvents = new CopyOnWriteArrayList<APSMediaEvent>();
    CopyOnWriteArrayList<APSMediaEvent> _ignoredEvents = new CopyOnWriteArrayList<APSMediaEvent>();


    /**
     * Every entry is cast to APSMediaOverlay, so only overlays may be added to _triggeredEvents.
     * While its end second has not passed and it is not finished, the controller gets
     * update(duration ms, now ms) on the main thread, unless a seek is in progress.
     */
    private void processTriggeredEvents(final int currentTimeInSeconds) {
        for(Object tempEvent : _triggeredEvents) {
            final APSMediaOverlay event = (APSMediaOverlay)tempEvent;
            if(event.endPoint() >= currentTimeInSeconds && event.getState() != APSMediaEvent.APSMediaEventState.APSMediaEventStateFinished) {
                if(!isSeeking) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Method update = event.controller.getClass().getMethod("update", Integer.TYPE, Integer.TYPE);
                                update.invoke(event.controller, duration(), currentTimeInSeconds * 1000);
                            } catch (Exception e) {

                            }
                        }
                    });
                }
            } else {
                // Expired overlays are unloaded and hidden. Those with repeatAfter other than -1
                // requeue a clone whose start and end are moved by that interval through
                // incrementStartAndEndPointsWithInterval.
                event.onUnload();
                _triggeredEvents.remove(event);
                if(event.repeatAfter != -1) {
                    APSMediaOverlay eventClone = event.cloneOverlay();
                    eventClone.incrementStartAndEndPointsWithInterval(event.repeatAfter);
                    _eventsToTrigger.add(eventClone);
                }
                if(_overlaysDisplayed.contains(event)) {
                    _overlaysDisplayed.remove(event);
                    updateDisplayedOverlays();
                }
            }
        }
    }

    /**
     * Visible controllers, those with alpha other than 0, are laid out again for the new size.
     * Fully transparent ones are stopped. Controllers without getAlpha are skipped.
     */
    public void resetDisplayedOverlays() {
        for(APSMediaOverlay overlay : _overlaysDisplayed) {
            try {
                Method getAlpha = overlay.controller.getClass().getMethod("getAlpha");
                float alpha = (float)getAlpha.invoke(overlay.controller);
                if(alpha != 0.0f) {
                    positionOverlay(overlay);
                } else {
                    Method stop = overlay.controller.getClass().getMethod("stop");
                    stop.invoke(overlay.controller);
                }
            } catch (Exception e) {

            }
        }
    }

    public void orientationWillChange() {
        resetDisplayedOverlays();
    }

    /**
     * Only views not yet attached to either container are added, so repeat calls leave overlays
     * already on screen alone. The launch, impression and creativeView pings fire once for each
     * attachment.
     */
    public void updateDisplayedOverlays() {
        for(APSMediaOverlay overlay : _overlaysDisplayed) {
            View viewToUpdate;
            try {
                Method getView = overlay.controller.getClass().getMethod("getView");
                viewToUpdate = (View)getView.invoke(overlay.controller);

                if(_overlayContainer.indexOfChild(viewToUpdate) == -1 && _mainView.indexOfChild(viewToUpdate) == -1) {

                    if (viewToUpdate != null) {
                        positionOverlay(overlay);

                        // A zero-alpha animation keeps the view invisible while it is positioned
                        // and attached. The later animation then fades it in over the overlay's
                        // fadeInDuration.
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 0);
                        alphaAnimation.setDuration(100);
                        alphaAnimation.setFillAfter(true);
                        viewToUpdate.startAnimation(alphaAnimation);

                        Method addViewToContainer = overlay.controller.getClass().getMethod("addViewToContainer", ViewGroup.class);

                        // Controls are placed in _mainView, beside the overlay container rather
                        // than inside it, so positionOverlay can lay the overlay container out
                        // above or below them.
                        if (overlay.type.equals("controls")) {
                            addViewToContainer.invoke(overlay.controller, _mainView);
                        } else {
                            addViewToContainer.invoke(overlay.controller, _overlayContainer);
                        }

                        // on Lollipop and above order by z index; below, keep the Google Cast route button on top
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // setZ exists from Lollipop on. Before that, views draw in child
                            // order, so the cast route button, found by tag, is brought to the
                            // front and the children are redrawn.
                            overlay.controller.getView().setZ(overlay.zIndex);
                        } else if (isGoogleCastEnabled()) {
                            // get the MediaRouteButton
                            View mediaRouteButton = _overlayContainer.findViewWithTag("media-route-button");
                            if (mediaRouteButton != null) {
                                mediaRouteButton.bringToFront();
                                // redraw the children after reordering
                                for (int i = 0; i < _overlayContainer.getChildCount(); i++) {
                                    View viewChild = _overlayContainer.getChildAt(i);
                                    viewChild.invalidate();
                                }
                            }
                        }

                        alphaAnimation = new AlphaAnimation(0, 1);
                        alphaAnimation.setDuration((int) overlay.fadeInDuration * 1000);
                        alphaAnimation.setFillAfter(true);
                        viewToUpdate.startAnimation(alphaAnimation);
                    }

                    trackforEvent(overlay.trackingURLs.get("launch"), "launch for non-linear", MediaEventType.LAUNCH);
                    trackforEvent(overlay.trackingURLs.get("impression"), "impression for ad", MediaEventType.IMPRESSION);
                    trackforEvent(overlay.trackingURLs.get("creativeView"), "creativeView for non-linear", MediaEventType.CREATIVE_VIEW);
                }
            } catch (Exception e) {

            }

        }
    }

    /**
     * Sizes and places an overlay's view from the strings on the overlay. Any parse or reflection
     * failure leaves the view's old layout in place.
     */
    public void positionOverlay(APSMediaOverlay overlay) {
        try {
            Method getView = overlay.controller.getClass().getMethod("getView");
            View view = (View)getView.invoke(overlay.controller);

            int overlayWidth=0,overlayHeight=0;
            float wToH=-1;

            // Width can be a percent of VPUtilities.getWidth(), a ratio to the final height given
            // with an "h" suffix, or plain pixels. For example, "100%" gives the full width and
            // "2h" with a height of 50 gives 100.
            if(overlay.width.contains("%")) {
                overlayWidth = (int)Float.parseFloat(overlay.width.replace("%","")) * VPUtilities.getWidth() / 100;
            } else if(overlay.width.contains("h")) {
                wToH = Float.parseFloat(overlay.width.replace("h",""));
            } else {
                overlayWidth = Integer.parseInt(overlay.width);
            }

            // Height can be a percent of VPUtilities.getHeight(), a multiple of the width given
            // with a "w" suffix, or pixels. A "w" height is computed from the width at this point,
            // so it is 0 when the width is itself "h"-based.
            if(overlay.height.contains("%")) {
                overlayHeight = (int)Float.parseFloat(overlay.height.replace("%","")) * VPUtilities.getHeight() / 100;
            } else if(overlay.height.contains("w")) {
                overlayHeight = (int)Math.floor(overlayWidth * Float.parseFloat(overlay.height.replace("w","")));
            } else {
                overlayHeight = Integer.parseInt(overlay.height);
            }

            if(wToH > 0) {
                overlayWidth = (int)Math.floor(overlayHeight * wToH);
            }

            float absoluteOffsetY=0f;
            if(overlay.absoluteOffsetY!=null)
            {
                // Offsets can be percentages of the screen size or plain numbers. The X offset
                // also accepts an "h" multiple of the height. Both default to 0 when absent.
                if(overlay.absoluteOffsetY.contains("%")) {
                    absoluteOffsetY= VPUtilities.getHeight()*Float.parseFloat(overlay.absoluteOffsetY.replace("%",""))/100;
                } else {
                    absoluteOffsetY=Float.parseFloat(overlay.absoluteOffsetY);
                }
            }

            ///calculation of the x offset
            float absoluteOffsetX=0f;
            if(overlay.absoluteOffsetX!=null)
            {
                if(overlay.absoluteOffsetX.contains("%")) {
                    absoluteOffsetX= VPUtilities.getWidth()*Float.parseFloat(overlay.absoluteOffsetX.replace("%",""))/100;
                } else if(overlay.absoluteOffsetX.contains("h")) {
                    absoluteOffsetX= (int)Math.floor(overlayHeight*Float.parseFloat(overlay.absoluteOffsetX.replace("h","")));
                } else{
                    absoluteOffsetX=Float.parseFloat(overlay.absoluteOffsetX);
                }
            }
            // The computed size is scaled by 1.3 and then passed through pixelsToDip. For example,
            // the 30-high controls strip becomes 39 before conversion.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(VPUtilities.pixelsToDip((int)(overlayWidth * 1.3),this.activity), VPUtilities.pixelsToDip((int)(overlayHeight*1.3),this.activity));

            // Top-left and top-right add only a horizontal rule because RelativeLayout places
            // children at the top by default. Positions not listed fill the whole parent.
            switch(overlay.position) {

                case kAPSMediaOverlayPositionBottomLeft:
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                case kAPSMediaOverlayPositionBottomRight:
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;
                case kAPSMediaOverlayPositionTopLeft:
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                case kAPSMediaOverlayPositionTopRight:
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;
                case kAPSMediaOverlayPositionTop:
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    break;
                case kAPSMediaOverlayPositionBottom:
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    lp.bottomMargin= VPUtilities.iPhoneYToAndroid((int)(absoluteOffsetY));
                    break;
                default:
                    lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
                    break;
            }

            // top margin for any position
            lp.topMargin = VPUtilities.iPhoneYToAndroid((int)(absoluteOffsetY));
            // The top margin applies to every position, the bottom margin only to Bottom, and the
            // left margin comes from the X offset.
            lp.leftMargin=VPUtilities.iPhoneXToAndroid((int)absoluteOffsetX);

            // fill _overlay container if it contains controlsOverlayController
            if (overlay.controller instanceof APSMediaPlayerControlsOverlayController) {

                // When the controls are laid out, the overlay container is sized to sit below top
                // controls or above bottom ones, so other overlays do not cover the controls.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
                if (_currentUnit.controlsDisplay == APSMediaUnit.APSMediaControlsDisplay.APSMediaControlsDisplayTop)
                {

                    params.addRule(RelativeLayout.BELOW, R.id.controlsoverlay);
                }
                else if (_currentUnit.controlsDisplay == APSMediaUnit.APSMediaControlsDisplay.APSMediaControlsDisplayBottom)
                {
                    params.addRule(RelativeLayout.ABOVE, R.id.controlsoverlay);
                }
                _overlayContainer.setLayoutParams(params);
            }

            view.setLayoutParams(lp);

        } catch (Exception e) {
        }
    }

    /**
     * Posted to the handler so that callers on timer or worker threads do not touch the view
     * directly.
     */
    public void showHud() {
        handler.post(new Runnable() {
            public void run() {
                if(hudlessLoadImageView!=null)
                    hudlessLoadImageView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideHud() {
        handler.post(new Runnable() {
            public void run() {
                if(hudlessLoadImageView!=null)
                hudlessLoadImageView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * A plain substring test: "…/index.m3u8?token=x" matches, as would any URL that contains m3u8
     * anywhere.
     */
    public boolean isStreamingUrl(String url) {
        return url.contains("m3u8");
    }

    public void setYouTubeApiKey(String youtubeApiKey) {
        this.youtubeApiKey = youtubeApiKey;
    }
    public String getYoutubeApiKey() {return this.youtubeApiKey; }

    /*
     * Tracking event listeners are notified of every tracking event emitted by the player.
     */
    public void addTrackingEventListener(APSMediaPlayerTrackingEventListener listener) {
        if(listener != null && !this.eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
    }

    public void removeTrackingEventListener(APSMediaPlayerTrackingEventListener listener) {
            eventListeners.remove(listener);
    }

    public void removeAllTrackingEventListeners() {
        eventListeners.clear();
    }

    public RelativeLayout getOverlayContainer() {
        return _overlayContainer;
    }
    // notifies all tracking event listeners
    public void emitEvent(ArrayList<String> urls,String description, MediaEventType key, Bundle bundle)
    {
        //store the urls and descriptions for tracking too
        if (bundle!=null)
        {
            bundle.putSerializable("urls",urls);
            bundle.putString("description",description);
        }

        for (APSMediaPlayerTrackingEventListener listener : eventListeners) {
            listener.onTrackingEventReceived(key, bundle);
        }

    }


    // called when a playlist event being preloaded changes state
    @Override
    public void onEventStateChanged(final APSMediaEvent event, APSMediaEvent.APSMediaEventState newEventState) {
        if(event.getState() != APSMediaEvent.APSMediaEventState.APSMediaEventStateUnloaded) {
            if(event.getState() == APSMediaEvent.APSMediaEventState.APSMediaEventStatePreloaded) {
                event.unregisterEventStateListener(this);
                event.unregisterEventTimeoutListener(this);
                // event is preloaded, trigger it
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        event.trigger();
                    }
                });
            } else if(event.getState() != APSMediaEvent.APSMediaEventState.APSMediaEventStatePreloading) {
                event.unregisterEventStateListener(this);
                event.unregisterEventTimeoutListener(this);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        processQueue();
                    }
                });
            }
        }
    }

    @Override
    public void onEventTimeout(APSMediaEvent event) {
        if (event.getState() == APSMediaEvent.APSMediaEventState.APSMediaEventStatePreloading) {
            // Set the failed state on the event so that the next event can
            // be processed/preloaded.
            event.unregisterEventStateListener(this);
            event.unregisterEventTimeoutListener(this);
            event.updateState(APSMediaEvent.APSMediaEventState.APSMediaEventStateFailed);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    processQueue();
                }
            });
        }
    }

    public boolean isMediaUnit(Object unit) {
        return unit instanceof APSMediaUnit;
    }


    /**
     * Expects the current unit to be the entry just before _nextPlaylistIndex, which holds for
     * units kept because they can be replayed. The index steps back and that entry is removed, so
     * the replacements are inserted where it was and play next. With index 0 nothing happens.
     */
    public void replaceCurrentUnitWithUnits(ArrayList<APSMediaUnit> mediaUnits) {
        if(_nextPlaylistIndex>0) {
            _nextPlaylistIndex--;
            _mediaUnits.remove(_nextPlaylistIndex);
            insertMediaUnits(mediaUnits);
        }
    }
    /**
     * Inserted in order starting at the next index. Units with neither a non-empty URL nor
     * tracking URLs are dropped. For example, [X, empty, Z] at index 2 puts X at 2 and Z at 3.
     */
    public void insertMediaUnits(ArrayList<APSMediaUnit> mediaUnits) {
        int index=_nextPlaylistIndex;
        for(APSMediaUnit insertUnit : mediaUnits) {
            if((insertUnit.url != null && !insertUnit.url.equals("")) || (insertUnit.trackingURLs != null && insertUnit.trackingURLs.keySet().size()>0)) {
                _mediaUnits.add(index, insertUnit);
                index++;
            }
        }
    }

    /**
     * Replaces the playlist and rewinds to the start without starting playback. A null list leaves
     * the playlist empty.
     */
    public void setMediaUnits(ArrayList<APSMediaEvent> mediaUnits) {
        _mediaUnits.clear();
        _nextPlaylistIndex = 0;
        if(mediaUnits!=null)
            _mediaUnits.addAll(mediaUnits);
    }

    /**
     * When the duration is already known, the new overlays are converted here, because the tick's
     * conversion has already run. They are held in _eventsToInsert until the next tick.
     */
    public void addOverlays(ArrayList<APSMediaOverlay> overlays) {
        if(_durationAvailable) {
            for (APSMediaOverlay overlay : overlays)
                overlay.adjustRelativeToDuration(duration() / 1000);
        }
        _eventsToInsert.addAll(overlays);
    }

    private boolean secureSurfaceView=true;

    @Deprecated
    public void setSecureSurfaceView(boolean is_secure) {
        this.secureSurfaceView = is_secure;
    }

    @Deprecated
    public boolean isSecureSurfaceView() {
        return this.secureSurfaceView;
    }

    /**
     * Value that playableDuration returns for units with a URL.
     */
    public void setPlayableDuration(int durat) {
        _playableDuration = durat;
    }

    /**
     * These return the layout parameter values, which can be MATCH_PARENT or WRAP_CONTENT
     * constants rather than measured pixels. init must have built _mainView.
     */
    public int getMainViewWidth() {
       return _mainView.getLayoutParams().width;
    }

    public int getMainViewHeight() {
        return  _mainView.getLayoutParams().height;
    }

    /**
     * Plays the given url with the current renderer.
     * @param url - the video url
     */
    public void playVideo(String url) {
        if(_renderer != null) {
            // Sends the state change before the renderer starts, with tracking only when leaving a
            // pause, and does nothing when there is no renderer.
            playbackStateChanged(MPMoviePlaybackState.MPMoviePlaybackPlaying, _paused);
            _renderer.playVideo(url);
        }
    }

    public void computeSurfaceSize() {
        if(_renderer != null) {
            _renderer.playingSurfaceSizeChanged();
        }
    }

    /**
     * Activity lifecycle calls are passed on to the renderer, if there is one.
     */
    public void onActivityPaused() {
        if(_renderer != null) {
            _renderer.onActivityPaused();
        }
    }
    public void onActivityResumed() {
        if(_renderer != null) {
            _renderer.onActivityResumed();
        }
    }

    /**
     * Calls a static getPriorityIndex on each registered renderer class through reflection, and a
     * class without one counts as 0. The highest strictly greater value wins, so a tie keeps
     * whichever was seen first in HashMap order. For example, priorities 0 and 5 pick the 5. An
     * empty group returns "".
     */
    @SuppressWarnings("unchecked")
    private String getRendererByPriority() {
        final HashMap<String,Object> renderers = adaptersForGroup(APSMediaPlayer.kAPSMediaPlayerRenderersGroup);
        int highestPriorityIndex = -1;
        String renderer = "";
        for (HashMap.Entry<String, Object> pair : renderers.entrySet()) {
            final Class RendererClass = (Class)pair.getValue();
            String rendererKey = pair.getKey();
            int priorityIndex = 0;

            try {
                final Method getPriorityIndex = RendererClass.getDeclaredMethod("getPriorityIndex", (Class<?>[])null);
                priorityIndex = (int)getPriorityIndex.invoke(null, (Object[])null);
            } catch (NoSuchMethodException|InvocationTargetException|IllegalAccessException e) {
                //do nothing
            }

            log("priority for " + rendererKey + ": " + priorityIndex);

            if(highestPriorityIndex < priorityIndex) {
                highestPriorityIndex = priorityIndex;
                renderer = rendererKey;
            }
        }
        return renderer;
    }

    /**
     * Switches only when a unit is playing and a renderer with a different type now ranks highest.
     * The current position is saved as the unit's initial time, so the unit can be processed again
     * on the new renderer and carry on from the same point.
     */
    public void switchRenderer() {
        log("should switch renderer");
        String newRendererType = getRendererByPriority();
        if(_renderer != null && _currentUnit != null && !newRendererType.equals(_renderer.type())) {
            log("switching renderer to " + newRendererType);
            _currentUnit.initialPlaybackTime = currentPlaybackTime();
            pause();
            setCurrentRenderer(newRendererType);
            processUnit(_currentUnit);
            resumePlay();
        }
    }

    /**
     * In this class the flag only affects overlay ordering before Lollipop, where it brings the
     * cast route button to the front.
     */
    public void setGoogleCastEnabled() {
        this.isGoogleCastEnabled = true;
    }

    public boolean isGoogleCastEnabled() {
        return this.isGoogleCastEnabled;
    }

    /**
     * Returns the list the player itself uses. Changes made through it change the playlist
     * directly.
     */
    public List<APSMediaEvent> getPlaylist() {
        return _mediaUnits;
    }

    public void removeMediaUnits(List<APSMediaEvent> units) {
        _mediaUnits.removeAll(units);
    }

    /**
     * Lets timer ticks run again after a seek.
     */
    public void notifySeekFinished() {
        this.isSeeking = false;
    }

    public boolean isSeeking() {
        return this.isSeeking;
    }

    /**
     * Sends one GET per tracking URL and closes the body so the connection can be reused. The
     * response status is not checked. IO failures and URLs that the request builder rejects are
     * printed and dropped.
     */
    private class trackURL extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                Request request = new Request.Builder()
                    .url(params[0])
                    .build();
                Response response = getHttpClient().newCall(request).execute();
                response.body().close();
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * True from getInstance until finish, whether or not init has been called.
     */
    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Builds a client on demand, with the cookie store when an activity is bound. init replaces
     * this client on every call.
     */
    public OkHttpClient getHttpClient() {
        if(httpClient == null) {
            httpClient = new OkHttpClient();
            if(activity!= null) {
                httpClient.setCookieHandler(new CookieManager(new PersistentCookieStore(activity.getApplicationContext()), CookiePolicy.ACCEPT_ALL));
            }
        }
        return httpClient;
    }

    /**
     * Sets the renderer's audio directly. Mute tracking comes from volumeChanged, not from here.
     */
    public void setMute(boolean muted) {
        if(_renderer != null) {
            _renderer.setMute(muted);
        }
    }

    public void setVolume(float level) {
        if(_renderer != null) {
            _renderer.setVolume(level);
        }
    }

    /**
     * True only when the renderer's type is the cast renderer and playback state is Playing.
     */
    public boolean isRenderingToGoogleCast() {
        return _renderer !=null && _renderer.type().equals("google-cast-renderer") && isPlaying();
    }


    public boolean isBackgroundServiceStarted() {
        return backgroundServiceStarted;
    }

    /**
     * The casting service class is loaded by name, so the player also works when it is absent. In
     * that case it logs and returns without setting the flag.
     */
    public void startBackgroundService() {
        if(activity!=null)
        {
            Intent service;
            try {
                service = new Intent(activity, Class.forName("com.veeplay.cast.VeeplayCastingService"));
            } catch (ClassNotFoundException e) {
                log("Unable to find the Veeplay Cast Plugin");
                return;
            }
            activity.startService(service);
            backgroundServiceStarted=true;
        }
        else
        {
            log("No activity bound to the player yet. Please bind the current activity using init(). ");
        }
    }
    /**
     * Sends the same service a stop action through startService rather than calling stopService,
     * and clears the flag only after the intent is sent.
     */
    public void stopBackgroundService() {
        if(activity!=null)
        {
            Intent service;
            try {
                service = new Intent(activity, Class.forName("com.veeplay.cast.VeeplayCastingService"));
                service.setAction("veeplay-cast-intent-action-stop-service");
            } catch (ClassNotFoundException e) {
                log("Unable to find the Veeplay Cast Plugin");
                return;
            }
            activity.startService(service);
            backgroundServiceStarted=false;
        }
        else
        {
            log("No activity bound to the player yet. Please bind the current activity using init(). ");
        }
    }
}
