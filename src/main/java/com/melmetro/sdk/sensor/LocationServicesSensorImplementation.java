/*
 * Wraps the fused location provider from Google Play Services as a process-wide sensor, created
 * once by initialize() and fetched with getInstance(). The constructor builds a GoogleApiClient
 * that reports to this object and starts connecting; when the connection succeeds, onConnected
 * caches the last known location and, if start() was called during connecting, begins streaming
 * updates. start() and stop() register one-shot connection callbacks that add or remove an
 * UpdateReadingLocationListener. Each fix is chained onto lastReading and delivered to the reading
 * listener on a single background thread. Most entry points first check location permission and
 * report PERMISSION_DENIED_LOCATION to the status listener when both coarse and fine are missing.
 */
package com.melmetro.sdk.sensor;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.melmetro.logging.Area;
import com.melmetro.logging.LoggerManager;
import com.melmetro.sdk.core.ConfigurationProvider;
import com.melmetro.sdk.core.PermissionsUtility;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * SensorImplementation for location updates via Google Play Services
 */
class LocationServicesSensorImplementation
		implements
			SensorImplementation,
			ConnectionCallbacks,OnConnectionFailedListener {
	/**
	 * Single shared instance, set only inside initialize() under InstanceLock; volatile so the
	 * unlocked null checks see a fully built object.
	 */
	private static volatile LocationServicesSensorImplementation Instance = null;
	private static final Object InstanceLock = new Object();
	
	/**
	 * One worker thread, so reading callbacks run one at a time and in the order fixes arrive.
	 */
	private final Executor callbacksExecutor = Executors.newSingleThreadExecutor();
	private final Context context;
	private StatusListener statusListener = null;
	private ReadingListener readingListener = null;
	/**
	 * Head of the reading chain; each new fix wraps the previous head, so history grows backward
	 * from here.
	 */
	private volatile LocationServicesReading lastReading = null;
	private final GoogleApiClient googleApiClient;
	
	private final Object locationListenerLock = new Object();
	/**
	 * Non-null while updates are requested; startListening and stopListening both test it under
	 * locationListenerLock, so only one listener is ever registered.
	 */
	private volatile UpdateReadingLocationListener locationListener = null;
	
	private final ConfigurationProvider configurationProvider;
	private LocationRequest locationRequest;

	/**
	 * Set by start() when the client is still connecting, so onConnected can begin listening once
	 * the connection is up.
	 */
	private volatile boolean shouldListenAfterConnect = false;
	
	/**
	 * Keeps the application context, so the singleton does not hold on to an Activity.
	 */
	private LocationServicesSensorImplementation(Context context, ConfigurationProvider configurationProvider) {
		this.context = context.getApplicationContext();
		this.googleApiClient = GoogleApiClientProvider.createGoogleApiClient(this.context, LocationServices.API, this, this);
		this.configurationProvider = configurationProvider;
		
		this.locationRequest = new LocationRequest();
		locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		// Fastest interval is 1000 * 60 = 60,000 ms (one minute).
		locationRequest.setFastestInterval(1000 * 60);
		// Normal interval is 1000 * 60 * 10 = 600,000 ms (ten minutes).
		locationRequest.setInterval(1000 * 60 * 10);
		// Connecting here makes onConnected fetch the last known location even before start() is
		// called.
		ensureGoogleApiClientConnected();
	}
	
	private void ensureGoogleApiClientConnected() {
		// Calling connect() only when the client is neither connected nor connecting avoids
		// restarting a connection attempt that is already under way.
		if(!googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
			googleApiClient.connect();
		}
	}

	/**
	 * Throws until initialize() has run at least once.
	 */
	public static LocationServicesSensorImplementation getInstance() {
		if(LocationServicesSensorImplementation.Instance == null)
			throw new IllegalStateException("initialize() must be called before getInstance()");
		return LocationServicesSensorImplementation.Instance;
	}


	private boolean handleLocationPermissionsCheck(Context context) {
		// Passes if either coarse or fine location is granted; only when both are missing is the
		// error reported and false returned.
		if(!PermissionsUtility.hasCoarseLocation(context) && !PermissionsUtility.hasFineLocation(context)){
			StatusListener statusListener = this.statusListener;
			if(statusListener!=null) {
				statusListener.onErrorReceived(null, SensorStatusError.PERMISSION_DENIED_LOCATION);
			}
			return false;

		}
		return true;
	}

	public static void initialize(Context context, ConfigurationProvider configurationProvider) {
		if(context == null)
			throw new IllegalArgumentException("'context' can not be null");
		// Double-checked locking: only the first call builds the instance, and later calls ignore
		// their context and provider.
		if(LocationServicesSensorImplementation.Instance == null) {
			synchronized(LocationServicesSensorImplementation.InstanceLock) {
				if(LocationServicesSensorImplementation.Instance == null) {

					LocationServicesSensorImplementation.Instance = new LocationServicesSensorImplementation(context, configurationProvider);
				}
			}
		}
	}
	
	/**
	 * Starts to receive updates.
	 */
	private void startListening(final LocationRequest config) {
		// Missing permission returns quietly here; the check itself has already notified the
		// status listener.
		if(!handleLocationPermissionsCheck(context)) {
			return;
		}

		if(this.locationListener == null) {
			synchronized(this.locationListenerLock) {
				if(this.locationListener == null) {
					this.locationListener = new UpdateReadingLocationListener();
		
					// The request is made from a connection callback, so it runs only once the
					// client reports connected.
					googleApiClient.registerConnectionCallbacks(new ConnectionCallbacks() {
		
						@Override
						public void onConnected(Bundle connectionHint) {
							// Unregistering first makes this callback fire once for this
							// registration, not again on later reconnects.
							googleApiClient.unregisterConnectionCallbacks(this);
							// Permission is checked again because it may have been revoked between
							// the start call and the connection.
							if(!handleLocationPermissionsCheck(context)) {
								return;
							}
							// Copied to a local because stopListening may null the field before
							// this callback runs.
							LocationListener listenerCopy = locationListener;
							if(listenerCopy != null) {
								LocationServices.FusedLocationApi.requestLocationUpdates(
										googleApiClient, config, listenerCopy);
								LoggerManager.getInstance()
										.getHelper()
										.info(Area.PRESENCE.getValue(),
												"LocationServicesSensorImplementation: started listening");
							}
						}
		
						@Override
						public void onConnectionSuspended(int i) {
							// Do nothing
						}
					});
					googleApiClient.connect();
				}
			}
		}
	}
	
	/**
	 * Stops the receiving of updates.
	 */
	private void stopListening() {
		if(!handleLocationPermissionsCheck(context)) {
			return;
		}
		if(this.locationListener != null) {
			synchronized(this.locationListenerLock) {
				if(this.locationListener != null) {
					// The current listener is captured here because the field is cleared at the
					// end of this block, before the removal callback runs.
					final LocationListener locListener = this.locationListener;
					googleApiClient.registerConnectionCallbacks(new ConnectionCallbacks() {
		
						@Override
						public void onConnected(Bundle connectionHint) {
							googleApiClient.unregisterConnectionCallbacks(this);
							LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locListener);
							LoggerManager
									.getInstance()
									.getHelper()
									.info(Area.PRESENCE.getValue(),
											"LocationServicesSensorImplementation: stopped listening");
						}
		
						@Override
						public void onConnectionSuspended(int i) {
							// Do nothing
						}
					});
					googleApiClient.connect();
		
					// Clearing the field right away lets a later startListening, such as the one
					// in setLocationRequest, create and register a fresh listener.
					this.locationListener = null;
				}
			}
		}
	}
	
	@Override
	public void addStatusListener(SensorStatusListener listener) {
		// This class has only one possible status listener at a time
	}

	@Override
	public Reading getLastReading() {
		// Reports a missing location permission to the status listener
		handleLocationPermissionsCheck(context);
		// A single read of the volatile field, so the null check and the wrap both see the same
		// reading.
		LocationServicesReading lastReading = this.lastReading;
		if( lastReading == null )
        	return null;
		// Callers receive a new LocationServicesReading built from the cached reading and the
		// configuration provider, not the cached object itself.
		return new LocationServicesReading(lastReading, this.configurationProvider);
	}
	
	/**
	 * One-off update to the location without saving it to the cache
	 */
	public void initiateLocationUpdate() {
		LoggerManager.getInstance().getHelper().info(Area.PRESENCE.getValue(), "Location update initiated.");
		
		// Removes itself after the first failure; a successful connection also removes it.
		final OnConnectionFailedListener failedListener = new OnConnectionFailedListener() {
			@Override
			public void onConnectionFailed(final ConnectionResult result) {
				googleApiClient.unregisterConnectionFailedListener(this);
				LoggerManager.getInstance().getHelper().info(Area.PRESENCE.getValue(), "GoogleApiClient failed to connect.");
			}
		};
		googleApiClient.registerConnectionFailedListener(failedListener);
		
		googleApiClient.registerConnectionCallbacks(new ConnectionCallbacks() {
			@Override
			public void onConnected(Bundle connectionHint) {
				LoggerManager.getInstance().getHelper().info(Area.PRESENCE.getValue(), "GoogleApiClient connected.");
				googleApiClient.unregisterConnectionCallbacks(this);
				googleApiClient.unregisterConnectionFailedListener(failedListener);
				
				LocationListener oneShotListener = new LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						// Removing itself on the first fix makes this a single update; the
						// location is neither cached nor passed to the reading listener.
						LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
					}
				};
				if(!handleLocationPermissionsCheck(context)) {
					return;
				}
				LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, oneShotListener);
			}
			
			@Override
			public void onConnectionSuspended(int cause) {
				LoggerManager.getInstance().getHelper().info(Area.PRESENCE.getValue(), "GoogleApiClient temporarily disconnected.");
			}
		});
		
		googleApiClient.connect();
	}

	/**
	 * Fires for the client's connection, including the one begun in the constructor.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		if (!handleLocationPermissionsCheck(context)) {
			return;
		}
		// The last known location arrives asynchronously on the Task's success listener; a null
		// location, where none is known yet, leaves lastReading unchanged.
		LocationServices.getFusedLocationProviderClient(context).getLastLocation()
				.addOnSuccessListener(location -> {
				if(location != null) {
			        this.lastReading = new LocationServicesReading(this.lastReading, location, this.configurationProvider);
					if(readingListener != null) {
			            if( this.lastReading == null )
			            	readingListener.onRead(null, null);
			            else
			            	readingListener.onRead(null, new LocationServicesReading(this.lastReading, this.configurationProvider));
			        }
				}
		});
		// The flag is cleared before startListening runs, so each start() made while connecting
		// triggers at most one deferred start.
		if(this.shouldListenAfterConnect) {
			this.shouldListenAfterConnect = false;
			this.startListening(this.locationRequest);
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Copied to a local so a concurrent setStatusListener(null) cannot cause a null
		// dereference between the check and the call.
		StatusListener statusListener = this.statusListener;
		if(statusListener != null) {
			statusListener.onErrorReceived(null, SensorStatusError.GOOGLE_PLAY_SERVICES_CONNECTION_FAILED);
		}
	}

	@Override
	public void onConnectionSuspended(int i) {
		// Do nothing
	}

	@Override
	public void removeStatusListener(SensorStatusListener listener) {
		// This class has only one possible status listener at a time
	}

	/**
	 * Configures the sensor with location request parameters
	 */
	public void setLocationRequest(LocationRequest locationRequest) {
		if(locationRequest == null)
			throw new IllegalArgumentException("'locationRequest' can not be null");
		// The new request is stored before stop() and start(), so the restart uses it: stop()
		// removes the current listener and clears the field, and start() then registers a new one
		// with this request.
		this.locationRequest = locationRequest;
		this.stop();
		this.start();
	}
	
	@Override
	public void setReadingListener(ReadingListener readingListener) {
		this.readingListener = readingListener;
		// Checking here lets a newly set listener learn at once that location permission is
		// missing.
		handleLocationPermissionsCheck(context);
	}

	@Override
	public void setStatusListener(StatusListener statusListener) {
		this.statusListener = statusListener;
		handleLocationPermissionsCheck(context);
	}

	@Override
	public boolean start() {
		// Starts a connection if none is in progress, so the branches below see either a connected
		// client or one that is connecting.
		ensureGoogleApiClientConnected();

		// Returns true when listening begins now or is deferred until connected, and false when
		// the client is neither connected nor connecting.
		if(this.googleApiClient.isConnected()) {
			this.startListening(this.locationRequest);
			return true;
		}
		else if(this.googleApiClient.isConnecting()) {
			this.shouldListenAfterConnect = true;
			return true;
		}
		else {
			return false;
		}
		
	}
	
	@Override
	public void stop() {
		// Clearing the flag stops a pending connection from starting updates after stop() has been
		// called.
		this.shouldListenAfterConnect = false;
		this.stopListening();
	}
	
	/**
	 * Stores each location update as the last reading and forwards it to the reading listener.
	 */
	public class UpdateReadingLocationListener implements LocationListener {
		/**
		 * Private, so only the enclosing sensor creates the instance that it registers and later
		 * removes.
		 */
		private UpdateReadingLocationListener() {}
		
		@Override
		public void onLocationChanged(Location location) {
			// Each fix becomes the new head of the chain; ReadingBase cuts the links past its
			// history limit.
			lastReading = new LocationServicesReading(lastReading, location, configurationProvider);
	    	if(readingListener != null) {
				callbacksExecutor.execute(new Runnable() {
					@Override
					public void run() {
						try{
							// lastReading is read again on the worker thread, so this may deliver
							// a fix newer than the one that queued the task.
							LocationServicesReading reading = lastReading;
					    	if( reading == null )
					    		readingListener.onRead(null, null);
					    	else
					    		readingListener.onRead(null, new LocationServicesReading(reading, configurationProvider));
						} catch (Exception e) {
							LoggerManager.getInstance()
									.getHelper()
									.error(Area.PRESENCE.getValue(), e,
											"LocationServicesSensorImplementation: ReadingListener.onRead() callback failed");
						}
					}
				});
			}
		}
	}
}
