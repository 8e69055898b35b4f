/*
 * Binds the full-width receipt-scan card on an offer detail bundle. It shows how many product
 * families the receipt must cover, the receipt kicks and the bonus kicks. The card takes one of
 * three looks: inactive, when the scan is done or the tile has no location, chain or location
 * list; active, with a scan button that attaches the inherited scan listener; or active with a
 * lock overlay, when the unlock manager reports an unlock is available. Every bind ends by binding
 * the button for impression logging, using the context, unlockReceiptManager, lockClickListener
 * and eventLogger that it shares with ReceiptTileConfigurator.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import analytics.EventData;
import com.melmetro.app.R;
import com.melmetro.app.R.id;
import com.melmetro.app.account.AgeVerificationController;
import com.melmetro.app.account.UserAccount;
import app.feed.decoration.TileViewHolder;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import location.DistanceCalculator;
import app.location2.LocationRepository2;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.ui.receipts.utils.UnlockReceiptManager;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.util.TileUtils;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;

import java.util.List;

public class OfferDetailBundleReceiptConfigurator extends ReceiptTileConfigurator {
    /**
     * Every dependency is passed to ReceiptTileConfigurator; this class keeps no state of its own.
     */
    public OfferDetailBundleReceiptConfigurator(AppScreen screen, Context context, LocationRepository2 repository, AgeVerificationController checker, DeepLinkRouter urlDispatcher, NotificationCenter notificationCenter, DistanceCalculator notifier, UserAccount userAccount, UnlockReceiptManager unlockReceiptManager) {
        super(screen, context, repository, checker, urlDispatcher, notificationCenter, notifier, userAccount, unlockReceiptManager);
    }

    /**
     * Hands the clicked view, the holder and the tile to the inherited attachScanListener.
     */
    private void onReceiptClick(TileViewHolder viewHolder, TileInfoV2 tile, View view) {
        attachScanListener(view, viewHolder, tile);
    }

    @Override
    public int getLayoutId() {
        return R.layout.offer_detail_bundle_receipt_tile;
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tile) {
        int activeColor;
        int inactiveColor;

        setFullSpan(holder);

        SKTextView kicksNumberText = (SKTextView) holder.findView(id.kicks_number);
        SKTextView kicksText = (SKTextView) holder.findView(id.kicks_label);
        SKTextView bonusKicksText = (SKTextView) holder.findView(id.bonus_kicks_label);
        ImageView bonusReceiptImg = holder.findImageView(id.bonus_image);
        ImageView receiptImg = holder.findImageView(id.receipt_image);
        SKButton scanReceiptButton = holder.findButton(id.receipt_button);
        View receiptLockIcon = holder.findView(id.receipt_lock);

        // Resets the icon, the blue text colors and the hidden lock on every bind, so a recycled
        // holder does not keep gray or locked styling from an earlier tile.
        receiptImg.setImageResource(R.drawable.receipt_icon);
        kicksNumberText.setTextColorResource(R.color.melmetroBlue);
        kicksText.setTextColorResource(R.color.melmetroBlue);
        receiptLockIcon.setVisibility(View.GONE);

        TextView titleText = holder.findTextView(id.scan_receipt_title);
        List<String> uniqueBarcodeIds = tile.productFamilyIds;
        // The count is the number of productFamilyIds, or 0 when the list is null. For example,
        // three ids format the title with 3.
        int numLocations = uniqueBarcodeIds == null ? 0 : uniqueBarcodeIds.size();
        titleText.setText(context.getString(R.string.offer_details_screen_buy_all_number_receipt_label, numLocations));

        kicksNumberText.setText(NumberFormatter.formatWholeNumber(tile.receiptScanKicks));

        kicksText.setText(context.getString(R.string.common_kicks_label));

        // The bonus amount both selects the plural form and is shown formatted.
        bonusKicksText.setText(context.getResources().getQuantityString(R.plurals.offer_details_screen_bonus_kick_amount_string, tile.bonusReceiptKicks, NumberFormatter.formatWholeNumber(tile.bonusReceiptKicks)));

        activeColor = context.getColor(R.color.blue_0_152_214);
        inactiveColor = context.getColor(R.color.gray_2_of_7);
        // The card is inactive when the scan is already completed, or when locationId, chainId and
        // locationIds are all null. For example, an unscanned tile with none of the three is still
        // grayed out and unclickable.
        if(tile.receiptScanCompleted || (tile.locationId == null && tile.chainId == null && tile.locationIds == null)){
            receiptImg.setImageResource(R.drawable.receipt_gray_icon);
            bonusReceiptImg.setImageResource(R.drawable.bonus_image_inactive);
            kicksText.setTextColor(inactiveColor);
            kicksNumberText.setTextColor(inactiveColor);
            bonusKicksText.setTextColor(inactiveColor);
            scanReceiptButton.setButtonState(false);
            scanReceiptButton.setClickable(false);
        } else{
            receiptImg.setImageResource(R.drawable.bonus_image);
            kicksText.setTextColor(activeColor);
            kicksNumberText.setTextColor(activeColor);
            bonusKicksText.setTextColor(activeColor);
            // This is the image that remains for the active state, because it is set after the
            // bonus image.
            receiptImg.setImageResource(R.drawable.receipt_icon);
            scanReceiptButton.setButtonState(true);
            // The lambda captures this holder and tile, so each bind replaces the listener with
            // one for the current tile.
            scanReceiptButton.setOnClickListener(v -> onReceiptClick(holder, tile, v));
            bonusReceiptImg.setImageResource(R.drawable.bonus_image);
            scanReceiptButton.setClickable(true);

            // The locked look is applied on top of the active state. The text turns gray and the
            // lock icon gets the inherited lock listener, while the scan button keeps its active
            // state and click listener. The overlay action is logged with 3.
            if(unlockReceiptManager.isUnlockAvailable()){
                receiptImg.setImageResource(R.drawable.receipt_gray_lock);
                kicksNumberText.setTextColorResource(R.color.gray_5_of_7);
                kicksText.setTextColorResource(R.color.gray_5_of_7);
                bonusKicksText.setTextColorResource(R.color.gray_5_of_7);
                bonusReceiptImg.setImageResource(R.drawable.bonus_image_inactive);
                receiptLockIcon.setVisibility(View.VISIBLE);
                receiptLockIcon.setOnClickListener(lockClickListener);
                logOverlayAction(3);
            }
        }

        // Log the button impression
        trackButtonImpression(holder, tile);
    }

    public void trackButtonImpression(TileViewHolder holder, TileInfoV2 tile) {
        SKButton button = holder.findButton(id.receipt_button);

        // Fixed type code 340 and style 4 for the receipt-button impression.
        Integer typeCode = 340;
        Integer styleCode = 4;
        EventData eventData = new EventData(typeCode, styleCode);
        eventData.setChainId(tile.chainId);
        TileUtils.logReceiptKicks(tile, eventData); // Apply the rest of the event data values
        eventData.setIsBundle(tile.isOfferBundle);
        eventData.setBonusReceiptKicks(tile.bonusReceiptKicks);
        // Only the first bundle id is logged, and only when the list is non-null and non-empty.
        if(tile.offerBundleIds != null && !tile.offerBundleIds.isEmpty()){
            eventData.setBundleId(tile.offerBundleIds.get(0));
        }

        ViewLoggable.LogElementParams params = new ViewLoggable.LogElementParams();
        applyEventCoordinators(params);
        // The impression may be logged again on later binds. Its action id is the tile's data
        // position.
        params.repeatable = true;
        params.headerView = holder.itemView;
        params.actionId = tile.dataPos;

        button.bindElement(eventData, eventLogger, params);
    }
}
