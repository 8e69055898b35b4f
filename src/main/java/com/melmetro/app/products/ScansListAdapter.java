/*
 * Backs a RecyclerView list of scan tiles grouped under header tiles, and keeps out completed
 * tiles of product families the user hid along with headers left with nothing under them. Incoming
 * tiles go through addTilesAtPosition, which first unhides families that still have unfinished
 * scans, then filters the tiles, numbers their data positions and inserts them into feedTiles,
 * while unfilteredFeedTiles keeps everything received. After each change the adapter rebuilds
 * positionToCategoryTile and, when a ScanMissionItemDecoration was supplied, the scan mission
 * rules, because both depend on feedTiles order. removeTile and updateTileInfo delete positions in
 * descending order and rebind visible scan cards whose index shifts. A recycler module records a
 * coach mark impression when a completed scan tile becomes active.
 */
package com.melmetro.app.products;

import android.graphics.Bitmap;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.controllers.IRecyclerViewImageControllerCallback;
import com.melmetro.app.feed.DataFeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.tileViewHolderConfigurators.ScanV3ViewHolderConfigurator;
import com.melmetro.app.tileViewHolderConfigurators.SectionHeaderScanMissionViewHolderConfigurator;
import com.melmetro.app.tileViewHolderConfigurators.ViewHolderConfigurator;
import com.melmetro.app.view.SKRecyclerView.ISKRecyclerViewModule;
import com.melmetro.app.view.SKRecyclerView.SKRecyclerView;
import com.melmetro.app.view.SKRecyclerView.ScanMissionItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 * Implements the callbacks the scan and scan mission view holder configurators use to ask for
 * header status, category tiles, coach mark state and unscanned counts.
 */
public class ScansListAdapter extends DataFeedRecyclerViewAdapter implements IRecyclerViewImageControllerCallback, ScanV3ViewHolderConfigurator.IScanV3TileAdapter, JumpCapableAdapter, SectionHeaderScanMissionViewHolderConfigurator.IScanMissionTileAdapter {
  /**
   * Types 22 and 24 get no dataPos by default; setPositionIgnoredTileTypes can replace the set,
   * and the next add reads the replacement.
   */
  protected Set<Integer> positionIgnoredTileTypes = new HashSet<>(Arrays.asList(22, 24));
  /**
   * Header membership drives section grouping in getPositionsToRemove,
   * resetPositionToCategoryTileMap and getSectionPositionForProductFamilyId.
   */
  protected Set<Integer> headerTileTypes = new HashSet<>(Arrays.asList(22, 24));
  /**
   * Tiles of these types still sit in a section but do not count toward keeping its header; the
   * set is empty by default, so every non-header tile that survives filtering counts.
   */
  protected Set<Integer> countIgnoredTileTypes = new HashSet<>();
  private ScansHiddenTilesManager scansHiddenTilesManager;
  private ScanMissionItemDecoration decoration;
  private SKRecyclerView skRecyclerView;
  /**
   * Coach marks show only while the stored impression count is below this value, so they stop from
   * the fifth recorded impression on.
   */
  private static final int COACH_MARK_DISPLAY_THRESHOLD = 5;
  private boolean areShowingCoachMark;
  private boolean didCheckCoachMarkImpressions;
  /**
   * Maps each feedTiles index to the header that governs it; rebuilt from scratch after every
   * change that can shift indices.
   */
  private SparseArray<TileInfoV2> positionToCategoryTile;
  /**
   * A lone uncategorized header captured on add; it seeds the category map so tiles before any
   * header still get a category.
   */
  private TileInfoV2 moreScansTileInfo;
  /**
   * Every tile received, including those dropped for hidden families, so
   * numUnscannedScansInScanMission and updateTileInfo can see tiles that are not shown.
   */
  private List<TileInfoV2> unfilteredFeedTiles;
  private boolean enableScanMission;
  private String locationId;
  private String chainId;

