/*
 * Binds a full-width promo carousel tile by handing the whole view holder to a
 * CarouselPromoController. The controller must be set through setCarouselPromoController before
 * the first bind. Image loading and view recycling are deliberate no-ops here.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.store.CarouselPromoController;

import app.feed.decoration.TileViewHolder;

public class PromoCarouselConfigurator extends TileViewHolderConfigurator {
    public CarouselPromoController carouselPromoController;

    @Override
    public int getLayoutId() {
        return R.layout.promo_carousel;
    }

    @Override
    public void onViewRecycled(TileViewHolder tileViewHolder){}

    @Override
    public void bindViewHolder(TileViewHolder tileViewHolder, TileInfoV2 widgetTileInfo) {
        setFullSpan(tileViewHolder);
        // A controller that was never set makes this call throw NullPointerException.
        carouselPromoController.bind(tileViewHolder);
    }

    @Override
    public void bindImage(TileViewHolder tileViewHolder, TileInfoV2 widgetTileInfo) {

    }

    public void setCarouselPromoController(CarouselPromoController carouselPromoController) {
        this.carouselPromoController = carouselPromoController;
    }
}
