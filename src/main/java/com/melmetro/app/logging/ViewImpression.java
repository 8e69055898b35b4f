package com.melmetro.app.logging;

import android.view.View;

import analytics.EventData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Stateful abstraction of a UI element that holds its element record and a set of pending keys,
 * and logs an impression of the record once no pending keys remain.
 */
public class ViewImpression implements ViewLoggable {

	/**
	 * An impression logs only when this set is empty. removeConstraint adds keys and addConstraint
	 * removes them.
	 */
	public HashSet<String> pendingKeys = new HashSet<String>();
    public boolean deferred;
	public boolean suppressed;
	public EventData elementRecord;

	// Back references to the view and the parent logger.
	public WeakReference<View> view;
	public WeakReference<ScreenLogger> owner;
	public ArrayList<Integer> repeatableLogActions;

    public ArrayList<String> trackingUrls;

	public Integer primaryKey;
	public Integer secondaryKey;
	public Integer fallbackKey;
	
	public ViewImpression(View view) {
		this.view = new WeakReference<View>(view);
	}

    public boolean isRepeatableAction(Integer action) {
    	return action != null && repeatableLogActions != null && repeatableLogActions.contains(action);
    }
    
    public Integer getPrimaryKey() {
    	return primaryKey;
    }
    
	@Override
	public void flushLogs() {
		ScreenLogger screen = null;
		if (owner != null) {
			screen = owner.get();
		}
		if (elementRecord != null && elementRecord.getAction() != null && screen != null) {
			// The record's toString() acts as the dedupe action, so identical contents log once
			// for each resolved key pair.
			screen.logIfNotSeen(this, elementRecord, elementRecord.toString());
		}
	}

	@Override
	public void bindElement(EventData elementRecord, ScreenLogger screenLogger, ViewLoggable.LogElementParams logParams) {
		this.elementRecord = elementRecord;
        owner = new WeakReference<ScreenLogger>(screenLogger);
        // Rebinding resets the pending keys and tracking urls, so state from an earlier binding is
        // dropped.
        pendingKeys = new HashSet<String>();
        trackingUrls = new ArrayList<String>();

        if (logParams != null) {
            // The repeatable param sets suppressed, and trackingEnabled sets deferred. The fields
            // take those values as given.
            suppressed = logParams.repeatable;
            deferred = logParams.trackingEnabled;
            fallbackKey = logParams.elementId;
            secondaryKey = logParams.screenId;
            if (logParams.trackingKey != null) {
                trackingUrls = parseTrackingUrls(logParams.trackingKey);
            }
            primaryKey = logParams.actionId;
        } else {
            suppressed = false;
            deferred = false;
            fallbackKey = null;
            secondaryKey = null;
            primaryKey = null;
        }

		// Suppressed impressions are never logged, so no listeners are notified.
		if (suppressed) {
			return;
		}

        ViewabilityListener coordinator = screenLogger.getCoordinator();
        ArrayList<ViewabilityListener> impressionListeners = null;
        if (logParams != null) {
            if (logParams.viewabilityListener != null) {
                coordinator = logParams.viewabilityListener;
            }
            impressionListeners = logParams.viewabilityListeners;
        } else {
            // An empty params object lets the code below read headerView and the other fields
            // without null checks.
            logParams = new ViewLoggable.LogElementParams();
        }
        // Without a single coordinator, the coordinators added to the screen logger hear the impression.
        if (impressionListeners == null && coordinator == null) {
            impressionListeners = new ArrayList<>(screenLogger.coordinators);
        }

        // Notify the listeners from the params, or else the coordinator.
        if (impressionListeners != null) {
            for (ViewabilityListener impressionListener : impressionListeners) {
                // An ImpressionLogTracker without a header view gets the impression's own view,
                // which may already be collected and so be null.
                if (impressionListener instanceof ImpressionLogTracker && logParams.headerView == null) {
                    impressionListener.onViewImpression(this, view.get());
                } else if (logParams.headerView != null) {
                    impressionListener.onViewImpression(this, logParams.headerView);
                } else {
                    impressionListener.onViewChanged(this, logParams.contentView, logParams.backgroundView);
                }
            }
        } else {
            // The screen logger's single coordinator.
            if (coordinator instanceof ImpressionLogTracker && logParams.headerView == null) {
                coordinator.onViewImpression(this, view.get());
            } else if (logParams.headerView != null){
                coordinator.onViewImpression(this, logParams.headerView);
            } else {
                coordinator.onViewChanged(this, logParams.contentView, logParams.backgroundView);
            }
        }

		// Add any custom pending keys.
		if (logParams.constraintKeys != null) {
			for (String constraint : logParams.constraintKeys) {
				// Custom keys are added as pending after the listeners have added theirs, and
				// before the first log attempt.
				removeConstraint(constraint);
			}
		}
		// If no listener or custom key added a pending key, the impression logs right away.
		logPendingImpression();
	}
	
	/**
	 * Removes the key from the pending keys and logs the impression if no pending keys remain.
	 */
	@Override
	public void addConstraint(String key) {
		// The size check means an empty set never triggers another log attempt from here.
		if (pendingKeys.size() > 0) {
			pendingKeys.remove(key);
			logPendingImpression();			
		}
	}

	@Override
	public void removeConstraint(String key) {
		pendingKeys.add(key);
	}

	public Integer getSecondaryKey() {
		return secondaryKey;
	}

	public Integer getFallbackKey() {
		return fallbackKey;
	}
	
	/**
	 * Splits a comma separated list of tracking urls and trims each entry.
	 * @param trackingUrlListString String containing all urls separated by commas.
	 * @return the trimmed urls
     */
    public final ArrayList<String> parseTrackingUrls(String trackingUrlListString) {
		// Entries are split on commas and trimmed. For example, "a, b," gives ["a", "b"], because
		// split drops trailing empty strings.
		ArrayList<String> trackingUrlSplitStrings = new ArrayList<String>(Arrays.asList(trackingUrlListString.split(",")));
        ArrayList<String> parsedUrls = new ArrayList<String>();
        for (String urlString : trackingUrlSplitStrings) {
			parsedUrls.add(urlString.trim());
        }

        return parsedUrls;
    }

    /**
	 * Passes the element record to the owning screen logger.
	 */
	public void logElementView() {
		ScreenLogger screen = null;
		if (owner != null) {
			screen = owner.get();
		}
        if (screen != null) {
            screen.logElement(elementRecord);
        }
	}

	/**
	 * Flushes the element record unless this impression is deferred.
	 */
	public void impressionIfNotDeferred() {
		if (!deferred) {
			flushLogs();
		}
	}

	public void logPendingImpression() {
		ScreenLogger screen = null;
		if (owner != null) {
			screen = owner.get();
		}
		if (!suppressed && elementRecord != null && pendingKeys.isEmpty() && screen != null) {
            // Only generate a new impression event if we have all the necessary information.
			EventData impression = new EventData();
            // The element record is copied, so setting action 3 does not change elementRecord
            // itself.
            impression.values.putAll(elementRecord.values);
			impression.setAction(3);

			// Tracking urls fire only when the impression was actually logged, so each fires at
			// most once for each dedupe key.
			if (screen.logIfNotSeen(this, impression, impression.toString()) && trackingUrls != null) {
				for (String trackingUrl : trackingUrls) {
					screen.addTrackingUrl(trackingUrl);
				}
			}
		}
	}

    @Override
    public void setRepeatableLogActions(ArrayList<Integer> repeatableLogActions){
        this.repeatableLogActions = repeatableLogActions;
    }
}
