/*
 * Builds the receipt-scan reminder tile. It inflates the layout, shows the tile title as the
 * subtitle text, and fills up to three chain logos with rounded corners, hiding any whose bitmap
 * is not available. loadLayout stores the tile's logging view in a field so that onClick can fire
 * that view's click after dispatching, which means loadLayout must run before onClick. A tap opens
 * the tile's skLink if it has one; otherwise it opens the receipt scan screen with the tile's
 * chain and location ids.
 */
package com.melmetro.app.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.activities.PageIdentifierV2;
import com.melmetro.app.activities.ReceiptScanActivity;
import com.melmetro.app.drawables.RoundedImageDrawable;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.logging.IUserEventCoordinator;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.receipts.ReceiptScanScreen;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.widget.UserEventFrameLayout;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class ReceiptScanPromoConfigurator extends PromoConfigurator {
    private static final int CHAIN_LOGO_CORNER_RADIUS = 5;
    /**
     * Set by each loadLayout call, so it refers to the promo_key_view of the most recently built
     * tile; onClick performs its click.
     */
    private UserEventRelativeLayout userEventView;

    private final ImageManager imageManager;
    public ReceiptScanPromoConfigurator(Context context, UserEventLogger userEventLogger, IUserEventCoordinator listViewCoordinator,
                                        ImageManager imageManager) {
        super(context, userEventLogger, listViewCoordinator);
        this.imageManager = imageManager;
    }

    @Override
    public ViewGroup loadLayout(CarouselPromoController carouselPromoController,
                                ViewGroup container, int index, TileInfoV2 promoTile) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup promoCellLayout = (ViewGroup)inflater.inflate(R.layout.promo_carousel_receipt_scan_reminder, container, false);
        userEventView = (UserEventRelativeLayout) promoCellLayout.findViewById(R.id.promo_key_view);
        promoCellLayout.setTag(CarouselPromoController.tagForPosition(index));

        TextView subtitle = (TextView) promoCellLayout.findViewById(R.id.text_subtitle);
        subtitle.setText(promoTile.title);

        // The logos are filled at once, through the same path a later image refresh uses.
        refreshImages(carouselPromoController, promoCellLayout, index, promoTile);

        container.addView(promoCellLayout);
        return promoCellLayout;
    }

    @Override
    protected void onDestroyLayout(ViewGroup promoCellLayout) {
        super.onDestroyLayout(promoCellLayout);
    }

    @Override
    public void setupLogging(UserEventFrameLayout parentCell, int verticalListDataPos,
                             ViewGroup promoCellLayout, int dataIndex, TileInfoV2 promoTile,
                             boolean isRowVisible, boolean isCellVisible, boolean isInTransition,
                             boolean allowRepeatableLogging) {
        // Row visible, cell visible and not in transition are passed as fixed values, so the
        // visibility and transition keys are never added here. The impression and click records
        // both go on the same promo_key_view. That view is a layout rather than an ImageView, so
        // the image constraint key is not added either.
        IUserEventView userEventView = (IUserEventView) promoCellLayout.findViewById(R.id.promo_key_view);
        setupImpressionLogging(parentCell, verticalListDataPos, userEventView, dataIndex, promoTile,
                true, true, false, allowRepeatableLogging, 19);
        setupClickLogging(parentCell, verticalListDataPos, userEventView, dataIndex, promoTile, 19);
    }

    @Override
    public void addImpressionKey(ViewGroup promoCellLayout, String constraintKey) {
        if (promoCellLayout != null) {
            IUserEventView loggingView = (IUserEventView) promoCellLayout.findViewById(R.id.promo_key_view);
            loggingView.addImpressionConstraintKey(constraintKey);
        }
    }

    @Override
    public void removeImpressionKey(ViewGroup promoCellLayout, String constraintKey) {
        if (promoCellLayout != null) {
            IUserEventView loggingView = (IUserEventView) promoCellLayout.findViewById(R.id.promo_key_view);
            loggingView.removeImpressionConstraintKey(constraintKey);
        }
    }

    @Override
    public void animateLayout(ViewGroup promoCellLayout, TileInfoV2 promoTile) {
    }

    @Override
    public void refreshImages(CarouselPromoController carouselPromoController, ViewGroup promoCellLayout,
                              int index, TileInfoV2 promoTile) {
        // Nothing happens without a layout or a list of logo urls; an empty list also changes
        // nothing.
        if (promoCellLayout == null || promoTile.chainImageUrls == null) {
            return;
        }
        // The loop index picks the slot: 0, 1 and 2 map to the first, second and third chain logo
        // views.
        for (int i = 0; i < promoTile.chainImageUrls.size(); i++) {
            int viewId = R.id.chain_logo_01;
            switch (i) {
                case 1:
                    viewId = R.id.chain_logo_02;
                    break;
                case 2:
                    viewId = R.id.chain_logo_03;
                    break;
            }

            Bitmap chainImage = carouselPromoController.maybeGetImageBitmap(promoTile.chainImageUrls.get(i), index, viewId);
            ImageView chainImageView = (ImageView)promoCellLayout.findViewById(viewId);
            // A missing bitmap clears the view and hides it with GONE so that it takes no space; a
            // later refresh shows it once the bitmap is returned.
            if (chainImage != null) {
                RoundedImageDrawable roundedImage = createRoundedChainImageDrawable(chainImage, chainImageView);
                chainImageView.setImageDrawable(roundedImage);
                chainImageView.setVisibility(View.VISIBLE);
            } else {
                chainImageView.setImageDrawable(null);
                chainImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sizes the rounded drawable to the view's layout-param width and height, with a corner radius
     * of 5 converted to pixels for that view.
     */
    public RoundedImageDrawable createRoundedChainImageDrawable(Bitmap b, View v) {
        return new RoundedImageDrawable(
                b,
                v.getLayoutParams().width,
                v.getLayoutParams().height,
                FrameConfigurator.pixelDimension(CHAIN_LOGO_CORNER_RADIUS, v));
    }

    @Override
    public void onClick(URLDispatcher urlDispatcher, TileInfoV2 promoTile) {
        // Unlike the base version, the skLink path sends only origin element 19, without the
        // tile's promoUnitId.
        if(promoTile.skLink != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("origin_element", String.valueOf(19));
            urlDispatcher.dispatchURL(promoTile.skLink, params);
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("chain_id", String.valueOf(promoTile.chainId));
            params.put("location_id", String.valueOf(promoTile.locationId));
            PageIdentifierV2 pageId = new PageIdentifierV2(
                    ReceiptScanActivity.class, ReceiptScanScreen.class, null);
            urlDispatcher.dispatchURL(pageId.skUrl(), params);
        }

        // Lets the tile view fire its click log record
        userEventView.performClick();
    }
}
