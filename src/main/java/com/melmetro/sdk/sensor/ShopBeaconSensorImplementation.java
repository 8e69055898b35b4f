/*
 * Runs Bluetooth LE scans in timed cycles and passes the shop beacons they find to listeners.
 * initialize creates one process-wide instance, and getInstance returns it. start checks the fine
 * location permission, and startScanning sets isEnabled and calls scan. scan starts an LE scan
 * with a fresh callback and posts an end-of-cycle runnable, timed by foreground or background
 * server flags. That runnable stops the scan, reports the beacons, and then either schedules the
 * next scan or stops the sensor. Cross-thread state is kept in atomic flags, volatile fields and
 * synchronized weak sets, and a broadcast receiver forwards Bluetooth on and off changes to status
 * listeners.
 */
package com.melmetro.sdk.sensor;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.melmetro.app.application.AppStatusManager;
import com.melmetro.logging.dev.Area;
import com.melmetro.logging.dev.Logger;
import com.melmetro.sdk.core.ConfigurationProvider;
import com.melmetro.sdk.presence.PresenceSDKClient;
import com.melmetro.sdk.presence.MelmetroPresenceSDKClient;
import com.melmetro.sdk.scanner.Beacon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class ShopBeaconSensorImplementation implements SensorImplementation {
    /* SINGLETON */
    private static final String TAG = ShopBeaconSensorImplementation.class.getSimpleName();
    /**
     * Only initialize writes this, and only while holding InstanceLock; volatile lets threads that
     * read it outside the lock see a fully built object.
     */
    private static volatile ShopBeaconSensorImplementation Instance = null; // volatile for double check locking
    private static final Object InstanceLock = new Object();

    /**
     * Throws instead of creating the instance lazily, because construction needs the context and
     * providers that only initialize receives.
     */
    public static ShopBeaconSensorImplementation getInstance() {
        if (Instance == null) {
            throw new IllegalStateException("initialize() must be called before getInstance()");
        }

        return Instance;
    }

    /**
     * Arguments are checked on every call, but only the first call that finds Instance null builds
     * the object; later calls with different arguments leave the existing instance unchanged.
     */
    public static void initialize(Context context, AppStatusManager appStatusManager,
                                  ConfigurationProvider settings) {
        if (context == null) {
            throw new IllegalArgumentException("'context' can not be null");
        }

        if (appStatusManager == null) {
            throw new IllegalArgumentException("'appStatusManager' can not be null");
        }

        if (settings == null) {
            throw new IllegalArgumentException("'settings' can not be null");
        }

        // The outer check skips locking once setup is done; the inner check stops two racing
        // threads from both constructing an instance.
        if (Instance == null) {
            synchronized (InstanceLock) {
                if (Instance == null) {
                    Instance = new ShopBeaconSensorImplementation(context, appStatusManager, settings);
                }
            }
        }
    }

    private ShopBeaconSensorImplementation(Context context,
                                           AppStatusManager appStatusManager,
                                           ConfigurationProvider serverFlags) {
        this.context = context;
        this.appStatusManager = appStatusManager;
        this.serverFlags = serverFlags;

        mainHandler = new Handler(Looper.getMainLooper());
        // getDefaultAdapter gives null on devices without Bluetooth, which is why the field is
        // Nullable and scan checks it before use.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Listeners are held weakly, so one that is no longer referenced elsewhere drops out
        // without an explicit remove call.
        scanListeners = makeSynchronizedWeakSet();
        statusListeners = makeSynchronizedWeakSet();

        isEnabled = new AtomicBoolean(false);
        isActivelyScanning = new AtomicBoolean(false);
    }

    /**
     * Finds the sensor through the presence client's sensor manager, not getInstance, so it does
     * nothing when there is no client or no such sensor.
     */
    public static class BleStateBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                final PresenceSDKClient presenceSDKClient = MelmetroPresenceSDKClient.getInstance();
                if (presenceSDKClient != null) {
                    final ShopBeaconSensorImplementation bleSensor = (ShopBeaconSensorImplementation) presenceSDKClient
                            .getSensorManager().getSensor(ShopBeaconSensorImplementation.class);
                    if (bleSensor != null) {
                        // The Integer.MIN_VALUE default means a missing extra matches neither
                        // case; transitional states such as turning on or turning off are also
                        // ignored.
                        switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE)) {
                            case BluetoothAdapter.STATE_ON: {
                                bleSensor.notifyStatusListeners(Status.BLUETOOTH_TURNED_ON);
                                break;
                            }
                            case BluetoothAdapter.STATE_OFF: {
                                bleSensor.notifyStatusListeners(Status.BLUETOOTH_TURNED_OFF);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /* UTILITY */
    private static <T> Set<T> makeSynchronizedWeakSet() {
        // Each add, remove and contains call goes through the synchronized wrapper of the weak
        // map.
        return Collections.newSetFromMap(Collections.synchronizedMap(new WeakHashMap<T, Boolean>()));
    }

    /* -- IMPL VARIABLES -- */
    private final AppStatusManager appStatusManager; // picks foreground or background scan timing
    private final ConfigurationProvider serverFlags; // flags protocol for getting server scan flags
    private final Handler mainHandler;
    private final Context context; // needed for checking permission status
    @Nullable
    private final BluetoothAdapter bluetoothAdapter;

    /* -- MUTABLE STATE - should always be synchronized -- */
    private final Set<BleScanListener> scanListeners;
    private final Set<SensorStatusListener> statusListeners;
    private final AtomicBoolean isEnabled;
    private final AtomicBoolean isActivelyScanning;
    /**
     * Keyed by Beacon, so matching depends on Beacon's equality; each new reading is built from
     * the previous reading for the same beacon.
     */
    private final ConcurrentHashMap<Beacon, ShopBeaconReading> beaconToLastReading = new ConcurrentHashMap<>();
    /**
     * Set by start and cleared by stop; when a cycle ends, this is checked alongside
     * scanIndefinitely to decide whether to schedule another scan.
     */
    private final AtomicBoolean repeatRequested = new AtomicBoolean(false);

    /* -- ACTIVE SCANNING STATE -- */
    @Nullable
    private Runnable stopScan;

    /**
     * Callback of the latest scan cycle; stopScan passes it to stopLeScan so that scan is the one
     * stopped.
     */
    private BLEScanCallback bleScanCallback;

    private volatile ReadingListener readingListener = null;
    private volatile StatusListener statusListener = null;
    /**
     * Most recent shop reading across all beacons, not per beacon; it stays null until the first
     * shop beacon is seen.
     */
    private volatile ShopBeaconReading lastReading = null;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public boolean start() {
        // Returns false only when the permission is missing; it returns true even if scanning was
        // already enabled or scan later fails for Bluetooth reasons.
        boolean success = false;

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            notifyStatusListenersOfError(SensorStatusError.PERMISSION_DENIED_FINE_LOCATION);
        } else {
            startScanning(true);
            success = true;
        }

        return success;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void stop() {
        // Cleared first, so a cycle that ends without being cancelled will not schedule another
        // scan through this flag.
        repeatRequested.set(false);
        // Only the call that changes true to false does any work, so repeated stop calls,
        // including the one from the end-of-cycle runnable, do nothing.
        if (isEnabled.compareAndSet(true, false)) {
            stopScan();
            // Removes the pending end-of-cycle runnable so it cannot report beacons or schedule
            // another scan after the sensor is stopped.
            mainHandler.removeCallbacks(stopScan);
        }
    }

    @Override
    public void addStatusListener(SensorStatusListener listener) {
        statusListeners.add(listener);
    }

    @Override
    public void removeStatusListener(SensorStatusListener listener) {
        statusListeners.remove(listener);
    }

    @Override
    public void setReadingListener(ReadingListener listener) {
        this.readingListener = listener;
    }

    @Override
    public void setStatusListener(StatusListener listener) {
        this.statusListener = listener;
    }

    @Override
    public Reading getLastReading() {
        return lastReading;
    }

    public void addBleScanListener(BleScanListener listener) {
        scanListeners.add(listener);
    }

    public void removeBleScanListener(BleScanListener listener) {
        scanListeners.remove(listener);
    }

    /**
     * Starts one BLE scan, stopScanning after one cycle
     */
    public void startOneScan() {
        // Without repeatRequested, the end-of-cycle runnable calls stop after one cycle; calling
        // start before the cycle ends turns it into a loop.
        startScanning(false);
    }

    /**
     * Enables the sensor and starts a scan.
     *
     * @param shouldRepeatScans true if there should be regular scan loops.
     * If it is only for one single scan, specify false.
     */
    private void startScanning(boolean shouldRepeatScans) {
        // Only the caller that flips false to true counts as the first scan. A single scan is
        // skipped when the sensor is already enabled.
        if (shouldRepeatScans) {
            // Set before the compare-and-set, so a single scan already in progress sees the
            // request when its cycle ends and keeps looping: startOneScan, then start during that
            // scan, gives repeated scans.
            repeatRequested.set(true);
        }
        boolean firstScan = isEnabled.compareAndSet(false, true); // set enabled IFF not enabled

        // -- if started scanning previously, scan again WITHOUT stopping
        if (!firstScan) { // continuing from previous scan repeats
            Logger.getInstance().w(Area.PRESENCE.getValue(), "%1$s %2$s",
                    TAG, "Already scanning");
        } else { // "first" scan happens right now
            scan(shouldRepeatScans);
        }
    }

    /**
     * Global listeners get the status later on the main thread, while the single statusListener
     * gets it right away on the caller's thread, receiving null as the sensor.
     */
    private void notifyStatusListeners(final Status status) {
        // notify global status listeners on main
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Loops over a copy of the set, so listeners may add or remove themselves inside
                // the callback.
                for (SensorStatusListener listener : new ArrayList<>(statusListeners)) {
                    try {
                        listener.onStatusChanged(status);
                    } catch (Throwable e) {
                        Logger.getInstance().e(Area.PRESENCE.getValue(), e, "%1$s %2$s",
                                TAG, "Error in SensorStatusListener");
                    }
                }
            }
        });
        if (statusListener != null) {
            try {
                statusListener.onStatusChanged(null, status);
            } catch (Throwable e) {
                Logger.getInstance().e(Area.PRESENCE.getValue(), e, "%1$s %2$s",
                        TAG, "Error in SensorStatusListener");
            }
        }
    }

    private void notifyStatusListenersOfError(final SensorStatusError error) {
        // notify global status listeners on main
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SensorStatusListener listener : statusListeners) {
                    try {
                        // Global listeners get this sensor as the source, while the single
                        // statusListener below gets null.
                        listener.onErrorReceived(ShopBeaconSensorImplementation.this, error);
                    } catch (Throwable e) {
                        Logger.getInstance().e(Area.PRESENCE.getValue(), e, "%1$s %2$s",
                                TAG, "Error in SensorStatusListener");
                    }
                }
            }
        });

        if (statusListener != null) {
            try {
                statusListener.onErrorReceived(null, error);
            } catch (Throwable e) {
                Logger.getInstance().e(Area.PRESENCE.getValue(), e, "%1$s %2$s",
                        TAG, "Error in SensorStatusListener");
            }
        }
    }

    /**
     * Only beacons whose isShopBeacon is true are kept. For each one, the reading listener is
     * called at once, and the scan listeners get the full batch later on the main thread.
     */
    private void notifyListenersOfBeacons(Collection<Beacon> scannedBeacons) {
        // The list is fully built before the runnable is posted, so main-thread listeners see the
        // complete list; when no shop beacon is found, an empty list is still delivered.
        final Collection<Beacon> filteredBeacons = new ArrayList<>();

        for (Beacon beacon : scannedBeacons) {
            if (beacon.isShopBeacon()) {
                filteredBeacons.add(beacon);

                final ShopBeaconReading prevReading = beaconToLastReading.get(beacon);
                // Chains the new reading to the previous one for this beacon; prevReading is null
                // on the first sighting.
                final ShopBeaconReading reading = new ShopBeaconReading(prevReading, beacon);

                beaconToLastReading.put(beacon, reading);
                lastReading = reading;

                // notify reading listener on the current thread
                final ReadingListener readingListener = this.readingListener;
                if (readingListener != null) {
                    try {
                        readingListener.onRead(null, reading);
                    } catch (Throwable e) {
                        Logger.getInstance().e(Area.PRESENCE.getValue(), e, "%1$s %2$s",
                                TAG, "Error in BleScanListener");
                    }
                }
            }
        }

        // notify global BLEScanListener on UI thread
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BleScanListener listener : scanListeners) {
                    try {
                        listener.onBeaconsScanned(filteredBeacons);
                    } catch (Throwable e) {
                        Logger.getInstance().e(Area.PRESENCE.getValue(), e, "%1$s %2$s",
                                TAG, "Error in BleScanListener");
                    }
                }
            }
        });
    }

    /**
     * @param scanIndefinitely
     *      - true if the scan should occur in a loop. If the scan is single, specify false.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void scan(final boolean scanIndefinitely) {
        // A scan requested while another scan is already running returns here. It does not run
        // alongside it.
        if (!isEnabled.get() || isActivelyScanning.get()) {
            // sensor disabled, or a scan is already running
            return;
        }
        // Without an adapter, an error is reported and stop clears isEnabled, so any scheduled
        // scan(true) returns early from then on.
        if (this.bluetoothAdapter == null) {
            Logger.getInstance().w(Area.PRESENCE.getValue(), "%1$s %2$s",
                    TAG, "bluetooth is unavailable");
            notifyStatusListenersOfError(SensorStatusError.BLUETOOTH_UNAVAILABLE);
            stop();
            return;
        }

        if (!this.bluetoothAdapter.isEnabled()) {
            Logger.getInstance().w(Area.PRESENCE.getValue(), "%1$s %2$s",
                    TAG, "bluetooth is off");
            notifyStatusListenersOfError(SensorStatusError.BLUETOOTH_OFF);
            stop();
            return;
        }

        // A fresh callback each cycle means parsedBeacons holds only devices seen during this
        // cycle.
        final BLEScanCallback bleScanCallback = new BLEScanCallback();
        // The end-of-cycle runnable captures this cycle's callback and scanIndefinitely, and is
        // saved in a field so stop can cancel it.
        this.stopScan = new Runnable() {
            @Override
            public void run() {
                stopScan();
                // Cleared again here because stopScan leaves the flag set when the adapter throws,
                // which would otherwise block every later scan.
                isActivelyScanning.set(false);
                notifyStatusListeners(Status.BLE_SCAN_STOP);
                // Reads the callback's map on the main thread, after stopLeScan, so this cycle's
                // results are complete.
                notifyListenersOfBeacons(bleScanCallback.parsedBeacons.values());

                if (scanIndefinitely || repeatRequested.get()) {
                    // post next scan
                    Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s %2$s",
                            TAG, "Posting next scan");

                    // The app state is read again at the end of each cycle; for example, a
                    // foreground interval of 30 seconds delays the next scan by 30000 ms.
                    int scanInterval;
                    if (appStatusManager.isAppInForeground()) {
                        // foreground - use the regular scan interval parameter
                        scanInterval = serverFlags.getServerFlags().bleScanIntervalSeconds;
                    } else {
                        // background - use the background scan interval parameter
                        scanInterval = serverFlags.getServerFlags()
                                .bleScanLengthIntervalBackgroundSeconds;
                    }

                    // Schedules a looping scan; if stop runs before this fires, scan sees
                    // isEnabled false and returns without scanning.
                    mainHandler.postDelayed(new Runnable() {
                        @Override public void run() {
                            scan(true);
                        }
                    }, scanInterval * 1000);
                } else {
                    Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s %2$s",
                            TAG, "That's it. One scan");
                    stop(); // since stop IS re-entrant, it doesn't matter
                    Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s %2$s",
                            TAG, "scan stopScanning");
                }
            }
        };

        // Start scan for N seconds and then stopScan, where seconds is set from ConfigurationProvider
        int scanTime;

        // Chosen when the cycle starts; for example, bleScanLengthSeconds of 10 in the foreground
        // runs the end-of-cycle runnable 10000 ms after posting.
        if (appStatusManager.isAppInForeground()) {
            // foreground - use the regular scan length parameter
            scanTime = serverFlags.getServerFlags().bleScanLengthSeconds;
        } else {
            // background - use the background scan length parameter
            scanTime = serverFlags.getServerFlags().bleScanLengthBackgroundSeconds;
        }
        // Posted to the main looper before the scan starts, so the end-of-cycle work always runs
        // on the main thread.
        mainHandler.postDelayed(stopScan, scanTime * 1000);

        Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s %2$s",
                TAG, "starting scan");
        notifyStatusListeners(Status.BLE_SCAN_START);
        // Set before startLeScan so that any scan call made while this cycle runs returns at the
        // early check.
        isActivelyScanning.set(true);
        this.bluetoothAdapter.startLeScan(bleScanCallback);

        // Stored after startLeScan; stopScan and stop use this field to stop this cycle's scan.
        this.bleScanCallback = bleScanCallback;
    }

    /**
     * Stops the active LE scan.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void stopScan() {
        try {
            if (bluetoothAdapter != null) {
                bluetoothAdapter.stopLeScan(this.bleScanCallback);
                // Left set when the adapter is null or throws; the end-of-cycle runnable clears it
                // anyway.
                isActivelyScanning.set(false);
            }
        } catch (NullPointerException e) {
            // the adapter can fail internally while stopping; report the scanner as unavailable
            notifyStatusListeners(Status.BLE_SCAN_STOP);
            notifyStatusListenersOfError(SensorStatusError.BLUETOOTH_UNAVAILABLE);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static class BLEScanCallback implements BluetoothAdapter.LeScanCallback {
        /**
         * Keyed by device address, so repeated advertisements from one device update a single
         * Beacon instead of adding duplicates.
         */
        private Map<String, Beacon> parsedBeacons = new HashMap<>();

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Beacon beacon;
            // The first sighting creates and stores the Beacon; later sightings reuse it, and
            // parse runs each time with the latest rssi and scan record.
            if (parsedBeacons.containsKey(device.getAddress())) {
                beacon = parsedBeacons.get(device.getAddress());
            } else {
                beacon = new Beacon(device.getAddress());
                parsedBeacons.put(device.getAddress(), beacon);
            }
            beacon.parse(rssi, scanRecord);
        }
    }
}
