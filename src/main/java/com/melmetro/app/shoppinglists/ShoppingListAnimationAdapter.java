package com.melmetro.app.shoppinglists;

import com.melmetro.app.feed.ClientExtendedTileInfoV2;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import android.view.MotionEvent;

import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.feed.DataFeedRecyclerViewAdapter;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.ViewabilityListener;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.tileViewHolderConfigurators.ShoppingListCategoryTileViewHolderConfigurator;
import com.melmetro.app.tileViewHolderConfigurators.ShoppingListEntryTileViewHolderConfigurator;
import com.melmetro.app.tileViewHolderConfigurators.ShoppingListProductTileViewHolderConfigurator;
import com.melmetro.app.view.SKRecyclerView.SKRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 * Feed adapter for a shopping list that keeps entry tiles grouped under category headers and
 * animates entries moving between their category and the completed group. feedTiles is the display
 * order; categorizedTileMap holds the same entries grouped by taxonomy id, and every move must
 * update both or later positions will be wrong.
 */
public class ShoppingListAnimationAdapter extends FeedRecyclerViewAdapter {
	// recycler view listener to disable tile touches while the animator is running
	private RecyclerView.OnItemTouchListener onItemTouchListener;
	// animator for tile data changed
	private DefaultItemAnimator animator;
	// map with taxonomy ids as keys and tile lists as values
	private HashMap<String, ArrayList<ClientExtendedTileInfoV2>> categorizedTileMap = new HashMap<String, ArrayList<ClientExtendedTileInfoV2>>();
	// shopping list id
	private String shoppingListId;
	// padding tile at the top of the feed
	private TileInfoV2 headerPaddingTile;
	// padding tile at the bottom of the feed
	private TileInfoV2 footerPaddingTile;
	// tile converter
	private ShoppingListEntryConverter converter;
	// the recycler view, whose touch listener destroy removes
	private WeakReference<SKRecyclerView> recyclerViewWeakReference;

