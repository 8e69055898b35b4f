package com.melmetro.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melmetro.app.application.CrashlyticsLogger;

import java.util.ArrayList;

/**
 * Used to increase logging around the usage of HeaderViewListAdapter by this ListView.
 */
class WrapperListView extends ListView {

  public WrapperListView(Context context) {
    super(context);
  }

  /**
   * Returns the logging adapter subclass. The header and footer lists are handed to
   * HeaderViewListAdapter as given.
   */
  public HeaderViewListAdapter wrapHeaderListAdapterInternal(ArrayList<FixedViewInfo> mHeaderViewInfos, ArrayList<FixedViewInfo> mFooterViewInfos, ListAdapter adapter) {
    return new WrapperHeaderViewListAdapter(mHeaderViewInfos, mFooterViewInfos, adapter);
  }

  public WrapperListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public WrapperListView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public WrapperListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  /**
   * Used to increase logging around usages of HeaderViewListAdapter when verifying that Headers and Footers should be shown.
   */
  public class WrapperHeaderViewListAdapter extends HeaderViewListAdapter {

    public final ListAdapter wrappedAdapter;

    public WrapperHeaderViewListAdapter(ArrayList<FixedViewInfo> mHeaderViewInfos, ArrayList<FixedViewInfo> mFooterViewInfos, ListAdapter adapter) {
      super(mHeaderViewInfos, mFooterViewInfos, adapter);
      wrappedAdapter = adapter;
      if (adapter != null) {
        // Logs only when an adapter is given. The tag is the runtime class name of the enclosing
        // list.
        CrashlyticsLogger.logTagged(WrapperListView.this.getClass().getSimpleName(), "Use WrapperHeaderViewListAdapter: " + adapter.getClass().getSimpleName());
      }
    }

    @Override
    public int getHeadersCount() {
      // No headers are reported while the wrapped adapter has no items. A null wrapped adapter
      // counts as having no items.
      return wrappedAdapter == null || wrappedAdapter.getCount() == 0 ? 0 : super.getHeadersCount();
    }

    @Override
    public int getFootersCount() {
      // Footers follow the same rule: none are counted while the wrapped adapter is empty.
      return wrappedAdapter == null || wrappedAdapter.getCount() == 0 ? 0 : super.getFootersCount();
    }

    /*
     * Positions outside the adapter's range are reported as disabled.
     */
    @Override
    public boolean isEnabled(int position) {
      // The bounds check runs first, so super.isEnabled never receives a negative position or one
      // past the end.
      return position >= 0 && position < getCount() && super.isEnabled(position);
    }
  }
}
