/*
 * Shows whether the user's account is linked to Facebook and lets the user link or unlink it. On
 * creation it takes shared services from the application object, wires the two buttons, subscribes
 * to the controller's connected event and, if the account is already linked, switches to the
 * connected layout. Switching to that layout starts a Facebook info request, and its completion
 * fills in the name and the photo, which comes from the image cache or an image fetch. Unlinking
 * runs a disconnect request behind a progress dialog, and onDestroy cancels any request still
 * pending.
 */
package com.melmetro.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.controllers.FBConnectController;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.HashMap;

public class FacebookSettingsScreen extends BaseScreen
    implements View.OnClickListener, IAPICallback, IImageCallback, INotificationObserver
{
    private Activity activity;
    private UserAccount userAcct;
    private APIManager apiManager;
    private AlertViewFactory alertFactory;
    private FBConnectController fbConnectController;
    private ImageManager imageManager;
    private NotificationCenter notificationCenter;
    private ButtonDrawableFactory buttonDrawableFactory;
    
    private View mainView;
    private RelativeLayout notConnectedView;
    private RelativeLayout connectedView;
    private TextView name;
    private ImageView photo;
    private TextView useButton;
    private TextView disconnectButton;
    private ProgressDialog progressDialog;
    
    /**
     * Each field is set when its fetch starts and reset to null once it completes, so
     * completedResponse compares the incoming request against these two by reference to pick the
     * branch that handles it.
     */
    private SKAPI.UserGetFacebookInfoRequest getReq;
    private SKAPI.UserFacebookDisconnectRequest disconnectReq;
    
    @Override
    public void onCreateScreen(Activity activity, Bundle state, ViewGroup parentView, Object screenArgs) 
    {
        this.activity = activity;
        SKApp app = (SKApp)activity.getApplication();
        this.buttonDrawableFactory = app.buttonDrawableFactory;
        this.userAcct = app.userAcct;
        this.apiManager = app.apiManager;
        this.alertFactory = app.alertFactory;
        this.fbConnectController = app.fbConnectController;
        this.imageManager = app.imageManager;
        this.notificationCenter = app.notificationCenter;
        
        // Layout the screen
        mainView = LayoutInflater.from(activity).inflate(R.layout.facebook_settings_screen, null);
        notConnectedView = (RelativeLayout)mainView.findViewById(R.id.facebook_settings_not_connected_view);
        connectedView = (RelativeLayout)mainView.findViewById(R.id.facebook_settings_connected_view);
        name = (TextView)mainView.findViewById(R.id.facebook_settings_name);
        photo = (ImageView)mainView.findViewById(R.id.facebook_settings_photo);
        useButton = (TextView)mainView.findViewById(R.id.facebook_settings_use_button);
        // The plainBitmap variable is reused for both buttons, and the factory wraps each bitmap
        // into that button's background drawable.
        Bitmap plainBitmap = BitmapFactory.decodeResource(app.getResources(), R.drawable.button_facebook_long);
        useButton.setBackgroundDrawable(buttonDrawableFactory.createButtonDrawable(plainBitmap));
        useButton.setOnClickListener(this);
        disconnectButton = (TextView)mainView.findViewById(R.id.facebook_settings_disconnect_button);
        disconnectButton.setOnClickListener(this);
        plainBitmap = BitmapFactory.decodeResource(app.getResources(), R.drawable.blue_button_small_default);
        disconnectButton.setBackgroundDrawable(buttonDrawableFactory.createButtonDrawable(plainBitmap));
        
        // This registration lets a connection started from the use button switch the screen
        // through onNotification, and the observer is removed again in onDestroy.
        notificationCenter.addObserver(this, "FBConnectControllerConnectedEvent");
        
        // Show the connected view if Facebook is already connected
        if (userAcct.isFacebookConnected()){
            showConnected();
        }
    }
    
    @Override
    public View getView() 
    {
        return mainView;
    }
    
    @Override
    public void onDestroy() 
    {
        super.onDestroy();
        
        // Both pending requests are cancelled and the fields are nulled, so a callback that still
        // arrives afterwards matches neither branch of completedResponse.
        if (getReq != null){
            apiManager.cancel(getReq, this);
        }
        if (disconnectReq != null){
            apiManager.cancel(disconnectReq, this);
        }
        getReq = null;
        disconnectReq = null;

        // Cancels any photo fetch that completedResponse started with this screen as the callback.
        imageManager.cancel(this);

        notificationCenter.removeObserver(this);
    }
    
    private void showConnected()
    {
        notConnectedView.setVisibility(View.GONE);
        connectedView.setVisibility(View.VISIBLE);
        
        // Don't allow the primary login handle to be removed 
        if (!(userAcct.isFacebookConnected() && !userAcct.hasPassword())){
            disconnectButton.setVisibility(View.VISIBLE);
        }
        
        // Only fetch if no request is already in flight
        if (getReq == null){
            // Load the facebook name and photo
            getReq = new SKAPI.UserGetFacebookInfoRequest();
            // showConnected can run from onCreateScreen and again from the connected notification,
            // so without the null check two info fetches could overlap.
            apiManager.fetch(getReq, this);
        }
    }

    @Override
    public void onClick(View source) 
    {
        if (source == useButton){
            // The controller does the connecting, and this screen learns of success only through
            // the FBConnectControllerConnectedEvent notification.
            fbConnectController.showAndConnect(activity, "FacebookSettings");
        } else if (source == disconnectButton){
            // Look for an existing request first
            if (disconnectReq == null){
                // Taps while a disconnect is pending do nothing because disconnectReq is still
                // set. The dialog is dismissed in completedResponse.
                progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.facebook_settings_disconnecting_text));
                disconnectReq = new SKAPI.UserFacebookDisconnectRequest();
                apiManager.fetch(disconnectReq, this);
            }
        }
    }

    @Override
    public void receivedResponse(IAPIObject request, DataResponse dataResponse) {}
    
    @Override
    public void completedResponse(IAPIObject request, DataResponse dataResponse) 
    {
        if (request == getReq){
            if (dataResponse.success){
                SKAPI.UserGetFacebookInfoResponse response = (SKAPI.UserGetFacebookInfoResponse)dataResponse.responseData;
                // The name is built from whichever parts are non-empty. First "A" and last "B"
                // give "A B", and only "B" gives "B" with no leading space. If both parts are
                // empty, the name view keeps its current text.
                StringBuilder fullName = new StringBuilder();
                if (response.firstName.length() > 0){
                    fullName.append(response.firstName);
                }
                if (response.lastName.length() > 0){
                    if (fullName.length() > 0){
                        fullName.append(" ");
                    }
                    fullName.append(response.lastName);
                }
                if (fullName.length() > 0){
                    name.setText(fullName.toString());
                }
                if (response.rectPhotoUrl.length() > 0){
                    // A cached bitmap is shown at once. Otherwise the image is fetched and the
                    // image receivedResponse sets it later. An empty URL leaves the photo
                    // unchanged.
                    Bitmap photoBitmap = imageManager.findBitmapInCache(response.rectPhotoUrl);
                    if (photoBitmap != null){
                        photo.setImageBitmap(photoBitmap);
                    } else {
                        imageManager.fetch(response.rectPhotoUrl, this);
                    }
                }
            } else {
                alertFactory.showResponseErrorAlert(dataResponse);
            }
            // This is cleared after success and failure alike, so a later showConnected can fetch
            // again.
            getReq = null;
        } else if (request == disconnectReq){
            // The dialog is created in onClick in the same step that sets disconnectReq.
            progressDialog.dismiss();
            if (dataResponse.success){
                SKAPI.UserFacebookDisconnectResponse response = (SKAPI.UserFacebookDisconnectResponse)dataResponse.responseData;
                // A status of 0 counts as unlinked. Any other status shows the server's errorMsg
                // with a single close button and leaves the account flag set.
                if (response.status.intValue() == 0){
                    userAcct.setFacebookConnected(false);
                    userAcct.applyChanges();

                    // Show the "not connected" view
                    connectedView.setVisibility(View.GONE);
                    notConnectedView.setVisibility(View.VISIBLE);
                } else {
                    alertFactory.showCustomAlert(null, response.errorMsg, false, activity.getString(R.string.close), null, null, null, null, null);
                }
            } else {
                alertFactory.showResponseErrorAlert(dataResponse);
            }
            // This is reset after either outcome, so the disconnect button can start a new
            // request.
            disconnectReq = null;
        }
    }

    @Override
    public void refreshImageData() {}

    @Override
    public void releaseImageData() {}
    
    @Override
    public void receivedResponse(String imageUrl, DataResponse response) 
    {
        if (response.success){
            // Only successful image responses change the photo; a failure is ignored and the
            // previous image stays.
            photo.setImageBitmap((Bitmap)response.responseData);
        }
    }

    @Override
    public void onNotification(String event, HashMap<String, Object> args) 
    {
        super.onNotification(event, args);
        
        // Only the connected event is acted on. It reruns showConnected, which skips the info
        // fetch if one is already pending.
        if (event == "FBConnectControllerConnectedEvent"){
            showConnected();
        }
    }}
