/*
 * Supplies the "see more" feed row and the factory methods that create its tile data.
 * getSeeMoreTile and getBeamMeBackTile build TileInfoV2 objects of type 1000 with a localized
 * title, and getFeedRow later reads that title back from row.firstTile. Each instance holds one
 * click listener for the find-more button and a display type, PLUS by default. That display type
 * chooses between the plus icon and the back arrow for every row the instance binds.
 */
package com.melmetro.app.tileViewConfigurators;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.feed.FeedAdapter;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventListViewCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class SeeMoreTileConfigurator extends TileConfigurator {
	private View.OnClickListener findMoreFeedClickListener;
	private SeeMoreDisplayType displayType;
	
	
	public enum SeeMoreDisplayType {
		PLUS,
		BACK
	}
	
	/**
	 * Title rule: if any of the three filters is present, a category filter wins over a location
	 * or district filter. For example, with locationInfo set and category null, the
	 * location-filtered title is used. When all three are null the title is left unset, so the row
	 * shows whatever title TileInfoV2 holds by default.
	 */
	public static TileInfoV2 getSeeMoreTile(BasicLocationInfoV2 locationInfo, String selectedDistrict, String category, Context context) {

        TileInfoV2 seeMoreTile = new TileInfoV2();
        seeMoreTile.type = 1000;
        
        if(locationInfo != null || selectedDistrict != null || category != null) {
        	if(category != null) {
        		seeMoreTile.title = context.getString(R.string.see_more_category_filtered_title);
        	}
        	else {
        		seeMoreTile.title = context.getString(R.string.see_more_location_filtered_title);
        	}
        }

        return seeMoreTile;
    }
	
	/**
	 * Uses the same tile type as getSeeMoreTile, but its title is always the related-offers button
	 * text, whatever filters are active.
	 */
	public static TileInfoV2 getBeamMeBackTile(Context context) {
        TileInfoV2 beamMeBackTile = new TileInfoV2();
        beamMeBackTile.type = 1000;
        beamMeBackTile.title = context.getString(R.string.related_offers_see_more_button_text);

        return beamMeBackTile;
	}
	
	public SeeMoreTileConfigurator(Context context, UserEventLogger userEventLogger, UserEventListViewCoordinator listViewCoordinator, View.OnClickListener findMoreFeedClickListener) {
		super(context, userEventLogger, listViewCoordinator);
		this.findMoreFeedClickListener = findMoreFeedClickListener;
		// PLUS is the default. setDisplayType changes it only for rows bound afterwards, so rows
		// already on screen keep their icon until they are bound again.
		this.displayType = SeeMoreDisplayType.PLUS;
	}
	
	public void setDisplayType(SeeMoreDisplayType displayType) {
		this.displayType = displayType;
	}
	
	public SeeMoreDisplayType getDisplayType() {
		return displayType;
	}

	@Override
	public View getFeedRow(FeedAdapter.FeedRow row, int rowDisplayPosition,
			int firstDataPosition, int secondDataPosition,
			View rowView, ViewGroup parent) {
		ViewHolder holder;
        
        // The ViewHolder is created once per inflated view and stored as its tag, so recycled rows
        // get it back from the tag in the else branch.
        if(rowView == null) {
        	LayoutInflater inflater = LayoutInflater.from(context);
        	rowView = inflater.inflate(R.layout.home_feed_find_more, parent, false);
        	
        	holder = new ViewHolder();
        	holder.populate(rowView);
        	rowView.setTag(holder);
        }
        else {
        	holder = (ViewHolder) rowView.getTag();
        }
        
        String title = row.firstTile.title;
        holder.getTextView(R.id.find_more_text).setText(title);
        
        View plus = holder.getView(R.id.find_more_plus);
        View back = holder.getView(R.id.find_more_back);
        
        // Each branch hides the other icon, because a recycled row may still show the icon from
        // its previous bind. If displayType were set to null, neither branch would run and both
        // visibilities would stay as they were.
        if(displayType == SeeMoreDisplayType.PLUS) {
        	plus.setVisibility(View.VISIBLE);
        	back.setVisibility(View.GONE);
        	plus.setBackgroundResource(R.drawable.plus);
        }
        else if(displayType == SeeMoreDisplayType.BACK) {
        	back.setVisibility(View.VISIBLE);
        	plus.setVisibility(View.GONE);
        	back.setBackgroundResource(R.drawable.brown_arrow_back);
        }

        SKButton findMoreButton = (SKButton) holder.getView(R.id.find_more);
        // The listener is reassigned on every bind, so all rows share the one listener passed to
        // the constructor.
        findMoreButton.setOnClickListener(this.findMoreFeedClickListener);

        // The log record is attached to the button rather than to the row, and it carries the
        // displayed title along with the data position.
        SKAPI.ClientLogRecord userEvent = new SKAPI.ClientLogRecord();
        userEvent.element = 59;
        userEvent.action = 4;
        userEvent.title = title;
        userEvent.verticalListDataPos = firstDataPosition;
        IUserEventView.OptionalSetupParams optionalParams = new IUserEventView.OptionalSetupParams();
        optionalParams.userEventCoordinator = this.listViewCoordinator;
        optionalParams.verticalListViewCell = holder.getView();
        optionalParams.verticalListDisplayPos = rowDisplayPosition;
        findMoreButton.setupEventLog(userEvent, this.userEventLogger, optionalParams);
        
        return rowView;
	}

}
