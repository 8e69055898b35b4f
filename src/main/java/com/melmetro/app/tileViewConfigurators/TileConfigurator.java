/*
 * Base for per-type tile view builders. Subclasses implement getFeedRow and may override
 * urlsForFeedRow and the FeedRow form of responseReceived. getView, urlsForTileInfo and the tile
 * form of responseReceived wrap a bare tile in an UNSPECIFIED FeedRow and delegate to those
 * methods. Image loading pairs urlsForFeedRow, which names a URL per view id, with
 * responseReceived, which puts the loaded bitmap into that view. Static helpers map server tile
 * type codes to row types and build click listeners that hold their targets weakly.
 */
package com.melmetro.app.tileViewConfigurators;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.feed.FeedAdapter;
import com.melmetro.app.fetchers.api.SKAPI;
import location.LocationMapScreen;
import com.melmetro.app.logging.IUserEventCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.screens.ScreenInfo;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.webview.WebViewScreen;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 * The class TileConfigurator
 * 
 * Each subclass of TileConfigurator inflates and creates its own type of tile.
 */
public abstract class TileConfigurator {

	/**
	 * Read directly by subclasses: PromoTileConfigurator, for one, uses all three while binding
	 * and logging.
	 */
	protected Context context;
	protected UserEventLogger userEventLogger;
	protected IUserEventCoordinator listViewCoordinator;

	public TileConfigurator(Context context, UserEventLogger userEventLogger, IUserEventCoordinator listViewCoordinator) {
		this.context = context;
		this.userEventLogger = userEventLogger;
		this.listViewCoordinator = listViewCoordinator;
	}

	public abstract View getFeedRow(FeedAdapter.FeedRow feedRow, int displayPosition, int firstDataPosition, int secondDataPosition,  
			View convertView, ViewGroup rootView);

	// Overriding this method will provide primary properties check and throw illegal argument exceptions
	protected Object[] getPrimaryProperties() {
		// Get the primary properties (need override to do primary properties check)
		return null;
	}

	// Validates the primary properties for a given TileConfigurator instance
	// If any are missing, throws an IllegalArgumentException
	protected void validatePrimaryProperties() {
		// Check to make sure basic properties are there
		if (context == null ||
				userEventLogger == null ||
				listViewCoordinator == null) {
			throw new IllegalArgumentException("context, userEventLogger, listViewCoordinator cannot be null");
		}
		else {
			Object primaryPropertySet[] = getPrimaryProperties();
			if (primaryPropertySet != null) {
				for (int i=0; i<primaryPropertySet.length; i++) {
					if (primaryPropertySet[i] == null)  {
						throw new IllegalArgumentException("Arg: " + i + " cannot be null");
					}
				}
			}
		}
	}

	public View getView(TileInfoV2 tile, int displayPosition, int firstDataPosition, 
			View convertView, ViewGroup parent) {
		// Wraps the TileInfoV2 in a FeedRow so it can be handled by getFeedRow

		FeedAdapter.FeedRow feedRow = new FeedAdapter.FeedRow(FeedAdapter.FeedRowType.UNSPECIFIED, tile);
		return getFeedRow(feedRow, displayPosition, firstDataPosition, 0, convertView, parent);
	}

	/**
	 * Null means the row has no images to load.
	 */
	public HashMap<ViewId, String> urlsForFeedRow(FeedAdapter.FeedRow feedRow) {
		// For subclasses to override...
		return null;
	}

	public HashMap<ViewId, String> urlsForTileInfo(TileInfoV2 tile) {
		FeedAdapter.FeedRow feedRow = new FeedAdapter.FeedRow(FeedAdapter.FeedRowType.UNSPECIFIED, tile);
		return urlsForFeedRow(feedRow);
	}

	public void responseReceived(FeedAdapter.FeedRow feedRow, ViewId viewId, View rowView, String url, Bitmap bitmap) {
		// The cast requires viewId to name an ImageView inside rowView.
		ImageView view = (ImageView) rowView.findViewById(viewId.intValue());
		view.setImageBitmap(bitmap);
	}

	public void responseReceived(TileInfoV2 tile, ViewId viewId, View rowView, String url, Bitmap bitmap) {
		FeedAdapter.FeedRow feedRow = new FeedAdapter.FeedRow(FeedAdapter.FeedRowType.UNSPECIFIED, tile);
		responseReceived(feedRow, viewId, rowView, url, bitmap);
	}

