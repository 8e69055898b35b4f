/*
 * Builds the row list for a store details screen on top of FeedAdapter. setStoreDetailsResponse
 * rebuilds feedRows from a response: an optional promo row at the top, then optional address and
 * kicks summary rows, then the response's tiles. For a walk-in, prepareWalkinAnimation puts a
 * loading placeholder in row 0 until finishWalkinAnimation swaps in the real promo row and starts
 * the kicks animation. The response, the two walk-in flags and the carousel controller are state
 * shared by the helpers that add rows and by the list-view callbacks that tell the carousel when
 * row 0 is shown or hidden.
 */
package com.melmetro.app.store;

import android.graphics.Bitmap;
import android.view.View;

import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.feed.FeedAdapter;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventListView;
import com.melmetro.app.logging.UserEventListViewCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.offers.OfferCardToastController;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.tileViewConfigurators.DealTileConfigurator;
import com.melmetro.app.tileViewConfigurators.KicksViewConfigurator;
import com.melmetro.app.tileViewConfigurators.OfferTileViewConfigurator;
import com.melmetro.app.tileViewConfigurators.StoreDetailsAddressConfigurator;
import com.melmetro.app.tileViewConfigurators.TileConfigurator;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.view.ISKListViewModule;
import com.melmetro.app.view.SKListView;

import java.util.ArrayList;
import java.util.List;
import com.melmetro.app.fetchers.api.skapi.GetStoreDetailsResponse;

