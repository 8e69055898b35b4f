/*
 * Shows or hides per-permission alert views on one screen and runs the requests behind them. Views
 * are registered through bindPermissionView, which wires a click handler for each kind and keeps a
 * weak reference keyed by permission name. refreshPermissionViews later shows the views whose
 * permission or setting is still missing and logs each one it shows. A tap on the walk-in view
 * starts a chained sequence in requestNextPermission that asks for Bluetooth and then
 * high-accuracy location, resuming each time a result arrives through onActivityResult or
 * onRequestPermissionsResult. Location settings are checked through a GoogleApiClient built in the
 * constructor, with results handled on a single-thread executor before control is posted back to
 * the main looper, and release undoes the constructor's connection and registrations.
 */
package app.device;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import analytics.EventData;

import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.melmetro.app.R;
import com.melmetro.app.activities.ActivityResultListener;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.logging.ScreenLogger;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;
import com.melmetro.logging.Area;
import com.melmetro.logging.LoggerManager;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Manages the permission alert views shown on different screens
 * An ``PermissionsRequestController`` object must be created for each screen that wants to do this
 */
public class PermissionsRequestController implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ActivityResultListener,
        PermissionResultListener {

    // Request codes for onActivityResult
    public static final int REQUEST_BLUETOOTH = 1;
    /**
     * The numeric order of the first two codes drives requestNextPermission: a step runs only
     * while the code handled so far is below that step's own code.
     */
    public static final int REQUEST_HIGH_ACCURACY_LOCATION = 2;
    public static final int REQUEST_WALKIN = 3;
    public static final int REQUEST_COARSE_LOCATION = 4;
    public static final int REQUEST_CAMERA = 5;

    /**
     * Pseudo-permission names used as map keys and switch cases alongside Manifest permission
     * strings; high accuracy is a location-settings state, and walk-in combines it with Bluetooth,
     * as isPermissionGranted defines.
     */
    public static final String HIGH_ACCURACY_LOCATION_KEY = "HIGH_ACCURACY_LOCATION";
    public static final String WALKIN_PERMISSIONS_KEY = "WALKIN_PERMISSIONS";

    /**
     * Held weakly so the controller does not keep the screen alive; methods that need the screen
     * re-read it and stop when it has been cleared.
     */
    public WeakReference<AppScreen> screenRef;
    public ScreenLogger eventLogger;
    // permission name mapped to a WeakReference to its alert view
    public HashMap<String, WeakReference<View>> permissionViews;
    public GoogleApiClient googleApiClient;
    /**
     * A single background thread that inspects the high-accuracy and location-settings check
     * results; release shuts it down.
     */
    public final Executor executor = Executors.newSingleThreadExecutor();

    // flag to track if a permissions request sequence is in progress
    public boolean requestInProgress = false;

    /**
     * Registers with the screen's BaseActivity for both kinds of result callback, so that activity
     * must be available here. The client starts connecting right away, and its connection
     * callbacks do nothing, so later settings checks are issued without waiting for onConnected.
     */
    public PermissionsRequestController(AppScreen screen, ScreenLogger eventLogger) {
        screenRef = new WeakReference<>(screen);
        this.eventLogger = eventLogger;
        BaseActivity activity = screen.getBaseActivity();
        activity.addActivityResultListener(this);
        activity.addPermissionsResultListener(this);

        // Build the Google Api Client for use in high accuracy location operations
        googleApiClient = new GoogleApiClient.Builder(screen.getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
        permissionViews = new HashMap<String, WeakReference<View>>();
    }

    @Override
    public void onActivityResult(BaseActivity baseActivity, int requestCode, int resultCode,
                                 Intent data) {
        // Results are ignored when the screen is gone or is not the active one, so the walk-in
        // sequence does not advance from here in those cases.
        AppScreen screen = screenRef.get();
        if (screen == null) return;
        if (!screen.isActiveScreen()) return;

        // Maps the request code back to a key that buildPermissionEvent understands;
        // REQUEST_WALKIN and unknown codes match no case, so their event carries only the action.
        String card = "";
        switch(requestCode) {
            case REQUEST_BLUETOOTH:
                card = android.Manifest.permission.BLUETOOTH;
                break;
            case REQUEST_HIGH_ACCURACY_LOCATION:
                card = HIGH_ACCURACY_LOCATION_KEY;
                break;
            case REQUEST_CAMERA:
                card = android.Manifest.permission.CAMERA;
                break;
            case REQUEST_COARSE_LOCATION:
                card = android.Manifest.permission.ACCESS_COARSE_LOCATION;
                break;
        }
        // A cancelled result is logged with action 9 and any other result code with 8; for example
        // Activity.RESULT_OK gives 8.
        int action = resultCode == Activity.RESULT_CANCELED ? 9 : 8;
        EventData event = buildPermissionEvent(action, card, screen.getContext());
        eventLogger.logRecord(event);

        // The handled code is passed on so the sequence skips every step at or below it; for
        // example code 1 after the Bluetooth dialog moves on to location, and code 2 or higher
        // ends the sequence.
        if (requestInProgress) {
            requestNextPermission(requestCode);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        AppScreen screen = screenRef.get();
        if (screen == null) return;
        if (!screen.isActiveScreen()) return;

        // Grant results are not inspected: the sequence advances whether the user allowed or
        // denied, and the next step re-checks the device state itself.
        if (requestInProgress) {
            requestNextPermission(requestCode);
        }
    }

    // The permission sequence when Walk-In button is tapped is:
    // Bluetooth, then high accuracy location
    // Location high accuracy settings are requested using Google Api Client
    // The Bluetooth permission is requested using requestPermissions()
    // Results come back through onActivityResult() and onRequestPermissionsResult(),
    // which continue the sequence with the request code just handled
    public final void requestNextPermission(int grantedRequestCode) {
        AppScreen screen = screenRef.get();
        if (screen == null) return;

        // Step one runs only when a Bluetooth adapter exists, Bluetooth is not yet usable
        // according to isPermissionGranted, and the caller passed 0. A device without an adapter
        // goes straight to the location step.
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null
                && !isPermissionGranted(android.Manifest.permission.BLUETOOTH, screen.getContext())
                && grantedRequestCode < REQUEST_BLUETOOTH) {
            // A disabled adapter gets the system enable dialog, and an enabled adapter without the
            // permission gets a runtime request; both report back with REQUEST_BLUETOOTH.
            if (!bluetoothAdapter.isEnabled()) {
                // Turn on Bluetooth
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The enable dialog is only started while BLUETOOTH is granted according to
                // ContextCompat.checkSelfPermission. Otherwise this step issues no request, so no
                // result arrives to continue the sequence.
                if (ContextCompat.checkSelfPermission(screen.getBaseActivity(), android.Manifest.permission.BLUETOOTH)
                        == PackageManager.PERMISSION_GRANTED) {
                    screen.getBaseActivity().startActivityForResult(enableBtIntent, REQUEST_BLUETOOTH);
                }
            } else {
                // Request the Bluetooth permission
                if (!ConnectivityChecker.hasPermission(android.Manifest.permission.BLUETOOTH, screen.getContext())) {
                    ActivityCompat.requestPermissions(screen.getBaseActivity(),
                            new String[]{android.Manifest.permission.BLUETOOTH},
                            REQUEST_BLUETOOTH);
                }
            }
        } else if (!isPermissionGranted(HIGH_ACCURACY_LOCATION_KEY, screen.getContext())
                && grantedRequestCode < REQUEST_HIGH_ACCURACY_LOCATION) {
            // Location high accuracy settings are dealt with during the onActivityResult call
            LocationRequest locationRequest = LocationRequest.create();

            // Step two runs when the GPS and network providers are not both on and the handled
            // code is 0 or 1; the request asks for the high-accuracy level that
            // isHighAccuracyLocationEnabled checks.
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().
                    addLocationRequest(locationRequest);
            builder.setAlwaysShow(true);

            // The check is asynchronous, so this method returns before step two finishes; the
            // callback moves to the executor to inspect the status.
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.
                    checkLocationSettings(googleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(@NonNull final LocationSettingsResult locationSettingsResult) {
                    // The screen read at the start of this call is captured here and held strongly
                    // until the callback runs.
                    executor.execute(() -> handleSettingsResult(locationSettingsResult, screen));
                }

                private void handleSettingsResult(
                        LocationSettingsResult locationSettingsResult,
                        AppScreen screen
                ) {
                    try {
                        final Status status = locationSettingsResult.getStatus();
                        switch (status.getStatusCode()) {
                            // Only RESOLUTION_REQUIRED starts a dialog. Its outcome returns
                            // through onActivityResult with REQUEST_HIGH_ACCURACY_LOCATION, which
                            // ends the sequence. Any other status ends the sequence directly.
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                status.startResolutionForResult(screen.getActivity(),
                                        REQUEST_HIGH_ACCURACY_LOCATION);
                                break;
                            default:
                                // Posted to the main looper so the sequence continues on the UI
                                // thread; code 2 leaves only the final branch able to run.
                                new Handler(Looper.getMainLooper()).post(
                                        () -> requestNextPermission(REQUEST_HIGH_ACCURACY_LOCATION));
                                break;
                        }
                    } catch (Exception e) {
                        // Failures starting the resolution are logged and not rethrown, because
                        // they happen on the executor thread. The sequence is then ended.
                        LoggerManager.getInstance().getHelper().logException(
                                Area.PRESENCE.getValue(),
                                e,
                                "PermissionsRequestController: checkHighAccuracyLocationSettings callback failed"
                        );
                        new Handler(Looper.getMainLooper()).post(
                                () -> requestNextPermission(REQUEST_HIGH_ACCURACY_LOCATION));
                    }
                }
            });
        } else {
            // Final step: the flag is cleared so another walk-in tap can start a new sequence, and
            // every bound view is re-evaluated against the new state.
            requestInProgress = false;
            refreshPermissionViews();
        }
    }

    /**
     * Counterpart to the constructor, undoing its connection and listener registrations; it also
     * stops the executor thread.
     */
    public void release() {
        // disconnect is only called on a connected or connecting client. Unregistering below
        // happens even when the screen has no activity left.
        if (googleApiClient.isConnected() || googleApiClient.isConnecting()) {
            googleApiClient.disconnect();
        }
        ((ExecutorService) executor).shutdown();

        AppScreen screen = screenRef.get();
        if (screen != null) {
            BaseActivity activity = screen.getBaseActivity();
            if (activity != null) {
                activity.removeActivityResultListener(this);
                activity.removePermissionsResultListener(this);
            }
        }
    }


    /**
     * Creates the permission event to log
     */
    public final EventData buildPermissionEvent(int action, String card, Context context) {
        EventData event = new EventData();
        // The element number is chosen by the card key; a key with no matching case leaves the
        // element unset.
        switch (card) {
            case android.Manifest.permission.BLUETOOTH:
                event.setElement(212);
                break;
            case android.Manifest.permission.CAMERA:
                event.setElement(213);
                break;
            case android.Manifest.permission.ACCESS_COARSE_LOCATION:
                event.setElement(214);
                break;
            case HIGH_ACCURACY_LOCATION_KEY:
                event.setElement(284);
                break;
            case WALKIN_PERMISSIONS_KEY:
                event.setElement(296);
                // For the walk-in key, both component states are read through isPermissionGranted
                // at the moment of logging and stored on the event.
                event.setGpsPermissionGranted(isPermissionGranted(HIGH_ACCURACY_LOCATION_KEY, context));
                event.setBlePermissionGranted(isPermissionGranted(android.Manifest.permission.BLUETOOTH, context));
                break;
        }
        event.setAction(action);
        return event;
    }

    /**
     * Shows the alert views of missing permissions and hides the others
     */
    public void refreshPermissionViews() {
        AppScreen screen = screenRef.get();
        if (screen == null) return;

        // Entries whose view has been collected stay in the map but are skipped for both
        // visibility and logging.
        for (String permissionId : permissionViews.keySet()) {
            View view = permissionViews.get(permissionId).get();
            // A view is hidden when shouldCheckPermission rules it out or its state is already
            // met. Otherwise it is shown and logged with action 3, once on every refresh, even if
            // it was already visible.
            if (!shouldCheckPermission(permissionId) || isPermissionGranted(permissionId, screen.getContext())) {
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            } else {
                if (view != null) {
                    // The walk-in detail text is rebuilt before showing, because the set of
                    // missing parts can change between refreshes.
                    if (permissionId.equals(WALKIN_PERMISSIONS_KEY)) {
                        updateWalkinDetailText();
                    }
                    view.setVisibility(View.VISIBLE);
                    EventData event = buildPermissionEvent(3, permissionId, screen.getContext());
                    eventLogger.logRecord(event);
                }
            }
        }
    }

    /**
     * Hides every still-reachable bound view without checking permissions or logging anything.
     */
    public void hideAllViews() {
        for (String permissionId : permissionViews.keySet()) {
            View view = permissionViews.get(permissionId).get();
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks if the permission should be validated and the permission alert view should be shown
     *
     * @return boolean True to allow the execution of the check
     */
    public final boolean shouldCheckPermission(String permissionId) {
        // With the banner flag off, every key is checked. With it on, only the walk-in key is
        // excluded, so refreshPermissionViews keeps the walk-in view hidden.
        if (!FeatureFlagHelper.isPermissionBannerEnabled()) {
            return true;
        }

        return !WALKIN_PERMISSIONS_KEY.equals(permissionId);
    }

    /**
     * True when either provider is on; a null context counts as disabled.
     */
    public static boolean isLocationEnabled(Context context) {
        if(context == null) return false;
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gpsEnabled || networkEnabled;
    }

    /**
     * Requires both providers, so GPS on with network location off counts as disabled here but as
     * enabled in isLocationEnabled.
     */
    public static boolean isHighAccuracyLocationEnabled(Context context) {
        if(context == null) return false;
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gpsEnabled && networkEnabled;
    }

    /**
     * Treats device settings as part of being granted: the result is the full state a feature
     * needs, not only the runtime permission.
     */
    public static boolean isPermissionGranted(String permissionName, Context context) {
        switch (permissionName) {
            // Walk-in counts as granted only when both the high-accuracy setting and the Bluetooth
            // check pass.
            case WALKIN_PERMISSIONS_KEY:
                boolean locationPermission = isPermissionGranted(HIGH_ACCURACY_LOCATION_KEY, context);
                boolean bluetoothPermission = isPermissionGranted(android.Manifest.permission.BLUETOOTH, context);
                return locationPermission && bluetoothPermission;
            case HIGH_ACCURACY_LOCATION_KEY:
                return isHighAccuracyLocationEnabled(context);
            case android.Manifest.permission.ACCESS_COARSE_LOCATION:
                return isLocationEnabled(context) && ConnectivityChecker.hasPermission(permissionName, context);
            // Bluetooth counts only with an adapter present, turned on and the permission held; a
            // device without an adapter always gets false here.
            case android.Manifest.permission.BLUETOOTH:
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter == null) {
                    return false;
                }
                return bluetoothAdapter.isEnabled() && ConnectivityChecker.hasPermission(permissionName, context);
            case android.Manifest.permission.CAMERA:
                return ConnectivityChecker.hasPermission(permissionName, context);
        }
        // Camera and any other name come down to the plain runtime permission check.
        return ConnectivityChecker.hasPermission(permissionName, context);
    }

    public void bindPermissionView(String permissionName, View permissionAlertView) {
        // Making the alert view clickable lets it take touches itself, including for kinds whose
        // listener sits on an inner button.
        permissionAlertView.setClickable(true);
        switch (permissionName) {
            case WALKIN_PERMISSIONS_KEY:
                bindWalkinView(permissionAlertView);
                break;
            case android.Manifest.permission.ACCESS_COARSE_LOCATION:
                bindLocationView(permissionAlertView);
                break;
            case android.Manifest.permission.BLUETOOTH:
                bindBluetoothView(permissionAlertView);
                break;
            case android.Manifest.permission.CAMERA:
                bindCameraView(permissionAlertView);
                break;
            // Unknown names, including the high-accuracy key, are hidden now but still stored, so
            // a later refreshPermissionViews can show them when isPermissionGranted reports them
            // missing.
            default:
                permissionAlertView.setVisibility(View.GONE);
        }
        // Binding the same name again replaces the earlier weak reference.
        permissionViews.put(permissionName, new WeakReference<>(permissionAlertView));
    }

    public final void bindBluetoothView(final View bluetoothPermissionView) {
        if (screenRef.get() == null) return;
        // The listener goes on the whole alert view, unlike the location and walk-in kinds, which
        // use an inner button.
        bluetoothPermissionView.setOnClickListener((View v) -> handleBluetoothClick(v));
    }

    private void handleBluetoothClick(View view) {
        AppScreen screen = screenRef.get();
        if (screen == null) return;

        // Mirrors step one of requestNextPermission, but as a single action that does not set
        // requestInProgress.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            // Device does not support Bluetooth
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            // Turn on Bluetooth
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // As in requestNextPermission, the enable dialog is only started while BLUETOOTH is
            // granted.
            if (ContextCompat.checkSelfPermission(screen.getBaseActivity(), android.Manifest.permission.BLUETOOTH)
                    == PackageManager.PERMISSION_GRANTED) {
                screen.getBaseActivity().startActivityForResult(enableBtIntent, REQUEST_BLUETOOTH);
            }
        } else {
            // Request the Bluetooth permission
            if (!ConnectivityChecker.hasPermission(android.Manifest.permission.BLUETOOTH, screen.getContext())) {
                ActivityCompat.requestPermissions(screen.getBaseActivity(),
                        new String[]{android.Manifest.permission.BLUETOOTH},
                        REQUEST_BLUETOOTH);
            }
        }
        // The tap is logged with action 7 whichever branch ran, even when no dialog or request was
        // started; only a device without an adapter returns before logging.
        EventData event = buildPermissionEvent(7,
                android.Manifest.permission.BLUETOOTH,
                screen.getContext());
        eventLogger.logRecord(event);
    }

    /**
     * Expects the layout to contain an SKTextView with the id action_button; only its text
     * changes, and taps are handled on the whole view.
     */
    public final void bindCameraView(View cameraPermissionView) {
        if (screenRef.get() == null) return;

        SKTextView actionButton = (SKTextView)
                cameraPermissionView.findViewById(R.id.action_button);
        actionButton.setText(R.string.how_to_walk_in_screen_mic_permission_cta);
        cameraPermissionView.setOnClickListener((View v) -> handleCameraClick(v));
    }

    /**
     * Camera access is not requested at runtime here: the tap logs action 7 and hands off to
     * ConnectivityChecker.openPermissionSettings.
     */
    private void handleCameraClick(View view) {
        AppScreen screen = screenRef.get();
        if (screen == null || screen.getContext() == null) return;
        EventData event = buildPermissionEvent(7, android.Manifest.permission.CAMERA, screen.getContext());
        eventLogger.logRecord(event);
        ConnectivityChecker.openPermissionSettings(screen.getContext());
    }

    // Location permission element is dual purpose: it turns on location services
    // or, when they are on, asks for the location permission

    public final void bindLocationView(View locationPermissionAlertView) {
        AppScreen screen = screenRef.get();
        if (screen == null) return;

        SKButton locationActionButton =
                (SKButton) locationPermissionAlertView.findViewById(R.id.action_button);
        // The label is chosen once at bind time and is not updated if location is toggled later.
        if (isLocationEnabled(screen.getContext())) {
            locationActionButton.setButtonText(R.string.how_to_walk_in_screen_mic_permission_cta);
        }
        locationActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen is re-read on each tap because the listener can outlive the screen
                // that was present at bind time.
                AppScreen currentScreen = screenRef.get();
                if (currentScreen == null) return;

                EventData event = buildPermissionEvent(
                        7,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION,
                        currentScreen.getContext());
                eventLogger.logRecord(event);
                // The coarse-location check in isPermissionGranted needs only one provider on, and
                // this request asks for balanced power rather than the high-accuracy level used in
                // the walk-in sequence.
                if (!isLocationEnabled(currentScreen.getContext())) {
                    LocationRequest locationRequest = LocationRequest.create();
                    locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                            .addLocationRequest(locationRequest);
                    builder.setAlwaysShow(true);
                    PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.
                            checkLocationSettings(googleApiClient, builder.build());
                    result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                        @Override
                        public void onResult(@NonNull final LocationSettingsResult locationSettingsResult) {
                            executor.execute(() -> handleSettingsResult(locationSettingsResult, currentScreen));
                        }

                        private static void handleSettingsResult(
                                LocationSettingsResult locationSettingsResult,
                                AppScreen screen
                        ) {
                            try {
                                final Status status = locationSettingsResult.getStatus();
                                // Only RESOLUTION_REQUIRED acts; its dialog result returns with
                                // REQUEST_COARSE_LOCATION and is logged by onActivityResult. Other
                                // statuses end the tap with nothing posted back.
                                switch (status.getStatusCode()) {
                                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                        status.startResolutionForResult(screen.getActivity(),
                                                REQUEST_COARSE_LOCATION);
                                        break;
                                }
                            } catch (Exception e) {
                                LoggerManager.getInstance().getHelper().logException(
                                        Area.PRESENCE.getValue(),
                                        e,
                                        "PermissionsRequestController: checkLocationSettings callback failed"
                                );
                            }
                        }
                    });
                } else {
                    // With location on but the permission missing, the user is sent to settings;
                    // if both are already fine, the tap only logs.
                    if (!ConnectivityChecker.hasPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION, currentScreen.getContext())) {
                        ConnectivityChecker.openPermissionSettings(currentScreen.getContext());
                    }
                }
            }
        });
    }

    public final void bindWalkinView(View permissionView) {
        AppScreen screen = screenRef.get();
        if (screen == null) return;

        // The button width follows its text, with 16dp converted to pixels by the display density;
        // for example density 3 passes 48.
        SKButton buttonControl = (SKButton) permissionView.findViewById(com.melmetro.app.R.id.button);
        float density = screen.getResources().getDisplayMetrics().density;
        buttonControl.setWidthToTextWidth(16 * density);
        // The listener captures the screen read at bind time strongly.
        buttonControl.setOnClickListener((View v) -> handleWalkinClick(screen, v));
    }

    private void handleWalkinClick(AppScreen screen, View view) {
        // Blocks a second tap while a sequence is waiting for results; the flag is cleared only in
        // the final branch of requestNextPermission.
        if (requestInProgress) {
            return;
        }
        requestInProgress = true;
        EventData event = buildPermissionEvent(7,
                WALKIN_PERMISSIONS_KEY,
                screen.getContext());
        eventLogger.logRecord(event);
        // 0 is below every request code, so both the Bluetooth and location steps are eligible.
        requestNextPermission(0);
    }

    public final void updateWalkinDetailText() {
        AppScreen screen = screenRef.get();
        if (screen == null || screen.getContext() == null) return;

        // Expects the walk-in view to have been bound; refreshPermissionViews calls this only
        // while iterating that bound key.
        View permissionView = permissionViews.get(WALKIN_PERMISSIONS_KEY).get();
        if (permissionView == null) {
            return;
        }
        int marginDp = 16;
        // Density is kept as a float here. For example, 2.625 turns 16dp into 42px.
        float density = screen.getContext().getResources().getDisplayMetrics().density;
        // Labels are collected in a fixed order, Bluetooth first and location second.
        ArrayList<String> permissionLabels = new ArrayList<>();
        if (!isPermissionGranted(android.Manifest.permission.BLUETOOTH, screen.getContext())) {
            permissionLabels.add(screen.getResources().getString(R.string.walkin_button_error_permission_bluetooth_text));
            ImageView imageView = (ImageView) permissionView.findViewById(R.id.image_view);
            imageView.setImageDrawable(screen.getResources().getDrawable(R.drawable.permission_request_bluetooth));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            // The left, top and bottom margins are 16dp and the right margin is 1.5 times that; at
            // density 2 these are 32 and 48 px.
            layoutParams.setMargins((int) (marginDp * density), (int) (marginDp * density), (int) (marginDp * 1.5 * density), (int) (marginDp * density));
            imageView.setLayoutParams(layoutParams);
        }
        if (!isPermissionGranted(HIGH_ACCURACY_LOCATION_KEY, screen.getContext())) {
            permissionLabels.add(screen.getResources().getString(R.string.walkin_button_error_permission_location_text));
            // When both are missing, this block runs last, so the walk-in drawable and its
            // bottom-only margin replace the Bluetooth ones set above.
            ImageView imageView = (ImageView) permissionView.findViewById(R.id.image_view);
            imageView.setImageDrawable(screen.getResources().getDrawable(R.drawable.permission_request_walkin));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, (int) (marginDp * density));
            imageView.setLayoutParams(layoutParams);
        }

        String permissionsText = "";
        // One label is used as is, and two are joined with the localized "and" string; with no
        // labels, permissionsText keeps its initial value.
        switch (permissionLabels.size()) {
            case 1:
                permissionsText = permissionLabels.get(0);
                break;
            case 2:
                permissionsText = permissionLabels.get(0) + screen.getResources().getString(R.string.common_text_and) + permissionLabels.get(1);
                break;
            case 3:
                permissionsText = permissionLabels.get(0) + ", " + permissionLabels.get(1) + ", and " + permissionLabels.get(2);
                break;
        }
        SKTextView labelText = (SKTextView) permissionView.findViewById(R.id.subtitle_text);
        // The joined list becomes the format argument of the detail string.
        labelText.setText(screen.getResources().getString(R.string.permission_request_view_walkin_detail_text, permissionsText));
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Nothing
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Nothing
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Nothing
    }
}