	public ShoppingListAnimationAdapter(ScreenGlobals screenGlobals,
			AppScreen appScreen,
			DataFeedRecyclerViewAdapter.IDataFeedRecyclerViewAdapterCallback callback,
			SKRecyclerView recyclerView,
			Collection<Integer> supportedTileTypes,
			ArrayList<ViewabilityListener> additionalUserEventCoordinators,
			ShoppingListEntryConverter converter) {
		super(screenGlobals, appScreen, callback, recyclerView, supportedTileTypes, additionalUserEventCoordinators);
		// The list's own tiles: -41 entries, -42 category headers, -43 product entries (the feed's configurators
		// for these numbers are its divider and receipt images).
		getConfiguratorMap().put(-41, new ShoppingListEntryTileViewHolderConfigurator(screenGlobals.alertFactory, screenGlobals.shoppingListDataSource, screenGlobals.urlDispatcherFactory.dispatcher(), appScreen));
		getConfiguratorMap().put(-42, new ShoppingListCategoryTileViewHolderConfigurator());
		getConfiguratorMap().put(-43, new ShoppingListProductTileViewHolderConfigurator(screenGlobals.alertFactory, screenGlobals.shoppingListDataSource, screenGlobals.urlDispatcherFactory.dispatcher(), recyclerView.getContext()));

		this.converter = converter;
		this.recyclerViewWeakReference = new WeakReference<SKRecyclerView>(recyclerView);

		this.onItemTouchListener = new RecyclerView.OnItemTouchListener() {

			@Override
			public void onTouchEvent(RecyclerView rv, MotionEvent e) {
			}

			@Override
			public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
				// Tiles cannot be touched while a move, add or remove animation runs, so a tap
				// cannot land on a tile whose position is about to change.
				return animator.isRunning();
			}

			@Override
			public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
			}
		};

		//init the category map id as a arraylist to avoid NPE for adding completed tiles.
		clear();

		// clear() has already run at this point, so the completed group exists before the first
		// setCompleted call.
		animator = new DefaultItemAnimator();
		//set animation duration to 150 ms
		animator.setMoveDuration(150);
		animator.setAddDuration(150);
		animator.setRemoveDuration(150);

		recyclerView.setItemAnimator(animator);
		recyclerView.addOnItemTouchListener(onItemTouchListener);
	}

	/*
	 * set the shopping list id
	 */
	public void setShoppingListId(String newShoppingListId) {
		this.shoppingListId = newShoppingListId;
	}

	/*
	 * Add the specified padding at the top and bottom of the feed
	 */
	public void setPadding(int top, int bottom) {
		// A padding tile exists only while its height is positive. A zero or negative value
		// removes the tile, and nothing is removed when the tile is null.
		if (top > 0) {
			if (this.headerPaddingTile == null) {
				this.headerPaddingTile = new TileInfoV2();
				this.headerPaddingTile.type = -44;
				// The header padding tile is appended, so it only sits at the top when feedTiles
				// is empty at this point.
				this.feedTiles.add(this.headerPaddingTile);
			}

			this.headerPaddingTile.height = top;
		} else {
			this.feedTiles.remove(this.headerPaddingTile);
			this.headerPaddingTile = null;
		}

		if (bottom > 0) {
			if (this.footerPaddingTile == null) {
				this.footerPaddingTile = new TileInfoV2();
				this.footerPaddingTile.type = -44;
				// Appending at size() is the same as add(); the footer padding tile is kept last
				// by addTiles, which takes it out before new tiles and puts it back after them.
				this.feedTiles.add(this.feedTiles.size(), this.footerPaddingTile);
			}

			this.footerPaddingTile.height = bottom;
		} else {
			this.feedTiles.remove(this.footerPaddingTile);
			this.footerPaddingTile = null;
		}

		this.notifyDataSetChanged();
	}

	@Override
	public void clear(){
		super.clear();
		this.categorizedTileMap.clear();
		// set to completed item category
		this.categorizedTileMap.put("clientTaxonomyIdCompleted", new ArrayList<ClientExtendedTileInfoV2>());
		// A cleared feed keeps the header padding tile so the top spacing stays in place. The
		// footer padding tile is put back by the next addTiles call.
		if(this.headerPaddingTile != null) {
			this.feedTiles.add(this.headerPaddingTile);
		}
	}

	@Override
	public void destroy() {
		super.destroy();

		this.categorizedTileMap.clear();
		this.converter = null;

		// The recycler view is weakly referenced and may already be collected, in which case there
		// is no listener to remove.
		if (this.recyclerViewWeakReference.get() != null) {
			this.recyclerViewWeakReference.get().removeOnItemTouchListener(onItemTouchListener);
		}
	}
	
	@Override
	public void appendTiles(ArrayList<TileInfoV2> tilesInfo) {
		// The footer padding tile is taken out first so new tiles go above it rather than below
		// it.
		if (this.footerPaddingTile != null) {
			this.feedTiles.remove(this.footerPaddingTile);
		}

		super.appendTiles(tilesInfo);
		for(TileInfoV2 tileInfo : tilesInfo) {
			if (tileInfo instanceof ClientExtendedTileInfoV2) {
				ClientExtendedTileInfoV2 item = (ClientExtendedTileInfoV2) tileInfo;
				if (item.shoppingListEntry != null) {
					String taxonomyId = item.shoppingListEntry.taxonomyNodeId;
					// Header tiles (type -42) are not put in any group. Entries with state 2 go
					// into the completed group and not into their own category.
					if(taxonomyId != null && item.type.intValue() != -42){
						if(item.shoppingListEntry.state.intValue() == 2) {
							taxonomyId = "clientTaxonomyIdCompleted";
						}

						ArrayList<ClientExtendedTileInfoV2> categorizedTileList = this.categorizedTileMap.get(taxonomyId);
						if(categorizedTileList == null) {
							categorizedTileList = new ArrayList<ClientExtendedTileInfoV2>();
							this.categorizedTileMap.put(taxonomyId, categorizedTileList);
						}

						categorizedTileList.add(item);
					}
				}
			}
		}

		if (this.footerPaddingTile != null) {
			this.feedTiles.add(this.footerPaddingTile);
		}
	}

	/**
	 * A null id does nothing. An id that matches no tile also does nothing, because getEntryTile
	 * returns null and both setters ignore null.
	 */
	public void toggleCompleted(String entryTileId, boolean isCompleted) {
		if(entryTileId != null) {
			if(isCompleted) {
				this.setCompleted(this.getEntryTile(entryTileId));
			} else {
				this.setUncompleted(this.getEntryTile(entryTileId));
			}
		}
	}

	/**
	 * set the tile item to completed
	 * @param tileInfo item tile
	 */
	public void setCompleted(ClientExtendedTileInfoV2 tileInfo) {
		if (tileInfo != null) {
			//find completed header
			ClientExtendedTileInfoV2 completedHeader = this.converter.getHeaderTile(
					this.shoppingListId, "clientTaxonomyIdCompleted");
			int completedHeaderPos = this.feedTiles.indexOf(completedHeader);
			int entryPosition = -1;

			// check wheter has uncompleted item, or completed header alreay existed
			boolean hasUncompletedTile = this.isUncompletedTileExist();
			// This is worked out before the header is added or removed below, and each branch
			// corrects it.
			boolean hasCompletedTile = (completedHeaderPos >= this.getFirstEntryPosition());

			//if current completed item is the first completed item and has unchecked item, add header
			if (completedHeaderPos < 0 && hasUncompletedTile) {
				//add completed header after the last entry
				entryPosition = this.getLastEntryPosition() + 1;
				// When no completed header is shown, it goes right after the last entry and above
				// the footer padding. Example: with 5 tiles and the footer last,
				// getLastEntryPosition is 3, so the header goes in at 4.
				this.feedTiles.add(entryPosition, completedHeader);
				this.notifyItemInserted(this.feedTiles.indexOf(completedHeader));

				// set to has completed tile
				hasCompletedTile = true;
			} else if (completedHeaderPos >= this.getFirstEntryPosition() && !hasUncompletedTile) {
				// remove completed header
				this.feedTiles.remove(completedHeader);
				// The header is removed when no uncompleted entry remains, because the completed
				// items then lead the list with no header above them.
				this.notifyItemRemoved(completedHeaderPos);

				// set to has no completed tile
				hasCompletedTile = false;
			}

			// The old position is read before any removal so notifyItemMoved reports the correct
			// source position.
			int originalPosition = this.feedTiles.indexOf(tileInfo);
			this.feedTiles.remove(tileInfo);

			String taxonomyId = tileInfo.shoppingListEntry.taxonomyNodeId;

			//remove item from the other group
			ArrayList<ClientExtendedTileInfoV2> completedTileList = this.getCategorizedTileList("clientTaxonomyIdCompleted");
			ArrayList<ClientExtendedTileInfoV2> categorizedTileList = this.categorizedTileMap.get(taxonomyId);
			categorizedTileList.remove(tileInfo);

			//add to the completed group
			completedTileList.add(tileInfo);
			// Completed entries are always shown expanded, no matter whether their category was
			// collapsed.
			tileInfo.isCollapsed = false;

			//add item under the completed header or the header-padding.
			TileInfoV2 headerTile = null;
			if (hasCompletedTile) {
				headerTile = completedHeader;
			} else {
				// With no completed header, entries are placed under the header padding tile. If
				// that tile is null, getEntryPosition counts from the first entry position
				// instead.
				headerTile = this.headerPaddingTile;
			}

			entryPosition = this.getEntryPosition(headerTile, tileInfo);

			this.feedTiles.add(entryPosition, tileInfo);
			this.notifyItemMoved(originalPosition, this.feedTiles.indexOf(tileInfo));

			// remove category when no items exist
			if(categorizedTileList.isEmpty()) {
				ClientExtendedTileInfoV2 header = this.converter.getHeaderTile(this.shoppingListId, taxonomyId);
				int index = this.feedTiles.indexOf(header);
				this.feedTiles.remove(index);
				this.notifyItemRemoved(index);
			}
		}
	}

	/**
	 * set the item to uncompleted
	 * @param tileInfo
	 */
	public void setUncompleted(ClientExtendedTileInfoV2 tileInfo) {
		if (tileInfo != null) {
			String taxonomyId = tileInfo.shoppingListEntry.taxonomyNodeId;
			// Entries are always filed under their taxonomy id here, so the entry's state must no
			// longer be 2 before this is called. Otherwise getEntryPosition looks it up in the
			// completed group.
			ArrayList<ClientExtendedTileInfoV2> categorizedTileList = this.getCategorizedTileList(taxonomyId);
			ArrayList<ClientExtendedTileInfoV2> completedTileList = this.getCategorizedTileList("clientTaxonomyIdCompleted");

			//remove from completed group
			completedTileList.remove(tileInfo);

			//add to the other group
			categorizedTileList.add(tileInfo);

			//find completed header
			ClientExtendedTileInfoV2 completedHeader = this.converter.getHeaderTile(
					this.shoppingListId, "clientTaxonomyIdCompleted");
			int completedHeaderPos = this.feedTiles.indexOf(completedHeader);

			// check whether has completed tile, or completed section alreay existed
			boolean hasCompletedTile = this.isCompletedTileExist();
			
			//add or remove the completed header depending on whether completed items exist
			if (completedHeaderPos < 0 && hasCompletedTile) {
				//add completed header to the first position
				this.feedTiles.add(this.getFirstEntryPosition(), completedHeader);
				this.notifyItemInserted(this.feedTiles.indexOf(completedHeader));
			} else if (completedHeaderPos >= this.getFirstEntryPosition() && !hasCompletedTile) {
				// remove completed header
				this.feedTiles.remove(completedHeader);
				this.notifyItemRemoved(completedHeaderPos);
			}

			// find header for current category
			ClientExtendedTileInfoV2 headerTile = this.converter.getHeaderTile(this.shoppingListId, taxonomyId);
			// check whether to insert category header.
			if (!this.feedTiles.contains(headerTile)) {
				// add new header into entries and notify
				int newPosition = this.getHeaderPosition(headerTile);
				this.feedTiles.add(newPosition, headerTile);
				this.notifyItemInserted(newPosition);
			}

			int originalPosition = this.feedTiles.indexOf(tileInfo);
			// A returning entry takes its category's collapsed state, so it stays hidden when its
			// category is collapsed.
			tileInfo.isCollapsed = headerTile.isCollapsed;
			this.feedTiles.remove(tileInfo);

			this.feedTiles.add(this.getEntryPosition(headerTile, tileInfo), tileInfo);
			this.notifyItemMoved(originalPosition, this.feedTiles.indexOf(tileInfo));
		}
	}

	/**
	 * get the first entry position in the feed
	 * @return the position
	 */
	private int getFirstEntryPosition() {
		// This is 1 when the header padding tile is shown at index 0, otherwise 0.
		return this.headerPaddingTile != null && this.feedTiles.contains(this.headerPaddingTile) ? 1 : 0;
	}

	/**
	 * get the last entry position in the feed
	 * @return the position
	 */
	private int getLastEntryPosition () {
		// This is the index of the last non-footer tile. On an empty feed it is -1.
		return this.feedTiles.size() - 1 - (
				this.footerPaddingTile != null && this.feedTiles.contains(this.footerPaddingTile) ? 1 : 0);
	}

	/**
	 * find the entry represented by the specified entry id
	 * @param entryId the id of the entry to find
	 * @return The entry if found, null otherwise
	 */
	private ClientExtendedTileInfoV2 getEntryTile(String entryId) {
		ClientExtendedTileInfoV2 result = null;

		for (TileInfoV2 tileInfo : this.feedTiles) {
			if (tileInfo instanceof ClientExtendedTileInfoV2) {
				ClientExtendedTileInfoV2 entryTile = (ClientExtendedTileInfoV2) tileInfo;
				if (entryTile.shoppingListEntry != null &&
						entryId.equals(entryTile.shoppingListEntry.shoppingListEntryId)) {
					result = entryTile;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * return the list of the tile list to the specified category
	 * id. If the category does not exists, a new one is added
	 * in the category map.
	 * @param taxonomyId
	 * @return the list of the tile list
	 */
	private ArrayList<ClientExtendedTileInfoV2> getCategorizedTileList(String taxonomyId) {
		// Missing groups are created empty, so callers never get null.
		ArrayList<ClientExtendedTileInfoV2> categorizedTileList = this.categorizedTileMap.get(taxonomyId);
		if (categorizedTileList == null) {
			categorizedTileList = new ArrayList<>();
			this.categorizedTileMap.put(taxonomyId, categorizedTileList);
		}

		return categorizedTileList;
	}

	/**
	 * check whether uncompleted item exist
	 * @return true only when uncompleted item exist
	 */
	private boolean isUncompletedTileExist() {
		return this.isTileInStateExists(false);
	}

	/**
	 * check whether completed item exist
	 * @return true only when completed item exist
	 */
	private boolean isCompletedTileExist() {
		return this.isTileInStateExists(true);
	}

	/**
	 * check whether item exist with specified state
	 * @param forCompleted true=has completed tile, false=has uncompleted tile
	 * @return true when at least one entry tile in the requested state exists
	 */
	private boolean isTileInStateExists(boolean forCompleted) {
		boolean exist = false;
		for(TileInfoV2 tile : this.feedTiles) {
			// skip header item
			if( !(tile instanceof ClientExtendedTileInfoV2) || -42 == tile.type.intValue()) {
				continue;
			}

			ClientExtendedTileInfoV2 extendedTile = (ClientExtendedTileInfoV2) tile;
			if (extendedTile.shoppingListEntry != null &&
					((!forCompleted && 2 != extendedTile.shoppingListEntry.state.intValue()) ||
							(forCompleted && 2 == extendedTile.shoppingListEntry.state.intValue()))) {
				// item in the requested state found
				exist = true;
				break;
			}
		}

		return exist;
	}

	/**
	 * get the position of the header tile. If the header tile is not in the feed,
	 * the position where it should be inserted is computed.
	 * @param headerTile the tile to add
	 * @return the position of the header that exists
	 * or the new position of the added header
	 */
	private int getHeaderPosition(TileInfoV2 headerTile) {
		int result = -1;
		if(this.feedTiles.contains(headerTile)) {
			result = this.feedTiles.indexOf(headerTile);
		} else {
			// the headerTile does not exist in the feed
			ArrayList<ClientExtendedTileInfoV2> headerTiles = new ArrayList<>();
			// create a new list for header to determine the position
			for(TileInfoV2 tileInfo : this.feedTiles) {
				// Every type -42 tile is taken to be a ClientExtendedTileInfoV2 header with a
				// shoppingListEntry, because the comparator reads its taxonomyNodeId.
				if(tileInfo.type.intValue() == -42) {
					headerTiles.add((ClientExtendedTileInfoV2)tileInfo);
				}
			}

			headerTiles.add((ClientExtendedTileInfoV2)headerTile);

			// sort the header list
			Collections.sort(headerTiles, new Comparator<ClientExtendedTileInfoV2>() {
				@Override
				public int compare(ClientExtendedTileInfoV2 lhs, ClientExtendedTileInfoV2 rhs) {
					//Completed and Other categories always sort after the product categories
					int result = 1;
					if (!lhs.shoppingListEntry.taxonomyNodeId.equals("clientTaxonomyIdCompleted")) {
						if (rhs.shoppingListEntry.taxonomyNodeId.equals("clientTaxonomyIdCompleted")) {
							result = -1;
						} else if (!lhs.shoppingListEntry.taxonomyNodeId.equals("clientTaxonomyIdOther")) {
							if (rhs.shoppingListEntry.taxonomyNodeId.equals("clientTaxonomyIdOther")) {
								result = -1;
							} else {
								// both header is not completed or other category,
								// compare the headerTile by alphabetically
								result = lhs.title.compareTo(rhs.title);
							}
						}
					}

					return result;
				}
			});

			// to see whether the headerTile should be at the top, bottom or in the middle
			int index = headerTiles.indexOf(headerTile);
			// A header sorted first goes at the first entry position. A header sorted last goes at
			// getLastEntryPosition, which is in front of the current last tile. Any other header
			// goes in front of the header that sorts after it.
			if (index == 0) {
				// top
				result = this.getFirstEntryPosition();
			} else if (index == headerTiles.size() - 1) {
				// bottom
				result = this.getLastEntryPosition();
			} else {
				//should add the category before of the index
				result = this.feedTiles.indexOf(headerTiles.get(index + 1));
			}
		}

		return result;
	}

	/**
	 * get the position of the tile item under the header tile
	 * @param headerTile header tile
	 * @param tileInfo item tile info
	 * @return the position of the tile item
	 */
	private int getEntryPosition(TileInfoV2 headerTile,
			ClientExtendedTileInfoV2 tileInfo) {
		// item tiles under header tile
		String key;
		// The group is chosen from the entry's state, so the state must already match the group it
		// was moved into.
		if(tileInfo.shoppingListEntry.state.intValue() == 2) {
			key = "clientTaxonomyIdCompleted";
		} else {
			key = tileInfo.shoppingListEntry.taxonomyNodeId;
		}

		ArrayList<ClientExtendedTileInfoV2> categorizedTileList = this.getCategorizedTileList(key);
		//sort by createdTimeMs value
		Collections.sort(categorizedTileList, new Comparator<ClientExtendedTileInfoV2>() {
			@Override
			public int compare(ClientExtendedTileInfoV2 lhs, ClientExtendedTileInfoV2 rhs) {
				int result = 1;
				if (lhs.shoppingListEntry.createdTimeMs == null && rhs.shoppingListEntry.createdTimeMs == null) {
					result = 0;
				} else if (lhs.shoppingListEntry.createdTimeMs != null) {
					if (rhs.shoppingListEntry.createdTimeMs == null) {
						result = -1;
					} else if (lhs.shoppingListEntry.createdTimeMs <= rhs.shoppingListEntry.createdTimeMs) {
						result = lhs.shoppingListEntry.createdTimeMs.equals(rhs.shoppingListEntry.createdTimeMs) ? 0 : -1;
					}
				}

				return result;
			}
		});

		// return the position of the add item
		int headerTileIndex = headerTile != null ? this.feedTiles.indexOf(headerTile) : this.getFirstEntryPosition();

		return headerTileIndex + 1 + categorizedTileList.indexOf(tileInfo);
	}
}
