/*
 * Binds a full-span lookbook tile: a cover image, an optional chain logo with name, action button
 * and online-only label, a favourite heart, and event-logging hooks. bindViewHolder resets the
 * views, shows the loading spinner and records the tile's image size type. bindImage preloads the
 * chain logo and the main image with Glide, and both are handled by listeners that return true, so
 * Glide draws nothing itself. The main image goes through MainImageListener and then a
 * MainImageHandler on the main looper, which hides the spinner and sizes the bitmap by type
 * through applySizedImageToView.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.ViewLoggable.LogElementParams;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.TileUtils;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.widget.UserEventRelativeLayout;

import analytics.EventData;
import com.melmetro.app.graphics.BitmapHelpers;
import app.stories.StoryManager;
import app.feed.decoration.TileViewHolder;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public class LookbookTileConfigurator extends TileViewHolderConfigurator {
    
    /**
     * Cover sizes per image size type: type 1 uses 266 by 190 with
     * setBitmapAndCropBottomForLookbookCover, and type 2 uses 320 by 190 with
     * setBitmapForLookbookCover.
     */
    public static final int IMAGE_WIDTH_TYPE1 = 266;
    public static final int IMAGE_HEIGHT_TYPE1 = 190;
    public static final int IMAGE_WIDTH_TYPE2 = 320;
    public static final int IMAGE_HEIGHT_TYPE2 = 190;
    /**
     * Logo size and border width passed to TileUtils.setRoundedImage when the logo bitmap is
     * square.
     */
    public static final int CHAIN_LOGO_SIZE = 30;
    public static final int CHAIN_LOGO_BORDER_WIDTH = 15;
    
    public StoryManager storyManager;
    public BitmapHelpers bitmapHelpers;
    public DeepLinkRouter urlDispatcher;
    public int imageSizeType;
    /**
     * Set through setStoryType; a null value or any value other than 7 or 8 keeps the online-only
     * label hidden.
     */
    public Integer storyType;

    public LookbookTileConfigurator(StoryManager storiesDataSource, BitmapHelpers bitmapHelpers,
            DeepLinkRouter urlDispatcher) {
        storyManager = storiesDataSource;
        this.bitmapHelpers = bitmapHelpers;
        this.urlDispatcher = urlDispatcher;
        // Turns on the inherited tint flag; bindImage calls applyTint on chain logos that are not
        // square.
        tintEnabled = true;
    }
    
    @Override
    public void onViewRecycled(TileViewHolder viewHolder) {
        final ImageView chainLogoView = viewHolder.findImageView(R.id.chain_logo);
        // Clears the chain logo view through Glide before the holder is reused.
        GlideApp.with(viewHolder.itemView).clear(chainLogoView);
    }    

    @Override
    public int getLayoutId() {
        return R.layout.lookbook_tile;
    }

    @Override
    public void bindImage(final TileViewHolder viewHolder, final TileInfoV2 tileInfoV2) {
        // With no tile data, nothing is loaded.
        if (tileInfoV2 == null) {
            return;
        }
        final ImageView chainLogoView = viewHolder.findImageView(R.id.chain_logo);
        // preload() fetches the bitmap without a view target, so the listener puts it on
        // chainLogoView itself.
        GlideApp.with(viewHolder.itemView)
            .asBitmap()
            .load(tileInfoV2.chainImageUrl)
            .listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@androidx.annotation.Nullable GlideException e, Object model, Target<Bitmap> target,
                                                   boolean isFirstResource) {
                    // A failed logo load leaves the logo view unchanged.
                    return true;
                }
    
                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                                      DataSource dataSource, boolean isFirstResource) {
                    // A square logo becomes a rounded image of size 30 with a border of 15; any
                    // other shape is shown as it is and tinted.
                    if (resource.getWidth() == resource.getHeight()) {
                        TileUtils.setRoundedImage(chainLogoView, resource, CHAIN_LOGO_SIZE,
                                CHAIN_LOGO_SIZE, CHAIN_LOGO_BORDER_WIDTH);
                    } else {
                        chainLogoView.setImageBitmap(resource);
                        applyTint(chainLogoView, resource);
                    }
                    return true;
                }
            }).preload();
        // The size type is copied into the listener now because later binds overwrite the
        // configurator's field. If tile A (type 1) and tile B (type 2) are both bound before A's
        // image arrives, A's listener still carries 1 and puts it back in the handler.
        final MainImageListener mainImageListener = new MainImageListener(this, viewHolder);
        mainImageListener.imageSizeType = tileInfoV2.lookbookTileImageSize;
        GlideApp.with(viewHolder.itemView)
            .asBitmap()
            .load(tileInfoV2.mainImageUrl)
            .listener(mainImageListener)
            .preload();
    }

    @Override
    public void bindViewHolder(final TileViewHolder viewHolder, TileInfoV2 tileInfo) {
        // The tile spans every column only under a staggered-grid layout; layout params of any
        // other type are left unchanged.
        if (viewHolder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams()).setFullSpan(true);
        }
        // A null verticalPadding gives a top padding of 0; the left, right and bottom padding are
        // always set to 0.
        viewHolder.itemView.setPadding(0, tileInfo.verticalPadding != null ? tileInfo.verticalPadding : 0, 0, 0);
        
        // reset image content
        final UserEventImageView imageView = viewHolder.findUserEventImageView(R.id.lookbook_cover);
        imageView.setImageDrawable(null);
        final ImageView logoView = viewHolder.findImageView(R.id.chain_logo);
        logoView.setImageDrawable(null);
        // configure tile content
        if (tileInfo.chainImageUrl == null) {
            // Without a chain image, both the logo and its action button are hidden.
            viewHolder.findImageView(R.id.chain_logo).setVisibility(View.GONE);
            viewHolder.findView(R.id.action_button).setVisibility(View.GONE);
        } else {// chain image is non-null
            boolean isOnlineOnlyVisible = false;
            // story types 7 and 8 show the online-only label
            if (storyType != null) {
                if (7 == storyType || 8 == storyType) {
                    isOnlineOnlyVisible = true;
                }                
            }
            
            viewHolder.findView(R.id.action_button).setVisibility(View.VISIBLE);
            // The click handler is told whether the online-only label is shown.
            viewHolder.findView(R.id.action_button).setOnClickListener(
                    new CommonClickUtils.ChainLogoClick(urlDispatcher, tileInfo, isOnlineOnlyVisible));
            final TextView chainNameView = viewHolder.findTextView(R.id.chain_name);
            // A null or empty chain name hides the name view.
            if (!TypeUtils.isNullOrEmpty(tileInfo.chainName)) {
                chainNameView.setText(tileInfo.chainName);
                chainNameView.setVisibility(View.VISIBLE);
            } else {
                chainNameView.setVisibility(View.GONE);
            }
            if (tileInfo.chainImageUrl != null && isOnlineOnlyVisible) {
                viewHolder.findView(R.id.online_only_text).setVisibility(View.VISIBLE);
            } else {
                viewHolder.findView(R.id.online_only_text).setVisibility(View.GONE);
            }
        }
        // imageSizeType is a single field on the configurator shared by every tile it binds; each
        // main-image callback restores its own tile's type before applying the image.
        imageSizeType = tileInfo.lookbookTileImageSize;
        // Stays visible until MainImageListener's failure callback or MainImageHandler hides it.
        viewHolder.findView(R.id.loading_spinner).setVisibility(View.VISIBLE);
        // Without a non-empty skLink the click listener is cleared, so a recycled view does not
        // keep the listener it had before.
        if (tileInfo.skLink != null && !tileInfo.skLink.isEmpty()) {
            viewHolder.itemView
                    .setOnClickListener(new CommonClickUtils.SKLinkButtonClick(urlDispatcher, tileInfo.skLink));
        } else {
            viewHolder.itemView.setOnClickListener(null);
        }
        setupFaveIcon(viewHolder, tileInfo);
        setupTrackingElements(viewHolder, tileInfo);
    }
    
    /**
     * Reads the configurator's current imageSizeType, which MainImageHandler sets just before
     * calling here. A null holder or bitmap, or a type other than 1 or 2, applies nothing.
     */
    public final void applySizedImageToView(TileViewHolder viewHolder, Bitmap resource) {
        if (viewHolder == null || resource == null) {
            return;
        }
        if (imageSizeType == 2) {
            bitmapHelpers.setBitmapForLookbookCover(viewHolder.itemView, resource, IMAGE_WIDTH_TYPE2,
                    IMAGE_HEIGHT_TYPE2);
        } else if (imageSizeType == 1) {
            bitmapHelpers.setBitmapAndCropBottomForLookbookCover(viewHolder.itemView, resource, IMAGE_WIDTH_TYPE1,
                    IMAGE_HEIGHT_TYPE1);
        }
    }
    
    public void setStoryType(Integer type) {
        this.storyType = type;
    }
    
    /**
     * Carries one tile's holder and size type from bindImage to the Glide callback.
     */
    public static class MainImageListener implements RequestListener<Bitmap> {
        public final LookbookTileConfigurator configurator;
        public final TileViewHolder viewHolder;
        public int imageSizeType;

        public MainImageListener(
                final LookbookTileConfigurator configurator,
                final TileViewHolder viewHolder) {
            this.configurator = configurator;
            this.viewHolder = viewHolder;
        }

        @Override
        public boolean onLoadFailed(@androidx.annotation.Nullable GlideException e, Object model, Target<Bitmap> target,
                boolean isFirstResource) {
            // On failure only the spinner is hidden; the cover stays empty.
            viewHolder.findView(R.id.loading_spinner).setVisibility(View.GONE);
            return true;
        }

        /**
         * Returning true tells Glide the resource is handled here, because preload gives it no
         * view to draw into.
         */
        @Override
        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource,
                boolean isFirstResource) {
            // apply the bitmap on the main thread
            MainImageHandler handler = new MainImageHandler(this, Looper.getMainLooper(), resource);
            // handleMessage ignores the message contents; the handler already holds the listener
            // and the bitmap.
            handler.sendEmptyMessage(1);
            return true;
        }

    }

    /**
     * Static bridge that MainImageHandler uses to reach applySizedImageToView.
     */
    public static void applySizedImage(final LookbookTileConfigurator configurator,
            final TileViewHolder viewHolder,
            final Bitmap resource) {
        configurator.applySizedImageToView(viewHolder, resource);
    }

    public final void setupFaveIcon(final TileViewHolder viewHolder, final TileInfoV2 tileInfo) {
        // The tile is cached in storyManager before its saved state is read; getSaveState takes
        // the token's cache key and the tile's own isSaved flag.
        storyManager.cacheTileInfo(tileInfo);

        final UserEventImageView faveIcon = viewHolder.findUserEventImageView(R.id.fave_icon);
        faveIcon.setOnClickListener(new CommonClickUtils.StoryFaveClickListener(tileInfo, storyManager));

        boolean isFavedState = storyManager.getSaveState(tileInfo.token.cacheKey, tileInfo.isSaved);
        // Blue heart when saved, white heart otherwise.
        faveIcon.setImageResource(isFavedState ? R.drawable.tile_heart_blue
                : R.drawable.tile_heart_white);

        // Both event codes follow the saved state: 14 and 12 when saved, 13 and 11 when not.
        EventData eventData = new EventData(
                isFavedState ? 14 : 13,
                isFavedState ? 12 : 11);
        eventData.setStoryId(tileInfo.token.entityId);
        eventData.setVerticalListDataPos(tileInfo.dataPos);
        LogElementParams logParams = new LogElementParams();
        applyEventCoordinators(logParams);
        logParams.contentView = viewHolder.itemView;
        // The element id is the holder's layout position at bind time, not a position in the data.
        logParams.elementId = viewHolder.getLayoutPosition();
        faveIcon.bindElement(eventData, eventLogger, logParams);
    }

    /**
     * Binds three logged elements: the cover image with the tile's tracking URL and viewability
     * details, the whole tile as a repeatable element, and the chain logo with the chain id. Each
     * one gets a fresh LogElementParams filled by applyEventCoordinators.
     */
    public final void setupTrackingElements(final TileViewHolder viewHolder, final TileInfoV2 tileInfo) {
        EventData eventData = new EventData();
        eventData.setElement(41);
        eventData.setStoryId(tileInfo.token.entityId);
        // Unlike setupFaveIcon, which uses tileInfo.dataPos, these events use the holder's layout
        // position.
        eventData.setVerticalListDataPos(viewHolder.getLayoutPosition());

        LogElementParams logParams = new LogElementParams();
        applyEventCoordinators(logParams);
        // The cover element carries a single constraint key.
        logParams.constraintKeys = new ArrayList<String>();
        logParams.constraintKeys.add("ImageConstraintKey");
        logParams.contentView = viewHolder.itemView;
        logParams.elementId = viewHolder.getLayoutPosition();
        logParams.trackingKey = tileInfo.trackingUrl;
        logParams.trackingDetails = tileInfo.viewabilityTrackingDetails;
        viewHolder.findUserEventImageView(R.id.lookbook_cover).bindElement(eventData, eventLogger,
                logParams);

        eventData =
                new EventData(41, 4);
        eventData.setStoryId(tileInfo.token.entityId);
        eventData.setVerticalListDataPos(viewHolder.getLayoutPosition());

        logParams = new LogElementParams();
        applyEventCoordinators(logParams);
        // Only this whole-tile element is marked repeatable; the cover and logo elements are not.
        logParams.repeatable = true;
        logParams.contentView = viewHolder.itemView;
        logParams.elementId = viewHolder.getLayoutPosition();
        ((UserEventRelativeLayout) viewHolder.itemView).bindElement(eventData, eventLogger, logParams);

        // The logo event carries the chain id rather than the story id, and passes the tile as
        // headerView and the position as actionId.
        eventData = new EventData(188, 4);
        eventData.setChainId(tileInfo.chainId);
        eventData.setVerticalListDataPos(viewHolder.getLayoutPosition());

        logParams = new LogElementParams();
        applyEventCoordinators(logParams);
        logParams.actionId = viewHolder.getLayoutPosition();
        logParams.headerView = viewHolder.itemView;
        final UserEventImageView chainLogoImageView = viewHolder.findUserEventImageView(R.id.chain_logo);
        chainLogoImageView.bindElement(eventData, eventLogger, logParams);
    }

    /**
     * A new handler is created for each loaded image and bound to the main looper, so the view
     * changes run on the UI thread whichever thread Glide calls back on.
     */
    public static class MainImageHandler extends Handler {
        public final MainImageListener listener;
        public final Bitmap resource;

        public MainImageHandler(final MainImageListener listener, Looper looper, final Bitmap resource) {
            super(looper);
            this.listener = listener;
            this.resource = resource;
        }

        @Override
        public void handleMessage(@NotNull Message msg) {
            listener.viewHolder.findView(R.id.loading_spinner).setVisibility(View.GONE);
            // Puts this listener's size type back on the shared field right before applying, so
            // applySizedImageToView reads this tile's type.
            listener.configurator.imageSizeType = listener.imageSizeType;
            applySizedImage(listener.configurator, listener.viewHolder, resource);
        }
    }
}
