package com.melmetro.app.activities;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.CallSuper;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.braze.Braze;
import com.moat.analytics.mobile.MoatFactory;
import com.melmetro.app.R;
import com.melmetro.app.activities.splash.SplashActivity;
import com.melmetro.app.application.CrashlyticsWrapper;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.overlays.OverlaysManager;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.screens.ScreenInfo;
import com.melmetro.app.util.StringUtils;

import java.util.ArrayList;

import app.device.PermissionResultListener;
import app.screen.registry.ScreenRegistry;
import java.util.Map;

/**
 * Base for all app activities. The platform lifecycle methods are final and forward to handle*
 * hooks only when the activity was created without saved state. Subclasses override the hooks,
 * calling super, and never the lifecycle methods themselves.
 */
public abstract class BaseActivity extends AppCompatActivity {

	private boolean instantiated = false;

	protected ScreenGlobals screenGlobals;
	protected MoatFactory moatFactory;

	public void setToolbarTitle(String title)
	{
		if (supportsToolbar()) {
			((TextView) findViewById(R.id.tool_bar_title)).setText(title);
		}
	}

	/** The toolbar of the default activity layout, or null when the activity sets its own content view. */
	public Toolbar getToolbar() {
		return (Toolbar) findViewById(R.id.tool_bar);
	}

	public boolean supportsToolbar() {
		return false;
	}

	/** The text size of the toolbar title, in pixels (0 without a toolbar title). */
	public float getTitleTextSize() {
		TextView title = (TextView) findViewById(R.id.tool_bar_title);
		return title != null ? title.getTextSize() : 0;
	}

	/** Sets the toolbar title's text size (unit as TypedValue: 0 pixels, 2 sp). */
	public void setTitleTextSize(int unit, float size) {
		TextView title = (TextView) findViewById(R.id.tool_bar_title);
		if (title != null && size > 0) {
			title.setTextSize(unit, size);
		}
	}

	/** The toolbar's navigation icon; 0 removes it. */
	public void setNavigationIcon(int iconRes) {
		Toolbar toolbar = getToolbar();
		if (toolbar != null) {
			if (iconRes == 0) {
				toolbar.setNavigationIcon(null);
			} else {
				toolbar.setNavigationIcon(iconRes);
			}
		}
	}

	public void showToolbar() {
		if (supportsToolbar() && getSupportActionBar() != null) {
			getSupportActionBar().show();
		}
	}

