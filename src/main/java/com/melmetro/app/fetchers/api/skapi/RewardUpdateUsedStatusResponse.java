/*
 * Wraps an update-status reply that carries only the common block. fromJson parses it with the
 * shared Gson instance, returns null after printing the stack trace on any exception, and can
 * forward postProcess to the common block. cloneObject re-parses toString() output.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class RewardUpdateUsedStatusResponse extends IAPIResponseObject implements PostProcessable {
   public CommonResponseData common;

   public static RewardUpdateUsedStatusResponse fromJson(String json, boolean doPostProcessing) {
      RewardUpdateUsedStatusResponse obj = null;
      try {
         obj = GsonInstrumentation.fromJson(GsonUtils.gson, json, RewardUpdateUsedStatusResponse.class);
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
    * Returns common as IAPIObject; it is null when the reply omitted it.
    */
   public IAPIObject commonResponseData() {
      return common;
   }

   public void postProcess() {
      // The null check lets a reply without common still post-process without error.
      if (common != null) common.postProcess();
   }

   public RewardUpdateUsedStatusResponse cloneObject(boolean doPostProcessing) {
      return fromJson(this.toString(), doPostProcessing);
   }
}
