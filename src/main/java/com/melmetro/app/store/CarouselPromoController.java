/*
 * Drives a single auto-advancing fading promo carousel row in a feed or recycler list. The tile
 * list set through setData or insertPromoTile is the shared state. The nested adapter reads it by
 * position to give the SKFadingViewPager its page count, build each page through the
 * PromoConfigurator picked by tile type, route clicks, and add or remove impression keys as pages
 * and the row change visibility. Images missing from the ImageManager cache are recorded per URL
 * with the cell position and view id, handed out by urlsForFeedRow and written into the matching
 * cell when responseReceived delivers the bitmap. The carousel view is built once, on the first
 * getFeedRow or onBindViewHolder call, and reused afterwards; the recycler constructor also
 * subscribes to video award notifications to redraw a matching tile that is showing, which destroy
 * undoes.
 */
package com.melmetro.app.store;

import android.content.Context;
import android.graphics.Bitmap;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.controllers.ListImageController2;
import com.melmetro.app.controllers.RecyclerViewImageController;
import com.melmetro.app.feed.FeedAdapter;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.logging.IUserEventCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.products.ScanDataSource;
import com.melmetro.app.rewards.RedeemedRewardsDatasource;
import com.melmetro.app.tileViewConfigurators.TileConfigurator;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.video.VideoController;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.widget.SKFadingViewPager;
import com.melmetro.app.widget.UserEventFrameLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 * Configures the carousel tile for the feed and receives notifications through
 * INotificationObserver; one instance owns one carousel view.
 */
public class CarouselPromoController extends TileConfigurator implements INotificationObserver
{
    /**
     * Suffix of every page tag: promoCarouselTileTag puts the page index in front of it and
     * promoCarouselTileTagToIndex strips it back off, so the two must stay in step.
     */
    private static final String CAROUSEL_PROMO_TILE_TAG = "CAROUSEL_PROMO_TILE_TAG";
    /**
     * Base size passed to FrameConfigurator for both the row view and the pager in
     * setupPromoCarousel; the 320 by 160 pair gives a 2:1 shape.
     */
    private static final int DEFAULT_FADING_CAROUSEL_WIDTH = 320;
    private static final int DEFAULT_FADING_CAROUSEL_HEIGHT = 160;

    /**
     * Used only by promoCarouselHeight, where the horizontal value is taken off both sides and the
     * vertical value is added top and bottom when more than one tile exists.
     */
    private static final int PROMO_PAGER_HORIZONTAL_PADDING = 20;
    private static final int PROMO_PAGER_VERTICAL_PADDING = 10;
    /**
     * Reference box that the screen width is scaled against in promoCarouselHeight.
     */
    private static final int DEFAULT_VIEW_PAGER_WIDTH = 320;
    private static final int DEFAULT_VIEW_PAGER_HEIGHT = 160;


    /**
     * Impression logging hints.
     */
    public static final String CAROUSEL_CELL_VISIBLE = "CAROUSEL_CELL_VISIBLE";
    /**
     * Each key is added while its condition does not hold and removed when it does: the row key is
     * removed by markVisible, the cell key by onPageVisible, and the transition key when a
     * transition completes.
     */
    public static final String CAROUSEL_ROW_VISIBLE = "CAROUSEL_ROW_VISIBLE";
    public static final String FADING_CAROUSEL_NOT_TRANSITIONING = "FADING_CAROUSEL_NOT_TRANSITIONING";

    /**
     * The one carousel row view; once it is non-null, getFeedRow and onBindViewHolder reuse it and
     * only reload the pager's layouts.
     */
    private UserEventFrameLayout promoView = null;
    /**
     * Second pager from the same layout; setupPromoCarousel sets it to GONE so only the fading
     * pager shows tiles.
     */
    private ViewPager promoPager;
    private SKFadingViewPager skFadingViewPager;
    /**
     * Created once per controller in initializeInstanceVars; it holds only a weak reference back
     * to this controller.
     */
    private SKFadingViewPagerAdapter skFadingViewPagerAdapter;

    /**
     * Configurators whose resetState runs in setData and insertPromoTile; getPromoConfigurator
     * chooses from the individual fields, not from this set.
     */
    protected Set<PromoConfigurator> supportedPromoConfigurators = new HashSet<PromoConfigurator>();

    /**
     * Tiles in page order; a page index in the pager is an index into this list, so any change to
     * it resets the pager.
     */
    private ArrayList<TileInfoV2> promoTiles;

    /**
     * Image URL to the set of (view id, page position) pairs that asked for it while it was absent
     * from the cache; cleared whenever the tile list changes because positions may shift.
     */
    private HashMap<String, HashSet<ImageTag>>imageUrlsForCarousel;

