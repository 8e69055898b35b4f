/*
 * Watches the tile adapter of an SKRecyclerView and rebuilds a list of categories with scan counts
 * each time its data changes, using the categories to fill a drop-down ListView opened from a
 * header. Every adapter change callback calls updateCategories, which hands the kept categories to
 * a ScanCategoryJumpAdapter. That adapter's row clicks come back to scrollToCategory or openLink.
 * The header click listener and show() toggle expanded and post addFooter once per fill of the
 * list. Scroll callbacks slide the header container between Y = -headerHeight and 0 in
 * scrollOffset and place stickyDummy, a copy of the first visible tile. headerHeight and
 * containerHeight are filled in later by measureHeader.
 */
package com.melmetro.app.products;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.ActiveViewTracker;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.tileViewHolderConfigurators.TileViewHolderConfigurator;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.StringUtils;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.view.recyclerView.SKRecyclerView;
import com.melmetro.app.view.recyclerView.SmoothScrollingLinearLayoutManager;
import com.melmetro.app.view.recyclerView.SmoothScrollingStaggeredGridLayoutManager;
import analytics.EventData;
import app.feed.decoration.AutoplayTarget;
import app.feed.decoration.TileViewHolder;
import app.feed.decoration.TopSpacingDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Receives scroll and child callbacks as an AutoplayTarget because the constructor registers it
 * with addModule. It also receives tile changes because it is registered as a data observer on the
 * same adapter.
 */
@Deprecated
public class CategoryJumper extends RecyclerView.AdapterDataObserver implements AutoplayTarget{
	/**
	 * One row of the jump list. listPosition is the index, in the adapter's tile list, of the
	 * saved tile that starts the category. numScans is added up by updateCategories.
	 */
	public static class CategoryInfo{
		public String categoryName;
		public int numScans = 0;
		public int listPosition;
		public String productHierarchyId;
		public String skLink;
		public CategoryInfo(String categoryName, String productHierarchyId, int listPosition){
			this.categoryName = categoryName;
			this.productHierarchyId = productHierarchyId;
			this.listPosition = listPosition;
		}
	}
	/**
	 * Set after the first list impression so that updateCategories logs the impression event once
	 * per instance.
	 */
	public boolean impressionLogged;
	public ScanCategoryJumpAdapter jumpAdapter;
	public ProductTileProvider adapter;
	public AppScreen screen;
	public DeepLinkRouter urlDispatcher;
	public ListView categoryList;
	public View headerView;
	public TopSpacingDecoration itemDecoration;
	/**
	 * Toggled by the header click and by show. It decides whether categoryList is VISIBLE or
	 * INVISIBLE.
	 */
	public boolean expanded;
	/**
	 * Stops addFooter from being posted more than once per fill of the list. updateCategories
	 * clears it because the footer height depends on the row count.
	 */
	public boolean footerInflated;
	public View footerView;
	/**
	 * The header is shown only when at least this many categories and at least minScanCount scans
	 * remain after filtering.
	 */
	public int minCategories = 3;
	public int minScanCount = 6;
	/**
	 * The raw value 50 goes to TopSpacingDecoration as an int. It is also converted to pixels for
	 * headerHeight and for the row sizes in addFooter.
	 */
	public float headerHeightDp = 50f;
	public View.OnClickListener footerClickListener;
	public View headerContainer;
	/**
	 * Adapter position set through setCurrentPosition. When it is above 0, the header hides while
	 * the list is scrolled above that position, and show scrolls to it first.
	 */
	public int currentPosition = 0;
	/**
	 * Starts as headerHeightDp in pixels and is replaced by the header's laid-out height once
	 * measureHeader's posted task runs.
	 */
	public int headerHeight = 0;
	public int containerHeight = 0;
	public ViewGroup stickyDummy;
	public TileViewHolderConfigurator tileConfigurator;
	public TileInfoV2 stickyTile;
	public TileViewHolder headerHolder;
	/**
	 * Current Y of headerContainer, kept between -headerHeight (fully hidden) and 0 (fully shown).
	 */
	public int scrollOffset = 0;
	/**
	 * Y of stickyDummy before computeStickyTop subtracts the inflated tile's top margin.
	 */
	public int stickyTop = 0;
	public boolean categoryListVisible;
	public SKRecyclerView recyclerView;
	/**
	 * Tile types counted as scans when they follow a saved tile in updateCategories.
	 */
	public HashSet<Integer> scanTileTypes = new HashSet<Integer>(Arrays.asList(23, 50, 44));

