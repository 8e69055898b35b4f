/*
 * Shows the detail page for one reward-mall item, which arrives as the screen args. It loads the
 * item's web description and picks which action area to show from the coin balance and Facebook
 * status. onCreateScreen wires the views and observers, then initializeDetailsScreen picks a
 * default option and toggles the collect-more, Facebook and quantity sections; balance-change and
 * Facebook-connect notifications rerun that choice. Tapping redeem opens a confirmation whose
 * listener calls redeemReward, which asks for registration or phone verification or sends a
 * RewardRedeemRequest through the APIManager. completedResponse matches the reply to the pending
 * request and shows the result, and onDestroy cancels a request still in flight.
 */
package com.melmetro.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.controllers.FBConnectController;
import com.melmetro.app.controllers.SKWebViewClient;
import com.melmetro.app.controllers.UserRegistrationController;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI.Denomination;
import com.melmetro.app.fetchers.api.SKAPI.RewardMallElement;
import com.melmetro.app.fetchers.api.skapi.RewardRedeemRequest;
import com.melmetro.app.fetchers.api.skapi.RewardRedeemResponse;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.points.ProfilePoints;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.widget.INumberPickerViewCallback;
import com.melmetro.app.widget.NumberPickerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The screen is its own click listener, API callback, picker callback, link handler and observer,
 * so each callback tells its sources apart by comparing them with its own fields.
 */
public class RewardsDetailsScreen extends BaseScreen implements OnClickListener, IAPICallback, INumberPickerViewCallback, IWebViewLinkHandler, INotificationObserver {

	/**
	 * These collaborators are filled from SKApp in onCreateScreen only when still null, so an
	 * APIManager passed to the constructor is kept.
	 */
	private SKLogger logger;
	private Activity activity;
	private RewardMallElement reward;
	private UserAccount userAcct;
	private UserRegistrationController userRegController;
	private AlertViewFactory alertFactory;
	private APIManager apiManager;
	private FBConnectController fbConnectController;
	private NotificationCenter notificationCenter;
	private ProfilePoints profilePoints;
	
	Button collectMore;
	Button useFacebook;
	Button chooseQuantity;
	Button redeem;
	RelativeLayout quantitySection;
	WebView webView;
	View mainView;
	TextView loadingText;
	ProgressBar progress;
	/**
	 * Makes sure the "Reward|ViewedDetail" event is logged once per screen, although
	 * initializeDetailsScreen reruns on every balance change.
	 */
	boolean hasLogged;
	
	NumberPickerView numPicker;
	
	public static String INTENT_SMS_BODY = "sms_body";
	/**
	 * Compared with the path of links that the web view hands to handleNativeLink.
	 */
	public static String INVITE_URL = "invite";
	
	/**
	 * Holds only denominations whose cost is at or below profileBalance, rebuilt on each refresh
	 * of a type 3 reward; picker index i refers to element i of this list.
	 */
	ArrayList<Denomination> denominationsToDisplay;
	String denominationId = null;
	/**
	 * Starts at Integer.MAX_VALUE so the first affordable denomination always replaces it; with no
	 * affordable denomination it stays there, the cost check fails, and the collect-more button is
	 * shown.
	 */
	int cost = Integer.MAX_VALUE;
	boolean fBConnected = false;
	/**
	 * The selection shown next to the quantity button: a denomination short name for type 3, a
	 * count such as "1" for type 1, which redeemReward parses as the quantity.
	 */
	String quantityAmount = null;
	int profileBalance;
	
	TextView quantityAmountText;
	
	AlertDialog registerDialog;
	AlertDialog verifyDialog;
	AlertDialog successDialog;
	Dialog redeemConfirmationDialog;
	ProgressDialog redeemingDialog;
	RewardRedeemRequest redeemReq;
	
	public RewardsDetailsScreen() {
	}
	
	/**
	 * Lets the APIManager be supplied up front; onCreateScreen leaves a non-null one in place.
	 */
	public RewardsDetailsScreen(APIManager apiMgr) {
		apiManager = apiMgr;
	}

