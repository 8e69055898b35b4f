/*
 * A linear layout manager whose smooth scrolls end with the target item's top at the start of the
 * list, at the scroller's normal speed.
 */
package com.melmetro.app.view.recyclerView;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melmetro.app.view.TopSnapSmoothScroller;

public class SmoothScrollingLinearLayoutManager extends LinearLayoutManager {
  public SmoothScrollingLinearLayoutManager(Context context) {
    super(context);
  }

  @Override
  public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
    // A fresh scroller is built on every call. The state argument is never read.
    TopSnapSmoothScroller scroller = new TopSnapSmoothScroller(recyclerView.getContext());
    scroller.setTargetPosition(position);
    startSmoothScroll(scroller);
  }
}
