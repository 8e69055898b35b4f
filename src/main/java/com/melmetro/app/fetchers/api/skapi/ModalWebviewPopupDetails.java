/*
 * Wraps the webview action data for a modal popup in a single JSON-mapped field. Its postProcess
 * only forwards to that nested object when it is present. fromJson parses the input and optionally
 * runs that pass, while cloneObject reparses the toString() output.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

/**
 * ModalWebviewPopupDetails
 * webviewActionData -- data of the webview to show in the popup
 */
@Instrumented
public class ModalWebviewPopupDetails extends IAPIObject implements PostProcessable {

    public WebviewActionData webviewActionData;

    @Override
    public void postProcess() {
        if (this.webviewActionData != null) {
            this.webviewActionData.postProcess();
        }
    }

    /**
     * Exceptions from the nested postProcess are caught here as well, so a failure anywhere in the
     * tree yields null rather than a partly processed object.
     */
    public static ModalWebviewPopupDetails fromJson(String str, boolean postProcess) {
        ModalWebviewPopupDetails obj = null;
        try {
            obj = GsonInstrumentation.fromJson(GsonUtils.gson, str, ModalWebviewPopupDetails.class);
            if (postProcess)
                obj.postProcess();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return obj;
    }

    @Override
    public ModalWebviewPopupDetails cloneObject(boolean postProcess) {
        return fromJson(this.toString(), postProcess);
    }
}
