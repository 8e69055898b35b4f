package com.melmetro.app.presence;

import android.text.TextUtils;

import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.awards.AwardsManager;
import com.melmetro.app.awards.IAwardsManagerCallback;
import com.melmetro.app.chains.ChainDataSource;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.UserAcquisitionReporter;
import com.melmetro.app.util.Clock;
import com.melmetro.app.util.ClockWrapper;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.logging.dev.Area;
import com.melmetro.logging.dev.Level;
import com.melmetro.logging.dev.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import com.melmetro.app.fetchers.api.skapi.ChainInfo;
import com.melmetro.app.fetchers.api.skapi.CheckinStamp;
import com.melmetro.app.fetchers.api.skapi.LocationsCheckinRequest;
import com.melmetro.app.fetchers.api.skapi.LocationsCheckinResponse;

/**
 * This controller issues walkin requests to the server.  Its API is a single
 * method that triggers an immediate walkin attempt.
 *
 * It tracks walkins that have already been attempted, so that if multiple
 * requests are made for the same chain and department, only the first request
 * will be made.
 *
 * The last walkin attempt timestamps are cleared any time the two AM date
 * rolls over.
 *
 */
public class WalkinController implements IAwardsManagerCallback {

  /**
   * Sent only when the newest walkin response in a batch has status code 0.
   */
  public static final String WALKIN_SUCCEEDED_EVENT = "WalkinControllerWalkinSucceededEvent";

  // tracks the last walkin for each chain/department
  private final Map<String, Serializable> lastWalkins;

  private final ClientFlagsManager clientFlagsManager;
  private final AwardsManager awardsManager;
  private final Clock clock;
  private final NotificationCenter notificationCenter;
  private final UserAccount userAccount;
  private final ChainDataSource chainDataSource;
  private final UserAcquisitionReporter userAcquisitionReporter;
  private final SKLogger logger;

  public static final String ENTRANCE_DEPARTMENT_ID = "1";

  public WalkinController(Clock clock,
      UserAccount userAccount,
      AwardsManager awardsManager,
      Map<String, Serializable> presenceData,
      ChainDataSource chainDataSource,
      ClientFlagsManager clientFlagsManager,
      NotificationCenter notificationCenter,
      UserAcquisitionReporter userAcquisitionReporter,
      SKLogger logger) {
    this.clock = clock;
    this.userAccount = userAccount;
    this.awardsManager = awardsManager;
    this.lastWalkins = presenceData;
    this.chainDataSource = chainDataSource;
    this.clientFlagsManager = clientFlagsManager;
    this.notificationCenter = notificationCenter;
    this.userAcquisitionReporter = userAcquisitionReporter;
    this.logger = logger;
    if (awardsManager != null) {
      awardsManager.registerCallback(AwardsManager.RequestType.WALKIN_TYPE, this);
    }
  }

  public void destroy() {
    awardsManager.unregisterCallback(AwardsManager.RequestType.WALKIN_TYPE, this);
  }

  /**
   * Does nothing without an account. Duplicates, whether already stamped today or still pending,
   * are logged as already attempted and not sent.
   */
  public void issueWalkinRequest(LocationsCheckinRequest locationsCheckinRequest, String chainId, String locationId, int source) {
    assert locationsCheckinRequest != null;
    assert chainId != null;
    if(!userAccount.accountExists()) {
      return;
    }

    // set the department id to the default department id if one is not specified in the walkin request
    String userId = userAccount.getUserId();

    // A request without a department counts as an entrance walkin, matching the implied entrance
    // identifiers stored on success.
    String deptId = locationsCheckinRequest.departmentId != null
        ? locationsCheckinRequest.departmentId : ENTRANCE_DEPARTMENT_ID;

    // Identifiers look like "walkin:v1:<user>:<chain>:<dept>", so splitting on ':' puts the chain
    // at index 3 and the department at index 4, given ids without ':'.
    String identifier = createIdentifier(userId, chainId, deptId);

    // clear any expired walkin attempts, then check to see if a walkin attempt has already been made for this identifier
    clearOldWalkins();
    if (lastWalkins.get(identifier) != null){
      logWalkinAlreadyAttempted(chainId, deptId, source);
      return;
    }

    // also check to see if a walkin request for this identifier is still pending
    awardsManager.clearExpiredRequests();
    if(awardsManager.containsRequestWithIdentifier(identifier)) {
      logWalkinAlreadyAttempted(chainId, deptId, source);
      return;
    }

    if (Logger.getInstance().shouldLog(Level.INFO, Area.WALKIN.getValue())) {
      Map<String, String> attrs = new HashMap<String, String>();
      attrs.put("source", Integer.toString(source));
      attrs.put("chainId", chainId);
      attrs.put("departmentId", deptId);
      Logger.getInstance().i(Area.WALKIN.getValue(), 115, attrs);
    }

    if(clientFlagsManager.clientFlags.enablePresenceDetectionLogging){
      SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
      clientLogRecord.eventType = 115;
      clientLogRecord.source = source;
      clientLogRecord.chainId = chainId;
      clientLogRecord.departmentId = deptId;
      logger.logPersistentEvent(clientLogRecord);
    }

    String chainLogoUrl = null;
    final ChainInfo chainInfo = chainDataSource.getChainInfo(chainId);
    if (chainInfo != null) {
      chainLogoUrl = chainInfo.chainWhiteLogoImageUrl;
    }

    awardsManager.makePresenceRequest(identifier, locationsCheckinRequest.presenceCode, locationId, chainLogoUrl, locationsCheckinRequest, source);
  }

