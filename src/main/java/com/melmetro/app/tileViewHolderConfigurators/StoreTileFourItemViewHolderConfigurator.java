/*
 * Binds a store tile showing a chain logo, chain name, optional teaser and the distance from the
 * current location. It also shows a row of up to four kick items (walk-in, scan, purchase,
 * receipt), with dividers between the visible ones. onBindViewHolder fills the basic info and then
 * the kicks. It next attaches a store click listener built from the deep link router and the tile,
 * and last sets up event logging on the item view. urlsForViewHolder requests the chain logo, and
 * responseReceived draws it with rounded corners.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.flags.SKFlags;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.util.TileUtils;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 * ViewHolderConfigurator for store tiles showing the chain logo, name, teaser,
 * distance and the walk-in, scan, purchase and receipt kicks.
 */

public class StoreTileFourItemViewHolderConfigurator extends ViewHolderConfigurator {

	/**
	 * Logo width and height in dip, and the corner radius, passed to TileUtils.setRoundedImage
	 * when drawing the chain logo.
	 */
	protected static final int CHAIN_LOGO_DIMENSION_DIP = 48;
	protected static final int LOGO_ROUNDED_CORNER_RADIUS = 3;

	/**
	 * The origin screen is held through a WeakReference, so this configurator does not keep the
	 * screen reachable.
	 */
	protected WeakReference<AppScreen> appScreenRef;
	protected DeepLinkRouter urlDispatcher;
	protected UserAccount userAccount;
	protected LocationNotifier locationNotifier;
	protected Context context;

	public StoreTileFourItemViewHolderConfigurator(Context context,
			UserAccount userAccount, LocationNotifier locationNotifier, AppScreen originScreen,
			DeepLinkRouter urlDispatcher) {
		appScreenRef = new WeakReference<AppScreen>(originScreen);
		this.userAccount = userAccount;
		this.locationNotifier = locationNotifier;
		this.context = context;
		this.urlDispatcher = urlDispatcher;
	}

	/**
	 * Builds a log record carrying the tile's deal id, location id and data position, then hands
	 * it, together with the holder's layout position, to the item view. The item view must be a
	 * UserEventRelativeLayout, or the cast throws.
	 */
	protected void setupLogging(RecyclerViewHolder viewHolder,
			TileInfoV2 storeTile) {

		int storeDataPosition = storeTile.dataPos;
		int verticalListDataPos = storeDataPosition;

		SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
		clientLogRecord.action = 4;
		clientLogRecord.element = 98;
		clientLogRecord.dealId = storeTile.dealId;
		clientLogRecord.verticalListDataPos = verticalListDataPos;
		clientLogRecord.locationId = storeTile.locationId;

		IUserEventView.OptionalSetupParams optionalParams = new IUserEventView.OptionalSetupParams();
		// The inherited coordinators are set on the optional params first; the cell view and
		// display position are then added.
		setOptionalSetupParamsCoordinators(optionalParams);
		optionalParams.cellView = viewHolder.itemView;
		optionalParams.displayPos = viewHolder.getLayoutPosition();
		UserEventRelativeLayout storeTileDisplayItem = (UserEventRelativeLayout) viewHolder.itemView;
		storeTileDisplayItem.setupEventLog(clientLogRecord, eventLogger,
				optionalParams);
	}
	
	@Override
	public int getLayout() {
		return R.layout.store_tile_with_four_items;
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder viewHolder, TileInfoV2 tileInfo) {
		setupBasicInfo(viewHolder, tileInfo);
		setupSeparatedKicks(viewHolder, tileInfo);
		
		View storeTileView = viewHolder.itemView;
		CommonClickUtils.StoreTileClickListener clickListener = new CommonClickUtils.StoreTileClickListener(urlDispatcher, tileInfo);

		storeTileView.setOnClickListener(clickListener);
		setupLogging(viewHolder, tileInfo);
	}