	public void onClick(View v) {
		if (v == chooseQuantity) {
			showNumberPicker();
		} else if (v == collectMore) {
			// Collecting more pops this screen off its enclosing StackScreen and then switches to
			// the "Collect" tab; without a tab activity or a stack ancestor the tap does nothing.
			MelmetroActivity app = ((SKApp)activity.getApplication()).tabActivity;
			if (app != null) {
				StackScreen parentScreen = (StackScreen) findAncestorScreenOfClass(StackScreen.class);
				if (parentScreen != null) {
					parentScreen.popScreen(null);
					app.switchToTab("Collect");
				}			
			}
		} else if (v == useFacebook) {
			fbConnectController.showAndConnect(activity, "RewardDetailView");
		} else if (v == redeem) {
			// Redeem stays disabled until dialogClickListener handles the confirmation, so
			// repeated taps cannot stack dialogs.
			redeem.setEnabled(false);
			confirmRedemption();
		}
	}

	@Override
	public void onNotification(String eventType, HashMap<String, Object> eventData) {
		super.onNotification(eventType, eventData);
		
		// Once connected, the Facebook button is always hidden; the quantity section appears only
		// if the current cost is still affordable, otherwise collect-more.
		if (eventType == "FBConnectControllerConnectedEvent") {
			fBConnected = true;
			if (cost <=  profileBalance) {
				useFacebook.setVisibility(View.GONE);
				collectMore.setVisibility(View.GONE);				
				quantitySection.setVisibility(View.VISIBLE);
			} else {
				quantitySection.setVisibility(View.GONE);
				useFacebook.setVisibility(View.GONE);				
				collectMore.setVisibility(View.VISIBLE);
			}
		} else if (eventType == ProfilePoints.PROFILE_POINTS_CHANGED_NOTIFICATION) {
			// Rereads the balance and recomputes the sections without reloading the web page.
			profileBalance = profilePoints.getCoinsBalance();
			initializeDetailsScreen(false);
		}
	}
	
