/*
 * Callbacks for impression tracking: on an impression, on a change from one view to another, and
 * on tracking start and stop.
 */
package com.melmetro.app.logging;

import android.view.View;

public abstract interface ViewabilityListener
{
  public abstract void onViewImpression(ViewImpression paramViewImpression, View paramView);
  
  public abstract void onViewChanged(ViewImpression paramViewImpression, View paramView1, View paramView2);
  
  public abstract void onTrackingStart();
  
  public abstract void onTrackingStop();
}
