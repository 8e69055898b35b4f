/*
 * Shows one story card, named by the story_card_id screen argument, in a list sized so that the
 * card frame fits the screen. init reads the shared globals and the id. createScreen builds the
 * list and subscribes to the failure and saved-state events. Each time the screen shows, it
 * subscribes to the updated event, but it requests the card only once per created view. The card
 * arrives as a notification from the shared save controller: on success it is appended to the
 * adapter and the updated event is unsubscribed, on failure a generic error dialog is shown.
 * onDestroy removes all observers and cancels the fetch.
 */
package storycard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.application.dialog.DialogsManager;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.tileViewHolderConfigurators.StoryCardTileConfigurator;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.view.recyclerView.SKRecyclerView;
import com.melmetro.app.view.recyclerView.StoryCardLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;

public class StoryCardScreen extends AppScreen implements INotificationObserver {
    public NotificationCenter notificationCenter;
    public String storyCardId;
    public ProgressBar loadingSpinner;
    public SKRecyclerView recyclerView;
    public FeedRecyclerViewAdapter adapter;
    public TileInfoV2 tileInfo;
    public DialogsManager dialogHelper;
    public boolean requestSent;

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.story_card_screen, container, false);
        loadingSpinner = view.findViewById(R.id.screen_loading_spinner);
        loadingSpinner.setVisibility(View.VISIBLE);
        recyclerView = view.findViewById(R.id.recycler_view);
        final float density = getResources().getDisplayMetrics().density;
        // The scale comes from the display density, screen width, available height, tile frame
        // size and paddings; it sets both the item width and the list height below.
        final float scale = FrameConfigurator.computeScaleToFit(density, FrameConfigurator.getScreenWidth(getContext()), FrameConfigurator.getAvailableHeight(getContext()),
                StoryCardTileConfigurator.frameWidthDp, StoryCardTileConfigurator.frameHeightDp,
                StoryCardTileConfigurator.horizontalPaddingDp, StoryCardTileConfigurator.verticalPaddingDp,
                StoryCardTileConfigurator.horizontalPaddingDp, StoryCardTileConfigurator.verticalPaddingDp);
        // The item width is the frame width in dp converted to pixels, multiplied by scale and
        // truncated to int.
        recyclerView.setLayoutManager(new StoryCardLinearLayoutManager(null, 0,
                false, FrameConfigurator.getScreenWidth(getContext()), (int)(FrameConfigurator.dipsToPixels(StoryCardTileConfigurator.frameWidthDp, getContext()) * scale), 0));
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        params.height = (int)StoryCardTileConfigurator.computeDetailHeight(density, scale);
        recyclerView.setLayoutParams(params);

        adapter = new FeedRecyclerViewAdapter(screenGlobals, this, null, recyclerView, new HashSet<Integer>(Arrays.asList(34, 52)), null);
        recyclerView.setAdapter(adapter);

        adapter.removeDefaultItemDecoration();

        notificationCenter.addSyncObserver(this, StoryCardSaveController.STORY_CARD_UPDATE_FAILED_EVENT);
        notificationCenter.addSyncObserver(this, StoryCardSaveController.SAVED_STATE_UPDATED_EVENT);
        // Reset for each new view, so the next onScreenDidShow requests the card again.
        requestSent = false;
        return view;
    }

    @Override
    public void onNotification(String s, HashMap<String, Object> params) {
        switch(s) {
            case StoryCardSaveController.STORY_CARD_UPDATED_EVENT:
                // Other story card screens' fetches post this event too; only this screen's card is taken.
                if (!Objects.equals(storyCardId, params.get(StoryCardSaveController.STORY_CARD_ID_KEY))) {
                    break;
                }
                loadingSpinner.setVisibility(View.GONE);
                // The card is read from STORY_CARD_KEY, kept in tileInfo and appended as the only
                // tile.
                tileInfo = (TileInfoV2) params.get(StoryCardSaveController.STORY_CARD_KEY);
                adapter.appendTiles(new ArrayList<TileInfoV2>(Collections.singletonList(tileInfo)));
                // Unsubscribing after the first match stops later updates from being appended
                // again, until onScreenDidShow subscribes anew.
                notificationCenter.removeObserverForEvent(this, StoryCardSaveController.STORY_CARD_UPDATED_EVENT);
                break;
            case StoryCardSaveController.STORY_CARD_UPDATE_FAILED_EVENT:
                // Uses the same id filter as the success case, so failures for other cards are
                // ignored.
                if (!Objects.equals(storyCardId, params.get(StoryCardSaveController.STORY_CARD_ID_KEY))) {
                    break;
                }
                loadingSpinner.setVisibility(View.GONE);
                dialogHelper.createSorryDialog(getString(com.melmetro.R.string.common_alert_generic));
                break;
        }
    }


    @Override
    public void init(ScreenGlobals screenGlobals, Map<String, String> screenArgs) {
        notificationCenter = screenGlobals.notificationCenter;
        storyCardId = screenArgs.get("story_card_id");
        dialogHelper = screenGlobals.dialogsManager;
    }

    @Override
    public void onDestroy() {
        adapter.unregisterObservers();
        notificationCenter.removeObserver(this);
        // Stops the controller tracking this id and cancels its fetch calls.
        screenGlobals.storyCardSaveController.cancelRequest(storyCardId);
        super.onDestroy();
    }

    @Override
    public void onScreenDidShow() {
        // Subscribes on every show but fetches only on the first show after createScreen.
        notificationCenter.addSyncObserver(this, StoryCardSaveController.STORY_CARD_UPDATED_EVENT);
        if (!requestSent) {
            screenGlobals.storyCardSaveController.fetchStoryCard(storyCardId);
            requestSent = true;
        }
    }
}
