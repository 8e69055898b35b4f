package com.melmetro.fetchers.api;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.melmetro.app.application.Account;
import com.melmetro.app.application.AppInfo;
import com.melmetro.app.application.DeveloperInfo;
import com.melmetro.app.application.LibPreferences;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.fetchers.DataResponse;
import com.melmetro.fetchers.RequestDetails;
import com.melmetro.fetchers.auth.AuthManager;
import com.melmetro.fetchers.network.INetworkRequestFinishedCallback;
import com.melmetro.fetchers.network.INetworkResponseParseCallback;
import com.melmetro.fetchers.network.NetworkManager;
import com.melmetro.fetchers.network.NetworkRequest;
import com.melmetro.fetchers.auth.SKAuthAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.fetch.CommManagerHolder;
import net.toddm.cache.CachePriority;
import net.toddm.comm.CacheBehavior;
import net.toddm.comm.Priority;
import net.toddm.comm.Request;
import net.toddm.comm.SubmittableWork;
import net.toddm.comm.Work;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends API request objects over the comm framework. Each request class is described in an API
 * details file (a raw JSON resource added with addApis): its path, GET or POST, its
 * authentication type and the class its response is parsed into. The request's fields become
 * query or form parameters; signed requests carry X-Mac (HMAC-SHA1 over URL, server token and
 * body) and X-K (the server token).
 */
