package com.melmetro.app.util;

import com.melmetro.app.application.AppActivityManager;
import com.melmetro.sdk.presence.AppStateListener;
import com.melmetro.sdk.presence.AppStateProvider;

import java.util.HashMap;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * An implementation of an {@link AppStateProvider} that relies on notifications from the {@link AppActivityManager}
 * <p>
 * This class is thread-safe
 *
 */
public class MelmetroAppStateProvider implements AppStateProvider
{
	// The single instance
	public static volatile MelmetroAppStateProvider instance;
	// The private lock used to ensure only a single instance is created
	public static final Object INSTANCE_LOCK = new Object();

	/**
	 * A skip-list set sorts its elements, so each listener added must be Comparable or adding it
	 * throws ClassCastException.
	 */
	public final ConcurrentSkipListSet<AppStateListener> listeners;
	public final INotificationObserver notificationObserver;

	// Members initialized when instance is created
	public final AppActivityManager appActivityManager;

	/**
	 * Get the single instance of this class
	 *
	 * @return the {@link MelmetroAppStateProvider} instance, it will never be <code>null</code>
	 */
	public static MelmetroAppStateProvider getInstance() {
		MelmetroAppStateProvider localInstance = instance;
		if (localInstance == null) {
			// Fails fast rather than creating a provider lazily, because creation needs the
			// manager and notification center.
			throw new IllegalStateException("initialize() must be called before getInstance()");
		}
		return localInstance;
	}

	/**
	 * Create the single instance of this class
	 *
	 * @param appActivityManager the {@link AppActivityManager} to use, must not be <code>null</code>
	 * @param notificationCenter the {@link NotificationCenter} to use, must not be <code>null</code>
	 */
	public static void initialize(AppActivityManager appActivityManager, NotificationCenter notificationCenter) {
		if (appActivityManager == null) {
			throw new IllegalArgumentException("'appActivityManager' can not be null");
		}
		if (notificationCenter == null) {
			throw new IllegalArgumentException("'notificationCenter' can not be null");
		}
		// Double-checked locking on the volatile field makes only the first initialize call create
		// the instance; later calls with other arguments are ignored.
		if (instance == null) {
			synchronized (INSTANCE_LOCK) {
				if (instance == null) {
					instance = new MelmetroAppStateProvider(appActivityManager, notificationCenter);
				}
			}
		}
	}

	public MelmetroAppStateProvider(AppActivityManager appActivityManager, NotificationCenter notificationCenter) {
		this.listeners = new ConcurrentSkipListSet<AppStateListener>();
		this.notificationObserver = new INotificationObserver() {

			@Override
			public void onNotification(String identifier, HashMap<String, Object> args) {
				// Identifiers are compared by reference, so this relies on the notification center
				// passing the same interned string constants.
				if ("AppActivityManagerAppForegroundedEvent" == identifier) {
					for (AppStateListener listener : listeners) {
						listener.onStateChange(AppStateListener.FocusState.FOREGROUND);
					}
				} else if ("AppActivityManagerAppBackgroundedEvent" == identifier) {
					for (AppStateListener listener : listeners) {
						listener.onStateChange(AppStateListener.FocusState.BACKGROUND);
					}
				}
			}
		};

		this.appActivityManager = appActivityManager;
		notificationCenter.addObserver(notificationObserver, "AppActivityManagerAppForegroundedEvent", true);
		notificationCenter.addObserver(notificationObserver, "AppActivityManagerAppBackgroundedEvent", true);
	}

	@Override
	public void addStateListener(AppStateListener appStateListener) {
		listeners.add(appStateListener);
	}

	@Override
	public boolean isAppInForeground() {
		return !appActivityManager.isInBackground();
	}

	@Override
	public void removeStateListener(AppStateListener appStateListener) {
		listeners.remove(appStateListener);
	}

}
