/*
 * Shows a paged feed of offer, store and district tiles narrowed by screen params (filter type,
 * request type, location, district, category, chain) and by a device position. init reads the
 * params, createScreen builds the list, adapter and toast controller and asks for the first page;
 * fetchNextPage sends one feed request at a time, and completedResponse appends the tiles, keeps
 * the page key and clears feedRequest so the next page can be asked for. When no position is
 * known, the fetch waits for a location callback, backed by a timeout runnable that ends paging
 * and shows an alert. Tile taps, scan notifications and the screen being shown again work together
 * to open related offers after a tapped tile was scanned.
 */
package com.melmetro.app.home;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.feed.FeedAdapter;
import com.melmetro.app.fetchers.ClientError;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.location.ILocationCallback;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.logging.IUserEventListView;
import com.melmetro.app.logging.UserEventListViewCoordinator;
import com.melmetro.app.offers.HorizontalOffersAdapter;
import com.melmetro.app.offers.OfferCardToastController;
import com.melmetro.app.products.INewScanFlowDelegate;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.tileViewConfigurators.OfferTileViewConfigurator;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.view.ISKListViewModule;
import com.melmetro.app.view.SKListView;
import com.melmetro.app.widget.HorizontalListView;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class FilterScreen extends AppScreen implements OfferCardToastController.IOfferFaveControllerListener, IAPICallback, ISKListViewModule,
		ILocationCallback, INotificationObserver, FeedAdapter.FeedAdapterPagingDataSource, INewScanFlowDelegate {

	private APIManager apiManager;

	/**
	 * Request in flight; while it is non-null fetchNextPage sends nothing, and completedResponse
	 * ignores any response whose request is not this object.
	 */
	private SKAPI.GetHomeScreenFeedRequest feedRequest;
	/**
	 * Set once the first page of the current feed arrives, so the empty-state text and
	 * screen-param logging run once per feed; refreshFeed and the find-more click reset it.
	 */
	private boolean firstResponseReceived;
	/**
	 * Page key from the last successful response, sent with the next request; null means start
	 * from the first page.
	 */
	private String previousPageKey;
	private LocationNotifier locationNotifier;
	private OfferCardToastController offerCardToastController;
	private ClientFlagsManager clientFlagsManager;
	private UserEventListViewCoordinator listViewCoordinator;
	private AlertViewFactory alertViewFactory;
	private FeedAdapter feedAdapter;
	/**
	 * shouldRedirect is armed by a matching ScanSucceeded notification and shouldInvalidateViews
	 * by a story read-state change; both are acted on and cleared in onScreenDidShow.
	 */
	private boolean shouldRedirect, shouldInvalidateViews;
	private NotificationCenter notificationCenter;
	/**
	 * Last tile tapped in the feed, matched against scanned tiles by token cacheKey.
	 */
	private TileInfoV2 tappedTile;
	private NoLocationRunnable noLocationRunnable;
	private final Handler handler = new Handler();
	private TextView noItemsText;
	private URLDispatcher urlDispatcher;

	/**
	 * Feed type sent with each request; each successful response replaces it with the type the
	 * server reports.
	 */
	protected Integer requestType;

	private int filterType;
	protected String locationId;
	private String districtId;
	private String chainId;
	private String title;
	protected boolean isStoreFeedScreen;
	private String categoryId;

	/**
	 * Position from the params or from the first location callback; a request uses it only when
	 * latitude, longitude and accuracy are all set.
	 */
	private Double latitude;

	private Double longitude;

	private Double accuracy;

	/**
	 * Numeric params are parsed with Integer.valueOf or Double.valueOf, which throw
	 * NumberFormatException on text that does not parse; missing params leave filterType at 0 and
	 * the other fields null.
	 */
	@Override
	public void init(ScreenGlobals globals, Map<String, String> params) {
		this.apiManager = globals.apiManager;
		this.locationNotifier = globals.locationNotifier;
		this.clientFlagsManager = globals.clientFlagsManager;
		this.notificationCenter = globals.notificationCenter;
		this.urlDispatcher = globals.urlDispatcherFactory.dispatcher();
		this.alertViewFactory = globals.alertFactory;
		this.notificationCenter = globals.notificationCenter;

		String filterType = params.get("filter_type");
		if (filterType != null) {
			this.filterType = Integer.valueOf(filterType);
		}
		String reqType = params.get("request_type");
		if (reqType != null) {
			this.requestType = Integer.valueOf(reqType);
		}

		String latitude = params.get("latitude");
		if (latitude != null) {
			this.latitude = Double.valueOf(latitude);
		}

		String longitude = params.get("longitude");
		if (longitude != null) {
			this.longitude = Double.valueOf(longitude);
		}

		String accuracy = params.get("accuracy");
		if (accuracy != null) {
			this.accuracy = Double.valueOf(accuracy);
		}

		this.chainId = params.get("chain_id");
		this.locationId = params.get("location_id");

		this.districtId = params.get("district_id");

		this.categoryId = params.get("category_id");

		this.title = params.get("title");

		this.isStoreFeedScreen = false;

		// The coordinator is named after the runtime class, registered with the logger here and
		// added as a list module in createScreen.
		this.listViewCoordinator = new UserEventListViewCoordinator(getClass().getName());
		eventLogger.addUserEventCoordinator(this.listViewCoordinator);
	}

	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.filter_screen, container, false);
		if (this.isStoreFeedScreen) {
			mainView.setBackgroundDrawable(null);
			mainView.setBackgroundColor(getResourceColor(R.color.gray_239_239_239));
		}

		// The default applies only when none of these three is given; a categoryId alone does not
		// stop it.
		if (this.requestType == null && this.locationId == null && this.districtId == null) {
			// 3 requests the feed of all shops
			this.requestType = 3;
			if (this.title == null) {
				this.title = getString(R.string.filter_screen_title_all);
			}
		}

		noItemsText = (TextView) mainView.findViewById(R.id.no_items_text);

		SKListView filterListView = (SKListView) mainView.findViewById(R.id.filtered_list);
		View animatingHeart = mainView.findViewById(R.id.animating_heart);
		FrameLayout bookContainer = (FrameLayout) mainView.findViewById(R.id.book_container);
		FrameLayout faveToast = (FrameLayout) mainView.findViewById(R.id.fave_toast);
		this.offerCardToastController = new OfferCardToastController(this, getContext(), handler, screenGlobals,
				faveToast, bookContainer, animatingHeart, this);

		List<FeedAdapter.FeedRowType> tileTypes = Arrays.asList(FeedAdapter.FeedRowType.PRODUCTS, FeedAdapter.FeedRowType.PROMO_300x90,
				FeedAdapter.FeedRowType.PROMO_300x190, FeedAdapter.FeedRowType.PROMO_300x260, FeedAdapter.FeedRowType.PROMO_300x450, FeedAdapter.FeedRowType.WALKIN,
				FeedAdapter.FeedRowType.WALKIN_BONUS, FeedAdapter.FeedRowType.LOOKBOOK_FLATTENED, FeedAdapter.FeedRowType.DISTRICT, FeedAdapter.FeedRowType.STORE, FeedAdapter.FeedRowType.NEARBY_DISTRICTS,
				FeedAdapter.FeedRowType.AGGREGATE_SCANS, FeedAdapter.FeedRowType.AGGREGATE_DEALS, FeedAdapter.FeedRowType.AGGREGATE_LIKES,
				FeedAdapter.FeedRowType.LOOKBOOK_COLLAPSED, FeedAdapter.FeedRowType.OFFLINE_WALKIN, FeedAdapter.FeedRowType.OFFLINE_WALKIN_EDUCATION);

		View.OnClickListener findMoreListener = null;
		// The find-more row is offered only when the feed is narrowed by location, district or
		// category; its click widens the feed through handleFindMoreFeedClick.
		if (this.locationId != null || this.districtId != null || this.categoryId != null) {
			findMoreListener = new FindMoreFilterFeedClick(this);
		}

		this.feedAdapter = new FeedAdapter(tileTypes, this.screenGlobals, this, this.eventLogger, filterListView,
				this.listViewCoordinator, this.urlDispatcher, this.offerCardToastController, false, findMoreListener);
		this.feedAdapter.setPagingDataSource(this);
		this.feedAdapter.setSelectedDistrictId(this.districtId);
		// This creates a dummy basicLocationInfoV2 holding only the location and chain ids
		if (this.locationId != null) {
			BasicLocationInfoV2 locationInfo = new BasicLocationInfoV2();
			locationInfo.locationId = this.locationId;
			locationInfo.chainId = this.chainId;
			this.feedAdapter.setLocationInfo(locationInfo);
		}
		this.feedAdapter.setSelectedCategoryId(this.categoryId);
		
		filterListView.setAdapter(this.feedAdapter);
		// The screen, the event coordinator and the logger are all added as list modules and
		// receive the list's scroll and recycle callbacks.
		filterListView.addModule(this);
		filterListView.addModule(this.listViewCoordinator);
		filterListView.addModule(this.eventLogger);
		
		this.appScreenHeader.setText(getScreenTitle());
		
		// The delayed no-location runnable reaches the screen through a weak reference, so a
		// pending post does not keep the screen strongly reachable.
		this.noLocationRunnable = new NoLocationRunnable(new WeakReference<FilterScreen>(this));
		
		this.notificationCenter.addObserver(this, "story_read_state_updated");
		this.notificationCenter.addObserver(this, "ScanSucceeded");

		// The first page is requested only after the adapter and observers exist, since the
		// response is appended to the adapter.
		fetchNextPage();
		return mainView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any in-flight feed request, then tears down the adapter, toast controller,
		// location listener, every pending handler post (including the no-location timeout) and
		// the notification observers.
		if (this.feedRequest != null) {
			this.apiManager.cancel(this.feedRequest, this);
		}
        
		this.feedAdapter.destroyAdapter();
		this.offerCardToastController.destroy();
		this.locationNotifier.unregisterListener(this);
		this.handler.removeCallbacksAndMessages(null);
		this.notificationCenter.removeObserver(this);
	}
	
	@Override
	public void onScreenDidShow(Object message) {
		super.onScreenDidShow(message);
		// If the tapped tile was scanned while the screen was away, showing it again opens related
		// offers for the scanned tile; otherwise the remembered tap is dropped so a later scan
		// will not redirect.
		if (this.shouldRedirect) {
			OfferTileViewConfigurator.goToRelatedOffers(this, this.tappedTile, null, this.chainId);
			this.shouldRedirect = false;
		}
		else {
			this.tappedTile = null;
			if (this.shouldInvalidateViews) {
				this.feedAdapter.invalidateViews();
				this.shouldInvalidateViews = false;
			}
		}
	}

	
	public void refreshFeed() {
		// The in-flight request is cancelled and forgotten first because fetchNextPage sends
		// nothing while feedRequest is non-null; clearing the page key and first-response flag
		// restarts the feed from page one.
		if (this.feedRequest != null) {
			this.apiManager.cancel(this.feedRequest, this);
			this.feedRequest = null;
		}

		this.feedAdapter.clearRows();
		this.previousPageKey = null;
		this.firstResponseReceived = false;
		fetchNextPage();
	}

	@Override
	public void fetchNextPage() {
		// At most one request at a time: while one is in flight this call does nothing, and paging
		// resumes once completedResponse clears feedRequest.
		if (this.feedRequest == null) {
			Location location = this.locationNotifier.getLastLocation();

			// Coordinates from params or an earlier location callback take precedence over the
			// notifier's last known location.
			if ((this.latitude != null) && (this.longitude != null) && (this.accuracy != null)) {
				this.feedRequest = new SKAPI.GetHomeScreenFeedRequest();
				this.feedRequest.latitude = this.latitude;
				this.feedRequest.longitude = this.longitude;
				this.feedRequest.accuracy = this.accuracy;
			} else if (location != null) {
				this.feedRequest = new SKAPI.GetHomeScreenFeedRequest();
				this.feedRequest.latitude = location.getLatitude();
				this.feedRequest.longitude = location.getLongitude();
				this.feedRequest.accuracy = (double) location.getAccuracy();
			}

			if (this.feedRequest != null) {
				this.feedRequest.type = this.requestType;
				// The store feed never sets a filter type on the request.
				if (!this.isStoreFeedScreen) {
					this.feedRequest.filterType = this.filterType;
				}
				this.feedRequest.shouldFetchSubnavInfo = false;
				this.feedRequest.previousPageKey = this.previousPageKey;
				this.feedRequest.locationId = this.locationId;
				this.feedRequest.districtId = this.districtId;
				this.feedRequest.categoryId = this.categoryId;
				this.feedRequest.isStoreFeedScreen = this.isStoreFeedScreen;
				this.apiManager.fetch(this.feedRequest, this);
			} else {
				// No position yet: wait for onLocationReceived, with a timeout of maxGpsSearchTime
				// seconds turned into milliseconds (e.g. 15 gives 15000 ms), after which
				// NoLocationRunnable ends paging.
				this.handler.postDelayed(this.noLocationRunnable,
						this.clientFlagsManager.clientFlags.maxGpsSearchTime.longValue() * 1000L);
				this.locationNotifier.registerListener(this);
			}
		}
	}

	/**
	 * filterType 1 to 6 pick the walk-ins, scans, buy and collect, lookbooks, promos and deals or
	 * products subtitle, any other value including the default 0 picks the default subtitle, and
	 * the result is formatted together with title, which may be null.
	 */
	protected String getScreenTitle() {
		String subtitleString; 
		switch (this.filterType) {
		case 1:
			subtitleString = getResourceString(R.string.filter_screen_title_walk_ins);
			break;
		case 2:
			subtitleString =  getResourceString(R.string.filter_screen_title_scans);
			break;
		case 3:
			subtitleString =  getResourceString(R.string.filter_screen_title_buy_and_collect);
			break;
		case 4:
			subtitleString = getResourceString(R.string.filter_screen_title_lookbooks);
			break;
		case 5:
			subtitleString = getResourceString(R.string.filter_screen_title_promos_and_deals);
			break;
		case 6:
			subtitleString =  getResourceString(R.string.filter_screen_title_products);
			break;
		default:
			subtitleString =  getResourceString(R.string.filter_screen_title_default);
			break;
		}
		return getString(R.string.filter_screen_title_format, subtitleString, this.title);
	}

	private void handleFindMoreFeedClick() {
		// If the screen already shows the unfiltered all-shops feed, the click goes back instead.
		// Otherwise every filter is dropped and the feed restarts from the first page. requestType
		// may still be null here before the first response.
		if (this.requestType != null && this.requestType.intValue() == 3
				&& this.categoryId == null) 
		{
			popScreen();
		} else {
			this.requestType = 3;
			this.locationId = null;
			this.districtId = null;
			this.categoryId = null;
			
			// Resetting this flag lets the next response update the empty-state text and screen
			// params again. previousPageKey is reset as well.
			this.firstResponseReceived = false;
			this.title = getString(R.string.filter_screen_title_all);
			
			// Cancelling and clearing the old request makes completedResponse ignore its reply and
			// lets fetchNextPage send the widened request at once.
			if (this.feedRequest != null) {
				this.apiManager.cancel(this.feedRequest, this);
				this.feedRequest = null;
			}
			this.previousPageKey = null;
			this.feedAdapter.clearRows();
			this.feedAdapter.setSelectedDistrictId(null);
			this.feedAdapter.setLocationInfo(null);
			this.feedAdapter.setSelectedCategoryId(null);

			this.appScreenHeader.setText(getScreenTitle());
			fetchNextPage();
		}
	}

	@Override
	public void offerSaveFinished() {
		this.feedAdapter.invalidateViews();
	}

	@Override
	public void storySaveFinished() {
		this.feedAdapter.invalidateViews();
	}

	@Override
	public void receivedResponse(IAPIObject request, DataResponse dataResponse) {
		
	}

	@Override
	public void completedResponse(IAPIObject request, DataResponse dataResponse) {
		// The identity check drops replies for requests that were cancelled or replaced.
		if (request == this.feedRequest) {
			if (dataResponse.success && dataResponse.responseData != null) {
				SKAPI.GetHomeScreenFeedResponse response = (SKAPI.GetHomeScreenFeedResponse) dataResponse.responseData;
				this.feedAdapter.appendTiles(response.tiles);

				// The response's page key and type are sent with the next page request, so later
				// pages keep the type the server chose.
				this.previousPageKey = response.pageKey;
				this.requestType = response.type;

				// Once per feed: the empty-state text is shown only when the first page has no
				// tiles, and the current filters are recorded as screen params for event logging.
				if (!this.firstResponseReceived) {
					this.firstResponseReceived = true;
					if (response.tiles.size() == 0) {
						if (this.isStoreFeedScreen) {
							this.noItemsText.setText(getContext().getString(R.string.store_feed_screen_no_content_message));
						}
						else {
							this.noItemsText.setText(getContext().getString(R.string.filter_screen_error_message));
						}
						this.noItemsText.setVisibility(View.VISIBLE);
					} else {
						this.noItemsText.setVisibility(View.GONE);
					}

					HashMap<String, String> paramsToUpdate = new HashMap<String, String>();
					paramsToUpdate.put("context_type", String.valueOf(this.requestType));
					paramsToUpdate.put("context_location_id", this.locationId);
					paramsToUpdate.put("context_district_id", this.districtId);
					paramsToUpdate.put("context_category_id", this.categoryId);
					this.eventLogger.addScreenParams(paramsToUpdate);
				}
			} else {
				// A non-null page key means earlier pages loaded, so the adapter is told this
				// paging attempt failed.
				if (this.previousPageKey != null) {
					this.feedAdapter.notifyPagingFailed();
				}
				ClientError clientError = dataResponse.clientError;
				// Client error code 2 on the store feed shows offline tiles instead of the generic
				// alert; either way the adapter is told there are no more pages.
				if (clientError != null && clientError.code == 2 && this.isStoreFeedScreen) {
					this.feedAdapter.addAllOfflineTiles();
				}
				else {
					this.alertViewFactory.showCustomAlert(getString(R.string.common_alert_generic));
				}

				this.feedAdapter.notifyNoMorePagesAndTiles();
				this.feedAdapter.notifyDataSetChanged();
			}

			// Cleared after success and failure alike so fetchNextPage can send again.
			this.feedRequest = null;
		}
	}

	@Override
	public void onAttach(IUserEventListView listView) {
	}

	@Override
	public void onScroll(IUserEventListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(IUserEventListView listView, int scrollState) {
	}

	@Override
	public void onItemActive(IUserEventListView listView, View item, int position) {
	}

	@Override
	public void onItemInactive(IUserEventListView listView, View item, int position) {
	}

	/**
	 * When a row is recycled, its nested horizontal offers list has its views recycled and its
	 * image fetching cancelled; rows without that list are skipped.
	 */
	@Override
	public void onMovedToScrapHeap(IUserEventListView listView, View item) {
		HorizontalListView horizontalList = (HorizontalListView) item.findViewById(R.id.offers_list);
		if (horizontalList != null) {
			horizontalList.recycleAllViews();
			((HorizontalOffersAdapter) horizontalList.getAdapter()).cancelImageFetching();
		}
	}

	@Override
	public void onLocationReceived(Location location) {
		// Only the first position is taken when none came from params: it cancels the no-location
		// timeout and sends the waiting request, and later callbacks change nothing.
		if(this.latitude == null || this.longitude == null || this.accuracy == null) {
			this.latitude = location.getLatitude();
			this.longitude = location.getLongitude();
			this.accuracy = (double) location.getAccuracy();
			handler.removeCallbacks(this.noLocationRunnable);
			fetchNextPage();
		}
	}

	@Override
	public void onLocationFailed(int status) {
	}

	@Override
	public Integer getLocationFailedClientLogEventType(int status) {
		return null;
	}

	@Override
	public Integer getLocationFailedErrorAlertMessageId(int status) {
		return null;
	}

	@Override
	public void onNotification(String eventName, HashMap<String, Object> eventData) {
		// A read-state change only flags a redraw, which onScreenDidShow performs.
		if (eventName.equals("story_read_state_updated")) {
			this.shouldInvalidateViews = true;
		} else if (eventName.equals("ScanSucceeded")) {
			TileInfoV2 scanTileInfo = (TileInfoV2) eventData.get("scanTileInfo");
			// Only a scan of the last tapped tile, matched by token cacheKey, arms the redirect,
			// and the scanned tile replaces the tapped one so related offers use its data.
			if (this.tappedTile != null && this.tappedTile.token.cacheKey.equals(scanTileInfo.token.cacheKey)) {
				this.tappedTile = scanTileInfo;
				this.shouldRedirect = true;
			}
		}
	}

	@Override
	public void tileTapped(TileInfoV2 tile) {
		this.tappedTile = tile;
	}
	
	public static class NoLocationRunnable implements Runnable {
		private WeakReference<FilterScreen> filterScreenRef;

		public NoLocationRunnable(WeakReference<FilterScreen> filterScreenRef) {
			this.filterScreenRef = filterScreenRef;
		}

		/**
		 * Fires after the GPS timeout when no location arrived: ends paging in the adapter and
		 * shows the no-location alert.
		 */
		@Override
		public void run() {
			this.filterScreenRef.get().feedAdapter.notifyNoMorePagesAndTiles();
			this.filterScreenRef.get().alertViewFactory.showCustomAlert(this.filterScreenRef.get().getContext()
					.getResources().getString(R.string.common_alert_no_location_refresh));
		}
	}
	
	private static class FindMoreFilterFeedClick implements View.OnClickListener {
		private WeakReference<FilterScreen> screenRef;

		public FindMoreFilterFeedClick(FilterScreen screen) {
			this.screenRef = new WeakReference<FilterScreen>(screen);
		}

		@Override
		public void onClick(View v) {
			// Does nothing once the screen is no longer reachable.
			if(this.screenRef.get() != null) {
				this.screenRef.get().handleFindMoreFeedClick();
			}
		}
	}
}
