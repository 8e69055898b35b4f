/*
 * Builds a feed tile whose body is a nested SKRecyclerView of smaller tiles, and gives subclasses
 * helpers to fill that inner list. createViewHolder must run first: it stores the inner recycler
 * view as a tag on the item view and gives it a FeedRecyclerViewAdapter, which bindViewHolder and
 * getRecyclerAdapter later read back. Subclasses supply the accepted tile types, the widget type
 * and getTileModel. Filtered, message, reload and text tiles all go in through the inner adapter's
 * appendTiles. Binding restores the inner list's saved scroll state from the tile's clientData and
 * registers a view-logging element for the tile.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.os.Parcelable;
import android.view.ViewGroup;

import analytics.EventData;
import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.feed.FeedAdapter;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.view.recyclerView.SKRecyclerView;

import app.util.TypeMapper;
import network.ApiResponse2;
import app.dialog.WidgetDataManager;
import app.feed.decoration.TileViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Base configurator for tiles that host a nested recycler view of widget tiles.
 * This class is deprecated.
 */
@Deprecated
public abstract class BaseWidgetTileConfigurator extends TileViewHolderConfigurator {
	/**
	 * Key in a tile's clientData under which bindViewHolder looks for a Parcelable layout-manager
	 * state for the inner list.
	 */
	public static final String PARAMS_CLIENT_DATA_WIDGET_SCROLL_POS_KEY = "PARAMS_CLIENT_DATA_WIDGET_SCROLL_POS";
	/**
	 * Held weakly, so get() may return null; createViewHolder passes whatever it returns to each
	 * new inner adapter.
	 */
	public WeakReference<AppScreen> screenRef;
	public ScreenGlobals screenGlobals;
	public DeepLinkRouter urlDispatcher;
	public WidgetDataManager feedTileManager;
	/**
	 * Height in dips that showMessage gives the inner list after appending a message tile.
	 */
	public int defaultHeight = 100;
	/**
	 * Key under which addReloadTile stores the callback in the reload tile's clientData.
	 */
	public String reloadCallbackKey = "OnReloadCallbackRef";
	public Context context;

	/**
	 * The configurator and view holder are held weakly, so a stored callback keeps neither alive;
	 * onReload does nothing once either has been collected.
	 */
	public static class ReloadCallback implements NoContentViewHolderConfigurator.ReloadCallback {
		public WeakReference<BaseWidgetTileConfigurator> configuratorRef;
		public WeakReference<TileViewHolder> viewHolderRef;
		public TileInfoV2 tileInfo;
		public FeedRecyclerViewAdapter adapter;

		public ReloadCallback(BaseWidgetTileConfigurator configurator, TileViewHolder viewHolder,
							  FeedRecyclerViewAdapter adapter, TileInfoV2 tileInfo) {
			this.configuratorRef = new WeakReference<>(configurator);
			this.viewHolderRef = new WeakReference<>(viewHolder);
			this.adapter = adapter;
			this.tileInfo = tileInfo;
		}

		@Override
		public void onReload() {
			BaseWidgetTileConfigurator configurator = configuratorRef.get();
			TileViewHolder viewHolder = viewHolderRef.get();

			if (configurator == null || viewHolder == null)
				return;

			configurator.feedTileManager.updateTile(tileInfo);
			// The returned ApiResponse2 is discarded here.
			configurator.getTileModel(tileInfo);
		}
	}

	/**
	 * The tile manager comes from the dependencies' widgetDataManager field, and the context is
	 * taken from the screen once, at construction.
	 */
	public BaseWidgetTileConfigurator(ScreenGlobals screenGlobals, DeepLinkRouter urlDispatcher,
							   AppScreen appScreen) {
		this.screenGlobals = screenGlobals;
		this.urlDispatcher = urlDispatcher;
		this.feedTileManager = screenGlobals.widgetDataManager;
		this.screenRef = new WeakReference<>(appScreen);
		this.context = appScreen.getContext();
	}

