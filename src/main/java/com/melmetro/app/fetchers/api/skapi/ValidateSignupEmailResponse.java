/*
 * Carries the server's answer to a signup email check: an Integer status, a readable message and
 * CommonResponseData. Parsing goes through fromJson, which may call postProcess to forward
 * post-processing to common, and callers reach common generically through commonResponseData.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class ValidateSignupEmailResponse extends IAPIResponseObject implements PostProcessable {
    
    public Integer status;
    public String message; // User friendly error.
    
    public CommonResponseData common;
    
    public ValidateSignupEmailResponse() {
    }
    
    /**
     * Gson leaves absent keys null, so status may be null even after a successful parse; parse or
     * post-process failures return null instead of throwing.
     */
    public static ValidateSignupEmailResponse fromJson(String jsonString, boolean postProcess) {
        ValidateSignupEmailResponse result = null;
        
        try {
            result = GsonInstrumentation.fromJson(GsonUtils.gson, jsonString, ValidateSignupEmailResponse.class); 
            if (postProcess) {
                result.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        
        return result;
    }
    
    public IAPIObject commonResponseData() {
        return common;
    }
    
    public void postProcess() {
        if (common != null) {
            common.postProcess();
        }
    }
    
    /**
     * Clones by serializing with toString() and parsing again with the same postProcess choice.
     */
    public ValidateSignupEmailResponse cloneObject(boolean performPostProcessing) {
        return ValidateSignupEmailResponse.fromJson(this.toString(), performPostProcessing);
    }
};
