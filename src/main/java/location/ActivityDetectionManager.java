/*
 * Fans Google Play activity-recognition results out to registered callbacks and keeps the
 * platform's update interval at the smallest interval any callback asked for. The constructor
 * registers a local receiver whose broadcasts carry a DetectedActivity, which it hands to every
 * key in callbacks. addCallback and removeCallback work under lock to recompute the interval, then
 * restart updates through the start and stop methods. Those methods connect the client first when
 * it is not connected. shutdown removes the updates and undoes the constructor's receiver
 * registration.
 */
package location;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.DetectedActivity;
import com.melmetro.app.location.ActivityDetectionBroadcastReceiver;
import com.melmetro.app.util.GoogleApiClientOneShotConnectionCallbacks;

import com.melmetro.sdk.core.PermissionsUtility;

import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

public class ActivityDetectionManager {
    public Context appContext;
    public GoogleApiClient googleApiClient;
    public final BroadcastReceiver activityReceiver;
    /**
     * Maps each callback to the interval it asked for; only the keys are read when an activity is
     * delivered.
     */
    public ConcurrentHashMap<ActivityCallback, Integer> callbacks;
    /**
     * Integer.MAX_VALUE means no interval is requested, so any interval passed to addCallback is
     * lower and starts updates.
     */
    public int requestedIntervalMs = Integer.MAX_VALUE;
    /**
     * Guards the combined change of callbacks and requestedIntervalMs in addCallback and
     * removeCallback.
     */
    public final Object lock = new Object();

    public ActivityDetectionManager(Context context){
        appContext = context.getApplicationContext();
        // The client carries only the ActivityRecognition API and is not connected here; the start
        // and stop methods connect it when needed.
        this.googleApiClient = new GoogleApiClient.Builder(context).addApi(ActivityRecognition.API).build();
        callbacks = new ConcurrentHashMap<>();

        activityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // If the extra is absent, getParcelableExtra returns null and each callback
                // receives null.
                DetectedActivity activity = intent.getParcelableExtra("melmetro.ActivityDetection.Extra");
                for (ActivityCallback callback : callbacks.keySet()) {
                    callback.onActivity(activity);
                }
            }
        };
        // The receiver stays registered for this object's lifetime until shutdown unregisters it.
        LocalBroadcastManager.getInstance(context).registerReceiver(activityReceiver, new IntentFilter("melmetro.ActivityDetection"));
    }

    public final void startUpdatesWhenConnected(final int intervalMs) {
        // Without location permission, nothing is requested and no connection is attempted.
        if(!PermissionsUtility.hasLocationPermission(appContext)){
            return;
        }

        if (googleApiClient.isConnected()) {
            startActivityUpdates(intervalMs);
        } else {
            // When the client is not connected, the start is wrapped in a Runnable and handed to
            // callbacks registered before connect(), so it can run once the connection completes.
            googleApiClient.registerConnectionCallbacks(new GoogleApiClientOneShotConnectionCallbacks(googleApiClient, new Runnable() {
                @Override
                public void run() {
                    startActivityUpdates(intervalMs);
                }
            }));
            googleApiClient.connect();
        }
    }

    public final void stopUpdatesWhenConnected() {
        // Same permission gate as the start path, so a missing permission also leaves existing
        // updates in place.
        if(!PermissionsUtility.hasLocationPermission(appContext)){
            return;
        }

        if (googleApiClient.isConnected()) {
            stopActivityUpdates();
        } else {
            googleApiClient.registerConnectionCallbacks(new GoogleApiClientOneShotConnectionCallbacks(googleApiClient, new Runnable() {
                @Override
                public void run() {
                    stopActivityUpdates();
                }
            }));
            googleApiClient.connect();
        }
    }

    /**
     * Updates are stopped directly, as removal does not depend on the client connection. The
     * receiver is unregistered last.
     */
    public void shutdown(){
        if (PermissionsUtility.hasLocationPermission(appContext)) {
            stopActivityUpdates();
        }
        googleApiClient.disconnect();
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(activityReceiver);
    }

    public final PendingIntent getActivityPendingIntent() {
        Intent activityIntent = new Intent(appContext, ActivityDetectionBroadcastReceiver.class);
        // The app uid is the request code, and the intent always targets the same receiver class.
        // Together with FLAG_UPDATE_CURRENT this yields a matching PendingIntent on every call, so
        // removeActivityUpdates can match the one passed to requestActivityUpdates. FLAG_MUTABLE
        // lets the platform add its results to the intent.
        return PendingIntent.getBroadcast(appContext, appContext.getApplicationInfo().uid, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public void addCallback(ActivityCallback callback, int updateIntervalMs) {
        synchronized (lock) {
            // Re-adding a known callback keeps its stored interval, but the comparison below still
            // uses the new value.
            if (!callbacks.containsKey(callback)) {
                callbacks.put(callback, updateIntervalMs);
            }
            // Example: with 60000 requested, adding 10000 restarts updates at 10000; adding 120000
            // changes nothing.
            if (updateIntervalMs < requestedIntervalMs) {
                requestedIntervalMs = updateIntervalMs;
                stopUpdatesWhenConnected();
                startUpdatesWhenConnected(updateIntervalMs);
            }
        }
    }

    public final void startActivityUpdates(int intervalMs){
        // Records the interval that was actually sent, so later comparisons in addCallback and
        // removeCallback use it.
        requestedIntervalMs = intervalMs;
        ActivityRecognition.getClient(appContext).requestActivityUpdates(requestedIntervalMs, getActivityPendingIntent());
    }

    public final void stopActivityUpdates(){
        ActivityRecognition.getClient(appContext).removeActivityUpdates(getActivityPendingIntent());
    }

    public void removeCallback(ActivityCallback callback) {
        synchronized (lock) {
            callbacks.remove(callback);
            if (callbacks.isEmpty()) {
                // Resetting to the sentinel means the next addCallback always restarts updates.
                requestedIntervalMs = Integer.MAX_VALUE;
                stopUpdatesWhenConnected();
            } else {
                // Example: callbacks {A:10000, B:30000} with 10000 requested; removing A gives
                // 30000, which is greater than 10000, so updates restart at 30000.
                int nextLowestInterval = Collections.min(callbacks.values());
                if (nextLowestInterval > requestedIntervalMs) {
                    stopUpdatesWhenConnected();
                    startUpdatesWhenConnected(nextLowestInterval);
                }
            }
        }
    }
}
