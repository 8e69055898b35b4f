/*
 * Binds a square promo tile with a title, subtitle, description and one shopper barcode image, and
 * registers impression and click logging on the tile's root view. onBindViewHolder sizes the tile,
 * may raise the window brightness, sets the texts, clears the barcode image, sets up logging and
 * attaches the link click. urlsForViewHolder returns the barcode image URL keyed by the same view
 * id. The three private helpers each build a fresh record or parameter object per call, so the two
 * logging registrations never share state, and a null tileInfo skips everything except fillRow.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.controllers.WindowBrightnessController;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.IUserEventView.OptionalSetupParams;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class BBYSingleBarcodePromoTileViewHolderConfigurator extends ViewHolderConfigurator {

    /**
     * Base dp size passed to setLayoutParamsWithEqualDimensionScaling; the same 320 by 320 as the
     * two-barcode tile.
     */
    private static final int BBY_PROMO_1X_DP_WIDTH = 320;
    private static final int BBY_PROMO_1X_DP_HEIGHT = 320;

    private DeepLinkRouter urlDispatcher;
    /**
     * Weak reference; a collected screen makes get() return null, and then the brightness step is
     * skipped.
     */
    private WeakReference<AppScreen> screenRef;
    private ClientFlagsManager flagsManager;

    public BBYSingleBarcodePromoTileViewHolderConfigurator(DeepLinkRouter urlDispatcher,
                                                           WeakReference<AppScreen> appScreenWeakReference,
                                                           ClientFlagsManager cfm) {
        this.screenRef = appScreenWeakReference;
        this.flagsManager = cfm;
        this.urlDispatcher = urlDispatcher;
    }

    /**
     * Registers the root cell twice: first with an action 3 record carrying the tile's tracking
     * URL and viewability details, then with an action 4 record whose params set
     * suppressImpressions and carry no tracking fields. The cast requires the root of
     * bby_single_barcode_promo to be a UserEventRelativeLayout.
     */
    private void setupLogging(RecyclerViewHolder holder, TileInfoV2 tileInfo) {
        UserEventRelativeLayout cellView = (UserEventRelativeLayout) holder.itemView;
        OptionalSetupParams optionalParams = getStandardOptionalParams(holder);
        //Set this view as trackable by setting possible trackingUrls
        optionalParams.trackingUrl = tileInfo.trackingUrl;
        optionalParams.viewabilityTrackingDetails = tileInfo.viewabilityTrackingDetails;
        //Log impressions
        cellView.setupEventLog(getStandardTileRecord(holder, tileInfo), eventLogger, optionalParams);

        //Log Clicks
        SKAPI.ClientLogRecord logRecord = getStandardTileRecord(holder, tileInfo);
        // Overrides the action 3 set by getStandardTileRecord; because this record is a new
        // object, the impression record registered above keeps action 3.
        logRecord.action = 4;
        OptionalSetupParams newParams = this.getStandardOptionalParams(holder);
        newParams.suppressImpressions = true;
        cellView.setupEventLog(logRecord, eventLogger, newParams);
    }

    /**
     * Each call returns a new record with element 19, action 3, the holder's current layout
     * position and the tile group type, so callers can change fields on their own copy.
     */
    private SKAPI.ClientLogRecord getStandardTileRecord(RecyclerViewHolder holder, TileInfoV2 tileInfo) {
        SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
        logRecord.action = 3;
        logRecord.element = 19;
        logRecord.verticalListDataPos = holder.getLayoutPosition();
        logRecord.tileGroupType = tileInfo.tileGroupType;
        return logRecord;
    }

    /**
     * Fills the coordinators through the base class, then points the params at the root view and
     * its current layout position.
     */
    private OptionalSetupParams getStandardOptionalParams(RecyclerViewHolder holder) {
        OptionalSetupParams optionalParams = new OptionalSetupParams();
        setOptionalSetupParamsCoordinators(optionalParams);
        optionalParams.cellView = holder.itemView;
        optionalParams.displayPos = holder.getLayoutPosition();
        return optionalParams;
    }

    @Override
    public int getLayout() {
        return R.layout.bby_single_barcode_promo;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, TileInfoV2 tileInfo) {
        this.fillRow(holder);

        if (tileInfo != null) {
            // The brightness is raised only while the screen is still referenced.
            AppScreen screen = screenRef.get();
            if (FeatureFlagHelper.isBrightnessBoostForBestBuyEnabled() && screen != null) {
                WindowBrightnessController.setScreenBrightnessToMaximum(screen.getBaseActivity().getWindow());
            }

            FrameConfigurator.setLayoutParamsWithEqualDimensionScaling(holder.itemView, BBY_PROMO_1X_DP_WIDTH, BBY_PROMO_1X_DP_HEIGHT);

            TextView subtitle = holder.getTextView(R.id.subtitle);
            subtitle.setText(tileInfo.subtitle);

            TextView title = holder.getTextView(R.id.title);
            title.setText(tileInfo.title);

            TextView description = holder.getTextView(R.id.description);
            description.setText(tileInfo.descriptionText);

            ImageView barcode = holder.getImageView(R.id.shopper_barcode_image);
            barcode.setImageDrawable(null);

            // Logging is set up before the click listener is attached, and both are redone on
            // every bind of a recycled holder.
            this.setupLogging(holder, tileInfo);
            holder.itemView.setOnClickListener(new CommonClickUtils.SKLinkButtonClick(urlDispatcher, tileInfo.skLink));
        }
    }

    @Override
    public HashMap<ViewId, String> urlsForViewHolder(
            RecyclerViewHolder holder, TileInfoV2 tileInfo) {

        // Null for null data, otherwise a single entry that may hold a null URL.
        HashMap<ViewId, String> urlMap = null;
        if (tileInfo != null) {
            urlMap = new HashMap<ViewId, String>();
            urlMap.put(new ViewId(R.id.shopper_barcode_image), tileInfo.shopperIdBarcodeImageUrl);
        }
        return urlMap;
    }
}
