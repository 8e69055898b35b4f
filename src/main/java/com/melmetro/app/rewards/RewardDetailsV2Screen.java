/*
 * Shows the detail page for one reward: an image carousel, title, a row of denominations, the cost
 * in kicks, a description and a bottom area that switches between a redeem button, a secondary
 * action and a sold-out button. init looks the reward up from the "reward_id" parameter and
 * records the coin balance, and createScreen then binds the views and calls updateScreen, which
 * reads that reward for every section. The selected denomination is the shared state: picking one,
 * either automatically while the row is built or by a tap, refreshes the cost and button sections.
 * Redeeming first checks registration and phone verification, then asks for confirmation, then
 * follows one of three paths chosen by the reward's redeem action. The in-place path waits for
 * success or failure notifications.
 */
package com.melmetro.app.rewards;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.activities.LoginRegistrationActivity;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.CrashlyticsWrapper;
import com.melmetro.app.application.ProfileInfo;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.controllers.PhoneVerificationController;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.ScreenTransitionPerformanceLogger;
import com.melmetro.app.paypal.PayPalEnterEmailScreen;
import com.melmetro.app.points.ProfilePoints;
import com.melmetro.app.registration.LoginPickerV3Screen;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.tutorials.TutorialHomeScreen;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.util.SKAssertion;
import com.melmetro.app.webview.WebViewScreen;
import app.dialog.PageIndicator;
import com.melmetro.app.widget.RewardDenominationView;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.DenominationV2;
import com.melmetro.app.fetchers.api.skapi.RewardMallElementV2;

/**
 * Serves as the carousel's page-change listener, as the observer for points and redemption
 * notifications, and as the adapter callback that reports the first loaded image.
 */
public class RewardDetailsV2Screen extends AppScreen implements ViewPager.OnPageChangeListener, INotificationObserver, RewardDetailsV2ViewPagerAdapter.IRewardDetailsV2ViewPagerAdapterCallback {
	private static final String LOG_TAG = "RewardDetailsV2Screen";
	/**
	 * Passed as both the width and the height to the carousel section's layout scaling, so both
	 * dimensions start from the same base.
	 */
	private static final int BASE_DIMENSION = 320;

	// Things that need to inited.
	private AlertViewFactory alertViewFactory;
	private ClientFlagsManager clientFlagsManager;
	private NotificationCenter notificationCenter;
	private PhoneVerificationController phoneVerificationController;
	private ProfileInfo profileInfo;
	private ProfilePoints profilePoints;
	private RedeemedRewardsDatasource redeemedRewardsDatasource;
	private RewardsDataController rewardsDataController;
	private URLDispatcher urlDispatcher;
	private UserAccount userAccount;
	
	// Objects that are needed to render the screen.
	private String rewardId;
	private RewardMallElementV2 reward;
	
	// User's last coin balance.
	private int lastCoinsBalance;
	
	// Reward Carousel Section
	private RewardDetailsV2ViewPagerAdapter rewardCarouselAdapter;
	private ViewPager rewardCarousel;
	private PageIndicator pageIndicator;
	private RelativeLayout rewardCarouselSection;
	private RelativeLayout pageIndicatorContainer;
	private SKButton setAsMyRewardButton;
	
	// Reward Title Section
	private TextView rewardTitle;
	
	// Kicks Section
	private View kicksSection;
	private SKTextView kickAmountNeeded;
	private SKTextView kicksLabel;
	
	// Denominations Section
	private HorizontalScrollView denominationsSection;
	private LinearLayout denominationsList;
	
	// Reward Details Section
	private TextView rewardDetailsHeader;
	private TextView rewardDescription;
	
	// Bottom Button Section
	private SKTextView buttonPrompt;
	private SKButton redeemButton;
	private SKButton secondaryActionButton;
	private SKButton soldOutButton;
	
	// Screen density.
	private float screenDensity;
	
	// Selected Denomination.
	private DenominationV2 selectedDenomination;
	/**
	 * Compared by reference in updateSelectedDenomination. It stays null until the denominations
	 * row is built, and for sold-out rewards it stays null for good, which makes
	 * adjustScrollForSelectedDenomination do nothing.
	 */
	private RewardDenominationView selectedDenominationView;
	
	// Prompt String.  This changes based on the client flag saying which secondary action to do. 
	private int insufficientKicksPromptStringResourceId;
	
