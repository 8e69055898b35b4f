/*
 * Binds a user book tile. It sets the title, registers the whole cell for impression logging with
 * element 179 and action 4, and attaches a click that opens the lookbook details page. It clears
 * the image for `urlsForViewHolder` to reload from `mainImageUrl`.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.view.View;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.activities.DetailsActivity;
import com.melmetro.app.activities.PageIdentifierV2;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.lookbooks.LookbookScreen;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class UserBookTileViewHolderConfigurator extends ViewHolderConfigurator {

    private URLDispatcher urlDispatcher;

    public UserBookTileViewHolderConfigurator(URLDispatcher urlDispatcher) {
        super();
        this.urlDispatcher = urlDispatcher;
    }

    @Override
    public int getLayout() {
        return R.layout.user_book_tile;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder viewHolder, TileInfoV2 tileInfo) {
        TextView title = viewHolder.getTextView(R.id.user_book_title);
        title.setText(tileInfo.title);

        UserEventRelativeLayout itemView = (UserEventRelativeLayout)viewHolder.itemView;

        // set item view as an impression element
        SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
        logRecord.element = 179;
        logRecord.action = 4;
        logRecord.userListId = tileInfo.userListId;
        // The list position comes from the holder's layout position, not from the tile data.
        logRecord.verticalListDataPos = viewHolder.getLayoutPosition();

        IUserEventView.OptionalSetupParams optionalParams =
            new IUserEventView.OptionalSetupParams();
        setOptionalSetupParamsCoordinators(optionalParams);
        optionalParams.cellView = viewHolder.itemView;
        // Display position and list position are both taken from the layout position at bind time.
        optionalParams.displayPos = viewHolder.getLayoutPosition();
        itemView.setupEventLog(logRecord, eventLogger, optionalParams);

        itemView.setOnClickListener(new UserBookClickListener(urlDispatcher, tileInfo));

        // clear the image
        UserEventImageView image = viewHolder.getUserEventImageView(R.id.user_book_image);
        // Cleared so a recycled holder does not show the previous book's image while the new one
        // loads.
        image.setImageDrawable(null);
    }

    private static class UserBookClickListener implements View.OnClickListener {

        TileInfoV2 tileInfo;
        URLDispatcher urlDispatcher;

        public UserBookClickListener(
            URLDispatcher urlDispatcher, TileInfoV2 tileInfo)
        {
            this.urlDispatcher = urlDispatcher;
            this.tileInfo = tileInfo;
        }

        /**
         * Builds the lookbook page details: fixed origin element 179 and origin screen 113, the
         * list id, and the story cache key and version from `tileInfo.token`. It then dispatches
         * the page's URL.
         */
        @Override
        public void onClick(View v) {
            HashMap<String, String> details = new HashMap<>();
            details.put("origin_element", String.valueOf(179));
            details.put("origin_screen", String.valueOf(113));
            details.put("user_list_id", tileInfo.userListId);
            details.put("story_cache_key", tileInfo.token.cacheKey);
            details.put("story_cache_version", tileInfo.token.cacheVersion);
            PageIdentifierV2 pageIdentifier = new PageIdentifierV2(
                DetailsActivity.class, LookbookScreen.class, details);
            urlDispatcher.dispatchURL(pageIdentifier.skUrl());
        }
    }

    @Override
    public HashMap<ViewId, String> urlsForViewHolder(
        RecyclerViewHolder viewHolder, TileInfoV2 item)
    {
        // Null when `item` is null; otherwise it holds a single entry for the book image.
        HashMap<ViewId, String> imageUrlMap = null;

        if (item != null) {
            imageUrlMap = new HashMap<>();
            imageUrlMap.put(new ViewId(R.id.user_book_image), item.mainImageUrl);
        }

        return imageUrlMap;
    }
}
