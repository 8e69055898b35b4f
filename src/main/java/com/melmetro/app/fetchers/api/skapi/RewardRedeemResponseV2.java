/*
 * Holds a second-form redemption result: redeemed reward infos, several URL and message strings,
 * and the common block. fromJson parses it with the shared Gson instance and can run postProcess,
 * which reaches only the common block and the list entries. The string fields are left exactly as
 * parsed, null when absent. cloneObject round-trips through toString() and fromJson.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class RewardRedeemResponseV2 extends IAPIResponseObject implements PostProcessable {
   public List<RedeemedRewardInfo> redeemedRewardInfos;
   public String rewardImageUrl;
   public String shareUrl;
   public String errorMessage;
   public String rewardDetailsUrl;
   public CommonResponseData common;

   /**
    * Prints the stack trace and returns null on any exception, including a null list entry hit
    * during post-processing.
    */
   public static RewardRedeemResponseV2 fromJson(String json, boolean doPostProcessing) {
      RewardRedeemResponseV2 obj = null;
      try {
         obj = GsonInstrumentation.fromJson(GsonUtils.gson, json, RewardRedeemResponseV2.class);
         if (doPostProcessing) {
            obj.postProcess();
         }
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
      return obj;
   }

   /**
    * Returns the common field as IAPIObject, or null if the reply omitted it.
    */
   public IAPIObject commonResponseData() {
      return common;
   }

   public void postProcess() {
      if (common != null) common.postProcess();
      if (redeemedRewardInfos != null) {
         for(RedeemedRewardInfo item : redeemedRewardInfos) item.postProcess();
      }
   }

   public RewardRedeemResponseV2 cloneObject(boolean doPostProcessing) {
      return fromJson(this.toString(), doPostProcessing);
   }
}
