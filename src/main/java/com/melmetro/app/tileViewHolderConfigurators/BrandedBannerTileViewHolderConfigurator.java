/*
 * Binds a sponsor banner tile: it clears the banner image, resizes the tile from its current
 * layout size, and attaches impression logging to the banner image, tagged with a story id set
 * from outside. The banner picture comes from mainImageUrl through urlsForViewHolder.
 */
package com.melmetro.app.tileViewHolderConfigurators;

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

import java.util.HashMap;

public class BrandedBannerTileViewHolderConfigurator extends ViewHolderConfigurator {

    /**
     * Null until setStoryId is called; the value at bind time is copied into each log record.
     */
    private String storyId;

	@Override
	public int getLayout() {
		return R.layout.product_tile_banner;
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder holder, TileInfoV2 tileInfo) {
    	fillRow(holder);
        ImageView bannerImage = holder.getImageView(R.id.sponsor_banner_image);
        bannerImage.setImageDrawable(null);
        ViewGroup.LayoutParams tileParams = holder.itemView.getLayoutParams();

        // The base dimensions are the item's own current layout width and height rather than
        // constants.
        FrameConfigurator.setLayoutParamsWithEqualDimensionScaling(holder.itemView,tileParams.width,tileParams.height);

        setupLogging(holder, tileInfo);
	}

    /*
    *Logging
    */
    private void setupLogging(RecyclerViewHolder holder, TileInfoV2 tileInfo){
        // The banner view must be a UserEventImageView; logging is attached to the image, not the
        // whole cell.
        UserEventImageView bannerImage = (UserEventImageView)holder.getView(R.id.sponsor_banner_image);
        OptionalSetupParams optionalParams = new OptionalSetupParams();
        setOptionalSetupParamsCoordinators(optionalParams);
        optionalParams.cellView = holder.itemView;
        optionalParams.displayPos = holder.getLayoutPosition();
        //Set this view as trackable by setting possible trackingUrls
        optionalParams.trackingUrl = tileInfo.trackingUrl;
        optionalParams.viewabilityTrackingDetails = tileInfo.viewabilityTrackingDetails;

        // Unlike the other tiles, no action is set; only element 163, the list position and
        // storyId are filled.
        SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
        logRecord.element = 163;

        logRecord.verticalListDataPos = holder.getLayoutPosition();
        logRecord.storyId = storyId;
        bannerImage.setupEventLog(logRecord, eventLogger, optionalParams);
    }


	@Override
	public HashMap<ViewId, String> urlsForViewHolder(
			RecyclerViewHolder holder, TileInfoV2 tileInfoV2) {
		HashMap<ViewId, String> urls = null;
		if(tileInfoV2 != null){
			urls = new HashMap<ViewId, String>();
			urls.put(new ViewId(R.id.sponsor_banner_image), tileInfoV2.mainImageUrl);
		}
		// Null when tileInfoV2 is null, otherwise one entry for the banner image.
		return urls;
	}

    /**
     * Must be called before a bind for the id to reach that bind's log record.
     */
    public void setStoryId(String storyId){
        this.storyId = storyId;
    }

}
