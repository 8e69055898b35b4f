/*
 * Binds a FavedTile's fave state onto a ViewHolder's views. adaptFaveCountView shows the fave
 * count area, picks the icon drawable from the faved flag, attaches the tap listener and fills in
 * the total text. adaptNoFaveCountView hides that area instead. Each view lookup is null-checked,
 * so a layout without one of these views is skipped rather than failing.
 */
package com.melmetro.app.offers;

import android.view.View;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewHolder;

public class FaveAdapter
{

	public void adaptFaveCountView(ViewHolder holder, View.OnClickListener faveTappedListener, FavedTile favable)
	{
		View faveCount = holder.getView(R.id.fave_count);
		if (faveCount != null)
		{
			faveCount.setVisibility(View.VISIBLE);
			// show the fave icon, in its faved state when the tile is faved
			View faveIcon = holder.getView(R.id.fave_icon);
			if (faveIcon != null)
			{
				faveIcon.setVisibility(View.VISIBLE);
				faveIcon.setBackgroundResource(favable.isFaved() ? R.drawable.fave_button_icon_pink : R.drawable.fave_button_icon);
			}
			// set up fave button tap
			if (faveTappedListener != null)
			{
				// The tile goes on the tag so one shared listener can get the tapped tile from the
				// clicked view.
				faveCount.setTag(favable);
				faveCount.setOnClickListener(faveTappedListener);
			}
		}
		// show the fave total
		if (favable.totalCount() != null)
		{
			TextView faveTotal = holder.getTextView(R.id.fave_total);
			if (faveTotal != null)
			{
				faveTotal.setText(favable.totalCount());
				faveTotal.setVisibility(View.VISIBLE);
			}
		}
	}

	public void adaptNoFaveCountView(ViewHolder holder)
	{
		View faveCount = holder.getView(R.id.fave_count);
		if (faveCount != null)
		{
			faveCount.setVisibility(View.GONE);
		}
	}


}
