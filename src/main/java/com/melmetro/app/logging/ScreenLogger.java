package com.melmetro.app.logging;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import analytics.ClientLogListener;
import analytics.EventData;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.application.EventLogger;
import com.melmetro.app.tracking.TrackingUrlManager;
import com.melmetro.app.util.SKAssertion;
import com.melmetro.app.view.ImpressionListener;
import com.melmetro.app.view.recyclerView.SKRecyclerView;
import app.feed.decoration.AutoplayTarget;
import app.screen.registry.ClientLogSink;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Class to manage logging of different screens throughout the app.
 */
public class ScreenLogger implements ImpressionListener, AutoplayTarget, ClientLogListener {

	public static final String DEFAULT_KEY = "AlwaysActive";
	
	public int direction = 0;

	public EventLogger eventLogger;
	public DeviceInfo deviceInfo;
	public TrackingUrlManager trackingUrlManager;
	public UserAccount userAccount;
    public ScreenTransitionPerformanceLogger screenTransitionLogger;
	public UiEventTimer uiPerformanceLogger;
	
    public HashMap<Object, HashMap<Object,HashSet<String>>> impressionLog;
    public boolean active;
    public HashSet<ViewabilityListener> coordinators; 
    public WeakReference<ClientLogSink> callback; 
    public ViewabilityListener coordinator; 
    public Integer screenEnum;
    public Integer overlayEnum;
    public Integer logType;
    public String contextTag; 
    public Integer closeAction; 
    
    /**
     * Constructor for ScreenLoggers tied to a screen.
     */
    public ScreenLogger(EventLogger logger, DeviceInfo deviceInfo, UserAccount userAccount, ScreenTransitionPerformanceLogger screenTransitionPerformanceLogger, UiEventTimer screenUIPerformanceLogger, Integer screenEnum) {
        setLoggers(logger, userAccount, screenTransitionPerformanceLogger, screenUIPerformanceLogger);
    	this.screenEnum = screenEnum;
        this.deviceInfo = deviceInfo;
        this.logType = 1; 
    }
    
    /**
     * Constructor for ScreenLoggers associated with pop up dialogs.
     */
    public ScreenLogger(EventLogger logger, DeviceInfo deviceInfo, UserAccount userAccount, Integer overlayEnum) {
        setLoggers(logger, userAccount, null, null);
        this.overlayEnum = overlayEnum;
        this.deviceInfo = deviceInfo;
        this.logType = 2;
        this.closeAction = 38;
    }
    
    /**
     * Setter for logger references
     */
    public final void setLoggers(EventLogger logger, UserAccount userAccount, ScreenTransitionPerformanceLogger screenTransitionLogger, UiEventTimer uiPerformanceLogger) {
        this.eventLogger = logger;
    	this.userAccount = userAccount;
        this.screenTransitionLogger = screenTransitionLogger;
      	this.uiPerformanceLogger = uiPerformanceLogger;
        this.coordinators = new HashSet<ViewabilityListener>();
        this.impressionLog = new HashMap<Object, HashMap<Object,HashSet<String>>>();        
    }

    /**
     * Records that an event has fired so that it is not fired again as the viewability of the underlying impression changes.
     * Normally this is called during logging but can also be called externally.
     */
    public void recordImpression(ViewImpression imp, String action) {
        Object secondary = resolveActiveKey(imp);  
        Object primary = resolveKey(imp);        
    	// Impressions are stored two levels deep: first by the key from resolveActiveKey, then by
    	// the key from resolveKey. shouldLog reads the same two levels, so both methods must
    	// resolve keys the same way.
    	HashMap<Object, HashSet<String>> impressionsForUri = impressionLog.get(secondary);
        
        if (impressionsForUri == null) {
        	impressionsForUri = new HashMap<Object, HashSet<String>>(); 
            impressionLog.put(secondary, impressionsForUri); 
        }
        
        HashSet<String> impressions = impressionsForUri.get(primary);
        if (impressions == null) {
        	impressions = new HashSet<String>();
        	impressionsForUri.put(primary, impressions);
        }
        
        // The stored action string is what shouldLog compares against. Callers pass the record's
        // toString(), so the same record contents count as the same action.
        impressions.add(action);
    }

