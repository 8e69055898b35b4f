/*
 * Runs the app's HTTP requests on a thread pool and hands each result to a per-request callback.
 * fetch records the request in two maps keyed by the request, builds a NetworkTask with a snapshot
 * of the shared headers and starts it. doInBackground checks connectivity, sends the request,
 * follows redirects, lets the callback parse the body and wraps the outcome in a DataResponse.
 * onPostExecute clears both map entries, delivers the response and stores returned cookies. The
 * isFetching flag records whether tasks are still registered and is broadcast to property-change
 * listeners, while fetchInBackground runs the same fetch on the caller's thread without touching
 * the maps.
 */
package com.melmetro.app.fetchers.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.melmetro.app.application.Account;
import com.melmetro.app.application.AppInfo;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.controllers.NetworkStatsCounter;
import com.melmetro.app.fetchers.ClientError;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.fetchers.network.SKConnectivityManager;
import com.melmetro.app.util.AsyncTaskUtils;
import com.melmetro.app.util.StringUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NetworkManager {

	private static final int MILLIS_SOCKET_TIMEOUT = 30000;
	private static final boolean DISABLE_SSL_VALIDATION = false; // DO NOT RELEASE WITH THIS AS TRUE. MUST BE FALSE.
	private static final int MILLIS_CONNECTION_TIMEOUT = 5000;
	public static final int HTTP_STATUS_SUCCESSFUL = 200;
	public static final int HTTP_STATUS_NOT_MODIFIED = 304;
	public static final int HTTP_STATUS_CLIENT_ERROR = 400;
	public static final int HTTP_STATUS_FORBIDDEN = 403;
	public static final int HTTP_STATUS_SERVER_ERROR = 500;
	/**
	 * Property name used when firing isFetching changes; listeners registered under this name
	 * receive them.
	 */
	public static final String IS_FETCHING = "isFetching";
	private boolean isFetching;

	private final static int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	/**
	 * With 4 processors the pool keeps 5 core threads and allows 9; because the
	 * LinkedBlockingQueue is unbounded, a ThreadPoolExecutor queues extra tasks rather than
	 * growing past the core size.
	 */
	private final static int CORE_POOL_SIZE = CPU_COUNT + 1;
	private final static int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
	private final static int KEEP_ALIVE = 1;

	private SKConnectivityManager skConnMgr; // internal Connectivity Manager
	private Account userAcct;
	private DeviceInfo devInfo;
	private AppInfo appInfo;
	private NetworkStatsCounter networkStatsCounter;
	private final ExecutorService threadpool;
	private boolean showUrls;
	private boolean enableForcedExperimentId;
	/**
	 * Holds one running task per request, so an equal request is not started twice; entries are
	 * removed in cancel or onPostExecute.
	 */
	private HashMap<NetworkRequest, NetworkTask> networkTaskByRequestMap;
	/**
	 * Maps each running request to the callback that receives its response; onPostExecute takes
	 * the callback from here rather than from the task.
	 */
	private HashMap<NetworkRequest, INetworkCallback> requestCallbackMap;
    private PropertyChangeSupport pcs;
    private final Context context;
	
	public NetworkManager(Context context, SKConnectivityManager connMgr, Account userAcct,
			DeviceInfo devInfo, AppInfo appInfo, NetworkStatsCounter networkStatsCounter, boolean showUrls,
            boolean enableForcedExperimentId) {
		this.skConnMgr = connMgr;
		this.userAcct = userAcct;
		this.devInfo = devInfo;
		this.appInfo = appInfo;
		this.networkStatsCounter = networkStatsCounter;
		this.threadpool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                KEEP_ALIVE,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
		this.showUrls = showUrls;
		this.enableForcedExperimentId = enableForcedExperimentId;
		this.networkTaskByRequestMap = new HashMap<NetworkRequest, NetworkTask>();
		this.requestCallbackMap = new HashMap<NetworkRequest, INetworkCallback>();
        this.pcs = new PropertyChangeSupport(this);
        this.context = context;
	}

	/*
	 * Fetch the NetworkRequest.
	 * 
	 * @param request 			the request to fetch
	 * @param callback			the fetcher's callback implementation
	 */

	public void fetch(NetworkRequest request, INetworkCallback callback)
	{
		// A null request or callback is ignored without error.
		if (request != null && callback != null)
		{
			// do not fetch if this request is already in progress
			NetworkTask networkTask = networkTaskByRequestMap.get(request);
			// Lookup relies on NetworkRequest's equals and hashCode, so a request equal to one
			// still registered is dropped rather than queued.
			if (networkTask == null)
			{
				if (showUrls) {
					Log.v(NetworkManager.class.getSimpleName(), request.urlString);
				}
				
				requestCallbackMap.put(request, callback);
				// Headers are built now, so account or device changes after this call do not reach
				// this task.
				networkTask = new NetworkTask(request, callback, this.getHeaders());
				networkTaskByRequestMap.put(request, networkTask);
				AsyncTaskUtils.executeOnExecutor(networkTask, threadpool);
				// Only the first task since the maps were last empty changes the flag; later calls
				// leave it true and fire nothing.
				this.setIsFetching(true);
			}
		}
	}
	
	public void cancel(NetworkRequest request)
	{
		if (request != null)
		{
			NetworkTask networkTask = networkTaskByRequestMap.get(request);
			if (networkTask != null)
			{
				// A cancelled AsyncTask does not get onPostExecute, so the map entries are removed
				// here instead and the callback never hears of this request.
				AsyncTaskUtils.cancelTask(networkTask, true);
				networkTaskByRequestMap.remove(request);
				requestCallbackMap.remove(request);
				if (networkTaskByRequestMap.size() == 0)
				{
					this.setIsFetching(false);
				}
			}
		}
	}
	
	private void setIsFetching(boolean newValue)
	{
        // Listeners are only notified when the value actually changes.
        if (newValue != isFetching)
        {
        	boolean oldValue = isFetching;
        	isFetching = newValue;
        	pcs.firePropertyChange(IS_FETCHING, oldValue, newValue);
        }
	}
	
	private String getClientCapabilities() {
		// Each condition sets its own bit, e.g. Bluetooth on and rooted gives 1|2 = 3, sent as
		// "3".
		int flags = 0;
		flags |= (this.devInfo.btEnabled()?1:0);
		flags |= (this.devInfo.isRooted()?2:0);
		flags |= (this.devInfo.isLocationFaked()?4:0);
		return Integer.toString(flags);
	}
	
	/*
	 * Returns the HTTP headers that should be sent to the server
	 * with every request.
	 * 
	 * @return 		key-value mapping of HTTP headers 
	 */
	private HashMap<String, String> getHeaders() {
		HashMap<String, String> headers = new HashMap<String, String>();

		// add user headers
		String userId = userAcct.getUserId();
		// The user id header is omitted for a null or empty id.
		if((userId != null) && (!userId.equals(""))) {
			headers.put("X-User-Id", userId);
		}

		// add device headers
		headers.put("X-Device", devInfo.getDeviceString());
		headers.put("X-Sys", devInfo.getOsString());
		headers.put("X-Screen", devInfo.getScreenString());
		headers.put("X-Heap", Integer.toString(devInfo.getHeapSize()));
		headers.put("X-Device-Id", devInfo.getDeviceId());

		// add app headers
		headers.put("X-App", appInfo.getAppString());
		headers.put("X-Sts", String.valueOf(appInfo.getAppLaunchedTimestamp()));
		
		if(!StringUtils.isEmpty(appInfo.getApiKey())) {
			headers.put("X-API-Key", appInfo.getApiKey());
		}

		String advertisingId = userAcct.getAdvertisingId(context);
		if(!StringUtils.isEmpty(advertisingId)) {
			headers.put("X-Adv-Id", advertisingId);
		}
		
		// account for group override
		if (enableForcedExperimentId) {
			String forcedExpId = userAcct.getExperimentId();
			if(forcedExpId != null && forcedExpId.length() > 0) {
				headers.put("X-GroupConfig-Ids", forcedExpId);
			}
		}
		
		// only send the capabilities header if at least one flag is set
		String clientCapabilities = this.getClientCapabilities();
		// "0" means no bit was set, so the header is left out.
		if(!clientCapabilities.equals(Integer.toString(0))) {
			headers.put("X-Client-Capabilities", clientCapabilities);
		}
		
		return headers;
	}

	/*
	 * Performs the request synchronously on the calling thread.
	 */
	public DataResponse fetchInBackground(NetworkRequest networkRequest, INetworkCallback callback)
	{
		// The task is not registered or executed, so onPostExecute never runs: the callback's
		// receivedResponse is not called, no cookies are stored and isFetching is untouched; only
		// parseResponse is used.
		NetworkTask networkTask = new NetworkTask(networkRequest, callback, this.getHeaders());
		return networkTask.doInBackground();
	}

	
	/*
	 * Handles the actual HTTP network fetch and returns a DataResponse.
	 */
	public class NetworkTask extends AsyncTask<Object, Void, DataResponse> {
		private NetworkRequest request;
		/**
		 * Held weakly so a running task does not keep its callback alive; if the callback has been
		 * collected, parsing is skipped and content stays null.
		 */
		private WeakReference<INetworkCallback> callbackRef;
		private HashMap<String, String> requestHeadersMap;
		
		public NetworkTask(NetworkRequest request,
				INetworkCallback callback, HashMap<String, String> requestHeadersMap)
		{
			this.request = request;
			if (callback != null) {
				callbackRef = new WeakReference<INetworkCallback>(callback);
			}
			this.requestHeadersMap = requestHeadersMap;
		}

		/*
		 * Perform the network fetch and return a DataResponse that will be handled by the callback.
		 */
		@Override
		protected DataResponse doInBackground(Object... params)
		{
			DataResponse response;
			ClientError err = null;
			int statusCode = 0;

			// Check with Connection Manager before doing Network Fetch
			boolean connected;
			// Without a connectivity manager the check is skipped and the fetch is attempted
			// anyway.
			if (skConnMgr != null) {
				connected = skConnMgr.isNetworkConnected();
				if(!connected) {
					networkStatsCounter.increment("no_network_error_count");
					err = new ClientError(2, "Connection Manager reported no network connection");				
				}
			}

			// fetch from network if no error has been set
			Object content = null;
			Map<String, List<String>> cookies = null;
			// An error set by the connectivity check skips the request, leaving statusCode at 0.
			if(err == null) {
				InputStream dataStream = null;
				HttpURLConnection urlConnection = null;
				try {
					URL url = new URL(request.urlString);
					urlConnection = (HttpURLConnection) url.openConnection();
			
					// Set the connection timeout
					urlConnection.setConnectTimeout(MILLIS_CONNECTION_TIMEOUT);
					
					// give up after 30 seconds of no new data
					urlConnection.setReadTimeout(MILLIS_SOCKET_TIMEOUT);

					// set headers
					if(!request.ignoreRequestHeaders) {
						// Copies every shared header onto the connection unless the request opts
						// out.
						for(Map.Entry<String, String> entry : requestHeadersMap.entrySet()) {
							String[] keyAndVal = { entry.getKey(), entry.getValue() };
							urlConnection.setRequestProperty(keyAndVal[0], keyAndVal[1]);
						}
					}
					
					// set content type if required
					if(request.contentType != null) {
						urlConnection.setRequestProperty("Content-Type", request.contentType);
					}

					// Inform the server what language user wants
					Locale loc = Locale.getDefault();
					// Gives a tag such as "en-US"; when the locale has no country the value ends
					// in a bare "-".
					String locale = loc.getLanguage() + "-" + loc.getCountry();
					urlConnection.setRequestProperty("Accept-Language", locale);

					// perform URL request
					if(request.isPost) {
						
						// Output must be enabled before getOutputStream, which also makes the
						// request a POST; if neither body field is set, the stream is opened and
						// closed with nothing written.
						urlConnection.setDoInput(true);
						urlConnection.setDoOutput(true);
						OutputStream out = null;
						out = urlConnection.getOutputStream();
						if(request.bodyString != null) {
							BufferedWriter writer = null;
							writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
							writer.write(request.bodyString);
							writer.flush();
							writer.close();
						} else if(request.bodyBytes != null) {
							DataOutputStream dos = new DataOutputStream(out);
							dos.write(request.bodyBytes);
							dos.flush();
							dos.close();
						}
						out.close();
						
					} // end if isPost
					
					// Check Status Code. If set to redirect, connect again
					statusCode = urlConnection.getResponseCode();
					// Repeats for chained 301/302 responses, each Location resolved against the
					// current URL so relative targets work.
					while(statusCode == HttpURLConnection.HTTP_MOVED_TEMP || 
							statusCode == HttpURLConnection.HTTP_MOVED_PERM) {

						String location = urlConnection.getHeaderField("Location");
						urlConnection.disconnect();
						url = new URL(url, location);
						urlConnection = (HttpURLConnection)url.openConnection();
						statusCode = urlConnection.getResponseCode();
					}

					// perform callback on the input stream
					dataStream = new BufferedInputStream(urlConnection.getInputStream());
					if (callbackRef != null && callbackRef.get() != null)
					{
						content = callbackRef.get().parseResponse(request, dataStream);
					}
				
										
				}catch (IOException e) {
					Log.e(NetworkManager.class.getName(), e.toString());
					// Timeouts from the connect or read limits get code 7; any other I/O failure
					// gets code 1.
					if (e instanceof SocketTimeoutException) {
						err = new ClientError(7, e.getMessage());
					} else {
						err = new ClientError(1, e.getMessage());
					}
	            } catch (Throwable t) {
	            	Log.e(NetworkManager.class.getName(), t.toString());
	            	err = new ClientError(1, t.getMessage());
	            }finally {
	            	if(dataStream != null) {
						try {
							dataStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
	            	}
	            	if(urlConnection != null) {
	            		// Header fields are taken even after a failure, as long as a connection
	            		// was opened; they go into the DataResponse as its cookie data.
	            		cookies = urlConnection.getHeaderFields();
	            		urlConnection.disconnect();
	            	}
	            }
			}	

			// determine if network fetch was successful
			boolean success = false;
			if(err == null) {
				// Success needs no error and a status below 400, e.g. 200 and 304 both count.
				if (HTTP_STATUS_CLIENT_ERROR > statusCode)
				{
					success = true;
					networkStatsCounter.increment("success_count");
				}
			}

			// return result for processing in onPostExecute()
			response =  new DataResponse(success, statusCode, err, content, cookies);
			// Counted for every response, including ones that failed before any request was sent.
			networkStatsCounter.increment("response_count");
			return response;
		}

		@Override
		protected void onPostExecute(DataResponse result)
		{
			// remove callback from mapping and pass result to callback for handling
			INetworkCallback callback = requestCallbackMap.remove(request);
			networkTaskByRequestMap.remove(request);
			if (callback != null)
			{
				callback.receivedResponse(request, result);
				// The flag is only reset when a callback was still registered.
				if (networkTaskByRequestMap.size() == 0)
				{
					setIsFetching(false);
				}
			}
			
			List<String> cookies = result.getCookies();
			if(cookies != null) {
				String domain = NetworkManager.getDomainName(request.urlString);
				for(String cookie : cookies) {
					if (cookie != null && domain != null) {
						CookieManager.getInstance().setCookie(domain, cookie);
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
	
	public boolean isBackgroundEnabled()
	{
		// Delegates to the connectivity manager passed at construction.
		return skConnMgr.isBackgroundEnabled();
	}
	
	public boolean isFetching()
	{
		return this.isFetching;
	}

    public void addPropertyChangeListener(String name, PropertyChangeListener l)
    {
        pcs.addPropertyChangeListener(name, l);
    }

    public void removePropertyChangeListener(String name, PropertyChangeListener l)
    {
        pcs.removePropertyChangeListener(name, l);
    }
    
    /**
     * Builds a manager backed by the system ConnectivityManager; the supplied stats counter is
     * used for all response and error counts.
     */
    public static NetworkManager createDefaultNetworkManager(Context appContext, Account userAcct, DeviceInfo devInfo,
            AppInfo appInfo, NetworkStatsCounter networkErrorController, boolean showUrls, boolean enableForcedExperimentId)
    {
        // retrieve connectivity manager information
        ConnectivityManager connMgr = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        SKConnectivityManager skConnMgr = new SKConnectivityManager(connMgr);

        // create a single instance of CookieSyncManager for the app
        CookieSyncManager.createInstance(appContext);

        //Create the network manager
        return new NetworkManager(appContext, skConnMgr, userAcct, devInfo, appInfo, networkErrorController,
                showUrls, enableForcedExperimentId);
    }
}
