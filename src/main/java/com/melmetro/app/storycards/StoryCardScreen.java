/*
 * Shows one story card, looked up by the id given at init, as a single tile in a recycler view
 * sized from the screen, with a loading spinner until the data source answers. createScreen builds
 * the views and listens for failure and saved-state events. onScreenDidShow listens for the update
 * event and starts the fetch once per created view. onNotification ignores events for other card
 * ids, then fills the adapter on success or shows a generic alert on failure. onDestroy releases
 * the adapter, drops the observers and cancels any pending fetch.
 */
package com.melmetro.app.storycards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.tileViewHolderConfigurators.StoryCardLargeTileViewHolderConfigurator;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.view.SKRecyclerView.SKRecyclerView;
import com.melmetro.app.view.SKRecyclerView.StoryCardLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 * Screen to show a story card.
 */
public class StoryCardScreen extends AppScreen implements INotificationObserver {

    private NotificationCenter notificationCenter;
    private ProgressBar screenLoadingSpinner;
    private SKRecyclerView recyclerView;
    private FeedRecyclerViewAdapter adapter;
    private String storyCardId;
    private TileInfoV2 storyCardTile;
    private AlertViewFactory alertViewFactory;

    // only fetch story card when screen first appears
    private boolean doneInitialFetch;

    public StoryCardScreen() {
        super();
    }

    //region SKScreen overrides
    @Override
    public void init(ScreenGlobals screenGlobals, Map<String, String> initParams) {
        this.notificationCenter = screenGlobals.notificationCenter;
        // A map without this key leaves the id null, and that null is then what is fetched and
        // what incoming events are compared against.
        this.storyCardId = initParams.get("story_card_id");
        this.alertViewFactory = screenGlobals.alertFactory;
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.story_card_screen, container, false);
        this.screenLoadingSpinner = (ProgressBar)rootView.findViewById(R.id.screen_loading_spinner);
        this.screenLoadingSpinner.setVisibility(View.VISIBLE);
        SKRecyclerView recyclerView = (SKRecyclerView) rootView.findViewById(R.id.recycler_view);
        this.recyclerView = recyclerView;

        // Computes a scale factor that fits the card's fixed design size, plus the edge and top
        // spacing values, into the screen width and the height below the status bar. It drives
        // both the layout manager's item width and the recycler height.
        final float storyCardToPhoneScreenRatio = FrameConfigurator.getMaxScaleFactor(
                getResources().getDisplayMetrics().density, // screenDensity
                FrameConfigurator.maxScreenWidth(getContext()), // maxScreenWidthDp
                FrameConfigurator.screenHeightWithoutStatusBar(getContext()), // maxScreenHeightDp
                StoryCardLargeTileViewHolderConfigurator.STORY_CARD_WIDTH,
                StoryCardLargeTileViewHolderConfigurator.STORY_CARD_HEIGHT,
                StoryCardLargeTileViewHolderConfigurator.CARD_TO_SCREEN_EDGE_SPACING,
                StoryCardLargeTileViewHolderConfigurator.CARD_TO_SCREEN_TOP_SPACING,
                StoryCardLargeTileViewHolderConfigurator.CARD_TO_SCREEN_EDGE_SPACING,
                StoryCardLargeTileViewHolderConfigurator.CARD_TO_SCREEN_TOP_SPACING
        );

        // Receives the full screen width and the card width scaled to pixels, truncated by the int
        // cast; for example, a ratio of 0.9 on a design width that maps to 1000 px gives 900.
        final StoryCardLinearLayoutManager storyCardLayoutManager = new StoryCardLinearLayoutManager(null, 0, false,
                FrameConfigurator.maxScreenWidth(getContext()),
                (int)(storyCardToPhoneScreenRatio * FrameConfigurator.pixelDimension(
                        StoryCardLargeTileViewHolderConfigurator.STORY_CARD_WIDTH, getContext())),
                0);
        this.recyclerView.setLayoutManager(storyCardLayoutManager);

