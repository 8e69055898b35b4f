/*
 * Sends invites by SMS, by an email chooser and by Facebook request dialogs, then records them
 * with the server one slice per request. The server config (texts, ids, batch size) must be loaded
 * first. A sendInvites call made before the config is loaded parks its details, and
 * completedResponse replays them once the config arrives. A send hands every SMS to smsSender and
 * may open the email chooser, whose result leads into the Facebook dialogs, each covering up to 50
 * recipients. After the dialogs, recordNextBatch posts SMS, then email, then Facebook contacts,
 * each completed request triggering the next, until INVITE_SEND_FINISHED is posted.
 */
package com.melmetro.app.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.activities.IActivityResultListener;
import com.melmetro.app.controllers.FBConnectController;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookServiceException;
import com.facebook.internal.WebDialog;

public class InviteManager implements IAPICallback, IActivityResultListener {
	private static final Boolean DEBUG = false;
    private static final String LOG_TAG = InviteManager.class.getSimpleName();
    /**
     * Maximum recipients per Facebook request dialog; separate from batchSize, which slices the
     * server record requests.
     */
    private static final int FACEBOOK_BATCH_SIZE = 50;

    /**
     * Posted when loading the config fails while a send was waiting on it.
     */
    public static final String INVITE_SEND_FAILED = "InviteSendFailed";
    /**
     * Posted by recordNextBatch once nothing is left to record, with NUM_EMAIL_INVITES_SENT and
     * NUM_SMS_INVITES_SENT as argument keys.
     */
    public static final String INVITE_SEND_FINISHED = "InviteSendFinished";
    public static final String PENDING_INVITE_SEND_FINISHED = "PendingInviteSendFinished";
    public static final String NUM_EMAIL_INVITES_SENT = "NumEmailInvitesSent";
    public static final String NUM_SMS_INVITES_SENT = "NumSMSInvitesSent";
    /**
     * Posted after a successful config response; INVITE_CONFIG_FAILURE is posted on failure when
     * no send was waiting.
     */
    public static final String INVITE_CONFIG_READY = "InviteConfigReady";
    public static final String INVITE_CONFIG_FAILURE = "InviteConfigFailed";

	private Activity activity;
	private NotificationCenter notificationCenter;
	private FBConnectController fbConnectController;
	private SMSSender smsSender;
	private int locationSource;
	/**
	 * Non-null while a record request is in flight, and recordNextBatch does nothing until
	 * completedResponse clears it, so only one runs at a time.
	 */
	private SKAPI.RecordAndSendInvitesRequest recordAndSendInvitesRequest;

	/**
	 * Non-null while the config fetch is in flight, which keeps fetchInvitesConfig from starting a
	 * second one.
	 */
	private SKAPI.InvitesManagerConfigRequest invitesManagerConfigRequest;
	private boolean isConfigReady;
    private ArrayList<SKAPI.DeviceContact> emailContactsToSend;
    private ArrayList<SKAPI.DeviceContact> smsContactsToSend;
    private ArrayList<SKAPI.DeviceContact> fbContactsToSend;
    private APIManager apiManager;
    private UserAccount userAccount;
    private String emailSubject;
	private String emailBody;
	private String smsBody;
	private Long smsExperimentId;
	private Integer smsTemplateId;
	private SKAPI.FBMessengerInviteConfig fbMessengerInviteConfig;
	/**
	 * Send parked until the config arrives; cleared once it is replayed or the fetch fails.
	 */
	private InviteSendDetails inviteSendDetails;
	private String facebookMessageBody;
	/**
	 * When set, the Facebook dialogs are skipped and this id is added to the Facebook record
	 * requests.
	 */
	private String facebookInviteRequestId;
	/**
	 * Slice size for record requests, taken from the config response.
	 */
	private int batchSize;

	public InviteManager(Activity activity, SMSSender smsSender, APIManager apiManager,
			int locationSource, NotificationCenter notificationCenter,
			FBConnectController fbConnectController, UserAccount userAccount) {

		this.activity = activity;
		this.notificationCenter = notificationCenter;
		this.fbConnectController = fbConnectController;
		this.smsSender = smsSender;
		this.locationSource = locationSource;
		this.apiManager = apiManager;
		this.userAccount = userAccount;
	}

	/**
	 * Cancels whichever record or config request is in flight and stops listening for activity
	 * results.
	 */
	public void destroy() {
		if (recordAndSendInvitesRequest != null) {
			apiManager.cancel(recordAndSendInvitesRequest, this);
		}

		if (invitesManagerConfigRequest != null) {
			apiManager.cancel(invitesManagerConfigRequest, this);
		}

		if (activity instanceof BaseActivity) {
			((BaseActivity)activity).removeActivityResultListener(this);
		}
	}

