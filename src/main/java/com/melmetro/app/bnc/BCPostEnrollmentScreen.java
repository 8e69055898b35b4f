/*
 * Shown after a card enrollment in Buy and Collect. At creation it starts two requests, a programs
 * list and a success callback, and keeps a progress bar up until both have completed. Each request
 * field doubles as an in-progress flag, cleared in completedResponse, and updateScreen reveals the
 * content only when both are null. A successful list response decides which card types the loyalty
 * chooser offers. The chooser's button callback then replaces the activity root with the matching
 * enrollment screen, while a second button opens a filtered store list. Creating the screen also
 * posts the enrollment-complete event.
 */
package com.melmetro.app.bnc;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.activities.DetailsActivity;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.ScreenTransitionPerformanceLogger;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.store.FilteredStoresScreen;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.widget.BuyAndCollectLoyaltyProgramDialogController;
import com.melmetro.app.widget.IBuyAndCollectLoyaltyProgramDialogCallback;
import com.melmetro.app.widget.SKButton;

import java.util.HashMap;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectProgramsListRequestV4;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectProgramsListV4Response;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectSuccessCallbackRequest;

public class BCPostEnrollmentScreen extends AppScreen implements IAPICallback,
		IImageCallback, IBuyAndCollectLoyaltyProgramDialogCallback {

	public static final String BUY_AND_COLLECT_ENROLL_COMPLETE = "BUY_AND_COLLECT_ENROLL_COMPLETE";

	ImageView successImage;

	SKLogger logger;
	APIManager apiManager;
	ImageManager imgMgr;
	UserAccount userAcct;
	private NotificationCenter notificationCenter;
	private ClientFlagsManager clientFlagsManager;
	/**
	 * Taken from the "num_previous_cards" input and sent with the success callback request.
	 */
	private int numCardsPreviouslyEnrolled;
	
	private BuyAndCollectLoyaltyProgramDialogController dialogController;

	/**
	 * Stays null if the list request fails, in which case the chooser allows both card types.
	 */
	private BuyAndCollectProgramsListV4Response listResponse;
	private BuyAndCollectProgramsListRequestV4 listRequest;

	private View screenContent;
	private ProgressBar progress;
	private int loyaltyProgramId;
	private String successImageUrl;

	BuyAndCollectSuccessCallbackRequest successCallbackRequest;

	@Override
	public void init(ScreenGlobals globals, Map<String, String> in) {
		userAcct = globals.userAccount;
		logger = globals.logger;
		apiManager = globals.apiManager;
		imgMgr = globals.imageManager;
		notificationCenter = globals.notificationCenter;
		clientFlagsManager = globals.clientFlagsManager;

		// The program id and the previous-card count arrive as strings in the input map and are
		// kept for the success callback request built in createScreen.
		loyaltyProgramId = TypeUtils.toInteger(in
				.get("loyalty_program_id"));
		numCardsPreviouslyEnrolled = TypeUtils.toInteger(in
				.get("num_previous_cards"));
		successImageUrl = in
				.get("success_image_url");
		
		// The constraint stays until updateScreen removes it after both requests finish, marking
		// when dynamic content appears.
		addResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT);
	}

	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Built and filled in before the view so that its fields are set when it is fetched below.
		successCallbackRequest = new BuyAndCollectSuccessCallbackRequest();
		successCallbackRequest.loyaltyProgramId = loyaltyProgramId;
		successCallbackRequest.numCardsPreviouslyEnrolled = numCardsPreviouslyEnrolled;

		View mainView = createScreenForNewBCPostEnrollmentView(inflater,
				container);

		// Both requests are sent without waiting on each other; their completion order does not
		// matter because updateScreen waits until both fields are null.
		listRequest = new BuyAndCollectProgramsListRequestV4();
		apiManager.fetch(listRequest, this);

		apiManager.fetch(successCallbackRequest, this);

		// Posted on every createScreen call, before either request completes.
		notificationCenter
				.notifyEvent(BCPostEnrollmentScreen.BUY_AND_COLLECT_ENROLL_COMPLETE);
		return mainView;
	}

	
	private View createScreenForNewBCPostEnrollmentView(LayoutInflater inflater,
			ViewGroup container) {
		View mainView = inflater.inflate(
				R.layout.bc_post_enrollment_screen_v2, container, false);

		setAppScreenTitle(R.string.bc_post_enrollment_screen_title);
		progress = (ProgressBar) mainView.findViewById(R.id.progress_bar);
		this.screenContent = mainView.findViewById(R.id.screen_content);

		// The progress bar shows and the content stays hidden until updateScreen flips them.
		progress.setVisibility(View.VISIBLE);
		screenContent.setVisibility(View.GONE);

		SKButton linkAnotherButton = (SKButton) mainView
				.findViewById(R.id.link_another_button);
		// Logging is click-only, with impressions suppressed, and the element and action codes are
		// stored as given.
		SKAPI.ClientLogRecord clickRecord = new SKAPI.ClientLogRecord();
		clickRecord.element = 21;
		clickRecord.action = 4;
		IUserEventView.OptionalSetupParams params = new IUserEventView.OptionalSetupParams();
		params.suppressImpressions = true;
		linkAnotherButton.setupEventLog(clickRecord, eventLogger, params);
		linkAnotherButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoyaltyChooser();
			}
		});

		SKButton findStoresButton = (SKButton) mainView
				.findViewById(R.id.find_stores_button);
		SKAPI.ClientLogRecord findClickRecord = new SKAPI.ClientLogRecord();
		findClickRecord.element = 20;
		findClickRecord.action = 4;
		IUserEventView.OptionalSetupParams params2 = new IUserEventView.OptionalSetupParams();
		params2.suppressImpressions = true;
		findStoresButton
				.setupEventLog(findClickRecord, eventLogger, params2);
		findStoresButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> out = new HashMap<String, String>();
				// The store list receives filter type "0" as a string.
				out.put("stores_filter_type",
						Integer.toString(0));
				goToActivityWithScreen(DetailsActivity.class,
						FilteredStoresScreen.class, out);
			}
		});

		return mainView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A null field means that request already completed, so only pending ones are cancelled;
		// image loads for this screen are cancelled too.
		if (successCallbackRequest != null)
			apiManager.cancel(successCallbackRequest, this);
		if (listRequest != null)
			apiManager.cancel(listRequest, this);
		imgMgr.cancel(this);
	}

	@Override
	public boolean shouldHideBack() {
		return true;
	}

	@Override
	public Object requestResult() {
		return true;
	}

	private void showLoyaltyChooser() {
		// Without a list response, both card types default to enrollable.
		boolean canEnrollVisa = (listResponse != null ? BCProgramsListUtil
				.canEnrollAnotherVisaCard(listResponse) : true);
		boolean canEnrollMastercard = (listResponse != null ? BCProgramsListUtil
				.canEnrollAnotherMastercardCard(listResponse) : true);
		dialogController = new BuyAndCollectLoyaltyProgramDialogController(
				getActivity(), clientFlagsManager, canEnrollVisa, canEnrollMastercard, this,
				eventLogger);
		dialogController.showDialog();
	}

	private void updateScreen() {
		// Called after each completion, but it acts only once both request fields are null.
		if (successCallbackRequest == null && listRequest == null) {
			progress.setVisibility(View.GONE);
			screenContent.setVisibility(View.VISIBLE);
			
			removeResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT);
		}

	}

	@Override
	public void completedResponse(IAPIObject request, DataResponse response) {
		// Requests are matched by identity against the stored fields; responses for anything else
		// are ignored.
		if (request == successCallbackRequest) {
			successCallbackRequest = null;
			updateScreen();
		} else if (request == listRequest) {
			listRequest = null;
			// A failed list response still clears listRequest so the content appears; listResponse
			// just stays null.
			if (response.success && response.responseData != null) {
				listResponse = (BuyAndCollectProgramsListV4Response) response.responseData;
			}
			updateScreen();
		}
	}

	@Override
	public void receivedResponse(IAPIObject request, DataResponse response) {
	}

	@Override
	public void receivedResponse(String url, DataResponse response) {
		// Only the bitmap for the success image URL is applied; other image responses are ignored.
		if (url.equals(successImageUrl) && response.success && response.responseData != null) {
			Bitmap b = (Bitmap) response.responseData;
			successImage.setImageBitmap(b);
			progress.setVisibility(View.GONE);
		}
	}

	@Override
	public void buttonTapped(int buttonTapped) {
		// The chooser is dismissed and dropped before any navigation.
		if (dialogController != null) {
			dialogController.dismissDialog();
			dialogController = null;
		}
		HashMap<String, String> out = new HashMap<String, String>();
		// Button 1 leads to Visa enrollment and 2 to the generic card screen, each tagged with its
		// own origin element; any other value only closes the chooser.
		if (buttonTapped == 1) {
			out.put("origin_element",
					String.valueOf(25));
			setRootScreenForCurrentActivity(VisaCardEnrollmentScreen.class, out);
		} else if (buttonTapped == 2) {
			out.put("origin_element",
					String.valueOf(26));
			setRootScreenForCurrentActivity(
					GenericCardEnrollmentScreen.class, out);
		}
	}

	@Override
	public void dialogCanceled() {
		// The dialog is already gone at this point, so only the reference is dropped.
		dialogController = null;
	}

}
