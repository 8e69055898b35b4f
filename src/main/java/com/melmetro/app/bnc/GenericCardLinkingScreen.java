/*
 * Shows the linking screen for Buy and Collect cards, which either explains how the program works
 * or lists the cards already linked. After init and createScreen, onScreenDidShow starts a
 * BuyAndCollectProgramsListRequestV4 fetch, and completedResponse stores the result in
 * listResponse and calls populateView. The cached listResponse is the single source for the
 * layout, the enroll dialog's Visa and Mastercard availability, and the learn-more URL. Enrollment
 * notifications clear that cache so the list is fetched again, and onDestroy unregisters the
 * observers and tears down the in-flight request and child controllers.
 */
package com.melmetro.app.bnc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.activities.BncActivity;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.ScreenTransitionPerformanceLogger;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.widget.BuyAndCollectLoyaltyProgramDialogController;
import com.melmetro.app.widget.IBuyAndCollectLoyaltyProgramDialogCallback;
import com.melmetro.app.widget.SKButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectProgramsListRequestV4;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectProgramsListV4Response;

public class GenericCardLinkingScreen extends AppScreen implements IAPICallback, IBuyAndCollectLoyaltyProgramDialogCallback, INotificationObserver, LinkedCardsViewController.ILinkedCardsViewCallback {

	/**
	 * Reference size at 1x, handed to FrameConfigurator in populateView to size the banner layout.
	 */
	private static final int HOW_IT_WORKS_BANNER_1X_WIDTH = 320;
	private static final int HOW_IT_WORKS_BANNER_1X_HEIGHT = 100;

	// Frameworks.
	private APIManager apiManager;
	private NotificationCenter notificationCenter;
	private UserAccount userAccount;

	// UI.
	private View mainView;
	private ScrollView contentView;

	// Data.
	private ClientFlagsManager clientFlagsManager;

	// Network data.
	private BuyAndCollectProgramsListRequestV4 listRequest;
	/**
	 * Null means no usable data yet, so it is both the cache and the "needs fetch" flag that
	 * onScreenDidShow and onNotification rely on.
	 */
	private BuyAndCollectProgramsListV4Response listResponse;

	// Controllers.
	private LinkedCardsViewController cardsViewController;
	private BuyAndCollectLoyaltyProgramDialogController dialogController;

	// URL Logic.
	private URLDispatcher urlDispatcher;
	private AlertViewFactory alertViewFactory;

