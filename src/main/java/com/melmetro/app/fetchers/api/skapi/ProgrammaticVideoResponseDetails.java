/*
 * Holds disabled and generateNewTile flags, a next video URL and request id, and
 * completedKickAmount. fromJson parses them and, with useDefaults, postProcess turns a missing
 * flag into false. The strings and the Integer stay null when absent.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class ProgrammaticVideoResponseDetails extends IAPIObject implements PostProcessable {

    public Boolean disabled;
    public Boolean generateNewTile;
    public String nextVideoUrl;
    public String nextProgrammaticVideoRequestId;
    /**
     * Not defaulted by postProcess; a response without this key leaves it null, so unboxing it
     * directly would throw.
     */
    public Integer completedKickAmount;

    public static ProgrammaticVideoResponseDetails fromJson(String json, boolean useDefaults) {
        ProgrammaticVideoResponseDetails iAPIObject = null;
        try {
            iAPIObject = !(GsonUtils.gson instanceof Gson) ? GsonUtils.gson.fromJson(json, ProgrammaticVideoResponseDetails.class) : GsonInstrumentation.fromJson(GsonUtils.gson, json, ProgrammaticVideoResponseDetails.class);
            if (useDefaults) {
                iAPIObject.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return iAPIObject;
    }

    public void postProcess() {
        // Each flag is defaulted separately, so JSON with only generateNewTile true yields
        // disabled false and generateNewTile true.
        if (this.disabled == null) {
            this.disabled = Boolean.valueOf(false);
        }
        if (this.generateNewTile == null) {
            this.generateNewTile = Boolean.valueOf(false);
        }
    }

    public ProgrammaticVideoResponseDetails cloneObject(boolean useDefaults) {
        return fromJson(toString(), useDefaults);
    }
}
