/*
 * Carries the URL plus header title and subtitle text for an affiliate webview, filled from JSON
 * by Gson. It is nested under the affiliate display configuration, whose postProcess calls this
 * empty one. fromJson returns null on any parse error, and cloneObject copies by reparsing
 * toString().
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class MCommerceAffiliateWebviewDisplayDetails extends IAPIObject implements PostProcessable {

    public String urlForWebview;
    public String headerTitleForWebview;
    public String headerSubtitleForWebview;

    @Override
    public void postProcess() {
    }

    /**
     * With postProcess true, a null or empty input string leads to a caught exception and a null
     * result, the same as malformed JSON does.
     */
    public static MCommerceAffiliateWebviewDisplayDetails fromJson(String str, boolean postProcess) {
        MCommerceAffiliateWebviewDisplayDetails obj = null;
        try {
            obj = GsonInstrumentation.fromJson(GsonUtils.gson, str, MCommerceAffiliateWebviewDisplayDetails.class);
            if (postProcess)
                obj.postProcess();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return obj;
    }

    @Override
    public MCommerceAffiliateWebviewDisplayDetails cloneObject(boolean postProcess) {
        return fromJson(this.toString(), postProcess);
    }
}
