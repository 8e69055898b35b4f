/*
 * Runs the buy-and-collect card enrollment screen in one of two ways. In list mode it fetches
 * program data, shows either the enrolled cards or a no-cards prompt, and offers enroll, unenroll
 * and learn-more actions. In the two direct modes it hands each step to the enrollment controller
 * and ends in an embedded web view. Results arrive asynchronously: list-fetch, account-change and
 * unenroll events come through onNotification, and image and page results come through their
 * callbacks. The directState field, set only in direct modes, decides whether a finished fetch
 * redraws the card list or the direct web view.
 */
package com.melmetro.app.bnc;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.activity.IWebViewStatusCallback;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.controllers.BCEnrollmentController;
import com.melmetro.app.controllers.BCListDataSource;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.account.UserAccountDataSource;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.URLDispatcherFactory;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.webview.SKWebView;
import com.melmetro.app.webview.WebViewScreen;
import com.melmetro.app.widget.BuyAndCollect1ButtonDialog;
import com.melmetro.app.widget.BuyAndCollect2ButtonDialog;
import com.melmetro.app.widget.BuyAndCollectCustomDialog;
import com.melmetro.app.widget.BuyAndCollectProgressDialog;
import com.melmetro.app.widget.SKButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectEnrolledCard;
import com.melmetro.app.fetchers.api.skapi.WebviewActionData;

/**
 * Acts as its own image callback, notification observer and web view status callback, so all
 * asynchronous results land back on this instance.
 */
public class BCEnrollmentScreen extends AppScreen implements IImageCallback, INotificationObserver, IWebViewStatusCallback {

	
	public static final String IMG_TAG_NO_CARDS = "titleNoCards";
	public static final String SEPARATOR = "|";
	RelativeLayout mainView;
	TextView enrollTitleText;
	RelativeLayout enrollDetails;
	TextView termsAndConditions;
	ProgressBar progress;
	SKButton enrollButton;
	SKButton unenrollButton;
	ImageView learnMore;
	SKButton continueButton;
	SKButton cancelButton;
	SKButton okButton;
	TextView unlinkedText;
	ImageView unlinkedImage;
	TextView enrollHint;
	ImageView enrollHintImage;
	/**
	 * Maps an image URL to the view tags waiting for that image; receivedResponse fills the tagged
	 * views and then drops the entry.
	 */
	HashMap<String, ArrayList<String>> urlTagMap = new HashMap<String, ArrayList<String>>();
	/**
	 * Dialogs are rebuilt on every use; clickListener tells their buttons apart by comparing
	 * against the button fields captured from the newest dialog.
	 */
	BuyAndCollect2ButtonDialog unenrollPrompt;
	BuyAndCollect1ButtonDialog unenrollComplete;
	BuyAndCollectProgressDialog unenrollProgress;
	
	UserAccount userAcct;
	APIManager apiManager;
	ImageManager imageMgr;
	NotificationCenter notifCenter;
	SKLogger skLogger;
	URLDispatcherFactory urlDispatcherFactory;
	ButtonDrawableFactory buttonFactory;
	ClientFlagsManager clientFlagsMgr;
	/**
	 * Holds the same object as frameConfig; the card rows take their sizes from this field, while
	 * the dialogs are given frameConfig.
	 */
	private FrameConfigurator frameConfigurator;
	private UserAccountDataSource userAccountDataSource;
	BCListDataSource bcListDataSource;
	FrameConfigurator frameConfig;
	AlertViewFactory alertFactory;
	BCEnrollmentController enrollController;
	/**
	 * Comes from the "mode" parameter; "details_direct" and "promo_direct" turn on the direct
	 * flow, and the enrollment controller and client logs also receive it.
	 */
	private String mode;
	/**
	 * Program the direct flow enrolls; it keeps its default of 0 when init gets no parameters.
	 */
	private int directModeLoyaltyProgramId;
	private boolean directToActionSheet;
	ScrollView bncScrollview;
	SKWebView directWebView;
	/**
	 * True from the start of a list fetch until the fetch-complete notification; while set, the
	 * enroll, learn-more and unenroll buttons ignore taps.
	 */
	boolean fetching;
	/**
	 * Entry dialog shown when the direct flow for program 8 starts linking; it is dismissed when a
	 * page finishes or fails to load, or when the list fetch fails.
	 */
	BuyAndCollectCustomDialog entryToast;
	
	
	// state of the user's direct-flow enrollment across page loads;
	// stays null when the screen is not opened in a direct mode
	Integer directState;
	
