/*
 * Runs Visa card enrollment inside a web view that is loaded from the Buy and Collect programs
 * list. onScreenDidShow shows a loading toast and fetches the list, and completedResponse passes
 * it to setupVisaView, which loads the enrollment page only if program 8 is present and still
 * under its card limit. Otherwise, and on fetch or page errors, the toast is dismissed and an
 * alert is shown through BCDialogsController. The page ends the flow by dispatching a "close" link
 * with close_status 1, which handleLink records on the user account before replacing this screen
 * with BCPostEnrollmentScreen.
 */
package com.melmetro.app.bnc;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.activities.IWebViewStatusCallback;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.ScreenTransitionPerformanceLogger;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.telephony.SKTelephonyManager;
import com.melmetro.app.url.IURLDispatcherCallback;
import com.melmetro.app.url.URLDispatcherFactory;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.webview.SKWebView;
import com.melmetro.app.widget.BuyAndCollectCustomDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectProgramsListRequestV4;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectProgramsListV4Response;

public class VisaCardEnrollmentScreen extends AppScreen implements IWebViewStatusCallback, IURLDispatcherCallback,  DialogInterface.OnCancelListener, IAPICallback {

	// Constants.
	private static final String CLOSE_STATUS_KEY = "close_status";

	// Dependencies.
	private URLDispatcherFactory urlDispatcherFactory;
	private SKTelephonyManager telephonyManager;
	private AlertViewFactory alertViewFactory;
	private APIManager apiManager;

	// UI.
	private SKWebView visaEnrollmentWebView;
	private BuyAndCollectCustomDialog loadingToast;
	private BCDialogsController bcDialogsController;

	// Data.
	private UserAccount userAccount;
	/**
	 * Ensures a repeated success link records the enrollment and opens the success screen only
	 * once.
	 */
	private boolean visaSuccessfullyEnrolled;
	/**
	 * Once the toast has been dismissed, later onScreenDidShow calls do not show it again.
	 */
	private boolean loadingToastDismissed;
	/**
	 * Set on any page error and checked in onPageFinished so a failed load is not logged as
	 * content shown.
	 */
	private boolean receivedWebViewError;

	// Network data.
	private BuyAndCollectProgramsListRequestV4 listRequest;
	private BuyAndCollectProgramsListV4Response listResponse;

