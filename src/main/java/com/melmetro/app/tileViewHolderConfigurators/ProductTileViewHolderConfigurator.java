/*
 * Binds one product tile in a recycled list row and wires its clicks and event logging. It picks
 * the icon to show from a feature flag and the list-add state. It then sets the price text margins
 * so they leave room for a chain logo. Row clicks go to ProductClick, which either follows the
 * tile's own link or builds a product details page URL. setupLogging attaches a fresh log record
 * and fresh options to each logged view. urlsForViewHolder supplies the image URLs for the two
 * images that onBindViewHolder clears.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.activities.DetailsActivity;
import com.melmetro.app.activities.PageIdentifierV2;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.products.ProductDetailsScreen;
import com.melmetro.app.products.ProductsDataSource;
import com.melmetro.app.shoppinglists.ListAddController;
import com.melmetro.app.shoppinglists.ShoppingListDataSource;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.ProductUtils;
import com.melmetro.app.util.TileUtils;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class ProductTileViewHolderConfigurator extends ViewHolderConfigurator {

	private ProductsDataSource productsDataSource;
	private DeepLinkRouter urlDispatcher;
	private ClientFlagsManager clientFlagsManager;
	private ShoppingListDataSource shoppingListDataSource;
	private ListAddController listAddController;

	public ProductTileViewHolderConfigurator(ProductsDataSource productsDataSource, DeepLinkRouter urlDispatcher, ClientFlagsManager clientFlagsManager, ShoppingListDataSource shoppingListDataSource, ListAddController listAddController) {
		this.productsDataSource = productsDataSource;
		this.urlDispatcher = urlDispatcher;
		this.clientFlagsManager = clientFlagsManager;
		this.shoppingListDataSource = shoppingListDataSource;
		this.listAddController = listAddController;
		// Logo resizing is turned on with the same cap that onBindViewHolder reserves beside the
		// price, so a logo fits in that space.
		this.allowChainLogoResize = true;
		this.chainLogoMaxWidth = CHAIN_LOGO_MAX_WIDTH;
	}

	/**
	 * Row click listener that holds the ListAddController only through a WeakReference, so a
	 * listener kept by a view does not keep the controller reachable.
	 */
	private static class ProductClick implements View.OnClickListener {
		private DeepLinkRouter urlDispatcher;
		private Integer originScreen;
		private TileInfoV2 tileInfo;
		private WeakReference<ListAddController> listAddControllerWeakReference;

		public ProductClick(DeepLinkRouter urlDispatcher, TileInfoV2 tileInfo, Integer originScreen, WeakReference<ListAddController> listAddControllerWeakReference) {
			this.urlDispatcher = urlDispatcher;
			this. tileInfo = tileInfo;
			this.originScreen = originScreen;
			this.listAddControllerWeakReference = listAddControllerWeakReference;
		}

		@Override
		public void onClick(View src) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("origin_screen", originScreen.toString());
			params.put("origin_element", String.valueOf(TileUtils.getTileElement(tileInfo.type.intValue())));
			// The added-state flag is sent only while the controller is still reachable; otherwise
			// it is left out.
			if(listAddControllerWeakReference.get() != null) {
				params.put("PRODUCT_DETAILS_PRODUCT_ADDED", Boolean.toString(listAddControllerWeakReference.get().hasBeenAdded(tileInfo.productId, null)));
			}
			// A tile with its own link takes that route only, with the origin parameters, and
			// skips the details page.
			if(tileInfo.skLink != null) {
				urlDispatcher.dispatch(tileInfo.skLink, params);
				return;
			}
			// The copy keeps the origin parameters and adds offer fields; this path needs a
			// non-null token.
			HashMap<String, String> detailsParams = new HashMap<String, String>(params);
			detailsParams.put("offer_cache_key", tileInfo.token.cacheKey);
			detailsParams.put("offer_cache_version", tileInfo.token.cacheVersion);
			detailsParams.put("offer_id", tileInfo.token.entityId);
			// For type 27 the product id comes from tileInfo.productId; for every other type the
			// token's entityId serves as both the offer and the product id.
			detailsParams.put("product_id", tileInfo.type.intValue() == 27 ? tileInfo.productId :
				tileInfo.token.entityId);
			if(listAddControllerWeakReference.get() != null) {
				detailsParams.put("PRODUCT_DETAILS_PRODUCT_ADDED", Boolean.toString(listAddControllerWeakReference.get().hasBeenAdded(tileInfo.productId, null)));
			}
			PageIdentifierV2 pageIdentifier = new PageIdentifierV2(DetailsActivity.class,
					ProductDetailsScreen.class, detailsParams);
			urlDispatcher.handleUrl(pageIdentifier.skUrl());
		}
	}

	private static final int CHAIN_LOGO_MAX_WIDTH = 55;
	private static final int PRICE_TEXT_MARGIN = 15;
	private static final int GAP_BETWEEN_LOGO_AND_PRICE = 8;

	@Override
	public int getLayout() {
		return R.layout.product_tile;
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder viewHolder, TileInfoV2 tileInfo) {
		// The tile's own isSaved value is passed along with the product id; the result drives the
		// heart icon and the heart's log record.
		boolean isSaved = productsDataSource.getSaveStateForItem(tileInfo.productId, tileInfo.isSaved);
		ImageView faveIcon = viewHolder.getImageView(R.id.fave_icon);
		// Each branch sets the image again because a recycled holder may still show the icon from
		// an earlier tile.
		if(FeatureFlagHelper.isProductBasedListEntryEnabled(clientFlagsManager)) {
			// Not yet added: a plus icon whose click adds the product. Already added: a check icon
			// that can no longer be clicked.
			if (!listAddController.hasBeenAdded(tileInfo.productId, null)) {
				faveIcon.setImageResource(R.drawable.plus);
				faveIcon.setOnClickListener(new CommonClickUtils.ProductTileSaveClickListener(productsDataSource, tileInfo, listAddController, clientFlagsManager));
			} else {
                faveIcon.setImageResource(R.drawable.green_temporary_check);
                faveIcon.setClickable(false);
            }
		} else {
			faveIcon.setImageResource(isSaved ? R.drawable.tile_heart_blue : R.drawable.tile_heart_white);
			faveIcon.setOnClickListener(new CommonClickUtils.ProductTileSaveClickListener(productsDataSource, tileInfo, listAddController, clientFlagsManager));
		}

		TextView priceText = viewHolder.getTextView(R.id.price_text);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)priceText.getLayoutParams();
		int priceMargin = FrameConfigurator.pixelDimension(PRICE_TEXT_MARGIN, priceText);
		// With a chain logo, the left margin is the sum of the converted 15, 55 and 8 values. In
		// units, that is 78 on the left and 15 on the right. Without a logo it is 15 on each side.
		if(tileInfo.chainImageUrl != null) {
			int chainLogoMaxWidthPixels = FrameConfigurator.pixelDimension(CHAIN_LOGO_MAX_WIDTH, priceText);
			int logoPriceGapPixels = FrameConfigurator.pixelDimension(GAP_BETWEEN_LOGO_AND_PRICE, priceText);
			layoutParams.setMargins(priceMargin + chainLogoMaxWidthPixels + logoPriceGapPixels, 0, priceMargin, 0);
		} else {
			layoutParams.setMargins(priceMargin, 0, priceMargin, 0);
		}
		priceText.setLayoutParams(layoutParams);
		priceText.setText(ProductUtils.buildTilePriceSpannable(tileInfo));

		View row = viewHolder.itemView;
		// The screen enum is read from eventLogger at bind time, so it is the logger's current
		// screen.
		row.setOnClickListener(new ProductClick(this.urlDispatcher, tileInfo, this.eventLogger.screenEnum, new WeakReference<ListAddController>(listAddController)));
		viewHolder.getUserEventImageView(R.id.chain_logo).setOnClickListener(new
			CommonClickUtils.ChainLogoClick(urlDispatcher, tileInfo));

		// Clears images left from a previous bind. New images arrive for the ids listed in
		// urlsForViewHolder.
		viewHolder.getImageView(R.id.product_image).setImageDrawable(null);
		viewHolder.getImageView(R.id.chain_logo).setImageDrawable(null);

		setupLogging(viewHolder, tileInfo, isSaved);
	}

	/**
	 * Builds a new record on each call, so callers can change action or element without affecting
	 * other views' records.
	 */
	private SKAPI.ClientLogRecord getStandardProductTileRecord(RecyclerViewHolder viewHolder, TileInfoV2 tileInfo) {
		SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
		logRecord.action = 4;
		logRecord.element = TileUtils.getTileElement(tileInfo.type);
		logRecord.verticalListDataPos = tileInfo.dataPos;
		logRecord.tileGroupType = tileInfo.tileGroupType;
		// Type 27 tiles log a product id, and all other types log the token's offer id. This
		// mirrors the id choice in ProductClick.
		if (tileInfo.type.intValue() != 27) {
			logRecord.offerId = tileInfo.token.entityId;
		} else {
			logRecord.productId = tileInfo.productId;
		}
		// The deal id is logged only when the flag is on and the tile has one.
		if (FeatureFlagHelper.isDealsWithProductsEnabled(clientFlagsManager) && tileInfo.dealId != null) {
			logRecord.dealId = tileInfo.dealId;
		}
		return logRecord;
	}

	private IUserEventView.OptionalSetupParams getStandardOptionalParams(RecyclerViewHolder viewHolder) {
		IUserEventView.OptionalSetupParams optionalParams = new IUserEventView.OptionalSetupParams();
		setOptionalSetupParamsCoordinators(optionalParams);
		optionalParams.cellView = viewHolder.itemView;
		optionalParams.displayPos = viewHolder.getLayoutPosition();
		return optionalParams;
	}

	private void setupLogging(RecyclerViewHolder viewHolder, TileInfoV2 tileInfo, boolean isSaved) {
		IUserEventView.OptionalSetupParams optionalParams;

		// The product image's log carries the tracking URL and viewability details. No other
		// logged view here receives them.
		UserEventImageView productImage = (UserEventImageView)viewHolder.getView(R.id.product_image);
		optionalParams = getStandardOptionalParams(viewHolder);
		optionalParams.trackingUrl = tileInfo.trackingUrl;
		optionalParams.viewabilityTrackingDetails = tileInfo.viewabilityTrackingDetails;
		productImage.setupEventLog(getStandardProductTileRecord(viewHolder, tileInfo), eventLogger, optionalParams);

		SKAPI.ClientLogRecord logRecord = getStandardProductTileRecord(viewHolder, tileInfo);
		logRecord.action = 4;
		optionalParams = getStandardOptionalParams(viewHolder);
		// The whole-tile record suppresses impressions; the other three setups leave that option
		// unset.
		optionalParams.suppressImpressions = true;
		UserEventRelativeLayout productTile = (UserEventRelativeLayout)viewHolder.itemView;
		productTile.setupEventLog(logRecord, eventLogger, optionalParams);

		logRecord = getStandardProductTileRecord(viewHolder, tileInfo);
		// Saved state chooses the pair. Saved gives action 15 with element 14, and unsaved gives
		// action 16 with element 13. This holds even when the icon is the plus or check icon.
		logRecord.action = isSaved ? 15 : 16;
		logRecord.element = isSaved ? 14 : 13;
		UserEventImageView heartImage = viewHolder.getUserEventImageView(R.id.fave_icon);
		heartImage.setupEventLog(logRecord, eventLogger, getStandardOptionalParams(viewHolder));

		// The logo is logged only when the tile has a chain image. In that case the record carries
		// element 188 and the chain id.
		if (tileInfo.chainImageUrl != null) {
			logRecord = getStandardProductTileRecord(viewHolder, tileInfo);
			logRecord.element = 188;
			logRecord.action = 4;
			logRecord.chainId = tileInfo.chainId;
			UserEventImageView chainLogo = viewHolder.getUserEventImageView(R.id.chain_logo);
			chainLogo.setupEventLog(logRecord, eventLogger, getStandardOptionalParams(viewHolder));
		}
	}

	@Override
	public HashMap<ViewId, String> urlsForViewHolder(RecyclerViewHolder viewHolder, TileInfoV2 tileInfo) {
		HashMap<ViewId, String> idToUrlMap = null;
		// A null tile gives a null map rather than an empty one. A missing chain image URL is
		// still put in the map as a null value.
		if (tileInfo == null) {
			return  null;
		} else {
			idToUrlMap = new HashMap<ViewId, String>();
			idToUrlMap.put(new ViewId(R.id.product_image), tileInfo.mainImageUrl);
			idToUrlMap.put(new ViewId(R.id.chain_logo), tileInfo.chainImageUrl);
		}

		return idToUrlMap;
	}
}
