/*
 * Keeps a set of monitored GeoFences and registers at most ten of them with the Google Play
 * services geofencing API, choosing the ones nearest the device. Registered fences are persisted
 * through GeofenceCacheUtils, and that cached list is what each update compares against. On every
 * location update, updateRegisteredGeoFences works out the wanted set and compares it with the
 * cached set. It then removes stale fences and adds new ones with the OS. Each add or remove is
 * queued as a one-shot GoogleApiClient connection callback followed by connect(). The result
 * callbacks write to or delete from the cache and report failures to the optional StatusListener.
 * initialize() must run once before getInstance(), and the constructor re-submits any persisted
 * fences.
 */
package com.melmetro.sdk.sensor;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingApi;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.melmetro.logging.Area;
import com.melmetro.logging.LoggerManager;
import com.melmetro.sdk.core.ConfigurationProvider;
import com.melmetro.sdk.core.PermissionsUtility;
import com.melmetro.sdk.presence.AppStateProvider;
import com.melmetro.sdk.presence.LocationManager;
import com.melmetro.sdk.presence.LocationUpdateListener;
import com.melmetro.sdk.utils.GeofenceCacheUtils;
import com.melmetro.sdk.utils.GeofenceCacheUtils.GeofenceListener;
import com.melmetro.utilities.GeoUtilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;


/**
 * Manages the registration of {@link GeoFence}s. 
 * The requirement of registering a {@link Geofence} with the OS (provider) is handled here.
 * Note: Registered {@link GeoFence}s are persisted through {@link GeofenceCacheUtils} so GeoFences
 * 		 can be restored on construction.
 */
public class GeoFenceRegistrationManager {
	
	/**
	 * One-shot callback that carries a built request. When the client connects, it hands the
	 * request to the registerGeoFences overload that calls addGeofences, then detaches itself.
	 */
	public class ConnectionCallbacksForGeoFenceRegistration implements GoogleApiClient.ConnectionCallbacks {
		
		final List<GeoFence> geoFencesToRegister;
		
		final GeofencingRequest geofencingRequest;
		final PendingIntent pendingIntent;
		
		private ConnectionCallbacksForGeoFenceRegistration(GeofencingRequest geofencingRequest, PendingIntent pendingIntent, List<GeoFence> geoFencesToRegister) {
			this.geofencingRequest = geofencingRequest;
			this.pendingIntent = pendingIntent;
			this.geoFencesToRegister = geoFencesToRegister;
		}

		@Override
		public void onConnected(Bundle connectionHint) {
			try {
				
				LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue(),
						"GeoFenceRegistrationManager.registerGeoFences() Google API Client connected");
				// This overload checks location permission before calling addGeofences, so without
				// permission nothing is sent and no result callback fires.
				registerGeoFences(geofencingRequest, pendingIntent, geoFencesToRegister);
			} catch (Exception e) {
				handleGenericFailure(e);
			} finally {
				try {
					// Detaching in finally, even after a failure, stops every later connect() from
					// sending this same request again.
					googleApiClient.unregisterConnectionCallbacks(this);
				} catch (Exception e) {
					LoggerManager
							.getInstance()
							.getHelper()
							.error(Area.PRESENCE.getValue(),
									e,
									"GoogleApiClient.unregisterConnectionCallbacks() failed");
				}
			}
		}
		
