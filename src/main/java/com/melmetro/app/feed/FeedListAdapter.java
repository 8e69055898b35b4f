package com.melmetro.app.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.melmetro.app.feed.FeedAdapter.FeedAdapterNotificationObserver;
import com.melmetro.app.feed.FeedAdapter.FeedAdapterPagingDataSource;
import com.melmetro.app.feed.FeedAdapter.FeedRow;
import com.melmetro.app.feed.FeedAdapter.FeedRowType;

import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.controllers.IImageControllerCallback2;
import com.melmetro.app.controllers.ListImageController2;
import com.melmetro.app.logging.ScreenTransitionPerformanceLogger;
import com.melmetro.app.logging.UserEventListViewCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.offers.OfferCardToastController;
import com.melmetro.app.tileViewConfigurators.FooterTextConfigurator;
import com.melmetro.app.tileViewConfigurators.GroupHeaderConfigurator;
import com.melmetro.app.tileViewConfigurators.NoContentTileConfigurator;
import com.melmetro.app.tileViewConfigurators.OfflineTileConfigurator;
import com.melmetro.app.tileViewConfigurators.OfflineTileV3Configurator;
import com.melmetro.app.tileViewConfigurators.OfferTileViewConfigurator;
import com.melmetro.app.tileViewConfigurators.PrependedTilesController;
import com.melmetro.app.tileViewConfigurators.PromoTileConfigurator;
import com.melmetro.app.tileViewConfigurators.SectionHeaderConfigurator;
import com.melmetro.app.tileViewConfigurators.SeeMoreTileConfigurator;
import com.melmetro.app.tileViewConfigurators.SubtabSpacerConfigurator;
import com.melmetro.app.tileViewConfigurators.TileConfigurator;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.view.PagingReloadAdapter;
import com.melmetro.app.view.SKListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 * The list view tile feed: rows of FeedAdapter.FeedRowType, each drawn by the tileViewConfigurators
 * configurator of its type, offers two to a row; the base of ExpandingOffersFeedAdapter. It is the
 * list-era Java FeedAdapter, renamed because the Kotlin FeedAdapter (the recycler view feed) has that
 * name; its row model stays in FeedAdapter.kt.
 */
public class FeedListAdapter extends PagingReloadAdapter implements IImageControllerCallback2, INotificationObserver {
	
	private UserEventListViewCoordinator listViewCoordinator;
	private NotificationCenter notificationCenter;
	
	protected ArrayList<FeedRow> feedRows;
	protected boolean hasMoreTiles = true;
	protected int currentTileCount = 0;
	protected Context context;
	
	private HashSet<FeedRowType> supportedTileTypes;
	
	private String noContentMessage;
	
	private HashMap<String, ArrayList<WeakReference<FeedAdapterNotificationObserver>>> observersMap; // will keep a set of observers, this can be used to refresh views that depend on multiple events
	private HashSet<String> observedEvents; // keeps track of the events observed through the notification center
	protected HashMap<FeedRowType, TileConfigurator> configuratorMap;
	
	protected ListImageController2 listImageController;
	
	private PromoTileConfigurator promoTileConfigurator;
	protected PrependedTilesController prependedTilesController;
	
	private int startingPositionOffset;
	
	private WeakReference<AppScreen> appScreenRef;
	private boolean enableDynamicContentLoggingConstraint;
	private boolean contentCleared;
	private WeakReference<FeedAdapterPagingDataSource> pagingDataSourceRef;
	
	public FeedListAdapter(List<FeedRowType> supportedTileTypes, ScreenGlobals screenGlobals, AppScreen appScreen,
			UserEventLogger logger, SKListView listView, UserEventListViewCoordinator listViewCoordinator,
			ListImageController2 imageController, URLDispatcher urlDispatcher, OfferCardToastController offerCardToastController,
			boolean shouldAddSubtabSpacer, View.OnClickListener findMoreFeedClickListener) {
		
		this.listViewCoordinator = listViewCoordinator;
		this.notificationCenter = screenGlobals.notificationCenter;
		
		// The image controller must exist before clearRows runs below, because clearRows and
		// notifyDataSetChanged cancel image fetches through it.
		if (imageController == null) {
			this.listImageController = new ListImageController2(screenGlobals.imageManager, listView, this);
		} else {
			this.listImageController = imageController;
		}
		
		this.supportedTileTypes = new HashSet<FeedRowType>(supportedTileTypes);
		this.observersMap = new HashMap<String, ArrayList<WeakReference<FeedAdapterNotificationObserver>>>();
		this.observedEvents = new HashSet<String>();
		
		// This must be created before clearRows, which clears it and asks it for spacer tiles.
		this.prependedTilesController = new PrependedTilesController(screenGlobals.awardsManager, this, shouldAddSubtabSpacer);
		
		// context is read by setupConfigurators, so it has to be assigned first.
		this.context = listView.getContext();
		this.appScreenRef = new WeakReference<AppScreen>(appScreen);
		
		// Dynamic content logging is true by default unless subclass requests otherwise
		enableDynamicContentLoggingConstraint = shouldEnableDynamicContentLogging();
		// The constraint added here is removed in getRowView when content first appears, or
		// logging is disabled in notifyPagingFailed.
		if (enableDynamicContentLoggingConstraint) {
			// by default response to the tab should be triggered by this transition
			appScreen.addResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT);
		}
		
