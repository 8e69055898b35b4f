/*
 * Renders two-cell offer rows for a feed. getFeedRow inflates or reuses the row layout, then for
 * the left and right cells populateOfferTileView fills the tile from its TileInfoV2 and
 * setupClickListeners attaches the tap action. Images arrive separately: urlsForFeedRow tells the
 * adapter which image view needs which URL, and responseReceived puts the bitmap in place and
 * hides the spinner. Row views are recycled, so every bind sets the visibility of each wrapper
 * again. invalidatesOnEvent reports whether a scan or fave event needs the rows redrawn. The
 * screen, dispatcher and expanding adapter are held weakly and checked for null before use.
 */
package com.melmetro.app.tileViewConfigurators;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.feed.ExpandingOffersFeedAdapter;
import com.melmetro.app.feed.FeedAdapter;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.UserEventListViewCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.offers.OfferCardToastController;
import com.melmetro.app.offers.OfferProxy;
import com.melmetro.app.offers.OffersDataSource;
import com.melmetro.app.offers.RelatedOffersScreen;
import com.melmetro.app.products.INewScanFlowDelegate;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.screens.ScreenInfo;
import com.melmetro.app.store.StoreFeedScreen;
import com.melmetro.app.stories.StoryProxy;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class OfferTileViewConfigurator extends TileConfigurator implements FeedAdapter.FeedAdapterNotificationObserver {
	private ImageManager imageManager;
	/**
	 * Held weakly; OfferTileClick listeners share this same reference, so they also see the screen
	 * become unavailable.
	 */
	private WeakReference<AppScreen> appScreenRef;
	private OffersDataSource offersDataSource;
	private OfferCardToastController offerCardToastController;
	private AlertViewFactory alertViewFactory;
	/**
	 * districtId and locationInfo are read at each getFeedRow call, so only rows bound after they
	 * are set carry a district and chain into their click listeners.
	 */
	public String districtId;
	public BasicLocationInfoV2 locationInfo;
	/**
	 * Read on every getFeedRow call, so a change affects only rows bound afterwards.
	 */
	private boolean shouldShowTopSpacer;
	/**
	 * Null until setExpandingOffersAdapter is called; once set, taps on tiles other than type 12
	 * go to ExpandingOfferClickListener instead of OfferTileClick.
	 */
	private WeakReference<ExpandingOffersFeedAdapter> expandingOffersFeedAdapterRef;
	/**
	 * While null, an instant-bonus tap shows a generic alert instead of awarding the bonus.
	 */
	private StoryProxy storyProxy;
	private WeakReference<URLDispatcher> dispatcherRef;
	
	/**
	 * Returns true only for 0, 1, 12, 18, 19 and 999, the types populateOfferTileView has branches
	 * for: 0 and 1 show the heart, 1 and 19 the scan label, 12 the instant-bonus text, 18 the
	 * price and 999 the spacer look. Any other type returns false.
	 */
	public static boolean typeUsesOfferConfigurator(int type) {
		boolean typeIsValid = false;
		switch (type) {
		case 0:
		case 1:
		case 12:
		case 18:
		case 19:
		case 999:
			typeIsValid = true;
			break;
		}
		return typeIsValid;
	}
	
	/**
	 * The screen and dispatcher are wrapped in weak references. The other collaborators are held
	 * strongly, and the offerFaveController argument is stored as offerCardToastController.
	 */
	public OfferTileViewConfigurator(Context context, ImageManager imageManager, UserEventLogger userEventLogger,
			UserEventListViewCoordinator userEventListViewCoordinator, AppScreen appScreen, 
			OffersDataSource offersDataSource, OfferCardToastController offerFaveController, 
			URLDispatcher dispatcher, AlertViewFactory alertViewFactory) {
		super(context, userEventLogger, userEventListViewCoordinator);
		this.imageManager = imageManager;
		this.appScreenRef = new WeakReference<AppScreen>(appScreen);
		this.offersDataSource = offersDataSource;
		this.offerCardToastController = offerFaveController;
		this.alertViewFactory = alertViewFactory;
		this.dispatcherRef = new WeakReference<URLDispatcher>(dispatcher);
	}

	@Override
	public View getFeedRow(FeedAdapter.FeedRow feedRow, int displayPosition,
			int leftDataPosition, int rightDataPosition, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// A non-null convertView is assumed to be an offers_row layout, since both cell ids are
		// looked up in it without a type check.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.offers_row, parent, false);
		}
		//offers row special case: shouldShowTopSpacer shows the top border on both tiles
		if(this.shouldShowTopSpacer) {
			View leftTile = convertView.findViewById(R.id.offer_cell_left);
			View rightTile = convertView.findViewById(R.id.offer_cell_right);
			leftTile.findViewById(R.id.top_border).setVisibility(View.VISIBLE);
			rightTile.findViewById(R.id.top_border).setVisibility(View.VISIBLE);
		}

		// Stays null when locationInfo has not been set; OfferTileClick then passes a null
		// chain_id to the related-offers screen.
		String chainId = null;		
		if (locationInfo != null)
			chainId = locationInfo.chainId;

		// handle both tiles
		for(int i = 0; i < 2; i++) {
			// Index 0 maps to the left cell and 1 to the right. When a row has no second tile,
			// tileAtIndex can return null, and both helpers then treat the cell like a spacer.
			View tile = this.tileViewForIndex(convertView, i);
			TileInfoV2 tileInfo = feedRow.tileAtIndex(i);
			// A layout without the cell id yields null, and that cell is skipped.
			if(tile != null) {
				populateOfferTileView(tile, tileInfo, displayPosition, (i == 0) ? leftDataPosition : rightDataPosition, convertView); 
				setupClickListeners(tile, tileInfo, chainId, displayPosition, i);
			}
		}
		return convertView;
	}
	
	public void setShouldShowTopSpacer(boolean shouldShowTopSpacer) {
		this.shouldShowTopSpacer = shouldShowTopSpacer;
	}

	/**
	 * Each key pairs a cell id with the image id inside it, so responseReceived can find the right
	 * cell in the row. A null tile adds no entry, so a row with only a first tile maps one URL.
	 */
	public HashMap<ViewId, String> urlsForFeedRow(FeedAdapter.FeedRow feedRow) {
		HashMap<ViewId, String> urlMap = new HashMap<ViewId, String>();
		
		if(feedRow.firstTile != null){
			urlMap.put(new ViewId(R.id.offer_cell_left, R.id.offer_image), feedRow.firstTile.mainImageUrl);
		}
		if(feedRow.secondTile != null){
			urlMap.put(new ViewId(R.id.offer_cell_right, R.id.offer_image), feedRow.secondTile.mainImageUrl);
		}
		
		return urlMap;
	}
	
	public void responseReceived(FeedAdapter.FeedRow feedRow, ViewId id, View convertView, String url, Bitmap result) {
		// If the cell named by the id is not in this row view, nothing changes.
		View parent = convertView.findViewById(id.parentId());
		
		if (parent != null){
			ImageView imageView = (ImageView) parent.findViewById(id.viewId());
			// The spinner is hidden only after the bitmap is set, so it stays up until an image
			// has actually arrived.
			imageView.setImageBitmap(result);
			
			parent.findViewById(R.id.loading_spinner).setVisibility(View.GONE);
		}
	}
	
	public void setExpandingOffersAdapter(ExpandingOffersFeedAdapter expandingAdapter) {
		this.expandingOffersFeedAdapterRef  = new WeakReference<ExpandingOffersFeedAdapter>(expandingAdapter);
	}
	
	public void setStoryProxy(StoryProxy storyProxy) {
		this.storyProxy = storyProxy;
	}
	
	public void populateOfferTileView(View offerView, TileInfoV2 offerTileInfo, 
			int displayPosition, int dataPosition, View convertView) {
		if(offerView != null) {
			ViewHolder viewHolder = null;
			// The ViewHolder is cached in the tag on first bind, so later binds of a recycled cell
			// skip the view lookups.
			Object tag = offerView.getTag();
			if(tag == null) {
				viewHolder = new ViewHolder();
				viewHolder.populate(offerView);
				offerView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) tag;
			}
			// hide the left over scan image
			viewHolder.getView(R.id.scan_circle).setVisibility(View.GONE);
			// 999 is the spacer tile type
			if (offerTileInfo != null && offerTileInfo.type != 999) {
				//enable buttons and clicks
				viewHolder.getView(R.id.offer_image).setVisibility(View.VISIBLE);
				// Shown here and then corrected below, once the cache lookup tells whether the
				// image is already present.
				viewHolder.getView(R.id.loading_spinner).setVisibility(View.VISIBLE);
				viewHolder.getView(R.id.spacer_overlay).setVisibility(View.GONE);
				offerView.setBackgroundColor(offerView.getResources().getColor(R.color.white));
				// Logging is attached only when the cell is a UserEventRelativeLayout; other cell
				// classes are populated without event logs.
				if (offerView instanceof UserEventRelativeLayout)
					setUpLogging((UserEventRelativeLayout)offerView, offerTileInfo, displayPosition, dataPosition, convertView);
				
				//determine whether we have any bitmap in our cached map
				Bitmap previousBitmap = imageManager.findBitmapInCache(offerTileInfo.mainImageUrl);	
				ImageView imageView = viewHolder.getImageView(R.id.offer_image);
				if (previousBitmap == null) {
					//if we don't have bitmap yet, then safe to assume we are still loading
					viewHolder.getView(R.id.loading_spinner).setVisibility(View.VISIBLE);
				} else {
					//if we have bitmap, then safe to assume we have finished loading
					viewHolder.getView(R.id.loading_spinner).setVisibility(View.GONE);
				}
				//reset the image view before setting a bitmap
				imageView.setImageDrawable(null);
				// previousBitmap may be null, which leaves the view empty until responseReceived
				// delivers the image.
				imageView.setImageBitmap(previousBitmap);
				
				boolean isFavorite = false;
				//visibility of faved tiles
				switch(offerTileInfo.type) {
				case 0:
				case 1:
					// User state held by the cached proxy wins. The tile's own isSaved is used
					// only when there is no proxy or the proxy has no user state.
					OfferProxy offerProxy = offersDataSource.getOfferProxyFromCache(offerTileInfo.token.cacheKey);
					if (offerProxy != null && offerProxy.hasUserState())
						isFavorite = offerProxy.isSaved();
					else
						isFavorite = offerTileInfo.isSaved;
					ImageView heartView = viewHolder.getImageView(R.id.fave_icon);
					heartView.setVisibility(View.VISIBLE);
					TextView favesView = viewHolder.getTextView(R.id.fave_text);
					if(isFavorite) {
						heartView.setImageResource(R.drawable.heart_pink);
						favesView.setTextColor(favesView.getResources().getColor(R.color.pink));
					} else {
						heartView.setImageResource(R.drawable.icon_heart_brown);
						favesView.setTextColor(favesView.getResources().getColor(R.color.brown_120_100_100));
					}
					offersDataSource.maybeUpdateSocialData(offerTileInfo);
					// When there is no proxy or no count, the text is set to null so a recycled
					// cell does not show the previous tile's count.
					if (offerProxy != null && offerProxy.globalSaveCount() != null){
						favesView.setText(offerProxy.globalSaveCount());
					} else {
						favesView.setText(null);
					}
					viewHolder.getView(R.id.favorite_wrapper).setVisibility(View.VISIBLE);
					viewHolder.getView(R.id.favorite_wrapper).setOnClickListener(
							new ProductTileHeartClick(this, offerTileInfo));
					break;
				case 12:
					//show the instruction text for instant bonus
					if (offerTileInfo.hasCollectedInstantBonus)
						viewHolder.getView(R.id.favorite_wrapper).setVisibility(View.GONE);
					else {
						viewHolder.getView(R.id.favorite_wrapper).setVisibility(View.VISIBLE);
						// The old listener is cleared and clicks turned off because the wrapper
						// here only shows instruction text; a heart handler left from an earlier
						// type 0 or 1 bind would otherwise still fire.
						viewHolder.getView(R.id.favorite_wrapper).setOnClickListener(null);
						viewHolder.getView(R.id.favorite_wrapper).setClickable(false);
						viewHolder.getView(R.id.fave_icon).setVisibility(View.GONE);
						TextView textView = viewHolder.getTextView(R.id.fave_text);
						textView.setTextColor(textView.getResources().getColor(R.color.melmetroBlue));
						textView.setText(textView.getResources().getString(R.string.instant_bonus_tile_instruction_text));
					}
					break;
				// Types 18, 19 and any other non-spacer type hide the heart wrapper.
				default:
					viewHolder.getView(R.id.favorite_wrapper).setVisibility(View.GONE);
					break;
				}

				//hide scan container, may show later if needed
				final View scanOverlay = viewHolder.getView(R.id.scan_overlay);
				scanOverlay.setVisibility(View.GONE);
				viewHolder.getView(R.id.scan_wrapper).setVisibility(View.GONE);
				// set up scan tile
				if (offerTileInfo.type == 1 || offerTileInfo.type == 19) {
					viewHolder.getView(R.id.scan_wrapper).setVisibility(View.VISIBLE);
					if (offerTileInfo.scanCompleted) {
						// you already scanned
						TextView scanText = viewHolder.getTextView(R.id.scan_text);
						scanText.setText(context.getString(R.string.scan_tile_scanned_text));
						scanText.setTextColor(offerView.getResources().getColor(R.color.gray_107_107_107));
						viewHolder.getImageView(R.id.scan_icon).setImageResource(R.drawable.scan_label_gray);
						scanOverlay.setVisibility(View.VISIBLE);
					} else if (offerTileInfo.isExpired) {
						// already expired
						TextView scanText = viewHolder.getTextView(R.id.scan_text);
						scanText.setText(context.getString(R.string.scan_tile_expired_text));
						scanText.setTextColor(offerView.getResources().getColor(R.color.gray_107_107_107));
						viewHolder.getImageView(R.id.scan_icon).setImageResource(R.drawable.scan_label_gray);
						scanOverlay.setVisibility(View.VISIBLE);
						
					} else if (offerTileInfo.kickAmount != null) {
						viewHolder.getView(R.id.scan_circle).setVisibility(View.VISIBLE);
						// active 
						TextView scanText = viewHolder.getTextView(R.id.scan_text);
						scanText.setTextColor(offerView.getResources().getColor(R.color.melmetroBlue));
						// The plural form is picked from the integer value and the formatted
						// number fills the placeholder; for a kickAmount of 50, the form for 50 is
						// chosen and shows the formatted 50.
						scanText.setText(context.getResources().getQuantityString(R.plurals.common_kick_amount_string, 
								offerTileInfo.kickAmount.intValue(), 
								NumberFormatter.formatWholeNumber(offerTileInfo.kickAmount)));
						viewHolder.getImageView(R.id.scan_icon).setImageResource(R.drawable.icon_barcode_blue);
					}
				}
				// begin setting up price
				viewHolder.getView(R.id.price_wrapper).setVisibility(View.GONE);
				if (offerTileInfo.type == 18) {
					viewHolder.getView(R.id.price_wrapper).setVisibility(View.VISIBLE);
					TextView priceText = viewHolder.getTextView(R.id.price_text);
					priceText.setText(getSpannablePriceString(offerTileInfo));
				}
			} else {
				//disable buttons and clicks
				viewHolder.getView(R.id.favorite_wrapper).setVisibility(View.GONE);
				viewHolder.getView(R.id.price_wrapper).setVisibility(View.GONE);
				viewHolder.getView(R.id.scan_wrapper).setVisibility(View.GONE);
				viewHolder.getView(R.id.offer_image).setVisibility(View.GONE);
				viewHolder.getView(R.id.loading_spinner).setVisibility(View.GONE);
				viewHolder.getView(R.id.spacer_overlay).setVisibility(View.VISIBLE);
				offerView.setBackgroundColor(offerView.getResources().getColor(R.color.transparent));
			}
		}
	}
	
	/**
	 * Sets the tap action in order of priority: an instant-bonus tile, then the expanding adapter
	 * if one was given, then the default offer click. Spacer and null tiles get a null listener so
	 * a recycled cell drops its old handler.
	 */
	private void setupClickListeners(View offerView, TileInfoV2 offerTileInfo, String chainId,
			int displayPosition, int index) {
	// handle click action for non-spacer tiles 
		if (offerTileInfo != null && offerTileInfo.type != 999) {			
			if (offerTileInfo.type == 12) {
				// Once the bonus is collected the tile stops responding to taps.
				if (offerTileInfo.hasCollectedInstantBonus)
					offerView.setOnClickListener(null);
				else
					offerView.setOnClickListener(new InstantBonusClickListener(this, offerTileInfo.token.entityId));
			} else if (expandingOffersFeedAdapterRef != null) {
				// The adapter reference may already be cleared by the time of the tap; the
				// listener checks it then.
				offerView.setOnClickListener(new ExpandingOfferClickListener(
						expandingOffersFeedAdapterRef,
						displayPosition, index, offerTileInfo, dispatcherRef));
			} else {
			offerView.setOnClickListener(new OfferTileClick(appScreenRef, offerTileInfo, 
						districtId, chainId, dispatcherRef));
			}
		} else {
			offerView.setOnClickListener(null);
		}
	}

	/**
	 * Indices other than 0 and 1 return null.
	 */
	private View tileViewForIndex(View convertView, int index) {
		View tile = null;
		switch(index) {
		case 0: 
			tile = convertView.findViewById(R.id.offer_cell_left);
			break;
		case 1:
			tile = convertView.findViewById(R.id.offer_cell_right);
			break;
		}
		return tile;
	}
	
	/**
	 * Attaches three logs: an impression on the image, a click on the whole cell and, for
	 * favoritable types, a fave action on the heart wrapper. It relies on populateOfferTileView
	 * having stored the ViewHolder in the tag, and the casts assume offer_image and
	 * favorite_wrapper are event-logging views.
	 */
	private void setUpLogging(UserEventRelativeLayout offerView, TileInfoV2 offerTileInfo, 
			int displayPosition, int dataPosition, View convertView) {
		ViewHolder viewHolder = (ViewHolder) offerView.getTag();
		int tileElement = this.getTileElement(offerTileInfo.type);
		// init with impression log
		SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
		logRecord.element = tileElement;  
		logRecord.verticalListDataPos = dataPosition;
		logRecord.offerId = offerTileInfo.token.entityId;
		logRecord.tileGroupType = offerTileInfo.tileGroupType;
		
		IUserEventView.OptionalSetupParams params = new IUserEventView.OptionalSetupParams();
		params.userEventCoordinator = listViewCoordinator;
		params.extraImpressionConstraintKeys = new ArrayList<String>();
		params.extraImpressionConstraintKeys.add("ImageConstraintKey");
		params.verticalListViewCell = convertView;
		params.verticalListDisplayPos = displayPosition;
		UserEventImageView offerImage = (UserEventImageView)viewHolder.getView(R.id.offer_image);
		offerImage.setupEventLog(logRecord, userEventLogger, params);

		// now init UserEventRelativeLayout with click log
		SKAPI.ClientLogRecord clickRecord = new SKAPI.ClientLogRecord();
		clickRecord.action = 4; 
		clickRecord.element = tileElement;
		clickRecord.verticalListDataPos = dataPosition;
		clickRecord.offerId = offerTileInfo.token.entityId;
		clickRecord.tileGroupType = offerTileInfo.tileGroupType;
		
		IUserEventView.OptionalSetupParams clickParams = new IUserEventView.OptionalSetupParams();
		clickParams.userEventCoordinator = listViewCoordinator;
		// Impressions are suppressed here so the cell logs clicks only and the impression stays
		// with the image view.
		clickParams.suppressImpressions = true;
		clickParams.verticalListViewCell = convertView;
		clickParams.verticalListDisplayPos = displayPosition;
		offerView.setupEventLog(clickRecord, userEventLogger, clickParams);
		
		// setup faved log
		if (offerTileInfo.type != 12 && 
				offerTileInfo.type != 18 &&
				offerTileInfo.type != 19) {
			UserEventRelativeLayout faveView = (UserEventRelativeLayout) viewHolder.getView(R.id.favorite_wrapper);
			boolean faved = false;
			// Saved state is resolved the same way as in populateOfferTileView, so the logged
			// action matches the heart the user sees.
			OfferProxy offerProxy = offersDataSource.getOfferProxyFromCache(offerTileInfo.token.cacheKey);
			if (offerProxy != null && offerProxy.hasUserState())
				faved = offerProxy.isSaved();
			else
				faved = offerTileInfo.isSaved;
			SKAPI.ClientLogRecord faveRecord = new SKAPI.ClientLogRecord();
			// The action and element codes follow the state at bind time: a saved offer logs 15
			// and 14, an unsaved one 16 and 13.
			faveRecord.action = faved ? 15 : 16;
			faveRecord.element = faved ? 14 : 13;
			faveRecord.verticalListDataPos = dataPosition;
			faveRecord.offerId = offerTileInfo.token.entityId;
			
			IUserEventView.OptionalSetupParams faveParams = new IUserEventView.OptionalSetupParams();
			faveParams.userEventCoordinator = listViewCoordinator;
			faveParams.verticalListViewCell = convertView;
			faveParams.verticalListDisplayPos = displayPosition;
			faveView.setupEventLog(faveRecord, userEventLogger, faveParams);
		}
	}
	
	/**
	 * Types 1 and 19 map to 57, type 12 to 94, and every other type keeps the default 12; for
	 * example, type 18 logs element 12.
	 */
	private int getTileElement(int tileType) {
		int tileElement = 12;
		switch (tileType) {
		case 1:
		case 19:
			tileElement = 57;
			break;
		case 12:
			tileElement = 94;
			break;
		}
		return tileElement;
	}
	
	/**
	 * Builds "original current", or the current price alone, and returns an empty string when
	 * there is no current price, even if an original price is set. Spans are added only when both
	 * prices are present; a lone current price stays unstyled.
	 */
	private Spannable getSpannablePriceString(TileInfoV2 offerTileInfo) {
		String priceString = "";
		int currentPriceLength = -1;
		int originalPriceLength = -1;
		if (offerTileInfo.currentPrice != null) {
			currentPriceLength = offerTileInfo.currentPrice.length();
			if (offerTileInfo.originalPrice != null) {
				originalPriceLength = offerTileInfo.originalPrice.length();
				priceString += offerTileInfo.originalPrice + " " + offerTileInfo.currentPrice;
			} else
				priceString += offerTileInfo.currentPrice;
		}	
		Spannable spPrice = new SpannableString(priceString);
		// An empty current price gives length 0, so no spans are added.
		if (currentPriceLength > 0) {
	        // The current price always ends the string, so the last match is used. This keeps the
	        // red span off the original price when it contains the current one, e.g. "$17" and "$7".
	        int currentPriceStart = priceString.lastIndexOf(offerTileInfo.currentPrice);
	        if (originalPriceLength > 0) {
	        	spPrice.setSpan(new ForegroundColorSpan(0xFFFF0000), 
	        			currentPriceStart, currentPriceStart + currentPriceLength, 
	        			Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		        // For "$5.00" and "$3.99" the text is "$5.00 $3.99": the red span covers 6 to 11,
		        // and the strikethrough and gray spans cover 0 to 5.
		        int originalPriceStart = priceString.indexOf(offerTileInfo.originalPrice);
				spPrice.setSpan(new StrikethroughSpan(), 
						originalPriceStart, originalPriceStart + originalPriceLength, 
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				spPrice.setSpan(new ForegroundColorSpan(0xFF888888), 
						originalPriceStart, originalPriceStart + originalPriceLength, 
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	        }
		}
		return spPrice;
	}

	public boolean invalidatesOnEvent(String eventType, HashMap<String, Object> userInfo, ArrayList<FeedAdapter.FeedRow> feedRows) {
		 boolean shouldRefresh = false;
		// After a scan a StoreFeedScreen reloads its whole feed and this returns false. Any other
		// screen has the matching tile replaced in place and gets true back, so the row is
		// redrawn.
		if (eventType.equals("ScanSucceeded") && userInfo != null) {
			AppScreen appScreen = appScreenRef.get();
			if (appScreen != null && appScreen instanceof StoreFeedScreen) {
				((StoreFeedScreen)appScreen).refreshFeed();
			} else {
				TileInfoV2 newTileInfo = (TileInfoV2)userInfo.get("scanTileInfo");
				if (feedRows.size() > 0 && newTileInfo != null) {
					// Only PRODUCTS rows are searched, and the search stops at the first tile
					// whose cache key matches.
					for (FeedAdapter.FeedRow feedRow : feedRows) {
						if (feedRow.feedRowType == FeedAdapter.FeedRowType.PRODUCTS) {
							// The first tile's token is dereferenced without a null check, while
							// the second tile and its token are checked first.
							if (feedRow.firstTile.token.cacheKey.equals(newTileInfo.token.cacheKey)) {
								// The old data position is carried over so logging for the
								// replaced tile still reports the same list position.
								newTileInfo.dataPos = feedRow.firstTile.dataPos;
								feedRow.firstTile = newTileInfo;
								shouldRefresh = true;
								break;
							} else if (feedRow.secondTile != null && feedRow.secondTile.token != null &&
									feedRow.secondTile.token.cacheKey.equals(newTileInfo.token.cacheKey)) {
								newTileInfo.dataPos = feedRow.secondTile.dataPos;
								feedRow.secondTile = newTileInfo;
								shouldRefresh = true;
								break;
							}
						}
					}
				}
			}
		} else if (eventType.equals("offerUpdatedEventTypeFaveSuccess")) {
			final AppScreen appScreen = appScreenRef.get();
			// A redraw is requested only while the screen is not showing; when it is visible this
			// returns false.
			if (appScreen != null && appScreen.isShowing() == false) {
				String cacheKey = (String)userInfo.get("cacheKey");
				for (FeedAdapter.FeedRow feedRow : feedRows){
					if (feedRow.feedRowType == FeedAdapter.FeedRowType.PRODUCTS) {
						if (feedRow.firstTile.token.cacheKey.equals(cacheKey)) {
							shouldRefresh = true;
							break;
						} else if (feedRow.secondTile != null && feedRow.secondTile.token != null &&
								feedRow.secondTile.token.cacheKey.equals(cacheKey)) {
							shouldRefresh = true;
							break;
						}
					}
				}
			}
		}
		
		return shouldRefresh;
	}

	/**
	 * Only type 1 maps the origin element to 57 here; every other type, 19 included, sends 12.
	 */
	public static void goToRelatedOffers(AppScreen appScreen, TileInfoV2 tileInfo, String districId, String chainId) {
		int element = tileInfo.type == 1 ? 57 : 12;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("offer_cache_key", tileInfo.token.cacheKey);
		params.put("offer_id", tileInfo.token.entityId);
		params.put("offer_cache_version", tileInfo.token.cacheVersion);
		params.put("district_id", districId);
		params.put("chain_id", chainId);
		// The origin screen is the enum that ScreenInfo gives for the current screen's class, sent
		// as its string form.
		params.put("origin_screen", ScreenInfo.getInstance().getScreenEnum(appScreen.pageIdentifier.screenClass).toString());
		params.put("origin_element", String.valueOf(element));
		params.put("origin_element_id", tileInfo.token.entityId);
		appScreen.goToScreen(RelatedOffersScreen.class, params);
	}
	
	private void handleHeartClick(TileInfoV2 offerTileInfo) {
		// The whole tile is passed on, so the controller gets the token and saved state as of this
		// bind.
		this.offerCardToastController.saveOfferTile(offerTileInfo);
	}
	
	private void handleInstantBonusClick(String offerId) {
		// Awarding needs the story id, so without a story proxy the user only sees a generic
		// alert.
		if (storyProxy == null)
			this.alertViewFactory.showCustomAlert(this.context.getResources().getString(R.string.common_alert_generic));
		else {
			// The loading indicator is shown before the award request is made.
			this.offerCardToastController.showInstantBonusLoading();
			this.offersDataSource.awardInstantBonus(offerId, storyProxy.storyId());
		}
	}
	
	/**
	 * Holds the configurator weakly and the tile strongly; once the configurator has been
	 * collected, taps do nothing.
	 */
	private static class ProductTileHeartClick implements View.OnClickListener {
		private WeakReference<OfferTileViewConfigurator> configuratorRef;
		private TileInfoV2 offerTileInfo;
		
		public ProductTileHeartClick(
				OfferTileViewConfigurator configurator,
				TileInfoV2 offerTileInfo) {
			this.configuratorRef = new WeakReference<OfferTileViewConfigurator>(configurator);
			this.offerTileInfo = offerTileInfo;
		}

		@Override
		public void onClick(View v) {
			OfferTileViewConfigurator configurator = this.configuratorRef.get();
			if (configurator != null)
				configurator.handleHeartClick(this.offerTileInfo);
		}
		
	}
	
	/**
	 * Like the heart listener, it keeps only the offer id and a weak configurator, so the tap is
	 * dropped if the configurator is gone.
	 */
	public static class InstantBonusClickListener implements View.OnClickListener {
		private WeakReference<OfferTileViewConfigurator> configuratorRef;
		private String offerId;
		
		public InstantBonusClickListener(
				OfferTileViewConfigurator configurator,
				String offerId) {
			this.configuratorRef = new WeakReference<OfferTileViewConfigurator>(configurator);
			this.offerId = offerId;
		}
		
		@Override
		public void onClick(View v) {
			OfferTileViewConfigurator configurator = this.configuratorRef.get();
			if (configurator != null) {
				configurator.handleInstantBonusClick(this.offerId);
			}
		}
		
	}
	
	/**
	 * row is the display position of the feed row and index is 0 for the left cell or 1 for the
	 * right, which is what the adapter's expand calls need to find the cell.
	 */
	public static class ExpandingOfferClickListener implements View.OnClickListener {
		private WeakReference<ExpandingOffersFeedAdapter> expandingAdapterRef;
		private int row;
		private int index;
		private TileInfoV2 tileInfo;
		private WeakReference<URLDispatcher> dispatcherRef;
		
		public ExpandingOfferClickListener(WeakReference<ExpandingOffersFeedAdapter> expandingAdapterRef,
				int row, int index, TileInfoV2 tileInfo, WeakReference<URLDispatcher> dispatcherRef) {
			this.expandingAdapterRef = expandingAdapterRef;
			this.dispatcherRef = dispatcherRef;
			this.tileInfo = tileInfo;
			this.row = row;
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			if (expandingAdapterRef != null && expandingAdapterRef.get() != null) {
				ExpandingOffersFeedAdapter expandingAdapter = expandingAdapterRef.get();
				// With a non-empty link and a live dispatcher, the cell may expand and the link is
				// then dispatched. With no link or no dispatcher, the cell is only expanded.
				if (tileInfo.skLink != null && tileInfo.skLink.length() > 0
						&& dispatcherRef.get() != null) {
					// conditionally expand and then dispatch URL
					expandingAdapter.conditionalExpandCell(v, row, index, tileInfo.token.cacheKey);
					dispatcherRef.get().dispatchURL(tileInfo.skLink);
				} else {
					// otherwise expand the cell
					expandingAdapter.expandCell(v, row, index);
				}
			}
		}
	}
	
	/**
	 * Captures districtId and chainId as they were at bind time, so later changes to the
	 * configurator's fields do not reach listeners already attached.
	 */
	private static class OfferTileClick implements View.OnClickListener {
		private WeakReference<AppScreen> appScreenRef;
		private TileInfoV2 tileInfo;
		private String districtId;
		private String chainId;
		private WeakReference<URLDispatcher> dispatcherRef;
		
		public OfferTileClick(WeakReference<AppScreen> appScreenRef, TileInfoV2 tileInfo, 
				String districtId, String chainId, WeakReference<URLDispatcher> dispatcherRef) {
			this.appScreenRef = appScreenRef;
			this.tileInfo = tileInfo;
			this.districtId = districtId;
			this.chainId = chainId;
			this.dispatcherRef = dispatcherRef;
		}

		@Override
		public void onClick(View v) {
			AppScreen appScreen = appScreenRef.get();
			if (appScreen != null) {
				// With a non-empty link and a live dispatcher, a screen that handles the new scan
				// flow is told about the tap before the link is dispatched. Otherwise the
				// related-offers screen opens.
				if (tileInfo.skLink != null && tileInfo.skLink.length() > 0
						&& dispatcherRef.get() != null) {
					if (appScreen instanceof INewScanFlowDelegate) 
						((INewScanFlowDelegate)appScreen).tileTapped(tileInfo);
					dispatcherRef.get().dispatchURL(tileInfo.skLink);
				} else
					OfferTileViewConfigurator.goToRelatedOffers(appScreen, tileInfo, districtId, chainId);
			}
		}
		
	}
}
