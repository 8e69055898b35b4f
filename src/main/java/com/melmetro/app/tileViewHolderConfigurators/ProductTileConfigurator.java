/*
 * Binds a product tile: its image, a chain logo, a price line, a save heart, click handlers and
 * impression tracking. Binding sizes the price margins around the optional logo and reads the save
 * state from ProductManager. It then clears both images and binds tracking events to three views.
 * Glide loads the images in bindImage and releases them in onViewRecycled. An optional storyId,
 * set through setStoryId, is added to every tracking event built afterwards.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import analytics.EventData;
import com.bumptech.glide.request.RequestListener;
import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.products.ProductManager;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.ProductUtils;
import com.melmetro.app.widget.UserEventRelativeLayout;
import app.util.TypeMapper;
import app.feed.decoration.TileViewHolder;

public class ProductTileConfigurator extends TileViewHolderConfigurator {
    public DeepLinkRouter urlDispatcher;
    public ProductManager productsDataSource;
    /**
     * These three sizes are in dips and are turned into pixels against the price view at bind
     * time, so they scale with screen density.
     */
    public static final int CHAIN_LOGO_SIZE = 55;
    public static final int PRICE_MARGIN = 15;
    public static final int CHAIN_LOGO_GAP = 8;
    public String storyId;      //  When set, it is attached to the tracking events of the product tile

    public ProductTileConfigurator(ProductManager productsDataSource, DeepLinkRouter urlDispatcher) {
        this.productsDataSource = productsDataSource;
        this.urlDispatcher = urlDispatcher;

        this.tintEnabled = true;
        this.tintColor = CHAIN_LOGO_SIZE;
    }

    @Override
    public void onViewRecycled(TileViewHolder holder) {
        // Recycling releases both image views so a reused holder does not keep the previous
        // product's pictures.
        clearImage(holder, R.id.product_image);
        clearImage(holder, R.id.chain_logo);
    }

    @Override
    public int getLayoutId() {
        return R.layout.product_tile;
    }

    @Override
    public void bindImage(TileViewHolder holder, TileInfoV2 tile) {
        // A null tile starts no image loads at all.
        if (tile == null) {
            return;
        }
        ImageView itemImage = holder.findImageView(R.id.product_image);
        GlideApp.with(holder.itemView).load(tile.mainImageUrl).dontAnimate()
        .into(itemImage);

        ImageView chainImage = holder.findImageView(R.id.chain_logo);
        RequestListener<Bitmap> listener = createBitmapListener(chainImage);
        GlideApp.with(holder.itemView).asBitmap().load(tile.chainImageUrl)
        .listener(listener).into(chainImage);
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tile) {
        // The manager is asked for the current state with the tile's own saved flag passed along,
        // and the heart below shows the result.
        boolean isSaved = productsDataSource.getSaveState(tile.productId, tile.isSaved);

        //  Set margins so that long prices truncate before chain logo
        TextView priceText = holder.findTextView(R.id.price_text);
        // The cast needs the price view to sit in a RelativeLayout, or it throws
        // ClassCastException.
        ViewGroup.MarginLayoutParams priceLayoutParams = (RelativeLayout.LayoutParams) priceText.getLayoutParams();
        int margin = FrameConfigurator.viewDipsToPixels(PRICE_MARGIN, priceText);
        int imageWidth = FrameConfigurator.viewDipsToPixels(CHAIN_LOGO_SIZE, priceText);
        int imageGap = FrameConfigurator.viewDipsToPixels(CHAIN_LOGO_GAP, priceText);

        // With a logo the left margin is 15 + 55 + 8 = 78 dp and the right margin is 15 dp, so the
        // price stops before the logo. Without a logo both margins are 15 dp.
        if (tile.chainImageUrl != null) {
            priceLayoutParams.setMargins(margin + imageWidth + imageGap, 0, margin, 0);
        } else {
            priceLayoutParams.setMargins(margin, 0, margin, 0);
        }

        priceText.setLayoutParams(priceLayoutParams);
        priceText.setText(ProductUtils.buildTilePriceSpannable(tile));

        // The save heart, as the story card tiles bind theirs: the manager's state, toggled by a tap.
        ImageView heart = holder.findImageView(R.id.fave_icon);
        heart.setImageResource(isSaved ? R.drawable.tile_heart_blue : R.drawable.tile_heart_white);
        // The lambda holds this tile, so each bind replaces the listener and a recycled holder
        // never toggles an earlier product.
        heart.setOnClickListener(v -> productsDataSource.toggleSaveState(tile.productId, tile.isSaved));

        holder.itemView.setOnClickListener(new CommonClickUtils.ProductClick(urlDispatcher, tile, eventLogger.screenEnum));
        holder.findUserEventImageView(R.id.chain_logo).setOnClickListener(new CommonClickUtils.ChainLogoClick(urlDispatcher, tile));
        // Leftover drawables from the holder's last product are dropped here, since the actual
        // images arrive through bindImage.
        holder.findImageView(R.id.product_image).setImageDrawable(null);
        holder.findImageView(R.id.chain_logo).setImageDrawable(null);

        // The saved state shown by the heart is passed along to logImpressions too.
        logImpressions(holder, tile, isSaved);
    }

    /**
     * Builds a new params object on each call so separately bound views never share one, with the
     * holder's layout position as the action id.
     */
    public final ViewLoggable.LogElementParams buildImpressionParams(TileViewHolder viewHolder) {
        ViewLoggable.LogElementParams loggingParams = new ViewLoggable.LogElementParams();
        applyEventCoordinators(loggingParams);
        loggingParams.headerView = viewHolder.itemView;
        loggingParams.actionId = viewHolder.getLayoutPosition();
        return loggingParams;
    }

    /**
     * Tiles of type 27 are tracked by product id and every other type by its token's entity id,
     * which assumes the token is present. The story id is attached only once setStoryId has given
     * it a non-null value.
     */
    public final EventData buildTrackingEvent(TileViewHolder viewHolder, TileInfoV2 tileInfo) {
        EventData event = new EventData(TypeMapper.mapTypeToCode(tileInfo.type), 4);
        event.setVerticalListDataPos(tileInfo.dataPos);
        event.setTileGroupType(tileInfo.tileGroupType);
        if (tileInfo.type.intValue() != 27) {
            event.setOfferId(tileInfo.token.entityId);
        } else {
            event.setProductId(tileInfo.productId);
        }
        if (storyId != null) {
            event.setStoryId(storyId);
        }
        return event;
    }

    public void setStoryId(String id) {
        storyId = id;
    }

    /**
     * Each bound view gets its own event from buildTrackingEvent. The product image also carries
     * the tile's tracking URL and viewability details. The whole tile uses action 4 with
     * repeatable params. The chain logo gets element 188 and the chain id, and only when a logo
     * URL exists.
     */
    public final void logImpressions(TileViewHolder holder, TileInfoV2 tileInfoV2, boolean isSaved) {
        UserEventImageView productImageView = (UserEventImageView) holder.findView(R.id.product_image);
        ViewLoggable.LogElementParams loggingParams = buildImpressionParams(holder);
        loggingParams.trackingKey = tileInfoV2.trackingUrl;
        loggingParams.trackingDetails = tileInfoV2.viewabilityTrackingDetails;
        productImageView.bindElement(buildTrackingEvent(holder, tileInfoV2), eventLogger, loggingParams);
        // Requires the tile's root view to be a UserEventRelativeLayout; any other root fails this
        // cast.
        UserEventRelativeLayout anyChild = (UserEventRelativeLayout)holder.itemView;
        EventData productTileEvent = buildTrackingEvent(holder, tileInfoV2);
        productTileEvent.setAction(4);
        ViewLoggable.LogElementParams productTileLoggingParams = buildImpressionParams(holder);
        productTileLoggingParams.repeatable = true;
        anyChild.bindElement(productTileEvent, eventLogger, productTileLoggingParams);

        if (tileInfoV2.chainImageUrl != null) {
            EventData chainEvent = buildTrackingEvent(holder, tileInfoV2);
            chainEvent.setElement(188);
            chainEvent.setAction(4);
            chainEvent.setChainId(tileInfoV2.chainId);
            UserEventImageView chainImageView = holder.findUserEventImageView(R.id.chain_logo);
            chainImageView.bindElement(chainEvent, eventLogger, buildImpressionParams(holder));
        }
    }
}