		@Override
		public void onConnectionSuspended(int cause) {
		}
	}
	
	/**
	 * One-shot callback that removes fences from the OS by request ID when the client connects,
	 * then detaches itself in the same way as the registration callback.
	 */
	public class ConnectionCallbacksForGeoFenceUnregistration implements GoogleApiClient.ConnectionCallbacks {

		final List<String> geoFenceIdsToUnregister;
		
		private ConnectionCallbacksForGeoFenceUnregistration(List<String> geoFenceIdsToUnregister) {
			this.geoFenceIdsToUnregister = geoFenceIdsToUnregister;
		}

		@Override
		public void onConnected(Bundle connectionHint) {
			try {
				// The IDs are GeoFence.toString() values, the same strings createOsGeofence sets
				// as request IDs.
				geofencingApi.removeGeofences(googleApiClient, geoFenceIdsToUnregister).setResultCallback(new ResultCallback<Status>() {
					@Override
					public void onResult(Status status) {
						try {
							// On success the same IDs are also deleted from the cache, so the next
							// update no longer counts them as registered.
							handleRemoveGeofencesResultCallback(status, geoFenceIdsToUnregister);
						} catch (Exception e) {
							handleGenericFailure(e);
						}
					}
				});
			} catch (Exception e) {
				handleGenericFailure(e);
			} finally {
				try {
					googleApiClient.unregisterConnectionCallbacks(this);
				} catch (Exception e) {
					LoggerManager
							.getInstance()
							.getHelper()
							.error(Area.PRESENCE.getValue(),
									e,
									"GoogleApiClient.unregisterConnectionCallbacks() failed");
				}
			}
		}

		@Override
		public void onConnectionSuspended(int cause) {
		}
	}

	/**
	 * This is used to compare {@link GeoFence}s to a {@link Location} based on proximity.
	 */
	public class DistanceComparator implements Comparator<GeoFence> {

		/**
		 * Reference point for ordering. A null location is rejected in the constructor because
		 * every comparison reads it.
		 */
		final private Location location;
		
		public DistanceComparator(Location location) {
			if (location == null) {
				throw new IllegalArgumentException("'location' can not be null");
			}
			
			this.location = location;
		}
		
		/**
		 * Example: lhs is 500 m away with a 200 m radius, giving x = 300. rhs is 100 m away with a
		 * 50 m radius, giving y = 50. The result is positive, so rhs sorts first. A fence that
		 * already contains the location gets a negative value and sorts ahead of all fences
		 * outside.
		 */
		@Override
		public int compare(GeoFence lhs, GeoFence rhs) {

			/*
			 * Subtracting the radius from the distance provides a representation "how far
			 * available" a location is from a specified geo fence (negative, zero or positive).
			 */
			final double x = 
					GeoUtilities.distanceInMeters(
							location.getLatitude(), 
							location.getLongitude(), 
							lhs.getLatitude(), 
							lhs.getLongitude()) - lhs.getRadius();

			final double y = 
					GeoUtilities.distanceInMeters(
							location.getLatitude(), 
							location.getLongitude(), 
							rhs.getLatitude(), 
							rhs.getLongitude()) - rhs.getRadius();
			
			return Double.compare(x, y);
		}
	}
	
	/**
	 * Receives registration and removal failures; the sensor argument is always passed as null.
	 */
	private StatusListener statusListener;

	private static final String REGISTERED_GEOFENCES_CACHE_NAMESPACE = "registered_geofence_cache";
	private static final int REGISTERED_GEOFENCES_CACHE_VERSION = 1;
	private static final int REGISTERED_GEOFENCES_CACHE_LRU_CAP = 20;
	
	/**
	 * Dwell fires after 2 × 60000 = 120000 ms, which is two minutes, inside a fence.
	 */
	private static final int LOITERING_DELAY_IN_MILLISECONDS = 2 * 60000;
	/**
	 * Upper bound on fences sent to the OS at once. With more monitored fences than this, only the
	 * nearest ones are registered.
	 */
	private static final int MAX_REGISTERED_GEOFENCES_ALLOWED = 10;
	
	/**
	 * Guards the second null check in initialize(). Together with the volatile Instance field,
	 * this means only one manager is ever built.
	 */
	private static final Object InstanceLock = new Object();
	
	/**
	 * Stores registered {@link GeoFence} details in order to restore them when the internal 
	 * state of {@link GeoFenceRegistrationManager} has to be restored.
	 */
	private GeofenceCacheUtils geofenceCacheUtils;
	
	private String GEOFENCE_SHARED_PREFERENCE_KEY = "GEOFENCE_SHARED_PREFERENCE_KEY";
	
	private final AppStateProvider appStateProvider;
	private final Context context;
	
	/**
	 * A skip-list set without a comparator orders its elements by their natural ordering, so
	 * GeoFence membership and duplicate checks depend on its compareTo.
	 */
	private final ConcurrentSkipListSet<GeoFence> monitoredGeoFences = new ConcurrentSkipListSet<GeoFence>();
	/**
	 * Serializes changes to the monitored set with the update pass that follows them, so two
	 * updates don't compute diffs from different snapshots at once.
	 */
	private final Object monitoredGeoFencesLock = new Object();
	
	/**
	 * This allows executing work off the main thread.
	 */
	private final Executor workExecutor = Executors.newSingleThreadExecutor();

	private final ConfigurationProvider settings;
	
	private static final int DISK_CACHE_SIZE = 10 * 1024 * 1024;
    private static final String DISK_CACHE_SUBDIR = "registeredGeoFences";

	/*
	 * Re-evaluates which GeoFences are registered with the OS whenever the location changes.
	 */
	private final LocationUpdateListener locationUpdateListener = new LocationUpdateListener() {
		@Override
		public void onLocationUpdated(Location location) {
			// Null locations are ignored because the distance sort needs coordinates.
			if (location != null) {
				synchronized (monitoredGeoFencesLock) {
					updateRegisteredGeoFences(location);
				}
			}
		}
	};
	
	private static volatile GeoFenceRegistrationManager Instance;
	private final GoogleApiClient googleApiClient;
	private final GeofencingApi geofencingApi;
	
	private GeoFenceRegistrationManager(Context context,
			AppStateProvider appStateProvider,
			ConfigurationProvider settings) {
		// Keeps the application context rather than the caller's context, because it is held for
		// the singleton's lifetime and used for PendingIntents and permission checks.
		this.context = context.getApplicationContext();
		this.appStateProvider = appStateProvider;
		this.settings = settings;
		
		googleApiClient = GoogleApiClientProvider.createGoogleApiClient(context, LocationServices.API);
		this.geofencingApi = LocationServices.GeofencingApi;
        
		try {
			geofenceCacheUtils = new GeofenceCacheUtils(context);
		} catch (Exception e) {
			e.fillInStackTrace();
		}
		
		// Restores persisted registrations. They go back into the monitored set and are submitted
		// to the OS again, without the distance cap, before any location is known.
		getRegisteredGeoFencesInternal(new GeofenceListener() {
			
			@Override
			public void onGeofenceLoaded(@androidx.annotation.Nullable List<GeoFence> currentlyRegisteredGeoFences) {
				if (currentlyRegisteredGeoFences.size() > 0) {
					LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue(), "GeoFenceRegistrationManager: registering %1$d persisted geofences", currentlyRegisteredGeoFences.size());
					monitoredGeoFences.addAll(currentlyRegisteredGeoFences);
					
					registerGeoFences(currentlyRegisteredGeoFences);
				}
			}
		});
		
		// From here on, each location update from LocationManager drives
		// updateRegisteredGeoFences.
		LocationManager.initialize(this.context, this.appStateProvider, this.settings);
		LocationManager.getInstance().addLocationUpdateListener(locationUpdateListener);
	}

	/**
	 * The request ID is geoFence.toString(). The string-based unregister, the OS removal and the
	 * cache all match fences by this value. Each fence reports enter, exit and dwell, and it never
	 * expires.
	 */
	private Geofence createOsGeofence(GeoFence geoFence) {
		return new Geofence.Builder()
		.setRequestId(geoFence.toString())
		.setCircularRegion(geoFence.getLatitude(), geoFence.getLongitude(), geoFence.getRadius())
		.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT
				| Geofence.GEOFENCE_TRANSITION_DWELL)
		.setLoiteringDelay(LOITERING_DELAY_IN_MILLISECONDS)
		.setExpirationDuration(Geofence.NEVER_EXPIRE)
		.build();
	}
	
	private File getDiskCacheDir(Context context, String uniqueName) {
        // Uses the external cache directory when external storage is mounted or cannot be removed;
        // otherwise it falls back to the internal cache directory.
        final String cachePath =
                Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable() ? context.getExternalCacheDir().getPath() :
                        context.getCacheDir().getPath();

        return new File(cachePath + File.separator + uniqueName);
    }
	
	public static GeoFenceRegistrationManager getInstance() {
		// Fails fast instead of lazily creating an instance, because construction needs a context
		// and providers that only initialize() receives.
		if (Instance == null) {
			throw new IllegalStateException("initialize() must be called before getInstance()");
		}
		return Instance;
	}
	
	/**
	 * Delivers the cached list of registered fences to the caller's listener. If loading throws
	 * IllegalArgumentException, the whole cache is cleared and the listener is not called for that
	 * request.
	 */
	private void getRegisteredGeoFencesInternal(final GeofenceListener geoFenceListener) {
		try {
			geofenceCacheUtils.getGeofence(new GeofenceListener() {
				
				@Override
				public void onGeofenceLoaded(@androidx.annotation.Nullable List<GeoFence> geofence) {
					// The caller's listener runs before the count is logged, so an exception in it
					// skips the log line.
					geoFenceListener.onGeofenceLoaded(geofence);
					
					List<GeoFence> registeredGeofences = new ArrayList<GeoFence>();
					registeredGeofences.addAll(geofence);
					
					LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue(), "GeoFenceRegistrationManager.getRegisteredGeoFencesInternal() %1$d GeoFences loaded", registeredGeofences.size());
				}
			});
		} catch (IllegalArgumentException e) {
			geofenceCacheUtils.removeAllGeofenceDataList();
		}
	}
	
	/**
	 * On success, each fence is written to the cache on its own, so one fence that fails to cache
	 * is printed and the rest are still stored. On failure, the status code is passed on as a geo
	 * sensor error.
	 */
	private void handleAddGeofencesResultCallback(Status status, List<GeoFence> geoFencesToRegister) throws IOException {
		
		LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue(),
				"GeoFenceRegistrationManager.handleAddGeofencesResultCallback() statusCode:%1$d geoFenceCount:%2$d",
				status.getStatusCode(), geoFencesToRegister.size());
	
		if (status.isSuccess()) {
			
			for (final GeoFence geoFence : geoFencesToRegister) {
				try {
					geofenceCacheUtils.putGeofence(geoFence);
				} catch (Exception e) {
					e.printStackTrace();
				}
				LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue(), "GeoFenceRegistrationManager.handleAddGeofencesResultCallback() now registered for '%1$s'", geoFence);
			}
		} else {
			LoggerManager
					.getInstance()
					.getHelper()
					.error(Area.PRESENCE.getValue(),
							"GeoFenceRegistrationManager.handleAddGeofencesResultCallback() failed [statusCode:%1$d]",
							status.getStatusCode());
			if(statusListener != null) {
				statusListener.onErrorReceived(null, SensorStatusError.geoSensorError(status.getStatusCode()));
			}
		}
	}

	/**
	 * Reports failures that are not tied to a status code as UNKNOWN_FAILURE.
	 */
	private void handleGenericFailure(Exception e) {
		LoggerManager.getInstance().getHelper().error(Area.PRESENCE.getValue(), e, "GeoFenceRegistrationManager.registerGeoFences() failed");
		if(statusListener != null) {
			statusListener.onErrorReceived(null, SensorStatusError.UNKNOWN_FAILURE);
		}
	}
	
	/**
	 * Mirrors the add handler. Cache entries are removed only when the OS confirms the removal, so
	 * after a failed removal the fence still counts as registered on the next update.
	 */
	private void handleRemoveGeofencesResultCallback(Status status, List<String> geoFenceIdsToUnregister) {
		if (status.isSuccess()) {
			
			for (final String geoFenceId : geoFenceIdsToUnregister) {
				geofenceCacheUtils.removeGeofenceById(geoFenceId);
			}
		} else {
			LoggerManager
					.getInstance()
					.getHelper()
					.error(Area.PRESENCE.getValue(),
							"GeoFenceRegistrationManager.unregisterGeoFences() failed [statusCode:%1$d]",
							status.getStatusCode());
			if(statusListener != null) {
				statusListener.onErrorReceived(null, SensorStatusError.geoSensorError(status.getStatusCode()));
			}
		}
	}
	
	public static void initialize(Context context, AppStateProvider appStateProvider, ConfigurationProvider settings) {
		
		// Checks its arguments on every call, even when an instance already exists and the
		// arguments would be ignored.
		if (context == null) {
			throw new IllegalArgumentException("'context' can not be null");
		}
		if (appStateProvider == null) {
			throw new IllegalArgumentException("'appStateProvider' can not be null");
		}
		if (settings == null) {
			throw new IllegalArgumentException("'settings' can not be null");
		}
		
		// Double-checked locking: the lock is taken only on the first call, and later calls return
		// without changing the existing instance.
		if (Instance == null) {
			
			synchronized (InstanceLock) {
				if (Instance == null) {
					Instance = new GeoFenceRegistrationManager(context, appStateProvider, settings);
				}
			}
		}
	}
	
	/**
	 * Sends every given fence in a single GeofencingRequest. The initial trigger includes enter,
	 * dwell and exit, so fences the device is already inside can fire as soon as they are added.
	 */
	private void registerGeoFences(final List<GeoFence> geoFencesToRegister) {
		final GeofencingRequest.Builder builder = new GeofencingRequest.Builder().setInitialTrigger(Geofence.GEOFENCE_TRANSITION_ENTER |
        		Geofence.GEOFENCE_TRANSITION_DWELL | Geofence.GEOFENCE_TRANSITION_EXIT);
		
		for (final GeoFence geoFence : geoFencesToRegister) {
			builder.addGeofence(createOsGeofence(geoFence));
		}
		
		final GeofencingRequest geofencingRequest = builder.build();
		
        final Intent intent = new Intent(context, GeoFencingBroadcastReceiver.class);
        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent for
        // GeoFencingBroadcastReceiver on every registration. FLAG_MUTABLE lets the system attach
        // the geofencing event extras to it.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
        		1,
        		intent,
        		PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        
        // The request is sent from the connection callback, not here; connect() triggers it.
        googleApiClient.registerConnectionCallbacks(new ConnectionCallbacksForGeoFenceRegistration(geofencingRequest, pendingIntent, geoFencesToRegister));
        
        googleApiClient.connect();
	}
	
	/**
	 * Should only be called by one thread.
	 */
	private void updateRegisteredGeoFences(Location location) {
		
		final List<GeoFence> geoFencesToBeRegistered = new ArrayList<>(monitoredGeoFences);
		List<GeoFence> finalGeoFencesToRegister = geoFencesToBeRegistered;
		
		if (geoFencesToBeRegistered.size() > MAX_REGISTERED_GEOFENCES_ALLOWED) {
			
			Collections.sort(geoFencesToBeRegistered, new DistanceComparator(location));
			
			finalGeoFencesToRegister = geoFencesToBeRegistered.subList(0, MAX_REGISTERED_GEOFENCES_ALLOWED);
		}
		
		final List<GeoFence> finalGeoFencesToRegister2 = finalGeoFencesToRegister;
		
		// Compares the cached registered list with the target list. Example: cached {A, B, C} and
		// target {B, C, D} unregister A and register D. Fences in both lists are left alone.
		getRegisteredGeoFencesInternal(new GeofenceListener() {
			
			@Override
			public void onGeofenceLoaded(@androidx.annotation.Nullable List<GeoFence> currentlyRegisteredGeoFences) {
				
				LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue(), "GeoFenceRegistrationManager.updateRegisteredGeoFences() currentlyRegisteredGeoFences: %1$d", currentlyRegisteredGeoFences.size());
				
				// unregister
				final List<String> osUnregistrations = new ArrayList<>();
				
				for (final GeoFence geoFence : currentlyRegisteredGeoFences) {
					// ArrayList.contains uses equals(), while the monitored set uses compareTo, so
					// GeoFence must keep the two consistent for this comparison to work.
					if (!finalGeoFencesToRegister2.contains(geoFence)) {
						osUnregistrations.add(geoFence.toString());
					}
				}
				
				if (osUnregistrations.size() > 0) {
					unregisterGeoFences(osUnregistrations);
				}
				LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue(), "GeoFenceRegistrationManager.updateRegisteredGeoFences() osUnregistrations: %1$d", osUnregistrations.size());

				// register
				final List<GeoFence> osRegistrations = new ArrayList<>();

				for (final GeoFence geoFence : finalGeoFencesToRegister2) {
					if (!currentlyRegisteredGeoFences.contains(geoFence)) {
						osRegistrations.add(geoFence);
					}
				}
				if (osRegistrations.size() > 0) {
					registerGeoFences(osRegistrations);
				}
				LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue(), "GeoFenceRegistrationManager.updateRegisteredGeoFences() osRegistrations: %1$d", osRegistrations.size());
			}
		});
	}
	
	/**
	 * Returns a copy of the monitored {@link GeoFence} list.
	 */
	public List<GeoFence> getMonitoredGeoFences() {
		// A copy, so callers can't change the monitored set.
		return new ArrayList<GeoFence>(monitoredGeoFences);
	}
	
	public void getRegisteredGeoFences(GeofenceListener geofenceListener) {
		getRegisteredGeoFencesInternal(geofenceListener);
	}
	
	/**
	 * Check, lock, then check again: a duplicate fence is ignored without taking the lock. Without
	 * a current location, the fence is only monitored until the next location update runs the
	 * comparison.
	 */
	public void registerGeoFence(GeoFence geoFence) {
		
		if (!monitoredGeoFences.contains(geoFence)) {
			
			synchronized (monitoredGeoFencesLock) {
				if (!monitoredGeoFences.contains(geoFence)) {
					monitoredGeoFences.add(geoFence);
					
					LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue(), "GeoFenceRegistrationManager.registerGeoFence() now monitoring for '%1$s'", geoFence);
					
					final Location location = LocationManager.getInstance().getCurrentLocation();
					
					if (location != null) {
						LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue(), "GeoFenceRegistrationManager.registerGeoFence() updating registered GeoFences");
						updateRegisteredGeoFences(location);
					}
				}
			}
		}
	}
	
	public void setStatusListener(StatusListener listener) {
		this.statusListener = listener;
	}
	
	/**
	 * Remove the corresponding {@link GeoFence} to this id.
	 */
	public void unregisterGeoFence(String geoFenceId) {
		
		// Matches by toString(), the same string used as the OS request ID. Only the first match
		// is removed, and an unknown ID does nothing.
		for (GeoFence geoFence : monitoredGeoFences) {
			if (geoFence.toString().equals(geoFenceId)) {
				unregisterGeoFence(geoFence);
				break;
			}
		}
	}
	
	/**
	 * Unregisters all registered {@link GeoFence}s from the OS and clears the monitored ones.
	 */
	public void unregisterGeoFences() {
		// Removes every cached fence from the OS by its ID and then clears the monitored set. The
		// cache entries are deleted only once the removal result succeeds.
		synchronized (monitoredGeoFencesLock) {
			
			getRegisteredGeoFencesInternal(new GeofenceListener() {
				
				@Override
				public void onGeofenceLoaded(@androidx.annotation.Nullable List<GeoFence> currentlyRegisteredGeoFences) {

					// An empty cache skips the OS call, but the monitored set is still cleared.
					if (currentlyRegisteredGeoFences.size() > 0) {
						final List<String> geoFenceIdsToUnregister = new ArrayList<>();
						for (final GeoFence geoFence : currentlyRegisteredGeoFences) {
							geoFenceIdsToUnregister.add(geoFence.toString());
						}
						
						unregisterGeoFences(geoFenceIdsToUnregister);
					}

					monitoredGeoFences.clear();
				}
			});
		}
	}
	
	private void unregisterGeoFences(List<String> geoFenceIdsToUnregister) {
		
        // As with registration, removal runs when the client connects, through a one-shot
        // callback.
        googleApiClient.registerConnectionCallbacks(new ConnectionCallbacksForGeoFenceUnregistration(geoFenceIdsToUnregister));
        
        googleApiClient.connect();
	}
	
	/**
	 * Same check, lock, check pattern as registerGeoFence. After removal, an update pass removes
	 * the fence from the OS if it was registered, and may promote the next-nearest monitored fence
	 * into the freed slot.
	 */
	public void unregisterGeoFence(GeoFence geoFence) {
		
		if (monitoredGeoFences.contains(geoFence)) {
			
			synchronized (monitoredGeoFencesLock) {
				if (monitoredGeoFences.contains(geoFence)) {
					monitoredGeoFences.remove(geoFence);
					final Location location = LocationManager.getInstance().getCurrentLocation();
					
					if (location != null) {
						updateRegisteredGeoFences(location);
					}
				}
			}
		}
	}
	
	private void registerGeoFences(final GeofencingRequest geofencingRequest, final PendingIntent pendingIntent, final List<GeoFence> geoFencesToRegister) {
		
		LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue(), "GeoFenceRegistrationManager.registerGeoFences() calling geofencingApi.addGeofences()");
		
		// Without location permission, the request is dropped silently: nothing is cached and no
		// error is reported.
		if (!PermissionsUtility.hasLocationPermission(context)) {
			return;
		}
		this.geofencingApi.addGeofences(googleApiClient, geofencingRequest, pendingIntent).setResultCallback(new ResultCallback<Status>() {
			@Override
			public void onResult(final Status status) {

				// The result is handled on a single-thread executor, so cache writes run one at a
				// time and off the result callback's thread.
				workExecutor.execute(new Runnable() {
					@Override
					public void run() {
						try {
							handleAddGeofencesResultCallback(status, geoFencesToRegister);
						} catch (Exception e) {
							handleGenericFailure(e);
						}
					}
				});
			}
		});
	}
}
