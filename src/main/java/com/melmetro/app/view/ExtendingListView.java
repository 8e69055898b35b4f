/*
 * A ListView that keeps one padding footer at the bottom. Its height is the list height minus the
 * stated heights of the rows from the second one down, so the rows below the first fill out the
 * list height.
 */
package com.melmetro.app.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ExtendingListView extends ListView {
	private View footerPadding;

	/**
	 * Held in pixels, converted from dp by the setters. They should be set before setAdapter,
	 * because the footer is sized from them.
	 */
	private int secondCellHeight, otherCellsHeight;
	private boolean shouldAddSpacingFooter = true;

	public ExtendingListView(Context context) {
		super(context);
	}

	public ExtendingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExtendingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		// A placeholder footer, so updateFooterPadding always has a footer to remove.
		footerPadding = new View(this.getContext());
		addFooterView(footerPadding);

		super.onFinishInflate();

	}

	public void setSecondCellHeight(int height) {
		Resources r = getResources();
		secondCellHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, height, r.getDisplayMetrics());
	}

	public void setOtherCellsHeight(int height) {
		Resources r = getResources();

		otherCellsHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, height, r.getDisplayMetrics());
	}

	public void setShouldAddSpacingFooter(boolean shouldAddSpacingFooter) {
		this.shouldAddSpacingFooter = shouldAddSpacingFooter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		updateFooterPadding(getHeight());
	}

	@Override
	protected void handleDataChanged() {
		super.handleDataChanged();
		updateFooterPadding(getHeight());
	}

	protected void updateFooterPadding(int listHeight) {
		if (getAdapter() != null) {
			// ListView.getCount includes footer views, so subtracting one leaves out the padding
			// footer. For example, 5 rows give count 5 and a cell height of second + 3 × other.
			int count = getCount() - 1;
			if (count >= 2) {

				int footerHeight;
				if (shouldAddSpacingFooter) {
					int cellsHeight = secondCellHeight
							+ (count - 2) * otherCellsHeight;
					footerHeight = listHeight - cellsHeight;
				} else {
					footerHeight = 0;
				}
				// The footer is replaced rather than resized, and the new one is added as not
				// selectable.
				removeFooterView(footerPadding);
				footerPadding = new View(this.getContext());
				footerPadding.setLayoutParams(new AbsListView.LayoutParams(
						LayoutParams.MATCH_PARENT, footerHeight));
				addFooterView(footerPadding, null, false);
			} else {
				// With fewer than two rows, the footer has zero height.
				removeFooterView(footerPadding);
				footerPadding = new View(this.getContext());
				footerPadding.setLayoutParams(new AbsListView.LayoutParams(
						LayoutParams.MATCH_PARENT, 0));
				addFooterView(footerPadding, null, false);
			}
		}
	}
}
