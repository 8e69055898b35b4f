/*
 * Loads one store's offers in the background and supplies their rows to an enclosing
 * StoreDetailsListAdapter, in one of three states: a single registration-preview row, a single
 * card row hosting a Gallery of every offer, or a list with one row per offer whose first row uses
 * a header layout. The constructor subscribes to account-change notifications, initialize starts
 * the fetch, and completedResponse stores the offers, decides on preview mode and tells the
 * enclosing adapter which tab's data arrived. The peel control toggles between card and list
 * modes. List-row images load asynchronously through the image controller and are matched back to
 * their ImageView by a view tag. destroyAdapter cancels the outstanding fetch and unsubscribes.
 */
package com.melmetro.app.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.activity.OfferFullScreen;
import com.melmetro.app.activity.OfferFullScreen.OfferFullScreenArgs;
import com.melmetro.app.activity.StackScreen;
import com.melmetro.app.activity.WebViewActivity;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.controllers.IImageControllerCallback;
import com.melmetro.app.controllers.ListImageController;
import com.melmetro.app.controllers.UserRegistrationController;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI.Offer;
import com.melmetro.app.fetchers.api.SKAPI.OffersListRequest;
import com.melmetro.app.fetchers.api.SKAPI.OffersListResponse;
import com.melmetro.app.fetchers.api.skapi.WebviewActionData;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;

public class OfferDetailsAdapter extends SKBaseAdapter implements IAPICallback, INotificationObserver {

	/**
	 * The outstanding fetch: set in initialize, cleared when its response completes or in
	 * destroyAdapter, and compared by identity to ignore other responses.
	 */
	OffersListRequest offersRequest;
	/**
	 * Set when the loaded offers include one that requires registration and the user is
	 * unregistered; it overrides both card and list modes in getCount, getItemViewType and
	 * getView.
	 */
	boolean previewMode;

	/**
	 * Matches the four types getItemViewType can return, viewTypeStart through viewTypeStart + 3.
	 */
	public static final int MAX_NUM_VIEW_TYPES = 4;
	/**
	 * Tags put on the two preview buttons so one shared listener can tell them apart.
	 */
	private static final String REGISTER_TAG = "Register";
	private static final String LATER_TAG = "Later";

	ArrayList<Offer> offers;

	StoreDetailsListAdapter listAdapter;
	UserAccount userAcct;
	NotificationCenter notifCenter;

