/*
 * Request body with four string identifiers: entity id, entity type, location id and story id. It
 * is serialized through the Gson mapping in IAPIObject.toString. All four stay null when unset or
 * absent from parsed JSON, and postProcess adds no defaults. fromJson returns null on parse
 * failure, and cloneObject copies through a JSON round trip.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class AwardInstantBonusRequestV2 extends IAPIObject implements PostProcessable {
    public String entityId;
    public String entityType;
    public String locationId;
    public String storyId;

    public static AwardInstantBonusRequestV2 fromJson(String json, boolean setDefaultValues) {
        try {
            AwardInstantBonusRequestV2 obj = GsonInstrumentation.fromJson(GsonUtils.gson, json, AwardInstantBonusRequestV2.class);
            if (setDefaultValues) {
                obj.postProcess();
            }
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public AwardInstantBonusRequestV2 cloneObject(boolean setDefaultValues) {
        return AwardInstantBonusRequestV2.fromJson(this.toString(), setDefaultValues);
    }
    
    @Override
    public void postProcess() {
    }
}
