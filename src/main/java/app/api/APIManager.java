/*
 * Maps typed API request objects onto HTTP calls and routes the replies back to listeners.
 * Endpoints are registered under a domain id plus the request class's simple name; submitRequest
 * looks one up, buildRequest turns the request into a plain or signed NetworkRequest2, and the
 * request queue sends it synchronously or asynchronously. Replies pass through handleResult, which
 * normalizes the success flag and data, then completeRequest and processResponse deliver them to
 * the listener and chain them through the common handlers. The pendingRequests, requestObjects and
 * pendingAuthObject fields are shared across these steps: while a session-modifying call is in
 * flight, new requests are stored but not sent, and they are later resubmitted or cancelled
 * depending on whether the returned session matches. initialize must create the single instance
 * before endpoints are added or getInstance is called.
 */
package app.api;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.application.AdvertisingIdProvider;
import com.melmetro.app.application.DeveloperInfo;
import com.melmetro.app.application.EncryptedPreferences;
import com.melmetro.app.fetchers.api.IAPICommonHandler;
import com.melmetro.app.fetchers.api.IAPICommonHandlerCallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.fetchers.network.QueryParameter;
import com.melmetro.app.util.GsonUtils;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.StringUtils;
import com.melmetro.fetchers.api.RequestDomainId;
import com.melmetro.fetchers.auth.AuthErrorResponse;
import com.melmetro.logging.Area;
import com.melmetro.logging.LoggerManager;
import com.melmetro.network.SessionCredentials;

