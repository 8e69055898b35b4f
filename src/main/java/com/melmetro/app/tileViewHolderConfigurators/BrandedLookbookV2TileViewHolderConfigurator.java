/*
 * Binds the second branded lookbook tile, which always shows title text over a gradient on top of
 * its image. onBindViewHolder sets the save count, title and subtitle, attaches an event log and a
 * click handler to the image view, rescales the row, and then sizes the gradient from the new
 * height. urlsForViewHolder asks for the main image keyed by the image view, and the arrival of
 * that image is left to the base class.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.util.TileUtils;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class BrandedLookbookV2TileViewHolderConfigurator extends ViewHolderConfigurator {

    /**
     * Handed to each BrandedLookbookClick built during binding, so tile clicks go through it.
     */
    private DeepLinkRouter urlDispatcher;

    public BrandedLookbookV2TileViewHolderConfigurator(DeepLinkRouter urlDispatcher) {
        this.urlDispatcher = urlDispatcher;
    }

    @Override
    public int getLayout() {
        return R.layout.branded_lookbook_v2_tile;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, TileInfoV2 tile) {
        fillRow(holder);

        SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
        logRecord.element = TileUtils.getTileElement(tile.type);
        logRecord.action = 4;
        // Binding reads tile.token.entityId directly, so the tile must carry a token.
        logRecord.storyId = tile.token.entityId;
        logRecord.verticalListDataPos = tile.dataPos;

        IUserEventView.OptionalSetupParams optionalSetupParams = new IUserEventView.OptionalSetupParams();
        setOptionalSetupParamsCoordinators(optionalSetupParams);
        // The constraint key, cell view and layout position tie the image's impression to this
        // row.
        optionalSetupParams.extraImpressionConstraintKeys = new ArrayList<>();
        optionalSetupParams.extraImpressionConstraintKeys.add("ImageConstraintKey");
        optionalSetupParams.cellView = holder.itemView;
        optionalSetupParams.displayPos = holder.getLayoutPosition();
        optionalSetupParams.trackingUrl = tile.trackingUrl;
        optionalSetupParams.viewabilityTrackingDetails = tile.viewabilityTrackingDetails;

        // A null result hides both the heart and the count; otherwise both are shown with the
        // formatted text.
        final String saveCountString = NumberFormatter.formatIfAtLeast(tile.globalSaveCount, 1);
        if (saveCountString != null) {
            TextView saveCount = holder.getTextView(R.id.fave_count);
            saveCount.setText(saveCountString);
            saveCount.setVisibility(View.VISIBLE);
            holder.getView(R.id.fave_heart).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.fave_heart).setVisibility(View.GONE);
            holder.getView(R.id.fave_count).setVisibility(View.GONE);
        }

        holder.getTextView(R.id.lookbook_title).setText(tile.title);
        holder.getTextView(R.id.lookbook_subtitle).setText(tile.subtitle);

        // Only the subtitle's visibility changes: null or whitespace-only text, such as " ", hides
        // it, while the title's visibility stays as the layout or an earlier bind left it.
        if (tile.subtitle == null || tile.subtitle.trim().length() == 0) {
            holder.getTextView(R.id.lookbook_subtitle).setVisibility(View.GONE);
        } else {
            holder.getTextView(R.id.lookbook_subtitle).setVisibility(View.VISIBLE);
        }

        UserEventImageView branded_lookbook_image = holder.getUserEventImageView(R.id.branded_lookbook_image);
        branded_lookbook_image.setTag(tile.lookbookTileImageSize);
        // Clears the recycled picture so the previous tile's image is not shown before the new
        // main image arrives.
        branded_lookbook_image.setImageDrawable(null);
        branded_lookbook_image.setupEventLog(logRecord, eventLogger, optionalSetupParams);
        branded_lookbook_image.setOnClickListener(new CommonClickUtils.BrandedLookbookClick(urlDispatcher, tile));

        View itemView = holder.itemView;
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // Rescaling comes first because setGradientBackground reads the height from the layout
        // params after it.
        FrameConfigurator.setLayoutParamsWithEqualDimensionScaling(itemView, layoutParams.width, layoutParams.height);

        TileUtils.setGradientBackground(holder.getView(R.id.gradient), itemView.getLayoutParams().height);
    }

    @Override
    public HashMap<ViewId, String> urlsForViewHolder(RecyclerViewHolder holder, TileInfoV2 tile) {
        // A null tile returns null, not an empty map.
        if (tile == null) {
            return null;
        }

        HashMap<ViewId, String> requests = new HashMap<>();
        requests.put(new ViewId(R.id.branded_lookbook_image), tile.mainImageUrl);
        return requests;
    }
}
