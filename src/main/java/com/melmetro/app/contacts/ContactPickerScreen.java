/*
 * Runs the invite-friends screen: it lists device contacts through SKContactPickerAdapter, lets
 * the user pick or search them, and sends email and SMS invites through InviteManager, optionally
 * after an invite-all confirmation dialog and an editable SMS message overlay. NotificationCenter
 * events drive the asynchronous steps: recommended contact ids, invite config readiness, and send
 * results. Once email or SMS invites have been sent, maybeDone decides whether to offer Facebook
 * invites, either through a modal, a Messenger dialog or a Facebook request dialog, before done()
 * leaves the screen. The flags emailOrSmsInvited, fbInvitesPrompted and invitationSent, together
 * with invitesSentData, carry that state between the callbacks.
 */
package com.melmetro.app.contacts;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.ProfileInfo;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.controllers.FBConnectController;
import com.melmetro.app.controllers.FBMessengerController;
import com.melmetro.app.controllers.IFBMessengerControllerCallback;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.launch.FirstUseController;
import com.melmetro.app.newUserBonusFlow.NewUserScanBonusFlowController;
import com.melmetro.app.points.ProfilePoints;
import com.melmetro.app.rewards.RewardsDataController;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.IKeyPreImeObserver;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.SKAssertion;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.WebDialog;
import com.melmetro.app.fetchers.api.skapi.ClientAppUIFlags;
import com.melmetro.app.fetchers.api.skapi.RewardMallElementV2;

/**
 * The adapter calls back through IInviteScreenUpdateListener, and the search box calls back
 * through IKeyPreImeObserver. Images arrive through IImageCallback and Messenger results through
 * IFBMessengerControllerCallback.
 */
