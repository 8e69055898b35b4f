package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.ScreenLogger;
import com.melmetro.app.logging.ViewabilityListener;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.TileUtils;

import androidx.annotation.Nullable;
import com.bumptech.glide.request.target.Target;
import app.feed.decoration.TileViewHolder;

import java.util.ArrayList;

/**
 * Base class for per-tile-type binding: it supplies the layout, builds the holder, and shares
 * logging, tint and image helpers.
 */
public abstract class TileViewHolderConfigurator
{
    // Context for UserEvent logging
    public ViewabilityListener userEventCoordinator;
    /**
     * When set, this list takes precedence over the single userEventCoordinator in
     * applyEventCoordinators.
     */
    public ArrayList<ViewabilityListener> userEventCoordinators;

    public ScreenLogger eventLogger;

    public boolean tintEnabled;

    public Integer tintColor;

    // Returns the resource id of the layout that the inflater inflates for the TileViewHolder item view
    public abstract int getLayoutId();
    // Binds the TileViewHolder to the TileInfoV2 that it represents, as well as any UserEvent information
    public abstract void bindViewHolder(TileViewHolder holder, TileInfoV2 tileInfo);

    public void bindImage(TileViewHolder holder, TileInfoV2 tileInfo) {}

    public void onViewRecycled(TileViewHolder holder) {}

    /**
     * Sets up the view and the tint using the given bitmap. If this tile is not set up for tinting, does nothing.
     * @param imageView The ImageView to set up
     * @param bitmap The bitmap to use for the tint
     */
    public void applyTint(ImageView imageView, Bitmap bitmap)
    {
        // With tint enabled, tintColor is handed through as is and may be null.
        if (tintEnabled)
            TileUtils.fitImageWidth(imageView, bitmap, tintColor);
    }

    // Bind APIs
    public TileViewHolder createViewHolder(ViewGroup parent)
    {
        Context context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View view;

        // Create offer header using other logic
        if(this instanceof OfferHeaderTileConfigurator || this instanceof OfferDetailsScanTileConfigurator) {
            view = createView(inflater, parent);
        }
        else
            view = inflater.inflate(getLayoutId(), parent, false);

        return new TileViewHolder(view);
    }

    public void applyEventCoordinators(ViewLoggable.LogElementParams logParams)
    {
        // Exactly one of the two params fields is filled: the list if present, otherwise the
        // single listener, which may itself be null.
        if(userEventCoordinators == null)
            logParams.viewabilityListener = userEventCoordinator;
        else
            logParams.viewabilityListeners = userEventCoordinators;
    }

    public void setUserEventCoordinator(ViewabilityListener userEventCoordinator)
    {
        this.userEventCoordinator = userEventCoordinator;
    }

    public void setUserEventCoordinators(ArrayList<ViewabilityListener> userEventCoordinators)
    {
        this.userEventCoordinators = userEventCoordinators;
    }

    public void setEventLogger(ScreenLogger eventLogger)
    {
        this.eventLogger = eventLogger;
    }

    /**
     * Returning null here would give TileViewHolder a null view, so any subclass taken down the
     * createView path must override this.
     */
    public View createView(
            LayoutInflater inflater,
            ViewGroup parent
    ) {
        // Overridden by configurators that build their view themselves.
        return null;
    }

    /**
     * Does what it says on the tin: specifies that the TileViewHolder's iten view should be treated
     * as a full-width view when layout happens and the LayoutManager is a StaggeredGridLayoutManager
     * @param holder The TileViewHolder with the view to set up
     */
    public void setFullSpan(TileViewHolder holder)
    {
        // With any other layout manager the params are of a different type and the call does
        // nothing.
        if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams)
        {
            StaggeredGridLayoutManager.LayoutParams layoutParams =
                    (StaggeredGridLayoutManager.LayoutParams)holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        }
    }

    /**
     * Clears whatever drawable is set on the view with the given ID the TileViewHolder and clears
     * the image on the Glide view.
     * @param holder The holder containing the view to clear
     * @param viewId The ID of the internal view to clear
     */
    public void clearImage(TileViewHolder holder, int viewId)
    {
        ImageView imageView = holder.findImageView(viewId);
        if (imageView != null)
        {
            // Clearing the drawable first keeps a recycled view from briefly showing the previous
            // tile's image while Glide clears its own request.
            imageView.setImageDrawable(null);
            GlideApp.withView(holder.itemView).clear(imageView);
        }
    }

    public RequestListener<Bitmap> createBitmapListener(ImageView imageView)
    {
        return new RequestListener<Bitmap>()
        {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> target, boolean first)
            {
                // Returning false lets Glide go on with its normal handling, error placeholder
                // included.
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object o, Target<Bitmap> target,
                    DataSource dataSource, boolean first)
            {
                // Tint is applied once the bitmap arrives, because fitImageWidth needs the loaded
                // bitmap.
                applyTint(imageView, resource);

                return false;
            }
        };
    }

    public RequestListener<Drawable> createDrawableListener(TileViewHolder viewHolder, int imageViewId)
    {
        return new RequestListener<Drawable>()
        {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean isFirstResource)
            {
                View imageView = viewHolder.findView(imageViewId);
                if(imageView != null)
                {
                    imageView.setVisibility(View.GONE);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object o, Target<Drawable> target, DataSource dataSource, boolean first)
            {
                View imageView = viewHolder.findView(imageViewId);
                if(imageView != null)
                {
                    // The view is hidden on success and on failure alike.
                    imageView.setVisibility(View.GONE);
                }
                return false;
            }
        };
    }
}