	// Progress Dialog when redeeming.
	private ProgressDialog redeemingDialog;
	
	// Boolean to see if a webview was called after redemption.
	private boolean isWebViewScreenCalled;

	@Override
	public void init(ScreenGlobals globals, Map<String, String> params) {
		alertViewFactory = globals.alertFactory;
		clientFlagsManager = globals.clientFlagsManager;
		notificationCenter = globals.notificationCenter;
		phoneVerificationController = globals.phoneVerificationController;
		profileInfo = globals.profileInfo;
		profilePoints = globals.profilePoints;
		redeemedRewardsDatasource = globals.redeemedRewardsDatasource;
		rewardsDataController = globals.rewardsDataController;
		urlDispatcher = globals.urlDispatcherFactory.dispatcher();
		userAccount = globals.userAccount;
		
		// A missing id is only logged; init carries on, and the lookup below receives null.
		rewardId = params.get("reward_id");
		if (rewardId == null) {
			CrashlyticsWrapper.getInstance().log(LOG_TAG, "RewardId is null, as passed in by screen params.");
		}
		
		// The reward is loaded here rather than in createScreen because updateScreen reads it as
		// soon as the views are bound.
		refreshReward();
		
		// Baseline for the change check in onEventProfilePointsChanged.
		lastCoinsBalance = profilePoints.getCoinsBalance();
	}

	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Used to turn the fixed 10-unit gap between denomination views into pixels.
		screenDensity = getContext().getResources().getDisplayMetrics().density;
		
		View mainView = inflater.inflate(R.layout.reward_details_v2_screen, container, false);
		
		rewardCarouselSection = (RelativeLayout)mainView.findViewById(R.id.reward_carousel_section);
		rewardCarousel = (ViewPager)mainView.findViewById(R.id.reward_carousel);
		pageIndicatorContainer = (RelativeLayout)mainView.findViewById(R.id.page_indicator_container);
		setAsMyRewardButton = (SKButton)mainView.findViewById(R.id.set_my_reward);
		
		rewardTitle = (TextView)mainView.findViewById(R.id.reward_title);
		
		kicksSection = mainView.findViewById(R.id.kicks_section);
		kickAmountNeeded = (SKTextView)mainView.findViewById(R.id.kick_amount);
		kicksLabel = (SKTextView)mainView.findViewById(R.id.kicks_label);
		
		denominationsSection = (HorizontalScrollView)mainView.findViewById(R.id.denominations_section);
		denominationsList = (LinearLayout)mainView.findViewById(R.id.denominations_list);
		
		rewardDetailsHeader = (TextView)mainView.findViewById(R.id.reward_details_header);
		rewardDescription = (TextView)mainView.findViewById(R.id.reward_description);
		
		buttonPrompt = (SKTextView)mainView.findViewById(R.id.button_prompt);
		redeemButton = (SKButton)mainView.findViewById(R.id.redeem_button);
		secondaryActionButton = (SKButton)mainView.findViewById(R.id.secondary_action_button);
		soldOutButton = (SKButton)mainView.findViewById(R.id.sold_out_button);
		
