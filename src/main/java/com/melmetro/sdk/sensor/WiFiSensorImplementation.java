/*
 * A process-wide Wi-Fi sensor that starts scans through WifiManager and reports results and status
 * changes to listeners. start() registers one broadcast receiver for scan results, Wi-Fi state and
 * location changes, checks coarse location permission, and then requests an indefinite scan. Each
 * scan-results broadcast is turned into a reading and a result for listeners, clears the
 * actively-scanning flag, and starts the next scan while indefinite scanning is set. Atomic flags
 * for enabled, actively scanning, scanning indefinitely and receiver registration are shared by
 * the public calls and the receiver. initialize() must run before getInstance().
 */
package com.melmetro.sdk.sensor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.melmetro.logging.Area;
import com.melmetro.logging.LoggerManager;
import com.melmetro.sdk.core.ConfigurationProvider;
import com.melmetro.sdk.core.PermissionsUtility;
import com.melmetro.sdk.presence.AppStateProvider;


import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Two kinds of listener are used: a single reading listener and a single status listener, called
 * on the notifying thread, plus weakly held listener sets whose callbacks are posted to a worker
 * thread.
 */
public class WiFiSensorImplementation implements SensorImplementation {

    private static final String TAG = "WiFiSensor";

    /**
     * Guards creation of the singleton; Instance is volatile so the double-checked read in
     * initialize() and getInstance() sees a fully constructed object.
     */
    private static final Object InstanceLock = new Object();
    private static volatile WiFiSensorImplementation Instance;

    /**
     * Throws IllegalStateException rather than returning null until initialize() has run once.
     */
    public static WiFiSensorImplementation getInstance() {
        if (Instance == null) {
            throw new IllegalStateException("initialize() must be called before getInstance()");
        }

        return Instance;
    }

    /**
     * Arguments are validated before the instance check, so a null argument throws even after
     * initialization; after the first successful call, later arguments are ignored.
     */
    public static void initialize(Context context, AppStateProvider appStateProvider, ConfigurationProvider settings) {
        if (context == null) {
            throw new IllegalArgumentException("'context' can not be null");
        }
        if (appStateProvider == null) {
            throw new IllegalArgumentException("'appStateProvider' can not be null");
        }
        if (settings == null) {
            throw new IllegalArgumentException("'settings' can not be null");
        }

        if (Instance == null) {
            synchronized (InstanceLock) {
                if (Instance == null) {
                    Instance = new WiFiSensorImplementation(context, appStateProvider, settings);
                }
            }
        }
    }

    /**
     * Weak keys mean a listener that nothing else references can disappear from the set without a
     * remove call; the synchronized map makes add and remove thread-safe, but iteration still
     * needs a snapshot or the map's lock.
     */
    private static <T> Set<T> makeSynchronizedWeakSet() {
        return Collections.newSetFromMap(Collections.synchronizedMap(new WeakHashMap<T, Boolean>()));
    }

    private final Context context;
    private final AppStateProvider appStateProvider;
    private final ConfigurationProvider serverFlags;
    private final IntentFilter stateChangeIntentFilter;
    private final Set<WiFiScanListener> scanListeners;
    private final Set<SensorStatusListener> statusListeners;
    private final HandlerThread handlerThread;
    /**
     * Despite its name, this handler runs on the worker HandlerThread's looper, not the
     * application's main thread.
     */
    private final Handler mainHandler;

    /**
     * True between a start and a stop; scan() refuses to run while it is false.
     */
    private AtomicBoolean isEnabled;
    /**
     * Set only after startScan() succeeds and cleared when results arrive or scanning stops, so at
     * most one adapter scan is requested at a time.
     */
    private AtomicBoolean isActivelyScanning;
    /**
     * When true, each results callback immediately requests another scan.
     */
    private AtomicBoolean isScanningIndefinitely;
    /**
     * Paired compareAndSet calls in start(boolean) and stop() ensure the receiver is registered at
     * most once and never unregistered twice.
     */
    private final AtomicBoolean isReceiverRegistered = new AtomicBoolean(false);

