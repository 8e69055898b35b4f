/*
 * Carries location, chain, coordinate and productFamilyId parameters for a scans lookup, parsed
 * from JSON with no normalisation step.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

/**
 * This class represents a request object for the API getScansForLocation
 */
@SuppressWarnings("unused")
@Instrumented
public class GetScansForLocationRequestV2 extends IAPIObject implements PostProcessable
{
    public String locationId;

    public String chainId;

    /**
     * Boxed Double so that a missing coordinate stays null instead of becoming 0.0, which would be
     * a real position.
     */
    public Double latitude;

    public Double longitude;

    public String productFamilyId;

    /**
     * Failures in parsing or processing are printed and returned as null.
     */
    public static GetScansForLocationRequestV2 fromJson(String json,boolean processResponse)
    {
        try {
            GetScansForLocationRequestV2 request = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetScansForLocationRequestV2.class);

            if(processResponse) {
                request.postProcess();
            }

            return request;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Empty, so processResponse has no effect on this type.
     */
    @Override
    public void postProcess()
    {}

    /**
     * A failed reparse of the toString output makes the copy null.
     */
    @Override
    public GetScansForLocationRequestV2 cloneObject(boolean processResponse)
    {
        return GetScansForLocationRequestV2.fromJson(this.toString(), processResponse);
    }
}
