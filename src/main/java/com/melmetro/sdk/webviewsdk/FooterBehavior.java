package com.melmetro.sdk.webviewsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Visual behavior for a footer element that is anchored to the bottom of the screen, but must
 * respond to the scroll state of a peer view.
 */
public class FooterBehavior extends CoordinatorLayout.Behavior<LinearLayout> {

  // scroll level indicating the resting state of a downward scrolling content view.
  private int defaultDependencyTop = -1;

  public FooterBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean layoutDependsOn(CoordinatorLayout parent, LinearLayout child, View dependency) {
    // Only AppBarLayout peers drive this footer; other siblings are ignored.
    return dependency instanceof AppBarLayout;
  }

  /**
   * Translates the footer element by the distance the app bar layout has moved from its
   * initial top position.
   */
  @Override
  public boolean onDependentViewChanged(CoordinatorLayout parent, LinearLayout child, View dependency) {
    // The first call records the app bar's resting top; -1 is the unset marker, so a real top of
    // -1 would be re-recorded on every call.
    if (defaultDependencyTop == -1) {
      defaultDependencyTop = dependency.getTop();
    }
    // Moves the footer by the app bar's displacement from rest, e.g. rest 0 and current top -120
    // gives translationY 120, pushing the footer down as the bar scrolls away.
    child.setTranslationY(-(dependency.getTop()) + defaultDependencyTop );
    // Returning true tells CoordinatorLayout the child's position changed.
    return true;
  }
}
