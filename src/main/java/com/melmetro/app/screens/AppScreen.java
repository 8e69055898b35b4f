package com.melmetro.app.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.melmetro.app.R;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.activities.MultiScreenActivity;
import com.melmetro.app.activities.PageIdentifierV2;
import com.melmetro.app.activities.ScreenLink;
import com.melmetro.app.activities.splash.SplashActivity;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.browse.BrowseScreen;
import com.melmetro.app.cpg.CPGScreen;
import com.melmetro.app.deals.AggregateDealsScreen;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.launch.FirstUseV2DealsEducationScreen;
import com.melmetro.app.logging.PageConstraintTracker;
import com.melmetro.app.logging.ScreenLogger;
import com.melmetro.app.logging.ScreenTransitionPerformanceLogger;
import com.melmetro.app.logging.SimpleUserEventCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.permissions.PermissionsCallback;
import com.melmetro.app.registration.LoginPickerV3Screen;
import com.melmetro.app.store.StoresScreen;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.TypeUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

@SuppressWarnings("rawtypes")
abstract public class AppScreen extends Fragment implements com.melmetro.app.overlays.IOverlayController {

	////////////////////////////////////////////////////////////////////////////////
	// Members
	////////////////////////////////////////////////////////////////////////////////
	private String appScreenTitle; // set only if screen needs to change the activity title
	public Map<String, String> params;
	private PageIdentifierV2 originalPageIdentifierV2; // copy of the page identifier given at attach time
	private PageIdentifierV2 pageIdentifierV2;
	private NotificationCenter notificationCenter;
	private boolean shouldTriggerLifeCycleOnStart; // when set, onStart() runs screenWillShow()
	private boolean shouldTriggerLifeCycleOnResume; // when set, onResume() runs screenDidShow()
	public UserEventLogger eventLogger;
	private HashSet<ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints> responsiveScreenConstraints;
	protected SimpleUserEventCoordinator screenSimpleUserEventCoordinator;
	protected boolean disableScreenResponsivenessLogging;
	private HashMap<Integer, PermissionsCallback> callbackMap;
	protected ScreenGlobals screenGlobals;
	protected ScreenLogger screenLogger;
	/** Held here because the screen logger keeps its sink only weakly: lets the screen add its log fields. */
	private final app.screen.registry.ClientLogSink logSink = new app.screen.registry.ClientLogSink() {
		@Override
		public void onScreenViewRecord(analytics.EventData record) {
		}

		@Override
		public void addOriginParams(analytics.EventData record) {
		}

		@Override
		public void addScreenParams(analytics.EventData record) {
		}

		@Override
		public void addCustomParams(analytics.EventData record) {
			addLogFields(record);
		}
	};
	private boolean firstVisibleReported;

	////////////////////////////////////////////////////////////////////////////////
	// Getters
	////////////////////////////////////////////////////////////////////////////////
	public BaseActivity getBaseActivity() {
		return (BaseActivity) getActivity();
	}

	@Override
	public Context getContext() {
		return getActivity();
	}

	/** The text of a string resource, read through the screen's context. */
	public String getResourceString(int resId) {
		return getContext().getString(resId);
	}

	/** The text of a format string resource filled with the arguments. */
	public String getResourceString(int resId, Object... formatArgs) {
		return getContext().getString(resId, formatArgs);
	}

	/** The app's one shared video player controller. */
	public com.melmetro.app.video.VideoController getVideoController() {
		return screenGlobals.videoController;
	}

	public Map<String, String> getParams() {
		return params;
	}

	/** The shared controllers this screen was attached with. */
	public ScreenGlobals getScreenGlobals() {
		return screenGlobals;
	}

	/**
	 * The element logger of this screen, made on first use from the shared loggers. Screens
	 * written against the later logging classes bind their views and log their events with it.
	 */
	public ScreenLogger getEventLogger() {
		if (screenLogger == null && screenGlobals != null) {
			screenLogger = new ScreenLogger(screenGlobals.eventLogger, screenGlobals.deviceInfo, screenGlobals.userAccount,
					screenGlobals.screenTransitionPerformanceLogger, null,
					app.screen.registry.ScreenRegistry.getInstance().getScreenEnum(getClass()));
			screenLogger.setCallback(logSink);
			// As the overlays' loggers: bound views report their impressions to the page's tracker.
			screenLogger.setCoordinator(new PageConstraintTracker());
		}
		return screenLogger;
	}

