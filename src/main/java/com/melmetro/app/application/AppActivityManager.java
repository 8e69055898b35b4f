package com.melmetro.app.application;

import android.os.Handler;

import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.activities.home.HomeActivity;
import com.melmetro.app.util.NotificationCenter;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A place to track and manage activities for the purposes of determining experiences based upon the current state of the application
 * (foreground vs background).
 */
@Singleton
public class AppActivityManager {

	/**
	 * Holds the manager weakly, so a pending delayed post does not keep it alive. The suppressed
	 * flag covers a run already dequeued when the app goes to the background.
	 */
	public static class DelayedSessionStarter implements Runnable {

		public WeakReference<AppActivityManager> managerRef;
		public boolean suppressed = false;

		public DelayedSessionStarter(AppActivityManager manager) {
			managerRef = new WeakReference<>(manager);
		}

		@Override
		public void run() {
			if (!suppressed) {
				AppActivityManager manager = managerRef.get();
				if (manager != null) {
					manager.notificationCenter.postNotification(EVENT_SESSION_START_DELAYED);
				}
			}
		}

		public final void setSuppressed(boolean suppressed) {
			this.suppressed = suppressed;
		}
	}

	public static final String EVENT_APP_BACKGROUNDED = "AppActivityManagerAppBackgroundedEvent";
	public static final String EVENT_APP_FOREGROUNDED = "AppActivityManagerAppForegroundedEvent";
	public static final String EVENT_SESSION_END = "AppActivityManagerSessionEndEvent";
	public static final String EVENT_SESSION_START = "AppActivityManagerSessionStartEvent";
	public static final String EVENT_SESSION_START_DELAYED = "AppActivityManagerSessionStartDelayedEvent";
	public static final long DELAYED_SESSION_START_MS = 1000;
	public static final long SESSION_START_DELAY_SECONDS = 10;

	/**
	 * Counts started minus stopped activities. It is clamped at 0, so unmatched stops cannot drive
	 * it negative.
	 */
	public int activityCount;
	public NotificationCenter notificationCenter;
	public Handler handler;
	public boolean inBackground;
	public WeakReference<BaseActivity> foregroundActivityRef;
	public WeakReference<HomeActivity> foregroundHomeActivityRef;

	public boolean pendingSessionAction;
	public final Runnable backgroundRunnable = () -> onAppBackgrounded();
	public final DelayedSessionStarter sessionStartDelayedRunnable = new DelayedSessionStarter(this);

	@Inject
	public AppActivityManager(NotificationCenter notificationCenter) {
		this.notificationCenter = notificationCenter;
		inBackground = true;
		handler = new Handler();
	}

    public void clearPendingSession() {
		pendingSessionAction = false;
	}

    public BaseActivity getForegroundActivity() {
		if (foregroundActivityRef != null) {
			return foregroundActivityRef.get();
		} else {
			return null;
		}
	}

	/** The activity in the foreground, under the name most callers use (see getForegroundActivity). */
	public BaseActivity getCurrentActivity() {
		return getForegroundActivity();
	}

	/** The legacy screen host (activity.AppScreenActivity) while it is alive; it sets and clears itself. */
	public WeakReference<com.melmetro.app.activity.AppScreenActivity> appScreenActivityRef;

	public void setAppScreenActivity(com.melmetro.app.activity.AppScreenActivity activity) {
		appScreenActivityRef = activity != null ? new WeakReference<>(activity) : null;
	}

	public com.melmetro.app.activity.AppScreenActivity getAppScreenActivity() {
		return appScreenActivityRef != null ? appScreenActivityRef.get() : null;
	}

	public HomeActivity getForegroundHomeActivity() {
		if (foregroundHomeActivityRef != null) {
			return foregroundHomeActivityRef.get();
		} else
			return null;
	}

    public void setPendingSession() {
		pendingSessionAction = true;
	}

    public boolean isInBackground() {
		// With no live resumed activity, the app counts as backgrounded even before the delayed
		// background callback has run.
		return inBackground || (foregroundActivityRef == null || foregroundActivityRef.get() == null);
	}

	public void clearForegroundActivity(BaseActivity activity) {
		foregroundActivityRef = null;
	}

	public void onActivityResumed(BaseActivity activity) {
		foregroundActivityRef = new WeakReference<>(activity);
		// Resuming within the 1s grace period cancels the pending background transition, so moving
		// between activities does not end the session.
		handler.removeCallbacks(backgroundRunnable);
	}

	/**
	 * Called when an activity has been started
	 */
	public void onActivityStarted(android.app.Activity activity) {
		if (activity instanceof HomeActivity) {
			foregroundHomeActivityRef = new WeakReference<>((HomeActivity) activity);
		}

		// Because we are tracking when activities start, stop and are resumed, we can tell when the app transitions between
		// background events
		if (inBackground) {

			// Transitioning to the forground
			inBackground = false;
			notificationCenter.postNotification(EVENT_APP_FOREGROUNDED);

            // A pending session action skips the session start here. The flag is cleared below on
            // every start, so it affects only one transition.
            if (!pendingSessionAction) {
				notificationCenter.postNotification(EVENT_SESSION_START);
				sessionStartDelayedRunnable.setSuppressed(false);
				// EVENT_SESSION_START_DELAYED fires 10s after the session start unless the app
				// goes to the background first.
				handler.postDelayed(sessionStartDelayedRunnable, TimeUnit.SECONDS.toMillis(SESSION_START_DELAY_SECONDS));
			}
		}
		pendingSessionAction = false;
		activityCount++;
	}

	/**
	 * Called when an activity has been stopped
	 */
	public void onActivityStopped(android.app.Activity activity) {
		activityCount--;
		if (activityCount <= 0) {
			activityCount = 0;
			// Wait for transitions between activities not to cause a background event
			handler.postDelayed(backgroundRunnable, DELAYED_SESSION_START_MS);
		}
	}

	public void onAppBackgrounded() {
		inBackground = true;
		notificationCenter.postNotification(EVENT_APP_BACKGROUNDED);

		// When a session action is pending, the background event still fires but the session is
		// not ended.
		if (!pendingSessionAction) {
			notificationCenter.postNotification(EVENT_SESSION_END);
			sessionStartDelayedRunnable.setSuppressed(true);
			handler.removeCallbacks(sessionStartDelayedRunnable);
		}
	}

}