	private void setupBasicInfo(RecyclerViewHolder viewHolder, TileInfoV2 tileInfo) {

		ImageView imageView = viewHolder.getImageView(R.id.chain_logo_image);
		// Clears a logo left from a reused holder; the new one arrives through responseReceived.
		imageView.setImageDrawable(null);

		TextView chainNameTextView = viewHolder.getTextView(R.id.chain_name);
		chainNameTextView.setText(tileInfo.chainName);

		TextView teaserTextView = viewHolder.getTextView(R.id.teaser_text);
		// The teaser shows only when it is non-empty; otherwise its text is cleared and the view
		// is removed from layout.
		if (!TypeUtils.isEmptyString(tileInfo.teaserText)) {
			teaserTextView.setText(tileInfo.teaserText);
			teaserTextView.setVisibility(View.VISIBLE);
		}
		else {
			teaserTextView.setText(null);
			teaserTextView.setVisibility(View.GONE);
		}

		TextView distanceTextView = viewHolder.getTextView(R.id.distance_text);
		// A distance needs both coordinates. The meter distance from the location notifier is
		// formatted together with the user account, and missing coordinates blank the text.
		if (tileInfo.latitude != null && tileInfo.longitude != null) {
			distanceTextView.setText(NumberFormatter.formatDistance(
					locationNotifier.getDistanceInMetersFrom(tileInfo.latitude.doubleValue(),
							tileInfo.longitude.doubleValue()), userAccount));
		}
		else {
			distanceTextView.setText(null);
		}
	}