	/**
	 * Subclasses add their own fields (flow id, screen name) to the records this screen logs.
	 */
	public void addLogFields(analytics.EventData clientLogRecordToUpdate) {
	}

	public PageIdentifierV2 getOriginalPageIdentifierV2() {
		return originalPageIdentifierV2;
	}

	public PageIdentifierV2 getPageIdentifierV2() {
		return pageIdentifierV2;
	}

	/** The link that opens this screen again: its activity, screen and parameters; null before attach. */
	public com.melmetro.app.activities.ScreenLink getScreenLink() {
		if (pageIdentifierV2 == null) {
			return null;
		}
		return new com.melmetro.app.activities.ScreenLink(pageIdentifierV2.getActivityKey(),
				pageIdentifierV2.getScreenKey(), pageIdentifierV2.getParams());
	}

	public void setParams(Map<String, String> params) {
		// The screen keeps its own copy, but the page identifier receives the caller's map itself;
		// a null argument throws in putAll.
		this.params = new HashMap<String,String>();
		this.params.putAll(params);
		pageIdentifierV2.setParams(params);
		updateParams(this.params);
	}


	/** Hooks the multi-screen activity calls as it starts and stops the top screen. */
	public void onScreenStart() {
	}

	public void onScreenStop() {
	}

	/** Called as the activity's transition to this screen starts and ends. */
	public void onTransitionStart() {
	}

	public void onTransitionEnd() {
	}

	/** Called by the home activity as it stops and resumes, as the screen is hidden, and as its tab is shown. */
	public void onActivityStopped() {
	}

	public void onActivityResumed() {
	}

	public void onHidden() {
	}

	public void onTabShown() {
	}

	/** Called when a back press leaves this screen. */
	public void onBackPerformed() {
	}

	/** Called with the screen's new parameters after setParams(). */
	public void updateParams(Map<String, String> params) {
	}

	////////////////////////////////////////////////////////////////////////////////
	// Input and output
	////////////////////////////////////////////////////////////////////////////////
	public void attach(PageIdentifierV2 pageIdV2, ScreenGlobals screenGlobals, UserEventLogger eventLogger) {
		pageIdentifierV2 = pageIdV2;
		// The clone keeps the identifier as first attached, while pageIdentifierV2 keeps the same
		// object the caller passed and is updated by setParams().
		originalPageIdentifierV2 = pageIdV2.clone();
		// Goes through the private overload so params, logger, globals and the static-content
		// constraint are all set before the subclass init() runs.
		attach(pageIdV2.getParams(), screenGlobals, eventLogger);
	}

	/**
	 * Attaches a screen that a tab pager built itself: the params of its link, the shared
	 * controllers and the screen logger the pager made for it.
	 */
	public void attachScreenContext(ScreenLink link, ScreenGlobals screenGlobals, ScreenLogger screenLogger) {
		this.screenLogger = screenLogger;
		// The link is the screen's page identifier, which the pager's setParams() updates.
		if (link != null) {
			pageIdentifierV2 = new PageIdentifierV2(com.melmetro.app.activities.ActivityRegistry.getInstance()
					.getActivityClass(link.getActivityKey()), getClass(), link.getParams());
			originalPageIdentifierV2 = pageIdentifierV2.clone();
		}
		attach(link != null ? link.getParams() : null, screenGlobals, null);
	}

