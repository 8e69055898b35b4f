/*
 * Launch screen that chooses one of three paths each time it is shown: start the first-use
 * education flow, wait for FirstUseController to finish an upgrade flow, or hand off to the app's
 * root screen after a short splash delay. init() takes the collaborators from ScreenGlobals and
 * must run before onScreenDidShow(). While it waits, the screen listens on NotificationCenter. A
 * ready event advances the flow, and a failure event shows a retry button that restarts online
 * preparation.
 */
package com.melmetro.app.launch;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmetro.app.R;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.widget.SKButton;

import java.util.HashMap;
import java.util.Map;

public class AppLaunchScreen extends AppScreen implements INotificationObserver {	
	
	/**
	 * Delay in milliseconds before the root screen is shown when the splash is not skipped, so 500
	 * keeps the splash up for half a second.
	 */
	private static final long SPLASH_SCREEN_VIEW_TIME = 500;
	public static final String SKIP_SPLASH = "skip_splash";
	
	/**
	 * Stays true when init() gets null params, so with no params the root screen is posted with
	 * zero delay.
	 */
	private boolean skipSplash = true;
			
	private AppPreferences appPrefs;
	private FirstUseController firstUseController;
	private NotificationCenter notificationCenter;
	private SKButton retryButton;
	
	private Handler handler;
    private View.OnClickListener retryOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The button is hidden before prepareForOnlineFlow() runs, and a later failure
			// notification makes it visible again.
			retryButton.setVisibility(View.GONE);
			firstUseController.prepareForOnlineFlow();
		}
	};
	
	/**
	 * navigates to the app's root screen via setRootScreenForApp().
	 * **/
	private Runnable goToHomeScreenRunnable = new Runnable () {

		@Override
		public void run() {
			getAppScreenActivity().setRootScreenForApp();
		}
	};
	
	@Override
	public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
		appPrefs = screenGlobals.appPrefs;
		firstUseController = screenGlobals.firstUseController;
		notificationCenter = screenGlobals.notificationCenter;
		shouldBlockPns = true;
		shouldBlockPopups = true;
		
		// The no-argument Handler binds to the looper of the thread that calls init(), so posted
		// runnables run on that thread.
		handler = new Handler();
		
		if (params != null) {
			this.skipSplash = TypeUtils.isTrue(params.get(SKIP_SPLASH));
		}
		
		
	}

	@Override
	public void onDestroy() {
		// Unregisters this screen so no launch notification reaches it after it is destroyed.
		notificationCenter.removeObserver(this);
		
		// Drops a pending goToHomeScreenRunnable, so setRootScreenForApp() is not called once this
		// screen is gone.
		handler.removeCallbacks(goToHomeScreenRunnable);
				
		super.onDestroy();
	}
	@Override
	public View createScreen(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.app_launch_screen, container, false);
		retryButton = (SKButton) mainView.findViewById(R.id.splash_screen_retry_button);
		retryButton.setOnClickListener(retryOnClickListener);
		return mainView;
	}
	
	@Override
    public void onScreenDidShow(Object data) {
		super.onScreenDidShow(data);
		
		if (!appPrefs.isFirstUseCompleted()) { 			
			// first use education flow
			firstUseController.launch();
			setRootScreenForTopContext(FirstUseV2DealsEducationScreen.class, null);
			
		} else {			
			if (!firstUseController.isFirstUseAndUpgradeCompleted()) { 
				// upgrade flow not yet completed; wait for the first use controller
				notificationCenter.addObserver(this, "CreateGuestRequestFailure");
				notificationCenter.addObserver(this, "firstUseControllerFetchFailed");
				notificationCenter.addObserver(this, "firstUseControllerReady");
				
				firstUseController.launch();
			} else {
				// regular case
				if (skipSplash) {
					// Even with zero delay, the switch goes through the handler, so it runs after
					// onScreenDidShow() returns rather than inside it.
					handler.postDelayed(goToHomeScreenRunnable, 0);
				} else {
					handler.postDelayed(goToHomeScreenRunnable, SPLASH_SCREEN_VIEW_TIME);
				}
			}
		}
	}
	
	@Override
	public void onNotification(String eventName, HashMap<String, Object> data) {
		if (eventName.equals("firstUseControllerReady")) {
			// Stops listening before advancing, so a later failure event cannot show the retry
			// button over the next screen.
			notificationCenter.removeObserver(this);
						
			firstUseController.gotoNextScreen();
			
			return;
		}
		
		// Both failure events lead to the retry button, and any other event name is ignored.
		if (eventName.equals("firstUseControllerFetchFailed") || 
				eventName.equals("CreateGuestRequestFailure")) {
			showRetryButton();
		}
	}
	
	private void showRetryButton() {
		SKAPI.ClientLogRecord eventLogRecord = new SKAPI.ClientLogRecord();
		eventLogRecord.element = 28;
		eventLogRecord.action = 10;
		
		retryButton.setVisibility(View.VISIBLE);
		// Attaches the log record to the now visible button through setupEventLog, using this
		// screen's eventLogger.
		retryButton.setupEventLog(eventLogRecord, eventLogger, null);
	}
	
	public boolean shouldDisplayAppScreenHeader() {
		   return false;
	}
}
