/*
 * Supplies the badge grid of a profile screen. refresh sizes the table from the profile's badge
 * count. computeImageUrlAndProcessImageView picks a badge icon, a more-badges image or a
 * placeholder for each cell and wires its tap, and the shared click listener turns a tap into a
 * pushed badge-detail or more-badges screen. When the profile is missing or has no badges the
 * table holds a single row, filled by the empty view, whose button also opens the more-badges
 * screen. The profile, screen and logger come from the profile list adapter given at construction.
 */
package com.melmetro.app.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.activity.BadgeDetailScreen;
import com.melmetro.app.activity.MoreBadgesScreen;
import com.melmetro.app.activity.ProfileScreen;
import com.melmetro.app.application.ProfileInfo;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.graphics.ButtonDrawableFactory;

import java.util.HashMap;

public class BadgesAdapter extends ProfileTableAdapter {

	private SKLogger logger;
	private ProfileInfo profileInfo;
	private ProfileScreen screen;
	
	public static final int MAX_NUM_VIEW_TYPES = 3;
	
	public BadgesAdapter(ProfileListAdapter profileAdapter, ButtonDrawableFactory buttonDrawableFactory) {
		this.imageController = profileAdapter.imageController;
		this.inflater = LayoutInflater.from(profileAdapter.screen.activity);
		this.listView = profileAdapter.listView;
		this.hasEmptyView = true;
		this.buttonDrawableFactory = buttonDrawableFactory;
		this.profileInfo = profileAdapter.screen.profileInfo;
		this.screen = profileAdapter.screen;
		logger = screen.logger;
	}

	@Override
	public void destroyAdapter() {
	}

	@Override
	public void initialize() {
		refresh();
	}
	
	@Override
	public void refresh() {
		if (profileInfo.profile == null || profileInfo.profile.badges.isEmpty()) {
			// The single row stands for the empty view; the click listener relies on numRows being
			// 1 to treat any tap as the view-all-badges button.
			numRows = 1;
		} else {
			// With 5 badges this gives floor(9/3.0) = 3 and with 10 badges floor(14/3.0) = 4;
			// after the minimum of three and the two extra rows these become 5 and 6.
			numRows = (int) Math.floor((profileInfo.profile.badges.size() + 4) / 3.0);
			
			/*
			 * Include at least 3 rows
			 */
			numRows = Math.max(numRows, 3);
			
			/*
			 * Add two extra rows, including one for the view all badges button
			 */
			numRows += 2;
		}
	}
	
	@Override
	public String computeImageUrlAndProcessImageView(int index, ImageView imgView) {
		String imageUrl = null;
		// Before the profile loads the URL stays null and the view's listeners are left as they
		// were.
		if (profileInfo.profile == null) {
			/*
			 * no badges or badge image urls available yet
			 */
		} else {
			int numBadges = profileInfo.profile.badges.size();
			// Cell indexes run over the badges first, then one more-badges cell at index
			// numBadges, then placeholders that fill the remaining cells and take no taps.
			if (index < numBadges) {
				imageUrl = profileInfo.profile.badges.get(index).iconUrl;
				imgView.setOnClickListener(clickListener);
				imgView.setFocusable(true);
			} else if (index == numBadges) {
				imageUrl = profileInfo.profile.checkOutMoreBadgeUrl;
				imgView.setOnClickListener(clickListener);
				imgView.setFocusable(true);
			} else {
				imageUrl = profileInfo.profile.badgePlaceholderUrl;
				imgView.setClickable(false);
				imgView.setFocusable(false);
			}
		}
		
		return imageUrl;
	}
	
	@Override
	public View getEmptyView() {
		RelativeLayout emptyView = (RelativeLayout)inflater.inflate(R.layout.profile_no_content, null);
		return emptyView;
	}
	
	@Override
	public void setEmptyViewImages(View emptyView) {
		if (setImages) {
			ImageView rightLeft = (ImageView)emptyView.findViewById(R.id.profile_no_content_image);
			rightLeft.setImageResource(R.drawable.profile_no_badges);
			
			ImageView viewAllBadgesButton = (ImageView)emptyView.findViewById(R.id.profile_view_all_badges_button);
			
			// The button bitmap is decoded from resources on each call and wrapped by the button
			// drawable factory.
			Bitmap b = BitmapFactory.decodeResource(emptyView.getResources(), R.drawable.view_all_badges_button);
			Drawable d = buttonDrawableFactory.createButtonDrawable(b);
			
			viewAllBadgesButton.setImageDrawable(d);
			viewAllBadgesButton.setVisibility(View.VISIBLE);
			
			viewAllBadgesButton.setOnClickListener(clickListener);
			viewAllBadgesButton.setFocusable(true);
		}
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clears the pressed state first so the tapped view does not stay drawn as pressed
			// once a new screen is pushed.
			v.setPressed(false);
			if (numRows == 1) {
				/*
				 * view all badges tap
				 */
				logger.onEvent("Badge|MoreBadgesTapped");
				screen.parentScreen.pushScreen(MoreBadgesScreen.class, null);
			} else {
				// The view's String tag is mapped by getVirtualIndex to a cell index; placeholder
				// cells beyond numBadges match neither branch, so their taps are ignored.
				int index = getVirtualIndex((String) v.getTag());
				
				if (profileInfo.profile != null) {
					
					int numBadges = profileInfo.profile.badges.size();
					
					if (index >= 0 && index < numBadges) {
						/*
						 * view one badge tap
						 */
						SKAPI.Badge badge = profileInfo.profile.badges.get(index);
						
						BadgeDetailScreen.ScreenArgs badgeScreenArgs = new BadgeDetailScreen.ScreenArgs();
						badgeScreenArgs.badge = badge;
						// Badges opened from the profile allow removal; a missing badge id is
						// logged as "Unknown".
						badgeScreenArgs.allowRemove = true;
						
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("BadgeId", badge.badgeId != null ? badge.badgeId : "Unknown");
						logger.onEvent("Badge|DetailViewed", params);
						
						screen.parentScreen.pushScreen(BadgeDetailScreen.class, badgeScreenArgs);
						
					} else if (index == numBadges) {
						/*
						 * view all badges tap
						 */
						logger.onEvent("Badge|MoreBadgesTapped");
						screen.parentScreen.pushScreen(MoreBadgesScreen.class, null);
					}
				}
			}
		}
	};
}
