/*
 * Shows a profile's books as a tile list built on TilesAdapter, adding a fave-count view, an
 * empty-book marker and, when the story is cached, event logging to each tile row. A special
 * create-a-collection tile gets a fixed image and no count. The constructor subscribes to three
 * notification-center events. Depending on the event, the adapter redraws rows, copies a story's
 * saved state into its tile, or refetches all tiles. Titles for the "created" and "saved" sections
 * come from friend mode and the profile's first name, and are reapplied whenever the profile or
 * the tiles model changes.
 */
package com.melmetro.app.profile;

import com.melmetro.app.saves.SavesTabAdapter;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.books.SavedBooksDataSource;
import com.melmetro.app.controllers.ListImageController2;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.offers.FaveAdapter;
import com.melmetro.app.offers.FavedTile;
import com.melmetro.app.saves.SavesAdapter;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.stories.StoriesDataSource;
import com.melmetro.app.stories.StoryProxy;
import com.melmetro.app.tiles.TilesAdapter;
import com.melmetro.app.tiles.TilesModel;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.view.SKListView;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import com.melmetro.app.fetchers.api.skapi.EntityToken;
import com.melmetro.app.fetchers.api.skapi.ProfilesInfoV3Response;

public class SavedBookListAdapter extends TilesAdapter implements INotificationObserver {

    /**
     * Stays null until setProfile is called; until then ownerName falls back to a fixed uppercase
     * literal.
     */
    private ProfilesInfoV3Response profile;
    private NotificationCenter notificationCenter;
    private StoriesDataSource storiesDataSource;
    private AlertViewFactory alertViewFactory;
    private View.OnClickListener onFaveListener;
    /**
     * Picks the friend-style or self-style section headers and is passed on to the no-saves view.
     */
    private boolean isFriendMode;
    private View.OnClickListener pingThemNoSavesClick;
    private View.OnClickListener pingThemPrivateClick;
    private FaveAdapter faveAdapter;
    private NoSavesAdapter noSavesAdapter;
    private UserEventLogger eventLogger;

    /**
     * Observer registration happens here, so notifications reach this adapter from construction
     * onward; the parent is given the book tile row layout, and targetUserId is also written to
     * the inherited field.
     */
    public SavedBookListAdapter(Context context, AppScreen appScreen, ImageManager imageManager,
                                NotificationCenter notificationCenter, StoriesDataSource storiesDataSource,
                                SavedBooksDataSource savedBooksDataSource, URLDispatcher urlDispatcher,
                                AlertViewFactory alertViewFactory, SKListView listView,
                                ListImageController2 listImageController2, ITilesAdapterListener listener,
                                String targetUserId, ITileClickHandler tileClickHandler, View.OnClickListener onFaveListener,
                                boolean isFriendMode, View.OnClickListener pingThemNoSavesClick,
                                View.OnClickListener pingThemPrivateClick, UserEventLogger eventLogger) {
        super(context, appScreen, savedBooksDataSource, imageManager, urlDispatcher, listView, listImageController2,
              listener, targetUserId, tileClickHandler, R.layout.tiles_row_books, false);
        this.targetUserId = targetUserId;
        this.notificationCenter = notificationCenter;
        this.storiesDataSource = storiesDataSource;
        this.alertViewFactory = alertViewFactory;
        this.onFaveListener = onFaveListener;
        this.notificationCenter.addObserver(this, "user_books_updated");
        this.notificationCenter.addObserver(this, "storiesUpdatedEvent");
        this.notificationCenter.addObserver(this, "storiesSaveDoneEvent");
        this.isFriendMode = isFriendMode;
        this.pingThemNoSavesClick = pingThemNoSavesClick;
        this.pingThemPrivateClick = pingThemPrivateClick;
        faveAdapter = new FaveAdapter();
        noSavesAdapter = new NoSavesAdapter(context, appScreen);
        this.eventLogger = eventLogger;
    }

    /**
     * Reapplies the section titles so that, in friend mode, headers switch from the fallback name
     * to the profile's first name; the inherited tilesModel must already be set, because its
     * section names are iterated.
     */
    public void setProfile(ProfilesInfoV3Response profile) {
        this.profile = profile;
        setSectionTitles(tilesModel);
    }

