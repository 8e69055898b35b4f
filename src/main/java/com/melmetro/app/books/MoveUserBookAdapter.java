/*
 * A tiles adapter for the book-move list that marks one book as the current selection. The
 * selected key starts as the list cache key of the cached offer, but only when that offer proxy
 * can be displayed. The screen can replace it through setSelectedBookKey. setCellContent then
 * shows the selection view on the row whose token cache key matches. bookPosition reports a tile's
 * index in the current model.
 */
package com.melmetro.app.books;

import android.content.Context;
import android.view.View;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.offers.OfferProxy;
import com.melmetro.app.offers.OffersDataSource;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.tiles.TilesAdapter;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.view.SKListView;

public class MoveUserBookAdapter extends TilesAdapter {
    private String selectedBookKey;

    public MoveUserBookAdapter(Context context, AppScreen screen, ImageManager imageManager, MoveBooksDataSource dataSource,
                               OffersDataSource offersDataSource, String offerCacheKey, URLDispatcher urlDispatcher,
                               SKListView tilesListView, ITilesAdapterListener listener, String targetUserId, ITileClickHandler clickHandler) {
        super(context, screen, dataSource, imageManager, urlDispatcher, tilesListView, null, listener, targetUserId, clickHandler, R.layout.tiles_row_books);
        // If there is no cached proxy, or it cannot be displayed, selectedBookKey stays null and
        // no row is marked.
        OfferProxy offerProxy = offersDataSource.getOfferProxyFromCache(offerCacheKey);
        if (null != offerProxy && offerProxy.canBeDisplayed()) {
            selectedBookKey = offerProxy.offerUserData.userListCacheKey;
        }
    }

    public String getSelectedBookKey() {
        return selectedBookKey;
    }

    public void setSelectedBookKey(String selectedBookKey) {
        this.selectedBookKey = selectedBookKey;
    }

    @Override
    protected void setCellContent(ViewHolder tileViewHolder, SKAPI.TileInfo tile, int position) {
        super.setCellContent(tileViewHolder, tile, position);

        // Rows are marked only when both a selection and a token exist and the token's cacheKey
        // equals the selected key; otherwise only the base cell content is applied.
        if (null != selectedBookKey && null != tile.token && tile.token.cacheKey.equals(selectedBookKey)) {
            View cellSelected = tileViewHolder.getView(R.id.tile_cell_selected);
            // A row layout without the selection view is left as the base class drew it.
            if (null == cellSelected) {
                return;
            }
            cellSelected.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Delegates to tilesModel.positionOf, so the result follows the model's current order, in
     * which the first book stays pinned at the top.
     */
    public int bookPosition(SKAPI.TileInfo tile) {
        return tilesModel.positionOf(tile);
    }
}
