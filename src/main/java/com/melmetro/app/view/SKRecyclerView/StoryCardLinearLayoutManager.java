/*
 * Linear layout manager that reports equal left and right padding, so an item of itemWidth sits
 * centered in parentWidth, narrowed by half of extraSpacing rounded up.
 */
package com.melmetro.app.view.SKRecyclerView;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;

public class StoryCardLinearLayoutManager extends LinearLayoutManager {
	private int parentWidth;
	private int itemWidth;
	private int extraSpacing;
	
	public StoryCardLinearLayoutManager(Context context, int orientation, boolean reverseLayout, int parentWidth, final int itemWidth, final int extraSpacing ) {
		super(context, orientation, reverseLayout);
		this.parentWidth = parentWidth;
		this.itemWidth = itemWidth;
		this.extraSpacing = extraSpacing;
	}
	
	@Override
	public int getPaddingLeft() {
		// With parentWidth 1080, itemWidth 900 and extraSpacing 15, this gives 90 minus 8, so 82
		// pixels on each side.
		int defaultSpacing = Math.round((parentWidth - itemWidth) / 2F);
		return defaultSpacing - (int)Math.ceil(extraSpacing / 2.0);
	}
	
	@Override
	public int getPaddingRight() {
		return getPaddingLeft();
	}
	
}