  /**
   * Clear all last walkins for which an attempt was made prior to the most recent 2AM.
   */
  private void clearOldWalkins() {
    // Keys are collected and removed after iteration; removing from the map while iterating its
    // entry set would fail.
    ClockWrapper clockWrapper = new ClockWrapper(clock, userAccount);
    ArrayList<String> keysToRemove = new ArrayList<String>();

    Set<Map.Entry<String, Serializable>> entrySet = lastWalkins.entrySet();

    for (Map.Entry<String, Serializable> entry : entrySet){
      // Values are assumed to be Longs; another Serializable type would throw ClassCastException
      // here.
      Long lastAttempt = (Long) entry.getValue();
      if (clockWrapper.isBeforeDailyReset(lastAttempt)){
        keysToRemove.add(entry.getKey());
      }
    }

    for (String key : keysToRemove) {
      lastWalkins.remove(key);
    }
  }

  @Override
  public void onAwardsResponseReceived(HashMap<String, IAPIObject> awardsResponses) {
    if (awardsResponses != null) {

      // process responses
      final ArrayList<LocationsCheckinResponse> walkinResponses = new ArrayList<LocationsCheckinResponse>();
      Set<Map.Entry<String, IAPIObject>> entrySet = awardsResponses.entrySet();

      for (Map.Entry<String, IAPIObject> responseMapEntry : entrySet) {
        String identifier = responseMapEntry.getKey();
        // The response map can hold other award types; only walkin identifiers are handled here.
        if (isWalkinIdentifier(identifier)) {
          LocationsCheckinResponse response = (LocationsCheckinResponse) responseMapEntry.getValue();
          walkinResponses.add(response);

          // Log status code
          if (Logger.getInstance().shouldLog(Level.INFO, Area.WALKIN.getValue())) {
            final Map<String, String> attrs = new HashMap<String, String>();
            if (response.statusCode != null) {
              attrs.put("statusCode", Integer.toString(response.statusCode));
            }
            if (response.locationInfo != null) {
              if (!TextUtils.isEmpty(response.locationInfo.chainId)) {
                attrs.put("chainId", response.locationInfo.chainId);
              }
              if (!TextUtils.isEmpty(response.locationInfo.departmentId)) {
                attrs.put("departmentId", response.locationInfo.departmentId);
              }
            }
            Logger.getInstance().i(Area.WALKIN.getValue(), 116, attrs);
          }

          // Persist the status code for the client analytics. Chain and
          // department are taken from the identifier.
          if(clientFlagsManager.clientFlags.enablePresenceDetectionLogging){
            String chainId = null;
            String deptid = null;
            String[] locAndCampaignIds = identifier.split(":");
            // Identifiers with fewer than five parts leave chain and department null in the log
            // record.
            if (locAndCampaignIds.length >= 5) {
              chainId = locAndCampaignIds[3];
              deptid = locAndCampaignIds[4];
            }

            SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
            clientLogRecord.eventType = 116;
            clientLogRecord.statusCode = response.statusCode;
            clientLogRecord.chainId = chainId;
            clientLogRecord.departmentId = deptid;

            logger.logPersistentEvent(clientLogRecord);
          }

          // update the last walkin Map
          if ((response.checkinStamps == null) || (response.checkinStamps.size() == 0)) {
            continue;
          }
          CheckinStamp stamp = response.checkinStamps.get(0);
          // A department walkin also marks the chain entrance as done, so a later entrance walkin
          // is skipped.
          String[] impliedIdentifiers = getImpliedIdentifiers(identifier);
          for (String impliedIdentifier : impliedIdentifiers) {
            lastWalkins.put(impliedIdentifier, stamp.timestamp);
          }
        }
      }

      // sort the walkins in descending order
      Collections.sort(walkinResponses,
          new Comparator<LocationsCheckinResponse>() {
        public int compare(LocationsCheckinResponse r1,
            LocationsCheckinResponse r2) {
          // The sort is based on the timestamps in the checkin stamps;
          // unsuccessful responses count as timestamp 0
          long ts1 = 0L;
          if ((r1.statusCode != null)
              && (r1.statusCode.intValue() == 0)
              && (r1.checkinStamps != null)
              && (r1.checkinStamps.size() > 0)) {
            CheckinStamp stamp1 = r1.checkinStamps.get(0);
            if (stamp1.timestamp != null) {
              ts1 = stamp1.timestamp;
            }
          }
          long ts2 = 0L;
          if ((r2.statusCode != null)
              && (r2.statusCode.intValue() == 0)
              && (r2.checkinStamps != null)
              && (r2.checkinStamps.size() > 0)) {
            CheckinStamp stamp2 = r2.checkinStamps.get(0);
            if (stamp2.timestamp != null) {
              ts2 = stamp2.timestamp;
            }
          }
          if(ts1 != ts2) {
            if (ts1 < ts2) {
              return 1;
            } else {
              return -1;
            }
          }
          return 0;
        }
      });

      // Take the latest walkin.
      LocationsCheckinResponse latestWalkin = null;
      if (walkinResponses.size() > 0) {
        latestWalkin = walkinResponses.get(0);
      }
      // notify only when the latest walkin succeeded
      if ((latestWalkin != null) && (latestWalkin.statusCode != null)) {
        if (latestWalkin.statusCode.intValue() == 0){
          userAcquisitionReporter.reportEvent(2);
          final HashMap<String, Object> args = new HashMap<String, Object>();
          if(latestWalkin.isReceiptScanAvailable != null &&  latestWalkin.isReceiptScanAvailable == true){
            args.put("receiptScanAvailable", true);
            if(latestWalkin.locationInfo != null){
              args.put("receiptScanAvailableLocationName", latestWalkin.locationInfo.chainName);
            }
            // these will be null if that indication is absent from the response.
            if(latestWalkin.isRetailerReceiptKicksAvailable != null) {
              args.put("retailerReceiptPresent", latestWalkin.isRetailerReceiptKicksAvailable);
            }
            if(latestWalkin.isKickbateReceiptKicksAvailable != null) {
              args.put("kickbateItemsPresent", latestWalkin.isKickbateReceiptKicksAvailable);
            }
          }
          notificationCenter.notifyEvent(WALKIN_SUCCEEDED_EVENT, args);
        }
        // Reached only when the latest walkin has a status code, success or not.
        return;
      }
    }
  }

