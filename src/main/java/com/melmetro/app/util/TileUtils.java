/*
 * Converts between feed tiles (TileInfoV2), product scan info, store and location responses and
 * shopping list entries, and adds small view helpers for images, flags and backgrounds. Scan data
 * moves both ways: copyScanInfoToTile and tileFromScanInfo build tiles from ProductScanInfo, and
 * scanInfoFromTile rebuilds scan info from a tile. removeExpiredScanTiles drops expired type-23
 * tiles and refreshes the rest from the app's scan data source. A small LRU cache, guarded by the
 * class lock, passes extended tiles between callers under numeric string keys that are removed
 * when read. Other helpers group product tiles under header tiles, count visible tiles, parse
 * kick-rate text, sort tiles, and register a Gson adapter that rewrites one JSON field before scan
 * info is bound.
 */
package com.melmetro.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.activities.DetailsActivity;
import com.melmetro.app.activities.ScreenLink;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.application.AppConfig;
import com.melmetro.app.drawables.RoundedImageDrawable;
import com.melmetro.app.feed.ClientExtendedTileInfoV2;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.skapi.ChainInfo;
import com.melmetro.app.fetchers.api.skapi.EntityToken;
import com.melmetro.app.fetchers.api.skapi.GetCPGCategoryFeedResponse;
import com.melmetro.app.fetchers.api.skapi.GetStoreDetailsResponse;
import com.melmetro.app.fetchers.api.skapi.LocationInformation;
import com.melmetro.app.fetchers.api.skapi.ProductScanInfo;
import com.melmetro.app.fetchers.api.skapi.ShoppingListEntry;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.ScreenLogger;
import com.melmetro.app.products.ProductsDataSource;
import com.melmetro.app.products.ScanDataSource;
import com.melmetro.app.products.ScanUnavailabilityMap;
import com.melmetro.app.tileViewHolderConfigurators.ShoppingListProductTileViewHolderConfigurator;
import com.melmetro.app.store.CarouselPromoController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import analytics.EventData;
import com.melmetro.app.cpg.CPGCategoryScreen;
import gradient.GradientBackgroundDrawable;
import network.ApiResponse2;
import app.dialog.WidgetDataManager;
import app.util.TypeMapper;

/**
 * Helpers for building, converting and caching feed tiles.
 */
public class TileUtils {
	
	/**
	 * setSubtiles stores a tile's subtile list in its client data map under this key, and
	 * getSubtiles reads it back from there.
	 */
	public static final String SUBTILES_KEY = "PARAM_CLIENT_DATA_SUBTILES";

	/**
	 * fitImageWidth uses this as a width in dp when it is given no max width, and converts it to
	 * pixels with the display density.
	 */
	public final static int CHAIN_LOGO_MAX_WIDTH = 55/*DP*/;

	/**
	 * Capacity of extendedTileCache. LruCache's default sizeOf counts entries, so the ninth unread
	 * tile evicts the least recently used one.
	 */
	public static final int MAX_CACHE_SIZE = 8;

	/**
	 * generateUniqueId adds this counter to the clock, so two ids made in the same millisecond
	 * still differ.
	 */
	public static AtomicInteger idSequence = new AtomicInteger(0);

	// Accessed only from the synchronized cache methods below.
	public static LruCache<String, ClientExtendedTileInfoV2> extendedTileCache = 
			new LruCache<String, ClientExtendedTileInfoV2>(MAX_CACHE_SIZE);
	/**
	 * cacheExtendedTile hands out this key and then increments it. Keys run "1", "2", "3" and so
	 * on, and no key is handed out twice.
	 */
	public static int nextCacheId = 1;    

	/**
	 * Video-like types, and type 53 with featured content type 3, compare only the video id. Other
	 * tiles are decided by the first non-null of productId, storyCardId, instantBonusId and
	 * dealId. Only when all four are null do types 23 and 1035 fall back to productFamilyId, and
	 * anything else returns false.
	 */
	public static boolean matchesItemId(TileInfoV2 tile, String id) {
		// For video tiles the id is a video id.
		if (tile.type == 45 ||
				tile.type == 52 ||
				tile.type == 75 ||
				tile.type == 78 ||
				tile.type == 83 ||
				tile.type == 86 ||
				(tile.type == 53 && tile.featuredContentType == 3)) {
			// These types return here even when videoId does not match, so their other id fields
			// are never consulted.
			return tile.videoId.equals(id);
		}

		if (tile.productId != null) {
			return tile.productId.equals(id);
		} else if (tile.storyCardId != null) {
			return tile.storyCardId.equals(id);
		} else if (tile.instantBonusId != null) {
			return tile.instantBonusId.equals(id);
		} else if (tile.dealId != null) {
			return tile.dealId.equals(id);
		} else if (tile.type == 23) {
			// This is reached only when productId, storyCardId, instantBonusId and dealId are all
			// null. A null productFamilyId then falls through to return false.
			if (tile.productFamilyId!=null) {
				return tile.productFamilyId.equals(id);
			}
		} else if (tile.type == 1035) {
			if (tile.productFamilyId!=null) {
				return id.equals(tile.productFamilyId);

			}
		}
		return false;
	}

	/**
	 * Source 3 is left untouched. For every other source, expired scan tiles are removed and the
	 * remaining type-23 tiles are refreshed in place.
	 */
	public static void pruneExpiredForSource(int source, List<TileInfoV2> tiles) {
		if (source != 3) {
			removeExpiredScanTiles(tiles);
		}
	}

	/**
	 * Sets either the per-dollar rate or the flat receipt kick count on the event, never both. A
	 * completed receipt scan logs 0 for whichever one applies. Nothing is logged when either
	 * argument is null.
	 */
	public static void logReceiptKicks(TileInfoV2 tileInfo, EventData eventData) {
		if (tileInfo==null || eventData==null) {
			return;
		}
		if (isReceiptAmountTextOnly(tileInfo)) {
			// only a kick rate text is known, so log kicks per dollar
			if (TypeUtils.isTrue(tileInfo.receiptScanCompleted)) {
				eventData.setNumReceiptScanKicksPerDollar(0);
			} else {
				// parseKickRate returns -1 for text it cannot read, so only a positive rate is
				// logged. For example, "4 kicks/$2" gives round(4 / 2) = 2.
				int receiptScanKicksPerDollar = parseKickRate(tileInfo.receiptKickAmountText);
				if (receiptScanKicksPerDollar > 0) {
					eventData.setNumReceiptScanKicksPerDollar(receiptScanKicksPerDollar);
				}
			}
		} else {
			if (tileInfo.receiptScanKicks != null) {
				// The kick count is narrowed to int. When the receipt scan is already completed, 0
				// is logged instead of the count.
				int receiptScanKicks = TypeUtils.isTrue(tileInfo.receiptScanCompleted) ? 0 : (int) tileInfo.receiptScanKicks;
				eventData.setNumReceiptScanKicks(receiptScanKicks); 
			}
		}
	}

