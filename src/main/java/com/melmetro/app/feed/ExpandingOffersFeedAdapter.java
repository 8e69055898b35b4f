/*
 * Turns a tapped offer tile in a two-column product feed into a full-width expanded row, first
 * animating an overlay cell from the tile's on-screen spot toward the centre. expandCell fills and
 * positions animationCell and starts a scale, move and fade animation; ExpandAnimListener then
 * calls resetTiles, which pulls the tile out, packs the later product tiles back into pairs and
 * inserts the expanded row. Feed events received in invalidatesOnEvent upgrade expanded rows'
 * display type, swap in instant-bonus tiles, or run an expand saved by conditionalExpandCell once
 * a matching scan succeeds. For lookbook feeds it also adds a cover header row, replaces a
 * placeholder first-row tile when the real tile arrives, inserts footer-text rows at configured
 * positions, and logs once when the end of a finished feed scrolls into view.
 */
package com.melmetro.app.feed;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.feed.FeedAdapter.FeedRow;
import com.melmetro.app.feed.FeedAdapter.FeedRowType;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.fetchers.api.SKAPI.ClientLogRecord;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.IUserEventListView;
import com.melmetro.app.logging.UserEventListViewCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.offers.OfferCardController;
import com.melmetro.app.offers.OfferCardToastController;
import com.melmetro.app.offers.OfferProxy;
import com.melmetro.app.offers.OffersDataSource;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.stories.StoryProxy;
import com.melmetro.app.tileViewConfigurators.ExpandedOfferTileConfigurator;
import com.melmetro.app.tileViewConfigurators.FooterTextConfigurator;
import com.melmetro.app.tileViewConfigurators.LookbookFlattenedTileConfigurator;
import com.melmetro.app.tileViewConfigurators.LookbookUserBookTileConfigurator;
import com.melmetro.app.tileViewConfigurators.OfferTileViewConfigurator;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.view.ISKListViewModule;
import com.melmetro.app.view.SKListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Observes its own feed events and joins the list view as a scroll module, so expandedOffers, the
 * saved* fields and shouldFilterPlaceholderTile are state shared between event callbacks and
 * UI-driven calls.
 */
public class ExpandingOffersFeedAdapter extends FeedListAdapter implements FeedAdapter.FeedAdapterNotificationObserver, ISKListViewModule {

    /**
     * Goes between the fields of the Crashlytics breadcrumb strings built below.
     */
    private final static String CRASHLYTICS_LOG_SEPARATOR = " | ";

    private UserAccount userAccount;
    /**
     * Cache keys of expanded offers, in insertion order. setExpandedOffer skips keys already
     * present but resetTiles adds them again, so duplicates can occur. Its first entry goes into
     * crash logs, and offersUpdatedEvent walks it to find rows to upgrade.
     */
    private ArrayList<String> expandedOffers;
    private ExpandedOfferTileConfigurator expandedOfferTileConfigurator;
    private OffersDataSource offersDataSource;
    private OfferCardController offerCardController;
    /**
     * A weak reference does not keep the screen reachable, so get() can return null once the
     * screen has been collected.
     */
    private WeakReference<AppScreen> appScreenRef;
    private Activity activity;
    /**
     * Made visible with a no-op click listener for the length of the expand animation so taps land
     * on it, then hidden again when the animation ends.
     */
    private View disableScreen;
    /**
     * Overlay view that is filled with the tapped tile's content and animated in its place; the
     * real list rows change only after the animation.
     */
    private View animationCell;
    /**
     * Row indices taken from the footer message map; a negative value means the footer is pinned
     * after the last row.
     */
    private Set<Integer> footerTextPositions;
    private StoryProxy storyProxy;
    /**
     * Set by setExpandedOffer and cleared by appendTiles after the first incoming tile matching
     * the first row's tile has been swapped in.
     */
    private boolean shouldFilterPlaceholderTile; // to prevent duplicate tile from appearing on the Lookbook screen

    /**
     * Makes the book-completed event in onScrollStateChanged fire at most once per adapter.
     */
    private boolean loggedBookCompleted;

