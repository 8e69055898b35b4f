/*
 * Binds a full-span online offer tile: title, chain name, a purchase kicks badge, a click kicks
 * badge, impression logging and tap handling. bindImage loads the product image separately with a
 * center crop and rounded corners, and the image is cleared when the view is recycled. A tap on
 * the tile goes to an OnlineOfferButtonClickListener, and the link button shares it unless the
 * tile has Pelmedor kicks. With Pelmedor kicks, the link button logs an event and opens
 * DetailsActivity's ready-to-shop dialog in a mode chosen by whether Pelmedor preferences hold a
 * provider. The screen is held weakly.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.melmetro.app.R;
import com.melmetro.app.activities.DetailsActivity;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.store.OnlineStoreVisitManager;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.StringUtil;
import com.melmetro.app.util.StringUtils;
import com.melmetro.app.util.TileUtils;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.widget.SKButton;

import java.lang.ref.WeakReference;

import analytics.EventData;
import app.args.ReadyToShopDialog;
import pelmedor.PelmedorEventLogger;
import pelmedor.PelmedorPreferences;
import app.feed.decoration.TileViewHolder;

public class OnlineOfferTileConfigurator2 extends TileViewHolderConfigurator {

    public OnlineStoreVisitManager commerceManager;
    public ReadyToShopDialog commerceListener;
    public WeakReference<AppScreen> screenRef;
    /**
     * Passed to viewDipsToPixels in bindImage. Glide's override with a single value asks for a
     * square of that many pixels.
     */
    public final int imageSize = 104;
    public final int imageCornerRadius = 3;

    public OnlineOfferTileConfigurator2(@NonNull AppScreen screen,
                                        @NonNull OnlineStoreVisitManager onlineStoreVisitManager) {
        // Fails at construction if either argument is null. The screen can still be released
        // later, because only a weak reference to it is kept.
        Preconditions.checkNotNull(screen);
        Preconditions.checkNotNull(onlineStoreVisitManager);
        this.screenRef = new WeakReference<>(screen);
        this.commerceManager = onlineStoreVisitManager;
    }

    @Override
    public void onViewRecycled(TileViewHolder holder) {
        clearImage(holder, R.id.product_image);
    }

    @Override
    public int getLayoutId() {
        return R.layout.online_offers_tile_v2;
    }

    @Override
    public void bindImage(TileViewHolder holder, TileInfoV2 tileInfo) {
        // A null tile starts no load.
        if (tileInfo == null) return;

        final ImageView imageView = holder.findImageView(R.id.product_image);
        final int imageSizePixels = FrameConfigurator.viewDipsToPixels(imageSize, imageView);
        final int imageRadiusPixels = FrameConfigurator.viewDipsToPixels(imageCornerRadius, imageView);

        GlideApp.with(holder.itemView)
                .load(tileInfo.mainImageUrl)
                .override(imageSizePixels)
                .transforms(new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                        new com.bumptech.glide.load.resource.bitmap.RoundedCorners(imageRadiusPixels))
                .into(imageView);
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tileInfo) {
        setFullSpan(holder);
        final ImageView imageView = holder.findImageView(R.id.product_image);
        // Clears the picture on a recycled view, so the earlier tile's image is not left showing
        // before a new one is set.
        imageView.setImageDrawable(null);

        holder.findTextView(R.id.product_title).setText(tileInfo.title);
        holder.findTextView(R.id.chain_name).setText(tileInfo.chainName);

        String purchaseKicksAmount = tileInfo.onlineOfferPurchaseKickAmountText;
        // Purchase kicks text takes priority. A text of "0" counts as absent, so that tile falls
        // through to the Pelmedor check or to hiding the badge.
        if (!StringUtils.isNullOrEmpty(purchaseKicksAmount) && !purchaseKicksAmount.equals("0")) {
            holder.findTextView(R.id.purchases_kick_amount).setText(purchaseKicksAmount);
            holder.findView(R.id.purchases_kick_icon).setVisibility(View.VISIBLE);
            holder.findView(R.id.purchases_kick_amount).setVisibility(View.VISIBLE);
            holder.findView(R.id.separator).setVisibility(View.VISIBLE);
        } else if (TileUtils.hasPelmedorKicks(tileInfo)) {
            ImageView kickIcon = (ImageView) holder.findView(R.id.purchases_kick_icon);
            kickIcon.setVisibility(View.VISIBLE);
            kickIcon.setImageResource(R.drawable.pelmedor_icon);
            if (!TextUtils.isEmpty(tileInfo.retailerReceiptKickAmountText)) {
                holder.findTextView(R.id.purchases_kick_amount)
                        .setText(StringUtil.Companion.formatKickAmount(
                                tileInfo.retailerReceiptKickAmountText, holder.itemView.getContext()));
            } else if (!TextUtils.isEmpty(tileInfo.productReceiptKickAmountText)) {
                holder.findTextView(R.id.purchases_kick_amount)
                        .setText(StringUtil.Companion.formatKickAmount(
                                tileInfo.productReceiptKickAmountText, holder.itemView.getContext()));
            }
            holder.findView(R.id.purchases_kick_amount).setVisibility(View.VISIBLE);
            holder.findView(R.id.separator).setVisibility(View.VISIBLE);
        }  else {
            holder.findView(R.id.purchases_kick_icon).setVisibility(View.GONE);
            holder.findView(R.id.purchases_kick_amount).setVisibility(View.GONE);
            holder.findView(R.id.separator).setVisibility(View.GONE);
        }

        final ImageView clickKicksIcon = holder.findImageView(R.id.kicks_offer_click_icon);
        final TextView clickKicksAmount = holder.findTextView(R.id.kicks_offer_click_kick_amount);
        // The click kicks badge is gray once the click kick is completed and blue otherwise.
        if (TypeUtils.hasValue(tileInfo.onlineOfferClickKickAmount)) {
            int colorRes;
            int iconRes;
            if (TypeUtils.isTrue(tileInfo.onlineOfferClickKickCompleted)) {
                colorRes = R.color.gray_3_of_7;
                iconRes = R.drawable.icon_online_offer_click_grey;
            } else {
                colorRes = R.color.melmetroBlue;
                iconRes = R.drawable.icon_online_offer_click_blue;
            }
            clickKicksIcon.setImageResource(iconRes);
            clickKicksAmount.setTextColor(clickKicksIcon.getResources().getColor(colorRes));
            clickKicksAmount.setText(String.valueOf(tileInfo.onlineOfferClickKickAmount));

            clickKicksIcon.setVisibility(View.VISIBLE);
            clickKicksAmount.setVisibility(View.VISIBLE);
        } else {
            clickKicksIcon.setVisibility(View.GONE);
            clickKicksAmount.setVisibility(View.GONE);
            // This overrides the VISIBLE set above, so the separator shows only when both the
            // purchase badge and the click kicks badge are shown.
            holder.findView(R.id.separator).setVisibility(View.GONE);
        }


        trackImpressions(holder, tileInfo);

        String callerName = null;
        // Only instances that are also OnlineOfferTileConfigurator pass a caller name; all others
        // pass null.
        if (this instanceof OnlineOfferTileConfigurator) {
            callerName = "MComm Product Item Shop Now Tapped";
        }
        View.OnClickListener offerCellClickListener =
                new CommonClickUtils.OnlineOfferButtonClickListener(commerceManager, tileInfo, callerName);
        holder.itemView.setOnClickListener(offerCellClickListener);

        // Only Pelmedor tiles get a separate handler on the link button. A tap on the rest of the
        // tile still uses the offer listener.
        if (TileUtils.hasPelmedorKicks(tileInfo)) {
            View.OnClickListener onShopNowClickListener =  v -> onShopNowClicked(tileInfo, holder, v);
            holder.findView(R.id.link_button)
                    .setOnClickListener(onShopNowClickListener);
        } else {
            holder
                    .findView(R.id.link_button)
                    .setOnClickListener(offerCellClickListener);
        }
    }

    /**
     * Binds click event 306 to the item view, using the exploded chain and product family ids. It
     * then picks the dialog mode from the Pelmedor preferences of the screen's context.
     */
    private void onShopNowClicked(TileInfoV2 tileInfo, TileViewHolder holder, View v) {
        EventData eventData = new EventData(306, null);
        eventData.setExplodedEventChainId(tileInfo.chainId);
        eventData.setExplodedEventProductFamilyId(tileInfo.productFamilyId);
        ViewLoggable.LogElementParams params = new ViewLoggable.LogElementParams();
        applyEventCoordinators(params);
        params.headerView = holder.itemView;
        // Layout position at click time, which can differ from the position at bind time.
        params.actionId = holder.getLayoutPosition();
        params.trackingDetails = tileInfo.viewabilityTrackingDetails;
        params.trackingKey = tileInfo.trackingUrl;
        ((ViewLoggable) holder.itemView).bindElement(eventData, eventLogger, params);

        PelmedorPreferences er = new PelmedorPreferences(screenRef.get().getContext());
        // A provider selects READY_TO_SHOP_MODE, and no provider selects WANT_TO_EARN_KICKS_MODE.
        // The mode is logged even when the activity is not a DetailsActivity and no dialog opens.
        if (er.getProvider() != null) {
            PelmedorEventLogger.logDialogMode(eventLogger, "READY_TO_SHOP_MODE");
            if (screenRef.get() != null
                    && screenRef.get().getActivity() != null
                    && screenRef.get().getActivity() instanceof DetailsActivity) {
                ((DetailsActivity) screenRef.get().getActivity()).showReadyToShopDialog("READY_TO_SHOP_MODE", tileInfo);
            }
        } else {
            PelmedorEventLogger.logDialogMode(eventLogger, "WANT_TO_EARN_KICKS_MODE");
            if (screenRef.get() != null
                    && screenRef.get().getActivity() != null
                    && screenRef.get().getActivity() instanceof DetailsActivity) {
                ((DetailsActivity) screenRef.get().getActivity()).showReadyToShopDialog("WANT_TO_EARN_KICKS_MODE", tileInfo);
            }
        }
    }

    /**
     * Binds two log elements on each bind. The item view gets impression event 313 with its
     * vertical data position. The link button gets event 306, which can repeat and carries the
     * Pelmedor flag when the tile has Pelmedor kicks.
     */
    public void trackImpressions(TileViewHolder holder, TileInfoV2 tileInfo) {
        EventData eventData = new EventData(313, 4);
        eventData.setChainId(tileInfo.chainId);
        eventData.setProductFamilyId(tileInfo.productFamilyId);
        eventData.setIsOnlineOffer(true);
        eventData.setVerticalListDataPos(tileInfo.dataPos);
        ViewLoggable.LogElementParams params = new ViewLoggable.LogElementParams();
        applyEventCoordinators(params);
        params.headerView = holder.itemView;
        params.actionId = holder.getLayoutPosition();
        params.trackingDetails = tileInfo.viewabilityTrackingDetails;
        params.trackingKey = tileInfo.trackingUrl;
        ((ViewLoggable) holder.itemView).bindElement(eventData, eventLogger, params);

        SKButton linkButton = holder.findButton(R.id.link_button);
        EventData buttonEventData = new EventData(306, 4);
        buttonEventData.setChainId(tileInfo.chainId);
        buttonEventData.setProductFamilyId(tileInfo.productFamilyId);
        buttonEventData.setIsOnlineOffer(true);
        if (TileUtils.hasPelmedorKicks(tileInfo)) {
            // Set only when true. A new EventData is built on every bind, so no flag carries over
            // to a recycled view.
            buttonEventData.setHasPelmedorKicks(true);
        }
        ViewLoggable.LogElementParams buttonLogParams = new ViewLoggable.LogElementParams();
        applyEventCoordinators(buttonLogParams);
        // Only the button's params are marked repeatable; the item impression keeps the default.
        buttonLogParams.repeatable = true;
        buttonLogParams.headerView = holder.itemView;
        buttonLogParams.actionId = holder.getLayoutPosition();
        linkButton.bindElement(buttonEventData, eventLogger, buttonLogParams);
    }
}