	/**
	 * The recycler view must already have a ProductTileProvider adapter, because it is cast and
	 * then registered with.
	 */
	public CategoryJumper(AppScreen screen, DeepLinkRouter urlDispatcher, View parentView, SKRecyclerView recyclerView) {
		this.screen = screen;
		this.urlDispatcher = urlDispatcher;
		this.recyclerView = recyclerView;
		adapter = (ProductTileProvider) recyclerView.getAdapter();
		suppressed = false;
		categoryList = (ListView) parentView.findViewById(R.id.category_jump_list_view);
		headerView = parentView.findViewById(R.id.jump_list_header);
		headerContainer = parentView.findViewById(R.id.jump_header_container);
		stickyDummy = (ViewGroup) parentView.findViewById(R.id.sticky_header_dummy);
		// The decoration receives the dp value itself, while headerHeight on the next line is
		// converted to pixels.
		itemDecoration = new TopSpacingDecoration((int)headerHeightDp);
		headerHeight = FrameConfigurator.viewDipsToPixels((int) headerHeightDp, parentView);

		// Replaces the existing layout manager with a smooth-scrolling one of the same family. A
		// staggered grid becomes two spans with orientation 1, which is
		// StaggeredGridLayoutManager.VERTICAL.
		RecyclerView.LayoutManager manager = this.recyclerView.getLayoutManager();
		if(manager instanceof StaggeredGridLayoutManager){
			StaggeredGridLayoutManager staggeredManager = new SmoothScrollingStaggeredGridLayoutManager(2, 1);
			this.recyclerView.setLayoutManager(staggeredManager);
		}else{
			LinearLayoutManager linearManager = new SmoothScrollingLinearLayoutManager(screen.getContext());
			linearManager.setOrientation(LinearLayoutManager.VERTICAL);
			this.recyclerView.setLayoutManager(linearManager);
		}
		this.recyclerView.addModule(this);
		adapter.registerAdapterDataObserver(this);

		jumpAdapter = new ScanCategoryJumpAdapter(screen.getContext(), screen, this);
		categoryList.setAdapter(jumpAdapter);
		// On the first open of each fill, addFooter is posted to the list's queue so it runs later
		// on the UI thread rather than inside the click. footerInflated is set straight away so
		// further clicks do not post another footer.
		footerClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				expanded = !expanded;
				categoryList.setVisibility(expanded ? View.VISIBLE : View.INVISIBLE);
				if (!footerInflated) {
					categoryList.post(new Runnable(){
						public void run(){
							LayoutInflater inflater = (LayoutInflater) screen.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							addFooter(inflater);
						}
					});
					footerInflated = true;
				}
			}
		};
		headerView.setOnClickListener(footerClickListener);

		EventData event = new EventData(143, 4);
		ViewLoggable.LogElementParams logParams = new ViewLoggable.LogElementParams();
		logParams.viewabilityListener = new ActiveViewTracker(getClass().getName());
		logParams.repeatable = true;
		if(headerView instanceof ViewLoggable){
			((ViewLoggable) headerView).bindElement(event, screen.getEventLogger(), logParams);
		}
	}
	/**
	 * Posted because the newly inflated sticky tile has no size until a layout pass has run. The
	 * scroll math reads headerHeight and containerHeight only after this task completes.
	 */
	public final void measureHeader(){
		stickyDummy.post(new Runnable(){
			@Override
			public void run(){
				headerHeight = headerView.getHeight();
				containerHeight = stickyDummy.getMeasuredHeight();
			}
		});
	}
	/**
	 * Re-inflates the sticky copy only on the first call or when the first visible tile's type
	 * changes. Otherwise it rebinds the existing holder with the current tile. It hides the dummy
	 * when no tile exists at the first visible position.
	 */
	public final void updateStickyHeader(SKRecyclerView recyclerView){
		RecyclerView.Adapter tileAdapter = recyclerView.getAdapter();
		if(!(tileAdapter instanceof ProductTileProvider)){
			return;
		}
		ProductTileProvider adapter = (ProductTileProvider) tileAdapter;

		int firstVisible = recyclerView.findFirstVisibleItemPosition();
		TileInfoV2 firstVisibleTile = adapter.getTileInfo(firstVisible);
		if(firstVisibleTile == null){
			stickyDummy.setVisibility(View.GONE);
			return;
		}

		if(stickyTile == null || firstVisibleTile.type != stickyTile.type || tileConfigurator == null){
			tileConfigurator = adapter.getViewHolderConfigurator(firstVisibleTile.type);
			stickyTile = firstVisibleTile;
			// Clears the old child so the dummy holds a single tile view, because computeStickyTop
			// reads child 0.
			stickyDummy.removeAllViewsInLayout();
			LayoutInflater inflater = (LayoutInflater) recyclerView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(tileConfigurator.getLayoutId(), stickyDummy, true);
			headerHolder = new TileViewHolder(stickyDummy);
			measureHeader();
		}
		if(tileConfigurator != null && headerHolder != null){
			tileConfigurator.bindViewHolder(headerHolder, firstVisibleTile);
			stickyDummy.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onRecyclerViewBound(SKRecyclerView recyclerView) {
	}
	public boolean suppressed;
	/**
	 * The Boolean is unboxed into the field, so it must not be null. The new value takes effect on
	 * the next updateCategories.
	 */
	public void setSuppressed(Boolean suppressed){
		this.suppressed = suppressed;
	}

	/**
	 * Collapses the list before routing the link. The link is skipped when there is no router or
	 * the link is null or empty.
	 */
	public void openLink(String link){
		categoryList.setVisibility(View.GONE);
		expanded = false;
		if(urlDispatcher != null && ! StringUtils.isNullOrEmpty(link)){
			urlDispatcher.handleUrl(link);
		}
	}
	/**
	 * Returns the Y of the first visible child whose view type counts as saved, found by placing
	 * each position's type into one scratch TileInfoV2. It returns Integer.MIN_VALUE when nothing
	 * matches or the adapter has the wrong type. Child index is position minus firstVisible, so
	 * with firstVisible 10 a match at 12 reads child 2.
	 */
	public final int findStickyOffset(SKRecyclerView recyclerView){
		RecyclerView.Adapter tileAdapter = recyclerView.getAdapter();
		if(!(tileAdapter instanceof ProductTileProvider)){
			return Integer.MIN_VALUE;
		}
		int firstVisible = recyclerView.findFirstVisibleItemPosition();
		int lastVisible = recyclerView.findLastVisibleItemPosition();
		ProductTileProvider tileProvider = (ProductTileProvider) tileAdapter;
		TileInfoV2 tile = new TileInfoV2();
		for(int i = firstVisible; i <= lastVisible; i++){
			tile.type = tileProvider.getItemViewType(i);
			if(tileProvider.isTileSaved(tile)){
				View view = recyclerView.getChildAt(i - firstVisible);
				return (int) view.getY();
			}
		}
		return Integer.MIN_VALUE;
	}
	/**
	 * Every data callback, whatever its range, rebuilds the categories from the full tile list.
	 */
	@Override
	public void onChanged() {
		updateCategories(adapter.getTiles());
	}
	@Override
	public void onItemRangeChanged(int positionStart, int itemCount) {
		updateCategories(adapter.getTiles());
	}
	@Override
	public void onItemRangeChanged(int positionStart, int itemCount,
			Object payload) {
		updateCategories(adapter.getTiles());
	}
	@Override
	public void onItemRangeInserted(int positionStart, int itemCount) {
		updateCategories(adapter.getTiles());
	}
	@Override
	public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
		updateCategories(adapter.getTiles());
	}
	@Override
	public void onItemRangeRemoved(int positionStart, int itemCount) {
		updateCategories(adapter.getTiles());
	}
	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
	}

	/**
	 * Lifts the dummy by the inflated tile's top margin so the tile's visible edge lands on
	 * stickyTop. For example, stickyTop 150 with topMargin 8 gives 142.
	 */
	public final float computeStickyTop(){
		if(stickyDummy.getChildCount() > 0){
			View firstChild = stickyDummy.getChildAt(0);
			ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) firstChild.getLayoutParams();
			return stickyTop - layout.topMargin;
		}
		return stickyTop;
	}
	public boolean isCategoryListVisible() {
		return categoryListVisible;
	}
	@Override
	public void onChildViewAttachedToRecycler(SKRecyclerView recyclerView, View view,
			int position) {
	}
	public final boolean isTrue(Boolean b){
		return b != null && b;
	}
	@Override
	public void onChildViewRemoved(SKRecyclerView recyclerView, View view,
			int position) {
	}
	/**
	 * Sizes the footer to fill the list parent below the header row plus one row per category,
	 * with each row taken as headerHeightDp tall. At density 2 each row is 100px, so 4 categories
	 * give 500px, and a 1200px parent gets a 700px footer. When the result is 0 or less, no footer
	 * is added.
	 */
	public final void addFooter(LayoutInflater inflater){
		float density = screen.getContext().getResources().getDisplayMetrics().density;
		int headerHeightPx = (int) Math.ceil(headerHeightDp * density);

		// fill the space below the list rows with a footer that dismisses the list
		int itemCount = categoryList.getAdapter().getCount();
		int totalHeightPx = headerHeightPx + itemCount * (int) Math.ceil(headerHeightDp * density);
		int availableHeightPx = ((View) categoryList.getParent()).getMeasuredHeight();
		int heightPx = availableHeightPx - totalHeightPx;

		if (heightPx > 0) {
			footerView = inflater.inflate(R.layout.list_dismiss_footer, categoryList, false);
			ViewGroup.LayoutParams params = footerView.getLayoutParams();
			params.height = heightPx;
			footerView.setLayoutParams(params);
			footerView.setOnClickListener(footerClickListener);
			categoryList.addFooterView(footerView);
			// The adapter is set again so the ListView wraps it together with the footer that was
			// just added.
			categoryList.setAdapter(jumpAdapter);
		}
	}
	@Override
	public void onRecyclerViewScrolled(SKRecyclerView recyclerView, int dX, int dY) {
		// Resets the top margin of the holder at currentPosition to 0 whenever that holder is
		// attached.
		RecyclerView.ViewHolder firstVisibleHolder = recyclerView.findViewHolderForAdapterPosition(currentPosition);
		if(firstVisibleHolder != null){
			ViewGroup.MarginLayoutParams layout = ((ViewGroup.MarginLayoutParams) firstVisibleHolder.itemView.getLayoutParams());
			layout.topMargin= 0;
		}
		if(currentPosition > 0 && recyclerView.findFirstVisibleItemPosition() < currentPosition){
			headerContainer.setVisibility(View.GONE);
			return;
		}
		if(currentPosition > 0 && expanded){
			headerContainer.setY(0);
			headerContainer.setVisibility(View.VISIBLE);
			return;
		}
		// When the header comes back from GONE, it starts fully above its container at
		// -headerHeight and slides in from there.
		if(currentPosition > 0 && headerContainer.getVisibility() == View.GONE){
			headerContainer.setY(-headerHeight);
			headerContainer.setVisibility(View.VISIBLE);
		}
		if(!categoryListVisible){
			return;
		}
		// MIN_VALUE from findStickyOffset means no saved tile is visible. In the upward branch
		// that always matches the first case.
		int stickyOffset = findStickyOffset(recyclerView);
		if(dY > 0){
			updateStickyHeader(recyclerView);
			// Once the header is fully hidden, the sticky copy is pushed up by a saved tile inside
			// containerHeight. With containerHeight 120, headerHeight 50 and stickyOffset 80,
			// stickyTop is -(120-80)+50 = 10.
			if(scrollOffset == -headerHeight){
				if(stickyOffset > 0 && stickyOffset <= containerHeight){
					stickyTop = -(containerHeight - stickyOffset) + headerHeight;
				}else{
					stickyTop = headerHeight;
				}
				stickyDummy.setY(computeStickyTop());
			}else{
				// Slides the header up by dY and clamps it. Y -20 with dY 15 and headerHeight 50
				// gives -35, while dY 40 would give -60, which is clamped to -50.
				scrollOffset = Math.min(0, Math.max(-headerHeight, (int) headerContainer.getY() - dY));
				headerContainer.setY(scrollOffset);
			}
		}
		if(dY < 0){
			stickyOffset = findStickyOffset(recyclerView);
			// When the saved tile sits at or above the header's bottom edge, the header slides
			// back down and the sticky copy rests just under it.
			if(stickyOffset <= scrollOffset + headerHeight){
				scrollOffset = Math.min(0, Math.max(-headerHeight, scrollOffset - dY));
				stickyTop = headerHeight;
				headerContainer.setY(scrollOffset);
				stickyDummy.setY(computeStickyTop());
			}else if(stickyOffset < scrollOffset + headerHeight + containerHeight){
				updateStickyHeader(recyclerView);
				// When the saved tile is within containerHeight below the header, the sticky copy
				// rides just above it. stickyOffset 100, containerHeight 120 and scrollOffset -50
				// give 100-120+50 = 30.
				stickyTop = stickyOffset - containerHeight - scrollOffset;
				stickyDummy.setY(computeStickyTop());
			}else{
				updateStickyHeader(recyclerView);
				scrollOffset = Math.min(0, Math.max(-headerHeight, scrollOffset - dY));
				stickyTop = headerHeight;
				headerContainer.setY(scrollOffset);
				stickyDummy.setY(computeStickyTop());
			}
		}
	}
	public void scrollToCategory(int position){
		categoryList.setVisibility(View.GONE);
		expanded = false;
		// Scrolls one past the target when a child for that adapter position is attached.
		int scrollDest = recyclerView.findViewHolderForAdapterPosition(position + 1) != null ? position + 1 : position;
		recyclerView.smoothScrollToPosition(scrollDest);
	}
	public void setCountVisible(boolean visible){
		jumpAdapter.setCountVisible(visible);
	}

	public void setCurrentPosition(int currentPosition){
		this.currentPosition = currentPosition;
	}
	@Override
	public void onRecyclerScrollStateChanged(SKRecyclerView recyclerView, int newState) {
		if(!categoryListVisible){
			return;
		}
		// when scrolling stops with the header partly shown, snap it fully open or closed
		if(newState == RecyclerView.SCROLL_STATE_IDLE && -scrollOffset != headerHeight && scrollOffset != 0){
			// The list scrolls by the same amount the header moves so the content stays aligned.
			// With headerHeight 50 and scrollOffset -20, yOffset is 30, which is at least 25, so
			// the header opens and the list scrolls by -20. With scrollOffset -30, yOffset is 20,
			// so the header closes and the list scrolls by 20.
			int yOffset = scrollOffset + headerHeight;
			if(yOffset >= headerHeight/2){
				scrollOffset = 0;
				yOffset -= headerHeight;
			}else{
				scrollOffset = -headerHeight;
			}
			headerContainer.setY(scrollOffset);
			headerContainer.requestLayout();
			recyclerView.scrollBy(0, yOffset);
		}

	}
	/**
	 * Each saved tile starts a category at its index in the list. A set tile.numScans gives the
	 * count directly. Otherwise each following scan-type tile adds 1 unless both scanCompleted and
	 * receiptScanCompleted are true, and this continues until the next saved tile.
	 */
	public void updateCategories(List<TileInfoV2> tiles){
		ArrayList<CategoryInfo> categories = new ArrayList<CategoryInfo>();
		
		int position = 0;
		boolean previousTileIsUnsavedScan = true;
		int totalScans = 0;
		for(TileInfoV2 tile : tiles){
			if(adapter.isTileSaved(tile)){
				CategoryInfo categoryInfo = new CategoryInfo(tile.title, tile.productHierarchyId, position);
				categoryInfo.skLink = tile.skLink;
				categories.add(categoryInfo);

				if(TypeUtils.isNotNull(tile.numScans)){
					categoryInfo.numScans = tile.numScans;
					totalScans += tile.numScans;
					previousTileIsUnsavedScan = false;
				}else{
					previousTileIsUnsavedScan = true;
				}
			} else if(scanTileTypes.contains(tile.type) && previousTileIsUnsavedScan){
				// A scan-type tile that appears before any saved tile ends the whole walk, so
				// later tiles are not read.
				if(categories.size() == 0){
					break;
				}
				if(!isTrue(tile.scanCompleted) || !isTrue(tile.receiptScanCompleted)){
					categories.get(categories.size()-1).numScans += 1;
					totalScans += 1;
				}
			}
			position += 1;
		}
		// Indices of zero-scan categories are removed in descending order so that earlier removals
		// do not shift the indices still to be removed. The (int) cast selects remove by index
		// rather than by object.
		ArrayList<Integer> indices = new ArrayList<Integer>();
		int i=0;
		for(CategoryInfo category : categories){
			if(category.numScans == 0){
				indices.add(i);
			}
			i++;
		}
		Collections.sort(indices, Collections.reverseOrder());
		for(Integer index : indices){
			categories.remove((int)index);
		}


		// The decoration is removed on every rebuild so it is never added twice. It is added back
		// only when the list is shown and currentPosition is 0.
		recyclerView.removeItemDecoration(itemDecoration);

		// For example, 2 categories with 40 scans stay hidden, and so do 5 categories with 5
		// scans.
		if((categories.size() < minCategories || totalScans < minScanCount) || suppressed){
			categoryListVisible = false;
			headerContainer.setVisibility(View.GONE);
			return;
		}
		categoryListVisible = true;
		headerContainer.setVisibility(View.VISIBLE);
		headerView.setVisibility(View.VISIBLE);
		// The row count may have changed, so the old footer is dropped and the flag is reset,
		// letting the next open size a new one.
		footerInflated = false;
		if(footerView != null){
			categoryList.removeFooterView(footerView);
		}
		if(currentPosition == 0){
			recyclerView.addItemDecoration(itemDecoration);
		}
		jumpAdapter.setCategories(categories);
		jumpAdapter.notifyDataSetChanged();
		if(!impressionLogged){
			EventData event = new EventData(143, 3);
			screen.getEventLogger().logRecord(event);
			impressionLogged = true;
		}
	}

	/**
	 * Toggles the list like the header click does. When currentPosition is above 0,
	 * scrollToCategory first sets expanded to false, so the toggle always opens the list.
	 */
	public void show() {
		headerView.setVisibility(View.VISIBLE);
		if(currentPosition > 0){
			scrollToCategory(currentPosition);
		}
		expanded = !expanded;
		categoryList.setVisibility(expanded ? View.VISIBLE : View.INVISIBLE);
		if (!footerInflated) {
			categoryList.post(new Runnable() {
				public void run() {
					LayoutInflater inflater = (LayoutInflater) screen.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					addFooter(inflater);
				}
			});
			footerInflated = true;
		}
	}
}