	@Override
	public void onCreateScreen(Activity activity, Bundle savedInstanceState, ViewGroup parent,
			Object args) {

		LayoutInflater inflater = LayoutInflater.from(activity);
		// Inflated without attaching to parent; getView returns mainView for the caller to place.
		mainView = inflater.inflate(R.layout.reward_detail_screen, parent, false);
		this.activity = activity;
		
		SKApp app = (SKApp)activity.getApplication();
		if (logger == null)
			logger = app.logger;
		
		if (apiManager == null)
			apiManager = app.apiManager;
		
		if (userAcct == null)
			userAcct = app.userAcct;
		
		if (alertFactory == null)
			alertFactory = app.alertFactory;
		
		if (fbConnectController == null)
			fbConnectController = app.fbConnectController;

		if (notificationCenter == null)
			notificationCenter = app.notificationCenter;
		
		if (userRegController == null) 
			userRegController = app.userRegController;
		
		if (profilePoints == null)
			profilePoints = app.profilePoints;
		
		// Balance and Facebook status must be set before initializeDetailsScreen, since both
		// decide which section is shown.
		profileBalance = profilePoints.getCoinsBalance();
		fBConnected = userAcct.isFacebookConnected();
		
		reward = (RewardMallElement) args;
		
		ButtonDrawableFactory buttonDrawableFactory = app.buttonDrawableFactory;
		
		loadingText = (TextView) mainView.findViewById(R.id.reward_detail_loading);
		progress = (ProgressBar) mainView.findViewById(R.id.reward_detail_progress);
		collectMore = (Button) mainView.findViewById(R.id.reward_collect_more);
		collectMore.setOnClickListener(this);
		
		useFacebook = (Button) mainView.findViewById(R.id.reward_facebook_button);
		useFacebook.setOnClickListener(this);
		Bitmap backgroundImage = BitmapFactory.decodeResource(activity.getResources(), R.drawable.blue_button_fb_default);
		Drawable backgroundDrawable = buttonDrawableFactory.createButtonDrawable(backgroundImage);
		useFacebook.setBackgroundDrawable(backgroundDrawable);

		quantitySection = (RelativeLayout) mainView.findViewById(R.id.reward_quantity_section);
		redeem = (Button) mainView.findViewById(R.id.reward_redeem_button);
		redeem.setOnClickListener(this);

		backgroundImage = BitmapFactory.decodeResource(activity.getResources(), R.drawable.blue_button_small_default);
		backgroundDrawable = buttonDrawableFactory.createButtonDrawable(backgroundImage);
		redeem.setBackgroundDrawable(backgroundDrawable);
		
		chooseQuantity = (Button) mainView.findViewById(R.id.reward_choose_quantity);
		chooseQuantity.setOnClickListener(this);
		backgroundImage = BitmapFactory.decodeResource(activity.getResources(), R.drawable.gray_button_small_quantity_default);
		backgroundDrawable = buttonDrawableFactory.createButtonDrawable(backgroundImage);
		chooseQuantity.setBackgroundDrawable(backgroundDrawable);
		numPicker = (NumberPickerView) mainView.findViewById(R.id.reward_number_picker_view);
		numPicker.registerListener(this);

		quantityAmountText = (TextView) mainView.findViewById(R.id.reward_choose_quantity_amount_text);
		
		webView = (WebView) mainView.findViewById(R.id.reward_web_view);
		// The client gets the loading text and progress bar to show page load state, and this
		// screen as link handler so native links reach handleNativeLink.
		webView.setWebViewClient(new SKWebViewClient(null, loadingText, progress, webView, null, null, null, null, this, null));
		webView.getSettings().setJavaScriptEnabled(true);
		// Color 0 is fully transparent, letting the layout behind show through the page.
		webView.setBackgroundColor(0);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

		// Both observers are removed together in onDestroy.
		notificationCenter.addObserver(this, "FBConnectControllerConnectedEvent");
		notificationCenter.addObserver(this, ProfilePoints.PROFILE_POINTS_CHANGED_NOTIFICATION);
		
		// True so the detail page URL is loaded once, on creation only.
		initializeDetailsScreen(true);
	}
	
	private void initializeDetailsScreen(boolean reloadWebView) {

		String url = null;
		String quantityText = null;
		// type 3: denomination reward, type 1: quantity reward
		if (reward.type.intValue() == 3) {
			url = reward.denominationItemRewardMallItemDetails.detailPageWebviewData.url;
			quantityText = activity.getString(R.string.choose_amount);
			filterDenominationsBasedOnBalance(reward);
			// Picks the cheapest affordable denomination as default. Example: balance 500,
			// denominations costing 250, 100 and 1000; the filter keeps 250 and 100, and the loop
			// ends with cost 100 plus that denomination's short name and id.
			for (Denomination denom : denominationsToDisplay) {
				if (denom.cost < cost) {
					cost = denom.cost;
					quantityAmount = denom.shortName;
					denominationId = denom.denominationId;
				}
			}
			
		} else if (reward.type.intValue() == 1) {
			
			url = reward.quantityItemRewardMallItemDetails.detailPageWebviewData.url;
			quantityText = activity.getString(R.string.choose_quantity);
			quantityAmount = "1";
			cost = com.melmetro.app.util.TypeUtils.toInt(reward.quantityItemRewardMallItemDetails.cost);
		} else {
			// For any other type cost is 0, so the check below passes, while url and quantityText
			// stay null.
			cost = 0;
		}

		if (reloadWebView) {
			webView.loadUrl(url);
		}
		
		boolean canAfford = false;
		// The Facebook requirement is only consulted when the reward is affordable; an
		// unaffordable reward always shows collect-more.
		if (cost <= profileBalance) {
			canAfford = true;
			chooseQuantity.setText(quantityText);
			quantityAmountText.setText(quantityAmount);
			
			if (reward.mustBeFacebookConnected && !fBConnected) {
				quantitySection.setVisibility(View.GONE);
				collectMore.setVisibility(View.GONE);
				useFacebook.setVisibility(View.VISIBLE);
			} else {
				useFacebook.setVisibility(View.GONE);
				collectMore.setVisibility(View.GONE);				
				quantitySection.setVisibility(View.VISIBLE);
			}
		} else {
			quantitySection.setVisibility(View.GONE);
			useFacebook.setVisibility(View.GONE);				
			collectMore.setVisibility(View.VISIBLE);
		}
		
		// A logger session is opened and closed around this single event.
		if (!hasLogged) {

			hasLogged = true;
			logger.onStartSession(activity);
			HashMap<String,String> rewardViewedParams = new HashMap<String,String>();
			rewardViewedParams.put("CanAfford", canAfford ? "YES" : "NO");
			logger.onEvent("Reward|ViewedDetail", rewardViewedParams);
			logger.onEndSession(activity);
		}
		
	}
	
