package com.melmetro.app.view;

import android.view.View;
import android.view.ViewGroup;

import com.melmetro.app.adapter.DefaultsAdapter;

import java.lang.ref.WeakReference;

/**
 * Adapter that requests the next page when a row near the end of the list is bound.
 */
@Deprecated
public abstract class BaseRowAdapter extends DefaultsAdapter {
  /**
   * Pages count from 1, so the first request from getView asks for page 2.
   */
  public int currentPage = 1;
  /**
   * Held weakly so the adapter does not keep the list alive. Every use checks for a cleared
   * reference.
   */
  public WeakReference<SKListView> listRef;
  public int pageRequestOffset;

  /* (non-Javadoc)
   * @see android.widget.BaseAdapter#notifyDataSetChanged()
   */
  @Override
  public void notifyDataSetChanged(){

    //Reset the list's active views.
    SKListView list = null;
    if(listRef != null){
      list = listRef.get();
    }
    if(list != null){
      // Active views are cleared before super notifies observers of the change.
      list.resetActiveViewMarking();
    }

    super.notifyDataSetChanged();
  }

  public void refreshViews(){
    SKListView list = null;
    if(listRef != null){
      list = listRef.get();
    }
    if(list != null){
      list.invalidateViews();
    }
  }

  /**
   * Tells the list to load the next page.
   */
  public void nextPage(){
    // Only advances the counter. No request is made here.
    currentPage++;
  }

  /**
   * Shows the list's loading row.
   */
  public void updateListState(){
    SKListView list = null;
    if(listRef != null){
      list = listRef.get();
    }
    if(list != null){
      list.showLoadingRow();
    }
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    View view = createItemView(position, convertView, parent);

    // Example: with 20 items and an offset of 3, binding position 16 or later requests currentPage
    // + 1. This fires on every such bind, so requestPage may be called many times for the same
    // page.
    if(position >= getCount() - 1 - pageRequestOffset) {
      requestPage(currentPage + 1);
    }

    return view;
  }

  public abstract View createItemView(int position, View convertView, ViewGroup parent);
  public abstract void requestPage(int pageNumber);

  /**
   * Updates the list layout to not show loading layout.
   */
  public void updateListLayout(){

    //Hide the loading view.
    SKListView list = null;
    if(listRef != null){
      list = listRef.get();
    }
    if(list != null){
      list.hideLoadingRow();
    }
  }

  /**
   * Sets the offset from the last item that triggers a new page request.
   *
   * @param pageRequestOffset the offset in items from the last item.
   */
  public void setPageRequestOffset(int pageRequestOffset) {
    this.pageRequestOffset = pageRequestOffset;
  }

}
