/*
 * Requests the details of one receipt identified by receiptId. fromJson parses it from JSON with
 * Gson, and cloneObject copies it through fromJson on the toString output.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class GetKicksActivityReceiptDetailsRequest extends IAPIObject implements PostProcessable {


    /**
     * Boxed, so it stays null when the key is absent, and unboxing it would then throw.
     */
    public Long receiptId;

    public static GetKicksActivityReceiptDetailsRequest fromJson(String jsonString, boolean postProcess) {
        try {
            GetKicksActivityReceiptDetailsRequest ret = GsonInstrumentation.fromJson(GsonUtils.gson, jsonString, GetKicksActivityReceiptDetailsRequest.class);
            if (postProcess) {
                ret.postProcess();
            }
            return ret;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Empty: receiptId gets no default, so postProcess changes nothing.
     */
    @Override
    public void postProcess() {
    }

    @Override
    public GetKicksActivityReceiptDetailsRequest cloneObject(boolean cloneFields) {
        return fromJson(this.toString(), cloneFields);
    }
}