	private void filterDenominationsBasedOnBalance(RewardMallElement rewardElem) {

		// The list is reused rather than replaced, so the picker's indices keep referring to the
		// current contents.
		if (denominationsToDisplay == null) {
			denominationsToDisplay = new ArrayList<Denomination>();
		} else {
			denominationsToDisplay.clear();
		}
		
		for (Denomination denom : rewardElem.denominationItemRewardMallItemDetails.denominations) {
			if (denom.cost <= profileBalance) {
				denominationsToDisplay.add(denom);
			}
		}
	}

	/**
	 * Turns off the buttons and web view focus while the number picker is open; showNumberPicker
	 * disables them and numPickerDismissed restores them.
	 */
	private void setClickableButtons(boolean clickable)
	{
		chooseQuantity.setClickable(clickable);
		redeem.setClickable(clickable);
		chooseQuantity.setFocusable(clickable);
		redeem.setFocusable(clickable);
		webView.setFocusable(clickable);
	}
	
	private void showNumberPicker() {

		ArrayList<String> values = new ArrayList<String>();
		ArrayList<String> costs = null;
		
		int curIdx = 0;
		int costMultiple = cost;
		
		if (reward.type.intValue() == 3) {

			// Each denomination has its own price, so the multiplier is 1 and per-entry costs are
			// passed; curIdx preselects the entry whose short name matches the current selection.
			costMultiple = 1;
			costs = new ArrayList<String>();
			Denomination denom;
			for (int i=0; i<denominationsToDisplay.size(); i++) {
				denom = denominationsToDisplay.get(i);
				values.add(denom.shortName);
				costs.add(denom.cost.toString());
				if (denom.shortName.equals(quantityAmount)) {
					curIdx = i;
				}
			}
			
		} else if (reward.type.intValue() == 1) {
			
			// Offers counts 1 to balance divided by unit cost, capped by maxQuantityPerUser.
			// Example: balance 350, cost 100 gives "1", "2", "3"; with a maximum of 2 only "1" and
			// "2". curIdx is i - 1 because counts start at 1 and the list at 0.
			int totalNum = profileBalance / cost;
			if (reward.quantityItemRewardMallItemDetails.maxQuantityPerUser != null &&
				 totalNum> reward.quantityItemRewardMallItemDetails.maxQuantityPerUser) {
				totalNum = reward.quantityItemRewardMallItemDetails.maxQuantityPerUser;
			}
			Integer num = null;
			for (int i=1; i<=totalNum; i++) {
				num = new Integer(i);
				values.add(num.toString());
				if (num.toString().equals(quantityAmount)) {
					curIdx = i - 1;
				}
			}
			
		} else {
			// Other reward types get no picker, and the buttons stay clickable.
			return;
		}
		
		// For type 1 the unit cost is the multiplier, so the picker can derive each count's total.
		numPicker.setValues(curIdx, values, costMultiple, costs);
		setClickableButtons(false);
		numPicker.setVisibility(View.VISIBLE);
	}

