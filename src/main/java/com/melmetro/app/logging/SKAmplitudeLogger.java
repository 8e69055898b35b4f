/*
 * Forwards log events to Amplitude when they match a set of filters, each filter a map of
 * log-record field to expected value grouped under an Amplitude event name. A single instance is
 * built through initialize; its constructor subscribes to account and logger notifications, sets
 * the Amplitude user id and queues the load of the bundled default filters on a one-thread
 * executor. Each SKLOGGER_EVENT_RECEIVED_EVENT queues a filter task on that same executor, which
 * reads the current filter map, turns enum-coded fields into names and logs the event. Server
 * responses, logout, account deletion and account changes swap the filter map under configMapLock.
 */
package com.melmetro.app.logging;

import android.content.Context;
import android.util.Log;

import com.amplitude.api.Amplitude;
import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.fetchers.DataResponse;
import com.melmetro.fetchers.api.APIManager;
import com.melmetro.fetchers.api.IAPICallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.toddm.cache.CachePriority;
import net.toddm.comm.CacheBehavior;
import net.toddm.comm.Priority;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SKAmplitudeLogger implements IAPICallback, INotificationObserver {

  public static final String TAG = SKAmplitudeLogger.class.getSimpleName();

  public static final String AMPLITUDE_LOG_EVENT = "amplitude_log_event";

  /**
   * One core thread, one max thread and an unbounded deque run tasks one at a time in submission
   * order, so the default-config load queued by the constructor runs before any filter task
   * submitted afterwards.
   */
  private static final ThreadPoolExecutor amplitudeLoggerFilterExecutor =
      new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS,
          new LinkedBlockingDeque<Runnable>());

  private final Context applicationContext;

  /**
   * volatile lets the unlocked check in initialize see an instance published by another thread.
   */
  private volatile static SKAmplitudeLogger instance = null;
  private static final Object instanceLock = new Object();

  /**
   * Maps an enum type name to its int-value-to-name table; postProcessLogForAmplitude looks it up
   * through sklogFieldsToEnumKeyMap.
   */
  private final Map<String, Map<Integer, String>> enumTranslatorMap;
  /**
   * <p/>
   * Amplitude Filters loaded from server or default configs.
   * The value is a list that corresponds to one of logmap from server
   * At the top level it is a list that represents a SERVER side logmap (has an amplitude name)
   * And each entry in the list represents a logmap_records
   * which represents an entry of the log records config map
   * we need to make sure that this list is static
   * once things change, we will have to destroy it and create something new
   * right now,
   * map<amplitude_action, List<map<corresponding_to_ClientLogRecord_field, monitored value>>
   */
  private volatile Map<String, List<Map<String, String>>> amplitudeFilters;

  /**
   * offline config loaded from locally, locked
   */
  private volatile Map<String, List<Map<String, String>>> defaultAmplitudeFilters;
  private static final Object configMapLock = new Object();

  private final NotificationCenter notificationCenter;
  private final APIManager apiManager;
  private final UserAccount userAccount;

  /**
   * Fails fast instead of returning the existing instance: a second call after success throws
   * IllegalStateException. The check inside instanceLock makes two racing first calls build one
   * object, and both get it back.
   */
  public static SKAmplitudeLogger initialize(Context context, NotificationCenter notificationCenter,
      APIManager apiManager, UserAccount userAccount,
      List<Map<String, Map<Integer, String>>> enumToNamemapList) {
    if (instance != null) {
      throw new IllegalStateException("SKAmplitudeLogger should only be initialized once.");
    }
    if (context == null || notificationCenter == null || apiManager == null
        || userAccount == null) {
      throw new IllegalArgumentException("cannot initialize SKAmplitudeLogger with null parameters.");
    }
    if (enumToNamemapList == null || enumToNamemapList.isEmpty()) {
      throw new IllegalArgumentException("enum to name map is empty or null");
    }
    synchronized (instanceLock) {
      if (instance == null) {
        instance = new SKAmplitudeLogger(context, notificationCenter,
            apiManager, userAccount, enumToNamemapList);
      }
    }
    return instance;
  }

  private SKAmplitudeLogger(Context context, NotificationCenter notificationCenter,
      APIManager apiManager, UserAccount userAccount,
      List<Map<String, Map<Integer, String>>> enumToNamemapList) {
    this.userAccount = userAccount;
    // The singleton keeps the application-wide context rather than the one passed in, which may be
    // shorter-lived.
    this.applicationContext = context.getApplicationContext();
    this.notificationCenter = notificationCenter;
    this.apiManager = apiManager;
    this.enumTranslatorMap = new HashMap<String, Map<Integer, String>>();
    // The maps are merged in list order, so when two maps carry the same enum name the later one
    // replaces the earlier table.
    for (Map<String, Map<Integer, String>> map : enumToNamemapList) {
      this.enumTranslatorMap.putAll(map);
    }
    // when account id changes, reset amplitude userId and fetch new amplitude filters
    this.notificationCenter.addObserver(this, "UserAccountIdChangedEvent");
    // when logged out or account deleted, clear amplitude userId
    this.notificationCenter.addObserver(this, "LogoutRequestSuccess");
    this.notificationCenter.addObserver(this, "DeleteAccountRequestSuccess");
    //register for callable thread
    this.notificationCenter.addObserver(this, "SKLOGGER_EVENT_RECEIVED_EVENT");
    // set amplitude userId for an already logged in user
    if (this.userAccount.getUserId() != null) {
      // A user who is already logged in gets their id on Amplitude events from the start, without
      // waiting for an account notification.
      Amplitude.getInstance().setUserId(this.userAccount.getUserId());
    }
    // fetch mapping configurations
    parseConfigsFromLocal();
    // Runs while the offline load may still be queued; if the server response lands first, the
    // offline task stores the defaults but leaves amplitudeFilters alone.
    loadConfigs();
  }

  @Override
  public void onNotification(String eventName, HashMap<String, Object> parameters) {
    if (eventName == "LogoutRequestSuccess"
        || eventName == "DeleteAccountRequestSuccess") {
      // clear amplitude user id
      Amplitude.getInstance().setUserId(null);
      restoreDefaultAmplitudeConfigs();
    } else if (eventName == "UserAccountIdChangedEvent") {
      Amplitude.getInstance().setUserId(userAccount.getUserId());
      restoreDefaultAmplitudeConfigs();
      loadConfigs();
    } else if (eventName == "SKLOGGER_EVENT_RECEIVED_EVENT") {
      // Filtering runs on the executor thread, and because the executor has one thread, events are
      // matched and logged in the order they arrive.
      AmplitudeLogFilterCallable amplitudeLogFilterCallable =
          new AmplitudeLogFilterCallable((JSONObject)
              parameters.get("LOG_EVENT_KEY"));
      amplitudeLoggerFilterExecutor.submit(amplitudeLogFilterCallable);
    }
  }

  /**
   * Purges the cached amplitude map response and falls back to the bundled filters. If the offline
   * load has not finished yet, defaultAmplitudeFilters is still null and so is the result.
   */
  private void restoreDefaultAmplitudeConfigs() {
    // purge APIManager cache
    this.apiManager.purgeCacheByRequestType(SKAPI.GetAmplitudeLogMapRequestV2.class);
    synchronized (configMapLock) {
      amplitudeFilters = defaultAmplitudeFilters;
    }
  }

  /**
   * auto load the right config depending on whether the account exists
   */
  private void loadConfigs() {
    // With an account, the server map is requested and applied later in completedResponse; without
    // one, only defaults already loaded are applied, re-checked under the lock.
    if (userAccount.accountExists()) {
      fetchMappingConfigsFromServer();
    } else {
      if (defaultAmplitudeFilters != null) {
        synchronized (configMapLock) {
          if (defaultAmplitudeFilters != null) {
            amplitudeFilters = defaultAmplitudeFilters;
          }
        }
      }
    }
  }

  /**
   * fetch the amplitude filter configs from the server
   */
  private void fetchMappingConfigsFromServer() {
    SKAPI.GetAmplitudeLogMapRequestV2 getAmplitudeLogMapRequestV2 =
        new SKAPI.GetAmplitudeLogMapRequestV2();
    // Passes this object as the callback, so the result arrives in completedResponse.
    apiManager.fetchAndRecordByType(getAmplitudeLogMapRequestV2, this, true,
        Priority.StartingPriority.MEDIUM, CachePriority.HIGH, CacheBehavior.SERVER_DIRECTED_CACHE);
  }

  /**
   * Nothing is done with partial responses; only completedResponse applies the result.
   */
  @Override
  public void receivedResponse(IAPIObject request, DataResponse response) {
  }

  @Override
  public void completedResponse(IAPIObject request, DataResponse response) {
    SKAPI.GetAmplitudeLogMapV2Response getAmplitudeLogMapResponse =
        (SKAPI.GetAmplitudeLogMapV2Response) response.responseData;
    // On failure the current filters, default or earlier server ones, stay in place.
    if (response.success) {
      synchronized (configMapLock) {
        amplitudeFilters = parseConfigsFromServer(getAmplitudeLogMapResponse.logMapList);
      }
    }
  }

  /**
   * auto convert from idl list response to the nested java map structure
   */
  private Map<String, List<Map<String, String>>> parseConfigsFromServer(
      ArrayList<SKAPI.AmplitudeLogMapV2> amplitudeLogMapV2List) {

    Map<String, List<Map<String, String>>> configs =
        new HashMap<String, List<Map<String, String>>>();

    // Each server log map becomes one entry keyed by its amplitudeName, holding one filter map per
    // ClientLogFilter; a repeated amplitudeName replaces the earlier entry.
    for (SKAPI.AmplitudeLogMapV2 amplitudeLogMapV2 : amplitudeLogMapV2List) {
      Map<String, String> filterMap = new HashMap<String, String>();
      List<Map<String, String>> filters = new ArrayList<Map<String, String>>();

      for (SKAPI.ClientLogFilter clientLogFilter : amplitudeLogMapV2.clientLogRecords) {
        filters.add(clientLogFilter.filterMap);
      }
      configs.put(amplitudeLogMapV2.amplitudeName, filters);
    }
    return configs;
  }

  /**
   * read offline Config when initialize
   */
  private void parseConfigsFromLocal() {
    // make sure we don't load it twice
    if (defaultAmplitudeFilters != null) {
      // Guards the constructor's single call: a second load attempt throws instead of queueing
      // another task.
      throw new IllegalStateException("default amplitude filters should only be loaded once.");
    }
    AmplitudeLogLoadOfflineConfigsCallable amplitudeLogLoadOfflineConfigsCallable =
        new AmplitudeLogLoadOfflineConfigsCallable();
    amplitudeLoggerFilterExecutor.submit(amplitudeLogLoadOfflineConfigsCallable);
  }

  /**
   * Reads the bundled JSON, an object whose keys are Amplitude event names and whose values are
   * arrays of filter objects. For example {"E":[{"action":7,"screen":"HOME"}]} yields E mapped to
   * one filter {action="7", screen="HOME"}.
   */
  private class AmplitudeLogLoadOfflineConfigsCallable implements Callable<Boolean> {

    @Override
    public Boolean call() throws Exception {
      String json = null;
      try {
        InputStream is = applicationContext.getResources().openRawResource(
            R.raw.default_amplitude_config);
        int size = is.available();
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();
        json = new String(buffer, "UTF-8");
      } catch (IOException ex) {
        ex.printStackTrace();
      }
      try {
        JSONObject jsonObj = new JSONObject(json);
        Map<String, List<Map<String, String>>> configs =
            new HashMap<String, List<Map<String, String>>>();
        Iterator<String> iter = jsonObj.keys();
        while (iter.hasNext()) {
          String amplitudeEventName = iter.next();
          List<Map<String, String>> filterList = new ArrayList<Map<String, String>>();
          JSONArray filterArrays = jsonObj.getJSONArray(amplitudeEventName);
          for (int i = 0; i < filterArrays.length(); i++) {
            JSONObject filter = filterArrays.getJSONObject(i);
            Map<String, String> filtersMap = new HashMap<String, String>();
            Iterator<String> filterIter = filter.keys();
            while (filterIter.hasNext()) {
              String filedName = filterIter.next();
              // String.valueOf turns numbers and booleans into text, since matching compares field
              // values as strings.
              filtersMap.put(filedName, String.valueOf(filter.get(filedName)));
            }
            filterList.add(filtersMap);

          }
          configs.put(amplitudeEventName, filterList);
        }
        // The defaults are always stored, but they become the live filters only when no server map
        // has been set yet.
        synchronized (configMapLock) {
          defaultAmplitudeFilters = configs;
          if (amplitudeFilters != null) {
            // this means the server response is loaded, we don't overwrite
            return false;
          }
          amplitudeFilters = configs;
          return true;
        }
      } catch (JSONException e) {
        // On a parse failure the defaults stay null, and the method reports false.
        return false;
      }
    }
  }

  /**
   * runs on the logger thread; logs the record to Amplitude under the first
   * event name that has a matching filter
   */
  private class AmplitudeLogFilterCallable implements Callable<Boolean> {

    private final JSONObject logRecordJson;

    public AmplitudeLogFilterCallable(JSONObject logRecordJson) {
      this.logRecordJson = logRecordJson;
    }

    @Override
    public Boolean call() throws Exception {
      // Reads the volatile reference once, so a concurrent swap cannot mix two filter maps within
      // one pass.
      Map<String, List<Map<String, String>>> filters = amplitudeFilters;
      // Keys come in HashMap order, so when a record matches filters under several event names,
      // which name is logged depends on that order and not on config order.
      for (String amplitudeEventName : filters.keySet()) {
        List<Map<String, String>> mapsToMatch = filters.get(amplitudeEventName);
        for (Map<String, String> map : mapsToMatch) {
          if (matchAmplitudeMap(map, logRecordJson)) {
            JSONObject processedJson = postProcessLogForAmplitude(logRecordJson);
            Amplitude.getInstance().logEvent(amplitudeEventName, processedJson);
            // Stops at the first match, so one log record produces at most one Amplitude event.
            return true;
          }
        }
      }
      return false;
    }

    /**
     * Copies the record, replacing enum-coded fields with names. For example "action":7 looks up
     * "Action" in sklogFieldsToEnumKeyMap, then enumTranslatorMap.get("Action").get(7); other
     * fields are copied unchanged. getInt throws JSONException for a value that is not numeric.
     */
    private JSONObject postProcessLogForAmplitude(JSONObject originalJson) throws JSONException {
      JSONObject returnJsonObject = new JSONObject();
      Log.v(TAG, originalJson.toString());

      Iterator<String> iter = originalJson.keys();
      while (iter.hasNext()) {
        String key = iter.next();
        if (sklogFieldsToEnumKeyMap.containsKey(key)) {
          String enumKey = sklogFieldsToEnumKeyMap.get(key);
          Integer enumVal = originalJson.getInt(key);
          Map<Integer, String> enumValueToStringMap = enumTranslatorMap.get(enumKey);
          String enumStr = enumValueToStringMap.get(enumVal);
          returnJsonObject.put(key, enumStr);
        } else {
          returnJsonObject.put(key, originalJson.get(key));
        }
      }
      return returnJsonObject;
    }

    /**
     * all filter fields must be present and match, compared case insensitive
     */
    private boolean matchAmplitudeMap(Map<String, String> map, JSONObject json)
        throws JSONException {
      // A filter with no entries matches every record, and fields in the record that the filter
      // does not mention are ignored; so {action="7"} matches {"action":7,"screen":"x"}.
      for (String field : map.keySet()) {
        if (!json.has(field) || String.valueOf(json.get(field)).compareToIgnoreCase(map.get(field)) != 0) {
          return false;
        }
      }
      return true;
    }
  }

  /*
   * Map to find the enum that corresponds to the origin String field value
   */
  private static final Map<String, String> sklogFieldsToEnumKeyMap;
  static {
    // Keys are log-record JSON field names, and values are enum type names looked up in
    // enumTranslatorMap; screen and origin_screen share ScreenEnum.
    Map<String, String> map = new HashMap<String, String>();
    map.put("screen", "ScreenEnum");
    map.put("origin_screen", "ScreenEnum");
    map.put("location_source", "LocationSource");
    map.put("login_or_register_type",
        "LoginOrRegisterType");
    map.put("event_type", "EventType");
    map.put("action", "Action");
    map.put("element", "Element");
    map.put("sharing_medium", "SharingMediumType");
    map.put("screen_type", "ScreenType");
    map.put("loyalty_program_id", "ClientLoyaltyProgramID");
    map.put("offline_award_event_type",
        "AwardManagerEventType");
    map.put("launch_source", "AppLaunchSource");
    map.put("geofencing_failure_reason",
        "GeofencingFailureReason");
    map.put("geofencing_dynamic_update_status_code",
        "GeofencingDynamicUpdateStatusCode");
    map.put("first_use_screen_type",
        "FirstUseScreenType");
    map.put("location_update_status",
        "LocationUpdateStatus");
    map.put("walkin_issue_problem_code",
        "ReportWalkinIssueProblem");
    map.put("walkin_issue_position",
        "ReportWalkinIssueStorePosition");
    map.put("networkStatus", "NetworkStatus");
    map.put("switch_account_reason",
        "SwitchAccountReason");
    map.put("facebook_publish_status",
        "FacebookPublishStatus");
    map.put("facebook_share_type", "FacebookShareType");
    map.put("btle_beacon_state", "BTLEBeaconState");
    map.put("btle_antenna_state",
        "BTLEAntennaState");
    map.put("btle_troubleshoot_failure_reason",
        "BTLETroubleShootingFailureReason");
    map.put("checkin_failure_reason",
        "CheckinFailureReason");
    map.put("option_type",
        "NavMenuOptionType");
    map.put("offline_data_store_failure_reason",
        "OfflineDataStoreFailureReason");
    map.put("offline_data_store_sync_trigger",
        "OfflineDataStoreSyncTrigger");
    map.put("offline_data_category",
        "OfflineDataCategory");
    map.put("tile_group_type",
        "TileGroupType");
    map.put("kicks_earned_state",
        "KicksEarnedState");
    map.put("notification_type",
        "NotificationType");
    map.put("tracking_url_failure_reason",
        "TrackingUrlFailureReason");
    map.put("coins_delta_type", "CoinsDeltaType");
    map.put("launchNotificationType",
        "AppLaunchByNotificationType");
    map.put("minimum_age_eligibility",
        "MinimumAgeEligibility");
    // Wrapped as read-only, since every filter task reads it from the executor thread.
    sklogFieldsToEnumKeyMap = Collections.unmodifiableMap(map);
  }

}
