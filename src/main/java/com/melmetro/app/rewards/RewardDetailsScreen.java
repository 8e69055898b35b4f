/*
 * Shows the details of one reward and lets the user redeem it. init reads the reward and its group
 * mapping from the rewards data controller, and createScreen inflates the layout and calls
 * setDetailsScreen. setDetailsScreen resets every part of the view, then rebuilds the image pager,
 * page indicator, description, social-proof row and a lower tab with selection and quantity
 * spinners, cost and a redeem button. For element type 2, position 0 of the selection spinner and
 * page 0 of the pager show the group itself, so both sit one ahead of selectionBoxItem and
 * groupRewardIds. Redemption goes through a confirmation dialog, then account gates in
 * redeemReward, then the datasource, and results come back as notifications handled in
 * onNotification.
 */
package com.melmetro.app.rewards;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.controllers.IUserRegControllerCallback;
import com.melmetro.app.controllers.PhoneVerificationController;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.graphics.BitmapHelpers;
import com.melmetro.app.points.ProfilePoints;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.screens.IScreenObserver;
import com.melmetro.app.url.URLDispatcherFactory;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.ImagePruner;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.ViewBuilder;
import com.melmetro.app.webview.SKWebView;
import com.melmetro.app.webview.WebViewScreen;
import com.melmetro.app.widget.PageIndicator;
import com.melmetro.app.widget.RewardMallScrollView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.CommunityRewardInfo;
import com.melmetro.app.fetchers.api.skapi.DenominationV2;
import com.melmetro.app.fetchers.api.skapi.RewardMallElementV2;
import com.melmetro.app.fetchers.api.skapi.WebviewActionData;

/**
 * The screen acts as its own listener for pager pages, both spinners, notification events,
 * social-proof image fetches and the web view screen it pushes after a redemption, so each
 * callback must tell its sources apart by identity or event name.
 */
public class RewardDetailsScreen extends AppScreen implements ViewPager.OnPageChangeListener, AdapterView.OnItemSelectedListener, IUserRegControllerCallback, INotificationObserver, IImageCallback, IScreenObserver {

	private static final int DEFAULT_SCREEN_OFFPAGE_LIMIT = 1;
	/**
	 * Given in density-independent units and scaled through scalePixels before it is passed to
	 * enableOverscroll, as are OVERSCROLL_HEIGHT and PEEK_HEIGHT.
	 */
	private static final int DEFAULT_FULL_IMAGE_SIZE = 320;
	/**
	 * Passed unscaled to getRoundBitmap for every social-proof face, whether it comes from the
	 * cache or from a fetch.
	 */
	private static final int SOCIAL_PROOF_IMAGE_SIZE = 36;
	/**
	 * Must not exceed the length of socialProofImageLayout, because slot indexes below this bound
	 * index that array directly.
	 */
	private static final int MAX_SOCIAL_PROOF_IMAGES = 3;
	/**
	 * showDetailsPage waits PEEK_ANIMATION_DELAY milliseconds through postDelayed, then
	 * SocialPeekRunnable peeks the overscroll by this height over PEEK_ANIMATION_DURATION.
	 */
	private static final int PEEK_HEIGHT = 45;
	private static final int PEEK_ANIMATION_DURATION = 1000;
	private static final int PEEK_ANIMATION_DELAY = 500;
	private static final int OVERSCROLL_HEIGHT = 60;
	/**
	 * Upper bound for the quantity spinner, applied even when the balance would afford more.
	 */
	private static final int MAX_NUMBER_OF_REWARD_REDEEMABLE = 5;
	/**
	 * Length in milliseconds of the fade used when this screen is pushed from RewardsMallScreen.
	 */
	private static final int REWARD_DETAILS_STATIC_ANIMATION_TIME = 500;
	/**
	 * Holds one view id per social-proof slot, so slot idx uses socialProofImageLayout[idx].
	 */
	private static final int[] socialProofImageLayout = { R.id.social_proof1, R.id.social_proof2, R.id.social_proof3 };

	/**
	 * Read from the "reward_id" parameter in init and used for every lookup in refreshReward and
	 * for community info.
	 */
	public String rewardId;
	/**
	 * Maps a group type to the reward IDs in that group, and refreshReward reads it to fill
	 * groupRewardIds.
	 */
	public HashMap<String, ArrayList<String>> groupList;
	public Bitmap rewardImageBitmap;

	public CommunityRewardInfo communityRewardInfo;

	private RewardsDataController rewardsDataController;
	private NotificationCenter notificationCenter;
	private ImageManager imageManager;
	private UserAccount userAcct;
	private ProfilePoints profilePoints;

	private ViewHolder viewHolder;

	private RewardsDetailsViewPagerAdapter rewardsDetailsViewPagerAdapter;
	private ViewPager rewardDetailsViewPager;
	private RewardMallScrollView rewardDetailsLayout;
	private PageIndicator pageIndicator;
	private RewardsDetailsDescriptionArrowController rewardsDetailsDescriptionArrowController;

	private SKWebView redemptionWebview;
	private RewardMallElementV2 rewardElem;
	/**
	 * Runs parallel to the selection spinner entries, holding one item per denomination in the
	 * same order; for type 2 the spinner has an extra prompt at position 0, so spinner position p
	 * maps to index p - 1.
	 */
	private ArrayList<SelectionItem> selectionBoxItem;
	private Spinner rewardSelectionSpinner;
	/**
	 * Raw position in the selection spinner, not an index into selectionBoxItem;
	 * resetDetailsScreen sets it back to 0.
	 */
	private int selectedRewardPosition = 0;
	private Spinner rewardQuantitySpinner;
	/**
	 * Quantity counted from 1, which is spinner position plus one; createQuantitySpinner resets it
	 * to 1.
	 */
	private int selectedQty;
	private float density;
	/**
	 * Becomes true while the selection list is built if any listed denomination costs no more than
	 * the balance; when it stays false the lower tab is hidden and the web view is shown.
	 */
	private boolean ableToRedeem;
	private Button redemptionButton;

