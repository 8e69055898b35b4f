/*
 * Screen where the user picks another of their books to move an offer into. init copies shared
 * services and the offer parameters and builds the MoveBooksDataSource. createScreen wires it into
 * a MoveUserBookAdapter, marks the offer's current book and adds a header for creating a new book.
 * A tile tap goes through BookClickHandler to moveUserBook, which subscribes to the save result
 * notifications and calls saveOffer with the chosen book's cache key. onNotification then either
 * selects that book and pops the screen or shows an alert. The click and create handlers hold the
 * screen only weakly. Each log record carries the offer id and the source book's id, with an event
 * code chosen by the origin area.
 */
package com.melmetro.app.books;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.offers.OfferProxy;
import com.melmetro.app.offers.OffersDataSource;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.tiles.TilesAdapter;
import com.melmetro.app.url.URLDispatcherFactory;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.view.SKListView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class MoveUserBookScreen extends AppScreen implements TilesAdapter.ITilesAdapterListener, INotificationObserver,
        UserBookDialogs.BookAction {
    private SKLogger logger;
    private MoveBooksDataSource moveBooksDataSource;
    private UserBooksDataSource userBooksDataSource;
    private ImageManager imageManager;
    private NotificationCenter notificationCenter;
    private MoveUserBookAdapter moveUserBookAdapter;
    private URLDispatcherFactory urlDispatcherFactory;
    protected UserAccount userAccount;
    private OffersDataSource offersDataSource;
    /**
     * The tile passed to the last accepted moveUserBook call; onNotification reads it when a save
     * succeeds.
     */
    private SKAPI.TileInfo bookTile;
    private String offerId;
    private String offerCacheKey;
    private String offerCacheVersion;
    private AlertViewFactory alertViewFactory;
    private UserBookDialogs userBookDialogs;
    /**
     * Decides which event code each log method sends; it is set once in init from the parameters.
     */
    private OriginScreenArea originScreenArea;
    /**
     * Cache key of the book the offer is in when the screen opens; fromBookId turns it into an
     * entity id for every log record.
     */
    private String fromBookKey;

    public static final String ORIGIN_SCREEN_AREA = "origin_screen_area";

    private AlertViewFactory alertFactory;
    private UserBookHeaderAdapter userBookHeaderAdapter;

    public enum OriginScreenArea {
        BackOfCard,
        MoveBookBar,
    }

    @Override
    public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
        logger = screenGlobals.logger;
        userBooksDataSource = screenGlobals.userBooksDataSource;
        notificationCenter = screenGlobals.notificationCenter;
        imageManager = screenGlobals.imageManager;
        notificationCenter = screenGlobals.notificationCenter;
        urlDispatcherFactory = screenGlobals.urlDispatcherFactory;
        userAccount = screenGlobals.userAccount;
        offersDataSource = screenGlobals.offersDataSource;
        alertViewFactory = screenGlobals.alertFactory;
        offerId = params.get("offer_id");
        offerCacheKey = params.get("offer_cache_key");
        offerCacheVersion = params.get("offer_cache_version");
        // Built here so it exists before createScreen passes it to the adapter.
        moveBooksDataSource = new MoveBooksDataSource(userBooksDataSource, notificationCenter);
        // valueOf throws if the parameter is missing or is not exactly an enum name such as
        // "BackOfCard", so callers must always supply it.
        originScreenArea = OriginScreenArea.valueOf(params.get(ORIGIN_SCREEN_AREA));
        alertFactory = screenGlobals.alertFactory;
    }

    @Override
    public void tilesUpdated(int totalOffers) {

    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The screen is passed twice: once as the owner of the dialogs and once as the BookAction
        // that receives their choices.
        userBookDialogs = new UserBookDialogs(this, alertFactory, this);
        View mainView = inflater.inflate(R.layout.tiles_screen, container, false);
        setAppScreenTitle(getResourceString(R.string.move_user_book_screen_title));
        SKListView pagingListView = (SKListView) mainView.findViewById(R.id.tiles_list);
        moveUserBookAdapter = new MoveUserBookAdapter(this.getContext(), this, imageManager, moveBooksDataSource,
                offersDataSource, offerCacheKey, urlDispatcherFactory.dispatcher(), pagingListView, this,
                userAccount.getUserId(), new BookClickHandler(new WeakReference<MoveUserBookScreen>(this)));
        // Looks up the same cached offer as the adapter constructor, so the screen also keeps the
        // source key for logging.
        OfferProxy offerProxy = offersDataSource.getOfferProxyFromCache(offerCacheKey);
        if (null != offerProxy && offerProxy.canBeDisplayed()) {
            fromBookKey = offerProxy.offerUserData.userListCacheKey;
            moveUserBookAdapter.setSelectedBookKey(fromBookKey);
        }
        populateHeaderView(mainView);
        pagingListView.setAdapter(moveUserBookAdapter);
        // Logs the "viewed" event once for each time the view is created.
        logMoveBookViewed();
        return mainView;
    }

    @Override
    public void onDestroy() {
        if (null != userBookHeaderAdapter) {
            userBookHeaderAdapter.destroy();
        }
        // Removes any save observers left from moveUserBook so no notification reaches a destroyed
        // screen.
        notificationCenter.removeObserver(this);
        super.onDestroy();
    }

    /**
     * Static class with a weak reference, so the adapter holding this handler does not keep the
     * screen alive. A tap after the screen is gone returns false.
     */
    public static class BookClickHandler implements TilesAdapter.ITileClickHandler {
        private WeakReference<MoveUserBookScreen> screenRef;

        public BookClickHandler(WeakReference<MoveUserBookScreen> screenRef) {
            this.screenRef = screenRef;
        }

        @Override
        public boolean onClick(SKAPI.TileInfo tile, String targetUserId, int position) {
            MoveUserBookScreen screen = screenRef.get();
            if (null == screen) {
                return false;
            }
            return screen.moveUserBook(tile);
        }
    }

    public void selectBook(SKAPI.Book book) {
        // notifyDataSetChanged makes visible rows redraw, so setCellContent can mark the new
        // selection.
        moveUserBookAdapter.setSelectedBookKey(book.token.cacheKey);
        moveUserBookAdapter.notifyDataSetChanged();
    }

    protected View populateHeaderView(View mainView) {
        RelativeLayout headerContainer = (RelativeLayout)mainView.findViewById(R.id.tiles_header);
        // With a root given, inflate attaches the header layout to headerContainer and returns
        // that container, which is why the cast to RelativeLayout holds.
        RelativeLayout headerView = (RelativeLayout) LayoutInflater.from(this.getContext()).inflate(R.layout.user_book_header, headerContainer);
        userBookHeaderAdapter = new UserBookHeaderAdapter(getContext(), null, getResourceString(R.string.move_user_book_screen_create_new_book_prompt),
                R.drawable.plus_icon, null, new CreateBookHandler(new WeakReference<MoveUserBookScreen>(this)));
        userBookHeaderAdapter.adaptView(headerView);
        return headerView;
    }

    /**
     * Returns false, rejecting the tap, when there is no tile or another save or unsave is already
     * in flight. Observers are added and bookTile is stored before saveOffer, so the result
     * notification finds both ready. The tap is logged with the book's entity id and its list
     * position.
     */
    private boolean moveUserBook(SKAPI.TileInfo bookTile) {
        if (null == bookTile || offersDataSource.isSaveOrUnsaveRequestInFlight()) {
            return false;
        }
        notificationCenter.addObserver(this, "offerUpdatedEventTypeFaveSuccess");
        notificationCenter.addObserver(this, "offerUpdatedEventTypeFaveFailed");
        this.bookTile = bookTile;
        offersDataSource.saveOffer(offerId, bookTile.token.cacheKey);
        logMoveBookTapped(bookTile.token.entityId, moveUserBookAdapter.bookPosition(bookTile));
        return true;
    }

    @Override
    public void onNotification(String event, HashMap<String, Object> args) {
        // Only the two save outcome events carrying arguments are examined.
        if ((event == "offerUpdatedEventTypeFaveSuccess" || event == "offerUpdatedEventTypeFaveFailed") && null != args) {
            Integer status = (Integer) args.get("offerSaveStatus");
            if (null != status) {

                // A status of 0 means the save succeeded
                if (status == 0) {
                    selectBook(userBooksDataSource.getBook(bookTile.token.cacheKey));
                    popScreen();
                } else {
                    userBookDialogs.showAlert(status);
                }

            } else if (null != args.get("dataResponseKey")){
                alertViewFactory.showResponseErrorAlert((DataResponse)args.get("dataResponseKey"));
            }
        }
        // Runs after every notification this screen receives, whatever the event or outcome.
        moveUserBookAdapter.tileClickHandled();
    }

    @Override
    public void chooseBook() {
        // Nothing to do here
    }

    @Override
    public void createBook() {
        // Acts as if the header's add-book control had been pressed.
        userBookHeaderAdapter.performAddBookClick();
    }

    @Override
    public void cancelSave()  {
        popScreen();
    }

    @Override
    public void retrySave() {
        // Nothing to do here
    }

    /**
     * A null origin area matches neither branch, so nothing is logged; the same holds for the
     * other two log helpers.
     */
    private void logMoveBookViewed() {
        if (originScreenArea == OriginScreenArea.BackOfCard) {
            logEvent(21001);
        } else if (originScreenArea == OriginScreenArea.MoveBookBar) {
            logEvent(21002);
        }
    }

    private void logNewBookTapped() {
        if (originScreenArea == OriginScreenArea.BackOfCard) {
            logEvent(21005);
        } else if (originScreenArea == OriginScreenArea.MoveBookBar) {
            logEvent(21006);
        }
    }

    private void logMoveBookTapped(String bookId, Integer bookPosition) {
        if (originScreenArea == OriginScreenArea.BackOfCard) {
            logEvent(21003, bookId, bookPosition);
        } else if (originScreenArea == OriginScreenArea.MoveBookBar) {
            logEvent(21004, bookId, bookPosition);
        }
    }

    private void logEvent(int eventType) {
        logEvent(eventType, null, null);
    }

    /**
     * Each record is built fresh, and its source book id is looked up again at logging time.
     */
    private void logEvent(int eventType, String bookId, Integer bookPosition) {
        SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
        clientLogRecord.eventType = eventType;
        clientLogRecord.offerId = offerId;
        clientLogRecord.bookId = bookId;
        clientLogRecord.bookPosition = bookPosition;
        clientLogRecord.fromBookId = fromBookId();
        logger.logPersistentEvent(clientLogRecord);
    }

    /**
     * Returns null when fromBookKey was never set or no book is found for it.
     */
    private String fromBookId() {
        SKAPI.Book fromBook = userBooksDataSource.getBook(fromBookKey);
        return (null != fromBook) ? fromBook.token.entityId : null;
    }

    /**
     * Static for the same reason as BookClickHandler. It opens ModifyUserBookScreen with the typed
     * title and the offer's id, cache key and version.
     */
    public static class CreateBookHandler implements UserBookHeaderAdapter.DoneButtonClickHandler {
        private WeakReference<MoveUserBookScreen> screenRef;

        public CreateBookHandler(WeakReference<MoveUserBookScreen> screenRef) {
            this.screenRef = screenRef;
        }

        @Override
        public void handleClick(String title) {
            MoveUserBookScreen screen = screenRef.get();
            if (null == screen) {
                return;
            }
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("origin_screen", String.valueOf(40));
            params.put("origin_element", String.valueOf(18));
            params.put("offer_id", screen.offerId);
            params.put("offer_cache_key", screen.offerCacheKey);
            params.put("offer_cache_version", screen.offerCacheVersion);
            params.put("title", title);
            // The tap is logged while this screen is still current, before navigating away.
            screen.logNewBookTapped();
            screen.goToScreen(ModifyUserBookScreen.class, params);
        }
    }

}