	@Override
	public void numPickerDismissed(String selection, int selectionIndex) {

		// A null selection, or the same one, leaves the current choice unchanged.
		if (selection != null && !quantityAmount.equals(selection)) {
			
			quantityAmount = selection;
			quantityAmountText.setText(String.valueOf(quantityAmount));
			
			// Only a type 3 pick changes denominationId, and only when the index lies inside the
			// current list; a type 1 pick just updates the count text.
			if (reward.type.intValue() == 3 &&
					selectionIndex < denominationsToDisplay.size() && selectionIndex >= 0) {
				Denomination d = denominationsToDisplay.get(selectionIndex);
				denominationId = d.denominationId;		
			}
		}
		// Runs for every dismissal, so the buttons come back even when nothing was chosen.
		setClickableButtons(true);
		numPicker.setVisibility(View.GONE);
	}

	/**
	 * Shared by all four dialogs, told apart by identity with the fields; the register, verify and
	 * confirm branches re-enable redeem whichever button was pressed.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {

			if (dialog == successDialog) {
				successDialog.dismiss();
			} else if (dialog == registerDialog) {
				registerDialog.dismiss();
				redeem.setEnabled(true);
				if (which == DialogInterface.BUTTON_POSITIVE) {
					userRegController.launchRegistration(false,"RewardsDetails");
				}
			} else if (dialog == verifyDialog) {
				verifyDialog.dismiss();
				redeem.setEnabled(true);
				if (which == DialogInterface.BUTTON_POSITIVE) {
					Intent i = new Intent(activity, VerifyPhoneActivity.class);
					i.putExtra(VerifyPhoneActivity.FROM_SCREEN, "RewardsDetails");
					activity.startActivity(i);
				}
			} else if (dialog == redeemConfirmationDialog) {
				
				redeem.setEnabled(true);
				if (which == DialogInterface.BUTTON_POSITIVE) {
					redeemReward();
				}
			}
		}
	};

	private void confirmRedemption() {
		// Built once and reused; not cancelable, so one of its two buttons must be pressed, which
		// is what re-enables redeem.
		if (redeemConfirmationDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			
			builder.setTitle("")
			.setMessage(activity.getString(R.string.redeem_confirmation))
			.setCancelable(false)
			.setPositiveButton(activity.getString(R.string.redeem_button), dialogClickListener)
			.setNegativeButton(activity.getString(R.string.cancel), dialogClickListener);
			redeemConfirmationDialog = builder.create();
		}
		
		redeemConfirmationDialog.show();
	}
	
	private void redeemReward() {
		
		// Checks run in order: registration first, then phone verification, and only then the
		// request; each prompt dialog is built once and reused.
		if (!userAcct.isRegistered()) {
			if (registerDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				
				builder.setTitle("Nice!")
				.setMessage("You've chosen a great reward.  Before you can redeem kickbucks, you need to register for an account and verify your phone number.  It's free and quick!")
				.setCancelable(false)
				.setPositiveButton("Register and verify now", dialogClickListener)
				.setNegativeButton("Do it later", dialogClickListener);
				registerDialog = builder.create();
			}
			
			registerDialog.show();
			
		} else if (!userAcct.isPhoneVerified()) {
			
			if (verifyDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				
				builder.setTitle("Nice!")
				.setMessage("You've chosen a great reward.  Just one more step before redeeming your kickbucks")
				.setCancelable(false)
				.setPositiveButton("Verify Your Phone Number", dialogClickListener)
				.setNegativeButton("Do it later", dialogClickListener);
				verifyDialog = builder.create();
			}
			
			verifyDialog.show();
			
		} else {

			// The progress dialog stays up until completedResponse dismisses it.
			redeemingDialog = ProgressDialog.show(activity, "", activity.getString(R.string.redeeming));

			// Kept in a field so completedResponse can match the reply and onDestroy can cancel
			// it.
			redeemReq = new RewardRedeemRequest();
			redeemReq.rewardId = reward.elementId;

			if (reward.type.intValue() == 3) {
				redeemReq.denominationId = denominationId;
			} else if (reward.type.intValue() == 1) {
				// For type 1 the selection is a numeric string from the picker, parsed here into
				// the quantity.
				redeemReq.quantity = new Integer(quantityAmount);
			}
			
			apiManager.fetch(redeemReq, this);
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		notificationCenter.removeObserver(this);
		
		if (redeemReq != null) {
			// Asks the APIManager to drop the pending redemption so it is not completed for a
			// destroyed screen.
			apiManager.cancel(redeemReq, this);
		}
		redeemReq = null;

		// Detaches the client, which holds this screen as link handler, before destroying the web
		// view.
		webView.setWebViewClient(null);
		webView.destroy();
	}
	
	@Override
	public View getView() {
		return mainView;
	}
	
	/**
	 * Left empty; all handling happens in completedResponse.
	 */
	public void receivedResponse(IAPIObject requestObj, DataResponse response) {
		
	}
	
