/*
 * Shows a list of badges as a table of image cells, three to a row, and opens a detail screen when
 * a badge is tapped. The constructor connects an image controller to the list view. It also
 * restores the badge list from saved state when that state has the matching type. setData replaces
 * the list and recomputes the row count, and saveInstanceState returns the same list for a later
 * restore. The badge list must be set, through setData or restored state, before refresh or image
 * binding run, because both call badges.size().
 */
package com.melmetro.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.melmetro.app.activity.BadgeDetailScreen;
import com.melmetro.app.activity.MoreBadgesScreen;
import com.melmetro.app.controllers.ListImageController;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.graphics.ButtonDrawableFactory;

import java.util.ArrayList;

public class MoreBadgesListAdapter extends ProfileTableAdapter {

	/**
	 * Carries the badge list from saveInstanceState back into the constructor.
	 */
	public static class MoreBadgesListSavedState {
		public ArrayList<SKAPI.Badge> badges;
	}

	/**
	 * Maps the tapped cell's tag to a virtual index and pushes the detail screen on the parent
	 * screen with removal turned off.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.setPressed(false);

			int badgeIndex = getVirtualIndex((String) v.getTag());
			int badgeCount = badges.size();

			// Ignores taps whose index falls outside the current list, for example a negative
			// index or one past the end of a shorter list.
			if (badgeIndex >= 0 && badgeIndex < badgeCount) {
				SKAPI.Badge badge = badges.get(badgeIndex);
				BadgeDetailScreen.ScreenArgs args = new BadgeDetailScreen.ScreenArgs();
				args.badge = badge;
				args.allowRemove = false;
				screen.parentScreen.pushScreen(BadgeDetailScreen.class, args);
			}
		}
	};

	private MoreBadgesScreen screen;
	private ArrayList<SKAPI.Badge> badges;

	public MoreBadgesListAdapter(MoreBadgesScreen screen,
			ImageManager imageManager, ListView listView,
			ButtonDrawableFactory buttonDrawableFactory,
			Object savedInstanceState) {

		this.imageController = new ListImageController(imageManager, listView,
				this);
		inflater = LayoutInflater.from(screen.activity);
		this.listView = listView;
		hasEmptyView = false;
		this.buttonDrawableFactory = buttonDrawableFactory;
		this.screen = screen;

		// Restores only when the object is a MoreBadgesListSavedState; otherwise badges stays null
		// until setData is called.
		if (savedInstanceState != null
				&& savedInstanceState instanceof MoreBadgesListSavedState) {
			MoreBadgesListSavedState state = (MoreBadgesListSavedState) savedInstanceState;
			badges = state.badges;
		}
	}

	@Override
	public void initialize() {
	}

	@Override
	public void refresh() {
		// Three badges per row plus two extra rows; for example 7 badges gives ceil(7/3.0)=3, so 5
		// rows, and an empty list gives 2 rows.
		this.numRows = (int) Math.ceil(badges.size() / 3.0) + 2;
	}

	public void setData(ArrayList<SKAPI.Badge> b) {
		badges = b;
		refresh();
	}

	@Override
	public String computeImageUrlAndProcessImageView(int virtualIndex,
			ImageView imageview) {

		String imageUrl = null;
		int badgeCount = badges.size();

		// Slots past the last badge get no URL and are made non-interactive, so the empty cells in
		// the last row cannot be tapped.
		if (virtualIndex < badgeCount) {
			SKAPI.Badge badge = badges.get(virtualIndex);
			imageUrl = badge.iconUrl;
			imageview.setOnClickListener(clickListener);
			imageview.setFocusable(true);
		} else {
			imageview.setClickable(false);
			imageview.setFocusable(false);
		}
		return imageUrl;
	}

	@Override
	public void destroyAdapter() {
		// Stops pending image loads for this list view when the adapter is torn down.
		imageController.cancelAll(listView);
	}

	@Override
	public View getEmptyView() {
		return null;
	}

	@Override
	public void setEmptyViewImages(View emptyView) {
	}

	@Override
	public Object saveInstanceState() {
		MoreBadgesListSavedState state = new MoreBadgesListSavedState();
		state.badges = badges;
		return state;
	}

}
