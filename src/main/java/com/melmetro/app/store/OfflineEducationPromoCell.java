/*
 * Builds the offline-education carousel tile by inflating offline_education_tile_v3 and filling
 * its text. What it shows depends on the state of the two data sources at the moment each hook
 * runs. The see-reward button appears, and a click opens the rewards screen, only while
 * RedeemedRewardsDatasource reports unused rewards. The second and third text lines depend on the
 * logger's screenEnum and on whether OfflineScanManager holds scan info. Impressions go through
 * the renderer's shared logging helpers.
 */
package com.melmetro.app.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmetro.app.R;
import com.melmetro.app.activities.DetailsActivity;
import com.melmetro.app.activities.ScreenLink;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.ScreenLogger;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.logging.ViewabilityListener;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.widget.SKTextView;
import com.melmetro.app.widget.UserEventFrameLayout;

import com.melmetro.app.rewards.RedeemedRewardsDatasource;

import app.rewards2.RewardsScreen;

import app.scanning.OfflineScanManager;

public class OfflineEducationPromoCell extends CarouselPromoRenderer {
  /**
   * Both sources are read fresh on every createPromoCell and dispatchClick call, so the tile
   * matches their state at that moment rather than at construction.
   */
  public RedeemedRewardsDatasource redeemedRewardsDataSource;
  public OfflineScanManager scanDataSource;

  public OfflineEducationPromoCell(Context context,
      ScreenLogger userEventLogger, ViewabilityListener listViewCoordinator,
      RedeemedRewardsDatasource redeemedRewardsDataSource, OfflineScanManager scanDataSource) {
    super(context, userEventLogger, listViewCoordinator);
    this.redeemedRewardsDataSource = redeemedRewardsDataSource;
    this.scanDataSource = scanDataSource;
  }

  @Override
  public void bindPromoTile(ViewGroup promoCellLayout, TileInfoV2 tileInfo) {
  }

  @Override
  public void addConstraintKey(ViewGroup promoCellLayout, String constraintKey) {
    if (promoCellLayout instanceof ViewLoggable) {
      ((ViewLoggable) promoCellLayout).removeConstraint(constraintKey);
    }
  }

  @Override
  public void removeConstraintKey(ViewGroup promoCellLayout, String constraintKey) {
    if (promoCellLayout instanceof ViewLoggable) {
      ((ViewLoggable) promoCellLayout).addConstraint(constraintKey);
    }
  }

  @Override
  public void dispatchClick(DeepLinkRouter urlDispatcher, TileInfoV2 promoTile) {
    // A click only navigates when at least one unused reward exists; with none it does nothing,
    // matching the hidden button. The target is a DetailsActivity link hosting RewardsScreen,
    // passed to the router as a URI string.
    if (redeemedRewardsDataSource.getUnusedRewards(null).size() > 0) {
      urlDispatcher.handleUrl(new ScreenLink(DetailsActivity.class, RewardsScreen.class, null)
          .toUriString());
    }
  }

  @Override
  public ViewGroup createPromoCell(ViewGroup rootView, int position, TileInfoV2 promoContent) {
    // Inflated with attachToRoot false, so the tag can be set before the explicit addView at the
    // end. The inflated layout params are then replaced so the cell fills its parent.
    UserEventFrameLayout promoCell = (UserEventFrameLayout) LayoutInflater.from(context)
        .inflate(R.layout.offline_education_tile_v3, rootView, false);
    promoCell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));

    // INVISIBLE rather than GONE keeps the button's space, so the tile's layout is the same with
    // or without rewards.
    if (redeemedRewardsDataSource.getUnusedRewards(null).size() <= 0) {
      promoCell.findViewById(R.id.see_reward_button).setVisibility(View.INVISIBLE);
    } else {
      promoCell.findViewById(R.id.see_reward_button).setVisibility(View.VISIBLE);
    }

    SKTextView textView1 =
        (SKTextView) promoCell.findViewById(R.id.offline_refresh_connection_text);
    SKTextView textView2 = (SKTextView) promoCell.findViewById(R.id.offline_walkin_scan_text);
    if (userEventLogger.screenEnum == 92) {
      textView1.setText(context
          .getString(R.string.offline_education_v3_tile_text_line_2_without_pull_to_refresh));
      textView2.setVisibility(View.GONE);
    } else {
      textView1.setText(context.getString(R.string.offline_education_v3_tile_text_line_2));
      if (scanDataSource.hasScanInfos()) {
        textView2.setText(context.getString(R.string.offline_education_v3_tile_text_line_3));
      } else {
        textView2.setText(context.getString(R.string.offline_education_v3_tile_text_line_3_walkin_only));
      }
    }

    // The tag comes from CarouselPromoController.tagForPosition(position); the cell is both
    // attached to rootView and returned.
    promoCell.setTag(CarouselPromoController.tagForPosition(position));
    rootView.addView(promoCell);
    return promoCell;
  }


  @Override
  public void bindCarouselPromo(CarouselPromoController controller, ViewGroup promoCellLayout,
      int position, TileInfoV2 promoContent) {
  }

  @Override
  public void onCellAttached(ViewGroup promoCellLayout) {
    super.onCellAttached(promoCellLayout);
  }

  @Override
  public void logCarouselImpression(UserEventFrameLayout parentCell, int verticalListDataPos,
      ViewGroup promoCellLayout, int position, TileInfoV2 promoContent,
      boolean scrolledVerticallyIntoView, boolean scrolledHorizontallyIntoView,
      boolean visibilityChangedSinceLastImpression) {
    // Both calls cast the layout to ViewLoggable without a check, so only layouts implementing it
    // may reach here. The same constant 82 is passed to each.
    logTileImpression(parentCell, verticalListDataPos, (ViewLoggable) promoCellLayout, position,
        promoContent, scrolledVerticallyIntoView, scrolledHorizontallyIntoView,
        visibilityChangedSinceLastImpression, 82);
    logTileEvent(parentCell, verticalListDataPos, (ViewLoggable) promoCellLayout, position,
        promoContent, 82);
  }
}
