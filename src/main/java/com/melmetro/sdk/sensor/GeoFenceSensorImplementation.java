/*
 * Keeps one process-wide geofence sensor that tracks fences by their toString id, holds reading
 * listeners for each fence, and passes fences to GeoFenceRegistrationManager for platform
 * registration only while enabled. initialize() must run before getInstance(), and the constructor
 * seeds the id map from fences the registration manager already knows. start() checks
 * fine-location permission, sets enabled and registers every fence in the id map; stop()
 * unregisters them all and clears enabled. Transition events arrive through
 * notifyListenersOfGeoZone, which resolves the id, calls that fence's listeners and records a
 * chained GeoFenceReading for the reading listener, while errors fan out to status listeners.
 * ListenerManager is the synchronized store behind both lookups.
 */
package com.melmetro.sdk.sensor;

import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.Geofence;
import com.melmetro.logging.Area;
import com.melmetro.logging.LoggerManager;
import com.melmetro.sdk.core.ConfigurationProvider;
import com.melmetro.sdk.core.PermissionsUtility;
import com.melmetro.sdk.presence.AppStateProvider;
import com.melmetro.sdk.utils.GeofenceCacheUtils;

import androidx.annotation.VisibleForTesting;


import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Also serves as a Play services result callback; onResult turns any non-success status into a
 * sensor error.
 */