    public boolean shouldRefreshImages = false;

    /**
     * Passed into setupLogging for every loaded page, so new pages start with the row's current
     * visibility.
     */
    private boolean carouselIsVisible = false;

    private ImageManager imageManager;
    private ClientFlagsManager clientFlagsManager;
    private NotificationCenter notificationCenter;
    private ScanDataSource scanDataSource;
    private RedeemedRewardsDatasource redeemedRewardsDatasource;

    private URLDispatcher urlDispatcher;

    /**
     * Specific {@link PromoConfigurator} instances.
     */
    private SimplePromoConfigurator simplePromoConfigurator;
    private ReceiptScanPromoConfigurator receiptScanPromoConfigurator;
    private MikaReceiverPromoConfigurator mikaReceiverPromoConfigurator;
    private ReceiptKickPromoConfigurator receiptKickPromoConfigurator;
    private OfflineEducationV3PromoConfigurator offlineEducationV3PromoConfigurator;
    private VideoPromoConfigurator videoPromoConfigurator;

    private ListImageController2 imageController;
    private RecyclerViewImageController recyclerViewImageController;
    /**
     * Holder given to fetchImages after each page load; set in onBindViewHolder and left null on
     * the getFeedRow path.
     */
    private RecyclerViewHolder recyclerViewHolder;

    /**
     * Tracking variables to send to the promo configurator
     */
    private int verticalListDataPos;

    private VideoController videoController;

    @SuppressWarnings("boxing")
    public CarouselPromoController(Context context,
                                   ListImageController2 imageController,
                                   ImageManager imageManager,
                                   ClientFlagsManager clientFlagsManager,
                                   URLDispatcher urlDispatcher,
                                   IUserEventCoordinator userEventCoordinator,
                                   UserEventLogger userEventLogger)
    {
        // Feed-list constructor: the notification center, datasources and video controller stay
        // null. No video award notifications are observed, and the offline education and video
        // configurators receive null for those values.
        super(context, userEventLogger, userEventCoordinator);
        this.imageController = imageController;

        // initializeInstanceVars must run before initializePromoConfigurators because the receipt
        // scan configurator is built with this.imageManager.
        initializeInstanceVars(imageManager, clientFlagsManager, urlDispatcher);
        initializePromoConfigurators();
    }

    public CarouselPromoController(Context context,
            RecyclerViewImageController imageController,
            ImageManager imageManager,
            ClientFlagsManager clientFlagsManager,
            URLDispatcher urlDispatcher,
            IUserEventCoordinator userEventCoordinator,
            UserEventLogger userEventLogger,
            RedeemedRewardsDatasource redeemedRewardsDatasource,
            ScanDataSource scanDataSource,
            VideoController videoController,
            NotificationCenter notificationCenter)
    {
        super(context, userEventLogger, userEventCoordinator);
        this.recyclerViewImageController = imageController;
        this.redeemedRewardsDatasource = redeemedRewardsDatasource;
        this.scanDataSource = scanDataSource;
        this.videoController = videoController;
        this.notificationCenter = notificationCenter;

        // notificationCenter must be non-null here; both video award events lead to
        // invalidateTileWithId, and destroy removes this observer.
        this.notificationCenter.addObserver(this, "EventVideoAwardRequestStart");
        this.notificationCenter.addObserver(this, "EventVideoAwardRequestCompleted");

        initializeInstanceVars(imageManager, clientFlagsManager, urlDispatcher);
        initializePromoConfigurators();
    }

    /**
     * Creates {@link PromoConfigurator} instances to be used.
     */
    private void initializePromoConfigurators() {
        // Each configurator gets the base class's context, logger and coordinator; the extra
        // arguments come from fields the constructors have already set.
        simplePromoConfigurator = new SimplePromoConfigurator(this.context,
                                                                         this.userEventLogger,
                                                                         this.listViewCoordinator);
        receiptScanPromoConfigurator = new ReceiptScanPromoConfigurator(this.context,
                                                                         this.userEventLogger,
                                                                         this.listViewCoordinator,
                                                                         this.imageManager);
        mikaReceiverPromoConfigurator = new MikaReceiverPromoConfigurator(this.context,
                                                                         this.userEventLogger,
                                                                         this.listViewCoordinator);
        receiptKickPromoConfigurator = new ReceiptKickPromoConfigurator(this.context,
                                                                        this.userEventLogger,
                                                                        this.listViewCoordinator);

        offlineEducationV3PromoConfigurator =
                new OfflineEducationV3PromoConfigurator(this.context,
                                                        this.userEventLogger,
                                                        this.listViewCoordinator,
                                                        redeemedRewardsDatasource,
                                                        scanDataSource);

        videoPromoConfigurator =
                new VideoPromoConfigurator(this.context,
                                                           this.userEventLogger,
                                                           this.listViewCoordinator,
                                                           this.videoController);

        this.supportedPromoConfigurators.add(simplePromoConfigurator);
        this.supportedPromoConfigurators.add(receiptScanPromoConfigurator);
        this.supportedPromoConfigurators.add(mikaReceiverPromoConfigurator);
        this.supportedPromoConfigurators.add(offlineEducationV3PromoConfigurator);
        this.supportedPromoConfigurators.add(videoPromoConfigurator);
    }

