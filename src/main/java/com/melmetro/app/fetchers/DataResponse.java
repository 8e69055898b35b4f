/*
 * Holds the outcome of one fetch: a success flag, the HTTP status code, a client error, the parsed
 * payload and the headers. Each constructor stores headers in one form, either a raw header array
 * or a name-to-values map. getHeader tries the map first and then falls back to the array, while
 * getCookies reads only the map.
 */
package com.melmetro.app.fetchers;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class DataResponse {
	
	public boolean success;
	public int httpStatusCode;
	public ClientError clientError;
	public Object responseData;
	Header[] headers;

	/**
	 * Only the map constructor sets this; the other two leave it null, so getCookies returns null
	 * for responses built from them.
	 */
	private Map<String, List<String>> headersMap;
	
	public DataResponse(boolean success, int httpStatusCode, ClientError clientError, Object responseData, Header[] headers) {
		this.success = success;
		this.httpStatusCode = httpStatusCode;
		this.clientError = clientError;
		this.responseData = responseData;
		this.headers = headers;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (getClass() != o.getClass())
			return false;

		DataResponse other = (DataResponse) o;
		if (success != other.success)
			return false;
		if (httpStatusCode != other.httpStatusCode)
			return false;
		// ClientError is compared by reference, not with equals, and the raw headers array takes
		// no part in equality.
		if (clientError != other.clientError)
			return false;

		if (responseData == null && other.responseData != null)
			return false;
		if (responseData != null && !responseData.equals(other.responseData))
			return false;

		if (headersMap == null && other.headersMap != null)
		{
			return false;
		}
		// A null map equals only a null map; a non-null map defers to Map.equals.
		return headersMap == null || headersMap.equals(other.headersMap);

	}

	public List<String> getCookies()
	{
		if (headersMap != null)
			return headersMap.get("Set-Cookie");
		return null;
	}

	public String getHeader(String name)
	{
		if (headersMap != null)
		{
			List<String> values = headersMap.get(name);
			// A name that maps to an empty list falls through to the array search instead of
			// returning null.
			if (values != null && values.size() > 0)
				return values.get(0);
		}

		if (headers != null && name != null) {
			for (Header h : headers) {
				// Names match case-sensitively, and the first matching header wins.
				if (h.getName().equals(name))
					return h.getValue();
			}
		}
		return null;
	}

	public DataResponse(boolean success, int httpStatusCode, ClientError clientError, Object responseData, Map<String, List<String>> headersMap)
	{
		this.success = success;
		this.httpStatusCode = httpStatusCode;
		this.clientError = clientError;
		this.responseData = responseData;
		this.headersMap = headersMap;
	}

	public DataResponse(boolean success, int httpStatusCode, ClientError clientError,Object responseData)
	{
		this.success = success;
		this.httpStatusCode = httpStatusCode;
		this.clientError = clientError;
		this.responseData = responseData;
		this.headers = null;
	}
}