	/**
	 * Returns null when the holder has no recycler_view or no adapter was set on it, as when
	 * isAdapterDisabled returns true.
	 */
	public FeedRecyclerViewAdapter getRecyclerAdapter(TileViewHolder viewHolder) {
		SKRecyclerView recyclerView = (SKRecyclerView) viewHolder.findView(R.id.recycler_view);
		FeedRecyclerViewAdapter adapter = null;
		if (recyclerView != null) {
			adapter = (FeedRecyclerViewAdapter)recyclerView.getAdapter();
		}
		return adapter;
	}

	public abstract Set<Integer> getAllowedTypes();

	public abstract int getWidgetType();

	/**
	 * Cap applied by addFilteredTiles.
	 */
	public int getMaxItems() {
		return 15;
	}

	@Override
	public int getLayoutId() {
		return R.layout.default_widget_layout;
	}

	//forces a recyclerview to specific height
	public void setRecyclerHeight(TileViewHolder viewHolder, int dips){
		// Positive values are dips and are converted to pixels; zero or negative values are stored
		// unchanged, so layout constants such as MATCH_PARENT (-1) or WRAP_CONTENT (-2) pass
		// through.
		if (dips > 0) {
			viewHolder.findView(R.id.recycler_view).getLayoutParams().height = FrameConfigurator.dipsToPixels(dips, context);
		}
		else{
			viewHolder.findView(R.id.recycler_view).getLayoutParams().height = dips;
		}
	}

	// Abstract method to fetch model
	public abstract ApiResponse2 getTileModel(TileInfoV2 tileInfo);

	/**
	 * The item view must implement ViewLoggable; the element code is mapped from the widget type.
	 */
	public void logTileView(TileViewHolder viewHolder, TileInfoV2 tileInfo) {
		ViewLoggable viewLoggable = (ViewLoggable)viewHolder.itemView;
		EventData eventData = new EventData();
		eventData.setElement(TypeMapper.mapTypeToCode(getWidgetType()));
		eventData.setVerticalListDataPos(tileInfo.dataPos);
		eventData.setWidgetId(tileInfo.widgetId);
		ViewLoggable.LogElementParams logElementParams = new ViewLoggable.LogElementParams();
		applyEventCoordinators(logElementParams);
		logElementParams.headerView = viewHolder.itemView;
		logElementParams.actionId = viewHolder. getLayoutPosition();
		logElementParams.trackingKey = tileInfo.trackingUrl;
		viewLoggable.bindElement(eventData, eventLogger, logElementParams);
	}

	public void showNoItems(TileViewHolder viewHolder, FeedRecyclerViewAdapter recyclerViewAdapter){
		showMessage(viewHolder, recyclerViewAdapter, "No items available");
	}

	public void showNoItemsRes(TileViewHolder viewHolder, FeedRecyclerViewAdapter recyclerViewAdapter, int resId){
		showMessage(viewHolder, recyclerViewAdapter, context.getString(resId));
	}

	public void showMessage(TileViewHolder viewHolder, FeedRecyclerViewAdapter recyclerViewAdapter, String message){
		TileInfoV2 infoV2 = NoContentViewHolderConfigurator.createMessageTile(message);
		recyclerViewAdapter.appendTiles(new ArrayList<>(Collections.singletonList(infoV2)));
		setRecyclerHeight(viewHolder, defaultHeight);
	}

	/**
	 * A non-null callback is stored in the tile and also set on the inner adapter's configurator
	 * for type -2, if one exists; a null callback still appends the tile.
	 */
	public void addReloadTile(FeedRecyclerViewAdapter recyclerViewAdapter,
					   NoContentViewHolderConfigurator.ReloadCallback callback){
		TileInfoV2 tile = new TileInfoV2();
		tile.type = -2;
		if (callback != null) {
			tile.clientData().put(reloadCallbackKey, callback);
		}
		ReloadTileConfigurator reloadTileConfigurator =
				(ReloadTileConfigurator) recyclerViewAdapter.
						getViewHolderConfigurator(-2);
		if (reloadTileConfigurator != null) {
			reloadTileConfigurator.setCallback(callback);
		}

		recyclerViewAdapter.appendTiles(new ArrayList<>(Collections.singletonList(tile)));
	}

	/**
	 * typeId and bodyId are string resource ids whose text becomes the tile's title and subtitle.
	 */
	public void addTitledTile(FeedRecyclerViewAdapter recyclerViewAdapter, int typeId, int bodyId,
							  String url) {
		addTile(recyclerViewAdapter, (String)context.getText(typeId), (String)context.getText(bodyId), url);
	}

