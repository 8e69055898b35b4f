/*
 * Builds and fills the deal tile rows of a feed list, reusing inflated rows through a ViewHolder
 * kept in each view's tag. getFeedRow sizes a new row by display type and attaches impression
 * logging to the deal image and click logging to the whole row. It fills the images, text, flag
 * and heart through setUpDealTileHelper, then installs a click listener that either dispatches the
 * tile's link or opens the deal details screen. Images missing from the cache are left empty;
 * urlsForFeedRow names the URLs to fetch and responseReceived places each fetched bitmap. The
 * display type is read on every bind but sizing happens only at inflation, so set it before rows
 * are built.
 */
package com.melmetro.app.tileViewConfigurators;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.deals.DealDetailsScreen;
import com.melmetro.app.deals.DealsDataSource;
import com.melmetro.app.feed.FeedAdapter;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.UserEventListViewCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.screens.ScreenInfo;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.SKColor;
import com.melmetro.app.widget.UserEventFrameLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class DealTileConfigurator extends TileConfigurator {

	/**
	 * Base tile size in dips, a 2:1 ratio, which the frame configurator scales to the screen.
	 */
	public static final int DEAL_TILE_1X_WIDTH = 320;
	public static final int DEAL_TILE_1X_HEIGHT = 160;
	/**
	 * Dip value, converted with dipsToPixels wherever it becomes real pixels.
	 */
	private static final int DEAL_TILE_PADDING = 15;
	/**
	 * Flag texts longer than this many characters get the long width. For example, an 18-character
	 * flag gets 150 dips, while a 17-character flag still gets 125.
	 */
	private static final int DEAL_TILE_FLAG_WIDTH_THRESHOLD = 17;
	private static final int DEAL_TILE_FLAG_SHORT_WIDTH = 125;
	private static final int DEAL_TILE_FLAG_LONG_WIDTH = 150;
	
	/**
	 * Normal shows the chain logo and the heart (when saving is enabled). NoChainLogo hides only
	 * the logo, and NoHeart hides only the heart. InsetNoChainLogoNoHeart hides both, pads the
	 * tile, gives it a white background and skips heart impression logging.
	 */
	public enum DealTileDisplayType {
		Normal,
		NoChainLogo,
		NoHeart,
		InsetNoChainLogoNoHeart,
	}
	
	/**
	 * Defaults to Normal in the constructor.
	 */
	private DealTileDisplayType displayType;
	private ImageManager imageManager;
	private FrameConfigurator frameConfigurator;
	/**
	 * Held weakly so rows and listeners do not keep the screen or dispatcher from being collected;
	 * callers check get() for null before use.
	 */
	private WeakReference<AppScreen> appScreenRef;
	private WeakReference<URLDispatcher> dispatcherRef;
	private ClientFlagsManager clientFlagsManager;
	private DealsDataSource dealsDataSource;
	
	public DealTileConfigurator(Context context, ImageManager imageManager, UserEventLogger userEventLogger, UserEventListViewCoordinator listViewCoordinator,
			AppScreen appScreen, URLDispatcher dispatcher, FrameConfigurator frameConfigurator, ClientFlagsManager clientFlagsManager, DealsDataSource dealsDataSource) {
		super(context, userEventLogger, listViewCoordinator);
		this.imageManager = imageManager;
		this.frameConfigurator = frameConfigurator;
		this.appScreenRef = new WeakReference<AppScreen>(appScreen);
		this.dispatcherRef = new WeakReference<URLDispatcher>(dispatcher);
		this.clientFlagsManager = clientFlagsManager;
		this.dealsDataSource = dealsDataSource;
		this.displayType = DealTileDisplayType.Normal;
	}

	/**
	 * Visibility rules and urlsForFeedRow pick up a new value at once, but padding and scaling
	 * apply only to rows inflated afterwards.
	 */
	public void setDisplayType(DealTileDisplayType displayType) {
		this.displayType = displayType;
	}

	@Override
	public View getFeedRow(FeedAdapter.FeedRow row, int position, int verticalListDataPos, int extraDataPos, View viewToReuse, ViewGroup parent) {		
		ViewHolder holder = null;
		View convertView = viewToReuse;
		// A fresh row is inflated and its child lookups are cached in a ViewHolder stored as the
		// tag. A recycled row reuses that tag below.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.deal_tile, parent, false);
			holder = new ViewHolder();
			holder.populate(convertView);
			convertView.setTag(holder);
			
			// add padding to the inset tile, no padding on the top so that there will be the
			// white space between this tile and the next one
			if (this.displayType == DealTileDisplayType.InsetNoChainLogoNoHeart) {
				this.frameConfigurator.fitToScreenWidth(convertView, 
						DEAL_TILE_1X_WIDTH, DEAL_TILE_1X_HEIGHT, DEAL_TILE_PADDING, 0, 
						DEAL_TILE_PADDING, DEAL_TILE_PADDING);
				// The same 15-dip margins passed to fitToScreenWidth are also applied as real view
				// padding, with top left at 0.
				convertView.setPadding(FrameConfigurator.dipsToPixels(DEAL_TILE_PADDING, context), 
						0, FrameConfigurator.dipsToPixels(DEAL_TILE_PADDING, context), 
						FrameConfigurator.dipsToPixels(DEAL_TILE_PADDING, context));
				// The white background is skipped if the screen has already been collected.
				if (this.appScreenRef.get() != null) {
					convertView.setBackgroundColor(this.appScreenRef.get().getResources().getColor(R.color.white));
				}
			} else {
				// Non-inset tiles are scaled from the 320x160 base with no padding.
				this.frameConfigurator.setLayoutParamsWithEqualDimensionScaling(convertView, DEAL_TILE_1X_WIDTH, DEAL_TILE_1X_HEIGHT);
			}
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		TileInfoV2 dealTile = row.firstTile;
		
		// required for user-event-logging
		UserEventImageView dealImage = (UserEventImageView)holder.getImageView(R.id.deal_image);
		SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
    	logRecord.element = 103;
    	logRecord.dealId = dealTile.dealId;
    	logRecord.verticalListDataPos = verticalListDataPos;
    	logRecord.tileGroupType = dealTile.tileGroupType;
		IUserEventView.OptionalSetupParams params = new IUserEventView.OptionalSetupParams();
		params.userEventCoordinator = listViewCoordinator;
		// The image's impression carries one extra constraint key in addition to the coordinator's
		// own rules.
		params.extraImpressionConstraintKeys = new ArrayList<String>();
		params.extraImpressionConstraintKeys.add("ImageConstraintKey");
		params.verticalListViewCell = convertView;
		params.verticalListDisplayPos = position;
		// This runs on every bind, including recycled rows, so the logged deal and positions
		// always match the tile now shown.
		dealImage.setupEventLog(logRecord, userEventLogger, params);
		
		// hook up the deal
		setUpDealTile(holder, dealTile, position);
		
		// required for user-event-logging
		SKAPI.ClientLogRecord clickEvent = new SKAPI.ClientLogRecord();
    	clickEvent.element = 103;
    	clickEvent.action = 4;
    	clickEvent.dealId = dealTile.dealId;
    	clickEvent.verticalListDataPos = verticalListDataPos;
    	clickEvent.tileGroupType = dealTile.tileGroupType;
    	IUserEventView.OptionalSetupParams optionalClickParams = new IUserEventView.OptionalSetupParams();
    	optionalClickParams.userEventCoordinator = listViewCoordinator;
    	// The row-level record is used for clicks only; impressions for this tile come from the
    	// deal image set up above.
    	optionalClickParams.suppressImpressions = true;
    	optionalClickParams.verticalListViewCell = convertView;
    	optionalClickParams.verticalListDisplayPos = position;
		((UserEventFrameLayout)convertView).setupEventLog(clickEvent, userEventLogger, optionalClickParams);
		
		// A new listener is attached on every bind, replacing the one from the row's previous
		// tile.
		convertView.setOnClickListener(new DealClickListener(appScreenRef, dispatcherRef, dealTile));
		
		return convertView;
	}
	
	/**
	 * Handles a tap on a deal row, using the same weak references as the configurator so a pending
	 * click does not keep the screen alive.
	 */
	public static class DealClickListener implements View.OnClickListener {

		private WeakReference<AppScreen> appScreenRef;
		private WeakReference<URLDispatcher> dispatcherRef;
		private TileInfoV2 dealTile;
		
		public DealClickListener(WeakReference<AppScreen> appScreenRef, WeakReference<URLDispatcher> dispatcherRef,
				TileInfoV2 dealTile) {
			this.appScreenRef = appScreenRef;
			this.dispatcherRef = dispatcherRef;
			this.dealTile = dealTile;
		}
		
		@Override
		public void onClick(View view) {
			// if this deal has an SK link, then follow it and don't do anything else
			boolean skLinkFollowed = false;
			// The link is followed only when it is non-empty and the dispatcher still exists;
			// otherwise control falls through to opening the details screen.
			if (dealTile.skLink!=null && dealTile.skLink.length()>0) {
				URLDispatcher dispatcher = this.dispatcherRef.get();
				if (dispatcher!=null) {
					skLinkFollowed = true;
					dispatcher.dispatchURL(dealTile.skLink);
				}
			}
			
			if (!skLinkFollowed) {
				AppScreen appScreen = this.appScreenRef.get();
				if (appScreen != null) {
					// The details screen state always has deal_id, location_id and main_image_url
					// keys, possibly with null values. main_text and sub_text are added only when
					// present.
					HashMap<String,String> state = new HashMap<String,String>();
					state.put("deal_id", dealTile.dealId);
					state.put("location_id", dealTile.locationId);
					state.put("main_image_url", dealTile.mainImageUrl);
					if (dealTile.title != null) {
						state.put("main_text", dealTile.title);
					}
					if (dealTile.subtitle != null) {
						state.put("sub_text", dealTile.subtitle);
					}
					// origin_screen holds the current screen class's enum value from ScreenInfo,
					// written as a decimal string.
					state.put("origin_screen", Integer.toString(ScreenInfo.getInstance().getScreenEnum(this.appScreenRef.get().getClass())));
					appScreen.goToScreen(DealDetailsScreen.class, state);
				}
			}
		}

	}
	
	@Override
	public HashMap<ViewId, String> urlsForFeedRow(FeedAdapter.FeedRow row) {
		// The deal image URL is always requested, keyed by its view id.
		HashMap<ViewId, String> result = new HashMap<ViewId, String>();
		result.put(new ViewId(R.id.deal_image), row.firstTile.mainImageUrl);
		// A chain logo URL is requested only in Normal and NoHeart modes, matching the visibility
		// rules in setUpDealTileHelper.
		if (this.displayType == DealTileDisplayType.Normal || this.displayType == DealTileDisplayType.NoHeart) {
			result.put(new ViewId(R.id.chain_logo_image), row.firstTile.chainImageUrl);
		}
		return result;
	}
	
	@Override
	public void responseReceived(FeedAdapter.FeedRow row, ViewId elemId, View convertView, String url, Bitmap imageBitmap) {
		ImageView iv = (ImageView)convertView.findViewById(elemId.intValue());
		iv.setImageBitmap(imageBitmap);
		// The chain logo is made visible here because setUpDealTileHelper hides it when its bitmap
		// was not cached at bind time.
		if (elemId.intValue() == R.id.chain_logo_image) {
			iv.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Entry point for a view outside the feed. It builds a new ViewHolder on each call and passes
	 * a null chain URL, so the logo is always hidden. It also adds no heart impression logging and
	 * no click listener.
	 */
	public void setUpDealTile(View parent, SKAPI.Deal deal) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.populate(parent);
		setUpDealTileHelper(viewHolder, deal.dealId, deal.mainImageUrl, null, deal.title, deal.subtitle,
				deal.flagText, deal.flagTextColor, deal.flagBackgroundColor, deal.isSaved);
	}
	
	/**
	 * Feed variant; the inset type never shows the heart, so its heart impression logging is
	 * skipped.
	 */
	private void setUpDealTile(ViewHolder viewHolder, TileInfoV2 dealTile, int verticalPosition) {		
		setUpDealTileHelper(viewHolder, dealTile.dealId, dealTile.mainImageUrl, dealTile.chainImageUrl, dealTile.title, dealTile.subtitle,
				dealTile.flagText, dealTile.flagTextColor, dealTile.flagBackgroundColor, dealTile.isSaved);
		if (this.displayType != DealTileDisplayType.InsetNoChainLogoNoHeart) {
			setupHeartImpressionLogging(viewHolder, dealTile.dealId, dealTile.isSaved, verticalPosition);
		}
	}

	private void setUpDealTileHelper(ViewHolder viewHolder, String dealId, String dealImageUrl,String chainImageUrl, 
			String title, String subtitle, String flagText, String flagTextColor, String flagBackgroundColor, boolean initialSaveState) {

		UserEventImageView dealImage = (UserEventImageView)viewHolder.getImageView(R.id.deal_image);
		// Clearing first stops a recycled row from showing the previous deal's image while the new
		// one is fetched.
		dealImage.setImageDrawable(null);
		Bitmap bitmap = imageManager.findBitmapInCache(dealImageUrl);
		if (bitmap != null) {
			dealImage.setImageBitmap(bitmap);
		}

		ImageView chainLogo = viewHolder.getImageView(R.id.chain_logo_image);
		// The logo shows only when a URL exists, the mode is Normal or NoHeart, and the bitmap is
		// already cached. Otherwise it stays GONE until responseReceived.
		if (chainImageUrl != null && (this.displayType == DealTileDisplayType.Normal || this.displayType == DealTileDisplayType.NoHeart)) {
			// Cleared for the same recycling reason as the deal image.
			chainLogo.setImageDrawable(null);
			bitmap = imageManager.findBitmapInCache(chainImageUrl);

			if (bitmap != null) {
				chainLogo.setImageBitmap(bitmap);
				chainLogo.setVisibility(View.VISIBLE);
			} else {
				chainLogo.setVisibility(View.GONE);
			}
		} else {
			chainLogo.setVisibility(View.GONE);
		}

		TextView titleTextView = viewHolder.getTextView(R.id.deal_title);
		titleTextView.setText(title);

		TextView subtitleTextView = viewHolder.getTextView(R.id.deal_subtitle);
		subtitleTextView.setText(subtitle);

		// adjust margins on both title and subtitle text views
		handleTitleMargins(titleTextView, subtitleTextView, flagText!=null);

		TextView dealTypeTextView = viewHolder.getTextView(R.id.deal_flag);
		handleDealTypeFlag(flagText, flagTextColor, flagBackgroundColor, dealTypeTextView);
		
		// The heart is shown only when saving is enabled and the type is Normal or NoChainLogo.
		if (this.clientFlagsManager.clientFlags.clientAppUiFlags.savingDealsEnabled && 
				this.displayType != DealTileDisplayType.InsetNoChainLogoNoHeart &&
				this.displayType != DealTileDisplayType.NoHeart) {
			
			View heart = viewHolder.getView(R.id.heart);
			View heartClick = viewHolder.getView(R.id.heart_click);

			heart.setVisibility(View.VISIBLE);
			heartClick.setVisibility(View.VISIBLE);
			// The data source's save state wins, with the tile's initial state as fallback, so a
			// heart toggled earlier keeps its state when the row is rebound.
			setupHeartState(heart, this.dealsDataSource.getSaveStateForItem(dealId, initialSaveState));

			// The listener holds the configurator weakly and captures this deal's id and initial
			// state.
			heartClick.setOnClickListener(new HeartClickListener(this, dealId, initialSaveState));
		}
	}
	
	/**
	 * On tap it reads the current save state, toggles it in the data source and logs an event. The
	 * event's codes are chosen from the state before the toggle.
	 */
	private static class HeartClickListener implements View.OnClickListener {

		private WeakReference<DealTileConfigurator> dealTileConfiguratorRef;
		private String dealId;
		private boolean initialSaveState;
		
		public HeartClickListener(DealTileConfigurator dealTileConfigurator, String dealId, boolean initialSaveState) {
			this.dealTileConfiguratorRef = new WeakReference<DealTileConfigurator>(dealTileConfigurator);
			this.dealId = dealId;
			this.initialSaveState = initialSaveState;
		}
		@Override
		public void onClick(View v) {
			DealTileConfigurator dealTileConfigurator = this.dealTileConfiguratorRef.get();
			if (dealTileConfigurator != null) {
				
				boolean isSaved = dealTileConfigurator.dealsDataSource.getSaveStateForItem(dealId, initialSaveState);
				
				if (isSaved) {
					dealTileConfigurator.dealsDataSource.toggleItemSaveState(dealId, initialSaveState);
				} else {
					dealTileConfigurator.dealsDataSource.toggleItemSaveState(dealId, initialSaveState);
				}
				
				SKAPI.ClientLogRecord clickEvent = new SKAPI.ClientLogRecord();
				// A saved deal (about to be unsaved) logs 14/40, and an unsaved deal logs 13/39.
				clickEvent.element = isSaved ? 14 : 13;
				clickEvent.action = isSaved ? 40 : 39;
				clickEvent.dealId = this.dealId;
				dealTileConfigurator.userEventLogger.detectedEvent(clickEvent);
			}
		}
		
	}

	/**
	 * Attaches the same codes the click listener would log, from the current save state, to the
	 * heart view so it is logged within its list cell.
	 */
	private void setupHeartImpressionLogging(ViewHolder viewHolder, String dealId, boolean initialSaveState, int verticalPosition) {
		if (this.clientFlagsManager.clientFlags.clientAppUiFlags.savingDealsEnabled) {
			UserEventImageView heart = (UserEventImageView)viewHolder.getView(R.id.heart);
			SKAPI.ClientLogRecord clickEvent = new SKAPI.ClientLogRecord();
			boolean isSaved = this.dealsDataSource.getSaveStateForItem(dealId, initialSaveState);
			clickEvent.element = isSaved ? 14 : 13;
			clickEvent.action = isSaved ? 40 : 39;
			clickEvent.dealId = dealId;
			IUserEventView.OptionalSetupParams params = new IUserEventView.OptionalSetupParams();
			params.userEventCoordinator = listViewCoordinator;
			// The ViewHolder's root view serves as the list cell for the coordinator.
			params.verticalListViewCell = viewHolder.getView();
			params.verticalListDisplayPos = verticalPosition;
			
			heart.setupEventLog(clickEvent, userEventLogger, params);
		}
	}
	
	/**
	 * Selects the filled icon for saved deals and the outline icon otherwise, set as the
	 * background rather than the image.
	 */
	public void setupHeartState(View heart, boolean isSaved) {
		if (isSaved) {
			heart.setBackgroundResource(R.drawable.heart_icon_white_filled);
		} else {
			heart.setBackgroundResource(R.drawable.heart_icon_white_outline);
		}
	}
	
	private void handleDealTypeFlag(String flagText, String flagTextColor, String flagBackgroundColor, TextView dealTypeTextView) {
		if (flagText == null) {
			dealTypeTextView.setVisibility(View.GONE);
		} else {
			// The flag's width depends only on text length, not measured text; the layout params
			// object is changed in place.
			ViewGroup.LayoutParams params = dealTypeTextView.getLayoutParams();
			if (flagText.length() > DEAL_TILE_FLAG_WIDTH_THRESHOLD) {
				params.width = FrameConfigurator.dipsToPixels(DEAL_TILE_FLAG_LONG_WIDTH, context);
			} else {
				params.width = FrameConfigurator.dipsToPixels(DEAL_TILE_FLAG_SHORT_WIDTH, context);
			}
			
			dealTypeTextView.setVisibility(View.VISIBLE);
			dealTypeTextView.setText(flagText);
			// Both colors are string values converted through SKColor.
			dealTypeTextView.setTextColor(SKColor.toColorInt(flagTextColor));
			dealTypeTextView.setBackgroundColor(SKColor.toColorInt(flagBackgroundColor));
		}
		
		
	}
	
	/**
	 * Sets only bottom margins. With a flag, they are 55 dips for the title and 35 for the
	 * subtitle, leaving room for the flag. Without one, both drop by 20 dips, to 35 and 15.
	 */
	private void handleTitleMargins(TextView titleTextView, TextView subtitleTextView, boolean dealTypeTextViewIsVisible) {
		ViewGroup.MarginLayoutParams titleParams = (ViewGroup.MarginLayoutParams)titleTextView.getLayoutParams(); 
		ViewGroup.MarginLayoutParams subtitleParams = (ViewGroup.MarginLayoutParams)subtitleTextView.getLayoutParams();
		
		if (dealTypeTextViewIsVisible) {
			titleParams.setMargins(0, 0, 0, FrameConfigurator.dipsToPixels(55, context));
			subtitleParams.setMargins(0, 0, 0, FrameConfigurator.dipsToPixels(35, context));
		} else {
			titleParams.setMargins(0, 0, 0, FrameConfigurator.dipsToPixels(35, context));
			subtitleParams.setMargins(0, 0, 0, FrameConfigurator.dipsToPixels(15, context));
		}
		
		// Reassigning the params makes the view take up the changed margins.
		titleTextView.setLayoutParams(titleParams);
	}
	
}
