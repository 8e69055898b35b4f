/*
 * Renders section header rows. It inflates section_header_row only when no recycled view is given
 * and keeps a ViewHolder in the view tag. On every bind it sets the header title from the row's
 * first tile.
 */
package com.melmetro.app.tileViewConfigurators;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.feed.FeedAdapter;
import com.melmetro.app.logging.UserEventListViewCoordinator;
import com.melmetro.app.logging.UserEventLogger;

public class SectionHeaderConfigurator extends TileConfigurator {

	public SectionHeaderConfigurator(Context context,
			UserEventLogger userEventLogger,
			UserEventListViewCoordinator userEventCoordinator) {
		super(context, userEventLogger, userEventCoordinator);
	}

	@Override
	public View getFeedRow(FeedAdapter.FeedRow feedRow, int displayPosition,
			int firstDataPosition, int secondDataPosition, View convertView,
			ViewGroup rootView) {
		View sectionHeaderRow = null;
		ViewHolder viewHolder = null;
		// A recycled view already carries the holder set when it was first inflated, so no lookups
		// are repeated.
		if (convertView != null) {
			sectionHeaderRow = convertView; 
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			sectionHeaderRow = 
					LayoutInflater.from(context).inflate(R.layout.section_header_row, rootView, false);
			viewHolder = new ViewHolder();
			viewHolder.populate(sectionHeaderRow);
			sectionHeaderRow.setTag(viewHolder);
		}
		
		TextView titleText = viewHolder.getTextView(R.id.section_header_title_field);
		// Set on every bind because a recycled view may still show another header's title.
		titleText.setText(feedRow.firstTile.title);
		
		return sectionHeaderRow;
	}

}