	/*
	 * Removes scan tiles that are past their expiration date
	 * from a list prior to being shown to the user.
	 */
	public static void removeExpiredScanTiles(List<TileInfoV2> tiles) {
		// A null list is a no-op. A non-null list must be modifiable, because expired tiles are
		// removed from it in place.
		if (tiles == null) {
			return;
		}
		// Elements are removed through the iterator, because that is the only way to drop them
		// mid-loop without a ConcurrentModificationException.
		Iterator<TileInfoV2> it = tiles.iterator();
		while(it.hasNext()) {
			TileInfoV2 tile = it.next();
			// Only type-23 tiles expire, and only when they carry an expiry. A null expiry keeps
			// the tile. The expiry is compared with the current wall-clock time in milliseconds.
			if (tile.type == 23
					&& tile.expirationTimestampMs != null
					&& tile.expirationTimestampMs < System.currentTimeMillis()) {
				it.remove();
				// Skips the refresh step for a tile that has just been removed.
				continue;
			}
			// Refresh product family tiles from the scan data source where possible.
			if (tile.type == 23) {
				refreshFromScanInfo(tile);
			}
		}
	}

	/**
	 * Logs an element-detected event for the product family at the given chain and location. It
	 * then records the family as unavailable at that location in the shared ScanUnavailabilityMap.
	 */
	public static void logAndMarkUnavailable(Context context,
			UserAccount userAccount, NotificationCenter notificationCenter,
			ScreenLogger logger, String productFamilyId, String chainId,
			String asOffLocationId) {
		EventData eventData = new EventData(244, 4);
		eventData.setProductFamilyId(productFamilyId);
		eventData.setChainId(chainId);
		eventData.setLocationId(asOffLocationId);
		// The event is logged before the map is updated, so it is recorded even if marking the
		// item unavailable fails.
		logger.onElementDetected(eventData);

		// Mark the item as unavailable in scanUnavailabilityMap.
		ScanUnavailabilityMap scanUnavailabilityMap =
				ScanUnavailabilityMap.getInstance(context, userAccount, notificationCenter);
		scanUnavailabilityMap.markUnavailable(productFamilyId, asOffLocationId);
	}

	/**
	 * Synchronized together with takeCachedTile, so reading and incrementing nextCacheId and the
	 * put happen as one step. If eight more tiles are cached before a key is taken, that key can
	 * come back empty because its entry was evicted.
	 */
	public synchronized static String cacheExtendedTile(ClientExtendedTileInfoV2 extendedTileInfoV2) {
		String cacheID = Integer.toString(nextCacheId++);
		extendedTileCache.put(cacheID, extendedTileInfoV2);
		return cacheID;
	}
	
	/**
	 * Replaces the view's background with a gradient of the given height, using the drawable's
	 * shared start and end colours.
	 */
	public static void setGradientBackground(View view, int height) {    
        GradientBackgroundDrawable drawable =   
                new GradientBackgroundDrawable(height, GradientBackgroundDrawable.getStartColor(), GradientBackgroundDrawable.getEndColor());
		view.setBackground(drawable);
	}

	/** Sets a bitmap on an image view that has a fixed width and height.
	 *  A square bitmap is drawn with rounded corners at the view's size;
	 *  any other bitmap is set as it is.
	 */
	public static void setRoundedImage(ImageView iv, Bitmap bm, int cornerRadiusDp) {
		// Layout-param sizes are in pixels. MATCH_PARENT and WRAP_CONTENT are negative, so a view
		// using either one fails the check below.
		ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
		int width = layoutParams.width;
		int height = layoutParams.height;
		if (width <= 0 || height <= 0) {
			throw new IllegalStateException("setRoundedImage() requires an ImageView with fixed width and height");
		}
		// Only a square bitmap is rounded. For example, a 200x100 bitmap is set as it is, with
		// square corners.
		if (bm.getWidth() != bm.getHeight()) {
			iv.setImageBitmap(bm);
		} else {
			// The corner radius is given in dp and is converted to pixels for this view before the
			// drawable is built.
			int radiusPx =  FrameConfigurator.viewDipsToPixels(cornerRadiusDp, iv);
			iv.setImageDrawable(new RoundedImageDrawable(bm, width, height, radiusPx));
		}
	}

	/**
	 * Unlike the overload above, this one always rounds the bitmap. The drawable's size comes from
	 * the dp arguments, converted to pixels, rather than from the layout params, so the view needs
	 * no fixed size.
	 */
	public static void setRoundedImage(ImageView iv, Bitmap bm, int widthDp, int heightDp, int cornerRadiusDp) {
		int radiusPx =  FrameConfigurator.viewDipsToPixels(cornerRadiusDp, iv);
		int width =  FrameConfigurator.viewDipsToPixels(widthDp, iv);
		int height =  FrameConfigurator.viewDipsToPixels(heightDp, iv);
		iv.setImageDrawable(new RoundedImageDrawable(bm, width, height, radiusPx));
	}
	
	/**
	 * A null tile is ignored. getSubtiles returns the stored value only if it is an ArrayList, so
	 * any other List stored here reads back as an empty list.
	 */
	public static void setSubtiles(TileInfoV2 tile, List<TileInfoV2> subtiles) {
		if (tile != null) {
			tile.clientData().put(SUBTILES_KEY, subtiles);
		}
	}

	/**
	 * getFields returns only public fields, including inherited ones. Each non-final, non-null
	 * field of source is assigned into a new ClientExtendedTileInfoV2, and null fields keep the
	 * copy's defaults. Values are assigned, not cloned, so lists and nested objects are shared
	 * with source. Fields that exist only on a subclass of source are not copied.
	 */
	public static TileInfoV2 copyTileInfo(TileInfoV2 source) {
		ClientExtendedTileInfoV2 copy = new ClientExtendedTileInfoV2();
		Field[] fields = TileInfoV2.class.getFields();
		// An IllegalAccessException stops the loop, and the copy is returned as far as it was
		// filled.
		try {
			for (Field field : fields) {
				if (!Modifier.isFinal(field.getModifiers()) && field.get(source) != null) {
					field.set(copy, field.get(source));
				}
			}
		} catch (IllegalAccessException e) {		
			// Ignore
		}
		return copy;
	}

