/*
 * Drives a searchable list of store chains inside an SKRecyclerView. A map from chain name to
 * nearest location id becomes a sorted name list, StoreFilter narrows it by case-insensitive
 * prefix, and refreshDataSet rebuilds every row tile from the result, flagging rows whose location
 * id is in the deals set. The controller registers itself as a recycler view module so that
 * scrolling hides the keyboard of an AppScreen observer. Row selections reach the observer through
 * StoreClick. The recycler view and observer are held weakly, and destroy detaches the module and
 * releases the adapter.
 */
package com.melmetro.app.store;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;

import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.tileViewHolderConfigurators.StoresSearchRowViewHolderConfigurator;
import com.melmetro.app.view.SKRecyclerView.ISKRecyclerViewModule;
import com.melmetro.app.view.SKRecyclerView.SKRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class StoresSearchController implements Filterable, ISKRecyclerViewModule {

    /**
     * Receives the chain name and its nearest location id when a row is chosen.
     */
    public static interface IStoresSearchObserver {
        public void onLocationSelected(String chainName, String locationId);
    }
    /**
     * Weak so the controller does not keep the view or observer alive; both are checked for null
     * before use.
     */
    private WeakReference<SKRecyclerView> recyclerViewWeakReference;
    private WeakReference<IStoresSearchObserver> storesSearchObserverRef;
    /**
     * Stored by reference from the setter, so clearLocations empties the caller's own map too.
     */
    private HashMap<String, String> chainNameToNearestLocationIdMap;
    private HashSet<String> dealsAvailableLocationIds;

    private ArrayList<String> chainNames;
    /**
     * Points at chainNames itself after an empty-constraint filter, otherwise at a fresh list from
     * StoreFilter.
     */
    private ArrayList<String> filteredChainNames;
    private FeedRecyclerViewAdapter adapter;
    private StoreFilter storeFilter;
    private Context context;

    public StoresSearchController(ScreenGlobals screenGlobals,
                                  AppScreen appScreen, SKRecyclerView recyclerView,
                                  IStoresSearchObserver storesSearchObserver) {
        this.storesSearchObserverRef = new WeakReference<IStoresSearchObserver>(storesSearchObserver);
        this.recyclerViewWeakReference = new WeakReference<SKRecyclerView>(recyclerView);
        this.context = appScreen.getContext();
        // The layout manager is set before the adapter, and the configurator lookup below needs
        // the adapter built with type -38 in its set.
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        // tile types: -38 store search row, -1 loading
        this.adapter = new FeedRecyclerViewAdapter(screenGlobals, appScreen, null, recyclerView, new HashSet<>(Arrays.asList(-38, -1)), null);

        this.adapter.removeDefaultItemDecoration();
        recyclerView.setAdapter(this.adapter);
        recyclerView.addModule(this);

        // The cast assumes the adapter registers this configurator class for -38; it gets the same
        // weak observer reference so bound rows can report selections.
        StoresSearchRowViewHolderConfigurator configurator = (StoresSearchRowViewHolderConfigurator) this.adapter.getViewHolderConfigurator(-38);
        configurator.setStoresSearchObserver(this.storesSearchObserverRef);
        // Until a map is supplied or clearLocations runs, these collections are empty and no row
        // tiles exist.
        this.storeFilter = new StoreFilter(this);
        this.chainNameToNearestLocationIdMap = new HashMap<>();
        this.dealsAvailableLocationIds = new HashSet<>();
        this.chainNames = new ArrayList<>();
        this.filteredChainNames = new ArrayList<>();

    }

    /**
     * Appends only when no -1 tile is present, so repeated calls still leave a single loading
     * tile.
     */
    public void addLoadingTile() {
        if (!this.adapter.containsTileOfType(-1)) {
            ArrayList<TileInfoV2> dataToAdd = new ArrayList<>();
            TileInfoV2 loadingTile = new TileInfoV2();
            loadingTile.type = -1;
            dataToAdd.add(loadingTile);
            this.adapter.appendTiles(dataToAdd);
        }
    }

    public void removeLoadingTile() {
        this.adapter.removeSpinnerTile();
    }

    /**
     * The module is removed only if the recycler view is still reachable, but the adapter is
     * destroyed either way.
     */
    public void destroy() {
        if (this.recyclerViewWeakReference.get() != null) {
            this.recyclerViewWeakReference.get().removeModule(this);
        }

        this.adapter.destroy();
    }

    /**
     * A null map is ignored and keeps the old data. Keys are sorted by String natural order, which
     * is case-sensitive, so "Zeta" sorts before "alpha". Filtering with "" then shows every name.
     */
    public void setChainNameToNearestLocationIdMap(HashMap<String, String> chainNameToNearestLocationIdMap) {
        if (chainNameToNearestLocationIdMap != null){
            this.chainNameToNearestLocationIdMap = chainNameToNearestLocationIdMap;
            this.chainNames = new ArrayList<>(chainNameToNearestLocationIdMap.keySet());
            Collections.sort(this.chainNames);
            getFilter().filter("");
        }
    }

    /**
     * Does not rebuild tiles; the new set only affects numDeals on the next filter pass.
     */
    public void setDealsAvailableLocationIds(HashSet<String> dealsAvailableLocationIds) {
        if (dealsAvailableLocationIds != null) {
            this.dealsAvailableLocationIds = dealsAvailableLocationIds;
        }
    }

    /**
     * Clears both collections in place and shows the empty state through an empty filter.
     */
    public void clearLocations() {
        this.chainNameToNearestLocationIdMap.clear();
        this.dealsAvailableLocationIds.clear();
        this.chainNames = new ArrayList<>();
        getFilter().filter("");
    }

    /**
     * Runs from publishResults. Clearing the adapter first drops every existing tile, including
     * any loading tile, before the new rows are appended.
     */
    private void refreshDataSet() {
        this.adapter.clear();

        ArrayList<TileInfoV2> dataToAdd = new ArrayList<>();
        // An empty match list still produces one row tile, with no chain name or location id, as
        // the empty-result row.
        if(this.filteredChainNames.size() == 0) {
            TileInfoV2 tileInfo = new TileInfoV2();
            tileInfo.type = -38;
            dataToAdd.add(tileInfo);
        } else {
            for (String chainName : this.filteredChainNames) {
                TileInfoV2 tileInfo = new TileInfoV2();
                tileInfo.type = -38;
                tileInfo.chainName = chainName;
                tileInfo.locationId = this.chainNameToNearestLocationIdMap.get(chainName);
                // numDeals is a 1/0 flag rather than a count: a matching location id gives 1
                // regardless of how many deals exist.
                if (this.dealsAvailableLocationIds.contains(tileInfo.locationId) ) {
                    tileInfo.numDeals = 1;
                } else {
                    tileInfo.numDeals = 0;
                }
                dataToAdd.add(tileInfo);
            }
        }
        this.adapter.appendTiles(dataToAdd);

    }

    @Override
    public Filter getFilter() {
        return this.storeFilter;
    }

    @Override
    public void onAttach(SKRecyclerView recyclerView) {

    }

    @Override
    public void onScrollStateChanged(SKRecyclerView recyclerView, int newState) {
        // Any non-idle state, dragging or settling, hides the keyboard, and only when the observer
        // is an AppScreen.
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            IStoresSearchObserver storesSearchObserver = this.storesSearchObserverRef.get();
            if(storesSearchObserver != null && storesSearchObserver instanceof AppScreen) {
                ((AppScreen) storesSearchObserver).hideKeyboard();
            }
        }
    }

    @Override
    public void onScrolled(SKRecyclerView recyclerView, int dx, int dy) {

    }

    @Override
    public void onItemActive(SKRecyclerView recyclerView, View itemView, int itemIndex) {

    }

    @Override
    public void onItemInactive(SKRecyclerView recyclerView, View itemView, int itemIndex) {

    }


    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {

    }

    private static class StoreFilter extends Filter {

        private WeakReference<StoresSearchController> storesSearchControllerWeakReference;

        private StoreFilter(StoresSearchController storesSearchController) {
            storesSearchControllerWeakReference = new WeakReference<>(storesSearchController);
        }
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();

            StoresSearchController storesSearchController = storesSearchControllerWeakReference.get();
            String searchStr = constraint.toString().toLowerCase();
            if(storesSearchController != null && !searchStr.isEmpty()) {
                ArrayList<String> filteredChainNames = new ArrayList<>();
                ArrayList<String> chainNames = storesSearchController.chainNames;
                for(int i=0; i < chainNames.size(); i++) {
                    String chainName = chainNames.get(i);
                    if(chainName.toLowerCase().startsWith(searchStr)) {
                        filteredChainNames.add(chainName);
                    }
                }

                filterResults.values = filteredChainNames;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            StoresSearchController storesSearchController = storesSearchControllerWeakReference.get();
            if(storesSearchController != null) {
                // An empty constraint uses the full list instead of results.values, which
                // performFiltering left null for that case.
                if (constraint.toString().isEmpty()) {
                    storesSearchController.filteredChainNames = storesSearchController.chainNames;
                } else {
                    storesSearchController.filteredChainNames = (ArrayList<String>) results.values;
                }
                storesSearchController.refreshDataSet();
            }
        }
    }

    /**
     * One listener per row, carrying that row's chain name and location id; a collected observer
     * makes the click a no-op.
     */
    public static class StoreClick implements View.OnClickListener {
        private WeakReference<IStoresSearchObserver> storesSearchObserverRef;
        private String chainName;
        private String locationId;

        public StoreClick(WeakReference<IStoresSearchObserver> storesSearchObserverRef, String chainName, String locationId) {
            this.storesSearchObserverRef = storesSearchObserverRef;
            this.chainName = chainName;
            this.locationId = locationId;
        }
        @Override
        public void onClick(View v) {
            IStoresSearchObserver storesSearchObserver = this.storesSearchObserverRef.get();
            if(storesSearchObserver != null) {
                storesSearchObserver.onLocationSelected(this.chainName, this.locationId);
            }
        }
    }

}
