/*
 * Starts background geofencing work once per service lifetime. On the first start command it logs
 * a persistent record with the start source. For sources 1, 2 or 3 it then ends the
 * nearbyStoresManager and geofenceManager sessions and builds a fresh BackgroundReceiver. The
 * started flag makes later commands do nothing until onDestroy clears it.
 */
package com.melmetro.app.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.melmetro.app.application.SKApp;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.fetchers.api.SKAPI;

public class BackgroundService extends Service {
    private BackgroundReceiver backgroundReceiver;
    /**
     * Intent extra key under which the caller passes an int start source.
     */
    public static String SERVICE_START_SOURCE_KEY = "serviceStartSource";
    
    private SKLogger logger;
    private boolean started = false;
    
    @Override
    public void onCreate() {
    	SKApp app = (SKApp)getApplication();
    	// The logger is taken here and used in onStartCommand.
    	logger = app.logger;
    	
        super.onCreate();
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        // A null intent counts as source 3; a missing extra gives -1, which is only logged.
        int serviceStartSource = (intent == null) ? 3 : intent.getIntExtra(SERVICE_START_SOURCE_KEY, -1);
    	
    	// reset geofencing session when process starts
        if (!started) {
        	SKApp app = (SKApp)getApplication();
        	
        	// log that you started
        	SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
        	logRecord.eventType = 905;
        	logRecord.backgroundServiceStartSource = serviceStartSource;
        	logger.logPersistentEvent(logRecord);
        	
        	if (serviceStartSource == 1 ||
        		serviceStartSource == 3) {
        		// restart geofencing-monitoring
        		Log.v("Geofencing", "Starting nearbyStoresManager from BackgroundService");
        		
        		app.nearbyStoresManager.sessionEnded();	
        		app.geofenceManager.sessionEnded();
        		registerBroadcastReceivers(app);
        	}
        	else if (serviceStartSource == 2) {
        		app.nearbyStoresManager.sessionEnded();
        		app.geofenceManager.sessionEnded();
        		if (backgroundReceiver != null) {
        			backgroundReceiver.destroy();
        		}
        		registerBroadcastReceivers(app);
        	}
        }

        // This is set even when the source matched no branch, so a later command cannot register
        // receivers until the service is destroyed.
        started = true;
        
    	// START_NOT_STICKY: the system does not recreate the service by itself after killing it.
    	return Service.START_NOT_STICKY;
    }
    
    public void registerBroadcastReceivers(SKApp app) {
    	// This replaces the field without destroying a receiver already held.
    	backgroundReceiver = new BackgroundReceiver(app.getApplicationContext(), app.clientFlagsManager, app.nearbyStoresManager, app.locationNotifier);
    	backgroundReceiver.registerReceivers();
    }
    
    @Override
    public void onDestroy() {
    	started = false;
    	if (backgroundReceiver != null) {
    		backgroundReceiver.destroy();
    		backgroundReceiver = null;
    	}
    	
        super.onDestroy();
    }
    
}