	// Given a product_family_tile, tries to populate the tile with information from the ScanDataSource if that
	// information exists. This does NOT handle new fields in a ProductScanInfo that may not exist in the TileInfoV2. 
	public static void refreshFromScanInfo(TileInfoV2 tile) {
		String productFamilyId = tile.productFamilyId;
		// Without a product family id there is nothing to look up, so the tile is left unchanged.
		if (productFamilyId == null) {
			return;
		}
		// Reads from the app-wide scan data source through SKApp.instance, so the application must
		// already be initialised. A miss leaves the tile unchanged.
		ProductScanInfo scanInfo = SKApp.instance.scanDataSource.getScanInfoForProductFamilyId(productFamilyId);
		if (scanInfo != null) {
			copyScanInfoToTile(tile,scanInfo);
		}
	}

	/**
	 * Overwrite the given tile contents with corresponding fields from the scan info struct used by ScanDataSource.
	 * Fields of the tile that the scan info does not carry are left unchanged.
	 */
	public static void copyScanInfoToTile(TileInfoV2 tile, ProductScanInfo scanInfo) {
		tile.productFamilyId = scanInfo.productFamilyId;
		// Only the client-extended subtype has a chainIds field, so a plain TileInfoV2 gets no
		// chain list.
		if (tile instanceof ClientExtendedTileInfoV2){
			((ClientExtendedTileInfoV2)tile).chainIds = scanInfo.chainIds;
		}
		tile.title = scanInfo.title;
		tile.subtitle = scanInfo.subtitle;
		tile.mainImageUrl = scanInfo.smallImageUrl;
		tile.largeImageUrl = scanInfo.largeImageUrl;
		tile.receiptScanKicks = scanInfo.receiptScanKicks;
		tile.scanCompleted = scanInfo.barcodeScanCompleted;
		tile.receiptScanCompleted = scanInfo.receiptScanCompleted;
		tile.expirationTimestampMs = scanInfo.expirationTimestamp;
		tile.productHierarchyId = scanInfo.displayProductHierarchyId;
		tile.kickAmount = scanInfo.barcodeScanKicks;
		tile.minimumAgeForKicks = scanInfo.minimumAgeForKicks;
		tile.taxonomyNodeId = scanInfo.taxonomyNodeId;
		tile.displayTaxonomyNodeId = scanInfo.displayTaxonomyNodeId;
		// dataPos and isOfferBundle are reset to fixed values whatever the scan info holds.
		tile.dataPos = 0;
		tile.minimumPurchaseRequirement = scanInfo.minimumPurchaseRequirement;
		tile.isOfferBundle = false;
		tile.countdownBonusScanMultiplier = scanInfo.countdownBonusScanMultiplier;
		
		// Barcode Scan Video Model
		tile.imageRecScanTokenId = scanInfo.imageRecognitionScanTokenId;
		tile.imageRecScanKicks = scanInfo.imageRecognitionScanKicks;
		tile.imageRecScanCompleted = scanInfo.imageRecognitionScanCompleted;
		tile.imageRecScanDescriptionText = scanInfo.imageRecognitionScanDescriptionText;
		tile.imageRecScanThumbnailImageUrl = scanInfo.imageRecognitionScanThumbnailImageUrl;
		tile.imageRecScanLargeImageUrl = scanInfo.imageRecognitionScanLargeImageUrl;
		// A null numeric video id becomes an empty string, not null. scanInfoFromTile turns that
		// empty string back into 0, so a null video id does not survive a round trip.
		tile.videoId = scanInfo.videoId == null ? "" : scanInfo.videoId.toString();
		tile.videoKicks = scanInfo.videoKicks;
		tile.programmaticVideoCompleted = scanInfo.videoCompleted;
		tile.videoDescriptionText = scanInfo.videoDescriptionText;
		tile.videoUrl = scanInfo.videoUrl;
		tile.videoUrlType = scanInfo.videoUrlType;
		tile.videoThumbnailImageUrl = scanInfo.videoThumbnailImageUrl;
		tile.videoViewabilityTrackingDetails = scanInfo.viewabilityTrackingDetails;

		tile.receiptScanKicks = scanInfo.receiptScanKicks;
		tile.receiptScanCompleted = scanInfo.receiptScanCompleted;
		tile.shelfImageRecScanCompleted = scanInfo.shelfImageRecScanCompleted;
		
		tile.postProcess();
	}

	/**
	 * If the adapter has no -14 tile yet, the controller is given a list holding just a new 1014
	 * tile, and a -14 tile is inserted at feed position 0. Otherwise the 1014 tile is added to the
	 * controller only if it has none, so repeated calls add no duplicates.
	 */
	public static void addCarouselPromoTile(FeedRecyclerViewAdapter recyclerViewAdapter, CarouselPromoController controller) {
		TileInfoV2 promoTile = new TileInfoV2();
		promoTile.type = 1014;

		if (!recyclerViewAdapter.hasTileType(-14)) {
			ArrayList<TileInfoV2> promoTiles = new ArrayList<TileInfoV2>();
			promoTiles.add(promoTile);
			controller.setPromoTiles(promoTiles);

			TileInfoV2 emptyNavTile = new TileInfoV2();
			emptyNavTile.type = -14;
			ArrayList<TileInfoV2> tiles = new ArrayList<>();
			tiles.add(emptyNavTile);
			recyclerViewAdapter.insertTiles(tiles, 0);
		} else if (!controller.hasTileOfType(1014)) {
			controller.addPromoTile(promoTile);
		}
	}

	/**
	 * Sets the layout width so the bitmap, scaled to the view's layout height, keeps its aspect
	 * ratio, capped at maxWidth dp (CHAIN_LOGO_MAX_WIDTH when null). For example, a 200x100 bitmap
	 * in a 50 px tall view gives a ratio of 2 and a width of 100 px. At density 2 the 55 dp cap is
	 * 110 px, so the width stays 100.
	 */
	public static void fitImageWidth(ImageView imgView, Bitmap bm, Integer maxWidth) {
		// A null bitmap leaves the view's size untouched.
		if (bm==null)
			return;
		
		if (maxWidth != null) {
			maxWidth = maxWidth;
		} else {
			maxWidth = CHAIN_LOGO_MAX_WIDTH;
		}

		ViewGroup.LayoutParams params = imgView.getLayoutParams();
		// Reads the height from the layout params as a fixed pixel value.
		int height = params.height;
		float bitmapAspectRatio = (float) bm.getHeight() / (float) height;
		// The cast truncates, so 100.9 px becomes 100.
		int calculatedWidth = (int) ((float) bm.getWidth() / bitmapAspectRatio);
		if (maxWidth != null) {
			// maxWidth to pixels
			float scale = imgView.getResources().getDisplayMetrics().density;
			int scaledMaxWidth = (int) (maxWidth * scale);
			params.width = Math.min(scaledMaxWidth, calculatedWidth);
		} else {
			params.width = calculatedWidth;	
		}
		imgView.setLayoutParams(params);
	}

