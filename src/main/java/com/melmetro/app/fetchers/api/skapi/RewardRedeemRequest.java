/*
 * Carries the fields of a reward redemption request and can be rebuilt from JSON with the shared
 * Gson instance. postProcess only fills in a missing quantity. fromJson and cloneObject apply it
 * only when doPostProcessing is true.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class RewardRedeemRequest extends IAPIObject implements PostProcessable {
   public String rewardId;
   public String denominationId;
   public String userEmail;
   public Integer quantity;
   public String variantType;

   public RewardRedeemRequest() {
   }

   /**
    * Any parse or post-processing exception is printed and yields null.
    */
   public static RewardRedeemRequest fromJson(String json, boolean doPostProcessing) {
      RewardRedeemRequest obj = null;
      try {
         obj = GsonInstrumentation.fromJson(GsonUtils.gson, json, RewardRedeemRequest.class);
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
      // A missing quantity means one unit: JSON with no quantity key gives 1, while a quantity of
      // 3 stays 3. Zero or negative values pass through unchanged.
      if (this.quantity == null) { quantity = Integer.valueOf(1); }
   }

   public RewardRedeemRequest cloneObject(boolean doPostProcessing) {
      return fromJson(this.toString(), doPostProcessing);
   }
}
