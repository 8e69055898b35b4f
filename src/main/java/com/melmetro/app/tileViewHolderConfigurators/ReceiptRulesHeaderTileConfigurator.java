/*
 * Binds the receipt rules header by writing the tile's chain name into its one text view; it keeps
 * no state, so any tile bound to this layout shows its own chain name.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class ReceiptRulesHeaderTileConfigurator extends ViewHolderConfigurator {

    @Override
    public int getLayout() {
        return R.layout.receipt_rules_header;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder viewHolder, TileInfoV2 tileInfo) {
        TextView chainName = viewHolder.getTextView(R.id.receipt_rules_chain_name);
        chainName.setText(tileInfo.chainName);
    }
}