	private void attach(Map<String, String> params, ScreenGlobals screenGlobals, UserEventLogger eventLogger) {
		// A null map becomes an empty one, so later lookups such as the request code in
		// screenDidHide() never see null params.
		this.params = params == null ? new HashMap<String, String>() : params;
		this.eventLogger = eventLogger;
		this.screenGlobals = screenGlobals;
		// Each screen gets its own coordinator installed on the shared logger; with no logger, the
		// coordinator stays null.
		if (eventLogger != null) {
			screenSimpleUserEventCoordinator = new SimpleUserEventCoordinator();
			this.eventLogger.setSingleUserEventCoordinator(screenSimpleUserEventCoordinator);
		}
		// The set starts with STATIC_CONTENT_SHOWN_CONSTRAINT, which screenDidShow() removes;
		// responsiveness is reported only once every added constraint has been removed.
		responsiveScreenConstraints = new HashSet<ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints>();
		addResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.STATIC_CONTENT_SHOWN_CONSTRAINT);
		// screenGlobals must be non-null here even though eventLogger may be null.
		notificationCenter = screenGlobals.notificationCenter;
		init(screenGlobals, this.params);
	}

	/**
	 * Perform first time initialization of a screen.
	 */
	public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
	}

	/**
	 * Called to create screen content at runtime.
	 */
	public View createScreen(LayoutInflater inflater, ViewGroup parent, Bundle b) {
		return null;
	}

	@Override
	public final View getView() {
		return super.getView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle b) {
		// createScreen() must return a ViewGroup, because the back button may be added to it.
		ViewGroup vg = (ViewGroup)createScreen(inflater, parent, b);
		// Kept across recreated views, so callbacks set before the view existed stay registered;
		// setPermissionsCallback() creates the map lazily when no view has been made yet.
		if (callbackMap == null) {
			callbackMap = new HashMap<Integer, PermissionsCallback>();
		}

		// Add a circular back button only when the screen shows no header and does not hide the back button.
		if(!shouldDisplayAppScreenHeader() && !shouldHideBack()) {
			ViewGroup customBackContainer = vg;
			// A ScrollView can hold only one child, so wrap it in a FrameLayout
			// to be able to add the back button.
			if (vg instanceof ScrollView) {
				FrameLayout wrapScrollView = new FrameLayout(getContext());
				ViewGroup.LayoutParams wrapScrollParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				wrapScrollView.setLayoutParams(wrapScrollParams);
				wrapScrollView.addView(vg);
				customBackContainer = wrapScrollView;
			}
			// Inflated with attachToRoot false and added by hand so the button's own layout params
			// come from the container.
			View backButton = inflater.inflate(R.layout.circular_back_button, customBackContainer, false);
			backButton.setOnClickListener(new BackButtonClickListener(this));
			customBackContainer.addView(backButton);

			vg = customBackContainer;
		}
		return vg;
	}

	public void shouldTriggerLifeCycleOnStart() {
		shouldTriggerLifeCycleOnStart = true;
	}

	public void shouldTriggerLifeCycleOnResume() {
		shouldTriggerLifeCycleOnResume = true;
	}

	@Override
	public void onStart() {
		// Cleared after use, so screenWillShow() runs on at most one onStart() per request.
		if (shouldTriggerLifeCycleOnStart) {
			screenWillShow();
			shouldTriggerLifeCycleOnStart = false;
		}
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The transition flag was needed for this screen to handle screenDidShow on its own onResume().
		if (shouldTriggerLifeCycleOnResume) {
			// alert the activity that the screen transition is done
			((MultiScreenActivity)getActivity()).resetNavigationLock();
			screenDidShow();
			shouldTriggerLifeCycleOnResume = false;
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	// Screen Framework
	////////////////////////////////////////////////////////////////////////////////

	/**
	 * Whether the screen shows the toolbar header. Defaults to whether the activity supports a toolbar.
	 */
	public boolean shouldDisplayAppScreenHeader() {
		return getBaseActivity().supportsToolbar() && isHeaderVisible();
	}

	/** Screens that draw their own header answer false here. */
	public boolean isHeaderVisible() {
		return true;
	}

	/** Screens that keep the toolbar but take away its back button answer false. */
	public boolean isBackButtonEnabled() {
		return true;
	}

	/** Whether the activity reports a screen view for this screen. */
	public boolean isAnalyticsEnabled() {
		return true;
	}

	/** Called as the screen is about to show, for screens that set up the toolbar themselves. */
	protected void updateToolbar() {
		refreshScreen();
	}

	/** Sets the text of the screen's next (submit) button, when its view has one. */
	protected void setNextButtonText(String text) {
		View view = getView();
		View button = view != null ? view.findViewById(R.id.next_button) : null;
		if (button instanceof com.melmetro.app.widget.SKButton && text != null) {
			((com.melmetro.app.widget.SKButton) button).setButtonText(text);
		} else if (button instanceof android.widget.TextView && text != null) {
			((android.widget.TextView) button).setText(text);
		}
	}

	/**
	 * Whether the screen hides the back button. Defaults to true when the activity has no toolbar.
	 */
	public boolean shouldHideBack() {
		return !getBaseActivity().supportsToolbar() || !isBackButtonEnabled();
	}

	protected void setAppScreenTitle(String title) {
		this.appScreenTitle = title;
		getBaseActivity().setToolbarTitle(appScreenTitle);
	}

	/** The activity toolbar's navigation icon while this screen shows (0: none). */
	protected void setNavigationIcon(int iconRes) {
		if (getBaseActivity() != null) {
			getBaseActivity().setNavigationIcon(iconRes);
		}
	}

	protected void setAppScreenTitle(int stringResId) {
		this.setAppScreenTitle(getString(stringResId));
	}

	public void addResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints responsiveScreenConstraint) {
		responsiveScreenConstraints.add(responsiveScreenConstraint);
	}

	public void removeResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints responsiveScreenConstraint) {
		if (!responsiveScreenConstraints.isEmpty()) {
			responsiveScreenConstraints.remove(responsiveScreenConstraint);
			// Reported only on the transition to empty, only for the top screen, and only when
			// logging is not disabled; removing from an already empty set does nothing, so the
			// event fires at most once per attach.
			if (responsiveScreenConstraints.isEmpty() && eventLogger != null && isTopScreen() && !disableScreenResponsivenessLogging) {
				eventLogger.detectedScreenResponsive();
			}
		}
	}

	public void disableScreenResponsivenessLogging() {
		disableScreenResponsivenessLogging = true;
	}

	public boolean isTopScreen() {
		// Throws if the activity has no top screen, since equals is called on the result.
		return ((BaseActivity) getActivity()).getTopScreen().equals(this);
	}

	public boolean isActiveScreen() {
		boolean isActiveScreen = false;
		if (screenGlobals.appActivityManager != null) {
			BaseActivity currentActivity = screenGlobals.appActivityManager.getCurrentActivity();
			if (currentActivity != null) {
				// Unlike isTopScreen(), this checks the activity the manager calls current, which
				// may differ from this fragment's own activity, and returns false when either is
				// missing.
				isActiveScreen = this.equals(currentActivity.getTopScreen());
			}
		}
		return isActiveScreen;
	}

	public com.melmetro.app.application.dialog.DialogsManager getDialogsManager() {
		return screenGlobals.dialogsManager;
	}

	/** Tells the user that no location could be had, so the screen's content cannot be refreshed. */
	public void onLocationUnavailable() {
		getDialogsManager().createOkDialog(null, getString(R.string.common_alert_no_location_refresh));
	}

	/**
	 * Called when another account signs in while the screen is open: what it shows belonged to the
	 * previous account, so it leaves its multi-screen activity.
	 */
	public void onUserAccountChanged() {
		removeScreen();
	}


	// Pops this screen through the activity's back handling.
	public void popScreen() {
		// Defers to the activity's back handling, which is expected to consult onBackPressed() on
		// the top screen.
		getActivity().onBackPressed();
	}

	// Calls the removeScreen activity helper for MultiScreenActivitys.
	public void removeScreen() {
		if (getActivity() instanceof MultiScreenActivity) {
			((MultiScreenActivity)getActivity()).removeScreen(this);
		}
	}

	/**
	 * Go to a new screen, defaults to using the current activity context.
	 */
	public void goToScreen(Class<? extends AppScreen> screenClass, Map<String, String> params, String transitionId) {
		// transitionId is ignored here; subclasses may override to use it.
		goToScreenInCurrentActivity(screenClass, params);
	}

	/**
	 * Go to a new screen, defaults to using the current activity context.
	 */
	public void goToScreen(Class<? extends AppScreen> screenClass, Map<String, String> params) {
		goToScreenInCurrentActivity(screenClass, params);
	}


	/**
	 * Called before screen becomes visible.
	 */
	public final void screenWillShow() {
		// Only show the title if using the toolbar and the Screen uses it to show the title
		if (getBaseActivity().supportsToolbar() && shouldDisplayAppScreenHeader() && getBaseActivity().getSupportActionBar() != null) {
			getBaseActivity().setToolbarTitle(appScreenTitle);
		}
		updateToolbar();
		onScreenWillShow();
	}

	/**
	 * Called before screen becomes visible.
	 */
	protected void onScreenWillShow() {
	}

	/**
	 * Called after screen becomes visible.
	 */
	public final void screenDidShow() {
		if (shouldHideBack()) {
			getBaseActivity().hideBack();
		} else {
			getBaseActivity().showBack();
		}
		if (getBaseActivity().supportsToolbar()) {
			if (!shouldDisplayAppScreenHeader()) {
				getBaseActivity().hideToolbar();
			} else {
				getBaseActivity().showToolbar();
			}
		}
		// Launch detection is skipped on the splash activity.
		if (eventLogger != null && !(getBaseActivity() instanceof SplashActivity)) {

			boolean appLaunchDetected = eventLogger.maybeDetectedAppLaunchSIP();
			// Log the context stack when an app launch is detected on a screen
			// other than the usual launch screens.
			Class<?> thisClass = getClass();
			// A launch detected on any screen other than these usual entry screens logs the
			// activity's context stack as a debug record.
			if (appLaunchDetected
					&& (thisClass != BrowseScreen.class)
				    && (thisClass != StoresScreen.class)
					&& (thisClass != AggregateDealsScreen.class)
					&& (thisClass != CPGScreen.class)
					&& (thisClass != LoginPickerV3Screen.class)
					&& (thisClass != FirstUseV2DealsEducationScreen.class)) {
				SKAPI.ClientLogRecord clientLogRecordDebug = new SKAPI.ClientLogRecord();
				clientLogRecordDebug.eventType = 440004;
				clientLogRecordDebug.debug = getBaseActivity().getContextStackLog();
				eventLogger.detectedEvent(clientLogRecordDebug);
			}
		}

		// Removing the default constraint here lets a screen with no extra constraints report
		// itself responsive as soon as it shows.
		removeResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.STATIC_CONTENT_SHOWN_CONSTRAINT);
		onScreenDidShow();
		if (!firstVisibleReported) {
			firstVisibleReported = true;
			onFirstVisible();
		}

		// Log the page show later in the event loop
		getView().post(new Runnable() {
			@Override
			public void run() {
				logDetectShowPage();
			}
		});
	}

	/**
	 * Called once, the first time the screen becomes visible (after onScreenDidShow()).
	 */
	protected void onFirstVisible() {
	}

	/**
	 * Puts a screen's own header view into the activity's toolbar; a view that already has a
	 * parent is left where it is.
	 */
	public void setToolbarView(View view) {
		BaseActivity activity = getBaseActivity();
		androidx.appcompat.widget.Toolbar toolbar = activity != null ? activity.getToolbar() : null;
		if (toolbar != null && view != null && view.getParent() == null) {
			toolbar.addView(view);
		}
	}

	/**
	 * Called after screen becomes visible.
	 */
	protected void onScreenDidShow() {

	}


	protected void logDetectShowPage () {
		if (eventLogger != null) {
			eventLogger.detectedShowPage();
		}
	}


	/**
	 * Called before screen is no longer visible
	 */
	public final void screenWillHide() {
		// The keyboard is hidden before the subclass hook and the hide-page event.
		this.hideKeyboard();
		onScreenWillHide();
		logDetectHidePage();
	}

	protected void logDetectHidePage() {
		if (eventLogger != null) {
			eventLogger.detectedHidePage();
		}
	}

	/**
	 * Explicitly hide the on screen keyboard
	 */
	public void hideKeyboard() {
		Context context = getContext();
		if (context != null) {
			InputMethodManager inputMgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// getView() must be non-null here for its window token.
			inputMgr.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		}
	}

	/** Keeps the user's touches from reaching the screen's window (while a save runs); enableTouch() undoes it. */
	public void disableTouch() {
		if (getActivity() != null) {
			getActivity().getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}

	public void enableTouch() {
		if (getActivity() != null) {
			getActivity().getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}

	/**
	 * Explicitly show the on screen keyboard
	 */
	public void showKeyboard() {
		final Context context = getContext();
		if (context != null) {
			InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			View focused = getView() != null ? getView().findFocus() : null;
			if (focused != null) {
				inputMgr.showSoftInput(focused, InputMethodManager.SHOW_FORCED);
			} else {
				inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		}
	}

	/**
	 * Called before screen is no longer visible
	 */
	protected void onScreenWillHide() {
	}

	/**
	 * Called after screen is no longer visible
	 */
	public final void screenDidHide() {
		// send any response for awaiting requests
		String requestCode = params.get("request_code");
		if (TypeUtils.toInteger(requestCode, -1) != -1) {
			HashMap<String, Object> requestResult = new HashMap<String, Object>();
			requestResult.put("request_code", requestCode);
			requestResult.put("result_result", requestResult());
			notificationCenter.notifyEvent("request_notification", requestResult);
		}

		onScreenDidHide();
	}

	/**
	 * Called after screen is no longer visible
	 */
	protected void onScreenDidHide() {
	}

	/**
	 * Result to return as a result of a user calling requestResult
	 */
	public Object requestResult() {
		return null;
	}


	public int getPushEnterAnimationRes(Class<? extends AppScreen> exitingScreenClass) {
		return R.anim.slide_in_right;
	}

	public int getPushExitAnimationRes(Class<? extends AppScreen> targetScreenClass) {
		return R.anim.slide_out_left;
	}

	public int getPopExitAnimationRes(Class<? extends AppScreen> targetScreenClass) {
		return R.anim.slide_out_right;
	}

	public int getPopEnterAnimationRes(Class<? extends AppScreen> exitingScreenClass) {
		return R.anim.slide_in_left;
	}

	/** Called by the screen's tile feed when it appends its footer tile; screens override it to react. */
	public void onFooterAdded() {
	}

	/** Called by the screen's list adapter when the user's selection in it changes. */
	public void onSelectionChanged() {
	}

	public boolean isShowing() {
		return this == getBaseActivity().getTopScreen();
	}

	public enum BackPressedState {
		// Stay on the current screen.
		DONT_GO_BACK,
		// Continue the process of popping the current screen.
		PERFORM_SCREEN_BACK,
		// Continue the activity's back action.
		PERFORM_ACTIVITY_BACK,
	}

	public BackPressedState onBackPressed() {
		return BackPressedState.PERFORM_SCREEN_BACK;
	}

	////////////////////////////////////////////////////////////////////////////////
	// Screen Context API
	////////////////////////////////////////////////////////////////////////////////
	protected int getResourceColor(int colorId) {
		// Returns 0 when the fragment has no resources, for example when detached.
		return getResources() != null ? getResources().getColor(colorId) : 0;
	}

	public String getQuantityString(int stringResId, int quantity, Object... fmtArgs) {
		return getResources() != null ? getResources().getQuantityString(stringResId, quantity, fmtArgs) : null;
	}

	/**
	 * Debug method
	 */
	@Override
	public String toString() {
		return "AppScreen [params=" + params + ", pageIdentifier=" + pageIdentifierV2 + "]";
	}

	////////////////////////////////////////////////////////////////////////////////
	// Screen Activity Animation
	////////////////////////////////////////////////////////////////////////////////
	@Override
	public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {

		Animation anim;
		// A zero nextAnim means no transition, so none of the show or hide hooks run from here;
		// they must then be triggered through the onStart/onResume flags.
		if (nextAnim != 0) {
			// Screen transition animation is about to begin
			if (enter) {
				screenWillShow();
			} else {
				screenWillHide();
			}

			anim = AnimationUtils.loadAnimation(getContext(), nextAnim);

			// listen for end of animation
			ScreenTransitionListener listener = new ScreenTransitionListener(enter, this);
			anim.setAnimationListener(listener);

			// Exit animations are wrapped in an AnimationSet
			if (!enter) {
				AnimationSet animWrapper = new AnimationSet(true);
				animWrapper.addAnimation(anim);
				anim = animWrapper;
			}
		} else {
			anim = super.onCreateAnimation(transit, enter, nextAnim);
		}
		return anim;
	}

	private static class ScreenTransitionListener implements Animation.AnimationListener {
		private boolean enter;
		/**
		 * Held weakly so a pending animation does not keep a removed screen alive; if it has been
		 * collected, the did-show and did-hide hooks are skipped.
		 */
		private WeakReference<AppScreen> appScreenRef;

		public ScreenTransitionListener(boolean enter, AppScreen appScreen) {
			this.enter = enter;
			this.appScreenRef = new WeakReference<AppScreen>(appScreen);
		}

		@Override
		public void onAnimationStart(Animation animation) {
			// do nothing
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			AppScreen appScreen = appScreenRef.get();
			if(appScreen != null) {
				// alert the activity that the screen transition is done
				if (enter && appScreen.getActivity() instanceof MultiScreenActivity) {
					((MultiScreenActivity)appScreen.getActivity()).resetNavigationLock();
				}

				if (enter) {
					appScreen.screenDidShow();
				} else {
					appScreen.screenDidHide();
				}
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			// do nothing
		}
	}

	public static class BackButtonClickListener implements View.OnClickListener {
		/**
		 * Held weakly so the view's click listener does not keep the screen alive.
		 */
		private WeakReference<AppScreen> screenRef;

		public BackButtonClickListener(AppScreen screen) {
			screenRef = new WeakReference<AppScreen>(screen);
		}

		@Override
		public void onClick(View v) {
			AppScreen screen = screenRef.get();
			if (screen != null) {
				screen.popScreen();
			}
		}
	}

	/**
	 * Starts a new screen in the current activity.
	 */
	public void goToScreenInCurrentActivity(Class<? extends AppScreen> toScreenClass, Map<String, String> params) {
		PageIdentifierV2 pi = new PageIdentifierV2(getBaseActivity().getClass(), toScreenClass, params);
		getBaseActivity().goToScreenForPageIdentifierV2(pi);
	}

	public void goToActivityWithScreen(Class<? extends BaseActivity> toActivityClass, Class<? extends AppScreen> toScreenClass, Map<String, String> params) {
		PageIdentifierV2 pi = new PageIdentifierV2(toActivityClass, toScreenClass, params);
		getBaseActivity().goToScreenForPageIdentifierV2(pi);
	}

	/**
	 * Opens the congratulations page in its own activity with the given title and subtitle;
	 * originScreen is reported as the screen the page was opened from.
	 */
	public void showCongratulationScreen(String title, String subtitle, Class<? extends AppScreen> originScreen, boolean fromFirstUse) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(com.melmetro.app.account.CongratulationsScreen.PAGE_TITLE, title);
		params.put(com.melmetro.app.account.CongratulationsScreen.PAGE_SUBTITLE, subtitle);
		params.put(com.melmetro.app.account.CongratulationsScreen.ORIGIN_SCREEN, originScreen.getSimpleName());
		params.put(com.melmetro.app.account.CongratulationsScreen.FROM_FIRST_USE, Boolean.toString(fromFirstUse));
		goToActivityWithScreen(com.melmetro.app.activities.CongratulationsActivity.class,
				com.melmetro.app.account.CongratulationsScreen.class, params);
	}



	public void refreshScreen() {
		BaseActivity activity = getBaseActivity();
		if (activity == null) {
			return;
		}
		if (shouldHideBack()) {
			activity.hideBack();
		} else {
			activity.showBack();
		}
		if (activity.supportsToolbar()) {
			if (!shouldDisplayAppScreenHeader()) {
				activity.hideToolbar();
			} else {
				activity.showToolbar();
			}
		}
	}


	/**
	 * Changes the root screen for the activity.
	 */
	public void setRootScreenForCurrentActivity(Class<? extends AppScreen> screenClass,
			Map<String, String> params) {
		getBaseActivity().setRootScreenForCurrentActivity(screenClass, params);
	}

	public void setPermissionsCallback(PermissionsCallback cb, Integer requestCode) {
		if (callbackMap == null) {
			callbackMap = new HashMap<Integer, PermissionsCallback>();
		}
		callbackMap.put(requestCode, cb);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// check if we have a paired permissions callback
		if (callbackMap.containsKey(new Integer(requestCode))) {
			PermissionsCallback cb = callbackMap.get(requestCode);
			cb.processPermissionResponse(requestCode, resultCode);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// check if we have a paired permissions callback
		if (callbackMap.containsKey(new Integer(requestCode)) &&
				permissions.length > 0 && grantResults.length > 0) {
			PermissionsCallback cb = callbackMap.get(requestCode);
			cb.processPermissionResponse(requestCode, grantResults[0]);
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}


	////////////////////////////////////////////////////////////////////////////////
	// The legacy screen host (activity.AppScreenActivity): its page identifier, transition hooks
	// and local overlays. The multi-screen activities use none of these.
	////////////////////////////////////////////////////////////////////////////////
	/** The legacy host's identifier of this screen (context, class, params); null in other activities. */
	public com.melmetro.app.activity.PageIdentifier pageIdentifier;
	/** Set by a screen while the legacy host must hold back push notifications and launch links. */
	public boolean shouldBlockPns;
	/** Set by a screen while the legacy host must hold back popups. */
	public boolean shouldBlockPopups;

	public void attach(com.melmetro.app.activity.PageIdentifier pageId, ScreenGlobals screenGlobals, UserEventLogger eventLogger) {
		pageIdentifier = pageId;
		attach(pageId.getParams(), screenGlobals, eventLogger);
	}

	/** The legacy host, when this screen is shown in one. */
	public com.melmetro.app.activity.AppScreenActivity getAppScreenActivity() {
		return getActivity() instanceof com.melmetro.app.activity.AppScreenActivity
				? (com.melmetro.app.activity.AppScreenActivity) getActivity() : null;
	}

	/** Closes the legacy host's top context. */
	public void closeTopContext() {
		getAppScreenActivity().closeTopContext();
	}

	/** Replaces the screens of the legacy host's top context with the given screen. */
	public void setRootScreenForTopContext(Class<? extends AppScreen> screenClass, Map<String, String> params) {
		getAppScreenActivity().setRootScreenForTopContext(screenClass, params);
	}

	/** Shown by the legacy host, with the result of the screen above it (null after a push). */
	public final void screenDidShow(Object result) {
		screenDidShow();
		onScreenDidShow(result);
	}

	public void onScreenDidShow(Object result) {
	}

	/** The legacy host's transitions: null keeps its default animation. */
	public AnimationSet getPushEnterAnimation(String contextName, Class<? extends AppScreen> exitingScreenClass) {
		return null;
	}

	public AnimationSet getPushExitAnimation(String contextName, Class<? extends AppScreen> targetScreenClass) {
		return null;
	}

	public AnimationSet getPopEnterAnimation(String contextName, Class<? extends AppScreen> exitingScreenClass) {
		return null;
	}

	public AnimationSet getPopExitAnimation(String contextName, Class<? extends AppScreen> targetScreenClass) {
		return null;
	}

	/** Told by the legacy host which screen was left or returned to (null: none). */
	public void didComeFromScreen(Class<? extends AppScreen> previousScreenClass) {
	}

	public void didGoToScreen(Class<? extends AppScreen> nextScreenClass) {
	}

	public void didGoBackToScreen(Class<? extends AppScreen> nextScreenClass) {
	}

	public void didComeBackFromScreen(Class<? extends AppScreen> previousScreenClass) {
	}

	/** Takes the screen's view out of the view group it was added to. */
	public void removeFromParent() {
		View view = getView();
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	/** As its page's local overlay controller, a screen shows no overlay of its own and blocks none. */
	@Override
	public com.melmetro.app.overlays.SKOverlay getOverlay(com.melmetro.app.fetchers.api.skapi.OverlaySpec overlaySpec) {
		return null;
	}

	@Override
	public boolean disablesAllGlobalOverlays() {
		return false;
	}

	@Override
	public boolean isHandlingOverlay() {
		return false;
	}

	@Override
	public boolean showOverlay(com.melmetro.app.fetchers.api.skapi.OverlaySpec overlaySpec, com.melmetro.app.overlays.SKOverlay overlay) {
		return false;
	}

	@Override
	public void dismissOverlay(com.melmetro.app.fetchers.api.skapi.OverlaySpec overlaySpec) {
	}

	@Override
	public void onOverlayRemoved(com.melmetro.app.fetchers.api.skapi.OverlaySpec overlaySpec) {
	}

	@Override
	public void onOverlayUpdated(com.melmetro.app.fetchers.api.skapi.OverlaySpec overlaySpec) {
	}

	@Override
	public void cancelOverlayAutoDismiss(com.melmetro.app.fetchers.api.skapi.OverlaySpec overlaySpec) {
	}
}
