/*
 * Binds a full-width product tile with a title, a price, a clickable chain logo and product
 * imagery. A feature flag chooses between one scaled product image and a swipeable image pager.
 * bindViewHolder sets which views are visible, resets state and attaches logging. bindImage then
 * loads the logo and the single image with Glide, and onViewRecycled clears both. One configurator
 * serves many holders, so the pager fields are overwritten on every pager bind and only refer to
 * the most recently bound holder. Every bind path casts the tile to ClientExtendedTileInfoV2 and
 * fails on any other tile type.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import analytics.EventData;
import com.melmetro.app.R;
import com.melmetro.app.R.id;
import app.dialog.PageIndicator;
import com.melmetro.app.feed.ClientExtendedTileInfoV2;
import app.feed.decoration.TileViewHolder;
import com.melmetro.app.fetchers.api.skapi.Product;
import com.melmetro.app.fetchers.api.skapi.ProductImage;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.ProductUtils;
import com.melmetro.app.util.TypeUtils;

import java.util.ArrayList;
import java.util.List;

import pager.ImagePagerAdapter;

public class ProductInfoTileConfigurator extends TileViewHolderConfigurator {

    /**
     * Used as the target of chain logo clicks.
     */
    public DeepLinkRouter urlDispatcher;
    /**
     * Replaced with a new adapter each time bindProductImages runs.
     */
    public ImagePagerAdapter imagePagerAdapter;
    public ViewPager viewPager;
    public RelativeLayout viewPagerSection;
    public Context context;

    public static final int PRODUCT_TINT_COLOR = 100;

    /**
     * Turns on the inherited tint fields with this class's fixed tint value.
     */
    public ProductInfoTileConfigurator(DeepLinkRouter urlDispatcher, Context context) {
        this.urlDispatcher = urlDispatcher;
        this.context = context;
        tintEnabled = true;
        tintColor = PRODUCT_TINT_COLOR;
    }

    /**
     * Clears both images so a reused view does not show the previous product while the next one
     * loads.
     */
    @Override
    public void onViewRecycled(TileViewHolder holder) {
        clearImage(holder, id.product_image);
        clearImage(holder, id.chain_logo);
    }

    @Override
    public int getLayoutId() {
        return R.layout.product_info_tile;
    }

    /**
     * The cast assumes the tile is client-extended, and a tile without a product loads nothing.
     * The single product image is loaded only when the multiple-images flag is off, at least one
     * image exists and the first image's URL is non-empty. When the flag is on, the pager adapter
     * supplies the images instead.
     */
    @Override
    public void bindImage(TileViewHolder holder, TileInfoV2 tileInfo) {
        if (tileInfo == null) return;

        ClientExtendedTileInfoV2 clientExtendedTileInfo = (ClientExtendedTileInfoV2) tileInfo;
        if (clientExtendedTileInfo.product == null) {
            return;
        }
        // set chain logo
        ImageView chainLogo = holder.findImageView(id.chain_logo);
        GlideApp.with(holder.itemView).asBitmap().load(clientExtendedTileInfo.product.chainImageUrl)
                .listener(createBitmapListener(chainLogo)).into(chainLogo);

        // set product image
        List<ProductImage> productImages = clientExtendedTileInfo.product.images;
        if (productImages != null && productImages.size() >= 1 && !FeatureFlagHelper.isMultipleProductImagesEnabled() &&
                !TypeUtils.isEmpty(clientExtendedTileInfo.product.images.get(0).imageUrl)) {
            ImageView productImage = holder.findImageView(id.product_image);
            GlideApp.with(holder.itemView).load(clientExtendedTileInfo.product.images.get(0).imageUrl)
                    .dontAnimate().into(productImage);
        }
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tileInfo) {
        if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
        }
        // The top padding comes from the tile, defaulting to 0 when verticalPadding is null. The
        // bottom padding is kept, and the left and right padding are forced to 0.
        holder.itemView.setPadding(0, tileInfo.verticalPadding != null ? tileInfo.verticalPadding : 0, 0,
                holder.itemView.getPaddingBottom());

        // The flag toggles all three views on every bind, so a recycled holder never keeps the
        // other mode's visibility.
        if (FeatureFlagHelper.isMultipleProductImagesEnabled()) {
            holder.findUserEventImageView(id.product_image).setVisibility(View.GONE);
            holder.findView(id.product_images).setVisibility(View.VISIBLE);
            holder.findView(id.page_indicator_container).setVisibility(View.VISIBLE);
            bindProductImages(holder, (ClientExtendedTileInfoV2) tileInfo);
        } else {
            holder.findUserEventImageView(id.product_image).setVisibility(View.VISIBLE);
            holder.findView(id.product_images).setVisibility(View.GONE);
            holder.findView(id.page_indicator_container).setVisibility(View.GONE);
            // set the product image bounds
            UserEventImageView productImageView = holder.findUserEventImageView(id.product_image);
            ViewGroup.LayoutParams params = productImageView.getLayoutParams();
            // The view is scaled to the screen width using the width and height declared in the
            // layout.
            FrameConfigurator.scaleToScreenWidth(productImageView, params.width, params.height);
            ViewLoggable.LogElementParams logParams = buildLogParams(holder);
            logParams.trackingKey = tileInfo.trackingUrl;
            logParams.trackingDetails = tileInfo.viewabilityTrackingDetails;
            productImageView.bindElement(buildEventParams(holder, tileInfo), eventLogger, logParams);
            // clear image on rebind
            productImageView.setImageDrawable(null);
        }

        ClientExtendedTileInfoV2 clientExtendedTileInfo = (ClientExtendedTileInfoV2) tileInfo;

        // set up the product title
        TextView title = holder.findTextView(id.product_title);
        // A null product or name clears the text, so a recycled view does not keep the previous
        // title.
        if (clientExtendedTileInfo.product != null && clientExtendedTileInfo.product.name != null) {
            title.setText(clientExtendedTileInfo.product.name);
        } else {
            title.setText(null);
        }

        // set up the price
        TextView price = holder.findTextView(id.price_text);
        // With no product, the price view is not written and keeps whatever text it already holds.
        if (clientExtendedTileInfo.product != null) {
            Product product = clientExtendedTileInfo.product;
            price.setText(ProductUtils.buildPriceSpannable(product.currentPrice,
                    product.originalPrice, ProductUtils.PriceDirection.HORIZONTAL));
        }

        // make chain logo clickable
        UserEventImageView chainLogo = holder.findUserEventImageView(id.chain_logo);
        chainLogo.setOnClickListener(new CommonClickUtils.ChainLogoClick(urlDispatcher, tileInfo));
        EventData data = new EventData(188, 4);
        data.setChainId(tileInfo.chainId);
        data.setVerticalListDataPos(tileInfo.dataPos);
        ViewLoggable.LogElementParams p = new ViewLoggable.LogElementParams();
        applyEventCoordinators(p);
        // The layout position is used as the action id, like in buildLogParams.
        p.actionId = holder.getLayoutPosition();
        p.contentView = holder.itemView;
        chainLogo.bindElement(data, eventLogger, p);
        // clear chain logo image
        holder.findImageView(id.chain_logo).setImageDrawable(null);
    }

    /**
     * A tile without a product still logs, with a null product id.
     */
    public final EventData buildEventParams(TileViewHolder holder, TileInfoV2 tileInfo) {
        EventData data = new EventData();
        data.setElement(155);
        Product product = ((ClientExtendedTileInfoV2) tileInfo).product;
        data.setProductId(product != null ? product.productId : null);
        data.setVerticalListDataPos(tileInfo.dataPos);
        return data;
    }

    public final ViewLoggable.LogElementParams buildLogParams(TileViewHolder holder) {
        ViewLoggable.LogElementParams p = new ViewLoggable.LogElementParams();
        applyEventCoordinators(p);
        p.contentView = holder.itemView;
        p.actionId = holder.getLayoutPosition();
        return p;
    }

    /**
     * The section is scaled as a 320 by 320 square to the screen width. Indicator bulbs appear
     * only for more than one image: for example, three images show three bulbs with page 0 active.
     * With zero or one image, the container that bindViewHolder made visible is hidden again and a
     * null indicator goes to the adapter. A missing image list becomes an empty list, so
     * getImageUrls never receives null from here.
     */
    public final void bindProductImages(TileViewHolder holder, ClientExtendedTileInfoV2 clientExtendedTileInfoV2) {
        viewPagerSection = (RelativeLayout) holder.findView(id.view_pager_section);
        viewPagerSection.setVisibility(View.VISIBLE);

        viewPager = (ViewPager) holder.findView(id.product_images);

        RelativeLayout pageIndicatorContainer = (RelativeLayout) holder.findView(id.page_indicator_container);
        FrameConfigurator.scaleToScreenWidth(viewPagerSection, 320, 320);

        PageIndicator pageIndicator = null;
        if (clientExtendedTileInfoV2.product != null && clientExtendedTileInfoV2.product.images != null
                && clientExtendedTileInfoV2.product.images.size() > 1) {
            pageIndicator = new PageIndicator(context)
                    .setActiveDrawable(R.drawable.reward_details_v2_active_page_indicator_bulb)
                    .setInactiveDrawable(R.drawable.reward_details_v2_inactive_page_indicator_bulb);

            pageIndicator.show(pageIndicatorContainer, clientExtendedTileInfoV2.product.images.size(), 0);
        } else {
            pageIndicatorContainer.setVisibility(View.GONE);
        }

        imagePagerAdapter = new ImagePagerAdapter(context, viewPager,
                getImageUrls(clientExtendedTileInfoV2.product != null && clientExtendedTileInfoV2.product.images != null
                        ? clientExtendedTileInfoV2.product.images
                        : new ArrayList<ProductImage>()), eventLogger, pageIndicator, userEventCoordinator);
        viewPager.setAdapter(imagePagerAdapter);
    }

    /**
     * Keeps the list's order and copies each imageUrl as is, including null ones. An empty list
     * gives an empty list.
     */
    public static List<String> getImageUrls(List<ProductImage> productImages) {
        List<String> urls = new ArrayList<>();
        for (ProductImage productImage : productImages) {
            urls.add(productImage.imageUrl);
        }
        return urls;
    }
}
