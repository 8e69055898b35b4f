/*
 * Holds an expiration timestamp, the certificate as a string and a nested EntityToken, parsed from
 * JSON through Gson. Post-processing forwards to certificateToken when it is present. Cloning
 * re-parses the toString text.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class Certificate extends IAPIObject implements PostProcessable
{

    /**
     * Returns null if JSON cannot be parsed
     */
    public static Certificate fromJson(String json, boolean postProcess) 
    {
        Certificate result = null;

        try {
            // Nothing here checks the expiration time or the certificate text; parsing only fills
            // the fields.
            result = GsonInstrumentation.fromJson(GsonUtils.gson, json, Certificate.class);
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
        if (this.certificateToken != null) {
            // Skipped when the key is absent, so a certificate without a token still parses.
            this.certificateToken.postProcess();
        }
    }

    @Override
    public Certificate cloneObject(boolean postProcess)
    {
        Certificate clonedObject = Certificate.fromJson(this.toString(), postProcess);
        return clonedObject;
    }

    // json fields
    public Long expirationTimestamp;

    /**
     * Kept as the raw string from the JSON; this class neither decodes nor checks it.
     */
    public String b64Certificate;

    public EntityToken certificateToken;

}
