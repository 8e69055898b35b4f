/*
 * Binds a branded lookbook tile to a recycled row, then places its downloaded picture when it
 * arrives. onBindViewHolder fills the save count, attaches an event log and a click handler to the
 * image view, rescales the row, and picks one of two looks from tile.displayBackgroundImage. The
 * image view's tag carries state from bind to responseReceived: bind stores
 * tile.lookbookTileImageSize there, or Integer.MIN_VALUE in the background look. responseReceived
 * reads the tag back to choose between the default handling, a crop or a plain set, so a holder
 * must be bound before its image arrives. urlsForViewHolder asks for the one main image, keyed by
 * that view.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.graphics.BitmapHelpers;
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

public class BrandedLookbookTileViewHolderConfigurator extends ViewHolderConfigurator {
    /**
     * Target size for cropBitmapHeightWise, used only when the image view's size tag equals 1.
     */
    public static final int IMAGE_HEIGHT = 180;
    public static final int IMAGE_WIDTH = 310;

    private DeepLinkRouter urlDispatcher;

    public BrandedLookbookTileViewHolderConfigurator(DeepLinkRouter urlDispatcher) {
        this.urlDispatcher = urlDispatcher;
    }

    @Override
    public int getLayout() {
        return R.layout.branded_lookbook_tile;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, TileInfoV2 tile) {
        fillRow(holder);

        // storyId is filled only when the tile has a token; without one the record still carries
        // the element, action and list position.
        SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
        logRecord.element = TileUtils.getTileElement(tile.type);
        logRecord.action = 4;
        if (tile.token != null) {
            logRecord.storyId = tile.token.entityId;
        }
        logRecord.verticalListDataPos = tile.dataPos;

        IUserEventView.OptionalSetupParams optionalSetupParams = new IUserEventView.OptionalSetupParams();
        setOptionalSetupParamsCoordinators(optionalSetupParams);
        // The extra constraint key, cell view and layout position tie this image's impression to
        // its row in the list.
        optionalSetupParams.extraImpressionConstraintKeys = new ArrayList<>();
        optionalSetupParams.extraImpressionConstraintKeys.add("ImageConstraintKey");
        optionalSetupParams.cellView = holder.itemView;
        optionalSetupParams.displayPos = holder.getLayoutPosition();
        optionalSetupParams.trackingUrl = tile.trackingUrl;
        optionalSetupParams.viewabilityTrackingDetails = tile.viewabilityTrackingDetails;

        // A null result hides the heart and the count together; any other string is shown with
        // both made visible, so a rebound holder sets both views either way.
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

        UserEventImageView branded_lookbook_image = holder.getUserEventImageView(R.id.branded_lookbook_image);
        branded_lookbook_image.setTag(tile.lookbookTileImageSize);
        // Clearing the old drawable keeps a recycled holder from showing the previous tile's
        // picture until responseReceived sets the new one.
        branded_lookbook_image.setImageDrawable(null);
        branded_lookbook_image.setupEventLog(logRecord, eventLogger, optionalSetupParams);
        branded_lookbook_image.setOnClickListener(new CommonClickUtils.BrandedLookbookClick(urlDispatcher, tile));

        View itemView = holder.itemView;
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // Scales the row from its current layout params; the gradient below reads the height after
        // this call, so the order matters.
        FrameConfigurator.setLayoutParamsWithEqualDimensionScaling(itemView, layoutParams.width, layoutParams.height);

        if (tile.displayBackgroundImage) {
            holder.getTextView(R.id.lookbook_title).setText(tile.title);
            holder.getTextView(R.id.lookbook_subtitle).setText(tile.subtitle);

            // The title is always shown here; a subtitle that is null or only whitespace, such as
            // "  ", trims to length 0 and is hidden.
            if (tile.subtitle == null || tile.subtitle.trim().length() == 0) {
                holder.getTextView(R.id.lookbook_title).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.lookbook_subtitle).setVisibility(View.GONE);
            } else {
                holder.getTextView(R.id.lookbook_title).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.lookbook_subtitle).setVisibility(View.VISIBLE);
            }

            TileUtils.setGradientBackground(holder.getView(R.id.gradient), itemView.getLayoutParams().height);
            holder.getView(R.id.gradient).setVisibility(View.VISIBLE);
            branded_lookbook_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Overwrites the size tag set above: Integer.MIN_VALUE is negative, so
            // responseReceived passes the bitmap to the default handling instead of cropping.
            branded_lookbook_image.setTag(Integer.MIN_VALUE);
        } else {
            // Without a background image the text and gradient are hidden, the picture fits inside
            // the view, and the tag keeps lookbookTileImageSize.
            holder.getTextView(R.id.lookbook_title).setVisibility(View.GONE);
            holder.getTextView(R.id.lookbook_subtitle).setVisibility(View.GONE);
            holder.getView(R.id.gradient).setVisibility(View.GONE);
            branded_lookbook_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    @Override
    public HashMap<ViewId, String> urlsForViewHolder(RecyclerViewHolder holder, TileInfoV2 tile) {
        // A null tile yields null rather than an empty map.
        if (tile == null) {
            return null;
        }

        HashMap<ViewId, String> requests = new HashMap<>();
        requests.put(new ViewId(R.id.branded_lookbook_image), tile.mainImageUrl);
        return requests;
    }

    @Override
    public void responseReceived(String imageUrl, RecyclerViewHolder holder, ViewId viewId, Bitmap image) {
        ImageView imageView = holder.getImageView(R.id.branded_lookbook_image);
        int imageSize = (Integer) imageView.getTag();

        if (imageSize < 0) {
            // a negative tag marks tiles shown with a background image; use the default handling
            super.responseReceived(imageUrl, holder, viewId, image);
        } else {
            // A tag of 1 crops to IMAGE_WIDTH by IMAGE_HEIGHT, 310 by 180; any other value of 0 or
            // more sets the bitmap unchanged.
            if (imageSize == 1) {
                image = BitmapHelpers.cropBitmapHeightWise(image, IMAGE_WIDTH, IMAGE_HEIGHT);
            }
            imageView.setImageBitmap(image);
        }
    }
}
