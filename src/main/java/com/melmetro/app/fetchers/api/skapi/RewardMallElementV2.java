/*
 * Models one reward mall element parsed from JSON, with nested detail objects, a list of
 * denominations and several Boolean flags. fromJson builds it through the shared Gson instance
 * and, when asked, runs postProcess. postProcess first forwards to each non-null nested object and
 * each denomination, then sets any missing flag to false. cloneObject re-parses the output of
 * toString() through the same path.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class RewardMallElementV2 extends IAPIObject implements PostProcessable {
   public String rewardElementHash;
   public Integer elementType;
   public String navBarIconUrl;
   public SpacerTileDetails spacerTileDetails;
   public Boolean mustBeFacebookConnected;
   public Boolean isShownInFirstUse;
   public Boolean disableQuantity;
   public Boolean disableNewThumbnailSubgroupCreation;
   public String rewardMallItemId;
   public List<String> detailImageUrls;
   public ThumbnailDetails thumbnailDetails;
   public DetailScreenDetails detailScreenDetails;
   public List<DenominationV2> denominations;
   public Integer rewardStatus;
   public Integer rewardRedeemAction;
   public FeaturedDetails featuredDetails;
   public GroupDetails groupDetails;

   /**
    * Returns null after printing the stack trace if parsing fails or any nested postProcess
    * throws.
    */
   public static RewardMallElementV2 fromJson(String json, boolean doPostProcessing) {
      RewardMallElementV2 obj = null;
      try {
         obj = GsonInstrumentation.fromJson(GsonUtils.gson, json, RewardMallElementV2.class);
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
      if (thumbnailDetails != null) thumbnailDetails.postProcess();
      if (detailScreenDetails != null) detailScreenDetails.postProcess();
      if (denominations != null) {
         // A null entry in denominations throws NullPointerException here, which makes fromJson
         // return null.
         for(DenominationV2 item : denominations) item.postProcess();
      }
      if (spacerTileDetails != null) spacerTileDetails.postProcess();
      if (featuredDetails != null) featuredDetails.postProcess();
      if (groupDetails != null) groupDetails.postProcess();
      // Gson leaves absent keys null, so each flag gets a default: JSON without
      // mustBeFacebookConnected ends with false, while an explicit true is kept. A second call
      // changes none of these flags.
      if (this.mustBeFacebookConnected == null) { mustBeFacebookConnected = Boolean.valueOf(false); }
      if (this.isShownInFirstUse == null) { isShownInFirstUse = Boolean.valueOf(false); }
      if (this.disableQuantity == null) { disableQuantity = Boolean.valueOf(false); }
      if (this.disableNewThumbnailSubgroupCreation == null) { disableNewThumbnailSubgroupCreation = Boolean.valueOf(false); }
   }

   public RewardMallElementV2 cloneObject(boolean doPostProcessing) {
      return fromJson(this.toString(), doPostProcessing);
   }
}
