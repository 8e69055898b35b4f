/*
 * A retail chain: name, id, two logo URLs and a list of department entries, parsed from JSON.
 * postProcess loops over the departments and post-processes each one. A missing list is skipped,
 * but a null entry inside a present list throws, and fromJson returns null for the whole chain.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class ChainInfo extends IAPIObject implements PostProcessable
{

    /**
     * Returns null if JSON cannot be parsed
     */
    public static ChainInfo fromJson(String json, boolean postProcess) 
    {
        ChainInfo result = null;

        try {
            // Any failure in a department's postProcess also surfaces here as a null result.
            result = GsonInstrumentation.fromJson(GsonUtils.gson, json, ChainInfo.class);
            if (postProcess) {
                result.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }

    // Implement the Post Process interface
    @Override
    public void postProcess() {
        // with nested objects
        if (this.departmentInfos != null) {
            // Every entry must be non-null; example: "departmentInfos":[null] makes fromJson(json,
            // true) return null.
            for (DepartmentInfo data : departmentInfos) {
                data.postProcess();
            }
        }
    }

    @Override
    public ChainInfo cloneObject(boolean postProcess)
    {
        // Re-parsing builds a new departments list rather than sharing this one.
        ChainInfo clonedObject = ChainInfo.fromJson(this.toString(), postProcess);
        return clonedObject;
    }

    // json fields
    public String chainName;

    public String chainId;

    public String chainLogoImageUrl;

    public String chainWhiteLogoImageUrl;

    public List<DepartmentInfo> departmentInfos;

}
