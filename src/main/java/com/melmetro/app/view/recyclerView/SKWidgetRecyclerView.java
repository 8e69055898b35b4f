/*
 * Each time scrolling comes to rest, this saves the layout manager's instance state into the
 * client data of the tile held in this view's tag. Other code can then read the list's scroll
 * position back from that tile.
 */
package com.melmetro.app.view.recyclerView;

import android.content.Context;
import android.util.AttributeSet;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

import java.lang.ref.WeakReference;

/**
 * {@code SKRecyclerView} implementation that tracks the current scroll position of the recycler view and saves it to the
 * corresponding {@code TileInfoV2}.
 */
public class SKWidgetRecyclerView extends SKRecyclerView {

  @Override
  public void onScrollStateChanged(int state) {
    super.onScrollStateChanged(state);

    // Only the idle state is saved, so positions in the middle of a drag or fling are never
    // stored. The super call runs first, so the active range is already updated.
    if (state == SCROLL_STATE_IDLE) {
      @SuppressWarnings("unchecked")
      WeakReference<TileInfoV2> p = (WeakReference<TileInfoV2>) getTag(R.id.widget_tile_info);
      // The tag holds a weak reference. If the tag is unset or the tile has been collected,
      // nothing is saved.
      if (p != null) {
        TileInfoV2 tile = p.get();
        if (tile != null) {
          tile.clientData().put("PARAMS_CLIENT_DATA_WIDGET_SCROLL_POS", getLayoutManager().onSaveInstanceState());
        }
      }
    }
  }

  public SKWidgetRecyclerView(Context context) {
    super(context);
  }

  public SKWidgetRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SKWidgetRecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
}
