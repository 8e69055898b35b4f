/*
 * Binds one product tile in a bundle product selector. When bonusReceiptKicks is set, the tile
 * becomes a bonus tile: it gets a quantity-based title, a fixed bonus drawable and the bonus kick
 * amount. Otherwise it shows the tile title and the receipt-scan kick amount. bindImage separately
 * loads mainImageUrl with Glide, and onViewRecycled clears that image view.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.widget.ImageView;

import com.melmetro.app.R;
import com.melmetro.app.R.id;
import app.feed.decoration.TileViewHolder;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.NumberFormatter;

public class BundleProductOfferConfigurator extends TileViewHolderConfigurator {
    public Context context;

    public BundleProductOfferConfigurator(Context context) {
        this.context = context;
    }

    @Override
    public void onViewRecycled(TileViewHolder holder) {
        clearImage(holder, id.product_image);
    }

    @Override
    public int getLayoutId() {
        return R.layout.receipt_product_selector_bundle_product_offer_tile;
    }

    @Override
    public void bindImage(TileViewHolder holder, TileInfoV2 tile) {
        // A null tile or a null image URL leaves the image view unchanged. Whatever bindViewHolder
        // set there stays in place.
        if(tile == null){
            return;
        }

        if(tile.mainImageUrl == null){
            return;
        }
        ImageView imageView = holder.findImageView(id.product_image);
        GlideApp.with(holder.itemView)
                .load(tile.mainImageUrl)
                .dontAnimate()
                .into(imageView);
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tile) {
        // A non-null bonusReceiptKicks is the only thing that selects the bonus variant. The title
        // string is formatted with tile.quantity.
        if (tile.bonusReceiptKicks != null) {
            holder.findTextView(id.product_name).setText(context.getResources().getString(R.string.product_selector_screen_bundle_bonus_tile_title, tile.quantity));
            holder.findImageView(id.product_image).setImageResource(R.drawable.bonus_image);
            // The bonus amount both selects the plural form and is shown formatted.
            holder.findTextView(id.kick_amount).setText(context.getResources().getQuantityString(R.plurals.common_kick_amount_string, tile.bonusReceiptKicks, NumberFormatter.formatWholeNumber(tile.bonusReceiptKicks)));
        } else {
            holder.findTextView(id.product_name).setText(tile.title);
            // Removes any earlier image, such as the bonus drawable from a previous binding of
            // this holder, so the product picture comes only from bindImage.
            holder.findImageView(id.product_image).setImageBitmap(null);

            // receiptScanKicks both picks the plural form and is shown formatted as a whole
            // number.
            holder.findTextView(id.kick_amount).setText(context.getResources().getQuantityString(R.plurals.common_kick_amount_string, tile.receiptScanKicks, NumberFormatter.formatWholeNumber(tile.receiptScanKicks)));
        }
    }
}
