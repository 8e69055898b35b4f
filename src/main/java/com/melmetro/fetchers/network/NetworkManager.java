/*
 * Runs the app's HTTP requests through the shared comm library's work queue. A request either runs
 * on a background thread pool and reports to a finished callback, or blocks on the caller's
 * thread. Each NetworkTask adds headers to its work, enqueues it (cache-only when offline and
 * caching is allowed), waits for the response, passes the bytes to a parse callback and wraps the
 * result in a DataResponse from buildDataResponseFromCommWork. Two maps keyed by request track
 * in-flight async tasks and their callbacks, and when they empty the isFetching property turns off
 * and listeners are told. A static map from work id to auth types links each waiting task to the
 * retry policy, which on a 401 either re-signs the request through ServerTokenListener or attaches
 * dependent auth work from AuthManager, then retries.
 */
package com.melmetro.fetchers.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.melmetro.app.application.Account;
import com.melmetro.app.application.AppInfo;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.controllers.NetworkStatsCounter;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.util.AsyncTaskUtils;
import com.melmetro.app.util.StringUtils;
import app.fetch.CommManagerHolder;
import com.melmetro.fetchers.AsyncRequestDetails;
import com.melmetro.fetchers.ClientError;
import com.melmetro.fetchers.DataResponse;
import com.melmetro.fetchers.auth.AuthManager;
import com.melmetro.fetchers.auth.DependentAuthWorkDetails;
import com.melmetro.fetchers.auth.SKAuthAPI;
import com.melmetro.logging.dev.Area;
import com.melmetro.logging.dev.Logger;
import com.melmetro.utilities.DefaultCacheLoggingProvider;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.toddm.comm.CacheBehavior;
import net.toddm.comm.DefaultRetryPolicyProvider;
import net.toddm.comm.Response;
import net.toddm.comm.RetryPolicyProvider;
import net.toddm.comm.RetryProfile;
import net.toddm.comm.SubmittableWork;
import net.toddm.comm.Work;

public class NetworkManager {
	
	private final static boolean DISABLE_SSL_VALIDATION = false;
	
