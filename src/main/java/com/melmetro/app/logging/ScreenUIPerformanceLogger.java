/*
 * Measures how long UI events take and writes each duration to the persistent client log. A start
 * call stores the current time under a key built from the screen, action and origin fields. The
 * matching end call builds an equal key, works out the elapsed milliseconds, removes the entry and
 * logs a record. Start and end calls do nothing unless the enablePerformanceLogging client flag is
 * set. When the app-backgrounded notification arrives, all pending starts are dropped. destroy
 * unregisters the observer.
 */
package com.melmetro.app.logging;

import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.HashMap;

public class ScreenUIPerformanceLogger implements INotificationObserver {

	private SKLogger logger;
	private ClientFlagsManager clientFlagsManager;
	private NotificationCenter notificationCenter;
	/**
	 * Maps each pending event key to its start time in epoch milliseconds; a second start with an
	 * equal key overwrites the earlier time.
	 */
	private HashMap<UIEventKey, Long> uiEvents;
	
	public ScreenUIPerformanceLogger(SKLogger logger, NotificationCenter notificationCenter, ClientFlagsManager clientFlagsManager) {
		this.logger = logger;
		this.clientFlagsManager = clientFlagsManager;
		this.notificationCenter = notificationCenter;
		
		uiEvents = new HashMap<UIEventKey, Long>();
		// This registration is what lets onNotification drop pending starts when the app goes to
		// the background, so an event that spans backgrounding is never logged.
		this.notificationCenter.addObserver(this, "AppActivityManagerAppBackgroundedEvent");
	}
	
	public void destroy() {
		notificationCenter.removeObserver(this);
	}
	
	public void recordUIEventStart(Integer screen, Integer originElement, String originElementId) {
		if (enablePerformanceLogging()) {
			UIEventKey keyToAdd = new UIEventKey(screen, originElement, originElementId);
			uiEvents.put(keyToAdd, System.currentTimeMillis());
		}
	}
	
	public void recordUIEventStart(Integer screen, Integer action) {
		if (enablePerformanceLogging()) {
			UIEventKey keyToAdd = new UIEventKey(screen, action);
			uiEvents.put(keyToAdd, System.currentTimeMillis());
		}
	}
	
	public void recordUIEventStart(Integer screen, Integer action, Integer originElement) {
		if (enablePerformanceLogging()) {
			UIEventKey keyToAdd = new UIEventKey(screen, action, originElement);
			uiEvents.put(keyToAdd, System.currentTimeMillis());
		}
	}
	
	/**
	 * The destination element is not part of the key and only reaches the log record; for example,
	 * start(3, 7, "a") then end(3, 7, "a", 9) logs a record with destElement 9.
	 */
	public void recordUIEventEnd(Integer screen, Integer originElement, String originElementId, Integer destinationElement) {
		if (enablePerformanceLogging()) {
			UIEventKey keyToMatch = new UIEventKey(screen, originElement, originElementId);
			recordUIEventEndHelper(keyToMatch, destinationElement);
		}
	}
	
	public void recordUIEventEnd(Integer screen, Integer action) {
		if (enablePerformanceLogging()) {
			UIEventKey keyToMatch = new UIEventKey(screen, action);
			recordUIEventEndHelper(keyToMatch, null);
		}
	}
	
	public void recordUIEventEnd(Integer screen, Integer action, Integer originElement) {
		if (enablePerformanceLogging()) {
			UIEventKey keyToMatch = new UIEventKey(screen, action, originElement);
			recordUIEventEndHelper(keyToMatch, null);
		}
	}
	
	/**
	 * Only a key with a pending start produces a log; an end with no start, or a repeated end,
	 * finds nothing because the first match removes the entry.
	 */
	private void recordUIEventEndHelper(UIEventKey keyToMatch, Integer destinationElement) {
		if (uiEvents.containsKey(keyToMatch)) {
			long startTime = uiEvents.get(keyToMatch);
			// Example: a start at 1000 ms and an end at 1250 ms give an elapsedTime of 250.
			long elapsedTime = System.currentTimeMillis() - startTime;
			uiEvents.remove(keyToMatch);
			logScreenUIPerformance(keyToMatch, destinationElement, elapsedTime);
		}
	}
	