public class ContactPickerScreen extends AppScreen implements IInviteScreenUpdateListener, IKeyPreImeObserver,
INotificationObserver, IImageCallback, IFBMessengerControllerCallback {
	
	/**
	 * Used only by the SMS character counter; the counter shows the characters left and stops at
	 * 0.
	 */
	private static final int MAX_SMS_LENGTH = 140;
	/**
	 * Applied together with the subtitle size when the modal title is longer than
	 * MAX_INVITE_WITH_FB_MODAL_TITLE_LENGTH characters.
	 */
	private static final int FONT_SIZE_FOR_LONG_INVITE_WITH_FB_MODAL_TITLE = 18;
	private static final int FONT_SIZE_FOR_LONG_INVITE_WITH_FB_MODAL_SUBTITLE = 14;
	private static final int MAX_INVITE_WITH_FB_MODAL_TITLE_LENGTH = 16;

	/**
	 * Filled in init from allowedInviteMedia and passed to both the adapter and the recommendation
	 * task; an empty list is passed when the flag is absent.
	 */
	private ArrayList<String> contactTypeFilter = new ArrayList<String>();
	private boolean shouldRecommendMelmetroFriends = false;
	private boolean preselectRecommendedFriends = false;
	/**
	 * Default used when the client flags give no numberOfRecommendations.
	 */
	private int numToRecommend = 10;
	/**
	 * Parsed from the "location_source" screen parameter and copied into every log record and into
	 * InviteManager.
	 */
	private int locationSource = 0;

	private FBConnectController fbConnectController;
	private SKContactsDatabase skContactsDatabase;
	private NotificationCenter notificationCenter;
	private FirstUseController firstUseController;
	private APIManager apiManager;
	private SMSSender smsSender;
	private NewUserScanBonusFlowController newUserScanBonusFlowController;
	private UserAccount userAccount;
	private RewardsDataController rewardsDataController;
	private ProfilePoints profilePoints;
	private ProfileInfo profileInfo;
	private ImageManager imageManager;
	private AlertViewFactory alertFactory;
	private ClientFlagsManager clientFlagsManager;

	private ListView contactPickerList;
	private boolean contactPickerStatsLogged;
	private RelativeLayout loadingSpinner;
	private LinearLayout headerView;
	private TextView footerView;
	private SKButton inviteFbButton;
	private SKButton inviteAllButton;
	private RelativeLayout sendBar;
	private TextView selectedText;
	private SKContactPickerAdapter skContactPickerAdapter;
	private ContactPickerEditText searchBox;
	private LinearLayout smsConfirmationOverlay;
	private SKTextView smsConfirmationCounter;
	private EditText smsConfirmationMessage;
	private ProgressDialog progressDialog;
	private SKButton smsConfirmationOverlaySendButton;
	private View modalView;

	private InviteManager inviteManager;
	/**
	 * Arguments of the last "InviteSendFinished" notification; null until a send finishes, which
	 * makes the sent counts 0.
	 */
	private HashMap<String, Object> invitesSentData;

	private boolean isFBRequestDialogLaunchedFromButtonTap = false;

	// when set, sending first asks for confirmation in the invite all dialog
	private boolean showInviteAllDialog = false; 

	private SKAPI.ClientLogRecord selectInviteAllRecord = new SKAPI.ClientLogRecord();
	private SKAPI.ClientLogRecord deselectInviteAllRecord = new SKAPI.ClientLogRecord();

	private AlertDialog inviteAllDialog;
	private SKButton inviteAllConfirmationCancelButton;
	private SKButton inviteAllConfirmationContinueButton;
	private SKTextView inviteAllConfirmationText;

	/**
	 * Reported in the end-of-screen log record; set only when a send finishes.
	 */
	private boolean invitationSent = false;

	/**
	 * Set when an email or SMS send starts; maybeDone returns early while it is false, so a
	 * Facebook-only send never closes the screen.
	 */
	private boolean emailOrSmsInvited = false;

	/**
	 * Set when a Facebook request dialog opens, so that the next maybeDone finishes the screen
	 * instead of prompting for Facebook again.
	 */
	private boolean fbInvitesPrompted = false;

	/**
	 * Click handler for the header's Facebook button. It looks the screen up through a
	 * WeakReference and does nothing once that reference has been cleared.
	 */
	private class InviteFacebookClickListener implements View.OnClickListener {
		private WeakReference<ContactPickerScreen> screenWeakReference;
		public InviteFacebookClickListener(ContactPickerScreen screen) {
			screenWeakReference = new WeakReference<ContactPickerScreen>(screen);
		}

		@Override
		public void onClick(View v) {
			ContactPickerScreen screen = screenWeakReference.get();
			if (screen != null) {
				// true marks the dialog as opened from the button, so FBInviteCompleteListener and
				// launchFacebookRequestDialog skip their prompt-flow log events.
				screen.launchFacebookRequestDialog(true);
			}
		}
	};

	@Override
	public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
		this.fbConnectController = screenGlobals.fbConnectController;
		this.skContactsDatabase = screenGlobals.skContactsDatabase;
		this.notificationCenter = screenGlobals.notificationCenter;
		this.firstUseController = screenGlobals.firstUseController;
		this.apiManager = screenGlobals.apiManager;
		this.smsSender = screenGlobals.smsSender;
		this.newUserScanBonusFlowController = screenGlobals.newUserScanBonusFlowController;
		this.userAccount = screenGlobals.userAccount;
		this.rewardsDataController = screenGlobals.rewardsDataController;
		this.profilePoints = screenGlobals.profilePoints;
		this.profileInfo = screenGlobals.profileInfo;
		this.imageManager = screenGlobals.imageManager;
		this.alertFactory = screenGlobals.alertFactory;
		this.clientFlagsManager = screenGlobals.clientFlagsManager;

		// this screen should never be displayed to a non-registered user
		SKAssertion.assertTrue(this.userAccount.isRegistered(), "This screen should never be displayed to a non-registered user.");

		ClientAppUIFlags clientAppUIFlags = screenGlobals.clientFlagsManager.getClientAppUIFlags();

		this.preselectRecommendedFriends = TypeUtils.isTrue(clientAppUIFlags.preselectAllRecommendedFriends);
		this.numToRecommend = clientAppUIFlags.numberOfRecommendations != null ? clientAppUIFlags.numberOfRecommendations : numToRecommend;

		// Splits the comma-separated list; each entry must be a plain integer or parseInt throws.
		// For example, "1,2" yields the filter ["1", "0"], entry 1 adds "1" and entry 2 adds "0",
		// and any other value is ignored.
		String[] allowedMedias = clientAppUIFlags.allowedInviteMedia != null ? TextUtils.split(clientAppUIFlags.allowedInviteMedia, ",") : new String[0];
		for (String allowedMedia : allowedMedias) {
			Integer media = Integer.parseInt(allowedMedia);
			if (media.equals(1)) {
				contactTypeFilter.add(Integer.toString(1));
			} else if (media.equals(2)) {
				contactTypeFilter.add(
						Integer.toString(0));
			}
		}

		// params must contain a numeric "location_source"; a missing or non-numeric value makes
		// parseInt throw.
		locationSource = Integer.parseInt(params.get("location_source"));
	}

	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View mainView = inflater.inflate(R.layout.sk_contact_picker_screen, container, false);

		// The adapter receives this screen as its update listener, so it can trigger
		// updateScreenViews when its contents change.
		skContactPickerAdapter = new SKContactPickerAdapter(
				getContext(), skContactsDatabase, contactTypeFilter,
				preselectRecommendedFriends, this, userAccount);
		if (mainView != null) {
			setAppScreenTitle(R.string.contact_picker_screen_header);

			contactPickerList = (ListView) mainView.findViewById(R.id.contact_list);

			// create and add the footer to list view
			footerView = (TextView) inflater.inflate(R.layout.contact_picker_screen_footer, contactPickerList, false);
			contactPickerList.addFooterView(footerView);
			contactPickerList.setAdapter(skContactPickerAdapter);

			loadingSpinner = (RelativeLayout) mainView.findViewById(R.id.loading_spinner);
			headerView = (LinearLayout) mainView.findViewById(R.id.header);
			searchBox = (ContactPickerEditText) headerView.findViewById(R.id.search_box);
			searchBox.addTextChangedListener(searchTextWatcher);
			searchBox.registerViewCallback(this);
			searchBox.setOnFocusChangeListener(searchBoxFocusChangeListener);
			inviteFbButton = (SKButton) headerView.findViewById(R.id.invite_fb_button);
			inviteFbButton.setOnClickListener(new InviteFacebookClickListener(this));
			SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
			clientLogRecord.element = 81;
			clientLogRecord.action = 21;
			inviteFbButton.setupEventLog(clientLogRecord, eventLogger, null);
			inviteAllButton = (SKButton) headerView.findViewById(R.id.invite_all_button);
			inviteAllButton.setOnClickListener(inviteAllClickListener);

			// Two prepared log records for the invite-all button; updateInviteAllButtonSelector
			// swaps which one the button logs as its selection state changes.
			selectInviteAllRecord.element = 51;
			selectInviteAllRecord.action = 19;
			deselectInviteAllRecord.element = 52;
			deselectInviteAllRecord.action = 20;

			// Starts with the select record attached until the adapter first reports its state.
			setInviteAllRecord();

			sendBar = (RelativeLayout) mainView.findViewById(R.id.send_bar);
			SKButton sendButton = (SKButton) sendBar.findViewById(R.id.send_button);
			sendButton.setOnClickListener(sendButtonClickListener);
			selectedText = (TextView) mainView.findViewById(R.id.selected_text_view);
			smsConfirmationOverlaySendButton = (SKButton) mainView.findViewById(R.id.sms_confirmation_send);
			smsConfirmationOverlaySendButton.setOnClickListener(smsConfirmationSendListener);
			smsConfirmationOverlay = (LinearLayout) mainView.findViewById(R.id.sms_confirmation_overlay);

			// Consume taps on the overlay so they don't reach the views behind it.
			smsConfirmationOverlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			smsConfirmationMessage = (EditText) mainView.findViewById(R.id.sms_confirmation_message);
			smsConfirmationCounter = (SKTextView) mainView.findViewById(R.id.sms_confirmation_counter);
			smsConfirmationMessage.addTextChangedListener(messageCountWatcher);

			modalView = mainView.findViewById(R.id.modal);

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.getActivity());
			View inviteAllDialogView = inflater.inflate(R.layout.invite_all_confirmation_dialog, null);
			inviteAllConfirmationCancelButton = (SKButton) inviteAllDialogView.findViewById(R.id.invite_all_cancel);
			inviteAllConfirmationCancelButton.setOnClickListener(inviteAllConfirmationListener);
			inviteAllConfirmationContinueButton = (SKButton) inviteAllDialogView.findViewById(R.id.invite_all_continue);
			inviteAllConfirmationContinueButton.setOnClickListener(inviteAllConfirmationListener);
			inviteAllConfirmationText = (SKTextView) inviteAllDialogView.findViewById(R.id.invite_all_confirmation_text);
			alertDialogBuilder.setView(inviteAllDialogView);
			// Created once and reused; updateAndShowInviteAllDialog only changes its text before
			// showing it.
			inviteAllDialog = alertDialogBuilder.create();

		}

		// The observer is registered before the task starts so that the result event has a
		// listener whenever it is posted; onNotification removes it after the first result.
		this.notificationCenter.addObserver(this, "FetchRecommendedIdEvent");
		this.skContactsDatabase.runGetRecommendationIdTask(contactTypeFilter, shouldRecommendMelmetroFriends, numToRecommend);

		this.inviteManager = new InviteManager(
				this.getBaseActivity(), this.smsSender,
				this.apiManager, locationSource, this.notificationCenter,
				this.fbConnectController, this.userAccount);
		// Fetched early so the SMS body and Messenger config are usually ready by the time the
		// user sends; showConfirmationOverlay fetches again if they are not.
		this.inviteManager.fetchInvitesConfig();

		return mainView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (inviteAllDialog != null) {
			inviteAllDialog.dismiss();
		}
		if (searchBox != null) {
			searchBox.removeViewCallback();
			searchBox.removeTextChangedListener(searchTextWatcher);
			searchBox.setOnFocusChangeListener(null);
			searchBox = null;
		}
		this.notificationCenter.removeObserver(this);
		this.skContactsDatabase.cancelGetRecommendationIdTask();
		skContactPickerAdapter.destroy();
		inviteManager.destroy();
		// Cancels any reward thumbnail fetch started by displayRewardImage, so receivedResponse is
		// not called after teardown.
		imageManager.cancel(this);
	}

	@Override
	public void updateScreenViews() {
		contactPickerList.setVisibility(View.VISIBLE);
		hideLoadingSpinner();
		updateInviteAllButtonSelector();
		updateSelectedTextView();
		if (!contactPickerStatsLogged) {
			contactPickerStatsLogged = true;
			logContactPickerStats();
		}
	}
	
	private void hideLoadingSpinner() {
		loadingSpinner.setVisibility(View.GONE);
	}
	
	/**
	 * The button turns green only when every contact is selected and there is at least one
	 * contact; an empty list counts as not all selected.
	 */
	public void updateInviteAllButtonSelector() {
		if (skContactPickerAdapter.isAllSelected() && skContactPickerAdapter.getMaxContactsCount() != 0) {
			inviteAllButton.setButtonResource(R.xml.rounded_green);
			setInviteAllRecord();
		} else {
			inviteAllButton.setButtonResource(R.xml.rounded_gray);
			setDeselectInviteAllRecord();
		}
	}
	
	/**
	 * Builds a summary such as "2 texts | 1 email" from the plural resources, joining the SMS part
	 * and the email part with " | ", and wraps it in the "number selected" string. With nothing
	 * selected, the text is set to null, which clears the view.
	 */
	private void updateSelectedTextView() {
		int selectedSms = skContactPickerAdapter.getSmsInviteCount();
		int selectedEmail = skContactPickerAdapter.getEmailInviteCount();
		String selectionText = null;

		ArrayList<String> selectionTexts = new ArrayList<String>();
		if (selectedSms > 0) {
			String smsString = getContext().getResources()
					.getQuantityString(R.plurals.contact_picker_screen_text_message,
							selectedSms, selectedSms);
			selectionTexts.add(smsString);
		}

		if (selectedEmail > 0) {
			String emailString = getContext().getResources()
					.getQuantityString(R.plurals.contact_picker_screen_email,
							selectedEmail, selectedEmail);
			selectionTexts.add(emailString);
		}

		if (selectionTexts.size() == 1) {
			selectionText = selectionTexts.get(0);
		} else if (selectionTexts.size() > 1) {
			selectionText = TextUtils.join(" | ", selectionTexts);
		}

		if (selectionText != null) {
			selectionText = getString(R.string.contact_picker_screen_number_selected, selectionText);
		}
		selectedText.setText(selectionText);
	}

	private boolean isFBMessengerInstalled() {
		return FBMessengerController.isFBMessengerInstalled();
	}

	/**
	 * Null-safe read of the server flag; it returns false when the flags manager, its flags or the
	 * value is missing. The && chain binds tighter than ?:, so all three checks gate the read.
	 */
	private boolean shouldShowFbInviteModal() {
		return clientFlagsManager != null
				&& clientFlagsManager.clientFlags != null
				&& clientFlagsManager.clientFlags.shouldShowFbInviteModal != null ?
						clientFlagsManager.clientFlags.shouldShowFbInviteModal : false;
	}

	private boolean shouldShowFbMessenger() {
		return clientFlagsManager != null
				&& clientFlagsManager.clientFlags != null
				&& clientFlagsManager.clientFlags.shouldShowFbMessenger != null ?
						clientFlagsManager.clientFlags.shouldShowFbMessenger : false;
	}

	/**
	 * Shows the modal in every case except one: when Facebook is connected, Messenger is installed
	 * and enabled, and the modal flag is off, it goes straight to launchFacebookInvites.
	 */
	private void promptForFacebookInvites() {
		logWillPromptForFacebookInvites();

		if (!userAccount.isFacebookConnected()) {
			presentInviteWithFacebookModal();
		} else if (!isFBMessengerInstalled() || !shouldShowFbMessenger()) {
			presentInviteWithFacebookModal();
		} else {
			if (shouldShowFbInviteModal()) {
				presentInviteWithFacebookModal();
			} else {
				launchFacebookInvites();
			}
		}
	}

	/**
	 * Uses the Messenger dialog only when Messenger is installed and enabled by flag; otherwise it
	 * falls back to the Facebook request dialog.
	 */
	private void launchFacebookInvites() {
		if (!isFBMessengerInstalled()) {
			launchFacebookRequestDialog(false);
		} else if (shouldShowFbMessenger()) {
			launchFaceBookMessageDialog();
		} else {
			launchFacebookRequestDialog(false);
		}
	}

	/**
	 * Handles the result of the Facebook request dialog: it turns the returned recipient ids into
	 * contacts and sends them through InviteManager as a Facebook invite with no SMS text.
	 */
	private class FBInviteCompleteListener implements WebDialog.OnCompleteListener {

		private final boolean fromButtonTap;

		public FBInviteCompleteListener(boolean fromButtonTap) {
			this.fromButtonTap = fromButtonTap;
		}

		/**
		 * Logs the success or failure event only for dialogs opened from the post-send prompt, not
		 * from the header button.
		 */
		private void logInvitesSent(boolean success) {
			if (!fromButtonTap) {
				if (success) {
					logEvent(460007);
				} else {
					logEvent(460006);					
				}
			}
		}

		@Override
		public void onComplete(Bundle values, FacebookException error) {

			// Any error is logged as a failure. Only a user cancel continues to maybeDone; other
			// errors leave the screen open.
			if (error != null) {
				logInvitesSent(false);
				if (error instanceof FacebookOperationCanceledException) {
					maybeDone();
				}
				return;
			}

			String requestId = values.getString("request");
			// A result without a request id counts as not sent, and the flow still continues.
			if (requestId == null) {
				logInvitesSent(false);
				maybeDone();
				return;
			}
			// The request id is removed so that only recipient entries remain. Every remaining key
			// that starts with "to" holds one Facebook user id.
			values.remove("request");

			ArrayList<SKAPI.DeviceContact> fbContacts = new ArrayList<SKAPI.DeviceContact>();
			Set<String> keys = values.keySet();
			for (String key : keys) {
				if (key.startsWith("to")) {
					SKAPI.DeviceContact deviceContact = new SKAPI.DeviceContact();
					deviceContact.facebookUserId = values.getString(key);
					fbContacts.add(deviceContact);
				}
			}

			InviteSendDetails sendDetails = new InviteSendDetails();
			sendDetails.fbContactsToSend = fbContacts;
			sendDetails.facebookInviteRequestId = requestId;

			// Registers for the send result just as sendInvites does; onNotification then stores
			// the counts and calls maybeDone, which finishes because fbInvitesPrompted is already
			// set.
			notificationCenter.addObserver(ContactPickerScreen.this, "InviteSendFinished");
			notificationCenter.addObserver(ContactPickerScreen.this, "InviteSendFailed");
			inviteManager.sendInvites(null, sendDetails);
			logInvitesSent(true);
			presentAlertFollowingFBRequestsSent();
		}
	}

	/**
	 * Sets fbInvitesPrompted before opening the dialog. Because of this, any later maybeDone ends
	 * the screen instead of prompting for Facebook again.
	 */
	private void launchFacebookRequestDialog(boolean fromButtonTap) {
		fbInvitesPrompted = true;
		Bundle params = new Bundle();
		params.putString("message", "melmetro");
		// The "app_non_users" filter limits the request recipients to people who do not use the
		// app.
		params.putString("filters", "app_non_users");
		String applicationId = null;
		WebDialog requestDialog = (new WebDialog.Builder(getActivity(), applicationId, "apprequests", params))
				.setOnCompleteListener(new FBInviteCompleteListener(fromButtonTap))
				.build();
		requestDialog.show();

		if (!fromButtonTap) {
			logEvent(460005);
		}

	}

	/**
	 * Opens the Messenger share dialog using link, title, description and thumbnail from
	 * InviteManager's fetched config; this screen receives the close callbacks.
	 */
	private void launchFaceBookMessageDialog() {

		FBMessengerController fbMessengerController = new FBMessengerController(getActivity());
		SKAPI.FBMessengerInviteConfig fbMessengerInviteConfig = inviteManager.getFbMessengerInviteConfig();
		fbMessengerController.presentDialogWithParams(
				fbMessengerInviteConfig.inviteLink,
				fbMessengerInviteConfig.inviteTitle,
				fbMessengerInviteConfig.inviteDescription,
				fbMessengerInviteConfig.imageThumbnailUrl,
				this);
		logEvent(460008);
	}

	@Override
	public void onFacebookMessageDialogCloseSuccess() {
		logEvent(460010);
		modalView.setVisibility(View.GONE);
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				done();
			}});
	}

	@Override
	public void onFacebookMessageDialogCloseFailure() {
		logEvent(460009);		
	}

	@Override
	public void receivedResponse(String url, DataResponse response) {
		if (response.success && response.responseData != null) {
			// the url should be reward's image url
			ImageView modalImage = (ImageView) modalView.findViewById(R.id.modal_image);
			modalImage.setImageBitmap((Bitmap)response.responseData);
		}
	}

	/**
	 * Returns null when no reward is selected in the profile.
	 */
	private RewardMallElementV2 getSelectedReward() {
		return profileInfo.getSelectedRewardId() != null
				? rewardsDataController.getReward(profileInfo.getSelectedRewardId())
				: null;
	}

	/**
	 * Uses a cached thumbnail right away; otherwise it starts an asynchronous fetch that completes
	 * in receivedResponse. Nothing is shown when the reward or its thumbnail URL is missing.
	 */
	private void displayRewardImage(RewardMallElementV2 selectedReward) {

		if (selectedReward != null
				&& selectedReward.thumbnailDetails != null
				&& selectedReward.thumbnailDetails.thumbnailImageUrl != null) {

			Bitmap b = imageManager.findBitmapInCache(selectedReward.thumbnailDetails.thumbnailImageUrl);
			if (b != null) {
				ImageView modalImage = (ImageView) modalView.findViewById(R.id.modal_image);
				modalImage.setImageBitmap(b);			
			} else {
				imageManager.fetch(selectedReward.thumbnailDetails.thumbnailImageUrl, this);
			}
		}
	}

	/**
	 * Reads the email count from the last send result; it gives 0 before any send finishes or when
	 * the key is absent.
	 */
	private int getEmailInvitesSentCount() {
		int count = 0;

		if (invitesSentData != null) {
			Integer numInvitesSent = (Integer)invitesSentData.get("NumEmailInvitesSent");
			if (numInvitesSent != null) {
				count = numInvitesSent;	
			}
		}
		return count;
	}
	
	private int getSMSInvitesSentCount() {
		int count = 0;

		if (invitesSentData != null) {
			Integer numInvitesSent = (Integer)invitesSentData.get("NumSMSInvitesSent");
			if (numInvitesSent != null) {
				count = numInvitesSent;	
			}
		}

		return count;
	}
	
	/**
	 * Total email plus SMS invites from the last finished send; maybeDone and the modal use it to
	 * decide whether there is anything to follow up on.
	 */
	private int getInviteSentCount() {
		return getEmailInvitesSentCount() + getSMSInvitesSentCount();
	}

	/**
	 * For country code 1, the title is the plural string for the total count. For other countries,
	 * an SMS-only send uses the same plural string, an email-only send uses a fixed string, and
	 * the remaining case, both counts nonzero or both zero, uses the combined string.
	 */
	private String getModalTitleText() {
		int numCompletedInvites = getInviteSentCount();
		String titleText;
		if (userAccount.getCountry().intValue() == 1) {
			titleText = getQuantityString(R.plurals.invite_with_facebook_modal_title,
					numCompletedInvites, numCompletedInvites);
		} else {
			// other countries word the title depending on which kinds of invites were sent
			int numEmailInvitesSent = getEmailInvitesSentCount();
			int numSMSInvitesSent = getSMSInvitesSentCount();
			if (numEmailInvitesSent == 0 && numSMSInvitesSent > 0) {
				// only sms invites are sent
				titleText = getQuantityString(R.plurals.invite_with_facebook_modal_title,
						numCompletedInvites, numCompletedInvites);			
			} else if (numEmailInvitesSent > 0 && numSMSInvitesSent == 0) {
				// only email invites are sent
				titleText = getString(R.string.invite_with_facebook_modal_title_for_de_when_sending_only_email);
			} else {
				// any other case: both email and sms invites were sent
				titleText = getString(R.string.invite_with_facebook_modal_title_for_de_when_sending_email_and_sms);			
			}
		}
		return titleText;
	}

	/**
	 * Only the email-only case outside country code 1 gets a different subtitle; every other case
	 * uses the default subtitle.
	 */
	private String getModalSubtitleText() {
		String subtitleText;
		int numEmailInvitesSent = getEmailInvitesSentCount();
		int numSMSInvitesSent = getSMSInvitesSentCount();
		if (userAccount.getCountry().intValue() == 1) {
			subtitleText = getString(R.string.invite_with_facebook_modal_subtitle);
		} else {
			// other countries word the subtitle depending on which kinds of invites were sent
			if (numEmailInvitesSent == 0 && numSMSInvitesSent > 0) {
				// only sms invites are sent
				subtitleText = getString(R.string.invite_with_facebook_modal_subtitle);
			} else if (numEmailInvitesSent > 0 && numSMSInvitesSent == 0) {
				// only email invites are sent
				subtitleText = getString(R.string.invite_with_facebook_modal_subtitle_for_de_when_sending_only_email);			
			} else {
				// any other case: both email and sms invites were sent
				subtitleText = getString(R.string.invite_with_facebook_modal_subtitle);		
			}
		}
		return subtitleText;
	}

	/**
	 * Shows the Facebook follow-up modal. Its main button launches Facebook invites and its close
	 * button ends the screen. The modal also gets titles sized to fit, a distance-to-reward line
	 * and the selected reward's image.
	 */
	private void presentInviteWithFacebookModal() {
		logEvent(460002);
		// Callers reach this only after a send that reported at least one email or SMS invite,
		// which this assertion checks.
		SKAssertion.assertTrue(getInviteSentCount() > 0, "Cannot present FB message dialog if no invite");
		modalView.setVisibility(View.VISIBLE);
		SKButton modalInviteFBButon = (SKButton) modalView.findViewById(R.id.modal_cta);
		modalInviteFBButon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logEvent(460004);
				launchFacebookInvites();
			}
		});
		SKButton modalCloseFBButton = (SKButton) modalView.findViewById(R.id.modal_close);
		modalCloseFBButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logEvent(460003);				
				modalView.setVisibility(View.GONE);
				done();
			}
		});

		TextView modalTitle = (TextView) modalView.findViewById(R.id.modal_title);
		String titleText = getModalTitleText();
		modalTitle.setText(titleText);

		TextView modalSubtitle = (TextView) modalView.findViewById(R.id.modal_subtitle);
		modalSubtitle.setText(getModalSubtitleText());

		// Titles over 16 characters switch both texts to the smaller sizes, 18 and 14.
		if (titleText.length() > MAX_INVITE_WITH_FB_MODAL_TITLE_LENGTH) {
			modalTitle.setTextSize(FONT_SIZE_FOR_LONG_INVITE_WITH_FB_MODAL_TITLE);
			modalSubtitle.setTextSize(FONT_SIZE_FOR_LONG_INVITE_WITH_FB_MODAL_SUBTITLE);
		}

		RewardMallElementV2 selectedReward = getSelectedReward();
		TextView modalSubvisualText = (TextView) modalView.findViewById(R.id.modal_subvisual_text);

		if (selectedReward != null) {
			// The reward line is filled only when the user is still short of the selected reward.
			// For example, a result of 3 selects the plural form for 3; a result of 0 or less
			// leaves whatever text the layout already has.
			int numbKicksAwayFromReward = RewardsDataController.getNumKicksAwayFromReward(profilePoints.getCoinsBalance(), selectedReward);
			if (numbKicksAwayFromReward > 0) {
				modalSubvisualText.setText(getContext().getResources()
						.getQuantityString(R.plurals.invite_with_facebook_modal_subvisual_text,
								numbKicksAwayFromReward, numbKicksAwayFromReward));
			}
		}
		displayRewardImage(selectedReward);
	}

	/**
	 * Confirms that Facebook requests went out; it is shown right after the send is started,
	 * before its result arrives.
	 */
	private void presentAlertFollowingFBRequestsSent() {
		alertFactory.showCustomAlert(
				getActivity(), 0,
				R.string.contact_picker_screen_facebook_request_invite_confirmation_message);
	}

	/**
	 * Refills the SMS editor with InviteManager's configured body, discarding any earlier edits.
	 */
	private void resetConfirmationOverlay() {
		smsConfirmationMessage.setText(inviteManager.getSmsBody());
	}

	/**
	 * Starts an email/SMS send from the adapter's current selection with a blocking progress
	 * dialog. textToSend is null when no SMS contacts are selected, because
	 * showConfirmationOverlay then skips the editor.
	 */
	private void sendInvites(String textToSend) {
		// Set before sending so that maybeDone, called when the result arrives, proceeds instead
		// of returning early.
		emailOrSmsInvited = true;

		progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.contact_picker_screen_sending), true);

		// Both observers are registered for each send; onNotification removes both when either
		// event arrives.
		notificationCenter.addObserver(ContactPickerScreen.this, "InviteSendFinished");
		notificationCenter.addObserver(ContactPickerScreen.this, "InviteSendFailed");
		InviteSendDetails sendDetails = skContactPickerAdapter.getInviteSendDetails();
		inviteManager.sendInvites(textToSend, sendDetails);
	}

	@Override
	public void keyPreImeCallback() {
		searchBox.setText("");
		searchBox.clearFocus();
		hideKeyboard();
	}

	@Override
	public void onNotification (String eventName, HashMap<String, Object> args) {
		if (eventName.equals("InviteSendFinished")) {
			invitationSent = true;
			// Keeps the counts from this result; the sent-count getters and the modal text read
			// them.
			invitesSentData = args;
			notificationCenter.removeObserver(this, "InviteSendFinished");
			notificationCenter.removeObserver(this, "InviteSendFailed");

			if (progressDialog != null) progressDialog.dismiss();
			maybeDone();
		} else if (eventName.equals("InviteSendFailed")) {
			notificationCenter.removeObserver(this, "InviteSendFinished");
			notificationCenter.removeObserver(this, "InviteSendFailed");
			if (progressDialog != null) progressDialog.dismiss();
		} else if (eventName.equals("FetchRecommendedIdEvent")) {
			notificationCenter.removeObserver(this, "FetchRecommendedIdEvent");
			@SuppressWarnings("unchecked")
			ArrayList<Long> recommendedContactIds = (ArrayList<Long>) args.get("RecommendedContactIds");
			skContactPickerAdapter.setRecommendedContactIds(recommendedContactIds);

			// when the recommended contact ids come back, run a search without a query
			// to rebuild the list once the recommended contact ids are set
			skContactPickerAdapter.search(null);
		} else if (eventName.equals("InviteConfigReady")) {
			notificationCenter.removeObserver(this, "InviteConfigReady");
			notificationCenter.removeObserver(this, "InviteConfigFailed");

			// The config has now arrived, so the SMS editor gets the configured body that was not
			// available when the overlay opened.
			resetConfirmationOverlay();
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}  else if (eventName.equals("InviteConfigFailed")) {
			notificationCenter.removeObserver(this, "InviteConfigReady");
			notificationCenter.removeObserver(this, "InviteConfigFailed");

			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	/**
	 * Runs after each send result and after a cancelled or empty Facebook request. It does nothing
	 * until email or SMS was sent. If Facebook was already prompted it finishes; otherwise it
	 * prompts for Facebook when the last send reported any invites, and finishes when it did not.
	 */
	private void maybeDone() {

		if (!emailOrSmsInvited) {
			return;
		}

		if (fbInvitesPrompted) {
			done();
		} else {
			if (getInviteSentCount() > 0) {
				promptForFacebookInvites();
			} else {
				done();
			}
		}
	}

	/**
	 * Logs the end record, then leaves the screen: it advances the first-use flow if active, else
	 * the new-user bonus flow if active, and otherwise pops this screen.
	 */
	private void done() {
		logContactPickerEndRecord();
		if (firstUseController.isInFirstUse()) {
			firstUseController.gotoNextScreen();
		} else if (newUserScanBonusFlowController.isActive()) {
			newUserScanBonusFlowController.next();
		} else {
			popScreen();
		}
	}

	/**
	 * Every prompt-flow event carries this screen's locationSource.
	 */
	private void logEvent(int eventType) {
		SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
		clientLogRecord.eventType = eventType;
		clientLogRecord.locationSource = locationSource;
		eventLogger.detectedEvent(clientLogRecord);
	}

	private void logWillPromptForFacebookInvites() {
		SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
		clientLogRecord.eventType = 460001;

		clientLogRecord.isFacebookConnected = userAccount.isFacebookConnected();
		clientLogRecord.isFbMessengerInstalled = isFBMessengerInstalled();
		clientLogRecord.locationSource = locationSource;
		eventLogger.detectedEvent(clientLogRecord);
	}

	private void setInviteAllRecord() {
		inviteAllButton.setupEventLog(selectInviteAllRecord, eventLogger, null);
	}

	private void setDeselectInviteAllRecord() {
		inviteAllButton.setupEventLog(deselectInviteAllRecord, eventLogger, null);
	}

	/**
	 * Summarizes the session: total contacts, email and SMS selections, recommendation numbers and
	 * whether a send finished.
	 */
	private void logContactPickerEndRecord() {
		SKAPI.ClientLogRecord contactPickerEndRecord = new SKAPI.ClientLogRecord();
		contactPickerEndRecord.eventType = 12005;
		contactPickerEndRecord.numFriendsInAddressBook = skContactPickerAdapter.getMaxContactsCount();

		contactPickerEndRecord.numAddressBookEmailSelected = skContactPickerAdapter.getEmailInviteCount();
		contactPickerEndRecord.numAddressBookSmsSelected = skContactPickerAdapter.getSmsInviteCount();

		contactPickerEndRecord.numRecommended = skContactPickerAdapter.getNumRecommended();
		contactPickerEndRecord.numRecommendedSelected = skContactPickerAdapter.getNumRecommendedSelected();

		contactPickerEndRecord.invitationSent = invitationSent;
		contactPickerEndRecord.source = locationSource;
		eventLogger.detectedEvent(contactPickerEndRecord);
	}

	/**
	 * Logged once per screen from updateScreenViews, with counts of what the adapter displayed.
	 */
	private void logContactPickerStats() {
		SKAPI.ClientLogRecord contactPickerStatsRecord = new SKAPI.ClientLogRecord();
		contactPickerStatsRecord.eventType = 480001;

		contactPickerStatsRecord.totalContactsDisplayed = skContactPickerAdapter.getMaxContactsCount();
		contactPickerStatsRecord.totalEmailAddressesDisplayed = skContactPickerAdapter.getEmailContactsCount();
		contactPickerStatsRecord.totalPhoneNumbersDisplayed = skContactPickerAdapter.getSmsContactsCount();
		contactPickerStatsRecord.totalMelmetroUsersDisplayed = skContactPickerAdapter.getMelmetroUsersCount();
		contactPickerStatsRecord.source = locationSource;

		eventLogger.detectedEvent(contactPickerStatsRecord);
	}
	
	@Override
		public BackPressedState onBackPressed() {
			if (modalView.getVisibility() == View.VISIBLE) {
				return BackPressedState.DONT_GO_BACK;
			}
			logContactPickerEndRecord();
			if (smsConfirmationOverlay.getVisibility() == View.VISIBLE) {
				hideConfirmationOverlay();
				hideKeyboard();
				return BackPressedState.DONT_GO_BACK;
			}
			return super.onBackPressed();
		}

	private void hideConfirmationOverlay() {
		smsConfirmationOverlay.setVisibility(View.GONE);
		setAppScreenTitle(R.string.contact_picker_screen_header);
	}

	/**
	 * Only SMS invites go through the editable message overlay; an email-only selection is sent at
	 * once with no text. If the invite config is not ready, a cancelable progress dialog is shown
	 * while the config is fetched again. Cancelling it closes the overlay.
	 */
	private void showConfirmationOverlay() {
		boolean shouldShowSMSConfirmation = skContactPickerAdapter.getSmsInviteCount() > 0;
		if (shouldShowSMSConfirmation) {
			setAppScreenTitle(R.string.contact_picker_screen_confirmation_title);
			smsConfirmationOverlay.setVisibility(View.VISIBLE);

			if (!inviteManager.isConfigReady()) {
				progressDialog = new ProgressDialog(getContext());
				progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, this.getString(R.string.common_alert_cancel),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						hideConfirmationOverlay();
					}
				});
				progressDialog.show();
				notificationCenter.addObserver(this, "InviteConfigReady");
				notificationCenter.addObserver(this, "InviteConfigFailed");
				inviteManager.fetchInvitesConfig();
			}
		} else {
			sendInvites(null);
		}
	}

	private TextWatcher searchTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Each text change runs a new adapter search with the current text.
			skContactPickerAdapter.search(s.toString());
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	};
	private View.OnFocusChangeListener searchBoxFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				headerView.findViewById(R.id.header_container).setVisibility(View.GONE);
				sendBar.setVisibility(View.GONE);
			} else {
				headerView.findViewById(R.id.header_container).setVisibility(View.VISIBLE);
				sendBar.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Shared by both dialog buttons; it tells them apart by comparing the view with the stored
	 * button references.
	 */
	private View.OnClickListener inviteAllConfirmationListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view == inviteAllConfirmationCancelButton) {
				// User selected cancel
				inviteAllDialog.dismiss();
			}
			if (view == inviteAllConfirmationContinueButton) {
				// User selected ok
				inviteAllDialogContinuePressed();
			}
		}
	};

	private View.OnClickListener sendButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (skContactPickerAdapter.getInviteCount() == 0) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
				alertDialogBuilder.setCancelable(false).setMessage(
						R.string.contact_picker_screen_no_contacts_selected)
						.setPositiveButton(
								getString(R.string.common_alert_ok), null);
				alertDialogBuilder.show();
			} else {
				if (showInviteAllDialog) {
					updateAndShowInviteAllDialog();
				} else {
					resetConfirmationOverlay();
					showConfirmationOverlay();
				}
			}
		}

	};

	private View.OnClickListener inviteAllClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			skContactPickerAdapter.inviteAll(false);
			// The next send asks for confirmation first.
			showInviteAllDialog = true;
		}

	};

	private TextWatcher messageCountWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			int countLeft = 0;
			if (s.length() < MAX_SMS_LENGTH) {
				countLeft = MAX_SMS_LENGTH - s.length();
			}
			smsConfirmationCounter.setText(String.format("%d / %d", countLeft,
					MAX_SMS_LENGTH));
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private View.OnClickListener smsConfirmationSendListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			sendInvites(String.valueOf(smsConfirmationMessage.getText()));
			hideKeyboard();
		}
	};

	/**
	 * Confirmation accepted: clearing showInviteAllDialog makes later sends skip the dialog, and
	 * the flow continues into the SMS overlay or a direct send.
	 */
	private void inviteAllDialogContinuePressed() {
		inviteAllDialog.dismiss();
		showInviteAllDialog = false;
		resetConfirmationOverlay();
		showConfirmationOverlay();
	}

	/**
	 * Picks the dialog wording by which kinds are selected. For example, 3 email and 0 SMS uses
	 * the email-only string with the plural "friend" text for 3. When both counts are 0, no text
	 * is chosen, the dialog is not shown and the confirmation stays pending.
	 */
	private void updateAndShowInviteAllDialog() {
		int emailInviteCount = skContactPickerAdapter.getEmailInviteCount();
		int smsInviteCount = skContactPickerAdapter.getSmsInviteCount();
		String emailFriend = getQuantityString(
				R.plurals.contact_picker_screen_friend, emailInviteCount,
				emailInviteCount);
		String smsFriend = getQuantityString(
				R.plurals.contact_picker_screen_friend, smsInviteCount,
				smsInviteCount);

		String dialogText = null;
		if (emailInviteCount > 0 && smsInviteCount > 0) {
			dialogText = getString(
					R.string.contact_picker_screen_invite_all_email_and_sms,
					emailFriend, smsFriend);
		} else if (emailInviteCount > 0) {
			dialogText = getString(R.string.contact_picker_screen_invite_all_email,
					emailFriend);
		} else if (smsInviteCount > 0) {
			dialogText = getString(R.string.contact_picker_screen_invite_all_sms,
					smsFriend);
		}
		if(dialogText != null) {
			inviteAllConfirmationText.setText(dialogText);
			inviteAllDialog.show();
		}
	}
}
