/*
 * Base class for tab screens; subclasses supply initTabScreen, createTabScreen and
 * onRefreshSelected. createScreen takes the subclass's view and adds shared behaviour:
 * pull-to-refresh if the subclass set pullToRefresh, the user-event coordinator when an event
 * logger exists, and a NavHeaderController when the layout has a nav header. onDestroy tears that
 * controller down. Helpers show and hide a single loading toast and start or stop the refresh
 * spinner.
 */
package com.melmetro.app.tabs;

import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.melmetro.app.R;
import com.melmetro.app.activity.NavHeaderController;

import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.overlays.OverlayLayerView;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.widget.SKSwipeRefreshLayout;

import java.util.Map;

public abstract class TabScreen extends AppScreen implements SwipeRefreshLayout.OnRefreshListener {
  /**
   * Passed through FrameConfigurator.pixelDimension as the spinner's end position; subclasses
   * change it by overriding getPullToRefreshOffset.
   */
  private static final int DEFAULT_PROGRESS_VIEW_OFFSET = 50;

  protected SKSwipeRefreshLayout pullToRefresh;
  /** Built for a tab screen whose layout holds a nav header (R.id.nav_header). */
  protected NavHeaderController navHeaderController;
  /** The screen's local overlay layer: screens here show no local overlays (see AppScreen), so it stays null. */
  protected OverlayLayerView overlayLayer;
  private Toast loadingToast;

  public abstract void initTabScreen(ScreenGlobals screenGlobals, Map<String, String> passData);
  public abstract View createTabScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
  public abstract void onRefreshSelected();
  
  @Override
  public void init(ScreenGlobals screenGlobals, Map<String, String> passData) {
    initTabScreen(screenGlobals, passData);
  }

  @Override
  public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // createTabScreen must return a FrameLayout, or this cast throws. It must also assign
    // pullToRefresh before returning for the refresh wiring below to apply.
    FrameLayout mainView = (FrameLayout)createTabScreen(inflater, container, savedInstanceState);
    if (pullToRefresh != null) {
      pullToRefresh.setEnabled(true);
      pullToRefresh.setOnRefreshListener(this);
      // The false argument turns off SwipeRefreshLayout's scaling of the progress spinner.
      pullToRefresh.setProgressViewEndTarget(false, FrameConfigurator.pixelDimension(getPullToRefreshOffset(), getContext()));
    }
    // A screen the tab pager hosts is attached with its screen logger only (no user event logger).
    if (eventLogger != null) {
      eventLogger.addUserEventCoordinator(screenSimpleUserEventCoordinator);
    }
    FrameLayout navHeader = (FrameLayout) mainView.findViewById(R.id.nav_header);
    if (navHeader != null) {
      ScreenGlobals sg = screenGlobals;
      navHeaderController = new NavHeaderController(getAppScreenActivity(), this, sg.userAccount, sg.profileInfo,
          sg.imageManager, sg.bitmapHelpers, sg.profilePoints, sg.badgeManager, sg.notificationCenter,
          sg.clientFlagsManager, eventLogger, sg.appPrefs, sg.rewardsDataController);
      navHeaderController.loadNavHeader(navHeader);
    }
    return mainView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (navHeaderController != null) {
      navHeaderController.destroy();
    }
  }

  /** Text of the toast shown while the tab loads; null shows none. */
  public String getLoadingText() {
    return null;
  }

  protected void showLoadingToast() {
    // A toast already on screen, or null text, skips the call, so repeated calls show at most one
    // toast.
    if (loadingToast == null && getLoadingText() != null) {
      loadingToast = Toast.makeText(getContext(), getLoadingText(), Toast.LENGTH_LONG);
      loadingToast.show();
    }
  }

  protected void hideLoadingToast() {
    if (loadingToast != null) {
      loadingToast.cancel();
      // Reset so a later showLoadingToast can show a new toast.
      loadingToast = null;
    }
  }

  @Override
  public void onRefresh() {
    // Nothing in this class stops the spinner after onRefreshSelected; stopPullToRefresh does
    // that.
    startPullToRefresh();
    onRefreshSelected();
  }

  protected int getPullToRefreshOffset() {
    return DEFAULT_PROGRESS_VIEW_OFFSET;
  }

  protected void startPullToRefresh() {
    // The isRefreshing guards keep the calls idempotent, and the null check covers screens without
    // a refresh layout.
    if (pullToRefresh != null && !pullToRefresh.isRefreshing()) {
      pullToRefresh.setRefreshing(true);
    }
  }

  protected void stopPullToRefresh() {
    if (pullToRefresh != null && pullToRefresh.isRefreshing()) {
      pullToRefresh.setRefreshing(false);
    }
  }
}
