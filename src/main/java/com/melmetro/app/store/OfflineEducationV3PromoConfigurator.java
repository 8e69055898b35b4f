/*
 * Builds the carousel tile that explains offline use, choosing its text from the current screen
 * and from whether any scans exist. The see-reward button is shown only when there are unused
 * rewards. onClick repeats that check and, when there are unused rewards, dispatches to the
 * redeemed rewards screen. Because the check runs once at layout time and again at click time, the
 * two results can differ. Logging and impression keys all use the root frame layout, and the tile
 * has no animation or image refresh.
 */
package com.melmetro.app.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmetro.app.R;
import com.melmetro.app.activities.DetailsActivity;
import com.melmetro.app.activities.PageIdentifierV2;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventCoordinator;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.products.ScanDataSource;
import com.melmetro.app.rewards.RedeemedRewardsDatasource;
import com.melmetro.app.rewards.RedeemedRewardsScreen;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.widget.SKTextView;
import com.melmetro.app.widget.UserEventFrameLayout;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class OfflineEducationV3PromoConfigurator extends PromoConfigurator {

    /**
     * Queried with a null argument both when the layout is built and on each click.
     */
    private RedeemedRewardsDatasource redeemedRewardsDatasource;
    private ScanDataSource scanDataSource;

    public OfflineEducationV3PromoConfigurator(Context context, UserEventLogger userEventLogger, IUserEventCoordinator listViewCoordinator,
            RedeemedRewardsDatasource redeemedRewardsDatasource, ScanDataSource scanDataSource) {
        super(context, userEventLogger, listViewCoordinator);
        this.redeemedRewardsDatasource = redeemedRewardsDatasource;
        this.scanDataSource = scanDataSource;
    }

    @Override
    public ViewGroup loadLayout(CarouselPromoController carouselPromoController, ViewGroup container, int dataIdx,
            TileInfoV2 promoTile) {
        UserEventFrameLayout promoCellLayout = null;

        LayoutInflater inflater = LayoutInflater.from(context);
        // The MATCH_PARENT params set next replace those built from the XML, so the tile fills its
        // container in both directions.
        promoCellLayout = (UserEventFrameLayout) inflater.inflate(R.layout.offline_education_tile_v3, container, false);
        promoCellLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // A size of zero or less counts as no rewards. INVISIBLE, unlike GONE, keeps the button's
        // space, so the surrounding text does not move.
        if(redeemedRewardsDatasource.getUnusedRewards(null).size() <= 0) {
            View seeRewardButton = promoCellLayout.findViewById(R.id.see_reward_button);
            seeRewardButton.setVisibility(View.INVISIBLE);
        } else {
            View seeRewardButton = promoCellLayout.findViewById(R.id.see_reward_button);
            seeRewardButton.setVisibility(View.VISIBLE);
        }

        SKTextView pullDownTextView = (SKTextView) promoCellLayout.findViewById(R.id.offline_refresh_connection_text);
        SKTextView scanOfflineTextView = (SKTextView) promoCellLayout.findViewById(R.id.offline_walkin_scan_text);

        // On this screen the second line uses the wording without pull-to-refresh, and the third
        // line is removed from layout with GONE.
        if(userEventLogger.screenEnum.intValue() == 92) {
            pullDownTextView.setText(context.getString(R.string.offline_education_v3_tile_text_line_2_without_pull_to_refresh));
            scanOfflineTextView.setVisibility(View.GONE);
        }
        else {
            pullDownTextView.setText(context.getString(R.string.offline_education_v3_tile_text_line_2));

            // The third line's wording depends on whether any scan infos exist.
            if (scanDataSource.hasScanInfos()) {
                scanOfflineTextView.setText(context.getString(R.string.offline_education_v3_tile_text_line_3));
            } else {
                scanOfflineTextView.setText(context.getString(R.string.offline_education_v3_tile_text_line_3_walkin_only));
            }
        }

        // The tag lets the carousel match this cell to its data index.
        promoCellLayout.setTag(CarouselPromoController.tagForPosition(dataIdx));

        container.addView(promoCellLayout);

        return promoCellLayout;
    }

    /**
     * Adds nothing to the base class's teardown.
     */
    @Override
    protected void onDestroyLayout(ViewGroup promoCellLayout) {
        super.onDestroyLayout(promoCellLayout);
    }

    @Override
    public void setupLogging(
            UserEventFrameLayout parentCell,
            int idx,
            ViewGroup promoCellLayout,
            int dataIdx,
            TileInfoV2 promoTile,
            boolean isRowVisible,
            boolean isCellVisible,
            boolean isInTransition,
            boolean allowRepeatableLogging) {
        // The root view handles both impression and click logging, so the inflated root must
        // implement IUserEventView.
        IUserEventView fromElementView = (IUserEventView)promoCellLayout;
        setupImpressionLogging(parentCell, idx, fromElementView, dataIdx, promoTile, isRowVisible, isCellVisible, isInTransition,
                allowRepeatableLogging, 82);

        IUserEventView promoCellClickLayout = (IUserEventView)promoCellLayout;
        setupClickLogging(parentCell, idx, promoCellClickLayout, dataIdx, promoTile, 82);
    }

    @Override
    public void onClick(URLDispatcher urlDispatcher, TileInfoV2 promoTile) {
        // The count is checked again at click time, so if the rewards have been used since layout,
        // a click on a still-visible button does nothing.
        if(redeemedRewardsDatasource.getUnusedRewards(null).size() > 0) {
            PageIdentifierV2 pageId = new PageIdentifierV2(DetailsActivity.class, RedeemedRewardsScreen.class, null);
            urlDispatcher.dispatchURL(pageId.skUrl());
        }
    }

    /**
     * Keys are applied to the root, the same view that setupLogging uses for impressions; a null
     * layout is ignored.
     */
    @Override
    public void addImpressionKey(ViewGroup promoCellLayout, String key) {
        if(promoCellLayout != null) {
            UserEventFrameLayout loggingView = (UserEventFrameLayout) promoCellLayout;
            loggingView.addImpressionConstraintKey(key);
        }
    }

    @Override
    public void removeImpressionKey(ViewGroup promoCellLayout, String key) {
        if(promoCellLayout != null) {
            UserEventFrameLayout loggingView = (UserEventFrameLayout) promoCellLayout;
            loggingView.removeImpressionConstraintKey(key);
        }
    }

    /**
     * Intentionally empty: this tile has no animation.
     */
    @Override
    public void animateLayout(ViewGroup promoCellLayout, TileInfoV2 promoTile) {

    }

    @Override
    public void refreshImages(CarouselPromoController carouselPromoController, ViewGroup cell, int index, TileInfoV2 tileInfo) {

    }

}
