/*
 * Fills a store-details tile with the chain name, an optional purchase date and an optional
 * receipt total, each with its own divider. It also shows or hides the quantity field according to
 * the app-wide client flags. Every visibility is set explicitly on each bind, so nothing is left
 * over from an earlier bind of the same holder.
 */
package com.melmetro.app.feed;

import android.view.View;

import com.melmetro.app.application.AppConfig;
import com.melmetro.app.fetchers.api.skapi.ClientFlags;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.tileViewHolderConfigurators.TileViewHolderConfigurator;
import com.melmetro.app.util.DateUtils;

import java.util.Date;

import app.feed.decoration.TileViewHolder;

public class StoreDetailsConfigurator extends TileViewHolderConfigurator {
    @Override
    public int getLayoutId() {
        return com.melmetro.app.R.layout.ka_store_details;
    }

    @Override
    public void bindViewHolder(TileViewHolder viewHolder, TileInfoV2 tileInfoV2) {
        viewHolder.findTextView(com.melmetro.app.R.id.chain_name).setText(tileInfoV2.chainName);

        // A non-null occurrenceTimestampMs is read as epoch milliseconds by the Date constructor,
        // and a non-null completedText is shown as the receipt total.
        boolean hasRedeemedData = tileInfoV2.occurrenceTimestampMs != null;
        boolean hasReceiptTotalData = tileInfoV2.completedText != null;

        // When both values are present, this branch hides the total and the next block shows it
        // again, so both rows and both dividers end up visible.
        if (hasRedeemedData) {
            // Show date_purchased
            viewHolder.findView(com.melmetro.app.R.id.redeemed_container).setVisibility(View.VISIBLE);
            viewHolder.findView(com.melmetro.app.R.id.third_divider).setVisibility(View.VISIBLE);
            viewHolder.findTextView(com.melmetro.app.R.id.date_purchased).setText(DateUtils.formatMonthDay(new Date(tileInfoV2.occurrenceTimestampMs)));

            // Hide receipt total
            viewHolder.findView(com.melmetro.app.R.id.receipt_total_container).setVisibility(View.GONE);
            viewHolder.findView(com.melmetro.app.R.id.second_divider).setVisibility(View.GONE);
        } else {
            viewHolder.findView(com.melmetro.app.R.id.redeemed_container).setVisibility(View.GONE);
            viewHolder.findView(com.melmetro.app.R.id.third_divider).setVisibility(View.GONE);
        }

        // With only a total, the else branch above has already hidden the date row, and this block
        // shows the total row and second_divider.
        if (hasReceiptTotalData) {
            // Show receipt total
            viewHolder.findView(com.melmetro.app.R.id.receipt_total_container).setVisibility(View.VISIBLE);
            viewHolder.findView(com.melmetro.app.R.id.second_divider).setVisibility(View.VISIBLE);
            viewHolder.findTextView(com.melmetro.app.R.id.receipt_total).setText(tileInfoV2.completedText);
        }

        // Hide all containers and dividers if there is neither redeemed nor receipt total data
        if (!hasRedeemedData && !hasReceiptTotalData) {
            viewHolder.findView(com.melmetro.app.R.id.redeemed_container).setVisibility(View.GONE);
            viewHolder.findView(com.melmetro.app.R.id.third_divider).setVisibility(View.GONE);
            // Neither earlier branch hides the receipt total when it is missing, so these two
            // lines keep it from staying visible after an earlier bind.
            viewHolder.findView(com.melmetro.app.R.id.receipt_total_container).setVisibility(View.GONE);
            viewHolder.findView(com.melmetro.app.R.id.second_divider).setVisibility(View.GONE);
        }

        ClientFlags appConfig = AppConfig.getInstance();
        // Both states are set so the quantity field always follows the current flag value rather
        // than an earlier bind.
        if (appConfig.hideQuantityInReceiptDetails) {
            viewHolder.findTextView(com.melmetro.app.R.id.mpr_quantity).setVisibility(View.GONE);
        } else {
            viewHolder.findTextView(com.melmetro.app.R.id.mpr_quantity).setVisibility(View.VISIBLE);
        }
    }
}