  public ScansListAdapter(ScreenGlobals screenGlobals, AppScreen appScreen, IDataFeedRecyclerViewAdapterCallback fragment,
                          SKRecyclerView skRecyclerView, ScanMissionItemDecoration decoration,
                          Collection<Integer> items, DataFetcherType fetcherType) {
    super(screenGlobals, appScreen, fragment, skRecyclerView, items, null, fetcherType);
    feedTiles = new ArrayList<>();
    unfilteredFeedTiles = new ArrayList<>();
    scansHiddenTilesManager = screenGlobals.scansHiddenTilesManager;
    positionToCategoryTile = new SparseArray<>();
    this.skRecyclerView = skRecyclerView;
    this.decoration = decoration;
    // Scan mission handling is on only when a decoration was passed, and every call to
    // resetScanMissionDecoration is guarded by this flag because that method dereferences
    // decoration.
    enableScanMission = decoration != null;

    // The module holds this adapter and the manager through weak references, so registering it
    // with the recycler view does not keep them alive.
    CoachMarkRecorderModule coachMarkRecorderModule = new CoachMarkRecorderModule(this, scansHiddenTilesManager);
    skRecyclerView.addModule(coachMarkRecorderModule);
  }

  /**
   * Tile types that don't get a data position.
   */
  @Override
  protected Set<Integer> getPositionIgnoredTileTypes() {
    return positionIgnoredTileTypes;
  }

  // Adds tiles, dropping completed tiles of hidden product families and any headers left empty
  @Override
  public void addTilesAtPosition(List<TileInfoV2> tileList, int position) {
    // Null or empty input returns before any state changes or notifications.
    if (tileList == null || tileList.isEmpty()) {
      return;
    }
    // Stored before filtering, so the unfiltered copy also keeps tiles that are about to be
    // dropped.
    unfilteredFeedTiles.addAll(tileList);
    // unhide product families that still have an incomplete scan or receipt scan
    ArrayList<String> productFamiliesToUnhide = new ArrayList<>();
    // A family is unhidden when one of its type 23 tiles lacks a completed scan, or has receipt
    // scanning enabled without a completed receipt scan; this runs before the hidden set is read
    // so such tiles survive the filter below.
    for (TileInfoV2 tile : tileList) {
      if (tile.type == 23 && (!tile.scanCompleted || (ScanV3ViewHolderConfigurator.isReceiptScanEnabled(tile) && !tile.receiptScanCompleted))) {
        productFamiliesToUnhide.add(tile.productFamilyId);
      }
    }
    scansHiddenTilesManager.unhideProductFamilies(productFamiliesToUnhide);

    // remove hiddenTiles if exists
    Set<String> hiddenTiles = scansHiddenTilesManager.getHiddenProductFamilies();
    // Positions are indices into tileList, not feedTiles; for [header, completed hidden tile,
    // header, open tile] the result is {0, 1}, and the first header goes because nothing countable
    // is left under it.
    List<Integer> orderedPositionsToRemove = new ArrayList<>(getPositionsToRemove(hiddenTiles, tileList));
    // remove from the end so earlier indices stay valid

    Collections.sort(orderedPositionsToRemove, Collections.reverseOrder());
    for (Integer pos : orderedPositionsToRemove) {
      tileList.remove(pos.intValue());
    }

    ArrayList<TileInfoV2> supportedTileList = new ArrayList<>();
    int headerTileCount = 0;
    int newPosition = 0;
    int relevantTileCount = 0;
    // continue data positions after the last positioned tile already in the feed
    for (int i = feedTiles.size() - 1; i >= 0; i--) {
      // If the last positioned tile has dataPos 4, the new tiles start at 5; with no positioned
      // tile in the feed they start at 0.
      TileInfoV2 temp = feedTiles.get(i);
      if (temp.dataPos != null) {
        newPosition = temp.dataPos + 1;
        break;
      }
    }
    for (TileInfoV2 tile : tileList) {
      if (isHeaderTile(tile)) {
        headerTileCount++;
      }
      // Tiles of unsupported types never reach feedTiles. Position-ignored types are inserted
      // without a dataPos, so dataPos values run consecutively over the rest.
      if (supportedTileTypes.contains(tile.type)) {
        supportedTileList.add(tile);
        if (!getPositionIgnoredTileTypes().contains(tile.type)) {
          tile.dataPos = newPosition;
          newPosition++;
        }
      }
    }
    // if the first header is the only one and is uncategorized, keep it as the "more scans" tile
    for (relevantTileCount = 0; relevantTileCount < tileList.size(); relevantTileCount++) {
      if (isHeaderTile(tileList.get(relevantTileCount))) {
        break;
      }
    }
    // relevantTileCount ends at the index of the first header, or at tileList.size() when there is
    // none; the capture also needs exactly one header in the batch and an empty or "UNCATEGORIZED"
    // hierarchy id. supportedTileList was filled above, so this removal only affects tileList and
    // moreScansTileInfo.
    if (relevantTileCount < tileList.size() && headerTileCount == 1 && (TextUtils.isEmpty(tileList.get(relevantTileCount).productHierarchyId) || "UNCATEGORIZED".equals(tileList.get(relevantTileCount).productHierarchyId))) {
      moreScansTileInfo = tileList.remove(relevantTileCount);
    }
    feedTiles.addAll(position, supportedTileList);
    // The category map and decoration rules are rebuilt before notifying, so rows rebound by the
    // notifications read the new layout.
    resetPositionToCategoryTileMap();
    if (enableScanMission) {
      resetScanMissionDecoration();
    }
    notifyItemRangeInserted(position, supportedTileList.size());
    // Everything from position to the end is marked changed because the inserted tiles shift later
    // indices and their category entries.
    notifyItemRangeChanged(position, feedTiles.size() - position);
  }

