/*
 * Pairs a popup button's action with its image info, parsed from JSON and optionally given
 * defaults through postProcess, which passes the call on to whichever of the two parts is present.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class PopupButton extends IAPIObject implements PostProcessable {
    public PopupButtonAction action;
    public ImageViewInfo imageViewInfo;

    public static PopupButton fromJson(String str, boolean applyDefaultValues) {
        PopupButton returnVal = null;
        try {
            returnVal = GsonInstrumentation.fromJson(GsonUtils.gson, str, PopupButton.class);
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
        if (imageViewInfo != null) {
            imageViewInfo.postProcess();
        }
        if (action != null) {
            action.postProcess();
        }
    }

    /**
     * Copies by turning this object into text via toString and parsing it back, so it depends on
     * toString producing JSON that the shared Gson instance can read; otherwise null comes back.
     */
    @Override
    public PopupButton cloneObject(boolean applyDefaultValues) {
        return PopupButton.fromJson(this.toString(), applyDefaultValues);
    }
}
