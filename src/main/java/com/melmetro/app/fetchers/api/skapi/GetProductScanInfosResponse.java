/*
 * Holds the product scan infos response: a CommonResponseData block plus a list of ProductScanInfo
 * entries. fromJson parses with the shared Gson instance and, when asked, calls postProcess.
 * postProcess runs common's postProcess and then each entry's, in list order. commonResponseData
 * exposes common as an IAPIObject, and cloneObject makes a copy by reparsing this object's
 * toString() text.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class GetProductScanInfosResponse extends IAPIResponseObject implements PostProcessable {
    public CommonResponseData common = null;

    public List<ProductScanInfo> productScanInfos = null;

    /**
     * A null return covers malformed text as well as failures in any nested postProcess; the cause
     * is only printed.
     */
    public static GetProductScanInfosResponse fromJson(String jsonString, boolean doPostProcessing) {
        GetProductScanInfosResponse result = null;
        try {
            Gson gson = GsonUtils.gson;
            result = gson instanceof Gson ? gson.fromJson(jsonString, GetProductScanInfosResponse.class) : GsonInstrumentation.fromJson(gson, jsonString, GetProductScanInfosResponse.class);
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


    /**
     * Null when the response JSON lacked the common block.
     */
    public IAPIObject commonResponseData() {
        return common;
    }

    public void postProcess() {
        if (common != null) {
            common.postProcess();
        }

        // An absent list is skipped; the entries themselves are not null-checked.
        if (productScanInfos != null) {
            for(ProductScanInfo val : productScanInfos) {
                val.postProcess();
            }
        }
    }

    public GetProductScanInfosResponse cloneObject(boolean doPostProcessing) {
        return GetProductScanInfosResponse.fromJson(this.toString(), doPostProcessing);
    }
}
