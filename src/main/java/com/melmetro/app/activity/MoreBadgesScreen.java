/*
 * Shows the list of all badges. On creation it inflates the badge layout, attaches a
 * MoreBadgesListAdapter to the list and starts a background ProfilesAllBadgesRequest.
 * completedResponse then fills the adapter with the returned badges or shows an error alert. The
 * request field marks the current fetch, and responses for any other request are ignored.
 * onDestroy cancels that fetch and tears down the adapter. refreshImageData and releaseImageData
 * toggle the adapter's setImages flag to load or drop row images.
 */
package com.melmetro.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.MoreBadgesListAdapter;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.ImagePruner;
import com.melmetro.app.util.NotificationCenter;

public class MoreBadgesScreen extends BaseScreen implements IAPICallback {

  public Activity activity;
  public StackScreen parentScreen;
  private View mainView;
  private ListView listView;
  private MoreBadgesListAdapter listAdapter;
  private SKAPI.ProfilesAllBadgesRequest request;
  private AlertViewFactory alertFactory;
  private NotificationCenter notificationCenter;

  public void onCreateScreen(Activity theActivity, Bundle savedInstanceState, ViewGroup parentView, Object screenArgs) {

    parentScreen = (StackScreen) findAncestorScreenOfClass(StackScreen.class);
    activity = theActivity;

    SKApp app = (SKApp) activity.getApplication();
    alertFactory = app.alertFactory;
    notificationCenter = app.notificationCenter;
    
    LayoutInflater inflater = LayoutInflater.from(activity);

    mainView = inflater.inflate(R.layout.more_badges_screen, null);
    listView = (ListView) mainView.findViewById(R.id.more_badges_list);

    listAdapter = new MoreBadgesListAdapter(this, app.imageManager, listView, app.buttonDrawableFactory, screenArgs);
    listView.setAdapter(listAdapter);
    // A null divider removes the separator lines between badge rows.
    listView.setDivider(null);
    
    // request the badges
    request = new SKAPI.ProfilesAllBadgesRequest();
    app.apiManager.fetchInBackground(request, this);
  }

  public View getView() {
    return mainView;
  }

  public void onDestroy() {
    super.onDestroy();

    // After this block request is null, so a callback that still arrives no longer matches in
    // completedResponse and is dropped.
    if (request != null) {
      // the request might be null if we had previously canceled it
      // so only try to cancel if it's not null.
      SKApp app = (SKApp) activity.getApplication();
      app.apiManager.cancel(request, this);
    }
    request = null;
    
    listAdapter.destroyAdapter();
    notificationCenter.removeObserver(this);
  }
  
  public Object saveInstanceState() {
    // Saved state comes entirely from the adapter; the screen keeps none of its own.
    return listAdapter.saveInstanceState();
  }
  
  public void refreshImageData() {
    if (listAdapter != null) {
      listAdapter.setImages = true;
      listAdapter.notifyDataSetChanged();
    }
  }

  public void releaseImageData() {
    if (listView != null && listAdapter != null) {
      listAdapter.setImages = false;
      ImagePruner.releaseImages(listView);
    }
  }
  
  public void completedResponse(IAPIObject request, DataResponse dataResponse) {
    // The match is by identity, so only the request created in onCreateScreen is handled, and only
    // while it has not been cleared by onDestroy.
    if (request == this.request) {
      if (dataResponse.success) {
        SKAPI.ProfilesAllBadgesResponse response = (SKAPI.ProfilesAllBadgesResponse) dataResponse.responseData;
        listAdapter.setData(response.badges);
        listAdapter.notifyDataSetChanged();
      } else {
        alertFactory.showResponseErrorAlert(dataResponse);
      }
    }
  }
  
  /**
   * Intermediate responses are ignored; only the completed response updates the list.
   */
  public void receivedResponse(IAPIObject request, DataResponse dataResponse) {
  }  

}
