/*
 * Binds the receipt-rules tile: up to two rules of two lines each, a store logo drawn as a rounded
 * image, and the submit-by and footer text. An empty rules list instead shows a dialog, and
 * dismissing that dialog finishes the activity. The configurator itself is the image callback for
 * every fetch it starts. pendingLogos therefore maps each waiting logo view to its URL, and each
 * response is delivered to every view still waiting on that URL.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.drawables.RoundedImageDrawable;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.StringUtils;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;
import com.melmetro.app.fetchers.api.skapi.ReceiptRuleDescription;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class ReceiptRulesTileConfigurator extends ViewHolderConfigurator implements IImageCallback {

    /**
     * This is a single field reused for every bind. Late image responses are matched to their
     * logo views through pendingLogos.
     */
    private ImageView storeLogoView;
    /**
     * Weak keys let discarded views drop out. A view is also removed when it is rebound with a
     * cached logo or with no URL, so a late response cannot overwrite it.
     */
    private final Map<ImageView, String> pendingLogos = new WeakHashMap<>();
    private ImageManager manager;
    private WeakReference<AppScreen> screen;
    private static final int INTERNAL_RADIUS = 5;
    private static final int IMAGE_SIZE = 38;
    public static final String SUBMIT = "SUBMIT";
    public static final String RULES = "RULES";


    public ReceiptRulesTileConfigurator(ImageManager mgr,WeakReference<AppScreen> scrn){
        this.manager = mgr;
        this.screen = scrn;
    }

    @Override
    public int getLayout() {
        return R.layout.receipt_rules_tile;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder viewHolder, TileInfoV2 tileInfo) {
        // Set on each bind before setStoreLogo and formatAndPresentImage(Bitmap), which act on
        // this field.
        storeLogoView = viewHolder.getImageView(R.id.store_logo);

        // Without a RULES entry, the rule views keep whatever an earlier bind put in them.
        if(tileInfo.clientData().containsKey(RULES) )
        {
            // The cast assumes the entry holds an ArrayList of ReceiptRuleDescription.
            ArrayList<ReceiptRuleDescription> rules = (ArrayList<ReceiptRuleDescription>)tileInfo.clientData().get(RULES);
            setRules(viewHolder, rules);
        }

        if (tileInfo.chainImageUrl != null){
            setStoreLogo(tileInfo.chainImageUrl);
        } else {
            pendingLogos.remove(storeLogoView);
            storeLogoView.setImageBitmap(null);
        }

        TextView whenYouCanSubmit = viewHolder.getTextView(R.id.submit_by);
        // Both lookups use R.id.submit_by, so the footer step below runs on the same view and sets
        // its final text and visibility.
        if(tileInfo.clientData().containsKey(SUBMIT)){
            whenYouCanSubmit.setText(String.format(
                whenYouCanSubmit.getContext().getString(R.string.product_selector_screen_last_chance_date_text),
                    tileInfo.daysUntilExpiration));
            whenYouCanSubmit.setVisibility(View.VISIBLE);
        }

        TextView submitBy = viewHolder.getTextView(R.id.submit_by);
        if (StringUtils.isEmpty(tileInfo.footerText)) {
            submitBy.setVisibility(View.GONE);
        } else {
            submitBy.setText(tileInfo.footerText);
            submitBy.setVisibility(View.VISIBLE);
        }
    }

    private void setRules(RecyclerViewHolder viewHolder, ArrayList<ReceiptRuleDescription> receiptRules){
        TextView r1l1 = viewHolder.getTextView(R.id.first_rule_first_line);
        TextView r1l2 = viewHolder.getTextView(R.id.first_rule_second_line);
        TextView r2l1 = viewHolder.getTextView(R.id.second_rule_first_line);
        TextView r2l2 = viewHolder.getTextView(R.id.second_rule_second_line);
        View divider = viewHolder.getView(R.id.center_divider_and_bottom);

        // Cancelling the dialog, by its button or by back, fires the cancel listener, which
        // finishes the screen's activity.
        if (receiptRules.size() == 0) {
            // Without a screen there is no context for the dialog, so the views are left
            // untouched.
            if (screen == null || screen.get() == null) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(screen.get().getContext());
            builder.setTitle(R.string.common_alert_oops);
            builder.setMessage(R.string.receipt_rules_popup_message);
            builder.setNegativeButton(R.string.receipt_rules_popup_button,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    screen.get().getBaseActivity().finish();
                }
            });
            builder.show();
            return;
        }

        r1l1.setText(receiptRules.get(0).ruleTextLine_1);
        r1l1.setVisibility(View.VISIBLE);
        
        r1l2.setText(receiptRules.get(0).ruleTextLine_2);
        // The second line is shown only when it has text, and hidden otherwise.
        if(r1l2.getText().length() > 0){
            r1l2.setVisibility(View.VISIBLE);
        } else {
            r1l2.setVisibility(View.GONE);
        }

        // Second-rule lines are made visible only when they have text; the else branch hides them
        // and the divider when there is only one rule.
        if(receiptRules.size() > 1) {
            r2l1.setText(receiptRules.get(1).ruleTextLine_1);
            if(r2l1.getText().length() > 0){
                r2l1.setVisibility(View.VISIBLE);
            }

            r2l2.setText(receiptRules.get(1).ruleTextLine_2);
            if(r2l2.getText().length() > 0){
                r2l2.setVisibility(View.VISIBLE);
            }
            divider.setVisibility(View.VISIBLE);
        } else {
            r2l1.setVisibility(View.GONE);
            r2l2.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }


    }

    private void setStoreLogo(String url) {
        // Cleared first so a recycled view does not show the previous tile's logo while the fetch
        // runs.
        storeLogoView.setImageBitmap(null);
        Bitmap storeLogo = manager.findBitmapInCache(url);
        if (storeLogo != null ) {
            pendingLogos.remove(storeLogoView);
            formatAndPresentImage(storeLogo);
        }
        else {
            pendingLogos.put(storeLogoView, url);
            manager.fetch(url, this);
        }
    }

    public void receivedResponse(String imageUrl, DataResponse response) {
        if (response.success && response.responseData != null) {
            Bitmap imageBm = (Bitmap) response.responseData;
            // The loop walks a copy so entries can be removed during it, and keys may be null once
            // collected. Two views waiting on the same URL are both filled by one response.
            for (Map.Entry<ImageView, String> entry : new ArrayList<>(pendingLogos.entrySet())) {
                ImageView view = entry.getKey();
                if (view != null && entry.getValue().equals(imageUrl)) {
                    pendingLogos.remove(view);
                    formatAndPresentImage(imageBm, view);
                }
            }
        }
    }

    /**
     * Draws into the most recently bound view, so it is only right during the bind that set
     * storeLogoView.
     */
    private void formatAndPresentImage(Bitmap bmp)
    {
        formatAndPresentImage(bmp, storeLogoView);
    }

    private void formatAndPresentImage(Bitmap bmp, ImageView view)
    {
        // Width and height both come from IMAGE_SIZE through FrameConfigurator.pixelDimension,
        // with corner radius INTERNAL_RADIUS.
        RoundedImageDrawable roundedImage = new RoundedImageDrawable(bmp, FrameConfigurator.pixelDimension(IMAGE_SIZE, view), FrameConfigurator.pixelDimension(IMAGE_SIZE, view),INTERNAL_RADIUS);
        view.setImageDrawable(roundedImage);
    }
}
