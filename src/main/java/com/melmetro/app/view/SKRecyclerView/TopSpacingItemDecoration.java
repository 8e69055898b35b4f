/*
 * Item decoration that adds space above only the item at layout position 0, converting the given
 * spacing from dp to pixels by screen density.
 */
package com.melmetro.app.view.SKRecyclerView;

import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class TopSpacingItemDecoration  extends RecyclerView.ItemDecoration{
	
	private int spacing;
	
	public TopSpacingItemDecoration(final int spacing) {
		this.spacing = spacing;
	}
	
	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {  	
		float scale = parent.getResources().getDisplayMetrics().density;
		RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
		int position = layoutParams.getViewLayoutPosition();
		if (position == 0) {
			// The cast truncates, so spacing 10 at density 2.625 gives 26 pixels rather than
			// 26.25.
			outRect.set(0, (int)(spacing * scale), 0, 0);
		} else {
			outRect.set(0, 0, 0, 0);
		}
	}
}
