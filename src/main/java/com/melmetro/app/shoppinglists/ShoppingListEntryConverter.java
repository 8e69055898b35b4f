/*
 * Turns one or more shopping lists into a flat, ordered list of tiles for a recycler view. Each
 * category header tile is followed by its entry tiles, then an optional completed section, with an
 * optional list title tile at the front. Header tiles are cached per list id and category id, so
 * the same header object, and its collapsed flag, is reused across calls; headers for categories
 * that a call no longer uses are evicted at its end. A per-list record of entries placed in the
 * completed section keeps them there on later calls and answers isEntryInCompletedSection.
 * getHeaderTile relies on convert having already created the cache for that list id.
 */
package com.melmetro.app.shoppinglists;

import com.melmetro.app.feed.ClientExtendedTileInfoV2;
import android.content.Context;

import com.melmetro.app.R;
import com.melmetro.app.activities.DetailsActivity;
import com.melmetro.app.activities.PageIdentifierV2;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.products.ProductsDataSource;
import com.melmetro.app.products.ScanDataSource;
import com.melmetro.app.util.TileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.ShoppingListEntry;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class ShoppingListEntryConverter {
    private Context context;
    /**
     * Keyed by shopping list id, then by category id. Reusing the same header object lets its
     * isCollapsed state carry over from one rebuild to the next.
     */
    private HashMap<String, HashMap<String, ClientExtendedTileInfoV2>> categoryHeaderMaps;
    /**
     * Keyed by shopping list id. Holds the ids of entries currently shown in the completed
     * section; an id is added when placed there and removed once its entry is no longer in state
     * 2.
     */
    private HashMap<String, ArrayList<String>> completedEntryIdMap;
    private TaxonomyDataSource taxonomyDataSource;
    private ScanDataSource scanDataSource;
    private ProductsDataSource productsDataSource;
    /**
     * Resolved once at construction and used as the header title while a category's taxonomy node
     * is not yet available.
     */
    private String loadingString;

    public ShoppingListEntryConverter(final Context context, final TaxonomyDataSource taxonomyDataSource, final ScanDataSource scanDataSource, final ProductsDataSource productsDataSource) {
        this.categoryHeaderMaps = new HashMap<>();
        this.completedEntryIdMap = new HashMap<>();
        this.context = context;
        this.taxonomyDataSource = taxonomyDataSource;
        this.scanDataSource = scanDataSource;
        this.productsDataSource = productsDataSource;
        loadingString = context.getString(R.string.common_loading_text);
    }

    /**
     * Converts the list into a tile-based representation of the list. Each individual entry is a
     * tile. The tiles are grouped by category based on the taxonomyNodeId, with extra category
     * header tiles added.
     *
     * @param shoppingListInfoList the list with entries
     * @param generateHeader whether or not to generate a list name header
     *
     * @return a list of tiles: list title (if generated) + (category header + entries) x # category
     */
    public ArrayList<TileInfoV2> convert(final ArrayList<SKAPI.ShoppingListInfo> shoppingListInfoList, boolean generateHeader) {
        // Each list is converted with completed tiles hidden, so state-2 entries are left out
        // entirely; the per-list results are concatenated in input order.
        ArrayList<TileInfoV2> tileList = new ArrayList<>();

        for (SKAPI.ShoppingListInfo listInfo : shoppingListInfoList) {
            ArrayList<TileInfoV2> currentTileList = convert(listInfo, generateHeader, false, false);
            tileList.addAll(currentTileList);
        }

        return tileList;
    }


    /**
     * State 2 counts as completed and a null state is set to 1 on the entry itself. With
     * showCompletedTiles false, completed entries are skipped. Otherwise they go to the completed
     * section only when moving is enabled or they were recorded there earlier, and they otherwise
     * stay in their category like unchecked entries.
     */
    public ArrayList<TileInfoV2> convert(final SKAPI.ShoppingListInfo listInfo, boolean generateHeader, boolean showCompletedTiles, boolean moveNewCompletedTilesToCompleted) {
        ArrayList<ClientExtendedTileInfoV2> tileList = new ArrayList<>();
        ArrayList<ClientExtendedTileInfoV2> headerTileList = new ArrayList<>();
        HashMap<String, ArrayList<ClientExtendedTileInfoV2>> entryTileListMap = new HashMap<>();
        ArrayList<ClientExtendedTileInfoV2> completedTileList = new ArrayList<>();
        ArrayList<TileInfoV2> returnTileList;

        // Returns before any per-list cache is created, so a list with no entries leaves both
        // caches untouched.
        if ((listInfo.entries == null) || (listInfo.entries.isEmpty())) {
            returnTileList = new ArrayList<>();
            return returnTileList;
        }
        HashMap<String, ClientExtendedTileInfoV2> categoryHeaderTiles = categoryHeaderMaps.get(listInfo.shoppingListId);
        if (categoryHeaderTiles == null) {
            categoryHeaderTiles = new HashMap<String, ClientExtendedTileInfoV2>();
            categoryHeaderMaps.put(listInfo.shoppingListId, categoryHeaderTiles);
        }
        // Moving needs both flags; with showCompletedTiles false, moveNewCompletedTilesToCompleted
        // has no effect.
        boolean moveToCompleted = moveNewCompletedTilesToCompleted && showCompletedTiles;

        ArrayList<String> completedEntryIds = completedEntryIdMap.get(listInfo.shoppingListId);
        if (completedEntryIds == null) {
            completedEntryIds = new ArrayList<>();
            completedEntryIdMap.put(listInfo.shoppingListId, completedEntryIds);
        }

        // Starts as every cached category; each category used in this pass is removed, so whatever
        // remains afterwards names header tiles to evict.
        ArrayList<String> unusedTaxonomyNodeId = new ArrayList<>(categoryHeaderTiles.keySet());
        // convert to tileInfos
        ArrayList<TileInfoV2> convertedTileList = TileUtils.convertShoppingListEntryToTileInfo(listInfo.entries, scanDataSource, productsDataSource);

        for (TileInfoV2 tileInfo : convertedTileList) {
            ClientExtendedTileInfoV2 extendedTileInfo = (ClientExtendedTileInfoV2)tileInfo;
            ShoppingListEntry entry = extendedTileInfo.shoppingListEntry;
            if (entry == null) continue;
            if (entry.state == null) {
                entry.state = 1;
            }
            if (entry.state.intValue() == 2) {
                if (!showCompletedTiles) continue;
                // Example: with moving off, an entry just checked and not yet recorded stays under
                // its category so the row does not jump, while one recorded by an earlier call
                // goes to the completed section.
                if (!(moveToCompleted || completedEntryIds.contains(entry.shoppingListEntryId))) {
                    // put tile in its category's group
                    if (entry.taxonomyNodeId == null) {
                        entry.taxonomyNodeId = "clientTaxonomyIdOther";
                    }
                    String categoryId = entry.taxonomyNodeId;
                    // Falls back to "other" only for a category with no cached header whose node
                    // is also unknown; a category with a cached header keeps its id even if its
                    // node is still missing.
                    if ((categoryHeaderTiles.get(categoryId) == null) &&
                            (!categoryId.equals("clientTaxonomyIdOther")) &&
                            (taxonomyDataSource.getTaxonomyNode(categoryId) == null)) {

                        extendedTileInfo.shoppingListEntry = entry.cloneObject(false);
                        // the node cannot be found, so add the entry to "other"
                        extendedTileInfo.shoppingListEntry.taxonomyNodeId = "clientTaxonomyIdOther";
                        categoryId = "clientTaxonomyIdOther";
                    }
                    ClientExtendedTileInfoV2 headerTile = getHeaderTile(listInfo.shoppingListId, categoryId);
                    // The cache returns the same object per category, so each header is added once
                    // however many entries share it.
                    if (!headerTileList.contains(headerTile)) {
                        headerTileList.add(headerTile);
                    }
                    unusedTaxonomyNodeId.remove(categoryId);

                    // Entry tiles inherit their header's collapsed flag, so a collapsed category
                    // stays collapsed after a rebuild.
                    extendedTileInfo.isCollapsed = headerTile.isCollapsed;

                    // collect items
                    ArrayList<ClientExtendedTileInfoV2> entryTileList = entryTileListMap.get(categoryId);
                    if (entryTileList == null) {
                        entryTileList = new ArrayList<>();
                        entryTileListMap.put(categoryId, entryTileList);
                    }
                    entryTileList.add(extendedTileInfo);
                    continue;
                }
                // show completed tiles
                extendedTileInfo.isCollapsed = false;
                completedTileList.add(extendedTileInfo);
                // Recording the id keeps the entry in the completed section on later calls, even
                // when moving is off.
                if (!completedEntryIds.contains(entry.shoppingListEntryId)) {
                    completedEntryIds.add(entry.shoppingListEntryId);
                }
            } else {
                // not completed
                completedEntryIds.remove(entry.shoppingListEntryId);
                if (entry.taxonomyNodeId == null) {
                    entry.taxonomyNodeId = "clientTaxonomyIdOther";
                }
                String categoryId = entry.taxonomyNodeId;
                if ((categoryHeaderTiles.get(categoryId) == null) &&
                        (!categoryId.equals("clientTaxonomyIdOther")) &&
                        (taxonomyDataSource.getTaxonomyNode(categoryId) == null)) {

                    extendedTileInfo.shoppingListEntry = entry.cloneObject(false);
                    // the node cannot be found, so add the entry to "other"
                    extendedTileInfo.shoppingListEntry.taxonomyNodeId = "clientTaxonomyIdOther";
                    categoryId = "clientTaxonomyIdOther";
                }

                ClientExtendedTileInfoV2 headerTile = getHeaderTile(listInfo.shoppingListId, categoryId);
                if (!headerTileList.contains(headerTile)) {
                    headerTileList.add(headerTile);
                }
                unusedTaxonomyNodeId.remove(categoryId);

                extendedTileInfo.isCollapsed = headerTile.isCollapsed;

                // collect items
                ArrayList<ClientExtendedTileInfoV2> entryTileList = entryTileListMap.get(categoryId);
                if (entryTileList == null) {
                    entryTileList = new ArrayList<>();
                    entryTileListMap.put(categoryId, entryTileList);
                }
                entryTileList.add(extendedTileInfo);
            }
        }

        // Orders categories by node name, with unknown nodes first and "other" last.
        Collections.sort(headerTileList, new CategoryTileInfoComparator());

        for (ClientExtendedTileInfoV2 headerTileInfo : headerTileList) {
            tileList.add(headerTileInfo);
            // The header's entry carries the same category id used as the key here, since
            // createCategoryTile stores it, so each header finds its own list.
            tileList.addAll(entryTileListMap.get(headerTileInfo.shoppingListEntry.taxonomyNodeId));
        }
        if (!completedTileList.isEmpty() && showCompletedTiles) {
            // The completed header is added only when category tiles precede it; if every shown
            // tile is completed, they appear without a header.
            if (!tileList.isEmpty()) {
                tileList.add(getHeaderTile(listInfo.shoppingListId, "clientTaxonomyIdCompleted"));
                // Keeps the cached completed header from being evicted below.
                unusedTaxonomyNodeId.remove("clientTaxonomyIdCompleted");
            }
            tileList.addAll(completedTileList);
        }

        // now remove all unused header tiles
        for (String taxonomyNodeId : unusedTaxonomyNodeId) {
            categoryHeaderTiles.remove(taxonomyNodeId);
        }

        // Copies into a list of the wider element type that callers expect.
        returnTileList = new ArrayList<>();
        for (ClientExtendedTileInfoV2 tileInfo : tileList) {
            returnTileList.add(tileInfo);
        }
        if (generateHeader) {
            // Inserting at index 0 puts the title above every category and completed tile.
            returnTileList.add(0, createShoppingListTitleTile(listInfo.shoppingListId, listInfo.name));
        }

        return returnTileList;
    }

    /**
     * After this, headers are recreated expanded and no entry counts as being in the completed
     * section until convert records it again.
     */
    public void clear() {
        categoryHeaderMaps.clear();
        completedEntryIdMap.clear();
    }

    /**
     * True only when both ids are non-null and convert has recorded the entry in that list's
     * completed section.
     */
    public boolean isEntryInCompletedSection(String shoppingListId, String shoppingListEntryId) {
        boolean isInCompletedSection = false;
        if ((shoppingListId != null) && (shoppingListEntryId != null)) {
            ArrayList<String> completedEntryIds = completedEntryIdMap.get(shoppingListId);
            if ((completedEntryIds != null) && (completedEntryIds.contains(shoppingListEntryId))) {
                isInCompletedSection = true;
            }
        }
        return isInCompletedSection;
    }

    /**
     * The per-list map must already exist; convert creates it on its first call with a non-empty
     * list. A missing header is created on demand and cached.
     */
    public ClientExtendedTileInfoV2 getHeaderTile(final String shoppingListId, final String categoryId) {
        HashMap<String, ClientExtendedTileInfoV2> categoryHeaderTiles = categoryHeaderMaps.get(shoppingListId);
        ClientExtendedTileInfoV2 headerTile = categoryHeaderTiles.get(categoryId);
        if (headerTile == null) {
            headerTile = createCategoryTile(categoryId);
            categoryHeaderTiles.put(categoryId, headerTile);
        }

        return headerTile;
    }

    /**
     * Builds a type-16 tile whose link opens this list's ShoppingListScreen via the
     * "shopping_list_id" parameter; it carries an empty ShoppingListEntry.
     */
    private TileInfoV2 createShoppingListTitleTile(final String shoppingListId, final String shoppingListTitle) {
        HashMap<String, String> params = new HashMap<>();
        params.put("shopping_list_id", shoppingListId);
        PageIdentifierV2 pageId = new PageIdentifierV2(DetailsActivity.class, ShoppingListScreen.class, params);

        ClientExtendedTileInfoV2 shoppingListSectionHeader =
                new ClientExtendedTileInfoV2();
        shoppingListSectionHeader.type = 16;
        shoppingListSectionHeader.buttonTitle = context.getString(R.string.shopping_lists_see_all);
        shoppingListSectionHeader.title = context.getString(R.string.shopping_lists_from_text, shoppingListTitle);
        shoppingListSectionHeader.skLink = pageId.skUrl();
        shoppingListSectionHeader.shoppingListEntry = new ShoppingListEntry();

        return shoppingListSectionHeader;
    }

    /**
     * Header tiles are type -42; their entry carries only the category id, which sorting and the
     * entry lookup in convert both read.
     */
    private ClientExtendedTileInfoV2 createCategoryTile(final String taxonomyNodeId) {
        SKAPI.TaxonomyNode node = taxonomyDataSource.getTaxonomyNode(taxonomyNodeId);
        ShoppingListEntry entry = new ShoppingListEntry();
        entry.taxonomyNodeId = taxonomyNodeId;

        ClientExtendedTileInfoV2 categoryTileInfo = new ClientExtendedTileInfoV2();
        categoryTileInfo.type = -42;
        // if the node cannot be found, the text is a loading text
        categoryTileInfo.title = (node != null) ? node.name : loadingString;
        categoryTileInfo.shoppingListEntry = entry;
        categoryTileInfo.isCollapsed = false;

        return categoryTileInfo;
    }

    /**
     * Sorts "other" last, unknown nodes before known ones, unknown nodes among themselves by id,
     * and known nodes by name.
     */
    private class CategoryTileInfoComparator implements Comparator<ClientExtendedTileInfoV2> {

        @Override
        public int compare(ClientExtendedTileInfoV2 tileInfoLeft, ClientExtendedTileInfoV2 tileInfoRight) {
            int result = 1;
            // always put "OTHER" category at the end
            if (tileInfoLeft.shoppingListEntry.taxonomyNodeId.equals("clientTaxonomyIdOther")) {
                result = 1;
            } else if (tileInfoRight.shoppingListEntry.taxonomyNodeId.equals("clientTaxonomyIdOther")) {
                result = -1;
            } else {
                SKAPI.TaxonomyNode taxonomyNodeLeft = taxonomyDataSource.getTaxonomyNode(tileInfoLeft.shoppingListEntry.taxonomyNodeId);
                SKAPI.TaxonomyNode taxonomyNodeRight = taxonomyDataSource.getTaxonomyNode(tileInfoRight.shoppingListEntry.taxonomyNodeId);
                if ((taxonomyNodeLeft == null) || (taxonomyNodeRight == null)) {
                    // Example: left unknown and right known gives -1, so the unknown category
                    // sorts first; left known and right unknown gives 1.
                    result = (taxonomyNodeLeft == null)
                        ? ((taxonomyNodeRight != null) ? -1 : tileInfoLeft.shoppingListEntry.taxonomyNodeId.compareTo(tileInfoRight.shoppingListEntry.taxonomyNodeId))
                        : 1;
                } else {
                    result = taxonomyNodeLeft.name.compareTo(taxonomyNodeRight.name);
                }
            }
            return result;
        }
    }
}
