/*
 * Binds the terms-and-conditions tile to a fixed text. When the tile's client data holds a
 * LEARN_MORE URL, tapping the tile opens a web view screen for that URL. The per-view listener
 * first stores its URL in the shared learnMoreWebview field and then calls onClick, which reads
 * that field, so the two steps must stay in that order.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.view.View;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.webview.WebViewScreen;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class ReceiptRulesTermsAndConditionsTileConfigurator extends ViewHolderConfigurator implements View.OnClickListener {
    private WeakReference<AppScreen> screenRef;
    private String learnMoreWebview;
    public static final String LEARN_MORE = "LEARN_MORE";
    public static final String SHORT_TEXT = "SHORT_TEXT";

    public ReceiptRulesTermsAndConditionsTileConfigurator(AppScreen screen){
        this.screenRef = new WeakReference<AppScreen>(screen);
    }

    @Override
    public int getLayout() {
        return R.layout.tc_tile;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder viewHolder, TileInfoV2 tileInfo) {
        View mainView = viewHolder.getView(R.id.tc_main_layout);
        // Each view's listener keeps the URL of the tile it was bound to.
        final String url = (String) tileInfo.clientData().get(LEARN_MORE);
        // A recycled view drops its earlier click listener when the URL is null.
        if (url != null) {
            mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    learnMoreWebview = url;
                    ReceiptRulesTermsAndConditionsTileConfigurator.this.onClick(v);
                }
            });
        } else {
            mainView.setOnClickListener(null);
        }

        TextView shortText = viewHolder.getTextView(R.id.tc_main_text);
        // The text comes from a string resource, so it is the same for every tile.
        shortText.setText(shortText.getContext().getText(R.string.receipt_rules_screen_restrictions_text));
    }

    @Override
    public void onClick(View v) {
        // If the screen has been collected, the tap does nothing; otherwise the web view opens
        // with a paper-texture background and the stored URL.
        if (screenRef.get() != null){
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("background", "paper_texture");
            params.put("url", learnMoreWebview);
            screenRef.get().goToScreen(WebViewScreen.class, params);
        }
    }

}
