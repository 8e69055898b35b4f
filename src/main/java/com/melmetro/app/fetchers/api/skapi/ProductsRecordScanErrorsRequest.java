/*
 * Bundles a list of scan errors as an API request body. postProcess walks the list and lets each
 * error apply its own defaults; apart from that, the object is a plain Gson-mapped holder with the
 * same parse and copy round trip as the other types here.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class ProductsRecordScanErrorsRequest extends IAPIObject implements PostProcessable {
    public List<ScanError> scanErrors;

    public static ProductsRecordScanErrorsRequest fromJson(String str, boolean applyDefaultValues) {
        ProductsRecordScanErrorsRequest returnVal = null;
        try {
            returnVal = GsonInstrumentation.fromJson(GsonUtils.gson, str, ProductsRecordScanErrorsRequest.class);
            if (applyDefaultValues) {
                returnVal.postProcess();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return returnVal;
    }

    @Override
    public void postProcess() {
        if (scanErrors != null) {
            // A null list is skipped and an empty one does nothing, but a null element throws
            // NullPointerException, which fromJson catches while still returning the parsed
            // request.
            for (ScanError scanError : scanErrors) {
                scanError.postProcess();
            }
        }
    }

    @Override
    public ProductsRecordScanErrorsRequest cloneObject(boolean applyDefaultValues) {
        return ProductsRecordScanErrorsRequest.fromJson(this.toString(), applyDefaultValues);
    }
}
