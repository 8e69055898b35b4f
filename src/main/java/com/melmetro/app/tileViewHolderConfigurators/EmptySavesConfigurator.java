/*
 * Shows the empty state of the saves list: header and message text taken from a client-extended
 * tile, plus a button that sends the user to the browse screen through the deep-link router.
 * bindViewHolder casts the tile to ClientExtendedTileInfoV2, so every tile given to this
 * configurator must be of that type.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.activities.ScreenLink;
import com.melmetro.app.activities.home.HomeActivity;
import com.melmetro.app.browse.BrowseScreen;
import com.melmetro.app.feed.ClientExtendedTileInfoV2;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.widget.SKButton;

import java.util.HashMap;

import app.feed.decoration.TileViewHolder;

public class EmptySavesConfigurator extends TileViewHolderConfigurator {

    public Context context;
    public DeepLinkRouter urlDispatcher;

    public EmptySavesConfigurator(Context context, DeepLinkRouter urlDispatcher) {
        this.context = context;
        this.urlDispatcher = urlDispatcher;
    }

    @Override
    public int getLayoutId() {
        return R.layout.empty_saves_list;
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tileInfo) {
        // A TileInfoV2 of any other runtime type throws ClassCastException here.
        ClientExtendedTileInfoV2 extendedTileInfo = (ClientExtendedTileInfoV2) tileInfo;

        setFullSpan(holder);

        TextView header = holder.findTextView(R.id.nothing_saved_text);
        header.setText(extendedTileInfo.header);

        TextView message = holder.findTextView(R.id.nothing_saved_subtext);
        message.setText(extendedTileInfo.message);

        SKButton button = holder.findButton(R.id.see_more_or_ping_button);
        button.setVisibility(View.VISIBLE);
        // The button label comes from a string resource rather than from the tile.
        button.setButtonText(context.getString(R.string.saves_tab_no_saved_products_button));
        button.setOnClickListener(new HomeNavigationClickListener(urlDispatcher));
    }

    /**
     * Builds a screen link to BrowseScreen hosted in HomeActivity and hands its URI string to the
     * router, so this navigation goes through the same path as any deep link.
     */
    public static class HomeNavigationClickListener implements View.OnClickListener {

        public DeepLinkRouter urlDispatcher;

        public HomeNavigationClickListener(DeepLinkRouter urlDispatcher) {
            this.urlDispatcher = urlDispatcher;
        }

        @Override
        public void onClick(View v) {
            HashMap<String, String> extras = new HashMap<>();
            // The origin screen number is stored as a string extra and carried in the link's URI.
            extras.put("origin_screen", String.valueOf(113));

            ScreenLink link = new ScreenLink(HomeActivity.class, BrowseScreen.class, extras);

            urlDispatcher.handleUrl(link.toUriString());
        }
    }
}
