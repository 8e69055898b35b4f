package com.melmetro.sdk.sensor.service;

import android.content.Intent;
import androidx.annotation.Nullable;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.melmetro.logging.dev.Area;
import com.melmetro.logging.dev.Logger;
import com.melmetro.sdk.core.NonStoppingIntentService;
import com.melmetro.sdk.core.Settings;
import com.melmetro.sdk.presence.MelmetroPresenceSDKClient;
import com.melmetro.sdk.sensor.ShopBeaconSensorImplementation;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class BLESensorService extends NonStoppingIntentService {

    /** Our static tag for logging. */
    private static final String TAG = BLESensorService.class.getSimpleName();

    //make the sensor a nullable final, and inject it here. Refactor all the code related

    /** {@link ShopBeaconSensorImplementation} used to perform scans. */
    @Nullable
    private ShopBeaconSensorImplementation bleSensor;

    /** {@code true} if the service is currently scanning; {@code false} otherwise. */
    private boolean scanning;

    /**
     * Creates a {@link BLESensorService} with the worker thread name "BLESensorService".
     *
     * @see IntentService
     */
    public BLESensorService() {
        // The name given here labels the worker thread that onHandleIntent runs on.
        super("BLESensorService");
    }

    /**
     * @see IntentService#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Each new service instance begins with scanning false, and nothing in this class sets it
        // to true, so the first branch of onHandleIntent is only reached through that flag.
        scanning = false;
        // TODO if SDKClient was created without a scanner option, then we have to make the SDKClient available from here
        MelmetroPresenceSDKClient sdkClient = MelmetroPresenceSDKClient.getInstance();
        // With no SDK client the sensor stays null and every intent falls through to the warning
        // branch.
        if (sdkClient != null) {
            bleSensor = (ShopBeaconSensorImplementation)
                    sdkClient.getSensorManager().getSensor(ShopBeaconSensorImplementation.class);
        }

        //TODO do we really need to call this?
        new Settings(getApplicationContext());
    }

    /**
     * @see IntentService#onHandleIntent(Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (scanning) {
            // Logging calls are wrapped because Logger.getInstance() can throw
            // IllegalStateException; logging failures must not stop the scan path.
            try {
                Logger.getInstance().w(Area.PRESENCE.getValue(), "%1$s Scan service already started", TAG);
            } catch (IllegalStateException e) {
                // Ignore
            }
            // Stops only if this intent is the latest start request, so a newer pending start
            // keeps the service alive.
            stopSelf(intent);
        } else if (bleSensor != null) {
            try {
                Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s Starting one scan", TAG);
            } catch (IllegalStateException e) {
                // Ignore
            }
            // Runs on the worker thread; the service is a NonStoppingIntentService, so it does not
            // stop itself after this returns.
            bleSensor.startOneScan();
        } else {
            try {
                Logger.getInstance().w(Area.PRESENCE.getValue(), "%1$s Could not find BLE SensorImplementation. Cannot scan", TAG);
            } catch (IllegalStateException e) {
                // Ignore
            }
        }
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }
}
