/*
 * Feeds a paged list of stores to an SKListView: an optional promo carousel row, a search bar row,
 * client-built offline tiles, then store tiles from the server. Row positions are computed on
 * every call from storeTiles, numPrependedClientTiles and the carousel's tile count, so
 * getItemViewType, getItem, getRowView and urlsForPosition all share the same arithmetic.
 * StoresScreen pushes pages in through addStoreAndPromoTiles, and the adapter asks it for more
 * through onNextPageRequested. Error calls and pending-request notifications insert or remove
 * offline tiles at the front of storeTiles, and images load through ListImageController2, which
 * calls back into urlsForPosition and responseReceived.
 */
package com.melmetro.app.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.activity.AppScreenActivity;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.awards.AwardsManager;
import com.melmetro.app.controllers.IImageControllerCallback2;
import com.melmetro.app.controllers.ListImageController2;
import com.melmetro.app.feed.FeedAdapter;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.logging.IUserEventListView;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventListViewCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.tileViewConfigurators.OfflineTileConfigurator;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.view.ISKListViewModule;
import com.melmetro.app.view.PagingReloadAdapter;
import com.melmetro.app.view.SKListView;
import com.melmetro.app.widget.UserEventFrameLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class StoresListAdapter extends PagingReloadAdapter implements IImageControllerCallback2, INotificationObserver, ISKListViewModule {

	private Context context;
	private ListImageController2 listImageController;
	private UserEventListViewCoordinator listViewCoordinator;
	private UserEventLogger userEventLogger;
	
	/**
	 * Held weakly, so neither the adapter nor the click listeners that share this reference keep
	 * the screen reachable. Each use checks get() for null and does nothing once the screen is
	 * collected.
	 */
	private WeakReference<StoresScreen> storesScreenRef;
	
	private CarouselPromoController carouselPromoController;
	private StoreTileConfigurator storeTileConfigurator;
	private OfflineTileConfigurator offlineTileConfigurator;
	
	/**
	 * Client-built offline tiles sit at the front, numPrependedClientTiles of them, followed by
	 * store tiles in the order their pages arrived.
	 */
	private ArrayList<TileInfoV2> storeTiles;
	private AwardsManager awardsManager;
	private NotificationCenter notificationCenter;
	
	/**
	 * When true, onNextPageRequested asks the screen for nothing. It is set by an empty page or
	 * the error state, and cleared by a non-empty page, clearStoreTiles, hideErrorTile or removal
	 * of a showing walk-in tile.
	 */
	private boolean noMorePages;
	/**
	 * Guards displayErrorTile and hideErrorTile so that repeated calls are no-ops.
	 */
	private boolean shouldDisplayError;
	/**
	 * Count of leading storeTiles entries created by addOfflineTile. It must stay in step with the
	 * list, because every row position is derived from it.
	 */
	private int numPrependedClientTiles;
	private FrameConfigurator frameConfigurator;
	
	private static final int STORE_TILE_1X_WIDTH = 320;
	/**
	 * Heights passed to frameConfigurator.setHeight by adjustCellHeight; tiles with hasWalkinBonus
	 * get the taller one.
	 */
	private static final int STORE_TILE_1X_HEIGHT_WITH_BONUS = 110;
	private static final int STORE_TILE_1X_HEIGHT = 95;
	
	private static final int SEPERATOR_INSET = 15;
	
	public StoresListAdapter(Context context, ImageManager imageManager, UserAccount userAccount, SKListView listView, StoresScreen storesScreen,
			ClientFlagsManager clientFlagManager, FrameConfigurator frameConfigurator, LocationNotifier locationNotifier, AppScreenActivity appScreenActivity,
			URLDispatcher urlDispatcher, AwardsManager awardsManager, NotificationCenter notificationCenter, UserEventListViewCoordinator listViewCoordinator,
			UserEventLogger userEventLogger) {
		super();
		
		this.context = context;
		this.storesScreenRef = new WeakReference<StoresScreen>(storesScreen);
		this.listImageController = new ListImageController2(imageManager, listView, this);
		carouselPromoController = new CarouselPromoController(context, listImageController, frameConfigurator, imageManager, clientFlagManager, urlDispatcher, listViewCoordinator, userEventLogger);
		storeTileConfigurator = new StoreTileConfigurator(context, imageManager, userAccount, locationNotifier, storesScreen, appScreenActivity, frameConfigurator);
		this.frameConfigurator = frameConfigurator;
		this.awardsManager = awardsManager;
		this.notificationCenter = notificationCenter;
		this.listViewCoordinator = listViewCoordinator;
		this.userEventLogger = userEventLogger;
		
		storeTiles = new ArrayList<TileInfoV2>();
		
		offlineTileConfigurator = new OfflineTileConfigurator(context, userEventLogger, listViewCoordinator, storesScreen);
		
		
		// Paging starts a next-page request when this many tiles remain before the end of the
		// list; the value comes from a client flag.
		setPageRequestOffset(clientFlagManager.clientFlags.homeScreenFeedTilesRemainingBeforeNextFetch);
		pagingListViewRef = new WeakReference<SKListView>(listView);

		// Unregistered in destroyAdapter. Until then, onNotification keeps the walk-in tile in
		// step with pending location requests.
		this.notificationCenter.addObserver(this, "pending_requests_changed");
	}
	
	/**
	 * After this call storeTiles is null, so it must be the last call made on the adapter.
	 */
	public void destroyAdapter() {
		storeTiles = null;
		carouselPromoController.destroy();
		listImageController.cancelAll();
		notificationCenter.removeObserver(this);
		
	}
	
	/**
	 * Any data change can shift row positions, so pending image fetches keyed by position are
	 * cancelled and the carousel is told to reload its images before the list redraws.
	 */
	@Override
	public void notifyDataSetChanged() {
		carouselPromoController.shouldRefreshImages = true;
		listImageController.cancelImageFetches();
		super.notifyDataSetChanged();
	}
	
	public void notifyNoMorePagesAndTiles() {
		noMorePages = true;
		notifyNoMorePages();
	}
	
	/**
	 * Appends one page. The error state is cleared first so its education tile leaves before new
	 * rows land. A null promo list leaves the carousel unchanged, and a null or empty store list
	 * ends paging.
	 */
	public void addStoreAndPromoTiles(ArrayList<TileInfoV2> packedStoreTiles, ArrayList<TileInfoV2> packedPromoTiles) {
		hideErrorTile();
		
		if(packedPromoTiles != null) {
			carouselPromoController.setData(packedPromoTiles);
		}
		
		if(packedStoreTiles != null && !packedStoreTiles.isEmpty()) {
			storeTiles.addAll(packedStoreTiles);
			noMorePages = false;
			notifyDataSetChanged();	
		} else {
			noMorePages = true;
			notifyDataSetChanged();
			notifyNoMorePagesAndTiles();
		}
	}

	/**
	 * Removes the first prepended tile of the given type, if there is one. Only the first
	 * numPrependedClientTiles entries are searched, so a server tile of the same type is never
	 * removed.
	 */
	public void removePrependedClientTileTypeFromFeed(Integer tileType) {
		int offlineTileIdx = getPrependedClientTileIndex(tileType);
		if (offlineTileIdx >= 0) {
			storeTiles.remove(offlineTileIdx);
			numPrependedClientTiles--;
			notifyDataSetChanged();
		}
	}

	/**
	 * Resets for a fresh load: the carousel is emptied, every tile is removed (offline ones too),
	 * and both the error flag and the end-of-pages flag are cleared.
	 */
	public void clearStoreTiles() {
		carouselPromoController.setData(null);
		storeTiles.clear();
		numPrependedClientTiles = 0;
		shouldDisplayError = false;
		noMorePages = false;
		notifyMayHaveMorePages();
		notifyDataSetChanged();
	}
	
	/**
	 * Enters the error state and stops paging. At most one offline tile is added here: the walk-in
	 * tile when location requests are visible, otherwise the education tile, because
	 * addOfflineEducationTile skips when a walk-in tile is present.
	 */
	public void displayErrorTile() {
		if(!shouldDisplayError) {
			shouldDisplayError = true;
			noMorePages = true;
			addOfflineWalkinTile();
			addOfflineEducationTile();
			notifyDataSetChanged();
		}
	}

	/**
	 * Leaves the error state and reopens paging. Only the education tile is removed; the walk-in
	 * tile stays until onNotification sees no visible requests.
	 */
	public void hideErrorTile() {
		if(shouldDisplayError) {
			shouldDisplayError = false;
			noMorePages = false;
			// 1003: offline education tile
			removePrependedClientTileTypeFromFeed(1003);
			notifyDataSetChanged();
			notifyMayHaveMorePages();
		}
	}
	
	/**
	 * Returns 1 when the carousel sits above the search bar and 0 without a carousel. It returns
	 * -1 when storeTiles holds only prepended tiles, which hides both the search bar and the
	 * carousel. The header row count everywhere is this value + 1.
	 */
	public int getSearchBarRowIndex() {
		return (storeTiles.size() - numPrependedClientTiles) > 0 ? (carouselPromoController.numTiles() > 0 ? 1 : 0) : -1;
	}
	
	public void screenDidShow() {
		carouselPromoController.screenDidShow();
	}
	
	public void screenDidHide() {
		carouselPromoController.screenDidHide();
	}

	// View type code


	@Override
	public int getViewTypeCount() {
		// Each DisplayType ordinal is one view type, so adding an enum value updates this count.
		return DisplayType.values().length;
	}

	/**
	 * The order of checks matters: carousel, then search bar, then rows up to searchBar +
	 * numPrependedClientTiles are offline tiles, and the rest are store tiles. Example: a
	 * carousel, 2 offline tiles and 5 stores give row 0 carousel, row 1 search bar, rows 2–3
	 * offline and rows 4–8 stores.
	 */
	@Override
	public int getItemViewType(int row) {
		DisplayType type;
		
		if (row == getCarouselRowIndex()) {
			type = DisplayType.PromoCarousel;
		} else if(row == getSearchBarRowIndex()) {
			type = DisplayType.SearchBar;
		} else if(row <= getSearchBarRowIndex() + numPrependedClientTiles) {
			type = DisplayType.OfflineTile;
		} else {
			TileInfoV2 storeTile = (TileInfoV2)getItem(row);
			type = viewTypeForTile(storeTile);
		}
		
		return type.ordinal();
	}
	
	/**
	 * A search bar index of -1 cancels the +1, so with only offline tiles the count is just their
	 * number. For the example above the count is 7 + 1 + 1 = 9.
	 */
	@Override
	public int getCount() {
		return storeTiles.size() + getSearchBarRowIndex() + 1;
	}

	/**
	 * Header rows return null; other rows subtract the header count. Example: row 4 with carousel
	 * and search bar maps to storeTiles index 2, the first store after two offline tiles.
	 */
	@Override
	public Object getItem(int position) {
		Object item = null;
		if (position != getCarouselRowIndex() && position != getSearchBarRowIndex()) {
			int adjustedPos = position - (getSearchBarRowIndex() + 1);
			item = storeTiles.get(adjustedPos);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getRowView(int position, View convertView, ViewGroup parent) {
		// Images are requested for every row as it is bound; urlsForPosition returns null for rows
		// that have none.
		listImageController.fetchImages(position);
		View ret = null;
		
		if (position == getCarouselRowIndex()){
			ret = getPromoCarouselView(position, convertView, parent);
		} else if (position == getSearchBarRowIndex()) {
			ret = getFilterBarView(position, convertView, parent);
		} else if(position <= getSearchBarRowIndex() + numPrependedClientTiles) {
			TileInfoV2 offlineTile = (TileInfoV2)getItem(position);
			// The configurator receives both the list position and the tile's index within
			// storeTiles.
			ret = offlineTileConfigurator.getView(offlineTile, position, position - (getSearchBarRowIndex() + 1), convertView, parent);
		} else {
			ret = getStoreTileView(position, convertView, parent);
		}
		
		return ret;
	}
	
	
	// PagingAdapter
	@Override
	public void onNextPageRequested(int offset) {
		// The screen later returns the page through addStoreAndPromoTiles.
		if(!noMorePages && storesScreenRef.get() != null) {
			storesScreenRef.get().fetchNextStoreListPage();
		}
	}
	
	
	// Reload Adapter
	
	@Override
	public void handleReloadClick() {
		// The error state is cleared before fetching so that paging is open again. Nothing happens
		// if the screen is gone.
		if(storesScreenRef.get() != null) {
			hideErrorTile();
			storesScreenRef.get().fetchNextStoreListPage();
		}
	}
	
	/// Internals
		
	/**
	 * Calculates the Carousel row cell index
	 */
	private int getCarouselRowIndex() {
		// The carousel shows only when it has tiles and the search bar row exists, that is, once
		// at least one store tile is loaded. It is always row 0.
		return (carouselPromoController.numTiles() > 0 && getSearchBarRowIndex() >= 0) ? 0 : -1;
	}
	
	/**
	 * Returns the view type for the given tile
	 */
	private DisplayType viewTypeForTile(TileInfoV2 tile) {
		// Splitting on the bonus flag gives taller and shorter tiles separate view types. A
		// recycled convertView then always keeps the height adjustCellHeight gave it at inflation.
		return tile.hasWalkinBonus ? DisplayType.StoreTileWithBonus : DisplayType.StoreTile;
	}

	/**
	 * Returns the storeTiles index of the first prepended tile whose type equals tileType, or -1.
	 * Integer.equals compares values, and the size check stops the loop if the counter exceeds the
	 * list.
	 */
	private int getPrependedClientTileIndex(Integer tileType) {
		int prependedClientTilePos = -1;
		if (storeTiles.size() > 0) {
			for (int i = 0; i < numPrependedClientTiles; i++) {
				if (i >= storeTiles.size()) {
					break;
				}
				TileInfoV2 tile = storeTiles.get(i);
				if (tile.type.equals(tileType)) {
					prependedClientTilePos = i;
					break;
				}
			}
		}
		return prependedClientTilePos;
	}

	private boolean offlineWalkinTileIsPresent() {
		return getPrependedClientTileIndex(1004) >= 0;
	}

	private boolean offlineWalkinEducationTileIsPresent() {
		return getPrependedClientTileIndex(1003) >= 0;
	}

	private boolean shouldShowOfflineWalkinTile() {
		// The walk-in tile is wanted only while the awards manager reports visible location
		// requests and no walk-in tile is already prepended.
		return awardsManager.getVisibleLocationRequests().size() != 0 && !offlineWalkinTileIsPresent();
	}

	private void addOfflineWalkinTile() {
		if (shouldShowOfflineWalkinTile()) {
			addOfflineTile(1004);
		}
	}

	private void addOfflineEducationTile() {
		// The education tile is never duplicated and is suppressed while a walk-in tile is shown.
		if (!offlineWalkinEducationTileIsPresent() && !offlineWalkinTileIsPresent()) {
			addOfflineTile(1003);
		}
	}
	
	private void addOfflineTile(Integer tileType) {
		TileInfoV2 offlineTile = new TileInfoV2();
		offlineTile.type = tileType;
		// Inserted at index 0, so the most recent addition is shown first among the offline tiles.
		storeTiles.add(0, offlineTile);
		numPrependedClientTiles++;
	}
	
	/**
	 * Get the carousel row
	 */
	private View getPromoCarouselView(int position, View convertView, ViewGroup parent) { 
		View returnView = carouselPromoController.getView(parent, position);
		return returnView;
	}

	/**
	 * Get the result view for the store search bar cell
	 */
	private View getFilterBarView(int position, View convertView, ViewGroup parent) {
		// Search bar rows are recycled only among themselves, so the layout is inflated only when
		// none is passed in.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.store_list_search_row, parent, false);
		}
		
		TextView searchFakeTextField = (TextView)convertView.findViewById(R.id.store_fake_search_field);
		
		StoresScreen screen = storesScreenRef.get();
		if(screen != null) {
			JSONObject selectedLocation = screen.getSelectedLocation();
			// Shows the selected location's name, or the default text when no location is
			// selected.
			if(selectedLocation != null) {
				String locationName;
				try {
					locationName = selectedLocation.getString("name");
					searchFakeTextField.setText(screen.getResourceString(R.string.stores_screen_search_bar_text, locationName));
				} catch (JSONException e) {
				}
			} else {
				searchFakeTextField.setText(context.getString(R.string.stores_screen_search_bar_text_default));
			}
			
			// The listener is attached only while the screen is alive.
			convertView.setOnClickListener(new StoreSearchBarClickListener(storesScreenRef));
		}

		return convertView;
	}
	
	/**
	 * Get the result for the store Cell
	 */
	private View getStoreTileView(int position, View convertView, ViewGroup parent) {
		TileInfoV2 tile = (TileInfoV2)getItem(position);
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.store_tile, parent, false);
			
			holder = new ViewHolder();
			holder.populate(convertView);
			convertView.setTag(holder);
			
			// Height is set only at inflation; viewTypeForTile explains why recycled views keep
			// the right height.
			adjustCellHeight(convertView, viewTypeForTile(tile));
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Setup depends on the tile's type; only types 3000 and 14 are configured here.
		if(tile.type.intValue() == 3000) {
			storeTileConfigurator.setupExp1StoreTile(holder, tile);
		} else if (tile.type.intValue() == 14) {
			storeTileConfigurator.setupStoreTile(holder, tile);
		}
		
		SKAPI.ClientLogRecord tileClientLogRecord = new SKAPI.ClientLogRecord();
		tileClientLogRecord.action = 4;
		tileClientLogRecord.element = 98;
		// Index among server store tiles only, excluding header rows and offline tiles. In the
		// example above, row 4 logs 4 - 2 - 2 = 0.
		tileClientLogRecord.verticalListDataPos = position - (getSearchBarRowIndex() + 1) - numPrependedClientTiles;
		tileClientLogRecord.locationId = tile.locationId;
		
		IUserEventView.OptionalSetupParams optionalSetupParams = new IUserEventView.OptionalSetupParams();
		optionalSetupParams.userEventCoordinator = listViewCoordinator;
		optionalSetupParams.verticalListViewCell = convertView;
		optionalSetupParams.verticalListDisplayPos = position;
		((UserEventFrameLayout) convertView).setupEventLog(tileClientLogRecord, userEventLogger, optionalSetupParams);
		// chainName is what the screen receives as the location name on click.
		convertView.setOnClickListener(new StoreClickListener(this.storesScreenRef, tile.chainName, tile.locationId));
		
		return convertView;
	}
	
	/**
	 * Adjust the cell size based on the display type
	 */
	private void adjustCellHeight(View convertView, DisplayType toApply) {
		// Every type except StoreTileWithBonus gets the standard height.
		switch(toApply) {
		case StoreTileWithBonus:
			frameConfigurator.setHeight(convertView, STORE_TILE_1X_HEIGHT_WITH_BONUS);
			break;
		default:
			frameConfigurator.setHeight(convertView, STORE_TILE_1X_HEIGHT);
			break;
		}
	}

	// INotificationObserver implementation

	@Override
	public void onNotification(String eventName, HashMap<String, Object> arguments) {
		// When requests appear, the walk-in tile is added and replaces the education tile. Because
		// the removal call already refreshes the list, notifyDataSetChanged is called directly
		// only when nothing was removed. When requests are gone, paging reopens only if a walk-in
		// tile was showing, and that tile is removed.
		if (eventName.equals("pending_requests_changed")) {
			if (awardsManager.getVisibleLocationRequests().size() > 0) {
				addOfflineWalkinTile();
				if (offlineWalkinEducationTileIsPresent()) {
					removePrependedClientTileTypeFromFeed(1003);
				} else {
					notifyDataSetChanged();
				}
			} else {
				if (offlineWalkinTileIsPresent()) {
					noMorePages = false;
					notifyMayHaveMorePages();
				}
				removePrependedClientTileTypeFromFeed(1004);
			}
		}
	}

	// IImageControllerCallback2 implementation

	@Override
	public HashMap<ViewId, String> urlsForPosition(int position, View convertView) {
		HashMap<ViewId, String> ret = null;
		if (position == getCarouselRowIndex()) {
			// The carousel is addressed as a feed row of type CAROUSEL_PROMO_CONTROLLER with no
			// payload.
			ret = carouselPromoController.urlsForFeedRow(new FeedAdapter.FeedRow(FeedAdapter.FeedRowType.CAROUSEL_PROMO_CONTROLLER, null));
		} else if (position > getSearchBarRowIndex() + numPrependedClientTiles) {
			TileInfoV2 tile = (TileInfoV2)getItem(position);
			ret = storeTileConfigurator.urlsForTile(tile);
		}
		return ret;
	}

	@Override
	public void responseReceived(int adapterPosition, ViewId vid, View rowView, String url, Bitmap bitmap) {
		// Null bitmaps are dropped without touching any row.
		if (bitmap != null) {
			if (adapterPosition == getCarouselRowIndex()) {
				carouselPromoController.responseReceived(new FeedAdapter.FeedRow(FeedAdapter.FeedRowType.CAROUSEL_PROMO_CONTROLLER, null), vid, rowView, url, bitmap);
			} else {
				TileInfoV2 tile = (TileInfoV2)getItem(adapterPosition);
				storeTileConfigurator.responseReceived(tile, vid, rowView, url, bitmap);
			}
		}
	}

	// ISKListViewModule implementation

	@Override
	public void onAttach(IUserEventListView userEventListView) {
		
	}

	@Override
	public void onScroll(IUserEventListView userEventListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(IUserEventListView userEventListView, int scrollState) {
		
	}

	@Override
	public void onItemActive(IUserEventListView userEventListView, View view, int position) {
		// Only the carousel row's active state is forwarded; activity of other rows is ignored.
		if (position == getCarouselRowIndex()) {
			carouselPromoController.markVisible();
		}
	}

	@Override
	public void onItemInactive(IUserEventListView userEventListView, View view, int position) {
		if (position == getCarouselRowIndex()) {
			carouselPromoController.markNotVisible();
		}
	}

	@Override
	public void onMovedToScrapHeap(IUserEventListView userEventListVIew, View view) {
		
	}

	/**
	 * Ordinals serve directly as view types, and getViewTypeCount uses the number of values, so
	 * every ordinal stays in range.
	 */
	private enum DisplayType {
		
		PromoCarousel,
		SearchBar,
		OfflineTile,
		
		StoreTile,
		StoreTileWithBonus;
		
	}
	
	/**
	 * Being a static class, it holds no reference to the adapter. The weak reference also lets the
	 * screen be collected while row views still hold this listener.
	 */
	private static class StoreSearchBarClickListener implements View.OnClickListener {

		private WeakReference<StoresScreen> storesScreenRef;
		
		public StoreSearchBarClickListener(WeakReference<StoresScreen> storesScreenRef) {
			super();
			this.storesScreenRef = storesScreenRef;
		}

		/**
		 * Logs the tap first, then opens the location picker.
		 */
		public void onClick(View v) {
			StoresScreen storesScreen = storesScreenRef.get();
			if(storesScreen != null) {
				storesScreen.logSearchBarClick();
				storesScreen.showPickerList(true);
			}
		}
		
	}

	private static class StoreClickListener implements View.OnClickListener {

		private WeakReference<StoresScreen> storesScreenRef;
		private String locationName;
		private String locationId;
		
		public StoreClickListener(WeakReference<StoresScreen> storesScreenRef, String locationName, String locationId) {
			super();
			this.storesScreenRef = storesScreenRef;
			this.locationName = locationName;
			this.locationId = locationId;
		}

		/**
		 * Hands the tile's chain name and location id to the screen. Nothing happens once the
		 * screen is collected.
		 */
		public void onClick(View v) {
			StoresScreen storesScreen = storesScreenRef.get();
			if(storesScreen != null) {
				storesScreen.locationSelected(locationName, locationId, false);
			}
		}
		
	}
	
}
