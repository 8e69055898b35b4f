package com.melmetro.app.tileViewHolderConfigurators;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import analytics.EventData;
import com.melmetro.app.R;
import com.melmetro.app.R.id;
import com.melmetro.app.activities.DetailsActivity;
import com.melmetro.app.activities.ScreenLink;
import app.feed.decoration.TileViewHolder;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.widget.UserEventRelativeLayout;
import app.util.TypeMapper;
import storycard.StoryCardSaveController;
import storycard.StoryCardScreen;

import java.util.HashMap;

/**
 * (Joined from StoryCardTileConfigurator.2.java: the small story card tile with the save heart,
 * which FeedAdapter builds for tile type 31.)
 * Configures story card tiles: binds the save heart, the whole-tile click and the event logging,
 * and loads the main image and chain logo.
 */
public class StoryCardSaveTileConfigurator extends TileViewHolderConfigurator {

    public StoryCardSaveController storyCardSaveController;

    public DeepLinkRouter urlDispatcher;

    public static final int STORY_CARD_TINT_COLOR = 55;

    public StoryCardSaveTileConfigurator(StoryCardSaveController storyCardDataSource, DeepLinkRouter urlDispatcher) {
        storyCardSaveController = storyCardDataSource;
        this.urlDispatcher = urlDispatcher;
        // Tinting is switched on here with a fixed tint value that the base configurator reads.
        tintEnabled = true;
        tintColor = STORY_CARD_TINT_COLOR;
    }

    @Override
    public void onViewRecycled(TileViewHolder holder) {
        // Both image views are cleared on recycle so a reused holder never shows the previous
        // tile's pictures while new ones load.
        clearImage(holder, id.story_card_image);
        clearImage(holder, id.chain_logo);
    }

    @Override
    public int getLayoutId() {
        return R.layout.story_card_tile;
    }

    @Override
    public void bindImage(TileViewHolder viewHolder, TileInfoV2 tileInfo) {
        // A null tile has nothing to load, so both images are left as they are.
        if (tileInfo == null) return;
        ImageView imageView = viewHolder.findImageView(id.story_card_image);
        GlideApp.with(viewHolder.itemView).load(tileInfo.mainImageUrl)
                .dontAnimate().into(imageView);

        imageView = viewHolder.findImageView(id.chain_logo);
        // The chain logo is loaded as a bitmap through the listener built for this view, not
        // straight into the view like the main image.
        com.bumptech.glide.request.RequestListener<Bitmap> imageViewTarget = createBitmapListener(imageView);
        GlideApp.with(viewHolder.itemView).asBitmap().load(tileInfo.chainImageUrl)
                .dontAnimate().listener(imageViewTarget).into(imageView);
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tileInfo) {
        // The controller's state takes precedence over the tile's own isSaved, which only serves
        // as the fallback, so a save made in this session shows after a rebind.
        boolean isSaved = storyCardSaveController.getSaveState(tileInfo.storyCardId, tileInfo.isSaved);
        // set up the heart icon
        ImageView heart = holder.findImageView(id.fave_icon);
        heart.setImageResource(isSaved ? R.drawable.tile_heart_blue : R.drawable.tile_heart_white);
        // The listener gets the controller and the tile, so the tap acts on this story card's id.
        heart.setOnClickListener(new CommonClickUtils.StoryCardTileSaveClickListener(storyCardSaveController, tileInfo));

        // set the on click listener for the entire view
        View view = holder.itemView;
        view.setOnClickListener(new StoryCardClickListener(urlDispatcher, tileInfo, eventLogger.screenEnum));

        // clear the images
        holder.findImageView(id.story_card_image).setImageDrawable(null);
        holder.findImageView(id.chain_logo).setImageDrawable(null);
        // Logging is bound last and uses the same isSaved value as the heart icon, so the logged
        // action matches what is shown.
        logTileEvents(holder, tileInfo, isSaved);
    }

