package com.melmetro.app.fetchers.network;

import org.apache.http.NameValuePair;

/**
 * One name/value parameter of a request: appended to the query string of a GET, or written into
 * the form body of a POST (NetworkRequest.setBody hands the list to UrlEncodedFormEntity).
 */
public class QueryParameter implements NameValuePair {
	private final String name;
	private final String value;

	public QueryParameter(String name, String value) {
		if (name == null) {
			throw new IllegalArgumentException("name cannot be null");
		}
		this.name = name;
		this.value = value;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value == null ? name : name + "=" + value;
	}
}
