/*
 * A linear layout manager whose smoothScrollToPosition uses the slower top-snapping scroller in
 * place of the normal-speed one its parent installs.
 */
package com.melmetro.app.view.recyclerView;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.melmetro.app.view.SlowTopSnapSmoothScroller;

public class SlowSmoothScrollingLinearLayoutManager extends SmoothScrollingLinearLayoutManager {
  public SlowSmoothScrollingLinearLayoutManager(Context context) {
    super(context);
  }

  @Override
  public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
    SlowTopSnapSmoothScroller scroller = new SlowTopSnapSmoothScroller(recyclerView.getContext());
    // The target has to be set before the scroller starts. The state argument is never read, and
    // starting the scroller replaces any smooth scroll that is already running.
    scroller.setTargetPosition(position);
    startSmoothScroll(scroller);
  }
}
