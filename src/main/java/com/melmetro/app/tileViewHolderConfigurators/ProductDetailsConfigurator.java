/*
 * Binds a full-width tile that shows a product's HTML description and attaches view logging to the
 * tile root when a description exists. bindViewHolder first forces full span in a staggered grid.
 * It then renders the HTML or clears the text. When a description exists, it builds event data and
 * log parameters and binds them to the item view cast to UserEventRelativeLayout.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.text.Html;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melmetro.app.R;
import com.melmetro.app.feed.ClientExtendedTileInfoV2;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.widget.UserEventRelativeLayout;

import analytics.EventData;
import app.feed.decoration.TileViewHolder;

public class ProductDetailsConfigurator extends TileViewHolderConfigurator {
    @Override
    public int getLayoutId() {
	return R.layout.product_details_tile;
    }

    @Override
    public void bindViewHolder(TileViewHolder vh, TileInfoV2 tile) {
	// Only staggered grid layout params carry a full-span flag; under other layout managers the
	// tile width is left unchanged.
	if (vh.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams)
	    ((StaggeredGridLayoutManager.LayoutParams)vh.itemView.getLayoutParams()).setFullSpan(true);

	TextView productDetailsTextView = vh.findTextView(R.id.product_details);
	// The cast requires every tile routed here to be a ClientExtendedTileInfoV2, and its product
	// field is then used without a null check.
	ClientExtendedTileInfoV2 extendedTileInfo = (ClientExtendedTileInfoV2)tile;

	String html = extendedTileInfo.product.descriptionHtml;
	if (html != null)
	    productDetailsTextView.setText(Html.fromHtml(html));
	else productDetailsTextView.setText(null);

	// Logging is bound only for tiles that actually display a description.
	if (extendedTileInfo.product.descriptionHtml != null) {
	    EventData eventData = new EventData();
	    eventData.setElement(156);
	    eventData.setProductId(extendedTileInfo.product.productId);
	    eventData.setVerticalListDataPos(tile.dataPos);

	    ViewLoggable.LogElementParams elementLogParams = new ViewLoggable.LogElementParams();
	    applyEventCoordinators(elementLogParams);
	    elementLogParams.headerView = vh.itemView;
	    elementLogParams.actionId = vh.getLayoutPosition();

	    UserEventRelativeLayout userEventLayout = (UserEventRelativeLayout)vh.itemView;
	    userEventLayout.bindElement(eventData, eventLogger, elementLogParams);
	}
    }
}
