/*
 * Binds the product description tile. In a staggered grid the item spans every column. The
 * product's HTML description is rendered into the text view, and a display event log is attached
 * to the cell only when that description exists. The tile info must be a ClientExtendedTileInfoV2
 * carrying a product, because the code casts to it and reads its product.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.feed.ClientExtendedTileInfoV2;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.widget.UserEventRelativeLayout;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class ProductDetailsTileViewHolderConfigurator extends ViewHolderConfigurator {

    public ProductDetailsTileViewHolderConfigurator() {
        super();
    }

    @Override
    public int getLayout() {
        return R.layout.product_details_tile;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder viewHolder, TileInfoV2 tileInfo) {

        // make this view full span
        if (viewHolder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            // The instanceof check lets this configurator run under other layout managers as well;
            // there the span setting is simply skipped.
            final StaggeredGridLayoutManager.LayoutParams staggerLayoutParams =
                    (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
            staggerLayoutParams.setFullSpan(true);
        }

        TextView productDetailsText = viewHolder.getTextView(R.id.product_details);
        ClientExtendedTileInfoV2 extendedTileInfo = (ClientExtendedTileInfoV2) tileInfo;
        if (extendedTileInfo.product.descriptionHtml != null) {
            productDetailsText.setText(Html.fromHtml(extendedTileInfo.product.descriptionHtml));
        } else {
            // Clearing to null stops a recycled holder from showing the previous product's
            // description.
            productDetailsText.setText(null);
        }
        // log display only if valid content
        if (extendedTileInfo.product.descriptionHtml != null) {
            // The record carries the product id and the tile's position in the vertical list data.
            // The options add the inherited coordinators, the cell view and the holder's current
            // layout position.
            SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
            clientLogRecord.element = 156;
            clientLogRecord.productId = extendedTileInfo.product.productId;
            clientLogRecord.verticalListDataPos = tileInfo.dataPos;
            IUserEventView.OptionalSetupParams optionalSetupParams =
                    new IUserEventView.OptionalSetupParams();
            setOptionalSetupParamsCoordinators(optionalSetupParams);
            optionalSetupParams.cellView = viewHolder.itemView;
            // The item view is cast to UserEventRelativeLayout, so the product_details_tile layout
            // must have one as its root.
            optionalSetupParams.displayPos = viewHolder.getLayoutPosition();
            ((UserEventRelativeLayout)viewHolder.itemView).setupEventLog(clientLogRecord,
                    eventLogger, optionalSetupParams);
        }
    }
}