	@Override
	public void init(ScreenGlobals screenGlobals, Map<String, String> input) {
		this.apiManager = screenGlobals.apiManager;
		this.userAccount = screenGlobals.userAccount;
		this.notificationCenter = screenGlobals.notificationCenter;
		this.clientFlagsManager = screenGlobals.clientFlagsManager;
		// A dispatcher is obtained once here and reused for every learn-more click.
		this.urlDispatcher = screenGlobals.urlDispatcherFactory.dispatcher();
		this.alertViewFactory = screenGlobals.alertFactory;

		// Track the load latency of this screen until its dynamic content is shown.
		this.addResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT);
	}

	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.generic_card_linking_screen, container, false);
		setAppScreenTitle(R.string.bnc_enrollment_screen_title);

		// Additional data initializations.
		contentView = (ScrollView) mainView.findViewById(R.id.content_view);

		// Subscribe.
		notificationCenter.addObserver(this, "BUY_AND_COLLECT_ENROLL_COMPLETE");
		// Both subscriptions are undone by removeObserver(this) in onDestroy.
		notificationCenter.addObserver(this, "BUY_AND_COLLECT_UNENROLL_SUCCESS");

		// View controllers.
		cardsViewController = new LinkedCardsViewController(this, this, getContext(),
				eventLogger, (RelativeLayout) mainView.findViewById(R.id.linked_cards_view),  apiManager, userAccount, notificationCenter);

		return mainView;
	}

	@Override
	public void onScreenDidShow() {
		// Returning to the screen reuses the cached list; it refetches only when the cache is
		// empty, e.g. after BUY_AND_COLLECT_ENROLL_COMPLETE cleared it.
		if (listResponse == null) {
			// Fetch data.
			refresh();
		}		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters from every event name this screen subscribed to in createScreen.
		notificationCenter.removeObserver(this);

		if (listRequest != null) {
			// Cancels an outstanding list fetch that was registered with this screen as its
			// callback.
			apiManager.cancel(listRequest, this);
		}
		if (cardsViewController != null) {
			cardsViewController.destroy();
		}
		if (dialogController != null) {
			dialogController.destroy();
		}
	}

	private void refresh() {
		// Content and sticky button stay hidden until populateView shows the branch that fits the
		// new data.
		contentView.setVisibility(View.GONE);
		mainView.findViewById(R.id.sticky_button_view).setVisibility(View.GONE);

		// Skips starting a second fetch while one is outstanding; completedResponse nulls
		// listRequest, which allows the next refresh.
		if (listRequest == null) {
			mainView.findViewById(R.id.loading_spinner).setVisibility(View.VISIBLE);
			listRequest = new BuyAndCollectProgramsListRequestV4();
			apiManager.fetch(listRequest, this);
		}
	}

	private void populateView() {
		mainView.findViewById(R.id.loading_spinner).setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);

		// Remove the how it works view's margins.
		View howItWorksView = mainView.findViewById(R.id.how_it_works);
		// The cast requires the how_it_works view's parent to supply margin-capable layout params;
		// otherwise this throws ClassCastException.
		ViewGroup.MarginLayoutParams howItWorksParams = (ViewGroup.MarginLayoutParams) howItWorksView.getLayoutParams();
		howItWorksParams.setMargins(0, 0, 0,0);
		howItWorksView.setLayoutParams(howItWorksParams);


		View howItWorksFlowHeader = mainView.findViewById(R.id.how_it_works_flow_header);
		View howItWorksFlow = mainView.findViewById(R.id.how_it_works_flow);



		TextView earnKicksTitle = (TextView)mainView.findViewById(R.id.earn_kicks_title);

		FrameConfigurator.setLayoutParamsWithEqualDimensionScaling(
				mainView.findViewById(R.id.banner_layout),
				HOW_IT_WORKS_BANNER_1X_WIDTH,
				HOW_IT_WORKS_BANNER_1X_HEIGHT);

		RelativeLayout linkedCardsView = (RelativeLayout) mainView.findViewById(R.id.linked_cards_view);
		View stickyButtonView = mainView.findViewById(R.id.sticky_button_view);
		View stickyButtonPadding = mainView.findViewById(R.id.sticky_button_padding);

		// Linked cards section.
		mainView.findViewById(R.id.learn_more).setOnClickListener(new LearnMoreClickListener(this));
		// Any enrolled card selects the linked-cards layout; a null or empty list falls to the
		// how-it-works layout with the sticky link-card button.
		if (listResponse.enrolledCards != null && !listResponse.enrolledCards.isEmpty()) {
			howItWorksFlowHeader.setVisibility(View.GONE);
			howItWorksFlow.setVisibility(View.GONE);
			earnKicksTitle.setText(R.string.bnc_enrollment_header_linked_cards);
			linkedCardsView.setVisibility(View.VISIBLE);
			stickyButtonView.setVisibility(View.GONE);
			stickyButtonPadding.setVisibility(View.GONE);
			// Passes a new ArrayList holding the current enrolled cards to the cards controller.
			cardsViewController.configureEnrolledCards(listResponse.enrolledCards == null ? null : new ArrayList<>(listResponse.enrolledCards));

		} else {
			howItWorksFlowHeader.setVisibility(View.VISIBLE);
			howItWorksFlow.setVisibility(View.VISIBLE);
			earnKicksTitle.setText(R.string.bnc_enrollment_header_no_linked_cards);
			linkedCardsView.setVisibility(View.GONE);
			stickyButtonView.setVisibility(View.VISIBLE);
			stickyButtonPadding.setVisibility(View.VISIBLE);
			configureActionButton(stickyButtonView, R.string.bnc_enrollment_button_link_card);
		}
	}

	private void configureActionButton(View actionButtonView, int buttonTextId) {
		// Set up the action button.
		SKButton actionButton = (SKButton) actionButtonView.findViewById(R.id.action_button);
		// Tap record attached to the button so its clicks are logged; impressions are suppressed
		// below.
		SKAPI.ClientLogRecord pairDataTap = new SKAPI.ClientLogRecord();
		pairDataTap.action = 4;
		pairDataTap.element = 15;

		IUserEventView.OptionalSetupParams params = new IUserEventView.OptionalSetupParams();
		params.suppressImpressions = true;
		actionButton.setupEventLog(pairDataTap, eventLogger, params);
		actionButton.setOnClickListener(new ActionButtonClickListener(this));
		actionButton.setButtonText(buttonTextId);

		// Dynamically set the text above the action button.
		TextView buttonPrompt = (TextView) actionButtonView.findViewById(R.id.button_prompt);
		buttonPrompt.setText(R.string.bnc_enrollment_button_prompt);
	}

	private void showLoyaltyProgramDialog() {
		// Each open builds a fresh controller whose Visa and Mastercard flags come from maxCards
		// versus enrolled cards; e.g. maxCards 2 with 2 enrolled Visa cards gives false for Visa.
		dialogController = new BuyAndCollectLoyaltyProgramDialogController(getBaseActivity(), clientFlagsManager,
				BCProgramsListUtil.canEnrollAnotherVisaCard(listResponse), BCProgramsListUtil.canEnrollAnotherMastercardCard(listResponse),
				this, eventLogger);
		dialogController.showDialog();
	}

	private void launchLearnMoreWebView() {
		// Log that the learn more click happened.
		SKAPI.ClientLogRecord learnMoreTap = new SKAPI.ClientLogRecord();
		learnMoreTap.element = 120;
		learnMoreTap.action = 4;
		eventLogger.detectedEvent(learnMoreTap);

		// Show the webview.
		urlDispatcher.dispatchURL(listResponse.aboutWebviewSkUrl);
	}

	// IBuyAndCollectLoyaltyProgramDialogCallback implementation.
	@Override
	public void buttonTapped(int buttonNum) {
		// Dismisses and drops the dialog first so onDestroy does not destroy a controller that is
		// already done.
		if (dialogController != null) {
			dialogController.dismissDialog();
			dialogController = null;
		}

		HashMap<String, String> activityInput = new HashMap<String, String>();

		// Button 1 opens the Visa enrollment screen and button 2 the generic one, each tagged with
		// its own origin_element; any other number only closes the dialog.
		if (buttonNum == 1) {
			activityInput.put("origin_element", String.valueOf(25));
			goToActivityWithScreen(BncActivity.class, VisaCardEnrollmentScreen.class, activityInput);
		} else if (buttonNum == 2) {
			activityInput.put("origin_element", String.valueOf(26));
			goToActivityWithScreen(BncActivity.class, GenericCardEnrollmentScreen.class, activityInput);
		}
	}

	@Override
	public void dialogCanceled() {
		// Drops the reference once the user cancels, so the next open builds a new controller.
		dialogController = null;
	}

	// IAPICallback implementation.
	@Override
	public void receivedResponse(IAPIObject request, DataResponse response) {
		// We don't care about this for now.
	}

	@Override
	public void completedResponse(IAPIObject request, DataResponse response) {
		// Identity check ignores completions for any request other than the current list fetch.
		if (request == listRequest) {
			mainView.findViewById(R.id.loading_spinner).setVisibility(View.GONE);
			// Cleared before the outcome check so refresh can start a new fetch after either
			// success or failure.
			listRequest = null;
			if (response != null && response.responseData != null) {
				removeResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT);
				listResponse = (BuyAndCollectProgramsListV4Response) response.responseData;
				populateView();
			} else {
				// On failure listResponse stays null, so the next onScreenDidShow tries again.
				alertViewFactory.showResponseErrorAlert(response);
			}
		}
	}

	// INotificationObserver implementation.
	@Override
	public void onNotification(String eventName, HashMap<String, Object> userInfo) {
		// Enrollment happens on another screen, so only the cache is cleared and the refetch waits
		// for onScreenDidShow.
		if (eventName.equals("BUY_AND_COLLECT_ENROLL_COMPLETE")) {
			// When we finish the enrollment process, reset listResponse. This will cause the data refresh
			// to occur the next time this screen is visible.
			listResponse = null;
		} else if (eventName.equals("BUY_AND_COLLECT_UNENROLL_SUCCESS")) {
			// Refresh when we've unenrolled a card.
			listResponse = null;
			// Unenroll refreshes at once because refresh hides content and shows the spinner until
			// the new list arrives.
			refresh();
		}
	}


	//------------------------------------------------------------------------------------//
	//						  Private support methods and classes 						  //
	//------------------------------------------------------------------------------------//

	private static class LearnMoreClickListener implements View.OnClickListener {

		/**
		 * Holding the screen weakly lets the view's click listener outlive it without keeping it
		 * in memory; a cleared reference makes the click a no-op.
		 */
		private WeakReference<GenericCardLinkingScreen> screenRef;

		public LearnMoreClickListener(GenericCardLinkingScreen screen) {
			this.screenRef = new WeakReference<GenericCardLinkingScreen>(screen);
		}

		@Override
		public void onClick(View v) {			
			if (screenRef.get() != null) {
				screenRef.get().launchLearnMoreWebView();
			}
		}
	}

	private static class ActionButtonClickListener implements View.OnClickListener {

		private WeakReference<GenericCardLinkingScreen> screenRef;

		public ActionButtonClickListener(GenericCardLinkingScreen screen) {
			this.screenRef = new WeakReference<GenericCardLinkingScreen>(screen);
		}

		@Override
		public void onClick(View v) {			
			// Same weak-reference guard as LearnMoreClickListener, here opening the enroll dialog.
			if (screenRef.get() != null) {
				screenRef.get().showLoyaltyProgramDialog();
			}
		}
	}

	//------------------------------------------------------------------------------------//
	//							ILinkedCardsViewCallback Implementation					  //
	//------------------------------------------------------------------------------------//

	@Override
	public void onLinkAnotherCardClicked() {
		// Same path as the sticky action button, so both entry points use one dialog setup.
		showLoyaltyProgramDialog();
	}
}
