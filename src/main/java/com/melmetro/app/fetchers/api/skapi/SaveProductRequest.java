/*
 * Carries a single product id for a save request, parsed from JSON with the shared Gson instance.
 * fromJson returns null on any exception.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class SaveProductRequest extends IAPIObject implements PostProcessable {
   public String productId;

   public SaveProductRequest() {
   }

   public static SaveProductRequest fromJson(String json, boolean doPostProcessing) {
      SaveProductRequest obj = null;
      try {
         obj = GsonInstrumentation.fromJson(GsonUtils.gson, json, SaveProductRequest.class);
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
    * Does nothing, since productId gets no default; fromJson therefore gives the same field values
    * whether doPostProcessing is true or false.
    */
   public void postProcess() {
   }

   /**
    * Yields a separate object only if toString() emits JSON this class parses; otherwise the
    * result is null.
    */
   public SaveProductRequest cloneObject(boolean doPostProcessing) {
      return fromJson(this.toString(), doPostProcessing);
   }
}
