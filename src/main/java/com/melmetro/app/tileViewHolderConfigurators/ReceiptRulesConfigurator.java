/*
 * Binds a receipt-rules tile from the tile and its clientData map: a store logo, a title, up to
 * two rule descriptions and a submit-by line. When the rules entry is null or empty, it shows an
 * apology dialog instead, and cancelling that dialog finishes the hosting screen's activity. The
 * screen is reached through a weak reference. bindImage loads the rounded logo, and onViewRecycled
 * clears it.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.ReceiptRuleDescription;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

import app.feed.decoration.TileViewHolder;

/**
 * Handles binding receipt rules tiles
 */
public class ReceiptRulesConfigurator extends TileViewHolderConfigurator {
    /**
     * Logo edge length in dp, converted to pixels for the logo view by FrameConfigurator before
     * loading.
     */
    public static final int IMAGE_SIZE_DP = 38;
    /**
     * Corner radius in dp for the logo, converted to pixels the same way.
     */
    public static final int CORNER_RADIUS_DP = 5;
    /**
     * clientData keys: RULES must map to an ArrayList of ReceiptRuleDescription, while SUBMIT only
     * has to be present.
     */
    public static final String SUBMIT_KEY = "SUBMIT";
    public static final String RULES_KEY = "RULES";

    /**
     * Held weakly, so the configurator does not keep the screen reachable. showRules skips the
     * dialog once the reference is cleared.
     */
    public WeakReference<AppScreen> screenRef;
    public ImageView storeLogo;
    public ReceiptRulesConfigurator(WeakReference<AppScreen> screenRef) {
        this.screenRef = screenRef;
    }

    @Override
    public int getLayoutId() {
        return R.layout.receipt_rules_tile;
    }

    @Override
    public void onViewRecycled(TileViewHolder tileViewHolder){
        // Clears the logo so a recycled view does not show the previous chain's image.
        clearImage(tileViewHolder, R.id.store_logo);
    }

    @Override
    public void bindImage(TileViewHolder tileViewHolder, TileInfoV2 widgetTileInfo) {
        // The guard checks chainImageUrl, the same field the load below uses.
        if(widgetTileInfo == null || widgetTileInfo.chainImageUrl == null)
            return;
        ImageView logoView = tileViewHolder.findImageView(R.id.store_logo);
        // override(int) uses this one pixel size for both width and height.
        int imageSize = FrameConfigurator.viewDipsToPixels(IMAGE_SIZE_DP, logoView);
        int cornerRadius = FrameConfigurator.viewDipsToPixels(CORNER_RADIUS_DP, logoView);
        // CenterCrop runs before RoundedCorners, so the corners are rounded on the cropped image.
        GlideApp.withView(tileViewHolder.itemView).asBitmap().load(widgetTileInfo.chainImageUrl).override(imageSize)
                .transforms(new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                        new com.bumptech.glide.load.resource.bitmap.RoundedCorners(cornerRadius))
                .into(logoView);
    }

    @Override
    public void bindViewHolder(TileViewHolder tileViewHolder, TileInfoV2 widgetTileInfo) {
        storeLogo = tileViewHolder.findImageView(R.id.store_logo);

        TextView promotionalCopy = tileViewHolder.findTextView(R.id.what_you_can_earn_text);
        promotionalCopy.setText(widgetTileInfo.title);

        Map<String, Object> clientData = widgetTileInfo.clientData();
        // Without a RULES entry, showRules is never called. The apology dialog therefore appears
        // only when the key is present with a null or empty list.
        if (clientData.containsKey(RULES_KEY)) {
            // Unchecked cast: a value that is not an ArrayList throws ClassCastException here, and
            // wrong element types fail only when showRules reads them.
            ArrayList<ReceiptRuleDescription> rules = (ArrayList<ReceiptRuleDescription>) clientData.get(RULES_KEY);
            showRules(tileViewHolder, rules);
        }

        TextView submitBy = tileViewHolder.findTextView(R.id.submit_by);
        if (clientData.containsKey(SUBMIT_KEY)) {
            Context context = submitBy.getContext();
            // daysUntilExpiration becomes the resource's format argument as a decimal string. For
            // example, 3 becomes "3".
            String submitBetweenText = String.format(context.getString(R.string.product_selector_screen_last_chance_date_text), Integer.toString(widgetTileInfo.daysUntilExpiration));
            submitBy.setText(submitBetweenText);
            submitBy.setVisibility(View.VISIBLE);
        }

        TextView footerText = tileViewHolder.findTextView(R.id.submit_by);
        if (StringUtils.isEmpty(widgetTileInfo.footerText)) {
            footerText.setVisibility(View.GONE);
        } else {
            footerText.setText(widgetTileInfo.footerText);
            footerText.setVisibility(View.VISIBLE);
        }

    }

