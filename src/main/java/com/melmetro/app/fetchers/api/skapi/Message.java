/*
 * Models a message with notification title and text, a department messaging config id and an
 * optional overlay spec. postProcess forwards to the overlay when one was parsed, so fromJson with
 * the flag set, or cloneObject, leaves the nested overlay processed too. Parse failures are
 * printed and yield null.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class Message extends IAPIObject implements PostProcessable {

    public OverlaySpec overlay;
    public String notificationMessage;
    public String notificationTitle;
    public String departmentMessagingConfigId;

    @Override
    public void postProcess() {
        // A message without an "overlay" key leaves this field null.
        if (this.overlay != null) {
            this.overlay.postProcess();
        }
    }

    public static Message fromJson(String str, boolean postProcess) {
        Message obj = null;
        try {
            obj = GsonInstrumentation.fromJson(GsonUtils.gson, str, Message.class);
            if (postProcess)
                obj.postProcess();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return obj;
    }

    @Override
    public Message cloneObject(boolean postProcess) {
        return fromJson(this.toString(), postProcess);
    }
}
