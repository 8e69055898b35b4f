/*
 * Binds a square promo tile that shows a title, a subtitle and two barcodes, each as a number text
 * and an image. onBindViewHolder fills the texts, sizes the tile, may raise the window brightness,
 * clears both barcode images and sets the click target. urlsForViewHolder returns the image URLs
 * keyed by the same two view ids, so the barcode pictures are set elsewhere from that map. When
 * the tile data is null, only fillRow runs.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.controllers.WindowBrightnessController;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.widget.SKTextView;
import app.dialog.FontCache;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class BBYBarcodePromoTileViewHolderConfigurator extends ViewHolderConfigurator {

    /**
     * Base width and height in dp, handed to setLayoutParamsWithEqualDimensionScaling on every
     * bind; both are 320, so the base shape is square.
     */
    private static final int BBY_PROMO_1X_DP_WIDTH = 320;
    private static final int BBY_PROMO_1X_DP_HEIGHT = 320;

    /**
     * Only read to fetch the default typeface for the bold title.
     */
    private Context context;
    private DeepLinkRouter urlDispatcher;
    /**
     * Held weakly, so get() returns null once the screen is collected; onBindViewHolder checks for
     * that before touching the activity window.
     */
    private WeakReference<AppScreen> screenRef;
    private ClientFlagsManager clientFlags;

    public BBYBarcodePromoTileViewHolderConfigurator(Context context,
                                                     DeepLinkRouter urlDispatcher,
                                                     WeakReference<AppScreen> appScreenWeakReference,
                                                     ClientFlagsManager cfm) {
        this.context = context;
        this.urlDispatcher = urlDispatcher;
        this.clientFlags = cfm;
        this.screenRef = appScreenWeakReference;
    }

    @Override
    public int getLayout() {
        return R.layout.bby_barcode_promo;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, TileInfoV2 tileInfo) {
        // Runs before the null check, so a null tileInfo still gets fillRow and nothing else.
        this.fillRow(holder);

        if (tileInfo != null) {
            // The brightness boost is skipped if the screen has already been collected while the
            // flag is on.
            AppScreen screen = screenRef.get();
            if (FeatureFlagHelper.isBrightnessBoostForBestBuyEnabled() && screen != null) {
                WindowBrightnessController.setScreenBrightnessToMaximum(screen.getBaseActivity().getWindow());
            }
            FrameConfigurator.setLayoutParamsWithEqualDimensionScaling(holder.itemView, BBY_PROMO_1X_DP_WIDTH, BBY_PROMO_1X_DP_HEIGHT);

            TextView subtitle = holder.getTextView(R.id.subtitle);
            subtitle.setText(tileInfo.subtitle);

            TextView melmetroAffiliateBarcodeNumberText = holder.getTextView(R.id.melmetro_affiliate_barcode_number);
            melmetroAffiliateBarcodeNumberText.setText(tileInfo.melmetroAffiliateBarcode);

            TextView shopperBarcodeNumberText = holder.getTextView(R.id.shopper_barcode_number);
            shopperBarcodeNumberText.setText(tileInfo.shopperIdBarcode);

            // The cast requires the title view in bby_barcode_promo to be an SKTextView.
            SKTextView title = (SKTextView)holder.getTextView(R.id.title);
            title.setText(tileInfo.title);
            title.setTypeface(FontCache.getDefaultTypeface(context), Typeface.BOLD);

            ImageView melmetroAffiliateBarcode = holder.getImageView(R.id.melmetro_affiliate_barcode_image);
            // Cleared on each bind so a recycled holder does not keep the previous tile's barcode;
            // the new image arrives through the URL map below.
            melmetroAffiliateBarcode.setImageDrawable(null);

            ImageView shopperBarcode = holder.getImageView(R.id.shopper_barcode_image);
            shopperBarcode.setImageDrawable(null);

            // A new listener replaces any earlier one on each bind and routes this tile's skLink
            // through the urlDispatcher.
            holder.itemView.setOnClickListener(new CommonClickUtils.SKLinkButtonClick(urlDispatcher, tileInfo.skLink));
        }
    }

    @Override
    public HashMap<ViewId, String> urlsForViewHolder(
            RecyclerViewHolder holder, TileInfoV2 tileInfo) {

        // Returns null for null data, otherwise exactly two entries; a value is null when the
        // matching tileInfo field is null, since HashMap accepts null values.
        HashMap<ViewId, String> urlMap = null;
        if (tileInfo != null) {
            urlMap = new HashMap<ViewId, String>();
            urlMap.put(new ViewId(R.id.melmetro_affiliate_barcode_image), tileInfo.melmetroAffiliateBarcodeImageUrl);
            urlMap.put(new ViewId(R.id.shopper_barcode_image), tileInfo.shopperIdBarcodeImageUrl);
        }
        return urlMap;
    }
}