	/**
	 * Compresses an NV21 frame of w by h pixels to JPEG at quality 30, covering the whole frame,
	 * and returns null for null input. Null strides let YuvImage compute the default NV21 row
	 * strides. The output stream is presized to the input length, which only sets its starting
	 * buffer capacity.
	 */
	public static byte[] yuvToJpeg(byte[] yuv, int w, int h) {
		if (yuv == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(yuv.length);
		YuvImage yuvImage = new YuvImage(yuv, ImageFormat.NV21, w, h, null);
		int quality = 30;   // set quality
		yuvImage.compressToJpeg(new Rect(0, 0, w, h), quality, out);  // convert YuvImage to Jpeg
		return out.toByteArray();
	}
	
	/**
	 * One tile per entry, carrying the entry: a scanned product (productFamilyId) or a catalogue product
	 * (productId) becomes a product tile (-43) built from its data source; anything else, or a product
	 * the sources don't know, is a plain entry tile (-41) that shows the entry's title.
	 */
	public static ArrayList<TileInfoV2> convertShoppingListEntryToTileInfo(List<ShoppingListEntry> entries,
			ScanDataSource scanDataSource, ProductsDataSource productsDataSource) {
		ArrayList<TileInfoV2> tiles = new ArrayList<>();
		// entries must not be null. The result has one tile per entry, in the same order, and an
		// empty input gives an empty list.
		for (ShoppingListEntry entry : entries) {
			ClientExtendedTileInfoV2 tile = null;
			// When an entry has both ids, productFamilyId is used.
			if (entry.productFamilyId != null) {
				tile = ShoppingListProductTileViewHolderConfigurator.createScanEntryTileFromShoppingListEntry(entry.productFamilyId, scanDataSource);
			} else if (entry.productId != null) {
				tile = ShoppingListProductTileViewHolderConfigurator.createProductEntryTileFromShoppingListEntry(entry.productId, productsDataSource);
			}
			// A null from either factory, or an entry with neither id, produces a bare -41 tile
			// whose only data is the entry itself.
			if (tile == null) {
				tile = new ClientExtendedTileInfoV2();
				tile.type = -41;
			} else {
				// The type set by the factory is overwritten here with -43.
				tile.type = -43;
			}
			tile.shoppingListEntry = entry;
			tiles.add(tile);
		}
		return tiles;
	}

	/**
	 * Builds a type-1048 tile from a store-details response. The location name goes into chainName
	 * and the online-store category kicks title into subtitle; the other fields copy straight
	 * across.
	 */
	public static TileInfoV2 tileFromStoreDetails(GetStoreDetailsResponse response) {
		TileInfoV2 store = new TileInfoV2();
		store.type = 1048;
		store.chainId = response.chainId;
		store.impressionId = response.impressionId;
		store.chainName = response.locationName;
		store.chainImageUrl = response.chainLogoImageUrl;
		store.onlineStoreEnablePriceHighlight = response.onlineStoreEnablePriceHighlight;
		store.onlineStorePriceHighlightFlagText = response.onlineStorePriceHighlightFlagText;
		store.onlineStoreStrikePrice = response.onlineStoreStrikePrice;
		store.onlineStoreMerchantId = response.onlineStoreMerchantId;
		store.onlineStoreClickKickAmount = response.onlineStoreClickKickAmount;
		store.onlineStorePurchaseKickAmountText = response.onlineStorePurchaseKickAmountText;
		store.productReceiptKickAmountText = response.productReceiptKickAmountText;
		store.retailerReceiptKickAmountText = response.retailerReceiptKickAmountText;
		store.onlineStoreAwardBackgroundColorRgb = response.onlineStoreAwardBackgroundColorRgb;
		store.onlineStoreClickKickCompleted = response.onlineStoreClickKickCompleted;
		store.onlineStoreClickKickDaysUntilNext = response.onlineStoreClickKickDaysUntilNext;
		store.onlineStoreClickKickTodayCompleted = response.onlineStoreClickKickTodayCompleted;
		store.mcommerceAffiliateDisplayConfiguration = response.mcommerceAffiliateDisplayConfiguration;
		store.subtitle = response.onlineStoreCategoryKicksTitle;

		return store;
	}

	/**
	 * Builds a type-46 tile from location information, with onlineStoreWebUrl stored as
	 * onlineOfferMerchantUrl. Unlike tileFromStoreDetails, it sets no impressionId or subtitle,
	 * but it does set the total available online offer kicks.
	 */
	public static TileInfoV2 tileFromLocation(LocationInformation locInfo) {
		TileInfoV2 outOfStoreTile = new TileInfoV2();
		outOfStoreTile.type = 46;
		outOfStoreTile.chainId = locInfo.chainId;
		outOfStoreTile.chainName = locInfo.chainName;
		outOfStoreTile.chainImageUrl = locInfo.chainImageUrl;
		outOfStoreTile.onlineStorePurchaseKickAmountText = locInfo.onlineStorePurchaseKickAmountText;
		outOfStoreTile.productReceiptKickAmountText = locInfo.productReceiptKickAmountText;
		outOfStoreTile.retailerReceiptKickAmountText = locInfo.retailerReceiptKickAmountText;
		outOfStoreTile.onlineOfferMerchantUrl = locInfo.onlineStoreWebUrl;
		outOfStoreTile.onlineStoreMerchantId = locInfo.onlineStoreMerchantId;
		outOfStoreTile.onlineStoreClickKickCompleted = locInfo.onlineStoreClickKickCompleted;
		outOfStoreTile.onlineStoreClickKickTodayCompleted = locInfo.onlineStoreClickKickTodayCompleted;
		outOfStoreTile.onlineStoreClickKickAmount = locInfo.onlineStoreClickKickAmount;
		outOfStoreTile.onlineStoreClickKickDaysUntilNext = locInfo.onlineStoreClickKickDaysUntilNext;
		outOfStoreTile.onlineStoreTotalAvailableOnlineOfferKicks = locInfo.onlineStoreTotalAvailableOnlineOfferKicks;
		outOfStoreTile.onlineStoreAwardBackgroundColorRgb = locInfo.onlineStoreAwardBackgroundColorRgb;
		outOfStoreTile.mcommerceAffiliateDisplayConfiguration = locInfo.mcommerceAffiliateDisplayConfiguration;
		outOfStoreTile.onlineStoreStrikePrice = locInfo.onlineStoreStrikePrice;
		outOfStoreTile.onlineStoreEnablePriceHighlight = locInfo.onlineStoreEnablePriceHighlight;
		outOfStoreTile.onlineStorePriceHighlightFlagText = locInfo.onlineStorePriceHighlightFlagText;

		return outOfStoreTile;
	}

	/** Builds a product family tile from scan info. See also scanInfoFromTile. */
	public static ClientExtendedTileInfoV2 tileFromScanInfo(ProductScanInfo scanInfo){
		// copyScanInfoToTile never touches type, so the result is always a type-23 tile. Because
		// the target is the extended subtype, its chainIds is filled as well.
		ClientExtendedTileInfoV2 extendedTileInfo = new ClientExtendedTileInfoV2();
		extendedTileInfo.type = 23;
		copyScanInfoToTile(extendedTileInfo, scanInfo);
		return extendedTileInfo;
	}

	/**
	 * The tile's chainImageUrl becomes the chain logo, and its mainImageUrl becomes the white
	 * logo.
	 */
	public static ChainInfo chainInfoFromTile(TileInfoV2 chainTile){
		ChainInfo chainInfo = new ChainInfo();
		chainInfo.chainId = chainTile.chainId;
		chainInfo.chainName = chainTile.chainName;
		chainInfo.chainLogoImageUrl = chainTile.chainImageUrl;
		chainInfo.chainWhiteLogoImageUrl = chainTile.mainImageUrl;
		return chainInfo;
	}

	/**
	 * Largely the reverse of copyScanInfoToTile. productHierarchyId fills both hierarchy fields,
	 * productCategory is left null, and barcodes and isExpired are carried across as well.
	 */
	public static ProductScanInfo scanInfoFromTile(TileInfoV2 tile){
		ProductScanInfo scan = new ProductScanInfo();

		scan.productFamilyId = tile.productFamilyId;

		// The tile's single chainId becomes a one-element list, which holds null if the tile has
		// no chain.
		scan.chainIds = new ArrayList<String>();
		scan.chainIds.add(tile.chainId);

		scan.title = tile.title;
		scan.subtitle = tile.subtitle;
		scan.smallImageUrl = tile.mainImageUrl;
		scan.largeImageUrl = tile.largeImageUrl;

		scan.barcodeScanKicks = tile.kickAmount;
		scan.receiptScanKicks = tile.receiptScanKicks;
		scan.barcodeScanCompleted = tile.scanCompleted;
		scan.receiptScanCompleted = tile.receiptScanCompleted;
		scan.productCategory = null;
		scan.barcodes = tile.barcodes;
		scan.expirationTimestamp = tile.expirationTimestampMs;
		scan.isExpired = tile.isExpired;
		scan.productHierarchyId = tile.productHierarchyId;
		scan.displayProductHierarchyId = tile.productHierarchyId;
		scan.minimumAgeForKicks = tile.minimumAgeForKicks;

		scan.taxonomyNodeId = tile.taxonomyNodeId;
		scan.displayTaxonomyNodeId = tile.displayTaxonomyNodeId;
		scan.minimumPurchaseRequirement = tile.minimumPurchaseRequirement;
		scan.imageRecognitionScanCompleted = tile.imageRecScanCompleted;
		scan.imageRecognitionScanKicks = tile.imageRecScanKicks;
		scan.imageRecognitionScanDescriptionText = tile.imageRecScanDescriptionText;
		scan.imageRecognitionScanThumbnailImageUrl = tile.imageRecScanThumbnailImageUrl;
		scan.imageRecognitionScanLargeImageUrl = tile.imageRecScanLargeImageUrl;
		scan.imageRecognitionScanTokenId = tile.imageRecScanTokenId;
		// videoId starts at 0. A null, empty or non-numeric id string makes Long.valueOf throw, so
		// 0 is kept. For example, "" gives 0 and "1234" gives 1234.
		scan.videoId = Long.valueOf(0);
		try {
			scan.videoId = Long.valueOf(tile.videoId);
		} catch (NumberFormatException e) {
			// keep the default of 0
		}
		scan.videoUrl = tile.videoUrl;
		scan.videoUrlType = tile.videoUrlType;
		scan.videoThumbnailImageUrl = tile.videoThumbnailImageUrl;
		scan.videoKicks = tile.videoKicks;
		scan.videoCompleted = tile.programmaticVideoCompleted;
		scan.videoDescriptionText = tile.videoDescriptionText;
		// The plural form is chosen by the receipt scan kick amount.
		scan.receiptScanKicksText = tile.receiptScanKicks != null
				? SKApp.instance.getResources().getQuantityString(R.plurals.common_kick_amount_label, (int) tile.receiptScanKicks)
						: null;
				
		scan.countdownBonusScanMultiplier = tile.countdownBonusScanMultiplier;
	
        scan.postProcess();
				
		return scan;
	}

	/**
	 * Walks tiles from last to first and collects type-23 tiles into a pending response. At a
	 * header-type tile with pending products, a header plus a new 4006 widget tile sharing a fresh
	 * hierarchy id go in front of the output. The widget is passed to headerTileParser with those
	 * products, and collection starts again. Other tiles are copied as they are. Each product
	 * therefore ends up under the nearest header above it. Products with no header above them are
	 * dropped, as are headers with no products below them.
	 */
	public static ArrayList<TileInfoV2> groupTilesByHeader(WidgetDataManager headerTileParser, ArrayList<TileInfoV2> tiles, Set<Integer> headerTileTypeSet, boolean iscpgCategory) {
		Integer VISUAL_GUIDED_SWIPE_WIDGET_TYPE = 4006;

		if (tiles == null || tiles.isEmpty()) {
			return tiles;
		}

		final ArrayList<TileInfoV2> temp = new ArrayList<TileInfoV2>();
		GetCPGCategoryFeedResponse response = new GetCPGCategoryFeedResponse();
		response.tiles = new ArrayList<TileInfoV2>();

		// Walking backwards and inserting at index 0 keeps the output in input order, while each
		// header is reached after its products.
		for (int i = tiles.size() - 1; i >= 0; i--) {
			TileInfoV2 tile = tiles.get(i);

			if (tile.type == 23) {
				// Inserting at index 0 keeps the pending products in feed order.
				response.tiles.add(0, tile);
			} else if (headerTileTypeSet.contains(tile.type)) {
				if (!response.tiles.isEmpty()) {
					// This id links the header's generated link to the widget tile's
					// productHierarchyId.
					String productHierarchyId = TileUtils.generateUniqueId();

					// wrap product family tiles in a header tile
					TileInfoV2 header = tile.cloneObject(false);
					header.widgetType = VISUAL_GUIDED_SWIPE_WIDGET_TYPE;

					// A link is built only for CPG category feeds, and only when the header has
					// none. It carries the generated hierarchy id, the header title and a flag set
					// to "1".
					if (iscpgCategory && TypeUtils.isEmpty(header.skLink)) {
						// create and set sk link
						HashMap<String, String> headerLinkParams = new HashMap<String, String>();
						headerLinkParams.put("product_hierarchy_id", productHierarchyId);
						headerLinkParams.put("product_category", String.valueOf(header.title));
						headerLinkParams.put("paramIsDummyCategoryIdEnabled", "1");

						ScreenLink headerLink = new ScreenLink(DetailsActivity.class, CPGCategoryScreen.class, headerLinkParams);
						header.skLink = headerLink.toUriString();
					}

					// An existing numScans is kept. Otherwise the header gets the number of
					// grouped products, for example 3, which countVisibleTiles later adds up.
					if (!TypeUtils.isNotNull(header.numScans)) {
						header.numScans = response.tiles.size();
					}

					// create widget header tile
					TileInfoV2 visualGuidedSwipeWidgetTile =  new TileInfoV2();
					visualGuidedSwipeWidgetTile.type = VISUAL_GUIDED_SWIPE_WIDGET_TYPE;
					visualGuidedSwipeWidgetTile.productHierarchyId = productHierarchyId;
					visualGuidedSwipeWidgetTile.layoutVersion = 1;
					// The widget tile is inserted first and the header is then inserted in front
					// of it, so in the output the header comes directly before its widget.
					temp.add(0, visualGuidedSwipeWidgetTile);

					// add header tile
					temp.add(0, header);
					// parse header with the widget parser
					headerTileParser.handleTileResponse(visualGuidedSwipeWidgetTile,
							new ApiResponse2(true, 0, 0, response), false);

					// reset response for next header
					response = new GetCPGCategoryFeedResponse();
					// A new response is created because the previous one, with its tile list, was
					// already passed to the parser.
					response.tiles = new ArrayList<TileInfoV2>();

				}
			} else {
				temp.add(0, tile);
			}
		}

		return temp;
	}

	/**
	 * A header with numScans adds that number and hides the plain tiles after it until the next
	 * header. A header without numScans adds nothing and turns counting back on, and headers never
	 * count themselves. A null list gives -1. For example, [H(numScans 3), A, H2(none), B, C]
	 * gives 3 + 2 = 5.
	 */
	public static int countVisibleTiles(List<TileInfoV2> tiles, Set<Integer> headerTileTypeSet) {
		if (tiles == null) {
			return -1;
		}

		int count = 0;

		// count shing headers
		boolean showTiles = true;
		for (TileInfoV2 tile : tiles) {
			if (headerTileTypeSet.contains(tile.type)) {
				if (TypeUtils.isNotNull(tile.numScans)) {
					count += tile.numScans;
					showTiles = false;
				} else {
					showTiles = true;
				}
			} else if (showTiles) {
				count++;
			}
		}

		return count;
	}

	/**
	 * Builds a type-23 tile for one chain. chainId is set to the given chain, while chainIds keeps
	 * the scan info's full list. Compared with copyScanInfoToTile, it also copies the three
	 * viewability tracking fields and an entity token holding the product family id. It leaves
	 * countdownBonusScanMultiplier, shelfImageRecScanCompleted, dataPos and isOfferBundle at their
	 * defaults.
	 */
	public static ClientExtendedTileInfoV2 tileFromScanInfoForChain(
			ProductScanInfo scanInfo, String chainId) {
		ClientExtendedTileInfoV2 extendedTileInfo = new ClientExtendedTileInfoV2();
		extendedTileInfo.type = 23;
		extendedTileInfo.productFamilyId = scanInfo.productFamilyId;
		extendedTileInfo.chainId = chainId;
		extendedTileInfo.chainIds = scanInfo.chainIds;	
		extendedTileInfo.title = scanInfo.title;
		extendedTileInfo.subtitle = scanInfo.subtitle;
		extendedTileInfo.mainImageUrl = scanInfo.smallImageUrl;
		extendedTileInfo.largeImageUrl = scanInfo.largeImageUrl;
		extendedTileInfo.expirationTimestampMs = scanInfo.expirationTimestamp;
		extendedTileInfo.productHierarchyId = scanInfo.displayProductHierarchyId;
		extendedTileInfo.minimumAgeForKicks = scanInfo.minimumAgeForKicks;
		extendedTileInfo.taxonomyNodeId = scanInfo.taxonomyNodeId;
		extendedTileInfo.displayTaxonomyNodeId = scanInfo.displayTaxonomyNodeId;
		extendedTileInfo.minimumPurchaseRequirement = scanInfo.minimumPurchaseRequirement;
		extendedTileInfo.viewabilityTrackingDetails = scanInfo.viewabilityTrackingDetails;
		extendedTileInfo.scanDetailViewabilityTrackingDetails = scanInfo.scanDetailViewabilityTrackingDetails;
		extendedTileInfo.scanPostRewardOverlayViewabilityTrackingDetails = scanInfo.scanPostRewardOverlayViewabilityTrackingDetails;
		extendedTileInfo.kickAmount = scanInfo.barcodeScanKicks;
		extendedTileInfo.scanCompleted = scanInfo.barcodeScanCompleted;
		
		// Barcode Scan Video Model
		extendedTileInfo.imageRecScanTokenId = scanInfo.imageRecognitionScanTokenId;
		extendedTileInfo.imageRecScanKicks = scanInfo.imageRecognitionScanKicks;
		extendedTileInfo.imageRecScanCompleted = scanInfo.imageRecognitionScanCompleted;
		extendedTileInfo.imageRecScanDescriptionText = scanInfo.imageRecognitionScanDescriptionText;
		extendedTileInfo.imageRecScanThumbnailImageUrl = scanInfo.imageRecognitionScanThumbnailImageUrl;
		extendedTileInfo.imageRecScanLargeImageUrl = scanInfo.imageRecognitionScanLargeImageUrl;
		// As in copyScanInfoToTile, a null numeric video id becomes an empty string.
		extendedTileInfo.videoId = scanInfo.videoId == null ? "" : scanInfo.videoId.toString();
		extendedTileInfo.videoKicks = scanInfo.videoKicks;
		extendedTileInfo.programmaticVideoCompleted = scanInfo.videoCompleted;
		extendedTileInfo.videoDescriptionText = scanInfo.videoDescriptionText;
		extendedTileInfo.videoUrl = scanInfo.videoUrl;
		extendedTileInfo.videoUrlType = scanInfo.videoUrlType;
		extendedTileInfo.videoThumbnailImageUrl = scanInfo.videoThumbnailImageUrl;
		extendedTileInfo.videoViewabilityTrackingDetails = scanInfo.viewabilityTrackingDetails; 	

		extendedTileInfo.receiptScanKicks = scanInfo.receiptScanKicks;
		extendedTileInfo.receiptScanCompleted = scanInfo.receiptScanCompleted;
		EntityToken token = new EntityToken();
		token.entityId = scanInfo.productFamilyId;
		extendedTileInfo.token = token; 

		extendedTileInfo.postProcess();

		return extendedTileInfo;
	}
	
	/**
	 * Creates a type-16 header tile carrying the widget's title, button title, link and padding,
	 * with the widget's own type stored in widgetType.
	 */
	public static TileInfoV2 createWidgetHeaderTile(TileInfoV2 widgetModel) {
		TileInfoV2 headerTile = new TileInfoV2();
		headerTile.title = widgetModel.title;
		headerTile.type = 16;
		headerTile.buttonTitle = widgetModel.buttonTitle;
		headerTile.skLink = widgetModel.skLink;
		headerTile.widgetType = widgetModel.type;       
		headerTile.verticalPadding = widgetModel.verticalPadding;
		
		return headerTile;
	}

	/**
	 * Returns the tile and removes it, so each key can be read only once. A second read, or an
	 * evicted or unknown key, gives null.
	 */
	public synchronized static ClientExtendedTileInfoV2 takeCachedTile(String key) {
		ClientExtendedTileInfoV2 result = extendedTileCache.get(key);
		if (result != null) {
			extendedTileCache.remove(key);
		}
		return result;
	}

	/**
	 * Expects the whole text to have the form "<number> ... / ... <number>". It returns the first
	 * number divided by the second, rounded, so "10 kicks/$4" gives round(2.5) = 3. It returns -1
	 * for null, for text that does not match the whole pattern (including text after the second
	 * number), or when either number is empty. A second number of 0 gives Integer.MAX_VALUE.
	 */
	public static int parseKickRate(String kickRateString) {
		if (kickRateString == null) {
			return -1;
		}
		Pattern p = Pattern.compile("^(\\d*\\.?\\d*)[^\\/\\d\\.]*\\/[^\\/\\d\\.]*(\\d*\\.?\\d*)");  
		Matcher m = p.matcher(kickRateString);  
		if (m.matches()) {  
			try {
				return Math.round(Float.valueOf(m.group(1)) / Float.valueOf(m.group(2)));
			} catch (Exception e) {
				return -1;
			}
		} else {
			return -1;
		}
	}
	
	/**
	 * Returns a one-element mutable list holding a single type-1014 tile, the same type
	 * addCarouselPromoTile uses.
	 */
	public static  List<TileInfoV2> createPlaceholderTiles() {
		TileInfoV2 placeholderTile = new TileInfoV2();
		placeholderTile.type = 1014;
		
		List<TileInfoV2> tiles = new ArrayList<TileInfoV2>();
		tiles.add(placeholderTile);
		
		return tiles;
	}
	
	/**
	 * Returns the object held under SUBTILES_KEY when it is an ArrayList. Otherwise, or for a null
	 * tile, it returns a new empty list that is not stored on the tile, so adding to that list
	 * changes nothing.
	 */
	public static ArrayList<TileInfoV2> getSubtiles(TileInfoV2 tile) {
		if (tile != null) {
			Object obj = tile.clientData().get(SUBTILES_KEY);			
			if (obj instanceof ArrayList<?>) {
				return (ArrayList<TileInfoV2>) obj;
			}
		}		
		return new ArrayList<TileInfoV2>();
	}
	
	public static TileInfoV2 createTileOfType(int type) {
		TileInfoV2 tile = new TileInfoV2();
		tile.type = type;
		return tile;
	}
	
	/**
	 * Each call builds a new map holding a new factory, keyed by ProductScanInfo.
	 */
	public static HashMap<Class, Object> adapterFactoryMap() {
		HashMap<Class, Object> adapterFactoryMap = new HashMap<Class, Object>();
		adapterFactoryMap.put(ProductScanInfo.class, new ProductScanInfoAdapterFactory());
		return adapterFactoryMap;
	}
	
	/**
	 * The clock and the counter never step back, and the counter rises by one on each call, so ids
	 * increase strictly within a run. For example, two calls in the same millisecond T with
	 * counter n give T+n and T+n+1. The counter resets when the process restarts.
	 */
	public static String generateUniqueId() {
		return String.valueOf(System.currentTimeMillis() + idSequence.getAndIncrement());
	}
	
	/**
	 * True for a null or empty list, or when every subtile of type 83, 86 or 92 has
	 * programmaticVideoCompleted set. Subtiles of other types are ignored.
	 */
	public static boolean allVideosCompleted(ArrayList<TileInfoV2> subtiles) {
		if (subtiles == null || subtiles.isEmpty()) {
			return true;
		}
		for (TileInfoV2 tile : subtiles) {
			if (isVideoType(tile.type) && !TypeUtils.isTrue(tile.programmaticVideoCompleted)) {
				return false;
			}
		}
		return true;
	}
	
	public static boolean isVideoType(Integer tileType) {
		// A null type is not a video. Only three types count here, fewer than the set
		// matchesItemId treats as having video ids.
		if (tileType == null) {
			return false;
		}
		
		return tileType == 83 ||
				tileType == 86 ||
				tileType == 92;
	}
	
	// Scans for this one chain are limited when the app config asks for it.
	public static boolean isChainScanLimited(String chainId) {
		// True only for the single chain id below, and only when the app config's limit flag is on
		// and the other feature flag is off.
		return AppConfig.getInstance().limitBbyScans &&
				!FeatureFlagHelper.isSiftIntegrationEnabled() &&
				chainId != null && "40560331".equals(chainId);
	}

	/*
	 * This sub class allows us to sort TileInfoV2 tiles by store name
	 */
	public static class TileInfoV2StoreNameComparator implements Comparator<TileInfoV2> {
		@Override
		public int compare(TileInfoV2 tileInfoLeft, TileInfoV2 tileInfoRight) {
			if (tileInfoLeft == null && tileInfoRight == null) {
				return 0;
			}else if (tileInfoLeft == null){
				return 1;
			}else if (tileInfoRight == null){
				return -1;
			}
			
			if (tileInfoLeft.chainName == null && tileInfoRight.chainName == null) {
				return 0;
			} else if (tileInfoLeft.chainName == null){
				return 1;
			} else if (tileInfoRight.chainName == null){
				return -1;
			}

			return tileInfoLeft.chainName.compareTo(tileInfoRight.chainName);
		}

	}

	public static boolean hasPendingBarcodeKicks(TileInfoV2 tile) {
		// Barcode kicks are pending when a kick amount is present and the barcode scan is not
		// marked completed.
		return !TypeUtils.isTrue(tile.scanCompleted) && TypeUtils.isNotNull(tile.kickAmount);
	}

	public static boolean hasPendingReceiptKicks(TileInfoV2 tile) {
		// Receipt kicks are pending when the receipt scan is not completed and either a numeric
		// count or rate-only text is present.
		return !TypeUtils.isTrue(tile.receiptScanCompleted) && (TypeUtils.isNotNull(tile.receiptScanKicks) || isReceiptAmountTextOnly(tile));
	}

	public static boolean shouldShowReceiptKicks(TileInfoV2 tile) {
		// Either receipt amount text is enough, but only while the receipt feature flag is on.
		return (tile.productReceiptKickAmountText != null || tile.retailerReceiptKickAmountText != null) && FeatureFlagHelper.isBlinkPelmedorEnabled();
	}

	public static boolean isReceiptAmountTextOnly(TileInfoV2 tile) {
		// Rate-only text means the numeric count is null or 0, and the text is non-empty and not
		// all digits. For example, a count of 0 with "2 kicks/$1" is rate-only, while "50" is not.
		return (tile.receiptScanKicks == null || tile.receiptScanKicks == 0) && !TypeUtils.isEmpty(tile.receiptKickAmountText)
				&& !(tile.receiptKickAmountText.matches("^[0-9]+$"));
	}

	/*
	 * This sub class allows us to sort TileInfoV2 tiles by the amount of kicks in the tile
	 */
	public static class TileInfoV2ScanKicksComparator implements Comparator<TileInfoV2> {

		@Override
		public int compare(TileInfoV2 tile1, TileInfoV2 tile2) {
			// If either tile has a scanKickAmount, both tiles are compared by scanKickAmount;
			// otherwise both use kickAmount. A missing value counts as 0, and the sort is
			// ascending. For example, tile1 with scanKickAmount 5 and tile2 with only kickAmount
			// 20 compares 5 against 0, not 20.
			int kicks1;
			int kicks2;
			if (tile1.scanKickAmount == null && tile2.scanKickAmount == null) {
				if (tile1.kickAmount == null && tile2.kickAmount == null) {
					kicks1 = 0;
					kicks2 = 0;
				} else {
					kicks1 = tile1.kickAmount != null ? tile1.kickAmount : 0;
					kicks2 = tile2.kickAmount != null ? tile2.kickAmount : 0;
				}
			} else {
				kicks1 = tile1.scanKickAmount != null ? tile1.scanKickAmount : 0;
				kicks2 = tile2.scanKickAmount != null ? tile2.scanKickAmount : 0;
			}

			if (kicks1 > kicks2) {
				return 1;
			} else if (kicks1 < kicks2) {
				return -1;
			}
			return 0;
		}
	}

	/**
	 * Replaces an object-valued video_thumbnail_image_url with its source_url string,
	 * or else its video_url string, before the scan info is deserialized.
	 */
	public static class ProductScanInfoAdapterFactory implements TypeAdapterFactory {
		/**
		 * Because the constructor is private, instances can only be created from within TileUtils,
		 * as adapterFactoryMap does.
		 */
		private ProductScanInfoAdapterFactory() {
		}

		@Override
		public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
			Class<? super T> rawType = type.getRawType();

			if (!ProductScanInfo.class.isAssignableFrom(rawType)) {
				return null;
			}

			final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
			final TypeAdapter<JsonElement> elementTypeAdapter = gson.getAdapter(JsonElement.class);
			return new TypeAdapter<T>() {
				@Override
				public void write(JsonWriter out, T value) throws IOException {
					// Writing goes to the delegate unchanged; only reading is rewritten.
					delegate.write(out, value);
				}

				@Override
				public T read(JsonReader in) throws IOException {
					// The whole value is first read into a tree so that one field can be rewritten
					// before binding.
					JsonElement jsonElement = elementTypeAdapter.read(in);

					if (jsonElement.isJsonObject()) {
						JsonObject obj = jsonElement.getAsJsonObject();
						if (obj.has("video_thumbnail_image_url") &&
								obj.get("video_thumbnail_image_url").isJsonObject()) {
							JsonObject imageObject = obj.getAsJsonObject("video_thumbnail_image_url");

							JsonElement sourceUrl = imageObject.get("source_url");
							JsonElement videoUrl = imageObject.get("video_url");

							JsonElement sourceUrlToUse = null;
							// source_url takes precedence over video_url, and only string values
							// are used.
							if (sourceUrl != null && sourceUrl.isJsonPrimitive() && sourceUrl.getAsJsonPrimitive().isString()) {
								sourceUrlToUse = sourceUrl.getAsJsonPrimitive();
							} else if (videoUrl != null && videoUrl.isJsonPrimitive() && videoUrl.getAsJsonPrimitive().isString()) {
								sourceUrlToUse = videoUrl.getAsJsonPrimitive();
							}

							// If neither value is a string, adding null stores a JsonNull, so the
							// field binds as null.
							obj.add("video_thumbnail_image_url", sourceUrlToUse);
						}
					}

					// A value that is not an object, including JSON null, is passed to the
					// delegate unchanged.
					return delegate.fromJsonTree(jsonElement);
				}

			};
		}
	}

