/*
 * Holds one product from the API: mostly prices, links, share texts and ids kept as strings, plus
 * a save count, a saved flag and a list of images. postProcess fills in the saved flag and passes
 * the call on to each image. fromJson applies postProcess only when applyDefaultValues is true, so
 * objects parsed without it can still carry a null isSaved.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class Product extends IAPIObject implements PostProcessable {
    public String buyLink;
    public String chainId;
    public String chainImageUrl;
    public String currentPrice;
    public String dealHeading;
    public String dealId;
    public String dealSklink;
    public String descriptionHtml;
    public String displayTaxonomyNodeId;
    public String emailShareBody;
    public String emailShareSubject;
    public List<ProductImage> images;
    public Boolean isSaved;
    public String name;
    public String originalPrice;
    public String productId;
    public Long saveCount;
    public String smsShareText;
    public String taxonomyNodeId;

    public static Product fromJson(String str, boolean applyDefaultValues) {
        Product returnVal = null;
        try {
            returnVal = GsonInstrumentation.fromJson(GsonUtils.gson, str, Product.class);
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
        if (images != null) {
            // Each element is dereferenced, so the list may be null or empty but must not contain
            // null entries, or the loop throws NullPointerException. Inside fromJson that
            // exception is caught, and the object is returned with isSaved still unset, because
            // the default below is never reached.
            for (ProductImage image : images) {
                image.postProcess();
            }
        }
        if (isSaved == null) {
            isSaved = false;
        }
    }

    @Override
    public Product cloneObject(boolean applyDefaultValues) {
        return Product.fromJson(this.toString(), applyDefaultValues);
    }
}