	private RedeemedRewardsDatasource redeemedRewardsDatasource;
	private ProgressDialog redeemingDialog;

	private View mainView;
	private ArrayAdapter<String> rewardSelectionAdapter;
	/**
	 * Set only for type 2 elements whose group type is present in groupList; refreshReward never
	 * clears it, so it can keep a value from an earlier load.
	 */
	private ArrayList<String> groupRewardIds;
	/**
	 * Index of the page last selected in the pager for type 2, where 0 is the group page and n
	 * maps to groupRewardIds[n - 1].
	 */
	private int groupListPosition = 0;

	private AlertViewFactory alertFactory;

	private AlertDialog registerDialog;
	private AlertDialog verifyDialog;
	private AlertDialog facebookConnectDialog;

	private Dialog redeemConfirmationDialog;
	private AlertDialog confirmRewardSelectionDialog;
	private AlertDialog successDialog;

	private ViewBuilder viewBuilder;
	private URLDispatcherFactory urlDispatcherFactory;
	private BitmapHelpers bitmapHelpers;
	private AppScreen webViewScreen;
	private PhoneVerificationController phoneVerificationController;

	/**
	 * Holds what is needed to redeem one spinner choice: the reward, its denomination, the unit
	 * cost in kicks and whether the reward requires mustBeFacebookConnected.
	 */
	public class SelectionItem {
		public String rewardId;
		public Integer denominationId;
		public Integer cost;
		public boolean mustBeFacebookConnected;

		public SelectionItem(String rewardId, Integer denominationId, Integer cost, boolean mustBeFacebookConnected) {
			this.rewardId = rewardId;
			this.denominationId = denominationId;
			this.cost = cost;
			this.mustBeFacebookConnected = mustBeFacebookConnected;
		}
	}

	@Override
	public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
		this.density = screenGlobals.displayMetrics.density;
		this.profilePoints = screenGlobals.profilePoints;
		this.imageManager = screenGlobals.imageManager;
		this.rewardsDataController = screenGlobals.rewardsDataController;
		this.alertFactory = screenGlobals.alertFactory;
		this.userAcct = screenGlobals.userAccount;
		this.notificationCenter = screenGlobals.notificationCenter;
		this.viewBuilder = screenGlobals.viewBuilder;
		this.urlDispatcherFactory = screenGlobals.urlDispatcherFactory;
		this.bitmapHelpers = screenGlobals.bitmapHelpers;
		this.redeemedRewardsDatasource = screenGlobals.redeemedRewardsDatasource;

		this.shouldBlockPopups = true;

