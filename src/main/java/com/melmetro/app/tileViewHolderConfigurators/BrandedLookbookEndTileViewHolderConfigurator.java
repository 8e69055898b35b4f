/*
 * Creates and binds the last tile of a branded lookbook: an end image plus a save button for the
 * story. onCreateViewHolder fixes the end image size, then scales the image, the tile and the
 * button with the same story card scale factor the cover tile uses. onBindViewHolder looks up the
 * story by the tile's cache key, logs the end image impression, shows the button as saved or not
 * saved, and registers repeatable save and unsave logging. Clicks go to StorySaveClickListener,
 * which only asks the StoriesDataSource to toggle the state.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.IUserEventView.OptionalSetupParams;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.stories.StoriesDataSource;
import com.melmetro.app.stories.StoryProxy;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.widget.SKButton;

import java.util.ArrayList;
import java.util.HashMap;

public class BrandedLookbookEndTileViewHolderConfigurator extends ViewHolderConfigurator {

    /**
     * Source of story proxies and save states, shared with every StorySaveClickListener this
     * configurator creates.
     */
    private StoriesDataSource storiesDataSource;

    public BrandedLookbookEndTileViewHolderConfigurator(StoriesDataSource storiesDataSource) {
        this.storiesDataSource = storiesDataSource;
    }


    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent) {

        RecyclerViewHolder holder = super.onCreateViewHolder(parent);
        View itemView = holder.itemView;
        Resources r = itemView.getResources();
        float density = r.getDisplayMetrics().density;
        Context context = itemView.getContext();
        float maxWidthInDp = FrameConfigurator.maxScreenWidth(context);
        float maxHeightInDp = FrameConfigurator.screenHeightWithoutStatusBar(context);
        float scaleFactor = FrameConfigurator.getMaxScaleFactor(density, maxWidthInDp, maxHeightInDp, StoryCardLargeTileViewHolderConfigurator.STORY_CARD_WIDTH,
                StoryCardLargeTileViewHolderConfigurator.STORY_CARD_HEIGHT, StoryCardLargeTileViewHolderConfigurator.CARD_TO_SCREEN_EDGE_SPACING, StoryCardLargeTileViewHolderConfigurator.CARD_TO_SCREEN_TOP_SPACING,
                StoryCardLargeTileViewHolderConfigurator.CARD_TO_SCREEN_EDGE_SPACING, StoryCardLargeTileViewHolderConfigurator.CARD_TO_SCREEN_TOP_SPACING);

        // set fixed sizes on the end image before scaling
        RelativeLayout.LayoutParams iconImageParams = (RelativeLayout.LayoutParams)holder.getImageView(R.id.end_image).getLayoutParams();
        // Fixed dp sizes converted to pixels; at density 2.0, height 312 becomes 624 px, width 266
        // becomes 532 px and the top margin of 5 becomes 10 px, all before
        // setLayoutParamsWithScaleFactor is applied.
        iconImageParams.height = (int)(312.0f * density);
        iconImageParams.width = (int)(266.0f * density);
        iconImageParams.topMargin = (int)(5.0f * density);
        holder.getImageView(R.id.end_image).setLayoutParams(iconImageParams);

        // The same end_image view, fetched again as a UserEventImageView for scaling and later for
        // logging.
        UserEventImageView coverImage = holder.getUserEventImageView(R.id.end_image);
        FrameConfigurator.setLayoutParamsWithScaleFactor(coverImage, scaleFactor, false);

        FrameConfigurator.setLayoutParamsWithScaleFactor(itemView, scaleFactor, true);

        // derive the tile height from the same scale factor
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        // Replaces the height set by the scaling call just above, as in the cover tile.
        params.height = (int)StoryCardLargeTileViewHolderConfigurator.getTileHeight(density, scaleFactor);
        itemView.setLayoutParams(params);
        // The save button gets the same scale factor as the tile.
        FrameConfigurator.setLayoutParamsWithScaleFactor(holder.getSKButton(R.id.save_button), scaleFactor, true);

        return holder;
    }


    @Override
    public int getLayout() {
        return R.layout.branded_lookbook_end_tile;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, TileInfoV2 data) {
        // The proxy is found by the tile token's cacheKey and supplies the story id, the save
        // state and the click listener's target.
        StoryProxy storyProxy = storiesDataSource.getStoryProxyFromCache(data.token.cacheKey);
        UserEventImageView endImage = holder.getUserEventImageView(R.id.end_image);
        endImage.setImageDrawable(null); // reset image

        // log impression of end image
        SKAPI.ClientLogRecord endImageLogRecord =
                createClientLog(24,
                        storyProxy.storyId(), null, data.dataPos);

        // The end image record has element 24 and a null action; its params add the
        // ImageConstraintKey impression constraint.
        OptionalSetupParams optionalSetupParams = createOptionalSetupParams(holder);
        optionalSetupParams.extraImpressionConstraintKeys = new ArrayList<String>();
        optionalSetupParams.extraImpressionConstraintKeys.add("ImageConstraintKey");

        endImage.setupEventLog(endImageLogRecord, eventLogger, optionalSetupParams);


        // if this story is saved, show that we've saved
        SKButton saveButton = holder.getSKButton(R.id.save_button);

        // set the initial save state
        boolean saveState = storiesDataSource.getSaveStateForItem(
                storyProxy.token().cacheKey, storyProxy.isSaved());
        // The button log depends on the current state: saved gives element 4 and action 12, not
        // saved gives element 3 and action 11, alongside the filled or outline heart and the
        // matching label.
        int logElement;
        int logAction;

        if (saveState) {
            saveButton.setButtonIcon(R.drawable.heart_icon_white_filled);
            saveButton.setButtonText(R.string.book_end_card_story_like_button_liked);
            logElement = 4;
            logAction = 12;
        } else {
            saveButton.setButtonIcon(R.drawable.heart_icon_white_outline);
            saveButton.setButtonText(R.string.book_end_card_story_like_button_not_liked);
            logElement = 3;
            logAction = 11;
        }
        // setup click listener
        StorySaveClickListener clickListener = new StorySaveClickListener(storiesDataSource, storyProxy);
        // A new listener on each bind replaces the old one, so a recycled button toggles the story
        // it now shows.
        saveButton.setOnClickListener(clickListener);

        // set repeated log actions
        SKAPI.ClientLogRecord logRecord =
                createClientLog(logElement, storyProxy.storyId(), logAction, data.dataPos);

        OptionalSetupParams optionalParams = createOptionalSetupParams(holder);
        saveButton.setupEventLog(logRecord, eventLogger, optionalParams);
        ArrayList<Integer> repeatableActions = new ArrayList<Integer>();
        repeatableActions.add(11);
        repeatableActions.add(12);
        // Both 11 and 12 are passed, covering the record's action in either save state.
        saveButton.setRepeatableLogActions(repeatableActions);
    }

    @Override
    public HashMap<ViewId, String> urlsForViewHolder(RecyclerViewHolder holder, TileInfoV2 data) {
        HashMap<ViewId, String> urlMap = new HashMap<ViewId, String>();
        urlMap.put(new ViewId(R.id.end_image), data.mainImageUrl);
        return urlMap;
    }

    /**
     * The parameters are boxed Integers, so callers may pass null, as the end image record does
     * for action.
     */
    private SKAPI.ClientLogRecord createClientLog(Integer element, String storyId,
                                                  Integer action, Integer horizontalListDataPos) {
        SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
        logRecord.element = element;
        logRecord.storyId = storyId;
        logRecord.action = action;
        logRecord.horizontalListDataPos = horizontalListDataPos;
        return logRecord;
    }

    /**
     * Fresh params on each call, so the end image and the save button never share one object.
     */
    private OptionalSetupParams createOptionalSetupParams(RecyclerViewHolder holder) {
        OptionalSetupParams optionalSetupParams = new OptionalSetupParams();
        setOptionalSetupParamsCoordinators(optionalSetupParams);
        optionalSetupParams.cellView = holder.itemView;
        optionalSetupParams.displayPos = holder.getLayoutPosition();
        return optionalSetupParams;
    }

    /**
     * Holds the data source and the proxy captured at bind time; onClick passes the proxy's
     * cacheKey and its isSaved value to toggleItemSaveState and does not change the button itself.
     */
    public static class StorySaveClickListener implements View.OnClickListener {
        private StoriesDataSource storiesDataSource;
        private StoryProxy storyProxy;

        public StorySaveClickListener(StoriesDataSource storiesDataSource, StoryProxy storyProxy) {
            this.storiesDataSource = storiesDataSource;
            this.storyProxy = storyProxy;
        }

        @Override
        public void onClick(View view) {
            storiesDataSource.toggleItemSaveState(
                    storyProxy.token().cacheKey, storyProxy.isSaved());
        }
    }


}
