package com.melmetro.app.application;

/***
 * This class encapsulates the generic client information taken on app launch.
 * 
 */
public class AppInfo {
	private final String appVersion;
	/**
	 * The byte array is stored and returned as given, so a caller that changes it changes what
	 * every later getInfo caller sees.
	 */
	private final byte[] appInfo;
	private final String appName;
	private final String apiKey;
	/**
	 * Built lazily and cached by getAppString; it stays null while appName or appVersion is null.
	 */
	String appString;
	private final String appId;
	long appLaunchedTimestamp;

	public AppInfo(byte[] info, String appName, String appVersion, String apiKey, String appId) {
		this.appInfo = info;
		this.appName = appName;
		this.appVersion = appVersion;
		this.apiKey = apiKey;
		this.appId = appId;
	}

	/***
	 * Record the timestamp of app launch for future reference.
	 * 
	 */
	public void setAppLaunchedTimestamp(long timestamp) {
		appLaunchedTimestamp = timestamp;
	}

	/***
	 * Returns the timestamp of app launch for future reference.
	 * 
	 */
	public long getAppLaunchedTimestamp() {
		return appLaunchedTimestamp;
	}
	
	/***
	 * Returns a string of the form <appName>/<appVersion>.
	 * 
	 * @return - The appInfo string.
	 */
	public String getAppString() {
		// Built only once and only when both parts exist; with a null name or version this returns
		// null on every call, and the fields are final, so it never recovers. Example: "app" and
		// "1.2" give "app/1.2".
		if (appString == null && appName != null && appVersion != null)
			appString = appName + "/" + appVersion;
		return appString;
	}

	/***
	 * The raw appInfo.
	 * 
	 * @return - The raw appInfo byte array.
	 */
	public byte[] getInfo() {
		return appInfo;
	}

	/**
	 * Get the api key for this app
	 * @return - The api key.
	 */
	public String getApiKey() {
		return apiKey;
	}

	/***
	 * Returns the identifier for this app.
	 * 
	 */
	public String getAppId() {
		return appId;
	}
}