    /**
     * Passes a tracking url to the tracking url manager, if one is set.
     */
    public void addTrackingUrl(String trackingUrl) {
    	if (trackingUrlManager != null) {
            trackingUrlManager.sendTrackingUrl(trackingUrl);    		
    	}
    }

    /**
    * Log a client log record
    */
    public void logRecord(EventData record) {
		ClientLogSink sink = null; 
        // The sink is held weakly. Once the screen is collected, records still go out, but without
        // the screen's origin, screen or custom params.
        if (callback != null) {
            WeakReference<ClientLogSink> secondaryCallback = callback;            
            sink = secondaryCallback.get();
        }	
        
        if (sink != null) {
            // Only action 1 is reported to the sink as a screen view. activate() sends logType as
            // the action, so only screen loggers (logType 1) trigger it, not overlays (logType 2).
            if (record.getAction() != null && 
            		record.getAction().intValue() == 1 ) {
                sink.onScreenViewRecord(record);
            } 
                    
            // Give the screen the opportunity to apply its own dynamic parameters prior to logging.        
            sink.addOriginParams(record);
            sink.addScreenParams(record);
            sink.addCustomParams(record);
        }

        // add default values based on the origin of the event 
        if (screenEnum != null) {
            record.setScreen(screenEnum);
        }
        if (overlayEnum != null) {
            record.setOverlay(overlayEnum);
        }
        if (contextTag != null) {
            record.setStoryId(contextTag);
        }

        eventLogger.logEvent(record.values);
    }

    /** Puts this logger's screen, overlay and story on the record, as logRecord does before sending. */
    public void addScreenInfo(EventData record) {
        if (screenEnum != null) {
            record.setScreen(screenEnum);
        }
        if (overlayEnum != null) {
            record.setOverlay(overlayEnum);
        }
        if (contextTag != null) {
            record.setStoryId(contextTag);
        }
    }

    /** Logs an event record of this screen (the name screens call logRecord by). */
    public void logEvent(EventData record) {
        logRecord(record);
    }

    public String getDeviceId() {
        if (deviceInfo == null) {
            return null;
        }
        return deviceInfo.getDeviceId();
    }

    /**
     * Logs the record unless the same action was already recorded for the impression's keys.
     * Note:  Repeatable actions will be logged each time, regardless of previous repeatable loggings.
     */
    public boolean logIfNotSeen(ViewImpression imp, EventData record, String action) {
        // The record is logged before the impression is recorded. If logRecord throws, nothing is
        // recorded and a later call tries again.
        if (shouldLog(imp, record, action)) {
        	logRecord(record);
            recordImpression(imp, action);
            return true;
        }
        return false;
    }

    public ViewabilityListener getCoordinator() {
        return coordinator;
    }

    /**
     * Determines which logger key to use in resolving the handled impression. 
     */
    public final Object resolveActiveKey(ViewImpression imp) {

        // A non-null primary key always wins. Only when it is missing does direction choose
        // between the secondary key (direction 1) and the fallback key. DEFAULT_KEY is the last
        // resort, so the map key is never null.
        Object secondary = imp.getPrimaryKey();  
        if (secondary == null) {
            if (direction == 1) {
                secondary = imp.getSecondaryKey();                    		
            } else {
                secondary = imp.getFallbackKey();
            }
            if (secondary == null) {
            	// default value to ensure logging always has entries
            	secondary = ScreenLogger.DEFAULT_KEY; 	
            }
        }
        return secondary;
    }
    
    /**
     * Removes any keys in the array list from the passed in array.  
     */
    public void removeParams(Map<String, ?> currentParams, List<String> keyToRemove) {
        for (String key: keyToRemove) {
        	currentParams.remove(key);
        }
    }

