package com.melmetro.app.url;

import android.net.Uri;

import com.melmetro.app.util.StringUtils;
import com.melmetro.logging.Area;
import com.melmetro.logging.LoggerManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class DeepLinkUtils {
	public static final String ENCODING = "UTF-8";
	/**
	 * Combined with HOST, this forms the https wrapper link that carries the sk link in its
	 * sk_link parameter.
	 */
	public static final String DEEPLINK_PATH = "deeplink/v1/deeplinks/1NgqAy";

	/**
	 * add query parameter to url.
	 * 
	 * @param url
	 *            url string to append query param to
	 * @param paramName
	 *            query param name
	 * @param paramValue
	 *            query param value
	 * @return modified url with query param appended, or the unchanged url if any argument is null or empty
	 */
	public static String addQueryParam(final String url, final String paramName, final String paramValue) {
		String deeplink = url;
		if (!StringUtils.isEmpty(url) && !StringUtils.isEmpty(paramName) && !StringUtils.isEmpty(paramValue)) {
			Uri uri = Uri.parse(url);
			Uri.Builder builder = uri.buildUpon();
			builder.appendQueryParameter(paramName, paramValue);
			deeplink = builder.toString();
		}

		return deeplink;
	}

	public static String buildBaseUrl(final boolean useHttp, final String authority) {
		Uri.Builder builder = new Uri.Builder();

		if (useHttp) {
			builder.scheme("http");
		} else {
			builder.scheme("https");
		}

		// The authority is set as is, without encoding.
		builder.encodedAuthority(authority);
		return builder.toString();
	}

	public static Uri buildScreenDeeplink(final String screenQualifier, final String screenId,
			final Map<String, String> params) {
		// Returns null when no params are given, or when either screen value is empty.
		if (params == null || params.size() == 0 || StringUtils.isEmpty(screenQualifier)
				|| StringUtils.isEmpty(screenId)) {
			return null;
		}

		Uri.Builder httpsBuilder =
				new Uri.Builder().scheme("https").authority(DeepLinkRouter.HOST).appendEncodedPath(DEEPLINK_PATH);

		Uri.Builder melmeTroBuilder =
				new Uri.Builder().scheme(DeepLinkRouter.SCHEME).authority("screen")
						.appendPath(screenQualifier).appendPath(screenId);

		for (String key : params.keySet()) {
			melmeTroBuilder.appendQueryParameter(key, params.get(key));
		}

		try {
			// The sk link is encoded here and encoded again by appendQueryParameter.
			String url = URLEncoder.encode(melmeTroBuilder.build().toString(), ENCODING);
			httpsBuilder.appendQueryParameter("sk_link", url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return httpsBuilder.build();
	}

	public static Uri buildVideoDeeplink(final String videoId, final Map<String, String> params) {
		if (params == null || params.size() == 0) {
			return null;
		}

		Uri.Builder httpsBuilder = new Uri.Builder().scheme("https").authority(DeepLinkRouter.HOST).
				appendEncodedPath(DEEPLINK_PATH);

		Uri.Builder melmeTroBuilder =
				new Uri.Builder().scheme(DeepLinkRouter.SCHEME).authority("video")
						.appendPath(videoId);

		for (String key : params.keySet()) {
			melmeTroBuilder.appendQueryParameter(key, params.get(key));
		}

		try {
			String url = URLEncoder.encode(melmeTroBuilder.build().toString(), ENCODING);
			httpsBuilder.appendQueryParameter("sk_link", url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return httpsBuilder.build();
	}

	/**
	 * parses query params out of a url string
	 * 
	 * @param url
	 *            url string, potentially with query params
	 * @return the query params or empty hashmap if no query params could be parsed or found
	 */
	public static Map<String, String> parseQueryParams(final String url) {
		Map<String, String> result = new HashMap<String, String>();
		// Uses the first '?', which starts the query; a later '?' is part of the query
		// itself.
		int qmIndex = url.indexOf("?");
		if (qmIndex == -1) {
			return result;
		}

		String query = url.substring(qmIndex + 1);
		if (query == null || query.length() == 0) {
			return result;
		}

		for (String param : query.split("&")) {
			// A pair is split at its first '=', so a value may hold '='; a pair without '=' is
			// dropped, and a later duplicate key overwrites an earlier one.
			String[] pair = param.split("=", 2);
			if (pair.length == 2) {
				try {
					result.put(URLDecoder.decode(pair[0], ENCODING), URLDecoder.decode(pair[1], ENCODING));
				} catch (Exception ex) {
					LoggerManager.getInstance()
							.getHelper()
							.log(Area.CRASHLYTICS.getValue(), "failed to parse url params : %s", url);
				}
			}
		}

		return result;
	}

	/**
	 * encodes URL query parameters for tracking in our logs
	 * 
	 * @param params
	 *            query params, e.g., {"screen_name": "screen_home"}
	 * @return encoded query params, e.g., "screen_name=screen_home"
	 */
	public static String encodeQueryParams(final Map<String, String> params) {
		if (params != null && !params.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> p : params.entrySet()) {
				if (sb.length() > 0) sb.append("&");
				try {
					sb.append(URLEncoder.encode(p.getKey(), ENCODING));
					sb.append("=");
					// A null value is emitted as "key=" with nothing after it.
					if (p.getValue() != null) {
						sb.append(URLEncoder.encode(p.getValue(), ENCODING));
					}
				} catch (UnsupportedEncodingException ex) {
					// will never happen
				}
			}
			return sb.toString();
		}
		return "";
	}
}