    public final void showRules(TileViewHolder tileViewHolder, ArrayList<ReceiptRuleDescription> receiptRules) {
        TextView firstRuleFirstLine = tileViewHolder.findTextView(R.id.first_rule_first_line);
        TextView firstRuleSecondLine = tileViewHolder.findTextView(R.id.first_rule_second_line);
        TextView secondRuleFirstLine = tileViewHolder.findTextView(R.id.second_rule_first_line);
        TextView secondRuleSecondLine = tileViewHolder.findTextView(R.id.second_rule_second_line);
        View centerDividerAndBottom = tileViewHolder.findView(R.id.center_divider_and_bottom);

        // Without any rules, show an apology dialog and close the screen once it is cancelled.
        if (receiptRules == null || receiptRules.size() == 0) {
            AppScreen screen = screenRef != null? screenRef.get(): null;
            if (screen != null) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(screen.getContext());
                dialogBuilder.setTitle(R.string.common_alert_sorry);
                dialogBuilder.setMessage(R.string.receipt_rules_popup_message);
                dialogBuilder.setNegativeButton(R.string.receipt_rules_popup_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The button only cancels the dialog, which fires the cancel listener.
                        // Both the button and a back-press dismissal therefore finish the
                        // activity.
                        dialog.cancel();
                    }
                });
                dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // The listener captures the screen strongly for as long as the dialog
                        // exists.
                        screen.getBaseActivity().finish();
                    }
                });
                dialogBuilder.show();
            }

            // Returns without touching the rule views, so they keep whatever an earlier bind set.
            return;
        }

        // The first rule's first line is always shown, even when its text is empty.
        firstRuleFirstLine.setText(receiptRules.get(0).ruleTextLine_1);
        firstRuleFirstLine.setVisibility(View.VISIBLE);

        firstRuleSecondLine.setText(receiptRules.get(0).ruleTextLine_2);
        // A second line is shown only when non-empty, and hidden otherwise.
        if (firstRuleSecondLine.getText().length() > 0)
            firstRuleSecondLine.setVisibility(View.VISIBLE);
        else
            firstRuleSecondLine.setVisibility(View.GONE);

        // With exactly one rule, the second rule's lines and the divider block are hidden. With
        // more than two rules, only the first two are shown.
        if (receiptRules.size() > 1) {
            secondRuleFirstLine.setText(receiptRules.get(1).ruleTextLine_1);
            if (secondRuleFirstLine.getText().length() > 0)
                secondRuleFirstLine.setVisibility(View.VISIBLE);

            secondRuleSecondLine.setText(receiptRules.get(1).ruleTextLine_2);
            if (secondRuleSecondLine.getText().length() > 0)
                secondRuleSecondLine.setVisibility(View.VISIBLE);
            centerDividerAndBottom.setVisibility(View.VISIBLE);
        } else {
            secondRuleFirstLine.setVisibility(View.GONE);
            secondRuleSecondLine.setVisibility(View.GONE);
            centerDividerAndBottom.setVisibility(View.GONE);
        }
    }
}
