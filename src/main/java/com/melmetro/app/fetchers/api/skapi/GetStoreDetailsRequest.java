/*
 * Carries store lookup parameters, parsed from JSON: chain, location, coordinates, an online-store
 * flag and a list of string ids. postProcess sets the flag to false when it is missing.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

/**
 * This class represents a request object for the API getStoreDetails
 */
@SuppressWarnings("unused")
@Instrumented
public class GetStoreDetailsRequest extends IAPIObject implements PostProcessable
{
    /**
     * Null until postProcess runs; after that it is true or false.
     */
    public Boolean forOnlineStore;

    public String locationId;

    public String chainId;

    public Double latitude;

    public Double longitude;

    /**
     * Left null when absent; postProcess does not replace it with an empty list.
     */
    public List<String> unlockedDeptMsgConfigIds;

    public static GetStoreDetailsRequest fromJson(String json, boolean processResponse)
    {
        try {
            GetStoreDetailsRequest request = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetStoreDetailsRequest.class);

            if(processResponse) {
                request.postProcess();
            }

            return request;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void postProcess()
    {
        // Example: parsing {"chainId":"c1"} with processResponse true gives forOnlineStore=false,
        // while processResponse false leaves it null.
        if (forOnlineStore == null)
        {
            forOnlineStore = false;
        }
    }

    @Override
    public GetStoreDetailsRequest cloneObject(boolean processResponse)
    {
        return GetStoreDetailsRequest.fromJson(this.toString(), processResponse);
    }
}
