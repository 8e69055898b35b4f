package com.melmetro.fetchers.auth;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.util.GsonUtils;

/**
 * Details of an auth error coming back from the backend.
 */
@Instrumented
public class AuthErrorDetails extends IAPIObject
{
    ///////////////////////////////////////////////////////////////////////////
    // BEGIN JSON PROPERTIES
    ///////////////////////////////////////////////////////////////////////////

    /**
     * the type of error that occured
     */
    public Integer errorType;


    /**
     * recordEvent is not used; parsing goes through the shared Gson instance.
     */
    public static AuthErrorDetails fromJson(String json, boolean recordEvent)
    {
        return GsonInstrumentation.fromJson(GsonUtils.gson, json, AuthErrorDetails.class);
    }

    @Override
    public AuthErrorDetails cloneObject(boolean recordEvent) {
        // Deep copies by parsing this object's toString(), which therefore has to produce JSON
        // that fromJson can read.
        return AuthErrorDetails.fromJson(toString(), recordEvent);
    }

}
