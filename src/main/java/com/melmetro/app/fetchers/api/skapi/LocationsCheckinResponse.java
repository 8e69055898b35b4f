/*
 * Check-in response parsed from JSON by the shared Gson instance. postProcess walks whichever
 * nested display, location, common, stamp and viewability objects are present and sets four absent
 * Boolean flags to false, and commonResponseData hands out the common block. cloneObject copies by
 * parsing the toString text again, so its result is null whenever that text does not parse.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

/**
 * Response for the locations check-in request
 */
@Instrumented
public class LocationsCheckinResponse extends IAPIResponseObject implements PostProcessable {

    // Check-in status code
    public Integer statusCode;

    // Check-in status display
    public CheckinStatusDisplay checkinStatusDisplay;

    // location verification info
    public CheckinLocationInfo locationInfo;

    // whether the store details should be forced
    public Boolean forceStoreDetails;

    // common response data
    public CommonResponseData common;

    // check-in stamps
    public List<CheckinStamp> checkinStamps;

    // Action type for presence checkin related actions
    public Integer actionType;

    // Starter type for the checkin request.
    public Integer checkinStarter;

    // Whether receipt scan is available
    public Boolean isReceiptScanAvailable;

    // Department offer id
    public String departmentOfferId;

    /**
     * Only isKickbateReceiptKicksAvailable and isRetailerReceiptKicksAvailable in this group get a
     * default. The two strings, kicksAwardedToday and the tracking details stay null when absent.
     */
    public String departmentBannerImageUrl;
    public String departmentBannerText;
    public Integer kicksAwardedToday;
    public Boolean isKickbateReceiptKicksAvailable;
    public Boolean isRetailerReceiptKicksAvailable;
    public ViewabilityTrackingDetails viewabilityTrackingDetails;

    // factory method that knows how to instantiate this class from JSON
    public static LocationsCheckinResponse fromJson(String jsonData, boolean needsPostProcess) {
        // Returns null on any exception, including one thrown from a nested postProcess, so a
        // failure deep in the tree drops the whole response.
        LocationsCheckinResponse jsonObject = null;
        try {
            Gson gson = GsonUtils.gson;
            jsonObject = GsonInstrumentation.fromJson(gson, jsonData,
                    LocationsCheckinResponse.class);
            if (needsPostProcess) {
                jsonObject.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    // post-process data after JSON parsing
    @Override
    public void postProcess() {
        // Nested objects are post-processed only when present, so a response missing any of them
        // still finishes postProcess.
        if (checkinStatusDisplay != null) {
            checkinStatusDisplay.postProcess();
        }
        if (locationInfo != null) {
            locationInfo.postProcess();
        }
        if (forceStoreDetails == null) {
            forceStoreDetails = false;
        }
        if (common != null) {
            common.postProcess();
        }
        // A missing stamp list is left null rather than made empty. When the list is present, each
        // stamp is post-processed in list order.
        if (checkinStamps != null) {
            for (CheckinStamp stamp : checkinStamps) {
                stamp.postProcess();
            }
        }
        // For example, JSON holding only statusCode leaves forceStoreDetails,
        // isReceiptScanAvailable and both receipt-kick flags false after this method.
        if (isReceiptScanAvailable == null) {
            isReceiptScanAvailable = false;
        }
        if (isKickbateReceiptKicksAvailable == null) {
            isKickbateReceiptKicksAvailable = false;
        }
        if (isRetailerReceiptKicksAvailable == null) {
            isRetailerReceiptKicksAvailable = false;
        }
        if (viewabilityTrackingDetails != null) {
            viewabilityTrackingDetails.postProcess();
        }
    }

    @Override
    public IAPIObject commonResponseData() {
        // Null when the response carried no common block.
        return common;
    }

    @Override
    public LocationsCheckinResponse cloneObject(boolean needsPostprocessing) {
        return fromJson(toString(), needsPostprocessing);
    }

}
