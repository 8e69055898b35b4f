package com.melmetro.app.view.recyclerView;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A scrolling linear layout manager for story cards.
 * <p/>
 * Overrides getPaddingLeft and getPaddingRight to pad the left and right side of the list.
 */
public class StoryCardLinearLayoutManager extends LinearLayoutManager {

  public int parentWidth;
  public int itemWidth;
  public int extraSpacing;

  public StoryCardLinearLayoutManager(Context context, int orientation, boolean reverseLayout, int parentWidth, int itemWidth, int extraSpacing) {
    super(context, orientation, reverseLayout);

    this.parentWidth = parentWidth;
    this.itemWidth = itemWidth;
    this.extraSpacing = extraSpacing;
  }

  @Override
  public int getPaddingLeft() {
    // Centres one item, then pulls in by half the extra spacing. Example: parent 1080, item 900,
    // spacing 20 gives round(90) - ceil(10) = 80.
    return Math.round((parentWidth - itemWidth) / 2.0f) - (int) Math.ceil(extraSpacing / 2.0);
  }

  @Override
  public int getPaddingRight() {
    // Using the same value on both sides keeps the item centred.
    return getPaddingLeft();
  }
}