public class GeoFenceSensorImplementation implements SensorImplementation,
		ResultCallback<com.google.android.gms.common.api.Status> {
	private static final String TAG = "GeoFenceSensorImplementation";
	private static volatile GeoFenceSensorImplementation Instance = null;
	private static final Object InstanceLock = new Object();
	private final Context context;
	/**
	 * Two minutes: a DWELL transition fires only after the device has stayed inside a fence for
	 * this long following ENTER.
	 */
	private static final int LOITERING_DELAY_MS = 120000;
	private volatile ReadingListener readingListener = null;
	private volatile boolean enabled;
	private volatile StatusListener statusListener = null;
	private volatile GeoFenceReading lastReading = null;
	/**
	 * Receive errors with this sensor as the source; the single statusListener field is notified
	 * separately with a null source.
	 */
	private Set<SensorStatusListener> sensorListeners;

	/**
	 * Holds both the id-to-fence map used to resolve incoming events and the fence-to-listeners
	 * map.
	 */
	@VisibleForTesting ListenerManager listenerManager;

	private GeoFenceSensorImplementation(Context context, final AppStateProvider appStateProvider,
			ConfigurationProvider configurationProvider) {
		this.context = context.getApplicationContext();
		this.sensorListeners = new HashSet<SensorStatusListener>();
		listenerManager = new ListenerManager();
		GeoFenceRegistrationManager.initialize(context.getApplicationContext(), appStateProvider,
				configurationProvider);
		// Only fills the id map, so that events for fences the registration manager already holds
		// can be resolved; no listeners are attached here.
		GeoFenceRegistrationManager.getInstance().getRegisteredGeoFences(new GeofenceCacheUtils.GeofenceListener() {
			@Override
			public void onGeofenceLoaded(@androidx.annotation.Nullable List<GeoFence> currentlyRegisteredGeoFences) {
				for (GeoFence geoFence : currentlyRegisteredGeoFences) {
					listenerManager.registerGeoFence(geoFence);
				}
			}
		});
	}

	/**
	 * The request id is the fence's toString, the same key ListenerManager uses, so a triggered
	 * request id maps back to this GeoFence.
	 */
	private Geofence createGeofence(GeoFence geoFence) {
		return new Geofence.Builder().setRequestId(geoFence.toString())
				// Set the circular region of this geofence.
				.setCircularRegion(geoFence.getLatitude(), geoFence.getLongitude(), geoFence.getRadius())

				// Set the transition types of interest. Alerts are only
				// generated for these transitions.
				.setTransitionTypes(
						Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT
								| Geofence.GEOFENCE_TRANSITION_DWELL).setLoiteringDelay(LOITERING_DELAY_MS)

				// The geofence never expires.
				.setExpirationDuration(Geofence.NEVER_EXPIRE)

				// Create the geofence.
				.build();
	}

	@androidx.annotation.Nullable
	public static GeoFenceSensorImplementation getInstance() {
		// Throws instead of returning null when initialize() has not run; GeoFencingIntentService
		// catches this case.
		if (null == Instance) {
			throw new IllegalStateException("initialize() must be called before getInstance()");
		}
		return Instance;
	}

	public static void initialize(Context context, AppStateProvider appStateProvider,
			ConfigurationProvider configurationProvider) {
		// Double-checked locking on the volatile field; later calls with other arguments leave the
		// first instance in place.
		if (null == Instance) {
			synchronized (InstanceLock) {
				if (null == Instance) {
					Instance = new GeoFenceSensorImplementation(context, appStateProvider, configurationProvider);
				}
			}
		}
	}

	public void addGeoFence(final GeoFence geoFence) {
		LoggerManager.getInstance().getHelper()
				.debug(Area.PRESENCE.getValue(), "GeoFenceSensorImplementation.addGeoFence() [%1$s]", geoFence);
		// Duplicates are detected by toString id, so two fences with the same string form count as
		// one.
		if (listenerManager.isGeoFenceRegistered(geoFence.toString())) {
			LoggerManager.getInstance().getHelper()
					.debug(Area.PRESENCE.getValue(),
							"GeoFenceSensorImplementation.addGeoFence() GeoFence already registered [%1$s]", geoFence);
			return;
		}
		listenerManager.registerGeoFence(geoFence);
		// While stopped the fence is only recorded; start() registers it with the platform later.
		if (enabled) {
            GeoFenceRegistrationManager.getInstance().registerGeoFence(geoFence);
		}
	}

	public void addGeoFenceReadingListener(GeoFence geoFence, GeoReadingListener listener) {
		LoggerManager.getInstance().getHelper()
				.debug(Area.PRESENCE.getValue(), "GeoFenceSensorImplementation.addGeoFenceReadingListener() [%1$s]",
						geoFence);
		// The listener is attached before the duplicate check in addGeoFence, so it is kept even
		// when the fence was already registered.
		listenerManager.addListener(geoFence, listener);
		addGeoFence(geoFence);
	}

	@Override
	public void addStatusListener(@NonNull SensorStatusListener sensorStatusListener) {
		sensorListeners.add(sensorStatusListener);
	}

	@Override
	public Reading getLastReading() {
		return lastReading;
	}

	public void notifyListenersOfError(SensorStatusError sensorStatusError) {
		// Errors are swallowed while stopped, except the permission error raised in start() before
		// enabled is set.
		if (!enabled && sensorStatusError != SensorStatusError.PERMISSION_DENIED_FINE_LOCATION) return;
		for (SensorStatusListener listener : sensorListeners) {
			try {
				listener.onErrorReceived(this, sensorStatusError);
			} catch (Throwable t) {
				LoggerManager.getInstance().getHelper()
						.error(Area.PRESENCE.getValue(), t,
								"GeoFenceSensorImplementation.notifyListenersOfGeoZone() Error in callback");
			}
		}
		if (null != statusListener) {
			try {
				statusListener.onErrorReceived(null, sensorStatusError);
			} catch (Throwable t) {
				LoggerManager.getInstance().getHelper()
						.error(Area.PRESENCE.getValue(), t,
								"GeoFenceSensorImplementation.notifyListenersOfGeoZone() Error in callback");
			}
		}
	}

	public void notifyListenersOfGeoZone(String geofenceId, int transitionType, Location location) {
		// Events that arrive while stopped are dropped before any lookup or logging.
		if (!enabled) return;
		GeoFence geofence = listenerManager.getGeoFence(geofenceId);
		LoggerManager.getInstance().getHelper()
				.debug(Area.PRESENCE.getValue(), "GeoFenceSensorImplementation.notifyListenersOfGeoZone() [geozoneId:%1$s transitionType:%2$d]",
						geofenceId, transitionType);
		if (geofence == null) {
			LoggerManager.getInstance().getHelper()
					.debug(Area.PRESENCE.getValue(), "GeoFenceSensorImplementation.notifyListenersOfGeoZone() Geofence null, listener not registered");
			// An id with no recorded fence is unregistered from the platform so it stops producing
			// events.
			GeoFenceRegistrationManager.getInstance().unregisterGeoFence(geofenceId);
			return;
		}
		if (listenerManager.getListeners(geofence).isEmpty()) {
			LoggerManager.getInstance().getHelper()
					.debug(Area.PRESENCE.getValue(), "GeoFenceSensorImplementation.notifyListenersOfGeoZone() No listeners for geofence [%1$s]", geofence);
		}
		for (GeoReadingListener listeners : listenerManager.getListeners(geofence)) {
			try {
				listeners.onReadingChanged(this, geofence, location, transitionType);
			} catch (Throwable t) {
				LoggerManager.getInstance().getHelper()
						.error(Area.PRESENCE.getValue(), t,
								"GeoFenceSensorImplementation.notifyListenersOfGeoZone() Error in callback [%1$s]",
								geofence);
			}
		}
		// The new reading links to the previous one; a transition code other than 1, 2 or 4 throws
		// here, after the fence listeners have already been called.
		GeoFenceReading reading = lastReading = new GeoFenceReading(lastReading, geofence, GeoFenceTransitionType
				.getTransitionTypeFromNumericValue(transitionType), location);
		if (null != readingListener) {
			try {
				readingListener.onRead(null, reading);
			} catch (Throwable t) {
				LoggerManager.getInstance().getHelper()
						.error(Area.PRESENCE.getValue(), t,
								"GeoFenceSensorImplementation.notifyListenersOfGeoZone() Error in callback");
			}
		}
	}

	public void removeGeoFence(final GeoFence geoFence) {
		// Removes the fence only from the id map; its entry in the listener map stays.
		listenerManager.unregisterGeoFence(geoFence);
		if (enabled) {
			GeoFenceRegistrationManager.getInstance().unregisterGeoFence(geoFence);
		}
	}

	public void removeGeoFenceReadingListener(@NonNull GeoFence geoFence, GeoReadingListener listener) {
		listenerManager.removeListener(geoFence, listener);
		// The fence is dropped once its last listener is gone, which also unregisters it from the
		// platform when enabled.
		if (listenerManager.getListeners(geoFence).isEmpty()) {
			removeGeoFence(geoFence);
		}
	}

	@Override
	public void removeStatusListener(@NonNull SensorStatusListener sensorStatusListener) {
		sensorListeners.remove(sensorStatusListener);
	}

	@Override
	public void setReadingListener(ReadingListener listener) {
		this.readingListener = listener;
	}

	@Override
	public void setStatusListener(StatusListener statusListener) {
		this.statusListener = statusListener;
		// The same listener is also handed to the registration manager, so its errors reach it
		// directly.
		GeoFenceRegistrationManager.getInstance().setStatusListener(statusListener);
	}

	@Override
	public boolean start() {
		// Checked on every call, even when already enabled; the error is delivered despite enabled
		// being false because notifyListenersOfError exempts this code.
		if (!PermissionsUtility.hasFineLocation(context)) {
			notifyListenersOfError(SensorStatusError.PERMISSION_DENIED_FINE_LOCATION);
			return false;
		}
		if (!enabled) {
			enabled = true;
			List<GeoFence> fences;
			// Locks the same monitor as ListenerManager's synchronized methods, copies the fences,
			// then registers them outside the lock.
			synchronized (listenerManager) {
				fences = new ArrayList<>(listenerManager.registeredGeofences.values());
			}
			for (GeoFence fence : fences) {
				GeoFenceRegistrationManager.getInstance().registerGeoFence(fence);
			}
		}
		return true;
	}

	@Override
	public void stop() {
		// Every fence is unregistered from the platform, but the id map is kept so the next
		// start() registers the same fences again.
		GeoFenceRegistrationManager.getInstance().unregisterGeoFences();
		enabled = false;

	}

	@Override
	public void onResult(@NonNull com.google.android.gms.common.api.Status status) {
		LoggerManager.getInstance().getHelper()
				.debug(Area.PRESENCE.getValue(), "GeoFenceSensorImplementation.onResult() [%1$s]", status);
		if (!status.isSuccess()) {
			notifyListenersOfError(SensorStatusError.geoSensorError(status.getStatusCode()));
		}
	}

	/**
	 * The two maps use different keys: listenersMap relies on GeoFence equals and hashCode, while
	 * registeredGeofences uses toString ids.
	 */
	public static class ListenerManager implements Serializable {
		private final Map<GeoFence, Set<GeoReadingListener>> listenersMap;
		private final Map<String, GeoFence> registeredGeofences;

		public ListenerManager() {
			this.listenersMap = new HashMap<>();
			registeredGeofences = new HashMap<>();
		}

		public synchronized void addListener(GeoFence geoFence, GeoReadingListener listener) {
			getListeners(geoFence).add(listener);
		}

		@androidx.annotation.Nullable
		public synchronized GeoFence getGeoFence(String geoFenceId) {
			return registeredGeofences.get(geoFenceId);
		}

		@NonNull
		public synchronized Collection<GeoFence> getGeoFences() {
			// A view of the fences that have listener entries, not of the registered ids; it reads
			// the live map after the lock is released.
			return Collections.unmodifiableSet(listenersMap.keySet());
		}

		@NonNull
		public synchronized Collection<GeoReadingListener> getListeners(GeoFence geoFence) {
			Set<GeoReadingListener> listeners = listenersMap.get(geoFence);
			if (null == listeners) {
				listeners = new HashSet<>();
				listenersMap.put(geoFence, listeners);
			}
			return listeners;
		}

		public synchronized boolean isGeoFenceRegistered(String geoFenceID) {
			return registeredGeofences.containsKey(geoFenceID);
		}

		public synchronized void registerGeoFence(GeoFence geoFence) {
			registeredGeofences.put(geoFence.toString(), geoFence);
		}

		public synchronized void removeListener(GeoFence geoFence, GeoReadingListener listener) {
			Set<GeoReadingListener> listeners = listenersMap.get(geoFence);
			if (null == listeners) return;
			listeners.remove(listener);
		}

		public synchronized void unregisterGeoFence(GeoFence geoFence) {
			registeredGeofences.remove(geoFence.toString());
		}
	}
}
