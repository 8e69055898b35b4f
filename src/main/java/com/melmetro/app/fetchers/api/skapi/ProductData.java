/*
 * Carries product details for a chain, such as prices, image and merchant links, an expiration
 * timestamp, a pair of instant-surprise flags and an entity token. postProcess first passes the
 * call on to the token, then defaults both flags to false. Because the token call runs first, if
 * it throws inside fromJson the flags remain null on the returned object.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class ProductData extends IAPIObject implements PostProcessable {
    public String awardBackgroundColorRgb;
    public String chainId;
    public String currentPrice;
    public Long expirationTimestamp;
    public String imageUrl;
    public Boolean isInstantSurprise;
    public Boolean isInstantSurpriseCollected;
    public Integer kickOnClickAmount;
    public String merchantUrl;
    public String originalPrice;
    public String productFamilyId;
    public String purchaseToKickRatioText;
    public List<String> retailerCategoryIds;
    public String title;
    public EntityToken token;

    /**
     * Gives null on malformed JSON and prints the stack trace. With applyDefaultValues false, the
     * Boolean fields may stay null and need null-aware unboxing.
     */
    public static ProductData fromJson(String str, boolean applyDefaultValues) {
        ProductData returnVal = null;
        try {
            returnVal = GsonInstrumentation.fromJson(GsonUtils.gson, str, ProductData.class);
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
        if (token != null) {
            token.postProcess();
        }
        if (isInstantSurprise == null) {
            isInstantSurprise = false;
        }
        if (isInstantSurpriseCollected == null) {
            isInstantSurpriseCollected = false;
        }
    }

    @Override
    public ProductData cloneObject(boolean applyDefaultValues) {
        return ProductData.fromJson(this.toString(), applyDefaultValues);
    }
}