	/**
	 * May be null; the connectivity checks below are then skipped, so requests always go to the
	 * queue and failures are never reclassified as no-network.
	 */
	private SKConnectivityManager skConnMgr = null;
	private final Account userAcct;
	private DeviceInfo devInfo;
	private AppInfo appInfo;
	private NetworkStatsCounter networkStatsCounter;
	private final ExecutorService threadpool;
	/**
	 * Only when true does getHeaders add the account's experiment id header.
	 */
	private boolean enableForcedExperimentId = false;
	/**
	 * Holds one task per in-flight async request. An entry blocks a second fetch for an equal
	 * request, and the map becoming empty turns isFetching off; entries leave in cancel or
	 * onPostExecute.
	 */
	private HashMap<NetworkRequest, NetworkTask> networkTaskByRequestMap;
	/**
	 * Strong owner of each async request's callbacks, since NetworkTask keeps only a weak
	 * reference; once an entry is removed the callbacks can be collected and the task may then
	 * skip parsing.
	 */
	private HashMap<NetworkRequest, NetworkRequestCallbacks> requestCallbackMap;
	private INetworkResponseParseCallback defaultNetworkResponseParseCallback;
	private PropertyChangeSupport pcs;
	public static final String IS_FETCHING = "isFetching";
	private boolean isFetching;
	private final Context context;
	private ServerTokenListener serverTokenListener = null;
	private AuthManager authManager = null;
	/**
	 * Installed into the comm library by the constructor. On a failed response it tries two 401
	 * recoveries before falling back to the default policy, reading the listener, auth manager and
	 * default parse callback that the setters provide after construction.
	 */
	private final RetryPolicyProvider retryPolicyProvider = new DefaultRetryPolicyProvider(DefaultCacheLoggingProvider.getInstance()) {

		@Override
		public RetryProfile shouldRetry(Work request,
				Response response) {
			if (!response.isSuccessful()) {
				Logger.getInstance().d(
						Area.COMM.getValue(),
						"Checking for retry [id:%1$d responseCode:%2$d retryCount:%3$d hasToken:%4$s] BODY: %5$s",
						request.getRequest().getId(),
						response.getResponseCode(),
						request.getRequest().getRetryCountFromResponse(),
						response.getHeaders() != null && response.getHeaders().containsKey("X-Token"), 
						response.getResponseBody());
				// Only a retry count below MAX_AUTH_RETRIES qualifies; with the limit at 1, that
				// means a count of 0, and later 401s go to the default policy.
				if (response.getResponseCode() == 401 && request.getRequest().getRetryCountFromResponse() < MAX_AUTH_RETRIES
						&& response.getHeaders() != null) {
					if (response.getHeaders().containsKey("X-Auth-Error")
							&& response.getHeaders().containsKey("X-Token")) {
						Logger.getInstance().d(Area.COMM.getValue(),
								"Retrying request due to 401 auth failure [id:%1$d]",
								request.getRequest().getId());
						// Stays null when the token is empty, no listener is set or the listener
						// throws; the else branch then logs and the default policy decides.
						String mac = null;
						List<String> tokenValues = response.getHeaders().get("X-Token");
						String token = tokenValues.get(0);
						if (!TextUtils.isEmpty(token) && NetworkManager.this.serverTokenListener != null) {
							try {
								// Uses the first auth type registered for this work id by a
								// waiting NetworkTask; if no entry exists the lookup throws inside
								// the try, which is logged and leaves mac null.
								int authType = requestIdToAuthType.get(request.getRequest().getId()).get(0);
								mac = NetworkManager.this.serverTokenListener.updateServerToken(token, request.getRequest().getUri().toURL().toString(), request.getRequest().getPostData(), authType);
							} catch (Exception e) {
								Logger.getInstance().e(
										Area.COMM.getValue(), e,
										"[request:%1$d] MAC error",
										request.getRequest().getId());
							}
						}
						// The new MAC and the server token go onto the same request's headers, so
						// the retried attempt carries them.
						if (!TextUtils.isEmpty(mac)) {
							request.getRequest().getHeaders().put("X-Mac", mac);
							request.getRequest().getHeaders().put("X-K", token);
							return new RetryProfile(true, 1);
						} else {
							Logger.getInstance().e(
									Area.COMM.getValue(),
									"[request:%1$d] Received 401 but failed new MAC generation",
									request.getRequest().getId());
						}
					} else if (response.getHeaders().containsKey("WWW-Authenticate")
							&& response.getHeaders().get("WWW-Authenticate").get(0).startsWith("Bearer")) {
						// the server might have expired the access token
						SKAuthAPI.AuthErrorResponse resp = (SKAuthAPI.AuthErrorResponse) defaultNetworkResponseParseCallback.parse401Response(response.getResponseBytes());
						// The parsed auth error's type tells AuthManager what to do; a non-null
						// result means auth work must run first, so it is attached as dependent
						// work before retrying. This branch dereferences the default parse
						// callback and authManager without null checks, so both must be set.
						DependentAuthWorkDetails dependentAuthWorkDetails = NetworkManager.this.authManager.handle401ErrorResponse(resp.errorDetails.errorType);
						if (dependentAuthWorkDetails != null) {
							request.setDependentWork(dependentAuthWorkDetails.getDependentAuthWork(), dependentAuthWorkDetails.getDependentWorkListener());
							return new RetryProfile(true, 1);
						} else {
							Logger.getInstance().e(
									Area.COMM.getValue(),
									"[request:%1$d] Received 401 with WWW-Authenticate Header set to Bearer but failed to ensureAuth",
									request.getRequest().getId());
						}
					}
				}
			}
			// Successes and any 401 that could not be recovered above use the default retry rules.
			return super.shouldRetry(request, response);
		}
	};
	/**
	 * Returns the MAC for the new server token, request URL, post data and auth type; a null or
	 * empty result lets the 401 fall through to the default retry policy.
	 */
	public interface ServerTokenListener {
		String updateServerToken(String serverToken, String url, byte[] postData, int authType);
	}

	// maps request work id to the list of auth types of its pending requests
	private static final ConcurrentHashMap<Integer, List<Integer>> requestIdToAuthType =
			new ConcurrentHashMap<Integer, List<Integer>>();

