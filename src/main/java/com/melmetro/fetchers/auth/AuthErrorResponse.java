package com.melmetro.fetchers.auth;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.util.GsonUtils;

/**
 * A class to receive error responses from the backend when authenticating.
 */
@Instrumented
public class AuthErrorResponse extends IAPIObject
{

	/******************************************************************************
	* BEGIN JSON PROPERTIES
    *******************************************************************************/

    /**
     * A collection of properties about the error that occured.
     */
    public AuthErrorDetails errorDetails;


	/**
	 * recordEvent is not used; nested errorDetails is parsed by the shared Gson instance.
	 */
	public static AuthErrorResponse fromJson(String json, boolean recordEvent)
	{
		return GsonInstrumentation.fromJson(GsonUtils.gson, json, AuthErrorResponse.class);
	}

	@Override
	public AuthErrorResponse cloneObject(boolean recordEvent)
	{
		// The copy comes from reparsing toString(), so nested details are fresh objects rather
		// than shared ones.
		return AuthErrorResponse.fromJson(toString(), recordEvent);
    }
}