	/**
	 * Switching on an Integer unboxes it, so a null tileType throws NullPointerException. Unknown
	 * codes map to UNSPECIFIED. Codes 1003 and 1004 match the types PrependedTilesController
	 * stamps on its offline tiles.
	 */
	public static FeedAdapter.FeedRowType feedRowTypeForTileType(Integer tileType) {
		FeedAdapter.FeedRowType feedRowType;

		switch (tileType) {
		case 16:
			feedRowType = FeedAdapter.FeedRowType.GROUP_HEADER;
			break;
		case 100:
			feedRowType = FeedAdapter.FeedRowType.PROMO_300x90;
			break;
		case 101:
			feedRowType = FeedAdapter.FeedRowType.PROMO_300x190;
			break;
		case 102:
			feedRowType = FeedAdapter.FeedRowType.PROMO_300x260;
			break;
		case 103:
			feedRowType = FeedAdapter.FeedRowType.PROMO_300x450;
			break;
		case 1004:
			feedRowType = FeedAdapter.FeedRowType.OFFLINE_WALKIN;
			break;
		case 1003:
			feedRowType = FeedAdapter.FeedRowType.OFFLINE_WALKIN_EDUCATION;
			break;
		case 20:
			feedRowType = FeedAdapter.FeedRowType.SECTION_HEADER;
			break;
		case 15:
			feedRowType = FeedAdapter.FeedRowType.NEW_USER_SCAN_BONUS;
			break;
		case 1000:
			feedRowType = FeedAdapter.FeedRowType.FIND_MORE;
			break;
		default:
			feedRowType = FeedAdapter.FeedRowType.UNSPECIFIED;
			break;
		}		

		return feedRowType;
	}

	/**
	 * Dispatches a stored link when clicked, and does nothing once the dispatcher has been
	 * collected. The two-argument constructor leaves all origin fields null.
	 */
	public static class SKLinkClick implements View.OnClickListener {

		private WeakReference<URLDispatcher> dispatcherRef;
		private String skLink = null;
		private Integer originScreen, originOverlay, originElement;
		private String originElementId;

		public SKLinkClick(WeakReference<URLDispatcher> dispatcherRef,
				String skLink) {
			this(dispatcherRef, skLink, null, null, null, null);
		}

		public SKLinkClick(WeakReference<URLDispatcher> dispatcherRef,
				String skLink, Integer originScreen, Integer originOverlay,
				Integer originElement, String originElementId) {
			this.dispatcherRef = dispatcherRef;
			this.skLink = skLink;
			this.originScreen = originScreen;
			this.originOverlay = originOverlay;
			this.originElement = originElement;
			this.originElementId = originElementId;
		}

		@Override
		public void onClick(View view) {
			if (dispatcherRef.get() != null) {
				dispatcherRef.get().dispatchURL(skLink, originScreen,
						originOverlay, originElement, originElementId);
			}
		}
	}
	
	/**
	 * Opens WebViewScreen with the url plus origin details, which the web view uses for logging.
	 * The origin screen is resolved from the current screen's class through ScreenInfo. Nothing
	 * happens if the screen has been collected.
	 */
	protected static class WalkinExplanationClick implements View.OnClickListener {

		private WeakReference<AppScreen> appScreenRef;
		private String url;
		private String locationId;

		public WalkinExplanationClick(WeakReference<AppScreen> appScreenRef,
									  String url, String locationId) {
			this.appScreenRef = appScreenRef;
			this.url = url;
			this.locationId = locationId;
		}

		@Override
		public void onClick(View view) {
			AppScreen screen = appScreenRef.get();
			if (screen != null) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("url", url);

				// Used to support logging from within the web view
				params.put("origin_screen", ScreenInfo.getInstance().
						getScreenEnum(screen.getClass()).toString());
				params.put("origin_element", String.valueOf(37));
				params.put("origin_element_id", locationId);

				params.put("header_title", screen.getString(R.string.walkin_webview_screen_title));
				screen.goToScreen(WebViewScreen.class, params);
			}
		}
	}

	/**
	 * Opens LocationMapScreen for a location. The tile constructor fills district id but leaves
	 * chainId and address null; the other constructor fills chainId and address but leaves
	 * districtId null.
	 */
	public static class DistanceClick implements View.OnClickListener {

		private WeakReference<AppScreen> appScreenRef;
		private String locationId, chainId, districtId;
		private Double latitude, longitude;
		private String storeName, address;
		private int originElement;
    

		public DistanceClick(WeakReference<AppScreen> appScreenRef, TileInfoV2 tile, int originElement) {
			super();
			this.appScreenRef = appScreenRef;
			this.latitude = tile.latitude;
			this.longitude = tile.longitude;
			this.storeName = tile.chainName;
			this.locationId = tile.locationId;
			this.districtId = tile.districtId;
			this.originElement = originElement;
		}
		
		public DistanceClick(WeakReference<AppScreen> appScreenRef, Double latitude, 
				Double longitude, String storeName, String address, String locationId, String chainId,
				int originElement) {
			super();
			this.appScreenRef = appScreenRef;
			this.latitude = latitude;
			this.longitude = longitude;
			this.storeName = storeName;
			this.locationId = locationId;
			this.chainId = chainId;
			if (address != null) {
				// Line breaks are flattened for one-line display, e.g. "A\nB" becomes "A, B".
				address = address.replace("\n", ", ");
			}
			this.address = address;			
			this.originElement = originElement;
		}

		@Override
		public void onClick(View view) {
			AppScreen screen = appScreenRef.get();
			if (screen != null) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("district_id", districtId);
				params.put("location_id", locationId);
				params.put("chain_id", chainId);
				// Double.toString unboxes its argument, so latitude and longitude must be non-null
				// here. Other entries may hold null values.
				params.put("latitude", Double.toString(latitude));
				params.put("longitude", Double.toString(longitude));
				params.put("location_name", storeName);
				params.put("location_address", address);
				screen.goToScreen(LocationMapScreen.class, params);
			}
		}
	}	
}
