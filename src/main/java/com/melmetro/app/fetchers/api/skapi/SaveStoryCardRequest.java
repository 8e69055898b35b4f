/*
 * Carries a single story card id for a save request, parsed from JSON with the shared Gson
 * instance. Parse errors are printed and give null.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class SaveStoryCardRequest extends IAPIObject implements PostProcessable {
   public String storyCardId;

   public SaveStoryCardRequest() {
   }

   public static SaveStoryCardRequest fromJson(String json, boolean doPostProcessing) {
      SaveStoryCardRequest obj = null;
      try {
         obj = GsonInstrumentation.fromJson(GsonUtils.gson, json, SaveStoryCardRequest.class);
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
    * Intentionally has nothing to do: storyCardId gets no default, so post-processing leaves the
    * parsed object unchanged.
    */
   public void postProcess() {
   }

   /**
    * Re-parses toString() output, so the copy is independent only when that output is JSON
    * fromJson accepts; otherwise it returns null.
    */
   public SaveStoryCardRequest cloneObject(boolean doPostProcessing) {
      return fromJson(this.toString(), doPostProcessing);
   }
}