		// setup all configurators
		setupConfigurators(supportedTileTypes, appScreen, logger, screenGlobals, urlDispatcher, offerCardToastController,
				shouldAddSubtabSpacer, findMoreFeedClickListener);
		
		// set feedRows array
		this.clearRows();
		
		int offset = screenGlobals.clientFlagsManager.clientFlags.homeScreenFeedTilesRemainingBeforeNextFetch;
		this.setPageRequestOffset(offset);
		
		this.pagingListViewRef = new WeakReference<SKListView>(listView);
	}
	
	public FeedListAdapter(List<FeedRowType> supportedTileTypes, ScreenGlobals screenGlobals, AppScreen appScreen,
			UserEventLogger logger, SKListView listView, UserEventListViewCoordinator listViewCoordinator, URLDispatcher urlDispatcher,
			OfferCardToastController offerCardToastController, boolean shouldAddSubtabSpacer, View.OnClickListener findMoreFeedClickListener) {
		this(supportedTileTypes, screenGlobals, appScreen, logger, listView, listViewCoordinator, null, urlDispatcher,
				offerCardToastController, shouldAddSubtabSpacer, findMoreFeedClickListener);
	}
	
	public void setPagingDataSource(FeedAdapterPagingDataSource pagingDataSource) {
		this.pagingDataSourceRef = new WeakReference<FeedAdapterPagingDataSource>(pagingDataSource);
	}
	
	// note, by default true but can be overriden by child
	public boolean shouldEnableDynamicContentLogging() {
		return true;
	}
	
	/* client possible use for registering notifications. For example when a tile requires returning separate API
	 * requests (i.e. for getting like/favorite/share etc), we'd need to re-render that tile. So whoever does that,
	 * they can register for the respective opt in calls with an observer and then fire msg etc*/
	public void registerObserver(FeedAdapterNotificationObserver observer, String notificationName) {
		// Observers are held weakly, so registering does not keep them alive. The same observer
		// registered twice is stored twice.
		ArrayList<WeakReference<FeedAdapterNotificationObserver>> observers = observersMap.get(notificationName);
		if (observers == null) {
			observers = new ArrayList<WeakReference<FeedAdapterNotificationObserver>>();
			observersMap.put(notificationName, observers);
		}
		observers.add(new WeakReference<FeedAdapterNotificationObserver>(observer));
		// now subscribe for the event with notification center
		if (!observedEvents.contains(notificationName)) {
			observedEvents.add(notificationName); //  to avoid adding multiple listeners
			notificationCenter.addObserver(this, notificationName);
		}
	}
	
	public TileConfigurator getConfiguratorForRowType(FeedRowType type) {
		return this.configuratorMap.get(type);
	}
	
	public void setStartPositionOffset(int startPos) {
		this.startingPositionOffset = startPos;
	}
	
	private void setupConfigurators(List<FeedRowType> supportedTileTypes, AppScreen appScreen, UserEventLogger logger,
			ScreenGlobals screenGlobals, URLDispatcher urlDispatcher, OfferCardToastController offerCardToastController,
			boolean shouldAddSubtabSpacer, View.OnClickListener findMoreFeedClickListener) {
		this.configuratorMap = new HashMap<FeedRowType, TileConfigurator>();
		
		// When the spacer configurator is added here, the loop below skips SUBTAB_SPACER even if
		// it appears in supportedTileTypes.
		if (shouldAddSubtabSpacer) {
			configuratorMap.put(FeedRowType.SUBTAB_SPACER, new SubtabSpacerConfigurator(context, logger, listViewCoordinator));
		}
		
		for (FeedRowType type : supportedTileTypes) {
			if (configuratorMap.get(type) == null) {
				TileConfigurator configurator = null;
				switch (type) {
				case PROMO_320x320:
				case PROMO_300x190:
				case PROMO_300x260:
				case PROMO_300x450:
				case PROMO_300x90:
					// All promo sizes share one PromoTileConfigurator instance.
					if (promoTileConfigurator == null) {
						promoTileConfigurator = new PromoTileConfigurator(context, screenGlobals.imageManager, logger, listViewCoordinator, urlDispatcher);
					}
					configurator = promoTileConfigurator;
					break;
				case OFFLINE_WALKIN:
					// Only OFFLINE_WALKIN registers prependedTilesController for pending request
					// changes. It then falls through to pick the same configurator as
					// OFFLINE_WALKIN_EDUCATION.
					registerObserver(prependedTilesController, "pending_requests_changed");
					// falls through: walk-in tiles share the offline configurator
				case OFFLINE_WALKIN_EDUCATION:
					// The offline configurator version is chosen once, at construction, from the
					// client flags.
					if (FeatureFlagHelper.isOfflineScansEnabled(screenGlobals.clientFlagsManager)) {
						configurator = new OfflineTileV3Configurator(context, logger, listViewCoordinator, urlDispatcher, screenGlobals.redeemedRewardsDatasource, screenGlobals.scanDataSource);
					} else {
						configurator = new OfflineTileConfigurator(context, logger, listViewCoordinator, appScreen);
					}
					break;
				case PRODUCTS:
					configurator = new OfferTileViewConfigurator(context, screenGlobals.imageManager, logger, listViewCoordinator, appScreen,
							screenGlobals.offersDataSource, offerCardToastController, urlDispatcher, screenGlobals.alertFactory);
					break;
				case FOOTER_TEXT_VIEW:
					configurator = new FooterTextConfigurator(context, logger, listViewCoordinator);
					break;
				case FIND_MORE:
					configurator = new SeeMoreTileConfigurator(context, logger, listViewCoordinator, findMoreFeedClickListener);
					break;
				case GROUP_HEADER:
					configurator = new GroupHeaderConfigurator(context, logger, listViewCoordinator, urlDispatcher);
					break;
				case SECTION_HEADER:
					configurator = new SectionHeaderConfigurator(context, logger, listViewCoordinator);
					break;
				case NO_CONTENT:
					configurator = new NoContentTileConfigurator(context, logger, listViewCoordinator);
				}
				
				// Row types without a case here (the expanded offer and lookbook rows) get their
				// configurators from the subclass that shows them.
				if (configurator != null) {
					configuratorMap.put(type, configurator);
				}
			}
		}
	}
	
	@Override
	public void destroyAdapter()
	{
		listImageController.cancelAll();
		notificationCenter.removeObserver(this);
	}
	
	public void notifyDataSetChanged()	{
		// Pending image fetches are cancelled before the rows change, so results do not arrive for
		// positions that no longer exist.
		listImageController.cancelImageFetches(); // prevent out-of-bounds errors when feed tiles are changed
		
		super.notifyDataSetChanged();
		
	}
	
	public void notifyPagingFailed() {
		super.notifyPagingFailed();

		AppScreen screen = appScreenRef.get();
		// Logging is disabled only when this adapter added the responsiveness constraint and the
		// screen is still alive.
		if (screen != null && enableDynamicContentLoggingConstraint) {
			screen.disableScreenResponsivenessLogging();
		}
	}
	
	/**
	 * Replaces the row list rather than clearing it, re-adds any spacer tiles, resets the tile
	 * count and paging state, and refreshes the list.
	 */
	public void clearRows() {
		this.feedRows = new ArrayList<FeedAdapter.FeedRow>();
		contentCleared = true;
		prependedTilesController.clear();
		prependedTilesController.maybeAddSpacerTilesToFeed(feedRows);
		this.currentTileCount = 0;
		this.listImageController.cancelImageFetches();
		this.hasMoreTiles = true;
		
		this.notifyDataSetChanged();
	}
	
	public void notifyNoMorePagesAndTiles() {
		hasMoreTiles = false;
		
		notifyNoMorePages();
	}
	
	public void appendTiles(ArrayList<TileInfoV2> tiles) {
		// Spacer tiles are offered again on every page, so the spacer decision is left to
		// prependedTilesController.
		prependedTilesController.maybeAddSpacerTilesToFeed(feedRows);
		
		// An empty or null page is treated as the end of the feed.
		if (tiles == null || tiles.isEmpty()) { // the only time we get here is if it is the last page i.e. 0 tiles to display
			// Add "Nothing to see here message" if need be
			if (prependedTilesController.getNumPrependedClientTiles() == feedRows.size() && noContentMessage != null) {
				// there is no content besides the cached walkin tiles. Add the blank tile.
				TileInfoV2 noContentTile = NoContentTileConfigurator.getNoContentTile(noContentMessage);
				noContentTile.dataPos = currentTileCount;
				feedRows.add(new FeedRow(FeedRowType.NO_CONTENT, noContentTile));
				currentTileCount++;
				notifyDataSetChanged();
			}
			// The find-more row ends the feed: "back" on screens that set that display type.
			SeeMoreTileConfigurator seeMoreConfigurator = (SeeMoreTileConfigurator) configuratorMap.get(FeedRowType.FIND_MORE);
			if (seeMoreConfigurator != null && (feedRows.isEmpty() || feedRows.get(feedRows.size() - 1).feedRowType != FeedRowType.FIND_MORE)) {
				TileInfoV2 findMoreTile = seeMoreConfigurator.getDisplayType() == SeeMoreTileConfigurator.SeeMoreDisplayType.BACK
						? SeeMoreTileConfigurator.getBeamMeBackTile(context)
						: SeeMoreTileConfigurator.getSeeMoreTile(null, null, null, context);
				findMoreTile.dataPos = currentTileCount;
				feedRows.add(new FeedRow(FeedRowType.FIND_MORE, findMoreTile));
				notifyDataSetChanged();
			}
			
			notifyNoMorePagesAndTiles();
		} else {
			// Each tile's dataPos is assigned before the supported-type filter runs, so
			// unsupported tiles still use up a position. For example, with currentTileCount 10 and
			// three incoming tiles of which one is unsupported, the dataPos values are 10, 11 and
			// 12. Two rows are added and the count becomes 13.
			for(int i = 0; i < tiles.size();) {
				TileInfoV2 tile = tiles.get(i);
				tile.dataPos = currentTileCount + i;
				i++;
				
				FeedRowType feedRowType = TileConfigurator.feedRowTypeForTileType(tile.type);
				if(supportedTileTypes.contains(feedRowType)) {
					// Offers go two to a row: an offer fills the second half of a product row
					// that has one.
					FeedRow lastRow = feedRows.isEmpty() ? null : feedRows.get(feedRows.size() - 1);
					if (feedRowType == FeedRowType.PRODUCTS && lastRow != null
							&& lastRow.feedRowType == FeedRowType.PRODUCTS && lastRow.secondTile == null) {
						lastRow.secondTile = tile;
					} else {
						FeedRow row = new FeedRow(feedRowType, tile);
						feedRows.add(row);
					}
				}
				
			}
			// The count grows by every received tile, not only the added rows, so it tracks the
			// server paging position rather than feedRows.size().
			currentTileCount += tiles.size();
			
			hasMoreTiles = true;
			
			notifyDataSetChanged();
		}
	}
	
	public int getTilesCount() {
		return currentTileCount;
	}
	
	public void addAllOfflineTiles() {
		prependedTilesController.addAllOfflineTiles(feedRows);
	}
	
	@Override
	public int getCount() {
		return this.feedRows.size();
	}
	@Override
	public Object getItem(int index) {
		return null;
	}
	@Override
	public long getItemId(int id) {
		return 0;
	}
	@Override
	public int getViewTypeCount() {
		return FeedRowType.values().length;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The list position is shifted back by startingPositionOffset before indexing feedRows, so
		// rows that sit before the feed in the list are not counted. The view type is the enum
		// ordinal, which is why getViewTypeCount returns the number of enum values. Reordering or
		// inserting FeedRowType constants changes the type ids of recycled views.
		position -= startingPositionOffset;
		
		FeedRow row = feedRows.get(position);
		
		return row.feedRowType.ordinal();
	}
	
	@Override
	public void onNextPageRequested(int nextPagePosIndex) {
		// Once the last page has arrived, further requests only repeat the no-more-pages signal.
		if (this.hasMoreTiles == false) {
			this.notifyNoMorePages();
			return;
		}
		
		// Without a live data source, nothing is fetched and the paging state is left unchanged.
		if (pagingDataSourceRef != null && pagingDataSourceRef.get() != null) {
			pagingDataSourceRef.get().fetchNextPage();
			notifyMayHaveMorePages();
		}
	}
	
	@Override
	public void notifyMayHaveMorePages() {
		hasMoreTiles = true;
		super.notifyMayHaveMorePages();
	}
	
	@Override
	public View getRowView(int pos, View itemView, ViewGroup parent) {
		int rowIndex = pos - startingPositionOffset;
		
		FeedRow feedRow = feedRows.get(rowIndex);
		AppScreen screen = appScreenRef.get();
		// contentCleared is set by clearRows. The dynamic-content constraint is therefore removed
		// once, at the first real content row drawn after a clear. Spacers, headers and walk-in
		// tiles do not count as content.
		if (enableDynamicContentLoggingConstraint && screen != null && isContentRow(feedRow.feedRowType) && contentCleared) {
			screen.removeResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT);
			contentCleared = false;
		}
		TileConfigurator configurator = configuratorMap.get(feedRow.feedRowType);
		View finalItemView = itemView;
		if (configurator != null) {
			finalItemView = configurator.getFeedRow(feedRow, pos, getVerticalListDataPosition(feedRow.firstTile),
					getVerticalListDataPosition(feedRow.secondTile), itemView, parent);
		}
		
		
		listImageController.fetchImages(pos);
		
		return finalItemView;
	}

	private boolean isContentRow(FeedRowType feedRowType) {
		boolean isContentRow = feedRowType != FeedRowType.SUBTAB_SPACER 
				&& feedRowType != FeedRowType.GROUP_HEADER 
				&& feedRowType != FeedRowType.SECTION_HEADER 
				&& feedRowType != FeedRowType.OFFLINE_WALKIN 
				&& feedRowType != FeedRowType.OFFLINE_WALKIN_EDUCATION;
		return isContentRow;
	}

	
	@Override
	public void handleReloadClick() {
		// need to clear offline tiles, otherwise "no more tiles to load" message would be displayed since we will not have a next page
		if (pagingDataSourceRef != null && pagingDataSourceRef.get() != null) {
			prependedTilesController.removeAllOfflineTiles(feedRows);
			pagingDataSourceRef.get().fetchNextPage();
		}
	}
	
	/**
	 * Converts a tile's server data position into its position in the vertical list by adding the
	 * number of prepended client tiles. For example, dataPos 3 with 2 prepended tiles gives 5. A
	 * null tile, such as the absent second tile of a single-tile row, yields -1.
	 */
	private int getVerticalListDataPosition(TileInfoV2 tile) {
		int position = -1;
		if (tile != null) {
			position= tile.dataPos.intValue();
			if (prependedTilesController.getNumPrependedClientTiles() > 0) {
				position += prependedTilesController.getNumPrependedClientTiles();
			}
		}
		
		return position;
	}
	
	// Image controller
	@Override
	public HashMap<ViewId, String> urlsForPosition(int pos, View itemView) {
		// Uses the same list-to-row mapping as getRowView. A row type with no configurator yields
		// null.
		pos -= startingPositionOffset;
		
		FeedRow feedRow = feedRows.get(pos);
		TileConfigurator configurator = configuratorMap.get(feedRow.feedRowType);
		HashMap<ViewId, String> urlsForPosition = null;
		if (configurator != null) {
			urlsForPosition = configurator.urlsForFeedRow(feedRow);
		}
		return urlsForPosition;
	}
	
	@Override
	public void responseReceived(int pos, ViewId type, View itemView,
			String url, Bitmap bitmap) {
		
		// Empty image responses are ignored and no configurator is called.
		if (bitmap == null) {
			return;
		}
		
		// The same offset applies here as in getRowView, so pos maps to the same feedRows index.
		pos -= startingPositionOffset;
		
		FeedRow feedRow = feedRows.get(pos);
		TileConfigurator configurator = configuratorMap.get(feedRow.feedRowType);
		if (configurator != null) {
			configurator.responseReceived(feedRow, type, itemView, url, bitmap);
		}
		
	}
	
	@Override
	public void onNotification(String eventName, HashMap<String, Object> arguments) {
		boolean invalidateViews = false;
		ArrayList<WeakReference<FeedAdapterNotificationObserver>> observerRefs = observersMap.get(eventName);
		if (observerRefs != null) {
			// iterate through observers for notifications who are not null and carry out the logic of if fields invalidate the views
			for (WeakReference<FeedAdapterNotificationObserver> obsRef : observerRefs) {
				FeedAdapterNotificationObserver observer = obsRef.get();
				if (observer != null) {
					// The |= operator does not short-circuit, so every live observer is consulted
					// even after one has asked for invalidation. Views are invalidated at most
					// once per event.
					invalidateViews |= observer.invalidatesOnEvent(eventName,  arguments, this.feedRows);
				}
			}
		}
		if (invalidateViews) {
			this.invalidateViews();
		}
		
	}
}