    @Override
    protected void setCellContent(ViewHolder viewHolder, SKAPI.TileInfo tile, int position) {
        // The parent fills the shared tile content first; the branches below only override the
        // book-specific parts.
        super.setCellContent(viewHolder, tile, position);
        // The create tile is recognised only by its title text matching the localized
        // create-a-collection string.
        if(tile.title.equals(context.getString(R.string.profile_screen_create_a_collection_title))) {
            viewHolder.getImageView(R.id.tile_main_image).setImageResource(R.drawable.create_new_book);
            faveAdapter.adaptNoFaveCountView(viewHolder);
            setEmptyBookVisibility(viewHolder, View.GONE);
        } else {
            // A tile flagged isEmpty shows the zero-items markers; any other tile hides them.
            setEmptyBookVisibility(viewHolder, tile.isEmpty ? View.VISIBLE : View.GONE);
            // The fave count may be null when the story is not cached; FavedTile also carries the
            // tile's cached saved flag and its emptiness.
            faveAdapter.adaptFaveCountView(viewHolder, onFaveListener,
                                           new FavedTile(tile.token.cacheKey, tile.token.entityId, false,
                                                         tile.showSaved, tile.isEmpty, getFaveCount(tile)));
            // A tile whose story is not cached yet gets no event log setup, matching how
            // getFaveCount allows for a miss.
            StoryProxy storyProxy = storiesDataSource.getStoryProxyFromCache(tile.token.cacheKey);
            if (storyProxy == null) {
                return;
            }
            UserEventRelativeLayout favoriteView = (UserEventRelativeLayout)viewHolder.getView(R.id.fave_count);
            SKAPI.ClientLogRecord record = new SKAPI.ClientLogRecord();
            // The cached proxy's saved state wins when it has user state; otherwise the tile's
            // showSaved flag decides. Element and action then take one pair of codes for saved and
            // another for unsaved.
            boolean isSaved = !storyProxy.hasUserState() ? tile.showSaved : storyProxy.isSaved();
            record.element = isSaved ? 4 : 3;
            record.action = isSaved ? 12 : 11;
            record.storyId = storyProxy.storyId();
            record.userListId = storyProxy.listId();
            record.friendId = storyProxy.ownerUserId();
            // Ties the logged event to this row's cell view and its position in the vertical list.
            IUserEventView.OptionalSetupParams params = new IUserEventView.OptionalSetupParams();
            params.verticalListViewCell = viewHolder.getView();
            params.verticalListDisplayPos = position;
            favoriteView.setupEventLog(record, eventLogger, params);
        }
    }

    /**
     * Each of the three views is looked up by id and skipped when the row lacks it; the zero-items
     * text always uses the plural form for quantity 0.
     */
    private void setEmptyBookVisibility(ViewHolder viewHolder, int visibility) {
        View bookIsEmptyView = viewHolder.getView(R.id.book_is_empty);
        if (bookIsEmptyView != null) {
            bookIsEmptyView.setVisibility(visibility);
        }
        View zeroNumber = viewHolder.getView(R.id.zero_number);
        if (zeroNumber != null) {
            zeroNumber.setVisibility(visibility);
        }
        TextView zeroItems = viewHolder.getTextView(R.id.zero_items);
        if (zeroItems != null) {
            zeroItems.setText(context.getResources().getQuantityString(R.plurals.profile_screen_books_items_in_book, 0));
            zeroItems.setVisibility(visibility);
        }
    }

    @Override
    protected boolean supportsEmptyTilesView() {
        return true;
    }

    @Override
    protected View getViewForNoTiles(View convertView, TilesModel tilesModel, LayoutInflater inflater) {
        // Passes the model's privacy flag, header and message for the books tab; the
        // private-profile click listener comes before the no-saves one.
        return noSavesAdapter.adaptNoSavesView(convertView, SavesTabAdapter.SavesTabType.BOOKS_TAB, isFriendMode, tilesModel.friendsProfilePrivate,
                                               tilesModel.noTilesHeader, tilesModel.noTilesMessage, pingThemPrivateClick,
                                               pingThemNoSavesClick);
    }

    /**
     * Returns the story's global save count as text, for example 12 becomes "12". It returns null
     * when the story is not in the cache or has no count.
     */
    public String getFaveCount(SKAPI.TileInfo tileInfo) {
        StoryProxy storyProxy = storiesDataSource.getStoryProxyFromCache(tileInfo.token.cacheKey);
        return storyProxy != null && storyProxy.globalSaveCount() != null ? storyProxy.globalSaveCount().toString() : null;
    }