		// Removed in markScreenLoadCompleteForPerformanceLogging, either once the first carousel
		// image loads or straight away when the reward has no images.
		addResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT);
		
		// Must come after every findViewById above, because the update methods write into those
		// fields.
		updateScreen();
		
		// Only the points event is observed for the screen's lifetime; the two redemption events
		// are added in redeem() for each attempt and removed when either result arrives.
		notificationCenter.addObserver(this, "ProfilePointsChangedEvent");
		
		return mainView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (rewardCarouselAdapter != null) {
			rewardCarouselAdapter.destroy();
		}
		
		notificationCenter.removeObserver(this);
		
		// No result event will arrive to dismiss the dialog once observers are removed.
		if (redeemingDialog != null && redeemingDialog.isShowing()) {
			redeemingDialog.dismiss();
		}
	}
	
	private void refreshReward() {
		// Single lookup. If the controller has no reward for the id, reward stays null and
		// updateScreen raises an assertion instead of rendering.
		reward = rewardsDataController.getReward(rewardId);
	}
	
	private void updateScreen() {
		// The null branch ends the render, so every section method below can dereference reward
		// without checking.
		if (reward == null) {
			// If for whatever reason we have a null reward, just throw an assertion.
			SKAssertion.throwAssertionError("Reward not found. Something is really wrong.");
		} else {
			// Perform some one time setup.
			oneTimeSetup();
			
			// Populate the data in all the sections of the screen.
			updateCarouselSection();
			updateRewardTitleSection();

			// Show / Hide the denominations section.
			updateDenominationsSection();
			
			// Add the reward details.
			updateRewardDetailsSection();
		}
	}
	
	private void oneTimeSetup() {
		// The null check comes before the == 1 comparison so the Integer is never unboxed when
		// null. The value 1 picks the tutorial action; null or any other value picks the invite
		// action.
		if (clientFlagsManager.clientFlags.rewardDetailsCtaButtonType != null && clientFlagsManager.clientFlags.rewardDetailsCtaButtonType == 1) {
			insufficientKicksPromptStringResourceId = R.plurals.reward_details_v2_screen_prompt_insufficient_kicks_kicks_center;
			secondaryActionButton.setButtonText(R.string.reward_details_v2_screen_cta_kicks_tutorial);
			secondaryActionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToKicksTutorialScreen();
				}
			});
		} else {
			insufficientKicksPromptStringResourceId = R.plurals.reward_details_v2_screen_prompt_insufficient_kicks_invite;
			secondaryActionButton.setButtonText(R.string.reward_details_v2_screen_cta_invite);
			secondaryActionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToContactPicker();
				}
			});
		}
		
		// Secondary button should log impressions when it is visible.
		// We will keep track of which button is shown and which one isn't.
		// Secondary button is an impression when visible.
		SKAPI.ClientLogRecord secondaryLog = new SKAPI.ClientLogRecord();
		secondaryLog.element = 177;
		secondaryLog.action = 4;
		IUserEventView.OptionalSetupParams localLogParams = new IUserEventView.OptionalSetupParams();
		localLogParams.extraImpressionConstraintKeys = new ArrayList<String>();
		localLogParams.extraImpressionConstraintKeys.add("ViewVisibleConstraintKey");
		secondaryActionButton.setupEventLog(secondaryLog, eventLogger, localLogParams);
		
		redeemButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickRedeem();
			}
		});
		
		// Redeem Button should log impressions when it is visible.
		// We will keep track of which button is shown and which one isn't.
		// Redeem button click is an action.
		SKAPI.ClientLogRecord redeemLog = new SKAPI.ClientLogRecord();
		redeemLog.element = 176;
		redeemLog.action = 51;
		IUserEventView.OptionalSetupParams localLogParamsForRedeem = new IUserEventView.OptionalSetupParams();
		localLogParamsForRedeem.extraImpressionConstraintKeys = new ArrayList<String>();
		localLogParamsForRedeem.extraImpressionConstraintKeys.add("ViewVisibleConstraintKey");
		// The repeatable list holds the same action code as redeemLog.action.
		ArrayList<Integer> repeatableLogActions = new ArrayList<Integer>();
		repeatableLogActions.add(51);
		redeemButton.setRepeatableLogActions(repeatableLogActions);
		redeemButton.setupEventLog(redeemLog, eventLogger, localLogParamsForRedeem);
	}
	
	private void updateCarouselSection() {
		// With no images, the carousel is hidden and the load is marked complete here, because no
		// image will load to trigger onFirstImageLoadSucceded.
		if (reward.detailImageUrls == null || reward.detailImageUrls.size() == 0) {
			// No images: hide the carousel and report the problem.
			rewardCarouselSection.setVisibility(View.GONE);
			markScreenLoadCompleteForPerformanceLogging();
			CrashlyticsWrapper.getInstance().log(LOG_TAG, "Selected reward, " + reward.toString() + " does not have any detailImageUrls. Carousel should be hidden.");
			Crashlytics.logException(new NullPointerException("Reward: " + reward.toString() + " with ID: " + rewardId + "has either null or 0 detailImage URLs. This is wrong."));
		} else {
			FrameConfigurator.setLayoutParamsWithEqualDimensionScaling(rewardCarouselSection, BASE_DIMENSION, BASE_DIMENSION);
			configureSetAsMyRewardButton();
			// The cast only succeeds if detailImageUrls really is an ArrayList; any other List
			// type would throw ClassCastException here.
			rewardCarouselAdapter = new RewardDetailsV2ViewPagerAdapter(getActivity(), screenGlobals.imageManager, rewardCarousel, (ArrayList<String>) reward.detailImageUrls, reward.thumbnailDetails.thumbnailImageUrl, this);
			rewardCarousel.setAdapter(rewardCarouselAdapter);
			rewardCarousel.setOnPageChangeListener(this);
			// With three images, for example, three bulbs are shown with page 0 active, and
			// onPageSelected then moves the active bulb. With exactly one image the indicator
			// container is hidden.
			if (reward.detailImageUrls.size() > 1) {
				pageIndicator = new PageIndicator(getActivity())
					.setActiveDrawable(R.drawable.reward_details_v2_active_page_indicator_bulb)
					.setInactiveDrawable(R.drawable.reward_details_v2_inactive_page_indicator_bulb);
				pageIndicator.show(pageIndicatorContainer, reward.detailImageUrls.size(), 0);
			} else {
				// Don't want to show an indicator when there is only one image.
				pageIndicatorContainer.setVisibility(View.GONE);
			}
		}
	}
	
	private void configureSetAsMyRewardButton() {
		// Show the button only if this isn't the reward that is currently selected and it is a selectable reward.
		if (rewardId.equals(profileInfo.getSelectedRewardId()) || !isRewardSelectable()) {
			setAsMyRewardButton.setVisibility(View.GONE);
		} else {
			SKAPI.ClientLogRecord log = new SKAPI.ClientLogRecord();
			log.element = 63;
			log.action = 26;
			setAsMyRewardButton.setupEventLog(log, eventLogger, null);
			setAsMyRewardButton.setOnClickListener(new SetAsMyRewardOnClickListener(this));
		}
	}
	
	private boolean isRewardSelectable() {
		HashSet<String> selectableRewardIds = rewardsDataController.getSelectableRewardIds();
		// A null set from the controller counts as "not selectable".
		return selectableRewardIds == null ? false : selectableRewardIds.contains(rewardId);
	}
	
	private void updateRewardTitleSection() {
		if (reward.detailScreenDetails == null || reward.detailScreenDetails.detailTitle == null) {
			CrashlyticsWrapper.getInstance().log(LOG_TAG, "Reward: " + reward.toString() + " with id: " + rewardId + " has no detailTitle.");
			CrashlyticsWrapper.getInstance().log(LOG_TAG, "Selected reward, " + reward.toString() + " does not have any detailImageUrls. Carousel should be hidden.");
			Crashlytics.logException(new NullPointerException("Reward is null. ID: " + rewardId + ". This is a problem."));
		}
		// The text is set even when the title is missing, in which case it is set to null.
		rewardTitle.setText(reward.detailScreenDetails == null ? null : reward.detailScreenDetails.detailTitle);
	}
	
	private void updateKicksSection() {
		if (selectedDenomination == null) {
			kicksSection.setVisibility(View.GONE);
		} else {
			// The cost is always shown. Its color follows affordability: for a balance of 500 and
			// a cost of 500 it is blue, for a balance of 499 it is grey.
			kickAmountNeeded.setText(NumberFormatter.formatWholeNumber(selectedDenomination.costInKicks));

			if (isSelectedDenominationAffordable()) {
				kickAmountNeeded.setTextColorResource(R.color.melmetroBlue);
				kicksLabel.setTextColorResource(R.color.melmetroBlue);
			} else {
				kickAmountNeeded.setTextColorResource(R.color.gray_181_186_195);
				kicksLabel.setTextColorResource(R.color.gray_181_186_195);
			}
		}
	}
	
	private boolean isSelectedDenominationAffordable() {
		return isDenominationAffordable(selectedDenomination);
	}
	
	private boolean isDenominationAffordable(DenominationV2 denomination) {
		// The comparison is inclusive, so an exact balance counts as affordable. The caller must
		// pass a non-null denomination.
		return profilePoints.getCoinsBalance() >= denomination.costInKicks;
	}
	
	private void updateDenominationsSection() {
		// A null or empty list means sold out. selectedDenomination stays null, so the kicks
		// section is hidden and updateButtonContainer shows the sold-out button.
		if (reward.denominations == null || reward.denominations.size() == 0) {
			// This means it is a sold out reward.
			denominationsSection.setVisibility(View.GONE);
			
			// Call this explicitly, since no denomination gets selected here.
			updateSectionsThatDependOnSelectedDenomination();
		} else {
			boolean foundHighestRedeemableDenomination = false;
			
			// The row is cleared first because this method also runs again after balance changes,
			// and appending would otherwise duplicate views.
			denominationsList.removeAllViews();
			
			// Assuming that the denominations are ordered in increasing cost.
			for (int i = reward.denominations.size() - 1; i >= 0; i--) {
				DenominationV2 denomination = reward.denominations.get(i);
				RewardDenominationView rewardDenominationView = new RewardDenominationView(getContext(), denomination.displayName);
				rewardDenominationView.setOnClickListener(new DenominationOnClickListener(this, denomination));
				
				boolean userCanAffordDenomination = isDenominationAffordable(denomination);
				if (userCanAffordDenomination) {
					rewardDenominationView.markEnough();
				}
				
				// Going from the last denomination down, select the first affordable one,
				// or the first denomination if none is affordable.
				if (userCanAffordDenomination || i == 0) {
					if (!foundHighestRedeemableDenomination) {
						updateSelectedDenomination(rewardDenominationView, denomination);
						foundHighestRedeemableDenomination = true;
					}
				}
				
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Hard coding this margin.
				layoutParams.setMargins(0, 0, (int) (10.0f * screenDensity), 0);
				// Inserting at index 0 while walking backwards keeps the on-screen order the same
				// as the list order: 1000, then 500 in front of it, then 100 in front of both.
				denominationsList.addView(rewardDenominationView, 0, layoutParams);
			}
			
			// After the loop selectedDenomination is non-null, because i == 0 selects when nothing
			// earlier did. A denomination without an id hides the row but stays selected, so the
			// cost and buttons still show, and redeem() passes a null denomination id.
			if (selectedDenomination.denominationId == null) {
				denominationsSection.setVisibility(View.GONE);
			}
		}
	}
	
	private void updateRewardDetailsSection() {
		// The header and the description are hidden together, so a header never appears without
		// text.
		if (reward.detailScreenDetails == null || reward.detailScreenDetails.detailDescription == null) {
			// No description, so hide the details section.
			rewardDetailsHeader.setVisibility(View.GONE);
			rewardDescription.setVisibility(View.GONE);
		} else {
			rewardDescription.setText(reward.detailScreenDetails.detailDescription);
		}
	}
	
	private void updateButtonContainer() {
		// Null here only comes from the sold-out branch of updateDenominationsSection.
		if (selectedDenomination == null) {
			// This is needed for sold out rewards.
			redeemButton.setVisibility(View.GONE);
			secondaryActionButton.setVisibility(View.GONE);
			
			soldOutButton.setVisibility(View.VISIBLE);
			
			buttonPrompt.setText(R.string.reward_details_v2_screen_prompt_sold_out);
		} else {
			soldOutButton.setVisibility(View.GONE);
			
			if (isSelectedDenominationAffordable()) {
				redeemButton.setVisibility(View.VISIBLE);
				// The constraint key is removed from whichever button is shown and added to the
				// hidden one, so impression state follows what is on screen.
				redeemButton.removeImpressionConstraintKey("ViewVisibleConstraintKey");
				secondaryActionButton.setVisibility(View.GONE);
				secondaryActionButton.addImpressionConstraintKey("ViewVisibleConstraintKey");
				// The prompt is formatted with the current balance, not with the denomination
				// cost.
				buttonPrompt.setText(getString(R.string.reward_details_v2_screen_prompt_sufficient_kicks, NumberFormatter.formatWholeNumber(profilePoints.getCoinsBalance())));
			} else {
				redeemButton.setVisibility(View.GONE);
				redeemButton.addImpressionConstraintKey("ViewVisibleConstraintKey");
				secondaryActionButton.setVisibility(View.VISIBLE);
				secondaryActionButton.removeImpressionConstraintKey("ViewVisibleConstraintKey");
				// The balance is also the plural quantity, so a balance of 1 and a balance of 2
				// pick different plural forms of the same prompt.
				buttonPrompt.setText(getQuantityString(insufficientKicksPromptStringResourceId, profilePoints.getCoinsBalance(), NumberFormatter.formatWholeNumber(profilePoints.getCoinsBalance())));
			}
		}
	}
	
	private void updateSectionsThatDependOnSelectedDenomination() {
		// The kicks section and the buttons are the only parts that read selectedDenomination.
		// This runs on every selection change and once for sold-out rewards.
		updateKicksSection();
		updateButtonContainer();
	}
	
	@Override
	public boolean shouldDisplayAppScreenHeader() {
		return false;
	}
	
	@Override
	protected void onScreenDidShow() {
		super.onScreenDidShow();
		// Runs on every show, including a return from another screen, so the selected denomination
		// is scrolled into view again.
		adjustScrollForSelectedDenomination();
		
		// The flag is cleared after the sync, so the sync happens once for each successful webview
		// redemption.
		if (isWebViewScreenCalled) {
			redeemedRewardsDatasource.maybeSyncOnRedemption();
			isWebViewScreenCalled = false;
		}
	}
	
	@Override
	public void onNotification(String notification, HashMap<String, Object> args) {
		// Unmatched names fall through and are ignored.
		if (notification.equals("REWARD_REDEMPTION_SUCCESS_EVENT")) {
			onEventRewardRedemptionSuccess(args);
		} else if (notification.equals("REWARD_REDEMPTION_FAILURE_EVENT")) {
			onEventRewardRedemptionFailure(args);
		} else if (notification.equals("ProfilePointsChangedEvent")) {
			onEventProfilePointsChanged();
		}
	}
	
	private void onEventRewardRedemptionSuccess(HashMap<String, Object> args) {
		// Both outcomes dismiss the progress dialog and drop both redemption observers, so a later
		// redeem() registers them afresh and an outcome is handled only once.
		redeemingDialog.dismiss();

		notificationCenter.removeObserver(this, "REWARD_REDEMPTION_SUCCESS_EVENT");
		notificationCenter.removeObserver(this, "REWARD_REDEMPTION_FAILURE_EVENT");

		// The URL is optional; without it a generic success alert is shown instead of the webview.
		String rewardRedemptionSuccessWebviewUrl = (String) args
				.get("REWARD_REDEMPTION_WEBVIEW_URL");

		if (rewardRedemptionSuccessWebviewUrl != null) {
			// Show the got it button on the webview.
			HashMap<String, String> params = WebViewScreen.skParams(
					rewardRedemptionSuccessWebviewUrl, false, 6,
					getString(R.string.reward_details_screen_got_it_text));
			goToScreenInCurrentActivity(WebViewScreen.class, params);
			// Set after navigating so that onScreenDidShow, on return, triggers the
			// redeemed-rewards sync.
			isWebViewScreenCalled = true;
		} else {
			alertViewFactory.showCustomAlert(0, R.string.common_alert_success);
		}
	}

	private void onEventRewardRedemptionFailure(HashMap<String, Object> args) {
		redeemingDialog.dismiss();

		notificationCenter.removeObserver(this, "REWARD_REDEMPTION_SUCCESS_EVENT");
		notificationCenter.removeObserver(this, "REWARD_REDEMPTION_FAILURE_EVENT");

		// The failure arguments carry the DataResponse, which is handed unchanged to the error
		// alert.
		DataResponse failureResponse = (DataResponse)args.get("REWARD_REDEMPTION_RESPONSE");
		alertViewFactory.showResponseErrorAlert(failureResponse);
	}
	
	private void onEventProfilePointsChanged() {
		// For example, a change from 400 to 400 is ignored, while 400 to 900 rebuilds the row; the
		// rebuild reselects a denomination and, through that, refreshes the cost and buttons.
		if (profilePoints.getCoinsBalance() != lastCoinsBalance) {
			lastCoinsBalance = profilePoints.getCoinsBalance();
			updateDenominationsSection();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

	@Override
	public void onPageSelected(int position) {
		// Page positions match the image indexes passed to the indicator in updateCarouselSection.
		pageIndicator.selectPage(position);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) { }
	
	/*
	 * Callback when first image is loaded so that we can track the performance of this screen loading and if we are meeting our performance goals.
	 */
	@Override
	public void onFirstImageLoadSucceded() {
		// Called by the carousel adapter when the first image has loaded.
		markScreenLoadCompleteForPerformanceLogging();
	}
	
	private void markScreenLoadCompleteForPerformanceLogging() {
		removeResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT);
	}
	
	private void handleDenominationOnClick(RewardDenominationView denominationView, DenominationV2 denomination) {
		updateSelectedDenomination(denominationView, denomination);
		adjustScrollForSelectedDenomination();
	}
	
	private void updateSelectedDenomination(RewardDenominationView denominationView, DenominationV2 denomination) {
		// Reference comparison: tapping the view that is already selected changes nothing and
		// triggers no refresh.
		if (denominationView != selectedDenominationView) {
			if (selectedDenominationView != null) {
				// The previous view is only marked as not highlighted through its field, while the
				// new one gets highlight().
				selectedDenominationView.highlighted = false;
			}
			
			denominationView.highlight();
			selectedDenominationView = denominationView;
			selectedDenomination = denomination;
			
			updateSectionsThatDependOnSelectedDenomination();
		}
	}
	
	// Adjust the scroll of the horizontal scroll bar so that the selected denomination is always in view.
	private void adjustScrollForSelectedDenomination() {
		if (selectedDenominationView != null) {
			// Example: with a usable width of 300, a scrollX of 0 and a selected view whose right
			// edge is at 420, nonVisibleWidth is 120 and the row scrolls to 120. A view whose left
			// edge is at 50 while scrollX is 200 scrolls left to 50.
			int currentScrollX = denominationsSection.getScrollX();
			int sectionWidth = denominationsSection.getWidth() - denominationsSection.getPaddingLeft() - denominationsSection.getPaddingRight();
			int nonVisibleWidth = selectedDenominationView.getRight() - currentScrollX - sectionWidth;
			if (selectedDenominationView.getLeft() < currentScrollX) {
				// Scroll to left.
				denominationsSection.smoothScrollTo(selectedDenominationView.getLeft(), 0);
			} else if (nonVisibleWidth > 0) {
				// scroll to right
				denominationsSection.smoothScrollTo(currentScrollX + nonVisibleWidth, 0);
			}
		}
	}
	
	private static class DenominationOnClickListener implements View.OnClickListener {
		/**
		 * The screen is held through a WeakReference, so a tap that arrives after the screen has
		 * been collected does nothing.
		 */
		WeakReference<RewardDetailsV2Screen> screenWeakReference;
		DenominationV2 denomination;
		
		public DenominationOnClickListener(RewardDetailsV2Screen screen, DenominationV2 denomination) {
			this.screenWeakReference = new WeakReference<RewardDetailsV2Screen>(screen);
			this.denomination = denomination;
		}

		@Override
		public void onClick(View v) {
			RewardDetailsV2Screen screen = screenWeakReference.get();
			if (screen != null) {
				// The cast holds because this listener is attached only to RewardDenominationView
				// instances in updateDenominationsSection.
				screen.handleDenominationOnClick((RewardDenominationView)v, denomination);
			}
		}
		
	}
	
	private void handleSetAsMyRewardOnClick() {
		// Records the choice in profile info, then turns the button into a disabled grey "my
		// reward" label so it cannot be tapped again.
		profileInfo.setSelectedRewardId(rewardId);
		setAsMyRewardButton.setButtonTextColor(getResources().getColor(R.color.gray_122_133_141));
		setAsMyRewardButton.setButtonText(R.string.reward_details_v2_screen_my_reward);
		setAsMyRewardButton.setEnabled(false);
	}
	
	private static class SetAsMyRewardOnClickListener implements View.OnClickListener {
		private WeakReference<RewardDetailsV2Screen> screenWeakReference;
		
		public SetAsMyRewardOnClickListener(RewardDetailsV2Screen screen) {
			this.screenWeakReference = new WeakReference<RewardDetailsV2Screen>(screen);
		}
		
		@Override
		public void onClick(View v) {
			RewardDetailsV2Screen screen = screenWeakReference.get();
			if (screen != null) {
				screen.handleSetAsMyRewardOnClick();
			}
		}
	}
	
	private void onClickRedeem() {
		// Registration is checked before phone verification; only a registered, verified user
		// reaches the redemption confirmation.
		if (!userAccount.isRegistered()) {
			confirmRegistration();
		} else if (!userAccount.isPhoneVerified()) {
			confirmPhoneVerification();
		} else {
			confirmRedemption();
		}
	}
	
	private void confirmRegistration() {
		DialogInterface.OnClickListener confirmRegistrationListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Runs only for the positive button; the "do it later" button has no listener and
				// just closes the alert.
				goToRegistration();
			}
		};
		
		alertViewFactory.showCustomAlert(
				R.string.reward_details_screen_nice_title,
				R.string.reward_details_screen_unregistered_message,
				false, 
				R.string.reward_details_screen_unregistered_button,
				confirmRegistrationListener, 
				R.string.reward_details_screen_do_it_later_button, null, 0, null);
	}
	
	private void goToRegistration() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Set where they came from for stats.
		params.put("origin_screen", String.valueOf(131));

		// Set to start phone verification after you are done registering.
		params.put("LaunchPhoneVerificationPostRegistration", String.valueOf(true));
		// Start registration flow with phone verification.
		goToActivityWithScreen(LoginRegistrationActivity.class, LoginPickerV3Screen.class, params);
	}
	
	private void confirmPhoneVerification() {
		DialogInterface.OnClickListener confirmPhoneVerificationListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				goToPhoneVerification();
			}
		};
		
		alertViewFactory.showCustomAlert(
				R.string.reward_details_screen_nice_title,
				R.string.reward_details_screen_unverified_message,
				false, 
				R.string.reward_details_screen_unverified_button,
				confirmPhoneVerificationListener, 
				R.string.reward_details_screen_do_it_later_button, null, 0, null);
	}
	
	private void goToPhoneVerification() {
		// Starts the verify-phone flow with null as its argument.
		phoneVerificationController.launchVerifyPhoneFlow(null);
	}
	
	private void confirmRedemption() {
		DialogInterface.OnClickListener confirmRedemptionListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Redemption starts only on "yes"; cancel has no listener.
				redeem();
			}
		};
		
		alertViewFactory.showCustomAlert(
				R.string.reward_details_screen_redeem_confirmation_title,
				R.string.reward_details_screen_redeem_confirmation_message,
				false,
				R.string.common_button_yes, confirmRedemptionListener,
				R.string.common_button_cancel, null, 0, null);
	}
	
	private void redeem() {
		// The id is turned into a string only when present; otherwise null goes to every path
		// below.
		String denominationId = null;
		// This is reached from the redeem button, which updateButtonContainer shows only when a
		// denomination is selected and affordable.
		if (selectedDenomination.denominationId != null) {
			denominationId = Integer.toString(selectedDenomination.denominationId);
		}
		
		// Action 1 redeems in place and waits for the result events. Action 2 hands off to the
		// email confirmation screen. Action 3 (PayPal) opens the PayPal e-mail screen for the selected denomination's
		// cost in kicks. Any other value does nothing.
		if (reward.rewardRedeemAction.intValue() == 1) {
			// The dialog is shown and the observers registered before the request is sent, so the
			// result handlers always have a dialog to dismiss.
			redeemingDialog = ProgressDialog.show(
					getActivity(), "", getString(R.string.reward_details_screen_redeeming_alert));

			notificationCenter.addObserver(this, "REWARD_REDEMPTION_SUCCESS_EVENT");
			notificationCenter.addObserver(this, "REWARD_REDEMPTION_FAILURE_EVENT");

			redeemedRewardsDatasource.redeemReward(rewardId, denominationId);
		} else if (reward.rewardRedeemAction.intValue() == 2) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("reward_id", rewardId);
			params.put("denomination_id", denominationId);
			goToScreenInCurrentActivity(RedeemedRewardEmailConfirmationScreen.class, params);
		} else if (reward.rewardRedeemAction.intValue() == 3) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("reward_id", rewardId);
			params.put("denomination_id", denominationId);
			// The PayPal path also passes the denomination's cost in kicks, as a decimal string.
			params.put("quantity", Integer.toString(selectedDenomination.costInKicks));
			goToScreenInCurrentActivity(PayPalEnterEmailScreen.class, params);
		}
	}
	
	private void goToContactPicker() {
		HashMap<String, String> sdkParams = new HashMap<String, String>();
		sdkParams.put("location_source", Integer.toString(11));
		urlDispatcher.dispatchURL(String.format("sk://%s", "invite"), sdkParams, Integer.valueOf(131), null, Integer.valueOf(62), null);
	}
	
	private void goToKicksTutorialScreen() {
		// The tutorial screen is opened with no parameters.
		goToScreenInCurrentActivity(TutorialHomeScreen.class, null);
	}
}