		// Without parameters there is no reward ID, so no observers are added here and rewardElem
		// stays unset, leaving createScreen to skip all detail setup.
		if (params != null) {
			this.rewardId = params.get("reward_id");
			this.notificationCenter.addObserver(this, "community_reward_info_available");
			this.notificationCenter.addObserver(this, "UserAccountIdChangedEvent");
			// This loads rewardElem before createScreen runs, so createScreen can choose its
			// animation image from it.
			refreshReward();
		}
		this.phoneVerificationController = screenGlobals.phoneVerificationController;

	}

	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		this.mainView = inflater.inflate(R.layout.rewards_detail_screen_v2, container, false);

		this.viewHolder = new ViewHolder();
		this.viewHolder.populate(this.mainView);

		this.rewardDetailsLayout = (RewardMallScrollView) this.mainView.findViewById(R.id.reward_details);
		// The overscroll height is 60 units and the full image size is 320 units, both scaled; at
		// density 2.0 they become 120 and 640 pixels.
		this.rewardDetailsLayout.enableOverscroll(scalePixels(OVERSCROLL_HEIGHT), this.rewardDetailsLayout.findViewById(R.id.reward_detail_overscrolled_box),
				scalePixels(DEFAULT_FULL_IMAGE_SIZE));

		this.rewardDetailsViewPager = (ViewPager) this.mainView.findViewById(R.id.reward_details_view_pager);
		this.rewardDetailsViewPager.setOffscreenPageLimit(DEFAULT_SCREEN_OFFPAGE_LIMIT);

		// These three events are only needed once views exist, so they are registered here rather
		// than in init; onDestroy removes every observer at once.
		notificationCenter.addObserver(this, "rewards_reload_completed");
		notificationCenter.addObserver(this, "REWARD_REDEMPTION_SUCCESS_EVENT");
		notificationCenter.addObserver(this, "REWARD_REDEMPTION_FAILURE_EVENT");

		if (this.rewardElem != null) {
			String animationImageUrl = getCorrectRewardImageUrlForTranslationAnimation(this.rewardElem);
			// A cached bitmap lets the page appear at once; otherwise the page stays hidden until
			// the fetch below succeeds.
			this.rewardImageBitmap = this.imageManager.findBitmapInCache(animationImageUrl);

			setDetailsScreen();

			if (rewardImageBitmap != null) {
				showDetailsPage();
			} else {
				this.imageManager.fetch(animationImageUrl, new IImageCallback() {

					@Override
					public void receivedResponse(String imageUrl, DataResponse response) {
						// onDestroy nulls viewHolder and this anonymous callback is not cancelled
						// through imageManager.cancel(this), so this check stops a late response
						// from touching a destroyed screen.
						if (response.success && response.responseData != null && RewardDetailsScreen.this.viewHolder != null) {
							RewardDetailsScreen.this.rewardImageBitmap = (Bitmap) response.responseData;
							showDetailsPage();
						}
					}
				});
			}
		}

		this.appScreenHeader.setText(R.string.reward_details_screen_title);
		return this.mainView;
	}

	/**
	 * Reloads the element and group mapping and asks the controller to fetch community info; the
	 * screen reads that info only in the community_reward_info_available branch of onNotification.
	 */
	private void refreshReward() {
		this.rewardElem = this.rewardsDataController.getReward(this.rewardId);
		this.groupList = this.rewardsDataController.getGroupRewardIdsMapping();
		this.rewardsDataController.fetchCommunityReward();

		// Every field is checked before use, because groupDetails.groupType is dereferenced for
		// the lookup.
		if (rewardElem != null && groupList != null && rewardElem.elementType != null && rewardElem.groupDetails != null) {
			if (rewardElem.elementType.intValue() == 2
					&& groupList.containsKey(rewardElem.groupDetails.groupType)) {
				groupRewardIds = groupList.get(rewardElem.groupDetails.groupType);
			}

		}
	}

	// Element type 8 uses its first detail image; every other type uses its thumbnail image.
	public String getCorrectRewardImageUrlForTranslationAnimation(RewardMallElementV2 elem) {
		// Type 8 needs at least one entry in detailImageUrls, and elementType must be non-null for
		// the equals call.
		if (elem.elementType.equals(Integer.valueOf(8))) {
			return elem.detailImageUrls.get(0);
		}
		return elem.thumbnailDetails.thumbnailImageUrl;
	}

	@Override
	public void onDestroy() {
		this.notificationCenter.removeObserver(this);
		if (this.rewardsDetailsViewPagerAdapter != null) {
			this.rewardsDetailsViewPagerAdapter.cancel();
		}
		this.rewardsDetailsViewPagerAdapter = null;
		if (this.rewardDetailsViewPager != null) {
			ImagePruner.detachImageBitmaps(this.rewardDetailsViewPager);
		}
		this.rewardDetailsViewPager = null;
		this.groupList = null;
		this.communityRewardInfo = null;

		this.redeemConfirmationDialog = null;
		this.confirmRewardSelectionDialog = null;
		this.viewHolder = null;
		if (this.redemptionWebview != null) {
			this.redemptionWebview.destroy();
			this.redemptionWebview = null;
		}
		this.rewardSelectionAdapter = null;
		this.pageIndicator = null;
		this.mainView = null;
		this.rewardsDetailsDescriptionArrowController = null;
		this.viewHolder = null;
		this.rewardDetailsLayout = null;
		// Cancels fetches started with this screen as the callback, which are the social-proof
		// images from setSocialProofImageUrl.
		if (this.imageManager != null) {
			this.imageManager.cancel(this);
		}

		super.onDestroy();
	}

	/**
	 * Converts density-independent units to pixels and truncates toward zero; for example 45 at
	 * density 1.5 gives 67.5, returned as 67.
	 */
	private int scalePixels(int width) {
		return (int) (width * density);
	}

	@Override
	public void onScreenDidShow(Object result) {
		// Rebinds pages when the screen shows again, after onScreenDidHide detached their bitmaps.
		if (this.rewardsDetailsViewPagerAdapter != null) {
			this.rewardsDetailsViewPagerAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onScreenDidHide() {
		if (this.rewardDetailsViewPager != null) {
			ImagePruner.detachImageBitmaps(this.rewardDetailsViewPager);
		}
	}

	@Override
	public void onNotification(String event, HashMap<String, Object> args) {
		// A data reload or an account change can alter the reward, its group, the balance or the
		// gates, so both rebuild the whole screen from fresh data.
		if ("rewards_reload_completed".equals(event)) {
			refreshReward();
			setDetailsScreen();
		} else if ("community_reward_info_available".equals(event)) {
			this.communityRewardInfo = this.rewardsDataController.getCommunityRewardInfo(rewardId);
			// The info is stored even without views, so setDetailsScreen can show it later through
			// setSocialProof.
			if (this.viewHolder != null && this.rewardElem != null) {
				setSocialProof();
			}
		} else if ("UserAccountIdChangedEvent".equals(event)) {
			refreshReward();
			setDetailsScreen();
		} else if (event.equals("REWARD_REDEMPTION_SUCCESS_EVENT")) {
			// Other screens may raise redemption events too, so only an event whose REWARD_ID
			// matches the current selection closes this screen's progress dialog.
			if (getSelectedItem().rewardId.equals(args.get("REWARD_ID"))) {
				// redeemingDialog was opened in redeemReward on the rewardRedeemAction 1 path, and
				// its button was disabled just before redeemReward in dialogClickListener.
				this.redeemingDialog.dismiss();
				redemptionButton.setEnabled(true);

				String webviewDataUrl = (String) args.get("REWARD_REDEMPTION_WEBVIEW_URL");
				// A non-empty URL means the result is shown in a pushed web view screen; this
				// screen observes it so that screenWasRemovedFromParent runs when it closes.
				if (webviewDataUrl != null && webviewDataUrl.length() > 0) {

					this.webViewScreen = goToScreen(
							WebViewScreen.class,
							WebViewScreen.skParams(webviewDataUrl, false, 6, true,
									getResourceString(R.string.reward_details_screen_got_it_text)));
					this.webViewScreen.addScreenObserver(this);
				} else {
					// While a success dialog is open it is reused; the dismiss listener clears it
					// so the next success builds a new one.
					if (successDialog == null) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getAppScreenActivity());
						builder.setMessage(R.string.common_alert_success).setCancelable(false)
								.setPositiveButton(R.string.common_button_close, dialogClickListener);
						successDialog = builder.create();
						successDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								successDialog = null;
							}
						});
					}
					successDialog.show();
				}
			}
		} else if (event.equals("REWARD_REDEMPTION_FAILURE_EVENT")) {
			if (getSelectedItem().rewardId.equals(args.get("REWARD_ID"))) {
				this.redeemingDialog.dismiss();
				redemptionButton.setEnabled(true);
				DataResponse response = (DataResponse) args.get("REWARD_REDEMPTION_RESPONSE");
				// The failure response from the event arguments goes straight to the shared error
				// alert.
				this.alertFactory.showResponseErrorAlert(response);
			}
		}
	}

	/**
	 * Maps the spinner position to selectionBoxItem; for type 2 position 3 gives index 2. Position
	 * 0 for type 2 would give -1, which is why confirmRedemption shows a choose prompt instead of
	 * reaching redeemReward there.
	 */
	private SelectionItem getSelectedItem() {
		int i;
		if (rewardElem.elementType.intValue() == 2) {
			i = selectedRewardPosition - 1;
		} else
			i = selectedRewardPosition;
		SelectionItem selectedReward = selectionBoxItem.get(i);
		return selectedReward;
	}

	/**
	 * Runs when the web view screen pushed after a successful redemption is removed; it syncs
	 * redeemed rewards and stops observing that screen.
	 */
	@Override
	public void screenWasRemovedFromParent() {
		redeemedRewardsDatasource.maybeSyncOnRedemption();
		webViewScreen.removeScreenObserver(this);
		webViewScreen = null;
	}

	private void addElementToPossibleSelection(ArrayList<String> selectionItem, RewardMallElementV2 elem) {
		// Read once per element and compared with each denomination's unit cost; quantity is not
		// considered here.
		int userKicks = profilePoints.getCoinsBalance();

		// Only elements with denominations and rewardStatus 2 add choices; any other element adds
		// nothing to either list.
		if (elem.denominations != null && elem.rewardStatus != null && elem.rewardStatus.intValue() == 2) {
			// Each pass adds to selectionBoxItem and to the label list together, keeping spinner
			// labels and items aligned index for index.
			for (DenominationV2 denomination : elem.denominations) {
				selectionBoxItem.add(new SelectionItem(elem.rewardMallItemId, denomination.denominationId, denomination.costInKicks,
						elem.mustBeFacebookConnected.booleanValue()));
				selectionItem.add(denomination.displayName);
				// if a user has enough kicks for one denomination, set ableToRedeem to true
				if (!ableToRedeem && userKicks >= denomination.costInKicks.intValue()) {
					ableToRedeem = true;
				}
			}
		}
	}

	/**
	 * Types 3 and 8 offer only their own denominations, type 2 offers a prompt then every group
	 * member's denominations, and any other type returns an empty list. The type 2 branch needs
	 * groupRewardIds to be non-null.
	 */
	private ArrayList<String> updateSelectionArray() {
		ArrayList<String> selectionItem = new ArrayList<String>();

		if (rewardElem.elementType.intValue() == 3
				|| rewardElem.elementType.intValue() == 8) {
			addElementToPossibleSelection(selectionItem, rewardElem);
		} else if (rewardElem.elementType.intValue() == 2) {
			// the first selection is a prompt, distinct from the reward selections
			selectionItem.add(getContext().getString(R.string.reward_details_screen_select_option_title));
			// Pull out all the rewards from the group
			for (String rewardId : this.groupRewardIds) {
				RewardMallElementV2 elem = this.rewardsDataController.getReward(rewardId);
				addElementToPossibleSelection(selectionItem, elem);
			}
		}

		return selectionItem;
	}

	/**
	 * Shows quantity times unit cost for the current choice. Under 100000 it shows the plain
	 * number; under 1000000 it shows whole thousands, so 250500 shows "250k"; above that it shows
	 * millions to two decimals, so 1234567 shows "1.23MM".
	 */
	private void updateKickAmount() {
		int actualSelectedItem = this.selectedRewardPosition;
		if (this.rewardElem.elementType.intValue() == 2) {
			actualSelectedItem--;
		}

		String costText;
		TextView kickAmount = (TextView) this.mainView.findViewById(R.id.total_kick_amount_text);
		// The type 2 prompt gives index -1 and fails this check, so the amount becomes INVISIBLE
		// and still keeps its layout space.
		if (this.selectionBoxItem.size() > actualSelectedItem && actualSelectedItem >= 0) {

			int cost = this.selectedQty * this.selectionBoxItem.get(actualSelectedItem).cost.intValue();
			if (cost < 100000) {
				costText = Integer.toString(cost);
			} else if (cost < 1000000) {
				costText = Integer.toString(cost / 1000) + "k";
			} else {
				costText = new DecimalFormat("#.##").format(((float) cost / 1000000F)) + "MM";
			}

			// The plural form is chosen from the numeric cost, while the shortened text fills the
			// format.
			kickAmount.setText(this.getResources().getQuantityString(R.plurals.common_kick_amount_string, cost, costText));

			kickAmount.setVisibility(View.VISIBLE);
		} else {
			kickAmount.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Builds options from 1 up to the largest affordable count, capped at 5 and never below 1.
	 * With a balance of 1200 and a cost of 250 the options are 1 to 4; with a balance of 100 the
	 * only option is 1. The prompt position or disableQuantity also leaves only 1.
	 */
	private void createQuantitySpinner() {

		ArrayList<String> dataValues = new ArrayList<String>();
		// Reset to match the spinner's first entry, since a rebuilt spinner starts at quantity 1.
		this.selectedQty = 1;
		int actualSelectedRewardPosition;
		int userKicks = profilePoints.getCoinsBalance();
		int currentItemCost;
		int maxRedeemable = 1;
		int defaultRedeemable = 1;

		if (rewardElem.elementType.intValue() == 2) {
			// the actual positions offsets because the group along with description of reward card is also added to selection
			// spinner
			actualSelectedRewardPosition = this.selectedRewardPosition - 1;
		} else {
			actualSelectedRewardPosition = this.selectedRewardPosition;
		}
		if (actualSelectedRewardPosition >= 0 && selectionBoxItem.size() > actualSelectedRewardPosition && !rewardElem.disableQuantity) {
			// Current selected item cost and the maximum quantity the item is redeemable
			currentItemCost = selectionBoxItem.get(actualSelectedRewardPosition).cost.intValue();
			// Integer division floors the count, so 999 kicks at a cost of 250 allows 3.
			maxRedeemable = userKicks / currentItemCost;

			// the maximum number of reward can be redeemable by a user is 5.
			if (maxRedeemable > MAX_NUMBER_OF_REWARD_REDEEMABLE) {
				maxRedeemable = MAX_NUMBER_OF_REWARD_REDEEMABLE;
			}
			// if the user doesn't have enough kicks, set the maxRedeemable amount back to 1
			else if (maxRedeemable == 0) {
				maxRedeemable = defaultRedeemable;
			}
		}

		for (int i = defaultRedeemable; i <= maxRedeemable; i++) {
			dataValues.add(Integer.toString(i));
		}

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getAppScreenActivity(), R.layout.reward_qty_spinner_textview, dataValues);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		this.rewardQuantitySpinner = (Spinner) viewHolder.getView(R.id.reward_quantity_spinner);
		this.rewardQuantitySpinner.setAdapter(dataAdapter);
		// The listener is attached only when there is a real choice; with one option selectedQty
		// stays at 1.
		if (maxRedeemable > 1) {
			this.rewardQuantitySpinner.setClickable(true);
			this.rewardQuantitySpinner.setOnItemSelectedListener(this);

		} else
			this.rewardQuantitySpinner.setClickable(false);

	}

	/**
	 * The spinner is made clickable and given this listener only when there is more than one
	 * entry, so a single choice cannot be changed.
	 */
	private void createRewardSelectionSpinner(ArrayList<String> selectionSpinnerItem) {
		this.rewardSelectionAdapter = new ArrayAdapter<String>(getAppScreenActivity(), R.layout.reward_qty_spinner_textview, selectionSpinnerItem);
		this.rewardSelectionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		this.rewardSelectionSpinner = (Spinner) this.mainView.findViewById(R.id.reward_selection_spinner);
		this.rewardSelectionSpinner.setAdapter(rewardSelectionAdapter);
		if (selectionSpinnerItem.size() > 1) {
			this.rewardSelectionSpinner.setClickable(true);
			this.rewardSelectionSpinner.setOnItemSelectedListener(this);
		} else
			this.rewardSelectionSpinner.setClickable(false);

	}

	/**
	 * Each call rebuilds all derived view state. Resetting first clears selectedRewardPosition and
	 * ableToRedeem before setLowerTab recomputes them, and the pager adapter is made once, then
	 * only fed new data.
	 */
	private void setDetailsScreen() {
		if (this.rewardElem != null) {
			// resets all view back to state at initial creation of details screen
			resetDetailsScreen();

			// set up the view pager
			if (this.rewardsDetailsViewPagerAdapter == null) {
				this.rewardsDetailsViewPagerAdapter = new RewardsDetailsViewPagerAdapter(getAppScreenActivity(), this.rewardDetailsViewPager,
						this.rewardsDataController, this.rewardElem, this.groupRewardIds, this.imageManager);
				this.rewardDetailsViewPager.setAdapter(this.rewardsDetailsViewPagerAdapter);
			} else {
				this.rewardsDetailsViewPagerAdapter.updateData(this.rewardElem, this.groupRewardIds);
			}
			this.rewardDetailsViewPager.setOnPageChangeListener(this);

			// create pageIndicator and attach to relativeLayout within the view for accurate location of indicator
			this.pageIndicator = new PageIndicator(getAppScreenActivity());
			if (this.rewardElem.elementType.intValue() == 3
					|| this.rewardElem.elementType.intValue() == 8) {
				// Types 3 and 8 page through their detail images, so there is one dot per image.
				this.pageIndicator.createIndicators((RelativeLayout) this.mainView.findViewById(R.id.reward_details_page_indicator), this.rewardElem.detailImageUrls.size(), 0);
			} else if (this.rewardElem.elementType.intValue() == 2 && this.groupRewardIds != null) {
				// Group pages are the group itself plus one page per member, hence size + 1; this
				// matches the position - 1 mapping in onPageSelected.
				this.pageIndicator.createIndicators((RelativeLayout) this.mainView.findViewById(R.id.reward_details_page_indicator), this.groupRewardIds.size() + 1, 0);
			}

			// attach the description arrow controller to the arrow button
			RelativeLayout arrowButton = viewHolder.getRelativeLayout(R.id.arrow_button);
			// The arrow controller is kept across rebuilds and reset, rather than replaced, so the
			// click listener always points to the live one.
			if (this.rewardsDetailsDescriptionArrowController == null) {
				this.rewardsDetailsDescriptionArrowController = new RewardsDetailsDescriptionArrowController(this.viewHolder, density);
			} else {
				this.rewardsDetailsDescriptionArrowController.reset();
			}
			arrowButton.setOnClickListener(this.rewardsDetailsDescriptionArrowController);

			// set text in the description box such as title, description, and teaser
			setDescriptionText();

			// set social proof text and images
			setSocialProof();

			// cost, quantity, and button content for lower tab
			setLowerTab();

		}
	}

	/**
	 * The four lower-tab controls are shown or hidden together; setLowerTab hides them when
	 * nothing is affordable, and resetButtonVisibility shows them again.
	 */
	private void setButtonVisibility(int visibility) {
		this.viewHolder.getView(R.id.total_kick_amount_text).setVisibility(visibility);
		this.viewHolder.getView(R.id.reward_quantity_spinner).setVisibility(visibility);
		this.viewHolder.getView(R.id.reward_selection_spinner).setVisibility(visibility);
		this.viewHolder.getView(R.id.reward_redemption_confirmation).setVisibility(visibility);
	}

	/**
	 * Replaces the hidden lower tab with the element's detail web page;
	 * detailScreenDetails.detailWebviewData must be present.
	 */
	private void showWebview() {
		this.redemptionWebview = (SKWebView) this.viewHolder.getView(R.id.redemption_webview);
		redemptionWebview.setup(getAppScreenActivity(), this.urlDispatcherFactory);
		redemptionWebview.setVisibility(View.VISIBLE);
		redemptionWebview.setVerticalScrollBarEnabled(false);
		redemptionWebview.setCacheMode(1);
		redemptionWebview.loadUrl(rewardElem.detailScreenDetails.detailWebviewData.url);
	}

	// Set cost in kicks, quantity spinner, and button on the bottom
	private void setLowerTab() {
		// Must be a fresh list before updateSelectionArray fills it. The later steps read it in
		// order: the quantity spinner and kick amount use the current position, and ableToRedeem
		// is only final after the array is built.
		this.selectionBoxItem = new ArrayList<SelectionItem>();
		ArrayList<String> selectionSpinnerItem = updateSelectionArray();
		createRewardSelectionSpinner(selectionSpinnerItem);
		createQuantitySpinner();
		updateKickAmount();
		createRedemptionButton();

		// With no affordable denomination, the spinners, amount and button are removed from layout
		// and the web view takes their place.
		if (!ableToRedeem) {
			setButtonVisibility(View.GONE);
			showWebview();
		}
	}

	// set reward description, teaser and title
	private void setDescriptionText() {
		// element types 3 and 8 describe themselves; groups describe the currently shown page
		if (this.rewardElem.elementType.intValue() == 3
				|| this.rewardElem.elementType.intValue() == 8) {
			setDescriptionTextView(this.rewardElem);
		} else if (this.rewardElem.elementType.intValue() == 2 && this.groupRewardIds != null) {
			// Page 0 describes the group element itself; page n describes groupRewardIds[n - 1],
			// so page 2 uses the second member.
			if (groupListPosition > 0) {
				RewardMallElementV2 elem = this.rewardsDataController.getReward(this.groupRewardIds.get(groupListPosition - 1));
				setDescriptionTextView(elem);
			} else if (groupListPosition == 0) {
				setDescriptionTextView(this.rewardElem);
			}
		}
	}

	private void setDescriptionTextView(RewardMallElementV2 elem) {

		if (elem.detailScreenDetails != null) {
			// The teaser is filled only when a teaser view is supplied; resetDescriptionBox
			// cleared it beforehand.
			if (elem.detailScreenDetails.teaserView != null)
				this.viewBuilder.populateTextView(this.viewHolder.getTextView(R.id.reward_details_teaser), elem.detailScreenDetails.teaserView);
			this.viewHolder.getTextView(R.id.reward_title).setText(elem.detailScreenDetails.detailTitle);
			this.viewHolder.getTextView(R.id.reward_description).setText(elem.detailScreenDetails.detailDescription);

			// The link appears only when it has both text and a target. The span covers the whole
			// text, so the entire label is underlined and clicking it opens the linked web view.
			if (elem.detailScreenDetails.rewardInfoHyperlinkText != null && elem.detailScreenDetails.rewardInfoWebviewData != null) {
				SpannableString content = new SpannableString(elem.detailScreenDetails.rewardInfoHyperlinkText);
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
				TextView viewToPopulate = this.viewHolder.getTextView(R.id.reward_extra_info);
				viewToPopulate.setText(content);
				viewToPopulate.setOnClickListener(new RewardExtraInfoOnClickListener(elem.detailScreenDetails.rewardInfoWebviewData));
			}
		}

		if (elem.thumbnailDetails != null && elem.thumbnailDetails.kickAmountView != null) {
			this.viewBuilder.populateTextView(this.viewHolder.getTextView(R.id.reward_kick_amount), elem.thumbnailDetails.kickAmountView);
			// A quantity of 0 is passed only to pick the label's plural form next to the kick
			// amount.
			this.viewHolder.getTextView(R.id.reward_currency).setText(getQuantityString(R.plurals.common_kick_amount_label, 0));
		}
	}

	private void setSocialProof() {
		if (this.communityRewardInfo != null) {
			setSocialProofView(this.communityRewardInfo);
		}
	}

	private void setSocialProofView(CommunityRewardInfo communityRewardInfo) {
		TextView socialProofText = this.viewHolder.getTextView(R.id.social_proof_text);
		RelativeLayout.LayoutParams socialProofParams = (RelativeLayout.LayoutParams) socialProofText.getLayoutParams();
		socialProofText.setLayoutParams(socialProofParams);
		socialProofText.setText(communityRewardInfo.text);

		// Shows at most the first three faces; with two URLs only slots 0 and 1 are filled.
		int numOfSocialProofImage = MAX_SOCIAL_PROOF_IMAGES;
		if (communityRewardInfo.userPicUrls != null) {
			for (int idx = 0; idx < communityRewardInfo.userPicUrls.size() && idx < numOfSocialProofImage; idx++) {
				setSocialProofImageUrl(idx, communityRewardInfo.userPicUrls.get(idx));
			}
		}
	}

	/**
	 * Makes the slot visible, then uses a cached face at once. Otherwise it tags the ImageView
	 * with the URL so receivedResponse can find it through findViewWithTag after the fetch.
	 */
	private void setSocialProofImageUrl(int idx, String imageUrl) {
		setSingleSocialProofImageVisibility(idx, View.VISIBLE);
		ImageView socialProofImage = (ImageView) this.viewHolder.getView(socialProofImageLayout[idx]).findViewById(R.id.social_proof_image);
		Bitmap faceBm = this.imageManager.findBitmapInCache(imageUrl);
		if (faceBm != null) {
			socialProofImage.setImageBitmap(this.bitmapHelpers.getRoundBitmap(faceBm, SOCIAL_PROOF_IMAGE_SIZE));
		} else {
			socialProofImage.setTag(imageUrl);
			this.imageManager.fetch(imageUrl, this);
		}
	}

	private void setSingleSocialProofImageVisibility(int idx, int visibility) {
		this.viewHolder.getView(socialProofImageLayout[idx]).setVisibility(visibility);
	}

	/**
	 * Puts selection, redeemability, social proof, description, buttons and web view back to their
	 * initial state before setDetailsScreen rebuilds them.
	 */
	private void resetDetailsScreen() {
		this.selectedRewardPosition = 0;
		ableToRedeem = false;
		resetSocialProofView();
		resetDescriptionBox();
		resetButtonVisibility();
		resetWebview();
	}

	private void resetButtonVisibility() {
		setButtonVisibility(View.VISIBLE);
	}

	private void resetWebview() {
		this.viewHolder.getView(R.id.redemption_webview).setVisibility(View.GONE);
	}

	/**
	 * Slot 0 stays visible with the empty-face placeholder, and slots 1 and 2 are hidden until
	 * setSocialProofImageUrl shows them.
	 */
	private void resetSocialProofImage(int idx) {
		int visibility = View.GONE;
		if (idx == 0) {
			visibility = View.VISIBLE;
		}
		setSingleSocialProofImageVisibility(idx, visibility);
		((ImageView) viewHolder.getView(socialProofImageLayout[idx]).findViewById(R.id.social_proof_image)).setImageResource(R.drawable.faces_empty);

	}

	private void resetSocialProofView() {
		TextView socialProofText = this.viewHolder.getTextView(R.id.social_proof_text);
		RelativeLayout.LayoutParams socialProofTextParams = (RelativeLayout.LayoutParams) socialProofText.getLayoutParams();

		socialProofText.setLayoutParams(socialProofTextParams);

		int numOfSocialProofImage = MAX_SOCIAL_PROOF_IMAGES;
		for (int idx = 0; idx < numOfSocialProofImage; idx++) {
			resetSocialProofImage(idx);
		}

	}

	private void resetDescriptionBox() {
		this.viewHolder.getTextView(R.id.reward_details_teaser).setText("");
		this.viewHolder.getTextView(R.id.reward_title).setText("");
		this.viewHolder.getTextView(R.id.reward_description).setText("");
		this.viewHolder.getTextView(R.id.reward_extra_info).setText("");
	}

	private void createRedemptionButton() {
		this.redemptionButton = (Button) this.mainView.findViewById(R.id.reward_redemption_button);
		this.redemptionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmRedemption();
			}
		});
	}

	/**
	 * For type 2 with the prompt still selected, it only asks the user to pick an option, since
	 * getSelectedItem would have no item. Otherwise it asks for confirmation; both dialogs are
	 * built once and reused.
	 */
	private void confirmRedemption() {

		if (this.rewardElem.elementType.intValue() == 2 && this.selectedRewardPosition == 0) {
			if (this.confirmRewardSelectionDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getAppScreenActivity());
				// The yes button has no listener, so it only dismisses the dialog and leaves the
				// selection unchanged.
				builder.setMessage(R.string.reward_details_screen_confirm_title).setCancelable(true).setPositiveButton(R.string.common_button_yes, null);
				this.confirmRewardSelectionDialog = builder.create();
			}
			this.confirmRewardSelectionDialog.show();
		} else {
			if (redeemConfirmationDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getAppScreenActivity());
				builder.setTitle(R.string.reward_details_screen_redeem_confirmation_title).setMessage(R.string.reward_details_screen_redeem_confirmation_message)
						.setCancelable(false).setPositiveButton(R.string.common_button_yes, dialogClickListener)
						.setNegativeButton(R.string.common_alert_cancel, dialogClickListener);
				redeemConfirmationDialog = builder.create();
			}
			redeemConfirmationDialog.show();
		}

	}

	/**
	 * Checks, in order, registration, phone verification and the item's mustBeFacebookConnected
	 * flag, and shows a cached dialog for the first check that fails. Only when all pass does it
	 * redeem, either directly for rewardRedeemAction 1 or through an email confirmation screen for
	 * 2; any other value does nothing.
	 */
	private void redeemReward() {

		SelectionItem selectedReward = getSelectedItem();
		if (!userAcct.isRegistered()) {
			if (this.registerDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getAppScreenActivity());
				builder.setTitle(R.string.reward_details_screen_nice_title).setMessage(R.string.reward_details_screen_unregistered_message).setCancelable(false)
						.setNegativeButton(R.string.reward_details_screen_do_it_later_button, dialogClickListener)
						.setPositiveButton(R.string.reward_details_screen_unregistered_button, dialogClickListener);
				this.registerDialog = builder.create();
			}
			this.registerDialog.show();
		} else if (!userAcct.isPhoneVerified()) {
			if (verifyDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getAppScreenActivity());
				builder.setTitle(R.string.reward_details_screen_nice_title).setMessage(R.string.reward_details_screen_unverified_message).setCancelable(false)
						.setNegativeButton(R.string.reward_details_screen_do_it_later_button, dialogClickListener)
						.setPositiveButton(R.string.reward_details_screen_unverified_button, dialogClickListener);
				verifyDialog = builder.create();
			}
			verifyDialog.show();
		} else if (selectedReward.mustBeFacebookConnected && !userAcct.isFacebookConnected()) {
			if (this.facebookConnectDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getAppScreenActivity());
				builder.setTitle(R.string.reward_details_screen_nice_title).setMessage(R.string.reward_details_screen_facebook_message).setCancelable(false)

				.setNegativeButton(R.string.reward_details_screen_facebook_no_thanks, dialogClickListener).setPositiveButton(R.string.common_alert_ok, dialogClickListener);
				this.facebookConnectDialog = builder.create();
			}
			this.facebookConnectDialog.show();
		} else {
			// A missing denomination becomes null, both for the datasource call and in the screen
			// parameters.
			String denominationId = null;
			if (selectedReward.denominationId != null) {
				denominationId = Integer.toString(selectedReward.denominationId.intValue());
			}

			if (this.rewardElem.rewardRedeemAction.intValue() == 1) {
				// This dialog stays up until a matching REWARD_REDEMPTION_SUCCESS_EVENT or
				// REWARD_REDEMPTION_FAILURE_EVENT dismisses it.
				this.redeemingDialog = ProgressDialog.show(getAppScreenActivity(), "", getResourceString(R.string.reward_details_screen_redeeming_alert));
				this.redeemedRewardsDatasource.redeemReward(selectedReward.rewardId, denominationId, this.selectedQty);
			} else if (this.rewardElem.rewardRedeemAction.intValue() == 2) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("reward_id", selectedReward.rewardId);
				params.put("denomination_id", denominationId);
				goToScreen(RedeemedRewardEmailConfirmationScreen.class, params);
			}
		}
	}

	/**
	 * Finds the clicked dialog by identity. The three gate dialogs re-enable the redeem button,
	 * because the confirm branch disabled it before redeemReward showed the gate, and each
	 * positive button starts the matching account flow.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (dialog == registerDialog) {
				registerDialog.dismiss();
				redemptionButton.setEnabled(true);
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// set up the params passed into the RegistrationScreen
					params.put("origin_screen", String.valueOf(16));
					params.put("LaunchPhoneVerificationPostRegistration", String.valueOf(true));
					goToRegistration(params);
				}
			} else if (dialog == verifyDialog) {
				verifyDialog.dismiss();
				redemptionButton.setEnabled(true);
				if (which == DialogInterface.BUTTON_POSITIVE) {
					phoneVerificationController.launchVerifyPhoneFlow(null, "RewardDetails");
				}
			} else if (dialog == facebookConnectDialog) {
				facebookConnectDialog.dismiss();
				redemptionButton.setEnabled(true);
				if (which == DialogInterface.BUTTON_POSITIVE) {
					Map<String, String> originParams = new HashMap<String, String>();
					originParams.put("flow_origin_screen", Integer.toString(16));
					originParams.put("origin_screen", Integer.toString(16));
					getAppScreenActivity().goToFbRegistration(originParams);
				}
			} else if (dialog == redeemConfirmationDialog) {
				// Cancel does nothing beyond the normal dismiss; yes disables the button only for
				// direct redemption, since the email path leaves for another screen and no event
				// re-enables it.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					if (rewardElem.rewardRedeemAction.intValue() != 2) {
						redemptionButton.setEnabled(false);
					}
					redeemReward();
				}
			}
		}
	};

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * For type 2 it moves the description to the page and selects the matching spinner entry: the
	 * first SelectionItem with the page's reward ID, plus one for the prompt. If that item is at
	 * index 3, the spinner goes to 4; page 0 or no match selects the prompt.
	 */
	@Override
	public void onPageSelected(int position) {

		this.pageIndicator.selectIndicator(position);
		if (this.rewardElem.elementType.intValue() == 2) {
			groupListPosition = position;
			this.setDescriptionText();
			int index = 0;
			if (position > 0) {
				String rewardId = this.groupRewardIds.get(position - 1);
				for (int i = 0; i < this.selectionBoxItem.size(); i++) {
					if (this.selectionBoxItem.get(i).rewardId.equals(rewardId)) {
						// a new group description item is added to selector of card, hence adding one to all indexes of
						// selections
						index = i + 1;
						break;
					}
				}
			}
			this.rewardSelectionSpinner.setSelection(index);
		}
	}

	/**
	 * Both spinners share this listener and are told apart by identity. A reward change rebuilds
	 * the quantity options, because affordability depends on the unit cost.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
		if (parentView == this.rewardSelectionSpinner) {
			this.selectedRewardPosition = position;
			createQuantitySpinner();
			updateKickAmount();
		} else if (parentView == this.rewardQuantitySpinner) {
			// Quantity labels start at 1, so position 0 means quantity 1.
			this.selectedQty = position + 1;
			updateKickAmount();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * Keeps the web view action of the element whose description set the link, so the click opens
	 * that element's page.
	 */
	private class RewardExtraInfoOnClickListener implements View.OnClickListener {
		private WebviewActionData webviewActionData = null;

		public RewardExtraInfoOnClickListener(WebviewActionData webviewActionData) {
			this.webviewActionData = webviewActionData;
		}

		@Override
		public void onClick(View v) {
			goToScreen(WebViewScreen.class, WebViewScreen.skParams(webviewActionData));
		}
	}

	@Override
	public void onFacebookConnectFlowCompleted(boolean accountChanged) {

	}

	@Override
	public void onFacebookConnectFlowFailed() {

	}

	/**
	 * Coming from RewardsMallScreen, an alpha of 1 to 1 holds the screen fully opaque for 500 ms
	 * instead of fading it; from any other screen it returns null.
	 */
	@Override
	public AnimationSet getPushEnterAnimation(String currentContextName, Class<? extends AppScreen> currentScreenClass) {
		AnimationSet set = null;
		if (currentScreenClass.equals(RewardsMallScreen.class)) {
			set = new AnimationSet(true);
			set.setInterpolator(new LinearInterpolator());
			AlphaAnimation fadeAnimation = new AlphaAnimation(1.0F, 1.0F);
			fadeAnimation.setDuration(REWARD_DETAILS_STATIC_ANIMATION_TIME);
			set.addAnimation(fadeAnimation);
		}

		return set;
	}

	/**
	 * Returning to RewardsMallScreen uses an empty linear set; any other target gets null.
	 */
	@Override
	public AnimationSet getPopExitAnimation(String currentContextName, Class<? extends AppScreen> targetScreenClass) {
		AnimationSet set = null;
		if (targetScreenClass.equals(RewardsMallScreen.class)) {
			set = new AnimationSet(true);
			set.setInterpolator(new LinearInterpolator());
		}

		return set;
	}

	/**
	 * Uses viewHolder, so it must run after createScreen; it reveals the details, then schedules
	 * the overscroll peek after PEEK_ANIMATION_DELAY.
	 */
	public void showDetailsPage() {
		RewardMallScrollView rewardDetailsLayout = (RewardMallScrollView) this.viewHolder.getView(R.id.reward_details);
		rewardDetailsLayout.setVisibility(View.VISIBLE);
		rewardDetailsLayout.postDelayed(new SocialPeekRunnable(rewardDetailsLayout), PEEK_ANIMATION_DELAY);
	}

	/**
	 * Holds the layout to peek, so the delayed run uses the view captured when it was posted.
	 */
	private class SocialPeekRunnable implements Runnable {

		private RewardMallScrollView rewardDetailsLayout;

		public SocialPeekRunnable(RewardMallScrollView rewardDetailsLayout) {
			this.rewardDetailsLayout = rewardDetailsLayout;
		}

		@Override
		public void run() {
			this.rewardDetailsLayout.peekOverscroll(scalePixels(PEEK_HEIGHT), PEEK_ANIMATION_DURATION);
		}
	}

	/**
	 * Handles social-proof fetches started with this screen as the callback; the URL tag set in
	 * setSocialProofImageUrl locates the target image, and a null mainView after onDestroy ends
	 * it.
	 */
	@Override
	public void receivedResponse(String imageUrl, DataResponse response) {
		if (response.success && response.responseData != null && mainView != null) {
			ImageView imageToPopulate = (ImageView) this.mainView.findViewWithTag(imageUrl);
			if (imageToPopulate != null) {
				imageToPopulate.setImageBitmap(this.bitmapHelpers.getRoundBitmap((Bitmap) response.responseData, SOCIAL_PROOF_IMAGE_SIZE));
			}
		}
	}
}
