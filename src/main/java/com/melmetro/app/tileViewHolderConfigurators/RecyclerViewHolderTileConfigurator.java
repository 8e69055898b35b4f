package com.melmetro.app.tileViewHolderConfigurators;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;

import java.util.Map;
import java.util.WeakHashMap;

import app.feed.decoration.TileViewHolder;

/**
 * A tile binder written for the older list adapter (a {@link ViewHolderConfigurator}, which binds a
 * {@link RecyclerViewHolder}) in the feed adapter: the holder it creates stays with the feed's holder's item view, it
 * binds that holder, and the images it names load into it through its own responseReceived.
 */
public class RecyclerViewHolderTileConfigurator extends TileViewHolderConfigurator {
    private final ViewHolderConfigurator configurator;
    private final WeakHashMap<android.view.View, RecyclerViewHolder> holders = new WeakHashMap<>();

    public RecyclerViewHolderTileConfigurator(ViewHolderConfigurator configurator) {
        this.configurator = configurator;
    }

    @Override
    public int getLayoutId() {
        return configurator.getLayout();
    }

    @Override
    public TileViewHolder createViewHolder(ViewGroup parent) {
        RecyclerViewHolder holder = configurator.onCreateViewHolder(parent);
        holders.put(holder.itemView, holder);
        return new TileViewHolder(holder.itemView);
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tileInfo) {
        RecyclerViewHolder own = holders.get(holder.itemView);
        own.setTileInfo(tileInfo);
        configurator.onBindViewHolder(own, tileInfo);
    }

    @Override
    public void bindImage(TileViewHolder holder, TileInfoV2 tileInfo) {
        final RecyclerViewHolder own = holders.get(holder.itemView);
        if (own == null) return;
        Map<ViewId, String> urls = configurator.urlsForViewHolder(own, tileInfo);
        if (urls == null) return;
        for (final Map.Entry<ViewId, String> url : urls.entrySet()) {
            if (url.getValue() == null) continue;
            GlideApp.withView(holder.itemView).asBitmap().load(url.getValue()).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap image, Transition<? super Bitmap> transition) {
                    configurator.responseReceived(url.getValue(), own, url.getKey(), image);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            });
        }
    }
}