import app.fetch.ApiEndpoint;
import app.fetch.CommManagerHolder;
import app.fetch.DefaultApiEndpoint;
import com.melmetro.utilities.DefaultCacheLoggingProvider;
import requests.NetworkCallback;
import network.NetworkRequest2;
import requests.RequestQueue;
import requests.ResponseListener;
import network.ApiCall;
import network.ApiResponse2;
import network.PendingApiCall;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.toddm.cache.CachePriority;
import net.toddm.comm.CacheBehavior;
import net.toddm.comm.CommException;
import net.toddm.comm.CommManager;
import net.toddm.comm.Priority;
import net.toddm.comm.Request;
import net.toddm.comm.Response;
import net.toddm.comm.Work;
import net.toddm.comm.SubmittableWork;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class APIManager implements ResponseListener, NetworkCallback, IAPICommonHandlerCallback {
    /**
     * Notification name that completeRequest posts whenever a response carries an X-Auth-Error
     * header.
     */
    public static final String AUTH_FAILED_EVENT = "APIManagerAuthenticationFailedEvent";

    /**
     * Header under which buildRequest sends the stored session key for session-authenticated
     * endpoints.
     */
    public static final String HEADER_SESSION_KEY = "X-K";
    public static final String HEADER_MAC = "X-Mac";
    /**
     * Authentication types read from an endpoint definition. buildRequest and the request signer
     * choose a signing key from this value. Only TYPE_NONE (in buildRequest), TYPE_SESSION and
     * TYPE_BYTES are tested directly; every other value, TYPE_DEVICE and TYPE_NETWORK included,
     * falls through to the network client's secret.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_SESSION = 1;
    public static final int TYPE_DEVICE = 2;
    public static final int TYPE_BYTES = 3;
    public static final int TYPE_NETWORK = 4;
    /**
     * Status codes for synthetic ApiResponse2 objects: STATUS_FAILED when a request could not be
     * built or sent, and STATUS_CANCELLED when failPendingRequests aborts a waiting request.
     */
    public static final int STATUS_FAILED = 5;
    public static final int STATUS_CANCELLED = 6;
    public static final int AUTH_FAILED_EVENT_TYPE =420001;
    /**
     * Keys of an endpoint's JSON definition. Of these, this class reads only DOMAIN_KEY, which it
     * uses to fill in a missing domain when loading resource files.
     */
    public static final String DOMAIN_KEY = "domain";
    public static final String PATH_KEY = "path";
    public static final String USE_POST_KEY = "usePost";
    public static final String MODIFIES_SESSION_KEY = "modifiesSession";
    public static final String AUTHENTICATION_TYPE_KEY = "authenticationType";
    public static final String RESPONSE_CLASS_KEY = "responseClass";

    /**
     * REQUEST_LOCK serializes tracked submissions and cancellations against the request tracker.
     * INSTANCE_LOCK guards creation of the singleton.
     */
    public static final Object REQUEST_LOCK = new Object();
    public static final Object INSTANCE_LOCK = new Object();
    /**
     * Declared volatile so that the double-checked locking in initialize publishes a fully
     * constructed instance to other threads.
     */
    public static volatile APIManager instance;

    public final RequestQueue requestQueue;

    public final SessionCredentials networkClient;
    public final AdvertisingIdProvider accountManager;
    public final DeveloperInfo deviceIdentity;
    public final Context appContext;
    public final Resources resources;
    public NotificationCenter notificationCenter;
    public EncryptedPreferences sessionStore;

    public boolean reportFailures;
    public boolean useHttp;

    /**
     * Registered endpoints. The lookup name is the request class's simple name, so each request
     * class maps to one endpoint per domain id.
     */
    public final HashMap<EndpointKey, ApiEndpoint> endpoints;
    /**
     * In-flight state for each caller request object, keyed through the object's equals and
     * hashCode. Submitting an object that is already present reuses its stored work rather than
     * starting a new call.
     */
    public HashMap<IAPIObject, RequestState> pendingRequests;
    /**
     * Reverse link from a built network request to the caller's object. parseResponse and
     * handleResult use it to find the state, and a response whose request has been dropped from
     * this map is ignored.
     */
    public HashMap<NetworkRequest2, IAPIObject> requestObjects;
    /**
     * The session-modifying request now in flight, or null. While it is set, submitRequest stores
     * new requests without sending them.
     */
    public IAPIObject pendingAuthObject;

    /**
     * Ordered handlers that processResponse consults. Each RequestState remembers how far through
     * this list it has got.
     */
    public ArrayList<IAPICommonHandler> commonHandlers;
    /**
     * Last known session token. It is mirrored into sessionStore whenever the signer or an X-Token
     * response header brings a different value.
     */
    public String sessionKey;
    /**
     * Records request ids per request class for fetchTracked and cancelRequestsFor. It stays null
     * if the cache database fails to initialize.
     */
    public CacheMapDatabase requestTracker;

    /**
     * Loads any saved token and installs the signer, except when the account manager's class name
     * ends in ".SDKUser". It then registers itself as the queue's listener so that parsed results
     * reach handleResult.
     */
    public APIManager(RequestQueue queue, SessionCredentials networkClient,
                       DeveloperInfo deviceIdentity, AdvertisingIdProvider accountManager,
                       boolean useHttp, Context context, NotificationCenter notificationCenter,
                       EncryptedPreferences sessionStore) {
        this.requestQueue = queue;
        this.networkClient = networkClient;
        this.deviceIdentity = deviceIdentity;
        this.accountManager = accountManager;
        this.useHttp = useHttp;
        // Keeping the application context, not the caller's, stops a short-lived context such as
        // an Activity from being retained by the long-lived instance.
        this.appContext = context.getApplicationContext();
        this.resources = context.getResources();
        this.notificationCenter = notificationCenter;
        this.sessionStore = sessionStore;
        this.endpoints = new HashMap<>();
        this.pendingRequests = new HashMap<>();
        this.requestObjects = new HashMap<>();
        this.pendingAuthObject = null;
        this.commonHandlers = new ArrayList<>();

        if (sessionStore != null) {
            sessionKey = sessionStore.getApiManagerToken();
        }

        // Account classes whose name ends in ".SDKUser" get no signer. completeRequest also skips
        // token and auth-error handling for them.
        if (!accountManager.getClass().getName().endsWith(".SDKUser")) {
            queue.setRequestSigner(requestSigner);
        }

        queue.setListener(this);

        if (CacheMapDatabase.initialize(this.appContext, DefaultCacheLoggingProvider.getInstance())) {
            requestTracker = CacheMapDatabase.getInstance();
        }
    }

    /**
     * The queue calls this once per request. It picks a key by signature type, in the same way
     * buildRequest does, and signs the URL, session key and body with it. As a side effect it
     * adopts and persists any new non-empty session key it is given. For example, TYPE_SESSION
     * when no account exists returns a null signature.
     */
    public RequestQueue.RequestSigner requestSigner = new RequestQueue.RequestSigner() {
        @Override
        public String sign(String sessionKey, String url, byte[] body, int signatureType) {
            String signature = null;

            if (signatureType == TYPE_SESSION) {
                if (accountManager != null && accountManager.accountExists()) {
                    signature = HmacSignedRequest.signUrl(accountManager.getSessionKey(), url, sessionKey, body);
                }
            } else if (signatureType == TYPE_BYTES) {
                signature = HmacSignedRequest.signUrl(deviceIdentity.getInfo(), url, sessionKey, body);
            } else if (networkClient != null) {
                signature = HmacSignedRequest.signUrl(networkClient.getSecret(), url, sessionKey, body);
            }

            // The key is adopted only when it is non-empty and differs from the current one, so
            // signing repeatedly with the same key never rewrites the store.
            if (!TextUtils.isEmpty(sessionKey) && !sessionKey.equals(APIManager.this.sessionKey)) {
                APIManager.this.sessionKey = sessionKey;

                if (sessionStore != null) {
                    sessionStore.setApiManagerToken(sessionKey);
                }
            }

            return signature;
        }
    };

    /**
     * Double-checked creation. Only the call that actually creates the instance returns true;
     * later calls return false, whatever their arguments, and leave the existing instance
     * unchanged.
     */
    public static boolean initialize(RequestQueue queue, SessionCredentials networkClient,
                                     DeveloperInfo deviceIdentity, AdvertisingIdProvider accountManager,
                                     boolean useHttp, Context context, NotificationCenter notificationCenter,
                                     EncryptedPreferences sessionStore) {
        if (instance == null) {
            synchronized (INSTANCE_LOCK) {
                if (instance == null) {
                    instance = new APIManager(queue, networkClient, deviceIdentity, accountManager, useHttp, context, notificationCenter, sessionStore);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Static wrapper that fails fast when initialize has not run yet, then delegates to the
     * instance method.
     */
    public static void addApisFromResources(@NonNull RequestDomainId domainId, @NonNull String domain, @NonNull List<Integer> apiDetailsFileResourceIds) {
        if (instance == null) {
            throw new IllegalStateException("APIManager.initialize() must be called before APIManager.addApis()");
        }
        instance.loadApisFromResources(domainId, domain, apiDetailsFileResourceIds);
    }

    public static void addApiEndpoints(@NonNull RequestDomainId domainId, @NonNull String domain, @NonNull Map<String, ApiEndpoint> endpointsMap) {
        if (instance == null) {
            throw new IllegalStateException("APIManager.initialize() must be called before APIManager.addApis()");
        }
        instance.putApiEndpoints(domainId, domain, endpointsMap);
    }

    public static APIManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("APIManager.initialize() must be called before APIManager.getInstance()");
        }
        return instance;
    }

    /**
     * Each raw resource must hold a JSON object whose keys are endpoint names and whose values are
     * endpoint definitions. An entry added later under the same domain id and name replaces the
     * earlier one. An unreadable file or a malformed entry throws part-way, and entries registered
     * before the failure stay in the map.
     */
    public final void loadApisFromResources(@NonNull RequestDomainId domainId, @NonNull String domain, @NonNull List<Integer> apiDetailsFileResourceIds) {
        if (domainId == null || StringUtils.isNullOrEmpty(domain) || apiDetailsFileResourceIds == null || apiDetailsFileResourceIds.isEmpty()) {
            throw new IllegalArgumentException("at least one of domain, domainId or apiDetailsFileResourceIds is null or empty");
        }
        JSONObject apis;

        for (int apiResourceIds : apiDetailsFileResourceIds) {
            apis = readRawJson(apiResourceIds);

            if (apis == null) {
                throw new IllegalArgumentException(String.format("Failed to load resource file %1$d", apiResourceIds));
            }

            Iterator<String> apiKeysIterator = apis.keys();

            while (apiKeysIterator.hasNext()) {
                String apiName = apiKeysIterator.next();
                try {
                    JSONObject apiDetails = apis.getJSONObject(apiName);
                    // The given domain is written into the definition itself before it is parsed,
                    // so an explicit domain in the file always takes precedence.
                    if (!apiDetails.has(DOMAIN_KEY)) {
                        apiDetails.put(DOMAIN_KEY, domain);
                    }
                    ApiEndpoint DefaultApiEndpoint = new DefaultApiEndpoint(apiDetails);
                    endpoints.put(new EndpointKey(domainId, apiName), DefaultApiEndpoint);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Every endpoint is wrapped in a new DefaultApiEndpoint, and only that wrapper receives the
     * default domain when it has none. An empty name or a null endpoint throws mid-loop, leaving
     * earlier entries registered.
     */
    public final void putApiEndpoints(@NonNull RequestDomainId domainId, @NonNull String domain, @NonNull Map<String, ApiEndpoint> endpointsMap) {
        if (StringUtils.isNullOrEmpty(domain) || endpointsMap == null || endpointsMap.isEmpty() || domainId == null) {
            throw new IllegalArgumentException("at least one of domain, domainId or endpointsMap is null or empty.");
        }
        for (Map.Entry<String, ApiEndpoint> entry : endpointsMap.entrySet()) {
            if (StringUtils.isNullOrEmpty(entry.getKey()) || entry.getValue() == null) {
                throw new IllegalArgumentException("trying to add an empty endpoint");
            } else {
                DefaultApiEndpoint apiCopy = new DefaultApiEndpoint(entry.getValue());
                if (StringUtils.isNullOrEmpty(apiCopy.getDomain())) {
                    apiCopy.setDomain(domain);
                }
                endpoints.put(new EndpointKey(domainId, entry.getKey()), apiCopy);
            }
        }
    }

    /**
     * Only the text after the first "$" is used as the name, so "Outer$Login" looks up "Login".
     * The method never returns null: an unknown name throws IllegalStateException, and an empty
     * name makes EndpointKey throw IllegalArgumentException.
     */
    @NonNull
    public final ApiEndpoint getEndpoint(RequestDomainId domainId, String endpoint) {
        ApiEndpoint apiEndpoint;

        if (!endpoint.contains("$")) {
            apiEndpoint = endpoints.get(new EndpointKey(domainId, endpoint));
        } else {
            apiEndpoint =  endpoints.get(new EndpointKey(domainId, endpoint.substring(endpoint.indexOf("$") + 1)));
        }

        if (apiEndpoint == null) {
            throw new IllegalStateException("try to call an API that doesn't exist : " + endpoint);
        }

        return apiEndpoint;
    }

    /**
     * Resource id 0 means no file and returns null. The file is read with the platform's default
     * charset, and lines are joined without newlines, which leaves valid JSON intact. A missing
     * resource, an I/O error or a parse error is logged and yields null, which
     * loadApisFromResources then turns into an exception.
     */
    public final JSONObject readRawJson(int id) {
        if (id == 0) {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        try {
            InputStream is = resources.openRawResource(id);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;

            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            reader.close();
            return new JSONObject(sb.toString());
        } catch (Resources.NotFoundException | IOException | JSONException e) {
            Log.e(APIManager.class.getName(), e.toString());
        }

        return null;
    }

    /**
     * Asynchronous submission without pass-through, so a listener is required.
     */
    public ApiCall fetch(RequestDomainId domainId, IAPIObject request, FetchResultListener listener, boolean useHttp, Priority.StartingPriority requestPriority, CachePriority cachingPriority, CacheBehavior cachingBehavior) {
        return submitRequest(false, domainId, request, listener, false, useHttp, requestPriority, cachingPriority, cachingBehavior);
    }

    /**
     * Rejects DO_NOT_CACHE. It then submits under REQUEST_LOCK and records the comm work id
     * against the request class, so cancelRequestsFor can later cancel every tracked call of that
     * class.
     */
    public ApiCall fetchTracked(RequestDomainId domain, IAPIObject apiRequest, FetchResultListener resultListener, boolean http, Priority.StartingPriority priority, CachePriority cacheSize, CacheBehavior behavior) {
        if (behavior == CacheBehavior.DO_NOT_CACHE) {
            throw new IllegalArgumentException("Trying to record a fetchtype and id that should not be cached.");
        }

        synchronized (REQUEST_LOCK) {
            ApiCall apiCall = fetch(domain, apiRequest, resultListener, http, priority, cacheSize, behavior);
            SubmittableWork commRequest = apiCall.getCommRequest();
            int requestId = commRequest.getId();

            requestTracker.add3(apiRequest.getClass(), requestId);
            return apiCall;

        }

    }

    /**
     * Fixed-domain shortcuts with medium priority, normal cache priority and no caching. The
     * WithFlag variants also pass the caller's useHttp.
     */
    public ApiCall fetchSdk(IAPIObject request, FetchResultListener listener) {
        return submitRequest(false, RequestDomainId.MELMETRO_SDK, request, listener, false, false, Priority.StartingPriority.MEDIUM, CachePriority.NORMAL, CacheBehavior.DO_NOT_CACHE);
    }

    public ApiCall fetchSdkWithFlag(IAPIObject request, FetchResultListener listener, boolean useHttp) {
        return submitRequest(false, RequestDomainId.MELMETRO_SDK, request, listener, false, useHttp, Priority.StartingPriority.MEDIUM, CachePriority.NORMAL, CacheBehavior.DO_NOT_CACHE);
    }

    public ApiCall fetchApp(IAPIObject request, FetchResultListener listener) {
        return submitRequest(false, RequestDomainId.MELMETRO_APP, request, listener, false, false, Priority.StartingPriority.MEDIUM, CachePriority.NORMAL, CacheBehavior.DO_NOT_CACHE);
    }

    public ApiCall fetchAppWithFlag(IAPIObject request, FetchResultListener listener, boolean useHttp) {
        return submitRequest(false, RequestDomainId.MELMETRO_APP, request, listener, false, useHttp, Priority.StartingPriority.MEDIUM, CachePriority.NORMAL, CacheBehavior.DO_NOT_CACHE);
    }

    /**
     * Same as fetch except that passThrough is true, and that flag is handed to each common
     * handler in processResponse.
     */
    public ApiCall fetchAsync(@NonNull RequestDomainId domain, @NonNull IAPIObject apiRequest, FetchResultListener resultListener, boolean http, @NonNull Priority.StartingPriority priority, @NonNull CachePriority cacheSize, @NonNull CacheBehavior behavior) {
        return submitRequest(false, domain, apiRequest, resultListener, true, http, priority, cacheSize, behavior);
    }

    /**
     * Returns null when submitRequest gives back something other than an ApiResponse2. For
     * example, a repeat submission whose stored work failed while being awaited returns null.
     */
    public ApiResponse2 fetchSynchronous2(RequestDomainId domainId, IAPIObject request, boolean useHttp, Priority.StartingPriority requestPriority, CachePriority cachingPriority, CacheBehavior cachingBehavior) {
        ApiCall apiCall = submitRequest(true, domainId, request, null, false, useHttp, requestPriority, cachingPriority, cachingBehavior);
        if (apiCall != null) {
            if (apiCall instanceof ApiResponse2) {
                return (ApiResponse2) apiCall;
            }
        }
        return null;
    }

    /**
     * Cancels every id tracked for the class and then clears the tracker entry. The return value
     * is the number of ids cancelled, or 0 when none were recorded.
     */
    public int cancelRequestsFor(Class<? extends IAPIObject> object) {
        List<Integer> idList = requestTracker.getIds(object);

        if (idList.size() > 0) {

            synchronized (REQUEST_LOCK) {
                CommManager commManager = CommManagerHolder.getInstance();
                for (Integer id : idList) {
                    commManager.cancel(id, true);
                }
                requestTracker.remove(object);
            }

            return idList.size();
        }

        return 0;
    }

    /**
     * Acts only on a tracked object. If that object is the session request now in flight, the
     * waiting requests are released first, even when the listener then turns out not to match.
     * With a matching listener and no response yet, the network request is cancelled and the state
     * dropped. If a response has already arrived, only the listener is detached, so later delivery
     * skips it.
     */
    public void cancelRequest(IAPIObject apiObject, FetchResultListener resultListener) {
        if ((apiObject == null) || (resultListener == null)) {
            return;
        }

        RequestState pendingRequest = pendingRequests.get(apiObject);

        if (pendingRequest == null) {
            return;
        }

        if (pendingAuthObject == apiObject) {
            resolvePendingRequests();
        }

        if ((pendingRequest.callback != null) && pendingRequest.callback.equals(resultListener)) {
            if (pendingRequest.response == null) {
                if (pendingRequest.request != null) {
                    requestQueue.cancel(pendingRequest.request);
                }

                removeRequest(apiObject);
            } else {
                pendingRequest.callback = null;
            }
        }
    }

    public void addCommonHandler(IAPICommonHandler handler) {
        if (handler != null) {
            commonHandlers.add(handler);
        }
    }

    /**
     * Parses the body as an AuthErrorResponse, or returns null when there is no body.
     */
    @Override
    public IAPIObject parseAuthError(byte[] responseBytes) {
        if (responseBytes == null) {
            return null;
        }

        return deserialize(AuthErrorResponse.class, responseBytes);
    }

    /**
     * Returns null when the network request is untracked or its state has been removed, for
     * instance after cancelRequest, so late replies are not parsed.
     */
    @Override
    public IAPIObject parseResponse(NetworkRequest2 r, byte[] responseBytes) {
        if (r == null || responseBytes == null) {
            return null;
        }

        IAPIObject apiObject = requestObjects.get(r);

        if (apiObject == null) {
            return null;
        }

        RequestState pendingRequest = pendingRequests.get(apiObject);

        if (pendingRequest == null) {
            return null;
        }

        return parseResponseObject(r.domainId, apiObject, responseBytes);
    }

    /**
     * The response class is named in the endpoint definition for the request's class and loaded by
     * reflection. An empty body returns null, and an unknown class is logged and returns null. An
     * unregistered endpoint still throws from getEndpoint, because only ClassNotFoundException is
     * caught here.
     */
    public IAPIObject parseResponseObject(RequestDomainId domainId, IAPIObject request, byte[] bytes) {
        if(request == null || bytes == null || bytes.length <= 0) {
            return null;
        }

        try {
            String responseString = new String(bytes, StandardCharsets.UTF_8);

            Class<? extends IAPIObject> responseClass;
            responseClass = (Class<? extends IAPIObject>) Class.forName(getEndpoint(domainId, request.getClass().getSimpleName()).getResponseClass());
            return deserialize(responseClass, bytes);
       } catch (ClassNotFoundException e) {
           Log.e(APIManager.class.getName(), e.toString());
       }
        return null;
    }

    /**
     * Decodes the bytes as UTF-8 and parses them with the shared Gson through the New Relic
     * instrumentation wrapper. Results that implement PostProcessable get their postProcess hook
     * run before being returned. Any exception, parse errors included, is logged and turned into
     * null.
     */
    public final IAPIObject deserialize(Class<? extends IAPIObject> type, byte[] responseBytes) {
            try {
                String jsonString = new String(responseBytes, StandardCharsets.UTF_8);
                IAPIObject output;
                try {
                    Gson gson = GsonUtils.gson;
                    output = !(gson instanceof Gson) ? gson.fromJson(jsonString, type) : GsonInstrumentation.fromJson(gson, jsonString, type);
                } catch (JsonParseException e) {
                    throw e;
                }
                if (output instanceof PostProcessable) {
                    PostProcessable postProcessable = (PostProcessable) output;
                    postProcessable.postProcess();
                }
                return output;
            } catch (Exception e) {
                Log.e(APIManager.class.getName(), e.toString());
            }
        return null;
    }

    /**
     * Blocks on work.get(). An HTTP 401 body is parsed as an auth error, and any other status as
     * the endpoint's response class. Any throwable while waiting or parsing gives a flag of 1 and
     * a null object, which createResult receives.
     */
    public ApiResponse2 buildResultFromWork(RequestDomainId domainId, IAPIObject request, Work work) {
        int exceptionOccurred = 0;
        IAPIObject object = null;
        Response response;

        try {
            response = work.get();

            if (response.getResponseCode() == 401) {
                object = deserialize(AuthErrorResponse.class, response.getResponseBytes());
            } else {
                object = parseResponseObject(domainId, request, response.getResponseBytes());
            }

        } catch (Throwable t) {
            Log.e(APIManager.class.getName(), t.toString());
            exceptionOccurred = 1;
        }

        return requestQueue.createResult(work, object, exceptionOccurred);
    }

    /**
     * The endpoint's authentication type selects both the request class and the key. TYPE_NONE
     * builds a plain NetworkRequest2, TYPE_SESSION a signed request only when an account exists,
     * TYPE_BYTES one keyed by device info, and other types one keyed by the network secret when a
     * client exists. Any case that leaves r null, or that logs an exception, returns null, and
     * submitRequest treats that as a failed send.
     */
    public NetworkRequest2 buildRequest(RequestDomainId domainId, IAPIObject request, boolean useHttp, Priority.StartingPriority requestPriority, CachePriority cachingPriority, CacheBehavior cachingBehavior) {
        NetworkRequest2 r = null;
        ApiEndpoint endpoint;
        endpoint = getEndpoint(domainId, request.getClass().getSimpleName());

        Uri.Builder uriBuilder = new Uri.Builder();

        try {
            setUriComponents(uriBuilder, endpoint);

            Request.RequestMethod requestMethod = Request.RequestMethod.GET;

            if (endpoint.isUsePost()) {
                requestMethod = Request.RequestMethod.POST;
            }

            int authType = endpoint.getAuthenticationType();

            // Query parameters come from the request object's fields as Gson serializes them.
            ArrayList<QueryParameter> parameters = GsonUtils.toQueryParameters(request);

            if (authType == TYPE_NONE) {
                r = new NetworkRequest2(domainId, null, requestMethod, null, authType, useHttp, requestPriority, cachingPriority, cachingBehavior);
            } else if (authType == TYPE_SESSION) {
                if (accountManager != null && accountManager.accountExists()) {
                    r = new HmacSignedRequest(accountManager.getSessionKey(), domainId, requestMethod, null, authType, useHttp, requestPriority, cachingPriority, cachingBehavior);
                }

                // The session header is added only when a session key is known; the store is shared with the
                // Retrofit client (RetrofitUtils.setServerToken), so its latest token is the one sent.
                if (sessionStore != null && sessionStore.getApiManagerToken() != null) {
                    this.sessionKey = sessionStore.getApiManagerToken();
                }
                if (r != null && this.sessionKey != null) {
                    r.addHeader(HEADER_SESSION_KEY, this.sessionKey);
                }
            } else if (authType == TYPE_BYTES) {
                byte[] authKey = deviceIdentity.getInfo();
                r = new HmacSignedRequest(authKey, domainId, requestMethod, null, authType, useHttp, requestPriority, cachingPriority, cachingBehavior);
            } else if (networkClient != null) {
                byte[] authKey = networkClient.getSecret();
                r = new HmacSignedRequest(authKey, domainId, requestMethod, null, authType, useHttp, requestPriority, cachingPriority, cachingBehavior);
            }

            if (r != null) {
                // Builds the final URL from the scheme, domain and path already set, plus these
                // parameters. The endpoint path is kept on the request for the failure metadata in
                // handleResult.
                r.onBuildUrl(uriBuilder, parameters);
                r.path = endpoint.getPath();
            }
        } catch (JSONException | CommException | IllegalArgumentException e) {
            Log.e(APIManager.class.getName(), e.toString());
            r = null;
        }

        return r;
    }

    /**
     * Arguments are checked first. A listener is required exactly when the call is asynchronous.
     * The request is sent only when there is no existing state for the same object, it built
     * successfully, and it is sendable; otherwise a failure response is returned or delivered.
     */
    public final ApiCall submitRequest(boolean synchronous, RequestDomainId domainId, IAPIObject apiRequest, FetchResultListener resultListener, boolean passThrough, boolean useHttp, Priority.StartingPriority requestPriority, CachePriority cachingPriority, CacheBehavior cachingBehavior) {
        if (domainId == null) {
            throw new IllegalArgumentException("domainId can not be null");
        } else if (apiRequest == null) {
            throw new IllegalArgumentException("'apiRequest' can not be null");
        } else if (requestPriority == null) {
            throw new IllegalArgumentException("'requestPriority' can not be null");
        } else if (cachingPriority == null) {
            throw new IllegalArgumentException("'cachingPriority' can not be null");
        } else if (cachingBehavior == null) {
            throw new IllegalArgumentException("'cachingBehavior' can not be null");
        } else if (synchronous && resultListener != null) {
            throw new IllegalArgumentException("'callback' should not be set when processing synchronously");
        } else if (!synchronous && resultListener == null) {
            throw new IllegalArgumentException("'callback' should be set when processing asynchronously");
        }

        // Repeat submission of an object already in flight. The synchronous path re-enqueues the
        // stored work and blocks on it. The asynchronous path wraps the existing work in a
        // PendingApiCall and never stores the new listener.
        RequestState pendingRequest = pendingRequests.get(apiRequest);

        if (pendingRequest != null) {
            ApiCall existingCall = null;

            SubmittableWork commRequest = pendingRequest.getCommRequest();

            if (synchronous) {
                Work syncWork = CommManagerHolder.getInstance().enqueueWork(commRequest);
                Response syncResponse = null;

                try {
                    syncResponse = syncWork.get();
                } catch (Exception e) {
                    LoggerManager.getInstance().getHelper().logException(Area.COMM.getValue(), e, "fetchSynchronous() failed waiting on async work");
                }

                if (syncResponse != null) {
                    IAPIObject response = parseResponseObject(domainId, apiRequest, syncResponse.getResponseBytes());
                    return requestQueue.createResult(syncWork, response, 0);
                }
            } else {
                existingCall = new PendingApiCall(commRequest);
            }

            return existingCall;
        }

        NetworkRequest2 networkRequest;
        ApiEndpoint endpoint;

        networkRequest = buildRequest(domainId, apiRequest, useHttp, requestPriority, cachingPriority, cachingBehavior);
        endpoint = getEndpoint(domainId, apiRequest.getClass().getSimpleName());
        int authType = endpoint != null ? endpoint.getAuthenticationType() : 0;

        // Normally a request must be sendable. While a session call is pending, an unsendable
        // request is still accepted, because it will be rebuilt on resubmission.
        if ((networkRequest != null) && (networkRequest.isSendable() || (pendingAuthObject != null))) {
            SubmittableWork commRequest = createCommRequest(networkRequest);

            pendingRequest = new RequestState(useHttp, requestPriority, cachingPriority, cachingBehavior, commRequest, domainId);
            pendingRequest.passThrough = passThrough;
            pendingRequest.callback = resultListener;
            pendingRequests.put(apiRequest, pendingRequest);

            // Waiting requests keep request null. resolvePendingRequests relies on that null to
            // tell them apart from requests actually sent.
            if (pendingAuthObject != null) {
                return new PendingApiCall(commRequest);
            }

            // From here on, later submissions wait until handleResult settles this call.
            if ((endpoint != null) && endpoint.isModifiesSession()) {
                pendingAuthObject = apiRequest;
            }

            pendingRequest.request = networkRequest;
            requestObjects.put(networkRequest, apiRequest);

            ApiCall call;

            // The synchronous path runs handleResult itself. For the asynchronous path, the queue
            // calls back into this listener.
            if (synchronous) {
                ApiResponse2 response = requestQueue.sendSync(networkRequest, this, commRequest);
                handleResult(networkRequest, response);
                call = response;
            } else {
                call = requestQueue.sendAsync(networkRequest, this, this, commRequest);
            }

            return call;
        } else {
            // Failure path. An asynchronous listener receives onResponse and then onFailure before
            // this returns. On the synchronous path handleResult returns early, because this
            // request was never put into requestObjects.
            ApiResponse2 failedResponse = new ApiResponse2(false, 400, STATUS_FAILED, null);

            if (synchronous) {
                handleResult(networkRequest, failedResponse);
                return failedResponse;
            } else {
                resultListener.onResponse(apiRequest, failedResponse);
                resultListener.onFailure(apiRequest, failedResponse);
                return failedResponse;
            }
        }
    }

    /**
     * The request URL must parse as a java.net.URI, or CommException is thrown. The signature
     * comes from the queue's signer, and the boolean argument is true for every method except
     * POST.
     */
    public SubmittableWork createCommRequest(NetworkRequest2 r) {
        URI uri;

        try {
            uri = new URI(r.urlString);
        } catch (URISyntaxException e) {
            throw new CommException(String.format(Locale.US, "Bad 'request.urlString' provided [%1$s]", r.urlString),  e);
        }

        return CommManagerHolder.getInstance().getWork(
                uri,
                r.method,
                r.getBody(),
                requestQueue.signRequest(r),
                r.method != Request.RequestMethod.POST,
                r.priority,
                r.cachePriority,
                r.cacheBehavior
        );
    }

    /**
     * Normalizes the result before delivery. An X-Auth-Error header or missing data forces success
     * to false, and a missing-data result with error code 0 gets code 4. A successful 304 keeps
     * success but drops its data. Every failed result has its data cleared.
     */
    @Override
    public void handleResult(NetworkRequest2 r, ApiResponse2 result) {
        IAPIObject apiObject = requestObjects.get(r);

        if (apiObject == null) {
            return;
        }

        RequestState pendingRequest = pendingRequests.get(apiObject);

        if (pendingRequest == null) {
            return;
        }

        String authError = result.getHeader("X-Auth-Error");

        if (authError != null) {
            result.success = false;
        }

        if (result.data == null) {
            result.success = false;

            if (result.errorCode == 0) {
                result.errorCode = 4;
            } else if ((result.errorCode == 7) && reportFailures) {
                Map<String, Object> metadata = new HashMap<>();
                metadata.put("event_type", AUTH_FAILED_EVENT_TYPE);
                metadata.put("failed_request_url_path", r.path);
            }
        }

        if (result.success && result.httpStatusCode == 304) {
            result.data = null;
        }

        if (!result.success) {
            result.data = null;
        }

        // The response is stored before any completion, so that resolvePendingRequests and
        // cancelRequest can see that a reply exists.
        pendingRequest.response = result;

        // While a session call is pending, replies to other requests are only stored here.
        // resolvePendingRequests completes them later because their response is no longer null.
        if (pendingAuthObject != null) {
            if (pendingAuthObject != apiObject) {
                return;
            }

            boolean mismatch = false;
            if (result.data != null) {
                try {
                    // read the user id and session key from the payload
                    JsonObject tmpTree = ((IAPIObject)result.data).toJsonTree();
                    if (tmpTree != null) {
                        String userId = GsonUtils.getString(tmpTree, "user_id");
                        // string encoded in base64
                        String encryptedSessionKey = GsonUtils.getString(tmpTree, "session_key_base64_enc");
                        // a mismatch only when the response succeeded and a returned user id or
                        // encrypted session key differs from the current session; null values count as matching
                        mismatch = result.success && ((userId != null || encryptedSessionKey != null)
                                && (! (userId == null || userId.equals(accountManager.getUserId()))
                                      || (encryptedSessionKey != null && !accountManager.matchesEncryptedSessionKey(encryptedSessionKey))));
                    }
                } catch (Exception e) {
                    Log.e(getClass().getName(), e.toString());
                }
            }

            // A mismatch cancels every other request still waiting. Otherwise they are resolved.
            // In both cases the session call itself is completed afterwards.
            if (mismatch) {
                failPendingRequests();
                completeRequest(apiObject);
            } else {
                resolvePendingRequests();
                completeRequest(apiObject);
            }
        } else {
            completeRequest(apiObject);
        }
    }

    /**
     * Called back by a common handler once it has finished. It re-enters processResponse, which
     * resumes from the request's saved handler index.
     */
    @Override
    public void finishedProcessing(IAPIObject newResponse) {
        if (newResponse != null) {
            processResponse(newResponse);
        }
    }
    /**
     * Walks the common handlers starting at the saved index. The index is advanced before each
     * handle call, so a handler that claims the response and later calls finishedProcessing
     * resumes with the next handler. When no handler claims it, or there is no common data, the
     * listener's onFailure receives the response and the state is removed.
     */
    public final void processResponse(IAPIObject apiObject) {
        boolean processed = false;
        RequestState request = pendingRequests.get(apiObject);

        if (request == null) {
            return;
        }

        ApiResponse2 response = request.response;

        if ((response != null) && (response.data instanceof IAPIResponseObject)) {
            IAPIResponseObject responseObject = (IAPIResponseObject) response.data;
            IAPIObject commonResponse = responseObject.commonResponseData();

            if (commonResponse != null) {
                for (int idx = request.handlerIndex; idx < commonHandlers.size(); ++idx) {
                    IAPICommonHandler handler = commonHandlers.get(idx);

                    request.handlerIndex = idx + 1;

                    if (handler.handle(this, commonResponse, apiObject, request.passThrough)) {
                        processed = true;
                        break;
                    }
                }
            }
        }

        if (!processed) {
            if (request.callback != null) {
                request.callback.onFailure(apiObject, response);
            }

            removeRequest(apiObject);
        }
    }

    /**
     * pendingAuthObject is cleared first, so that resubmitted requests are really sent instead of
     * being stored again. The loop runs over a clone because completing and resubmitting remove
     * map entries. Requests that have a reply are completed, never-sent ones are resubmitted, and
     * ones still in flight are left alone.
     */
    public final void resolvePendingRequests() {
        IAPIObject authObject = pendingAuthObject;
        pendingAuthObject = null;

        HashMap<IAPIObject, RequestState> tmpRequests = (HashMap<IAPIObject, RequestState>)pendingRequests.clone();

        for (IAPIObject apiObject : tmpRequests.keySet()) {
            if (authObject == apiObject) {
                continue;
            }

            RequestState request = pendingRequests.get(apiObject);

            if (request.response != null) {
                completeRequest(apiObject);
            } else if (request.request == null) {
                resubmitRequest(request.getDomainId(), apiObject);
            }
        }
    }

    /**
     * Cancels each other request that is already on the queue. It then replaces each stored
     * response, a real one included, with a STATUS_CANCELLED result and completes it, so every
     * listener still gets a callback.
     */
    public final void failPendingRequests() {
        IAPIObject authObject = pendingAuthObject;
        pendingAuthObject = null;

        HashMap<IAPIObject, RequestState> tmpRequests = (HashMap<IAPIObject, RequestState>)pendingRequests.clone();

        for (IAPIObject apiObject : tmpRequests.keySet()) {
            if (authObject == apiObject) {
                continue;
            }

            RequestState request = pendingRequests.get(apiObject);

            if (request.request != null) {
                requestQueue.cancel(request.request);
            }

            request.response = new ApiResponse2(false, 400, STATUS_CANCELLED, null);

            completeRequest(apiObject);
        }
    }

    /**
     * Requests without a listener are simply dropped. The state is removed before submitRequest
     * runs, because otherwise submitRequest would find it and return a PendingApiCall instead of
     * sending. The stored sync flag is passed back as useHttp.
     */
    public final void resubmitRequest(RequestDomainId domainId, IAPIObject apiObject) {
        RequestState request = pendingRequests.get(apiObject);

        if (request.callback == null) {
            removeRequest(apiObject);
            return;
        }

        pendingRequests.remove(apiObject);
        if (request.request != null) {
            requestObjects.remove(request.request);
        }
        submitRequest(false, domainId,  apiObject, request.callback, request.passThrough, request.isSync(), request.priority, request.cachePriority, request.cacheBehavior);
    }

    /**
     * Removes both map entries for the object. It does nothing when the object is not tracked.
     */
    public final void removeRequest(IAPIObject apiObject) {
        RequestState request = pendingRequests.get(apiObject);

        if (request != null) {
            if (request.request != null) {
                requestObjects.remove(request.request);
            }
        }

        pendingRequests.remove(apiObject);
    }

    /**
     * Requires a stored response. A token is read from "X-Token", falling back to the lowercase
     * name, and is persisted only when a store exists and the value changed. An auth-error header
     * posts AUTH_FAILED_EVENT. The listener's onResponse runs before processResponse, and
     * processResponse may then call onFailure and remove the state.
     */
    public void completeRequest(IAPIObject key) {
        RequestState request = pendingRequests.get(key);

        if (!accountManager.getClass().getName().endsWith(".SDKUser")) {
            String sessionKey = request.response.getHeader("X-Token");

            if (sessionKey == null || sessionKey.isEmpty()) {
                sessionKey = request.response.getHeader("X-Token".toLowerCase(Locale.ROOT));
            }

            if ((sessionKey != null) && (sessionStore != null) && !sessionKey.equals(this.sessionKey)) {
                sessionStore.setApiManagerToken(sessionKey);
                this.sessionKey = sessionKey;
            }

            String authError = request.response.getHeader("X-Auth-Error");

            if (authError != null) {
                notificationCenter.postNotification(AUTH_FAILED_EVENT);
            }
        }

        if (request.callback != null) {
            request.callback.onResponse(key, request.response);
        }

        processResponse(key);
    }

    public void setReportFailures(boolean reportFailures) {
        this.reportFailures = reportFailures;
    }

    /**
     * Returns null when the object serializes to something other than a JSON object, such as a
     * primitive or null.
     */
    public JsonObject toJsonObject(IAPIObject object) {
        JsonElement element = GsonUtils.gson.toJsonTree(object);

        if (element instanceof JsonObject) {
            return (JsonObject) element;
        }
        return null;
    }

    /**
     * The scheme follows the instance-wide useHttp flag, not the per-request one. The domain is
     * set as an already-encoded authority, so it may carry a port.
     */
    public final void setUriComponents(Uri.Builder uriBuilder, ApiEndpoint endPoint) throws JSONException {
        if (uriBuilder == null || endPoint == null) {
            return;
        }

        uriBuilder.scheme(this.useHttp ? "http" : "https");
        uriBuilder.encodedAuthority(endPoint.getDomain());
        uriBuilder.path(endPoint.getPath());
    }

    /**
     * Key for the endpoint map. Domain ids are compared by reference and names by equals, and the
     * summed hash codes stay consistent with that equality. The constructor rejects a null domain
     * id and an empty name.
     */
    public class EndpointKey {
        public final RequestDomainId domainId;
        public final String endpoint;

        public EndpointKey(RequestDomainId domainId, String endpoint) {
            if (domainId == null) {
                throw new IllegalArgumentException("domainId can not be null");
            } else if (StringUtils.isNullOrEmpty(endpoint)) {
                throw new IllegalArgumentException("endpoint can not be null or empty");
            }

            this.domainId = domainId;
            this.endpoint = endpoint;
        }

        @Override
        public boolean equals(Object object) {
            if (object == null) {
                return false;
            } else if (!(object instanceof EndpointKey)) {
                return false;
            }

            EndpointKey key = (EndpointKey) object;

            return ((key.domainId == this.domainId) && key.endpoint.equals(this.endpoint));
        }

        @Override
        public int hashCode() {
            return domainId.hashCode() + endpoint.hashCode();
        }
    }

    /**
     * Per-request bookkeeping stored in pendingRequests. submitRequest passes its useHttp argument
     * as the first constructor parameter, so sync holds that flag.
     */
    public class RequestState {
        public final RequestDomainId domainId;
        public final Priority.StartingPriority priority;
        public final CachePriority cachePriority;
        public final CacheBehavior cacheBehavior;
        public final SubmittableWork commRequest;
        public final boolean sync;
        public boolean passThrough;
        /**
         * Null while the request is waiting for a session call; set once it is actually handed to
         * the queue.
         */
        public NetworkRequest2 request;

        /**
         * Index of the next common handler for processResponse to try.
         */
        public int handlerIndex;
        /**
         * Null until handleResult or failPendingRequests sets it. cancelRequest and
         * resolvePendingRequests use it to tell whether a reply has arrived.
         */
        public ApiResponse2 response;
        /**
         * Cleared by cancelRequest when the reply has already arrived, so later delivery is
         * skipped.
         */
        public FetchResultListener callback;

        public RequestState(boolean sync, Priority.StartingPriority priority, CachePriority cachePriority, CacheBehavior cacheBehavior, SubmittableWork commRequest, RequestDomainId domainId) {

            this.sync = sync;
            this.priority = priority;
            this.cachePriority = cachePriority;
            this.cacheBehavior = cacheBehavior;
            this.commRequest = commRequest;
            this.domainId = domainId;

        }

        public boolean isSync() {
            return this.sync;
        }

        public Priority.StartingPriority getPriority() {
            return this.priority;
        }

        public CachePriority getCachePriority() {
            return this.cachePriority;
        }

        public CacheBehavior getCacheBehavior() {
            return this.cacheBehavior;
        }

        public SubmittableWork getCommRequest() {
            return this.commRequest;
        }

        public RequestDomainId getDomainId() {
            return this.domainId;
        }
    }

}
