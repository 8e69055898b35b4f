/*
 * Carries one pull-notifications reply: a shared common block, a list of PullNotification entries
 * and a version number. fromJson turns JSON text into an instance and, when postProcess is true,
 * finishes it by calling postProcess, which reaches common first and then each notification in
 * list order. cloneObject sends the object's own toString text back through fromJson, so a copy
 * passes through the same parsing and finishing steps.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class PullNotificationsResponse extends IAPIResponseObject implements PostProcessable {
    public CommonResponseData common;
    public List<PullNotification> notifications;
    public Long version;

    /**
     * Any exception from parsing or from postProcess is printed and turned into a null result, so
     * callers must check for null.
     */
    public static PullNotificationsResponse fromJson(String jsonString, boolean postProcess) {
        try {
            Gson gson = GsonUtils.gson;
            PullNotificationsResponse object = !(gson instanceof Gson) ? gson.fromJson(jsonString, PullNotificationsResponse.class) : GsonInstrumentation.fromJson(gson, jsonString, PullNotificationsResponse.class);
            if (postProcess) {
                object.postProcess();
            }
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public IAPIObject commonResponseData() {
        return this.common;
    }

    @Override
    public void postProcess() {
        if (this.common != null) {
            this.common.postProcess();
        }
        List<PullNotification> list = this.notifications;
        if (list != null) {
            for (PullNotification notification : list) {
                notification.postProcess();
            }
        }
    }

    @Override
    public PullNotificationsResponse cloneObject(boolean postProcess) {
        return fromJson(toString(), postProcess);
    }
}