    private void initializeInstanceVars(ImageManager imageManager, ClientFlagsManager clientFlagsManager, URLDispatcher urlDispatcher)
    {
        this.imageManager = imageManager;
        // A fresh adapter per controller; the pager receives it in setupPromoCarousel.
        this.imageUrlsForCarousel = new HashMap<String, HashSet<ImageTag>>();
        this.skFadingViewPagerAdapter = new SKFadingViewPagerAdapter(this);

        this.clientFlagsManager = clientFlagsManager;
        this.urlDispatcher = urlDispatcher;
        // Starts empty so numTiles, promoCarouselHeight and the adapter work before setData is
        // called.
        this.promoTiles = new ArrayList<TileInfoV2>();

    }

    /**
     * Returns the correct {@link PromoConfigurator} instance for the given tile type.
     */
    public PromoConfigurator getPromoConfigurator(int tileType) {
        PromoConfigurator promoConfigurator;

        // Matches on the tile's type code. For example, 110 and 111 share one configurator, and
        // any code not listed, such as 7, falls through to the simple configurator.
        switch (tileType) {
            case 110:
            case 111:
                promoConfigurator = receiptKickPromoConfigurator;
                break;
            case 42:
                promoConfigurator = mikaReceiverPromoConfigurator;
                break;

            case 1014:
                promoConfigurator = offlineEducationV3PromoConfigurator;
                break;
            case 113:
                promoConfigurator = videoPromoConfigurator;
                break;
            default:
                promoConfigurator = simplePromoConfigurator;
        }

        return promoConfigurator;
    }


    // ********************************************************************************
    // Begin specialized functions for promo carousels
    // ********************************************************************************

    @SuppressWarnings("boxing")
    public float promoCarouselHeight()
    {

        // Example: with two or more tiles, if pixelDimension doubles its argument on a 1080 pixel
        // wide screen, scale is (1080 - 80) / 640 = 1.5625. The pager height is then 1.5625 * 320
        // = 500, and 40 pixels of vertical padding make 540.
        int horizontalPadding = PROMO_PAGER_HORIZONTAL_PADDING;
        boolean addPadding = true;

        // With zero or one tile the carousel spans the full width and gets no vertical padding, so
        // the height comes out as half the screen width.
        if (promoTiles.size() <= 1)
        {
            horizontalPadding = 0;
            addPadding = false;
        }

        float displayWidth = FrameConfigurator.maxScreenWidth(this.context);

        // Scales the 320 by 160 reference box to the width left after padding on both sides,
        // keeping its 2:1 shape.
        float scale = (displayWidth - FrameConfigurator.pixelDimension(2 * horizontalPadding, this.context)) /
                FrameConfigurator.pixelDimension(DEFAULT_VIEW_PAGER_WIDTH, this.context);

        float pagerHeight = scale * FrameConfigurator.pixelDimension(DEFAULT_VIEW_PAGER_HEIGHT, this.context);

        if (addPadding)
        {
            pagerHeight += (FrameConfigurator.pixelDimension(PROMO_PAGER_VERTICAL_PADDING, this.context) * 2);
        }


        return pagerHeight;
    }


