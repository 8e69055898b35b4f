/*
 * Holds a redemption result: optional webview data, a list of redeemed reward infos, a provider
 * type number and the common block. fromJson parses it with the shared Gson instance and may run
 * postProcess. postProcess forwards to each non-null nested object and to every list entry, and
 * leaves rewardProviderType as parsed. cloneObject re-parses toString() output.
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
public class RewardRedeemResponse extends IAPIResponseObject implements PostProcessable {
   public WebviewActionData resultWebviewData;
   public List<RedeemedRewardInfo> redeemedRewardInfos;
   public Integer rewardProviderType;
   public CommonResponseData common;

   /**
    * Any exception from Gson or from a nested postProcess is printed and turned into a null
    * return.
    */
   public static RewardRedeemResponse fromJson(String json, boolean doPostProcessing) {
      RewardRedeemResponse obj = null;
      try {
         obj = GsonInstrumentation.fromJson(GsonUtils.gson, json, RewardRedeemResponse.class);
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
    * Returns the common field typed as IAPIObject; it is null when the JSON had no common key.
    */
   public IAPIObject commonResponseData() {
      return common;
   }

   public void postProcess() {
      if (resultWebviewData != null) resultWebviewData.postProcess();
      if (common != null) common.postProcess();
      if (redeemedRewardInfos != null) {
         // A null list entry throws here and, through fromJson, makes the result null.
         for(RedeemedRewardInfo item : redeemedRewardInfos) item.postProcess();
      }
   }

   public RewardRedeemResponse cloneObject(boolean doPostProcessing) {
      return fromJson(this.toString(), doPostProcessing);
   }
}
