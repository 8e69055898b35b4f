/*
 * Parses the location information reply: common data, a list of locations and a list of location
 * categories. postProcess forwards first to common, then to each location, then to each category,
 * skipping any that are null. fromJson triggers it only when its flag is true. cloneObject copies
 * by parsing the toString output with fromJson.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class GetLocationInformationResponse extends IAPIResponseObject implements PostProcessable {
    public CommonResponseData common;

    /**
     * Returns common unchanged, so callers get null if the reply had none.
     */
    @Override
    public IAPIObject commonResponseData() {
        return common;
    }

    public List<LocationInformation> locationInformationList;

    public List<LocationCategory> locationCategories;

    /**
     * Any exception is printed and turned into a null return.
     */
    public static GetLocationInformationResponse fromJson(String jsonString, boolean postProcess) {
        try {
            GetLocationInformationResponse ret = GsonInstrumentation.fromJson(GsonUtils.gson, jsonString, GetLocationInformationResponse.class);
            if (postProcess) {
                ret.postProcess();
            }
            return ret;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public void postProcess() {
        if (this.common != null) {
            this.common.postProcess();
        }
        if (this.locationInformationList != null) {
            for (LocationInformation tmp : this.locationInformationList) {
                tmp.postProcess();
            }
        }

        // Categories are handled independently of the location list, so either one may be absent.
        if (this.locationCategories != null) {
            for (LocationCategory tmp : this.locationCategories) {
                tmp.postProcess();
            }
        }
    }

    @Override
    public GetLocationInformationResponse cloneObject(boolean cloneFields) {
        return fromJson(this.toString(), cloneFields);
    }
}
