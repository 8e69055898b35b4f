/*
 * Binds the full-span product info tile and supplies the image URLs to fetch for it.
 * onBindViewHolder shows either a paged image gallery or a single product image, depending on the
 * multiple-images flag. It then fills the title, price line, optional deal button, save count and
 * chain logo, attaching event logs and click listeners along the way. urlsForViewHolder follows
 * the same flag: it requests the first product image only in single-image mode, and the chain logo
 * in both modes. Deal button taps go through LinkedDealClickListener, which posts a notification
 * and dispatches the product's deal link with origin parameters.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.feed.ClientExtendedTileInfoV2;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.util.ProductUtils;
import com.melmetro.app.util.TileUtils;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.viewPager.ProductImagePagerAdapter;
import app.dialog.PageIndicator;
import com.melmetro.app.widget.SKButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.melmetro.app.fetchers.api.skapi.ProductImage;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class ProductInfoTileViewHolderConfigurator extends ViewHolderConfigurator {

    /**
     * Width cap handed to the inherited chain logo resize setting in the constructor.
     */
    private static final int CHAIN_LOGO_MAX_WIDTH = 100;
    /**
     * Event name posted to the NotificationCenter on each deal button click.
     */
    public static final String DEAL_BUTTON_TAP = "dealButtonTap";

    /**
     * Assigned in setupForViewPager on every multi-image bind, so these fields hold the views and
     * adapter of the most recent such bind.
     */
    private ViewPager viewPager;
    private ProductImagePagerAdapter viewPagerAdapter;
    private RelativeLayout viewPagerSection;

    private ClientFlagsManager clientFlagsManager;
    private DeepLinkRouter urlDispatcher;
    private NotificationCenter notificationCenter;
    private Context context;
    private ImageManager imageManager;

    public ProductInfoTileViewHolderConfigurator(ClientFlagsManager clientFlagsManager,
            DeepLinkRouter urlDispatcher, NotificationCenter notificationCenter, Context context,
            ImageManager imageManager) {
        super();
        this.clientFlagsManager = clientFlagsManager;
        this.urlDispatcher = urlDispatcher;
        this.notificationCenter = notificationCenter;
        this.context = context;
        this.imageManager = imageManager;
        // Sets the inherited chain logo fields: resizing on, capped at CHAIN_LOGO_MAX_WIDTH.
        allowChainLogoResize = true;
        chainLogoMaxWidth = CHAIN_LOGO_MAX_WIDTH;
    }

    /**
     * Builds the product image log record from the tile's product id and data position. The deal
     * button reuses this record and overrides its element and action. The tile must be a
     * ClientExtendedTileInfoV2.
     */
    private SKAPI.ClientLogRecord createClientLog(RecyclerViewHolder viewHolder,
            TileInfoV2 tileInfo) {
        SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
        clientLogRecord.element = 155;
        clientLogRecord.productId =
                ((ClientExtendedTileInfoV2) tileInfo).product.productId;
        clientLogRecord.verticalListDataPos = tileInfo.dataPos;
        return  clientLogRecord;
    }

    /**
     * Gives the logging options shared by the product image and the deal button: the inherited
     * coordinators, the cell view and the current layout position.
     */
    private IUserEventView.OptionalSetupParams createOptionalSetupParams(RecyclerViewHolder viewHolder) {
        IUserEventView.OptionalSetupParams optionalSetupParams =
                new IUserEventView.OptionalSetupParams();
        setOptionalSetupParamsCoordinators(optionalSetupParams);
        optionalSetupParams.cellView = viewHolder.itemView;
        optionalSetupParams.displayPos = viewHolder.getLayoutPosition();
        return optionalSetupParams;
    }

    private void setupForViewPager(RecyclerViewHolder viewHolder,
            ClientExtendedTileInfoV2 clientExtendedTileInfoV2) {

        // Makes the gallery section visible, then sizes it through equal-dimension scaling from a
        // 320 by 320 base.
        viewPagerSection = (RelativeLayout) viewHolder.getView(R.id.view_pager_section);
        viewPagerSection.setVisibility(View.VISIBLE);
        viewPager = (ViewPager) viewHolder.getView(R.id.product_images);
        RelativeLayout pageIndicatorContainer =
                (RelativeLayout) viewHolder.getView(R.id.page_indicator_container);

        FrameConfigurator.setLayoutParamsWithEqualDimensionScaling(viewPagerSection,
                320, 320);
        PageIndicator pageIndicator = null;
        // The indicator is built only for more than one image, with one bulb per image and page 0
        // active. With zero or one image the container is hidden and a null indicator goes to the
        // adapter.
        if (clientExtendedTileInfoV2.product.images.size() > 1) {
            pageIndicator = new PageIndicator(context)
                    .setActiveDrawable(R.drawable.reward_details_v2_active_page_indicator_bulb)
                    .setInactiveDrawable(R.drawable.reward_details_v2_inactive_page_indicator_bulb);
            pageIndicator.show(pageIndicatorContainer,
                    clientExtendedTileInfoV2.product.images.size(), 0);
        } else {
            pageIndicatorContainer.setVisibility(View.GONE);
        }

        // A new adapter is created on each bind, fed the image URLs in the product's image order
        // along with the logger and coordinator.
        viewPagerAdapter = new ProductImagePagerAdapter(context, imageManager,
                viewPager, createImageURLs(clientExtendedTileInfoV2.product.images), eventLogger,
                pageIndicator, userEventCoordinator);
        viewPager.setAdapter(viewPagerAdapter);
    }

    /**
     * Copies each image's URL in list order. An empty list gives an empty list.
     */
    private static ArrayList<String> createImageURLs(List<ProductImage> images) {
        ArrayList<String> imageURLs = new ArrayList<>();
        for (ProductImage productImage: images) {
            imageURLs.add(productImage.imageUrl);
        }
        return imageURLs;
    }

    @Override
    public int getLayout() {
        return R.layout.product_info_tile;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder viewHolder, TileInfoV2 tileInfo) {

        // make this view full span
        if (viewHolder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            final StaggeredGridLayoutManager.LayoutParams staggerLayoutParams =
                    (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
            staggerLayoutParams.setFullSpan(true);
        }

        // configure product image
        if (FeatureFlagHelper.isMultipleProductImagesEnabled()) {
             viewHolder.getUserEventImageView(R.id.product_image).setVisibility(View.GONE);
             viewHolder.getView(R.id.product_images).setVisibility(View.VISIBLE);
             viewHolder.getView(R.id.page_indicator_container).setVisibility(View.VISIBLE);
             setupForViewPager(viewHolder, (ClientExtendedTileInfoV2) tileInfo);
        } else {
            viewHolder.getUserEventImageView(R.id.product_image).setVisibility(View.VISIBLE);
            viewHolder.getView(R.id.product_images).setVisibility(View.GONE);
            viewHolder.getView(R.id.page_indicator_container).setVisibility(View.GONE);
            UserEventImageView productImageView = viewHolder.getUserEventImageView(R.id.product_image);
            // adjust image height
            ViewGroup.LayoutParams productImageLp = productImageView.getLayoutParams();
            // The base size is cached in a view tag keyed by product_image, so scaling always
            // starts from the pre-bind size and repeated binds do not compound. For example, a
            // base of 200 by 150 stays the input on every bind, even after the live params have
            // been rescaled.
            Object baseTag = productImageView.getTag(R.id.product_image);
            int[] baseSize = baseTag instanceof int[] ? (int[]) baseTag : null;
            if (baseSize == null) {
                baseSize = new int[] {productImageLp.width, productImageLp.height};
                productImageView.setTag(R.id.product_image, baseSize);
            }
            // Rescales the image using the layout width and height it had before its first
            // bind as the base dimensions.
            FrameConfigurator.setLayoutParamsWithEqualDimensionScaling(productImageView,
                    baseSize[0], baseSize[1]);
            IUserEventView.OptionalSetupParams optionalSetupParams = createOptionalSetupParams(viewHolder);
            // Only the product image log gets the tile's tracking URL and viewability details; the
            // deal button and chain logo logs do not.
            optionalSetupParams.trackingUrl = tileInfo.trackingUrl;
            optionalSetupParams.viewabilityTrackingDetails = tileInfo.viewabilityTrackingDetails;
            productImageView.setupEventLog(createClientLog(viewHolder, tileInfo),
                    eventLogger, optionalSetupParams);
            // Cleared so a recycled view shows no previous product's image; the URL for this view
            // is supplied separately by urlsForViewHolder.
            productImageView.setImageDrawable(null);
        }

        // set fields
        ClientExtendedTileInfoV2 extendedTileInfo = (ClientExtendedTileInfoV2) tileInfo;
        TextView productTitle = viewHolder.getTextView(R.id.product_title);
        // When the name is null the title is cleared, so a recycled holder shows no old text.
        if (extendedTileInfo.product.name != null) {
            productTitle.setText(extendedTileInfo.product.name);
        } else {
            productTitle.setText(null);
        }

        final TextView priceText = viewHolder.getTextView(R.id.price_text);
        final SKButton pricePromoText = viewHolder.getSKButton(R.id.deal_price_click);
        // With the deals flag on, the price line comes from the product's deal heading and prices.
        // Otherwise it comes from the tile's own current and original prices, laid out
        // horizontally.
        boolean isDealsWithChainsValid =
                FeatureFlagHelper.isDealsWithProductsEnabled(clientFlagsManager);

        if (isDealsWithChainsValid) {
            priceText.setText(ProductUtils
                    .buildDealTeaserSpannable(extendedTileInfo.product.dealHeading,
                            extendedTileInfo.product.originalPrice,
                            extendedTileInfo.product.currentPrice, true));
            // The deal button appears only for a non-null, non-empty heading. In both hidden cases
            // its listener is removed, so a recycled button cannot dispatch an earlier product's
            // deal.
            if (extendedTileInfo.product.dealHeading != null
                    && !extendedTileInfo.product.dealHeading.isEmpty()) {
                pricePromoText.setVisibility(View.VISIBLE);
                SKAPI.ClientLogRecord clientLogRecord = createClientLog(viewHolder, tileInfo);
                // Overrides the element and action of the product image record for the button's
                // own log; product id and data position are kept.
                clientLogRecord.element = 182;
                clientLogRecord.action = 4;
                IUserEventView.OptionalSetupParams optionalSetupParams = createOptionalSetupParams(viewHolder);
                pricePromoText.setupEventLog(clientLogRecord, eventLogger, optionalSetupParams);
                pricePromoText.setOnClickListener(new LinkedDealClickListener(urlDispatcher,
                        (ClientExtendedTileInfoV2) tileInfo, eventLogger.screenEnum, notificationCenter));
            } else {
                pricePromoText.setVisibility(View.GONE);
                pricePromoText.setOnClickListener(null);
            }
        } else {
            pricePromoText.setVisibility(View.GONE);
            pricePromoText.setOnClickListener(null);
            priceText.setText(ProductUtils.buildPriceSpannable(tileInfo.currentPrice,
                    tileInfo.originalPrice, ProductUtils.PriceDirection.HORIZONTAL));
        }

        // The fave icon is shown only when the formatter returns text; a null result hides the
        // icon and leaves the text view empty.
        String faveText = NumberFormatter.formatIfAtLeast(tileInfo.globalSaveCount, 0);
        TextView faveTextView = viewHolder.getTextView(R.id.fave_text);
        faveTextView.setText(faveText);
        viewHolder.getView(R.id.fave_icon)
                .setVisibility(faveText != null ? View.VISIBLE : View.GONE);

        UserEventImageView chainLogoUserEventImageView = viewHolder.getUserEventImageView(R.id.chain_logo);
        // A new click listener on each bind binds the chain logo to this tile.
        chainLogoUserEventImageView.setOnClickListener(
                new CommonClickUtils.ChainLogoClick(urlDispatcher, tileInfo));

        // setup EventLog
        SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
        // The chain logo record is keyed by chain id and data position and, unlike the product
        // logs, carries no product id.
        clientLogRecord.element = 188;
        clientLogRecord.action = 4;
        clientLogRecord.chainId = tileInfo.chainId;
        clientLogRecord.verticalListDataPos = tileInfo.dataPos;
        IUserEventView.OptionalSetupParams optionalSetupParams =
                new IUserEventView.OptionalSetupParams();
        setOptionalSetupParamsCoordinators(optionalSetupParams);
        optionalSetupParams.displayPos = viewHolder.getLayoutPosition();
        optionalSetupParams.cellView = viewHolder.itemView;
        chainLogoUserEventImageView.setupEventLog(clientLogRecord, eventLogger, optionalSetupParams);

        //chain logo
        ImageView chainLogoImageView = viewHolder.getImageView(R.id.chain_logo);
        // Cleared on every bind; the chain logo URL is supplied by urlsForViewHolder.
        chainLogoImageView.setImageDrawable(null);

    }

    @Override
    public HashMap<ViewId, String> urlsForViewHolder(RecyclerViewHolder viewHolder, TileInfoV2 tileInfoV2) {
        // A null tile yields null rather than an empty map.
        if(null == tileInfoV2) return null;
        HashMap<ViewId, String> fetchInfo = new HashMap<ViewId, String>();
        if (!FeatureFlagHelper.isMultipleProductImagesEnabled()
                && !((ClientExtendedTileInfoV2) tileInfoV2).product.images.isEmpty()) {
            // Only the first image is fetched here; the pager loads its own images. An empty image
            // list fetches no product image.
            fetchInfo.put(new ViewId(R.id.product_image), ((ClientExtendedTileInfoV2)tileInfoV2).product.images.get(0).imageUrl);
        }
        // The chain logo entry is added in both image modes, whatever value chainImageUrl holds,
        // including null.
        fetchInfo.put(new ViewId(R.id.chain_logo),
                ((ClientExtendedTileInfoV2)tileInfoV2).product.chainImageUrl);
        return fetchInfo;
    }

    /**
     * Captures the router, tile, origin screen and notification center at bind time, so a click
     * dispatches the deal of the tile it was bound with.
     */
    private static class LinkedDealClickListener implements View.OnClickListener {

        private DeepLinkRouter urlDispatcher;
        private ClientExtendedTileInfoV2 tileInfo;
        private Integer originScreen;
        private NotificationCenter notificationCenter;

        public LinkedDealClickListener(DeepLinkRouter urlDispatcher,
                ClientExtendedTileInfoV2 tileInfo, Integer originscreen,
                NotificationCenter notificationCenter){
            this.urlDispatcher = urlDispatcher;
            this.tileInfo = tileInfo;
            this.originScreen = originscreen;
            this.notificationCenter = notificationCenter;
        }

        @Override
        public void onClick(View view) {
            // The notification is posted before dispatch. originScreen is the logger's screenEnum
            // captured at bind, and toString requires it to be non-null. origin_element is derived
            // from the tile type through TileUtils, and the product's deal link is dispatched with
            // both parameters.
            notificationCenter.notifyEvent(DEAL_BUTTON_TAP);
            HashMap<String, String> queryParameterMap = new HashMap<>();
            queryParameterMap.put(
                    "origin_screen", originScreen.toString());
            queryParameterMap.put("origin_element",
                    String.valueOf(
                            TileUtils.getTileElement(tileInfo.type.intValue())));
            urlDispatcher.dispatch(tileInfo.product.dealSklink, queryParameterMap);
        }

    }
}