    @Override
    public View getFeedRow(FeedAdapter.FeedRow feedRow,
                           int verticalListDataPos,
                           int verticalListPos,
                           int horizontalListPos,
                           View convertView,
                           ViewGroup parent)
    {

        // Stored before the branch on every call, so pages loaded later log against the latest row
        // position.
        this.verticalListDataPos = verticalListDataPos;
        View toReturn;

        // Only one row view exists per controller; later calls ignore convertView and ask the
        // pager to reload its layouts from the current tiles.
        if (this.promoView != null)
        {
            skFadingViewPager.reloadLayouts();
            toReturn = this.promoView;
        }
        else
        {
            // Inflated without attaching to parent; the caller attaches the returned view.
            this.promoView =
                    (UserEventFrameLayout) LayoutInflater.from(this.context).inflate(R.layout.promo_carousel, parent, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.populate(this.promoView);

            this.promoView.setTag(viewHolder);

            // Both pagers must exist in the inflated layout, since setupPromoCarousel dereferences
            // promoPager.
            this.promoPager = (ViewPager)viewHolder.getView(R.id.promo_view_pager);
            this.skFadingViewPager = (SKFadingViewPager)viewHolder.getView(R.id.promo_fading_scroll_view);

            setupPromoCarousel(this.skFadingViewPager);
            toReturn = this.promoView;
        }

        return toReturn;
    }

    /**
     * Binds the carousel to the given recycler view holder.
     */
    public void onBindViewHolder(RecyclerViewHolder viewHolder)
    {
        // Kept for loadLayout, which asks the recycler image controller to fetch images for this
        // holder.
        this.recyclerViewHolder = viewHolder;

        if (this.promoView != null)
        {
            skFadingViewPager.reloadLayouts();
        }
        else
        {
            // Uses the holder's existing item view instead of inflating one, then follows the same
            // setup steps as getFeedRow.
            this.promoView = (UserEventFrameLayout) viewHolder.itemView;

            ViewHolder myViewHolder = new ViewHolder();
            myViewHolder.populate(this.promoView);
            this.promoView.setTag(viewHolder);

            this.promoPager = (ViewPager)viewHolder.getView(R.id.promo_view_pager);
            this.skFadingViewPager = (SKFadingViewPager)viewHolder.getView(R.id.promo_fading_scroll_view);

            setupPromoCarousel(this.skFadingViewPager);
        }
    }

    private void setupPromoCarousel(SKFadingViewPager skFadingViewPager)
    {

        // Sizes the row and the pager from the same 320 by 160 base, so both scale equally.
        FrameConfigurator.setLayoutParamsWithEqualDimensionScaling(this.promoView,
                                                                             DEFAULT_FADING_CAROUSEL_WIDTH,
                                                                             DEFAULT_FADING_CAROUSEL_HEIGHT);
        FrameConfigurator.setLayoutParamsWithEqualDimensionScaling(skFadingViewPager,
                                                                              DEFAULT_FADING_CAROUSEL_WIDTH,
                                                                              DEFAULT_FADING_CAROUSEL_HEIGHT);

        promoPager.setVisibility(View.GONE);
        skFadingViewPager.setVisibility(View.VISIBLE);
        // Auto-advance intervals are read from the client flags only here, once per controller, so
        // later flag changes do not reach a carousel that is already built.
        skFadingViewPager.setAdapter(this.skFadingViewPagerAdapter);
        skFadingViewPager.setAutoScrollInterval(clientFlagsManager.clientFlags.promoCarouselAutoAdvanceInterval);
        skFadingViewPager.setInitialAutoScrollInterval(clientFlagsManager.clientFlags.promoCarouselAutoAdvanceInitialInterval);
        skFadingViewPager.start();
    }


    /**
     * Returns the carousel view for the given parent and position.
     */
    public View getView(ViewGroup parent,
                        int position)
    {
        // Passes nulls and -1 for arguments getFeedRow does not read; position becomes the row
        // data position used in logging.
        return
                getFeedRow(
                        null,
                        position,
                        -1,
                        -1,
                        null,
                        parent);
    }


    public void setData(ArrayList<TileInfoV2> newTileList)
    {
        // A null list yields an empty carousel; otherwise the list is copied, so later changes to
        // the caller's list do not shift pages.
        if (newTileList == null)
        {
            this.promoTiles = new ArrayList<TileInfoV2>();
        }
        else
        {
            this.promoTiles = new ArrayList<TileInfoV2>(newTileList);
        }

        // Pending image registrations are keyed by page position, which the new list may
        // invalidate, so they are dropped along with configurator state.
        this.imageUrlsForCarousel.clear();

        for (PromoConfigurator promoConfigurator : supportedPromoConfigurators)
        {
            promoConfigurator.resetState();
        }

        // The pager exists only after the first getFeedRow or onBindViewHolder call.
        if (skFadingViewPager != null)
        {
            this.skFadingViewPager.reset();
        }

    }

    public void insertPromoTile(int location, TileInfoV2 tile)
    {
        // location must be between 0 and numTiles inclusive, or ArrayList throws
        // IndexOutOfBoundsException. Every later tile shifts one page to the right, hence the same
        // resets as setData.
        this.promoTiles.add(location, tile);
        this.imageUrlsForCarousel.clear();

        for (PromoConfigurator promoConfigurator : supportedPromoConfigurators)
        {
            promoConfigurator.resetState();
        }

        if (skFadingViewPager != null)
        {
            this.skFadingViewPager.reset();
        }
    }

    public boolean containsTileOfType(int type)
    {
        boolean tileFound = false;

        // Scans in page order and stops at the first match; an empty list gives false.
        if (this.promoTiles != null && !this.promoTiles.isEmpty())
        {
            for (TileInfoV2 tile : this.promoTiles)
            {
                if (tile.type.intValue() == type)
                {
                    tileFound = true;
                    break;
                }
            }
        }

        return tileFound;
    }

    public int numTiles()
    {
        return this.promoTiles.size();
    }

    //*********************************************************************************
    // Begin support methods
    //*********************************************************************************

    public static String promoCarouselTileTag(int index)
    {
        // Example: index 3 gives the tag "3CAROUSEL_PROMO_TILE_TAG"; findViewWithTag uses these
        // tags to find a page cell by position.
        return index + CAROUSEL_PROMO_TILE_TAG;
    }

    private static int promoCarouselTileTagToIndex(String tag)
    {
        // Inverse of promoCarouselTileTag: removing the suffix from "3CAROUSEL_PROMO_TILE_TAG"
        // leaves "3". A tag without a number in front makes parseInt throw NumberFormatException.
        String tagStr = tag.replace(CAROUSEL_PROMO_TILE_TAG, "");
        return Integer.parseInt(tagStr);
    }

    @Override
    public HashMap<ViewId, String> urlsForFeedRow(FeedAdapter.FeedRow feedRow)
    {
        // Returns null, not an empty map, when no image is waiting; the feedRow argument is not
        // read.
        HashMap<ViewId, String> viewIdToImages = null;

        if (!this.imageUrlsForCarousel.isEmpty())
        {
            viewIdToImages = new HashMap<ViewId, String>();

            for (String urlToFetch : this.imageUrlsForCarousel.keySet())
            {
                // The view id comes from the URL's hashCode, so the same URL maps to the same id
                // across calls.
                viewIdToImages.put(new ViewId(urlToFetch.hashCode()), urlToFetch);
            }
        }

        return viewIdToImages;
    }

    @SuppressWarnings("boxing")
    @Override
    public void responseReceived(FeedAdapter.FeedRow feedRow,
            ViewId elemId,
            View rowView,
            String imageUrl,
            Bitmap bm)
    {

        // Only URLs registered by maybeGetImageBitmap are handled; entries stay in the map after
        // delivery until the tile list changes.
        HashSet<ImageTag> imageTagList = this.imageUrlsForCarousel.get(imageUrl);

        if (imageTagList != null)
        {
            for (ImageTag imageTag : imageTagList)
            {

                // Each waiting cell is found by its position tag; a page not currently held by the
                // pager yields null and is skipped.
                ViewGroup promoCell = (ViewGroup)this.skFadingViewPager.findViewWithTag(promoCarouselTileTag(imageTag.position));

                if (promoCell != null)
                {
                    // viewId holds the view id that was recorded when the image was requested.
                    ImageView imageView = (ImageView)promoCell.findViewById(imageTag.viewId.intValue());
                    imageView.setImageBitmap(bm);
                }
            }
        }
    }

    public void markVisible()
    {
        // The flag is kept for pages loaded later, while existing pages are updated right away.
        this.carouselIsVisible = true;
        markFadingPagerViewVisible(true);
    }

    public void markNotVisible()
    {
        this.carouselIsVisible = false;
        markFadingPagerViewVisible(false);
    }

    private void markFadingPagerViewVisible(boolean visibleFlag)
    {

        if (this.skFadingViewPager != null)
        {
            // Visits every tile position; cells not currently in the pager give a null promoCell,
            // which is still passed to the configurator.
            for (int pos = 0; pos < this.promoTiles.size(); pos++)
            {
                ViewGroup promoCell = (ViewGroup)this.skFadingViewPager.findViewWithTag(promoCarouselTileTag(pos));
                TileInfoV2 promoTile = this.promoTiles.get(pos);
                PromoConfigurator promoConfigurator = getPromoConfigurator(promoTile.type);

                // Becoming visible removes the row key and hiding adds it, matching the
                // add-while-unmet rule of the impression keys.
                if (visibleFlag)
                {
                    promoConfigurator.removeImpressionKey(promoCell, CAROUSEL_ROW_VISIBLE);
                }
                else
                {
                    promoConfigurator.addImpressionKey(promoCell, CAROUSEL_ROW_VISIBLE);
                }
            }
        }
    }

    public void screenDidShow()
    {
        if (this.skFadingViewPager != null)
        {
            // Forwarded to the pager; does nothing before the carousel view exists.
            this.skFadingViewPager.screenDidShow();
        }
    }

    public void screenDidHide()
    {
        if (this.skFadingViewPager != null)
        {
            this.skFadingViewPager.screenDidHide();
        }
    }

    public void destroy() {
        // Null on the feed-list constructor path, which never registered an observer.
        if (this.notificationCenter != null)
        {
            this.notificationCenter.removeObserver(this);
        }
        if (this.skFadingViewPager != null)
        {
            // Tells the pager the screen is hidden, the same call that screenDidHide makes.
            this.skFadingViewPager.screenDidHide();
        }
    }

    /**
     * We want to force all carousel banners to have an image. If the image isn't in
     * memory when this function is called then register it with a list to refetch
     * when the image is cached.
     * @return = null if the image isn't stored locally, a bitmap if it is cached
     */
    public Bitmap maybeGetImageBitmap(String url, int position, int viewId)
    {
        // Example: the first miss for url U at position 2 with view 5 creates U -> {(5, 2)}. A
        // second identical call adds nothing because the set already holds an equal ImageTag, and
        // a miss at position 3 makes U -> {(5, 2), (5, 3)}.
        Bitmap toReturn = null;

        // A null URL returns null and registers nothing.
        if (url != null)
        {
            toReturn = this.imageManager.findBitmapInCache(url);

            if (toReturn == null)
            {
                ImageTag imageTag = new ImageTag(new ViewId(viewId), position);

                HashSet<ImageTag> imageTagList;

                if (this.imageUrlsForCarousel.containsKey(url))
                {
                    imageTagList = this.imageUrlsForCarousel.get(url);
                }
                else
                {
                    imageTagList = new HashSet<ImageTag>();
                }

                imageTagList.add(imageTag);

                this.imageUrlsForCarousel.put(url, imageTagList);
            }
        }

        return toReturn;
    }

    /**
     * Identifies one waiting image slot by view id and page position; it is used as a HashSet
     * element, so equals and hashCode must agree.
     */
    private static class ImageTag
    {

        public ImageTag(ViewId viewId, Integer position)
        {
            this.viewId = viewId;
            this.position = position;
        }

        @Override
        public boolean equals(Object o)
        {
            boolean equalBoolean = false;

            if (o != null && o instanceof ImageTag)
            {
                ImageTag tag = (ImageTag)o;

                // Compares the view ids by their int value rather than by ViewId object identity.
                equalBoolean = (this.viewId.intValue() == tag.viewId.intValue() && this.position == tag.position);

            }

            return equalBoolean;
        }

        @Override
        public int hashCode()
        {
            // Uses the same two fields as equals. Example: view id 5 and position 2 give 29 * (5 +
            // 145) + 2 = 4352.
            int prime = 29;
            int hash = this.viewId.intValue() + 145;
            return prime * hash + this.position.intValue();
        }

        public ViewId viewId;
        public Integer position;
    }

    @Override
    public void onNotification(String topic, HashMap<String, Object> args)
    {
        // Both award events are handled the same way and other topics are ignored; args must hold
        // the video id as a String under ParamVideoId.
        switch (topic)
        {
            case "EventVideoAwardRequestStart":
            case "EventVideoAwardRequestCompleted":
                invalidateTileWithId((String)args.get("ParamVideoId"));
                break;
            default:
        }
    }

    private void invalidateTileWithId(String itemId)
    {
        // Returns without action when a notification arrives before the carousel view has been
        // built.
        if (promoTiles == null || skFadingViewPagerAdapter == null || skFadingViewPager == null)
        {
            return;
        }

        for (int i = 0; i < promoTiles.size(); i++)
        {
            if (isTileItemIdEqual(promoTiles.get(i), itemId))
            {
                // Only need to refresh the tile if it's currently being displayed...
                if (skFadingViewPager.getCurrentIndex() == i)
                {
                    // Rebuilds the page in place through the adapter, so logging, prefetch and
                    // animation run as they do for a freshly loaded page.
                    skFadingViewPagerAdapter.loadLayout(
                            (RelativeLayout)skFadingViewPager.findViewWithTag(promoCarouselTileTag(i)),
                            i
                    );
                }
            }
        }
    }

    public boolean isTileItemIdEqual(TileInfoV2 tileInfoV2, String itemId)
    {
        boolean itemIdEqual = false;
        // Only type 113 tiles compare an id, their videoId; every other type returns false.
        // Switching on the Integer type unboxes it.
        switch (tileInfoV2.type)
        {
            case 113:
                itemIdEqual = tileInfoV2.videoId.equals(itemId);
                break;
            default:
        }

        return itemIdEqual;
    }

    private static class SKFadingViewPagerAdapter implements SKFadingViewPager.ISKFadingPagerAdapter
    {

        /**
         * Weak, so the adapter held by the pager does not keep the controller reachable; every
         * callback checks for a cleared reference and then does nothing or reports zero pages.
         */
        private WeakReference<CarouselPromoController> carouselPromoControllerWeakRef;
        /**
         * True between onCarouselTransitioning and onCarouselTransitionComplete; passed to
         * setupLogging for pages loaded in that window.
         */
        private boolean inTransition;

        public SKFadingViewPagerAdapter(CarouselPromoController carouselPromoController)
        {
            this.carouselPromoControllerWeakRef = new WeakReference<CarouselPromoController>(carouselPromoController);
        }

        @Override
        public int getPageCount()
        {
            CarouselPromoController carouselPromoController = this.carouselPromoControllerWeakRef.get();

            // Reports zero pages once the controller has been collected.
            return (carouselPromoController == null) ? 0 : carouselPromoController.promoTiles.size();
        }

        @Override
        public void onClick(int pos)
        {
            CarouselPromoController carouselPromoController = this.carouselPromoControllerWeakRef.get();

            // Guards only against an empty list; pos is still expected to be a valid tile index.
            if (carouselPromoController != null && !carouselPromoController.promoTiles.isEmpty())
            {
                TileInfoV2 tile = carouselPromoController.promoTiles.get(pos);
                PromoConfigurator promoConfigurator = carouselPromoController.getPromoConfigurator(tile.type);
                promoConfigurator.onClick(carouselPromoController.urlDispatcher, tile);
            }
        }

        @Override
        public void loadLayout(RelativeLayout layoutToAttach, int pos)
        {
            CarouselPromoController carouselPromoController = this.carouselPromoControllerWeakRef.get();

            if (carouselPromoController != null && pos < carouselPromoController.promoTiles.size())
            {
                // Steps run in this order: build the cell through the tile's configurator, set up
                // its logging with the current row, visibility and transition state, prefetch the
                // next tile's images, ask the recycler image controller to fetch, and animate only
                // the page now showing.
                TileInfoV2 tile = carouselPromoController.promoTiles.get(pos);
                PromoConfigurator promoConfigurator = carouselPromoController.getPromoConfigurator(tile.type);

                ViewGroup carouselCellLayout = promoConfigurator.loadLayout(carouselPromoController, layoutToAttach,
                        pos, tile);

                boolean isCurrent = carouselPromoController.skFadingViewPager.getCurrentIndex() == pos;

                promoConfigurator.setupLogging(carouselPromoController.promoView,
                        carouselPromoController.verticalListDataPos, carouselCellLayout, pos, tile,
                        carouselPromoController.carouselIsVisible, isCurrent, inTransition, true);

                if (carouselPromoController.promoTiles.size() > 1)
                {
                    // Wraps to the first tile after the last: with 3 tiles, pos 2 prefetches
                    // position 0. Skipped for a single tile, whose next tile would be itself.
                    int nextPos = (pos + 1) % carouselPromoController.promoTiles.size();
                    TileInfoV2 nextTile = carouselPromoController.promoTiles.get(nextPos);
                    carouselPromoController.getPromoConfigurator(nextTile.type)
                            .refreshImages(carouselPromoController, null, nextPos, nextTile);
                }

                // Set only on the recycler constructor path; the fetch uses the holder stored by
                // onBindViewHolder.
                if (carouselPromoController.recyclerViewImageController != null)
                {
                    carouselPromoController.recyclerViewImageController
                            .fetchImages(carouselPromoController.recyclerViewHolder);
                }

                // Pages built off screen are animated later, by onPageVisible.
                if (isCurrent)
                {
                    promoConfigurator.animateLayout(carouselCellLayout, tile);
                }
            }
        }

        @Override
        public void onDestroyLayout(ViewGroup layout)
        {
            CarouselPromoController carouselPromoController = this.carouselPromoControllerWeakRef.get();

            if (carouselPromoController != null)
            {
                // The page position is recovered from the layout's tag rather than passed in, so
                // destroyed layouts must still carry their position tag.
                String pagerViewTag = (String)layout.getTag();
                int pos = promoCarouselTileTagToIndex(pagerViewTag);

                // Skips positions past the end of the current list, as after setData shortens it.
                if (pos < carouselPromoController.promoTiles.size()) {
                    TileInfoV2 tile = carouselPromoController.promoTiles.get(pos);
                    PromoConfigurator promoConfigurator = carouselPromoController.getPromoConfigurator(tile.type);
                    promoConfigurator.onDestroyLayout(layout);
                }
            }
        }

        @Override
        public void onCarouselTransitioning(HashMap<Integer, RelativeLayout> layoutsInTransition)
        {
            // Set before the controller check, so it holds for pages loaded during the transition
            // even when the loop is skipped.
            this.inTransition = true;

            CarouselPromoController carouselPromoController = this.carouselPromoControllerWeakRef.get();

            if (carouselPromoController != null)
            {
                for (Map.Entry<Integer, RelativeLayout> entry : layoutsInTransition.entrySet())
                {
                    int currentPos = entry.getKey().intValue();
                    RelativeLayout currentLayout = entry.getValue();

                    if (currentPos < carouselPromoController.promoTiles.size())
                    {
                        // The cell is looked up inside the given layout by its position tag, as in
                        // the controller's other key updates.
                        ViewGroup promoCell =
                                (ViewGroup)currentLayout.findViewWithTag(promoCarouselTileTag(currentPos));
                        TileInfoV2 promoTile = carouselPromoController.promoTiles.get(currentPos);

                        PromoConfigurator promoConfigurator =
                                carouselPromoController.getPromoConfigurator(promoTile.type);

                        // Adds the not-transitioning key to every page in the transition, since
                        // that condition does not hold while it runs.
                        promoConfigurator.addImpressionKey(promoCell, FADING_CAROUSEL_NOT_TRANSITIONING);
                    }
                }
            }
        }

        /**
         * Removes the FADING_CAROUSEL_NOT_TRANSITIONING impression key from every promo cell
         * that took part in the transition.
         */
        @Override
        public void onCarouselTransitionComplete(HashMap<Integer, RelativeLayout> layoutsInTransition)
        {
            // Cleared first, so layouts loaded from here on log as settled.
            this.inTransition = false;

            CarouselPromoController carouselPromoController = this.carouselPromoControllerWeakRef.get();

            if (carouselPromoController != null)
            {
                for (Map.Entry<Integer, RelativeLayout> entry : layoutsInTransition.entrySet())
                {
                    int currentPos = entry.getKey().intValue();
                    RelativeLayout currentLayout = entry.getValue();

                    if (currentPos < carouselPromoController.promoTiles.size())
                    {
                        ViewGroup promoCell =
                                (ViewGroup)currentLayout.findViewWithTag(promoCarouselTileTag(currentPos));
                        TileInfoV2 promoTile = carouselPromoController.promoTiles.get(currentPos);

                        PromoConfigurator promoConfigurator =
                                carouselPromoController.getPromoConfigurator(promoTile.type);

                        promoConfigurator.removeImpressionKey(promoCell, FADING_CAROUSEL_NOT_TRANSITIONING);
                    }
                }
            }
        }

        @Override
        public void onPageVisible(RelativeLayout layout, int pos)
        {
            CarouselPromoController carouselPromoController = this.carouselPromoControllerWeakRef.get();

            if (carouselPromoController != null && pos < carouselPromoController.promoTiles.size())
            {
                ViewGroup promoCell =
                        (ViewGroup)layout.findViewWithTag(promoCarouselTileTag(pos));
                TileInfoV2 promoTile = carouselPromoController.promoTiles.get(pos);

                PromoConfigurator promoConfigurator = carouselPromoController.getPromoConfigurator(promoTile.type);
                // Removing the cell key marks the page as on screen; the animation runs here for
                // pages that were built off screen.
                promoConfigurator.removeImpressionKey(promoCell, CAROUSEL_CELL_VISIBLE);
                promoConfigurator.animateLayout(promoCell, promoTile);

            }
        }

        @Override
        public void onPageInvisible(RelativeLayout layout, int pos)
        {
            CarouselPromoController carouselPromoController = this.carouselPromoControllerWeakRef.get();

            if (carouselPromoController != null && pos < carouselPromoController.promoTiles.size())
            {
                ViewGroup promoCell =
                        (ViewGroup)layout.findViewWithTag(promoCarouselTileTag(pos));
                TileInfoV2 promoTile = carouselPromoController.promoTiles.get(pos);

                PromoConfigurator promoConfigurator = carouselPromoController.getPromoConfigurator(promoTile.type);
                // Adds the cell key back, so the page's on-screen condition counts as unmet again;
                // no animation or other state is touched.
                promoConfigurator.addImpressionKey(promoCell, CAROUSEL_CELL_VISIBLE);
            }

        }

    }
}
