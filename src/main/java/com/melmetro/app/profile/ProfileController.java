/*
 * Extends the saves controller so the saves list starts with a profile header tile (type -27) and
 * a saves-tab tile (type -28), shown for either the signed-in user or a friend. A non-null
 * friendUserId selects friend mode and the user whose saves are targeted. The constructor gives
 * one ProfileHeaderAdapter and the SavesTabAdapter to the header and tab configurators of all four
 * feed adapters, so updates appear in whichever tab is current. Header data comes from the shared
 * profileInfo and three notifications in own mode, or from a ProfilesInfoRequestV3 fetch in friend
 * mode, handled in completedResponse. Each path updates the header adapter and then refreshes row
 * 0, while count responses update the tab counts and refresh row 1.
 */
package com.melmetro.app.profile;

import android.content.Context;
import android.view.View;

import com.melmetro.app.application.ProfileInfo;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.feed.ClientExtendedTileInfoV2;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.saves.SavesController;
import com.melmetro.app.saves.SavesTabAdapter;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.tileViewHolderConfigurators.ProfileHeaderViewHolderConfigurator;
import com.melmetro.app.tileViewHolderConfigurators.SavedChainTileViewHolderConfigurator;
import com.melmetro.app.tileViewHolderConfigurators.SavesTabViewHolderConfigurator;
import com.melmetro.app.view.SKRecyclerView.SKRecyclerView;
import com.melmetro.fetchers.DataResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import net.toddm.cache.CachePriority;
import net.toddm.comm.CacheBehavior;
import net.toddm.comm.Priority;
import com.melmetro.app.fetchers.api.skapi.ProfilesInfoRequestV3;
import com.melmetro.app.fetchers.api.skapi.ProfilesInfoV3Response;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class ProfileController extends SavesController
{
    // Constants
    private static final int PROFILE_HEADER_POSITION = 0;
    /**
     * Rows refreshed by notifyItemChanged: these assume the header tile sits at index 0 and the
     * tab tile at index 1. completedResponse refreshes literal row 1 for the same tile.
     */
    private static final int SAVES_TAB_POSITION = 1;

    /**
     * Null means the signed-in user's own profile; isFriendMode is derived from it once in the
     * constructor.
     */
    protected String friendUserId;
    protected boolean isFriendMode;

    private ProfilesInfoV3Response friendProfile;
    /**
     * The fetch in flight. While it is non-null, setupProfileInfo sends no duplicate, and
     * completedResponse matches responses against it by identity and then clears it.
     */
    private ProfilesInfoRequestV3 profileInfoRequest;

    private ProfileInfo profileInfo;

    public ProfileHeaderAdapter profileHeaderAdapter;

    public ProfileController(Context context,
                             final AppScreen appScreen,
                             ScreenGlobals screenGlobals,
                             SKRecyclerView recyclerView,
                             String defaultTab,
                             String friendUserId,
                             UserEventLogger userEventLogger,
                             View mainView,
                             View.OnClickListener settingsClick,
                             View.OnClickListener tapFriendsTab,
                             View.OnClickListener activityTabClick,
                             View.OnClickListener tapRewards)
    {
        super(context, appScreen, screenGlobals, recyclerView, defaultTab,  userEventLogger, mainView);

        profileInfo = screenGlobals.profileInfo;

        profileHeaderAdapter = new ProfileHeaderAdapter(context, screenGlobals.profilePoints, screenGlobals.rewardsDataController, screenGlobals.imageManager, settingsClick, tapFriendsTab, activityTabClick, tapRewards, friendUserId);

        this.friendUserId = friendUserId;
        // For example, a friendUserId of "abc" gives friend mode with targetUserId "abc", while
        // null gives own mode with the account's user id.
        isFriendMode = this.friendUserId != null;

        if (!isFriendMode)
        {
            targetUserId = userAccount.getUserId();
        } else
        {
            targetUserId = this.friendUserId;
        }

        // The tab adapter must know the mode before its tab view is rebuilt, so this order
        // matters.
        savesTabAdapter.setInFriendMode(isFriendMode);
        savesTabAdapter.getTabsView(savesTabs, null);

        // All four feed adapters must exist by now, since the configurator setup dereferences each
        // one.
        setupHeaderConfigurators();

        // Type -26 appears only in the stores tile set, and its configurator is told whose saved
        // chains to show.
        SavedChainTileViewHolderConfigurator savedStoresViewHolderConfigurator = (SavedChainTileViewHolderConfigurator) savedStoresAdapter.getViewHolderConfigurator(-26);
        savedStoresViewHolderConfigurator.setTargetUserId(targetUserId);
    }

    @Override
    public void destroy()
    {
        super.destroy();
        profileHeaderAdapter.destroy();
    }

    @Override
    protected void setupAdapters(String defaultTab, ScreenGlobals screenGlobals, AppScreen appScreen)
    {
        savesTabAdapter = new SavesTabAdapter(context, defaultTab, this, false, screenGlobals.clientFlagsManager);
        savesTabAdapter.getTabsView(savesTabs, null);

        // The feed adapters are only built while the recycler view is still referenced. Each one
        // renders only the tile types in its set, and every set includes -27 and -28 so the header
        // and tab tiles appear in every tab.
        if (recyclerViewWeakReference.get() != null)
        {
            HashSet<Integer> savedItemsTileTypes = new HashSet<>(Arrays.asList(new Integer[]{
                    31,
                    27,
                    -1,
                    -2,
                    -25,
                    -27,
                    -28,
            }));
            savedItemsAdapter = new FeedRecyclerViewAdapter(screenGlobals, appScreen, this, recyclerViewWeakReference.get(), savedItemsTileTypes, null);
            savedItemsAdapter.removeDefaultItemDecoration();
            savedItemsAdapter.unregisterImageController();

            HashSet<Integer> savedCollectionsTileTypes = new HashSet<>(Arrays.asList(new Integer[]{
                    3,
                    28,
                    16,
                    40,
                    -1,
                    -2,
                    -25,
                    -27,
                    -28,
            }));
            savedCollectionsAdapter = new FeedRecyclerViewAdapter(screenGlobals, appScreen, this, recyclerViewWeakReference.get(), savedCollectionsTileTypes, null);
            savedCollectionsAdapter.removeDefaultItemDecoration();
            savedCollectionsAdapter.unregisterImageController();

            HashSet<Integer> savedDealsTileTypes = new HashSet<>(Arrays.asList(new Integer[]{
                    13,
                    -1,
                    -2,
                    -25,
                    -27,
                    -28,
            }));
            savedDealsAdapter = new FeedRecyclerViewAdapter(screenGlobals, appScreen, this, recyclerViewWeakReference.get(), savedDealsTileTypes, null);
            savedDealsAdapter.removeDefaultItemDecoration();
            savedDealsAdapter.unregisterImageController();

            HashSet<Integer> savedStoresTileTypes = new HashSet<>(Arrays.asList(new Integer[]{
                    -26,
                    -1,
                    -2,
                    -25,
                    -27,
                    -28,
            }));
            savedStoresAdapter = new FeedRecyclerViewAdapter(screenGlobals, appScreen, this, recyclerViewWeakReference.get(), savedStoresTileTypes, null);
            savedStoresAdapter.removeDefaultItemDecoration();
            savedStoresAdapter.unregisterImageController();
        }
    }

    @Override
    public void maybeMakeInitialFetchForCurrentAdapter()
    {
        // Runs the base fetch first, then appends each of the header and tab tiles only if it is
        // missing. Repeated calls therefore never duplicate them, and an empty list is appended
        // when both are already present.
        super.maybeMakeInitialFetchForCurrentAdapter();

        ArrayList<TileInfoV2> tiles = new ArrayList<>();
        if (!currentAdapter.containsTileOfType(-27))
        {
            tiles.add(createProfileHeaderTile());
        }
        if (!currentAdapter.containsTileOfType(-28))
        {
            tiles.add(createSavesTabTile());
        }
        currentAdapter.appendTiles(tiles);
    }

    @Override
    public void refreshCountsIfTopScreen()
    {
        // When this screen is not on top, the refresh is deferred by setting
        // shouldRefreshTabCounts instead of touching the views.
        if (appScreenWeakReference.get().isTopScreen())
        {
            currentAdapter.notifyItemChanged(SAVES_TAB_POSITION);
            savesTabAdapter.getTabsView(savesTabs, null);
        }
        else
        {
            shouldRefreshTabCounts = true;
        }
    }

    @Override
    protected ClientExtendedTileInfoV2 createNoSavesTile(String header, String message, Boolean friendsProfilePrivate)
    {
        // Adds friend data to the base tile so the empty row can choose friend-mode text and icon.
        // friendProfile is still null if the profile fetch has not completed.
        ClientExtendedTileInfoV2 noSavesTile = super.createNoSavesTile(header, message, friendsProfilePrivate);

        noSavesTile.friendProfile = friendProfile;
        noSavesTile.isFriendMode = isFriendMode;
        noSavesTile.friendsProfilePrivate = friendsProfilePrivate;

        return noSavesTile;
    }

    private void setupHeaderConfigurators()
    {
        // The same header and tab adapters are given to every feed adapter, so one setProfile call
        // or count update is seen in any tab.
        ArrayList<FeedRecyclerViewAdapter> adapters = new ArrayList<>();
        adapters.add(savedItemsAdapter);
        adapters.add(savedCollectionsAdapter);
        adapters.add(savedDealsAdapter);
        adapters.add(savedStoresAdapter);
        for (FeedRecyclerViewAdapter adapter : adapters)
        {
            ProfileHeaderViewHolderConfigurator profileHeaderConf = (ProfileHeaderViewHolderConfigurator) adapter.getViewHolderConfigurator(-27);
            profileHeaderConf.setProfileHeaderAdapter(profileHeaderAdapter);

            SavesTabViewHolderConfigurator savesTabConf = (SavesTabViewHolderConfigurator) adapter.getViewHolderConfigurator
                    (-28);
            savesTabConf.setSavesTabAdapter(savesTabAdapter);
        }
    }

    public SavesTabAdapter getSavesTabAdapter()
    {
        return savesTabAdapter;
    }

    /**
     * In friend mode it starts at most one profile fetch at a time. In own mode it registers for
     * the three events handled in onNotification and shows the cached profile at once.
     */
    public void setupProfileInfo()
    {
        if(this.friendUserId != null)
        {
            if(this.profileInfoRequest == null)
            {
                profileInfoRequest = new ProfilesInfoRequestV3();
                profileInfoRequest.friendUserId = this.friendUserId;
                // This controller is the callback, so the result arrives in completedResponse.
                apiManager.fetch(profileInfoRequest, this, true, Priority.StartingPriority.MEDIUM, CachePriority.NORMAL, CacheBehavior.SERVER_DIRECTED_CACHE);
            }
        }
        else
        {
            notificationCenter.addObserver(this, "ProfileInfoUpdatedEvent");
            notificationCenter.addObserver(this, "ActivityCountCleared");
            notificationCenter.addObserver(this, "SelectedRewardIdUpdated");
            profileHeaderAdapter.setProfile(this.profileInfo.profile);
            currentAdapter.notifyItemChanged(PROFILE_HEADER_POSITION);
        }
    }

    private TileInfoV2 createProfileHeaderTile()
    {
        TileInfoV2 tile = new TileInfoV2();
        tile.type = -27;
        return tile;
    }

    private TileInfoV2 createSavesTabTile()
    {
        TileInfoV2 tile = new TileInfoV2();
        tile.type = -28;
        return tile;
    }

    public void refreshProfileHeader()
    {
        currentAdapter.notifyItemChanged(PROFILE_HEADER_POSITION);
    }

    @Override
    public void receivedResponse(IAPIObject request, DataResponse dataResponse)
    {

    }

    @Override
    public void completedResponse(IAPIObject request, DataResponse dataResponse)
    {
        // An identity check, so only the pending request object matches and any other request
        // falls through to the counts check.
        if (request == profileInfoRequest)
        {
            if (dataResponse.success && dataResponse.responseData != null)
            {
                friendProfile = (ProfilesInfoV3Response) dataResponse.responseData;
                profileHeaderAdapter.setProfile(friendProfile);
                currentAdapter.notifyItemChanged(PROFILE_HEADER_POSITION);
            }
            else if(appScreenWeakReference.get().isTopScreen())
            {
                alertViewFactory.showResponseErrorAlert(dataResponse);
            }
            profileInfoRequest = null;
        }
        else if (request == savesCountsRequest)
        {
            if (dataResponse.success && dataResponse.responseData != null)
            {
                // Each count goes to its tab, the tab strip is rebuilt, and row 1 is redrawn; the
                // request is cleared even on failure.
                fetchedCounts = true;
                SKAPI.GetSavesCountsResponse savesCountsResponse = (SKAPI.GetSavesCountsResponse) dataResponse.responseData;

                savesTabAdapter.setTotalSavesCount(savesCountsResponse.numSavedOffers);
                savesTabAdapter.setTotalBooksCount(savesCountsResponse.numSavedBooks);
                savesTabAdapter.setTotalDealsCount(savesCountsResponse.numSavedDeals);
                savesTabAdapter.setTotalStoresCount(savesCountsResponse.numSavedStores);
                savesTabAdapter.getTabsView(savesTabs, null);
                currentAdapter.notifyItemChanged(1);
            }
            savesCountsRequest = null;
        }
    }

    @Override
    public void onNotification(final String eventType, final HashMap<String, Object> arguments)
    {
        // The base class only sees notifications in own mode, but the switch below runs in both
        // modes.
        if(!isFriendMode)
        {
            // super controller handles notification if not friend mode
            super.onNotification(eventType, arguments);
        }

        switch (eventType)
        {
            case "ProfileInfoUpdatedEvent":
                // Reloads from the shared profileInfo, which is the signed-in user's, not the
                // friend's.
                profileHeaderAdapter.setProfile(this.profileInfo.profile);
                currentAdapter.notifyItemChanged(PROFILE_HEADER_POSITION);
                break;

            case "ActivityCountCleared":
            case "SelectedRewardIdUpdated":
                currentAdapter.notifyItemChanged(PROFILE_HEADER_POSITION);
                break;
        }
    }
}
