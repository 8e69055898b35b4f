/*
 * Shows a feed of products related to one starting offer and pages through related-products API
 * requests that are scoped to a chain and to the user's last known location. init reads the offer
 * token, district and chain from the screen params. createScreen builds the adapter with the
 * starting offer expanded, subscribes to notifications and asks the offers data source to refresh
 * the offer. The adapter pulls pages through fetchNextPage, and completedResponse appends each
 * page and keeps its pageKey for the next request. When no chain or no location is known, paging
 * is switched off, and it is switched back on by notifications or location callbacks once one
 * arrives; onDestroy cancels the pending request and drops every subscription.
 */
package com.melmetro.app.offers;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.feed.ExpandingOffersFeedAdapter;
import com.melmetro.app.feed.FeedAdapter;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.location.ILocationCallback;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.location.NearbyLocationsDataSource;
import com.melmetro.app.logging.UserEventListViewCoordinator;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.tileViewConfigurators.SeeMoreTileConfigurator;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.view.SKListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.EntityToken;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 * Acts as its own API callback, notification observer, location listener and paging source for the
 * adapter, so all of these call back into this one instance.
 */
public class RelatedOffersScreen extends AppScreen implements 
									IAPICallback, 
									INotificationObserver,
									ILocationCallback,
									FeedAdapter.FeedAdapterPagingDataSource {
	
	//Data Members
	private ExpandingOffersFeedAdapter expandingOffersAdapter;
	private SKListView listView;
	private NotificationCenter notificationCenter;
	private OffersDataSource offersDataSource;
	private APIManager apiManager;
	private LocationNotifier locationNotifier;
	/**
	 * The page request in flight, or null when none is pending; it both blocks a second request
	 * and identifies which response belongs to this screen.
	 */
	private SKAPI.GetRelatedProductsRequest relatedRequest;
	private OfferCardToastController offerCardToastController;
	private URLDispatcher urlDispatcher;
	private ClientFlagsManager clientFlagsManager;
	private RelativeLayout mainView;
    private UserEventListViewCoordinator listViewCoordinator;
    private AlertViewFactory alertViewFactory;
    private NearbyLocationsDataSource nearbyLocationsDataSource;
	    
	private EntityToken initialOffer;
	/**
	 * Both come from the params; chainId may be null here and be filled in later from the offer's
	 * chains.
	 */
	private String districtId;
	private String chainId;
	/**
	 * Key of the last page received, null until the first related-products response arrives; it is
	 * sent back as previousPageKey.
	 */
	private String pageKey;

	/**
	 * Created on the thread that constructs the screen and handed to the toast controller for its
	 * posted work.
	 */
	private final Handler handler = new Handler();
	
	@Override
	public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
		this.apiManager = screenGlobals.apiManager;
		this.locationNotifier = screenGlobals.locationNotifier;
		this.offersDataSource = screenGlobals.offersDataSource;
		this.clientFlagsManager = screenGlobals.clientFlagsManager;
		this.notificationCenter = screenGlobals.notificationCenter;
		this.nearbyLocationsDataSource = screenGlobals.nearbyLocationsDataSource;
		this.urlDispatcher = screenGlobals.urlDispatcherFactory.dispatcher();
		this.alertViewFactory = screenGlobals.alertFactory;
		// Built here rather than in createScreen because createScreen hands the same coordinator
		// to the adapter and to the list view.
		listViewCoordinator = new UserEventListViewCoordinator(getClass().getName());
		eventLogger.setSingleUserEventCoordinator(listViewCoordinator);
		
		// Any param that is missing leaves its token field null.
		initialOffer = new EntityToken();
		this.initialOffer.cacheKey = params.get("offer_cache_key");
		this.initialOffer.entityId = params.get("offer_id");
		this.initialOffer.cacheVersion = params.get("offer_cache_version");
		districtId = params.get("district_id");
		chainId = params.get("chain_id");
		// Log events for this screen carry the starting offer's entity id.
		HashMap<String, String> relatedParams = new HashMap<String, String>();
		relatedParams.put("related_offer_id", initialOffer.entityId);
		eventLogger.addScreenParams(relatedParams);
	}
	
	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = (RelativeLayout) inflater.inflate(R.layout.expanding_offers_screen, container, false);
		final View animatingHeart = mainView.findViewById(R.id.animating_heart);
		FrameLayout faveToast = (FrameLayout) mainView.findViewById(R.id.fave_toast);
		FrameLayout bookContainer = (FrameLayout) mainView.findViewById(R.id.book_container);
		View animationCell = mainView.findViewById(R.id.animation_cell);
		View disableScreen = mainView.findViewById(R.id.disable_screen);		
		
		offerCardToastController = new OfferCardToastController(this, getContext(), handler, screenGlobals, faveToast, bookContainer, animatingHeart, null);
		
		this.listView = (SKListView) mainView.findViewById(R.id.listview);
		
		List<FeedAdapter.FeedRowType> tileTypes = Arrays.asList(
		        FeedAdapter.FeedRowType.PRODUCTS, 
		        FeedAdapter.FeedRowType.EXPANDED_OFFER_FULL_IMAGE, 
		        FeedAdapter.FeedRowType.EXPANDED_OFFER_IMAGE_AND_TEXT, 
		        FeedAdapter.FeedRowType.FOOTER_TEXT_VIEW,
		        FeedAdapter.FeedRowType.FIND_MORE); 
		expandingOffersAdapter = new ExpandingOffersFeedAdapter(
		        tileTypes, screenGlobals, this, eventLogger, listView, listViewCoordinator,
				urlDispatcher, offerCardToastController, new BeamMeBackClick(this),
				animationCell, disableScreen, chainId, districtId, getBaseActivity(), false);	

		((SeeMoreTileConfigurator) expandingOffersAdapter.getConfiguratorForRowType(FeedAdapter.FeedRowType.FIND_MORE)).setDisplayType(SeeMoreTileConfigurator.SeeMoreDisplayType.BACK);

		// Must be set before the list starts drawing, because the adapter calls fetchNextPage
		// through this to load pages.
		expandingOffersAdapter.setPagingDataSource(this);
		listView.setAdapter(expandingOffersAdapter);
		listView.addModule(listViewCoordinator);
        listView.addModule(eventLogger);
		// The starting offer is shown expanded from its token alone, before any offer data has
		// been fetched.
		TileInfoV2 tileInfo = new TileInfoV2();
		tileInfo.token = initialOffer;
        expandingOffersAdapter.setExpandedOffer(tileInfo, false);
        
		// Read from cache before fetchOffer runs, so the chain choice below uses whatever is
		// already cached; if the refresh later reports this key, offersUpdatedEvent makes the
		// choice again.
		OfferProxy offer = this.offersDataSource.getOfferProxyFromCache(initialOffer.cacheKey);
		notificationCenter.addObserver(this, "offersUpdatedEvent");
		notificationCenter.addObserver(this, "offersUpdateFailedEvent");
		notificationCenter.addObserver(this, "offerUpdatedEventTypeFaveSuccess");
		offersDataSource.fetchOffer(initialOffer);
		notificationCenter.addObserver(this, NearbyLocationsDataSource.NEARBY_LOCATIONS_UPDATED);
		notificationCenter.addObserver(this, NearbyLocationsDataSource.NEARBY_LOCATIONS_FAILED);
		// Applies only when the params had no chain_id; for example, chains [A] gives A directly,
		// while chains [A, B] asks the nearby-locations source for the nearer one.
		if (offer.chains() != null && chainId == null) {
			chainId = offer.chains().size() > 1 ? nearbyLocationsDataSource.getNearestChain(offer.chains()) : offer.chains().get(0);
		}
		notificationCenter.addObserver(this, "ScanSucceeded");
		// With no chain, paging is switched off so the adapter does not call fetchNextPage until a
		// notification supplies a chain.
		if (chainId == null) {
			expandingOffersAdapter.notifyNoMorePagesAndTiles();
		}
		return mainView;

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		offerCardToastController.destroy();
		expandingOffersAdapter.destroyAdapter();
		// Cancels the pending page request that was registered with this screen as its callback.
		if (relatedRequest != null) {
			apiManager.cancel(relatedRequest, this);
			relatedRequest = null;
		}
		// Setting the field to null after removal means a second destroy does not remove the
		// observer again.
		if (notificationCenter != null) {
			notificationCenter.removeObserver(this);
			notificationCenter = null;
		}
		offersDataSource = null;
		mainView = null;
		// The listener may have been registered by fetchNextPage or by the NEARBY_LOCATIONS_FAILED
		// handler.
		locationNotifier.unregisterListener(this);
	}
	
	@Override
	public void fetchNextPage() {
		// While a request is pending, further calls do nothing, so at most one page is fetched at
		// a time.
		if (relatedRequest == null) {
			if (this.chainId == null) {
				Log.e("ERROR", "REQUESTING RELATED PRODUCTS WITHOUT CHAIN ID");
				expandingOffersAdapter.notifyNoMorePagesAndTiles();
				expandingOffersAdapter.notifyDataSetChanged();
			} else {
				Location location = locationNotifier.getLastLocation();
				// With no location yet, the screen listens for one and switches paging off;
				// onLocationReceived switches it back on.
				if (location == null) {
					locationNotifier.registerListener(this);
					expandingOffersAdapter.notifyNoMorePagesAndTiles();
					expandingOffersAdapter.notifyDataSetChanged();
				} else {
					relatedRequest = new SKAPI.GetRelatedProductsRequest();
					ArrayList<String> expandedOffers = expandingOffersAdapter.getExpandedOffers();
					// Before any offer has been expanded, the starting offer's entity id is sent
					// as the only entry.
					if (expandedOffers.isEmpty()) {
						ArrayList<String> offerIds = new ArrayList<String>();
						offerIds.add(initialOffer.entityId);
						relatedRequest.expandedOffersCacheKeys = offerIds;						
					} else {
						relatedRequest.expandedOffersCacheKeys = expandingOffersAdapter.getExpandedOffers();
					}
					// Page size comes from the client flags.
					relatedRequest.pageSize = clientFlagsManager.clientFlags.homeScreenFeedTilesPageSize;
					relatedRequest.latitude = location.getLatitude(); 
					relatedRequest.longitude = location.getLongitude();
					relatedRequest.chainId = chainId;
					// Null on the first request, and the previous response's key after that.
					relatedRequest.previousPageKey = pageKey;
					apiManager.fetch(relatedRequest, this);
				}
			}
		}
	}
	
	private void setTitle(String title) {
		setAppScreenTitle(title);
	}

	
	@Override
	public void receivedResponse(IAPIObject requestObject,
			DataResponse dataResponse) {
		
	}

	@Override
	public void completedResponse(IAPIObject requestObject,
			DataResponse dataResponse) {
		// Responses to other requests are ignored; the field is cleared first so that the next
		// fetchNextPage can start a new request.
		if (requestObject == relatedRequest) {
			relatedRequest = null;
			if (!dataResponse.success || dataResponse.responseData == null) {
				expandingOffersAdapter.notifyPagingFailed();
			} else {
				SKAPI.GetRelatedProductsResponse response = (SKAPI.GetRelatedProductsResponse) dataResponse.responseData;
				// The footer message is set only for the first page, and only if that page has
				// items; later pages leave it unchanged.
				if (pageKey == null && !response.relatedProducts.isEmpty()) {
					HashMap<Integer, String> messageMap = new HashMap<Integer, String>();
					messageMap.put(1, getResources().getString(R.string.more_items_decoration_text));
					expandingOffersAdapter.setFooterTextMessages(messageMap);
				}
				// Stored before the tiles are appended, so a fetch triggered by the new rows
				// already uses the new key.
				pageKey = response.pageKey;
				setTitle(response.title);
				expandingOffersAdapter.appendTiles(response.relatedProducts);
				expandingOffersAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onNotification(String eventType, HashMap<String, Object> data) {
		// When the refreshed offer is the starting one and no chain is known yet, the chain is
		// chosen as in createScreen, and paging is reopened only if a chain results.
		if (eventType == "offersUpdatedEvent") {
			HashSet<String> updatedOfferKeys = (HashSet<String>) data.get("updatedOfferKey");
			if (updatedOfferKeys.contains(initialOffer.cacheKey) && chainId == null) {
				OfferProxy offer = this.offersDataSource.getOfferProxyFromCache(initialOffer.cacheKey);
				if (offer.chains() != null) {
					chainId = offer.chains().size() > 1 ? nearbyLocationsDataSource.getNearestChain(offer.chains()) : offer.chains().get(0);
					if (chainId != null) {
						expandingOffersAdapter.notifyMayHaveMorePages();
					}
				}
			}
		} else if (eventType == "offersUpdateFailedEvent") {
			// A failed refresh matters only while the chain is unknown, because only then does the
			// screen depend on it to page.
			ArrayList<String> offerKeys = (ArrayList<String>) data.get("updateFailedCacheKeys");
			if (chainId == null && offerKeys.contains(initialOffer.cacheKey)) {
				alertViewFactory.showCustomAlert(getString(R.string.common_alert_generic));
			}
		} else if (eventType == NearbyLocationsDataSource.NEARBY_LOCATIONS_UPDATED) {
			// Once nearby locations are known, the nearest chain is chosen even when the offer
			// lists just one, and paging is reopened.
			if (chainId == null) {
				OfferProxy offer = this.offersDataSource.getOfferProxyFromCache(initialOffer.cacheKey);
				if (offer.chains() != null) {
					chainId = nearbyLocationsDataSource.getNearestChain(offer.chains());
					expandingOffersAdapter.notifyMayHaveMorePages();
				}
			}
			expandingOffersAdapter.notifyDataSetChanged();
		} else if (eventType == "ScanSucceeded") {
			expandingOffersAdapter.notifyDataSetChanged();
		} else if (eventType == NearbyLocationsDataSource.NEARBY_LOCATIONS_FAILED) {
			// Listens for a location again so that onLocationReceived can reopen paging.
			this.locationNotifier.registerListener(this);
			expandingOffersAdapter.notifyDataSetChanged();
		} else if (eventType == "offerUpdatedEventTypeFaveSuccess") {
			expandingOffersAdapter.invalidateViews();
		}
	}

	@Override
	public void onLocationReceived(Location location) {
		// Null locations are ignored; after the first real location the listener unregisters, so
		// paging is reopened only once.
		if (location != null) {
			expandingOffersAdapter.locationFound();
			expandingOffersAdapter.notifyMayHaveMorePages();
			locationNotifier.unregisterListener(this);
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
	
	/**
	 * Holds the screen through a WeakReference, so the listener kept by the adapter does not keep
	 * the screen reachable; after the screen has been collected a click does nothing.
	 */
	private static class BeamMeBackClick implements View.OnClickListener {

        private WeakReference<RelatedOffersScreen> relatedOffersScreenRef;
		
		public BeamMeBackClick(RelatedOffersScreen relatedOffersScreen) {
			relatedOffersScreenRef = new WeakReference<RelatedOffersScreen>(relatedOffersScreen);
		}

		@Override
		public void onClick(View v) {
		    RelatedOffersScreen relatedOffersScreen = relatedOffersScreenRef.get();
		    if (relatedOffersScreen != null) {
		        relatedOffersScreen.popScreen();
		    }
		}		
	}
}
