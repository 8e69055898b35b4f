/*
 * Requests a change to a reward's used flag, keyed by rewardId, and can be rebuilt from JSON
 * through the shared Gson instance. After postProcess runs, used is never null. fromJson and
 * cloneObject run postProcess only when doPostProcessing is true.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class RewardUpdateUsedStatusRequest extends IAPIObject implements PostProcessable {
   public String rewardId;
   public Boolean used;

   public RewardUpdateUsedStatusRequest() {
   }

   /**
    * Parse or post-processing failures are printed and reported as null.
    */
   public static RewardUpdateUsedStatusRequest fromJson(String json, boolean doPostProcessing) {
      RewardUpdateUsedStatusRequest obj = null;
      try {
         obj = GsonInstrumentation.fromJson(GsonUtils.gson, json, RewardUpdateUsedStatusRequest.class);
         if (doPostProcessing) {
            obj.postProcess();
         }
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
      return obj;
   }

   public void postProcess() {
      // An absent used becomes false, so JSON carrying only a rewardId marks the reward as not
      // used; without post-processing the field stays null.
      if (this.used == null) { used = Boolean.valueOf(false); }
   }

   public RewardUpdateUsedStatusRequest cloneObject(boolean doPostProcessing) {
      return fromJson(this.toString(), doPostProcessing);
   }
}
