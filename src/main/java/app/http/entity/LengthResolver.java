/*
 * Declares a length calculation from an HTTP context, with two negative sentinel results for no
 * length and unknown length.
 */
package app.http.entity;

import cz.msebera.android.httpclient.HttpException;

import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * Determines the length of an entity.
 */
public interface LengthResolver {

    int RESULT_NONE = -1;

    int RESULT_UNKNOWN = -2;

    long computeLength(HttpContext context) throws HttpException;
}
