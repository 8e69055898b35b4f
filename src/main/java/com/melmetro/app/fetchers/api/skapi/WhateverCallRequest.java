/*
 * Wraps a single data string as a request body. fromJson turns JSON into an instance, optionally
 * runs the empty postProcess and yields null on failure. cloneObject makes an independent copy by
 * parsing this object's toString() result.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

/**
    @summary
        The common phoaning home api. Everything of note will happen here.
    @member data
        User's phone radar scan data.
*/
@Instrumented
public class WhateverCallRequest extends IAPIObject implements PostProcessable {

    /**
     * Kept as an opaque string; nothing in this class parses or checks its contents.
     */
    public String data;

    public WhateverCallRequest() {
    }

    public static WhateverCallRequest fromJson(String jsonString, boolean postProcess) {
        WhateverCallRequest result = null;

        try {
            result = GsonInstrumentation.fromJson(GsonUtils.gson, jsonString, WhateverCallRequest.class);
            if (postProcess) {
                result.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    public void postProcess() {
    }

    /**
     * Passing performPostProcessing has no effect here, because postProcess is empty.
     */
    public WhateverCallRequest cloneObject(boolean performPostProcessing) {
        return WhateverCallRequest.fromJson(this.toString(), performPostProcessing);
    }
};