    private volatile ReadingListener readingListener = null;
    private volatile StatusListener statusListener = null;
    /**
     * Each new reading is built from the previous one, so readings form a chain.
     */
    private volatile WiFiScanReading lastReading = null;
    @androidx.annotation.Nullable
    private Runnable stopScan;
    @androidx.annotation.Nullable
    private WifiManager wifiManager;

    /**
     * The application context is kept so the singleton does not hold a caller's Activity;
     * wifiManager can be null when the service is unavailable, which scan() checks.
     */
    private WiFiSensorImplementation(Context context, AppStateProvider appStateProvider, ConfigurationProvider serverFlags) {
        this.context = context.getApplicationContext();
        this.appStateProvider = appStateProvider;
        this.serverFlags = serverFlags;

        stateChangeIntentFilter = new IntentFilter();

        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        stateChangeIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        stateChangeIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        stateChangeIntentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        stateChangeIntentFilter.addAction(LocationManager.MODE_CHANGED_ACTION);

        scanListeners = makeSynchronizedWeakSet();
        statusListeners = makeSynchronizedWeakSet();

        isEnabled = new AtomicBoolean(false);
        isActivelyScanning = new AtomicBoolean(false);
        isScanningIndefinitely = new AtomicBoolean(false);

        handlerThread = new HandlerThread("WiFiSensorImplementation Worker Thread");
        handlerThread.start();
        mainHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * The reading listener is called synchronously, while scan listeners get a separate
     * WiFiScanResult copy on the worker thread.
     */
    private void notifyListenersOfWiFiScans(WiFiScanResult wiFiScanResult) {
        final WiFiScanResult resultToBeNotified = new WiFiScanResult(wiFiScanResult.getScanResults());

        // Updates lastReading and keeps the same object for the reading listener, so a later
        // update cannot change what this call reports.
        WiFiScanReading reading = lastReading = new WiFiScanReading(lastReading, wiFiScanResult);

        ReadingListener readingListener = this.readingListener;
        if (readingListener != null) {
            try {
                readingListener.onRead(null, reading);
            } catch (Throwable t) {
                LoggerManager.getInstance().getHelper().error(Area.PRESENCE.getValue(), t, "%1$s %2$s", TAG, "Error in BleScanListener");
            }
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // toArray takes a snapshot, so listeners added or removed during delivery do not
                // disturb the loop.
                for (WiFiScanListener scanListener : scanListeners.toArray(new WiFiScanListener[0])) {
                    try {
                        scanListener.onWiFiScanResultReturned(resultToBeNotified);
                    } catch (Throwable t) {
                        LoggerManager.getInstance().getHelper().error(Area.PRESENCE.getValue(), t, "%1$s %2$s", TAG, "Error in WiFiScanListener");
                    }
                }
            }
        });
    }

    /**
     * The set listeners are queued first, but the single status listener runs immediately, so it
     * normally hears the status before them.
     */
    private void notifyStatusListeners(final Status status) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SensorStatusListener statusListener : statusListeners) {
                    try {
                        statusListener.onStatusChanged(status);
                    } catch (Throwable t) {
                        LoggerManager.getInstance().getHelper().error(Area.PRESENCE.getValue(), t, "%1$s %2$s", TAG, "Error in SensorStatusListener");
                    }
                }
            }
        });

        if(statusListener != null) {
            try {
                statusListener.onStatusChanged(null, status);
            } catch (Throwable t) {
                LoggerManager.getInstance().getHelper().error(Area.PRESENCE.getValue(), t, "%1$s %2$s", TAG, "Error in SensorStatusListener");
            }
        }
    }

    /**
     * Set listeners receive this sensor as the source, while the single status listener receives
     * null.
     */
    private void notifyStatusListenersOfError(final SensorStatusError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SensorStatusListener statusListener : statusListeners) {
                    try {
                        statusListener.onErrorReceived(WiFiSensorImplementation.this, error);
                    } catch (Throwable t) {
                        LoggerManager.getInstance().getHelper().error(Area.PRESENCE.getValue(), t, "%1$s %2$s", TAG, "Error in SensorStatusListener");
                    }
                }
            }
        });

        if(statusListener != null) {
            try {
                statusListener.onErrorReceived(null, error);
            } catch (Throwable t) {
                LoggerManager.getInstance().getHelper().error(Area.PRESENCE.getValue(), t, "%1$s %2$s", TAG, "Error in SensorStatusListener");
            }
        }
    }

    /**
     * Every scan result is logged at info level before the list is wrapped; an empty list simply
     * yields an empty result.
     */
    private WiFiScanResult processWiFiData() {

        int scanResultsSize;

        List<ScanResult> scanResults = wifiManager.getScanResults();

        scanResultsSize = scanResults.size();
        for (int i = 0; i < scanResultsSize; i++) {

            ScanResult scanResult = scanResults.get(i);

            LoggerManager.getInstance().getHelper().info(Area.PRESENCE.getValue(), "ScanResult: " + scanResult.toString());
        }

        return new WiFiScanResult(scanResults);
    }

    /**
     * Listeners are notified before the active flag is cleared, and the next scan is requested
     * only after clearing it, because scan() refuses while a scan is active.
     */
    private void processWiFiScanCallback(Intent intent) {

        intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);

        // Get the results and tell the receivers
        notifyListenersOfWiFiScans(processWiFiData());
        // Indicate no longer actively scanning
        isActivelyScanning.set(false);

        // If the user is scanning indefinitely, have the scanner scan again.
        if (isScanningIndefinitely.get()) {
            scan(isScanningIndefinitely.get());
        }
    }

    /**
     * Checks run in order: enabled, record the indefinite flag, an active scan, a missing manager,
     * and Wi-Fi off. True is returned only when the adapter accepted a new scan.
     */
    private boolean scan(final boolean isScanningIndefinitely) {

        // Check to stop scanning
        if (!isEnabled.get()) {
            // The scanner is not allowed to scan
            LoggerManager.getInstance().getHelper().info(Area.PRESENCE.getValue(), "%1$s %2$s", TAG, "WiFi sensor not allowed to scan");
            return false;
        }
        // Override whatever the previous scan decided to do
        this.isScanningIndefinitely.set(isScanningIndefinitely);

        // Don't actually do the scan if it is happening already
        if (isActivelyScanning.get()) {
            // Actively scanning, can't scan twice at same time
            LoggerManager.getInstance().getHelper().info(Area.PRESENCE.getValue(), "%1$s %2$s", TAG, "Antenna active by another scan, aborting this WiFi scan");
            // The indefinite flag was already recorded above, so the pending scan's results
            // callback will still decide whether to continue.
            return false;
        }

        // If WiFi is unavailable, we can't use the WiFi manager
        if (wifiManager == null) {
            LoggerManager.getInstance().getHelper().warn(Area.PRESENCE.getValue(), "%1$s %2$s", TAG, "WiFi is unavailable");
            notifyStatusListenersOfError(SensorStatusError.WIFI_UNAVAILABLE);
            // stopScan() clears the scan flags but leaves isEnabled set, so a later Wi-Fi enabled
            // broadcast can resume scanning.
            stopScan();
            return false;
        }

        // If WiFi is still turned off, we won't get any information since we don't have an antenna.
        if (!wifiManager.isWifiEnabled()) {
            LoggerManager.getInstance().getHelper().warn(Area.PRESENCE.getValue(), "%1$s %2$s", TAG, "WiFi is off");
            notifyStatusListenersOfError(SensorStatusError.WIFI_OFF);
            stopScan();
            return false;
        }

        // WIFI_SCAN_START is sent before the adapter call, so listeners get it even if
        // startAdapterScan() then returns false.
        notifyStatusListeners(Status.WIFI_SCAN_START);

        // startAdapterScan will indicate it as false if the scan will not occur
        return startAdapterScan();
    }

    /**
     * Repeats the active and Wi-Fi-enabled checks immediately before asking the adapter to scan.
     */
    private boolean startAdapterScan() {
        // Don't actually do the scan if it is happening already
        if (isActivelyScanning.get()) {
            // Actively scanning, can't scan twice at same time
            return false;
        }

        // If WiFi is still turned off, we won't get any information since we don't have an antenna.
        if (!wifiManager.isWifiEnabled()) {
            // WiFi adapter is off
            return false;
        }

        // When the platform declines the request, the active flag stays false and a later call can
        // try again.
        boolean result = wifiManager.startScan();

        if (result) {
            try {
                isActivelyScanning.set(true);
            } catch (IllegalStateException ise) {
                return false;
            } catch (NullPointerException ex) {
                return false;
            }
        }
        return result;
    }

    /**
     * The first start enables the sensor; a repeat indefinite start while already scanning
     * indefinitely is refused, but a one-off scan always tries.
     */
    private boolean startScanning(boolean isScanningIndefinitely) {
        // Indicate that the receiver should be allowed to scan
        if (!isEnabled.compareAndSet(false, true) && isScanningIndefinitely && this.isScanningIndefinitely.get()) {
            // The user was already scanning indefinitely
            return false;
        }

        // We know that the user wants to scan. Actually check to see if it is possible
        // and make adapter calls that will continue to do so.
        return scan(isScanningIndefinitely);
    }

    /**
     * STOP is always reported, even when resetting the flags throws IllegalStateException.
     */
    private void stopScan() {
        LoggerManager.getInstance().getHelper().info(Area.PRESENCE.getValue(), "%1$s %2$s", TAG, "WiFi scanning stopping");

        try {
            stopScanning();
        } catch (IllegalStateException ise) {
        }

        notifyStatusListeners(Status.WIFI_SCAN_STOP);
    }

    /**
     * With no WifiManager the flags are left unchanged.
     */
    private void stopScanning() {
        // Reset the scanning flags if the WiFi manager is available
        if (null != wifiManager) {
            isActivelyScanning.set(false);
            isScanningIndefinitely.set(false);
        }
    }

    @Override
    public void addStatusListener(SensorStatusListener statusListener) {
        // The backing set ignores a listener that is already present.
        this.statusListeners.add(statusListener);
    }

    public void addWiFiScanListener(WiFiScanListener scanListener) {
        this.scanListeners.add(scanListener);
    }

    @Override
    public Reading getLastReading() {
        // Null until the first scan results have been processed.
        return lastReading;
    }

    @Override
    public void removeStatusListener(SensorStatusListener statusListener) {
        this.statusListeners.remove(statusListener);
    }

    public void removeWiFiScanListener(WiFiScanListener scanListener) {
        this.scanListeners.remove(scanListener);
    }

    @Override
    public void setReadingListener(ReadingListener readingListener) {
        // Replaces any previous listener; null stops reading callbacks.
        this.readingListener = readingListener;
    }

    @Override
    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    @Override
    public boolean start() {
        // Public start registers the broadcast receiver unless it is registered already.
        return start(true);
    }

    /**
     * Results arrive only through the receiver, so start() must have registered it. This call also
     * clears the indefinite flag, so an indefinite loop ends after its current scan completes.
     */
    public void startOneScan() {
        LoggerManager.getInstance().getHelper().info(Area.PRESENCE.getValue(), "%1$s %2$s", TAG, "WiFi scanning going to start, will scan once");
        startScanning(false);
    }

    /**
     * The receiver is unregistered first so no further broadcasts restart scanning; a second
     * stop() only logs.
     */
    @Override
    public void stop() {
        if (isReceiverRegistered.compareAndSet(true, false)) {
            context.unregisterReceiver(stateChangeReceiver);
        }
        if (isEnabled.compareAndSet(true, false)) {
            LoggerManager.getInstance().getHelper().info(Area.PRESENCE.getValue(), "%1$s %2$s", TAG, "Stopping WiFi scan");
            stopScan();
        } else {
            // It was already disabled
            LoggerManager.getInstance().getHelper().info(Area.PRESENCE.getValue(), "%1$s %2$s", TAG, "WiFi scanner already disabled");
        }
    }

    /**
     * Registration happens before the permission check, so the receiver stays registered when
     * coarse location is missing and a later location change can retry.
     */
    private boolean start(boolean shouldRegister) {
        if (shouldRegister && isReceiverRegistered.compareAndSet(false, true)) {
            context.registerReceiver(stateChangeReceiver, stateChangeIntentFilter);
        }

        // Scanning requires at least coarse location permission
        if (!PermissionsUtility.hasCoarseLocation(context)) {
            notifyStatusListenersOfError(SensorStatusError.PERMISSION_DENIED_COARSE_LOCATION);
            return false;
        }

        // Fails when the sensor is already enabled and already scanning indefinitely.
        return startScanning(true);
    }

    /**
     * Only actions added to stateChangeIntentFilter are handled here.
     */
    public final BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // A missing state extra defaults to DISABLING, which stops scanning.
                switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING)) {
                    case WifiManager.WIFI_STATE_ENABLED:
                        // WiFi adapter is on
                        LoggerManager.getInstance().getHelper().info(Area.WALKIN.getValue() | Area.PRESENCE.getValue(), "WiFi: WiFi turned on");
                        notifyStatusListeners(Status.WIFI_TURNED_ON);
                        // Clearing the flags first keeps a stale active flag from blocking the new
                        // indefinite scan.
                        stopScanning();
                        scan(true);
                        break;

                    case WifiManager.WIFI_STATE_DISABLED:
                        // WiFi adapter is off
                        LoggerManager.getInstance().getHelper().info(Area.WALKIN.getValue() | Area.PRESENCE.getValue(), "WiFi: WiFi turned off");
                        notifyStatusListeners(Status.WIFI_TURNED_OFF);
                        stopScan();
                        break;

                    case WifiManager.WIFI_STATE_ENABLING:
                        // WiFi adapter is turning on
                        LoggerManager.getInstance().getHelper().info(Area.WALKIN.getValue() | Area.PRESENCE.getValue(), "WiFi: WiFi turning on");
                        break;

                    case WifiManager.WIFI_STATE_DISABLING:
                        // WiFi adapter is turning off
                        LoggerManager.getInstance().getHelper().info(Area.WALKIN.getValue() | Area.PRESENCE.getValue(), "WiFi: WiFi turning off");
                        stopScan();
                        break;

                    case WifiManager.WIFI_STATE_UNKNOWN:
                        // WiFi adapter is in a bad state
                        LoggerManager.getInstance().getHelper().info(Area.WALKIN.getValue() | Area.PRESENCE.getValue(), "WiFi: WiFi state unknown");
                        stopScan();
                        break;
                }
            } else if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION) || action.equals(LocationManager.MODE_CHANGED_ACTION)){
                // Restart WiFi scanning if fine location is available
                LoggerManager.getInstance().getHelper().info(Area.WALKIN.getValue() | Area.PRESENCE.getValue(), "WiFi: Location providers changed");
                // Example: after Wi-Fi turned off, the indefinite flag is false, so start(false)
                // enables and scans again; if indefinite scanning is still running,
                // startScanning() returns false and nothing changes.
                if (PermissionsUtility.hasFineLocation(context) && isReceiverRegistered.get()){
                    // The receiver is already registered, so only scanning is restarted.
                    start(false);
                }
            } else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                // Scan results feed the listeners and may trigger the next scan.
                processWiFiScanCallback(intent);
            }
        }
    };
}
