/*
 * Renders receipt promo cells for a carousel and sends taps through age verification.
 * createPromoCell fills in the subtitle, title and button text, loads the image, and scales an
 * inner group to the screen width, keeping the newest cell in promoCellView. dispatchClick passes
 * that cell and a ReceiptPromoClickListener to AgeVerificationController, and the listener's
 * onClick calls the base class's dispatchClick. Rebinding replaces only the image, constraint keys
 * go to promo_key_view, and impressions log action 19.
 */
package com.melmetro.app.store;

import android.content.Context;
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
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.widget.UserEventFrameLayout;

public class ReceiptPromoCell extends CarouselPromoRenderer {
    /**
     * Holds only the most recently created cell, and dispatchClick hands that cell to the age
     * check whichever tile was tapped.
     */
    public ViewGroup promoCellView;
    /**
     * Width in density-independent pixels against which scale_layout is scaled.
     */
    public static final int promoWidth = 320;
    public AgeVerificationController ageVerificationController;

    public ReceiptPromoCell(Context context,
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
        promoCellView =
            (UserEventFrameLayout) inflater.inflate(R.layout.promo_receipt_kick_v2_stores_tab,
                    dataContainer, false);
        promoCellView.setTag(CarouselPromoController.tagForPosition(dataIndex));

        TextView firstLineText = promoCellView.findViewById(R.id.promo_label_subtitle);
        firstLineText.setText(promoTile.subtitle);
        TextView secondLineText = promoCellView.findViewById(R.id.promo_label_description);
        secondLineText.setText(promoTile.title);
        TextView learnMoreText = promoCellView.findViewById(R.id.learn_more);
        learnMoreText.setText(promoTile.buttonTitle);

        UserEventImageView imageView = promoCellView.findViewById(R.id.promo_key_view);
        loadImage(imageView, promoTile.mainImageUrl);

        ViewGroup scaleGroup = promoCellView.findViewById(R.id.scale_layout);

        // Screen width in pixels divided by promoWidth converted to pixels; for example, if
        // dipsToPixels(320) gives 960, a 1080-pixel screen gives 1.125.
        float scale_factor = (float) context.getResources().getDisplayMetrics().widthPixels / FrameConfigurator.dipsToPixels(promoWidth, context);
        // Equal X and Y scaling keeps the group's proportions; setScaleX and setScaleY change how
        // the group is drawn, not its measured layout size.
        scaleGroup.setScaleX(scale_factor);
        scaleGroup.setScaleY(scale_factor);

        dataContainer.addView(promoCellView);
        return promoCellView;
    }

    @Override
    public void dispatchClick(DeepLinkRouter urlDispatcher, TileInfoV2 promoTile) {
        ReceiptPromoClickListener listener = new ReceiptPromoClickListener(promoTile, urlDispatcher);
        ageVerificationController.onTileClick(promoTile, promoCellView, listener, null);
    }

    @Override
    public void onCellAttached(ViewGroup promoTileView) {
        super.onCellAttached(promoTileView);
    }

    public class ReceiptPromoClickListener implements View.OnClickListener {
        public TileInfoV2 promoTile;
        public DeepLinkRouter urlDispatcher;

        public ReceiptPromoClickListener(TileInfoV2 promoTile, DeepLinkRouter urlDispatcher) {
            this.promoTile = promoTile;
            this.urlDispatcher = urlDispatcher;
        }

        @Override
        public void onClick(View view) {
            // Calls the base class dispatchClick so the click navigates rather than re-entering
            // this class's age check.
            ReceiptPromoCell.super.dispatchClick(urlDispatcher, promoTile);
        }
    }

    @Override
    public void bindCarouselPromo(CarouselPromoController carouselAdapter, ViewGroup promoCellView, int dataIndex, TileInfoV2 newTile) {
        ViewLoggable loggable = null;
        // With a null cell, loggable stays null.
        if (promoCellView != null) {
            loggable = promoCellView.findViewById(R.id.promo_key_view);
        }

        // Only the image is refreshed. The text views keep the earlier tile's subtitle, title and
        // button text, and promoCellView is not updated.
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
        // promoTileView must be non-null here. The impression goes to the image view, and the
        // event goes to the whole cell cast to ViewLoggable.
        ViewLoggable loggable = promoTileView.findViewById(R.id.promo_key_view);
        logTileImpression(parentCell, position, loggable, dataIndex, promoTile, isFrontParentCell, isScrollIdle, lockRevival, ACTION_CAROUSEL_IMPRESSION);
        logTileEvent(parentCell, position, (ViewLoggable) promoTileView, dataIndex, promoTile, ACTION_CAROUSEL_IMPRESSION);
    }

}
