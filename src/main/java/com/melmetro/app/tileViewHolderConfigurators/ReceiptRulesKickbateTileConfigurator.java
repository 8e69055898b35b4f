/*
 * Binds a receipt scan tile: bindImage loads the product image with Glide without a fade, and
 * onViewRecycled clears that same view. bindViewHolder fills in the kick count, title and
 * subtitle, and zeroes the scan cell's side margins. The productImage field keeps the image view
 * from the most recent bind.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.NumberFormatter;

import app.feed.decoration.TileViewHolder;

public class ReceiptRulesKickbateTileConfigurator extends TileViewHolderConfigurator {
    public ImageView productImage;

    @Override
    public void onViewRecycled(TileViewHolder holder) {
        GlideApp.withView(holder.itemView).clear(holder.findImageView(R.id.product_image));
    }

    @Override
    public int getLayoutId() {
        return R.layout.receipt_rules_kickbate_tile;
    }

    @Override
    public void bindImage(TileViewHolder holder, TileInfoV2 tile) {
        GlideApp.withView(holder.itemView).load(tile.mainImageUrl)
                .dontAnimate()
                .into(holder.findImageView(R.id.product_image));
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tile) {
        final boolean isReceiptScanCompleted = tile.receiptScanCompleted;
        holder.findView(R.id.scan_cell_container);
        TextView numKicks = holder.findTextView(R.id.receipt_num_kicks);
        TextView textSubtitle = holder.findTextView(R.id.product_subtitle);
        TextView textTitle = holder.findTextView(R.id.product_title);
        productImage = holder.findImageView(R.id.product_image);

        // The kick count goes through NumberFormatter.formatWholeNumber before display.
        numKicks.setText(NumberFormatter.formatWholeNumber(tile.receiptScanKicks));
        textTitle.setText(tile.title);
        // The subtitle colour is set on every bind, so a recycled holder always ends up grey.
        textSubtitle.setTextColor(textSubtitle.getContext().getResources().getColor(R.color.gray_4_of_7));
        textSubtitle.setText(tile.subtitle);

        RelativeLayout container = (RelativeLayout) holder.findView(R.id.scan_cell);
        final ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        // The margins are zeroed only when the container's layout params support margins; other
        // params are left as they are.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            marginLayoutParams.leftMargin = 0;
            marginLayoutParams.rightMargin = 0;
        }
    }
}
