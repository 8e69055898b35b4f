/*
 * Configures a tile that shows an associated offer: its product image, a pluralized bonus-kick
 * count and HTML footer text, with a click that opens offer details. The image is loaded
 * separately by bindImage and cleared in onViewRecycled, so a recycled holder does not keep
 * showing the previous tile's picture.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.util.ScanClickUtils;

import java.lang.ref.WeakReference;

import app.feed.decoration.TileViewHolder;

public class AssociatedOffersConfigurator extends TileViewHolderConfigurator {

    /**
     * Held weakly so the configurator does not keep the screen alive. Each bind passes whatever
     * get() returns at that moment to the click listener, and that is null once the screen has
     * been collected.
     */
    public WeakReference<AppScreen> screenRef;
    public Context context;
    public AssociatedOffersConfigurator(Context context, AppScreen screen) {
        this.context = context;
        this.screenRef = new WeakReference<>(screen);
    }

    @Override
    public void onViewRecycled(TileViewHolder vh) {
        clearImage(vh, R.id.product_image);
    }

    @Override
    public int getLayoutId() {
        return R.layout.offer_bundle_associated_offers_tile;
    }

    @Override
    public void bindImage(TileViewHolder holder, TileInfoV2 tileInfo) {
        // With no tile info, the image view is left as it is.
        if (tileInfo == null) {
            return;
        }
        ImageView productImgView = holder.findImageView(R.id.product_image);
        GlideApp.withView(holder.itemView).load(tileInfo.mainImageUrl).into(productImgView);
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tileInfo) {
        TextView kickAmount = holder.findTextView(R.id.kicks_number);
        int bonusReceiptKicks = tileInfo.bonusReceiptKicks;
        // The raw count chooses the plural form and the formatted number fills the text, so a
        // count of 1 selects the singular entry.
        String text = context.getResources().getQuantityString(
                R.plurals.offer_details_screen_bonus_kick_amount_string,
                bonusReceiptKicks,
                NumberFormatter.formatWholeNumber(tileInfo.bonusReceiptKicks));
        kickAmount.setText(text);

        TextView offerTitleText = holder.findTextView(R.id.detail_text);
        // Flag 0 is the legacy HTML mode, so markup in footerText is shown as styled text rather
        // than as literal tags.
        offerTitleText.setText(androidx.core.text.HtmlCompat.fromHtml(tileInfo.footerText, 0));

        holder.itemView.setOnClickListener(new ScanClickUtils.OfferDetailsScreenOnClickListener(tileInfo, screenRef.get()));
    }
}
