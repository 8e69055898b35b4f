package com.melmetro.app.activity;

import android.util.Log;

import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.screens.ScreenInfo;
import com.melmetro.app.url.UriUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PageIdentifier {
	private static final String LOG_TAG = PageIdentifier.class.getSimpleName();
	private static PageIdentifier globalOverlayControllerPageId = null;
	private static PageIdentifier topOverlayControllerPageId = null;

	public String contextName;
	public String screenKey;
	public Class<? extends AppScreen> screenClass;
	/**
	 * A copy of the caller's map; primaryParams is the subset used for equality, and setParams
	 * rebuilds both together.
	 */
	private Map<String, String> params;
	private Map<String, String> primaryParams;

	public PageIdentifier(String contextName,
			Class<? extends AppScreen> screenClass,
			Map<String, String> params, String screenName) {
		super();
		this.contextName = contextName;
		this.screenClass = screenClass;
		// setParams reads screenClass, so that field is assigned first; otherwise primaryParams
		// would always come out empty.
		this.setParams(params);

		this.screenKey = screenName;
	}

	public PageIdentifier(String contextName,
			Class<? extends AppScreen> screenClass,
			Map<String, String> params) {
		this(contextName, screenClass, params, getKeyForClass(screenClass));
	}

	/**
	 * Falls back to the lowercased simple name when ScreenInfo has no key, for example a class
	 * named DealsScreen gives "dealsscreen".
	 */
	public static String getKeyForClass(
			Class<? extends AppScreen> screenClass) {
		String screenName = ScreenInfo.getInstance().keyForClass(screenClass);
		if (screenName == null) {
			Log.w(LOG_TAG, "Creating a page identifier for a screen "
					+ screenClass.getSimpleName()
					+ " not defined in screens.thrift");
			screenName = screenClass.getSimpleName().toLowerCase();
		}
		return screenName;
	}

	public static PageIdentifier getGlobalOverlayControllerPageIdentifier() {
		if (globalOverlayControllerPageId == null) {
			globalOverlayControllerPageId = new PageIdentifier("__global", null,
					null, "__global");
		}
		return globalOverlayControllerPageId;
	}

	public static PageIdentifier getTopOverlayControllerPageIdentifier() {
		if (topOverlayControllerPageId == null) {
			topOverlayControllerPageId = new PageIdentifier("__top", null, null,
					"__top");
		}
		return topOverlayControllerPageId;
	}

	public String getScreenKey() {
		return screenKey;
	}

	public Class<? extends AppScreen> getScreenClass() {
		return screenClass;
	}

	public Map<String, String> getParams() {
		return this.params;
	}

	/**
	 * A null map gives empty maps. Example: with primary keys [id], params {id=7, ref=x} give
	 * primaryParams {id=7}, while a class without primary keys gets an empty subset.
	 */
	public void setParams(Map<String, String> params) {
		this.params = new HashMap<String, String>();
		if (params != null) {
			this.params.putAll(params);
		}
		this.primaryParams = new HashMap<String, String>();
		if (params != null && screenClass != null) {
			ArrayList<String> primaryKeys = ScreenInfo.getInstance()
					.getPrimaryKeys(screenClass);
			if (primaryKeys != null) {
				for (String key : primaryKeys) {
					String value = this.params.get(key);
					if (value != null) {
						primaryParams.put(key, value);
					}
				}
			}
		}
	}

	public Map<String, String> getPrimaryParams() {
		return primaryParams;
	}

	/**
	 * hashCode covers only the screen and the primary params, because equals compares only
	 * primary params, and a "*" context equals any context. Equal identifiers therefore hash
	 * alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((screenKey == null) ? 0 : screenKey.hashCode());
		result = prime * result
				+ ((screenClass == null) ? 0 : screenClass.hashCode());
		result = prime * result
				+ ((this.primaryParams == null) ? 0 : this.primaryParams.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PageIdentifier other = (PageIdentifier) obj;
		if (screenClass != other.screenClass)
			return false;

		// A "*" context on either side matches any other context, which is why hashCode leaves the
		// context out.
		if (contextName == null) {
			if (other.contextName != null) {
				return false;
			}
		} else if (!contextName.equals(other.contextName)
				&& !contextName.equals("*") && !other.contextName.equals("*")) {
			return false;
		}

		// identifiers without a screen key never match
		if (screenKey == null && other.screenKey != null) {
			return false;
		} else if (screenKey == null && other.screenKey == null) {
			return false;
		} else if (!screenKey.equals(other.screenKey)) {
			return false;
		}

		if (!this.primaryParams.equals(other.primaryParams)) {
			return false;
		}

		return true;
	}

	public String skUrl() {
		return toString();
	}

	@Override
	public String toString() {
		return createUrl(contextName, screenKey, this.params);
	}

	/**
	 * The context and key are appended as they are; only the parameters go through
	 * UriUtils.queryString.
	 */
	private static String createUrl(String contextName, String screenKey,
			Map<String, String> params) {
		StringBuffer uri = new StringBuffer();
		uri.append("sk").append("://");
		uri.append("screen").append("/");
		uri.append(contextName).append("/");
		uri.append(screenKey).append("?");
		uri.append(UriUtils.queryString(params));
		return uri.toString();
	}
}