	/**
	 * Copies the shared services out of screenGlobals and reads the optional launch parameters;
	 * createScreen depends on every field set here.
	 */
	@Override
	public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
		
		this.apiManager = screenGlobals.apiManager;
		this.imageMgr = screenGlobals.imageManager;
		this.alertFactory = screenGlobals.alertFactory;
		this.userAcct = screenGlobals.userAccount;
		this.notifCenter = screenGlobals.notificationCenter;
		this.frameConfig = screenGlobals.frameConfigurator;		
		this.skLogger = screenGlobals.logger;
		this.urlDispatcherFactory = screenGlobals.urlDispatcherFactory;
		this.buttonFactory = screenGlobals.buttonDrawableFactory;
		this.clientFlagsMgr = screenGlobals.clientFlagsManager;
		this.frameConfigurator = screenGlobals.frameConfigurator;
		this.bcListDataSource = screenGlobals.bcListDataSource;
		this.enrollController = screenGlobals.bcEnrollmentController;
		this.userAccountDataSource = screenGlobals.userAccountDataSource;
		

		// With no parameters, mode stays null and directToActionSheet stays false, so createScreen
		// takes the list-mode branch.
		if (params != null) {
			mode = params.get("mode");
			directModeLoyaltyProgramId = TypeUtils.toInteger(params.get("direct_mode_loyalty_program_id"));
			directToActionSheet = TypeUtils.isTrue(params.get("direct_to_action_sheet"));
		}
	}
	
	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mainView = (RelativeLayout) inflater.inflate(R.layout.buy_and_collect_enroll_screen, container, false);
		// Gives the controller the logger and mode before the web view is hooked up, because URLs
		// loaded in the web view are dispatched to this controller.
		this.enrollController.setParameters(this.eventLogger, mode);
		this.bncScrollview = (ScrollView) mainView.findViewById(R.id.bnc_scrollview);
		this.directWebView = (SKWebView) mainView.findViewById(R.id.direct_web_view);
		this.directWebView.setup(this.getActivity(), this.urlDispatcherFactory);
		this.directWebView.setStatusCallback(this);
		this.directWebView.setDispatcherCallback(this.enrollController);
		this.directWebView.setVerticalScrollBarEnabled(true);
		enrollTitleText = (TextView) mainView.findViewById(R.id.buy_and_collect_title_text);
		enrollDetails = (RelativeLayout) mainView.findViewById(R.id.enroll_details);
		termsAndConditions = (TextView) mainView.findViewById(R.id.terms_and_conditions_text);
		progress = (ProgressBar) mainView.findViewById(R.id.progress_bar);
		enrollButton = (SKButton) mainView.findViewById(R.id.enroll_button);
		enrollButton.setOnClickListener(clickListener);
		unenrollButton = (SKButton) mainView.findViewById(R.id.unenroll_button);
		unenrollButton.setOnClickListener(clickListener);
		learnMore = (ImageView) mainView.findViewById(R.id.learn_more);
		learnMore.setOnClickListener(clickListener);
		
		enrollHint = (TextView) mainView.findViewById(R.id.enroll_hint);
		enrollHintImage = (ImageView) mainView.findViewById(R.id.enroll_hint_image);
		
		// These observers stay registered until onDestroy removes them, so every later event for
		// this screen arrives through onNotification.
		notifCenter.addObserver(this, "BuyAndCollectListFetchComplete");
		notifCenter.addObserver(this, "UserAccountIdChangedEvent");
		notifCenter.addObserver(this, "BuyAndCollectUnenrollComplete");
		notifCenter.addObserver(this, "BuyAndCollectUnenrollFailed");
		
		// Some things we don't want to show until after the fetch has completed
		termsAndConditions.setVisibility(View.GONE);
		enrollTitleText.setVisibility(View.GONE);
		enrollButton.setVisibility(View.GONE);
		enrollHint.setVisibility(View.GONE);
		enrollHintImage.setVisibility(View.GONE);
		unenrollButton.setVisibility(View.GONE);
		learnMore.setVisibility(View.GONE);
		
		// In direct modes no fetch starts here; the flow begins when the screen is shown and
		// didComeFromScreen advances directState from 0.
		if ("details_direct".equals(mode) || 
				"promo_direct".equals(mode)) {
			directState = new Integer(0);
			progress.setVisibility(View.GONE);
			
		} else {
			bncScrollview.setVisibility(View.VISIBLE);
			this.directWebView.setVisibility(View.GONE);
			// List mode hides the web view and starts the first fetch with the details container
			// hidden.
			fetchBuyAndCollectPrograms(true);
		}
		
		return mainView;
			
	}
	
	@Override
	public boolean shouldDisplayAppScreenHeader() {
		return false;
	}
	
	/**
	 * Starts an asynchronous list fetch whose result comes back as the
	 * BuyAndCollectListFetchComplete event. Passing false keeps the current details visible during
	 * a refresh, while the progress bar still shows.
	 */
	private void fetchBuyAndCollectPrograms(boolean hideEnrollDetails) {
		fetching = true;				
		progress.setVisibility(View.VISIBLE);
		if (hideEnrollDetails) {
			enrollDetails.setVisibility(View.GONE);
		}
		bcListDataSource.fetchBuyAndCollectPrograms();
	}
	
	/**
	 * Sends a client log record with action 17, the program id and the current mode through the
	 * screen's event logger.
	 */
	private void logDirectEnroll(Integer loyaltyProgramBeingEnrolled) {
		SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
		logRecord.action = 17;
		logRecord.loyaltyProgramId = loyaltyProgramBeingEnrolled;
		logRecord.mode = mode;
		eventLogger.detectedEvent(logRecord);
	}

	/**
	 * Moves the direct flow one step: the controller takes the program id and the current state
	 * and returns the next state. Side effects run only on the step into LINK_ATTEMPTED. For
	 * example, if directState is 0 and the controller returns LINK_ATTEMPTED for program 8, the
	 * entry dialog appears and a list fetch starts; the fetch-complete handler then loads the web
	 * view.
	 */
	private void getDirectLink(int directModeLoyaltyProgramId) {
		enrollController.setProgramBeingEnrolled(directModeLoyaltyProgramId);
		Integer resultingState = enrollController.directEnroll(directState);
		// The client log record is skipped when the screen was opened straight to the action
		// sheet.
		if (! directToActionSheet) {
			logDirectEnroll(directModeLoyaltyProgramId);
		}
		// Compares the old value still held in directState with the result; the field is
		// overwritten only afterwards, so this block runs once per entry into LINK_ATTEMPTED.
		if ((directState != BCEnrollmentController.BUY_AND_COLLECT_LINK_ATTEMPTED) &&
    			(resultingState == BCEnrollmentController.BUY_AND_COLLECT_LINK_ATTEMPTED)) {
			// Program 8 stays on this screen behind the entry dialog, whose cancel listener leaves
			// the screen; program 10 moves to the native enrollment screen instead.
			if (directModeLoyaltyProgramId == 8) {
				RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.buy_and_collect_entry_toast, null);
				entryToast = new BuyAndCollectCustomDialog(getContext(), layout, cancelListener);
				entryToast.show();
			}
			else if (directModeLoyaltyProgramId == 10) {
				goToScreen(BCNativeEnrollmentScreen.class,params);
			}
			// Refreshes the list so that the completion handler, which now sees LINK_ATTEMPTED,
			// can route to the direct web view.
			bcListDataSource.fetchBuyAndCollectPrograms();
		}
		
		directState = resultingState;
	}
	
	@Override
	public void didComeFromScreen(Class<? extends AppScreen> previousScreenClass) {
		this.maybeContinueDirectFlow();
	}
	
	@Override
	public void didComeBackFromScreen(Class<? extends AppScreen> previousScreenClass) {
		this.maybeContinueDirectFlow();		
	}
	
	/**
	 * Runs both when the screen is first shown and when the user returns to it; in list mode
	 * directState is null and nothing happens.
	 */
	private void maybeContinueDirectFlow() {
		if (this.directState != null) {
			// Keeps the old state before getDirectLink overwrites the field, so the two values can
			// be compared afterwards.
			Integer oldState = this.directState;
			this.getDirectLink(this.directModeLoyaltyProgramId);
			// if the direct flow didn't move to a new state,
			// the user backed out, so leave this screen
			if (oldState.equals(this.directState)) {
				popScreen();
			}			
		}					
	}
	
	/**
	 * Program id 10 in the enabled list picks the general hint text; otherwise the hint written
	 * for program 8 is shown.
	 */
	private boolean masterCardEnabled() {
		return clientFlagsMgr.clientFlags.enabledBuyAndCollectProgramIds.contains(10);		
	}
	
	/**
	 * Rebuilds the details area from the cached list response. The progress bar is hidden and the
	 * details shown even when there are no rows, but the content is rebuilt only when rows exist,
	 * so an empty response leaves the previous views in place.
	 */
	private void updateProgramList() {
		progress.setVisibility(View.GONE);
		enrollDetails.setVisibility(View.VISIBLE);
		SKAPI.BuyAndCollectProgramsListResponse listResp = bcListDataSource.getListData();
		if (listResp != null && listResp.rows != null && listResp.rows.size() > 0) {
			// Clears earlier content so that repeated calls, after image loads or unenrollment, do
			// not stack views.
			enrollDetails.removeAllViews();
			boolean cardsEnrolled = bcListDataSource.enrolledAccountsExist();
			if(cardsEnrolled){
				LayoutInflater inflater = LayoutInflater.from(getContext());
				// With attachToRoot true, inflate returns enrollDetails itself, so the search for
				// R.id.cards runs over the whole details container.
				RelativeLayout cardsView = (RelativeLayout) inflater.inflate(R.layout.buy_and_collect_enroll_cards, enrollDetails, true);
				LinearLayout cards = (LinearLayout) cardsView.findViewById(R.id.cards);
				ArrayList<Integer> enrolledProgramIds = new ArrayList<Integer>();
				// Builds one row per enrolled card, not per program row, and gives each row its
				// list index as its view id.
				for(int i=0;i<listResp.enrolledCards.size();i++){
					BuyAndCollectEnrolledCard card = listResp.enrolledCards.get(i);
					String acct = card.panLastFourString;
					RelativeLayout cardDetail = (RelativeLayout)inflater.inflate(R.layout.buy_and_collect_card_info, null, false);
					cardDetail.setId(i);
					ImageView cardLogo = (ImageView)cardDetail.findViewById(R.id.card_logo);
					// Program 8 gets the Visa icon and 10 the Mastercard icon; any other id keeps
					// the layout's default image.
					if(card.loyaltyProgramId.intValue()==8){
						cardLogo.setImageResource(R.drawable.credit_card_icon_visa);
					}else if(card.loyaltyProgramId.intValue()==10){
						cardLogo.setImageResource(R.drawable.credit_card_icon_master);
					}
					enrolledProgramIds.add(card.loyaltyProgramId);
					TextView text = (TextView)cardDetail.findViewById(R.id.card_number_text);
					text.setText(acct);
					// Each card row is 250 by 30 dp with a 15 dp bottom margin, converted to
					// pixels for the current screen density.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(frameConfigurator.convertDipToPx(250), frameConfigurator.convertDipToPx(30));
					params.bottomMargin = frameConfigurator.convertDipToPx(15);
					cards.addView(cardDetail,params);
				}
				// Marks the account enrolled and records the card programs; the account is saved
				// only if something changed.
				fixupUserAccountBuyAndCollectData(true, enrolledProgramIds);
				unenrollButton.setVisibility(View.VISIBLE);
				enrollHint.setVisibility(View.GONE);
				enrollHintImage.setVisibility(View.GONE);
			}else{
				LayoutInflater inflater = LayoutInflater.from(getContext());
				// As with the cards layout, the returned view is enrollDetails, and the unlinked
				// image and text are looked up inside it.
				RelativeLayout noCardsView = (RelativeLayout) inflater.inflate(R.layout.buy_and_collect_enroll_no_cards, enrollDetails, true);
				if (masterCardEnabled()) {
					enrollHint.setText(R.string.bnc_enrollment_enroll_hint);
				} else {
					enrollHint.setText(R.string.bnc_enrollment_enroll_hint_visa);
				}
				unlinkedImage = (ImageView) noCardsView.findViewById(R.id.unlinked_image);
				unlinkedText = (TextView) noCardsView.findViewById(R.id.unlinked_text);
				unlinkedImage.setImageResource(R.drawable.running_guy_with_card);                
				// Same check as masterCardEnabled, here choosing the unlinked text instead of the
				// hint text.
				if(clientFlagsMgr.clientFlags.enabledBuyAndCollectProgramIds.contains(10)) {
					unlinkedText.setText(R.string.bnc_enrollment_unlinked_text);
				}else{
					unlinkedText.setText(R.string.bnc_enrollment_unlinked_text_visa);
				}
				unenrollButton.setVisibility(View.GONE);
				enrollHint.setVisibility(View.VISIBLE);
				enrollHintImage.setVisibility(View.VISIBLE);
			}		
			// These controls start hidden in createScreen and are shown only after a non-empty
			// list has been drawn, in both the cards and no-cards cases.
			termsAndConditions.setVisibility(View.VISIBLE);
			enrollTitleText.setVisibility(View.VISIBLE);
			enrollButton.setVisibility(View.VISIBLE);
			learnMore.setVisibility(View.VISIBLE);
		} 
	}

	
	/**
	 * Swaps the scroll view for the web view and loads the enroll URL of the row for program 8.
	 * Setting directState to LINK_LAUNCHED stops later fetches from routing here again.
	 */
	private void updateDirectWebview() {
		progress.setVisibility(View.GONE);
		bncScrollview.setVisibility(View.GONE);
		directWebView.setVisibility(View.VISIBLE);
		SKAPI.BuyAndCollectProgramsListResponse listResp = bcListDataSource.getListData();
		
		if (listResp.rows != null && listResp.rows.size() > 0) {
			for (SKAPI.BuyAndCollectListRow row : listResp.rows) {
				// Only handles VISA case for now
				if (row.loyaltyProgramId.intValue() == 8) {
					enrollController.setProgramBeingEnrolled(8);
					directWebView.loadUrl(row.enrollWebview.webviewActionData.url);
					directState = BCEnrollmentController.BUY_AND_COLLECT_LINK_LAUNCHED;
				}
			}
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the shared data source and image requests, and stops notifications, before the
		// web view goes away.
		bcListDataSource.destroy();
		imageMgr.cancel(this);
		notifCenter.removeObserver(this);
		// Clears the callbacks before destroying the web view, so no status or URL callbacks reach
		// this screen or the controller during teardown.
		directWebView.setStatusCallback(null);
		directWebView.setDispatcherCallback(null);
		directWebView.destroy();
		enrollController.destroy();
	}
	
	private void enrollUser() {
		enrollController.enrollUser();
	}
	
	/**
	 * Opens the about page from the cached list response; if the response has no about web view,
	 * the tap does nothing.
	 */
	private void learnMore() {
		SKAPI.BuyAndCollectProgramsListResponse listResp = bcListDataSource.getListData();
		WebviewActionData aboutWebviewData = listResp.aboutWebview;
		if (aboutWebviewData != null) {
			goToScreen(WebViewScreen.class, WebViewScreen.skParams(aboutWebviewData));
		}
	}
	
    /**
     * Shows a progress dialog before the request; the unenroll complete or failed event dismisses
     * it.
     */
    private void unenrollUser() {
    	unenrollProgress = new BuyAndCollectProgressDialog(getContext(),getResourceString(R.string.bnc_unenroll_popup_unlinking));
    	unenrollProgress.show();
    	enrollController.unenrollUser();
    }
    
    /**
     * Response handler called when an image fetch completes.
     */
	@Override
	public void receivedResponse(String imageUrl, DataResponse response) {
		// Failed image fetches are ignored, and their tags stay in urlTagMap.
		if (response != null && response.success) {
			// set the image for all the tags with this image url
			ArrayList<String> tags = urlTagMap.get(imageUrl);
			if (tags != null) {
				for (String string : tags) {
					ImageView v = (ImageView) mainView.findViewWithTag(string);
					v.setImageBitmap((Bitmap) response.responseData);
					// Clears the tag so a later lookup for the same tag cannot find a view that
					// already has its image.
					v.setTag(null);
				}
				
				urlTagMap.remove(imageUrl);
			}
			

			SKAPI.BuyAndCollectProgramsListResponse listResp = bcListDataSource.getListData();
			// When the image is one of the list's link or unlinked images, the card list is
			// rebuilt.
			if (imageUrl.equals(listResp.linkImageUrl) || imageUrl.equals(listResp.shortLinkImageUrl)
					|| imageUrl.equals(listResp.unlinkedImageUrl)) {
				updateProgramList();
			}
		}
	}
	
	/**
	 * Brings the stored account in line with the fetched data and saves once, only if the enrolled
	 * flag flips or addLoyaltyProgramId reports a new id. Example: an account already enrolled
	 * with 8, given [8, 10], saves once because adding 10 returns true.
	 */
	private void fixupUserAccountBuyAndCollectData(boolean enrolled, ArrayList<Integer> loyaltyProgramIds) {
    	boolean enrollDataChanged = false;
    	if ((userAcct.isBuyAndCollectEnrolled() != enrolled)) {
    		userAcct.setBuyAndCollectEnrolled(enrolled);
    		enrollDataChanged = true;
    	}
    	
    	if (loyaltyProgramIds != null) {
			for (Integer enrolledProgramId : loyaltyProgramIds) {
	    		boolean set = userAcct.addLoyaltyProgramId(enrolledProgramId);
	    		if (set) {
	    			enrollDataChanged = true;
	    		}
	    	}
		}
    	
		if (enrollDataChanged) {
			userAcct.applyChanges();
		}
	}
	
	@Override
	public void onNotification(String event, HashMap<String, Object> args) {
		if (event == "request_notification") {
			enrollController.checkAndShowSuccessScreen();
		}
		if (event == "BuyAndCollectListFetchComplete") {
			boolean succeeded = false;
			// A missing args map counts as a failed fetch.
			if (args != null) {
				succeeded = (Boolean) args.get("FetchSucceeded");
			}
			
			if (succeeded) {
				boolean cardsEnrolled = bcListDataSource.enrolledAccountsExist();
				if(cardsEnrolled){
					fixupUserAccountBuyAndCollectData(true, bcListDataSource.enrolledLoyaltyPrograms());
				}
				// A successful fetch in the LINK_ATTEMPTED state opens the web view only for
				// program 8; for any other program nothing is redrawn.
				if(directState!=null && directState==BCEnrollmentController.BUY_AND_COLLECT_LINK_ATTEMPTED){
					if(directModeLoyaltyProgramId == 8){
						updateDirectWebview();
					}
				}else{
					updateProgramList();
				}
				SKAPI.BuyAndCollectProgramsListResponse listResp = bcListDataSource.getListData();
				if (listResp != null && listResp.rows != null) {
					for (SKAPI.BuyAndCollectListRow row : listResp.rows) {
						// Requests each row's success image; the results arrive in
						// receivedResponse.
						imageMgr.fetch(row.successImageUrl, this);
					}
				}
			} else {
				// show the alert for a fetch failure if this was a request from the direct flow
				if (directState != null && directState == BCEnrollmentController.BUY_AND_COLLECT_LINK_ATTEMPTED) {
					if (entryToast != null) {
						entryToast.dismiss();
					}
					alertFactory.showCustomAlert(this.getResourceString(R.string.common_alert_generic));
				}
			}
			
			// Cleared after success and failure alike, so the buttons work again either way.
			fetching = false;
		}
		if (event == "UserAccountIdChangedEvent") {
			// A different account invalidates the cached list, so the screen refetches with the
			// details hidden.
			fetchBuyAndCollectPrograms(true);
		}
		if (event == "BuyAndCollectUnenrollFailed") {
			unenrollProgress.dismiss();
			// The OK button of the result dialog is routed to clickListener, whose okButton branch
			// dismisses it.
			unenrollComplete = new BuyAndCollect1ButtonDialog(getContext(),buttonFactory,frameConfig,this.getResourceString(R.string.bnc_unenroll_popup_failure));
			okButton = unenrollComplete.getButton1();
			okButton.setOnClickListener(clickListener);
			unenrollComplete.show();
		}
		if (event == "BuyAndCollectUnenrollComplete") {
			unenrollProgress.dismiss();
			unenrollComplete = new BuyAndCollect1ButtonDialog(getContext(),buttonFactory,frameConfig,this.getResourceString(R.string.bnc_unenroll_popup_success));
			okButton = unenrollComplete.getButton1();
			okButton.setOnClickListener(clickListener);
			unenrollComplete.show();
			// Updates the cached data locally and redraws without a new fetch, so the no-cards
			// view appears at once.
			bcListDataSource.markAllProgramsUnenrolled();
			updateProgramList();
		} else if (event == "BuyAndCollectEnrollViewed") {
			fetchBuyAndCollectPrograms(false);
		}
	}
	
	/**
	 * One listener serves both the screen buttons and the dialog buttons, matching the clicked
	 * view by identity against the fields.
	 */
	View.OnClickListener clickListener = new View.OnClickListener(){
		
		public void onClick(View v){
			if(v==enrollButton){
				if(!fetching) {
					enrollUser();
				}
			}else if(v==learnMore){
				if(!fetching) {
					learnMore();
				}
			}else if(v==unenrollButton){
				if(!fetching) {
					unenrollPrompt = new BuyAndCollect2ButtonDialog(getContext(),buttonFactory,frameConfig,getResourceString(R.string.bnc_unenroll_popup_prompt)); 
					// In the unenroll prompt, button 2 confirms and button 1 cancels.
					continueButton = unenrollPrompt.getButton2();
					continueButton.setOnClickListener(clickListener);
					cancelButton = unenrollPrompt.getButton1();
					cancelButton.setOnClickListener(clickListener);
					unenrollPrompt.show();
				}
			}else if(v==cancelButton){
				unenrollPrompt.dismiss();
			}else if(v==continueButton){
				// Closes the prompt before unenrollUser opens its own progress dialog.
				unenrollPrompt.dismiss();
				unenrollUser();
			}else if(v==okButton){
				unenrollComplete.dismiss();
			}	 
		}
		
	};
	
	/**
	 * Attached only to the entry dialog; in list mode directState is null, so a cancel just closes
	 * the dialog.
	 */
	DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			// in direct flows, cancelling the dialog leaves this screen
			if (directState != null) {
				dialog.dismiss();
				popScreen();
			}
		}
	};


	/**
	 * The entry dialog and progress bar are shown only until the first page has loaded.
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		progress.setVisibility(View.GONE);
		if (entryToast != null && entryToast.isShowing()) {
			entryToast.dismiss();
		}
		
	}

	@Override
	public void onPageClosed() {
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		progress.setVisibility(View.GONE);
		if (entryToast != null && entryToast.isShowing()) {
			entryToast.dismiss();
		}
	}
}