public class StoreDetailsListAdapter extends FeedAdapter implements
    ISKListViewModule {

  private CarouselPromoController carouselPromoController;
  private KicksViewConfigurator kicksViewConfigurator;
  /**
   * Set by prepareWalkinAnimation and never cleared here. Once it is true, the address row is no
   * longer added and the kicks row is added even without available kicks.
   */
  private boolean fromWalkin;
  /**
   * True from prepareWalkinAnimation until finishWalkinAnimation. While it is set, row 0 holds a
   * loading placeholder and image responses are ignored.
   */
  private boolean walkinAnimationInProgress;
  /**
   * Latest store details, null until setStoreDetailsResponse runs; the promo, address and kicks
   * helpers all read it.
   */
  private GetStoreDetailsResponse response;
  private String locationId;

  public StoreDetailsListAdapter(ScreenGlobals screenGlobals,
      URLDispatcher dispatcher, UserEventLogger userEventLogger,
      AppScreen screen, SKListView listView,
      UserEventListViewCoordinator userEventListViewCoordinator, OfferCardToastController toastController,
      boolean showHeader, List<FeedRowType> rowTypes,
      View.OnClickListener findMoreOffersClickListener, String locationId) {
    super(rowTypes, screenGlobals, screen, userEventLogger, listView,
        userEventListViewCoordinator, dispatcher, toastController, showHeader, findMoreOffersClickListener);
    this.locationId = locationId;
    // The configurators for KICKS_SUMMARY, DEAL and PRODUCTS must already be in the inherited
    // configuratorMap with these types, or the casts or the calls on them fail.
    this.kicksViewConfigurator = (KicksViewConfigurator) configuratorMap
        .get(FeedRowType.KICKS_SUMMARY);
    DealTileConfigurator configurator = (DealTileConfigurator) configuratorMap
        .get(FeedRowType.DEAL);
    configurator.setDisplayType(DealTileConfigurator.DealTileDisplayType.InsetNoChainLogoNoHeart);
    OfferTileViewConfigurator offerTileConfigurator = (OfferTileViewConfigurator) configuratorMap
        .get(FeedRowType.PRODUCTS);
    offerTileConfigurator.setShouldShowTopSpacer(true);
  }

  public boolean isDisplayingWalkinDetails() {
    return fromWalkin;
  }

  public float promoCarouselHeight() {
    // Returns zero when no carousel row has been set up, or after a response without promo tiles
    // has cleared the controller.
    return (carouselPromoController == null) ? 0
        : carouselPromoController.promoCarouselHeight();
  }

  public void prepareWalkinAnimation(int walkinCoinsEarned) {
    fromWalkin = true;
    walkinAnimationInProgress = true;
    kicksViewConfigurator.prepareForWalkinAnimation(walkinCoinsEarned);
    // With the animation flag set, this puts the loading placeholder in row 0 instead of the
    // promo. The kicks row is added even without available kicks because fromWalkin is now true.
    maybeAddCarousel();
    maybeAddKicksView();
    notifyDataSetChanged();
  }

  public void finishWalkinAnimation(int totalUserCoins) {
    // The guard makes repeated calls, or a call without prepareWalkinAnimation, do nothing.
    if (walkinAnimationInProgress) {
      walkinAnimationInProgress = false;
      // The flag is cleared first, so this replaces the placeholder in row 0 with the carousel,
      // the large promo or, if there is no response yet, a fresh placeholder.
      maybeAddCarousel();
      kicksViewConfigurator.animateCheckAndKicksEarnedNumber(totalUserCoins);
      notifyDataSetChanged();
    }
  }

  public int[] walkinCheckmarkCoordinates() {
    return kicksViewConfigurator.walkinCheckmarkLocationInWindow();
  }

  public int[] walkinCheckmarkDimensions() {
    return kicksViewConfigurator.walkinCheckmarkDimensions();
  }

  @Override
  public void clearRows() {
    // Resets the carousel's data to null before the rows themselves are cleared.
    if (carouselPromoController != null) {
      carouselPromoController.setData(null);
    }
    super.clearRows();
  }

  private int getCarouselRowIndex() {
    // Returns 0 only when the response has no large promo and at least one small promo tile. For
    // example, a null largePromoTileInfo with three promoTiles gives 0, while a set
    // largePromoTileInfo gives -1 whatever promoTiles holds. The value -1 never equals a list
    // position.
    return (response != null && response.largePromoTileInfo == null
        && response.promoTiles != null && response.promoTiles.size() > 0) ? 0
        : -1;
  }

  private boolean feedRowTypePresent(FeedRowType feedRowType) {
    // Scans all of feedRows, so the position of the row does not matter.
    for (FeedRow row : feedRows) {
      if (row.feedRowType == feedRowType) {
        return true;
      }
    }
    return false;
  }

  private void maybeAddCarousel() {
    // This code inserts the placeholder only at index 0, so its presence is taken to mean that row
    // 0 is the one to drop.
    if (feedRowTypePresent(FeedRowType.STORE_DETAILS_LOADING_PLACEHOLDER)) {
      feedRows.remove(0);
    }
    if (walkinAnimationInProgress) {
      // During the walk-in animation the promo is held back behind a placeholder in row 0.
      feedRows.add(0, new FeedRow(
          FeedRowType.STORE_DETAILS_LOADING_PLACEHOLDER, null));
    } else {
      boolean displayCarouselPromo = getCarouselRowIndex() >= 0;
      if (displayCarouselPromo) {
        if (feedRowTypePresent(FeedRowType.CAROUSEL_PROMO_CONTROLLER)) {
          // carousel row already present, nothing to add
        } else {
          feedRows.add(0,
              new FeedRow(FeedRowType.CAROUSEL_PROMO_CONTROLLER, null));
          // The controller comes from configuratorMap and is kept in the field so that height
          // queries and visibility callbacks can reach it.
          carouselPromoController = (CarouselPromoController) configuratorMap
              .get(FeedRowType.CAROUSEL_PROMO_CONTROLLER);
          carouselPromoController.setData(response.promoTiles);
        }
      } else {
        // With no small promo tiles, a large promo takes row 0 as a PROMO_320x320 row that carries
        // largePromoTileInfo.
        if (response != null && response.largePromoTileInfo != null) {
          if (!feedRowTypePresent(FeedRowType.PROMO_320x320)) {
            feedRows.add(0,
                new FeedRow(FeedRowType.PROMO_320x320,
                    response.largePromoTileInfo));
          }
        } else if (response == null) {
          // There is no response yet, so row 0 stays a loading placeholder until data arrives.
          feedRows.add(0, new FeedRow(
              FeedRowType.STORE_DETAILS_LOADING_PLACEHOLDER, null));
        } else {
          // The response has neither kind of promo, so no promo row is added and
          // promoCarouselHeight drops to 0.
          carouselPromoController = null;
        }
      }
    }
  }

  private void maybeAddAddress() { // pass through
    // Skipped for walk-in screens and before a response arrives.
    if (response != null && !fromWalkin) {
      if (!feedRowTypePresent(FeedRowType.STORE_DETAILS_ADDRESS)) {
        // The address data comes from the response plus the locationId given to the constructor.
        StoreDetailsAddressConfigurator configurator = (StoreDetailsAddressConfigurator) configuratorMap
            .get(FeedRowType.STORE_DETAILS_ADDRESS);
        configurator.setData(response.chainLogoImageUrl, response.address,
            response.latitude, response.longitude, locationId,
            response.locationName, response.chainId);
        // address goes below the promo row when there is one
        int row = (response.largePromoTileInfo != null || getCarouselRowIndex() >= 0) ? 1
            : 0;
        feedRows.add(row, new FeedRow(FeedRowType.STORE_DETAILS_ADDRESS, null));
      }
    }
  }

  private void maybeAddKicksView() {
    // The kicks data is refreshed from the response on every call, even when the row is already
    // present.
    if (response != null) {
      kicksViewConfigurator.setData(response.walkinCoinsAvailable,
          response.totalWalkinCoins, response.walkedInToday,
          response.scanCoinsAvailable, response.totalScanCoins,
          response.scannedToday, response.hasBnc, response.coinsGrantedToday,
          response.walkinBubbleSkLink, response.scanBubbleSkLink,
          response.bncBubbleSkLink);
    }
    if (!feedRowTypePresent(FeedRowType.KICKS_SUMMARY)) {
      if (fromWalkin || kicksViewConfigurator.hasAvailableKicks()) {
        // Appended after whatever rows exist. In setStoreDetailsResponse that puts it below the
        // promo and address rows and above the tiles.
        feedRows.add(new FeedRow(FeedRowType.KICKS_SUMMARY, null));
      }
    }
  }

  public void setStoreDetailsResponse(GetStoreDetailsResponse response) {
    // The response must be non-null because it is dereferenced below. All rows are rebuilt from
    // scratch, so any earlier promo, address and kicks rows are dropped.
    feedRows.clear();
    this.response = response;
    if (response.largePromoTileInfo != null) {
      // dataPos is reset to 0 before the promo row is built from largePromoTileInfo.
      response.largePromoTileInfo.dataPos = 0;
    }
    // Order matters here: the promo row must exist first because maybeAddAddress chooses index 1
    // or 0 from it, and the kicks row is appended before the tiles.
    maybeAddCarousel(); // big or small
    maybeAddAddress(); // pass through or nothing
    maybeAddKicksView(); // check & kicks or nothing
    // The tiles are copied into a new list before being handed to appendTiles.
    appendTiles(new ArrayList<>(response.tiles));
    notifyDataSetChanged();
    notifyNoMorePagesAndTiles();
  }

  // flag the carousel to refresh its images on the next data change
  @Override
  public void notifyDataSetChanged() {
    // Looked up from configuratorMap rather than taken from the field, so the flag is set even
    // when no carousel row is shown.
    CarouselPromoController carouselPromoConfigurator = (CarouselPromoController) configuratorMap
        .get(FeedRowType.CAROUSEL_PROMO_CONTROLLER);
    if (carouselPromoConfigurator != null) {
      carouselPromoConfigurator.shouldRefreshImages = true;
    }
    super.notifyDataSetChanged();
  }

  // ----------------------- ISKListViewModule Methods -------------------------------

  @Override
  public void onAttach(IUserEventListView listView) {

  }

  @Override
  public void onScroll(IUserEventListView listView, int firstVisibleItem,
      int visibleItemCount, int totalItemCount) {

  }

  @Override
  public void onScrollStateChanged(IUserEventListView listView,
      int scrollState) {

  }

  @Override
  public void onItemActive(IUserEventListView listView, View view, int position) {
    // While the placeholder holds row 0, position 0 is not the carousel, so no visibility change
    // is sent.
    if (!feedRowTypePresent(FeedRowType.STORE_DETAILS_LOADING_PLACEHOLDER)) {
      if (position == getCarouselRowIndex() && carouselPromoController != null) {
        carouselPromoController.markVisible(); // view is live again
      }
    }
  }

  @Override
  public void onItemInactive(IUserEventListView listView, View view,
      int position) {
    // This uses the same guard as onItemActive. Since getCarouselRowIndex returns 0 or -1, only
    // row 0 can match.
    if (!feedRowTypePresent(FeedRowType.STORE_DETAILS_LOADING_PLACEHOLDER)) {
      if (position == getCarouselRowIndex() && carouselPromoController != null) {
        carouselPromoController.markNotVisible(); // no longer need images
      }
    }
  }

  @Override
  public void onMovedToScrapHeap(IUserEventListView listView, View view) {
  }

  @Override
  public void responseReceived(int position, ViewId vid, View rowView,
      String serverResponsePath, Bitmap bitmap) {
    // Image responses are dropped while the walk-in animation runs, when row 0 is a placeholder.
    if (bitmap != null && !walkinAnimationInProgress) {
      // The position must be a valid index into feedRows. The row's type picks the configurator
      // that receives the bitmap, and types without a configurator are ignored.
      FeedRow row = feedRows.get(position);
      TileConfigurator configurator = configuratorMap.get(row.feedRowType);
      if (configurator != null) {
        configurator.responseReceived(row, vid, rowView, serverResponsePath,
            bitmap);
      }
    }
  }

}