  @Override
  public void onPopupDismissed(IAPIObject apiObject) {
    // do nothing
  }

  /**
   * Log that a walkin has already been attempted.
   */
  public void logWalkinAlreadyAttempted(String chainId, String departmentId, int source) {
    if (Logger.getInstance().shouldLog(Level.INFO, Area.WALKIN.getValue())) {
      final Map<String, String> attrs = new HashMap<String, String>();
      attrs.put("reason", Integer.toString(1));
      attrs.put("source", Integer.toString(source));
      attrs.put("chainId", chainId);
      attrs.put("departmentId", departmentId);
      Logger.getInstance().i(Area.WALKIN.getValue(), 952, attrs);
    }

    if (clientFlagsManager.clientFlags.enablePresenceDetectionLogging) {
      SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
      clientLogRecord.eventType = 952;
      clientLogRecord.checkinFailureReason = 1;
      clientLogRecord.source = source;
      clientLogRecord.chainId = chainId;
      clientLogRecord.departmentId = departmentId;

      logger.logPersistentEvent(clientLogRecord);
    }
  }

  private String createIdentifier(String userId, String chainId, String departmentId) {
    // The "v1" part sits at index 1 when split; changing this layout also changes the indexes read
    // in getImpliedIdentifiers and in the response logging.
    return "walkin:v1" + ":" + userId + ":" + chainId + ":" + departmentId;
  }

  /*
   * A walkin to a department is an implied walkin for that chain's entrance
   * so, if the identifier was a department-specific walkin, return identifiers
   * for both the entrance walkin and the department-specific walkin
   */
  private String[] getImpliedIdentifiers(String identifier) {
    String[] impliedIdentifiers = null;
    String[] identifierComponents = identifier.split(":");
    // make sure there are enough of them to get the department id
    if (identifierComponents.length >= 5) {
      String departmentId = identifierComponents[4];
      if (!departmentId.equals(ENTRANCE_DEPARTMENT_ID)) {
        // This changes only the split copy; the original identifier is still returned first.
        identifierComponents[4] = ENTRANCE_DEPARTMENT_ID;
        String entraceIdentifier = TextUtils.join(":", identifierComponents);
        impliedIdentifiers = (new String[] { identifier, entraceIdentifier });
      } else {
        impliedIdentifiers = (new String[] { identifier });
      }
    } else {
      impliedIdentifiers = (new String[] { identifier });
    }

    return impliedIdentifiers;
  }

  private boolean isWalkinIdentifier(String identifier){
    return identifier.startsWith("walkin:");
  }
}
