/*
 * Fills in an online-purchase reward tile from a TileInfoV2 and wires up its clicks and logging.
 * Each bind shows or hides the purchase-reward row and the click-reward row from the tile data,
 * and styles the click-reward row by whether it is completed. It then binds log data to the link
 * button through bindLinkButton and attaches one listener, built from commerceManager and the
 * tile, to both the whole tile and the link button. Every branch sets visibility explicitly, so a
 * holder rebound for another tile never keeps the old state.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;
import analytics.EventData;
import app.feed.decoration.TileViewHolder;
import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.store.OnlineStoreVisitManager;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.StringUtils;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.widget.SKButton;

public class OnlinePurchaseTileConfigurator extends TileViewHolderConfigurator {
    /**
     * Handed to a new click listener on every bind; the constructor makes sure it is non-null.
     */
    public OnlineStoreVisitManager commerceManager;

    public OnlinePurchaseTileConfigurator(@NonNull OnlineStoreVisitManager mCommerceManager) {
        // Fails with NullPointerException when the configurator is built, instead of later when a
        // tile is clicked.
        Preconditions.checkNotNull(mCommerceManager);
        this.commerceManager = mCommerceManager;
    }

    @Override
    public int getLayoutId() {
        return R.layout.offer_details_online_purchase_tile;
    }

    @Override
    public void bindViewHolder(TileViewHolder viewHolder, TileInfoV2 tileInfo) {
        setFullSpan(viewHolder);
        String kickAmountText = tileInfo.onlineOfferPurchaseKickAmountText;
        // For example, "5" shows the row with that text, while null, "" or exactly "0" hide all
        // three purchase-reward views.
        if (StringUtils.isNullOrEmpty(kickAmountText) || kickAmountText.equals("0")) {
            viewHolder.findView(R.id.purchases_kick_title).setVisibility(View.GONE);
            viewHolder.findView(R.id.purchases_kick_icon).setVisibility(View.GONE);
            viewHolder.findView(R.id.purchases_kick_amount).setVisibility(View.GONE);
        } else {
            viewHolder.findTextView(R.id.purchases_kick_amount).setText(kickAmountText);
            viewHolder.findView(R.id.purchases_kick_title).setVisibility(View.VISIBLE);
            viewHolder.findView(R.id.purchases_kick_icon).setVisibility(View.VISIBLE);
            viewHolder.findView(R.id.purchases_kick_amount).setVisibility(View.VISIBLE);
        }

        ImageView clickIcon = viewHolder.findImageView(R.id.kicks_offer_click_icon);
        TextView clickKickAmount = viewHolder.findTextView(R.id.kicks_offer_click_kick_amount);
        // The click-reward row is filled only when the amount has a value; otherwise its icon,
        // amount and title are all hidden.
        if (TypeUtils.hasValue(tileInfo.onlineOfferClickKickAmount)) {
            int eyeIconId;
            int eyeTextColorId;
            // Completed rewards use the grey eye and grey text, pending ones the blue eye and blue
            // text.
            if (TypeUtils.isTrue(tileInfo.onlineOfferClickKickCompleted)) {
                eyeIconId = R.drawable.odp_eye_grey;
                eyeTextColorId = R.color.gray_3_of_7;
            } else {
                eyeIconId = R.drawable.odp_eye_blue;
                eyeTextColorId = R.color.melmetroBlue;
            }
            clickIcon.setImageResource(eyeIconId);
            clickKickAmount.setTextColor(clickIcon.getResources().getColor(eyeTextColorId));
            // The amount is passed twice, first as the quantity that picks the plural form and
            // then as the format argument; e.g. 1 selects the singular string, and 25 selects the
            // other form with 25 filled in.
            String kickStr = clickIcon.getResources().getQuantityString(
                    R.plurals.common_kick_amount_value, tileInfo.onlineOfferClickKickAmount,
                    tileInfo.onlineOfferClickKickAmount);
            clickKickAmount.setText(kickStr);
            clickIcon.setVisibility(View.VISIBLE);
            clickKickAmount.setVisibility(View.VISIBLE);
            viewHolder.findView(R.id.kicks_offer_click_title).setVisibility(View.VISIBLE);
        } else {
            clickIcon.setVisibility(View.GONE);
            clickKickAmount.setVisibility(View.GONE);
            viewHolder.findView(R.id.kicks_offer_click_title).setVisibility(View.GONE);
        }

        bindLinkButton(viewHolder, tileInfo);

        // Same click listener on the whole tile and on the link button
        CommonClickUtils.OnlineOfferButtonClickListener onlineOfferButtonClickListener =
                new CommonClickUtils.OnlineOfferButtonClickListener(commerceManager, tileInfo, null);
        // Created per bind, so a click always acts on the tile last bound to this holder.
        viewHolder.itemView.setOnClickListener(onlineOfferButtonClickListener);
        viewHolder.findView(R.id.link_button).setOnClickListener(onlineOfferButtonClickListener);
    }

    /**
     * Binds log data to the link button: an EventData carrying the tile's chain, product family
     * and an online-offer flag, plus log params marked repeatable, anchored to the tile's root
     * view and keyed by the tile's dataPos.
     */
    public void bindLinkButton(TileViewHolder viewHolder, TileInfoV2 tileInfo) {
        SKButton linkButton = viewHolder.findButton(R.id.link_button);
        EventData linkingData = new EventData(306, 4);
        linkingData.setChainId(tileInfo.chainId);
        linkingData.setProductFamilyId(tileInfo.productFamilyId);
        linkingData.setIsOnlineOffer(true);
        ViewLoggable.LogElementParams params = new ViewLoggable.LogElementParams();
        // Applied before the per-tile fields below, so those assignments are what the params end
        // up holding.
        applyEventCoordinators(params);
        params.repeatable = true;
        params.headerView = viewHolder.itemView;
        // Keyed by the tile's data position rather than the holder's layout position, which the
        // other tile configurators use.
        params.actionId = tileInfo.dataPos;
        linkButton.bindElement(linkingData, eventLogger, params);
    }
}
