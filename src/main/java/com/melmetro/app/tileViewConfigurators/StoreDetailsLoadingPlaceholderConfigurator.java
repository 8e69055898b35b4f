/*
 * Supplies the loading placeholder row for the store details screen: it inflates the placeholder
 * layout on first use and binds no data.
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

// feed element for loading store details for store details screen.
public class StoreDetailsLoadingPlaceholderConfigurator extends TileConfigurator {

	public StoreDetailsLoadingPlaceholderConfigurator(Context context,
													  UserEventLogger userEventLogger, UserEventListViewCoordinator userEventListViewCoordinator) {
		super(context, userEventLogger, userEventListViewCoordinator);
	}

	@Override
	public View getFeedRow(FeedAdapter.FeedRow row, int rowDisplayPosition,
			int firstDataPosition, int secondDataPosition,
			View rowView, ViewGroup parent) {
		View loadingPlaceholder;
		// Check whether the row already exists.
		if (rowView != null) {
			loadingPlaceholder = rowView;
		} else {
			// Create new row cell.
			LayoutInflater inflater = LayoutInflater.from(context);
			loadingPlaceholder = inflater.inflate(
					R.layout.store_details_loading_placeholder, parent, false);

		}
		
		return loadingPlaceholder;
	}
}
