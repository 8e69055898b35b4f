/*
 * Holds the fields of a product scan request: barcode or image data, chain and location ids,
 * coordinates with accuracy and timestamps, screen and status codes, and a user-specified
 * birthdate in milliseconds. postProcess defaults only the two Boolean fields, comp and mStatus,
 * to false; every other field stays null when not set.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class ProductsScanRequestV3 extends IAPIObject implements PostProcessable {
    public Double accuracy;
    public String add;
    public String barcode;
    public String chainId;
    public Boolean comp;
    public Long coordTimestamp;
    public Long currTimestamp;
    public Integer fStatus;
    public Integer fromScreen;
    public String imageData;
    public String kcid;
    public Double lat;
    public Double lng;
    public String locationId;
    public Boolean mStatus;
    public String productFamilyId;
    public String provider;
    public Long userSpecifiedBirthdateMs;

    public static ProductsScanRequestV3 fromJson(String str, boolean applyDefaultValues) {
        ProductsScanRequestV3 returnVal = null;
        try {
            returnVal = GsonInstrumentation.fromJson(GsonUtils.gson, str, ProductsScanRequestV3.class);
            if (applyDefaultValues) {
                returnVal.postProcess();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return returnVal;
    }

    @Override
    public void postProcess() {
        // Only these two Booleans get defaults; the Integer codes fStatus and fromScreen and the
        // Double coordinates stay null, so code that unboxes them must check for null first.
        if (comp == null) {
            comp = false;
        }
        if (mStatus == null) {
            mStatus = false;
        }
    }

    @Override
    public ProductsScanRequestV3 cloneObject(boolean applyDefaultValues) {
        return ProductsScanRequestV3.fromJson(this.toString(), applyDefaultValues);
    }
}
