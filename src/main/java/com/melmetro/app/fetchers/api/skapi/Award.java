/*
 * Describes one award, parsed from JSON with the shared Gson instance. It holds an amount, type,
 * bonus amount and multiplier, a source, a grantor image URL, frequency card details and several
 * view descriptions. The numeric fields are boxed, so absent ones stay null. postProcess passes
 * the default step down to source and frequencyCardDetails only; the View and ViewGroup fields are
 * not post-processed here.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class Award extends IAPIObject implements PostProcessable {
    public Integer amount;
    public Integer type;
    public AwardSource source;
    public String grantorImageUrl;
    public Integer bonusAmount;
    public FrequencyCardDetails frequencyCardDetails;
    public View background;
    public ViewGroup extraViews;
    public View countText;
    public View reasonText;
    public Double scanBonusMultiplier;

    public static Award fromJson(String json, boolean setDefaultValues) {
        try {
            Award obj = GsonInstrumentation.fromJson(GsonUtils.gson, json, Award.class);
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
    public Award cloneObject(boolean setDefaultValues) {
        return Award.fromJson(this.toString(), setDefaultValues);
    }
    
    @Override
    public void postProcess() {
        // Each nested object is skipped when its key was absent, so a partial award still
        // post-processes without failing.
        if (this.source != null) {
            this.source.postProcess();
        }
        if (this.frequencyCardDetails != null) {
            this.frequencyCardDetails.postProcess();
        }
    }
}
