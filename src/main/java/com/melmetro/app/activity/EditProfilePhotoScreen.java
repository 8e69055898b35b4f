/*
 * Shows the user's profile photo with either a prompt to use Facebook or, once the account is
 * Facebook-connected, a confirmation title and tip. A photo URL passed as the screen argument is
 * shown straight from the image cache or else fetched, and fetched images arrive in the image
 * receivedResponse. Tapping the Facebook button starts a connect through the controller. The later
 * connected notification refreshes the view and asks the API for Facebook info, whose small square
 * photo URL goes through the same cache-or-fetch path. onDestroy releases the observer
 * registration, any outstanding info request and pending image fetches.
 */
package com.melmetro.app.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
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

public class EditProfilePhotoScreen extends BaseScreen implements View.OnClickListener, IAPICallback,
        IImageCallback, INotificationObserver {
    @Override
    public View getView() {
        return mainView;
    }

    @Override
    public void onCreateScreen(Activity activity, Bundle savedInstanceState, ViewGroup parentView,
            Object screenArgs) {
        this.activity = activity;

        // Each service is taken from the application only while its field is still null, so a
        // value assigned to the field beforehand is kept.
        SKApp application = (SKApp) activity.getApplication();
        if (this.userAccount == null) {
            this.userAccount = application.userAcct;
        }
        if (this.apiManager == null) {
            this.apiManager = application.apiManager;
        }
        if (this.imageManager == null) {
            this.imageManager = application.imageManager;
        }
        if (this.fbConnectController == null) {
            this.fbConnectController = application.fbConnectController;
        }
        if (this.notificationCenter == null) {
            this.notificationCenter = application.notificationCenter;
        }
        ButtonDrawableFactory buttonFactory = application.buttonDrawableFactory;

        LayoutInflater inflater = LayoutInflater.from(activity);
        this.mainView = (RelativeLayout)inflater.inflate(R.layout.edit_profile_photo_screen,
                parentView, false);
        this.photoView = (ImageView)this.mainView.findViewById(R.id.profile_photo);
        this.titleView = (TextView)this.mainView.findViewById(R.id.profile_photo_title);
        this.useFacebookButton = (Button)this.mainView.findViewById(R.id.profile_use_facebook_button);
        Bitmap b = BitmapFactory.decodeResource(activity.getResources(), R.drawable.blue_button_fb_default);
        Drawable d = buttonFactory.createButtonDrawable(b);
        this.useFacebookButton.setBackgroundDrawable(d);
        this.tipTextView = (TextView)this.mainView.findViewById(R.id.profile_photo_tip);
        
        // Registered here and removed in onDestroy; only the Facebook-connected event is acted on.
        this.notificationCenter.addObserver(this, "FBConnectControllerConnectedEvent");

        // When present, screenArgs must be the profile image URL string, or the cast fails. A
        // cache hit is shown at once; a miss is fetched with this screen as the image callback.
        if (screenArgs != null) {
            String profileImageUrl = (String)screenArgs;
            Bitmap image = this.imageManager.findBitmapInCache(profileImageUrl);
            if (image != null) {
                this.photoView.setImageBitmap(image);
            } else {
                imageManager.fetch(profileImageUrl, this);
            }
        }

        // Runs after every view lookup because it reads the title, button and tip views and may
        // attach the click listener.
        updateView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each cleanup stops callbacks into this destroyed screen: no more notifications, the
        // Facebook info request cancelled and cleared, and image fetches for this callback
        // cancelled.
        this.notificationCenter.removeObserver(this);
        if (this.fbInfoRequest != null) {
            this.apiManager.cancel(this.fbInfoRequest, this);
            this.fbInfoRequest = null;
        }
        this.imageManager.cancel(this);
    }

    @Override
    public void receivedResponse(String imageUrl, DataResponse response) {
        // Any successful, non-null image replaces the displayed photo without checking the URL. A
        // Facebook photo fetched later therefore overwrites the screen-argument photo.
        if (response.success && response.responseData != null) {
            this.photoView.setImageBitmap((Bitmap)response.responseData);
        }
    }

    @Override
    public void refreshImageData() {

    }

    @Override
    public void releaseImageData() {

    }

    @Override
    public void onClick(View v) {
        // This listener is attached in updateView only when the account isn't Facebook-connected.
        if (v == this.useFacebookButton) {
            // The outcome comes back later as the connected notification, not as a return value.
            this.fbConnectController.showAndConnect(activity, "ProfilePhotoEdit");
        }
    }

    @Override
    public void onNotification(String event, HashMap<String, Object> args) {
        super.onNotification(event,  args);
        if (event == "FBConnectControllerConnectedEvent") {
            // Re-running updateView lets a newly connected account swap the button for the tip.
            // The info request then supplies the Facebook photo URL.
            updateView();
            this.fbInfoRequest = new SKAPI.UserGetFacebookInfoRequest();
            this.apiManager.fetch(this.fbInfoRequest,  this);
        }
    }
    
    @Override
    public void receivedResponse(IAPIObject request, DataResponse response) {
        // periodic update, ignore
    }

    @Override
    public void completedResponse(IAPIObject request, DataResponse response) {
        // Completions for any other request object are ignored. The field is cleared after every
        // matched completion, success or failure, so onDestroy won't cancel a finished request.
        if (request == this.fbInfoRequest) {
            if (response.success && response.responseData != null) {
                SKAPI.UserGetFacebookInfoResponse result = (SKAPI.UserGetFacebookInfoResponse)response.responseData;
                // A null photo URL leaves the current photo unchanged.
                if (result.smallSquarePhotoUrl != null) {
                    Bitmap image = this.imageManager.findBitmapInCache(result.smallSquarePhotoUrl);
                    if (image != null) {
                        this.photoView.setImageBitmap(image);
                    } else {
                        this.imageManager.fetch(result.smallSquarePhotoUrl,  this);
                    }
                }
            }
            this.fbInfoRequest = null;
        }
    }

    private void updateView() {
        // Facebook-connected users get the "nice photo" title and the tip;
        // everyone else gets the "use Facebook" title and button
        if (userAccount.isFacebookConnected()) {
            this.titleView.setText(this.activity.getText(R.string.nice_photo));
            this.useFacebookButton.setVisibility(View.GONE);
            this.tipTextView.setVisibility(View.VISIBLE);
        } else {
            this.titleView.setText(this.activity.getText(R.string.use_facebook_on_profile));
            // The listener is set each time this branch runs; setting it again just replaces it
            // with this same screen.
            useFacebookButton.setOnClickListener(this);
            this.useFacebookButton.setVisibility(View.VISIBLE);
            this.tipTextView.setVisibility(View.GONE);
        }
    }

    UserAccount userAccount;
    APIManager apiManager;
    ImageManager imageManager;
    FBConnectController fbConnectController;
    NotificationCenter notificationCenter;
    
    RelativeLayout mainView;
    Activity activity;
    ImageView photoView;
    TextView titleView;
    TextView tipTextView;
    Button useFacebookButton;
    
    /**
     * Non-null only while a Facebook info request is outstanding.
     */
    SKAPI.UserGetFacebookInfoRequest fbInfoRequest;
}
