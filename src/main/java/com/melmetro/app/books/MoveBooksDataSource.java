/*
 * Supplies a user's books as a tile list for picking where to move something. fetchTilesModel
 * keeps a weak reference to the adapter, subscribes to two book notifications and asks
 * userBooksDataSource to fetch. When a matching notification arrives, onNotification unsubscribes
 * and hands the adapter a TilesModel that is either filled with the sorted books or cleared. If
 * the adapter has been collected, notifications are ignored. destroy and cancelTilesModelFetch
 * both detach this object from the notification center.
 */
package com.melmetro.app.books;

import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.tiles.ITilesDataSource;
import com.melmetro.app.tiles.TilesAdapter;
import com.melmetro.app.tiles.TilesModel;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class MoveBooksDataSource implements INotificationObserver, ITilesDataSource {

    private UserBooksDataSource userBooksDataSource;
    private NotificationCenter notificationCenter;
    private WeakReference<TilesAdapter> tilesAdapterRef;
    /**
     * Compares lowercased titles, so case does not affect order: "Zoo" against "apple" compares
     * "zoo" with "apple", and "apple" sorts first.
     */
    private Comparator<SKAPI.TileInfo> alphabeticallySortedComparator = new Comparator<SKAPI.TileInfo>() {
        @Override
        public int compare(SKAPI.TileInfo lhs, SKAPI.TileInfo rhs) {
            return lhs.title.toLowerCase().compareTo(rhs.title.toLowerCase());
        }
    };

    public MoveBooksDataSource(UserBooksDataSource userBooksDataSource, NotificationCenter notificationCenter) {
        this.userBooksDataSource = userBooksDataSource;
        this.notificationCenter = notificationCenter;
    }

    public void destroy() {
        if (notificationCenter != null) {
            notificationCenter.removeObserver(this);
            notificationCenter = null;
        }
    }

    /**
     * Works on the list returned by getUserBookTiles, not a new one. For [C, b, A] it takes C off
     * the front, sorts the rest to [A, b] and reinserts C, giving [C, A, b]. An empty list is
     * returned empty.
     */
    public ArrayList<SKAPI.TileInfo> getAlphabeticallySortedUserBooks(String userId) {
        ArrayList<SKAPI.TileInfo> books = userBooksDataSource.getUserBookTiles(userId);
        SKAPI.TileInfo currentBook = null;
        if (books.size() > 0) {
            currentBook = books.remove(0);     // Always leave the current user book at the top of the list
        }
        Collections.sort(books, alphabeticallySortedComparator);
        if (currentBook != null) {
            books.add(0, currentBook);
        }
        // Every tile returned, including the pinned first one, has its skLink cleared on the tile
        // object itself.
        for (SKAPI.TileInfo book : books) {
            book.skLink = null;
        }
        return books;

    }

    @Override
    public void fetchTilesModel(String lastSectionSeen, String lastCacheKeySeen, String targetUserId, TilesAdapter tilesAdapter) {
        // A weak reference lets the adapter be collected while a fetch is pending; onNotification
        // checks for that before using it.
        tilesAdapterRef = new WeakReference<TilesAdapter>(tilesAdapter);
        // Subscribing before fetchUserBooks means a notification posted during that call is still
        // received.
        notificationCenter.addObserver(this, "user_books_available");
        notificationCenter.addObserver(this, "user_book_unavailable");
        userBooksDataSource.fetchUserBooks(targetUserId);
    }

    @Override
    public void cancelTilesModelFetch() {
        userBooksDataSource.cancelFetch();
        notificationCenter.removeObserver(this);
    }

    @Override
    public void onNotification(String event, HashMap<String, Object> args) {
        if (null == tilesAdapterRef || null == tilesAdapterRef.get()) {
            return;
        }
        String targetUserId = (String)args.get("user_book_user_id");

        // Drops notifications for users that userBooksDataSource does not report as its own, so
        // another user's fetch cannot change this list.
        if (null == targetUserId || !userBooksDataSource.isMyUser(targetUserId)) {
            return;
        }
        // Unsubscribing here makes each fetch deliver at most one model; a new fetchTilesModel
        // call is needed to listen again.
        notificationCenter.removeObserver(this);
        TilesModel tilesModel = new TilesModel();
        if (event == "user_books_available") {
            ArrayList<SKAPI.TileInfo> tileInfos = getAlphabeticallySortedUserBooks(targetUserId);
            tilesModel.setTiles(tileInfos);
        } else if (event == "user_book_unavailable") {
            tilesModel.clear();
        }

        tilesAdapterRef.get().setTilesModel(tilesModel);
    }

}
