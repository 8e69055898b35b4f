/*
 * Builds the receipt-kick promo tile. It inflates the tile layout, fills the subtitle, description
 * and button text from the tile, loads the main image, and scales the inner content so that a
 * design 320 units wide fills the screen width. Logging puts the impression on the image view and
 * the click on the whole cell. The impression constraint keys go on that same image view, and
 * animation does nothing.
 */
package com.melmetro.app.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventCoordinator;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.widget.UserEventFrameLayout;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class ReceiptKickPromoConfigurator extends PromoConfigurator {

    public ReceiptKickPromoConfigurator(Context context, UserEventLogger userEventLogger, IUserEventCoordinator listViewCoordinator) {
        super(context, userEventLogger, listViewCoordinator);
    }

    /**
     * The tile's design width before scaling; it is converted to pixels with
     * FrameConfigurator.pixelDimension when the layout is built.
     */
    private static final int TILE_1X_WIDTH = 320;

    @Override
    public ViewGroup loadLayout(CarouselPromoController carouselPromoController, ViewGroup container, int index, TileInfoV2 promoTile) {
        int layout = (R.layout.promo_receipt_kick_v2_stores_tab);
        LayoutInflater inflater = LayoutInflater.from(context);
        UserEventFrameLayout promoCellLayout = (UserEventFrameLayout) inflater.inflate(layout, container, false);
        promoCellLayout.setTag(CarouselPromoController.tagForPosition(index));

        TextView subtitle = (TextView) promoCellLayout.findViewById(R.id.promo_label_subtitle);
        subtitle.setText(promoTile.subtitle);
        TextView title = (TextView) promoCellLayout.findViewById(R.id.promo_label_description);
        title.setText(promoTile.title);
        TextView callToAction = (TextView) promoCellLayout.findViewById(R.id.learn_more);
        callToAction.setText(promoTile.buttonTitle);

        UserEventImageView promoImageView = (UserEventImageView) promoCellLayout.findViewById(R.id.promo_key_view);
        // If the bitmap is not available yet, the image stays empty, and the impression stays
        // blocked by the image constraint key set in setupImpressionLogging.
        loadImage(carouselPromoController, promoImageView, promoTile.mainImageUrl, index, R.id.promo_key_view);

        ViewGroup scaleLayout = (ViewGroup) promoCellLayout.findViewById(R.id.scale_layout);
        // The scale is screen width over tile width in pixels, applied to both axes so the aspect
        // ratio is kept; for example, a 1080 px screen and a 960 px tile give 1.125. setScaleX and
        // setScaleY change only how the layout is drawn, not its measured size.
        int maxWidth = context.getResources().getDisplayMetrics().widthPixels;
        int width = FrameConfigurator.pixelDimension(TILE_1X_WIDTH, context);
        float scale = (float) maxWidth / width;
        scaleLayout.setScaleX(scale);
        scaleLayout.setScaleY(scale);

        container.addView(promoCellLayout);
        return promoCellLayout;
    }

    @Override
    protected void onDestroyLayout(ViewGroup promoCellLayout) {
        super.onDestroyLayout(promoCellLayout);
    }

    @Override
    public void setupLogging(UserEventFrameLayout parentCell, int verticalListDataPos, ViewGroup promoCellLayout,
                             int dataIndex, TileInfoV2 promoTile, boolean isRowVisible, boolean isCellVisible, boolean isInTransition, boolean allowRepeatableLogging) {
        // The impression goes on the image view, so the image-availability constraint applies to
        // it. The click goes on the cell itself, which must implement IUserEventView. Both records
        // use element 19.
        IUserEventView userEventView = (IUserEventView) promoCellLayout.findViewById(R.id.promo_key_view);
        setupImpressionLogging(parentCell, verticalListDataPos, userEventView, dataIndex, promoTile, isRowVisible, isCellVisible, isInTransition, allowRepeatableLogging, 19);
        setupClickLogging(parentCell, verticalListDataPos, (IUserEventView) promoCellLayout, dataIndex, promoTile, 19);
    }

    @Override
    public void addImpressionKey(ViewGroup promoCellLayout, String constraintKey) {
        // A null layout is ignored; otherwise the key goes on the image view that setupLogging
        // gave the impression record.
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
    public void refreshImages(CarouselPromoController carouselPromoController, ViewGroup promoCellLayout, int index, TileInfoV2 promoTile) {
        // For a null layout the image view stays null, and loadImage then skips setting the
        // bitmap.
        UserEventImageView imageView = null;
        if (promoCellLayout != null) {
            imageView = (UserEventImageView) promoCellLayout.findViewById(R.id.promo_key_view);
        }
        loadImage(carouselPromoController, imageView, promoTile.mainImageUrl, index, R.id.promo_key_view);
    }
}
