package com.melmetro.app.tabs;

import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.widget.SKSwipeRefreshLayout;

import java.util.Map;

/**
 * Base tab screen that wires up pull-to-refresh when a subclass sets pullToRefresh inside
 * createTabScreen.
 */
public abstract class TabScreen extends AppScreen implements SwipeRefreshLayout.OnRefreshListener {
  private static final int DEFAULT_PROGRESS_VIEW_OFFSET = 50;

  protected SKSwipeRefreshLayout pullToRefresh;

  public abstract void initTabScreen(ScreenGlobals screenGlobals, Map<String, String> passData);
  public abstract View createTabScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
  public abstract void onRefreshSelected();
  
  @Override
  public void init(ScreenGlobals screenGlobals, Map<String, String> passData) {
    initTabScreen(screenGlobals, passData);
  }

  @Override
  public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Subclasses must return a FrameLayout from createTabScreen, or this cast fails.
    FrameLayout mainView = (FrameLayout)createTabScreen(inflater, container, savedInstanceState);
    // Subclasses that leave pullToRefresh null get no pull-to-refresh.
    if (pullToRefresh != null) {
      pullToRefresh.setEnabled(true);
      pullToRefresh.setOnRefreshListener(this);
      // The offset is a dimension converted to pixels for the current display; the default is 50.
      pullToRefresh.setProgressViewEndTarget(false, FrameConfigurator.pixelDimension(getPullToRefreshOffset(), getContext()));
    }
    eventLogger.addUserEventCoordinator(screenSimpleUserEventCoordinator);
    return mainView;
  }

  @Override
  public void onRefresh() {
    // A refresh triggered in code shows the spinner too; the guard avoids setting it twice.
    startPullToRefresh();
    onRefreshSelected();
  }

  protected int getPullToRefreshOffset() {
    return DEFAULT_PROGRESS_VIEW_OFFSET;
  }

  protected void startPullToRefresh() {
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
