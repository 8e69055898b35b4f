package com.melmetro.app.btledetector;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.fetchers.DataResponse;
import com.melmetro.fetchers.api.APIManager;
import com.melmetro.fetchers.api.IAPICallback;
import com.melmetro.sdk.api.ShopBeaconSDKAPI;
import com.melmetro.sdk.presence.PresenceSDKClient;
import com.melmetro.sdk.scanner.Beacon;
import com.melmetro.sdk.sensor.BleScanListener;
import com.melmetro.sdk.sensor.SensorImplementation;
import com.melmetro.sdk.sensor.SensorStatusError;
import com.melmetro.sdk.sensor.SensorStatusListener;
import com.melmetro.sdk.sensor.ShopBeaconSensorImplementation;
import com.melmetro.sdk.sensor.Status;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListSet;

import net.toddm.cache.CachePriority;
import net.toddm.comm.CacheBehavior;
import net.toddm.comm.Priority;

/**
 * Class that implements the screen where we can scan for the nearby BTLE one-to-one beacons
 */
public class BTLEDetectorScreen extends AppScreen implements IAPICallback {

    /* ==========================================================================================
     * Member fields
     * ========================================================================================== */

    // Thread-safe set of beacon data that the back end has no details for
    private static final ConcurrentSkipListSet<String> unmappedBeaconDataHashes = new ConcurrentSkipListSet<>();

    private APIManager apiManagerV2 = null;
    private LocationNotifier locationNotifier = null;
    private AppActivityManager appActivityManager = null;
    private PresenceSDKClient presenceSDKClient = null;

    private ShopBeaconSensorImplementation bleSensor = null;

    private View uiViewDetecting = null;
    private View uiViewBeaconSuccess = null;
    private View uiViewBeaconFailure = null;
    private View uiViewBluetoothOff = null;
    private View uiViewMessagingDisabled = null;
    private View uiViewSDKUninitialized = null;

    private TextView chainName = null;
    private TextView departmentName = null;
    private TextView storeAddress = null;
    private TextView beaconId = null;
    private TextView proximity = null;

    // BLE Status Listener, updates the UI when bluetooth is turned on or off
    private final SensorStatusListener bleStatusListener = new SensorStatusListener() {

        @Override
        public void onStatusChanged(Status status) {
            // If bluetooth has been turned OFF then
            // Show the bluetooth off view
            if (Status.BLUETOOTH_TURNED_OFF.equals(status)) {
                // Routed through showUiLayer, which rechecks permission and adapter state itself,
                // so a stale ON/OFF event cannot show a view that contradicts the current
                // Bluetooth state.
                showUiLayer(uiViewBluetoothOff);
            } else if (Status.BLUETOOTH_TURNED_ON.equals(status)) {
                showUiLayer(uiViewDetecting);
            }
        }

        @Override
        public void onErrorReceived(SensorImplementation sensor, SensorStatusError sensorStatusError) { }
    };

    // Listener for BTLE scans
    // Picks the strongest unmapped BTLE beacon received in the callback and fetches its details
    private final BleScanListener bleScanListener = new BleScanListener() {

        @Override
        public void onBeaconsScanned(@NonNull final Collection<Beacon> beacons) {

            Beacon beaconToCheck = null;

            for (Beacon eachBeacon : beacons) {

                // Beacons the back end has already answered with no displayable details are
                // skipped, so each scan callback requests details for at most one new beacon.
                if (!unmappedBeaconDataHashes.contains(eachBeacon.getHexData())) {

                    // If this is the first beacon found or is the closest beacon so far then
                    // set this as the beacon for UI/API
                    if (beaconToCheck == null || (beaconToCheck.getSignalStrength(50.0) < eachBeacon.getSignalStrength(50.0))) {
                        beaconToCheck = eachBeacon;
                    }
                }
            }

            if (beaconToCheck != null) {
                // One request per scan callback; nothing here stops a second request for the same
                // beacon while an earlier one is still in flight.
                fetchDiagnosticInfoForBtlePeripheral(beaconToCheck.getHexData(), beaconToCheck.getSignalStrength(50.0));
            }
        }
    };

    @Override
    public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
        apiManagerV2 = screenGlobals.apiManagerV2;
        locationNotifier = screenGlobals.locationNotifier;
        appActivityManager = screenGlobals.appActivityManager;
        presenceSDKClient = screenGlobals.presenceSDKClient;
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setAppScreenTitle(R.string.settings_screen_beacon_detector);
        final RelativeLayout mainView = (RelativeLayout) inflater.inflate(R.layout.btle_detector_screen, container, false);
        // Applies the light device theme to the inflated view's context after inflation, so it
        // affects only views created from this context afterwards.
        mainView.getContext().setTheme(android.R.style.Theme_DeviceDefault_Light);