        ViewGroup.LayoutParams recyclerViewLayoutParamsWithSpecifiedHeight = this.recyclerView.getLayoutParams();
        // Fixes the recycler at one tile's height for this scale, in place of the height the
        // layout file declares.
        recyclerViewLayoutParamsWithSpecifiedHeight.height = (int) StoryCardLargeTileViewHolderConfigurator.getTileHeight(getResources().getDisplayMetrics().density,
                storyCardToPhoneScreenRatio);

        this.recyclerView.setLayoutParams(recyclerViewLayoutParamsWithSpecifiedHeight);

        // The set passes a single tile type value to the adapter, and the other nullable arguments
        // are left null.
        this.adapter = new FeedRecyclerViewAdapter(screenGlobals, this, null, recyclerView,
                new HashSet<>(Arrays.asList(Integer.valueOf(34))), null);
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.removeDefaultItemDecoration();

        // Failure and saved-state events are observed for the whole view lifetime, while the
        // update event is added in onScreenDidShow.
        this.notificationCenter.addObserver(this, StoryCardDataSource.STORY_CARD_UPDATE_FAILED_EVENT);
        this.notificationCenter.addObserver(this, StoryCardDataSource.STORY_CARD_SAVED_STATE_UPDATED_EVENT);

        // Reset here so that a view created again fetches again on its next show.
        this.doneInitialFetch = false;

        return rootView;
    }

    @Override
    protected void onScreenDidShow() {
        // Re-added on every show, although onNotification removes it after the first success; with
        // doneInitialFetch set, a later show only listens and sends no new request.
        this.notificationCenter.addObserver(this, StoryCardDataSource.STORY_CARD_UPDATE_EVENT);

        if(!this.doneInitialFetch) {
            this.screenGlobals.storyCardDataSource.fetchStoryCard(this.storyCardId);
            this.doneInitialFetch = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        this.adapter.destroy();
        // The adapter and observers go before the cancel. The cancel runs even when the fetch
        // already finished, in which case the data source passes a null request to cancel.
        this.notificationCenter.removeObserver(this);

        // if story card still remains in the request queue, cancel it!
        this.screenGlobals.storyCardDataSource.cancelStoryCardFetch(this.storyCardId);
    }
    //endregion

    //region INotificationObserver implementation
    @Override
    public void onNotification(String eventName, HashMap<String, Object> eventParams) {
        // All three observed events arrive here, and the id checks keep another screen's card or
        // failure from touching this screen.
        switch(eventName) {
            case StoryCardDataSource.STORY_CARD_UPDATE_EVENT:
                // Other story card screens' fetches post this event too; only this screen's card is
                // taken.
                if (!Objects.equals(this.storyCardId, eventParams.get(StoryCardDataSource.STORY_CARD_ID_KEY))) {
                    break;
                }
                this.screenLoadingSpinner.setVisibility(View.GONE);
                // The single tile is wrapped in a one-element list because appendTiles takes a
                // list.
                this.storyCardTile = (TileInfoV2) eventParams.get(StoryCardDataSource.STORY_CARD_KEY);
                ArrayList<TileInfoV2> storyCardList = new ArrayList<TileInfoV2>(Arrays.asList(this.storyCardTile));
                // adds story card tile to the adapter
                this.adapter.appendTiles(storyCardList);
                // Stops listening once the card is shown. A failure keeps this observer, so a
                // later update for this id would still fill the screen.
                this.notificationCenter.removeObserver(this, StoryCardDataSource.STORY_CARD_UPDATE_EVENT);
                break;
            case StoryCardDataSource.STORY_CARD_UPDATE_FAILED_EVENT:
                // fetch failed
                if (!Objects.equals(this.storyCardId, eventParams.get(StoryCardDataSource.STORY_CARD_ID_KEY))) {
                    break;
                }
                this.screenLoadingSpinner.setVisibility(View.GONE);
                String genericAlertErrorMessage = this.getString(R.string.common_alert_generic);
                // Shows a generic alert rather than any server message; the spinner is hidden and
                // no retry is started.
                this.alertViewFactory.showCustomAlert(genericAlertErrorMessage);
                break;
            case StoryCardDataSource.STORY_CARD_SAVED_STATE_UPDATED_EVENT:
                // Saved-state changes are observed but need no action here.
                break;
        }
    }
    //endregion
}
