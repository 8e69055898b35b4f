/*
 * Holds a profile response parsed from JSON: names, photo URLs, counts, reward progress and two
 * flags, plus a nested CommonResponseData exposed through commonResponseData. fromJson parses with
 * the shared GsonUtils.gson and, when useDefaults is true, runs postProcess. postProcess passes
 * the call on to common and activityCounts, then defaults the two Boolean flags. cloneObject
 * repeats that path on the toString output.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class ProfilesInfoV3Response extends IAPIResponseObject implements PostProcessable {

    public CommonResponseData common;
    public String userActionHistoryUrl;
    public String invitedFriendsWebviewUrl;
    public Long lifetimeKicks;
    public Integer numCharitableRewards;
    public UserActivityCounts activityCounts;
    public Integer numSkFriends;
    public String firstName;
    public String lastName;
    public String profilePhotoUrl;
    public String squarePhotoUrl;
    public String thumbnailPhotoUrl;
    public String birthdate;
    public String registeredTimestamp;
    public String selectedRewardMallItemId;
    public Long selectedRewardDenomination;
    public Integer rewardPercentCompleted;
    public Integer numberOfRewards;
    public Integer gender;
    /**
     * Boxed so that an absent key stays null after parsing; postProcess turns that null into
     * false, while an explicit true or false from the JSON is kept.
     */
    public Boolean isPrivate;
    public Boolean crashReportingDisabled;

    public static ProfilesInfoV3Response fromJson(String json, boolean useDefaults) {
        ProfilesInfoV3Response iAPIResponseObject = null;
        try {
            iAPIResponseObject = !(GsonUtils.gson instanceof Gson) ? GsonUtils.gson.fromJson(json, ProfilesInfoV3Response.class) : GsonInstrumentation.fromJson(GsonUtils.gson, json, ProfilesInfoV3Response.class);
            if (useDefaults) {
                iAPIResponseObject.postProcess();
            }
        } catch (Exception e) {
            // Failures come back as null rather than as an exception, and that includes a null
            // parse result reaching postProcess.
            e.printStackTrace();
            return null;
        }
        return iAPIResponseObject;
    }

    public IAPIObject commonResponseData() {
        return this.common;
    }

    public void postProcess() {
        // Nested objects are post-processed only when present; a missing common or activityCounts
        // stays null and is not created here.
        if (this.common != null) {
            this.common.postProcess();
        }
        if (this.activityCounts != null) {
            this.activityCounts.postProcess();
        }
        if (this.isPrivate == null) {
            this.isPrivate = Boolean.valueOf(false);
        }
        if (this.crashReportingDisabled == null) {
            this.crashReportingDisabled = Boolean.valueOf(false);
        }
    }

    public ProfilesInfoV3Response cloneObject(boolean useDefaults) {
        return fromJson(toString(), useDefaults);
    }
}
