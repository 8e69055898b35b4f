/*
 * Builds the home-feed row for an aggregate likes tile: a like count, a pluralized description
 * naming the chain, and up to three liked-offer thumbnails. getFeedRow fills the row from
 * feedRow.firstTile and reuses a recycled view through its ViewHolder tag, while urlsForFeedRow
 * reports the image URL for each filled slot; getFeedRow only reads bitmaps that are already
 * cached. As a feed adapter observer, invalidatesOnEvent reacts to a successful save or unsave of
 * an offer by changing the like count and like items in the first aggregate likes row. Those are
 * the same fields getFeedRow reads, so the change shows the next time the row is bound. Returning
 * true tells the caller the feed data changed.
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
import com.melmetro.app.offers.OfferProxy;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.LikeItem;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class AggregateLikesTileConfigurator extends TileConfigurator
        implements FeedAdapter.FeedAdapterNotificationObserver {

    private ImageManager imageManager;
    private WeakReference<URLDispatcher> dispatcherRef;

    /**
     * Three image slots; unlike the deals and scans rows, these have no text labels.
     */
    private static final int[] LIKES_IDS = new int[] { R.id.offer_1, R.id.offer_2, R.id.offer_3 };

    public AggregateLikesTileConfigurator(Context context, UserEventLogger userEventLogger, UserEventListViewCoordinator userEventListViewCoordinator, 
            ImageManager imageManager, URLDispatcher dispatcher) {
        super(context, userEventLogger, userEventListViewCoordinator );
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
            View rowView = inflater.inflate(R.layout.home_feed_aggregate_likes, parent, false);
            // The new row becomes the cell that is tagged, set up for logging and returned.
            cell = rowView; 

            viewHolder = new ViewHolder();
            viewHolder.populate(rowView);
            cell.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)cell.getTag();
        }

        // fill in the views with data.
        TileInfoV2 tileInfo = feedRow.firstTile;
        viewHolder.getTextView(R.id.num_likes).setText(tileInfo.numLikes.toString());
        // The same like count fills both the header count and the see-all count.
        viewHolder.getTextView(R.id.see_all_count).setText(tileInfo.numLikes.toString());

        TextView descriptionTextView = viewHolder.getTextView(R.id.likes_description);
        // The plural form is chosen from numLikes, and chainName fills the string's format
        // argument.
        String likes_description = context.getResources().getQuantityString(R.plurals.aggregate_likes_tile_liked_product_saved,
                tileInfo.numLikes.intValue(), tileInfo.chainName);
        descriptionTextView.setText(likes_description);

        // set images and the click listeners if applicable
        for (int i=0; i<LIKES_IDS.length; i++) {
            ImageView imageView = viewHolder.getImageView(LIKES_IDS[i]);
            if (i < tileInfo.likeItems.size()) {
                LikeItem likeItem = tileInfo.likeItems.get(i);
                Bitmap bitmap = imageManager.findBitmapInCache(likeItem.imageUrl);
                // Only the cache is read here; loading the image is left to whatever consumes
                // urlsForFeedRow.
                imageView.setImageBitmap(bitmap);
                // A filled slot opens the liked item's own link rather than the tile's.
                imageView.setOnClickListener(new SKLinkClick(dispatcherRef, likeItem.skLink));
            } else {
                imageView.setImageResource(R.drawable.aggregate_tile_empty_like);
                // With one like, for example, slots 1 and 2 show the empty drawable and open the
                // tile's link, or nothing if the tile has none.
                setClickListenerForTile(imageView, tileInfo);
            }
        }

        SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
        clientLogRecord.element = 77;
        clientLogRecord.locationId = tileInfo.locationId;
        clientLogRecord.verticalListDataPos = feedRowPos;
        
        IUserEventView.OptionalSetupParams optionalParams = new IUserEventView.OptionalSetupParams();
        optionalParams.userEventCoordinator = listViewCoordinator;
        optionalParams.verticalListViewCell = cell;
        optionalParams.verticalListDisplayPos = displayPos;
        
        // Set on every bind, so a recycled row never keeps an earlier tile's link.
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
        // Bounded by both the slot count and the list size, so four likes give three entries and
        // zero likes give an empty map.
        int likesToPut = Math.min(LIKES_IDS.length, feedRow.firstTile.likeItems.size());
        for (int i=0; i<likesToPut; i++) {
            urlHashMap.put(new ViewId(LIKES_IDS[i]), feedRow.firstTile.likeItems.get(i).imageUrl);
        }

        return urlHashMap;
    }

    private void setClickListenerForTile(View cell, TileInfoV2 tileInfo) {
        // A null link clears the listener, so the view does not keep one left from earlier use.
        if (tileInfo.skLink != null) {
            cell.setOnClickListener(new SKLinkClick(this.dispatcherRef, tileInfo.skLink));
        } else {
            cell.setOnClickListener(null);
        }
    }

    @Override
    public boolean invalidatesOnEvent(String eventType, HashMap<String, Object> args, ArrayList<FeedAdapter.FeedRow> feedRows) {
        // these are the events that we are interested in.
        if (eventType.equals("offerUpdatedEventTypeFaveSuccess")) {
            // Values are read from args by fixed keys and cast to the types the sender is expected
            // to store under them.
            OfferProxy offerProxy = (OfferProxy)args.get("offerProxyKey");
            String cacheKey = (String)args.get("cacheKey");
            // isSaved reflects the state after the event: true means the offer was just saved and
            // the count goes up, false means it was unsaved and the count goes down.
            boolean isFave = offerProxy.isSaved();
            // The return inside the loop means only the first AGGREGATE_LIKES row is changed, even
            // if more are present.
            for (FeedAdapter.FeedRow feedRow : feedRows) {
                if (feedRow.feedRowType == FeedAdapter.FeedRowType.AGGREGATE_LIKES) {
                    // this is an aggregate likes row. Increment or decrement the likes
                    // count and remove the likeItem, if any.
                    int numLikes = feedRow.firstTile.numLikes.intValue();
                    // A row showing 4 likes becomes 5 after a save; a row at 0 would become -1
                    // after an unsave and is clamped back to 0 below.
                    numLikes = numLikes + (isFave ? 1 : -1);
                    // it isn't possible that the user unsaved an item if the count is 0,
                    // but if it is 0 now for some reason, don't take it below 0.
                    if (numLikes < 0) {
                        numLikes = 0;
                    }
                    feedRow.firstTile.numLikes = numLikes;

                    // remove the offer from the list, if it is there.
                    LikeItem itemToRemove = null;
                    // The loop only finds the item and stops at the first match, so at most one
                    // item with that key is removed, and the list is never changed while it is
                    // being iterated.
                    for (LikeItem likeItem : feedRow.firstTile.likeItems) {
                        if (likeItem.offerCacheKey.equals(cacheKey)) {
                            itemToRemove = likeItem;
                            break;
                        }
                    }
                    if (itemToRemove != null) {
                        // Removal happens for a save as well as an unsave, whenever the key is
                        // found.
                        feedRow.firstTile.likeItems.remove(itemToRemove);
                    }

                    // we have found our like row. No need to do this again.
                    return true;
                }
            }
        }
        // Reached for any other event type, or when no aggregate likes row is in the feed.
        return false;
    }

    
}
