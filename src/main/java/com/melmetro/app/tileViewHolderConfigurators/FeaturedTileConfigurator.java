/*
 * Binds a full-width promo tile that shows a barcode image with a title, subtitle and description,
 * and opens the tile's link on click. bindViewHolder fills the text, clears the image and
 * registers two analytics elements on the root view, which must be a UserEventRelativeLayout.
 * bindImage loads the barcode URL into the same image view, and onViewRecycled clears it. When a
 * feature flag is on, binding also raises the screen brightness of the hosting activity, reached
 * through a weak reference.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.widget.ImageView;
import android.widget.TextView;

import analytics.EventData;
import com.melmetro.app.R;
import com.melmetro.app.application.AppConfig;
import com.melmetro.app.controllers.ScreenBrightnessHelper;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.lang.ref.WeakReference;

import app.feed.decoration.TileViewHolder;

public class FeaturedTileConfigurator extends TileViewHolderConfigurator {

    public AppConfig appConfig;
    public WeakReference<AppScreen> screenRef;
    /**
     * Base size in dips given to the screen-width scaling of the tile.
     */
    public static final int WIDTH_DIPS = 320;
    public static final int HEIGHT_DIPS = 320;
    public DeepLinkRouter urlDispatcher;

    public FeaturedTileConfigurator(DeepLinkRouter urlDispatcher,
                                    WeakReference<AppScreen> appScreenWeakReference) {
        this.screenRef = appScreenWeakReference;
        this.urlDispatcher = urlDispatcher;
    }

    /**
     * Clears the barcode image when the view is recycled, so the next tile bound to it starts
     * empty.
     */
    @Override
    public void onViewRecycled(TileViewHolder holder) {
        clearImage(holder, R.id.shopper_barcode_image);
    }

    @Override
    public int getLayoutId() {
        return R.layout.bby_single_barcode_promo;
    }

    /**
     * Loads the barcode URL with a center crop into the same view that bindViewHolder clears.
     */
    @Override
    public void bindImage(TileViewHolder holder, TileInfoV2 tileInfo) {
        ImageView photoImageView = holder.findImageView(R.id.shopper_barcode_image);

        GlideApp.with(holder.itemView)
                .load(tileInfo.shopperIdBarcodeImageUrl)
                .centerCrop()
                .into(photoImageView);
    }

    @Override
    public void bindViewHolder(final TileViewHolder holder, final TileInfoV2 tileInfo) {
        // Full span is set before the null check, so even a tile without data spans every column.
        setFullSpan(holder);

        if (tileInfo == null) {
            return;
        }

        // The screen may already be gone because it is only weakly held, and in that case
        // brightness is left as it is.
        if(FeatureFlagHelper.isBrightnessControlEnabled()){
            AppScreen appScreen = screenRef.get();
            if(appScreen != null){
                ScreenBrightnessHelper.setMaxScreenBrightness(appScreen.requireActivity().getWindow());
            }
        }

        FrameConfigurator.scaleToScreenWidth(holder.itemView, WIDTH_DIPS, HEIGHT_DIPS);
        TextView tv = holder.findTextView(R.id.subtitle);
        tv.setText(tileInfo.subtitle);

        tv = holder.findTextView(R.id.title);
        tv.setText(tileInfo.title);

        tv = holder.findTextView(R.id.description);
        tv.setText(tileInfo.descriptionText);

        ImageView photoImageView = holder.findImageView(R.id.shopper_barcode_image);
        // Clears any drawable left in a reused view until bindImage loads this tile's barcode.
        photoImageView.setImageDrawable(null);

        logImpressions(holder, tileInfo);
        holder.itemView.setOnClickListener(new CommonClickUtils.SKLinkButtonClick(urlDispatcher, tileInfo.skLink));

    }

    /**
     * Builds fresh logging params each time it is called, so the impression and click bindings
     * never share one object.
     */
    public final ViewLoggable.LogElementParams buildLogParams(TileViewHolder holder) {
        ViewLoggable.LogElementParams logParams = new ViewLoggable.LogElementParams();
        applyEventCoordinators(logParams);
        logParams.headerView = holder.itemView;
        logParams.actionId = holder.getLayoutPosition();
        return logParams;
    }

    /**
     * The data position is taken from the holder's layout position, not from the tile's dataPos.
     */
    public final EventData buildEventData(TileViewHolder holder, TileInfoV2 tileInfo) {
        EventData eventData = new EventData(19, 3);
        eventData.setVerticalListDataPos(holder.getLayoutPosition());
        eventData.setTileGroupType(tileInfo.tileGroupType);
        return eventData;
    }

    /**
     * Binds two elements to the same root view. The first carries the tile's tracking URL and
     * viewability details. The second is built from the same base data, adds action 4, has no
     * tracking fields and is marked repeatable.
     */
    public final void logImpressions(TileViewHolder holder, TileInfoV2 tileInfo) {
        // impression
        UserEventRelativeLayout contentView = (UserEventRelativeLayout) holder.itemView;
        ViewLoggable.LogElementParams impressionParam = buildLogParams(holder);
        impressionParam.trackingKey = tileInfo.trackingUrl;
        impressionParam.trackingDetails = tileInfo.viewabilityTrackingDetails;
        contentView.bindElement(buildEventData(holder, tileInfo), eventLogger, impressionParam);

        // click
        EventData eventData = buildEventData(holder, tileInfo);
        eventData.setAction(4);
        ViewLoggable.LogElementParams params = buildLogParams(holder);
        params.repeatable = true;
        contentView.bindElement(eventData, eventLogger, params);
    }
}