    /**
     * Unsubscribes the coordinator from impression callbacks
     */
    public void removeCoordinator(ViewabilityListener coordinator) {
        coordinators.remove(coordinator);
    }

    /**
     * Determines which logger key to use for the given impression. 
     */
    public final Object resolveKey(ViewImpression imp) {
    	Object primary; 
        // This mirrors resolveActiveKey: direction 1 uses the fallback key here and the secondary
        // key there, so the two levels never draw on the same field for one direction.
        if (direction == 1) {
    		primary = imp.getFallbackKey();            		
        } else {
        	primary = imp.getSecondaryKey();
        }
        
        if (primary == null) {
        	// default value to ensure logging always has entries
        	primary = ScreenLogger.DEFAULT_KEY; 	
        }
        return primary;   
    	
    }
    
    /**
     * Sets the view impression coordinator that handles routing impression events to the 
     * appropriate receivers. Setting a new coordinator clears the added coordinators.
     *  
     * @param coordinator the coordinator to receive impression and (in) active events.  
     */
    public void setCoordinator(ViewabilityListener coordinator) {

        // Prevent duplicate assignment 
        if (this.coordinator != coordinator) {
            this.coordinator = coordinator;
            // A single coordinator and the added coordinators are mutually exclusive.
            // addCoordinator clears this field in the same way.
            coordinators.clear();
            if (coordinator != null) {
                // A new coordinator is told the current tracking state right away, so it matches
                // whether activate() has been called.
                if (active) {
                    coordinator.onTrackingStart();
                } else {
                    coordinator.onTrackingStop();
                }
            }
        }
    }

    /**
     * Injects a trackingUrlManager to handle tracking urls
     * @param trackingUrlManager
     */
    public void setTrackingUrlManager(TrackingUrlManager trackingUrlManager) {
        this.trackingUrlManager = trackingUrlManager;
    }
    
    public void setCallback(ClientLogSink callback) {
        this.callback = new WeakReference<ClientLogSink>(callback);
    }

    // determines if a screen event should be logged or not 
    public boolean shouldLog(ViewImpression imp, EventData record, String action) {
        // Return early out for repeatable screen actions.  
        if(imp.isRepeatableAction(record.getAction())) {
        	return true; 
        }
        
        // Return true for any missing impression key entries.
        boolean shouldLog = true;  
        Object secondary = resolveActiveKey(imp);   
        Object primary = resolveKey(imp);

        // With no entry at either level, the result stays true. After deactivate() clears the log,
        // everything logs again.
        HashMap<Object, HashSet<String>> impressionsForUri = impressionLog.get(secondary);
        if (impressionsForUri != null) {
        	HashSet<String> impressions = impressionsForUri.get(primary);
        	if (impressions != null) {
        		shouldLog = !impressions.contains(action); 
        	}
        } 
        return shouldLog; 
    }

    /**
     *  Implementation of impression interface, ignored.
     */
     @Override
     public void onItemActive(ScrollableViewContainer listView, View item, int itemPosition) {
    }

    /**
	 *  Implementation of impression interface.
     *  Drops the logged impressions of the detached item.
     */
     @Override
     public void onItemInactive(ScrollableViewContainer listView, View item, int itemPosition) {

        // Keys here are boxed ints from the positions, which only match impressions whose resolved
        // outer key is that same Integer value. String DEFAULT_KEY entries are never removed this
        // way.
        if (listView.getDirection() == direction) {
            impressionLog.remove(itemPosition); 
        } else {
            // When the list scrolls in another direction, it is nested: the outer key is the
            // list's position in its parent, and the inner key is the item position. An emptied
            // outer entry is dropped.
            Integer parentPosition = listView.getDisplayPositionWithinParent(); 
            HashMap<Object, HashSet<String>> itemImpressions = impressionLog.get(parentPosition); 
            if (itemImpressions != null) {
                itemImpressions.remove(itemPosition);
                if (itemImpressions.size() <= 0 ) {
                    impressionLog.remove(parentPosition);
                }
            }
        }
    }