    // cached params for a pending expand, run once a scan of the matching tile succeeds
    private View savedCell;
    private Integer savedRowIndex;
    private Integer savedColIndex;
    /**
     * A non-null savedToken marks a pending expand; clearConditionalExpand resets all four fields
     * together.
     */
    private String savedToken;

    private UserEventLogger userEventLogger;

    /**
     * Ratio the offer card is scaled by during the expand animation; expandCell also uses it to
     * work out how far the card must move to end up centred.
     */
    private final static float SCALING_FACTOR = 1.855f;


    /**
     * Both expanded row types are rendered by one ExpandedOfferTileConfigurator, and the lookbook
     * configurators are registered only when isBookFeed is true. setupForLookbookScreen looks up
     * the user-book configurator, so it expects an adapter built with isBookFeed true.
     */
    public ExpandingOffersFeedAdapter(List<FeedAdapter.FeedRowType> supportedTileTypes,
                                      ScreenGlobals screenGlobals,
                                      AppScreen appScreen,
                                      UserEventLogger userEventLogger,
                                      SKListView listView,
                                      UserEventListViewCoordinator listViewCoordinator,
                                      URLDispatcher urlDispatcher,
                                      OfferCardToastController offerToastController,
                                      View.OnClickListener findMoreFeedClickListener,
                                      View animationCell,
                                      View disableScreen,
                                      String chainId,
                                      String districtId,
                                      Activity activity,
                                      boolean isBookFeed) {
        super(supportedTileTypes, screenGlobals, appScreen, userEventLogger, listView,
                listViewCoordinator, urlDispatcher, offerToastController, false, findMoreFeedClickListener);

        offersDataSource = screenGlobals.offersDataSource;
        userAccount = screenGlobals.userAccount;
        this.userEventLogger = userEventLogger;
        appScreenRef = new WeakReference<>(appScreen);
        this.disableScreen = disableScreen;
        this.animationCell = animationCell;

        this.activity = activity;
        expandedOffers = new ArrayList<>();

        // One offer card controller is shared with the expanded configurator; setChainId and
        // setupForLookbookScreen later change its chain id.
        offerCardController = screenGlobals.offerCardControllerFactory.createOfferCardController(activity, null, userEventLogger,
                offerToastController, chainId, districtId, context);

        expandedOfferTileConfigurator = new ExpandedOfferTileConfigurator(context, screenGlobals.imageManager, userEventLogger, listViewCoordinator, appScreen,
                offersDataSource, offerToastController, urlDispatcher, offerCardController);

        configuratorMap.put(FeedRowType.EXPANDED_OFFER_FULL_IMAGE, expandedOfferTileConfigurator);
        configuratorMap.put(FeedRowType.EXPANDED_OFFER_IMAGE_AND_TEXT, expandedOfferTileConfigurator);

        // Both events arrive through invalidatesOnEvent; the instant-bonus event is subscribed
        // only in setupForLookbookScreen.
        registerObserver(this, "offersUpdatedEvent");
        registerObserver(this, "ScanSucceeded");

        if (isBookFeed) {
            LookbookFlattenedTileConfigurator flattenedConfigurator = new LookbookFlattenedTileConfigurator(context,
                    screenGlobals.imageManager, userEventLogger, listViewCoordinator, screenGlobals.storiesDataSource,
                    offerToastController, screenGlobals.bitmapHelpers, appScreenRef.get(), urlDispatcher,
                    LookbookFlattenedTileConfigurator.LookbookConfiguration.FEED_HEADER);

            LookbookUserBookTileConfigurator userBookTileConfigurator = new LookbookUserBookTileConfigurator(context,
                    userEventLogger, listViewCoordinator, screenGlobals.imageManager, screenGlobals.bitmapHelpers,
                    appScreen, userAccount, offerToastController);

            configuratorMap.put(FeedRowType.LOOKBOOK_FLATTENED, flattenedConfigurator);
            configuratorMap.put(FeedRowType.LOOKBOOK_USER_BOOK, userBookTileConfigurator);
        }

        // Relies on configuratorMap already holding an OfferTileViewConfigurator for PRODUCTS, and
        // hands that configurator a reference to this adapter.
        OfferTileViewConfigurator offerConfigurator = (OfferTileViewConfigurator) configuratorMap.get(FeedRowType.PRODUCTS);
        offerConfigurator.setExpandingOffersAdapter(this);
    }

