package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

/**
 * OfferV3UserData
 * isSaved
 * usageInfoList
 * instantBonusAwarded
 * completedUsageInfoList
 * showCompletedState - whether to show the completed state on the offer
 * buyButtonText - the text to be displayed on the buy button
 * buyUrl - the URL for the buy redirect
 * showExpiredState - whether to show the offer as expired
 * expiredText - text to be shown on the expired offer
 * shareUrl - the URL for sharing
 * emailShareSubject - the text for email share subject
 * emailShareBody - the text for email share body
 * smsShareText - the text for sms share
 * configDataCacheKey
 * userListCacheKey
 */
@Instrumented
public class OfferV3UserData extends IAPIObject implements PostProcessable {

    /**
     * The four state flags (isSaved, instantBonusAwarded, showCompletedState, showExpiredState)
     * are made non-null in postProcess. The strings stay nullable.
     */
    public Boolean isSaved;
    public Boolean instantBonusAwarded;
    public List<OfferUsageInfo> usageInfoList;
    public List<OfferUsageInfo> completedUsageInfoList;
    /**
     * These are single V2 usage objects, kept apart from the V1 lists above. Both forms may be
     * present and each is processed on its own.
     */
    public OfferUsageInfoV2 usageInfo;
    public OfferUsageInfoV2 completedUsageInfo;
    public Boolean showCompletedState;
    public String buyButtonText;
    public String buyUrl;
    public Boolean showExpiredState;
    public String expiredText;
    public String shareUrl;
    public String emailShareSubject;
    public String emailShareBody;
    public String smsShareText;
    public String configDataCacheKey;
    public String userListCacheKey;

    /**
     * Boolean flags become false when absent. Then both usage lists and both single usage objects
     * are processed, and each null container is skipped.
     */
    @Override
    public void postProcess() {
        // Absent flags mean false. Without these lines, unboxing them would throw.
        if (this.isSaved == null) this.isSaved = false;
        if (this.instantBonusAwarded == null) this.instantBonusAwarded = false;
        if (this.showCompletedState == null) this.showCompletedState = false;
        if (this.showExpiredState == null) this.showExpiredState = false;
        // Processing each OfferUsageInfo fills its own boolean defaults, such as
        // requiresRegistration=false.
        if (usageInfoList != null) {
            for (OfferUsageInfo obj : usageInfoList) {
                obj.postProcess();
            }
        }
        if (completedUsageInfoList != null) {
            for (OfferUsageInfo obj : completedUsageInfoList) {
                obj.postProcess();
            }
        }
        if (usageInfo != null) {
            usageInfo.postProcess();
        }
        if (completedUsageInfo != null) {
            completedUsageInfo.postProcess();
        }
    }

    /**
     * The defaults apply only when postProcess is true, otherwise flags may be null. Empty or
     * malformed input returns null.
     */
    public static OfferV3UserData fromJson(String str, boolean postProcess) {
        OfferV3UserData obj = null;
        try {
            obj = GsonInstrumentation.fromJson(GsonUtils.gson, str, OfferV3UserData.class);
            if (postProcess)
                obj.postProcess();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return obj;
    }

    /**
     * The deep copy is made by reparsing toString() and is null if that fails.
     */
    @Override
    public OfferV3UserData cloneObject(boolean postProcess) {
        return fromJson(this.toString(), postProcess);
    }
}