	public boolean isConfigReady() {
		return isConfigReady;
	}

	/**
	 * Does nothing while a fetch is already pending; the result arrives in completedResponse.
	 */
	public void fetchInvitesConfig() {
		if (invitesManagerConfigRequest == null) {
			this.invitesManagerConfigRequest = new SKAPI.InvitesManagerConfigRequest();
			this.invitesManagerConfigRequest.locationSource = locationSource;
			this.apiManager.fetch(invitesManagerConfigRequest, this);
		}
	}

	public String getSmsBody() {
		return smsBody;
	}

	public SKAPI.FBMessengerInviteConfig getFbMessengerInviteConfig() {
		return fbMessengerInviteConfig;
	}

	/**
	 * fbIdx, smsIdx and emailIdx mark how far each list has been recorded with the server;
	 * fbSentIdx marks how many Facebook contacts have gone through a dialog.
	 */
	private int fbIdx = 0;
	private int smsIdx = 0;
	private int emailIdx = 0;
	private int fbSentIdx = 0;
	/**
	 * Every call resets the cursors, so a send always starts from the head of each list; smsText
	 * falls back to the config SMS body when null or empty.
	 */
	public void sendInvites(String smsText, InviteSendDetails inviteSendDetails) {
		this.fbIdx = 0;
		this.smsIdx = 0;
		this.emailIdx = 0;
		this.fbSentIdx = 0;

		if (!this.isConfigReady) {
			fetchInvitesConfig();
			// Kept for completedResponse to replay; a second call before the config arrives
			// overwrites it, and smsText is not kept.
			this.inviteSendDetails = inviteSendDetails;
		} else {

			if (smsText == null || smsText.isEmpty()) {
				smsText = this.smsBody;
			}

			this.emailContactsToSend = inviteSendDetails.emailContactsToSend;
			this.smsContactsToSend = inviteSendDetails.smsContactsToSend;
			this.fbContactsToSend = inviteSendDetails.fbContactsToSend;
			this.facebookInviteRequestId = inviteSendDetails.facebookInviteRequestId;

			// An existing request id means all facebook contacts were already sent a request.
			if (inviteSendDetails.facebookInviteRequestId != null) {
				// With fbSentIdx at the list size, sendFbBatch opens no dialog and recordNextBatch
				// records every Facebook contact as sent.
				this.fbSentIdx = this.fbContactsToSend.size();
			}

			// Send sms messages.
			if (this.smsContactsToSend != null && this.smsContactsToSend.size() > 0) {
				for (SKAPI.DeviceContact phoneNumber: this.smsContactsToSend) {
					// Every contact gets the same text.
					this.smsSender.addSMS(smsText, phoneNumber.phoneNumber);
				}
			}

			// send email
			if (shouldUseEmailClient() && this.emailContactsToSend != null && !this.emailContactsToSend.isEmpty()) {
				// The Facebook step resumes from onActivityResult; without emails, or when no
				// email client is used, it starts at once and emails are only recorded with the
				// server.
				launchEmailClient();
			} else {
				sendFbBatch(true);
			}
		}
	}

