/*
 * Holds a visit uuid and a URL for a button that opens an affiliate webview, as read from JSON. It
 * hangs off the affiliate display configuration, which calls this class's postProcess. That method
 * does nothing, so parsing and cloning only matter for their failure handling, where any exception
 * becomes a null return.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class McommerceButtonWebviewDisplayDetails extends IAPIObject implements PostProcessable {

    public String buttonVisitUuid;
    public String buttonUrl;

    @Override
    public void postProcess() {
    }

    public static McommerceButtonWebviewDisplayDetails fromJson(String str, boolean postProcess) {
        McommerceButtonWebviewDisplayDetails obj = null;
        try {
            obj = GsonInstrumentation.fromJson(GsonUtils.gson, str, McommerceButtonWebviewDisplayDetails.class);
            if (postProcess)
                obj.postProcess();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return obj;
    }

    @Override
    public McommerceButtonWebviewDisplayDetails cloneObject(boolean postProcess) {
        return fromJson(this.toString(), postProcess);
    }
}