	public NetworkManager(Context context, 
			SKConnectivityManager connMgr,
			Account userAcct, 
			DeviceInfo devInfo, 
			AppInfo appInfo, 
			NetworkStatsCounter networkStatsCounter, 
			boolean enableForcedExperimentId) {
		this.skConnMgr = connMgr;
		this.userAcct = userAcct;
		this.devInfo = devInfo;
		this.appInfo = appInfo;
		this.networkStatsCounter = networkStatsCounter;
		this.threadpool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		this.enableForcedExperimentId = enableForcedExperimentId;
		this.networkTaskByRequestMap = new HashMap<NetworkRequest, NetworkTask>();
		this.requestCallbackMap = new HashMap<NetworkRequest, NetworkRequestCallbacks>();
		this.pcs = new PropertyChangeSupport(this);
		this.context = context;
		CommManagerHolder.initialize(context, retryPolicyProvider);
	}
	
	public void setServerTokenListener (ServerTokenListener serverTokenListener) {
		this.serverTokenListener = serverTokenListener;
	}
	
	public void setAuthManager(AuthManager authManager) {
		this.authManager = authManager;
	}
	
	/**
	 * Used only by the Bearer branch of the retry policy to parse 401 bodies, separately from each
	 * request's own parse callback.
	 */
	public void setDefaultNetworkResponseParseCallback(INetworkResponseParseCallback callback) {
		this.defaultNetworkResponseParseCallback = callback;
	}
	
	/**
	 * Returns null and starts nothing when the request or finished callback is null or an equal
	 * request is already in flight. Callbacks are registered before the task starts so
	 * onPostExecute can find them; the returned details are built from the work passed in, not the
	 * work the task later enqueues.
	 */
	public AsyncRequestDetails fetch(NetworkRequest networkRequest, INetworkResponseParseCallback parseCallback, INetworkRequestFinishedCallback finishedCallback, SubmittableWork networkWork){
		AsyncRequestDetails asyncDetails = null;
		if (networkRequest != null && finishedCallback != null && networkTaskByRequestMap.get(networkRequest) == null){
			NetworkRequestCallbacks callbacks = new NetworkRequestCallbacks(parseCallback, finishedCallback);
			requestCallbackMap.put(networkRequest, callbacks);
			NetworkTask networkTask = new NetworkTask(networkRequest, callbacks, networkWork);
			networkTaskByRequestMap.put(networkRequest, networkTask);
			AsyncTaskUtils.executeOnExecutor(networkTask, this.threadpool);
			setIsFetching(true);
			asyncDetails = new AsyncRequestDetails(networkWork);
		}
		return asyncDetails;
	}
	
	/**
	 * Runs the task body directly on the caller's thread and blocks until it finishes; the maps,
	 * the finished callback and isFetching are left untouched, and a null request gives null.
	 */
	public DataResponse fetch(NetworkRequest networkRequest, INetworkResponseParseCallback parseCallback, SubmittableWork networkWork) {
		DataResponse dataResponse = null;
		if (networkRequest != null){
			NetworkRequestCallbacks callbacks = new NetworkRequestCallbacks(parseCallback, null);
			// Throws IllegalArgumentException when networkWork is null.
			NetworkTask networkTask = new NetworkTask(networkRequest, callbacks, networkWork);
			// The task keeps only a weak reference and there is no map entry here, so this strong
			// field keeps the callbacks alive while parsing.
			networkTask.heldCallbacks = callbacks;
			dataResponse = networkTask.doInBackground();
			// onPostExecute never runs on this path, so cookies are stored directly.
			updateCookies(networkRequest, dataResponse);
		}
		return dataResponse;
	}

