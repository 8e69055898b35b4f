package com.melmetro.app.logging;

import android.util.Log;
import android.view.View;

import com.moat.analytics.mobile.MoatFactory;
import com.moat.analytics.mobile.NativeDisplayTracker;
import com.melmetro.app.fetchers.api.SKAPI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;
import com.melmetro.app.fetchers.api.skapi.ViewabilityTrackingDetails;

/**
 * Functional core for implementations of IUserEventView
 */
public class UserEventViewCore implements IUserEventView {

    // Pointer to the registered UI components
    private WeakReference<View> viewRef;

    // Corresponding logger and user event coordinators associated with this view
    private WeakReference<UserEventLogger> userEventLoggerRef;
    /**
     * One weak reference per coordinator this view registered with; rebuilt empty on every setup
     * call.
     */
    private ArrayList<WeakReference<IUserEventCoordinator>> eventCoordinatorRefs;

    // Constraints Keys that currently restrict when something can be logged as being shown
    private HashSet<String> constraintKeys = new HashSet<String>();

    // OPTIONAL SETUP PARAMETERS

    // The log record to use for launching the event
    private SKAPI.ClientLogRecord elementRecord;
    // Manual positioning
    private Integer verticalDisplayPos;
    private Integer horizontalDisplayPos;
    private Integer displayPos;
    // A custom tracking URL to call when shown
    private String trackingUrl;
    // Whether or not to allow impressions to be recorded
    private boolean suppressImpressions;
    // Whether or not the action is only logged when triggered manually
    private boolean suppressActionUntilManuallyTriggered;
    // Actions that may be logged more than once
    private ArrayList<Integer> repeatableLogActions;
    // Viewability tracking information
    private ViewabilityTrackingDetails viewabilityTrackingDetails;
    private NativeDisplayTracker nativeDisplayTracker;

    /**
     * Held weakly so a recycled or detached view can be collected; later lookups treat a cleared
     * reference as nothing to track.
     */
    public UserEventViewCore(View view) {
        viewRef = new WeakReference<View>(view);
    }

    /**
     * Must be called to link an ClientLogRecord to the view.
     * @param elementRecord - the record to be logged
     * @param logger - logger for the record to be logged with
     * @param optionalParams - any optional params client may want to fill out
     */
    @Override
    public void setupEventLog(
            SKAPI.ClientLogRecord elementRecord,
            UserEventLogger logger,
            OptionalSetupParams optionalParams) {
        assert(elementRecord != null);
        assert(logger != null);
        this.elementRecord = elementRecord;
        userEventLoggerRef = new WeakReference<UserEventLogger>(logger);
        // Setup resets coordinators and constraint keys, so calling it again for a reused view
        // starts clean instead of carrying old constraints.
        eventCoordinatorRefs = new ArrayList<WeakReference <IUserEventCoordinator>>();
        constraintKeys = new HashSet<String>();
        if (optionalParams == null) {
            suppressImpressions = false;
            suppressActionUntilManuallyTriggered = false;
            verticalDisplayPos = null;
            horizontalDisplayPos = null;
            trackingUrl = null;
            displayPos = null;
            viewabilityTrackingDetails = null;
        } else {
            suppressImpressions = optionalParams.suppressImpressions;
            suppressActionUntilManuallyTriggered = optionalParams.suppressActionUntilManuallyTriggered;
            verticalDisplayPos = optionalParams.verticalListDisplayPos;
            horizontalDisplayPos = optionalParams.horizontalListDisplayPos;
            trackingUrl = optionalParams.trackingUrl;
            displayPos = optionalParams.displayPos;
            viewabilityTrackingDetails = optionalParams.viewabilityTrackingDetails;
        }

        // Only bother with these lookups if we need to track impressions.
        if (!suppressImpressions) {
            // The logger's single coordinator is the default; an explicit coordinator in the
            // params replaces it, and a coordinator list takes precedence over both.
            IUserEventCoordinator coordinator = logger.getSingleUserEventCoordinator();
            ArrayList<IUserEventCoordinator> coordinators = null;
            if (optionalParams == null) {
               // A blank params object lets the registration below read cellView and the list
               // cells without null checks; all of them are then null.
               optionalParams = new OptionalSetupParams();
            } else {
                if (optionalParams.userEventCoordinator != null) {
                    coordinator = optionalParams.userEventCoordinator;
                }
                coordinators = optionalParams.userEventCoordinators;
            }
            assert(coordinator != null || coordinators != null);

            if (coordinators != null) {
                for (IUserEventCoordinator currCoordinator : coordinators) {
                    eventCoordinatorRefs.add(new WeakReference<IUserEventCoordinator>(currCoordinator));

                    // A cell view, when given, is used for registration in place of the vertical
                    // and horizontal list cells.
                    if (optionalParams.cellView != null) {
                        currCoordinator.registerEventViewCore(
                                this,
                                elementRecord,
                                optionalParams.cellView);
                    } else {
                        // Can also alternatively use cell information
                        currCoordinator.registerEventViewCore(
                                this,
                                elementRecord,
                                optionalParams.verticalListViewCell,
                                optionalParams.horizontalListViewCell);
                    }
                }
            } else {
                eventCoordinatorRefs.add(new WeakReference<IUserEventCoordinator>(coordinator));

                if (optionalParams.cellView != null) {
                    coordinator.registerEventViewCore(
                            this,
                            elementRecord,
                            optionalParams.cellView);
                } else {
                    // Can also alternatively use cell information
                    coordinator.registerEventViewCore(
                            this,
                            elementRecord,
                            optionalParams.verticalListViewCell,
                            optionalParams.horizontalListViewCell);
                }
            }

            // Handle any additional constraints
            if (optionalParams != null && optionalParams.extraImpressionConstraintKeys != null) {
                // Each added key also stops Moat tracking, so extra constraints block the
                // immediate impression attempt below.
                for (String currKey : optionalParams.extraImpressionConstraintKeys) {
                    addImpressionConstraintKey(currKey);
                }
            }

            // Try triggering an impression immediately
            tryTriggeringShowElement();
        }
    }