	private void setupSeparatedKicks(RecyclerViewHolder viewHolder, TileInfoV2 storeTile) {
		View walkinKicksImage = viewHolder.getView(R.id.store_walkin_image);
		View scanKicksImage = viewHolder.getView(R.id.store_scan_image);
		View purchaseKicksImage = viewHolder.getView(R.id.store_purchase_image);
		ImageView receiptImage = viewHolder.getImageView(R.id.store_receipt_image);
		
		View kicksContainer = viewHolder.getView(R.id.kicks_container);
		
		View firstVerticalLine = viewHolder.getView(R.id.first_vertical_line);
		View secondVerticalLine = viewHolder.getView(R.id.second_vertical_line);
		View thirdVerticalLine = viewHolder.getView(R.id.third_vertical_line);
		
		// Every divider starts hidden on each bind because holders are reused; the steps below
		// turn one on only when it falls between visible items.
		firstVerticalLine.setVisibility(View.GONE);
		secondVerticalLine.setVisibility(View.GONE);
		thirdVerticalLine.setVisibility(View.GONE);
		
		TextView walkinKicksAmount = viewHolder.getTextView(R.id.walkin_kick_amount);
		TextView scanKicksAmount = viewHolder.getTextView(R.id.scan_kick_amount);
		TextView purchaseKicksAmount = viewHolder.getTextView(R.id.purchases_kick_amount);
		TextView receiptKicksAmount = viewHolder.getTextView(R.id.receipt_kick_amount);
		
		int count = 0; //count of visible items
		
		// Walk-in and scan show only for positive amounts, shortened by NumberFormatter. Purchase
		// and receipt use ready-made text and show whenever that text is non-empty.
		if (TypeUtils.isPositive(storeTile.walkinKickAmount)) {
			walkinKicksImage.setVisibility(View.VISIBLE);
			walkinKicksAmount.setVisibility(View.VISIBLE);
			String textToSet = NumberFormatter.formatShortened(storeTile.walkinKickAmount);
			walkinKicksAmount.setText(textToSet);
			count ++;
		} else {
			walkinKicksImage.setVisibility(View.GONE);
			walkinKicksAmount.setVisibility(View.GONE);
		}
		
		if (TypeUtils.isPositive(storeTile.scanKickAmount)) {
			scanKicksImage.setVisibility(View.VISIBLE);
			scanKicksAmount.setVisibility(View.VISIBLE);
			String textToSet = NumberFormatter.formatShortened(storeTile.scanKickAmount);
			scanKicksAmount.setText(textToSet);
			count ++;
			
			// count reaches 2 here only if walk-in is also visible, so the first line sits between
			// walk-in and scan.
			if (count == 2) {
				firstVerticalLine.setVisibility(View.VISIBLE);
			}
		} else {
			scanKicksAmount.setVisibility(View.GONE);
			scanKicksImage.setVisibility(View.GONE);
		}
		
		if (!TypeUtils.isEmptyString(storeTile.purchaseKickAmountText)) {
			purchaseKicksImage.setVisibility(View.VISIBLE);
			purchaseKicksAmount.setVisibility(View.VISIBLE);
			purchaseKicksAmount.setText(storeTile.purchaseKickAmountText);
			count ++;
			
			// A divider is shown before an item only when some earlier item is visible. For
			// example, with walk-in hidden and scan and receipt shown, scan raises count to 1 with
			// no line and purchase is skipped. Receipt then raises count to 2, so the third line
			// shows.
			if (count >= 2) {
				secondVerticalLine.setVisibility(View.VISIBLE);
			}
		} else {
			purchaseKicksImage.setVisibility(View.GONE);
			purchaseKicksAmount.setVisibility(View.GONE);
		}
		
		// The receipt is gray, with the dark gray icon, only when expiredKickbatesOnly is true and
		// the HIDE_EXPIRED_KICKBATE_ITEMS flag is off; otherwise it is blue with the store receipt
		// icon. Both branches set the color, so a reused holder loses the gray.
		if (!TypeUtils.isEmptyString(storeTile.receiptKickAmountText)) {
			// Check if this item only has expired kickbates and set the text color to gray if true
			if (storeTile.expiredKickbatesOnly != null &&
					storeTile.expiredKickbatesOnly && !
					SKFlags.getInstance().isFlagEnabled("HIDE_EXPIRED_KICKBATE_ITEMS")){
				receiptKicksAmount.setTextColor(context.getResources().getColor(R.color.gray_122_133_141));
				receiptImage.setImageResource(R.drawable.receipt_dark_gray_icon);
			}else{
				receiptKicksAmount.setTextColor(context.getResources().getColor(R.color.blue_0_152_214));
				receiptImage.setImageResource(R.drawable.store_receipt);
			}
			receiptImage.setVisibility(View.VISIBLE);
			receiptKicksAmount.setVisibility(View.VISIBLE);
			receiptKicksAmount.setText(storeTile.receiptKickAmountText);
			count ++;
			
			if (count >= 2) {
				thirdVerticalLine.setVisibility(View.VISIBLE);
			}
		} else {
			receiptImage.setVisibility(View.GONE);
			receiptKicksAmount.setVisibility(View.GONE);
		}
		
		// When no kick item is visible, the whole kicks container is hidden.
		if (count == 0) {
			kicksContainer.setVisibility(View.GONE);
		} else {
			kicksContainer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public HashMap<ViewId, String> urlsForViewHolder(RecyclerViewHolder viewHolder, TileInfoV2 tileInfo) {
		HashMap<ViewId, String> allURLs;
		// Requests only the chain logo URL; a null tile yields null.
		if (tileInfo == null) {
			allURLs = null;
		} else {	
			allURLs = new HashMap<ViewId, String>();
			allURLs.put(new ViewId(R.id.chain_logo_image), tileInfo.chainImageUrl);
		}
		return allURLs;
	}
	
	@Override
	public void responseReceived(String url, RecyclerViewHolder viewHolder,
			ViewId viewId, Bitmap response) {
		// A non-null bitmap for the chain logo is drawn as a 48 by 48 dip image with a corner
		// radius of 3. Null bitmaps and other views fall back to the base handling.
		if (response != null && viewId.intValue() == R.id.chain_logo_image) {
			TileUtils.setRoundedImage(
					viewHolder.getImageView(viewId.intValue()), response,
					CHAIN_LOGO_DIMENSION_DIP, CHAIN_LOGO_DIMENSION_DIP,
					LOGO_ROUNDED_CORNER_RADIUS);
		}
		else {
			super.responseReceived(url, viewHolder, viewId, response);
		}
	}
}
