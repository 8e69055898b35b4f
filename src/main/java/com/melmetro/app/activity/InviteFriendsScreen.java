/*
 * Shows a screen offering three ways to invite friends (a Facebook post, an email and an SMS) plus
 * an optional web page. Invite content comes either from the args passed to onCreateScreen or,
 * when those are null, from a FriendsInviteInfoRequest whose result completedResponse copies into
 * a new ScreenArgs. Both paths end in populateInviteScreen, which loads the page and styles and
 * enables the buttons whose content exists. onClick turns a tap into a chooser intent or a pushed
 * FacebookPostScreen, and uses buttonTapped to ignore further taps until onResume. When Facebook
 * is not yet connected, the screen observes the connect event and continues in onNotification.
 */
package com.melmetro.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.controllers.FBConnectController;
import com.melmetro.app.controllers.SKWebViewClient;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.HashMap;

public class InviteFriendsScreen extends BaseScreen implements View.OnClickListener, IAPICallback,
		INotificationObserver {

	/**
	 * Invite content for each channel; a null field means that channel has no content, and a null
	 * or empty url skips the web page.
	 */
	public class ScreenArgs {
		public String facebookText;
		public SKAPI.EmailActionData emailActionData;
		public String smsText;
		public String url;
	}

	private Activity activity;
	private APIManager apiManager;
	private AlertViewFactory alertFactory;
	private FBConnectController fbConnectController;
	private NotificationCenter notificationCenter;
	private SKLogger logger;
	private UserAccount userAcct;
	View mainView;
	TextView loadingText;
	ProgressBar progress;
	Button useFacebook;
	Button emailButton;
	Button smsButton;
	WebView webView;
	ScreenArgs args;
	private ButtonDrawableFactory buttonFactory;
	/**
	 * Blocks further button taps once set; onClick sets it and onResume clears it.
	 */
	boolean buttonTapped;
	/**
	 * Pending fetch of invite info, kept so completedResponse can match its own response and
	 * onDestroy can cancel it; it is nulled once handled.
	 */
	SKAPI.FriendsInviteInfoRequest req;
	/**
	 * Nearest StackScreen ancestor, used to push FacebookPostScreen; it may be null, so each push
	 * is guarded.
	 */
	private StackScreen parentScreen;

	/**
	 * Leaves every dependency null so that onCreateScreen fills them all from SKApp.
	 */
	public InviteFriendsScreen() {

	}

	/**
	 * Constructor for dependency injection
	 * 
	 * @param apiMgr
	 */
	public InviteFriendsScreen(APIManager apiMgr) {
		// onCreateScreen keeps this manager instead of the application's, because it only fills
		// apiManager when it is null.
		this.apiManager = apiMgr;
	}

	@Override
	public void onClick(View v) {

		// Taps are ignored while args is null, that is, until the invite info has arrived.
		if (!buttonTapped && args != null) {
			if (v == useFacebook) {
				if (args.facebookText != null) {
					// If already connected, the tap goes straight to the post screen; otherwise it
					// subscribes to the connect event first so that onNotification can push that
					// screen once the event arrives.
					if (this.userAcct.isFacebookConnected()) {
						buttonTapped = true;
					 	if (parentScreen != null)
					 		parentScreen.pushScreen(FacebookPostScreen.class, args.facebookText);
					} else {
						notificationCenter.addObserver(this, "FBConnectControllerConnectedEvent");
						fbConnectController.showAndConnect(this.activity, "InviteFriends");
					}
				 	// Logged for Facebook taps whenever facebookText exists, whether or not the
				 	// account was already connected.
				 	HashMap<String, String> map = new HashMap<String, String>();
				 	map.put("Mode", "Facebook");
				 	logger.onEvent("InviteFriends|ButtonClicked", map);
				}
			} else if (v == emailButton) {
				buttonTapped = true;
				if (args.emailActionData != null) {
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					
					// put the recipient information
					String[] senders;
					// Each address list is copied into a String array, and a null or empty list
					// adds no extra; for example, two toAddresses give a two-entry EXTRA_EMAIL,
					// while an empty ccAddresses list leaves EXTRA_CC unset.
					if (args.emailActionData.toAddresses != null) {
						int cnt = args.emailActionData.toAddresses.size();
						if (cnt > 0) {
							senders = new String[cnt];
							for (int i=0;i<cnt;i++) {
								String addr = args.emailActionData.toAddresses.get(i);
								senders[i] = addr;
							}
							sendIntent.putExtra(Intent.EXTRA_EMAIL, senders);
						}
					}
					// put the cc information
					if (args.emailActionData.ccAddresses != null) {
						int cnt = args.emailActionData.ccAddresses.size();
						if (cnt > 0) {
							senders = new String[cnt];
							for (int i=0;i<cnt;i++) {
								String addr = args.emailActionData.ccAddresses.get(i);
								senders[i] = addr;
							}
							sendIntent.putExtra(Intent.EXTRA_CC, senders);
						}
					}
					// put the bcc information
					if (args.emailActionData.bccAddresses != null) {
						int cnt = args.emailActionData.bccAddresses.size();
						if (cnt > 0) {
							senders = new String[cnt];
							for (int i=0;i<cnt;i++) {
								String addr = args.emailActionData.bccAddresses.get(i);
								senders[i] = addr;
							}
							sendIntent.putExtra(Intent.EXTRA_BCC, senders);
						}
					}
					// put the subject and body information
					if (args.emailActionData.subject != null )
						sendIntent.putExtra(Intent.EXTRA_SUBJECT, args.emailActionData.subject);
					if (args.emailActionData.body != null )
						sendIntent.putExtra(Intent.EXTRA_TEXT, args.emailActionData.body);	
					
					sendIntent.setType("message/rfc822");
					String title = activity.getString(R.string.mailto_chooser_title);
					activity.startActivityForResult(Intent.createChooser(sendIntent,
							title), 1);
				 	HashMap<String, String> map = new HashMap<String, String>();
				 	map.put("Mode", "Email");
				 	logger.onEvent("InviteFriends|ButtonClicked", map);
				}
			} else if (v == smsButton) {
				buttonTapped = true;
				if (args.smsText != null) {
					// The smsto: URI with ACTION_SENDTO targets messaging apps, and the sms_body
					// extra pre-fills the text; no recipient is set.
					Intent sendToIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("smsto:")); 
					sendToIntent.putExtra("sms_body", args.smsText); 
					String title = "Send SMS using";
					activity.startActivity(Intent.createChooser(sendToIntent, title));
				 	HashMap<String, String> map = new HashMap<String, String>();
				 	map.put("Mode", "SMS");
				 	logger.onEvent("InviteFriends|ButtonClicked", map);
				}
			}
		}
	}

	@Override
	public void onCreateScreen(Activity activity, Bundle savedInstanceState,
			ViewGroup container, Object args) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		this.mainView = inflater.inflate(R.layout.invite_friends_screen,
				container, false);
		this.activity = activity;
		
		// Looked up once here; it stays null when no StackScreen encloses this screen.
		this.parentScreen = (StackScreen) findAncestorScreenOfClass(StackScreen.class);
		
		SKApp application = ((SKApp) activity.getApplication());
		// Dependencies already set, such as an injected APIManager, are kept, and the rest come
		// from SKApp; notificationCenter is always taken from the application.
		if (this.logger == null)
			this.logger = application.logger;
		if (this.apiManager == null)
			this.apiManager = application.apiManager;
		if (this.userAcct == null)
			this.userAcct = application.userAcct;
		if (this.alertFactory == null)
			this.alertFactory = application.alertFactory;
		if (this.fbConnectController == null)
			this.fbConnectController = application.fbConnectController;
		this.notificationCenter = application.notificationCenter;

		// Null when the screen is first shown without content, which triggers the fetch below.
		this.args = (ScreenArgs) args;
		this.buttonFactory = ((SKApp) activity.getApplication()).buttonDrawableFactory;

		loadingText = (TextView) this.mainView
				.findViewById(R.id.invite_webview_loading);
		progress = (ProgressBar) this.mainView
				.findViewById(R.id.invite_webview_progress);

		useFacebook = (Button) this.mainView.findViewById(R.id.invite_facebook);
		useFacebook.setOnClickListener(this);
		emailButton = (Button) this.mainView.findViewById(R.id.invite_email);
		emailButton.setOnClickListener(this);
		smsButton = (Button) this.mainView.findViewById(R.id.invite_sms);
		smsButton.setOnClickListener(this);

		// setWebViewClient must be set before loadUrl
		webView = (WebView) this.mainView.findViewById(R.id.invite_web_view);

		// The client is given the same loading label and progress bar that populateInviteScreen
		// hides when there is no url.
		webView.setWebViewClient(new SKWebViewClient(null, loadingText, progress,
				webView, null, null, null, null, null, null));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setBackgroundColor(0); //transparent
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);

		// When content was already supplied, the screen is filled at once; otherwise it waits for
		// completedResponse.
		if (this.args != null) {
			this.populateInviteScreen();
		} else {
			req = new SKAPI.FriendsInviteInfoRequest();
			apiManager.fetch(req, this);
		}
	}

	@Override
	public void onResume(Object restoredState) {
		super.onResume(restoredState);
		
		// Coming back to this screen, for example after the chooser or a pushed screen, re-enables
		// taps.
		if (buttonTapped)
			buttonTapped = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Cancels only a fetch still in flight, since completedResponse nulls req once it is
		// handled.
		if (this.req != null)
			apiManager.cancel(req, this);
		req = null;
		
		webView.setWebViewClient(null);
		webView.destroy();
		
		// Removes this screen from every event, which covers a Facebook connect subscription that
		// never fired.
		notificationCenter.removeObserver(this);
	}

	@Override
	public View getView() {
		return this.mainView;
	}

	/**
	 * Requires args to be set; it is called only from onCreateScreen with non-null args, or from
	 * completedResponse after args is filled.
	 */
	public void populateInviteScreen() {

		// The SMS button always ends up with the long blue bitmap. If the email branch ran, b
		// already holds it and the flag skips a second decode; otherwise b is null or the Facebook
		// bitmap, and the flag forces a fresh decode.
		boolean inflateBlueButton = true;
		Bitmap b = null;

		// No url means no page load, so the loading label and progress bar are hidden here
		// directly.
		if (args.url != null && args.url.length() > 0) {
			webView.loadUrl(args.url);
		} else {
			loadingText.setVisibility(View.GONE);
			progress.setVisibility(View.GONE);
		}

		if (args.facebookText != null) {
			b = BitmapFactory.decodeResource(activity.getResources(),
					R.drawable.blue_button_fb_default);
			Drawable d = buttonFactory.createButtonDrawable(b);
			useFacebook.setBackgroundDrawable(d);
			useFacebook.setTextColor(Color.WHITE);
			useFacebook.setFocusable(true);
			useFacebook.setEnabled(true);
		}

		if (args.emailActionData != null) {
			b = BitmapFactory.decodeResource(activity.getResources(),
					R.drawable.blue_button_long_default);
			inflateBlueButton = false;
			Drawable d = buttonFactory.createButtonDrawable(b);
			emailButton.setBackgroundDrawable(d);
			emailButton.setFocusable(true);
			emailButton.setEnabled(true);
		}

		if (args.smsText != null) {
			if (inflateBlueButton)
				b = BitmapFactory.decodeResource(activity.getResources(),
						R.drawable.blue_button_long_default);
			Drawable d = buttonFactory.createButtonDrawable(b);
			smsButton.setBackgroundDrawable(d);
			smsButton.setFocusable(true);
			smsButton.setEnabled(true);
		}
	}

	@Override
	public void receivedResponse(IAPIObject request, DataResponse response) {
	}

	/**
	 * Responses for other requests are ignored, by identity comparison with req.
	 */
	@Override
	public void completedResponse(IAPIObject request, DataResponse response) {
		if (request == req) {
			if (response.success) {
				SKAPI.FriendsInviteInfoResponse resp = (SKAPI.FriendsInviteInfoResponse) response.responseData;
				// args is normally null here, since the fetch only starts when no args were
				// passed; each channel field is overwritten from the response.
				if (args == null)
					args = new ScreenArgs();
				args.url = resp.url;
				args.emailActionData = resp.emailActionData;
				args.facebookText = resp.facebookMessage;
				args.smsText = resp.smsBody;
				
				populateInviteScreen();
			} else {
				// On failure the spinner is hidden and an alert shown; args stays as it was, so
				// taps remain ignored while it is null.
				loadingText.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
				alertFactory.showResponseErrorAlert(response);
			}
			req = null;
		}
	}

	@Override
	public void refreshImageData() {
	}

	@Override
	public void releaseImageData() {
	}

	/**
	 * Returns the current args, which are null while the fetch is still pending.
	 */
	@Override
	public Object saveInstanceState() {
		 return args;  
	}

	@Override
	public void onNotification(String eventName, HashMap<String, Object> eventData) {
		// The subscription is dropped as soon as it fires, so the post screen is pushed once per
		// subscription.
		if (eventName == "FBConnectControllerConnectedEvent") {
			notificationCenter.removeObserver(this, eventName);
			
			// Once connected, continue to the Facebook post screen.
			if (args != null && args.facebookText != null && parentScreen != null)
			 	parentScreen.pushScreen(FacebookPostScreen.class, args.facebookText);
		}
	}
}
