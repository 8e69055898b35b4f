package com.rallelio.sdk.internal.api;

import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The SDK's HTTP calls. The base URL is given by whoever configures the SDK.
 */
public class ButtonApi {

    private final String baseUrl;
    @Nullable
    private final String ifa;

    public ButtonApi(String baseUrl, @Nullable String ifa) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        this.ifa = ifa;
    }

    /**
     * The advertising identifier the SDK was given, or null.
     */
    @Nullable
    public String getIfa() {
        return ifa;
    }

    public byte[] getWebViewJavascript(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            return read(connection);
        } finally {
            connection.disconnect();
        }
    }

    public JSONObject postBrowserActivity(String url,
                                          String sourceToken,
                                          @Nullable String campaignId,
                                          @Nullable String merchantOrgId,
                                          List<String> flags,
                                          JSONObject browserActivity) throws IOException, JSONException {
        JSONObject body = new JSONObject();
        body.put("url", url);
        body.put("promotion_source_token", sourceToken);
        body.putOpt("campaign_id", campaignId);
        body.putOpt("merchant_org_id", merchantOrgId);
        body.put("flags", new JSONArray(flags));
        body.put("browser_activity", browserActivity);
        return post("/v1/web/browser-activity", body);
    }

    public void postEvents(List<JSONObject> events) throws IOException, JSONException {
        JSONObject body = new JSONObject();
        body.put("events", new JSONArray(events));
        post("/v1/app/events", body);
    }

    private JSONObject post(String path, JSONObject body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            return new JSONObject(new String(read(connection), StandardCharsets.UTF_8));
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] read(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        if (code < 200 || code >= 300) {
            throw new IOException("HTTP " + code + " for " + connection.getURL());
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
