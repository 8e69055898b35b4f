/*
 * Connects a GoogleApiClient to the fused location and geofencing services and keeps location
 * listeners and one geofence list registered across connections. Requests made while disconnected
 * are remembered. Listener parameters go in listenerRequests, and listeners waiting to be dropped
 * go in listeners. One pending geofence operation is recorded in pendingRequestType, with its
 * geofences in pendingGeofences. onConnected replays that geofence operation and re-registers
 * every stored listener, and a session-start notification triggers a reconnect. Listener
 * bookkeeping runs on a single-thread executor. Geofence calls run on the caller's thread and
 * allow only one add or remove in flight at a time.
 */
package com.melmetro.app.location;

import analytics.EventData;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingApi;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationStatusCodes;
import com.melmetro.app.application.CrashlyticsLogger;
import com.melmetro.app.application.EventLogger;
import com.melmetro.app.geofencing.GeofenceBroadcastReceiver;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import com.melmetro.sdk.core.PermissionsUtility;

import app.sdk.SdkHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Wraps Google Play location services for location updates and geofencing.
 */
public class SKLocationManager implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, INotificationObserver {
    public final static String TAG = "SKLocationManager";

	/**
	 * Parameters a listener was registered with, replayed by restoreLocationUpdates on each
	 * connect.
	 */
	public class ListenerRequest {
		public long minTimeMs;
		public float minDistance;
		public int priority;
		public ListenerRequest(long minTimeMs, float minDistance, int priority) {
			this.minTimeMs = minTimeMs;
			this.minDistance = minDistance;
			this.priority = priority;
		}
	}

    /**
     * Holds the manager weakly so a pending result does not keep it alive; if the manager has been
     * collected, the result is dropped.
     */
    public static class RemoveGeofencesCallback implements ResultCallback {
        public WeakReference<SKLocationManager> managerRef;

        public RemoveGeofencesCallback(SKLocationManager skLocMgr) {
            this.managerRef = new WeakReference<>(skLocMgr);
        }

        @Override
        public void onResult(Result result) {
            SKLocationManager skLocMgr = managerRef.get();
            if (skLocMgr != null) {
                skLocMgr.onRemoveGeofencesResult(result);
            }
        }
    };

    public static class AddGeofencesCallback implements ResultCallback {
        public WeakReference<SKLocationManager> managerRef;

        public AddGeofencesCallback(SKLocationManager skLocMgr) {
            this.managerRef = new WeakReference<>(skLocMgr);
        }

        @Override
        public void onResult(Result result) {
            SKLocationManager skLocMgr = managerRef.get();
            if (skLocMgr != null) {
                skLocMgr.onAddGeofencesResult(result);
            }
        }
    };

    public Context context;
    public LocationManager locationManager;
    /**
     * A single worker runs every listener task in submission order, so these tasks never touch
     * listeners or listenerRequests at the same time.
     */
    public final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    /**
     * Listeners whose removal was requested while disconnected; they are unregistered and the list
     * is cleared on the next connect.
     */
    public ArrayList<LocationListener> listeners;
    /**
     * Every active listener with its request; entries remain until removeUpdates, so they are
     * registered again after each reconnect.
     */
    public HashMap<LocationListener, ListenerRequest> listenerRequests;
    public EventLogger logger;
    public AddGeofencesCallback addGeofencesCallback;
    public RemoveGeofencesCallback removeGeofencesCallback;
    /**
     * True from issuing an add or remove until its result callback, or until the call throws;
     * other geofence calls are skipped meanwhile.
     */
    public boolean geofenceOperationInProgress;
    /**
     * Prevents a second connect while one started for geofences is outstanding; cleared by
     * onConnected or onConnectionFailed.
     */
    public boolean connectPending;
    public CONNECTION_REQUEST_TYPE pendingRequestType;
    /**
     * Latest geofence list passed in; a later call replaces it even while an earlier operation is
     * pending, so only the newest list is sent.
     */
    public List<Geofence> pendingGeofences;

    public GoogleApiClient googleApiClient;
    public FusedLocationProviderApi fusedLocationApi;
    public GeofencingApi geofencingApi;

    public enum CONNECTION_REQUEST_TYPE {ADD_GEOFENCES, RESET_GEOFENCES};

    // We keep track of each listener for a given client and the parameters
    // they requested that we used to register it so they can be updated
    // as appropriate
    public SKLocationManager(Context context, LocationManager locationManager,
          NotificationCenter notifCenter, EventLogger logger) {
    	// Keeps the application context so the manager does not hold on to an activity.
    	this.context = context.getApplicationContext();
    	this.geofenceOperationInProgress = false;
    	GoogleApiClient client = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    	this.googleApiClient = client;
        this.fusedLocationApi = LocationServices.FusedLocationApi;
        this.geofencingApi = LocationServices.GeofencingApi;
        this.initialize(locationManager, notifCenter, logger);
    }

