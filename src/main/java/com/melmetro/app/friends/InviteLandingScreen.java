/*
 * Shows the invite-friends landing page: it fetches a page configuration from the API, fills its
 * buttons and texts from it, and lets the user open the invite, pending and completed URLs or
 * share a referral link. init stores the shared services, and createScreen must run after it
 * because it reads userAccount, badgeManager and notificationCenter. createScreen binds the views,
 * draws the badges, subscribes to badge updates and starts the fetch. receivedResponse either
 * shows the main view or swaps the spinner for a retry button, and completedResponse clears the
 * stored request so a later fetch can start. onDestroy unsubscribes and cancels any request still
 * in flight.
 */
package com.melmetro.app.friends;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.controllers.BadgeManager;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.widget.SKButton;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves as its own notification observer and API callback; the callbacks compare the request
 * argument by identity against the stored request and ignore anything else.
 */
public class InviteLandingScreen extends AppScreen implements
		INotificationObserver, IAPICallback {

	private APIManager apiManager;
	private URLDispatcher dispatcher;
	private BadgeManager badgeManager;
	private NotificationCenter notificationCenter;
	private UserAccount userAccount;

	/**
	 * These URLs and the referral link stay null until a successful config response arrives; the
	 * click listeners read whatever value they hold at the moment of the tap.
	 */
	private String inviteSkUrl;
	private String pendingInviteSkUrl;
	private String completedInviteSkUrl;
	private String referralLink;

	private SKButton retryButton;
	private SKButton inviteButton;
	private SKButton pendingButton;
	private SKButton completedButton;
	private SKButton referralLinkButton;
	private ProgressBar progressBar;
	private TextView pendingInvitesBadge;
	private TextView inviteFriendsBadge;
	private RelativeLayout inviteLandingMainView;
	private RelativeLayout loadingView;
	private TextView rewardText;
	private TextView shareLinkText;
	private TextView learnMoreTitle;
	private TextView learnMoreDescription;
	private LinearLayout learnMoreMainView;
	private RelativeLayout referralLinkWrapper;
	private TextView learnMoreRegisteredUsersText;
	/**
	 * Non-null only while a config fetch is in flight; fetchLandingPageConfig checks it to avoid a
	 * second concurrent request, and completedResponse sets it back to null.
	 */
	private SKAPI.InviteLandingPageConfigRequest inviteLandingPageConfigRequest = null;

	@Override
	public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
		dispatcher = screenGlobals.urlDispatcherFactory.dispatcher();
		apiManager = screenGlobals.apiManager;
		badgeManager = screenGlobals.badgeManager;
		notificationCenter = screenGlobals.notificationCenter;
		userAccount = screenGlobals.userAccount;
	}

	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setAppScreenTitle(R.string.invite_landing_screen_title);
		View mainView = inflater.inflate(R.layout.invite_landing_screen,
				container, false);

		retryButton = (SKButton) mainView.findViewById(R.id.retry_button);
		inviteButton = (SKButton) mainView.findViewById(R.id.invite_button);
		progressBar = (ProgressBar) mainView.findViewById(R.id.progress_bar);
		pendingButton = (SKButton) mainView.findViewById(R.id.pending_button);
		completedButton = (SKButton) mainView
				.findViewById(R.id.completed_button);
		referralLinkButton = (SKButton) mainView
				.findViewById(R.id.referral_link_button);
		pendingInvitesBadge = (TextView) mainView
				.findViewById(R.id.pending_invites_badge);
		inviteFriendsBadge = (TextView) mainView
				.findViewById(R.id.invite_friends_badge);
		inviteLandingMainView = (RelativeLayout) mainView
				.findViewById(R.id.invite_landing_main_view);
		loadingView = (RelativeLayout) mainView
				.findViewById(R.id.loading_view);
		rewardText = (TextView) mainView.findViewById(R.id.reward_text);
		shareLinkText = (TextView) mainView
				.findViewById(R.id.share_your_link_text);
		learnMoreMainView = (LinearLayout) mainView
				.findViewById(R.id.learn_more_wrapper);
		learnMoreTitle = (TextView) mainView
				.findViewById(R.id.learn_more_title);
		learnMoreDescription = (TextView) mainView
				.findViewById(R.id.learn_more_description);
		learnMoreRegisteredUsersText = (TextView) mainView
				.findViewById(R.id.learn_more_registered_users_text);

		referralLinkButton
				.setOnClickListener(referralLinkButtonClickListener);
		retryButton.setOnClickListener(retryButtonClickListener);

		// Tap logging for the navigation buttons
		SKAPI.ClientLogRecord record = new SKAPI.ClientLogRecord();
		record.action = 4;
		record.element = 62;
		inviteButton.setupEventLog(record, eventLogger, null);
		inviteButton.setOnClickListener(inviteButtonClickListener);

		// A new record is built for each button instead of reusing the first one, so setting
		// element here cannot change the record already given to inviteButton, whether or not
		// setupEventLog copies it.
		record = new SKAPI.ClientLogRecord();
		record.action = 4;
		record.element = 66;
		pendingButton.setupEventLog(record, eventLogger, null);
		pendingButton.setOnClickListener(resendButtonClickListener);

		record = new SKAPI.ClientLogRecord();
		record.action = 4;
		record.element = 67;
		completedButton.setupEventLog(record, eventLogger, null);
		completedButton.setOnClickListener(completedButtonClickListener);

		inviteButton.setTextGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		pendingButton.setTextGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		completedButton.setTextGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		referralLinkButton.setTextGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		shareLinkText.setText(getContext().getString(
				R.string.invite_landing_screen_share_link_text));
		learnMoreTitle.setText(getContext().getString(
				R.string.invite_landing_screen_kicks_information));
		learnMoreRegisteredUsersText.setText(getContext().getString(
				R.string.invite_landing_screen_registered_users_text));
		// The learn-more block stays hidden unless a response later carries non-empty reward
		// information.
		learnMoreMainView.setVisibility(View.GONE);
		referralLinkWrapper = (RelativeLayout) mainView
				.findViewById(R.id.referral_link_wrapper);
		// The referral link row is shown only for registered accounts; this is decided once, when
		// the view is created, and is not checked again.
		if (userAccount.isRegistered()) {
			referralLinkWrapper.setVisibility(View.VISIBLE);
		} else {
			referralLinkWrapper.setVisibility(View.GONE);
		}

		// Badges are drawn from the current values before subscribing, so they are correct even if
		// no update notification ever arrives.
		updateBadges();
		notificationCenter.addObserver(this, "InAppBadgeValuesUpdated");

		fetchLandingPageConfig();
		return mainView;
	}

	/**
	 * Reads two badge counters and shows each as a number only when it is above zero. Zero or a
	 * negative value hides the badge, so 3 shows "3" and 0 hides it. Key 1 feeds the pending
	 * badge, which the pending button clears; key 4 feeds the invite badge, which the invite
	 * button clears.
	 */
	private void updateBadges() {
		int pendingInvitesBadgeVal = badgeManager.getBadgeValue(1);
		if (pendingInvitesBadgeVal > 0) {
			pendingInvitesBadge
					.setText(Integer.toString(pendingInvitesBadgeVal));
			pendingInvitesBadge.setVisibility(View.VISIBLE);
		} else {
			pendingInvitesBadge.setVisibility(View.GONE);
		}

		int inviteFriendsBadgeVal = badgeManager.getBadgeValue(4);
		if (inviteFriendsBadgeVal > 0) {
			inviteFriendsBadge.setText(Integer.toString(inviteFriendsBadgeVal));
			inviteFriendsBadge.setVisibility(View.VISIBLE);
		} else {
			inviteFriendsBadge.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		notificationCenter.removeObserver(this);
		// The field is null once completedResponse has run, so cancel is called only for a request
		// that has not finished.
		if (inviteLandingPageConfigRequest != null) {
			apiManager.cancel(inviteLandingPageConfigRequest, this);
		}
		super.onDestroy();
	}

	@Override
	public void onNotification(String event, HashMap<String, Object> args) {
		// Only this event name triggers a redraw; other notifications are ignored.
		if ("InAppBadgeValuesUpdated".equals(event)) {
			updateBadges();
		}

	}

	// ****** Click Listeners

	private OnClickListener referralLinkButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// Builds a three-item chooser. The which index matches the order of the items array
			// below: 0 copies to the clipboard, 1 shares by email and 2 opens a text message. Each
			// branch logs its own inviteMediumType before acting.
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Context context = getContext();
					SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
					logRecord.action = 4;
					logRecord.element = 80;
					logRecord.action = 30;
					if (which == 0) {
						logRecord.inviteMediumType = 4;
						eventLogger.detectedEvent(logRecord);
						copyToClipboard(context);
					} else if (which == 1) {
						logRecord.inviteMediumType = 1;
						eventLogger.detectedEvent(logRecord);
						Intent sendIntent = new Intent(
								android.content.Intent.ACTION_SEND);
						sendIntent.putExtra(
								android.content.Intent.EXTRA_TEXT,
								referralLink);
						// The message/rfc822 type limits the ACTION_SEND chooser to apps that
						// handle mail.
						sendIntent.setType("message/rfc822");
						startActivity(sendIntent);
					} else if (which == 2) {
						logRecord.inviteMediumType = 2;
						eventLogger.detectedEvent(logRecord);
						Intent sendIntent = new Intent(
								android.content.Intent.ACTION_VIEW);
						// An sms: URI with no number opens the messaging app with no recipient;
						// only the body is prefilled, through the sms_body extra.
						sendIntent.setData(Uri.parse("sms:"));
						sendIntent.putExtra("sms_body", referralLink);
						startActivity(sendIntent);
					}
				}

				// Puts the referral link on the clipboard as plain text, under a localized label.
				private void copyToClipboard(Context context) {
					ClipboardManager clipboard = (ClipboardManager) context
							.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData
							.newPlainText(
									context.getString(R.string.invite_landing_screen_melmetro_referral),
									referralLink);
					clipboard.setPrimaryClip(clip);
				}
			};
			CharSequence[] items = {
					getContext().getString(
							R.string.share_medium_text_clipboard),
					getContext().getString(R.string.share_medium_text_email),
					getContext().getString(
							R.string.share_medium_text_text_message) };
			builder.setItems(items, listener);
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	};

	private OnClickListener inviteButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// Clears badge key 4, the one updateBadges shows on this button, then dispatches the
			// URL from the last successful config.
			badgeManager.clearBadgeValue(4);
			dispatcher.dispatchURL(inviteSkUrl);
		}
	};

	private OnClickListener resendButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// Clears badge key 1, the one updateBadges shows as the pending badge, before opening
			// the pending-invites URL.
			badgeManager.clearBadgeValue(1);
			dispatcher.dispatchURL(pendingInviteSkUrl);

		}
	};

	private OnClickListener completedButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			dispatcher.dispatchURL(completedInviteSkUrl);
		}
	};

	private OnClickListener retryButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Puts the spinner back in place of the retry button before refetching; INVISIBLE
			// keeps the button's space in the layout.
			progressBar.setVisibility(View.VISIBLE);
			retryButton.setVisibility(View.INVISIBLE);
			fetchLandingPageConfig();
		}
	};

	// ****** API and Error Handling
	@Override
	public void receivedResponse(IAPIObject request, DataResponse response) {
		// On a successful response with data, it stores the three URLs and the link, fills the
		// texts, and swaps the loading view for the main view.
		if (request == inviteLandingPageConfigRequest) {
			if (response.success && response.responseData != null) {
				SKAPI.InviteLandingPageConfigResponse resp = (SKAPI.InviteLandingPageConfigResponse) response.responseData;
				inviteSkUrl = resp.inviteSkUrl;
				pendingInviteSkUrl = resp.pendingInvitesSkUrl;
				completedInviteSkUrl = resp.completedInvitesSkUrl;
				referralLink = resp.referralLink;
				referralLinkButton.setButtonText(referralLink);
				rewardText.setText(resp.rewardText);
				inviteLandingMainView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);

				String rewardInformation = resp.rewardInformation;
				// A null or empty rewardInformation leaves the learn-more block hidden, as
				// createScreen set it.
				if (rewardInformation != null && !rewardInformation.isEmpty()) {
					learnMoreMainView.setVisibility(View.VISIBLE);
					learnMoreDescription.setText(rewardInformation);
				}
			} else {
				// Show the retry button in place of the spinner
				loadingView.setVisibility(View.VISIBLE);
				// A failed response or a null payload leaves the stored URLs and link unchanged
				// and offers a retry.
				progressBar.setVisibility(View.INVISIBLE);
				retryButton.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void completedResponse(IAPIObject request, DataResponse response) {
		if (request == inviteLandingPageConfigRequest) {
			// The request is cleared here rather than in receivedResponse. Until this runs,
			// fetchLandingPageConfig refuses to start a new request, so a retry tap during that
			// window only toggles visibility.
			inviteLandingPageConfigRequest = null;
		}
	}

	private void fetchLandingPageConfig() {
		// Guards against overlapping fetches: a new request starts only when none is pending.
		if (inviteLandingPageConfigRequest == null) {
			inviteLandingPageConfigRequest = new SKAPI.InviteLandingPageConfigRequest();
			apiManager.fetch(inviteLandingPageConfigRequest, this);
		}
	}
}
