/*
 * An image view that sends its logging calls to two helpers: a ViewImpression tracker for the
 * ViewLoggable methods and a UserEventViewCore for event setup and impression keys. Setting a new
 * non-null image adds the image constraint to the tracker. Clicks and resetTracking both call the
 * tracker's logElementView and then impressionIfNotDeferred.
 */
package com.melmetro.app.logging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import analytics.EventData;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;

public class UserEventImageView
  extends AppCompatImageView
  implements ViewLoggable, com.melmetro.app.logging.IUserEventView
{
  /**
   * Receives this view; every ViewLoggable method here forwards to it unchanged.
   */
  public ViewImpression tracker = new ViewImpression(this);
  
  public UserEventImageView(Context context)
  {
    this(context, null);
  }
  
  public UserEventImageView(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }
  
  public UserEventImageView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }
  
  @Override
  public void flushLogs()
  {
    tracker.flushLogs();
  }
  
  @Override
  public void bindElement(EventData elementLog, ScreenLogger logger, ViewLoggable.LogElementParams params)
  {
    tracker.bindElement(elementLog, logger, params);
  }
  
  @Override
  public void addConstraint(String constraintKey)
  {
    tracker.addConstraint(constraintKey);
  }
  
  @Override
  public void removeConstraint(String constraintKey)
  {
    tracker.removeConstraint(constraintKey);
  }
  
  public void resetTracking()
  {
    tracker.logElementView();
    tracker.impressionIfNotDeferred();
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    return super.onTouchEvent(event);
  }
  
  @Override
  public boolean performClick()
  {
    tracker.logElementView();
    tracker.impressionIfNotDeferred();
    // The tracker calls run before the superclass click handling and its click listener.
    return super.performClick();
  }
  
  @Override
  public void setImageBitmap(Bitmap bitmap)
  {
    Drawable oldDrawable = getDrawable();
    Bitmap oldBitmap = null;
    if ((oldDrawable instanceof BitmapDrawable)) {
      oldBitmap = ((BitmapDrawable)oldDrawable).getBitmap();
    }
    // Returns early when the bitmap is unchanged: for example, the current drawable wraps bitmap B
    // and B is set again, or no drawable is set and null is passed. A non-bitmap drawable followed
    // by null still goes through.
    if (((oldDrawable == null) || (oldBitmap != null)) && (bitmap == oldBitmap)) {
      return;
    }
    if (bitmap != null) {
      super.setImageBitmap(bitmap);
    } else {
      // A null bitmap clears the image through setImageDrawable, which adds no constraint for
      // null.
      setImageDrawable(null);
    }
  }
  
  @Override
  public void setImageDrawable(Drawable newDrawable)
  {
    Drawable oldDrawable = getDrawable();
    // tracker is still null while the superclass constructor runs
    if ((newDrawable != null) && (oldDrawable != newDrawable) && (tracker != null)) {
      tracker.addConstraint("ImageConstraintKey");
    }
    super.setImageDrawable(newDrawable);
  }
  
  @Override
  public void setRepeatableLogActions(ArrayList<Integer> actionTypes)
  {
    tracker.setRepeatableLogActions(actionTypes);
  }

  // The older logging calls (setupEventLog and the impression constraint keys) go to a
  // UserEventViewCore, as in UserEventTextView.
  private final com.melmetro.app.logging.UserEventViewCore eventCore = new com.melmetro.app.logging.UserEventViewCore(this);

  /**
   * Forwards to the event core unchanged, as do triggerEvent and the impression key methods below.
   */
  public void setupEventLog(com.melmetro.app.fetchers.api.SKAPI.ClientLogRecord clientLogRecord, com.melmetro.app.logging.UserEventLogger eventLogger,
      com.melmetro.app.logging.IUserEventView.OptionalSetupParams optionalSetupParams) {
    eventCore.setupEventLog(clientLogRecord, eventLogger, optionalSetupParams);
  }

  public void triggerEvent() {
    eventCore.triggerEvent();
  }

  public void removeImpressionConstraintKey(String constraintKey) {
    eventCore.removeImpressionConstraintKey(constraintKey);
  }

  public void addImpressionConstraintKey(String constraintKey) {
    eventCore.addImpressionConstraintKey(constraintKey);
  }
}
