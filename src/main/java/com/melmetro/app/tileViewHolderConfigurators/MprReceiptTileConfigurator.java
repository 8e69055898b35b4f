/*
 * Binds a full-span receipt tile for a minimum purchase requirement. It fills a description and a
 * requirement text and sets a scan button to active or disabled. The button is disabled and the
 * receipt drawn gray when the scan is complete or the tile has no location id, chain id or
 * location id list. Otherwise a button click hands the view, holder and tile to
 * attachScanListener. On that enabled path, an available unlock adds a lock overlay that takes
 * clicks through lockClickListener and logs overlay action 3. Receipt events are bound after
 * either branch.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.melmetro.app.R;
import com.melmetro.app.account.AgeVerificationController;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.ui.receipts.utils.UnlockReceiptManager;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;

import location.DistanceCalculator;
import app.location2.LocationRepository2;
import app.feed.decoration.TileViewHolder;

public class MprReceiptTileConfigurator extends ReceiptTileConfigurator {

    public MprReceiptTileConfigurator(AppScreen screen, Context applicationContext, LocationRepository2 locationProvider,
                                      UnlockReceiptManager receiptManager, AgeVerificationController ageVerificationController, DeepLinkRouter urlDispatcher,
                                      NotificationCenter notificationCenter, DistanceCalculator locationNotifier, UserAccount userAccount) {
        // The super constructor takes receiptManager last, unlike the order of this constructor's
        // own parameters.
        super(screen, applicationContext, locationProvider, ageVerificationController, urlDispatcher, notificationCenter, locationNotifier, userAccount, receiptManager);
    }

    @Override
    public int getLayoutId() {
        return R.layout.offer_detail_mpr_receipt_tile;
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tileInfo) {
        setFullSpan(holder);
        SKTextView textDescription = (SKTextView) holder.findView(R.id.mpr_info_text);
        SKTextView requirementText = (SKTextView) holder.findView(R.id.mpr_requirement_text);
        ImageView receiptImage = holder.findImageView(R.id.receipt_image);
        View.OnClickListener receiptButtonOnClickListener = v -> this.onButtonClicked(holder, tileInfo, v);
        SKButton receiptButton = holder.findButton(R.id.receipt_button);
        View blockLayout = holder.findView(R.id.receipt_lock);
        // Hidden on every bind, so a recycled view that showed the lock before shows it again only
        // through the unlock branch below.
        blockLayout.setVisibility(View.GONE);

        // These values are defaults that the branches below replace: the image in every case and
        // the requirement color when the lock shows.
        receiptImage.setImageResource(R.drawable.receipt_icon);
        requirementText.setTextColorResource(R.color.melmetroBlue);

        textDescription.setText(context.getString(R.string.offer_details_screen_mpr_receipt_title_text,
                tileInfo.minimumPurchaseRequirement.toString(), NumberFormatter.formatWholeNumber(tileInfo.receiptScanKicks)));
        requirementText.setText(context.getString(R.string.offer_details_screen_mpr_receipt_requirement_text, tileInfo.minimumPurchaseRequirement));

        int activeColor = context.getResources().getColor(R.color.blue_0_152_214);
        int inactiveColor = context.getResources().getColor(R.color.gray_2_of_7);


        /* Receipt already scanned, or no location, chain or location list
           -> We disable the button and show the receipt as gray
        */
        if (tileInfo.receiptScanCompleted || (tileInfo.locationId == null &&
                tileInfo.chainId == null &&
                tileInfo.locationIds == null)) {
            receiptImage.setImageResource(R.drawable.receipt_gray_icon);
            textDescription.setTextColor(inactiveColor);
            receiptButton.setButtonState(false);
            // The button is made unclickable here, and no listener is replaced.
            receiptButton.setClickable(false);
        } else {
            textDescription.setTextColor(activeColor);
            receiptImage.setImageResource(R.drawable.receipt_icon);
            receiptButton.setButtonState(true);
            receiptButton.setOnClickListener(receiptButtonOnClickListener);
            // Reached only with an enabled button. The gray lock image replaces the receipt icon
            // set just above, and the requirement text turns gray.
            if (unlockReceiptManager.isUnlockAvailable()) {
                receiptImage.setImageResource(R.drawable.receipt_gray_lock);
                requirementText.setTextColorResource(R.color.gray_5_of_7);
                blockLayout.setVisibility(View.VISIBLE);
                blockLayout.setOnClickListener(lockClickListener);
                logOverlayAction(3);
            }
        }

        bindReceiptEvents(holder, tileInfo);

    }

    /**
     * Holder and tile are the ones captured by the lambda at bind time.
     */
    private void onButtonClicked(TileViewHolder holder, TileInfoV2 tileInfo, View v) {
        attachScanListener(v, holder, tileInfo);
    }
}
