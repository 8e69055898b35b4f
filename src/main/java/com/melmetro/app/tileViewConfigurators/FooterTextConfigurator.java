/*
 * Supplies a footer row whose text is chosen per row: getFeedRow reuses or inflates the footer
 * layout, then shows the message stored under rowIndex in the map from setPositionToMessageMap,
 * falling back to the entry under key -1.
 */
package com.melmetro.app.tileViewConfigurators;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.feed.FeedAdapter;
import com.melmetro.app.logging.UserEventListViewCoordinator;
import com.melmetro.app.logging.UserEventLogger;

import java.util.HashMap;

public class FooterTextConfigurator extends TileConfigurator {
	
	private HashMap<Integer, String> positionToMessageMap;
	
	public FooterTextConfigurator(Context context, UserEventLogger userEventLogger, UserEventListViewCoordinator userEventListViewCoordinator) {
		super(context, userEventLogger, userEventListViewCoordinator);
	}
	
	public void setPositionToMessageMap(HashMap<Integer, String> positionToMessageMap) {
		this.positionToMessageMap = positionToMessageMap;
	}
	
	@Override
	public View getFeedRow(FeedAdapter.FeedRow feedRow, int rowIndex, int sectionIndex, int rowIndexInSection, View rowView, ViewGroup parent) {
		// Only a null rowView is inflated (without attaching to parent); a recycled one is reused
		// and only has its text replaced.
		if (rowView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(this.context);
			rowView = layoutInflater.inflate(R.layout.footer_view, parent, false);
		}
		
		TextView footerTextView = (TextView)rowView.findViewById(R.id.footer_text_view);
		if (this.positionToMessageMap != null) {
			String footerText = this.positionToMessageMap.get(rowIndex);
			if (footerText == null) {
				// Key -1 acts as the default message. For example, with the map {0: "A", -1: "B"},
				// row 0 shows A and row 5 shows B. If -1 is also absent, the text becomes null.
				footerText = this.positionToMessageMap.get(-1);
			}
			footerTextView.setText(footerText);
		} else {
			// With no map set, the text is cleared so that a recycled row never keeps an earlier
			// message.
			footerTextView.setText(null);
		}
		
		return rowView;
	}
}
