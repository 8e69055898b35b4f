package com.melmetro.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Wrapping tag layout that places children left to right, breaks onto new rows, and centers each
 * row horizontally.
 */
public class TagContainerLayout extends FrameLayout {


	public ArrayList<Integer> lineOffsets = new ArrayList<Integer>();

	public ArrayList<Integer> coordinates = new ArrayList<Integer>();

	public TagContainerLayout(Context context) {
		this(context, null, 0);
	}

	public TagContainerLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TagContainerLayout(Context context, AttributeSet attrs,
			int defaultStyle) {
		super(context, attrs, defaultStyle);
	}

	private int lastVisibleIndex() {
		int last = getChildCount() - 1;
		while (last >= 0 && getChildAt(last).getVisibility() == GONE) {
			last--;
		}
		return last;
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		final int paddingLeft = getPaddingLeft();
		final int paddingTop = getPaddingTop();

		final int paddingRight = getPaddingRight();
		final int paddingBottom = getPaddingBottom();

		final int width = getMeasuredWidth();
		final int height = getMeasuredHeight();

		final int widthSize = width - paddingLeft - paddingRight;
		final int heightSize = height - paddingTop - paddingBottom;

		final int count = getChildCount();
		final int lastVisible = lastVisibleIndex();

		// Offsets and positions are recomputed on every layout pass
		lineOffsets.clear();
		coordinates.clear();

		int lineHeight = 0;

		int xpos = paddingLeft;
		int ypos = paddingTop;

		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);

			if (child.getVisibility() != GONE) {
				// Measures the child to get the size of this child
				child.measure(MeasureSpec.makeMeasureSpec(widthSize,
						MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(
						heightSize, MeasureSpec.AT_MOST));
				FrameLayout.LayoutParams childParams = (FrameLayout.LayoutParams) child
						.getLayoutParams();

				int childw = child.getMeasuredWidth();
				int childh = child.getMeasuredHeight();
				int childHorizontalMargin = childParams.leftMargin + childw
						+ childParams.rightMargin;
				int childVerticalMargin = childParams.topMargin + childh
						+ childParams.bottomMargin;
				// Falls to a new line
				if (xpos + childHorizontalMargin > width - paddingRight) {
					// Half the leftover space on the finished row becomes that row's centering
					// offset, e.g. 100 pixels free gives 50.
					lineOffsets.add((width - paddingRight - xpos) / 2);
					xpos = paddingLeft;
					ypos += lineHeight;
					lineHeight = 0;
				}
				// This offset is added at the last visible child, closing the last row.
				if (i == lastVisible) {
					/*
					 * last child, cannot fill the row so center it
					 */
					lineOffsets.add((width - paddingRight - xpos
							- childHorizontalMargin) / 2);
				}
				
				// Four entries per visible child, in order; GONE children leave no entries.
				coordinates.add(xpos + childParams.leftMargin);
				coordinates.add(ypos + childParams.topMargin);
				coordinates.add(xpos + childParams.leftMargin
						+ childw);
				coordinates.add(ypos + childParams.topMargin
						+ childh);
				lineHeight = Math.max(lineHeight, childVerticalMargin);
				xpos += childHorizontalMargin;
			}
		}
		int row = 0;
		int prevLeft = Integer.MIN_VALUE;
		int prevTop = paddingTop;
		int j = 0;
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);

			if (child.getVisibility() != GONE) {
				FrameLayout.LayoutParams childParams = (FrameLayout.LayoutParams) child
						.getLayoutParams();
				int left = coordinates.get(j * 4);
				int top = coordinates.get(j * 4 + 1) - childParams.topMargin;
				// A left edge smaller than the previous child's, or a lower row top, marks a wrap
				// to the next row.
				if (left < prevLeft || top > prevTop) {
					row++;
				}
				// Clamped to the last offset so a row lacking an entry still gets an offset.
				int offset = lineOffsets.get(Math.min(lineOffsets.size() - 1,
						row));

				child.layout(coordinates.get(j * 4) + offset,
						coordinates.get(j * 4 + 1),
						coordinates.get(j * 4 + 2) + offset,
						coordinates.get(j * 4 + 3));
				prevLeft = left;
				prevTop = top;
				j++;
			}

		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Get the required width
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		// Handles the padding of the parent view.
		int widthPadding = getPaddingLeft() + getPaddingRight();
		int heightPadding = getPaddingTop() + getPaddingBottom();

		// Get the content desired size on the paddings
		int desireWidth = 0;
		int desireHegiht = 0;
		int childState = 0;

		int childCount = getChildCount();
		int lastVisible = lastVisibleIndex();

		int childWidth = 0;
		int childHeight = 0;

		int rowHeight = 0;
		int rowWidth = 0;

		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);

			if (child.getVisibility() != GONE) {
				// Measure the child
				measureChild(child, widthMeasureSpec - widthPadding,
						heightMeasureSpec - heightPadding);
				LayoutParams childParams = (LayoutParams) child
						.getLayoutParams();

				childWidth = child.getMeasuredWidth() + childParams.rightMargin
						+ childParams.leftMargin;
				childHeight = child.getMeasuredHeight()
						+ childParams.topMargin + childParams.bottomMargin;
				// Wraps when the child would overflow the available width, closing the current
				// row's height and width.
				if (childWidth + rowWidth + widthPadding > widthSize) {
					desireHegiht += rowHeight;
					desireWidth = Math.max(desireWidth, rowWidth);
					rowWidth = childWidth;
					rowHeight = childHeight;

				} else {
					rowWidth += childWidth;
					rowHeight = Math.max(rowHeight, childHeight);

				}
				// The last row is closed here, at the last visible child.
				if (i == lastVisible) {
					desireHegiht += rowHeight;
					desireWidth = Math.max(desireWidth, rowWidth);
				}
				childState = View.combineMeasuredStates(childState,
						child.getMeasuredState());
			}

		}

		// Check against the minimum height and width
		desireHegiht = Math.max(desireHegiht + heightPadding,
				getSuggestedMinimumHeight());
		desireWidth = Math.max(desireWidth + widthPadding,
				getSuggestedMinimumWidth());

		setMeasuredDimension(
				View.resolveSizeAndState(desireWidth, widthMeasureSpec,
						childState), View.resolveSizeAndState(desireHegiht,
						heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));

	}

}