	/**
	 * Does nothing unless an async task is tracked for the request. The comm work is cancelled by
	 * id, the AsyncTask with interruption, and both map entries are dropped here because a
	 * cancelled AsyncTask does not get onPostExecute.
	 */
	public void cancel(final NetworkRequest networkRequest){
		if (networkRequest != null){
			NetworkTask networkTask = networkTaskByRequestMap.get(networkRequest);
			if (networkTask != null){
				/*
				 * The request may not have a work id yet; in that case wait briefly on a separate thread
				 * and try again once.
				 */
				Integer workId = networkRequest.getRequestWorkId();
				// The id is set by doInBackground after enqueueing, so it is null while the task
				// has not yet enqueued.
				if (workId != null) {
					cancelWork(workId);
				} else {
					new Thread(new Runnable(){

						@Override
						public void run() {
							try{
								// A single retry after 333 ms; if the id is still null then, no
								// further attempt is made on the comm work.
								Thread.sleep(333);
								Integer workId = networkRequest.getRequestWorkId();
								if (workId != null) {
									cancelWork(workId);
								}
							} catch(Exception e){
								Logger.getInstance().e(Area.COMM.getValue(), e, "cancel work thread failed");
							}
						}
						
					}, "cancel work thread").start();
				}
				AsyncTaskUtils.cancelTask(networkTask, true);
				networkTaskByRequestMap.remove(networkRequest);
				requestCallbackMap.remove(networkRequest);
				// isFetching turns off only when no other async request is tracked.
				if (networkTaskByRequestMap.size() == 0) {
					setIsFetching(false);
				}
			}
		}
	}

	/**
	 * Several waiting tasks can share one work id, each adding one auth type; the work is
	 * cancelled only when exactly one task waits on it, and nothing happens when none is
	 * registered.
	 */
	private void cancelWork(int id) {
		List<Integer> authTypes = requestIdToAuthType.get(id);
		/*
		 * Only cancel if exactly one pending request is registered under this work id.
		 */
		if (authTypes != null && authTypes.size() == 1) {
			CommManagerHolder.getInstance().cancel(id, true);
		}
	}
	
	/**
	 * Fires only on a real transition, so listeners never get two equal values in a row.
	 */
	private void setIsFetching(boolean isFetching) {
		boolean oldValue = this.isFetching;
		if (isFetching != oldValue) {
			this.isFetching = isFetching;
			pcs.firePropertyChange(IS_FETCHING, oldValue, isFetching);
		}
	}

	/**
	 * Packs three device flags into a bit mask: bluetooth 1, rooted 2, faked location 4. Bluetooth
	 * on with a faked location gives 1|4 = 5, returned as "5".
	 */
	private String getClientCapabilities() {
		int clientCapabilities = 0;
		
		clientCapabilities |= devInfo.btEnabled() ? 1 : 0;
		clientCapabilities |= devInfo.isRooted() ? 2 : 0;
		clientCapabilities |= devInfo.isLocationFaked() ? 4 : 0;
		
		return Integer.toString(clientCapabilities);
	}
	
	/**
	 * Starts from a copy of the request's own headers, then adds device and app headers, replacing
	 * request headers of the same name. User id, API key, advertising id, experiment id and
	 * capabilities are left out when empty or zero.
	 */
	public HashMap<String, String> getHeaders(NetworkRequest networkRequest) {
		HashMap<String,String> headers = new HashMap<String, String>();
		if (networkRequest.getHeaders() != null) {
			headers.putAll(networkRequest.getHeaders());
		}
		String userId = this.userAcct.getUserId();
		if (userId != null && !userId.equals("")) {
			headers.put("X-User-Id", userId);
		}
		headers.put("X-Device", devInfo.getDeviceString());

		headers.put("X-Sys", devInfo.getOsString());

		headers.put("X-Screen", devInfo.getScreenString());

		headers.put("X-Heap", Integer.toString(devInfo.getHeapSize()));

		headers.put("X-Device-Id", devInfo.getDeviceId());
		
		headers.put("X-App", appInfo.getAppString());

		headers.put("X-Sts", new Long(appInfo.getAppLaunchedTimestamp()).toString());
		if (!StringUtils.isEmpty(appInfo.getApiKey())) {
			headers.put("X-API-Key", appInfo.getApiKey());
		}
		String advertisingId = this.userAcct.getAdvertisingId(context);
		if (!StringUtils.isEmpty(advertisingId)) {
			headers.put("X-Adv-Id", advertisingId);
		}
		if (this.enableForcedExperimentId){
			String forcedExpId = this.userAcct.getExperimentId();
			if (forcedExpId != null && forcedExpId.length() > 0){
				headers.put("X-GroupConfig-Ids", forcedExpId);
			}
		}
		String clientCapabilities = getClientCapabilities();
		// A mask of 0 means no flag is set, so the header is omitted rather than sent as "0".
		if (!clientCapabilities.equals(Integer.toString(0))) {
			headers.put("X-Client-Capabilities", clientCapabilities);
		}

		return headers;
	}

