/*
 * Holds the reply to a scan-error report, which contains only the shared common response data.
 * commonResponseData exposes that block through the response base type, and postProcess passes the
 * call on to it when present.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class ProductsRecordScanErrorsResponse extends IAPIResponseObject implements PostProcessable {
    public CommonResponseData common;

    public static ProductsRecordScanErrorsResponse fromJson(String str, boolean applyDefaultValues) {
        ProductsRecordScanErrorsResponse returnVal = null;
        try {
            returnVal = GsonInstrumentation.fromJson(GsonUtils.gson, str, ProductsRecordScanErrorsResponse.class);
            // Defaults reach the common block only through this call, so passing false leaves it
            // exactly as parsed.
            if (applyDefaultValues) {
                returnVal.postProcess();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return returnVal;
    }

    @Override
    public IAPIObject commonResponseData() {
        return this.common;
    }

    @Override
    public void postProcess() {
        if (common != null) {
            common.postProcess();
        }
    }

    @Override
    public ProductsRecordScanErrorsResponse cloneObject(boolean applyDefaultValues) {
        return ProductsRecordScanErrorsResponse.fromJson(this.toString(), applyDefaultValues);
    }
}