    /**
     * Takes a prebuilt client and APIs; no logger is given, so reportIllegalState and
     * reportSecurityError only write the tagged log.
     */
    public SKLocationManager(GoogleApiClient googleApiClient, LocationManager locationManager,
                             NotificationCenter notifCenter, FusedLocationProviderApi fusedLocationApi,
                             GeofencingApi geofencingApi) {
        this.googleApiClient = googleApiClient;
        this.googleApiClient.registerConnectionCallbacks(this);
        this.googleApiClient.registerConnectionFailedListener(this);
        this.fusedLocationApi = fusedLocationApi;
        this.geofencingApi = geofencingApi;
        this.geofenceOperationInProgress = false;
        this.connectPending = false;
        this.initialize(locationManager, notifCenter, null);
    }

    /**
     * Must run after googleApiClient is set because it starts the connection; the callbacks
     * created here hold this manager weakly.
     */
    public final void initialize(LocationManager locationManager, NotificationCenter notifCenter, EventLogger logger) {
        this.locationManager = locationManager;
        this.logger = logger;
        listenerRequests = new HashMap<>();
        listeners = new ArrayList<>();
        addGeofencesCallback = new AddGeofencesCallback(this);
        removeGeofencesCallback = new RemoveGeofencesCallback(this);
        notifCenter.addSyncObserver(this, "AppActivityManagerSessionStartEvent");
        googleApiClient.connect();
    }

    @Override
    public void onNotification(String notificationId, HashMap<String, Object> args) {
        // Reconnects only when the client is not connected; a successful connect then restores the
        // listeners through onConnected.
        if (notificationId.equals("AppActivityManagerSessionStartEvent")) {
            // Reconnect when a new app session starts
            if (!googleApiClient.isConnected()) {
                googleApiClient.connect();
            }
        }
    }

    /**
     * Without location permission the request is dropped and pendingGeofences is left as it was.
     */
    public final void addGeofences(List<Geofence> geofenceList) {
        if (! PermissionsUtility.hasLocationPermission(context)) {
            return;
        }

        this.pendingGeofences = geofenceList;
        if (googleApiClient.isConnected()) {
            addGeofencesNow();
        }
        else if (! connectPending) {
            connectPending = true;
            pendingRequestType = CONNECTION_REQUEST_TYPE.ADD_GEOFENCES;
            googleApiClient.connect();
        }
    }

    /**
     * Removes every geofence registered through this manager's pending intent, and
     * onRemoveGeofencesResult then adds the new list, replacing the old set.
     */
    public void connectAndResetGeofences(List<Geofence> geofenceList) {
        if (! PermissionsUtility.hasLocationPermission(context)) {
            return;
        }

        this.pendingGeofences = geofenceList;
        if (googleApiClient.isConnected()) {
            removeGeofencesNow();
        }
        else if (! connectPending) {
            connectPending = true;
            pendingRequestType = CONNECTION_REQUEST_TYPE.RESET_GEOFENCES;
            googleApiClient.connect();
        }
    }

    public final void removeGeofencesNow() {
        // A remove requested during another geofence operation is skipped, not queued.
        if (! geofenceOperationInProgress) {
            try {
                geofenceOperationInProgress = true;
                PendingIntent intent = createGeofencePendingIntent();
                geofencingApi.removeGeofences(googleApiClient, intent).setResultCallback(removeGeofencesCallback);
            }
            catch (IllegalStateException e) {
                geofenceOperationInProgress = false;
                reportIllegalState();
            }
        }
    }

    public void onRemoveGeofencesResult(Result result) {
        geofenceOperationInProgress = false;
        // The new list is added only after a successful removal and only if it is non-empty, so an
        // empty list just clears all geofences; the flag was cleared above, so this add is not
        // blocked.
        if (result.getStatus().getStatusCode() == LocationStatusCodes.SUCCESS) {
            if (pendingGeofences != null && pendingGeofences.size() > 0) {
                addGeofences(pendingGeofences);
            }
        }
    }

    public void onAddGeofencesResult(Result result) {
        // The add outcome is not checked; the flag is cleared either way so later calls can run.
        geofenceOperationInProgress = false;
    }

    public final void addGeofencesNow() {
        if (! geofenceOperationInProgress) {
            try {
                geofenceOperationInProgress = true;
                GeofencingRequest request = createGeofencingRequest();
                PendingIntent intent = createGeofencePendingIntent();
                geofencingApi.addGeofences(googleApiClient, request, intent).setResultCallback(addGeofencesCallback);
            } catch (IllegalStateException e) {
                geofenceOperationInProgress = false;
                reportIllegalState();
            }
        }
    }

    public final PendingIntent createGeofencePendingIntent() {
        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        return pendingIntent;
    }

