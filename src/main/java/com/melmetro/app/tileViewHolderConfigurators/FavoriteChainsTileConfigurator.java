/*
 * Shows a full-width tile with a horizontal strip of chain logos, filled from the ids in the
 * tile's locationIds. bindViewHolder sets the title by whether the tile is marked special, and
 * hands the ids to setChains. setChains resolves them through ChainInfoManager and diffs them
 * against the strip's current list. Each bound logo carries its ChainInfo2 as the view tag, which
 * the shared click listener reads to open the store details screen and log a click. Impressions
 * are logged per logo and per tile.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.EventData;
import com.melmetro.app.R;
import com.melmetro.app.activities.DetailsActivity;
import com.melmetro.app.activities.ScreenLink;
import com.melmetro.app.database.chainInfo.ChainInfo2;
import com.melmetro.app.database.chainInfo.ChainInfoManager;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.store.ChainListDiffCallback;
import com.melmetro.app.store.StoreDetailsScreen;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.GlideApp;

import app.feed.decoration.TileViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows the user's favorite chains as a horizontal logo strip. Each strip's RecyclerView keeps its
 * own ChainAdapter.
 */
public class FavoriteChainsTileConfigurator extends TileViewHolderConfigurator {
    public Context context;

    /**
     * Non-static inner class: binding uses the outer configurator's context, chainClickListener
     * and event logging.
     */
    public class ChainAdapter extends RecyclerView.Adapter<ChainAdapter.ChainViewHolder>{
        public List<ChainInfo2> chains;

        public class ChainViewHolder extends RecyclerView.ViewHolder{
            public View rootView;
            public ImageView logoView;

            public ChainViewHolder(View view) {
                super(view);
                rootView = view;
                logoView = view.findViewById(R.id.chain_logo);
            }
        }

        ChainAdapter() {
            super();
            this.chains = new ArrayList<>();
        }

        @NonNull
        @Override
        public ChainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ChainViewHolder(LayoutInflater.from(parent.getContext()).inflate
                    (R.layout.favorite_chains_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ChainViewHolder holder, int position) {

            // Entries come straight from getChainInfo in setChains; a null one takes the else
            // branch, which clears the tag, listener and any Glide load so a recycled row neither
            // shows nor opens an earlier chain.
            ChainInfo2 chain = chains.get(position);

            if (chain != null) {
                holder.rootView.setTag(chain);
                holder.rootView.setOnClickListener(chainClickListener);

                // Logos are center-cropped, then cut to a circle.
                GlideApp.with(getContext(FavoriteChainsTileConfigurator.this)).load
                        (chain.getLogoImageUrl()).transforms(new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                        new com.bumptech.glide.load.resource.bitmap.CircleCrop()).into
                        (holder.logoView);

                logChainBind(holder, chain);
            } else {
                holder.rootView.setTag(null);
                holder.rootView.setOnClickListener(null);
                GlideApp.with(getContext(FavoriteChainsTileConfigurator.this)).clear(holder.logoView);
            }
        }

        @Override
        public int getItemCount() {
            return chains.size();
        }

        /**
         * Per-logo impression (event 1058, 3) bound to the row view, which must implement
         * ViewLoggable.
         */
        public final void logChainBind(@NonNull final ChainViewHolder viewHolder, final ChainInfo2 chainInfo) {
            EventData eventData = new EventData(1058, 3);
            eventData.setChainId(chainInfo.getChainIdentifier());
            ViewLoggable.LogElementParams params = new ViewLoggable.LogElementParams();
            applyEventCoordinators(params);
            params.headerView = viewHolder.rootView;
            params.actionId = viewHolder.getLayoutPosition();
            ((ViewLoggable) viewHolder.rootView).
                    bindElement(eventData, eventLogger, params);
        }

        /**
         * The diff is computed against the old list before the field is replaced, and dispatched
         * after, so the adapter already reports the new count when the updates arrive.
         */
        public void setChains(List<String> chainIds) {
            List<ChainInfo2> newChains = new ArrayList<>();
            for (String chainId: chainIds) {
                newChains.add(ChainInfoManager.INSTANCE.getChainInfo(chainId));
            }
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ChainListDiffCallback(chains, newChains));
            this.chains = newChains;
            result.dispatchUpdatesTo(this);
        }
    }

