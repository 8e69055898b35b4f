/*
 * A smooth scroller that, on vertical scrolls, stops with the target item's top edge aligned to
 * the start of the list.
 */
package com.melmetro.app.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class TopSnapSmoothScroller extends LinearSmoothScroller {

  public TopSnapSmoothScroller(Context context) {
    super(context);
  }

  @Override
  public int getVerticalSnapPreference() {
    return SNAP_TO_START;
  }
}
