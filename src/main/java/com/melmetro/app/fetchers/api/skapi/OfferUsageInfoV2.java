/*
 * Holds a link, an icon URL and button text for using an offer, all plain strings filled from
 * JSON. With nothing to default or recurse into, postProcess is empty, so fromJson's flag has no
 * effect. A failed parse prints the stack trace and returns null, and cloneObject copies through
 * toString() and fromJson.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class OfferUsageInfoV2 extends IAPIObject implements PostProcessable {

    public String skLink;
    public String iconUrl;
    public String buttonText;

    @Override
    public void postProcess() {
    }

    public static OfferUsageInfoV2 fromJson(String str, boolean postProcess) {
        OfferUsageInfoV2 obj = null;
        try {
            obj = GsonInstrumentation.fromJson(GsonUtils.gson, str, OfferUsageInfoV2.class);
            if (postProcess)
                obj.postProcess();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return obj;
    }

    @Override
    public OfferUsageInfoV2 cloneObject(boolean postProcess) {
        return fromJson(this.toString(), postProcess);
    }
}
