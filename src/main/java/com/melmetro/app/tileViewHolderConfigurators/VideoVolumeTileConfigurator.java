/*
 * Binds a full-span video tile's volume button. Each bind resets the icon to volume off, at full
 * opacity and visible, which undoes any state left on a recycled view. It then attaches a
 * StoreV2TileExoPlayerVideoClickListener that holds the shared videoController and this holder.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.view.View;
import android.widget.ImageView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.video.VideoController;

import app.feed.decoration.TileViewHolder;

public class VideoVolumeTileConfigurator extends TileViewHolderConfigurator {

    public VideoController videoController;

    public VideoVolumeTileConfigurator(VideoController videoController) {
        this.videoController = videoController;
    }

    @Override
    public int getLayoutId() {
        return R.layout.nearby_video_tile;
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tileInfo) {
        setFullSpan(holder);
        ImageView videoVolume = (ImageView) holder.findView(R.id.ic_volume_off);
        videoVolume.setImageResource(R.drawable.ic_volume_off);
        videoVolume.setAlpha(1f);
        videoVolume.setVisibility(View.VISIBLE);
        // A new listener is made on every bind, so it always refers to the holder being bound now.
        View.OnClickListener videoClickListener = new CommonClickUtils.StoreV2TileExoPlayerVideoClickListener(videoController, holder);
        videoVolume.setOnClickListener(videoClickListener);
    }
}
