/*
 * Starts or stops activity-recognition updates from Google Play services and delivers them to
 * ActivityRecognitionIntentService. If the GoogleApiClient is already connected, a request runs at
 * once. Otherwise the request kind is stored in connectionRequestType, a connection is begun, and
 * onConnected carries the request out later. Each of the three connection callbacks clears the
 * stored request so that a new one can be queued.
 */
package com.melmetro.app.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.melmetro.app.geofencing.ActivityRecognitionIntentService;
import com.melmetro.utilities.GooglePlayServicesUtility;

public class SKActivityRecognitionManager implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    
    /**
     * Records which action to run once a pending connection completes.
     */
    public enum CONNECTION_REQUEST_TYPE {
        ACTIVITY_START,
        ACTIVITY_STOP
    }
    
    /**
     * The requested update interval is 30 * 1000 = 30000 ms, which is 30 seconds.
     */
    private final static int ACTIVITY_RECOGNITION_UPDATE_INTERVAL_MS = 30*1000;

    private GoogleApiClient googleApiClient;
    
    private boolean connectionInProgress;
    
    /**
     * This is null when no connection-triggered request is waiting. While it is non-null, both
     * connect methods skip starting another connection until a callback clears it.
     */
    private CONNECTION_REQUEST_TYPE connectionRequestType;

    private Context context;

    public SKActivityRecognitionManager (Context context) {
        this.context = context.getApplicationContext();
        this.connectionInProgress = false;
        this.googleApiClient =  new GoogleApiClient.Builder(context)
        .addApi(ActivityRecognition.API)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .build();       
    }
    
    /**
     * Start and stop both build the same intent with request code 0. This lets
     * removeActivityUpdates match the PendingIntent that requestActivityUpdates registered, and
     * FLAG_UPDATE_CURRENT reuses that existing PendingIntent.
     */
    private PendingIntent getActivityRecognitionIntent() {
        Intent intent = new Intent(context, ActivityRecognitionIntentService.class);
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    public void connectAndStartActivityCallbacks() {
        if (GooglePlayServicesUtility.isGooglePlayServicesAvailable(context)) {
            if (googleApiClient.isConnected()) {
                startActivityCallbacks();
            } else if (!connectionInProgress && connectionRequestType == null) {
                connectionRequestType = CONNECTION_REQUEST_TYPE.ACTIVITY_START;
                googleApiClient.connect();
            }
        }
    }
    
    public void connectAndStopActivityCallbacks() {
        if (GooglePlayServicesUtility.isGooglePlayServicesAvailable(context)) {
            if (googleApiClient.isConnected()) {
                stopActivityCallbacks();
            } else if (!connectionInProgress && connectionRequestType == null) {
                connectionRequestType = CONNECTION_REQUEST_TYPE.ACTIVITY_STOP;
                googleApiClient.connect();
            }
        }        
    }
    
    private void startActivityCallbacks() {
        ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(
                googleApiClient,
                ACTIVITY_RECOGNITION_UPDATE_INTERVAL_MS,
                getActivityRecognitionIntent());
        
    }
    
    private void stopActivityCallbacks() {
        ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(
                googleApiClient,
                getActivityRecognitionIntent());       
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // A connection that arrives with no queued request type does nothing here.
        if (null != connectionRequestType) {
            switch (connectionRequestType) {
                case ACTIVITY_START:
                    startActivityCallbacks();
                    break;
                case ACTIVITY_STOP:
                    stopActivityCallbacks();
                    break;
            }            
        }
        // The type is cleared after dispatch so that the next connectAndXxx call is accepted.
        connectionRequestType= null;
        connectionInProgress = false;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        connectionRequestType= null;
        connectionInProgress = false;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // After a failure the queued request is dropped, not retried, so the caller must ask
        // again.
        connectionRequestType= null;
        connectionInProgress = false;
    }
}
