package com.melmetro.app.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmetro.app.application.DeepLinkManager;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.view.recyclerView.SKRecyclerView;

import java.util.Map;

import javax.inject.Inject;

/**
 * A screen shown as one of the home tabs. Subclasses build their content in createTabScreen and
 * take their parameters in setupScreen; the home activity refreshes a tab and scrolls it to the
 * top when the tab is selected. Injected through InjectableHomeTabBase (HomeTabComponent).
 */
public abstract class HomeTabScreen extends InjectableHomeTabBase {

  @Inject
  public DeepLinkManager appsFlyerManager;

  private SKRecyclerView recyclerView;

  public abstract View createTabScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

  /**
   * Takes the screen globals and the screen's parameters before the content is created.
   */
  public void setupScreen(ScreenGlobals screenGlobals, Map<String, String> params) {
  }

  @Override
  public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return createTabScreen(inflater, container, savedInstanceState);
  }

  @Override
  public void handleScreenParams(ScreenGlobals screenGlobals, Map<String, String> params) {
    setupScreen(screenGlobals, params);
  }

  public SKRecyclerView getRecyclerView() {
    return recyclerView;
  }

  public void setRecyclerView(SKRecyclerView recyclerView) {
    this.recyclerView = recyclerView;
  }

  /**
   * Called when the tab is selected: reloads the tab's content once its view exists.
   */
  public void refreshContent() {
    if (isAdded() && getView() != null) {
      onRefresh();
    }
  }

  public void scrollToPosition(int position) {
    if (recyclerView != null) {
      recyclerView.scrollToPosition(position);
    }
  }

  /**
   * Injects the screen once; Hilt bases of the subclasses override this with their own component.
   */
  public void injectIfNeeded() {
    inject();
  }
}
