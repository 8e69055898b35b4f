/*
 * Records client log events for one screen or one overlay, merging screen, impression and overlay
 * key-field parameters into each JSON record before passing it to the SKLogger for persistent
 * logging. detectedShowPage and detectedHidePage track page visibility. They log the page action
 * once per show, pass the change to the registered event coordinators, and reset the
 * duplicate-record table on hide. For view cores whose action may not repeat, shouldLogRecord and
 * didLogRecord read and fill a two-level table keyed by primary and secondary display position,
 * and the list and recycler callbacks evict entries as items go inactive. Performance hooks
 * forward to the transition and UI performance loggers only when those were supplied.
 */
package com.melmetro.app.logging;

import analytics.EventData;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.moat.analytics.mobile.MoatFactory;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.tracking.TrackingUrlManager;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.view.ISKListViewModule;
import com.melmetro.app.view.SKRecyclerView.ISKRecyclerViewModule;
import com.melmetro.app.view.SKRecyclerView.SKRecyclerView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserEventLogger implements ISKListViewModule, ISKRecyclerViewModule {

    /**
     * Fallback position key for a view core that reports no position on an axis, so all such cores
     * share one bucket in the duplicate-record table.
     */
    private static final String ALWAYS_ACTIVE_KEY = "AlwaysActive";

    /**
     * Set only by the overlay constructor; when non-null it is stamped into every record as
     * "overlay", replacing any value the record already had.
     */
    public Integer overlayEnum;
    /**
     * Set only by the screen constructor; when non-null it is stamped into every record as
     * "screen" and is passed to every performance-logger call.
     */
    public Integer screenEnum;
    /**
     * Chooses the primary axis for the duplicate-record table: 1 makes horizontal position primary
     * and vertical secondary, and any other value (default 0) swaps them. onItemInactive also
     * compares it with a list view's getDirection().
     */
    public int primaryDirection = 0;

    /**
     * True between detectedShowPage and detectedHidePage; it makes each of them act once per
     * transition and tells newly added coordinators which callback to receive.
     */
    private boolean didShowPage;
    private ScreenTransitionPerformanceLogger screenTransitionPerformanceLogger;
    private ScreenUIPerformanceLogger screenUIPerformanceLogger;
    private SKLogger logger;
    private ClientFlagsManager clientFlagsManager;
    private DeviceInfo deviceInfo;
    private MoatFactory moatFactory;
    private UserAccount userAccount;
    private HashMap<String, String> overlayKeyFields;
    private HashMap<String, Object> screenImpressionParams;
    private HashMap<String, Object> screenParams;
    /**
     * Action code for the show record: 1 for screen loggers and 2 for overlay loggers.
     */
    private Integer pageAction;
    /**
     * Action code for the hide record; it stays null for screen loggers, so they write no hide
     * record.
     */
    private Integer pageHideAction;
    /**
     * Only one mode is in use at a time: setting a single coordinator clears this set, and adding
     * to the set clears the single coordinator.
     */
    private HashSet<IUserEventCoordinator> eventCoordinators;
    private IUserEventCoordinator singleEventCoordinator;
    /**
     * Primary position to secondary position to record types already logged there; used to block
     * repeat logging of actions that may not repeat.
     */
    private HashMap<Object, HashMap<Object, HashSet<String>>> recordsByPrimaryDisplayPos;
    private TrackingUrlManager trackingUrlManager;

    /**
     * Screen-scoped logger, which logs action 1 on show and no hide record. When originParams is
     * given, its five origin_* keys are written after params and so replace same-named keys from
     * params.
     */
    public UserEventLogger(SKLogger logger,
                           ClientFlagsManager clientFlagsManager,
                           DeviceInfo deviceInfo,
                           MoatFactory moatFactory,
                           UserAccount userAccount,
                           ScreenTransitionPerformanceLogger screenTransitionPerformanceLogger,
                           ScreenUIPerformanceLogger screenUIPerformanceLogger,
                           Integer screenEnum,
                           Map<String, ?> params,
                           Map<String, String> originParams) {
        // init must run first because it allocates the maps that addScreenParams writes into.
        init(logger, userAccount, screenTransitionPerformanceLogger, screenUIPerformanceLogger);
        this.screenEnum = screenEnum;
        this.clientFlagsManager = clientFlagsManager;
        this.deviceInfo = deviceInfo;
        this.moatFactory = moatFactory;
        this.pageAction = 1;
        addScreenParams(params);
        if (originParams != null) {
            addOriginScreenParams(originParams);
        }
    }

    /**
     * Overlay-scoped logger with no performance loggers, so every performance hook is a no-op. Its
     * show and hide records use actions 2 and 38, and overlayKeyFields are merged into each
     * record.
     */
    public UserEventLogger(SKLogger logger,
                           ClientFlagsManager clientFlagsManager,
                           DeviceInfo deviceInfo,
                           MoatFactory moatFactory,
                           UserAccount userAccount,
                           Integer overlayEnum,
                           Map<String, String> overlayKeyFields) {
        init(logger, userAccount, null, null);
        this.overlayEnum = overlayEnum;
        this.clientFlagsManager = clientFlagsManager;
        this.deviceInfo = deviceInfo;
        this.moatFactory = moatFactory;
        this.pageAction = 2;
        this.pageHideAction = 38;
        addOverlayKeyFields(overlayKeyFields);
    }

    /**
     * Shared by both constructors; it allocates every collection fresh, so a new logger has no
     * params, coordinators or duplicate-record entries.
     */
    private void init(SKLogger logger,
                      UserAccount userAccount,
                      ScreenTransitionPerformanceLogger screenTransitionPerformanceLogger,
                      ScreenUIPerformanceLogger screenUIPerformanceLogger) {
        this.logger = logger;
        this.userAccount = userAccount;
        this.screenTransitionPerformanceLogger = screenTransitionPerformanceLogger;
        this.screenUIPerformanceLogger = screenUIPerformanceLogger;
        this.screenParams = new HashMap<String, Object>();
        this.screenImpressionParams = new HashMap<String, Object>();
        this.overlayKeyFields = new HashMap<String, String>();
        this.eventCoordinators = new HashSet<IUserEventCoordinator>();
        this.recordsByPrimaryDisplayPos = new HashMap<Object, HashMap<Object, HashSet<String>>>();
    }

    public void setTrackingUrlManager(TrackingUrlManager trackingUrlManager) {
        this.trackingUrlManager = trackingUrlManager;
    }

    /**
     * Copies entries over any existing ones with the same key and ignores a null map; unlike
     * screen params there is no class check and no user_id handling.
     */
    public void addOverlayKeyFields(Map<String, String> overlayKeyFields) {
        if (overlayKeyFields != null) {
            for (String key : overlayKeyFields.keySet()) {
                this.overlayKeyFields.put(key, overlayKeyFields.get(key));
            }
        }
    }

    /**
     * A null list makes the loop throw NullPointerException; keys that are absent are ignored.
     */
    public void removeOverlayKeyFields(List<String> keys) {
        for (String key : keys) {
            this.overlayKeyFields.remove(key);
        }
    }

    /**
     * Copies into a HashMap<String, Object> so a map of any value type can pass through addParams
     * and its per-value filtering.
     */
    public void addScreenParams(Map<String, ?> screenParams) {
        if (screenParams != null) {
            HashMap<String, Object> normalized = new HashMap<String, Object>(screenParams.size());
            for (String key : screenParams.keySet()) {
                normalized.put(key, screenParams.get(key));
            }
            addParams(this.screenParams, normalized);
        }
    }

    public void removeScreenParams(List<String> keys) {
        removeParams(this.screenParams, keys);
    }

    /**
     * Same as addScreenParams, but into the impression map, which is merged only into records
     * whose action is 1.
     */
    public void addScreenImpressionParams(Map<String, ?> screenParams) {
        if (screenParams != null) {
            HashMap<String, Object> normalized = new HashMap<String, Object>(screenParams.size());
            for (String key : screenParams.keySet()) {
                normalized.put(key, screenParams.get(key));
            }
            addParams(this.screenImpressionParams, normalized);
        }
    }

    public void removeScreenImpressionParams(List<String> keys) {
        removeParams(this.screenImpressionParams, keys);
    }

    /**
     * A user_id entry is never stored under its own key. It becomes friend_id when it differs from
     * the account's id, and is dropped when equal or null; e.g. user_id "42" with account id "7"
     * stores friend_id "42". Its value must be a String, or the cast throws ClassCastException.
     */
    private void addParams(Map<String, Object> currentParams, Map<String, Object> newParams) {
        if (newParams != null) {
            for (String key : newParams.keySet()) {
                if (key.equals("user_id")) {
                    String currentUserId = userAccount.getUserId();
                    String userId = (String)newParams.get(key);
                    if (userId != null && !userId.equals(currentUserId)) {
                        addParam(currentParams, "friend_id", userId);
                    }
                } else {
                    addParam(currentParams, key, newParams.get(key));
                }
            }
        }
    }

    /**
     * A null value is skipped, so it never erases an entry. A replacement is kept only when its
     * runtime class matches the stored one; e.g. Integer 3 replaces Integer 5.
     */
    private void addParam(Map<String, Object> currentParams, String key, Object value) {
        if (value == null) {
            return;
        }
        Object oldValue = currentParams.get(key);
        if (oldValue == null || oldValue.getClass().equals(value.getClass())) {
            currentParams.put(key, value);
        }
        // a value whose class differs from the existing one is ignored
    }

    /**
     * Works on any map passed in; both remove methods above route through it.
     */
    public void removeParams(Map<String, ?> screenParams, List<String> keys) {
        for (String key : keys) {
            screenParams.remove(key);
        }
    }

    /**
     * Writes the five origin keys straight into screenParams, bypassing addParam's null and class
     * checks, so each overwrites any earlier value for that key. detectedScreenResponsive later
     * reads origin_screen and origin_element back.
     */
    public void addOriginScreenParams(Map<String, String> originParams) {
        String s;
        String screenKey = "origin_screen";
        String overlayKey = "origin_overlay";
        String elementKey = "origin_element";
        String elementIDKey = "origin_element_id";
        String screenIDKey = "origin_screen_id";

        s = screenKey;
        screenParams.put(s, originParams.get(s));
        s = overlayKey;
        screenParams.put(s, originParams.get(s));
        s = elementKey;
        screenParams.put(s, originParams.get(s));
        s = elementIDKey;
        screenParams.put(s, originParams.get(s));
        s = screenIDKey;
        screenParams.put(s, originParams.get(s));
    }

    public IUserEventCoordinator getSingleUserEventCoordinator() {
        return singleEventCoordinator;
    }

    /**
     * Does nothing when the coordinator is unchanged. Otherwise it drops every set coordinator and
     * at once tells the new one the current page state so it starts in step; null only clears.
     */
    public void setSingleUserEventCoordinator(IUserEventCoordinator coordinator) {
        if (singleEventCoordinator != coordinator) {
            singleEventCoordinator = coordinator;
            eventCoordinators.clear();
            if (coordinator != null) {
                if (didShowPage) {
                    coordinator.onShowPage();
                } else {
                    coordinator.onHidePage();
                }
            }
        }
    }

    /**
     * A coordinator already in the set is not notified again; a new one gets onShowPage or
     * onHidePage at once to match didShowPage.
     */
    public void addUserEventCoordinator(IUserEventCoordinator coordinator) {
        singleEventCoordinator = null;
        if (!eventCoordinators.contains(coordinator)) {
            eventCoordinators.add(coordinator);
            if (didShowPage) {
                coordinator.onShowPage();
            } else {
                coordinator.onHidePage();
            }
        }
    }

    /**
     * Removal sends no callback to the removed coordinator.
     */
    public void removeUserEventCoordinator(IUserEventCoordinator coordinator) {
        eventCoordinators.remove(coordinator);
    }

    /**
     * Calls while already shown do nothing. The flag is set before logging, so a JSON failure only
     * logs a warning and the coordinators are still notified. The ClientLogRecord overload is
     * used, so impression params are merged when pageAction is 1.
     */
    public void detectedShowPage() {
        if (didShowPage == false) {
            didShowPage = true;
            SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
            logRecord.action = pageAction;
            try {
                logEventRecord(logRecord);
            } catch (JSONException e) {
                Log.w(getClass().getName(), "JSON encoding error");
            }
            if (singleEventCoordinator != null) {
                singleEventCoordinator.onShowPage();
            }
            for (IUserEventCoordinator coordinator : eventCoordinators) {
                coordinator.onShowPage();
            }
        }
    }

    /**
     * Acts only while shown. The record goes through the JSON overload, so impression params are
     * never merged. Clearing the table lets records whose action may not repeat log again after
     * the next show.
     */
    public void detectedHidePage() {
        if (didShowPage) {
            if (pageHideAction != null) {
                SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
                logRecord.action = pageHideAction;
                try {
                    logEventRecord(logRecord.toJSONObject());
                } catch (JSONException e) {
                    Log.w(getClass().getName(), "JSON encoding error");
                }
            }
            if (singleEventCoordinator != null) {
                singleEventCoordinator.onHidePage();
            }
            for (IUserEventCoordinator coordinator : eventCoordinators) {
                coordinator.onHidePage();
            }
            recordsByPrimaryDisplayPos.clear();
            didShowPage = false;
        }
    }

    /**
     * Queues the record's string form as a pending element for transition timing on this screen;
     * does nothing without a transition logger.
     */
    public void detectedPerformClick(SKAPI.ClientLogRecord clientLogRecord) {
        if (screenTransitionPerformanceLogger != null) {
            screenTransitionPerformanceLogger.addPendingElement(new EventData(clientLogRecord.toString()), screenEnum);
        }
    }

    /**
     * origin_screen and origin_element, when present, must be String values holding numbers:
     * another type fails the cast and non-numeric text makes Integer.parseInt throw
     * NumberFormatException. A missing key passes null.
     */
    public void detectedScreenResponsive() {
        if (screenTransitionPerformanceLogger != null) {
            String originScreenValue = (String)screenParams.get("origin_screen");
            String originElementValue = (String)screenParams.get("origin_element");
            Integer originScreenEnum = (originScreenValue == null) ? null : Integer.parseInt(originScreenValue);
            Integer originElementEnum = (originElementValue == null) ? null : Integer.parseInt(originElementValue);
            screenTransitionPerformanceLogger.onTransitionComplete(originScreenEnum, originElementEnum, screenEnum);
        }
    }

    /**
     * False when there is no transition logger, as for overlay loggers; otherwise it returns
     * completeAppLaunch's answer for this screen.
     */
    public boolean maybeDetectedAppLaunchSIP() {
        return (screenTransitionPerformanceLogger != null) && screenTransitionPerformanceLogger.completeAppLaunch(screenEnum);
    }

    public boolean appLaunchRecordedForSession() {
        return (screenTransitionPerformanceLogger != null) && screenTransitionPerformanceLogger.isSuppressed();
    }

    /**
     * Each detectedUIEventStart and detectedUIEventEnd overload forwards to the UI performance
     * logger with screenEnum added as the first argument, and does nothing when no UI logger was
     * supplied.
     */
    public void detectedUIEventStart(Integer originElement, String originElementId) {
        if (screenUIPerformanceLogger != null) {
            screenUIPerformanceLogger.recordUIEventStart(screenEnum, originElement, originElementId);
        }
    }

    public void detectedUIEventStart(Integer trigger) {
        if (screenUIPerformanceLogger != null) {
            screenUIPerformanceLogger.recordUIEventStart(screenEnum, trigger);
        }
    }

    public void detectedUIEventStart(Integer trigger, Integer senderEnum) {
        if (screenUIPerformanceLogger != null) {
            screenUIPerformanceLogger.recordUIEventStart(screenEnum, trigger, senderEnum);
        }
    }

    public void detectedUIEventEnd(Integer originElement, String originElementId, Integer destinationElement) {
        if (screenUIPerformanceLogger != null) {
            screenUIPerformanceLogger.recordUIEventEnd(screenEnum, originElement, originElementId, destinationElement);
        }
    }

    public void detectedUIEventEnd(Integer trigger) {
        if (screenUIPerformanceLogger != null) {
            screenUIPerformanceLogger.recordUIEventEnd(screenEnum, trigger);
        }
    }

    public void detectedUIEventEnd(Integer trigger, Integer senderEnum) {
        if (screenUIPerformanceLogger != null) {
            screenUIPerformanceLogger.recordUIEventEnd(screenEnum, trigger, senderEnum);
        }
    }

    public void clearRecords() {
        recordsByPrimaryDisplayPos.clear();
    }

    /**
     * Boxes to Integer so the key matches positions the list callbacks store as Integer.
     */
    public void clearRecordsForPrimaryPos(int primaryDisplayPos) {
        recordsByPrimaryDisplayPos.remove(Integer.valueOf(primaryDisplayPos));
    }

    /**
     * Callers must leave screen null; if assertions are disabled, a set screen is still replaced
     * whenever screenEnum is non-null. Impression params are not merged because the record takes
     * the JSON path.
     */
    public void detectedEvent(SKAPI.ClientLogRecord logRecord) {
        assert(logRecord.screen == null);
        try {
            logEventRecord(logRecord.toJSONObject());
        } catch (JSONException e) {
            Log.w(getClass().getName(), "JSON encoding error");
        }
    }

    /**
     * Does nothing until setTrackingUrlManager has supplied a manager.
     */
    public void launchTrackingUrl(String encodedUrl) {
        if (trackingUrlManager != null) {
            trackingUrlManager.sendTrackingUrl(encodedUrl);
        }
    }

    /**
     * Starts Moat tracking on the core only when the factory, flags, device info and advertising
     * info are all present and the feature flag allows it; otherwise it is skipped without notice.
     */
    public void triggerMoatTracking(UserEventViewCore userEventViewCore) {
        if (moatFactory != null &&
                clientFlagsManager != null &&
                deviceInfo != null &&
                deviceInfo.getAdvertisingInfo() != null &&
                FeatureFlagHelper.isMOATEnabled(clientFlagsManager)) {
            userEventViewCore.triggerMoatTracking(moatFactory,
                    clientFlagsManager.clientFlags.moatPartnerCode,
                    deviceInfo.getAdvertisingInfo().advertisingId);
        }
    }

    /**
     * Logs and returns true only if shouldLogRecord allows it, then marks recordType as logged at
     * the core's position. Marks are also made for repeatable actions, but shouldLogRecord ignores
     * them.
     */
    public boolean logEventRecord(UserEventViewCore userEventViewCore,
                                  JSONObject clientLogRecordObj,
                                  String recordType) throws JSONException {
        boolean logged = false;
        if (shouldLogRecord(userEventViewCore, clientLogRecordObj, recordType)) {
            logEventRecord(clientLogRecordObj);
            didLogRecord(userEventViewCore, recordType);
            logged = true;
        }
        return logged;
    }

    /**
     * Impression params fill only keys the record lacks and only for action 1; the JSON overload
     * then adds the remaining fields.
     */
    public void logEventRecord(SKAPI.ClientLogRecord clientLogRecord) throws JSONException {
        JSONObject clientLogRecordObj = clientLogRecord.toJSONObject();
        // impression params are only added to records with action 1
        if (clientLogRecord.action.intValue() == 1) {
            for (String paramName : screenImpressionParams.keySet()) {
                if (!clientLogRecordObj.has(paramName)) {
                    clientLogRecordObj.put(paramName, screenImpressionParams.get(paramName));
                }
            }
        }
        logEventRecord(clientLogRecordObj);
    }

    /**
     * The JSON object is changed in place. For each key the record's own value wins, then
     * screenParams, then overlayKeyFields, while screen and overlay are put directly and replace
     * any value the record carried.
     */
    public void logEventRecord(JSONObject clientLogRecordObj) throws JSONException {
        for (String paramName : screenParams.keySet()) {
            if (!clientLogRecordObj.has(paramName)) {
                clientLogRecordObj.put(paramName, screenParams.get(paramName));
            }
        }
        for (String paramName : overlayKeyFields.keySet()) {
            if (!clientLogRecordObj.has(paramName)) {
                clientLogRecordObj.put(paramName, overlayKeyFields.get(paramName));
            }
        }
        if (screenEnum != null) {
            clientLogRecordObj.put("screen", screenEnum);
        }
        if (overlayEnum != null) {
            clientLogRecordObj.put("overlay", overlayEnum);
        }
        logger.logPersistentEvent(clientLogRecordObj);
    }

    /**
     * The record must carry an int "action" field, or getInt throws JSONException. Repeatable
     * actions always pass. Otherwise the record is blocked only if the same recordType was marked
     * at the same pair; e.g. a core with no display position, horizontal 3 and vertical 0 under
     * primaryDirection 1 checks table[3][0].
     */
    public boolean shouldLogRecord(UserEventViewCore userEventViewCore, JSONObject clientLogRecordObj, String recordType) throws JSONException {
        boolean shouldLogRecord = true;
        if (userEventViewCore.canRepeatLogAction(clientLogRecordObj.getInt("action")) == false) {
            Object primaryDataPos = primaryDataPosForCore(userEventViewCore);
            Object secondaryDataPos = secondaryDataPosForCore(userEventViewCore);
            HashMap<Object, HashSet<String>> records = recordsByPrimaryDisplayPos.get(primaryDataPos);
            if (records != null) {
                HashSet<String> detectedRecords = records.get(secondaryDataPos);
                if (detectedRecords != null && detectedRecords.contains(recordType)) {
                    shouldLogRecord = false;
                }
            }
        }
        return shouldLogRecord;
    }

    /**
     * Creates the inner map and set on first use; marking the same type twice has no further
     * effect because the types are kept in a set.
     */
    public void didLogRecord(UserEventViewCore userEventViewCore, String recordType) {
        Object primaryDataPos = primaryDataPosForCore(userEventViewCore);
        Object secondaryDataPos = secondaryDataPosForCore(userEventViewCore);
        HashMap<Object, HashSet<String>> records = recordsByPrimaryDisplayPos.get(primaryDataPos);
        if (records == null) {
            records = new HashMap<Object, HashSet<String>>();
            recordsByPrimaryDisplayPos.put(primaryDataPos, records);
        }
        HashSet<String> detectedRecords = records.get(secondaryDataPos);
        if (detectedRecords == null) {
            detectedRecords = new HashSet<String>();
            records.put(secondaryDataPos, detectedRecords);
        }
        detectedRecords.add(recordType);
    }

    @Override
    public void onAttach(IUserEventListView gridView) {
    }

    @Override
    public void onScroll(IUserEventListView gridView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(IUserEventListView gridView, int scrollState) {
    }

    @Override
    public void onItemActive(IUserEventListView gridView, View gridCell, int displayPos) {
    }

    /**
     * A list scrolling along the primary axis treats displayPos as a primary key and drops the
     * whole row of records. A list on the other axis is nested in a primary row found through
     * getDisplayPositionWithinParent; only that cell's secondary entry is dropped, and the row
     * goes when it empties, so the cell can log again when it returns.
     */
    @Override
    public void onItemInactive(IUserEventListView gridView, View gridCell, int displayPos) {
        if (gridView.getDirection() == primaryDirection) {
            Integer primaryDisplayPos = displayPos;
            recordsByPrimaryDisplayPos.remove(primaryDisplayPos);
        } else {
            Integer primaryDisplayPos = gridView.getDisplayPositionWithinParent();
            HashMap<Object, HashSet<String>> records = recordsByPrimaryDisplayPos.get(primaryDisplayPos);
            if (records != null) {
                Integer secondaryDisplayPos = displayPos;
                records.remove(secondaryDisplayPos);
                if (records.size() <= 0) {
                    recordsByPrimaryDisplayPos.remove(primaryDisplayPos);
                }
            }
        }
    }

    @Override
    public void onMovedToScrapHeap(IUserEventListView gridView, View gridCell) {
    }

    /**
     * Prefers the core's own display position, then its position on the primary axis, then
     * ALWAYS_ACTIVE_KEY.
     */
    private Object primaryDataPosForCore(UserEventViewCore userEventViewCore) {
        Object dataPos = userEventViewCore.getDisplayPos();
        if (dataPos == null) {
            dataPos = primaryDirection == 1 ? userEventViewCore.getHorizontalDisplayPos() : userEventViewCore.getVerticalDisplayPos();
            if (dataPos == null) {
                dataPos = ALWAYS_ACTIVE_KEY;
            }
        }
        return dataPos;
    }

    /**
     * Position on the axis that is not primary, or ALWAYS_ACTIVE_KEY when the core has none, so
     * such cores share one bucket.
     */
    private Object secondaryDataPosForCore(UserEventViewCore userEventViewCore) {
        Object dataPos;
        if (primaryDirection == 1) {
            dataPos = userEventViewCore.getVerticalDisplayPos();
        } else {
            dataPos = userEventViewCore.getHorizontalDisplayPos();
        }
        if (dataPos == null) {
            dataPos = ALWAYS_ACTIVE_KEY;
        }
        return dataPos;
    }

    @Override
    public void onAttach(SKRecyclerView recyclerView) {

    }

    @Override
    public void onScrolled(SKRecyclerView recyclerView, int dx, int dy) {

    }

    @Override
    public void onScrollStateChanged(SKRecyclerView recyclerView, int newState) {

    }

    @Override
    public void onItemActive(SKRecyclerView recyclerView, View childView, int adapterPosition) {

    }

    /**
     * Recycler adapter positions are used only as primary keys, so the whole entry for that
     * position is evicted.
     */
    @Override
    public void onItemInactive(SKRecyclerView recyclerView, View childView, int adapterPosition) {
        recordsByPrimaryDisplayPos.remove(Integer.valueOf(adapterPosition));
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {

    }
}
