/*
 * Builds a carousel cell for bonus promo tiles. createPromoCell inflates the layout, fills in the
 * title, subtitle, background color and optional action icon, and then adds the cell to its
 * container. The cell's timer bar is passed to the shared HeaderCountdownController both when the
 * cell is created and in onCellAttached, so the controller can keep the countdown updated on
 * attached views. The constraint and rebind hooks are empty, so a rebound cell keeps whatever it
 * showed when it was created. Impressions log action 195 against the cell itself.
 */
package com.melmetro.app.store;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.ScreenLogger;
import com.melmetro.app.logging.ViewabilityListener;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.widget.UserEventFrameLayout;
import com.melmetro.app.widget.UserEventRelativeLayout;

public class BonusPromoCell extends CarouselPromoRenderer {
    /**
     * Shared countdown controller supplied by the caller; every timer bar this renderer creates or
     * attaches is registered with it.
     */
    public HeaderCountdownController timerTileController;

    public BonusPromoCell(Context context,
                          ScreenLogger userEventLogger,
                          ViewabilityListener listViewCoordinator,
                          HeaderCountdownController promoTileTimerController
    ) {
        super(context, userEventLogger, listViewCoordinator);
        timerTileController = promoTileTimerController;
    }

    /**
     * Bonus cells keep no constraint state and rebind nothing, so this hook and the other empty
     * overrides below do nothing.
     */
    @Override
    public void addConstraintKey(ViewGroup promoCellView, String contraintKey) {}

    @Override
    public void bindPromoTile(ViewGroup promoCellView, TileInfoV2 promoTile){}

    @Override
    public ViewGroup createPromoCell(ViewGroup dataContainer, int dataIndex, TileInfoV2 promoTile) {
        LayoutInflater inflater = LayoutInflater.from(context);
        UserEventRelativeLayout bonusPromoCellView =
            (UserEventRelativeLayout) inflater.inflate(R.layout.kickstarter_bonus_promo_tile,
                    dataContainer, false);
        bonusPromoCellView.setTag(CarouselPromoController.tagForPosition(dataIndex));
        // Color.parseColor throws IllegalArgumentException for a malformed color string, so a bad
        // backgroundColor on the tile stops the cell from being built.
        int backgroundColor = Color.parseColor(promoTile.backgroundColor);
        bonusPromoCellView.setBackgroundColor(backgroundColor);

        // Title
        TextView textView = bonusPromoCellView.findViewById(R.id.title_text);
        textView.setText(promoTile.title);

        // Subtitle
        textView = bonusPromoCellView.findViewById(R.id.subtitle_text);
        textView.setText(promoTile.subtitle);

        // Header countdown view
        final View headerCountdownView = bonusPromoCellView.findViewById(R.id.timer_bar);
        // The timer bar is registered here and registered again when the cell is attached.
        timerTileController.addHeaderView(headerCountdownView);

        ImageView actionIcon = bonusPromoCellView.findViewById(R.id.action_icon);
        final String imageUrl = promoTile.mainImageUrl;
        
        // load main image
        if (imageUrl != null) {
            loadImage(actionIcon, imageUrl);
        }

        // scale main image
        float maxRatio = (float)FrameConfigurator.getScreenWidth(context) / (actionIcon.getResources().getDisplayMetrics().density * 320.0F);
        FrameConfigurator.scaleLayoutParams(actionIcon, maxRatio, false);

        // The cell was inflated with attachToRoot false, so it must be added to the container here
        // before it is returned.
        dataContainer.addView(bonusPromoCellView);
        return bonusPromoCellView;
    }

    @Override
    public void onCellAttached(ViewGroup promoTileView) {
        // Registers the timer view before the base attach, so the controller keeps updating
        // it.
        if (promoTileView != null) {
            View headerCountdownView = promoTileView.findViewById(R.id.timer_bar);
            if (headerCountdownView != null) {
                timerTileController.addHeaderView(headerCountdownView);
            }
        }
        super.onCellAttached(promoTileView);
    }

    @Override
    public void bindCarouselPromo(CarouselPromoController carouselAdapter, ViewGroup promoCellView, int dataIndex, TileInfoV2 newTile) {}

    @Override
    public void removeConstraintKey(ViewGroup promoTileView, String constraintKey) {}

    @Override
    public void logCarouselImpression(UserEventFrameLayout parentCell, int position, ViewGroup promoTileView, int dataIndex, TileInfoV2 promoTile, boolean isFrontParentCell, boolean isScrollIdle, boolean lockRevival) {
        // The same value goes to both logging calls, so the impression and the event share action
        // 195.
        final int ACTION_CAROUSEL_IMPRESSION = 195;
        // The cast holds for cells made by createPromoCell, which inflates a
        // UserEventRelativeLayout; any other view type throws ClassCastException.
        UserEventRelativeLayout promoTileEventView = (UserEventRelativeLayout) promoTileView;
        logTileImpression(parentCell, position, promoTileEventView, dataIndex, promoTile, isFrontParentCell, isScrollIdle, lockRevival, ACTION_CAROUSEL_IMPRESSION);
        logTileEvent(parentCell, position, promoTileEventView, dataIndex, promoTile, ACTION_CAROUSEL_IMPRESSION);
    }

}