	/**
	 * Returns false only for country 1; other countries get the email client.
	 */
	private boolean shouldUseEmailClient() {
		int country = userAccount.getCountry();
		if (country == 1) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Does nothing unless the activity is a BaseActivity, which is needed to register for the
	 * chooser's result.
	 */
	private void launchEmailClient() {
		if (activity instanceof BaseActivity) {
			// put the emails into an array
			String[] emailsToSend = new String[emailContactsToSend.size()];
			for (int i = 0; i < emailContactsToSend.size(); i++) {
				emailsToSend[i] = emailContactsToSend.get(i).email;
			}

			((BaseActivity)activity).addActivityResultListener(this);
			Intent email = new Intent(Intent.ACTION_SEND);
			// With BCC, recipients don't see each other's addresses.
			email.putExtra(Intent.EXTRA_BCC, emailsToSend);
			email.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
			// The email body from the config is HTML and is converted to styled text.
			email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBody));
			// The message/rfc822 type limits the chooser to apps that handle email.
			email.setType("message/rfc822");
			activity.startActivityForResult(Intent.createChooser(email, activity.getString(R.string.email_chooser_screen_title)), 17);
		}
	}

	/**
	 * A service error skips the remaining Facebook batches and goes to recording; a cancel or
	 * other error shows the disruption dialog; a result with a request id advances fbSentIdx by
	 * one batch and opens the next.
	 */
	WebDialog.OnCompleteListener inviteCompleteListener = new WebDialog.OnCompleteListener() {

		@Override
		public void onComplete(Bundle values,
				FacebookException error) {

            if (error != null) {
            	if (error instanceof FacebookServiceException) {
            		sendFbBatch(false);
            	} else if (error instanceof FacebookOperationCanceledException) {
                    showDisruptionDialog(R.string.facebook_invite_dialog_error_message);
            	} else {
            		showDisruptionDialog(R.string.facebook_invite_dialog_error_message);
            	}
            } else {
            	String requestId = values.getString("request");
            	if (requestId != null) {
					// Example: with 120 contacts, fbSentIdx 100 becomes min(150, 120) = 120, so
					// the next sendFbBatch starts recording.
					fbSentIdx = Math.min(fbSentIdx + FACEBOOK_BATCH_SIZE, fbContactsToSend.size());
					sendFbBatch(true);
            	} else {
                    // A result without a request id is handled like an error.
                    showDisruptionDialog(R.string.facebook_invite_dialog_error_message);
                }
            }
		}
	};
	/**
	 * Opens a dialog for up to 50 contacts starting at fbSentIdx; when shouldContinue is false or
	 * no contacts are left it starts recording instead. Example: 120 contacts give dialogs for 0
	 * to 49, 50 to 99 and 100 to 119.
	 */
	private void sendFbBatch(boolean shouldContinue) {
		if (fbContactsToSend != null && fbSentIdx < fbContactsToSend.size() && shouldContinue) {
			int upperBound = Math.min(fbSentIdx + FACEBOOK_BATCH_SIZE, fbContactsToSend.size());
			ArrayList<String> batch = new ArrayList<String>();

			for (int i = fbSentIdx; i < upperBound; i++) {
				batch.add(fbContactsToSend.get(i).facebookUserId);
			}

			log("Sending fb invites to: " + batch);

			Bundle params = new Bundle();
			params.putString("message", facebookMessageBody);
			// The recipients go in the dialog's "to" parameter.
			params.putString("to", StringUtils.toString(batch, ","));
			String applicationId = null;
			WebDialog requestDialog = (
					new WebDialog.Builder(activity, applicationId, "apprequests", params))
							.setOnCompleteListener(inviteCompleteListener)
							.build();
			// Control continues in inviteCompleteListener when the user closes the dialog.
			requestDialog.show();
		} else {
			recordNextBatch();
		}
	}

	/**
	 * Builds one request from the first non-empty slice, checking SMS, then email, then Facebook,
	 * so each request holds contacts from a single list. Example with batchSize 20 and 45 SMS
	 * contacts: requests carry 0 to 19, 20 to 39, 40 to 44, and then email starts.
	 */
	private void recordNextBatch() {
		if (recordAndSendInvitesRequest == null) {
			recordAndSendInvitesRequest = new SKAPI.RecordAndSendInvitesRequest();
			recordAndSendInvitesRequest.locationSource = locationSource;
			recordAndSendInvitesRequest.smsTemplateId = smsTemplateId;
			recordAndSendInvitesRequest.smsExperimentId = smsExperimentId;

			if (this.smsContactsToSend != null && smsIdx < smsContactsToSend.size()) {
				int maxIdx = Math.min(smsIdx + this.batchSize, smsContactsToSend.size());

				recordAndSendInvitesRequest.sentContacts = new ArrayList<SKAPI.DeviceContact>(
						this.smsContactsToSend.subList(smsIdx, maxIdx));
				smsIdx = maxIdx;
			}
			if (recordAndSendInvitesRequest.sentContacts == null && this.emailContactsToSend != null && emailIdx < emailContactsToSend.size()) {
				int maxIdx = Math.min(emailIdx + this.batchSize, this.emailContactsToSend.size());

				recordAndSendInvitesRequest.sentContacts = new ArrayList<SKAPI.DeviceContact>(
						this.emailContactsToSend.subList(emailIdx, maxIdx));
				emailIdx = maxIdx;
			}
			// Facebook contacts below fbSentIdx go out as sentContacts and the rest as
			// unsentContacts, so contacts whose dialog was skipped are still recorded.
			if (recordAndSendInvitesRequest.sentContacts == null && this.fbContactsToSend != null) {
				if (this.facebookInviteRequestId != null) {
					recordAndSendInvitesRequest.facebookRequestObjectId = this.facebookInviteRequestId;
				}

				// Example: 70 contacts, fbSentIdx 50, batchSize 20 gives sent slices 0 to 19, 20
				// to 39 and 40 to 49 (capped at fbSentIdx), then an unsent slice 50 to 69.
				if (fbIdx < fbSentIdx) {
					int maxIdx = Math.min(fbIdx + this.batchSize, fbSentIdx);

					recordAndSendInvitesRequest.sentContacts = new ArrayList<SKAPI.DeviceContact>(
							this.fbContactsToSend.subList(fbIdx, maxIdx));
					fbIdx = maxIdx;
				} else if (fbIdx < this.fbContactsToSend.size()) {
					int maxIdx = Math.min(fbIdx + this.batchSize, this.fbContactsToSend.size());

					recordAndSendInvitesRequest.unsentContacts = new ArrayList<SKAPI.DeviceContact>(
							this.fbContactsToSend.subList(fbIdx, maxIdx));
					fbIdx = maxIdx;
				}
			}
			// All lists are used up, so the field is cleared for later sends and the totals are
			// posted; the counts are list sizes, not delivery results.
			if (recordAndSendInvitesRequest.sentContacts == null && recordAndSendInvitesRequest.unsentContacts == null) {
				recordAndSendInvitesRequest = null;
				HashMap<String, Object> args = new HashMap<String, Object>();
				args.put(NUM_EMAIL_INVITES_SENT, emailContactsToSend != null ? emailContactsToSend.size() : 0);
				args.put(NUM_SMS_INVITES_SENT, smsContactsToSend != null ? smsContactsToSend.size() : 0);
				notificationCenter.notifyEvent(INVITE_SEND_FINISHED, args);
			} else {
				log("record and send invite request: " + recordAndSendInvitesRequest);
				// completedResponse clears the field and calls back here for the next slice,
				// whether or not this request succeeded.
				apiManager.fetch(recordAndSendInvitesRequest, this);
			}
		}
	}

	@Override
	public void receivedResponse(IAPIObject request, DataResponse response) {
	}

	@Override
	public void completedResponse(IAPIObject request, DataResponse response) {
		if (request == recordAndSendInvitesRequest) {
			recordAndSendInvitesRequest = null;
			recordNextBatch();
		} else if (request == invitesManagerConfigRequest) {
			invitesManagerConfigRequest = null;
			if (response.success && response.responseData != null) {
				SKAPI.InvitesManagerConfigResponse resp = (SKAPI.InvitesManagerConfigResponse) response.responseData;
				this.batchSize = resp.batchSize;
				this.smsTemplateId = resp.smsTemplateId;
				this.smsExperimentId = resp.smsExperimentId;
				this.smsBody = resp.smsBody;
				this.facebookMessageBody = resp.facebookMessageBody;
				this.emailSubject = resp.emailSubject;
				this.emailBody = resp.emailBody;
				this.fbMessengerInviteConfig = resp.fbMessengerInviteConfig;
				// Set before the replay so the sendInvites call below sends instead of parking
				// again.
				this.isConfigReady = true;
				if (this.inviteSendDetails != null) {
					this.sendInvites(this.smsBody, inviteSendDetails);
					this.inviteSendDetails = null;
				}
				notificationCenter.notifyEvent(INVITE_CONFIG_READY);
			} else {
				// A waiting send is reported as INVITE_SEND_FAILED; otherwise the failure is
				// reported as INVITE_CONFIG_FAILURE.
				if (this.inviteSendDetails != null) {
					this.inviteSendDetails = null;
					notificationCenter.notifyEvent(INVITE_SEND_FAILED);
				} else {
					notificationCenter.notifyEvent(INVITE_CONFIG_FAILURE);
				}
			}
		}
	}

	/**
	 * OK skips the remaining Facebook batches and goes to recording.
	 */
	private DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			sendFbBatch(false);
		}
	};

	/**
	 * No reopens the same batch, since fbSentIdx was not advanced.
	 */
	private DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			sendFbBatch(true);
		}
	};

	/**
	 * The dialog can't be cancelled, so the flow resumes only through one of its two buttons.
	 */
	private void showDisruptionDialog(int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(messageId);
        builder.setTitle(R.string.facebook_invite_dialog_error_title);
        builder.setPositiveButton(R.string.common_alert_ok, positiveClickListener);
        builder.setNegativeButton(R.string.common_alert_no, negativeClickListener);
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();
	}


	private void log(String message) {
		// DEBUG is fixed at false, so these messages are never written.
		if (DEBUG) {
			Log.d(LOG_TAG, message);
		}
	}

	@Override
	public void onActivityResult(BaseActivity activity, int requestCode,
			int resultCode, Intent data) {
		// 17 matches the request code in launchEmailClient; the result code is ignored, so a
		// cancelled email still moves on to Facebook.
		if (requestCode == 17) {
			activity.removeActivityResultListener(this);
			sendFbBatch(true);
		}
	}

}
