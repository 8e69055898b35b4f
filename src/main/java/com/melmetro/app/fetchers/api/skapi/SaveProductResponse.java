/*
 * Holds a save-product reply: the common block and an integer status. fromJson parses it with the
 * shared Gson instance and may post-process only the common block. status is left as parsed, null
 * when absent. Any exception is printed and gives a null result.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class SaveProductResponse extends IAPIResponseObject implements PostProcessable {
   public CommonResponseData common;
   public Integer status;

   public static SaveProductResponse fromJson(String json, boolean doPostProcessing) {
      SaveProductResponse obj = null;
      try {
         obj = GsonInstrumentation.fromJson(GsonUtils.gson, json, SaveProductResponse.class);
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
    * Returns common as IAPIObject, null when missing.
    */
   public IAPIObject commonResponseData() {
      return common;
   }

   public void postProcess() {
      // status needs no default here; only common is forwarded to, and only when present.
      if (common != null) common.postProcess();
   }

   public SaveProductResponse cloneObject(boolean doPostProcessing) {
      return fromJson(this.toString(), doPostProcessing);
   }
}
