/*
 * Measures app launch time and screen-to-screen transition time, and logs them as analytics events
 * when the app config enables performance logging. A transition is armed either by
 * markTransitionStart or by addPendingElement queuing tapped elements. finishTransition then fixes
 * the origin, and onTransitionComplete logs the elapsed time once origin screen, element and
 * destination all match. Launch timing runs separately through markAppLaunchTime and
 * completeAppLaunch. A backgrounded-app notification clears the current transition record and the
 * launch start time.
 */
package com.melmetro.app.logging;

import analytics.EventData;

import com.melmetro.app.application.AppConfig;
import com.melmetro.app.application.EventLogger;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;

public class ScreenTransitionPerformanceLogger
  implements INotificationObserver
{
  public static enum ResponsiveScreenConstraints
  {
    STATIC_CONTENT_SHOWN_CONSTRAINT,
    DYNAMIC_CONTENT_SHOWN_CONSTRAINT,
    HEADER_CONTENT_SHOWN_CONSTRAINT;
  }
  
  public EventLogger logger;
  public long transitionStartTime;
  /**
   * Start time set by markTransitionStart, and zero when nothing is armed. finishTransition and
   * logCancelledTransition both clear it.
   */
  public long pendingTransitionStart;
  public ArrayList<PendingElement> pendingElements;
  public Integer originScreen;
  public Integer destinationScreen;
  public Integer originElement;
  public long originTime;
  public long destinationTime;
  public String elementDescription;
  /**
   * Set when the transition was armed without a tapped element, so onTransitionComplete then
   * expects a null origin element.
   */
  public boolean launchedWithoutElement;
  public NotificationCenter notificationCenter;
  public boolean suppressed;
  
  public ScreenTransitionPerformanceLogger(EventLogger logger, NotificationCenter notificationCenter)
  {
    this.logger = logger;
    this.notificationCenter = notificationCenter;
    pendingElements = new ArrayList();
    
    // The logger stays registered with the notification center until stopObserving is called.
    notificationCenter.addSyncObserver(this, "AppActivityManagerAppBackgroundedEvent");
  }
  
  public void stopObserving()
  {
    notificationCenter.removeObserver(this);
  }
  
  public final boolean isPerformanceLoggingEnabled()
  {
    return AppConfig.getInstance().enablePerformanceLogging;
  }
  
  public boolean isSuppressed()
  {
    return suppressed;
  }
  
  public final void logLaunchDuration(Integer destinationScreen)
  {
    EventData eventData = new EventData(Integer.valueOf(420000));
    eventData.setScreen(destinationScreen);
    // Elapsed milliseconds since markAppLaunchTime. For example, a launch at 1000 and completion
    // at 3500 gives 2500.
    eventData.setSplashScreenDelay((double)(System.currentTimeMillis() - transitionStartTime));
    logger.logEvent(eventData.values);
  }
  
  public final void logTransitionRecord()
  {
    EventData eventData = new EventData(Integer.valueOf(20011));
    eventData.setOriginScreen(originScreen);
    eventData.setOriginElement(originElement);
    eventData.setDestScreenV2(destinationScreen);
    // The duration is cast to int; for example, originTime 10000 and destinationTime 10350 gives
    // 350.
    eventData.setDurationMs((int)(destinationTime - originTime));
    eventData.setScreenName(elementDescription);
    logger.logEvent(eventData.values);
  }
  
  public void logCancelledTransition(int userActionType)
  {
    if (!isPerformanceLoggingEnabled()) {
      return;
    }
    // Logs only if a transition was armed. Clearing the start first turns a second cancel into a
    // no-op.
    if (pendingTransitionStart == 0L) {
      return;
    }
    pendingTransitionStart = 0L;
    EventData eventData = new EventData(Integer.valueOf(userActionType));
    logger.logEvent(eventData.values);
  }
  
  public boolean completeAppLaunch(Integer destinationScreen)
  {
    if (!isPerformanceLoggingEnabled()) {
      return false;
    }
    // Logs only the first completion after a launch mark. Clearing the start time makes later
    // calls return false until the next mark, and suppressed stays true until the app is
    // backgrounded.
    if (transitionStartTime != 0L)
    {
      logLaunchDuration(destinationScreen);
      transitionStartTime = 0L;
      suppressed = true;
      return true;
    }
    return false;
  }
  
  @Override
  public void onNotification(String notification, HashMap<String, Object> data)
  {
    if (notification.equals("AppActivityManagerAppBackgroundedEvent"))
    {
      reset();
      transitionStartTime = 0L;
      suppressed = false;
    }
  }
  
  public void markAppLaunchTime(long launchTime)
  {
    if (!isPerformanceLoggingEnabled()) {
      return;
    }
    // Keeps the earliest mark; later calls are ignored until the start time is cleared.
    if (transitionStartTime == 0L) {
      transitionStartTime = launchTime;
    }
  }
  
  public void markTransitionStart()
  {
    if (!isPerformanceLoggingEnabled()) {
      return;
    }
    pendingTransitionStart = System.currentTimeMillis();
  }
  
  public void finishTransition(Integer originScreen, Integer originElement, Integer expectedDestinationScreen)
  {
    if (!isPerformanceLoggingEnabled()) {
      return;
    }
    // Any earlier origin is dropped before a new one is chosen.
    reset();
    if (pendingTransitionStart != 0L)
    {
      // When an origin element is given, the armed start time is cleared without recording any
      // origin.
      if (originElement == null)
      {
        this.originScreen = originScreen;
        destinationScreen = expectedDestinationScreen;
        originTime = pendingTransitionStart;
        launchedWithoutElement = true;
      }
      pendingTransitionStart = 0L;
    }
    else
    {
      // Every queued element is checked against both origin screen and element. A later match
      // overwrites an earlier one, so the most recently added match supplies the start time. The
      // queue is emptied in every case.
      for (PendingElement pendingElement : pendingElements) {
        if ((originScreen != null) && (originScreen.equals(PendingElement.getScreen(pendingElement))) && 
        
          (originElement != null) && (originElement.equals(PendingElement.getRecord(pendingElement).getElement())))
        {
          this.originScreen = originScreen;
          this.originElement = originElement;
          destinationScreen = expectedDestinationScreen;
          elementDescription = PendingElement.getRecord(pendingElement).getScreenName();
          originTime = PendingElement.getTimestamp(pendingElement);
        }
      }
      pendingElements.clear();
    }
  }
  
  public final void reset()
  {
    originScreen = null;
    originElement = null;
    destinationScreen = null;
    originTime = 0L;
    destinationTime = 0L;
    elementDescription = null;
    launchedWithoutElement = false;
  }
  
  public void addPendingElement(EventData elementLog, Integer screen)
  {
    if (!isPerformanceLoggingEnabled()) {
      return;
    }
    // Elements with no element id or no screen could never be matched later, so they are not
    // queued.
    if ((elementLog.getElement() == null) || (screen == null)) {
      return;
    }
    PendingElement pendingElement = new PendingElement();
    PendingElement.setRecord(pendingElement, elementLog);
    PendingElement.setScreen(pendingElement, screen);
    PendingElement.setTimestamp(pendingElement, System.currentTimeMillis());
    
    pendingElements.add(pendingElement);
  }
  
  public void onTransitionComplete(Integer originScreen, Integer originElement, Integer destinationScreen)
  {
    if (!isPerformanceLoggingEnabled()) {
      return;
    }
    boolean match = false;
    boolean elementMatch = false;
    boolean screenMatch = false;
    if ((this.originScreen != null) && (this.originScreen.equals(originScreen))) {
      match = true;
    }
    if (launchedWithoutElement)
    {
      if (originElement == null) {
        elementMatch = true;
      }
    }
    else if ((this.originElement != null) && (this.originElement.equals(originElement))) {
      elementMatch = true;
    }
    if ((this.destinationScreen != null) && (this.destinationScreen.equals(destinationScreen))) {
      screenMatch = true;
    }
    // All three must match the recorded origin. For example, a record of screen 5, element 7,
    // going to screen 9 logs only for onTransitionComplete(5, 7, 9), and reset then prevents a
    // second log.
    if ((match) && (elementMatch) && (screenMatch))
    {
      destinationTime = System.currentTimeMillis();
      
      logTransitionRecord();
      reset();
    }
  }
  
  /**
   * One tapped element waiting for finishTransition: the element's event data, the screen it was
   * on and the time it was queued.
   */
  public static class PendingElement
  {
    public Integer screen;
    public EventData record;
    public long timestamp;
    
    public static EventData getRecord(PendingElement pendingElement)
    {
      return pendingElement.record;
    }
    
    public static EventData setRecord(PendingElement pendingElement, EventData record)
    {
      pendingElement.record = record;
      return record;
    }
    
    public static Integer getScreen(PendingElement pendingElement)
    {
      return pendingElement.screen;
    }
    
    public static Integer setScreen(PendingElement pendingElement, Integer screen)
    {
      pendingElement.screen = screen;
      return screen;
    }
    
    public static long getTimestamp(PendingElement pendingElement)
    {
      return pendingElement.timestamp;
    }
    
    public static long setTimestamp(PendingElement pendingElement, long timestamp)
    {
      pendingElement.timestamp = timestamp;
      return timestamp;
    }
  }
}
