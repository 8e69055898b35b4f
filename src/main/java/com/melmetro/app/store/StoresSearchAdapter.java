/*
 * Shows store chain names in a list, narrowed as the user types by a case-insensitive prefix
 * match, and sends a tap on a chain to the stores screen with that chain's nearest location id.
 * Data comes in through setChainNameToNearestLocationIdMap, which rebuilds the sorted chainNames
 * list and reruns StoreFilter with an empty constraint. StoreFilter computes matches on the Filter
 * worker thread, and publishResults swaps filteredChainNames on the UI thread; getCount and
 * getView read that list. When nothing matches, one "no stores found" row with its own view type
 * is shown. The adapter also listens for scrolling and hides the keyboard once the list starts to
 * move.
 */
package com.melmetro.app.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Filter;
import android.widget.Filterable;

import com.melmetro.app.R;
import com.melmetro.app.adapter.SKAdapter;
import com.melmetro.app.adapter.ViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class StoresSearchAdapter extends SKAdapter implements AbsListView.OnScrollListener, Filterable {
    private Context context;
    /**
     * Held weakly so the adapter and its listeners do not keep the screen alive; every use checks
     * get() for null and does nothing once the screen is gone.
     */
    private WeakReference<StoresScreen> storesScreenRef;
    private StoreFilter storeFilter;
    private HashMap<String, String> chainNameToNearestLocationIdMap;
    private ArrayList<String> chainNames;
    /**
     * The list currently on screen. It is either the same object as chainNames (after an empty
     * constraint) or a new list built by StoreFilter, and it is replaced rather than edited.
     */
    private ArrayList<String> filteredChainNames;

    public StoresSearchAdapter(Context context, StoresScreen storesScreen) {
        this.context = context;
        storesScreenRef = new WeakReference<StoresScreen>(storesScreen);
        storeFilter = new StoreFilter(this);
        chainNameToNearestLocationIdMap = new HashMap<String, String>();
        chainNames = new ArrayList<String>();
        filteredChainNames = new ArrayList<String>();
    }

    @Override
    public void destroyAdapter() {
        // there is nothing here to destroy.
    }

    @Override
    public int getCount() {
        // always return at least one element so that we can display a "no search results found" message
        return filteredChainNames.size() > 0 ? filteredChainNames.size() : 1;
    }

    @Override
    public Object getItem(int position) {
        return filteredChainNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // we return a different view for the 'no results' case
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a chain row and type 1 the single empty-result row. ListView only hands back a
        // convertView of the same type, so a chain row never receives the recycled empty row whose
        // background was removed.
        return filteredChainNames.size() > 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The choice depends on the list size, not on position; with an empty list getCount is 1,
        // so the only position here is 0.
        if (filteredChainNames.size() == 0) {
            return getNoStoresView(layoutInflater, position, convertView, parent);
        } else {
            return getChainView(layoutInflater, position, convertView, parent);
        }
    }
    
    @Override
    public Filter getFilter() {
        return storeFilter;
    }

    private View getChainView(LayoutInflater layoutInflater,  int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.store_search_row_chain, parent, false);            
            viewHolder = new ViewHolder();
            viewHolder.populate(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
                
        String chainName = filteredChainNames.get(position);
        viewHolder.getTextView(R.id.chain_name).setText(chainName);
        
        // A new listener is made on every bind, capturing this row's chain and its location id
        // from the map. Setting it on a recycled view replaces the old one, so a tap always
        // matches the text shown.
        convertView.setOnClickListener(new StoreClick(storesScreenRef, chainName, chainNameToNearestLocationIdMap.get(chainName)));
        return convertView;
    }
    
    private View getNoStoresView(LayoutInflater layoutInflater,  int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.store_search_row_chain, parent, false);
            // remove the bottom-border background from this view. 
            convertView.setBackgroundDrawable(null);
            viewHolder = new ViewHolder();
            viewHolder.populate(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
                
        viewHolder.getTextView(R.id.chain_name).setText(context.getString(R.string.store_picker_no_stores_found));
        
        return convertView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any state other than idle, whether a touch scroll or a fling, hides the keyboard, so it
        // goes away as soon as the user starts scrolling the results.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            StoresScreen storesScreen = storesScreenRef.get();
            if (storesScreen != null) {
                storesScreen.hideKeyboard();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // do nothing
    }

    /**
     * Static and holding only the weak screen reference, so a listener kept by a view does not pin
     * the adapter or the screen.
     */
    private static class StoreClick implements View.OnClickListener {
        private WeakReference<StoresScreen> storeScreenRef;
        private String chainName;
        private String locationId;

        public StoreClick(WeakReference<StoresScreen> storeScreenRef, String chainName, String locationId) {
            this.storeScreenRef = storeScreenRef;
            this.chainName = chainName;
            this.locationId = locationId;
        }

        @Override
        public void onClick(View v) {
            StoresScreen storesScreen = storeScreenRef.get();
            if (storesScreen != null) {
                storesScreen.locationSelected(chainName, locationId, true);
            }
        }
    }

    public void setChainNameToNearestLocationIdMap(HashMap<String, String> chainNameToNearestLocationIdMap) {
        // A null map is ignored and the current data stays in place.
        if (chainNameToNearestLocationIdMap != null) {
            this.chainNameToNearestLocationIdMap = chainNameToNearestLocationIdMap;
            // repopulate our chain names list from the map's keys.
            this.chainNames = new ArrayList<String>(chainNameToNearestLocationIdMap.keySet());
            // The sort fixes the display order; StoreFilter scans chainNames in order, so the
            // filtered results stay alphabetical as well.
            Collections.sort(this.chainNames);
            // force our view to re-filter itself and update according to the new data
            getFilter().filter("");
            // The filter runs asynchronously, so this redraw uses the old filtered list;
            // publishResults notifies again once the new one is in place.
            notifyDataSetChanged();
        }
    }
    
    /**
     * Replaces the chain list with a new empty one and points filteredChainNames at it, so the
     * visible list also becomes empty.
     */
    public void clearLocations() {
        // The map object may be the one passed to setChainNameToNearestLocationIdMap, which is
        // kept by reference, so this clear empties that same object.
        this.chainNameToNearestLocationIdMap.clear();
        this.chainNames = new ArrayList<String>();
        this.filteredChainNames = this.chainNames;
        // force our view to re-filter itself and update according to the new data
        getFilter().filter("");
        notifyDataSetChanged();
    }
    
    /**
     * A Filter class that does case-insensitive prefix filtering of the list of chain names.
     */
    private static class StoreFilter extends Filter {
        /**
         * Weak so the filter, which the adapter owns, does not by itself keep the adapter
         * reachable.
         */
        private WeakReference<StoresSearchAdapter> storeSearchAdapterRef;

        private StoreFilter(StoresSearchAdapter storeSearchAdapter) {
            this.storeSearchAdapterRef = new WeakReference<StoresSearchAdapter>(storeSearchAdapter);
        }
        
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            StoresSearchAdapter storeSearchAdapter = storeSearchAdapterRef.get();
            // The search string is lowercased once; each chain name is lowercased per comparison,
            // so "ab" matches "Abbey Foods" and "ABC Mart" but not "Crab Shack", since it is a
            // prefix test, not a substring test.
            String searchString = constraint.toString().toLowerCase();
            // For an empty constraint, or once the adapter is gone, values stay null;
            // publishResults handles the empty case by pointing at chainNames directly.
            if (storeSearchAdapter != null && !searchString.isEmpty()) {
                ArrayList<String> results = new ArrayList<String>();
                // Reads one reference to chainNames on the filter's worker thread; the UI thread
                // replaces the field rather than changing this list.
                ArrayList<String> chainNames = storeSearchAdapter.chainNames;
                for (int i=0; i<chainNames.size(); i++) {
                    String chainName = chainNames.get(i);
                    if (chainName.toLowerCase().startsWith(searchString)) {
                        results.add(chainName);
                    }
                }
                filterResults.values = results;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            StoresSearchAdapter storeSearchAdapter = storeSearchAdapterRef.get();
            if (storeSearchAdapter != null) {
                // An empty constraint shares chainNames itself rather than a copy, so both fields
                // name one list until the next non-empty search.
                if (constraint.toString().isEmpty()) {
                    storeSearchAdapter.filteredChainNames = storeSearchAdapter.chainNames;
                } else {
                    // Unchecked cast; performFiltering put an ArrayList<String> into values for
                    // every non-empty constraint where the adapter was still reachable.
                    storeSearchAdapter.filteredChainNames = (ArrayList<String>) results.values;
                }
                // Filter calls publishResults on the UI thread, so the field swap and the redraw
                // happen on the thread that getView runs on.
                storeSearchAdapter.notifyDataSetChanged();
            }
        }
    }
}
