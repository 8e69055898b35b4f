/*
 * Binds a full-width promo tile that shows two barcodes, an affiliate one and a shopper one, each
 * with an image and its number, under a bold title and a subtitle. bindViewHolder fills in the
 * text, scales the tile from a 320 by 320 base size to the screen width, can raise the screen
 * brightness through the weakly held screen, and sends taps to the tile's skLink. bindImage loads
 * both barcode images with Glide, and onViewRecycled clears those same two views again.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.ImageView;

import com.melmetro.app.R;
import com.melmetro.app.controllers.ScreenBrightnessHelper;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.widget.SKTextView;

import app.dialog.FontCache;
import app.feed.decoration.TileViewHolder;

import java.lang.ref.WeakReference;

public class BarcodePromoConfigurator extends TileViewHolderConfigurator {
    public static final int BARCODE_IMAGE_WIDTH = 320;
    public static final int BARCODE_IMAGE_HEIGHT = 320;

    public Context context;
    public DeepLinkRouter urlDispatcher;
    /**
     * Held weakly, so this configurator does not keep the screen reachable; once the screen has
     * been collected, get() returns null and the brightness change is skipped.
     */
    public WeakReference<AppScreen> screenReference;

    public BarcodePromoConfigurator(Context context, DeepLinkRouter urlDispatcher,
            WeakReference<AppScreen> appScreenWeakReference) {
        this.context = context;
        this.urlDispatcher = urlDispatcher;
        this.screenReference = appScreenWeakReference;
    }

    @Override
    public void onViewRecycled(TileViewHolder viewHolder) {
        // Clears the same two image views that bindImage loads into.
        clearImage(viewHolder, R.id.melmetro_affiliate_barcode_image);
        clearImage(viewHolder, R.id.shopper_barcode_image);
    }

    @Override
    public int getLayoutId() {
        return R.layout.bby_barcode_promo;
    }

    @Override
    public void bindImage(TileViewHolder viewHolder, TileInfoV2 tileInfoV2) {
        ImageView affiliateBarcodeView = viewHolder.findImageView(R.id.melmetro_affiliate_barcode_image);
        // Glide's dontAnimate shows each barcode at once instead of fading it in.
        GlideApp.with(viewHolder.itemView)
            .load(tileInfoV2.melmetroAffiliateBarcodeImageUrl)
            .dontAnimate()
            .into(affiliateBarcodeView);

        ImageView shopperBarcodeView = viewHolder.findImageView(R.id.shopper_barcode_image);
        GlideApp.with(viewHolder.itemView)
            .load(tileInfoV2.shopperIdBarcodeImageUrl)
            .dontAnimate()
            .into(shopperBarcodeView);
    }

    @Override
    public void bindViewHolder(TileViewHolder viewHolder, TileInfoV2 tileInfo) {
        // The span is set before the null check, so the tile stays full width even when there is
        // no data.
        setFullSpan(viewHolder);

        if (tileInfo == null) {
            return;
        }
        // Brightness is raised only when the flag is on and the screen still exists.
        if (FeatureFlagHelper.isBrightnessControlEnabled()) {
            AppScreen appScreen = screenReference.get();
            if (appScreen != null) {
                ScreenBrightnessHelper.setMaxScreenBrightness(appScreen.getActivity().getWindow());
            }
        }

        // Passes the 320 by 320 base size so the tile keeps that ratio at screen width.
        FrameConfigurator.scaleToScreenWidth(viewHolder.itemView, BARCODE_IMAGE_WIDTH,
                BARCODE_IMAGE_HEIGHT);

        viewHolder.findTextView(R.id.subtitle).setText(tileInfo.subtitle);
        viewHolder.findTextView(R.id.melmetro_affiliate_barcode_number).setText(
                tileInfo.melmetroAffiliateBarcode);
        viewHolder.findTextView(R.id.shopper_barcode_number).setText(
                tileInfo.shopperIdBarcode);

        SKTextView title = (SKTextView) viewHolder.findTextView(R.id.title);
        title.setText(tileInfo.title);
        title.setTypeface(FontCache.getDefaultTypeface(context), Typeface.BOLD);

        // Drops any drawable a reused holder still shows before its images are loaded.
        viewHolder.findImageView(R.id.melmetro_affiliate_barcode_image)
                .setImageDrawable(null);
        viewHolder.findImageView(R.id.shopper_barcode_image).setImageDrawable(null);

        viewHolder.itemView.setOnClickListener(new CommonClickUtils.SKLinkButtonClick(urlDispatcher,
                tileInfo.skLink));
    }
}