	/**
	 * The element code that events of a tile of this type are logged under.
	 */
	public static int getTileElement(Integer tileType) {
		return TypeMapper.mapTypeToCode(tileType);
	}

	/**
	 * True when the tile's e-receipts earn kicks and e-receipt linking is on for this user.
	 */
	public static boolean hasPelmedorKicks(TileInfoV2 tile) {
		// Requires all three: a non-null tile, its hasPelmedorKicks flag set, and the receipt
		// feature flag on.
		return tile != null && TypeUtils.isTrue(tile.hasPelmedorKicks) && FeatureFlagHelper.isBlinkPelmedorEnabled();
	}

	/**
	 * True for a scan tile: TileTypeV2 Scan (1), ScanV2 (19), ScanV3 (23), ScanV2ScreenTile (73),
	 * ScanVerticalLayout (90) or an offer's details' OfferScan (1036).
	 */
	public static boolean isScanTile(TileInfoV2 tile) {
		// A null tile or a null type is not a scan tile.
		if (tile == null || tile.type == null) {
			return false;
		}
		int type = tile.type;
		return type == 1 || type == 19 || type == 23 || type == 73 || type == 90 || type == 1036;
	}

	/**
	 * True for a store tile whose store takes linked e-receipts.
	 */
	public static boolean isPelmedorTile(TileInfoV2 tile) {
		// Runs exactly the same test as hasPelmedorKicks.
		return hasPelmedorKicks(tile);
	}

	/**
	 * Shows the tile's flag text in its flag colours; a tile without flag text (null) hides the
	 * flag, as the deal tiles do.
	 */
	public static void configureTileFlag(TileInfoV2 tile, android.widget.TextView flagView) {
		// The colours are converted through SKColor.toColorInt and applied only when the flag is
		// shown.
		if (tile.flagText == null) {
			flagView.setVisibility(View.GONE);
		} else {
			flagView.setVisibility(View.VISIBLE);
			flagView.setText(tile.flagText);
			flagView.setTextColor(SKColor.toColorInt(tile.flagTextColor));
			flagView.setBackgroundColor(SKColor.toColorInt(tile.flagBackgroundColor));
		}
	}
}
