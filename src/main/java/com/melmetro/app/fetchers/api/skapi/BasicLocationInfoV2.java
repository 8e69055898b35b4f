/*
 * Holds a location's ids, name, address, chain logo URL and coordinates, read from JSON. fromJson
 * parses with the shared Gson and can call postProcess, which does nothing here, so every field,
 * latitude and longitude included, stays null when its key is absent.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class BasicLocationInfoV2 extends IAPIObject  implements PostProcessable {
    public String chainId;

    public String locationId;

    public String name;

    public String address;

    public String chainLogoImageUrl;

    public Double latitude;

    public Double longitude;

    public static BasicLocationInfoV2 fromJson(String json, boolean postProcess) {
        BasicLocationInfoV2 object = null;
        try {
            object = GsonInstrumentation.fromJson(GsonUtils.gson, json, BasicLocationInfoV2.class);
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
     * The copy goes through this.toString(); if that text does not parse back, the clone comes
     * back null and no exception is thrown.
     */
    @Override
    public BasicLocationInfoV2 cloneObject(boolean postProcess) {
        return fromJson(this.toString(), postProcess);
    }
}
