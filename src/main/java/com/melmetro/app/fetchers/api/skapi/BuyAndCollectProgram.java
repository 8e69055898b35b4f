/*
 * Describes one program: its enrollment webview, program id, current and maximum card counts,
 * consent text and terms URL, all read from JSON through Gson. Post-processing reaches only into
 * the nested enrollWebview. The counts are boxed Integers, so a missing key reads as null rather
 * than 0.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class BuyAndCollectProgram extends IAPIObject implements PostProcessable
{

    /**
     * Returns null if JSON cannot be parsed
     */
    public static BuyAndCollectProgram fromJson(String json, boolean postProcess) 
    {
        BuyAndCollectProgram result = null;

        try {
            // If parsing yields a null object, calling postProcess throws NullPointerException;
            // the catch turns that into a null return too.
            result = GsonInstrumentation.fromJson(GsonUtils.gson, json, BuyAndCollectProgram.class);
            if (postProcess) {
                result.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }

    // Implement the Post Process interface
    @Override
    public void postProcess() {
        // with nested objects
        if (this.enrollWebview != null) {
            this.enrollWebview.postProcess();
        }
    }

    @Override
    public BuyAndCollectProgram cloneObject(boolean postProcess)
    {
        // The copy travels through text, so it holds only what toString writes out; text that does
        // not parse gives null.
        BuyAndCollectProgram clonedObject = BuyAndCollectProgram.fromJson(this.toString(), postProcess);
        return clonedObject;
    }

    // json fields
    public WebviewActionData enrollWebview;

    public Integer loyaltyProgramId;

    public Integer numCardsCurrentlyEnrolled;

    public String cardholderConsentString;

    /**
     * Nullable. Nothing here compares it with numCardsCurrentlyEnrolled.
     */
    public Integer maxCards;

    public String termsAndConditionsWebviewSkUrl;

}
