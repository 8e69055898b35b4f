/*
 * Binds a lookbook cover tile in one of two sizes, either with a title, subtitle, flag and
 * gradient over a cropped image, or as a bare image fitted inside the tile. bindViewHolder sizes
 * and pads the tile, shows or hides the overlay views, clears the image and shows the spinner.
 * bindImage then loads the cover with a transform that matches the scale type chosen there.
 * Logging binds one element to the cover and one to the root frame, and a click opens the lookbook
 * through the weakly held screen and router.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import analytics.EventData;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.ViewLoggable.LogElementParams;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.TileUtils;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.widget.UserEventFrameLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.feed.decoration.TileViewHolder;

public class SimpleLookbookTileConfigurator extends TileViewHolderConfigurator {

    /**
     * Dips used on the left, right and bottom, both for sizing and for the padding set on the root
     * view.
     */
    public static final int PADDING_DIPS = 15;
    public static final int WIDE_WIDTH_DIPS = 320;
    public static final int WIDE_HEIGHT_DIPS = 190;
    /**
     * Narrow, tall size used when the tile's image size is 1. Every other value uses the wide size
     * above.
     */
    public static final int NARROW_WIDTH_DIPS = 266;
    public static final int NARROW_HEIGHT_DIPS = 312;
    /**
     * Both are held weakly and passed as is to the click handler, so this configurator does not
     * keep the screen or router alive.
     */
    public WeakReference<AppScreen> screenRef;
    public WeakReference<DeepLinkRouter> urlDispatcherRef;

    public SimpleLookbookTileConfigurator(AppScreen screen, DeepLinkRouter urlDispatcher){
        this.screenRef = new WeakReference<>(screen);
        this.urlDispatcherRef = new WeakReference<>(urlDispatcher);
    }

    @Override
    public void onViewRecycled(TileViewHolder holder) {
        // Releases the cover image when the view is recycled.
        clearImage(holder, R.id.lookbook_cover);
    }

    @Override
    public int getLayoutId() {
        return R.layout.simple_lookbook_tile;
    }

    @Override
    public void bindImage(TileViewHolder holder, TileInfoV2 tileInfo) {
        if(tileInfo == null){
            return;
        }

        ImageView lookbookCover = holder.findImageView(R.id.lookbook_cover);

        // Listener built by the base class from the spinner id, so the spinner shown during
        // binding can be updated when the load finishes.
        RequestListener<Drawable> listener = createDrawableListener(holder, R.id.loading_spinner);

        // Center crop when the overlay is shown and fit center otherwise, the same choice as the
        // scale type set in bindViewHolder.
        GlideApp.with(holder.itemView)
                .load(tileInfo.mainImageUrl)
                .apply(tileInfo.displayBackgroundImage ? RequestOptions.centerCropTransform() : RequestOptions.fitCenterTransform())
                .listener(listener)
                .into(lookbookCover);
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, final TileInfoV2 tileInfo) {
        setFullSpan(holder);

        if (tileInfo == null) {
            return;
        }

        UserEventImageView lookbookCover = (UserEventImageView) holder.findView(R.id.lookbook_cover);

        // An image size of 1 selects 266 by 312 dips, and any other value, including 0, selects
        // 320 by 190, each with 15 dips of side and bottom padding and none on top.
        if (tileInfo.lookbookTileImageSize == 1) {
            FrameConfigurator.fitToScreenWidth(holder.itemView, NARROW_WIDTH_DIPS, NARROW_HEIGHT_DIPS, PADDING_DIPS, 0, PADDING_DIPS, PADDING_DIPS);
        } else {
            FrameConfigurator.fitToScreenWidth(holder.itemView, WIDE_WIDTH_DIPS, WIDE_HEIGHT_DIPS, PADDING_DIPS, 0, PADDING_DIPS, PADDING_DIPS);
        }

        // Sets the same 15 dips as pixels on the left, right and bottom and none on top, matching
        // the padding given to the sizing call above.
        holder.itemView.setPadding(FrameConfigurator.viewDipsToPixels(PADDING_DIPS, holder.itemView), 0, FrameConfigurator.viewDipsToPixels(PADDING_DIPS, holder.itemView), FrameConfigurator.viewDipsToPixels(PADDING_DIPS, holder.itemView));

        if (tileInfo.displayBackgroundImage) {
            holder.findTextView(R.id.lookbook_title).setText(tileInfo.title);
            holder.findTextView(R.id.lookbook_subtitle).setText(tileInfo.subtitle);

            holder.findTextView(R.id.lookbook_title).setVisibility(View.VISIBLE);
            // A subtitle that is null, empty or only spaces is hidden rather than shown as a blank
            // line.
            if (tileInfo.subtitle != null && tileInfo.subtitle.trim().length() != 0) {
                holder.findTextView(R.id.lookbook_subtitle).setVisibility(View.VISIBLE);
            } else {
                holder.findTextView(R.id.lookbook_subtitle).setVisibility(View.GONE);
            }

            if (!TypeUtils.isEmpty(tileInfo.flagText)) {
                holder.findView(R.id.purchase_flag).setVisibility(View.VISIBLE);
                holder.findTextView(R.id.purchase_flag_text).setText(tileInfo.flagText);
            } else {
                holder.findView(R.id.purchase_flag).setVisibility(View.GONE);
            }

            // Reads the height just set by the sizing call, so the gradient matches the tile's
            // current size.
            int tileHeight = holder.itemView.getLayoutParams().height;
            TileUtils.setGradientBackground(holder.findView(R.id.gradient), tileHeight);
            holder.findView(R.id.gradient).setVisibility(View.VISIBLE);

            lookbookCover.setScaleType(ImageView.ScaleType.CENTER_CROP);

        } else {
            holder.findTextView(R.id.lookbook_title).setVisibility(View.GONE);
            holder.findTextView(R.id.lookbook_subtitle).setVisibility(View.GONE);
            holder.findView(R.id.gradient).setVisibility(View.GONE);
            holder.findView(R.id.purchase_flag).setVisibility(View.GONE);

            lookbookCover.setScaleType(ImageView.ScaleType.FIT_CENTER);

        }

        // Clears any cover left from a reused view and shows the spinner until bindImage loads the
        // new one.
        lookbookCover.setImageDrawable(null);
        holder.findView(R.id.loading_spinner).setVisibility(View.VISIBLE);

        logLookbookEvents(holder, tileInfo, lookbookCover);

        holder.itemView.setOnClickListener(new CommonClickUtils.SimpleLookbookClick(screenRef, urlDispatcherRef, tileInfo));
    }

    /**
     * The tile's token must be non-null, because its entity id is read as the story id. The cover
     * gets a one-time element with the image constraint key and tracking URL. The root frame gets
     * a repeatable element with action 4 and no tracking URL.
     */
    public final void logLookbookEvents(TileViewHolder holder, TileInfoV2 tileInfo, UserEventImageView lookbookCover) {
        EventData eventData = new EventData();
        eventData.setElement(126);
        eventData.setStoryId(tileInfo.token.entityId);
        eventData.setVerticalListDataPos(tileInfo.dataPos);
        eventData.setTileGroupType(tileInfo.tileGroupType);
        LogElementParams logElementParams = new LogElementParams();
        applyEventCoordinators(logElementParams);
        // The constraint key list is created new for each bind, so keys never pile up across
        // binds.
        logElementParams.constraintKeys = new ArrayList<>();
        logElementParams.constraintKeys.add("ImageConstraintKey");
        logElementParams.headerView = holder.itemView;
        logElementParams.actionId = holder.getLayoutPosition();
        logElementParams.trackingKey = tileInfo.trackingUrl;
        lookbookCover.bindElement(eventData, eventLogger, logElementParams);

        eventData = new EventData(126, 4);
        eventData.setStoryId(tileInfo.token.entityId);
        eventData.setVerticalListDataPos(tileInfo.dataPos);
        eventData.setTileGroupType(tileInfo.tileGroupType);
        logElementParams = new LogElementParams();
        applyEventCoordinators(logElementParams);
        logElementParams.repeatable = true;
        logElementParams.headerView = holder.itemView;
        logElementParams.actionId = holder.getLayoutPosition();
        ((UserEventFrameLayout) holder.itemView).bindElement(eventData, eventLogger, logElementParams);
    }
}
