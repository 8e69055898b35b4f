package com.melmetro.app.application;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.melmetro.app.account.UserAccountDataSource;
import com.melmetro.app.flags.SKFlags;

import io.fabric.sdk.android.Fabric;

public class CrashlyticsWrapper {
	
	public static final String TAG_ACTIVITY = "Activity Lifecycle";
	public static final String TAG_SCREEN = "Screen Transition";
	public static final String SEPARATOR = "; ";
	
	/**
	 * Set once by init and never cleared; getInstance returns null before init.
	 */
	private static CrashlyticsWrapper crashlyticsWrapper;

	private UserAccountDataSource userAccountDataSource;
	private AppPreferences prefs;
	private Context context;
	private String gitRevision;
	private String authority;
	private boolean started;
	private boolean PRINT_LOGCAT = false;
	
	/**
	 * Enforces the singleton pattern. Initializes the instance with the given UserAccountDataSource and Context.
	 */
	public static void init(UserAccountDataSource userAccountDataSource, AppPreferences prefs, Context context) {
		if(crashlyticsWrapper == null) {
			crashlyticsWrapper = new CrashlyticsWrapper(userAccountDataSource, prefs, context);
			crashlyticsWrapper.maybeStart();
		}
	}
	
	/**
	 * Make sure init is called before calling this method.
	 * @return the singleton CrashlyticsWrapper instance.
	 */
	public static CrashlyticsWrapper getInstance() {
		return crashlyticsWrapper;
	}
	
	public CrashlyticsWrapper(UserAccountDataSource userAccountDataSource, AppPreferences prefs, Context context) {
		this.userAccountDataSource = userAccountDataSource;
		this.prefs = prefs;
		this.context = context;
	}
	
	/**
	 * Sets user identifier, if Crashlytics has been started.
	 */
	public void setUserIdentifier(String uid) {
		// Every Crashlytics call is guarded because start runs only once the user permits it.
		if (Fabric.isInitialized()) {
			Crashlytics.setUserIdentifier(uid);
		}
	}

	/**
	 * Set the git revision and authority for this build.
	 */
	public void setGitRevisionAndAuthority(final String gitRevision, final String authority) {
		this.gitRevision = gitRevision;
		this.authority = authority;
		if (Fabric.isInitialized()) {
			Crashlytics.getInstance();
			Crashlytics.setString("authority", authority);
			Crashlytics.getInstance();
			Crashlytics.setString("gitRevision", gitRevision);
		}
	}
	
	/**
	 * Checks if permission is granted (or not needed). If so, starts crashlytics. 
	 */
	public void maybeStart() {
		// The started guard keeps Fabric from being initialised twice via recordUserPreference and
		// init.
		if (!started && isEnabled()) {
			start();
		}
	}
	
	private void start() {
		// Set up Crashlytics
		CrashlyticsCore core = new CrashlyticsCore.Builder().disabled(false).build();
		Fabric.with(context, new Crashlytics.Builder().core(core).build());
		
		// Set some custom keys
		Crashlytics.getInstance();
		// Repeats the keys here because setGitRevisionAndAuthority may have run before Fabric was
		// initialised.
		Crashlytics.setString("authority", authority);
		Crashlytics.getInstance();
		Crashlytics.setString("gitRevision", gitRevision);

		logStart();

		started = true;
	}
	
	/**
	 * Call this to save the user's permission or lack thereof for crashlytics to start.
	 */
	public void recordUserPreference(boolean enabled) {
		prefs.putBoolean("crashlytics_permission", enabled);
		prefs.putBoolean("crashlytics_permission_recorded", true);
		if (enabled) {
			maybeStart();
		}
	}
	
	/**
	 * Returns whether crashlytics may be started.
	 */
	public boolean isEnabled() {
		// Compared by reference, so it holds only where both Integers come from the small-value
		// cache. Users in that country are enabled outright. Otherwise there must be explicit
		// consent, or first use completed with no choice yet recorded.
		return userAccountDataSource.getCountryId() == Integer.valueOf(1)
				|| prefs.getBoolean("crashlytics_permission")
				|| prefs.getBoolean("first_use_completed") && !prefs.getBoolean("crashlytics_permission_recorded");
	}

	public void log(final String tag, final String string) {
		if(Fabric.isInitialized()) {
			Crashlytics.log(tag + SEPARATOR + string);
		}
	}

	private void logStart() {
		// A debug-only toast that confirms startup.
		if(SKFlags.getInstance().isFlagEnabled("DEBUG_FLAG_CRASHLYTICS_TOAST")) {
			Log.d(this.getClass().getSimpleName(), "Starting crashlytics");
			Toast toast = Toast.makeText(context, "Starting crashlytics", Toast.LENGTH_LONG);
			toast.show();
		}
	}
}
