/*
 * Builds or recycles the rewards mall header row that shows the profile's coin balance. On first
 * use, getView inflates the layout and caches its child views in a ViewHolder stored as the view's
 * tag. On reuse, it restores the defaults recorded for childIds. Either way, it then writes the
 * formatted balance and a plural unit label.
 */
package com.melmetro.app.rewards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewDefaults;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.points.ProfilePoints;
import com.melmetro.app.util.NumberFormatter;

/**
 * @brief Controller for the kicks header in the rewards mall.
 */
public class RewardsMallKicksHeaderController {

	//points data
	private ProfilePoints profilePoints;
	private Context context;
	private LayoutInflater inflater;

	/**
	 * These are the views whose default state ViewDefaults records at inflation, so that
	 * resetViewDefaults can restore them when the row is recycled.
	 */
	private int[] childIds = { 
			R.id.rewards_mall_kicks_header,
			R.id.rewards_mall_kicks_label,
			R.id.kicks_header_kicks_text,
			R.id.kicks_header_you_earned_text,
			R.id.kicks_header_kicks_number,
			R.id.kicks_header_kicks_unit
	};
	
	/** Constructor. */
	public RewardsMallKicksHeaderController(Context context, LayoutInflater inflater, ProfilePoints profilePoints) {
		this.context = context;
		this.inflater = inflater;
		this.profilePoints = profilePoints;
	}

	public void destroy() {
		
	}
	
	public View getView(View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View kicksHeaderView = convertView;
		
		// create the kicks header view
		if (kicksHeaderView == null) {
			kicksHeaderView = inflater.inflate(R.layout.rewards_mall_kicks_header, parent, false);
			viewHolder = new ViewHolder();
    		viewHolder.populate(kicksHeaderView);
    		viewHolder.setViewDefaults(new ViewDefaults(kicksHeaderView, childIds));
			kicksHeaderView.setTag(viewHolder);
		} else {				
			kicksHeaderView = convertView;
    		viewHolder = (ViewHolder)kicksHeaderView.getTag();
			// A recycled row is reset before binding, so that state set by an earlier binding does
			// not carry over into this one.
			viewHolder.resetViewDefaults();	
		}

		// show the kicks balance
		TextView kicksHeaderKicksNumber = (TextView) viewHolder.getView(R.id.kicks_header_kicks_number);
		TextView kicksHeaderKicksUnit = (TextView) viewHolder.getView(R.id.kicks_header_kicks_unit);
		kicksHeaderKicksNumber.setText(NumberFormatter.formatWholeNumber(profilePoints.getCoinsBalance()));
		// The balance picks the plural form, so a balance of 1 and a balance of 5 can get
		// different unit strings from the same resource.
		kicksHeaderKicksUnit.setText(context.getResources().getQuantityString(R.plurals.common_caps_kick_amount_label, profilePoints.getCoinsBalance()));

		return kicksHeaderView;
	}
}
