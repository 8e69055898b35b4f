/*
 * Keeps a small block of client-built offline tiles at the head of a feed row list, placed after
 * an optional subtab spacer row. The block starts at index 1 when a spacer is used and at index 0
 * otherwise. A counter tracks how many rows the block holds; the add and remove helpers keep that
 * counter in step with the list, and lookups scan only those rows. On a "pending_requests_changed"
 * event it shows the walk-in tile in place of the education tile when awardsManager has visible
 * location requests, and drops the walk-in tile when there are none. The paging adapter is then
 * told through a weak reference.
 */
package com.melmetro.app.tileViewConfigurators;

import com.melmetro.app.awards.AwardsManager;
import com.melmetro.app.feed.FeedAdapter;
import com.melmetro.app.feed.FeedAdapter.FeedRow;
import com.melmetro.app.feed.FeedAdapter.FeedRowType;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.view.PagingListAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 * The PrependedTilesController class controls which prepended tiles are showing up in the feed.
 */
public class PrependedTilesController implements FeedAdapter.FeedAdapterNotificationObserver {
	/**
	 * Held weakly so this controller does not keep the adapter reachable; once it is collected,
	 * notifications are silently skipped.
	 */
	private WeakReference<PagingListAdapter> pagingAdapterRef;
	/**
	 * First index of the client tile block: 1 when row 0 is reserved for the subtab spacer, 0
	 * otherwise. Fixed at construction.
	 */
	private int prependedClientTileStartIndex;
	/**
	 * Number of client tiles currently in the block. It bounds the scan in
	 * getPrependedClientTileIndex, so it must match the rows actually in the list.
	 */
	private int numPrependedClientTiles;
	private boolean shouldAddSubtabSpacer;

	private AwardsManager awardsManager;

	public PrependedTilesController(AwardsManager awardsManager, PagingListAdapter adapter,
			boolean shouldAddSubtabSpacer) {
		this.awardsManager = awardsManager;
		this.pagingAdapterRef = new WeakReference<PagingListAdapter>(adapter);
		this.shouldAddSubtabSpacer = shouldAddSubtabSpacer;

		if (shouldAddSubtabSpacer) {
			prependedClientTileStartIndex = 1;
		} else {
			prependedClientTileStartIndex = 0;
		}
	}

	/**
	 * The walk-in tile is tried first, so the education tile is then skipped whenever a walk-in
	 * tile is present. With visible requests only the walk-in tile is added; with none, only the
	 * education tile is added.
	 */
	public void addAllOfflineTiles(ArrayList<FeedRow> feedRows) {
		addOfflineWalkinTile(feedRows);
		addOfflineWalkinEducationTile(feedRows);
	}

	/**
	 * Each type is removed only if found in the block, and each removal decrements the counter and
	 * notifies the adapter.
	 */
	public void removeAllOfflineTiles(ArrayList<FeedRow> feedRows) {
		removePrependedClientTileTypeFromFeed(feedRows, FeedRowType.OFFLINE_WALKIN);
		removePrependedClientTileTypeFromFeed(feedRows, FeedRowType.OFFLINE_WALKIN_EDUCATION);
	}

	/**
	 * The spacer is added only to an empty list, so it always lands at index 0, which matches a
	 * start index of 1. A non-empty list gets no spacer even if it has none.
	 */
	public void maybeAddSpacerTilesToFeed(ArrayList<FeedRow> feedRows) {
		if (feedRows.isEmpty() && shouldAddSubtabSpacer) {
			feedRows.add(new FeedRow(FeedRowType.SUBTAB_SPACER, null));
		}
	}

	/**
	 * Resets only the counter, not the rows. After this, lookups find no client tiles until new
	 * ones are added.
	 */
	public void clear() {
		numPrependedClientTiles = 0;
	}

	public int getNumPrependedClientTiles() {
		return numPrependedClientTiles;
	}

	// Handles changes of the pending offline requests:
	// 1. offline requests present - add the offline request tile, remove the offline walkin education tile
	// 2. no offline requests present - remove the offline walkin tile
	@Override
	public boolean invalidatesOnEvent(String event, HashMap<String, Object> params,
			ArrayList<FeedRow> feedRows) {
		boolean modifiedFeed = false;

		// Any other event leaves the feed untouched.
		if (event.equals("pending_requests_changed")) {
			if (awardsManager.getVisibleLocationRequests().size() > 0) {
				addOfflineWalkinTile(feedRows);
				removePrependedClientTileTypeFromFeed(feedRows,
						FeedRowType.OFFLINE_WALKIN_EDUCATION);
				// addOfflineTile does not notify on its own, so the insert is announced here. The
				// removal above notifies separately if it removed anything.
				notifyDataSetChanged();
			} else {
				// Presence is checked before the removal below, because afterwards the tile could
				// no longer be found.
				if (offlineWalkinTileIsPresent(feedRows)) {
					notifyMayHaveMorePages();
				}
				removePrependedClientTileTypeFromFeed(feedRows,
						FeedRowType.OFFLINE_WALKIN);
			}
		}

		return modifiedFeed;
	}

