/*
 * Lets the user edit a message and post it to Facebook through the server, then report the post
 * with a second request and leave the screen. The button's listener checks that the text is not
 * empty, shows a progress dialog and sends the post request. On success, completedResponse sends
 * the invite-sent request; whatever that request's outcome, it then pops this screen from the
 * nearest StackScreen ancestor. buttonTapped blocks repeat posts until the post fails or the
 * second request completes, and saveInstanceState returns the current text.
 */
package com.melmetro.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.graphics.ButtonDrawableFactory;

import java.util.HashMap;

public class FacebookPostScreen extends BaseScreen implements TextWatcher, IAPICallback {
	
	Activity activity;
	RelativeLayout mainView;
	boolean buttonTapped;
	APIManager apiManager;
	UserAccount userAcct;
	EditText postText;
	TextView postError;
	Button postButton;
	boolean errorVisible;
	AlertViewFactory alertFactory;
	ProgressDialog postingDialog;
	SKAPI.FriendsPostFacebookMessageRequest postReq;
	SKLogger logger;
	SKAPI.FriendsInviteSentRequest inviteSentReq;
	
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Taps while a post is in flight are ignored. buttonTapped is set only after a request
			// is sent, so a failed validation leaves the button usable.
			if (!buttonTapped) {
				// hide keyboard, and clear any visible error messages
				InputMethodManager inputMgr = (InputMethodManager) activity.getSystemService(
						BaseActivity.INPUT_METHOD_SERVICE);
				inputMgr.hideSoftInputFromWindow(postText.getWindowToken(), 0);

				if (errorVisible) {
					postError.setVisibility(View.GONE);
					errorVisible = false;
				}
				
				// client-side form error checking before attempting to post
				if (formIsValid()) {
					// The progress dialog is created on the first post and shown again on later
					// ones. It is dismissed when the post fails or after the second request
					// completes.
					if (postingDialog == null) {
						postingDialog = ProgressDialog.show(activity,"",
								activity.getString(R.string.posting),true,false);
					} else {
						postingDialog.show();
					}
					
					// once the message has been posted, we'll send the second 
					// API request from the callback for this one
					postReq = new SKAPI.FriendsPostFacebookMessageRequest();
					postReq.message = postText.getText().toString();
					apiManager.fetch(postReq, FacebookPostScreen.this);				
					buttonTapped = true;
				}
			}				
		}		
	};

	public View getView() {
		return mainView;
	}


	@Override
	public void onCreateScreen(Activity activity, Bundle savedInstanceState,
			ViewGroup parentView, Object screenArgs) {
		this.activity = activity;
		SKApp application = (SKApp) activity.getApplication();
		if (apiManager == null) {
			apiManager = application.apiManager;
		}
		if (userAcct == null) {
			userAcct = application.userAcct;
		}
		if (alertFactory == null) alertFactory = application.alertFactory;
		if (logger == null) logger = application.logger;
		
		ButtonDrawableFactory buttonFactory = application.buttonDrawableFactory;
		
		LayoutInflater inflater = LayoutInflater.from(activity);
		mainView = (RelativeLayout)inflater.inflate(R.layout.facebook_post,
													parentView, false);
		postText = (EditText) mainView.findViewById(R.id.post_facebook_text);
		// A non-null screenArgs is cast to a String and used as the initial text. It is set before
		// the listener is added, so it does not run afterTextChanged.
		if (screenArgs != null) {
			String textToPost = (String) screenArgs;
			postText.setText(textToPost);
		}
		postText.addTextChangedListener(this);
		postError = (TextView) mainView.findViewById(R.id.post_error_text);
		postButton = (Button) mainView.findViewById(R.id.post_button);
		postButton.setOnClickListener(clickListener);
		Bitmap b = BitmapFactory.decodeResource(activity.getResources(),
				R.drawable.blue_button_small_default);
		Drawable d = buttonFactory.createButtonDrawable(b);
		postButton.setBackgroundDrawable(d);

	}
	
	/**
	 * Cancels whichever of the two requests is still outstanding and clears both fields.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (postReq != null) {
			apiManager.cancel(postReq, this);
		}
		postReq = null;
		if (inviteSentReq != null) {
			apiManager.cancel(inviteSentReq, this);
		}
		inviteSentReq = null;
	}

	/**
	 * Only an empty string is rejected, so text made only of spaces passes.
	 */
	private boolean formIsValid() {
		boolean foundError = false;
		String postingText = postText.getText().toString();
		if (postingText == null || postingText.length() == 0) {
			postError.setText(R.string.not_empty_error);
			postError.setVisibility(View.VISIBLE);
			errorVisible = true;
			foundError = true;
		}
		

		return !(foundError);
	}

	/**
	 * Editing hides the empty-text error but leaves buttonTapped as it is, so an edit does not
	 * unblock a post in progress.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (errorVisible) {
			postError.setVisibility(View.GONE);
			errorVisible = false;
		}
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}


	@Override
	public void receivedResponse(IAPIObject request, DataResponse response) {
	}


	@Override
	public void completedResponse(IAPIObject request, DataResponse response) {
		// On success, buttonTapped and the dialog stay in place while the second request runs. On
		// failure, both are reset and an alert is shown. postReq is cleared either way, so the
		// next post creates a new request.
		if (request == postReq) {
			if (response.success) {
				// make another API request reporting that we actually posted
				inviteSentReq = new SKAPI.FriendsInviteSentRequest();
				inviteSentReq.inviteType = 3;
				apiManager.fetch(inviteSentReq, this);
				HashMap<String,String> map = new HashMap<String,String>();
				map.put("Mode", "Facebook");
				logger.onEvent("InviteFriends|Sent", map);
			} else {
				buttonTapped = false;
				postingDialog.dismiss();
				alertFactory.showResponseErrorAlert(response);
			}
			postReq = null;
		} else if (request == inviteSentReq) {
			// second request to mark that we successfully posted to Facebook.
			// This will have succeeded or not, and we don't really care
			buttonTapped = false;
			postingDialog.dismiss();
			// The screen removes itself from the nearest StackScreen ancestor. If there is none,
			// it stays shown with the dialog dismissed.
			StackScreen parentScreen = (StackScreen) findAncestorScreenOfClass(StackScreen.class);
			if (parentScreen != null) {
				parentScreen.popScreen(null);
			}
		} 
	}
	
	@Override
	public void refreshImageData() {
	}

	@Override
	public void releaseImageData() {
	}

	/**
	 * Returns the text in the same String form that onCreateScreen accepts as screenArgs.
	 */
	@Override
	public Object saveInstanceState() {
		return postText.getText().toString();
	}

	
}
