/*
 * Base for the carousel promo tile configurators: a subclass inflates a tile's layout, refreshes
 * its images and attaches impression and click logging, while this class holds the shared context,
 * logger and list coordinator and supplies the logging and image helpers. setupImpressionLogging
 * and setupClickLogging each build a ClientLogRecord from the tile and hand it, with setup params,
 * to an IUserEventView. Subclasses choose which views get which record. Impressions are held back
 * by named constraint keys that subclasses add to and remove from their views, and onDestroyLayout
 * adds the cell-visible key so that a torn-down cell stops counting as seen.
 */
package com.melmetro.app.store;

import android.content.Context;
import android.graphics.Bitmap;
import androidx.annotation.CallSuper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventCoordinator;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.logging.UserEventRecyclerViewCoordinator;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.widget.UserEventFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public abstract class PromoConfigurator {
    protected Context context;
    protected UserEventLogger userEventLogger;
    protected IUserEventCoordinator listViewCoordinator;

    public PromoConfigurator(Context context, UserEventLogger userEventLogger, IUserEventCoordinator listViewCoordinator) {
        this.context = context;
        this.userEventLogger = userEventLogger;
        this.listViewCoordinator = listViewCoordinator;
    }

    /**
     * Overrides must call this so that a destroyed cell always gets the CAROUSEL_CELL_VISIBLE key,
     * which keeps its pending impression from firing.
     */
    @CallSuper
    protected void onDestroyLayout(ViewGroup promoCellLayout) {
        addImpressionKey(promoCellLayout, "CAROUSEL_CELL_VISIBLE");
    }

    /**
     * Default tap handling: a tile without an skLink does nothing; otherwise the link is
     * dispatched with origin element 19 and the tile's promoUnitId as the origin id.
     */
    public void onClick(URLDispatcher urlDispatcher, TileInfoV2 promoTile) {
        if(promoTile.skLink != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("origin_element", String.valueOf(19));
            params.put("origin_element_id", promoTile.promoUnitId);
            urlDispatcher.dispatchURL(promoTile.skLink, params);
        }
    }

    public void resetState() {

    }

    public abstract ViewGroup loadLayout(CarouselPromoController carouselPromoController, ViewGroup container, int index, TileInfoV2 promoTile);

    public abstract void setupLogging(UserEventFrameLayout parentCell, int verticalListDataPos, ViewGroup promoCellLayout,
                                      int dataIndex, TileInfoV2 promoTile, boolean isRowVisible, boolean isCellVisible, boolean isInTransition, boolean allowRepeatableLogging);

    protected void setupImpressionLogging(View parentCell, int verticalListDataPos, IUserEventView userEventView,
                                          int dataIndex, TileInfoV2 promoTile, boolean isRowVisible, boolean isCellVisible, boolean isInTransition, boolean allowRepeatableLogging, int element) {
        // When repeatable logging is allowed, action 3 is passed to the view as its only
        // repeatable action; this is the same action the impression record below carries.
        if (allowRepeatableLogging) {
            ArrayList<Integer> repeatableLogActions = new ArrayList<>();
            repeatableLogActions.add(3);
            userEventView.setRepeatableLogActions(repeatableLogActions);
        }
        SKAPI.ClientLogRecord impressionLogRecord = new SKAPI.ClientLogRecord();
        impressionLogRecord.action = 3;
        impressionLogRecord.element = element;
        impressionLogRecord.verticalListDataPos = verticalListDataPos;
        impressionLogRecord.horizontalListDataPos = dataIndex;
        impressionLogRecord.bannerId = promoTile.promoUnitId;
        impressionLogRecord.title = promoTile.title;
        impressionLogRecord.chainId = promoTile.chainId;
        if (promoTile.layoutVersion != null) {
            impressionLogRecord.nusbLayoutVersion = promoTile.layoutVersion;
        }
        IUserEventView.OptionalSetupParams params = new IUserEventView.OptionalSetupParams();
        params.userEventCoordinator = listViewCoordinator;
        // Each key added below is a condition that holds the impression back until that key is
        // removed. For example, a cell built off screen gets CAROUSEL_CELL_VISIBLE, and a carousel
        // in mid-transition gets FADING_CAROUSEL_NOT_TRANSITIONING.
        params.extraImpressionConstraintKeys = new ArrayList<>();
        // Don't send the impression unless there's actually an image available
        if (userEventView instanceof ImageView && (((ImageView) userEventView).getDrawable() == null)) {
            params.extraImpressionConstraintKeys.add("ImageConstraintKey");
        }
        if (!isCellVisible) {
            params.extraImpressionConstraintKeys.add("CAROUSEL_CELL_VISIBLE");
        }
        if (!isRowVisible) {
            params.extraImpressionConstraintKeys.add("CAROUSEL_ROW_VISIBLE");
        }
        if (isInTransition) {
            params.extraImpressionConstraintKeys.add("FADING_CAROUSEL_NOT_TRANSITIONING");
        }
        // The coordinator type decides which pair of fields carries the parent cell and its
        // position: a recycler coordinator gets cellView and displayPos, and any other coordinator
        // gets the vertical-list pair.
        if (listViewCoordinator instanceof UserEventRecyclerViewCoordinator) {
            params.cellView = parentCell;
            params.displayPos = verticalListDataPos;
        } else {
            params.verticalListViewCell = parentCell;
            params.verticalListDisplayPos = verticalListDataPos;
        }
        params.trackingUrl = promoTile.trackingUrl;
        params.viewabilityTrackingDetails = promoTile.viewabilityTrackingDetails;
        userEventView.setupEventLog(impressionLogRecord, userEventLogger, params);
    }

    /**
     * Builds an action 4 record for the tapped view. suppressImpressions keeps this view from also
     * logging an impression, and the cell is always passed as a vertical-list cell whatever the
     * coordinator type. No chainId is set here, unlike the impression record.
     */
    protected void setupClickLogging(View parentCell, int verticalListDataPos, IUserEventView layout, int dataIndex, TileInfoV2 promoTile, int element) {
        SKAPI.ClientLogRecord clickLogRecord = new SKAPI.ClientLogRecord();
        clickLogRecord.action = 4;
        clickLogRecord.element = element;
        clickLogRecord.verticalListDataPos = verticalListDataPos;
        clickLogRecord.horizontalListDataPos = dataIndex;
        clickLogRecord.bannerId = promoTile.promoUnitId;
        clickLogRecord.title = promoTile.title;
        if (promoTile.layoutVersion != null) {
            clickLogRecord.nusbLayoutVersion = promoTile.layoutVersion;
        }
        IUserEventView.OptionalSetupParams clickParams = new IUserEventView.OptionalSetupParams();
        clickParams.userEventCoordinator = listViewCoordinator;
        clickParams.suppressImpressions = true;
        clickParams.verticalListViewCell = parentCell;
        clickParams.verticalListDisplayPos = verticalListDataPos;
        layout.setupEventLog(clickLogRecord, userEventLogger, clickParams);
    }

    public abstract void addImpressionKey(ViewGroup promoCellLayout, String constraintKey);

    public abstract void removeImpressionKey(ViewGroup promoCellLayout, String constraintKey);

    public abstract void animateLayout(ViewGroup promoCellLayout, TileInfoV2 promoTile);

    public abstract void refreshImages(CarouselPromoController carouselPromoController, ViewGroup promoCellLayout, int index, TileInfoV2 promoTile);

    /**
     * Asks the controller for the bitmap by url, position and view id. If no bitmap is returned,
     * or the view is null, the view is left unchanged, and a later refreshImages call can fill it.
     */
    protected void loadImage(CarouselPromoController carouselPromoController,
                             ImageView imageView, String url, int position, int viewId) {
        Bitmap imageBm = carouselPromoController.maybeGetImageBitmap(url, position, viewId);
        if (imageView != null && imageBm != null) {
            imageView.setImageBitmap(imageBm);
        }
    }
}