	private void notifyDataSetChanged() {
		PagingListAdapter adapter = pagingAdapterRef.get();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void notifyMayHaveMorePages() {
		PagingListAdapter adapter = pagingAdapterRef.get();
		if (adapter != null) {
			adapter.notifyMayHaveMorePages();
		}
	}

	/**
	 * Scans only the rows from the start index up to the start index plus the counter, and returns
	 * -1 when no match is found. Example: with a spacer and a counter of 2, it checks indexes 1
	 * and 2. The size guard only ensures the start index exists.
	 */
	private int getPrependedClientTileIndex(FeedRowType tileFeedRowType, ArrayList<FeedRow> feedRows) {
		int tileIndex = -1;
		if (feedRows.size() > prependedClientTileStartIndex) {
			for (int i=0; i<numPrependedClientTiles; i++) {
				FeedRow feedRow = feedRows.get(prependedClientTileStartIndex + i);
				if (feedRow.feedRowType == tileFeedRowType) {
					tileIndex = prependedClientTileStartIndex + i;
					break;
				}
			}
		}

		return tileIndex;
	}

	private boolean offlineWalkinTileIsPresent(ArrayList<FeedRow> feedRows) {
		return getPrependedClientTileIndex(FeedRowType.OFFLINE_WALKIN, feedRows) >= 0;
	}

	private boolean offlineWalkinEducationTileIsPresent(ArrayList<FeedRow> feedRows) {
		return getPrependedClientTileIndex(FeedRowType.OFFLINE_WALKIN_EDUCATION, feedRows) >= 0;
	}

	/**
	 * True only when there are visible requests and no walk-in tile is already in the block, which
	 * prevents duplicates.
	 */
	private boolean shouldShowOfflineWalkinTile(ArrayList<FeedRow> feedRows) {
		if (awardsManager.getVisibleLocationRequests().size() == 0) {
			return false;
		} else if (offlineWalkinTileIsPresent(feedRows)) {
			return false;
		}

		return true;
	}

	private void addOfflineWalkinTile(ArrayList<FeedRow> feedRows) {
		// The spacer goes in first so the insert below has a row 0 to follow. Example: an empty
		// list with the spacer flag set gets the spacer at 0, then the tile at 1.
		maybeAddSpacerTilesToFeed(feedRows);

		if (shouldShowOfflineWalkinTile(feedRows)) {
			addOfflineTile(feedRows, 1004,
					FeedRowType.OFFLINE_WALKIN);
		}
	}

	private void addOfflineWalkinEducationTile(ArrayList<FeedRow> feedRows) {
		maybeAddSpacerTilesToFeed(feedRows);

		// The education tile is never duplicated, and it is not shown alongside a walk-in tile.
		if (offlineWalkinEducationTileIsPresent(feedRows)) return;
		if (offlineWalkinTileIsPresent(feedRows)) return;

		// Add the offline tile to the top of the list
		addOfflineTile(feedRows, 1003,
				FeedRowType.OFFLINE_WALKIN_EDUCATION);
	}

	/**
	 * Position 0 within the block puts the new tile at the front, pushing existing client tiles
	 * down by one.
	 */
	private void addOfflineTile(ArrayList<FeedRow> feedRows, Integer offlineTileType, FeedRowType feedRowType) {
		addOfflineTile(feedRows, 0, offlineTileType, feedRowType);
	}

	private void addOfflineTile(ArrayList<FeedRow> feedRows, int insertionPosition, Integer offlineTileType,
			FeedRowType feedRowType) {
		// The type codes 1004 and 1003 are the ones feedRowTypeForTileType maps back to
		// OFFLINE_WALKIN and OFFLINE_WALKIN_EDUCATION. dataPos records the offset within the
		// block.
		TileInfoV2 offlineTile = new TileInfoV2();
		offlineTile.type = offlineTileType;
		offlineTile.dataPos = insertionPosition;

		// ArrayList.add throws IndexOutOfBoundsException if this index exceeds the list size. The
		// spacer step in the callers keeps row 0 present when the start index is 1.
		feedRows.add(prependedClientTileStartIndex + insertionPosition,
				new FeedRow(feedRowType, offlineTile));

		// Increment the number of prepended client tiles
		numPrependedClientTiles++;
	}

	/**
	 * Removes only the first matching row in the block; does nothing if there is none.
	 */
	private void removePrependedClientTileTypeFromFeed(ArrayList<FeedRow> feedRows,
			FeedRowType clientFeedRowType) {
		int tileIndex = getPrependedClientTileIndex(clientFeedRowType, feedRows);
		if (tileIndex >= 0) {
			feedRows.remove(tileIndex);

			// Decrement the number of prepended client tiles
			numPrependedClientTiles--;

			notifyDataSetChanged();
		}
	}
}
