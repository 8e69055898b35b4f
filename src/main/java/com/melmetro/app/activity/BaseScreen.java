/*
 * Base for screens hosted in an activity. The final onCreate stores the parent screen and the
 * application's notification center before calling the subclass's onCreateScreen, so both are
 * ready once subclass code runs. Screens share image memory through one notification: a paused
 * screen listens for it, and a screen whose window gains focus stops listening, broadcasts it and
 * refreshes its own images, so the paused listeners release their image data.
 * findAncestorScreenOfClass walks the parent chain.
 */
package com.melmetro.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.melmetro.app.application.SKApp;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.HashMap;

public abstract class BaseScreen implements IScreen, INotificationObserver {

	public static final String MEMORY_HUNGRY_SCREEN_ATTACHED = "MemHungryScreenAttached"; 
	
	public abstract void onCreateScreen(Activity activity, Bundle savedInstanceState, ViewGroup vContainer, Object screenArgs);

	private IScreen parentScreen;
	private NotificationCenter notificationCenter;
	
	/**
	 * Declared final so this setup always comes before onCreateScreen.
	 */
	public final void onCreate(Activity activity, Bundle savedInstanceState, ViewGroup vContainer, IScreen parentScreen, Object screenArgs) {
		
		this.parentScreen = parentScreen;
		SKApp app = (SKApp)activity.getApplication();
		this.notificationCenter = app.notificationCenter;
		this.onCreateScreen(activity, savedInstanceState, vContainer, screenArgs);
	}

	public Object saveInstanceState() {
		return null;
	}

	public void onDestroy() {
		this.notificationCenter.removeObserver(this);
		this.parentScreen = null;
		
	}

	public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
		return false;
	}

	public void onPause() {
		// From the moment of pausing, this screen waits for the next screen that gains focus to
		// ask it to release images.
		this.notificationCenter.addObserver(this, MEMORY_HUNGRY_SCREEN_ATTACHED);
	}

	public void onResume(Object result) {		
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) this.onViewAttached();
	}

	public void onViewAttached() {
		// The screen unregisters before broadcasting so its own notification cannot make it drop
		// the images it is about to refresh.
		this.notificationCenter.removeObserver(this, MEMORY_HUNGRY_SCREEN_ATTACHED);
		this.notificationCenter.notifyEvent(MEMORY_HUNGRY_SCREEN_ATTACHED);
		this.refreshImageData();
	}	
	
	public void onNotification(String eventName, HashMap<String, Object> eventParams) {
		if (eventName == MEMORY_HUNGRY_SCREEN_ATTACHED) {
			this.releaseImageData();
			// Listening stops after one release; the next onPause registers again.
			this.notificationCenter.removeObserver(this, MEMORY_HUNGRY_SCREEN_ATTACHED);
		}	
	}
	

	public IScreen findAncestorScreenOfClass(Class<? extends IScreen> screenClass) {
		if (screenClass == null) return null;
		// isAssignableFrom matches subclasses too, and this screen counts as its own ancestor;
		// otherwise the search recurses through parents until one matches or the chain ends with
		// null.
		if (screenClass.isAssignableFrom(this.getClass())) return this;
		if (this.parentScreen == null) return null;
		return this.parentScreen.findAncestorScreenOfClass(screenClass);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// do nothing, not handled by default
		
	}
}