	/**
	 * Waits on work.get() and turns the result into a DataResponse. Success reflects only the HTTP
	 * result, so an err passed with a successful response is kept next to the parsed object.
	 */
	public DataResponse buildDataResponseFromCommWork(Work work, Object fetcherObject, ClientError err) {
		DataResponse dataResponse = null;
		if (work != null){
			try {
				boolean wasSuccess = false;
				Response response = work.get();
				
				if (response != null && response.isSuccessful()) {
					wasSuccess = true;
				}else{
					/* 
					 * The work didn't succeed, so override the client error with a better message. If this is a
					 * SocketTimeoutException, we'll update the client error accordingly.
					 */
					wasSuccess = false;
					// On failure a socket timeout gives code 7; otherwise a missing or code-1
					// error becomes code 2 when the connectivity manager reports no network;
					// otherwise a missing error becomes code 1. A code-1 parse error on a failed
					// response while offline is reported as code 2.
					if(work.getException() != null && work.getException() instanceof SocketTimeoutException) {
						err = new ClientError(7, work.getException().getMessage());
					} else if((err == null || err.code == 1) && skConnMgr != null && !skConnMgr.isNetworkConnected()) {
						err = new ClientError(2, "Connection Manager reported no network connection");
					} else if (err == null) {
						err = new ClientError(1, "Request failed");
					}
				}

				dataResponse = new DataResponse(
						wasSuccess, 
						(response == null) ? 0 : response.getResponseCode(), 
						err, 
						fetcherObject,
						(response == null) ? null : response.getHeaders(),
						work);
			}
			catch(CancellationException ce) {
				Logger.getInstance().d(Area.COMM.getValue(), "buildDataResponseFromCommWork() request cancelled");
			}
			catch(Exception e) {
				Logger.getInstance().w(Area.COMM.getValue(), e, "buildDataResponseFromCommWork() request failed");
			}
		}
		// Reached for null work (the offline DO_NOT_CACHE path never enqueues), cancellation or
		// any exception; the status code is 0 and a missing error becomes code 1.
		if (dataResponse == null) {
			dataResponse = 
					new DataResponse(false, 
					0, 
					(err == null ? new ClientError(1, "Request failed") : err), 
					fetcherObject,
					null,
					work);
		}
		return dataResponse;

	}

	/**
	 * Stores each response cookie in the WebView cookie store under the request's host; null
	 * strings, an unparsable host and cookies the store rejects are skipped one at a time.
	 */
	private void updateCookies(NetworkRequest request, DataResponse dataResponse) {
		if (request != null && dataResponse != null) {
			List<String> cookieList = dataResponse.getCookies();
			if(cookieList != null) {
				String host = getDomainName(request.urlString);
				for(String cookieString : cookieList) {
					if(cookieString != null && host != null) {
						try {
							CookieManager cookieManager = CookieManager.getInstance();
							cookieManager.setCookie(host, cookieString);
						} catch (Exception e) {
							// cookies that can't be set are skipped
						}
					}
				}
			}
		}
	}
	