    // Override parent

    @Override
    public void tilesFetchFailed() {
        // After the parent's handling, the generic alert appears only while the screen is still
        // referenced and on top.
        super.tilesFetchFailed();
        AppScreen appScreen = appScreenRef.get();
        if(appScreen != null && appScreen.isTopScreen())
            alertViewFactory.showCustomAlert(context.getString(R.string.common_alert_generic));
    }

    // Implement interface

    @Override
    public void onNotification(String event, HashMap<String, Object> args) {
        // Events are matched against the three names registered in the constructor.
        if (event == "storiesUpdatedEvent") {
            // A redraw is needed only if some updated key equals the cacheKey of a tile in the
            // model. For example, keys {a} against tiles [b, a] trigger it, while {c} does not;
            // the check costs keys × tiles comparisons.
            HashSet<String> updatedKeys = (HashSet<String>)args.get("updateStoriesKeys");
            boolean refreshRequired = false;
            ArrayList<EntityToken> tileTokens = tilesModel.tokens();
            for(String updatedKey : updatedKeys) {
                for(EntityToken tileToken : tileTokens) {
                    if(updatedKey.equals(tileToken.cacheKey))
                        refreshRequired = true;
                }
            }
            if(refreshRequired)
                notifyDataSetChanged();
        } else if (event == "storiesSaveDoneEvent") {
            // Copies the cached saved state into the matching tile so rows drawn later show it;
            // the redraw runs even when no tile matches.
            String storyKey = (String)args.get("updateStoryKey");
            SKAPI.TileInfo tile = tilesModel.getTile(storyKey);
            if(tile != null) {
                StoryProxy storyProxy = storiesDataSource.getStoryProxyFromCache(storyKey);
                tile.showSaved = storyProxy.isSaved();
            }
            notifyDataSetChanged();
        } else if (event == "user_books_updated") {
            // The user's book list changed, so the tiles are fetched again rather than just
            // redrawn.
            refreshTiles();
        }
    }

    @Override
    public void setTilesModel(TilesModel tilesModel) {
        // Titles are set before the parent stores the model, so the model already carries them
        // when the parent takes it.
        setSectionTitles(tilesModel);
        super.setTilesModel(tilesModel);
    }

    private void setSectionTitles(TilesModel tilesModel) {
        // Only sections named exactly "created" or "saved" get titles; any other section keeps
        // what it had.
        for (String sectionName : tilesModel.sectionNames) {
            if ("created".equals(sectionName)) {
                tilesModel.setSectionTitle(sectionName, createdTitle());
            } else if ("saved".equals(sectionName)) {
                tilesModel.setSectionTitle(sectionName, likedTitle());
            }
        }
    }

    private String createdTitle() {
        // In friend mode the owner name is formatted into the header string; otherwise a fixed
        // self-header is used.
        return isFriendMode ? String.format(context.getString(R.string.profile_screen_books_created_header), ownerName()) :
                context.getString(R.string.profile_screen_books_created_header_by_self);
    }

    private String likedTitle() {
        return isFriendMode ? String.format(context.getString(R.string.profile_screen_books_liked_header), ownerName()) :
                context.getString(R.string.profile_screen_books_liked_header_by_self);
    }

    private String ownerName() {
        // Uses the profile's first name in upper case, or an uppercase literal when there is no
        // profile or no first name.
        return profile != null && profile.firstName != null ? profile.firstName.toUpperCase() : "shopkicker".toUpperCase();
    }

    @Override
    protected View getViewForTilesHeader(int position, View convertView, LayoutInflater inflater) {
        // Restyles the parent's header with a white background and default-typeface, app-blue text
        // for both the title and the size label.
        View cV = super.getViewForTilesHeader(position, convertView, inflater);
        cV.setBackgroundColor(context.getResources().getColor(R.color.white));
        TextView sectionTitle = (TextView)cV.findViewById(R.id.tile_section_title);
        sectionTitle.setTypeface(Typeface.DEFAULT);
        sectionTitle.setTextColor(context.getResources().getColor(R.color.melmetroBlue));
        TextView tileSectionSize = (TextView)cV.findViewById(R.id.tile_section_size);
        tileSectionSize.setTypeface(Typeface.DEFAULT);
        tileSectionSize.setTextColor(context.getResources().getColor(R.color.melmetroBlue));
        return cV;
    }
}
