/*
 * Describes a branded page read from JSON: an image with its width and height, a button label and
 * URL, a title and description, an expiration timestamp, an EntityToken and two instant-surprise
 * flags. fromJson parses with the shared Gson and can run postProcess, which sets either flag to
 * false when absent and then post-processes the token if there is one. cloneObject copies through
 * toString and fromJson.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class BrandedExpandedPageDetails extends IAPIObject  implements PostProcessable {
    public String imageUrl;

    public Integer imageWidth;

    public Integer imageHeight;

    public String buttonText;

    public String buttonUrl;

    public String descriptionText;

    public String title;

    public Long expirationTimestamp;

    public EntityToken token;

    public Boolean isInstantSurprise;

    public Boolean isInstantSurpriseCollected;

    public static BrandedExpandedPageDetails fromJson(String json, boolean postProcess) {
        BrandedExpandedPageDetails object = null;
        try {
            object = GsonInstrumentation.fromJson(GsonUtils.gson, json, BrandedExpandedPageDetails.class);
            if (postProcess) {
                object.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return object;
    }

    @Override
    public void postProcess() {
        // Once these defaults are set, both flags can be unboxed without a null check; other
        // fields such as expirationTimestamp and imageWidth still stay null when missing.
        if (isInstantSurprise == null) {
            isInstantSurprise = false;
        }
        if (isInstantSurpriseCollected == null) {
            isInstantSurpriseCollected = false;
        }
        if (token != null) {
            token.postProcess();
        }
    }

    @Override
    public BrandedExpandedPageDetails cloneObject(boolean postProcess) {
        return fromJson(this.toString(), postProcess);
    }
}