    public DeepLinkRouter urlDispatcher;

    public ChainAdapter chainAdapter;

    public FavoriteChainsTileConfigurator(Context context, DeepLinkRouter urlDispatcher) {
        this.context = context;
        this.urlDispatcher = urlDispatcher;
        this.chainAdapter = new ChainAdapter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.favorite_chains_tile;
    }

    @Override
    public void bindViewHolder(@NonNull final TileViewHolder viewHolder, final TileInfoV2 tileInfo) {

        // Span is set before the null check, so even a null tile takes the full width.
        setFullSpan(viewHolder);

        if (tileInfo == null)
            return;

        RecyclerView recyclerView = (RecyclerView) viewHolder.findView(R.id.recycler_view);
        // Each strip keeps its own adapter, so one tile does not replace another tile's chains.
        RecyclerView.Adapter<?> current = recyclerView.getAdapter();
        // Keeping an existing ChainAdapter lets setChains diff from the strip's current list.
        ChainAdapter adapter = current instanceof ChainAdapter ? (ChainAdapter) current : new ChainAdapter();
        recyclerView.setAdapter(adapter);

        TextView titleView = (TextView) viewHolder.findView(R.id.title);
        titleView.setText(tileInfo.isSpecial ? R.string
                .earn_screen_favorite_chains_online_tile_title : R.string
                .earn_screen_favorite_chains_nearby_tile_title);

        // A new horizontal, non-reversed layout manager is installed on every bind.
        LinearLayoutManager llm = new LinearLayoutManager(this.context, LinearLayoutManager
                .HORIZONTAL, false);
        recyclerView.setLayoutManager(llm);

        // locationIds is used as the list of chain ids.
        adapter.setChains(tileInfo.locationIds);

        logImpression(viewHolder, tileInfo);
    }

    public View.OnClickListener chainClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only rows bound to a non-null chain get this listener, so the tag is a ChainInfo2
            // whenever this runs.
            ChainInfo2 chainInfo = (ChainInfo2) view.getTag();
            HashMap<String, String> params = new HashMap<String, String>();
            // These become query parameters of a link to StoreDetailsScreen in DetailsActivity;
            // is_online_store is 1 or 0 from isConnected.
            params.put("origin_element", String.valueOf(98));
            params.put("location_name", chainInfo.getChainTitle());
            params.put("chain_id", chainInfo.getChainIdentifier());
            params.put("is_online_store", String.valueOf(chainInfo.isConnected()? 1 : 0));

            ScreenLink link = new ScreenLink(DetailsActivity.class, StoreDetailsScreen.class,
                    params);
            getUrlDispatcher(FavoriteChainsTileConfigurator.this).handleUrl(link.toUriString());

            // Clicks log event 1058 with 4, where logo impressions use 3.
            EventData eventData = new EventData(1058, 4);
            eventData.setChainId(chainInfo.getChainIdentifier());
            eventLogger.logEvent(eventData);
        }
    };

    /**
     * Tile impression (event 4015, 3) with the special flag sent as the online-store flag.
     */
    public final void logImpression(@NonNull TileViewHolder viewHolder, @NonNull TileInfoV2 tile) {
        EventData eventData = new EventData(4015, 3);
        eventData.setVerticalListDataPos(tile.dataPos);
        eventData.setIsOnlineStore(tile.isSpecial);
        ViewLoggable.LogElementParams params = new ViewLoggable.LogElementParams();
        applyEventCoordinators(params);
        params.headerView = viewHolder.itemView;
        params.actionId = viewHolder.getLayoutPosition();
        ((ViewLoggable)viewHolder.itemView).bindElement(eventData, eventLogger, params);
    }

    /**
     * Static accessors read by the inner adapter and the click listener.
     */
    public static DeepLinkRouter getUrlDispatcher(FavoriteChainsTileConfigurator p) {
        return p.urlDispatcher;
    }

    public static Context getContext(FavoriteChainsTileConfigurator p) {
        return p.context;
    }

}
