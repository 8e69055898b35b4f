/*
 * Lists the user's unsent and pending invites so they can be selected and sent again. createScreen
 * starts the incomplete-invites API fetch and builds an InviteManager from the shared screen
 * globals that init stored. completedResponse then builds the PendingInvitesAdapter and shows
 * either the empty view or the send bar. Pressing send hands the adapter's SMS, email and Facebook
 * selections to InviteManager and waits for the "InviteSendFinished" notification. That
 * notification logs the outcome, re-broadcasts it as "PendingInviteSendFinished" and pops the
 * screen. Leaving with back logs the same record with invitationSent false.
 */
package com.melmetro.app.friends;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.contacts.IInviteScreenUpdateListener;
import com.melmetro.app.contacts.InviteManager;
import com.melmetro.app.contacts.InviteSendDetails;
import com.melmetro.app.contacts.SMSSender;
import com.melmetro.app.controllers.FBConnectController;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.widget.SKButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PendingInvitesScreen extends AppScreen implements
		IInviteScreenUpdateListener, IAPICallback, INotificationObserver {

	/**
	 * Kept so completedResponse can match the response to this request by identity, and so
	 * onDestroy can cancel it.
	 */
	private SKAPI.GetIncompleteInvitesRequest getIncompleteInvitesRequest;
	private APIManager apiManager;
	private AlertViewFactory alertFactory;
	private NotificationCenter notificationCenter;
	private SMSSender smsSender;
	private FBConnectController fbConnectController;
	private UserAccount userAccount;
	private ProgressDialog progressDialog;
	private InviteManager inviteManager;
	/**
	 * Origin of the screen, taken from the "location_source" parameter; it is passed to
	 * InviteManager and written into the log record.
	 */
	private int locationSource;

	// UI elements
	private ListView inviteList;
	private TextView selectTextView;
	private TextView footerView;
	private View emptyInviteView;
	private SKButton sendButton;
	private View mainView;
	/**
	 * Stays null until the invites response succeeds, and the send handler, updateScreenViews and
	 * logging all read from it.
	 */
	private PendingInvitesAdapter pendingInvitesAdapter;
	private RelativeLayout sendBar;

	@Override
	public void init(ScreenGlobals screenGlobals, Map<String, String> parameters) {
		apiManager = screenGlobals.apiManager;
		alertFactory = screenGlobals.alertFactory;
		smsSender = screenGlobals.smsSender;
		fbConnectController = screenGlobals.fbConnectController;
		notificationCenter = screenGlobals.notificationCenter;
		userAccount = screenGlobals.userAccount;
		// Integer.parseInt throws NumberFormatException when the parameter is absent or not a
		// number, so callers must always supply it.
		locationSource = Integer.parseInt(parameters
				.get("location_source"));
	}

	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setAppScreenTitle(R.string.pending_invites_screen_title);

		mainView = inflater
				.inflate(R.layout.pending_invite_screen, container, false);
		getIncompleteInvitesRequest = new SKAPI.GetIncompleteInvitesRequest();
		// The fetch is started before the views are looked up, but the result is only applied in
		// completedResponse, which uses inviteList, sendBar and emptyInviteView.
		apiManager.fetch(getIncompleteInvitesRequest, this);

		selectTextView = (TextView) mainView
				.findViewById(R.id.selected_text_view);
		inviteList = (ListView) mainView.findViewById(R.id.invite_list);
		sendBar = (RelativeLayout) mainView.findViewById(R.id.send_bar);

		footerView = (TextView) inflater.inflate(
				R.layout.contact_picker_screen_footer, inviteList, false);
		// The footer is added before any adapter is set on the list.
		inviteList.addFooterView(footerView);

		emptyInviteView = mainView.findViewById(R.id.empty_invite_list);

		sendButton = (SKButton) mainView.findViewById(R.id.send_button);
		sendButton.setOnClickListener(sendButtonOnClickListener);

		inviteManager = new InviteManager(getBaseActivity(), smsSender,
				apiManager, locationSource, notificationCenter,
				fbConnectController, userAccount);
		// Invite configuration is requested up front so that it is available when send is pressed.
		inviteManager.fetchInvitesConfig();
		return mainView;
	}

	/**
	 * Called once the invites request completes, whether it succeeded or failed.
	 */
	private void stopProgressSpinner() {
		mainView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
	}

	@Override
	public void onScreenDidHide() {
		// progressDialog is only set after a send starts, so it may still be null here.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		apiManager.cancel(getIncompleteInvitesRequest, this);
		// Removes every subscription this screen holds, including a pending "InviteSendFinished".
		notificationCenter.removeObserver(this);
		mainView = null;
		inviteManager.destroy();
	}

	private View.OnClickListener sendButtonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ArrayList<SKAPI.DeviceContact> smsContactsToSend = pendingInvitesAdapter
					.getSMSSendList();
			ArrayList<SKAPI.DeviceContact> emailContactsToSend = pendingInvitesAdapter
					.getEmailSendList();
			ArrayList<SKAPI.DeviceContact> fbContactsToSend = pendingInvitesAdapter
					.getFbSendList();

			// With nothing selected, an alert is shown and nothing is sent.
			if (smsContactsToSend.size() + emailContactsToSend.size()
					+ fbContactsToSend.size() == 0) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						getContext());
				alertDialogBuilder
						.setCancelable(false)
						.setMessage(
								R.string.pending_invites_screen_selected_zero_contacts)
						.setPositiveButton(R.string.common_alert_ok, null);
				alertDialogBuilder.show();

			} else {
				progressDialog = ProgressDialog
						.show(getActivity(),
								null,
								getString(R.string.pending_invites_screen_sending),
								true);

				InviteSendDetails inviteSendDetails = new InviteSendDetails();
				inviteSendDetails.emailContactsToSend = emailContactsToSend;
				inviteSendDetails.smsContactsToSend = smsContactsToSend;
				inviteSendDetails.fbContactsToSend = fbContactsToSend;

				// Subscribes before calling sendInvites, so the finish event is caught even if the
				// manager reports it straight away.
				notificationCenter.addObserver(PendingInvitesScreen.this,
						"InviteSendFinished");
				inviteManager.sendInvites(inviteManager.getSmsBody(),
						inviteSendDetails);

			}
		}

	};

	@Override
	public void receivedResponse(IAPIObject request, DataResponse response) {

	}

	@Override
	public void updateScreenViews() {
		// Called through IInviteScreenUpdateListener, since the adapter is created with this
		// screen as its listener. The count adds the three channel selections, for example 2 SMS +
		// 1 email + 0 Facebook = 3.
		int numSelected = pendingInvitesAdapter.selectedSmsContacts.size()
				+ pendingInvitesAdapter.selectedEmailContacts.size()
				+ pendingInvitesAdapter.selectedFacebookContacts.size();

		// The count is used twice: once to choose the plural form and once as the format argument,
		// giving for example the "other" form filled with 3.
		String selectedText = getContext().getResources().getQuantityString(
				R.plurals.pending_invites_screen_friends_selected,
				numSelected, numSelected);

		selectTextView.setText(selectedText);
	}

	@Override
	public void completedResponse(IAPIObject request, DataResponse response) {
		// On a failed or empty response, an error alert is shown and the request reference is
		// cleared, so no adapter is built.
		if (response.success == false || response.responseData == null) {
			alertFactory.showResponseErrorAlert(response);
			getIncompleteInvitesRequest = null;
		} else {
			if (request == getIncompleteInvitesRequest) {
				if (response.success == true && response.responseData != null) {
					SKAPI.GetIncompleteInvitesResponse resp = (SKAPI.GetIncompleteInvitesResponse) response.responseData;
					pendingInvitesAdapter = new PendingInvitesAdapter(
							mainView.getContext(), this, resp.unsentInvites,
							resp.pendingInvites);

					inviteList.setAdapter(pendingInvitesAdapter);

					// The empty view is only attached when both lists are empty; otherwise the
					// selection count and send bar are shown.
					if (resp.unsentInvites.isEmpty() && resp.pendingInvites.isEmpty()) {
						// Show empty contact list if no unsent AND no pending;
						inviteList.setEmptyView(emptyInviteView);
						emptyInviteView.setVisibility(View.VISIBLE);
					} else {
						updateScreenViews();
						sendBar.setVisibility(View.VISIBLE);
					}

				}

			}
		}

		stopProgressSpinner();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onNotification(String eventName, HashMap<String, Object> args) {
		// Unsubscribes first, so a later repeat of this event cannot pop the screen a second time.
		if (eventName.equals("InviteSendFinished")) {
			notificationCenter
					.removeObserver(this,
							"InviteSendFinished");

			logResendInvitesRecord(true);

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			notificationCenter
					.notifyEvent(
							"PendingInviteSendFinished",
							args);
			popScreen();
		}
	}

	private void logResendInvitesRecord(boolean invitationSent) {
		// Nothing is logged until the adapter exists, for example on back press before the fetch
		// finishes.
		if (pendingInvitesAdapter != null) {
			SKAPI.ClientLogRecord pendingInviteBackRecord = new SKAPI.ClientLogRecord();
			pendingInviteBackRecord.action = 25;
			pendingInviteBackRecord.numTotalPending = pendingInvitesAdapter.pendingInvitesCount;
			pendingInviteBackRecord.numTotalUnsent = pendingInvitesAdapter.unsentInvitesCount;
			pendingInviteBackRecord.numRecommendedPending = pendingInvitesAdapter.pendingInviteRecommendedCount;
			pendingInviteBackRecord.numRecommendedUnsent = pendingInvitesAdapter.unsentInviteRecommendedCount;
			pendingInviteBackRecord.numUnsentSelected = pendingInvitesAdapter.selectedUnsentContacts
					.size();
			pendingInviteBackRecord.numPendingSelected = pendingInvitesAdapter.selectedPendingContacts
					.size();
			pendingInviteBackRecord.invitationSent = invitationSent;
			pendingInviteBackRecord.source = locationSource;
			// eventLogger is inherited from AppScreen.
			eventLogger.detectedEvent(pendingInviteBackRecord);
		}
	}

	@Override
	public BackPressedState onBackPressed() {
		// Logs before the superclass handles the press, recording that no invitation was sent.
		logResendInvitesRecord(false);
		return super.onBackPressed();
	}
}
