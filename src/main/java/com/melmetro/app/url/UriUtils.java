package com.melmetro.app.url;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * UriUtils is a class with static methods for parsing urls.  The urls handled are generally
 * our "sk" scheme.
 */
public class UriUtils {
	
	public static final String charSetName = "UTF-8";
	
	/**
	 * Intended for converting "sk" scheme params into a hash map
	 * for easier retrieval of param values.
	 */
	public static Map<String, String> paramMap(String url) {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		
		int index = url.indexOf("?");
		if (index != -1) {
			String paramString = url.substring(index + 1);
			if (paramString != null && paramString.length() != 0) {
				String[] paramArray = paramString.split("&");
				for (String param : paramArray) {
					String[] split = param.split("=", 2);
					if (split.length == 2) {
						try {
							paramMap.put(URLDecoder.decode(split[0], charSetName), URLDecoder.decode(split[1], charSetName));
						} catch (UnsupportedEncodingException e) {
							// can't decode this param, skip
						}
					}
				}
			}
		}
		
		return paramMap;
	}
	
	public static String queryString(Map<String, String> parameters) {
		if (parameters == null || parameters.isEmpty()) {
			return "";
		}
		// Helper method to build a query string from a map of key-value pairs.
		StringBuffer queryString = new StringBuffer();
		for (Map.Entry<String, String> parameter : parameters.entrySet()) {
			if (queryString.length() > 0) {
				queryString.append("&");
			}
			try {
				queryString.append(URLEncoder.encode(parameter.getKey(), charSetName)).append("=");
				if (parameter.getValue() != null) {
					queryString.append(URLEncoder.encode(parameter.getValue(), charSetName));
				}
			} catch(UnsupportedEncodingException e) {
				// Couldn't encode the query parameter, skipping it.
			}
		}
		return queryString.toString();
	}
}
