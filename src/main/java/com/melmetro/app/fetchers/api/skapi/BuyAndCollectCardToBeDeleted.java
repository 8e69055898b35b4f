/*
 * Names one card to remove by its loyalty program id and member id. fromJson parses with the
 * shared Gson and can call postProcess, which has nothing to fill in here. cloneObject copies by
 * reparsing toString text. Each field also has a Moshi @Json name in snake_case, which is the key
 * Moshi reads and writes for it.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;
import com.squareup.moshi.Json;

@Instrumented
public class BuyAndCollectCardToBeDeleted extends IAPIObject  implements PostProcessable {
    @Json(name = "loyalty_program_id") public Integer loyaltyProgramId;

    @Json(name = "loyalty_program_member_id") public String loyaltyProgramMemberId;

    public static BuyAndCollectCardToBeDeleted fromJson(String json, boolean postProcess) {
        BuyAndCollectCardToBeDeleted object = null;
        try {
            object = GsonInstrumentation.fromJson(GsonUtils.gson, json, BuyAndCollectCardToBeDeleted.class);
            if (postProcess) {
                object.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return object;
    }

    @Override
    public void postProcess() {
    }

    /**
     * This type is nested as cardToBeDeleted in BuyAndCollectDeleteCardStatus, whose postProcess
     * calls the empty method above.
     */
    @Override
    public BuyAndCollectCardToBeDeleted cloneObject(boolean postProcess) {
        return fromJson(this.toString(), postProcess);
    }
}
