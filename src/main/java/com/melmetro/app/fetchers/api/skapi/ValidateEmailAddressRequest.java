/*
 * Carries one email string as a request body that Gson fills from JSON. fromJson parses it and can
 * optionally post-process it, returning null on any failure. cloneObject copies the object by
 * feeding its own toString() text back through fromJson.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class ValidateEmailAddressRequest extends IAPIObject implements PostProcessable {
    
    public String email;
    
    public ValidateEmailAddressRequest() {
    }
    
    /**
     * Any exception from parsing or from postProcess is printed and turned into a null return, so
     * callers must check the result for null rather than catch an exception.
     */
    public static ValidateEmailAddressRequest fromJson(String jsonString, boolean postProcess) {
        ValidateEmailAddressRequest result = null;
        
        try {
            result = GsonInstrumentation.fromJson(GsonUtils.gson, jsonString, ValidateEmailAddressRequest.class); 
            if (postProcess) {
                result.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        
        return result;
    }
    
    public void postProcess() {
    }
    
    public ValidateEmailAddressRequest cloneObject(boolean performPostProcessing) {
        return ValidateEmailAddressRequest.fromJson(this.toString(), performPostProcessing);
    }
};