  @Override
  public void clear() {
    // Only the unfiltered copy is cleared here; the rest is left to the superclass.
    unfilteredFeedTiles.clear();
    super.clear();
  }

  public SKRecyclerView getSKRecyclerView() {
    return skRecyclerView;
  }

  public TileInfoV2 getFilteredTile(int position) {
    // Returns null for any index at or past the end, which the coach mark module checks for.
    return position < feedTiles.size() ? feedTiles.get(position) : null;
  }

  @Override
  public List<TileInfoV2> getFilteredTiles() {
    return feedTiles;
  }

  public void setTiles(List<TileInfoV2> deals) {
    // Both lists are emptied and the view notified before the new tiles are added, so the
    // replacement starts from an empty feed.
    unfilteredFeedTiles.clear();
    feedTiles.clear();
    this.notifyDataSetChanged();
    addTiles(deals);
  }

  private void resetPositionToCategoryTileMap() {
    // Starting from moreScansTileInfo, each tile maps to the latest header at or before it, and
    // header tiles map to themselves; [A, H1, B] gives 0 to moreScansTileInfo, 1 to H1 and 2 to
    // H1.
    TileInfoV2 currentHeaderTile = moreScansTileInfo;
    positionToCategoryTile.clear();
    int position = 0;
    for (TileInfoV2 tile : feedTiles) {
      if (isHeaderTile(tile)) {
        currentHeaderTile = tile;
      }
      positionToCategoryTile.put(position, currentHeaderTile);
      position++;
    }
  }

  public void updateTileInfo(TileInfoV2 tileInfo) {
    // The same replacement is applied to both lists so the unfiltered copy stays in step with what
    // is shown.
    updateTileInfo(tileInfo, feedTiles);
    updateTileInfo(tileInfo, unfilteredFeedTiles);
    // drop scan mission sections whose scans are all completed
    if (enableScanMission) {
      removeAll(getScanMissionPositionsToRemove(feedTiles));
    }
    // reset the map because the tiles may have moved
    resetPositionToCategoryTileMap();
    // A full refresh, because removals and replaced tiles can touch any row.
    notifyDataSetChanged();
  }

