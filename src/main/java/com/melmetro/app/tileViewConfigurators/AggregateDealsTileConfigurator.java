/*
 * Builds the home-feed row for an aggregate deals tile: a deal count, a pluralized description
 * naming the chain, and up to three deal thumbnails with price labels. getFeedRow fills the row
 * from feedRow.firstTile and reuses a recycled view through its ViewHolder tag. urlsForFeedRow
 * reports which image view should show which image URL; getFeedRow itself only reads bitmaps
 * already in the ImageManager cache. A tap on a filled slot opens that deal's link, while empty
 * slots and the row as a whole open the tile's link, or do nothing if the tile has none. Each bind
 * also sets up view logging on the row.
 */
package com.melmetro.app.tileViewConfigurators;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.feed.FeedAdapter;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventListViewCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.DealItem;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class AggregateDealsTileConfigurator extends TileConfigurator {

    private ImageManager imageManager;
    private WeakReference<URLDispatcher> dispatcherRef;

    /**
     * Parallel with DEALS_LABEL_IDS: index i pairs slot i's image with its price label, and their
     * length of three caps how many deals are shown.
     */
    private static final int[] DEALS_IMAGE_IDS = new int[] { R.id.deal_1, R.id.deal_2, R.id.deal_3 };
    private static final int[] DEALS_LABEL_IDS = new int[] { R.id.deal_price_1, R.id.deal_price_2, R.id.deal_price_3 };

    public AggregateDealsTileConfigurator(Context context, UserEventLogger userEventLogger, UserEventListViewCoordinator userEventListViewCoordinator,
            ImageManager imageManager, URLDispatcher dispatcher) {
        super(context, userEventLogger, userEventListViewCoordinator);
        this.imageManager = imageManager;
        this.dispatcherRef = new WeakReference<URLDispatcher>(dispatcher);
    }

    @Override
    public View getFeedRow(FeedAdapter.FeedRow feedRow, int displayPos, int feedRowPos,
            int feedTilePos, View cell, ViewGroup parent) {

        // use the cached row view if available
        ViewHolder viewHolder;
        if (cell == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            View rowView = inflater.inflate(R.layout.home_feed_aggregate_deals, parent, false);
            cell = rowView;
            viewHolder = new ViewHolder();
            viewHolder.populate(rowView);
            // The ViewHolder is stored as the tag so later binds of a recycled row can skip the
            // view lookups.
            cell.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)cell.getTag();
        }

        // fill in the views with data.
        TileInfoV2 tileInfo = feedRow.firstTile;
        viewHolder.getTextView(R.id.num_deals).setText(tileInfo.numDeals.toString());
        // The same deal count fills both the header count and the see-all count.
        viewHolder.getTextView(R.id.see_all_count).setText(tileInfo.numDeals.toString());

        TextView descriptionTextView = viewHolder.getTextView(R.id.deals_description);
        // getQuantityString picks the plural form from numDeals, and chainName fills the string's
        // format argument.
        String deals_description = context.getResources().getQuantityString(R.plurals.aggregate_deals_tile_on_sale_now,
                tileInfo.numDeals.intValue(), tileInfo.chainName);
        descriptionTextView.setText(deals_description);

        // set images and the click listeners if applicable
        for (int i=0; i<DEALS_IMAGE_IDS.length; i++) {
            ImageView imageView = viewHolder.getImageView(DEALS_IMAGE_IDS[i]);
            TextView textView = viewHolder.getTextView(DEALS_LABEL_IDS[i]);
            if (i < tileInfo.dealItems.size()) {
                DealItem dealItem = tileInfo.dealItems.get(i);
                // Only the cache is read here, never the network; the URLs that need loading are
                // the ones urlsForFeedRow reports for these same slots.
                Bitmap bitmap = imageManager.findBitmapInCache(dealItem.imageUrl);
                imageView.setImageBitmap(bitmap);
                if (dealItem.price != null) {
                    textView.setText(dealItem.price.toString());
                } else {
                    // Clearing the label matters because a recycled row may still show an earlier
                    // deal's price.
                    textView.setText(null);
                }
                // With two deals, for example, slots 0 and 1 get their own deal links and slot 2
                // gets the empty drawable and the tile's link.
                imageView.setOnClickListener(new SKLinkClick(dispatcherRef, dealItem.skLink));
            } else {
                imageView.setImageResource(R.drawable.aggregate_tile_empty_deal);
                textView.setText(null);
                setClickListenerForTile(imageView, tileInfo);
            }
        }

        // log the view
        SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
        clientLogRecord.element = 74;
        clientLogRecord.locationId = tileInfo.locationId;
        // feedRowPos is the row's position in the feed data; the on-screen position goes
        // separately as displayPos.
        clientLogRecord.verticalListDataPos = feedRowPos;

        IUserEventView.OptionalSetupParams optionalParams = new IUserEventView.OptionalSetupParams();
        optionalParams.userEventCoordinator = listViewCoordinator;
        optionalParams.verticalListViewCell = cell;
        optionalParams.verticalListDisplayPos = displayPos;

        // Set on every bind, so a recycled row never keeps the previous tile's link.
        setClickListenerForTile(cell, tileInfo);
        // The cast requires the layout's root to be a UserEventRelativeLayout; any other root
        // throws ClassCastException.
        UserEventRelativeLayout evLayout = (UserEventRelativeLayout) cell;
        evLayout.setupEventLog(clientLogRecord, userEventLogger, optionalParams);
        
        return cell;
    }

    @Override
    public HashMap<ViewId, String> urlsForFeedRow(FeedAdapter.FeedRow feedRow) {
        HashMap<ViewId, String> urlHashMap = new HashMap<ViewId, String>();
        // With five deals only three entries are made; with one deal only deal_1 gets a URL, and
        // the empty slots show a drawable that needs no loading.
        int dealsToPut = Math.min(DEALS_IMAGE_IDS.length, feedRow.firstTile.dealItems.size());
        for (int i=0; i<dealsToPut; i++) {
            urlHashMap.put(new ViewId(DEALS_IMAGE_IDS[i]), feedRow.firstTile.dealItems.get(i).imageUrl);
        }

        return urlHashMap;
    }

    private void setClickListenerForTile(View cell, TileInfoV2 tileInfo) {
        // A null link clears the listener, so the view does not keep a listener left from earlier
        // use.
        if (tileInfo.skLink != null) {
            cell.setOnClickListener(new SKLinkClick(dispatcherRef, tileInfo.skLink));
        } else {
            cell.setOnClickListener(null);
        }
    }

}
