package com.melmetro.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.melmetro.app.R;
import com.melmetro.app.application.IAppActivity;
import com.melmetro.app.application.SKApp;

/**
 * The Base Activity
 * @see Activity
 */
public abstract class BaseActivity extends Activity implements IAppActivity{
	IScreen screen;
	IActivityResultListener resultListener;
	
	
	/**
	 * Creates the screen for this activity 
	 * The {@link IScreen} object to display for this {@link Activity}
	 * @param savedInstanceState  Receives the Bundle from Android
	 * @return {@link IScreen} object associated with this {@link Activity}
	 */
	protected abstract IScreen createScreen(Bundle savedInstanceState);
	
	/**
	 * Returns the root content view for this activity 
	 * @return {@link View} The Android View object to set as the root content view 
	 */
	protected abstract View getContentView();

	/** 
	 * Creates the activity.
	 * @param savedInstanceState  Receives the Bundle from Android 
	 * @see Activity.onCreate(Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title-bar request comes before setContentView, since window features must be
		// requested before content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		screen = this.createScreen(savedInstanceState);
		
		View v = this.getContentView();
		if (v != null){
			this.setContentView(v);
		}
	}

	/** 
	 * Resume the activity.
	 * @see Activity.onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (screen != null) {
			screen.onResume(null);
		}

		SKApp app = ((SKApp)this.getApplication());
		if (app.appActivityManager != null) app.appActivityManager.onActivityStarted(this);
	}	

	/** 
	 * Pause the activity.
	 * @see Activity.onPause()
	 */
	@Override
	protected void onPause() {
		
		// The activity manager is told of the pause before super.onPause, and the screen's onPause
		// runs after both.
		SKApp app = ((SKApp)this.getApplication());
		if (app.appActivityManager != null) app.appActivityManager.onActivityStopped(this);
		
		super.onPause();
		if (screen != null) {
			screen.onPause();
		}
	}

	/** 
	 * Destroy the activity.
	 * @see Activity.onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// detach the content view from its parent here in the base activity class so
		// that every subclass gets the removeView
		if (screen != null) {
			View v = this.getContentView();
			// getContentView must not return null while a screen exists, or this parent lookup
			// fails.
			ViewGroup vParent = (ViewGroup)v.getParent();
			if (vParent != null) vParent.removeView(v);

			screen.onDestroy();
		}
		// Clearing screen and listener makes every later lifecycle and menu callback skip screen
		// delegation.
		screen = null;
		resultListener = null;
	}
	   
	/** 
	 * Start the activity.
	 * @see Activity.onStart()
	 */
	@Override
    protected void onStart() {
        super.onStart();
        SKApp app = ((SKApp)getApplication());
        // A logging session opens on every start and closes in onStop, so the two calls stay
        // paired per visible period.
        if (app.logger != null) app.logger.onStartSession(this);
        if (screen != null) screen.onStart();
    }

	
	/** 
	 * Stop the activity.
	 * @see Activity.onStop()
	 */
    @Override
    protected void onStop() {
       super.onStop();
       
       SKApp app = ((SKApp)getApplication());	
       if (app.logger != null) app.logger.onEndSession(this);
       if (screen != null) screen.onStop();
    }
    
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (screen != null) {
			screen.onWindowFocusChanged(hasFocus);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (screen != null) {
			// The screen gets first refusal on key presses; the default handling runs only when it
			// returns false.
			if (screen.onKeyDown(this, keyCode, event)) return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Options menus exist only for screens implementing IMenuProvider; otherwise false means
		// no menu.
		if (screen == null) return false;
		if (!(screen instanceof IMenuProvider)) return false;
		return ((IMenuProvider)screen).onCreateOptionsMenu(this, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (screen == null) return false;
		if (!(screen instanceof IMenuProvider)) return false;
		return ((IMenuProvider)screen).onOptionsItemSelected(this, item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (screen == null) return false;
		if (!(screen instanceof IMenuProvider)) return false;
		return ((IMenuProvider)screen).onPrepareOptionsMenu(this, menu);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result goes to the screen first and then to any registered listener; both may
		// receive it.
		if (screen != null) {
			screen.onActivityResult(requestCode,resultCode,data);
		}
		if (resultListener != null) {
			resultListener.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	public void setActivityResultListener(IActivityResultListener listener) {
		resultListener = listener;
	}

	/**
	 * This activity shows no AppScreens: screen navigation is handed to the live AppScreenActivity,
	 * and gives null while there is none.
	 */
	private IAppActivity screenHost() {
		return ((SKApp) getApplication()).appScreenActivity;
	}

	@Override
	public com.melmetro.app.screens.AppScreen goToRegistration(final java.util.Map<String, String> params) {
		IAppActivity host = screenHost();
		return host == null ? null : host.goToRegistration(params);
	}

	@Override
	public com.melmetro.app.screens.AppScreen goToScreen(final Class<? extends com.melmetro.app.screens.AppScreen> screenClass,
			final java.util.Map<String, String> params) {
		IAppActivity host = screenHost();
		return host == null ? null : host.goToScreen(screenClass, params);
	}

	@Override
	public com.melmetro.app.screens.AppScreen goToScreen(final Class<? extends com.melmetro.app.screens.AppScreen> screenClass,
			final java.util.Map<String, String> params, final String tag) {
		IAppActivity host = screenHost();
		return host == null ? null : host.goToScreen(screenClass, params, tag);
	}

	@Override
	public com.melmetro.app.screens.AppScreen setRootScreenForTopContext(final Class<? extends com.melmetro.app.screens.AppScreen> screenClass,
			final java.util.Map<String, String> params) {
		IAppActivity host = screenHost();
		return host == null ? null : host.setRootScreenForTopContext(screenClass, params);
	}

	@Override
	public void addActivityResultListener(IActivityResultListener listener) {
		setActivityResultListener(listener);
	}

	@Override
	public void removeActivityResultListener(IActivityResultListener listener) {
		if (resultListener == listener) {
			resultListener = null;
		}
	}

	/**
	 * Will return if the current activity blocks a popup from showing. For example
	 * if an activity is currently in a critical state (i.e. some alert dialog must
	 * be received by the user), it probably doesn't make sense to display additional popups.
	 */
	public boolean blocksPopups(){
		return false;	
	}
}