  private void updateTileInfo(TileInfoV2 tileInfo, List<TileInfoV2> tiles) {
    for (int i = 0; i < tiles.size(); i++) {
      TileInfoV2 oldTileInfo = tiles.get(i);
      // Every type 23 tile with the same productFamilyId is replaced by the same object, which
      // takes the old tile's type, so an update carrying another type still renders as a type 23
      // tile.
      if (oldTileInfo.type.intValue() == 23 && oldTileInfo.productFamilyId.equals(tileInfo.productFamilyId)) {
        tileInfo.type = oldTileInfo.type;
        tiles.set(i, tileInfo);
      }
    }
  }

  /**
   * Looks up removal positions for a single family against feedTiles, for use by removeTile.
   */
  private HashSet<Integer> getPositionsToRemove(String productFamilyIdToRemove) {
    HashSet<String> productFamilies = new HashSet<>();
    productFamilies.add(productFamilyIdToRemove);
    return getPositionsToRemove(productFamilies, feedTiles);
  }

  private HashSet<Integer> getPositionsToRemove(Set<String> productFamilyIds, List<TileInfoV2> tileInfos) {
    // completed tiles of the given product families, plus headers left without countable tiles
    int headerPosition = -1;
    int relevantTileCount = 0;
    int position = 0;
    HashSet<Integer> allPositionToRemove = new HashSet<>();
    for (TileInfoV2 tile : tileInfos) {
      if (isHeaderTile(tile)) {
        // A header is dropped when the next header arrives with no countable tile since it;
        // headerPosition -1 means no header has been seen yet.
        if (relevantTileCount == 0 && headerPosition >= 0) {
          allPositionToRemove.add(headerPosition);
        }
        relevantTileCount = 0;
        headerPosition = position;
      } else if (productFamilyIds.contains(tile.productFamilyId) && (tile.scanCompleted && (!ScanV3ViewHolderConfigurator.isReceiptScanEnabled(tile) || tile.receiptScanCompleted))){ // only remove if the scan/receipt scan are both completed
        allPositionToRemove.add(position);
      } else {
        if (!isCountIgnoredTile(tile)) {
          relevantTileCount++;
        }
      }
      position++;
    }
    // The last section has no following header, so its count is checked after the loop.
    if (relevantTileCount == 0 && headerPosition >= 0) {
      allPositionToRemove.add(headerPosition);
    }
    if (enableScanMission) {
      // Scan mission removals go into the same set, so a position found by both checks is removed
      // once.
      allPositionToRemove.addAll(getScanMissionPositionsToRemove(tileInfos));
    }
    return allPositionToRemove;

  }
  // a scan mission section can only be removed once all of its scans are completed
  private static Set<Integer> getScanMissionPositionsToRemove(List<TileInfoV2> tileList) {
    // relevantTileCount is simply each tile's index. For [24, done 23, done 23, 22] the result is
    // {0, 1, 2}, because the 22 closes the section while canRemoveSection is still true.
    Set<Integer> positionsToRemove = new HashSet<>();
    boolean scanMissionHeaderFound = false;
    boolean canRemoveSection = true;
    ArrayList<Integer> runningPositions = new ArrayList<>();
    int relevantTileCount = 0;
    for (TileInfoV2 tile : tileList) {
      // scan mission section completed so add to removal list
      if (tile.type.intValue() != 23 && scanMissionHeaderFound && canRemoveSection) {
        positionsToRemove.addAll(runningPositions);
      }
      // A new type 24 tile also closes any previous section, since it passes the check above
      // before the running state is reset.
      if (tile.type.intValue() == 24) {
        scanMissionHeaderFound = true;
        canRemoveSection = true;
        runningPositions.clear();
        runningPositions.add(relevantTileCount);
      } else if (tile.type.intValue() == 23) {
        // Type 23 tiles outside a section started by a type 24 tile are not collected.
        if (scanMissionHeaderFound) {
          runningPositions.add(relevantTileCount);
          if (!tile.scanCompleted || (ScanV3ViewHolderConfigurator.isReceiptScanEnabled(tile) && !tile.receiptScanCompleted)) {
            canRemoveSection = false;
          }
        }
      } else {
        scanMissionHeaderFound = false;
      }
      relevantTileCount++;
    }
    // A scan mission section running to the end of the list has no closing tile, so it is checked here.
    if (scanMissionHeaderFound && canRemoveSection) {
      positionsToRemove.addAll(runningPositions);
    }
    return positionsToRemove;
  }