	/**
	 * Register launches registration with "OffersPreview" as its source, while Later leaves
	 * preview mode for this adapter only; both log the tap with a Button parameter.
	 */
	View.OnClickListener previewButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			HashMap<String, String> params = new HashMap<String, String>();
			String tag = (String)v.getTag();
			if (tag == REGISTER_TAG) {
				params.put("Button", "RegisterNow");
				userRegController.launchRegistration(false, "OffersPreview");
			}
			else if (tag == LATER_TAG) {
				params.put("Button", "DoItLater");
				previewMode = false;
				// The enclosing adapter is refreshed because it hosts these rows and must re-query
				// the count and view types.
				listAdapter.notifyDataSetChanged();
			}
			logger.onEvent("Offers|PreviewButtonTapped", params);
		}
	};

	Activity activity;
	StackScreen parentScreen;
	AlertViewFactory alertFactory;
	APIManager apiManager;
	SKLogger logger;	
	UserRegistrationController userRegController;
	ListImageController imageController;
	ListView listView;
	String locationId;
	ButtonDrawableFactory buttonFactory;
	int tabIdx;
	FrameConfigurator frameConfig;

	public OfferDetailsAdapter(StoreDetailsListAdapter listAdapter,
			UserAccount userAcct, NotificationCenter notifCenter, Activity activity, 
			StackScreen parentScreen, AlertViewFactory alertFactory,
			APIManager apiManager, SKLogger logger, UserRegistrationController userRegController,
			ListImageController listImageController,
			ButtonDrawableFactory buttonFactory,
			ListView listView, String locationId, int tabIdx, FrameConfigurator frameConfig) {
		super();
		this.listAdapter = listAdapter;
		this.userAcct = userAcct;
		this.notifCenter = notifCenter;
		this.activity = activity;
		this.parentScreen = parentScreen;
		this.alertFactory = alertFactory;
		this.apiManager = apiManager;
		this.logger = logger;
		this.userRegController = userRegController;
		this.imageController = listImageController;
		this.listView = listView;
		this.locationId = locationId;
		this.buttonFactory = buttonFactory;
		this.tabIdx = tabIdx;
		this.frameConfig = frameConfig;
		// Stays registered until destroyAdapter removes it.
		this.notifCenter.addObserver(this, "UserAccountDidChangeEvent");
	}

	/**
	 * Starts in card view; offers stay null until completedResponse, so getCount reports zero
	 * meanwhile.
	 */
	public void initialize() {
		inListMode = false;
		offersRequest = new OffersListRequest();
		offersRequest.storeId = locationId;
		apiManager.fetchInBackground(offersRequest, this);
	}

	/**
	 * For example, five offers give 1 row in card mode, 5 in list mode and 1 in preview mode.
	 */
	public int getCount() {
		int count;
		if (offers == null) {
			count = 0;
		} else {
			// card view and preview are shown as a single row
			count = offers.size();
			if (!inListMode && count > 0)
				count = 1;
			if (previewMode)
				count = 1;
		}
		return count;
	}

	/**
	 * Only list rows map to a single offer; the card and preview rows return null.
	 */
	public Object getItem(int position) {
		return offers == null ? null : 
			inListMode ? offers.get(position) : null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Preview gives viewTypeStart, the list header +1, other list rows +2 and the card +3, so a
	 * recycled convertView always comes from the same layout branch in getView.
	 */
	public int getItemViewType(int position) {
		return previewMode ? viewTypeStart :
			inListMode ? (position == 0 ? viewTypeStart + 1 :  viewTypeStart + 2) : viewTypeStart + 3;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout v;
		// The branch order matches getItemViewType, so a convertView is cast only to the layout it
		// was inflated from.
		if (previewMode) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(activity);
				v = (RelativeLayout)inflater.inflate(R.layout.offer_registration_row, null);
			}
			else {
				v = (RelativeLayout)convertView;
			}
			// Tags and listeners are set on every call so recycled and new rows behave the same.
			Button registerNowButton = (Button)v.findViewById(R.id.register_button);
			registerNowButton.setTag(REGISTER_TAG);
			registerNowButton.setOnClickListener(previewButtonClickListener);
			Button doItLater = (Button) v.findViewById(R.id.do_it_later_button);
			doItLater.setTag(LATER_TAG);
			doItLater.setOnClickListener(previewButtonClickListener);
			setPreviewImages(v, registerNowButton, doItLater);
		}
		else if (inListMode) {
			// The holder rides in the row's tag so recycled rows skip the findViewById lookups.
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(activity);
				if (position == 0) {
					v = (RelativeLayout) inflater.inflate(R.layout.offer_row_header, null);
				}
				else {
					v = (RelativeLayout) inflater.inflate(R.layout.offer_row_rest, null);
				}
				holder = new ViewHolder();
				holder.populate(v);
				v.setTag(holder);
			}
			else {
				v = (RelativeLayout) convertView;
				holder = (ViewHolder) convertView.getTag();
			}
			Offer offer = offers.get(position);
			if (offer != null) {
				holder.textView.setText(offer.titleText);
				setOfferListViewImages(offer, holder, position);
				holder.offerContainer.setOnClickListener(clickListener);
				// The position stored here is what clickListener reads to pick the tapped offer.
				holder.offerContainer.setTag(position);
			}
		} else {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(activity);
				v = (RelativeLayout)inflater.inflate(R.layout.offer_gallery, null);
				// The gallery adapter is created only for a newly inflated card row and receives
				// the offers list current at that moment; a recycled row keeps its existing
				// adapter.
				Gallery gallery = (Gallery)v.findViewById(R.id.offer_gallery);
				OfferGalleryAdapter adapter = 
					new OfferGalleryAdapter(activity, frameConfig, buttonFactory, logger, linkClickListener, imageController, v, gallery, offers);
				gallery.setAdapter(adapter);
			}
			else {
				v = (RelativeLayout) convertView;	
			}
			// Listeners and artwork are applied on every call, whether the row is new or recycled.
			ImageView peelButton = (ImageView)v.findViewById(R.id.offer_peel_img);
			peelButton.setOnClickListener(peelClickListener);
			ImageView nextButton = (ImageView)v.findViewById(R.id.next_button);
			ImageView prevButton = (ImageView)v.findViewById(R.id.prev_button);
			Button useItButton = (Button)v.findViewById(R.id.offer_use_it_button);
			RelativeLayout background = (RelativeLayout)v.findViewById(R.id.offer_full_container);
			setOfferCardViewImages(background, peelButton, nextButton, prevButton, useItButton);
		}
		return v;
	}

	/**
	 * Does nothing unless setImages is set; each button gets a drawable built by the button
	 * factory from a decoded bitmap.
	 */
	private void setPreviewImages(View v, Button registerNowButton, Button doItLaterButton) {
		if (setImages) {
			v.setBackgroundResource(R.drawable.preview_overlay);
			Bitmap buttonBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.blue_button_small_default);
			Drawable buttonDrawable = buttonFactory.createButtonDrawable(buttonBitmap);
			registerNowButton.setBackgroundDrawable(buttonDrawable);
			buttonBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.gray_button_small_default);
			buttonDrawable = buttonFactory.createButtonDrawable(buttonBitmap);
			doItLaterButton.setBackgroundDrawable(buttonDrawable);	
		}
	}

	private void setOfferCardViewImages(View background, ImageView peelButton, ImageView nextButton, ImageView prevButton, Button useItButton) {
		if (setImages) {
			background.setBackgroundResource(R.drawable.card_view_background_short);
			peelButton.setImageResource(R.drawable.peel_card_selector);
			nextButton.setImageResource(R.drawable.page_right_selector);
			prevButton.setImageResource(R.drawable.page_left_selector);
			Bitmap buttonBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.use_button);
			Drawable buttonDrawable = buttonFactory.createButtonDrawable(buttonBitmap);
			useItButton.setBackgroundDrawable(buttonDrawable);
		}
	}

	/**
	 * Shows the cached left image at once, or null to clear a stale image on a recycled row; on a
	 * miss, tags the view with offerId plus URL and starts a load that responseReceived matches by
	 * that tag.
	 */
	private void setOfferListViewImages(Offer offer, ViewHolder holder, int position) {
		if (setImages) {
			String leftImgUrl = offer.leftImageUrl;
			Bitmap imgBitmap = imageController.findBitmapInCache(leftImgUrl);
			holder.leftImg.setImageBitmap(imgBitmap);
			String bitmapImgTag = offer.offerId + offer.leftImageUrl;
			if (imgBitmap == null) {
				holder.leftImg.setTag(bitmapImgTag);
				imageController.loadImage(leftImgUrl, bitmapImgTag, this);
			}
			else {
				// A cleared tag keeps responseReceived and positionVisible from touching a view
				// that already shows its image.
				holder.leftImg.setTag(null);
			}
			// Only a rightWidgetType of 2 shows the right image and its text; any other value
			// hides both.
			if (offer.rightWidgetType == 2) {
				holder.rightImg.setVisibility(View.VISIBLE);
				holder.rightText.setVisibility(View.VISIBLE);
				holder.rightText.setText(offer.rightImageWidgetDetails.text);
			}
			else {
				holder.rightImg.setVisibility(View.GONE);
				holder.rightText.setVisibility(View.GONE);
			}

			// Only the header row gets the peel control wired, so switching back to card view
			// happens from the first row.
			if (position == 0) {
				holder.offerContainer.setBackgroundResource(R.drawable.offer_header_row_selector);
				holder.peelImg.setOnClickListener(peelClickListener);
				holder.peelImg.setImageResource(R.drawable.peel_list_selector);
			}
			else {
				holder.offerContainer.setBackgroundResource(R.drawable.offer_row_selector);
			}
			holder.rightImg.setImageResource(R.drawable.offer_row_price_border);
		}
	}

	boolean inListMode;

	/**
	 * Flips between list and card view, logs the direction it switched to, and refreshes this
	 * adapter so the count and view types are recomputed.
	 */
	OnClickListener peelClickListener = new OnClickListener() {
		public void onClick(View v) {
			String direction;
			if (inListMode) {
				direction = "ToCardView";
				inListMode = false;
			}
			else {
				direction = "ToListView";
				inListMode = true;
			}			
			HashMap<String, String> params =
				new HashMap<String, String>(); 
			params.put("Direction", direction);
			logger.onEvent("Offers|PeelTapped", params);
			notifyDataSetChanged();
		}
	};

	/**
	 * Opens the tapped offer full screen and passes the same link listener; nothing happens when
	 * no parent screen was supplied.
	 */
	OnClickListener clickListener = new OnClickListener() {
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			Offer offer = offers.get(position);
			if (parentScreen != null) {
				logger.onEvent("Offers|ListOfferTapped");
				OfferFullScreenArgs args = new OfferFullScreenArgs();
				args.linkClickListener = linkClickListener;
				args.offer = offer;
				parentScreen.pushScreen(OfferFullScreen.class, args);
			}
		}
	};

	/**
	 * The tapped view's tag carries the web action data, which is opened from the enclosing
	 * adapter's screen activity.
	 */
	OnClickListener linkClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v != null) {
				WebviewActionData actionData = (WebviewActionData)v.getTag();
				WebViewActivity.handleWebView(actionData, listAdapter.screen.activity);
			}
		}
	};

	/**
	 * Cancels any fetch still pending, drops the offers and container references and stops account
	 * notifications.
	 */
	public void destroyAdapter() {
		if (offersRequest != null)
			apiManager.cancel(offersRequest, this);
		offersRequest = null;
		listAdapter = null;
		offers = null;
		notifCenter.removeObserver(this);
	}

	/**
	 * When a visible row's left image is still pending (its tag not yet cleared), requests that
	 * image again under the same tag.
	 */
	public void positionVisible(int position, Object tag) {
		Offer offer = offers.get(position);
		if (offer != null && tag != null) {
			String leftImgUrl = offer.leftImageUrl;
			ViewHolder holder = (ViewHolder) tag;
			Object bitmapTag = holder.leftImg.getTag();
			if (bitmapTag != null)
				imageController.loadImage(leftImgUrl, (String)bitmapTag, this);
		}
	}

	/**
	 * Left empty; all handling happens in completedResponse.
	 */
	public void receivedResponse(IAPIObject request, DataResponse response) {
	}

	public void completedResponse(IAPIObject request, DataResponse response) {
		// Responses for any request other than the current fetch are ignored.
		if (request == offersRequest) {
			if ((response.success && response.responseData != null)) {
				offers = ((OffersListResponse) response.responseData).offers;
				boolean foundOfferRequiringRegistration = false;
				// Stops scanning at the first offer that requires registration.
				for (Offer offer : offers) {
					if (offer.offerUsageInfo.requiresRegistration) {
						foundOfferRequiringRegistration = true;
						break;
					}
				}
				// Preview is only switched on here; it is switched off by the Later button or by
				// onNotification.
				if (foundOfferRequiringRegistration && !userAcct.isRegistered())
					previewMode = true;
				// The tab index tells the enclosing adapter which tab's data has arrived.
				listAdapter.receivedResponse(tabIdx);
			} else {
				// On failure an alert is shown and any offers already held are left unchanged.
				alertFactory.showResponseErrorAlert(response);
			}
			// Cleared on both outcomes, so destroyAdapter has no finished request to cancel.
			offersRequest = null;
		}
	}

	/**
	 * Applies a loaded bitmap only when this adapter asked for it and images are enabled.
	 */
	public void responseReceived(IImageControllerCallback request,
			String bitmapTag, String imgUrl, Bitmap bitmap) {
		if (request == this && bitmapTag != null && bitmap != null && setImages) {
			// The lookup succeeds only if some row still carries this tag, so a row recycled for
			// another offer or already filled is left untouched.
			ImageView imageView = (ImageView) listView.findViewWithTag(bitmapTag);
			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
				// Clearing the tag marks the image as delivered, so positionVisible will not
				// request it again.
				imageView.setTag(null);
			}
		}
	}

	/**
	 * Caches the list-row subviews; header and regular rows share these ids, and a lookup missing
	 * from a layout stays null.
	 */
	class ViewHolder {

		RelativeLayout offerContainer;
		TextView textView;
		ImageView leftImg;
		ImageView rightImg;
		TextView rightText;
		ImageView peelImg;

		public void populate(View v) {
			offerContainer = (RelativeLayout)v.findViewById(R.id.offer_row_container);
			textView = (TextView) v.findViewById(R.id.offer_row_main_text);
			leftImg = (ImageView) v.findViewById(R.id.offer_row_left_img);
			rightImg = (ImageView) v.findViewById(R.id.offer_row_right_img);
			rightText = (TextView) v.findViewById(R.id.offer_row_right_text);
			peelImg = (ImageView)v.findViewById(R.id.offer_row_peel_img);
		}
	}

	/**
	 * Leaves preview mode once a change event shows the user is now registered, then refreshes the
	 * enclosing adapter so the offers appear.
	 */
	public void onNotification(String name, HashMap<String, Object> params) {
		if ((name == "UserAccountDidChangeEvent") && previewMode && userAcct.isRegistered()){
			previewMode = false;
			listAdapter.notifyDataSetChanged();
		}
	}
}