    public final GeofencingRequest createGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // INITIAL_TRIGGER_ENTER fires an enter event at once for fences the device is already
        // inside.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        // Reads pendingGeofences, so that field must be set before this is built.
        builder.addGeofences(pendingGeofences);
        return builder.build();
    }

    public Location getLastKnownLocation() {
        // Comes from the SDK client's location manager, not from the fused API this class connects
        // to.
        return SdkHolder.getClient().getLocationManager().getCurrentLocation();
    }

	public void removeUpdates(LocationListener listener) {
		final LocationListener theListener = listener;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Removed from the map first so the next restore does not register it again.
				listenerRequests.remove(theListener);
				if (googleApiClient.isConnected()) {
                    try {
                        fusedLocationApi.removeLocationUpdates(googleApiClient, theListener);
                    } catch (IllegalStateException e) {
                        reportIllegalState();
                    }
				}
				else {
					// Kept so restoreLocationUpdates can unregister it on the next connect.
					listeners.add(theListener);
				}
			}
		});
	}

    public boolean isProviderEnabled(String provider) {
        return this.locationManager.isProviderEnabled(provider);
    }

	public void requestLocationUpdates(final long minTime, final float minDistance, final int priority, final LocationListener listener) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Remember the request so it can be restored each time onConnected is called.
				listenerRequests.put(listener, new ListenerRequest(minTime, minDistance, priority));
				// When disconnected nothing is registered now; onConnected registers it later
				// through restoreLocationUpdates.
				if (googleApiClient.isConnected()) {
					startLocationUpdates(minTime, minDistance, priority, listener);
				}
			}
		});
	}

	public ArrayList<LocationListener> getListeners() {
		return listeners;
	}

	public HashMap<LocationListener, ListenerRequest> getRequestMap() {
		return listenerRequests;
	}
	
    /**
     * Queues a new task, so when it is called from another executor task it runs only after that
     * task ends.
     */
    public final void startLocationUpdates(final long minTime, final float minDistance, final int priority, final LocationListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LocationRequest locationRequest = LocationRequest.create();
                    locationRequest.setInterval(minTime);
                    // Asks for updates every minTime ms, never faster than once a second, and only
                    // after moving minDistance metres; callbacks run on the main looper.
                    locationRequest.setFastestInterval(1000);
                    locationRequest.setSmallestDisplacement(minDistance);
                    locationRequest.setPriority(priority);
                    fusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, listener, Looper.getMainLooper());
                } catch (IllegalStateException e) {
                    reportIllegalState();
                } catch (SecurityException e) {
                    // Raised when the app lacks location permission.
                    reportSecurityError();
                }
            }
        });
    }

    public final void restoreLocationUpdates() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (! googleApiClient.isConnected()) {
                    return;
                }

                // Listeners removed while disconnected are unregistered first, so they stop
                // receiving updates.
                for (LocationListener listener : listeners) {
                    fusedLocationApi.removeLocationUpdates(googleApiClient, listener);
                }
                listeners.clear();

                // Every stored request is registered again on each connect, each as its own queued
                // task.
                for (LocationListener listener : listenerRequests.keySet()) {
                    ListenerRequest listenerRequest = listenerRequests.get(listener);
                    startLocationUpdates(listenerRequest.minTimeMs, listenerRequest.minDistance, listenerRequest.priority, listener);
                }
            }
        });
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // A pending geofence request is sent on that connect; location updates are restored on
        // every connect.
        if (pendingRequestType != null) {
            switch (pendingRequestType) {
                case ADD_GEOFENCES:
                    addGeofencesNow();
                    break;
                case RESET_GEOFENCES:
                    removeGeofencesNow();
                    break;
            }
        }
        // Runs even when no geofence request was pending.
        restoreLocationUpdates();

        // Cleared after dispatch so a later connect does not repeat the geofence operation.
        pendingRequestType = null;
        connectPending = false;
    }

    /**
     * Nothing happens on suspension; the session-start notification or the next geofence call
     * reconnects.
     */
    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Clearing both lets the next geofence call try to connect again; the pending list itself
        // is kept.
        pendingRequestType = null;
        connectPending = false;
    }

    /**
     * Sends an event to the EventLogger when there is one and always writes a tagged
     * CrashlyticsLogger entry.
     */
    public final void reportIllegalState() {
        if (logger != null) {
            EventData eventData = new EventData(291000);
            logger.log(eventData.values);
        }
        CrashlyticsLogger.logTagged(TAG, "Location Manager Illegal State Exception!");
    }
    public final void reportSecurityError() {
        if (logger != null) {
            EventData eventData = new EventData(291002);
            logger.log(eventData.values);
        }
        CrashlyticsLogger.logTagged(TAG, "Location Manager Security Exception!");
    }
}
