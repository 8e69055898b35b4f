/*
 * Describes a scrollable container to the logging code: its size, scroll direction, visible
 * children and active positions. It has constants for the two directions and a 0.7 minimum visible
 * ratio.
 */
package com.melmetro.app.logging;

import android.view.View;

public abstract interface ScrollableViewContainer
{
  public static final int DIRECTION_UP = 0;
  public static final int DIRECTION_DOWN = 1;
  public static final float MIN_VISIBLE_RATIO = 0.7F;
  
  public abstract int getHeight();
  
  public abstract int getWidth();
  
  public abstract int getDirection();
  
  public abstract View getChildAt2(int paramInt);
  
  public abstract int getFirstVisiblePosition();
  
  public abstract int getChildCount();
  
  public abstract boolean isPositionActive(int paramInt);
  
  public abstract void invalidateViews();
  
  public abstract Integer getDisplayPositionWithinParent();
  
  public abstract void setDisableActiveViewMarking(boolean paramBoolean);
}