    @Override
    public void onElementDetected(EventData detectedEvent){
        SKAssertion.check(detectedEvent.getScreen() == null, "If screen is not null in the record, do not use detectedEvent.");
        logRecord(detectedEvent);
    }

	@Override
	public void onAttach(ScrollableViewContainer listView) {
	}
    
    public final void putIfSameType(Map<String, Object> currentParams, String key, Object param) {

    	//put the value in the event params if it doesn't have the same key
    	//as something that's already in there with a different type of value
    	if (param != null) {
            Object currentParamValue = currentParams.get(key);
            // An existing value of a different class is kept, not replaced. A null param never
            // overwrites anything.
            if (currentParamValue == null || currentParamValue.getClass().equals(param.getClass())) {
            	currentParams.put(key, param);   
            }
    	}
    }

    public final void mergeParams(Map<String, Object> currentParams, Map<String, Object> paramsFromMelmetroUrl) {
    	if (paramsFromMelmetroUrl != null) {
    		Iterator<String> paramKeys = paramsFromMelmetroUrl.keySet().iterator();
    		while (paramKeys.hasNext()) {
    			String key = paramKeys.next();
    			// put other party's user ID as friend_id instead of user_id
    			if (key.equals("user_id")) {
    				String userId = userAccount.getUserId(); 
    				String otherUserId = (String) paramsFromMelmetroUrl.get(key); 
    				if (otherUserId != null && !otherUserId.equals(userId)) {
    					putIfSameType(currentParams, "friend_id", otherUserId); 
    				} 
    			} else  {
        			putIfSameType(currentParams, key, paramsFromMelmetroUrl.get(key));    				    				
    			}
    		}
    	}
	}

    /**
     *  Implementation of impression interface (current calls... ignored
     */
    @Override
    public void onScrollStateChanged(ScrollableViewContainer listView, int scrollState) {

    }

    /**
     *  Implementation of impression interface (current calls... ignored
     */
    @Override
    public void onMovedToScrapHeap(ScrollableViewContainer listView, View item) {
    }

