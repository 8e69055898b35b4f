/*
 * Holds the parts of one HTTP request (URL, GET or POST, body, headers, content type) and turns
 * them into an Apache HttpUriRequest. Callers fill it through the constructors, addHeader and
 * populateURL or setBody, then call toHttpRequest. populateURL puts parameters in the query string
 * for GET and in a form-encoded body for POST. A lazily created map carries per-request context
 * data.
 */
package com.melmetro.app.fetchers.network;

import android.net.Uri;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HTTP;

public class NetworkRequest 
{
	/**
	 * The URL string, including the base path
	 */
	public String urlString;
	
	/**
	 * The part of the URL following the domain/port.
	 */
	public String requestPath;
	
	/**
	 * This is a GET request if isPost is false
	 */
	public boolean isPost;
		
	/**
	 * The body of the request, should match the Content-Type
	 */
	public HttpEntity body;
	
	/**
	 * The raw string representation of the body.
	 */
	public String bodyString;
    
	/**
	 * The raw bytes for the body.
	 */
	public byte[] bodyBytes;
	
	/**
	 * Content MIME type
	 */
	public String contentType;

	/**
	 * Headers
	 */
	HashMap<String, String> headers;

	/**
	 * GET request with no content type and no body.
	 */
	public NetworkRequest(String urlString)
	{
		this(urlString, false, null, null);
	}

	/**
	 * A null field is ignored, a null value is stored as an empty string, and a repeated field
	 * replaces its earlier value; the map is created on first use.
	 */
	public void addHeader(String field, String value)
	{
		if(field == null)
			return;
		
		if(headers == null)
			headers = new HashMap<String, String>();
			
		if(value == null)
			value = "";
		headers.put(field, value);
	}
	
	public NetworkRequest(boolean isPost, String contentType)
	{
		this(null, isPost, contentType, null);
	}
	
	/**
	 * Returns the live map, or null if no header was ever added.
	 */
	public HashMap<String, String> getHeaders(){
		return headers;
	}

	public NetworkRequest(String urlString, boolean isPost, String contentType, HttpEntity body)
	{
		this.urlString = urlString;
		this.isPost = isPost;
		this.contentType = contentType;
		this.body = body;
	}
	
	public Map<String, Object> getLocalContext()
	{
		if(mLocalContext == null)
		{
			mLocalContext = new HashMap<String, Object>();
		}
		return mLocalContext;
	}
	
	private Map<String, Object> mLocalContext;
	
	
	public boolean ignoreRequestHeaders = false;
	
	/**
	 * Overwrites urlString either way. For POST the URL stays without parameters; for GET each
	 * parameter is appended and encoded by the Uri.Builder, e.g. name "a b" gives ?name=a%20b.
	 */
	public void populateURL(Uri.Builder regularUrlBuilder, ArrayList<QueryParameter> queryParams) throws UnsupportedEncodingException
	{

		if(this.isPost)
		{
			this.urlString = regularUrlBuilder.toString();
			setBody(queryParams);
		}
		else
		{ 
			for (QueryParameter param : queryParams) 
			{
				regularUrlBuilder.appendQueryParameter(param.getName(), param.getValue());
			}
			this.urlString = regularUrlBuilder.toString();
		}
	}
	
	public void setBody(ArrayList<QueryParameter> queryParams) throws UnsupportedEncodingException
	{
		// A null list leaves any existing body and bodyString untouched.
		if (queryParams == null)
		{
			return;
		}
		
		this.body = new UrlEncodedFormEntity(queryParams, HTTP.UTF_8);
		
		// bodyString mirrors the entity as text: params a="x y" and b="1" give a=x+y&b=1.
		StringBuilder bodyStringBuilder = new StringBuilder();
		boolean isFirst = true;
		for(QueryParameter param : queryParams)
		{
			if(isFirst)
			{
				isFirst = false;
			}
			else
			{
				bodyStringBuilder.append("&");
			}
			bodyStringBuilder.append(URLEncoder.encode(param.getName(), HTTP.UTF_8));
			bodyStringBuilder.append("=");
			bodyStringBuilder.append(URLEncoder.encode(param.getValue(), HTTP.UTF_8));
		}
		
		this.bodyString = bodyStringBuilder.toString();
	}
	
	public void setBodyBytes(byte[] bodyBytes)
	{
		this.bodyBytes = bodyBytes;
	}
	
	/**
	 * Builds an HTTP request from the URL, body, headers and content type.
	 * Returns null if the URL cannot be parsed.
	 */
	public HttpUriRequest toHttpRequest()
	{
		URI uri = null;
		try 
		{
			uri = new URI(this.urlString);
		} 
		catch (URISyntaxException e) 
		{
			Log.e(NetworkRequest.class.getName(), e.toString());
		}
		
		// A malformed URL is logged and yields null, so callers must check the result before
		// executing it.
		if (uri == null)
		{
			return null;
		}
		
		HttpRequestBase request = null;
		if (this.isPost)
		{
			HttpPost post = new HttpPost(uri);
			if (this.body != null)
			{
				post.setEntity(this.body);
			}
			request = post;
		}
		else
		{
			HttpGet get = new HttpGet(uri);
			request = get;
		}
		
		if (this.headers != null)
		{
			Iterator<Entry<String, String>> iter = this.headers.entrySet().iterator();
			if (iter != null)
			{
				while (iter.hasNext())
				{
					Entry<String, String> entry = iter.next();
					// addHeader rather than setHeader, but the map already holds at most one value
					// per name.
					request.addHeader(entry.getKey(), entry.getValue());
				}
			}
		}
		
		if (this.contentType != null)
		{
			// setHeader replaces any Content-Type added through addHeader, so contentType wins.
			request.setHeader("Content-Type", this.contentType);
		}
		
		return request;
	}

}
