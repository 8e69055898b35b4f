/*
 * Defines the logging contract for views that bind analytics event data to a screen logger and
 * track impressions gated by named constraint keys. The three constants name the visibility, image
 * and background-image constraints. LogElementParams bundles the views, ids, listeners and
 * tracking options passed to bindElement.
 */
package com.melmetro.app.logging;

import analytics.EventData;

import android.view.View;

import com.melmetro.app.fetchers.api.skapi.ViewabilityTrackingDetails;

import java.util.ArrayList;

public abstract interface ViewLoggable
{
  public static final String VIEW_VISIBLE_CONSTRAINT_KEY = "ViewVisibleConstraintKey";
  public static final String IMAGE_CONSTRAINT_KEY = "ImageConstraintKey";
  public static final String BG_IMAGE_CONSTRAINT_KEY = "BgImageConstraintKey";
  
  public abstract void flushLogs();
  
  public abstract void bindElement(EventData paramEventData, ScreenLogger paramScreenLogger, LogElementParams paramLogElementParams);
  
  public abstract void addConstraint(String paramString);
  
  public abstract void removeConstraint(String paramString);
  
  public abstract void setRepeatableLogActions(ArrayList<Integer> paramArrayList);
  
  public static class LogElementParams
  {
    public View contentView;
    public View headerView;
    public View backgroundView;
    public Integer actionId;
    public Integer elementId;
    public Integer screenId;
    public ViewabilityListener viewabilityListener;
    public ArrayList<ViewabilityListener> viewabilityListeners;
    public ArrayList<String> constraintKeys;
    public ViewabilityTrackingDetails trackingDetails;
    public boolean repeatable;
    public boolean trackingEnabled;
    public String trackingKey;
    
    /**
     * Both lists are copied into new lists, so adding keys or listeners to the copy leaves the
     * original's lists untouched. The list elements and the views stay shared.
     */
    public LogElementParams copy()
    {
      LogElementParams copy = new LogElementParams();
      
      copy.viewabilityListener = viewabilityListener;
      
      copy.viewabilityListeners = (viewabilityListeners != null ? new ArrayList(viewabilityListeners) : null);
      
      copy.constraintKeys = (constraintKeys != null ? new ArrayList(constraintKeys) : null);
      
      copy.repeatable = repeatable;
      copy.contentView = contentView;
      copy.elementId = elementId;
      copy.backgroundView = backgroundView;
      copy.screenId = screenId;
      copy.trackingEnabled = trackingEnabled;
      copy.trackingKey = trackingKey;
      
      copy.actionId = actionId;
      copy.headerView = headerView;
      if (trackingDetails != null) {
        // Tracking details get their own cloneObject(false) copy; if they are null, the copy keeps
        // null.
        copy.trackingDetails = trackingDetails.cloneObject(false);
      }
      return copy;
    }
  }
}
