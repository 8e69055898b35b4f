/*
 * Runs the barcode scanner step of the new-user bonus flow. createScreen builds a ScanController
 * in the inflated layout and subscribes to SCAN_SIMULATION_REQUEST_FAILED. Each scan passes
 * through BarcodeListener into validateBarcode, which asks the flow controller for a scan
 * simulation request, logs the detection and increments the session count. A failure notification
 * shows an alert and resumes scanning two seconds later. Scanning starts when the screen shows and
 * stops when it hides; onDestroy releases the scanner and the observer.
 */
package com.melmetro.app.newUserBonusFlow;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.products.ScanController;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class NewUserScanBonusScanScreen extends AppScreen implements INotificationObserver{

    private NewUserScanBonusFlowController newUserScanBonusFlowController;
    private ScanController scanController;

    /**
     * Created at field initialization, so it posts to the Looper of the thread constructing the
     * screen.
     */
    private Handler mHandler = new Handler();
    private AlertViewFactory alertViewFactory;
    
    private NotificationCenter notificationCenter;
    private AppPreferences appPrefs = null;

    /**
     * 2 * 1000 gives 2000 milliseconds.
     */
    private static final int DELAY_AFTER_REQUEST_TO_RESUME_SCANNING = 2 * 1000;  //milliseconds



    @Override
    public void init(ScreenGlobals globals, Map<String, String> parameters) {
        notificationCenter = globals.notificationCenter;
        newUserScanBonusFlowController = globals.newUserScanBonusFlowController;
        alertViewFactory = globals.alertFactory;
        appPrefs = globals.appPrefs;
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setAppScreenTitle(R.string.scan_screen_title);
        View mainView = inflater.inflate(R.layout.new_user_scan_bonus_scan_screen, container, false);
        TextView tv = (TextView)mainView.findViewById(R.id.main_text);

        scanController = new ScanController();
        // The weak reference keeps the scanner's listener from holding the screen alive; scans
        // arriving after the screen is collected are dropped.
        scanController.setScanListener(new BarcodeListener(new WeakReference<NewUserScanBonusScanScreen>(this)));
        // Uses appPrefs, so init must have run before createScreen.
        scanController.initializeAndStartBarcodeScanning(this.getContext(), (ViewGroup) mainView, appPrefs);

        scanController.setScanningHotSpot(0.5f, 0.5f);

        eventLogger.addScreenParams(params);
        // Paired with removeObserver in onDestroy.
        notificationCenter.addObserver(this, "SCAN_SIMULATION_REQUEST_FAILED");

        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(scanController != null){
            scanController.onDestroy();
        }
        // Clearing the field makes the show, hide and delayed-resume null checks skip a destroyed
        // scanner.
        scanController = null;
        notificationCenter.removeObserver(this);
    }

    @Override
    public boolean shouldHideBack() {
        return false;
    }

    @Override
    public void onScreenDidShow() {
        if (scanController != null){
            scanController.startScanning();
        }
    }

    @Override
    public void onScreenDidHide() {
        if (scanController != null) {
            scanController.stopScanning();
        }
        super.onScreenDidHide();
    }

    @Override
    public void onScreenWillHide() {
        super.onScreenWillHide();
        // Scanning is stopped both here and in onScreenDidHide.
        if(scanController != null){
            scanController.stopScanning();
        }

    }

    public static class BarcodeListener implements ScanController.ScanListener {
        private WeakReference<NewUserScanBonusScanScreen> screenRef;

        public BarcodeListener(WeakReference<NewUserScanBonusScanScreen> screenRef){
            this.screenRef = screenRef;
        }

        @Override
        public void didScanBarcode(String barcode, byte[] image) {
            // get returns null once the screen has been garbage collected.
            NewUserScanBonusScanScreen screen = screenRef.get();
            if (screen != null)
            {
                screen.validateBarcode(barcode, image);
            }
        }

        @Override
        public void didInitializeCamera() {

        }
    }

    private void validateBarcode(String barcode, byte[] scanImage) {
        // A null barcode skips the request but is still logged and counted.
        if(barcode != null) {
            newUserScanBonusFlowController.makeScanSimulationRequest();
        }
        SKAPI.ClientLogRecord record = new SKAPI.ClientLogRecord();
        record.action = 37;
        eventLogger.detectedEvent(record);
        // The counter is static on ScanController, so it is shared by every screen that scans in
        // this process.
        ScanController.sessionScanCount++;
    }


    @Override
    public void onNotification(String event, HashMap<String, Object> args) {
        // The event name must match the string passed to addObserver exactly.
        if (event.equals("SCAN_SIMULATION_REQUEST_FAILED")) {
            alertViewFactory.showCustomAlert(R.string.common_alert_oops, R.string.common_alert_try_again);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The screen may have been destroyed during the delay
                    if (scanController != null) {
                        scanController.resumeScanning();
                    }
                }
            }, DELAY_AFTER_REQUEST_TO_RESUME_SCANNING);
        }

    }

}
