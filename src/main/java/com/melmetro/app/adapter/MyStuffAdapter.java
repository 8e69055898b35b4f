/*
 * Shows the profile's "my stuff" reward items as an image grid and handles native links coming
 * from their detail web views. Tapping an item logs an event, stores this adapter with the
 * application as the next screen's arguments, and opens the item's web view. Links with certain
 * paths open a removal-confirm dialog, the registration screen or phone verification. Confirming
 * removal sends a hide request through the API manager, and completedResponse either closes the
 * web view or shows an error alert. The adapter reads items directly from the screen's
 * profileInfo, but the row count changes only when refresh runs.
 */
package com.melmetro.app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.activity.IWebViewLinkHandler;
import com.melmetro.app.activity.IWebViewLinkHandlerCallback;
import com.melmetro.app.activity.ProfileScreen;
import com.melmetro.app.activity.RegistrationActivity;
import com.melmetro.app.activity.VerifyPhoneActivity;
import com.melmetro.app.activity.WebViewActivity;
import com.melmetro.app.application.ProfileInfo;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.graphics.ButtonDrawableFactory;

import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.WebviewActionData;

public class MyStuffAdapter extends ProfileTableAdapter implements
		IWebViewLinkHandler, IAPICallback {

	/**
	 * The query key and the path that handleNativeLink matches for the hide-reward link.
	 */
	private static final String HIDE_REWARD_ID_KEY = "reward_id";
	private static final String HIDE_REWARD_URL_PATH = "reward/hide";
	private static final String PROMPT_REGISTRATION_URL_PATH = "user/prompt_registration";
	private static final String PROMPT_VERIFY_PHONE_URL_PATH = "user/prompt_verify_phone";
	/**
	 * Sizes used by processNumericIndicator: labels longer than four characters get the small
	 * size.
	 */
	private static final int NUMERIC_TEXT_SIZE_SMALL = 7;
	private static final int NUMERIC_TEXT_SIZE_DEFAULT = 12;
	public static final int MAX_NUM_VIEW_TYPES = 3;

	private ProfileInfo profileInfo;
	private ProfileScreen screen;
	private SKLogger logger;
	/**
	 * The dialog now asking for removal confirmation; dialogClickListener ignores clicks from any
	 * other dialog.
	 */
	private AlertDialog removeDialog;
	/**
	 * Set from the link's query by handleNativeLink and read when confirmation is logged and the
	 * hide request is built.
	 */
	private String rewardIdToRemove;
	/**
	 * The reused hide request; completedResponse recognises its own reply by identity with this
	 * object, and destroyAdapter cancels it.
	 */
	private SKAPI.RewardHideRequest request;

	// ***** Listeners ******

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.setPressed(false);

			if (profileInfo.profile != null) {
				int itemIndex = getVirtualIndex((String) v.getTag());
				int itemCount = 0;
				// A negative index returns before anything is logged or opened.
				if (itemIndex >= 0) {
					itemCount = profileInfo.profile.myStuffItems.size();
				} else {
					return;
				}

				if (itemIndex < itemCount) {
					SKAPI.MyStuffItem item = profileInfo.profile.myStuffItems
							.get(itemIndex);
					// Log reward id
					HashMap<String, String> logParams = new HashMap<String, String>();
					// A null reward id is logged as "Unknown".
					logParams.put("RewardId", item.rewardId != null ? item.rewardId
							: "Unknown");
					logger.onEvent("Reward|DetailViewed", logParams);

					// Show the reward details in a web view
					WebviewActionData webviewData = item.detailsWebviewData;
					SKApp skapp = (SKApp) screen.activity.getApplication();
					// Stored before handleWebView so the arguments are already on the application
					// when the web view is launched.
					skapp.setNextScreenArgs(MyStuffAdapter.this);
					WebViewActivity.handleWebView(webviewData, screen.activity);

				}
			}
		}
	};

	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int intWhich) {
			// Every button dismisses the dialog, but only the positive button logs the event and
			// sends the hide request; Cancel just closes it.
			if (dialog == removeDialog) {
				removeDialog.dismiss();
				switch (intWhich) {
				case DialogInterface.BUTTON_POSITIVE:
					// Log reward id
					HashMap<String, String> logParams = new HashMap<String, String>();
					logParams
							.put("RewardId",
									rewardIdToRemove != null ? rewardIdToRemove
											: "Unknown");
					logger.onEvent("Reward|Removed", logParams);

					sendRemoveRewardRequest();
					break;
				}
			}
		}
	};

	// ***** Constructor ********

	public MyStuffAdapter(ProfileListAdapter profileListAdapter,
			ButtonDrawableFactory buttonDrawableFactory) {

		// Shares the image controller and list view of the parent adapter, so this adapter's image
		// loads go through the same controller.
		this.imageController = profileListAdapter.imageController;
		this.inflater = LayoutInflater
				.from(profileListAdapter.screen.activity);
		this.listView = profileListAdapter.listView;
		this.hasEmptyView = true;
		this.buttonDrawableFactory = buttonDrawableFactory;
		this.profileInfo = profileListAdapter.screen.profileInfo;
		this.screen = profileListAdapter.screen;
		this.logger = screen.logger;
	}

	// ****** ProfileTableAdapter methods *******

	public void destroyAdapter() {
		// Cancel any pending hide reward requests
		if (this.request != null) {
			SKApp skapp = (SKApp) screen.activity.getApplication();
			skapp.apiManager.cancel(request, this);
		}
		// Cleared so the next removal builds a fresh request.
		request = null;
	}

	public void initialize() {
		// Compute the initial row count
		refresh();
	}

	public void refresh() {
		// With no profile or no items there is a single row, which holds the empty view.
		if (profileInfo.profile == null
				|| profileInfo.profile.myStuffItems.isEmpty()) {
			// If we have no items, then that's one row
			numRows = 1;
		} else {
			// Otherwise, the rows of items (at least 3, filled with
			// placeholders) plus two extra rows
			numRows = (int) Math.ceil((double) profileInfo.profile.myStuffItems
					.size() / 3.0);
			// For example, 4 items gives ceil(4/3)=2, raised to 3, so 5 rows; 10 items gives 4 + 2
			// = 6 rows.
			numRows = Math.max(numRows, 3) + 2;
		}
	}

	public String computeImageUrlAndProcessImageView(int index,
			ImageView imageview) {
		String result = null;
		// Without a profile this returns null and leaves the view untouched.
		if (profileInfo.profile != null) {
			int size = profileInfo.profile.myStuffItems.size();
			if (index < size) {
				result = profileInfo.profile.myStuffItems.get(index).iconUrl;
				imageview.setOnClickListener(clickListener);
				imageview.setFocusable(true);
			} else {
				// Slots past the real items show the profile's placeholder image and cannot be
				// clicked.
				result = profileInfo.profile.rewardPlaceholderUrl;
				imageview.setClickable(false);
				imageview.setFocusable(false);
			}
		}
		return result;
	}

	public void processAlert(int index, ImageView alert) {
		if (profileInfo.profile != null) {
			int size = profileInfo.profile.myStuffItems.size();
			if (index < size) {
				SKAPI.MyStuffItem item = profileInfo.profile.myStuffItems
						.get(index);
				// Only expirationStatus 2 shows the alert icon, and other statuses clear it.
				// Placeholder indices leave the alert view unchanged.
				if (item.expirationStatus == 2) {
					alert.setImageResource(R.drawable.reward_alert_light);
				} else {
					alert.setImageDrawable(null);
				}
			}
		}
	}

	public String computeOverlayUrl(int index) {
		String result = null;
		if (profileInfo.profile != null) {
			int size = profileInfo.profile.myStuffItems.size();
			if (index < size) {
				SKAPI.MyStuffItem item = profileInfo.profile.myStuffItems
						.get(index);
				// Only expirationStatus 3 gets the expired overlay URL; every other case returns
				// null.
				if (item.expirationStatus == 3) {
					result = profileInfo.profile.myStuffItemExpiredUrl;
				}
			}
		}
		return result;
	}

	public void processNumericIndicator(int index, TextView numeric) {
		if (profileInfo.profile != null) {
			int size = profileInfo.profile.myStuffItems.size();
			// Reset first, so the indicator stays blank for placeholders and for items without
			// text.
			numeric.setText(null);
			numeric.setBackgroundDrawable(null);
			if (index < size) {
				SKAPI.MyStuffItem item = profileInfo.profile.myStuffItems
						.get(index);
				if (item.numericIndicatorText != null) {
					numeric.setBackgroundResource(R.drawable.numeric_indicator);
					numeric.setText(item.numericIndicatorText);
					// For example, "12345" has five characters and gets size 7, while "99+" gets
					// size 12.
					numeric.setTextSize(item.numericIndicatorText.length() > 4 ? NUMERIC_TEXT_SIZE_SMALL
							: NUMERIC_TEXT_SIZE_DEFAULT);
				}
			}
		}
	}

	public View getEmptyView() {

		return (RelativeLayout) inflater.inflate(
				R.layout.profile_no_content, null);
	}

	public void setEmptyViewImages(View emptyView) {
		// Sets the image only when the inherited setImages flag is on.
		if (setImages) {
			ImageView backgroundView = (ImageView) emptyView
					.findViewById(R.id.profile_no_content_image);
			backgroundView
					.setImageResource(R.drawable.profile_no_rewards_default);
		}
	}

	// ***** IWebViewLinkHandler methods ******

	public boolean handleNativeLink(String link) {
		// Parse link URL
		Uri uri = Uri.parse(link);

		// Matches the exact path string of the parsed link. Every branch, matched or not, returns
		// false.
		if (uri.getPath().equals(HIDE_REWARD_URL_PATH)) {
			// Case: "hide" reward link has been clicked

			// Get the reward id
			rewardIdToRemove = uri.getQueryParameter(HIDE_REWARD_ID_KEY);
			// A hide link without a reward_id query parameter does nothing.
			if (rewardIdToRemove != null) {
				// Show an alert to ask for confirmation
				SKApp skapp = (SKApp) screen.activity.getApplication();
				// The dialog is built on the activity now in the foreground, as reported by the
				// activity manager, rather than on screen.activity.
				Activity activity = skapp.appActivityManager
						.getCurrentActivity();
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
						activity);
				dialogBuilder
						.setMessage("WARNING: Removal is permanent!")
						.setCancelable(false)
						.setPositiveButton("Remove", dialogClickListener)
						.setNegativeButton("Cancel", dialogClickListener);
				this.removeDialog = dialogBuilder.create();
				this.removeDialog.show();
			}
			return false;

		} else if (uri.getPath().equals(PROMPT_REGISTRATION_URL_PATH)) {
			// Case: "prompt registration" link has been clicked

			// Go to the registration activity
			Activity activity = screen.activity;
			SKApp skapp = (SKApp) activity.getApplication();
			UserAccount userInfo = skapp.userAcct;
			// Registered users skip the registration screen, but the web view is still closed.
			if (!userInfo.isRegistered()) {
				Intent myIntent = new Intent(activity,
						RegistrationActivity.class);
				myIntent.putExtra("fromScreen", "Profile|Webview");
				activity.startActivity(myIntent);
			}
			
			// Close the web view
			closeWebView();
			return false;
		} else if (uri.getPath().equals(PROMPT_VERIFY_PHONE_URL_PATH)) {
			// Case: "prompt verify phone" link has been clicked

			// Go to the phone verification if the user is registered
			Activity activity = screen.activity;
			SKApp skapp = (SKApp) activity.getApplication();
			UserAccount userInfo = skapp.userAcct;
			// Only users who are registered but not yet phone-verified are sent to verification;
			// the web view closes in every case.
			if (userInfo.isRegistered() && !userInfo.isPhoneVerified()) {
				Intent myIntent = new Intent(activity,
						VerifyPhoneActivity.class);
				myIntent.putExtra(VerifyPhoneActivity.FROM_SCREEN, "Profile|Webview");
				activity.startActivity(myIntent);
			}
			
			// Close the web view
			closeWebView();
			return false;
		}

		// Otherwise no-op
		return false;
	}

	public void registerWebViewCallback(
			IWebViewLinkHandlerCallback profileScreen) {

	}

	public void unregisterWebViewCallback() {

	}

	// ***** Custom methods *****

	private void sendRemoveRewardRequest() {
		// Reuses one request object, so the identity check in completedResponse still matches;
		// each send overwrites its rewardId.
		if (request == null) {
			request = new SKAPI.RewardHideRequest();
		}
		request.rewardId = rewardIdToRemove;

		// Send request
		SKApp skapp = (SKApp) screen.activity.getApplication();
		skapp.apiManager.fetch(this.request, this);
	}

	private void closeWebView() {
		SKApp skapp = (SKApp) screen.activity.getApplication();
		Activity activity = skapp.appActivityManager.getCurrentActivity();
		// Finishes the foreground activity only if its class is exactly WebViewActivity;
		// subclasses and other activities are left open.
		if (activity.getClass() == WebViewActivity.class) {
			activity.finish();
		}
	}
	
	// ***** IAPICallback methods *****

	@Override
	public void completedResponse(IAPIObject requester, DataResponse response) {
		// Replies for any other requester are ignored.
		if (requester == this.request) {
			if (response.success) {
				// If the remove reward was successful, we can now close the web
				// view
				closeWebView();
			} else {
				// Show alert
				SKApp skapp = (SKApp) screen.activity.getApplication();
				// A failed hide leaves the web view open and shows an error alert built from the
				// response.
				skapp.alertFactory.showResponseErrorAlert(response);
			}
		}
	}

	@Override
	public void receivedResponse(IAPIObject request, DataResponse response) {

	}

}