    /**
     * Opens a story card: it uses the tile's skLink if there is one, otherwise it builds a link to
     * the story card screen from the card id.
     */
    public static class StoryCardClickListener implements View.OnClickListener {

        public DeepLinkRouter urlDispatcher;
        public TileInfoV2 tileInfo;
        public Integer originScreen;

        public StoryCardClickListener(DeepLinkRouter urlDispatcher, TileInfoV2 tileInfo, Integer originScreen) {
            this.urlDispatcher = urlDispatcher;
            this.tileInfo = tileInfo;
            this.originScreen = originScreen;
        }

        @Override
        public void onClick(View view) {
            HashMap<String, String> params = new HashMap<String, String>();
            // originScreen is an Integer and is unboxed here, so a null origin throws on click,
            // not at bind time.
            params.put("origin_screen", originScreen.toString());
            params.put("origin_element", String.valueOf(TypeMapper.mapTypeToCode(tileInfo.type)));
            if (tileInfo.skLink != null) {
                urlDispatcher.dispatch(tileInfo.skLink, params);
            } else {
                // A copy is used so the story_card_id extra is added only on the fallback path.
                HashMap<String, String> params2 = new HashMap<>(params);
                params2.put("story_card_id", tileInfo.storyCardId);
                ScreenLink screenLink = new ScreenLink(DetailsActivity.class, StoryCardScreen.class, params2);
                String url = screenLink.toUriString();
                urlDispatcher.handleUrl(url);
            }
        }
    }

    public final EventData buildEventParams(TileViewHolder holder, TileInfoV2 tileInfo) {
        // The card's type code becomes the element; 4 is the second EventData argument, the same
        // value that bindReceiptEvents and the chain logo event in ProductInfoTileConfigurator
        // pass.
        EventData data = new EventData(TypeMapper.mapTypeToCode(tileInfo.type), 4);
        data.setVerticalListDataPos(tileInfo.dataPos);
        data.setTileGroupType(tileInfo.tileGroupType);
        data.setStoryCardId(tileInfo.storyCardId);
        return data;
    }

    public final ViewLoggable.LogElementParams buildLogParams(TileViewHolder holder) {
        ViewLoggable.LogElementParams p = new ViewLoggable.LogElementParams();
        applyEventCoordinators(p);
        p.contentView = holder.itemView;
        // The layout position is read at bind time, so it can go stale if items move without a
        // rebind.
        p.actionId = holder.getLayoutPosition();
        return p;
    }

    /**
     * Binds three loggable elements: the main image, the whole tile and the heart. Each gets its
     * own event data and params objects so that changes to one do not affect the others.
     */
    public final void logTileEvents(TileViewHolder holder, TileInfoV2 tileInfo, boolean isSaved) {
        EventData data;

        // bind main pic
        UserEventImageView image = holder.findUserEventImageView(id.story_card_image);
        ViewLoggable.LogElementParams p = buildLogParams(holder);
        p.trackingKey = tileInfo.trackingUrl;
        p.trackingDetails = tileInfo.viewabilityTrackingDetails;
        image.bindElement(buildEventParams(holder, tileInfo), eventLogger, p);

        // bind main tile view
        data = buildEventParams(holder, tileInfo);
        p = buildLogParams(holder);
        // Only the tile-level binding is marked repeatable.
        p.repeatable = true;
        UserEventRelativeLayout tile = (UserEventRelativeLayout) holder.itemView;
        tile.bindElement(data, eventLogger, p);

        // bind fave button
        data = buildEventParams(holder, tileInfo);
        // The action and element codes are chosen from the saved state at bind time; each branch
        // has its own pair of codes.
        data.setAction(isSaved ? 15 : 16);
        data.setElement(isSaved ? 14 : 13);
        holder.findUserEventImageView(id.fave_icon).bindElement(data, eventLogger, buildLogParams(holder));
    }
}
