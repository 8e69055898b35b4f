/*
 * Holds a reward mall list reply: a common block, a list of reward mall elements and a list of
 * item id strings. fromJson parses JSON with the shared Gson instance and can then run
 * postProcess, which forwards to the common block and to each element. rewardMallItemIdOrder is
 * left as parsed. cloneObject feeds toString() back through fromJson.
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
public class RewardListMallV2Response extends IAPIResponseObject implements PostProcessable {
   public CommonResponseData common;
   public List<RewardMallElementV2> rewardItemElements;
   public List<String> rewardMallItemIdOrder;

   /**
    * Any exception during parsing or post-processing is printed and turned into a null return, so
    * callers must null-check instead of catching.
    */
   public static RewardListMallV2Response fromJson(String json, boolean doPostProcessing) {
      RewardListMallV2Response obj = null;
      try {
         obj = GsonInstrumentation.fromJson(GsonUtils.gson, json, RewardListMallV2Response.class);
         if (doPostProcessing) {
            obj.postProcess();
         }
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
      return obj;
   }

   public IAPIObject commonResponseData() {
      return common;
   }

   public void postProcess() {
      if (common != null) common.postProcess();
      if (rewardItemElements != null) {
         // A null entry in the list throws NullPointerException here; inside fromJson that is
         // caught and the whole parse returns null.
         for(RewardMallElementV2 item : rewardItemElements) item.postProcess();
      }
   }

   public RewardListMallV2Response cloneObject(boolean doPostProcessing) {
      return fromJson(this.toString(), doPostProcessing);
   }
}
