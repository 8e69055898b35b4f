/*
 * Requests a change to a reward's used flag, keyed by rewardEntityKey rather than rewardId, and
 * otherwise matches RewardUpdateUsedStatusRequest: Gson parsing, an optional default for used, and
 * cloning through toString().
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class RewardUpdateUsedStatusRequestV2 extends IAPIObject implements PostProcessable {
   public String rewardEntityKey;
   public Boolean used;

   public RewardUpdateUsedStatusRequestV2() {
   }

   /**
    * Any exception is caught, printed and turned into a null return, so callers need a null check.
    */
   public static RewardUpdateUsedStatusRequestV2 fromJson(String json, boolean doPostProcessing) {
      RewardUpdateUsedStatusRequestV2 obj = null;
      try {
         obj = GsonInstrumentation.fromJson(GsonUtils.gson, json, RewardUpdateUsedStatusRequestV2.class);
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
      // A missing used becomes false; an explicit true or false from the JSON is kept, and repeat
      // calls change nothing.
      if (this.used == null) { used = Boolean.valueOf(false); }
   }

   public RewardUpdateUsedStatusRequestV2 cloneObject(boolean doPostProcessing) {
      return fromJson(this.toString(), doPostProcessing);
   }
}
