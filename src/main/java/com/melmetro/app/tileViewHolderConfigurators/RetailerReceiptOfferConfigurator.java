/*
 * Binds a retailer receipt offer tile with a title, a kick amount, an optional flag tag and an
 * image loaded by Glide. It then sets either a lock overlay or a tap that opens the offer. When
 * unlockReceiptManager reports an unlock available, the lock layout shows, the item click is
 * cleared and a tap on the lock logs action 7. Action 3 is logged at that bind. Otherwise the item
 * view gets a RetailerReceiptOfferOnClickListener built from the router and the tile. Actions are
 * logged at once as event 396 on screen 92. Impressions are bound to the image view as event 333.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.ui.receipts.utils.UnlockReceiptManager;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.GlideApp;

import analytics.EventData;
import app.feed.decoration.TileViewHolder;

public class RetailerReceiptOfferConfigurator extends TileViewHolderConfigurator {

    /**
     * One listener shared by every bound tile. It only logs, so it needs no per-tile data.
     */
    public View.OnClickListener clickListener = (view) -> onLockClicked(view);
    public final DeepLinkRouter urlDispatcher;
    public UnlockReceiptManager unlockReceiptManager;

    public RetailerReceiptOfferConfigurator(DeepLinkRouter urlDispatcher, UnlockReceiptManager unlockReceiptManager) {
        this.urlDispatcher = urlDispatcher;
        this.unlockReceiptManager = unlockReceiptManager;
    }

    private void onLockClicked(View view) {
        logAction(7);
    }

    @Override
    public void onViewRecycled(TileViewHolder holder) {
        clearImage(holder, R.id.offer_image_view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.horizontal_retailer_receipt_offer_tile;
    }

    @Override
    public void bindImage(TileViewHolder holder, TileInfoV2 tileInfoV2) {
        // A null tile starts no load.
        if (tileInfoV2 == null) return;
        ImageView offerBgImageView = holder.findImageView(R.id.offer_image_view);
        // Attached to the load below
        RequestListener<Drawable> loadGroceryImageListener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@androidx.annotation.Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // On failure a gray outlined background stands in for the image. Returning false
                // lets Glide go on with its normal failure handling of the target.
                offerBgImageView.setBackgroundResource(R.drawable.gray_2_of_6_outlined_rectangle);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // On success the background is removed, so a placeholder left by an earlier
                // failure on a recycled view does not stay behind the image.
                offerBgImageView.setBackground(null);
                return false;
            }
        };

        GlideApp.with(holder.itemView)
                .load(tileInfoV2.mainImageUrl)
                .listener(loadGroceryImageListener)
                .into(offerBgImageView);
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tileInfo) {
        final TextView offerTitle = holder.findTextView(R.id.offer_title);
        offerTitle.setText(tileInfo.title);

        final TextView numKicks = holder.findTextView(R.id.receipt_num_kicks);
        numKicks.setText(tileInfo.kickAmountText);

        // Only null hides the tag. An empty string is still shown, with empty text.
        if(tileInfo.flagText != null) {
            holder.findTextView(R.id.offer_image_tag_textview).setText(tileInfo.flagText);
            holder.findTextView(R.id.offer_image_tag_textview).setVisibility(View.VISIBLE);
        } else {
            holder.findTextView(R.id.offer_image_tag_textview).setVisibility(View.GONE);
        }

        // The position passed in is the layout position at bind time. trackImpression uses it for
        // the list position, the action id and the screen id.
        trackImpression(holder.findUserEventImageView(R.id.offer_image_view), tileInfo, holder.getLayoutPosition());

        View lockLayout = holder.findView(R.id.receipt_lock_layout);
        // Hidden before the check, so a recycled view shows the lock only when the unlock branch
        // runs again.
        lockLayout.setVisibility(View.GONE);
        //Show Lock Layout if unlock is available
        if (unlockReceiptManager.isUnlockAvailable()) {
            lockLayout.setOnClickListener(clickListener);
            holder.itemView.setOnClickListener(null);
            TextView receiptNumKicks = holder.findTextView(R.id.receipt_lock_num_kicks);
            ImageView receiptLockImage = holder.findImageView(R.id.receipt_lock_image);
            lockLayout.setVisibility(View.VISIBLE);
            receiptNumKicks.setVisibility(View.VISIBLE);
            receiptLockImage.setVisibility(View.VISIBLE);
            // The lock repeats the same kick amount text as the main kick view.
            receiptNumKicks.setText(tileInfo.kickAmountText);
            logAction(3);
        } else {
            //Open the offer on tap if unlock is not available
            CommonClickUtils.RetailerReceiptOfferOnClickListener retailerReceiptClickListener = new CommonClickUtils.RetailerReceiptOfferOnClickListener(this.urlDispatcher, tileInfo);
            // The item click listener is only set in this branch; with a lock shown, it is
            // cleared so a listener from an earlier bind does not remain on the recycled view.
            holder.itemView.setOnClickListener(retailerReceiptClickListener);
        }
    }

    /**
     * Builds event 396 with the given action type, sets screen 92 and logs it at once, instead of
     * binding it to a view.
     */
    public final void logAction(int actionType) {
        EventData eventData = new EventData(396, actionType);
        eventData.setScreen(92);
        eventLogger.logEvent(eventData);
    }


    /**
     * Builds impression event 333 with widget type 4001, chain, location and horizontal position.
     * It binds the event to the image view, which logs it according to the params, as the other
     * configurators do.
     */
    public final void trackImpression(UserEventImageView eventImageView, TileInfoV2 tileInfo, int position) {
        EventData eventData = new EventData(333, 3);
        eventData.setChainId(tileInfo.chainId);
        eventData.setLocationId(tileInfo.locationId);
        eventData.setHorizontalListDataPos(position);
        eventData.setWidgetType(4001);
        ViewLoggable.LogElementParams params = new ViewLoggable.LogElementParams();
        applyEventCoordinators(params);
        params.actionId = position;
        params.trackingDetails = tileInfo.viewabilityTrackingDetails;
        params.screenId = position;
        params.trackingKey = tileInfo.trackingUrl;
        eventImageView.bindElement(eventData, eventLogger, params);
    }

}
