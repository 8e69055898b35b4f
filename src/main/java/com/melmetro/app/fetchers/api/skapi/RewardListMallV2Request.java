/*
 * Asks for reward mall items by two lists of IDs and hashes plus a scale value, and rebuilds that
 * request from JSON. fromJson parses and may call postProcess, which is empty, and cloneObject
 * copies by parsing toString output again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class RewardListMallV2Request extends IAPIObject implements PostProcessable {
    /**
     * The lists are left as parsed: absent lists stay null rather than empty, since postProcess
     * fills nothing in.
     */
    public List<String> rewardHashes;
    public List<String> rewardMallItemIds;
    public Double scale;

    public static RewardListMallV2Request fromJson(String jsonString, boolean postProcess) {
        try {
            Gson gson = GsonUtils.gson;
            RewardListMallV2Request object = !(gson instanceof Gson) ? gson.fromJson(jsonString, RewardListMallV2Request.class) : GsonInstrumentation.fromJson(gson, jsonString, RewardListMallV2Request.class);
            if (postProcess) {
                object.postProcess();
            }
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void postProcess() {
    }

    @Override
    public RewardListMallV2Request cloneObject(boolean postProcess) {
        return fromJson(toString(), postProcess);
    }
}