	public static String getDomainName(String url){
		String domain = null;
		try {
			URI uri = new URI(url);
			domain = uri.getHost();
			if (domain != null && domain.startsWith("www.")) {
				domain = domain.substring(4);
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return domain;
	}
	
	/**
	 * Pairs a request's callbacks so the map can hold them strongly while the task holds them
	 * weakly; either may be null, and the blocking fetch passes no finished callback.
	 */
	private class NetworkRequestCallbacks {
		
		private final INetworkResponseParseCallback parseCallback;
		private final INetworkRequestFinishedCallback finishedCallback;
		
		public NetworkRequestCallbacks(INetworkResponseParseCallback parseCallback, INetworkRequestFinishedCallback finishedCallback) {
			this.parseCallback = parseCallback;
			this.finishedCallback = finishedCallback;
		}

		public INetworkResponseParseCallback getParseCallback() {
			return parseCallback;
		}

		public INetworkRequestFinishedCallback getFinishedCallback() {
			return finishedCallback;
		}
		
	}

	/**
	 * Its background step does all enqueueing, waiting and parsing; onPostExecute delivers the
	 * result on the main thread.
	 */
	public class NetworkTask extends AsyncTask<Object, Void, DataResponse>{
		
		private NetworkRequest request;
		/**
		 * When the referent is gone, the response is built without a parsed object.
		 */
		private WeakReference<NetworkRequestCallbacks> callbackRef;
		// Set only by the blocking fetch, which has no map entry to keep the callbacks alive.
		private NetworkRequestCallbacks heldCallbacks;
		private SubmittableWork networkWork;
		
		public NetworkTask(NetworkRequest request, NetworkRequestCallbacks callback, SubmittableWork networkWork){
			if(networkWork == null){
				throw new IllegalArgumentException("'networkWork' can not be null");
			}
			this.request = request;
			if(callback != null){
				this.callbackRef = new WeakReference<NetworkRequestCallbacks>(callback);
			}
			this.networkWork = networkWork;
		}

		@Override
		protected DataResponse doInBackground(Object... params) {
			IAPIObject fetcherObject = null;
			ClientError err = null;
			Work enqueuedWork = null;
			
			try{
				// Clearing drops every header the work already carried; otherwise the default
				// locale is sent, so language "en" and country "US" give "en-US".
				if(request.ignoreRequestHeaders){
					networkWork.getRequest().getHeaders().clear();
				} else {
					Locale l = Locale.getDefault();
					String languageCode = l.getLanguage() + "-" + l.getCountry();

					networkWork.getRequest().getHeaders().put("Accept-Language", languageCode);
					if(request.contentType != null){
						networkWork.getRequest().getHeaders().put("Content-Type", request.contentType);
					}
				}
				
				boolean fetchOnlyFromCache = false;
				if (skConnMgr != null){
					boolean networkConnected = skConnMgr.isNetworkConnected();
					// Offline, DO_NOT_CACHE work fails at once with code 2 and is never enqueued;
					// any other work is enqueued as a copy restricted to the cache.
					if (! networkConnected){
						if (networkWork.getCachingBehavior().equals(CacheBehavior.DO_NOT_CACHE)) {
							err = new ClientError(2, "Connection Manager reported no network connection");
						} else {
							fetchOnlyFromCache = true;
						}
					}
				}
				
				if (err == null){
					
					if (fetchOnlyFromCache) {
						enqueuedWork = 
								CommManagerHolder.getInstance().enqueueWork(networkWork.getRequest().getUri(),
								networkWork.getRequest().getMethod(), 
								networkWork.getRequest().getPostData(),
								networkWork.getRequest().getHeaders(), 
								networkWork.getRequest().isIdempotent(), 
								networkWork.getRequestPriority().getStartingValue(),
								networkWork.getCachingPriority(),
								CacheBehavior.GET_ONLY_FROM_CACHE);
					} else {
						enqueuedWork = CommManagerHolder.getInstance().enqueueWork(networkWork);
					}
					
					// From here networkWork is the enqueued work, whose id is what cancel and the
					// retry policy use.
					networkWork = enqueuedWork;
					
					// Track the auth type used in this request; the retry policy provider uses it when handling 401 responses.
					request.setRequestWorkId(networkWork.getId());
					// The check, the put and the add run together under the map's lock.
					synchronized (requestIdToAuthType) {
						if (!requestIdToAuthType.containsKey(networkWork.getId())) {
							requestIdToAuthType.put(networkWork.getId(), Collections.synchronizedList(new ArrayList<Integer>()));
						}
						// Each waiting task adds one entry, so the list length counts the tasks
						// waiting on this id; the retry policy reads the first element.
						requestIdToAuthType.get(networkWork.getId()).add(request.authType);
					}
					Response response = null;
					try {
						response = enqueuedWork.get();
					} finally {
						// Runs even when get() throws; it removes the oldest entry and drops the
						// key once the list is empty, so cancelWork then sees no waiter.
						synchronized (requestIdToAuthType) {
							requestIdToAuthType.get(networkWork.getId()).remove(0);
							if (requestIdToAuthType.get(networkWork.getId()).size() <= 0) {
								requestIdToAuthType.remove(networkWork.getId());
							}
						}
					}
					// A 401 body goes to parse401Response so the caller gets the server's auth
					// error object; every other code, failures included, uses parseResponse.
					int responseCode = response.getResponseCode();
					if (callbackRef != null && callbackRef.get() != null && callbackRef.get().getParseCallback() != null){
						if (responseCode == 401) {
							fetcherObject = callbackRef.get().getParseCallback().parse401Response(response.getResponseBytes());
						} else {
							fetcherObject = callbackRef.get().getParseCallback().parseResponse(request, response.getResponseBytes());
						}
					}
				}
			} catch (Throwable e){
				Log.e(NetworkManager.class.getName(), e.toString());
				err = new ClientError(1, e.getMessage());
			}
			// Successes and code-2 failures have their own counters, and response_count grows for
			// every response either way.
			DataResponse response = buildDataResponseFromCommWork(enqueuedWork, fetcherObject, err); 
			if (response.success){
				networkStatsCounter.increment("success_count");
			}else if (response.clientError != null && response.clientError.code == 2){
				networkStatsCounter.increment("no_network_error_count");
			}
			networkStatsCounter.increment("response_count");
			return response;
		}
		
		@Override
		protected void onPostExecute(DataResponse response){
			// Both entries are removed before the callback runs, so the callback can fetch an
			// equal request again; isFetching turns off only afterwards and only when no task
			// remains.
			NetworkRequestCallbacks callbacks = requestCallbackMap.remove(request);
			networkTaskByRequestMap.remove(request);
			if (callbacks != null && callbacks.getFinishedCallback() != null){
				callbacks.getFinishedCallback().receivedResponse(request, response);
				if (networkTaskByRequestMap.size() == 0) {
					setIsFetching(false);
				}
			}
			// Cookies are stored after the finished callback has run.
			updateCookies(request, response);
		}
	}
	
	public boolean isBackgroundEnabled(){
		return this.skConnMgr.isBackgroundEnabled();
	}

	public boolean isFetching() {
		return isFetching;
	}
	
	/**
	 * Listeners for IS_FETCHING receive the events fired by setIsFetching.
	 */
	public void addPropertyChangeListener(String property, PropertyChangeListener l) {
		pcs.addPropertyChangeListener(property, l);
	}

	public void removePropertyChangeListener(String property, PropertyChangeListener l) {
		pcs.removePropertyChangeListener(property, l);
	}

	/*
	 * socket and connection timeout values
	 */
	private static final int MILLIS_SOCKET_TIMEOUT = 30000;
	private static final int MILLIS_CONNECTION_TIMEOUT = 5000;

	/*
	 * How many times to automatically retry on 401 errors before giving up.
	 */
	private static final int MAX_AUTH_RETRIES = 1;
	
	/*
	 * Associated literals
	 */
	public static final int HTTP_STATUS_SUCCESSFUL = 200;
	public static final int HTTP_STATUS_NOT_MODIFIED = 304;
	public static final int HTTP_STATUS_CLIENT_ERROR = 400;
	public static final int HTTP_STATUS_SERVER_ERROR = 500;
	
	// auth error
	public static final int HTTP_STATUS_FORBIDDEN = 403;
	
	/**
	 * Pool sizes follow the processor count: 4 processors give 5 core and 9 maximum threads, and
	 * idle threads beyond the core end after KEEP_ALIVE seconds.
	 */
	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
	private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
	private static final int KEEP_ALIVE = 1;
	

	/**
	 * Wraps the system connectivity service and creates the CookieSyncManager instance before
	 * building the manager, so it exists before any request stores cookies.
	 */
	public static NetworkManager createDefaultNetworkManager(Context appContext, Account userProfile, DeviceInfo devInfo, AppInfo appInfo, NetworkStatsCounter networkErrorController, boolean isForcedExperimentIdDebug) {
		ConnectivityManager connMgr = (ConnectivityManager)appContext.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		SKConnectivityManager connectivityManager = new SKConnectivityManager(connMgr);

		CookieSyncManager.createInstance( appContext ); 

		return new NetworkManager(appContext, connectivityManager, userProfile, devInfo, appInfo, networkErrorController, isForcedExperimentIdDebug);
	}
}