	public void hideToolbar() {
		if (supportsToolbar() && getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
	}

	public void showBack() {
		if (supportsToolbar() && getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	public void hideBack() {
		if (supportsToolbar() && getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}
	}

	protected boolean showDefaultActivityView() {
		return true;
	}

	/*
	 * Do this in onCreate:
	 * 1. If a saved state is passed in, forward to the splash activity.
	 * 2. Enable hardware acceleration for the window.
	 * 3. Call handleOnCreate.
	 */
	@Override
	final protected void onCreate(Bundle savedInstanceState) {
		// Passing null instead of savedInstanceState discards any restored fragment or view state.
		// A recreated activity is thrown away below anyway.
		super.onCreate(null);
		//A saved state means the activity is being recreated, so everything is reset
		//by forwarding to the splash activity.
		if(savedInstanceState != null && !allowsScreenRestore()) {
			// These flags clear the whole task so the splash activity restarts the app from a
			// fresh stack instead of rebuilding this activity.
			Intent menuIntent = new Intent(getApplicationContext(), SplashActivity.class);
			menuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			menuIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			menuIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			menuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(menuIntent);
			finish();
		} else {
			// Only set on the fresh-start path. Every handle* hook is skipped when this stays
			// false, so screenGlobals is never touched on a finishing instance.
			instantiated = true;

			// Hardware acceleration is not turned on for API level 14.
			if (Build.VERSION.SDK_INT != 14) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}
			
			// Subclasses returning false must set their own content view, and the toolbar setup
			// below is skipped.
			if (showDefaultActivityView()) {
				setContentView(R.layout.activity_with_tool_bar);

				Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
				if (supportsToolbar()) {
					toolbar.setVisibility(View.VISIBLE);
					setSupportActionBar(toolbar);
					
					if (getSupportActionBar() != null) {
						getSupportActionBar().setDisplayShowTitleEnabled(false);
						getSupportActionBar().setDisplayHomeAsUpEnabled(true);
					}
				} else {
					toolbar.setVisibility(View.GONE);
				}
			}

			handleOnCreate();
		}
	}

	@CallSuper
	protected void handleOnCreate() {
		// Guarded again in case a subclass calls this directly. screenGlobals is assigned here, so
		// later hooks that dereference it depend on this running first.
		if(instantiated) {
			screenGlobals = ((SKApp) getApplication()).screenGlobals;
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			CrashlyticsWrapper.getInstance().log("Activity Lifecycle", this.getClass().getSimpleName() + " onCreate");

			moatFactory = MoatFactory.create(this);
		}
	}
	
	@Override
	final protected void onStart() {
		super.onStart();
		if(instantiated) {
			handleOnStart();
		}
	}
	
	@CallSuper
	protected void handleOnStart() {
		CrashlyticsWrapper.getInstance().log("Activity Lifecycle", this.getClass().getSimpleName() + " onStart");
		screenGlobals.appActivityManager.onActivityStarted(this);
		//Tell Appboy the user entered the app and who the user is.
		Braze.getInstance(this).openSession(this);
		// Appboy's user is only switched when an id is known. Logged-out sessions keep the
		// anonymous user.
		String userId = screenGlobals.userAccountDataSource.getUserId();
		if(!StringUtils.isEmpty(userId)){
			Braze.getInstance(this).changeUser(userId);
		}
	}
	
	@Override
	final protected void onResume() {
		super.onResume();
		if(instantiated) {
			handleOnResume();
		}
	}

	@CallSuper
	protected void handleOnResume() {
		CrashlyticsWrapper.getInstance().log("Activity Lifecycle", this.getClass().getSimpleName() + " onResume");
		screenGlobals.appActivityManager.onActivityResumed(this);
		
		OverlaysManager.getInstance().showNextOverlay();
	}

	@Override
	final protected void onPause() {
		// Subclass pause work runs before super.onPause, while the activity is still in its
		// resumed state. The same holds for stop and destroy below.
		if (instantiated) {
			handleOnPause();
		}
		super.onPause();
	}

	@CallSuper
	protected void handleOnPause() {
		if(getTopScreen() != null) {
			getTopScreen().hideKeyboard();
		}
		screenGlobals.appActivityManager.clearForegroundActivity(this);
		CrashlyticsWrapper.getInstance().log("Activity Lifecycle", this.getClass().getSimpleName() + " onPause");
	}

	@Override
	final protected void onStop() {
		if (instantiated) {
			handleOnStop();
		}
		super.onStop();
	}

	@CallSuper
	protected void handleOnStop() {
		//Tell Appboy the user exited the app.
		Braze.getInstance(this).closeSession(this);
		screenGlobals.appActivityManager.onActivityStopped(this);
		CrashlyticsWrapper.getInstance().log("Activity Lifecycle", this.getClass().getSimpleName() + " onStop");
	}

	@Override
	final protected void onDestroy() {
		// Runs even for instances that were never instantiated, so overlays tied to a recreated
		// activity are still released.
		OverlaysManager.getInstance().clearOverlayForActivity(this);
		if (instantiated) {
			handleOnDestroy();
		}
		super.onDestroy();
	}

	@CallSuper
	protected void handleOnDestroy() {
		// Null-checked because destroy can follow a path where screenGlobals was never assigned.
		if (screenGlobals != null) {
			screenGlobals.videoController.notifyActivityDestroyed(this);
		}
		CrashlyticsWrapper.getInstance().log("Activity Lifecycle", this.getClass().getSimpleName() + " onDestroy");
	}

	/**
	 * Whether an activity recreated from saved state keeps its screens instead of restarting from
	 * the splash activity.
	 */
	protected boolean allowsScreenRestore() {
		return false;
	}

	/**
	 * Whether the user may leave this activity with back (activities shown over others say true).
	 */
	public boolean isDismissible() {
		return false;
	}

	/**
	 * Whether screens opened here stack so that back returns to the previous one.
	 */
	protected boolean supportsBackStack() {
		return false;
	}

	/**
	 * Activities that may be opened before the app's launch flow has run say true.
	 */
	protected boolean shouldSkipLaunchCheck() {
		return false;
	}

	// -- Activity Result Handling -- //
	
	private ArrayList<IActivityResultListener> resultListeners;
	
	/**
	 * Null listeners are ignored, and adding the same listener twice registers it once.
	 */
	public void addActivityResultListener(IActivityResultListener listener) {
		if(listener != null){
			if (resultListeners == null) {
				resultListeners = new ArrayList<IActivityResultListener>();
			}
			if (!resultListeners.contains(listener)) {
				resultListeners.add(listener);
			}
		}
	}
	
	/** The same as addActivityResultListener, under the name some controllers call it by. */
	public void registerActivityResultListener(IActivityResultListener listener) {
		addActivityResultListener(listener);
	}

	public void removeActivityResultListener(IActivityResultListener listener) {
		if(resultListeners != null && listener != null){
			resultListeners.remove(listener);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// the activity result registry's launchers (Facebook's share dialog starts its activity through one) get theirs
		super.onActivityResult(requestCode, resultCode, data);
		if (resultListeners != null) {
			// Iterates a copy so listeners may add or remove themselves from inside their callback
			// without a ConcurrentModificationException.
			ArrayList<IActivityResultListener> listeners = (ArrayList<IActivityResultListener>) resultListeners.clone();
			for (IActivityResultListener listener : listeners) {
				listener.onActivityResult(this, requestCode, resultCode, data);
			}
		}
	}
	
	// -- Permission Result Handling -- //

	private ArrayList<PermissionResultListener> permissionsListeners;

	public void addPermissionsResultListener(PermissionResultListener listener) {
		if (listener != null) {
			if (permissionsListeners == null) {
				permissionsListeners = new ArrayList<PermissionResultListener>();
			}
			if (!permissionsListeners.contains(listener)) {
				permissionsListeners.add(listener);
			}
		}
	}

	public void removePermissionsResultListener(PermissionResultListener listener) {
		if (permissionsListeners != null && listener != null) {
			permissionsListeners.remove(listener);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (permissionsListeners != null) {
			for (PermissionResultListener listener : new ArrayList<PermissionResultListener>(permissionsListeners)) {
				listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	// -- Navigation -- //
	
	protected static final String PAGE_IDENTIFIER = "page_identifier";
	
	protected boolean goToScreenInCurrentActivity(PageIdentifierV2 pageId) {
		return navigateToPage(new ScreenLink(pageId.getActivityKey(), pageId.getScreenKey(), pageId.getParams()));
	}

	/**
	 * Shows the linked screen in this activity; false when this activity does not handle it.
	 */
	public boolean navigateToPage(ScreenLink link) {
		return false;
	}

	protected boolean isNavigationLocked() {
		return false;
	}

	/**
	 * A link can be followed when there is one and navigation is not locked.
	 */
	protected boolean canNavigateTo(ScreenLink link) {
		return link != null && !isNavigationLocked();
	}

	/**
	 * Opens the linked screen: in this activity when the link names this activity's class, otherwise
	 * by starting the linked activity with the link as JSON in the page_identifier extra.
	 */
	public boolean navigateTo(ScreenLink link) {
		if (link == null) {
			return false;
		}
		Class<? extends BaseActivity> clazz = ActivityRegistry.getInstance().getActivityClass(link.getActivityKey());
		if (clazz == this.getClass()) {
			return navigateToPage(link);
		}
		if (clazz == null) {
			return false;
		}
		addOriginScreenParam(link.getParams());
		Intent activity = new Intent(getApplicationContext(), clazz);
		activity.putExtra(PAGE_IDENTIFIER, link.toJson());
		activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(activity);
		return true;
	}
	
	public boolean goToScreenForPageIdentifierV2(PageIdentifierV2 pageId) {
		
		if (pageId == null) {
			return false;
		}
		
		// If the key is unknown, clazz is null and there is no activity to open.
		Class<? extends BaseActivity> clazz = ActivityRegistry.getInstance().getActivityClass(pageId.getActivityKey());
		if (clazz == null) {
			return false;
		}
		if (clazz == this.getClass()) {
			boolean ret = goToScreenInCurrentActivity(pageId);
			return ret;
		} else {
			// Tags the page with the screen being left before it crosses to another activity.
			addOriginScreenParam(pageId);
			
			Intent activity = new Intent(getApplicationContext(), clazz);
			activity.putExtra(PAGE_IDENTIFIER, pageId);
			// CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity and
			// drops activities above it, rather than stacking a duplicate.
			activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(activity);
			return true;
		}
	}
	
	/**
	 * Returns null when the screen class cannot be resolved or instantiated. The error is only
	 * logged, so callers must check the result.
	 */
	protected AppScreen createScreen(PageIdentifierV2 pageId) {
		AppScreen screen = null;
		try {
			Class<? extends AppScreen> clazz = ScreenInfo.getInstance().classForKey(pageId.getScreenKey());

			//First attempt to load a registered screen, if that's unavailable, treat as fully qualified screen name 
			if (clazz == null) {
				// a screen that only ScreenRegistry holds goes by its key there
				clazz = ScreenRegistry.getInstance().getScreenClass(pageId.getScreenKey());
			}
			if (clazz == null) {
				// Falls back to treating the key as a fully qualified class name. The unchecked
				// cast is not verified until newInstance or use.
				clazz = (Class<? extends AppScreen>) Class.forName(pageId.getScreenKey());
			}

			screen = clazz.newInstance();
			addOriginScreenParam(pageId);
			setupScreen(screen, pageId);
			
		} catch (ClassNotFoundException e) {
			Log.e(getClass().getName(), e.toString());
		} catch (IllegalAccessException e) {
			Log.e(getClass().getName(), e.toString());
		} catch (InstantiationException e) {
			Log.e(getClass().getName(), e.toString());
		}
		return screen;
	}
	
	public void setRootScreenForCurrentActivity(Class<? extends AppScreen> screenClazz,	Map<String, String> params) {
	}

	/**
	 * Builds the linked screen like createScreen(PageIdentifierV2); null when it cannot be made.
	 */
	protected AppScreen createScreen(ScreenLink link) {
		Class<? extends AppScreen> screenClazz = ScreenRegistry.getInstance().getScreenClass(link.getScreenKey());
		if (screenClazz == null) {
			screenClazz = ScreenInfo.getInstance().classForKey(link.getScreenKey());
		}
		if (screenClazz == null) {
			try {
				screenClazz = (Class<? extends AppScreen>) Class.forName(link.getScreenKey());
			} catch (ClassNotFoundException e) {
				Log.e(getClass().getName(), e.toString());
				return null;
			}
		}
		Class<? extends BaseActivity> activityClazz = ActivityRegistry.getInstance().getActivityClass(link.getActivityKey());
		return createScreen(new PageIdentifierV2(activityClazz != null ? activityClazz : getClass(), screenClazz, link.getParams()));
	}

	/**
	 * Lets the view take the system bar insets as padding (the app draws edge to edge).
	 */
	public static void prepareView(View view) {
		if (view == null) {
			return;
		}
		ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
			Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
			return WindowInsetsCompat.CONSUMED;
		});
	}

	/** The same as prepareView, under the name screens call it by. */
	public static void applyWindowInsets(View view) {
		prepareView(view);
	}

	private void addOriginScreenParam(PageIdentifierV2 pageId) {
		addOriginScreenParam(pageId.getParams());
	}

	private void addOriginScreenParam(final Map<String, String> params) {
		final AppScreen topScreen = getTopScreen();
		if (topScreen != null) {
			final Integer screenId = ScreenInfo.getInstance().getScreenEnum(topScreen.getClass());
			
			// An origin_screen already present is kept and never overwritten, so the first
			// recorded origin wins.
			if (screenId != null && params.get("origin_screen") == null) {
				params.put("origin_screen", String.valueOf(screenId));
			}

		}
	}
	
	/**
	 * Screens without a registered enum get a null logger, so a screen must tolerate having no
	 * event logging.
	 */
	private void setupScreen(AppScreen screen, PageIdentifierV2 pageId) {
		final Class<? extends AppScreen> clazz = ScreenInfo.getInstance().classForKey(pageId.getScreenKey());
		// a screen opened by its class (no key) is found by the class made
		Integer screenId = ScreenInfo.getInstance().getScreenEnum(clazz != null ? clazz : screen.getClass());
		
		UserEventLogger logger = null;
		if (screenId != null) {
			logger = new UserEventLogger(screenGlobals.logger, screenGlobals.clientFlagsManager, screenGlobals.deviceInfo, moatFactory, screenGlobals.userAccount, screenGlobals.screenTransitionPerformanceLogger, screenGlobals.screenUIPerformanceLogger, screenId, pageId.getPrimaryParams(), pageId.getParams());
			logger.setTrackingUrlManager(screenGlobals.trackingUrlManager);
		}

		screen.attach(pageId, screenGlobals, logger);
	}

	public void showDialogFragment(DialogFragment dialogFragment) {
		getSupportFragmentManager().beginTransaction()
				.add(dialogFragment, dialogFragment.getClass().getSimpleName())
				.commitAllowingStateLoss();
	}

	/** Told by a child screen as it pauses and resumes, and as it shows and hides an overlay. */
	public void onChildScreenPaused() {
	}

	public void onChildScreenResumed() {
	}

	public void onScreenOverlayShown() {
	}

	public void onScreenOverlayHidden() {
	}

	/**
	 * Sets the toolbar (shown or hidden, back button, title) from the top screen.
	 */
	public void refreshToolbar() {
		AppScreen top = getTopScreen();
		if (top != null) {
			top.refreshScreen();
		}
	}

	/** Sets the toolbar from the top screen when it is the given screen. */
	public void updateHeaderForScreen(Class<? extends AppScreen> screenClass) {
		AppScreen top = getTopScreen();
		if (top != null && screenClass != null && screenClass.isInstance(top)) {
			top.refreshScreen();
		}
	}

	/** The height the toolbar takes above the content, 0 when it is hidden. */
	public int getContentTopPadding() {
		Toolbar toolbar = supportsToolbar() ? getToolbar() : null;
		return toolbar != null && toolbar.getVisibility() == View.VISIBLE ? toolbar.getHeight() : 0;
	}

	public String getContextStackLog() {
		return "Activity [name=" + this.getClass().getName() + "]";
	}
	
	public MoatFactory getMoatFactory() {
		return moatFactory;
	}
	
	abstract public AppScreen getTopScreen();
}
