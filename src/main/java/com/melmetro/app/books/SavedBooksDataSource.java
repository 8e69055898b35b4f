/*
 * Builds a two-section tile model, with the books a user created and the books they saved, for a
 * TilesAdapter. fetchTilesModel starts one or both fetches. Created books come from
 * UserBooksDataSource, and the result arrives as a NotificationCenter event in onNotification.
 * Saved books come from an API request whose result arrives in completedResponse. Each path pushes
 * a TilesModel to the weakly held adapter and then asks StoriesDataSource for social data on the
 * model's tokens. The two paths share state: if the saved fetch returns nothing before created
 * tiles have arrived, the saved section is dropped from the later created model, and the adapter
 * hears of failure only when both fetches failed.
 */
package com.melmetro.app.books;

import android.content.Context;

import com.melmetro.app.R;
import com.melmetro.app.activity.PageIdentifier;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.stories.StoriesDataSource;
import com.melmetro.app.tiles.ITilesDataSource;
import com.melmetro.app.tiles.TilesAdapter;
import com.melmetro.app.tiles.TilesModel;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SavedBooksDataSource implements IAPICallback, INotificationObserver, ITilesDataSource {
    private APIManager apiManager;
    private ClientFlagsManager clientFlagsManager;
    private NotificationCenter notificationCenter;
    /**
     * Held weakly so this object does not keep the adapter alive; every notify path returns early
     * when the reference is null or cleared.
     */
    private WeakReference<TilesAdapter> tilesAdapterRef;
    /**
     * Built once in the constructor and appended only to the current user's created tiles;
     * notifyCreatedBooksFetched finds it by identity to leave it out of the count.
     */
    private SKAPI.TileInfo createBookTile;
    private SKAPI.GetSavedBookTilesRequest getSavedBookTilesRequest;
    private UserBooksDataSource userBooksDataSource;
    private UserAccount userAccount;
    private String targetUserId;

    /**
     * Reset when a created fetch starts and set once created tiles are delivered; an empty saved
     * result suppresses the saved section only while this is still false.
     */
    private boolean userBooksSectionFetched;
    
    /**
     * Each flag is reset when its own fetch starts, and maybeNotifyBooksFetchFailed reports
     * failure only when both are set.
     */
    private boolean createdBooksFetchFailed; 
    private boolean savedBookFetchFailed;    
    
    /**
     * Set with the two texts below when an empty saved result arrives first;
     * notifyCreatedBooksFetched then builds a CREATED-only model carrying these texts.
     */
    private boolean excludeFavedBooksSection;
    private String noTilesHeader;
    private String noTilesMessage;
    
    private StoriesDataSource storiesDataSource;
    
    /**
     * Section keys of the TilesModel, also accepted as lastSectionSeen values in fetchTilesModel.
     */
    public static final String CREATED = "created";
    public static final String SAVED = "saved";
    
    /**
     * Holds the shared dependencies so that a caller with only a Context can create a data source,
     * since the outer constructor is private.
     */
    public static class SavedBooksDataSourceFactory {
        private APIManager apiManager;
        private ClientFlagsManager clientFlagsManager;
        private NotificationCenter notificationCenter;
        private UserBooksDataSource userBooksDataSource;
        private UserAccount userAccount;
        private StoriesDataSource storiesDataSource;
        
        public SavedBooksDataSourceFactory(APIManager apiManager, NotificationCenter notificationCenter,
                ClientFlagsManager clientFlagsManager, UserBooksDataSource userBooksDataSource,
                UserAccount userAccount, StoriesDataSource storiesDataSource) {
            this.apiManager = apiManager;
            this.clientFlagsManager = clientFlagsManager;
            this.notificationCenter = notificationCenter;
            this.userAccount = userAccount;
            this.userBooksDataSource = userBooksDataSource;
            this.storiesDataSource = storiesDataSource;
            this.notificationCenter = notificationCenter;
        }
        
        public SavedBooksDataSource createSavedBooksDataSource(Context context) {
            return new SavedBooksDataSource(context, apiManager, notificationCenter, clientFlagsManager, userBooksDataSource, userAccount, storiesDataSource);
        }
        
    }
    
    private SavedBooksDataSource(Context context, APIManager apiManager, NotificationCenter notificationCenter, 
            ClientFlagsManager clientFlagsManager, UserBooksDataSource userBooksDataSource,
            UserAccount userAccount, StoriesDataSource storiesDataSource) {
        this.apiManager = apiManager;
        this.clientFlagsManager = clientFlagsManager;
        this.notificationCenter = notificationCenter;
        this.userAccount = userAccount;
        this.userBooksDataSource = userBooksDataSource;
        this.storiesDataSource = storiesDataSource;
        this.notificationCenter = notificationCenter;
        makeCreateBookTile(context);
    }

    /**
     * The title comes from a string resource, which is why a Context is needed; the link is the
     * URL of a PageIdentifier for ModifyUserBookScreen carrying the two origin parameters.
     */
    private void makeCreateBookTile(Context context) {    
        createBookTile = new SKAPI.TileInfo();
        createBookTile.type = 4;
        createBookTile.title = context.getString(R.string.profile_screen_create_a_collection_title);
        Map<String, String> params = new HashMap<String, String>();
        params.put("origin_screen", String.valueOf(22));
        params.put("origin_element", String.valueOf(18));
        createBookTile.skLink = new PageIdentifier("anon", ModifyUserBookScreen.class, params).skUrl();
    }
    
    /**
     * Nulling notificationCenter and apiManager makes any later fetchTilesModel return at its
     * first check; the pending saved request is cancelled before the reference is dropped.
     */
    public void destroy() {
        if (notificationCenter != null) {
            notificationCenter.removeObserver(this);
            notificationCenter = null;
        }
        if (apiManager != null) {
            apiManager.cancel(getSavedBookTilesRequest, this);
            getSavedBookTilesRequest = null;
            apiManager = null;
        }
        tilesAdapterRef = null;
    }
    
    /**
     * A null lastSectionSeen fetches both sections, "created" or "saved" fetches only that one,
     * and any other value starts nothing; each call replaces the adapter and target user.
     */
    @Override
    public void fetchTilesModel(String lastSectionSeen, String lastCacheKeySeen, String targetUserId,
            TilesAdapter tilesAdapter) {
        if (notificationCenter == null || apiManager == null) {
            return;
        }
        this.tilesAdapterRef = new WeakReference<TilesAdapter>(tilesAdapter);
        this.targetUserId = targetUserId;
        
        if (lastSectionSeen == null || CREATED.equals(lastSectionSeen)) {
            fetchCreatedBooks(lastCacheKeySeen, targetUserId);
        }
        
        if (lastSectionSeen == null || SAVED.equals(lastSectionSeen)) {
            fetchFavedBooks(lastCacheKeySeen, targetUserId);
        }

    }
    
    /**
     * Observers are registered before fetchUserBooks, so a result posted during that call still
     * reaches onNotification.
     */
    private void fetchCreatedBooks(String lastCacheKeySeen, String targetUserId) {
        createdBooksFetchFailed = false;
        userBooksSectionFetched = false;
        notificationCenter.addObserver(this, "user_books_available");
        notificationCenter.addObserver(this, "user_book_unavailable");
        userBooksDataSource.fetchUserBooks(targetUserId);
    }
    
    /**
     * Only one saved request is in flight; while one is pending this does nothing. The page size
     * comes from the client flags when present, otherwise the request keeps its default.
     */
    private void fetchFavedBooks(String lastCacheKeySeen, String targetUserId) {
        if (getSavedBookTilesRequest == null) {
            savedBookFetchFailed = false;
            excludeFavedBooksSection = false;
            noTilesHeader = null;
            noTilesMessage = null;
            getSavedBookTilesRequest = new SKAPI.GetSavedBookTilesRequest();
            getSavedBookTilesRequest.targetUserId = targetUserId;
            getSavedBookTilesRequest.lastCacheKeySeen = lastCacheKeySeen;
            if (clientFlagsManager.clientFlags != null && clientFlagsManager.clientFlags.savedBooksPageSize != null) {
                getSavedBookTilesRequest.pageSize = clientFlagsManager.clientFlags.savedBooksPageSize;
            }
            apiManager.fetch(getSavedBookTilesRequest, this);
        }
    }
    
    /**
     * The notification observers stay registered, but created-books results that arrive later are
     * dropped because the adapter reference is null.
     */
    @Override
    public void cancelTilesModelFetch() {
        if (getSavedBookTilesRequest != null) {
            apiManager.cancel(getSavedBookTilesRequest, this);
            getSavedBookTilesRequest = null;
        }
        tilesAdapterRef = null;
    }

    @Override
    public void receivedResponse(IAPIObject request, DataResponse response) {
    }

    /**
     * Matching by identity ignores responses to cancelled or replaced requests; clearing the field
     * afterwards lets the next fetchFavedBooks start a new request.
     */
    @Override
    public void completedResponse(IAPIObject request, DataResponse response) {
        if (request == getSavedBookTilesRequest) {
            if (response.success && response.responseData != null) {
                SKAPI.GetSavedBookTilesResponse getSavedBookTilesResponse = (SKAPI.GetSavedBookTilesResponse) response.responseData;
                notifyFavedBooksFetched(getSavedBookTilesResponse.savedBookTiles,
                        getSavedBookTilesResponse.emptyCellHeader, getSavedBookTilesResponse.emptyCellMessage,
                        getSavedBookTilesResponse.totalBooks, getSavedBookTilesResponse.friendProfilePrivate);
            } else {
                savedBookFetchFailed = true;
                maybeNotifyBooksFetchFailed();
            }
            getSavedBookTilesRequest = null;
        }
    }

    /**
     * Events for any user other than the last target return here without unregistering, so the
     * observer keeps waiting for its own user.
     */
    @Override
    public void onNotification(String event, HashMap<String, Object> arguments) {
        String target_user_id = (String) arguments.get("user_book_user_id"); 
        if (target_user_id == null || !target_user_id.equals(targetUserId)) {
            return;
        }
        
        // Another user's empty books are removed. The current user's empty books stay but lose
        // their link, every tile is marked showSaved, and the create tile goes last.
        if (event == "user_books_available") {
            ArrayList<SKAPI.TileInfo> createdBookTiles = userBooksDataSource.getUserBookTiles(target_user_id);                    
            if (!userAccount.isCurrentUser(target_user_id)) {
                // Other users' empty books are not shown
                ArrayList<SKAPI.TileInfo> emptyBooks = new ArrayList<SKAPI.TileInfo>();
                for (SKAPI.TileInfo myBookTile : createdBookTiles) {
                    if (myBookTile.isEmpty) {
                        emptyBooks.add(myBookTile);
                    }
                }
                createdBookTiles.removeAll(emptyBooks);
            } else {
                for (SKAPI.TileInfo myBookTile : createdBookTiles) {
                    if (myBookTile.isEmpty) {
                        myBookTile.skLink = null;
                    }
                    myBookTile.showSaved = true;
                }
            }
            if (userAccount.isCurrentUser(target_user_id)) {
                createdBookTiles.add(createBookTile);
            }
            userBooksSectionFetched = true;             
            notifyCreatedBooksFetched(createdBookTiles);
        } else if (event == "user_book_unavailable") {
            createdBooksFetchFailed = true;
            maybeNotifyBooksFetchFailed();
        }
        // Unregisters after handling either matching event; fetchCreatedBooks registers again on
        // the next fetch.
        notificationCenter.removeObserver(this);
    }    
    
    /**
     * Example: the current user has 3 books, so the list holds 4 tiles with the create tile, and
     * the CREATED count is 4 - 1 = 3.
     */
    private void notifyCreatedBooksFetched(ArrayList<SKAPI.TileInfo> createdBookTiles) {
        if (tilesAdapterRef == null || tilesAdapterRef.get() == null) {
            return;
        }
        TilesModel tilesModel;
        if (excludeFavedBooksSection) {
            tilesModel = new TilesModel(new String[] { CREATED });
            tilesModel.noTilesHeader = noTilesHeader;
            tilesModel.noTilesMessage = noTilesMessage;
        } else {
            tilesModel = new TilesModel(new String[] { CREATED, SAVED });
        }
        tilesModel.setTiles(CREATED, createdBookTiles);
        tilesModel.setTotalCount(CREATED, createdBookTiles.size() - (createdBookTiles.contains(createBookTile) ? 1 : 0));
        tilesAdapterRef.get().setTilesModel(tilesModel);
        fetchSocialData(tilesModel);
    }

    /**
     * With no saved tiles and no created section yet, nothing is pushed and only the texts are
     * kept. Once the created section has been delivered, even an empty saved list is pushed, so
     * its empty-state texts appear.
     */
    private void notifyFavedBooksFetched(ArrayList<SKAPI.TileInfo> savedBookTiles, String noTilesHeader,
            String noTilesMessage, int totalFavedBooks, boolean friendsProfilePrivate) {
        if (tilesAdapterRef == null || tilesAdapterRef.get() == null) {
            return;
        }

        if (savedBookTiles.isEmpty() && !userBooksSectionFetched) {
            excludeFavedBooksSection = true;
            this.noTilesHeader = noTilesHeader;
            this.noTilesMessage = noTilesMessage;
        } else {
            TilesModel tilesModel = new TilesModel(new String[] { CREATED, SAVED });
            tilesModel.setTiles(SAVED, savedBookTiles);
            tilesModel.setTotalCount(SAVED, totalFavedBooks);
            tilesModel.noTilesHeader = noTilesHeader;
            tilesModel.noTilesMessage = noTilesMessage;
            tilesModel.friendsProfilePrivate = friendsProfilePrivate;
            tilesAdapterRef.get().setTilesModel(tilesModel);
            fetchSocialData(tilesModel);
        }
    }

    /**
     * A single failing path is silent, so the adapter keeps whatever the other path delivered.
     */
    private void maybeNotifyBooksFetchFailed() {
        if (createdBooksFetchFailed && savedBookFetchFailed
                && tilesAdapterRef != null && tilesAdapterRef.get() != null) {
            tilesAdapterRef.get().tilesFetchFailed();
        }
    }
    
    private void fetchSocialData(TilesModel tilesModel) {
        storiesDataSource.fetchSocialDataForStories(tilesModel.tokens());
    }

}
