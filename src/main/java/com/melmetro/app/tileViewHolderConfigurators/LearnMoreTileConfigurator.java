/*
 * Binds a tile that always shows the same restrictions text. When the tile's client data holds a
 * LEARN_MORE url, a click on the tile opens that url in a WalkInScreen with a paper texture
 * background. The url is stored as a tag on the container at bind time and read back from the
 * clicked view. Because of that, a shared configurator instance still opens each tile's own url.
 * The screen is held through a weak reference, and a click after it is released does nothing.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.view.View;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.screens.AppScreen;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import app.feed.decoration.TileViewHolder;
import app.webview.WalkInScreen;

public class LearnMoreTileConfigurator extends TileViewHolderConfigurator implements View.OnClickListener {

    public final static String LEARN_MORE_KEY = "LEARN_MORE";
    public final static String SHORT_TEXT_KEY = "SHORT_TEXT";

    public WeakReference<AppScreen> screenRef;
    /**
     * Url of the tile bound most recently; a click reads the url stored on the clicked view.
     */
    public String learnMoreUrl;

    public LearnMoreTileConfigurator(AppScreen screen) {
        this.screenRef = new WeakReference<>(screen);
    }

    @Override
    public int getLayoutId() {
        return R.layout.tc_tile;
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tileInfo) {
        View container = holder.findView(R.id.tc_main_layout);
        // Absent keys give null, which leaves the container without a listener. A value that is
        // not a String throws ClassCastException.
        this.learnMoreUrl = (String) tileInfo.clientData().get(LEARN_MORE_KEY);
        container.setTag(R.id.tc_main_layout, this.learnMoreUrl);
        // No click listener is set when the url is absent; any listener from an earlier bind is
        // cleared.
        if (this.learnMoreUrl != null) {
            container.setOnClickListener(this);
        } else {
            container.setOnClickListener(null);
        }
        TextView errorText =
                holder.findTextView(R.id.tc_main_text);
        // The text comes from a fixed string resource and does not depend on tileInfo.
        errorText.setText(errorText.getContext().getText(R.string.receipt_rules_screen_restrictions_text));
    }

    @Override
    public void onClick(View v) {
        AppScreen screen = screenRef.get();
        if (screen == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("background", "paper_texture");
        // Reads the tag set at bind time, not learnMoreUrl, which another bind may have
        // overwritten since.
        params.put("url", (String) v.getTag(R.id.tc_main_layout));
        screen.goToScreen(WalkInScreen.class, params);
    }
}
