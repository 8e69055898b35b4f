/*
 * Renders image promo cells for a carousel and routes taps on them through age verification.
 * createPromoCell and bindCarouselPromo load the tile image into promo_key_view and record which
 * cell shows which tile in cellsByTile. dispatchClick uses that map to hand the right cell to
 * AgeVerificationController, together with a CarouselPromoClickListener that finally calls the
 * base class's dispatchClick. Constraint keys are forwarded to promo_key_view, and impressions log
 * action 19, with the image view as the impression target and the whole cell as the event target.
 */
package com.melmetro.app.store;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.AgeVerificationController;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.ScreenLogger;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.logging.ViewabilityListener;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.widget.UserEventFrameLayout;

public class CarouselPromoCell extends CarouselPromoRenderer {
    public ViewGroup carouselCellView;
    public AgeVerificationController ageVerificationController;
    /**
     * Tile-to-cell lookup for dispatchClick. Keys follow TileInfoV2's equals and hashCode, and
     * this class adds or replaces entries but never removes them.
     */
    private final Map<TileInfoV2, ViewGroup> cellsByTile = new HashMap<>();

    public CarouselPromoCell(Context context,
                             ScreenLogger userEventLogger,
                             ViewabilityListener listViewCoordinator,
                             AgeVerificationController ageVerificationController
        ) {
        super(context, userEventLogger, listViewCoordinator);
        this.ageVerificationController = ageVerificationController;
    }

    @Override
    public void addConstraintKey(ViewGroup promoCellView, String contraintKey) {
        // Does nothing when the cell or its promo_key_view is missing.
        if (promoCellView != null) {
            ViewLoggable loggable = promoCellView.findViewById(R.id.promo_key_view);

            if (loggable !=  null) {
                loggable.removeConstraint(contraintKey);
            }
        }
    }

    @Override
    public void bindPromoTile(ViewGroup promoCellView, TileInfoV2 promoTile){}

    @Override
    public ViewGroup createPromoCell(ViewGroup dataContainer, int dataIndex, TileInfoV2 promoTile) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Always holds the most recently created cell; dispatchClick looks up the tapped cell
        // by its tile.
        carouselCellView =
            (UserEventFrameLayout) inflater.inflate(R.layout.promo_carousel_cell,
                    dataContainer, false);
        carouselCellView.setTag(CarouselPromoController.tagForPosition(dataIndex));
        UserEventImageView imageView = carouselCellView.findViewById(R.id.promo_key_view);

        // show reward text
        if (promoTile.type == 106) {
            TextView rewardTextView = carouselCellView.findViewById(R.id.reward_text_view);
            rewardTextView.setText(promoTile.title);
            rewardTextView.setVisibility(View.VISIBLE);
        }

        loadImage(imageView, promoTile.mainImageUrl);
        dataContainer.addView(carouselCellView);
        // When a tile is shown again in a new cell, the newer cell replaces the earlier mapping,
        // so clicks go to the latest cell for that tile.
        cellsByTile.put(promoTile, carouselCellView);
        return carouselCellView;
    }

    @Override
    public void dispatchClick(DeepLinkRouter urlDispatcher, TileInfoV2 promoTile) {
        CarouselPromoClickListener listener = new CarouselPromoClickListener(promoTile, urlDispatcher);
        ViewGroup cellView = cellsByTile.get(promoTile);
        // Falls back to the most recently created cell when the tile was never created or bound
        // here.
        if (cellView == null) {
            cellView = carouselCellView;
        }
        // The listener is passed in instead of dispatching directly, so navigation happens through
        // its onClick once the controller calls it.
        ageVerificationController.onTileClick(promoTile, cellView, listener, null);
    }

    @Override
    public void onCellAttached(ViewGroup promoTileView) {
        super.onCellAttached(promoTileView);
    }

    /**
     * Deferred click action handed to the age check; it holds the tile and the router until
     * onClick runs.
     */
    public class CarouselPromoClickListener implements View.OnClickListener {
        public TileInfoV2 promoTile;
        public DeepLinkRouter urlDispatcher;

        public CarouselPromoClickListener(TileInfoV2 promoTile, DeepLinkRouter urlDispatcher) {
            this.promoTile = promoTile;
            this.urlDispatcher = urlDispatcher;
        }

        @Override
        public void onClick(View view) {
            // Calls the base class dispatchClick rather than this class's override, so the click
            // navigates instead of re-entering the age check.
            CarouselPromoCell.super.dispatchClick(urlDispatcher, promoTile);
        }
    }

    @Override
    public void bindCarouselPromo(CarouselPromoController carouselAdapter, ViewGroup promoCellView, int dataIndex, TileInfoV2 newTile) {
        ViewLoggable loggable = null;
        // With a null cell, loggable stays null and nothing is recorded in cellsByTile.
        if (promoCellView != null) {
            loggable = promoCellView.findViewById(R.id.promo_key_view);
            cellsByTile.put(newTile, promoCellView);
        }

        // The cast assumes promo_key_view is a UserEventImageView, which is how createPromoCell
        // reads it.
        UserEventImageView imageView = (UserEventImageView) loggable;
        loadImage(imageView, newTile.mainImageUrl);
    }

    @Override
    public void removeConstraintKey(ViewGroup promoTileView, String constraintKey) {
        if (promoTileView != null) {
            ViewLoggable loggable = promoTileView.findViewById(R.id.promo_key_view);

            if (loggable !=  null) {
                loggable.addConstraint(constraintKey);
            }
        }
    }

    @Override
    public void logCarouselImpression(UserEventFrameLayout parentCell, int position, ViewGroup promoTileView, int dataIndex, TileInfoV2 promoTile, boolean isFrontParentCell, boolean isScrollIdle, boolean lockRevival) {
        final int ACTION_CAROUSEL_IMPRESSION = 19;
        // promoTileView must be non-null here, unlike in the constraint methods.
        ViewLoggable loggable = promoTileView.findViewById(R.id.promo_key_view);
        logTileImpression(parentCell, position, loggable, dataIndex, promoTile, isFrontParentCell, isScrollIdle, lockRevival, ACTION_CAROUSEL_IMPRESSION);
        // The cast assumes the whole cell view implements ViewLoggable; cells from createPromoCell
        // are UserEventFrameLayout instances.
        logTileEvent(parentCell, position, (ViewLoggable) promoTileView, dataIndex, promoTile, ACTION_CAROUSEL_IMPRESSION);
    }

}
