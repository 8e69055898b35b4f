/*
 * Wraps a single image URL for a product; postProcess has nothing to default, so
 * applyDefaultValues changes nothing beyond calling an empty method.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class ProductImage extends IAPIObject implements PostProcessable {
    public String imageUrl;

    /**
     * Returns null if the text is not valid JSON for this shape, or if Gson returns null, since
     * the postProcess call then throws and the exception is caught.
     */
    public static ProductImage fromJson(String str, boolean applyDefaultValues) {
        ProductImage returnVal = null;
        try {
            returnVal = GsonInstrumentation.fromJson(GsonUtils.gson, str, ProductImage.class);
            if (applyDefaultValues) {
                returnVal.postProcess();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return returnVal;
    }

    @Override
    public void postProcess() {}

    @Override
    public ProductImage cloneObject(boolean applyDefaultValues) {
        return ProductImage.fromJson(this.toString(), applyDefaultValues);
    }
}
