/*
 * Binds birthday kicks tiles and shows the user's own profile thumbnail instead of any image the
 * tile carries. The thumbnail URL is written onto the tile before the base bind and also into the
 * image URL map the loader requests. A loaded main image is drawn as a circle.
 */
package com.melmetro.app.kicksActivity;

import android.graphics.Bitmap;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.application.ProfileInfo;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.TileUtils;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;

import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 * Handler for birthday kicks tiles
 */
public class KicksActivityBirthdayKicksViewHolderConfigurator extends KicksActivityViewHolderConfiguratorBase {
    private ProfileInfo profileInfo;

    public KicksActivityBirthdayKicksViewHolderConfigurator(ProfileInfo profileInfo) {
        this.profileInfo = profileInfo;
    }

    @Override
    public int getLayout() {
        return R.layout.kicks_activity_birthday_kicks_item;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder recyclerHolder, TileInfoV2 tile) {
        // The tile object is changed before the base bind, so anything the base reads from
        // mainImageUrl sees the profile photo URL.
        tile.mainImageUrl = profileInfo.getThumbnailPhotoUrl();
        super.onBindViewHolder(recyclerHolder, tile);

        super.updateKicksCountUi(recyclerHolder, tile);
    }

    @Override
    public void responseReceived(String url, RecyclerViewHolder recyclerViewHolder, ViewId imageViewId, Bitmap bitmap) {
        if(bitmap != null && imageViewId.intValue() == R.id.ka_image) {
            // Half the view width as radius gives a circle on a square image view.
            TileUtils.setRoundedImage(recyclerViewHolder.getImageView(imageViewId.intValue()),bitmap,recyclerViewHolder.getImageView(imageViewId.intValue()).getWidth() / 2);
        } else {
            super.responseReceived(url, recyclerViewHolder, imageViewId, bitmap);
        }
    }

    @Override
    public HashMap<ViewId, String> urlsForViewHolder(RecyclerViewHolder recyclerHolder, TileInfoV2 tileInfo) {
        HashMap<ViewId, String> urlMap = super.urlsForViewHolder(recyclerHolder, tileInfo);

        // Uses the profile image URL rather than the one provided by the backend.

        if (null == urlMap) {
            // The base map may be null, so a new map is made and the profile URL is still
            // requested.
            urlMap = new HashMap<>();
        }
        urlMap.put(new ViewId(R.id.ka_image), profileInfo.getThumbnailPhotoUrl());

        return urlMap;
    }


}
