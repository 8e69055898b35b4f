/*
 * Response holding a common section, a status code, an error message, the offer's user data and
 * two updated tiles, parsed from JSON with the shared Gson instance. It extends IAPIResponseObject
 * and returns its common section from commonResponseData, so the common handlers can reach it.
 * postProcess pushes defaults into each nested object that is present.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class AwardInstantBonusV2Response extends IAPIResponseObject implements PostProcessable {
    public CommonResponseData common;
    public Integer status;
    public String errorMsg;
    public OfferV3UserData offerUserData;
    public TileInfoV2 updatedOfferTile;
    public TileInfoV2 updatedLargeTile;

    public static AwardInstantBonusV2Response fromJson(String json, boolean setDefaultValues) {
        try {
            AwardInstantBonusV2Response obj = GsonInstrumentation.fromJson(GsonUtils.gson, json, AwardInstantBonusV2Response.class);
            if (setDefaultValues) {
                obj.postProcess();
            }
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Overrides the base null so that the parsed common section is exposed; it is still null when
     * the key was absent.
     */
    @Override
    public IAPIObject commonResponseData() {
        return this.common;
    }

    @Override
    public AwardInstantBonusV2Response cloneObject(boolean setDefaultValues) {
        return AwardInstantBonusV2Response.fromJson(this.toString(), setDefaultValues);
    }
    
    @Override
    public void postProcess() {
        // Nested objects are post-processed only when present; status and errorMsg get no default
        // and stay null when absent.
        if (this.common != null) {
            this.common.postProcess();
        }
        if (this.offerUserData != null) {
            this.offerUserData.postProcess();
        }
        if (this.updatedOfferTile != null) {
            this.updatedOfferTile.postProcess();
        }
        if (this.updatedLargeTile != null) {
            this.updatedLargeTile.postProcess();
        }
    }
}
