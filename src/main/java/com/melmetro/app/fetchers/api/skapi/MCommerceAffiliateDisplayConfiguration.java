/*
 * Describes how an affiliate offer is shown: an integer integration type plus optional details for
 * a full webview and for a webview opened from a button. postProcess passes itself down to both
 * nested detail objects, so a single call from fromJson or cloneObject fixes up the whole tree.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class MCommerceAffiliateDisplayConfiguration extends IAPIObject implements PostProcessable {

    /**
     * Left null when the JSON key is absent, so unboxing it needs a null check first.
     */
    public Integer displayIntegrationType;
    public MCommerceAffiliateWebviewDisplayDetails webviewDisplayDetails;
    public McommerceButtonWebviewDisplayDetails buttonWebviewDisplayDetails;

    @Override
    public void postProcess() {
        // Either details object may be absent from the JSON, hence the null checks before
        // recursing into it.
        if (this.webviewDisplayDetails != null) {
            this.webviewDisplayDetails.postProcess();
        }
        if (this.buttonWebviewDisplayDetails != null) {
            this.buttonWebviewDisplayDetails.postProcess();
        }
    }

    public static MCommerceAffiliateDisplayConfiguration fromJson(String str, boolean postProcess) {
        MCommerceAffiliateDisplayConfiguration obj = null;
        try {
            obj = GsonInstrumentation.fromJson(GsonUtils.gson, str, MCommerceAffiliateDisplayConfiguration.class);
            if (postProcess)
                obj.postProcess();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return obj;
    }

    @Override
    public MCommerceAffiliateDisplayConfiguration cloneObject(boolean postProcess) {
        return fromJson(this.toString(), postProcess);
    }
}