	public void completedResponse(IAPIObject requestObj, DataResponse response) {
		
		// Reacts only to the current redemption request; once redeemReq is cleared, later
		// callbacks are ignored.
		if (requestObj == redeemReq) {

			redeemingDialog.dismiss();
			redeem.setEnabled(true);
			
			if (response.success) {
				
				RewardRedeemResponse resp = (RewardRedeemResponse) response.responseData;
				// A non-empty result URL is opened through WebViewActivity with this screen stored
				// as next screen args; otherwise a plain success dialog is shown.
				if (resp.resultWebviewData.url != null && resp.resultWebviewData.url.length() > 0) {
					SKApp app = (SKApp)activity.getApplication();
					app.setNextScreenArgs(this);
					WebViewActivity.handleWebView(resp.resultWebviewData, activity, 1);
					
				} else {
					if (successDialog == null) {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setMessage("Success")
						.setCancelable(false)
						.setPositiveButton("Close", dialogClickListener);
						successDialog = builder.create();
					}
					successDialog.show();
				}
				
				HashMap<String,String> rewardRedeemedParams = new HashMap<String,String>();
				// Falls back to "Unknown" when the reward has no element id.
				rewardRedeemedParams.put("RewardId", reward.elementId != null ? reward.elementId : "Unknown");
				logger.onEvent("Reward|Redeemed", rewardRedeemedParams);
			} else {
				alertFactory.showResponseErrorAlert(response);
			}
			
			// Cleared so onDestroy has nothing to cancel and a repeat callback is ignored.
			redeemReq = null;
		}
	}

	@Override
	public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
		
		boolean handled = false;
		// Only the first back press of a repeat is considered; it steps back in the page history
		// when possible and otherwise returns false so the caller handles back.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (webView.canGoBack()) {
				webView.goBack();
				handled = true;
			}
		}
		
		return handled;
	}

	@Override
	public boolean handleNativeLink(String url) {
		boolean handled = false;
		
		Uri uri = Uri.parse(url);
		// A link whose path equals INVITE_URL opens a plain-text share chooser with the invite
		// subject and body; any other link returns false.
		if (uri != null && uri.getPath().equals(INVITE_URL)) {
			
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
	        String subject = activity.getString(R.string.invite_subject);
	        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
	        String body = activity.getString(R.string.invite_sms_body);
	        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
	        sendIntent.setType("text/plain");
	        String title = activity.getString(R.string.invite_chooser_title);
	        activity.startActivity(Intent.createChooser(sendIntent, title));
			
	        logger.onEvent("InviteFriends|Tapped");
			handled = true;
		}
		
		return handled;
	}

	@Override
	public void registerWebViewCallback(IWebViewLinkHandlerCallback callback) {
	}

	@Override
	public void unregisterWebViewCallback() {		
	}

	@Override
	public void refreshImageData() {
	}
	
	@Override
	public Object saveInstanceState() {
		// Returns the reward so the screen can be rebuilt with the same args.
		return (Object)reward;
	}

	@Override
	public void releaseImageData() {		
	}

}
