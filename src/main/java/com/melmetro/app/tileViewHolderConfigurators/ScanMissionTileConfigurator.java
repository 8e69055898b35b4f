/*
 * Binds the full-width scan-mission tile on an offer detail bundle. When the tile has a kick
 * amount, it shows the kicks and the bonus kicks and styles the scan button: gray and disabled
 * once scanned, or active with an age-gated go-to-scan click. Without a kick amount, the texts are
 * cleared and the button is disabled. In both cases, the scan button is then bound for impression
 * logging.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.R.id;
import com.melmetro.app.account.AgeVerificationController;
import analytics.EventData;
import app.feed.decoration.TileViewHolder;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import app.location2.LocationRepository2;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.util.ScanClickUtils;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;

import java.lang.ref.WeakReference;

public class ScanMissionTileConfigurator extends TileViewHolderConfigurator{

    public Context context;
    /**
     * Held weakly and passed on as-is to the go-to-scan listener, so the tile does not keep the
     * screen alive.
     */
    public WeakReference<AppScreen> screenRef;
    public AgeVerificationController ageVerificationController;
    public LocationRepository2 locationDataSource;
    public DeepLinkRouter urlDispatcher;

    public ScanMissionTileConfigurator(AppScreen screen, Context context, LocationRepository2 repository, AgeVerificationController checker, DeepLinkRouter urlDispatcher){
        this.context = context;
        this.screenRef = new WeakReference<AppScreen>(screen);
        this.ageVerificationController = checker;
        this.locationDataSource = repository;
        this.urlDispatcher = urlDispatcher;
    }

    @Override
    public int getLayoutId() {
        return R.layout.offer_details_bundle_scan_mission_tile;
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tile) {
        setFullSpan(holder);

        int scanActiveColor = context.getResources().getColor(R.color.blue_0_152_214);
        int scanInactiveColor = context.getResources().getColor(R.color.gray_2_of_7);
        // Without a kick amount the numbers are cleared and the scan button is inactive; the
        // impression is still logged.
        if(TypeUtils.isPresent(tile.kickAmount)) {
            SKTextView kicksNumber = (SKTextView) holder.findView(id.kicks_number);
            TextView kicksText = (SKTextView) holder.findView(id.kicks_label);
            ImageView iconView = holder.findImageView(id.barcode_image);
            SKTextView bonusKicksText = (SKTextView) holder.findView(id.bonus_kicks_label);

            // The label is chosen as a plural by kickAmount. The number beside it is the same
            // amount formatted as a whole number.
            kicksText.setText(context.getResources().getQuantityText(R.plurals.common_all_lowercase_kick_amount_label, tile.kickAmount));
            kicksNumber.setText(NumberFormatter.formatWholeNumber(tile.kickAmount));

            SKButton scanButton = (SKButton) holder.findView(id.scan_button);

            // A missing mission bonus counts as 0, which picks the plural form and is also the
            // number shown.
            int bonusKicks = TypeUtils.isPresent(tile.missionBonusKicks) ? tile.missionBonusKicks : 0;
            bonusKicksText.setText(
                    context.getResources().getQuantityString(R.plurals.offer_details_screen_bonus_kick_amount, bonusKicks, bonusKicks)
            );

            // A completed scan grays the kick texts and the barcode icon and turns the button off,
            // without setting a new listener.
            if(tile.scanCompleted){
                kicksNumber.setTextColor(scanInactiveColor);
                kicksText.setTextColor(scanInactiveColor);
                iconView.setImageResource(R.drawable.barcode_gray);
                scanButton.setButtonState(false);
                scanButton.setClickable(false);
            } else {
                kicksNumber.setTextColor(scanActiveColor);
                kicksText.setTextColor(scanActiveColor);
                iconView.setImageResource(R.drawable.barcode);

                scanButton.setButtonState(true);
                // The click first passes the age check. The go-to-scan listener then receives the
                // weak screen reference, the location source, the tile, a weak router reference
                // and the tile's data position.
                scanButton.setOnClickListener(new AgeVerificationController.TileClickWrapper(ageVerificationController,tile,
                        new ScanClickUtils.GoToScanClickListener(screenRef,  locationDataSource, tile, new WeakReference<>(urlDispatcher), tile.dataPos)));
            }
        } else {
            ((SKTextView) holder.findView(id.kicks_number)).setText("");
            ((SKTextView) holder.findView(id.kicks_label)).setText("");
            ((SKTextView) holder.findView(id.bonus_kicks_label)).setText("");
            SKButton scanButton = (SKButton) holder.findView(id.scan_button);
            // Removing the listener stops a recycled holder from keeping a previous tile's scan
            // click.
            scanButton.setOnClickListener(null);
            scanButton.setButtonState(false);
            scanButton.setClickable(false);
        }

        trackScanButtonImpression(holder, tile);
    }


    public void trackScanButtonImpression(TileViewHolder holder, TileInfoV2 tile) {
        SKButton button = holder.findButton(id.scan_button);
        // Fixed type code 339 and style 4 for the scan-button impression.
        Integer typeCode = 339;
        Integer styleCode = 4;
        EventData eventData = new EventData(typeCode, styleCode);

        eventData.setChainId(tile.chainId);
        // Logs 0 kicks when the scan is completed or kickAmount is null. Otherwise it logs the
        // amount: for example, 50 kicks that are not yet scanned log 50.
        int numScanKicks = tile.scanCompleted || tile.kickAmount == null ? 0 : tile.kickAmount;
        eventData.setNumScanKicks(numScanKicks);
        // The bundle id is read from the tile's client data under "bundle_id" and cast to String.
        eventData.setBundleId((String) tile.clientData().get("bundle_id"));

        ViewLoggable.LogElementParams params = new ViewLoggable.LogElementParams();
        applyEventCoordinators(params);
        // The impression may repeat on later binds. Its action id is the tile's data position.
        params.repeatable = true;
        params.headerView = holder.itemView;
        params.actionId = tile.dataPos;

        button.bindElement(eventData, eventLogger, params);
    }
}
