/*
 * Binds one store-search result row. With a chain name, it shows the name, sets the deals
 * indicator and installs a click handler that passes the chain name and location id to the
 * observer. Without a name, it shows a no-stores-found message and removes the click. The handler
 * is built with the observer reference set at bind time, so a later setStoresSearchObserver call
 * does not reach rows already bound.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.view.View;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.store.StoresSearchController;
import app.feed.decoration.TileViewHolder;

import java.lang.ref.WeakReference;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class StoresSearchRowViewHolderConfigurator extends TileViewHolderConfigurator {
    private Context context;
    private WeakReference<StoresSearchController.IStoresSearchObserver> storesSearchObserverWeakReference;

    public StoresSearchRowViewHolderConfigurator(Context context) {
        this.context = context;
    }

    public void setStoresSearchObserver(WeakReference<StoresSearchController.IStoresSearchObserver> storesSearchObserverWeakReference) {
        this.storesSearchObserverWeakReference = storesSearchObserverWeakReference;
    }

    @Override
    public int getLayoutId() {
        return R.layout.store_search_row_chain;
    }

    @Override
    public void bindViewHolder(TileViewHolder recyclerViewHolder, TileInfoV2 tileInfoV2) {
        if (tileInfoV2.chainName != null) {
            recyclerViewHolder.findTextView(R.id.chain_name).setText(tileInfoV2.chainName);

            // Only a count of exactly 1 shows the indicator; 0, or 2 and more, hide it. Every
            // branch sets the visibility, so recycled rows never keep a stale state.
            if (tileInfoV2.numDeals == 1) {
                // show the deals-inside indicator
                recyclerViewHolder.findView(R.id.deals_inside).setVisibility(View.VISIBLE);
            } else {
                recyclerViewHolder.findView(R.id.deals_inside).setVisibility(View.GONE);
            }

            recyclerViewHolder.itemView.setOnClickListener(new StoresSearchController.StoreClick(
                    storesSearchObserverWeakReference, tileInfoV2.chainName, tileInfoV2.locationId
            ));
        } else {
            recyclerViewHolder.findTextView(R.id.chain_name).setText(
                    context.getString(R.string.store_picker_no_stores_found));
            // The listener is cleared so a tap on the placeholder row does nothing, even if the
            // recycled view held a store click before.
            recyclerViewHolder.itemView.setOnClickListener(null);
            recyclerViewHolder.findView(R.id.deals_inside).setVisibility(View.GONE);
        }
    }
}