  private void resetScanMissionDecoration() {
    // A rule spans from the tile after a type 24 header to the tile before the next non-23 tile;
    // [22, 24, 23, 23, 22] yields one rule covering indices 2 to 3.
    int relevantTileCount = 0;
    int currentHeaderIndex = -1;
    ArrayList<ScanMissionItemDecoration.ScanMissionRule> rules = new ArrayList<>();
    for (TileInfoV2 tile : feedTiles) {
      if (tile.type.intValue() != 23 && currentHeaderIndex > -1) {
        rules.add(new ScanMissionItemDecoration.ScanMissionRule(currentHeaderIndex + 1, relevantTileCount - 1));
      }
      if (tile.type.intValue() == 24) {
        currentHeaderIndex = relevantTileCount;
      } else if (tile.type.intValue() == 22) {
        // A type 22 header ends the section, while other non-23 types leave currentHeaderIndex
        // set.
        currentHeaderIndex = -1;
      }
      relevantTileCount++;
    }
    // A section that reaches the end of feedTiles is closed here, with its rule running to the
    // last index.
    if (currentHeaderIndex > -1) {
      rules.add(new ScanMissionItemDecoration.ScanMissionRule(currentHeaderIndex + 1, relevantTileCount - 1));
    }
    decoration.setScanMissionRules(rules);
  }
  private void removeAll(Set<Integer> positionsToRemove) {
    ArrayList<Integer> orderedPositionsToRemove = new ArrayList<>(positionsToRemove);
    // Descending order keeps each pending index valid while earlier ones are still in the list,
    // and each removal gets its own notification.
    Collections.sort(orderedPositionsToRemove, Collections.reverseOrder());
    // The configurator stored under key 23 owns the scan card click listeners that are rebound
    // below.
    ScanV3ViewHolderConfigurator scanV3ViewHolderConfigurator = (ScanV3ViewHolderConfigurator) configuratorMap.get(23);
    // visible scan cards after a removed position shift up, so rebind their click listeners with the new position
    int min = skRecyclerView.findFirstVisibleItemPosition();
    int max = skRecyclerView.findLastVisibleItemPosition();
    // removeCount is how many removed positions lie before i, so the tile's new index is i minus
    // that; removing {2} turns visible tile 5 into 4. Child views are looked up relative to the
    // first visible position.
    for (int i = min; i >= 0 && i <= max; i++) {
      int removeCount = 0;
      for (Integer pos : orderedPositionsToRemove) {
        if (i > pos) {
          removeCount++;
        }
      }
      TileInfoV2 tileInfo = feedTiles.get(i);
      if (removeCount > 0 && tileInfo.type.intValue() == 23) {
        View itemView = skRecyclerView.getChildAt(i - min);
        View scanCell = itemView.findViewById(R.id.scan_cell);
        // Only cards that still have an action get a new listener: the scan when it is not done,
        // otherwise the receipt scan when it is enabled and not done.
        if (!tileInfo.scanCompleted) {
          scanV3ViewHolderConfigurator.setupGoToScanClickListener(scanCell, feedTiles.get(i), i - removeCount);
        } else if (ScanV3ViewHolderConfigurator.isReceiptScanEnabled(tileInfo) && !tileInfo.receiptScanCompleted) {
          scanV3ViewHolderConfigurator.setupGoToReceiptScanClickListener(scanCell, feedTiles.get(i), i - removeCount);
        }
      }
    }
    for (Integer pos : orderedPositionsToRemove) {
      feedTiles.remove(pos.intValue());
      this.notifyItemRemoved(pos);
    }
    // Decoration rules depend on indices, so they are rebuilt after removals.
    if (enableScanMission) {
      resetScanMissionDecoration();
    }
  }