	@Override
	public void init(ScreenGlobals screenGlobals, Map<String, String> input) {
		urlDispatcherFactory = screenGlobals.urlDispatcherFactory;
		userAccount = screenGlobals.userAccount;
		alertViewFactory = screenGlobals.alertFactory;
		apiManager = screenGlobals.apiManager;
		telephonyManager = screenGlobals.telephonyManager;
		
		// Shared alert helper that also reports whether a registration or verification step is in
		// progress, which onScreenDidShow checks.
		bcDialogsController = new BCDialogsController(this, userAccount, alertViewFactory, screenGlobals.phoneVerificationController);

		// Track the load latency of this screen until its dynamic content is shown.
		this.addResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT);
	}

	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		visaEnrollmentWebView = new SKWebView(getContext());
		visaEnrollmentWebView.setBackgroundColor(getResourceColor(R.color.gray_239_239_239));
		visaEnrollmentWebView.setup(getActivity(), telephonyManager, urlDispatcherFactory);
		return visaEnrollmentWebView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The web view is created in createScreen, so onDestroy expects createScreen to have run.
		visaEnrollmentWebView.destroy();
		if (listRequest != null) {
			apiManager.cancel(listRequest, this);
		}
	}

	@Override
	public void onScreenDidShow() {
		// While registration or verification is being handled, neither the toast nor the fetch
		// starts; both wait for a later show.
		if (!bcDialogsController.handlingRegistrationOrVerification()) {
			if (!loadingToastDismissed) {
				showLoadingToast();
			}
			
			// Fetches only until a list has arrived; after that, showing the screen again reuses
			// it and does not reload the page.
			if (listResponse == null) {
				listRequest = new BuyAndCollectProgramsListRequestV4();
				apiManager.fetch(listRequest, this);				
			}
		}
	}

	private void showLoadingToast() {
		// The toast is inflated once and reused, with this screen passed as its third argument.
		if (loadingToast == null) {
			RelativeLayout toastContainer = (RelativeLayout)LayoutInflater.from(getContext()).inflate(R.layout.buy_and_collect_entry_toast, null);
			loadingToast = new BuyAndCollectCustomDialog(getContext(), toastContainer, this);
		}
		loadingToast.show();
	}

	private void hideLoadingToast() {
		if (loadingToast != null && loadingToast.isShowing()) {
			// The flag is set only if the toast was actually showing, so calling hide before show
			// leaves it able to appear.
			loadingToastDismissed = true;
			loadingToast.dismiss();
		}
	}

	private void setupVisaView() {
		// Two separate checks give two alerts: program 8 absent means a generic error, while a
		// full card limit means the max-cards message.
		if (BCProgramsListUtil.canEnrollInVisaProgram(listResponse)) {
			if (BCProgramsListUtil.canEnrollAnotherVisaCard(listResponse)) {
				// Configure the webview.
				visaEnrollmentWebView.setStatusCallback(this);
				visaEnrollmentWebView.setDispatcherCallback(this);
				visaEnrollmentWebView.setVerticalScrollBarEnabled(true);
				// Callbacks are registered before loadUrl so page status and links reach this
				// screen.
				visaEnrollmentWebView.setVisibility(View.VISIBLE);
				// Trigger the URL load.
				visaEnrollmentWebView.loadUrl(BCProgramsListUtil.getVisaWebViewUrl(listResponse));
			} else {
				hideLoadingToast();
				bcDialogsController.showAlertWithDialogDismissClickListener(
						getString(R.string.bnc_card_enrollment_max_cards_linked_dialog_text));
			}
		} else {
			hideLoadingToast();
			bcDialogsController.showAlertWithDialogDismissClickListener(
					getString(R.string.common_alert_generic));
		}
	}

	private void showSuccessScreen() {
		HashMap<String, String> input = new HashMap<String, String>();
		// With no list, only loyalty_program_id is passed on.
		if (listResponse != null) {
			input.put("debit_card_url", listResponse.debitCardHelpWebviewUrl);
			// Counted from the list fetched before this enrollment; e.g. one earlier Visa card
			// passes "1".
			input.put("num_previous_cards", String.valueOf(BCProgramsListUtil.numVisaCards(listResponse)));
		}
		input.put("loyalty_program_id", TypeUtils.toString(Integer.valueOf(8)));
		setRootScreenForCurrentActivity(BCPostEnrollmentScreen.class, input);
	}

	// IAPICallback implementation.
	@Override
	public void receivedResponse(IAPIObject request, DataResponse response) {
		// We don't care about this for now.
	}

	@Override
	public void completedResponse(IAPIObject request, DataResponse response) {
		// Nulling listRequest marks the fetch as finished so onDestroy has nothing to cancel.
		if (request == listRequest) {
			listRequest = null;
			if (response != null && response.responseData != null) {
				listResponse = (BuyAndCollectProgramsListV4Response) response.responseData;
				setupVisaView();
			} else {
				// The toast is hidden before the alert so the two are never shown together.
				hideLoadingToast();
				String message = alertViewFactory.getMessageForResponseErrorAlert(response);
				bcDialogsController.showAlertWithDialogDismissClickListener(message);
			}
		}
	}

	// OnCancelListener implementation.
	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling a dialog that reports to this listener, such as the loading toast, leaves the
		// enrollment flow by popping the screen.
		dialog.dismiss();
		popScreen();
	}

	// IWebViewStatusCallback implementation
	@Override
	public void onPageFinished(WebView view, String url) {
		hideLoadingToast();
		
		// onPageFinished may still run after onReceivedError, so the flag is needed here.
		if (!this.receivedWebViewError) {
			// Only remove the dynamic content shown constraint if the page load was successful.
			removeResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		this.receivedWebViewError = true;
		bcDialogsController.showAlertWithDialogDismissClickListener(getString(R.string.common_alert_generic));
	}

	@Override
	public void onPageClosed() {
	}

	// IURLDispatcherCallback implementation.
	@Override
	public boolean handleLink(String host, List<String> pathSegments,
			Map<String, String> queryParams) {
		boolean linkHandled = true;
		if ("close".equals(host)) {
			String closeStatus = queryParams.get(CLOSE_STATUS_KEY);
			// close_status must parse as an integer for Integer.valueOf; only the value 1 counts
			// as success, and only before the first success.
			if (closeStatus != null && Integer.valueOf(closeStatus).equals(1) &&
					!visaSuccessfullyEnrolled) {
				visaSuccessfullyEnrolled = true;
				// The account is marked enrolled and given program 8, and applyChanges runs before
				// the screen switch.
				userAccount.setBuyAndCollectEnrolled(true);
				userAccount.addLoyaltyProgramId(8);
				userAccount.applyChanges();
				showSuccessScreen();
			} else {
				// A false result leaves a close link that is not a first success unhandled by this
				// screen.
				linkHandled = false;
			}
		} else {
			linkHandled = false;
		}
		return linkHandled;
	}
}