    public void setChainId(String chainId) {
        offerCardController.setChainId(chainId);
    }

    /**
     * keySet() is a view of the map, so later edits to positionMap also change
     * footerTextPositions. Footer rows are only inserted on the next appendTiles, through
     * maybeAddFooterTextRow.
     */
    public void setFooterTextMessages(HashMap<Integer, String> positionMap) {
        FooterTextConfigurator footerConfigurator = (FooterTextConfigurator) configuratorMap.get(FeedRowType.FOOTER_TEXT_VIEW);
        footerTextPositions = positionMap.keySet();
        footerConfigurator.setPositionToMessageMap(positionMap);
    }

    /**
     * Each call inserts another cover row at index 0 and adds this module to the list view again,
     * so it belongs once per adapter. The story's partner chain id replaces the controller's chain
     * id only when it is non-null.
     */
    public void setupForLookbookScreen(StoryProxy storyProxy) {
        this.storyProxy = storyProxy;

        OfferTileViewConfigurator offerConfigurator = (OfferTileViewConfigurator) configuratorMap.get(FeedRowType.PRODUCTS);
        offerConfigurator.setStoryProxy(storyProxy);

        String partnerChainId = storyProxy.storyPartnerChainId();
        if (partnerChainId != null) {
            offerCardController.setChainId(partnerChainId);
        }

        LookbookUserBookTileConfigurator userBookConfigurator = (LookbookUserBookTileConfigurator) configuratorMap.get(FeedRowType.LOOKBOOK_USER_BOOK);
        userBookConfigurator.setStoryProxy(storyProxy);

        registerObserver(this, "offerUpdatedEventTypeInstantBonusSuccess");
        // Adding itself as a module is what routes onScrollStateChanged here for the
        // book-completed logging.
        this.pagingListViewRef.get().addModule(this);

        addLookbookCover();
    }


