/*
 * Runs the first-use step. If first use is already marked done and an account exists, it goes
 * straight to the main app. Otherwise it shows a go button and creates a guest account in the
 * background when none exists. When debug logging is on, startApp waits until a log file name is
 * entered. A tap on go finishes at once if no guest request is pending; otherwise
 * completedResponse finishes after storing the new session.
 */
package com.melmetro.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.fetchers.api.skapi.UserCreateGuestRequest;
import com.melmetro.app.fetchers.api.skapi.UserCreateGuestResponse;

public class FirstUseScreen extends BaseScreen implements IAPICallback, View.OnClickListener
{   
    private SKApp app;
    private FirstUseActivity activity;
    private ProgressDialog progressDialog;
    private UserAccount userAcct;
    private DeviceInfo devInfo;
    private LocationNotifier locNotifier;
    private APIManager apiManager;
    private AlertViewFactory alertFactory;
    
    private View mainView;
    private View goButton;
    
    private UserCreateGuestRequest req;

    // Flags
    private boolean shouldFinish;

    // Logging functionality
    private Dialog filenameDialog;
    
    @Override
    public void onCreateScreen(Activity activity, Bundle savedInstanceState, ViewGroup parentView, Object screenArgs) 
    {
        this.activity = (FirstUseActivity)activity;
        SKApp app = (SKApp)activity.getApplication();
        this.app = app;
        this.userAcct = app.userAcct;
        this.devInfo = app.deviceInfo;
        this.locNotifier = app.locNotifier;
        this.apiManager = app.apiManager;
        this.alertFactory = app.alertFactory;
        
        // Check if logging is enabled
        if (SKApp.debugPresenceDetection){
            // startApp runs from the Ok handler, after the trimmed input has been stored as the
            // debug file name.
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);

            alert.setMessage("Enter the name for the log file");

            // Set an EditText view to get user input 
            final EditText input = new EditText(activity);
            alert.setView(input);

             alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int whichButton) {
                     filenameDialog.dismiss();
                     SKApp.debugFileName = input.getText().toString().trim();
                     startApp();
                 }
            });

            filenameDialog = alert.create();
            filenameDialog.show();
        } else {   // Don't do any logging
            startApp();
        }
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        
        if (req != null){
            apiManager.cancel(req, this);
        }
        req = null;
        if (progressDialog != null){
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
    
    private void startApp()
    {
        // This method is called immediately on creation unless logging is
        // enabled, in which case it is called after the filename dialog has
        // been dismissed.
        //
        // Check if the app has already been launched at least once
        if (app.appPrefs.isFirstUseCompleted() && userAcct.accountExists()){
            // In this branch mainView is never inflated; the activity is finished instead.
            activity.finishAndShowApp();
        } else {
            // Layout the screen
            mainView = LayoutInflater.from(activity).inflate(R.layout.first_use_screen, null, false);
            goButton = mainView.findViewById(R.id.first_use_go_button);
            goButton.setOnClickListener(this);

            // If there's no account yet, create a guest account
            if (!userAcct.accountExists()){
                createGuestAcct();
            }
        }
    }

    @Override
    public View getView() 
    {
        return mainView;
    }

    @Override
    public void onClick(View source) 
    {
        if ((source == goButton)){
            // If an earlier guest request failed, a tap retries it. createGuestAcct does nothing
            // while a request is pending.
            if (!userAcct.accountExists()){
                createGuestAcct();
            }

            // Check if we're still waiting to create the guest account
            if (req != null){
                // Show a progress dialog and proceed once the guest account
                // has been created
                shouldFinish = true;
                progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.create_guest_acct));
            } else {
                // Reached when an account exists and nothing is pending, so first use is marked
                // done right away.
                app.appPrefs.setFirstUseCompleted(true);
                activity.finishAndShowApp();
            }
        }
    }

    @Override
    public void receivedResponse(IAPIObject request, DataResponse dataResponse) {}

    @Override
    public void completedResponse(IAPIObject request, DataResponse dataResponse) 
    {
        if (request == req){
            // progressDialog is set only when go was tapped during the request, so it can be null
            // here.
            if (progressDialog != null){
                progressDialog.dismiss();
            }
            if (dataResponse.success){
                UserCreateGuestResponse response = (UserCreateGuestResponse)dataResponse.responseData;
                
                // Update the user account information
                userAcct.clear();
                // The account is wiped before the guest user id and session key are stored, and
                // applyChanges follows both steps.
                userAcct.updateSession(response.userId, response.sessionKeyBase64Enc, 4); //reset reason: new guest account
                userAcct.applyChanges();
                
                // See if we need to proceed to the app
                if (shouldFinish){
                    app.appPrefs.setFirstUseCompleted(true);
                    activity.finishAndShowApp();
                }
            } else {
                // On failure first use is not marked complete, and a later tap on go calls
                // createGuestAcct again.
                alertFactory.showResponseErrorAlert(dataResponse);
            }
            
            req = null;
            // Both are reset after either outcome, so a tap after a failure starts a new request
            // and sets shouldFinish anew.
            shouldFinish = false;
        }
    }

    private void createGuestAcct()
    {
        // Look for an existing request first
        if (req == null){
            req = new UserCreateGuestRequest();
            req.deviceId = devInfo.getDeviceId();
            req.deviceModel = devInfo.getDeviceModel();
            req.add = devInfo.getAdd();
            req.kcid = devInfo.getKcid(R.raw.melmetro_prefs);
            // The location fields are filled only when a last known location exists; otherwise
            // they keep the request's defaults.
            Location loc = locNotifier.getLastLocation();
            if (loc != null){
                req.lat = loc.getLatitude();
                req.lng = loc.getLongitude();
                // getAccuracy returns a float, which is boxed here into a Double.
                req.accuracy = new Double(loc.getAccuracy());
            }
            apiManager.fetch(req, this);
        }
    }
    
    @Override
    public void refreshImageData() {}

    @Override
    public void releaseImageData() {}
}
