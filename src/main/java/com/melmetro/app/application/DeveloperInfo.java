package com.melmetro.app.application;

/**
 * Class used to hold the melmetro-specific application information for
 * authentication of the application to the Melmetro servers.
 */
public class DeveloperInfo {
    /**
     * Holds the app info bytes and API key passed in by the caller; neither is checked or copied.
     */
    private final byte[] appInfo;
    private final String apiKey;

    // DEVELOPER INFORMATION: Enter your developer key here.
    // MELMETRO_APP_SECRET must be a 40-character string
    // MELMETRO_API_KEY must be a 36-character string
    public static final String MELMETRO_APP_SECRET = "YOUR_MELMETRO_APP_SECRET";
    public static final String MELMETRO_API_KEY = "YOUR_MELMETRO_API_KEY";

    public DeveloperInfo(byte[] appInfo, String apiKey) {
        this.appInfo = appInfo;
        this.apiKey = apiKey;
    }

    public byte[] getInfo() {
        return this.appInfo;
    }

    public String getApiKey() {
        return this.apiKey;
    }
}