  public int getSectionPositionForProductFamilyId(String productFamilyId) {
    // Returns the index of the nearest header at or before the first tile carrying this
    // productFamilyId, or -1 when no tile matches or no header comes before the match.
    int sectionPosition = -1;
    boolean findHeader = false;
    for (int i = 0; i < feedTiles.size(); i++) {
      TileInfoV2 tile = feedTiles.get(i);
      if (isHeaderTile(tile)) {
        sectionPosition = i;
      }
      if (tile.productFamilyId != null && tile.productFamilyId.equals(productFamilyId)) {
        findHeader = true;
        break;
      }
    }

    if (!findHeader) {
      return -1;
    }
    return sectionPosition;
  }

  /**
   * These setters replace the set object itself; tiles already placed keep their dataPos, and only
   * later passes see the change.
   */
  public void setPositionIgnoredTileTypes(Set<Integer> positionIgnoredTileTypes) {
    this.positionIgnoredTileTypes = positionIgnoredTileTypes;
  }

  public void setHeaderTileTypes(Set<Integer> headerTileTypes) {
    this.headerTileTypes = headerTileTypes;
  }

  public void setCountIgnoredTileTypes(Set<Integer> countIgnoredTileTypes) {
    this.countIgnoredTileTypes = countIgnoredTileTypes;
  }

  public boolean isPositionIgnoredTile(TileInfoV2 tile) {
    return positionIgnoredTileTypes.contains(tile.type);
  }

  @Override
  public boolean isHeaderTile(TileInfoV2 tileInfo) {
    return headerTileTypes.contains(tileInfo.type);
  }

  public boolean isCountIgnoredTile(TileInfoV2 tileInfo) {
    return countIgnoredTileTypes.contains(tileInfo.type);
  }

  @Override
  public void removeTile(TileInfoV2 tileInfo) {
    String productFamilyId = tileInfo.productFamilyId;
    // Removal positions come from feedTiles before the family is marked hidden; later adds then
    // filter out its completed tiles.
    removeAll(getPositionsToRemove(productFamilyId));
    scansHiddenTilesManager.hideProductFamily(productFamilyId);
    resetPositionToCategoryTileMap();
  }

  @Override
  public boolean areShowingCoachMark() {
    // The impression count is read on the first call and cached for the adapter's lifetime, so
    // impressions recorded afterward do not change the answer.
    if (!didCheckCoachMarkImpressions) {
      areShowingCoachMark = scansHiddenTilesManager.numCoachMarkImpressions() < COACH_MARK_DISPLAY_THRESHOLD;
      didCheckCoachMarkImpressions = true;
    }
    return areShowingCoachMark;
  }

  @Override
  public TileInfoV2 getCategoryTileForPosition(int position) {
    // Returns null for a position with no entry.
    return positionToCategoryTile.get(position);
  }

  public TileInfoV2 getFirstCategoryTile() {
    TileInfoV2 tileInfoV2 = null;
    // Keys run from 0 to size minus 1, so this scans by position and returns the first non-null
    // category, or null when there is none.
    for (int i = 0; i < positionToCategoryTile.size(); i++) {
      tileInfoV2 = positionToCategoryTile.get(i);
      if (tileInfoV2 != null) {
        break;
      }
    }
    return tileInfoV2;
  }

