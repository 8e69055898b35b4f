/*
 * Supplies a spacer row with no data to bind. A recycled view is returned unchanged, and an
 * optional height set through setHeightInDp is applied when a new view is inflated.
 */
package com.melmetro.app.tileViewConfigurators;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmetro.app.R;
import com.melmetro.app.feed.FeedAdapter;
import com.melmetro.app.logging.UserEventListViewCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.util.FrameConfigurator;

public class SubtabSpacerConfigurator extends TileConfigurator {

	/**
	 * Null means the layout's own height is kept.
	 */
	private Integer heightInDp;
	
	public SubtabSpacerConfigurator(Context context,
			UserEventLogger userEventLogger,
			UserEventListViewCoordinator userEventCoordinator) {
		super(context, userEventLogger, userEventCoordinator);
	}

	@Override
	public View getFeedRow(FeedAdapter.FeedRow feedRow, int displayPosition,
			int firstDataPosition, int secondDataPosition, View convertView,
			ViewGroup rootView) {		
		if (convertView == null) {
			convertView = (LayoutInflater.from(context).inflate(R.layout.home_feed_subtab_row, rootView, false));
			
			// The height is applied only at inflation, so recycled views keep the height they were
			// created with. setHeightInDp affects only views inflated after it is called.
			if (heightInDp != null) {
				FrameConfigurator.setHeight(convertView, heightInDp);
			}
		}

		return convertView;
	}

	public void setHeightInDp(int heightInDp) {
		this.heightInDp = heightInDp;
	}
}