    private void addExpandedOffer(String token) {
        expandedOffers.add(token);
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers also change which
     * offers this adapter treats as expanded.
     */
    public ArrayList<String> getExpandedOffers() {
        return expandedOffers;
    }

    /**
     * When a placeholder is pending, the first incoming tile whose cache key matches row 0's first
     * tile takes over that slot and keeps the stub's dataPos. Example: stub with dataPos 0 and
     * incoming [A, X, B] where X matches gives row 0 X with dataPos 0, and super receives [A, B].
     * Footer rows are added after every page.
     */
    @Override
    public void appendTiles(ArrayList<TileInfoV2> tiles) {
        if (shouldFilterPlaceholderTile) {
            // Compares against whatever tile is first in row 0 at that moment.
            FeedRow feedRow = feedRows.get(0);
            for (int i = 0; i < tiles.size(); i++) {
                TileInfoV2 tile = tiles.get(i);
                if (tile.token.cacheKey.equals(feedRow.firstTile.token.cacheKey)) {
                    // set dataPos marking the current tile
                    tile.dataPos = feedRow.firstTile.dataPos;

                    // place new tile in the first row, replacing stub
                    feedRow.firstTile = tile;

                    // remove from incoming list
                    tiles = new ArrayList<>(tiles);
                    tiles.remove(i);
                    shouldFilterPlaceholderTile = false;
                    break;
                }
            }
        }

        super.appendTiles(tiles);
        maybeAddFooterTextRow();
    }

    /**
     * index 1 takes the second tile and any other value takes the first. After removing it,
     * PRODUCTS rows from row onward are packed so each keeps two tiles where possible. Example:
     * [P(a,b), P(c,d)] with row 0, index 0 gives P(b,c), P(d,-); inserting the expanded row at 0
     * then gives [E(a), P(b,c), P(d,-)].
     */
    public void resetTiles(int row, int index) {
        FeedRow feedRow;
        TileInfoV2 tileInfo;
        feedRow = feedRows.get(row);

        if (index == 1) {
            tileInfo = feedRow.secondTile;
            feedRow.secondTile = null;
        }
        else {
            tileInfo = feedRow.firstTile;
            feedRow.firstTile = null;
        }

        // Records the row, column and both slots to Crashlytics when the chosen slot is empty,
        // together with the general scope data.
        if (tileInfo == null) {
            String crashlyticsLog = getGeneralCrashlyticsLogData();
            crashlyticsLog += "row: " + row + CRASHLYTICS_LOG_SEPARATOR;
            crashlyticsLog += "index: " + index + CRASHLYTICS_LOG_SEPARATOR;
            crashlyticsLog += "First Tile: " + feedRow.firstTile + CRASHLYTICS_LOG_SEPARATOR;
            crashlyticsLog += "Second Tile: " + feedRow.secondTile;
            Crashlytics.log(crashlyticsLog);
        }

        addExpandedOffer(tileInfo.token.cacheKey);

        OfferProxy offer = offersDataSource.getOfferProxyFromCache(tileInfo.token.cacheKey);

        FeedRow expandedFeedRow;
        // A cached, displayable offer with displayType 2 gets the full-image row. An offer not yet
        // in the cache, or not displayable, gets image-and-text, which offersUpdatedEvent may
        // upgrade later through updateDisplayType.
        if (offer != null && offer.canBeDisplayed() && (offer.displayType() == 2)) {
            expandedFeedRow = new FeedRow(FeedRowType.EXPANDED_OFFER_FULL_IMAGE, tileInfo);
        } else {
            expandedFeedRow = new FeedRow(FeedRowType.EXPANDED_OFFER_IMAGE_AND_TEXT, tileInfo);
        }

        //moving offers accross feed, so they don't span 2 separate rows.
        int currentRow = row;

        while (feedRow.feedRowType == FeedRowType.PRODUCTS && currentRow < feedRows.size()) {
            feedRow = feedRows.get(currentRow);

            if (feedRow.firstTile == null) {
                if (feedRow.secondTile == null) {
                    // A row left with no tiles is removed, and the same index is examined again
                    // because the next row has moved into it.
                    feedRows.remove(currentRow);
                    if (currentRow < feedRows.size()) {
                        feedRow = feedRows.get(currentRow);
                        continue;
                    }
                    else {
                        break;
                    }
                }
                else {
                    feedRow.firstTile = feedRow.secondTile;
                    feedRow.secondTile = null;
                }
            }
            // A gap in the second slot is filled from the next row's first tile. The walk stops at
            // the first neighbour that is not a PRODUCTS row, so tiles never move across other row
            // types.
            if (feedRow.secondTile == null && currentRow + 1 < feedRows.size()) {
                FeedRow nextRow = feedRows.get(currentRow + 1);
                if (nextRow.feedRowType != FeedRowType.PRODUCTS) {
                    break;
                }
                if (nextRow.firstTile != null) {
                    feedRow.secondTile = nextRow.firstTile;
                    nextRow.firstTile = null;
                }
            }

            currentRow++;
        }

        // Add expanded feed row
        feedRows.add(row, expandedFeedRow);

        notifyDataSetChanged();
    }

    /**
     * Adds an expanded row for the tile at the end of feedRows unless its key is already expanded,
     * and always records whether a placeholder swap is pending. A fetch is requested even when the
     * offer is cached. The row type is decided from the cached offer: displayType 2 gives full
     * image, anything else or no cache entry gives image and text.
     */
    public void setExpandedOffer(TileInfoV2 tileInfo, boolean hasPlaceHolderTile) {
        shouldFilterPlaceholderTile = hasPlaceHolderTile;

        if (!expandedOffers.contains(tileInfo.token.cacheKey)) {
            // preload the offer information
            expandedOffers.add(tileInfo.token.cacheKey);
            OfferProxy OfferInfo = offersDataSource.getOfferProxyFromCache(tileInfo.token.cacheKey);
            offersDataSource.fetchOffer(tileInfo.token);

            // Tile sits at data position 0; appendTiles copies this dataPos onto the real tile
            // when it replaces the placeholder.
            tileInfo.dataPos = 0;

            FeedRow feedrow;
            if (OfferInfo == null) {
                feedrow = new FeedRow(FeedRowType.EXPANDED_OFFER_IMAGE_AND_TEXT, tileInfo);
            }
            else {
                tileInfo.mainImageUrl = OfferInfo.imageUrl();
                if (OfferInfo.displayType() == 2) {
                    feedrow = new FeedRow(FeedRowType.EXPANDED_OFFER_FULL_IMAGE, tileInfo);
                }
                else {
                    feedrow = new FeedRow(FeedRowType.EXPANDED_OFFER_IMAGE_AND_TEXT, tileInfo);
                }
            }
            feedRows.add(feedrow);
        }
    }

    /**
     * Only upgrades image-and-text rows whose first tile matches token to full image and never
     * downgrades. It expects the offer to be in the cache and does not refresh the list; the
     * caller calls notifyDataSetChanged.
     */
    public void updateDisplayType(String token) {
        for (FeedRow feedRow : feedRows) {
            if (feedRow.feedRowType == FeedRowType.EXPANDED_OFFER_IMAGE_AND_TEXT) {
                if (feedRow.firstTile.token.cacheKey.equals(token)) {
                    OfferProxy offer = offersDataSource.getOfferProxyFromCache(token);
                    if (offer.displayType() == 2) {
                        feedRow.feedRowType = FeedRowType.EXPANDED_OFFER_FULL_IMAGE;
                    }
                }
            }
        }
    }

    public void locationFound() {
        notifyMayHaveMorePages();
    }

    /**
     * Returns true only when an instant-bonus update replaced a tile. The other events return
     * false, and offersUpdatedEvent refreshes the list itself.
     */
    @Override
    public boolean invalidatesOnEvent(String eventType,
                                      HashMap<String, Object> userInfo,
                                      ArrayList<FeedRow> feedRows) {
        if (eventType.equals("offerUpdatedEventTypeInstantBonusSuccess")) {
            String key = (String) userInfo.get("cacheKey");
            TileInfoV2 tileInfo = (TileInfoV2) userInfo.get("updatedOfferTile");
            for (FeedRow feedRow : feedRows) {
                for (int i = 0; i < 2; i++) {
                    TileInfoV2 tile = feedRow.tileAtIndex(i);
                    // Only tiles of type 12 are candidates. The first one with the matching key is
                    // replaced by the updated tile, which takes over the old tile's dataPos.
                    if (tile != null && tile.type.intValue() == 12) {
                        if (key.equals(tile.token.cacheKey)) {
                            tileInfo.dataPos = tile.dataPos;
                            feedRow.setTileAtIndex(i, tileInfo);
                            return true;
                        }
                    }
                }
            }
        } else if (eventType.equals("offersUpdatedEvent")) {
            // Only offers this adapter has expanded are checked against the updated keys, and one
            // notifyDataSetChanged covers all of them.
            HashSet<String> updatedKeys = (HashSet<String>) userInfo.get("updatedOfferKey");
            boolean refresh = false;
            for (String key : expandedOffers) {
                if (updatedKeys.contains(key)) {
                    updateDisplayType(key);
                    refresh = true;
                }
            }

            if (refresh)
                notifyDataSetChanged();
        } else if (eventType.equals("ScanSucceeded")) {
            TileInfoV2 tileInfo = (TileInfoV2) userInfo.get("scanTileInfo");

            // Runs the pending expand only when the scanned tile's key equals the saved token,
            // then clears it so a later scan cannot expand it again.
            if (savedToken != null && tileInfo.token.cacheKey.equals(savedToken)) {
                expandCell(savedCell, savedRowIndex, savedColIndex);
                clearConditionalExpand();
            }
        }
        return false;
    }

    public void clearConditionalExpand() {
        savedCell = null;
        savedRowIndex = null;
        savedColIndex = null;
        savedToken = null;
    }

    /**
     * Stores one pending expand; a second call replaces the first, and nothing runs until a
     * ScanSucceeded event carries the same token.
     */
    public void conditionalExpandCell(View cell, int rowIndex, int colIndex, String token) {
        savedCell = cell;
        savedRowIndex = rowIndex;
        savedColIndex = colIndex;

        savedToken = token;
    }


    /**
     * Does nothing if offersDataSource is null. Otherwise it places animationCell exactly over the
     * tapped card, then grows it from the outer edge, slides it toward the centre and fades it
     * out; resetTiles runs from the listener afterwards.
     */
    public void expandCell(View cell, int rowIndex, int colIndex) {
        if (offersDataSource != null) {

            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            TileInfoV2 tileInfo;
            FeedRow feedRow = feedRows.get(rowIndex);
            if (colIndex == 1) {
                tileInfo = feedRow.secondTile;
            } else {
                tileInfo = feedRow.firstTile;
            }

            if (tileInfo == null) {
                String crashlyticsLog = getGeneralCrashlyticsLogData();
                crashlyticsLog += "row: " + rowIndex + CRASHLYTICS_LOG_SEPARATOR;
                crashlyticsLog += "index: " + colIndex + CRASHLYTICS_LOG_SEPARATOR;
                crashlyticsLog += "FirstTile: " + feedRow.firstTile + CRASHLYTICS_LOG_SEPARATOR;
                crashlyticsLog += "SecondTile: " + feedRow.secondTile;
                Crashlytics.log(crashlyticsLog);
            }

            offersDataSource.fetchOffer(tileInfo.token);

            OfferTileViewConfigurator configurator = (OfferTileViewConfigurator) configuratorMap.get(FeedRowType.PRODUCTS);
            // The overlay shows the tapped tile's content so the animation looks like the card
            // itself growing.
            configurator.populateOfferTileView(animationCell, tileInfo, rowIndex, tileInfo.dataPos, null);

            RelativeLayout offerCardContainer = (RelativeLayout) cell.findViewById(R.id.offer_card);

            int[] newPos = new int[2];
            cell.getLocationOnScreen(newPos);

            // Margin between the cell and its card on each side. Example: cell width 540 and card
            // width 500 give padding 20.
            int padding = (cell.getWidth() - offerCardContainer.getWidth()) / 2;

            RelativeLayout.LayoutParams pos = (RelativeLayout.LayoutParams) animationCell.getLayoutParams();

            // Column 1 starts one cell width to the right, so with the numbers above its left
            // margin is 540 + 20 = 560; this assumes two equal-width columns.
            if (colIndex == 0) {
                pos.leftMargin = padding;
            } else {
                pos.leftMargin = cell.getWidth() + padding;
            }

            // Converts the screen y position into the screen view's coordinates by removing the
            // space the view does not cover.
            pos.topMargin = newPos[1] - calculateStatusBarOffset();

            animationCell.setLayoutParams(pos);

            ScaleAnimation scaleAnim;

            if (colIndex == 0) {
                // The pivot sits on the card's outer edge, the left for column 0 and the right for
                // column 1, so the card grows toward the middle of the screen.
                scaleAnim = new ScaleAnimation(1f, SCALING_FACTOR, 1f, SCALING_FACTOR, 0, 0);
            } else {
                scaleAnim = new ScaleAnimation(1f, SCALING_FACTOR, 1f, SCALING_FACTOR, offerCardContainer.getWidth(), 0);
            }

            // Shift needed to centre the scaled card. Example: width 1080, padding 20, card 500
            // give (1080 - 40) / 2 = 520 and 1.855 * 500 / 2 = 463.75, so 520 - 463.75 = 56.25,
            // cast to 56. Column 1 negates it to move left by 56.
            int halfExtraScaledSize = (int) ((metrics.widthPixels - 2 * padding) / 2 - ((SCALING_FACTOR * offerCardContainer.getWidth()) / 2));

            if (colIndex == 1)
                halfExtraScaledSize = -halfExtraScaledSize;

            TranslateAnimation translateAnim = new TranslateAnimation(0, halfExtraScaledSize, 0, 0);

            // Carries the row and column so the listener can call resetTiles on the same slot.
            ExpandAnimListener animListener = new ExpandAnimListener(rowIndex, colIndex, animationCell, this);
            translateAnim.setAnimationListener(animListener);

            AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);

            // With the set's 700 ms duration applied to every child, the fade starts only after
            // the scale and move have finished.
            alphaAnimation.setStartOffset(700);

            AnimationSet anim = new AnimationSet(true);
            anim.addAnimation(scaleAnim);
            anim.addAnimation(translateAnim);
            anim.addAnimation(alphaAnimation);

            anim.setDuration(700);
            // Keeps the overlay in its final scaled, moved and faded state instead of snapping
            // back.
            anim.setFillAfter(true);

            animationCell.startAnimation(anim);
        }
    }

