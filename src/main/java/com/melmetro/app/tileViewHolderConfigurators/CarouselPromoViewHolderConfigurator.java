/*
 * Puts a promo carousel into the list by handing the bind, the URL request and the image response
 * to a CarouselPromoController. The controller is not passed to the constructor, so
 * setCarouselPromoController must run before any of these three calls, since each one uses it.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.graphics.Bitmap;

import com.melmetro.app.R;
import com.melmetro.app.account.AgeVerificationController;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.feed.FeedAdapter;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.store.CarouselPromoController;
import com.melmetro.app.store.VideoPromoConfigurator;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;

import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class CarouselPromoViewHolderConfigurator extends ViewHolderConfigurator {

    private CarouselPromoController carouselPromoController;
    private AgeVerificationController ageVerificationController;

    public CarouselPromoViewHolderConfigurator(AgeVerificationController ageVerificationController) {
        this.ageVerificationController = ageVerificationController;
    }

    /**
     * Besides storing the controller, this fetches the configurator it holds for key 113, casts it
     * to VideoPromoConfigurator (a ClassCastException if it is another type), and gives it the age
     * verification controller.
     */
    public void setCarouselPromoController(CarouselPromoController carouselPromoController) {
        this.carouselPromoController = carouselPromoController;
        ((VideoPromoConfigurator) carouselPromoController.getPromoConfigurator(113)).setAgeVerificationController(ageVerificationController);
    }

    @Override
    public int getLayout() {
        return R.layout.promo_carousel;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder viewHolder, TileInfoV2 tile) {
        fillRow(viewHolder);
        carouselPromoController.onBindViewHolder(viewHolder);
    }
    @Override
    public HashMap<ViewId, String> urlsForViewHolder(RecyclerViewHolder holder, TileInfoV2 tile) {
        // The URLs ignore the holder and tile: a feed row of type CAROUSEL_PROMO_CONTROLLER with
        // no data is built, and the controller answers from it.
        FeedAdapter.FeedRow feedRow = new FeedAdapter.FeedRow(FeedAdapter.FeedRowType.CAROUSEL_PROMO_CONTROLLER, null);
        return carouselPromoController.urlsForFeedRow(feedRow);
    }

    @Override
    public void responseReceived(String imageUrl, RecyclerViewHolder viewHolder, ViewId viewId, Bitmap image) {
        // The holder is not forwarded; the controller gets a null row and a null third argument
        // along with the view id, URL and bitmap.
        carouselPromoController.responseReceived((FeedAdapter.FeedRow) null, viewId, null, imageUrl, image);
    }
}
