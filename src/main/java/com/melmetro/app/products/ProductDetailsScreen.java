/*
 * Shows one product as a two-column staggered feed: a block of product tiles, then pages of
 * similar products, plus a floating copy of the action buttons that hides once the inline buttons
 * scroll into view. init and setupFromParams read the product token, chain id and added-to-list
 * flag from the screen params. onScreenDidShow builds the info tile and calls refreshProduct,
 * which asks ProductsDataSource for the product and starts paging once a location is known. The
 * product comes back as a notification to onNotification, which inserts the header tiles and lets
 * the adapter replay any similar-products page that processResponse held back. setParams resets
 * this fetch state when a different product id is passed.
 */
package com.melmetro.app.products;

import com.melmetro.app.feed.ClientExtendedTileInfoV2;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmetro.app.R;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.location.ILocationCallback;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.logging.ScreenTransitionPerformanceLogger;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.view.SKRecyclerView.DividerItemDecoration;
import com.melmetro.app.view.SKRecyclerView.ISKRecyclerViewModule;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.view.SKRecyclerView.SKRecyclerView;
import com.melmetro.fetchers.DataResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.EntityToken;
import com.melmetro.app.fetchers.api.skapi.GetSimilarProductsRequest;
import com.melmetro.app.fetchers.api.skapi.GetSimilarProductsResponse;
import com.melmetro.app.fetchers.api.skapi.Product;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class ProductDetailsScreen extends AppScreen implements FeedRecyclerViewAdapter.IFeedRecyclerViewAdapterCallback, INotificationObserver, ILocationCallback
{
	/**
	 * A spacing of 5 is applied under each adapter position in EXTRA_SPACING_POSITION in
	 * createScreen; processResponse later adds one more rule at position 3.
	 */
	private final static int EXTRA_SPACING = 5;
	private final static int[] EXTRA_SPACING_POSITION = new int[] { 0, 1 };
	private final static int COLUMN_COUNT = 2;
	/**
	 * Params key parsed with Boolean.parseBoolean into isAddedToList, so a missing key gives
	 * false; the value is copied onto the fetched product's isSaved.
	 */
	public static final String PRODUCT_DETAILS_PRODUCT_ADDED = "PRODUCT_DETAILS_PRODUCT_ADDED";


	private LocationNotifier locationNotifier;
	private NotificationCenter notificationCenter;
	private ClientFlagsManager clientFlagsManager;

	private SKRecyclerView recyclerView;
	private FeedRecyclerViewAdapter adapter;
	private RecyclerViewHolder screenFloatingButtonsViewHolder;

	private EntityToken productToken;
	private Product currentProduct;
	private String chainId;

	/**
	 * Guards onScreenDidShow so the fetch and observer setup run once per product; setParams
	 * clears it when the product id changes.
	 */
	private boolean firstFetchDone;
	private boolean isAddedToList;
	/**
	 * Set after the first successful similar-products page, so the section header and its
	 * position-3 divider rule are added only once per product.
	 */
	private boolean sectionHeaderAdded;

	/**
	 * Its token is what refreshProduct fetches, what PRODUCT_UPDATE_EVENT is matched against and
	 * what onDestroy cancels; it stays null until onScreenDidShow first runs.
	 */
	private ClientExtendedTileInfoV2 productInfoTile;


	@Override
	public void init(final ScreenGlobals screenGlobals, final Map<String, String> params)
	{
		this.locationNotifier = screenGlobals.locationNotifier;
		this.notificationCenter = screenGlobals.notificationCenter;
		this.clientFlagsManager = screenGlobals.clientFlagsManager;

		setupFromParams(params);
	}

	private void setupFromParams(final Map<String, String> params)
	{
		// Missing keys leave these fields null; a null chainId makes refreshProduct wait for a
		// location before it fetches.
		chainId = params.get("chain_id");

		productToken = new EntityToken();
		productToken.cacheKey = params.get("offer_cache_key");
		productToken.cacheVersion = params.get("offer_cache_version");
		productToken.entityId = params.get("product_id");

		HashMap<String, String> additionalScreenParams = new HashMap<String, String>();
		additionalScreenParams.put("screen_product_id", productToken.entityId);

		// Reset so getCurrentProductId falls back to the token id and refreshProduct fetches
		// again.
		currentProduct = null;
		isAddedToList = Boolean.parseBoolean(params.get(PRODUCT_DETAILS_PRODUCT_ADDED));

		eventLogger.addScreenParams(additionalScreenParams);
		eventLogger.addOriginScreenParams(params);
	}

	@Override
	public View createScreen(final LayoutInflater inflater, final ViewGroup parentView, final Bundle savedInstanceState)
	{
		View screenRootView = inflater.inflate(R.layout.product_details_screen, parentView, false);

		recyclerView = (SKRecyclerView) screenRootView.findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new StaggeredGridLayoutManager(COLUMN_COUNT, StaggeredGridLayoutManager.VERTICAL));

		// tile types handled by this screen's adapter
		adapter = new FeedRecyclerViewAdapter(screenGlobals, this, this, recyclerView, new HashSet<Integer>(Arrays.asList(
				-1, 27, -2, -10, -3, -11, -4, -5, -12)), null);
		recyclerView.setAdapter(adapter);
		eventLogger.addUserEventCoordinator(screenSimpleUserEventCoordinator);

		// The floating buttons are bound through the adapter's configurator for the action-buttons
		// tile type, so they share the inline row's binding; before the product arrives they are
		// bound with a null product.
		View screenFloatingButtons = screenRootView.findViewById(R.id.screen_floating_buttons);
		screenFloatingButtonsViewHolder = new RecyclerViewHolder(screenFloatingButtons);
		setupScreenFloatingButtons();

		DividerItemDecoration dividerItemDecoration = adapter.getDividerItemDecoration();
		for (int position : EXTRA_SPACING_POSITION)
		{
			dividerItemDecoration.addRule(new DividerItemDecoration.DividerRule(position, EXTRA_SPACING));
		}

		// The module toggles the floating buttons' visibility as the list scrolls.
		recyclerView.addModule(new ScreenRecyclerViewModule(screenFloatingButtonsViewHolder));

		return screenRootView;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		adapter.destroy();
		notificationCenter.removeObserver(this);

		// Cancels only if onScreenDidShow built the tile, so a screen destroyed before it was
		// shown skips this.
		if (productInfoTile != null && productInfoTile.token != null)
		{
			screenGlobals.productsDataSource.cancelProductFetch(productInfoTile.token.entityId);
		}

		locationNotifier.unregisterListener(this);
	}

	@Override
	public void setParams(Map<String, String> params)
	{
		super.setParams(params);


		// True when a product was already set up and the new product_id differs; the same id keeps
		// all state. A missing product_id also counts as different, because equals(null) is false.
		boolean firstProductScreenBeingOpened = productToken != null
				&& !productToken.entityId.equals(params.get("product_id"));


		if (firstProductScreenBeingOpened)
		{
			setupFromParams(params);
			disableScreenResponsivenessLogging = false; // turn responsiveness logging back on for the newly shown product
			// Clearing both flags below makes the next onScreenDidShow fetch the new product and
			// re-add the section header.
			adapter.clear();
			setupScreenFloatingButtons();
			logDetectHidePage();

			firstFetchDone = false;
			sectionHeaderAdded = false;
		}
	}

	@Override
	protected void onScreenDidShow()
	{
		if (!firstFetchDone)
		{
			// Removed again in onNotification once this product's tiles have been inserted.
			addResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.HEADER_CONTENT_SHOWN_CONSTRAINT);

			// The tile must exist before refreshProduct, which reads its token.
			setupProductInfoTile(productToken);
			refreshProduct();

			notificationCenter.addObserver(this, ProductsDataSource.PRODUCT_SAVED_STATE_UPDATED_EVENT);
			notificationCenter.addObserver(this, "LIST_ADD_CONTROLLER_ITEM_ADDED_EVENT");

			firstFetchDone = true;
		}
	}

	private void refreshProduct()
	{
		Location location = locationNotifier.getLastLocation();
		// Fetches only when no product is loaded and there is a chain id or a location to send.
		// For example, with chainId null and no location, this skips the fetch and only registers
		// for location; onLocationReceived then calls back here.
		if (currentProduct == null && (chainId != null || location != null))
		{
			// Observers go in before fetchProduct so the result notification has a listener; both
			// are removed once this product's update or a failure is handled.
			notificationCenter.addObserver(this, ProductsDataSource.PRODUCT_UPDATE_EVENT);
			notificationCenter.addObserver(this, ProductsDataSource.PRODUCT_UPDATE_FAILED_EVENT);
			screenGlobals.productsDataSource.fetchProduct(productInfoTile.token.entityId, chainId, location);
		}
		// Similar products need coordinates, so paging starts only once a location is known.
		if (location == null)
		{
			locationNotifier.registerListener(this);
		}
		else
		{
			adapter.fetchNextPage();
		}
	}

	@Override
	public boolean shouldDisplayAppScreenHeader()
	{
		return false;
	}

	private void setupProductInfoTile(EntityToken token)
	{
		productInfoTile = new ClientExtendedTileInfoV2();
		productInfoTile.type = -10;
		productInfoTile.token = token;
		// Null on the first build from onScreenDidShow, since currentProduct is still null then.
		productInfoTile.chainImageUrl = currentProduct != null ? currentProduct.chainImageUrl : null;
		productInfoTile.chainId = chainId;
	}

	private String getCurrentProductId()
	{
		// Before the product arrives, the id comes from the screen params.
		return currentProduct != null ?
				currentProduct.productId :
				productToken.entityId;
	}

	private TileInfoV2 setupShareOptionsTile()
	{
		ClientExtendedTileInfoV2 shareOptionsTile = new ClientExtendedTileInfoV2();
		shareOptionsTile.type = -3;
		shareOptionsTile.parentType = -10;
		shareOptionsTile.token = productToken;
		shareOptionsTile.product = currentProduct;
		shareOptionsTile.productId = getCurrentProductId();
		return shareOptionsTile;
	}

	private TileInfoV2 setupProductDetailsTile()
	{
		ClientExtendedTileInfoV2 productDetailsTile = new ClientExtendedTileInfoV2();
		productDetailsTile.type = -11;
		productDetailsTile.token = productToken;
		productDetailsTile.product = currentProduct;
		productDetailsTile.productId = getCurrentProductId();
		return productDetailsTile;
	}

	/**
	 * One builder serves both the inline row, which onNotification gives a white background, and
	 * the floating copy.
	 */
	private ClientExtendedTileInfoV2 setupActionButtonsTile()
	{
		ClientExtendedTileInfoV2 actionButtonsTile = new ClientExtendedTileInfoV2();
		actionButtonsTile.type = -4;
		actionButtonsTile.parentType = -10;
		actionButtonsTile.token = productToken;
		actionButtonsTile.product = currentProduct;
		actionButtonsTile.productId = getCurrentProductId();
		return actionButtonsTile;
	}

	private TileInfoV2 setupSectionHeaderTile()
	{
		TileInfoV2 sectionHeaderTile = new TileInfoV2();
		sectionHeaderTile.type = -5;
		sectionHeaderTile.title = getString(R.string.product_details_screen_section_title_similar);
		return sectionHeaderTile;
	}

	private TileInfoV2 setupConnectionErrorTile()
	{
		TileInfoV2 errorTile = new TileInfoV2();
		errorTile.type = -12;
		errorTile.title = getString(R.string.common_no_network_title);
		errorTile.subtitle = getString(R.string.product_details_no_network_subtitle);
		return errorTile;
	}

	/**
	 * Rebinds the floating buttons with the current product state; runs at setup, after the
	 * product loads, and on saved or added events for this product.
	 */
	private void setupScreenFloatingButtons()
	{
		ClientExtendedTileInfoV2 actionButtonsTile = setupActionButtonsTile();
		actionButtonsTile.simpleUserEventCoordinator = screenSimpleUserEventCoordinator;
		adapter.getConfigurator(actionButtonsTile.type).onBindViewHolder(this.screenFloatingButtonsViewHolder, actionButtonsTile);
	}

	@Override
	public IAPIObject getPageRequest(String pageKey)
	{
		// Returns null when no location is known and asks for one, with this screen as the
		// callback; the request then comes from a later page fetch after onLocationReceived.
		GetSimilarProductsRequest similarProductsRequest = null;
		Location location = locationNotifier.getLastLocation();
		if (location == null)
		{
			locationNotifier.fetchLocation(this);
		}
		else
		{
			similarProductsRequest = new GetSimilarProductsRequest();
			similarProductsRequest.latitude = location.getLatitude();
			similarProductsRequest.longitude = location.getLongitude();
			similarProductsRequest.productId = productToken.entityId;
			similarProductsRequest.chainId = chainId;
			similarProductsRequest.previousPageKey = pageKey;
		}
		return similarProductsRequest;
	}

	@Override
	public FeedRecyclerViewAdapter.PageResponse processResponse(IAPIObject requestObject, DataResponse response)
	{
		// Until the product has arrived, the adapter holds the page; onNotification's
		// maybeHandleSavedPageResponse call picks it up after the header tiles are added.
		if (currentProduct == null)
		{
			adapter.setShouldSavePageResponse(true);
		}

		FeedRecyclerViewAdapter.PageResponse pageResponse = new FeedRecyclerViewAdapter.PageResponse();

		if (response.success && response.responseData != null)
		{
			GetSimilarProductsResponse resp = (GetSimilarProductsResponse) response.responseData;
			pageResponse.tiles = resp.similarProducts;
			pageResponse.nextPageKey = resp.pageKey;
			pageResponse.pageStatus = FeedRecyclerViewAdapter.PageStatus.SUCCESS;


			// The header goes at index 0 of the first non-empty page. Position 3 is the
			// action-buttons tile: info 0, share 1, details 2, actions 3. It gets spacing 5 when
			// similar products follow, and 0 otherwise.
			if (!sectionHeaderAdded)
			{
				if (pageResponse.tiles != null && pageResponse.tiles.size() > 0)
				{
					pageResponse.tiles.add(0, setupSectionHeaderTile());
					adapter.getDividerItemDecoration().addRule(new DividerItemDecoration.DividerRule(3, EXTRA_SPACING));
				}
				else
				{
					// section header is not present so don't show extra spacing here
					adapter.getDividerItemDecoration().addRule(new DividerItemDecoration.DividerRule(3, 0));
				}
				sectionHeaderAdded = true;
			}

			adapter.tryRemovingDynamicContentConstraint();
		}
		else
		{
			// A failed or empty response leaves the tiles null and asks the adapter for a reload
			// state.
			pageResponse.pageStatus = FeedRecyclerViewAdapter.PageStatus.FAIL_RELOAD;
		}

		return pageResponse;
	}

	@Override
	public void onNotification(String notificationName, HashMap<String, Object> ui)
	{
		switch (notificationName)
		{
			case ProductsDataSource.PRODUCT_SAVED_STATE_UPDATED_EVENT:
			{
				Object savedItemId = ui.get("itemIdKey");
				// Only saved-state changes for this screen's product rebind the floating buttons.
				if (productToken.entityId.equals(savedItemId))
				{
					setupScreenFloatingButtons();
				}
				break;
			}
			case ProductsDataSource.PRODUCT_UPDATE_EVENT:
			{
				Product updatedProduct = (Product) ui.get(ProductsDataSource.PRODUCT_KEY);
				// Events for other products are ignored; once this product arrives, further updates are not observed.
				if (!productInfoTile.token.entityId.equals(ui.get(ProductsDataSource.PRODUCT_ID_KEY)))
				{
					break;
				}
				notificationCenter.removeObserver(this, ProductsDataSource.PRODUCT_UPDATE_EVENT);
				notificationCenter.removeObserver(this, ProductsDataSource.PRODUCT_UPDATE_FAILED_EVENT);
				currentProduct = updatedProduct;
				// The saved flag comes from the screen params and overrides whatever the fetched
				// product carried.
				currentProduct.isSaved = isAddedToList;
				productInfoTile.product = currentProduct;
				productInfoTile.productId = currentProduct.productId;
				productInfoTile.globalSaveCount = currentProduct.saveCount;

				if (FeatureFlagHelper.isDealsWithProductsEnabled(clientFlagsManager))
				{
					HashMap<String, String> params = new HashMap<>();
					params.put("deal_id", currentProduct.dealId);
					// The deal id is added to the screen's log params only when the flag is on.
					eventLogger.addScreenParams(params);
				}

				TileInfoV2 shareOptionsTile = setupShareOptionsTile();
				TileInfoV2 productDetailsTile = setupProductDetailsTile();
				ClientExtendedTileInfoV2 actionButtonsTile = setupActionButtonsTile();
				actionButtonsTile.backgroundColor = getResourceColor(R.color.white);

				// These four tiles take positions 0–3 in this order; ScreenRecyclerViewModule and
				// the position-3 divider rule both depend on the action buttons being at 3.
				adapter.addTilesWithLoading(new ArrayList<TileInfoV2>(Arrays.asList(productInfoTile, shareOptionsTile, productDetailsTile, actionButtonsTile)));
				adapter.maybeHandleSavedPageResponse();

				setupScreenFloatingButtons();
				removeResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.HEADER_CONTENT_SHOWN_CONSTRAINT);
				// Posted, so the scroll runs after the current message, once the inserted tiles
				// have been handed to the RecyclerView.
				recyclerView.post(new Runnable()
				{
					@Override
					public void run()
					{
						recyclerView.scrollToPosition(0);
					}
				});
				break;
			}
			case ProductsDataSource.PRODUCT_UPDATE_FAILED_EVENT:
			{
				// The failure also removes both update observers, inside addConnectionErrorTile.
				addConnectionErrorTile();
				break;
			}
			case "LIST_ADD_CONTROLLER_ITEM_ADDED_EVENT":
			{
				Object addedItemId = ui.get("LIST_ADD_CONTROLLER_ADDED_ITEM_ID");
				if (productToken.entityId.equals(addedItemId))
				{
					setupScreenFloatingButtons();
				}
				break;
			}
		}
	}

	/**
	 * Replaces all content with a single error tile and stops listening for this product's fetch
	 * result.
	 */
	private void addConnectionErrorTile()
	{
		notificationCenter.removeObserver(this, ProductsDataSource.PRODUCT_UPDATE_EVENT);
		notificationCenter.removeObserver(this, ProductsDataSource.PRODUCT_UPDATE_FAILED_EVENT);

		TileInfoV2 errorTile = setupConnectionErrorTile();

		adapter.clear();
		adapter.addTiles(Collections.singletonList(errorTile));

		// hide the floating action buttons so they don't display over the error state
		screenFloatingButtonsViewHolder.itemView.setVisibility(View.INVISIBLE);
	}

	// -------------------------- ILocationCallback

	@Override
	public void onLocationReceived(Location location)
	{
		// Unregisters first, because refreshProduct registers again if there is still no location.
		locationNotifier.unregisterListener(this);
		refreshProduct();
	}

	@Override
	public void onLocationFailed(int failType)
	{
		locationNotifier.unregisterListener(this);

		// Handle the failure in a posted runnable.
		final Handler handler = new Handler();
		// The Handler uses the calling thread's looper, so the tile changes run after this
		// callback returns.
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// With no product but a chain id, nothing is shown here, because refreshProduct
				// has already fetched using the chain id alone.
				if (currentProduct != null)
				{
					// We have a product, we're probably just missing some info or info updates.
					// Show a reload tile.
					adapter.addReloadTile();
				}
				else if (chainId == null)
				{
					// We don't have a product, and we were not passed a chain id.
					// Show a connection error tile.
					addConnectionErrorTile();
				}
			}
		});
	}

	@Override
	public Integer getLocationFailedClientLogEventType(int failType)
	{
		// Null means no client log event is recorded for a location failure.
		return null;
	}

	@Override
	public Integer getLocationFailedErrorAlertMessageId(int failType)
	{
		Integer messageId;
		// Fail types 2 and 3 each get their own alert string; every other value gets the refresh
		// alert.
		switch (failType)
		{
			case 2:
				messageId = R.string.common_alert_no_location_google_play_services;
				break;
			case 3:
				messageId = R.string.common_alert_no_location_permission;
				break;
			default:
				messageId = R.string.common_alert_no_location_refresh;
				break;
		}

		return messageId;
	}

	/**
	 * Shows the floating buttons until the inline action-buttons row at position 3 is at least as
	 * visible as the floating row is tall.
	 */
	private static class ScreenRecyclerViewModule implements ISKRecyclerViewModule
	{
		RecyclerViewHolder screenFloatingButtonsViewHolder;

		public ScreenRecyclerViewModule(RecyclerViewHolder screenFloatingButtonsViewHolder)
		{
			this.screenFloatingButtonsViewHolder = screenFloatingButtonsViewHolder;
		}

		@Override
		public void onAttach(SKRecyclerView parent)
		{
		}

		@Override
		public void onScrolled(SKRecyclerView parent, int dx, int dy)
		{
			// Worked cases: last visible 5 hides the buttons; last visible 3 with 40px of that row
			// on screen against 60px-tall buttons shows them; last visible 2 shows them.
			int findLastVisibleItemPosition = parent.findLastVisibleItemPosition();
			if (findLastVisibleItemPosition > 3)
			{
				screenFloatingButtonsViewHolder.itemView.setVisibility(View.INVISIBLE);
			}
			else if (findLastVisibleItemPosition == 3)
			{
				Rect scrollBounds = new Rect();
				View viewForPositionChild = parent.findViewHolderForLayoutPosition(3).itemView;
				viewForPositionChild.getGlobalVisibleRect(scrollBounds);

				// Hide the floating buttons once the inline action buttons show at least as much as the floating ones
				if (scrollBounds.height() >= screenFloatingButtonsViewHolder.itemView.getHeight())
				{
					screenFloatingButtonsViewHolder.itemView.setVisibility(View.INVISIBLE);
				}
				else
				{
					screenFloatingButtonsViewHolder.itemView.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				screenFloatingButtonsViewHolder.itemView.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public void onScrollStateChanged(SKRecyclerView parent, int newState)
		{
		}

		@Override
		public void onItemActive(SKRecyclerView parent, View view, int adapterPosition)
		{
		}

		@Override
		public void onItemInactive(SKRecyclerView parent, View view, int adapterPosition)
		{
		}

		@Override
		public void onViewRecycled(RecyclerView.ViewHolder holder)
		{
		}
	}
}
