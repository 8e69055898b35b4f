/*
 * An unbound Android service that logs one start event and tells the app's geofence manager the
 * session ended, the first time it gets a start command. The event carries where the start came
 * from. onCreate takes the event logger from the application object, and onStartCommand relies on
 * it, which works because Android runs onCreate before any start command. The started flag is
 * cleared only in onDestroy, so the event and the geofence call happen once per service instance.
 * When the app's task is removed, it asks bleCampaignController to clear its background
 * notification.
 */
package com.melmetro.app.activities;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import analytics.EventData;
import com.melmetro.app.application.EventLogger;
import com.melmetro.app.application.SKApp;
import com.melmetro.logging.Area;
import com.melmetro.logging.LoggerManager;

public class BackgroundService extends Service {

    public static String serviceStartSourceKey = "serviceStartSource";
    public EventLogger appState;
    public boolean started = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind; the service is only ever started.
        return null;
    }

    @Override
    public void onCreate() {
        SKApp sharedApp = (SKApp) getApplication();
        this.appState = sharedApp.screenGlobals.eventLogger;
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        started = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int startSource;
        if (intent != null) {
            // Starters pass the source under serviceStartSourceKey. A missing extra reads as -1,
            // which matches no branch below, so only the event is logged.
            startSource = intent.getIntExtra(serviceStartSourceKey, -1);
        } else {
            // A null intent is treated as source 3, which takes the same geofence path as source
            // 1.
            startSource = 3;
        }

        // The start event is logged only once per service instance.
        if (!started) {
            SKApp sharedApp = (SKApp) getApplication();
            EventData eventData = new EventData( 905 );
            eventData.setBackgroundServiceStartSource( startSource );
            appState.logEvent( eventData.values );

            // Sources 1, 2 and 3 all end the geofence session; only 1 and 3 also write a verbose
            // log line first.
            if (startSource == 1
                    || startSource == 3) {
                Log.v("Geofencing", "Starting geofenceManager from BackgroundService");
                sharedApp.geofenceManager.sessionEnded();
            }
            else if (startSource == 2) {
                sharedApp.geofenceManager.sessionEnded();
            }
        }
        started = true;
        // With START_NOT_STICKY, a killed process does not bring the service back until someone
        // starts it explicitly again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        Application app = getApplication();
        if (app != null) {
            SKApp skApp = (SKApp) app;
            // Any exception from clearing the notification is caught and logged. If the logger
            // itself throws, only the stack trace is printed, so nothing escapes this callback.
            if (skApp.bleCampaignController != null) {
                try {
                    skApp.bleCampaignController.clearBackgroundNotification();
                } catch (Exception ex) {
                    try {
                        LoggerManager.getInstance().getHelper().logException(Area.UI.getValue(), ex, "BackgroundService.onTaskRemoved() failed");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
