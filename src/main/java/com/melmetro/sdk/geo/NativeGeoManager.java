/*
 * Gets one device location and hands it to a caller's consumer. getCurrentLocation checks the
 * fine-location permission, registers connection callbacks on the shared GoogleApiClient that wrap
 * a call to getLocation, then connects. getLocation first tries the fused client's last known
 * location. If that is null, it requests updates through the provider API, delivers the first fix
 * and then arranges removal of that listener. Results arrive asynchronously, after
 * getCurrentLocation has returned.
 */
package com.melmetro.sdk.geo;

import android.Manifest;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.melmetro.app.util.Consumer;
import com.melmetro.app.util.GoogleApiClientOneShotConnectionCallbacks;
import com.melmetro.sdk.core.PermissionsUtility;

import androidx.annotation.RequiresPermission;

import androidx.annotation.MainThread;

public class NativeGeoManager {

    private final Context context;

    private final GoogleApiClient googleApiClient;

    private final FusedLocationProviderApi locationProviderApi;

    public NativeGeoManager(final Context context,
                            final GoogleApiClient googleApiClient,
                            final FusedLocationProviderApi locationProviderApi) {
        this.context = context;
        this.googleApiClient = googleApiClient;
        this.locationProviderApi = locationProviderApi;
    }

    @MainThread
    @RequiresPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    private void getLocation(final Consumer<Location> listener) {
        // When the permission check fails, it returns without calling the listener, so the caller
        // gets no result and no error.
        if(!PermissionsUtility.hasLocationPermission(context)) {
            return;
        }
            FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(
                    context);
            // A null last location, such as when no fix is cached yet, falls through to an active
            // request instead of reaching the consumer.
            fusedLocationClient.getLastLocation().addOnSuccessListener(location -> {
                if(location != null) {
                    listener.accept(location);
                } else {
                    final LocationRequest locationRequest = new LocationRequest();
                    locationRequest.setInterval(0); // set interval for one shot
                    locationRequest.setFastestInterval(0); // set interval for one shot
                    locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                    locationProviderApi.requestLocationUpdates(googleApiClient, locationRequest, new LocationListener() {
                        @Override
                        public void onLocationChanged(final Location location) {
                            listener.accept(location);
                            // Captures the anonymous listener because inside the Runnable below
                            // 'this' would be the Runnable, and removal needs the same listener
                            // reference that was registered.
                            LocationListener locationListener = this;
                            // Removal of the updates is tied to the client's connection callbacks,
                            // using the same wrapper as getCurrentLocation, before connecting
                            // again.
                            googleApiClient.registerConnectionCallbacks(
                                    new GoogleApiClientOneShotConnectionCallbacks(googleApiClient, new Runnable() {
                                        @Override
                                        public void run() {
                                            locationProviderApi.removeLocationUpdates(googleApiClient, locationListener);
                                        }
                                    }));
                            googleApiClient.connect();
                        }
                    });
                }
            });

    }

    @RequiresPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    public boolean getCurrentLocation(final Consumer<Location> listener) {
        if (!PermissionsUtility.hasFineLocation(context)) {
            return false;
        }

        // getLocation is wrapped in callbacks registered before connect(), so it runs from the
        // client's connection handling rather than directly here.
        googleApiClient.registerConnectionCallbacks(
                new GoogleApiClientOneShotConnectionCallbacks(googleApiClient, new Runnable() {
                    @Override
                    public void run() {
                        getLocation(listener);
                    }
                }));
        googleApiClient.connect();
        // true only means the request was started; the location arrives later through the
        // listener.
        return true;
    }

}
