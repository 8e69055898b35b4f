/*
 * Carries a save-story request: a cache key plus optional latitude and longitude as Double.
 * Parsing uses the shared Gson instance and returns null on any exception.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class SaveStoryRequest extends IAPIObject implements PostProcessable {
   public String cacheKey;
   public Double latitude;
   public Double longitude;

   public SaveStoryRequest() {
   }

   public static SaveStoryRequest fromJson(String json, boolean doPostProcessing) {
      SaveStoryRequest obj = null;
      try {
         obj = GsonInstrumentation.fromJson(GsonUtils.gson, json, SaveStoryRequest.class);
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
    * Applies no defaults: absent coordinates stay null rather than 0.0, and no range check is made
    * on values that are present.
    */
   public void postProcess() {
   }

   /**
    * Round-trips through toString() and fromJson; the result is null if that string does not
    * parse.
    */
   public SaveStoryRequest cloneObject(boolean doPostProcessing) {
      return fromJson(this.toString(), doPostProcessing);
   }
}
