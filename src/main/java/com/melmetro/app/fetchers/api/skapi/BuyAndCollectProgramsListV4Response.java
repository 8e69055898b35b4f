/*
 * Reply listing the programs and the enrolled cards, plus two webview URLs and the shared common
 * block. postProcess walks the tree in order: common, then each program (which post-processes its
 * own enrollWebview), then each enrolled card. Lists absent from the JSON stay null and are
 * skipped. A null element inside a present list makes postProcess throw, and fromJson reports that
 * as a null result for the whole reply.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class BuyAndCollectProgramsListV4Response extends IAPIResponseObject implements PostProcessable
{

    /**
     * Returns null if JSON cannot be parsed
     */
    public static BuyAndCollectProgramsListV4Response fromJson(String json, boolean postProcess) 
    {
        BuyAndCollectProgramsListV4Response result = null;

        try {
            result = GsonInstrumentation.fromJson(GsonUtils.gson, json, BuyAndCollectProgramsListV4Response.class);
            if (postProcess) {
                result.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }

    @Override
    public IAPIObject commonResponseData() {
        // Returns the common block itself, which may be null.
        return this.common;
    }

    // Implement the Post Process interface
    @Override
    public void postProcess() {
        // with nested objects
        if (this.common != null) {
            this.common.postProcess();
        }
        if (this.buyAndCollectPrograms != null) {
            // A JSON null inside the array becomes a null element, and data.postProcess() then
            // throws NullPointerException; example: "buyAndCollectPrograms":[null] makes
            // fromJson(json, true) return null.
            for (BuyAndCollectProgram data : buyAndCollectPrograms) {
                data.postProcess();
            }
        }
        if (this.enrolledCards != null) {
            // Same rule as the program loop: every element must be non-null once the list is
            // present.
            for (BuyAndCollectEnrolledCard data : enrolledCards) {
                data.postProcess();
            }
        }
    }

    @Override
    public BuyAndCollectProgramsListV4Response cloneObject(boolean postProcess)
    {
        // Re-parsing rebuilds the nested lists too, so the copy does not share them with this
        // object.
        BuyAndCollectProgramsListV4Response clonedObject = BuyAndCollectProgramsListV4Response.fromJson(this.toString(), postProcess);
        return clonedObject;
    }

    // json fields
    public CommonResponseData common;

    public List<BuyAndCollectProgram> buyAndCollectPrograms;

    public List<BuyAndCollectEnrolledCard> enrolledCards;

    public String debitCardHelpWebviewUrl;

    public String aboutWebviewSkUrl;

}
