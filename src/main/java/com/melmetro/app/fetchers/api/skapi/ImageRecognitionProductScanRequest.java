/*
 * Holds the inputs for an image-based product scan: ids, two timestamps, a position with accuracy
 * and confidence, an image payload with its id, and several flags, read from JSON by the shared
 * Gson instance. postProcess only defaults the two Boolean flags, and cloneObject copies the
 * object by parsing its string form again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class ImageRecognitionProductScanRequest
        extends IAPIObject implements PostProcessable {

    public String kcid;
    public String chainId;
    public String locationId;
    /**
     * Timestamps and numeric values use boxed types, so values missing from the JSON stay null
     * instead of becoming 0.
     */
    public Long coordTimestamp;
    public Long currTimestamp;
    public Double lat;
    public Double lng;
    public Double accuracy;
    public Double confidence;
    public Long userSpecifiedBirthdateMs;
    public Boolean comp;
    public String provider;
    public String add;
    public String imageData;
    public String imageUuid;
    public String productFamilyId;
    /**
     * Integer that postProcess does not default, unlike the Boolean mStatus below it.
     */
    public Integer fStatus;
    public Boolean mStatus;

    /**
     * Exceptions are printed and turned into a null return; the flag defaults apply only when
     * postProcess is true.
     */
    public static ImageRecognitionProductScanRequest fromJson(final String jsonString, final boolean postProcess) {
        ImageRecognitionProductScanRequest jsonObject = null;
        try  {
            Gson gson = GsonUtils.gson;
            jsonObject = GsonInstrumentation.fromJson(gson, jsonString, ImageRecognitionProductScanRequest.class) ;
            if (postProcess) {
                jsonObject.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    @Override
    public void postProcess() {
        // Missing flags become false, so they can be unboxed after post-processing; every other
        // field may still be null.
        if (this.comp == null) { this.comp = false; }
        if (this.mStatus == null) { this.mStatus = false; }
    }

    @Override
    public ImageRecognitionProductScanRequest cloneObject(boolean postProcess) {
        return ImageRecognitionProductScanRequest.fromJson(this.toString(), postProcess);
    }

}