        uiViewBluetoothOff = mainView.findViewById(R.id.bluetooth_off_area);
        uiViewMessagingDisabled = mainView.findViewById(R.id.messaging_disabled_area);
        uiViewDetecting = mainView.findViewById(R.id.detecting_area);
        uiViewBeaconFailure = mainView.findViewById(R.id.beacon_failure_area);
        uiViewBeaconSuccess = mainView.findViewById(R.id.beacon_success_area);
        uiViewSDKUninitialized = mainView.findViewById(R.id.sdk_uninitialized_area);

        chainName = (TextView) mainView.findViewById(R.id.chain_name);
        departmentName = (TextView) mainView.findViewById(R.id.department_name);
        storeAddress = (TextView) mainView.findViewById(R.id.store_address);
        beaconId = (TextView) mainView.findViewById(R.id.beacon_id);
        proximity = (TextView) mainView.findViewById(R.id.proximity);

        return mainView;
    }

    @Override
    protected void onScreenDidShow() {

        // If SDK was not initialized, then change the UI to this
        if (null == presenceSDKClient) {
            // Falls through to the sensor block below, which does nothing while presenceSDKClient
            // is null, so no scan starts on this path.
            showUiLayer(uiViewSDKUninitialized);
        } else {
            // If we are here, it means SDK is initialized
            // Check if bluetooth is on
            // Otherwise, show the bluetooth off view
            if (isBluetoothEnabled()) {
                showUiLayer(uiViewDetecting);
            } else {
                showUiLayer(uiViewBluetoothOff);
            }
        }

        // If the API manager is received, then we can move further
        // and initialize our BTLE detection
        if (null != apiManagerV2 && null != presenceSDKClient && null == bleSensor) {
            // The cast assumes the sensor manager returns a ShopBeaconSensorImplementation for
            // that class key; a null result simply skips the start below.
            bleSensor = (ShopBeaconSensorImplementation) presenceSDKClient.getSensorManager().getSensor(ShopBeaconSensorImplementation.class);
        }

        // Start the BLE scan and add listeners for bluetooth status and BLE
        if (null != bleSensor) {
            bleSensor.addBleScanListener(bleScanListener);
            bleSensor.addStatusListener(bleStatusListener);

            // presenceSDKClient is non-null here because bleSensor can only be set inside the
            // branch that checked it.
            presenceSDKClient.start();
        }
    }

    @Override
    protected void onScreenDidHide() {

        // If the BLE sensor was initialized then
        // Remove BLE and Bluetooth status listeners and release the sensor
        if (null != bleSensor) {
            bleSensor.removeBleScanListener(bleScanListener);
            bleSensor.removeStatusListener(bleStatusListener);

            // Cleared so that a late completedResponse cannot call startOneScan after the screen
            // is hidden.
            bleSensor = null;
        }
    }

    /**
     * Helper method to show the appropriate UI view and hide everything else
     *
     * @param viewToShow View to unhide
     */
    private void showUiLayer(final View viewToShow) {

        View uiView = viewToShow;

        // Very important to check this first
        // Before making other UI changes
        if (!isBluetoothEnabled()) {
            uiView = uiViewBluetoothOff;
        }

        // When uiView is null nothing changes, so the current view stays visible. The hide calls
        // assume createScreen has already set all six views.
        if (null != uiView) {
            uiViewBluetoothOff.setVisibility(View.GONE);
            uiViewMessagingDisabled.setVisibility(View.GONE);
            uiViewDetecting.setVisibility(View.GONE);
            uiViewBeaconFailure.setVisibility(View.GONE);
            uiViewBeaconSuccess.setVisibility(View.GONE);
            uiViewSDKUninitialized.setVisibility(View.GONE);

            uiView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks whether we can fetch BLE scan results and bluetooth is enabled
     *
     * @return True or false
     */
    private boolean isBluetoothEnabled() {

        final Context context = getContext();
        // The BLUETOOTH permission check also covers the calling process; without it the adapter
        // query below is not attempted and the result is false.
        final int permissionCode = context.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH);
		boolean hasBleAccess = permissionCode == PackageManager.PERMISSION_GRANTED;
        boolean bluetoothEnabled = false;

        // If we have permission to fetch and scan BLE only then
        // Check if bluetooth is enabled or not
        if (hasBleAccess) {
            final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// getDefaultAdapter returns null on devices without Bluetooth, which counts as
			// disabled.
			bluetoothEnabled = bluetoothAdapter != null && bluetoothAdapter.isEnabled();
        }

		return bluetoothEnabled;
    }
    
    /* ==========================================================================================
     * API related calls and delegates
     * ========================================================================================== */

    /**
     * Starts a "request" for BTLE beacon diagnostic information
     *
     * @param btleBeaconData Raw data received from the BTLE beacon scanner
     * @param signalAtOneMetreRssi Signal strength of the beacon
     */
    private void fetchDiagnosticInfoForBtlePeripheral(final String btleBeaconData,
                                                      final int signalAtOneMetreRssi) {

        final ShopBeaconSDKAPI.BeaconDetailsRequest request = new ShopBeaconSDKAPI.BeaconDetailsRequest();
        request.beaconData = btleBeaconData;
        request.signalStrength = signalAtOneMetreRssi;

        // DO_NOT_CACHE makes every lookup reach the back end, so a beacon newly mapped on the
        // server shows up without stale cached results.
        apiManagerV2.fetch(request,
                this,
                true,
                Priority.StartingPriority.MEDIUM,
                CachePriority.NORMAL,
                CacheBehavior.DO_NOT_CACHE);
    }
    
    @Override
    public void receivedResponse(final IAPIObject request,
                                 final DataResponse response) { }
    
    @Override
    public void completedResponse(final IAPIObject request,
                                  final DataResponse response) {

        // Any failed call, missing body, unexpected type or null btleId shows the failure view.
        // Only a response with an id but nothing displayable is treated as unmapped.
        if (response.success &&
                null != response.responseData &&
                response.responseData instanceof ShopBeaconSDKAPI.BeaconDetailsResponse &&
                null != ((ShopBeaconSDKAPI.BeaconDetailsResponse)response.responseData).btleId) {

            final ShopBeaconSDKAPI.BeaconDetailsResponse btleData = (ShopBeaconSDKAPI.BeaconDetailsResponse)response.responseData;

            // Make sure we show all the details as per the response
            // Otherwise we will not display anything and continue to scan
            if (canDisplay(btleData)) {
                // For example, btleId 42 gives "Beacon ID: 42". An empty or null proximity name
                // shows as "Unknown".
                final String tempBeaconIdString = String.format("Beacon ID: %1$s", Integer.toString(btleData.btleId));
                final String tempProximityLevelString = String.format("Proximity: %1$s", TextUtils.isEmpty(btleData.proximityLevelName) ? "Unknown" : btleData.proximityLevelName);

                // Update the data on the success screen
                if (null != chainName) {
                    chainName.setText(btleData.chainName);
                }
                if (null != departmentName) {
                    departmentName.setText(btleData.departmentName);
                }
                if (null != storeAddress) {
                    storeAddress.setText(btleData.address);
                }
                if (null != beaconId) {
                    beaconId.setText(tempBeaconIdString);
                }
                if (null != proximity) {
                    proximity.setText(tempProximityLevelString);
                }

                showUiLayer(uiViewBeaconSuccess);
            } else {
                // Add to the list of unmapped beacon data to avoid repeated hits to the back end
                final ShopBeaconSDKAPI.BeaconDetailsRequest beaconDetailsRequest = (ShopBeaconSDKAPI.BeaconDetailsRequest)request;
                // The set is static, so unmapped beacons stay skipped for the life of the process,
                // across screen instances, and are never removed.
                unmappedBeaconDataHashes.add(beaconDetailsRequest.beaconData);

                // Do another BLE scan
                if (null != bleSensor) {
                    // Requests another scan because an unmapped result would otherwise leave the
                    // detecting view with nothing new to look up.
                    bleSensor.startOneScan();
                }

            }
        } else {
            showUiLayer(uiViewBeaconFailure);
        }
    }

    /**
     * Helper method to determine whether the {@link com.melmetro.sdk.api.ShopBeaconSDKAPI.BeaconDetailsResponse} passed
     * contains information that should be shown in the UI
     *
     * @param btleData {@link com.melmetro.sdk.api.ShopBeaconSDKAPI.BeaconDetailsResponse} object to check to determine if
     *                 there is any information to be shown in the UI
     *
     * @return True if any field of the {@link com.melmetro.sdk.api.ShopBeaconSDKAPI.BeaconDetailsResponse} should be
     * displayed in the UI, false otherwise
     */
    private boolean canDisplay(final ShopBeaconSDKAPI.BeaconDetailsResponse btleData) {

        // True when at least one of chain, department or address is non-empty. Fields that are
        // empty are still written to the views, as blank text.
        return !TextUtils.isEmpty(btleData.chainName) ||
                !TextUtils.isEmpty(btleData.departmentName) ||
                !TextUtils.isEmpty(btleData.address);
    }
}