	/**
	 * Type 1028 is one of the types createViewHolder adds to the inner adapter's allowed set.
	 */
	public void addTile(FeedRecyclerViewAdapter recyclerViewAdapter, String type, String body,
						String url) {
		TileInfoV2 tile = new TileInfoV2();
		tile.type = 1028;
		tile.title = type;
		tile.subtitle = body;
		tile.skLink = url;
		tile.widgetType = getWidgetType();

		recyclerViewAdapter.appendTiles(new ArrayList<>(Collections.singletonList(tile)));
	}

	/**
	 * Keeps input order, sets widgetType on each kept input tile itself, and appends at most
	 * getMaxItems. For example, 20 matching tiles with the default cap of 15 append the first 15.
	 * Null or empty input appends nothing.
	 */
	public void addFilteredTiles(FeedRecyclerViewAdapter recyclerViewAdapter,
									List<TileInfoV2> inputTiles) {
			int numTiles;

			if (inputTiles!=null && !inputTiles.isEmpty()) {

				Set<Integer> allowedTypes = getAllowedTypes();

				List<TileInfoV2> tmpTiles = new ArrayList<>();

				for (TileInfoV2 tile: inputTiles) {
					if (allowedTypes.contains(tile.type)) {
						tile.widgetType = getWidgetType();
						tmpTiles.add(tile);
					}
				}

				numTiles = Math.min(tmpTiles.size(), getMaxItems());

				// subList is a view of tmpTiles, so it is copied before being handed over.
				recyclerViewAdapter.appendTiles(new ArrayList<>(tmpTiles.subList(0, numTiles)));
		}
	}

	public boolean isAdapterDisabled() {
		return false;
	}


	@Override
	public void bindViewHolder(final TileViewHolder viewHolder, final TileInfoV2 tileInfo) {
		if (tileInfo == null)
			return;
		// This tag exists only on holders made by createViewHolder here.
		SKRecyclerView recyclerView =
				(SKRecyclerView) viewHolder.itemView.getTag(R.id.widget_recycler_view);

		recyclerView.setTag(R.id.widget_tile_info, new WeakReference<>(tileInfo));

		// A tile with no saved state starts at the top instead of where this holder's previous
		// tile was; a stored state then replaces that position.
		recyclerView.scrollToPosition(0);
		recyclerView.getLayoutManager().onRestoreInstanceState(
				(Parcelable) tileInfo.clientData().get(PARAMS_CLIENT_DATA_WIDGET_SCROLL_POS_KEY));
		logTileView(viewHolder, tileInfo);
	}

	@Override
	public TileViewHolder createViewHolder(ViewGroup parent){
		final TileViewHolder viewHolder = super.createViewHolder(parent);

		setFullSpan(viewHolder);

		viewHolder.itemView.setTag(R.id.widget_recycler_view,
								   viewHolder.findView(R.id.recycler_view));

		SKRecyclerView recyclerView = (SKRecyclerView) viewHolder.findView(R.id.recycler_view);

		// set content description
		String testKey = this.getClass().getSimpleName() + "_" + viewHolder.getAdapterPosition();
		recyclerView.setContentDescription(testKey);

		// These additions go into the very set the subclass returns, so the inner adapter also
		// accepts the reload type -2, the text type 1028 and 1005.
		Set<Integer> allowedTypes = getAllowedTypes();
		allowedTypes.add(-2);
		allowedTypes.add(1005);
		allowedTypes.add(1028);
		
		FeedAdapter recyclerViewAdapter;

		if (!isAdapterDisabled()) {
			// Each holder gets its own inner adapter, with the default item decoration removed.
			recyclerViewAdapter = new FeedRecyclerViewAdapter(screenGlobals,
					this.screenRef.get(), null, recyclerView, allowedTypes, null, 0);
			recyclerViewAdapter.removeDefaultItemDecoration();
			recyclerView.setAdapter(recyclerViewAdapter);
		}

		return viewHolder;
	}

	// Unregisters this configurator's widget type from the tile manager.
	public void refreshWidget() {
		feedTileManager.unregisterWidgetType(getWidgetType());
	}
}
