/*
 * Builds the home-feed row for an aggregate scans tile: the kick amount for scanning, the scan
 * count, a pluralized description naming the chain, and up to three scan thumbnails labeled with
 * their kick counts. getFeedRow fills the row from feedRow.firstTile and reuses a recycled view
 * through its ViewHolder tag. urlsForFeedRow reports the image URL for each filled slot, and
 * getFeedRow only reads bitmaps already in the ImageManager cache. A tap on a filled slot opens
 * that scan item's link, while empty slots and the row as a whole open the tile's link, or do
 * nothing if the tile has none. Each bind also sets up view logging on the row.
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
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.ScanItem;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class AggregateScansTileConfigurator extends TileConfigurator {

    private ImageManager imageManager;
    private WeakReference<URLDispatcher> dispatcherRef;

    /**
     * Parallel with SCANS_LABEL_IDS: index i pairs slot i's image with its kick label, and their
     * length of three caps how many scan items are shown.
     */
    private static final int[] SCANS_IMAGE_IDS = new int[] { R.id.scan_1, R.id.scan_2, R.id.scan_3 };
    private static final int[] SCANS_LABEL_IDS = new int[] { R.id.scan_label_1, R.id.scan_label_2, R.id.scan_label_3 };

    public AggregateScansTileConfigurator(Context context, UserEventLogger userEventLogger, UserEventListViewCoordinator userEventListViewCoordinator, 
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
            View rowView = inflater.inflate(R.layout.home_feed_aggregate_scans, parent, false);
            cell = rowView;

            viewHolder = new ViewHolder();
            viewHolder.populate(rowView);
            cell.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)cell.getTag();
        }

        // fill in the views with data.
        TileInfoV2 tileInfo = feedRow.firstTile;
        // Unlike the deals and likes rows, the header and the see-all count show two different
        // values: the kick amount here and the scan count below.
        viewHolder.getTextView(R.id.scan_kicks).setText(tileInfo.scanKickAmount.toString());
        viewHolder.getTextView(R.id.see_all_count).setText(tileInfo.numScans.toString());

        TextView descriptionTextView = viewHolder.getTextView(R.id.scan_kicks_description);
        // The plural form follows scanKickAmount, not numScans, and chainName fills the string's
        // format argument.
        String kicks_description = context.getResources().getQuantityString(R.plurals.aggregate_scan_tile_kicks_for_scanning_today,
                tileInfo.scanKickAmount.intValue(), tileInfo.chainName);
        descriptionTextView.setText(kicks_description);

        for (int i=0; i<SCANS_IMAGE_IDS.length; i++) {
            ImageView imageView = viewHolder.getImageView(SCANS_IMAGE_IDS[i]);
            TextView textView = viewHolder.getTextView(SCANS_LABEL_IDS[i]);
            if (i < tileInfo.scanItems.size()) {
                ScanItem scanItem = tileInfo.scanItems.get(i);
                // Only the cache is read here; loading the image is left to whatever consumes
                // urlsForFeedRow.
                Bitmap bitmap = imageManager.findBitmapInCache(scanItem.imageUrl);
                imageView.setImageBitmap(bitmap);
                if (scanItem.numKicks != null) {
                    // The kick count is turned into a string and passed to
                    // NumberFormatter.formatKicks with the context, which produces the label text.
                    textView.setText(NumberFormatter.formatKicks(String.valueOf(scanItem.numKicks), context));
                } else {
                    // Cleared so that a recycled row does not keep an earlier item's kick label.
                    textView.setText(null);
                }
                imageView.setOnClickListener(new SKLinkClick(dispatcherRef, scanItem.skLink));
            } else {
                imageView.setImageResource(R.drawable.aggregate_tile_empty_scan);
                textView.setText(null);
                // With two scan items, for example, slot 2 shows the empty drawable, has no label
                // and opens the tile's link.
                setClickListenerForTile(imageView, tileInfo);
            }
        }

        SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
        clientLogRecord.element = 71;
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
        // With five scan items only three entries are made; with none the map is empty and every
        // slot uses the empty drawable.
        int scansToPut = Math.min(SCANS_IMAGE_IDS.length, feedRow.firstTile.scanItems.size());
        for (int i=0; i<scansToPut; i++) {
            urlHashMap.put(new ViewId(SCANS_IMAGE_IDS[i]), feedRow.firstTile.scanItems.get(i).imageUrl);
        }

        return urlHashMap;
    }

    private void setClickListenerForTile(View cell, TileInfoV2 tileInfo) {
        // A null link clears the listener, so the view does not keep one left from earlier use.
        if (tileInfo.skLink != null) {
            cell.setOnClickListener(new SKLinkClick(dispatcherRef, tileInfo.skLink));
        } else {
            cell.setOnClickListener(null);
        }
    }
}