    /**
     * Display height minus the screen view's height. Example: 1920 - 1845 gives 75. Throws if the
     * screen reference has been cleared.
     */
    private int calculateStatusBarOffset() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int statusBarOffset = metrics.heightPixels - (appScreenRef.get().getView().getHeight());

        return statusBarOffset;
    }


    /**
     * Builds the common breadcrumb prefix: the screen, the story id when a story is set, the first
     * expanded key when there is one, and the row count.
     */
    private String getGeneralCrashlyticsLogData() {
        String scopeLog = "screen: " + appScreenRef.get() + CRASHLYTICS_LOG_SEPARATOR;

        if (storyProxy != null) {
            scopeLog += "story id: " + storyProxy.storyId() + CRASHLYTICS_LOG_SEPARATOR;
        }

        if (expandedOffers.size() > 0) {
            scopeLog += "offer cache key: " + expandedOffers.get(0) + CRASHLYTICS_LOG_SEPARATOR;
        }

        scopeLog += "num rows: " + getCount() + CRASHLYTICS_LOG_SEPARATOR;

        return scopeLog;
    }


    /**
     * Static, and holds the adapter through a weak reference, so a pending animation does not keep
     * the adapter reachable.
     */
    public static class ExpandAnimListener implements Animation.AnimationListener {
        int row;
        int index;
        View animatingCell;
        int originalWidth;
        int originalHeight;

        WeakReference<ExpandingOffersFeedAdapter> weakRef;

        ExpandAnimListener(int row, int index, View animatingCell, ExpandingOffersFeedAdapter expandingAdapter) {
            this.row = row;
            this.index = index;
            this.animatingCell = animatingCell;
            originalWidth = animatingCell.getWidth();
            originalHeight = animatingCell.getHeight();

            weakRef = new WeakReference<ExpandingOffersFeedAdapter>(expandingAdapter);
        }

        /**
         * Rebuilds the rows first, then hides the blocker and drops its click listener so the list
         * takes touches again.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            ExpandingOffersFeedAdapter related = weakRef.get();
            related.resetTiles(row, index);
            related.disableScreen.setVisibility(View.GONE);
            related.disableScreen.setOnClickListener(null);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        /**
         * Shows the overlay and the blocker; setting a click listener makes the blocker clickable,
         * so it takes the taps while its empty handler ignores them.
         */
        @Override
        public void onAnimationStart(Animation animation) {
            ExpandingOffersFeedAdapter related = weakRef.get();
            related.animationCell.setVisibility(View.VISIBLE);
            related.disableScreen.setVisibility(View.VISIBLE);
            related.disableScreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }


    /**
     * Builds a type-3 cover tile from the story and inserts it as row 0. lookbookTileImageSize is
     * 2 when the story has a tile image URL and 1 otherwise. The row is switched to the user-book
     * type when the story belongs to the user or a friend. Requires storyProxy to be set.
     */
    private void addLookbookCover() {

        TileInfoV2 tile = new TileInfoV2();
        tile.type = 3;
        tile.token = storyProxy.token();

        tile.mainImageUrl = storyProxy.coverImageUrl();
        tile.skLink = storyProxy.skLink();
        tile.chainImageUrl = storyProxy.storyPartnerThumbnailUrl();
        tile.lookbookTileImageSize = (storyProxy.tileImageUrl()!=null ? 2 : 1);
        tile.dataPos = 0;

        FeedRow headerRow = new FeedRow(FeedRowType.LOOKBOOK_FLATTENED, tile);

        feedRows.add(0, headerRow);

        if (LookbookUserBookTileConfigurator.isUsersBook(storyProxy, userAccount) || LookbookUserBookTileConfigurator.isFriendsBook(storyProxy, userAccount)) {
            headerRow.feedRowType = FeedRowType.LOOKBOOK_USER_BOOK;
        }
        else {
            headerRow.feedRowType = FeedRowType.LOOKBOOK_FLATTENED;
        }

    }

    /**
     * Inserts a footer row at each configured index. Positions are applied in the set's iteration
     * order, and each insert shifts later rows by one. Example: positions {5, -1} with 8 rows and
     * more pages to come add a footer at 5, while -1 waits for the last page.
     */
    private void maybeAddFooterTextRow() {
        if (footerTextPositions != null) {
            for (Integer pos : footerTextPositions) {
                boolean addNewFooter = true;
                int index = pos;
                //if position is negative, the intention is to set the footer pinned to the bottom.
                //Therefore, if the current fetched adapter has neither reached the end of it's results nor had it's footer already set,
                //then need to wait for the next QueryState to finish fetching.
                if (index < 0) {
                    // A pinned footer is placed at the end only after the last page has loaded;
                    // until then it waits for a later page.
                    if (hasMoreTiles) {
                        addNewFooter = false;
                    }
                    else {
                        index = feedRows.size();
                    }
                }

                //a position beyond the rows loaded so far waits for a later page to reach it.
                if (index > feedRows.size()) {
                    addNewFooter = false;
                }

                // Index 0 and the end index are never checked for an existing footer here; only
                // rows inside the list are compared.
                if (index > 0 && index < feedRows.size()) {
                    FeedRow row = feedRows.get(index);
                    if (row.feedRowType == FeedRowType.FOOTER_TEXT_VIEW) {
                        // don't add if already exists
                        addNewFooter = false;
                    }
                }
                if (addNewFooter) {
                    FeedRow footerRow = new FeedRow(FeedRowType.FOOTER_TEXT_VIEW, null);
                    feedRows.add(index, footerRow);
                }
            }
        }
    }


    /**
     * This module only reacts to scroll-state changes; the other ISKListViewModule callbacks do
     * nothing.
     */
    @Override
    public void onAttach(IUserEventListView view) {

    }

    @Override
    public void onScroll(IUserEventListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


    }

    /**
     * Logs one event with action 33 when the feed has no more tiles, the last visible position has
     * reached the adapter count, and the last child's bottom is inside the list view.
     */
    @Override
    public void onScrollStateChanged(IUserEventListView view, int scrollState) {
        SKListView listView = pagingListViewRef.get();
        int lastPos = listView.getLastVisiblePosition();
        FeedRow rowData = feedRows.get(feedRows.size() - 1);
        // Breadcrumb with the general scope data when the last row is null.
        if (rowData == null) {
            String crashlyticsLog = getGeneralCrashlyticsLogData();
            Crashlytics.log(crashlyticsLog);
        }
        if (!hasMoreTiles && !loggedBookCompleted && lastPos >= getCount()) {
            // scroll to the view, and see if the bottom of the last child is the
            // bottom of let's say the list view
            View childView = listView.getChildAt(listView.getChildCount()-1);
            int listViewHeight = listView.getHeight();
            int lastViewBottom = childView.getBottom();
            // A bottom no greater than the list height means the last child is fully on screen,
            // not just partly visible.
            boolean lastViewScrolledIntoView = lastViewBottom <= listViewHeight;
            if (lastViewScrolledIntoView) {
                ClientLogRecord cLog = new ClientLogRecord();
                cLog.action = 33;
                userEventLogger.detectedEvent(cLog);
                loggedBookCompleted = true;
            }
        }
    }

    @Override
    public void onItemActive(IUserEventListView userEventListView, View view, int position) {

    }

    @Override
    public void onItemInactive(IUserEventListView userEventListView, View view, int position) {

    }

    @Override
    public void onMovedToScrapHeap(IUserEventListView userEventListView, View view) {

    }
}
