/*
 * Holds the same five fields as RewardRedeemRequest and follows the same path: Gson parsing, an
 * optional quantity default, and cloning through toString(). Without post-processing, a quantity
 * absent from the JSON stays null.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class RewardRedeemRequestV2 extends IAPIObject implements PostProcessable {
   public String rewardId;
   public String denominationId;
   public String userEmail;
   public Integer quantity;
   public String variantType;

   public RewardRedeemRequestV2() {
   }

   /**
    * Returns null instead of throwing when the JSON cannot be parsed or post-processing fails; the
    * stack trace is printed.
    */
   public static RewardRedeemRequestV2 fromJson(String json, boolean doPostProcessing) {
      RewardRedeemRequestV2 obj = null;
      try {
         obj = GsonInstrumentation.fromJson(GsonUtils.gson, json, RewardRedeemRequestV2.class);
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
      // Absent quantity becomes 1, so a request naming only rewardId and denominationId asks for a
      // single unit; an explicit value, including 0, is kept.
      if (this.quantity == null) { quantity = Integer.valueOf(1); }
   }

   public RewardRedeemRequestV2 cloneObject(boolean doPostProcessing) {
      return fromJson(this.toString(), doPostProcessing);
   }
}