public class APIManager implements INetworkResponseParseCallback, INetworkRequestFinishedCallback,
        NetworkManager.ServerTokenListener {

    private static final String TAG = APIManager.class.getSimpleName();

    public static final int AuthenticationTypeNone = 0;
    public static final int AuthenticationTypeUser = 1;
    public static final int AuthenticationTypeApp = 2;
    public static final int AuthenticationTypeDeveloper = 3;

    public static final String ResponseClass = "responseClass";
    public static final String Path = "path";
    public static final String UsePost = "usePost";
    public static final String AuthenticationType = "authenticationType";

    private static final String HMAC_ALGORITHM = "HmacSHA1";
    private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";
    /** Key under which the authority of a request's API file is kept in its details. */
    private static final String AUTHORITY_KEY = "__authority";

    private static final Object INSTANCE_LOCK = new Object();
    private static volatile APIManager instance;

    private final NetworkManager networkManager;
    private final AppInfo appInfo;
    private final DeveloperInfo developerInfo;
    private final Account account;
    private final boolean disableHttps;
    private final Context context;
    private final NotificationCenter notificationCenter;
    private final LibPreferences preferences;
    private final SKLogger logger;
    private final AuthManager authManager;

    private final Map<String, JSONObject> requestDetails = new HashMap<>();
    private final Map<IAPIObject, PendingRequest> pendingByRequest = new HashMap<>();
    private final Map<NetworkRequest, PendingRequest> pendingByNetworkRequest = new HashMap<>();
    private final Set<Class<?>> recordedRequestTypes = new HashSet<>();
    private volatile String serverToken;

    private static final class PendingRequest {
        final IAPIObject apiRequest;
        final IAPICallback callback;
        final NetworkRequest networkRequest;

        PendingRequest(IAPIObject apiRequest, IAPICallback callback, NetworkRequest networkRequest) {
            this.apiRequest = apiRequest;
            this.callback = callback;
            this.networkRequest = networkRequest;
        }
    }

    private APIManager(NetworkManager networkManager, AppInfo appInfo, DeveloperInfo developerInfo, Account account,
                       boolean disableHttps, Context context, NotificationCenter notificationCenter,
                       LibPreferences preferences, SKLogger logger) {
        this.networkManager = networkManager;
        this.appInfo = appInfo;
        this.developerInfo = developerInfo;
        this.account = account;
        this.disableHttps = disableHttps;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.notificationCenter = notificationCenter;
        this.preferences = preferences;
        this.logger = logger;
        this.serverToken = (preferences == null) ? null : preferences.getAPIManagerToken();
        this.authManager = new AuthManager(this, appInfo == null ? null : appInfo.getAppId(), preferences);
        networkManager.setDefaultNetworkResponseParseCallback(this);
        networkManager.setServerTokenListener(this);
        networkManager.setAuthManager(authManager);
    }

    /** Creates the shared instance; later calls keep the first one. */
    public static void initialize(NetworkManager networkManager, AppInfo appInfo, DeveloperInfo developerInfo,
                                  Account account, boolean disableHttps, Context context,
                                  NotificationCenter notificationCenter, LibPreferences preferences, SKLogger logger) {
        if (instance == null) {
            synchronized (INSTANCE_LOCK) {
                if (instance == null) {
                    instance = new APIManager(networkManager, appInfo, developerInfo, account, disableHttps, context,
                            notificationCenter, preferences, logger);
                }
            }
        }
    }

    public static APIManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("APIManager.initialize() must be called before getInstance()");
        }
        return instance;
    }

    /**
     * Adds the request descriptions of the given raw JSON resources; their requests go to the
     * given authority (host[:port]).
     */
    public static void addApis(String authority, List<Integer> apiDetailsResourceIds) {
        APIManager manager = getInstance();
        for (Integer resourceId : apiDetailsResourceIds) {
            JSONObject apis = manager.readRawJson(resourceId);
            if (apis == null) {
                continue;
            }
            Iterator<String> names = apis.keys();
            while (names.hasNext()) {
                String name = names.next();
                JSONObject details = apis.optJSONObject(name);
                if (details != null) {
                    try {
                        details.put(AUTHORITY_KEY, authority);
                    } catch (JSONException e) {
                        continue;
                    }
                    synchronized (manager.requestDetails) {
                        manager.requestDetails.put(name, details);
                    }
                }
            }
        }
    }

    private JSONObject readRawJson(int resourceId) {
        try (InputStream input = context.getResources().openRawResource(resourceId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException | RuntimeException e) {
            Log.e(TAG, "Could not read API details " + resourceId + ": " + e);
            return null;
        }
    }

    private JSONObject getRequestDetails(IAPIObject apiRequest) {
        String name = apiRequest.getClass().getSimpleName();
        synchronized (requestDetails) {
            return requestDetails.get(name);
        }
    }

    // ----- building requests -----

    /**
     * Builds the network request for an API request, or returns null when the request class has
     * no description or its authentication cannot be met (a user request without an account).
     */
    public NetworkRequest buildNetworkRequest(IAPIObject apiRequest, boolean useHttps,
                                              Priority.StartingPriority requestPriority,
                                              CachePriority cachingPriority, CacheBehavior cachingBehavior) {
        JSONObject details = getRequestDetails(apiRequest);
        if (details == null) {
            Log.e(TAG, "No API details for " + apiRequest.getClass().getName());
            return null;
        }
        boolean usePost = details.optBoolean(UsePost, false);
        int authType = details.optInt(AuthenticationType, AuthenticationTypeNone);
        if (authType == AuthenticationTypeUser && (account == null || !account.accountExists())) {
            return null;
        }
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(useHttps && !disableHttps ? "https" : "http");
        uriBuilder.encodedAuthority(details.optString(AUTHORITY_KEY));
        uriBuilder.path(details.optString(Path));
        NetworkRequest networkRequest = new NetworkRequest(uriBuilder.toString(),
                usePost ? Request.RequestMethod.POST : Request.RequestMethod.GET,
                usePost ? FORM_CONTENT_TYPE : null, authType, !usePost,
                requestPriority, cachingPriority, cachingBehavior);
        networkRequest.requestPath = details.optString(Path);
        networkRequest.populateURL(uriBuilder, getParams(apiRequest));
        return networkRequest;
    }

    /** The request's fields as parameters: primitives as they are, booleans as 1/0, the rest as JSON. */
    private ArrayList<NameValuePair> getParams(IAPIObject apiRequest) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        try {
            // Types that write themselves as JSON (the auth API's) give their own field names.
            Object json = apiRequest.getClass().getMethod("toJSONObject").invoke(apiRequest);
            if (json instanceof JSONObject) {
                JSONObject object = (JSONObject) json;
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = object.opt(key);
                    if (value != null && value != JSONObject.NULL) {
                        String text = (value instanceof Boolean) ? (((Boolean) value) ? "1" : "0") : value.toString();
                        params.add(new BasicNameValuePair(key, text));
                    }
                }
                return params;
            }
        } catch (NoSuchMethodException e) {
            // No writer of its own: its fields are read below.
        } catch (Exception e) {
            Log.e(TAG, "Request could not be written: " + e);
            return params;
        }
        JsonObject tree = apiRequest.toJsonTree();
        if (tree != null) {
            for (Map.Entry<String, JsonElement> entry : tree.entrySet()) {
                JsonElement value = entry.getValue();
                if (value == null || value.isJsonNull()) {
                    continue;
                }
                String text;
                if (value.isJsonPrimitive()) {
                    JsonPrimitive primitive = value.getAsJsonPrimitive();
                    text = primitive.isBoolean() ? (primitive.getAsBoolean() ? "1" : "0") : primitive.getAsString();
                } else {
                    text = value.toString();
                }
                params.add(new BasicNameValuePair(entry.getKey(), text));
            }
        }
        return params;
    }

    /** Comm work for a network request, with the standard headers and its signature. */
    public SubmittableWork submittableWorkForNetworkRequest(NetworkRequest networkRequest) {
        HashMap<String, String> headers = networkManager.getHeaders(networkRequest);
        byte[] body = networkRequest.getPostBodyAsBytes();
        String mac = computeMac(secretFor(networkRequest.authType), networkRequest.urlString, serverToken, body);
        if (mac != null) {
            headers.put("X-Mac", mac);
        }
        if (serverToken != null && networkRequest.authType != AuthenticationTypeNone) {
            headers.put("X-K", serverToken);
        }
        return CommManagerHolder.getInstance().getWork(URI.create(networkRequest.urlString),
                networkRequest.requestMethod, body, headers, networkRequest.isIdempotent,
                networkRequest.requestPriority, networkRequest.cachingPriority, networkRequest.cachingBehavior);
    }

    private byte[] secretFor(int authType) {
        switch (authType) {
            case AuthenticationTypeNone:
                return null;
            case AuthenticationTypeUser:
                return account == null ? null : account.getSessionKey();
            case AuthenticationTypeDeveloper:
                return developerInfo == null ? null : developerInfo.getInfo();
            default:
                return appInfo == null ? null : appInfo.getInfo();
        }
    }

    private static String computeMac(byte[] secret, String url, String token, byte[] body) {
        if (secret == null || url == null) {
            return null;
        }
        try {
            ByteArrayOutputStream signed = new ByteArrayOutputStream();
            signed.write(url.getBytes(StandardCharsets.UTF_8));
            if (token != null && !token.isEmpty()) {
                signed.write(token.getBytes(StandardCharsets.UTF_8));
            }
            if (body != null) {
                signed.write(body);
            }
            Mac mac = Mac.getInstance(HMAC_ALGORITHM);
            mac.init(new SecretKeySpec(secret, HMAC_ALGORITHM));
            return Base64.encodeToString(mac.doFinal(signed.toByteArray()), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "MAC failed: " + e);
            return null;
        }
    }

    /** A 401 came with a new X-Token: keep it and sign the request again with it. */
    @Override
    public String updateServerToken(String newServerToken, String url, byte[] postData, int authType) {
        serverToken = newServerToken;
        if (preferences != null) {
            preferences.setAPIManagerToken(newServerToken);
        }
        return computeMac(secretFor(authType), url, newServerToken, postData);
    }

    // ----- fetching -----

    public void fetch(IAPIObject apiRequest, IAPICallback callback, boolean useHttps,
                      Priority.StartingPriority requestPriority, CachePriority cachingPriority,
                      CacheBehavior cachingBehavior) {
        NetworkRequest networkRequest = buildNetworkRequest(apiRequest, useHttps, requestPriority, cachingPriority, cachingBehavior);
        if (networkRequest == null) {
            notifyFailure(apiRequest, callback);
            return;
        }
        PendingRequest pending = new PendingRequest(apiRequest, callback, networkRequest);
        synchronized (pendingByRequest) {
            pendingByRequest.put(apiRequest, pending);
            pendingByNetworkRequest.put(networkRequest, pending);
        }
        if (networkManager.fetch(networkRequest, this, this, submittableWorkForNetworkRequest(networkRequest)) == null) {
            forget(pending);
            notifyFailure(apiRequest, callback);
        }
    }

    /** Same as fetch; used for work the app starts while it is not on screen. */
    public void fetchInBackground(IAPIObject apiRequest, IAPICallback callback, boolean useHttps,
                                  Priority.StartingPriority requestPriority, CachePriority cachingPriority,
                                  CacheBehavior cachingBehavior) {
        fetch(apiRequest, callback, useHttps, requestPriority, cachingPriority, cachingBehavior);
    }

    /** Fetches and remembers the request's type, so its cached responses can be purged later. */
    public void fetchAndRecordByType(IAPIObject apiRequest, IAPICallback callback, boolean useHttps,
                                     Priority.StartingPriority requestPriority, CachePriority cachingPriority,
                                     CacheBehavior cachingBehavior) {
        synchronized (recordedRequestTypes) {
            recordedRequestTypes.add(apiRequest.getClass());
        }
        fetch(apiRequest, callback, useHttps, requestPriority, cachingPriority, cachingBehavior);
    }

    /**
     * Drops cached responses when requests of the given type were recorded. The comm cache is
     * purged as a whole, so other cached responses go too and are fetched again when next asked.
     */
    public void purgeCacheByRequestType(Class<?> requestType) {
        boolean recorded;
        synchronized (recordedRequestTypes) {
            recorded = recordedRequestTypes.remove(requestType);
        }
        if (recorded) {
            CommManagerHolder.getInstance().purgeCache();
        }
    }

    /** Fetches on the calling thread and returns the response (never on the main thread). */
    public RequestDetails fetchSynchronous(IAPIObject apiRequest, boolean useHttps,
                                           Priority.StartingPriority requestPriority, CachePriority cachingPriority,
                                           CacheBehavior cachingBehavior) {
        NetworkRequest networkRequest = buildNetworkRequest(apiRequest, useHttps, requestPriority, cachingPriority, cachingBehavior);
        if (networkRequest == null) {
            return null;
        }
        PendingRequest pending = new PendingRequest(apiRequest, null, networkRequest);
        synchronized (pendingByRequest) {
            pendingByNetworkRequest.put(networkRequest, pending);
        }
        try {
            return networkManager.fetch(networkRequest, this, submittableWorkForNetworkRequest(networkRequest));
        } finally {
            synchronized (pendingByRequest) {
                pendingByNetworkRequest.remove(networkRequest);
            }
        }
    }

    public void cancel(IAPIObject apiRequest, IAPICallback callback) {
        PendingRequest pending;
        synchronized (pendingByRequest) {
            pending = pendingByRequest.get(apiRequest);
            if (pending == null || pending.callback != callback) {
                return;
            }
        }
        forget(pending);
        networkManager.cancel(pending.networkRequest);
    }

    private void forget(PendingRequest pending) {
        synchronized (pendingByRequest) {
            if (pendingByRequest.get(pending.apiRequest) == pending) {
                pendingByRequest.remove(pending.apiRequest);
            }
            pendingByNetworkRequest.remove(pending.networkRequest);
        }
    }

    private void notifyFailure(IAPIObject apiRequest, IAPICallback callback) {
        if (callback != null) {
            DataResponse failed = new DataResponse(false, 0,
                    new com.melmetro.fetchers.ClientError(1, "Request could not be built"), null);
            callback.receivedResponse(apiRequest, failed);
            callback.completedResponse(apiRequest, failed);
        }
    }

    @Override
    public void receivedResponse(NetworkRequest networkRequest, DataResponse response) {
        PendingRequest pending;
        synchronized (pendingByRequest) {
            pending = pendingByNetworkRequest.get(networkRequest);
        }
        if (pending == null) {
            return;
        }
        forget(pending);
        if (pending.callback != null) {
            pending.callback.receivedResponse(pending.apiRequest, response);
            pending.callback.completedResponse(pending.apiRequest, response);
        }
    }

    /** Parses the body of the finished work as the response of the given API request. */
    public DataResponse buildDataResponseForApiRequestAndWork(IAPIObject apiRequest, Work work) {
        Object parsed = null;
        try {
            net.toddm.comm.Response response = work.get();
            if (response != null) {
                parsed = parseBody(getRequestDetails(apiRequest), response.getResponseBytes());
            }
        } catch (Exception e) {
            Log.w(TAG, "Dependent work failed: " + e);
        }
        return networkManager.buildDataResponseFromCommWork(work, parsed, null);
    }

    // ----- parsing -----

    @Override
    public IAPIObject parseResponse(NetworkRequest networkRequest, byte[] responseBytes) {
        PendingRequest pending;
        synchronized (pendingByRequest) {
            pending = pendingByNetworkRequest.get(networkRequest);
        }
        if (pending == null) {
            return null;
        }
        return parseBody(getRequestDetails(pending.apiRequest), responseBytes);
    }

    @Override
    public IAPIObject parse401Response(byte[] responseBytes) {
        return parseAs(SKAuthAPI.AuthErrorResponse.class, responseBytes);
    }

    private IAPIObject parseBody(JSONObject details, byte[] responseBytes) {
        if (details == null || responseBytes == null || responseBytes.length == 0) {
            return null;
        }
        try {
            return parseAs(Class.forName(details.getString(ResponseClass)), responseBytes);
        } catch (JSONException | ClassNotFoundException e) {
            Log.e(TAG, "No response class: " + e);
            return null;
        }
    }

    private IAPIObject parseAs(Class<?> responseClass, byte[] responseBytes) {
        if (responseBytes == null || responseBytes.length == 0) {
            return null;
        }
        String body = new String(responseBytes, StandardCharsets.UTF_8);
        try {
            // Types that read themselves from JSON (the auth API's) are filled that way; the rest
            // go through the app's Gson setup.
            java.lang.reflect.Method populate = responseClass.getMethod("populateUsingJSONObject", JSONObject.class);
            Object parsed = responseClass.getDeclaredConstructor().newInstance();
            populate.invoke(parsed, new JSONObject(body));
            return (parsed instanceof IAPIObject) ? (IAPIObject) parsed : null;
        } catch (NoSuchMethodException e) {
            // No reader of its own: parsed below.
        } catch (Exception e) {
            Log.e(TAG, "Response could not be read as " + responseClass.getName() + ": " + e);
            return null;
        }
        try {
            Object parsed = GsonUtils.gson.fromJson(body, responseClass);
            if (parsed instanceof PostProcessable) {
                ((PostProcessable) parsed).postProcess();
            }
            return (parsed instanceof IAPIObject) ? (IAPIObject) parsed : null;
        } catch (RuntimeException e) {
            Log.e(TAG, "Response could not be parsed as " + responseClass.getName() + ": " + e);
            return null;
        }
    }

    public boolean isBackgroundEnabled() {
        return networkManager.isBackgroundEnabled();
    }
}