    /**
     *  Implementation of impression interface (current calls... ignored
     */
    @Override
    public void onScroll(ScrollableViewContainer listView, int position,
            int numVisibleChildren, int numTotalChildren) {
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {

    }

     /**
      *  Adds a new coordinator and clears the single set coordinator
     *  @param coordinator an implementation of ViewabilityListener 
     */
     public void addCoordinator(ViewabilityListener coordinator) {
        // Adding a coordinator drops the single coordinator without calling onTrackingStop on it.
        this.coordinator = null;
        // Duplicates are ignored, so an already added coordinator does not get a second start or
        // stop call.
        if (!coordinators.contains(coordinator)) {
            coordinators.add(coordinator);

            if (active) {
                coordinator.onTrackingStart();
            } else {
                coordinator.onTrackingStop();
            }            
        }
        
    }

     @Override
     public void onRecyclerViewBound(SKRecyclerView sender) {

     }

     public void clearImpressions() {
        impressionLog.clear(); 
    }
    
     public void removeImpressionsAt(int primary) {
        impressionLog.remove(primary); 
    }

     /**
     * Signal the end of listening to a screen or an overlay.
     * Impressions will cease until activate() is called again.
     */
    public void deactivate() {
    	// don't deactivate if not activated already 
    	if (!active) {
    		return;
    	}

        // closeAction is set only by the overlay constructor (38). Screen loggers send no close
        // record.
        if (closeAction != null) {
            EventData deactivation = new EventData();
            deactivation.setAction(closeAction);
            logRecord(deactivation);
        }

        if (coordinator != null) {
            coordinator.onTrackingStop();
        }
        
        for (ViewabilityListener impressionCoordinator : coordinators) {
            impressionCoordinator.onTrackingStop();
        }
        
        // Clearing the log means the same impressions log again after the next activate().
        impressionLog.clear();
        active = false;
    }

    /**
     * Passes the element record for this screen to the screen transition logger, if one is set.
     */
    public void logElement(EventData record) {
        if (screenTransitionLogger != null) {
            screenTransitionLogger.addPendingElement(
                    record,
                    screenEnum
            );
        }
    }

    /**
     * Signal that the screen has finished a transition, passing the origin screen and element
     * supplied by the callback to the screen transition logger.
     */
    public void logScreenTransitionEnd() {
        if (screenTransitionLogger != null) {
            EventData stubEvent = new EventData();
            Integer originScreen = null;
            Integer originElement = null;
            ClientLogSink sink = callback != null ? callback.get() : null;
            if (sink != null) {
                // If the sink has been collected, get() returns null and the origin params are
                // skipped.
                sink.addOriginParams(stubEvent);
                originScreen = stubEvent.getOriginScreen();
                originElement = stubEvent.getOriginElement();
            }
            screenTransitionLogger.onTransitionComplete(originScreen, originElement, screenEnum);
        }
    }

    /**
     * @return the screen transition logger's result for this screen, false if there is no screen transition logger.
     */
    public boolean shouldLogTransition() {
        if (screenTransitionLogger != null) {
            return screenTransitionLogger.completeAppLaunch(screenEnum);
        }
        return false;
    }

    /**
     * @return the screen transition logger's launch suppression state, false if there is no screen transition logger.
     */
    public boolean isLoadingLaunch() {
        if (screenTransitionLogger != null) {
            return screenTransitionLogger.isSuppressed();
        }
        return false;
    }

    /**
     * Signal that the logger is listening and screen logs can go out.
     */
    public void activate() {
        // double check its not already active... just in case. 
        if (active) {
            return;
        }

        // active is set before the records and coordinator calls, so a reentrant activate()
        // returns early.
        active = true;
        EventData impression = new EventData();
        // The action is the logType from the constructor: 1 for a screen, 2 for an overlay.
        impression.setAction(logType);
        logRecord(impression);
        
        if (coordinator != null) {
            coordinator.onTrackingStart();
        }
        
        for (ViewabilityListener impressionCoordinator : coordinators) {
            impressionCoordinator.onTrackingStart();
        }

    }

    @Override
    public void onRecyclerScrollStateChanged(SKRecyclerView sender, int state) {

    }

    @Override
    public void onRecyclerViewScrolled(SKRecyclerView sender, int dx, int dy) {

    }

    @Override
    public void onChildViewAttachedToRecycler(SKRecyclerView sender, View child, int position) {

    }

     @Override
     public void onChildViewRemoved(SKRecyclerView sender, View item, int position) {
        impressionLog.remove(position);
     }

	/**
	 * Forwards the action and origin element of this screen to the UI performance logger.
     */
    public void logUiElementAction(Integer action, Integer originElement) {
        if (uiPerformanceLogger != null) {
            uiPerformanceLogger.startTimingFromOrigin(screenEnum, action, originElement);
        }
    }
	
	/**
	 * Forwards the action of this screen to the UI performance logger.
     */
    public void logUiAction(Integer action) {
        if (uiPerformanceLogger != null) {
            uiPerformanceLogger.finishTiming(screenEnum, action);
        }
    }
	
    /**
	 * Forwards the action of this screen to the UI performance logger.
	 */
    public void logUiEvent(Integer action) {
        if (uiPerformanceLogger != null) {
            uiPerformanceLogger.startTiming(screenEnum, action);
        }
    }

    public void logUiElementWithId(Integer originElement, String originElementId) {
        if (uiPerformanceLogger != null) {
            uiPerformanceLogger.startTimingFromElement(screenEnum, originElement, originElementId);
        }
    }

    public void logUiElementNavigation(Integer originElement, String originElementId, Integer destinationElement) {
        if (uiPerformanceLogger != null) {
            uiPerformanceLogger.finishTimingToDestination(screenEnum, originElement, originElementId, destinationElement);
        }
    }

    public void logUiActionWithOrigin(Integer action, Integer originElement) {
        if (uiPerformanceLogger != null) {
            uiPerformanceLogger.finishTimingFromOrigin(screenEnum, action, originElement);
        }
    }
}
