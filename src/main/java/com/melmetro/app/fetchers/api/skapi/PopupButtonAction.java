/*
 * Describes a popup button action: a numeric type, a url and whether the popup remains open
 * afterwards. Parsing and copying use the same Gson round trip as the other API objects here.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class PopupButtonAction extends IAPIObject implements PostProcessable {
    public Boolean shouldRemainOpenAfterAction;
    public Integer type;
    public String url;

    public static PopupButtonAction fromJson(String str, boolean applyDefaultValues) {
        PopupButtonAction returnVal = null;
        try {
            returnVal = GsonInstrumentation.fromJson(GsonUtils.gson, str, PopupButtonAction.class);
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
        // A missing flag becomes false, so after postProcess callers can unbox it without a null
        // check, and an action with no flag is treated as not remaining open.
        if (shouldRemainOpenAfterAction == null) {
            shouldRemainOpenAfterAction = false;
        }
    }

    @Override
    public PopupButtonAction cloneObject(boolean applyDefaultValues) {
        return PopupButtonAction.fromJson(this.toString(), applyDefaultValues);
    }
}
