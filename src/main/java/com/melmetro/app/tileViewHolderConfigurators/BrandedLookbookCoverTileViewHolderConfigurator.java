/*
 * Creates and binds the cover tile of a branded lookbook, sized like a large story card.
 * onCreateViewHolder scales the cover image and the tile once per holder from the screen size and
 * the story card constants, then fixes the tile height. onBindViewHolder clears the images,
 * chooses between the chain image and the melmetro logo, and attaches impression logging to the
 * cover image. urlsForViewHolder supplies the cover and chain image URLs keyed by the same view
 * ids.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.IUserEventView.OptionalSetupParams;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class BrandedLookbookCoverTileViewHolderConfigurator extends ViewHolderConfigurator {

	public BrandedLookbookCoverTileViewHolderConfigurator() {
		super();
	}

	@Override
	public RecyclerViewHolder onCreateViewHolder(ViewGroup parent) {

		// Sizing is done here, once per holder, because it depends only on screen metrics and not
		// on tile data.
		RecyclerViewHolder holder = super.onCreateViewHolder(parent);
        View itemView = holder.itemView;
        Resources r = itemView.getResources();
        float density = r.getDisplayMetrics().density;
        Context context = itemView.getContext();
        float maxWidthInDp = FrameConfigurator.maxScreenWidth(context);
        float maxHeightInDp = FrameConfigurator.screenHeightWithoutStatusBar(context);
        // Uses the StoryCardLargeTileViewHolderConfigurator card size and spacing, so this cover
        // scales the same way as a large story card and as the lookbook end tile.
        float scaleFactor = FrameConfigurator.getMaxScaleFactor(density, maxWidthInDp, maxHeightInDp, StoryCardLargeTileViewHolderConfigurator.STORY_CARD_WIDTH,
                StoryCardLargeTileViewHolderConfigurator.STORY_CARD_HEIGHT, StoryCardLargeTileViewHolderConfigurator.CARD_TO_SCREEN_EDGE_SPACING, StoryCardLargeTileViewHolderConfigurator.CARD_TO_SCREEN_TOP_SPACING,
                StoryCardLargeTileViewHolderConfigurator.CARD_TO_SCREEN_EDGE_SPACING, StoryCardLargeTileViewHolderConfigurator.CARD_TO_SCREEN_TOP_SPACING);

        UserEventImageView coverImage = holder.getUserEventImageView(R.id.cover_image);

        FrameConfigurator.setLayoutParamsWithScaleFactor(coverImage, scaleFactor, false);

        FrameConfigurator.setLayoutParamsWithScaleFactor(itemView, scaleFactor, true);

        // derive the tile height from the same scale factor
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        // Set after the scaling call on itemView, so this height replaces whatever height that
        // call produced.
        params.height = (int)StoryCardLargeTileViewHolderConfigurator.getTileHeight(density, scaleFactor);
        itemView.setLayoutParams(params);

        return holder;
	}

	@Override
	public int getLayout() {
		return R.layout.branded_lookbook_cover_tile;
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder holder, TileInfoV2 data) {
		//reset image
        UserEventImageView coverImage = holder.getUserEventImageView(R.id.cover_image);
        ImageView chainImage = holder.getImageView(R.id.chain_img);
        View melmetroLogo = holder.getView(R.id.melmetro_logo);
        // Both images are cleared before the new URLs load, so a recycled holder does not show the
        // old pictures.
        coverImage.setImageDrawable(null);
        chainImage.setImageDrawable(null);
        // Visibility is set on every bind, so a recycled holder shows the logo on a tile without
        // a chain image.
        if (data.chainImageUrl != null) {
            chainImage.setVisibility(View.VISIBLE);
            melmetroLogo.setVisibility(View.GONE);
        } else {
            chainImage.setVisibility(View.GONE);
            melmetroLogo.setVisibility(View.VISIBLE);
        }
        SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
        // The list position logged is data.dataPos, while displayPos below is the holder's layout
        // position.
        logRecord.element = 8;
        logRecord.horizontalListDataPos = data.dataPos;

        OptionalSetupParams optionalSetupParams = new OptionalSetupParams();
        setOptionalSetupParamsCoordinators(optionalSetupParams);
        optionalSetupParams.cellView = holder.itemView;
        optionalSetupParams.displayPos = holder.getLayoutPosition();
        // A fresh list on each bind adds the ImageConstraintKey constraint to the impression.
        optionalSetupParams.extraImpressionConstraintKeys = new ArrayList<String>();
        optionalSetupParams.extraImpressionConstraintKeys.add("ImageConstraintKey");

        coverImage.setupEventLog(logRecord, eventLogger, optionalSetupParams);
	}

	@Override
	public HashMap<ViewId, String> urlsForViewHolder(
			RecyclerViewHolder holder, TileInfoV2 data) {
		// Always returns a map, with chain_img mapped to null when the tile has no chain image.
		HashMap<ViewId, String> urlMap = new HashMap<ViewId, String>();
		urlMap.put(new ViewId(R.id.cover_image), data.mainImageUrl);
        urlMap.put(new ViewId(R.id.chain_img), data.chainImageUrl);
		return urlMap;
	}

}