  @Override
  public int numUnscannedScansInScanMission(String sampleScanMissionId) {
    int n = 0;
    boolean belongsToScanMission = false;
    // Counts over unfilteredFeedTiles, so hidden tiles count too: after the first tile with this
    // mission id, consecutive type 23 tiles lacking a completed scan are counted until a tile of
    // another type appears; receipt scan state is ignored.
    for (TileInfoV2 tile : unfilteredFeedTiles) {
      if (!belongsToScanMission && tile.scanMissionId != null && tile.scanMissionId.equals(sampleScanMissionId)) {
        belongsToScanMission = true;
        continue;
      }
      if (belongsToScanMission) {
        if (tile.type.intValue() == 23) {
          if (!tile.scanCompleted) {
            n++;
          }
        } else {
          break;
        }
      }
    }
    return n;
  }

  @Override
  public HashMap<ViewId, String> urlsForViewHolder(RecyclerView.ViewHolder viewHolder) {
    // A null holder returns null without reaching the superclass.
    return viewHolder == null ? null : super.urlsForViewHolder(viewHolder);
  }

  @Override
  public void responseReceived(String imageUrl, RecyclerView.ViewHolder viewHolder, ViewId viewId, Bitmap bitmap) {
    // Null bitmaps are dropped, so the superclass only receives loaded images.
    if (bitmap != null) {
      super.responseReceived(imageUrl, viewHolder, viewId, bitmap);
    }
  }

  @Override
  public ViewHolderConfigurator getConfigurator(int type) {
    return super.getConfigurator(type);
  }

  @Override
  public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
    super.registerAdapterDataObserver(observer);
  }

  @Override
  public int getItemViewType(int position) {
    return super.getItemViewType(position);
  }

  /**
   * Records at most one coach mark impression per module instance; its other callbacks do nothing.
   */
  private static class CoachMarkRecorderModule implements ISKRecyclerViewModule {
    /**
     * Weak references let the adapter and manager be collected even while the recycler view keeps
     * this module.
     */
    private final WeakReference<ScansListAdapter> adapterRef;
    private final WeakReference<ScansHiddenTilesManager> dataSourceRef;
    private boolean recordedCoachMarkImpression = false;
    protected CoachMarkRecorderModule(ScansListAdapter adapter, ScansHiddenTilesManager dataSource) {
      adapterRef = new WeakReference<>(adapter);
      dataSourceRef = new WeakReference<>(dataSource);
    }
    @Override
    public void onAttach(SKRecyclerView recyclerView) {

    }
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {

    }
    @Override
    public void onScrolled(SKRecyclerView recyclerView, int changeX, int changeY) {

    }
    @Override
    public void onScrollStateChanged(SKRecyclerView recyclerView, int newState) {

    }
    @Override
    public void onItemActive(SKRecyclerView recyclerView, View activeView, int position) {
      ScansListAdapter adapter = adapterRef.get();
      ScansHiddenTilesManager dataSource = dataSourceRef.get();
      // Once an impression is recorded, or after either referent is collected, later activations
      // do nothing.
      if (!recordedCoachMarkImpression && adapter != null && dataSource != null) {
        TileInfoV2 tile = adapter.getFilteredTile(position);
        if (tile != null) {
          if (tile.type.intValue() == 23) {
            // Only a fully completed scan tile counts: its scan is done and, with receipt scanning
            // enabled, its receipt scan is done as well.
            if (tile.scanCompleted && (!ScanV3ViewHolderConfigurator.isReceiptScanEnabled(tile) || tile.receiptScanCompleted)) {
              dataSource.addViewedScannedTileImpression();
              recordedCoachMarkImpression = true;
            }
          }
        }
      }
    }
    @Override
    public void onItemInactive(SKRecyclerView recyclerView, View inactiveView, int position) {

    }
  }


}
