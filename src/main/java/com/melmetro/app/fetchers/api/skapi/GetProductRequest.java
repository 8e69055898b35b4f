/*
 * Models a request for one product by id, with an optional chain id and a longitude and latitude
 * pair. It is created by fromJson and copied through cloneObject, which reparses this object's
 * toString() text. postProcess does nothing, so the flag passed to either method changes no field.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class GetProductRequest extends IAPIObject implements PostProcessable {

    public String productId = null;

    public String chainId = null;
    /**
     * Boxed Doubles keep an absent coordinate null rather than 0.0.
     */
    public Double longitude = null;
    public Double latitude = null;

    /**
     * On a parse error the stack trace is printed and null comes back instead of an exception.
     */
    public static GetProductRequest fromJson(String jsonString, boolean doPostProcessing) {
        GetProductRequest result = null;
        try {
            Gson gson = GsonUtils.gson;
            result = gson instanceof Gson ? gson.fromJson(jsonString, GetProductRequest.class) : GsonInstrumentation.fromJson(gson, jsonString, GetProductRequest.class);
            if (doPostProcessing) {
                result.postProcess();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    public void postProcess() {   }

    public GetProductRequest cloneObject(boolean doPostProcessing) {
        return GetProductRequest.fromJson(this.toString(), doPostProcessing);
    }
}