	private void logScreenUIPerformance(UIEventKey uiEventKey, Integer destinationElement, long elapsedTime) {
		SKAPI.ClientLogRecord performanceLog = new SKAPI.ClientLogRecord();
		performanceLog.eventType = 20012;
		// originElementId is not copied into the record; it only tells keys apart.
		performanceLog.screen = uiEventKey.screen;
		performanceLog.originElement = uiEventKey.originElement;
		performanceLog.action = uiEventKey.action;
		performanceLog.destElement = destinationElement;
		performanceLog.durationMs = (int) elapsedTime;
		logger.logPersistentEvent(performanceLog);
	}
	
	/**
	 * The flag is read on every call, so a start recorded while the flag is on, whose end comes
	 * after it is turned off, stays in the map until the next background clear.
	 */
	private boolean enablePerformanceLogging() {
		return clientFlagsManager.clientFlags.enablePerformanceLogging;
	}

	@Override
	public void onNotification(String event, HashMap<String, Object> args) {
		if (event.equals("AppActivityManagerAppBackgroundedEvent")) {
			uiEvents.clear();
		}
	}
	
	public long getStartTimeForUIEventKey(UIEventKey uiEventKey) {
		return uiEvents.get(uiEventKey);
	}
	
	/**
	 * Start and end must use the same constructor shape, because each constructor leaves different
	 * fields null and equality compares all four fields.
	 */
	public static class UIEventKey {
		private Integer screen;
		private Integer action;
		private Integer originElement;
		private String originElementId;
		
		public UIEventKey(Integer screen, Integer originElement, String originElementId) {
			this.screen = screen;
			this.originElement = originElement;
			this.originElementId = originElementId;
			this.action = null;
		}
		
		public UIEventKey(Integer screen, Integer action) {
			this.screen = screen;
			this.action = action;
			this.originElement = null;
			this.originElementId = null;
		}
		
		public UIEventKey(Integer screen, Integer action, Integer originElement) {
			this.screen = screen;
			this.action = action;
			this.originElement = originElement;
			this.originElementId = null;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			
			boolean result = false;
			if (obj instanceof UIEventKey) {
				UIEventKey uiEventKey = (UIEventKey) obj;
				// Null-safe comparison of all four fields; for example, key(1, 2, "x") from the
				// first constructor has originElement 2 and action null, so it never equals key(1,
				// 2), which has action 2.
				if (this.fieldsMatch(screen, uiEventKey.screen) &&
						this.fieldsMatch(originElement, uiEventKey.originElement) &&
						this.fieldsMatch(originElementId, uiEventKey.originElementId) &&
						this.fieldsMatch(action, uiEventKey.action)) {
					result = true;
				}
			}
			return result;
		}
		
		private boolean fieldsMatch(Object field1, Object field2) {
			return field1 == null ? field2 == null : field1.equals(field2);
		}
		
		@Override
		public int hashCode() {
			// Mixes the same four fields that equals compares, with null counted as 0, so keys
			// that are equal hash alike as HashMap requires.
			int result = 7;
			int prime = 37;
			result = prime * result + (screen == null ? 0 : screen.hashCode());
			result = prime * result + (originElement == null ? 0 : originElement.hashCode());
			result = prime * result + (originElementId == null ? 0 : originElementId.hashCode());
			result = prime * result + (action != null ? action.hashCode() : 0);
			
			return result;
		}
		
		@Override
		public String toString() {
			String string = "UIEventKey(screen: " + screen + ", action: " + action + ", originElement: " + originElement + ", originElementId: " + originElementId + ")"; 
			return string;
		}
	}
}
