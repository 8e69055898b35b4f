package com.melmetro.app.logging;

import android.view.View;

/**
 * List-like view that the user event system inspects to decide child impressions and positions.
 */
public interface IUserEventListView
{
   /** The scroll direction of this view, VERTICAL or HORIZONTAL */
   public int getDirection();
   
   /**
    * Boxed so it can be null where the view has no known position within a parent.
    */
   public Integer getDisplayPositionWithinParent();
   
   /**
    * Indexed by data position, which may differ from the child index when headers precede the
    * data.
    */
   public View getChildAtDataIndex(int dataIndex);
   
   public int getChildCount();
   
   /* Returns the list child index that matches the first child (position 0) of the
    * underlying data being displayed.  If the returned view is a header, it will include
    * any header views.
    */
   public int getFirstVisiblePosition();
   
   /* Hook for checking whether the child at the given data index is marked as active.
    * This allows the Cells to impose state on the children based on whether the user
    * can interact with the particular child.
    */
   public boolean isIndexActive(int dataIndex);
   
   /** Sets whether the view should disable its active view marking system (if it has one)
    * 
    * @param disableActiveViewMarking If true, the active view system will be disabled. If false, the active view system will be enabled if the view supports it.
    */
   public void setDisableActiveViewMarking(boolean disableActiveViewMarking);
   
   /** Hook to reset the state of the list child views to specified previous values.  Used
    * for children that can be dropped from the list (such as FloatingView)
    */
   public void resetActiveViewMarking();
   
   /* Required by ScrollView class*/
   public int getWidth();

   /* Required by ScrollView class*/
   public int getHeight();
   
   /**
    * Values returned by getDirection.
    */
   public static final int VERTICAL = 0;
   public static final int HORIZONTAL = 1;
   
   /** The percentage of a view's width/height that must be in the bounds of its parent for UserEventDetector to set its impression to true.
    */
   public static final float PERCENT_VISIBLE_FOR_IMPRESSION = 0.70f;
}