    /**
     * Any key present blocks impressions; adding the same key twice keeps one entry, so one
     * removal clears it.
     */
    @Override
    public void addImpressionConstraintKey(String key) {
        constraintKeys.add(key);
        // A constrained view is not counted as shown, so any running viewability tracker is ended
        // and released.
        stopMoatTracking();
    }

    /**
     * The size check keeps a removal on an empty set from firing a fresh impression attempt.
     */
    @Override
    public void removeImpressionConstraintKey(String key) {
        if (constraintKeys.size() > 0) {
            constraintKeys.remove(key);
            // Removing the last key lets the impression log at once; keys still left make this a
            // no-op.
            tryTriggeringShowElement();
        }
    }

    @Override
    public void setRepeatableLogActions(ArrayList<Integer> actions) {
        repeatableLogActions = actions;
    }

    /**
     * A null action or no configured list means the action is treated as one-shot.
     */
    public boolean canRepeatLogAction(Integer action) {
        if (action != null && repeatableLogActions != null) {
            return repeatableLogActions.contains(action);
        } else {
            return false;
        }
    }

    /**
     * Logs an impression on the view if there are no constraints preventing it from logging
     * right now.
     */
    public void tryTriggeringShowElement() {
        // The logger is held weakly; if it has been collected, nothing is logged.
        UserEventLogger logger = null;
        if (userEventLoggerRef != null) {
            logger = userEventLoggerRef.get();
        }

        // Won't do anything until it clears setup
        if (!suppressImpressions
                && elementRecord != null
                && constraintKeys.isEmpty()
                && logger != null) {
            try {
                JSONObject elementJson = elementRecord.toJSONObject();
                // Change action to log as a "show element" instead
                elementJson.put("action", 3);
                String jsonString = elementJson.toString();
                boolean didLog = logger.logEventRecord(this, elementJson, jsonString);
                // The tracking URL and Moat only fire when the logger accepted the record, so a
                // refused duplicate does not fire them again.
                if (didLog) {
                    // If a tracking URL is supplied, fire it off as well
                    if (trackingUrl != null) {
                        logger.launchTrackingUrl(trackingUrl);
                    }
                    logger.triggerMoatTracking(this);
                }
            } catch (JSONException e) {
                Log.w(this.getClass().getName(), "JSON encoding error");
            }
        }
    }

    /**
     * With manual-trigger suppression set, only a direct triggerEvent call logs the action.
     */
    public void tryTriggeringEvent() {
        if (!suppressActionUntilManuallyTriggered) {
            triggerEvent();
        }
    }

    /**
     * ClientLogRecord's action param to log. Only logs if not null.
     */
    @Override
    public void triggerEvent() {
        UserEventLogger logger = null;
        if (userEventLoggerRef != null) {
            logger = userEventLoggerRef.get();
        }
        // A record without an action logs nothing, unlike impressions, which always supply action
        // 3.
        if (elementRecord != null && elementRecord.action != null && logger != null) {
            try {
                JSONObject recordJson = elementRecord.toJSONObject();
                String jsonString = recordJson.toString();
                logger.logEventRecord(this, recordJson, jsonString);
            } catch (JSONException e) {
                Log.w(this.getClass().getName(), "JSON encoding error");
            }
        }
    }

    /**
     * Reports a detected perform click on this view's record to the logger.
     */
    public void recordPotentialScreenTransitionPerformClick() {
        UserEventLogger logger = null;
        if (userEventLoggerRef != null) {
            logger = userEventLoggerRef.get();
        }
        if (logger != null) {
            logger.detectedPerformClick(elementRecord);
        }
    }

    /**
     * Only viewability provider 1 (Moat) with params is tracked; the tracker is created once and
     * reused until stopMoatTracking clears it.
     */
    public void triggerMoatTracking(MoatFactory moatFactory, String moatPartnerCode, String moatLevel1AdvertiserId) {
        // Provider 1 is Moat
        if (viewabilityTrackingDetails != null
                && viewabilityTrackingDetails.viewabilityParams != null
                && viewabilityTrackingDetails.viewabilityProvider.intValue() == 1) {
            View detectedView = null;
            if (viewRef != null) {
                detectedView = viewRef.get();
            }

            if (detectedView != null && nativeDisplayTracker == null) {
                nativeDisplayTracker = moatFactory.createNativeDisplayTracker(detectedView, moatPartnerCode);

                HashMap<String, String> keysToTrack = new HashMap<>();
                keysToTrack.putAll(viewabilityTrackingDetails.viewabilityParams);
                // Added after the server params, so it overrides any moatClientLevel1 value they
                // carry.
                keysToTrack.put("moatClientLevel1", moatLevel1AdvertiserId);
                nativeDisplayTracker.track(keysToTrack);
            }
        }
    }

    public void stopMoatTracking() {
        if (nativeDisplayTracker != null) {
            nativeDisplayTracker.stopTracking();
            nativeDisplayTracker = null;
        }
    }

    public Integer getDisplayPos() {
        return displayPos;
    }

    public Integer getVerticalDisplayPos() {
        return verticalDisplayPos;
    }

    public Integer getHorizontalDisplayPos() {
        return horizontalDisplayPos;
    }
}
