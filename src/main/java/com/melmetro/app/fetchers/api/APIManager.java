package com.melmetro.app.fetchers.api;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import com.melmetro.app.application.Account;
import com.melmetro.app.application.AppInfo;
import com.melmetro.app.application.LibPreferences;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.fetchers.ClientError;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.network.INetworkCallback;
import com.melmetro.app.fetchers.network.NetworkManager;
import com.melmetro.app.fetchers.network.NetworkRequest;
import com.melmetro.app.util.NotificationCenter;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Scanner;
import java.util.Set;

import com.melmetro.app.fetchers.network.QueryParameter;
import org.json.JSONException;
import org.json.JSONObject;

// Note: APIManager only accepts requests on the UI thread.
public class APIManager implements INetworkCallback, IAPICommonHandlerCallback {
	
    private final static String SERVER_TOKEN_KEY = "k";
    
    public static class APIRequestState {
        public DataResponse response;
        public int nextHandlerIndex;
        public NetworkRequest networkRequest;
        public IAPICallback callback;
        public boolean isBackgroundRequest;
    }
    // Authentication types.
    public static final int AuthenticationTypeNone = 0;
    public static final int AuthenticationTypeUser = 1;
    public static final int AuthenticationTypeApp = 2;
    public static final int AuthenticationTypeDeveloper = 3;
    
    // JSON Mapping Keys
    public static final String ResponseClass = "responseClass";
    public static final String UseHttps = "useHttps";
    public static final String Path = "path";
    public static final String UsePost = "usePost";
    public static final String AuthenticationType = "authenticationType";
    public static final String MODIFIES_SESSION_KEY = "modifiesSession";
    
    public final static int EventTypeNetworkRequestTimeout = 420001; 

    private NetworkManager networkManager;
    private Account userAcct;
    private AppInfo appInfo;
    private String domain;
    private int apiDetailsResourceId;
    boolean disableHTTPS;
    private JSONObject apiDetails;
    private Resources resources;
    private NotificationCenter notificationCenter;
    private ArrayList<IAPICommonHandler> handlerList;
    
    private LibPreferences libPrefs;
    private String serverToken;
    private SKLogger logger;
    private boolean enableNetworkRequestTimeoutLogging;
    
    // Map that links the APIRequest to the APIRequestState.
    private HashMap<IAPIObject, APIRequestState> apiToAPIRequestStateMap;
    
    // Map that links the NetworkRequests to the APIRequest.
    private HashMap<NetworkRequest, IAPIObject> networkRequestToAPIRequestMap;
    
    // Tracks request that get retried when they get an auth error.
    private HashSet<IAPIObject> setOfAPIRequestsCurrentlyBeingRetried;
    
    private IAPIObject requestThatModifiesSessionKey;
    
    public final static String APIMANAGER_AUTHENTICATION_FAILED_EVENT = "APIManagerAuthenticationFailedEvent";
    
    public APIManager(
    		NetworkManager networkManager, 
    		AppInfo appInfo, 
    		Account userAcct, 
    		String domain, 
    		boolean sslDisabled, 
    		int apiPathResourceId, 
    		Resources resources,
    		NotificationCenter notificationCenter,
    		LibPreferences libPrefs,
    		SKLogger logger) {
    	
        // Initialize member variables
        this.networkManager = networkManager;
        this.appInfo = appInfo;
        this.userAcct = userAcct;
        this.domain = domain;
        this.disableHTTPS = sslDisabled;
        this.apiDetailsResourceId = apiPathResourceId;
        this.resources = resources;
        this.notificationCenter = notificationCenter;
        this.libPrefs = libPrefs;
        this.logger = logger;
        
        this.apiToAPIRequestStateMap = new HashMap<IAPIObject, APIRequestState>();
        this.networkRequestToAPIRequestMap = new HashMap<NetworkRequest, IAPIObject>();
        this.setOfAPIRequestsCurrentlyBeingRetried = new HashSet<IAPIObject>();
        this.requestThatModifiesSessionKey = null;
        this.handlerList = new ArrayList<IAPICommonHandler>();
        
        if (libPrefs != null) {
        	// The token saved by an earlier run is restored, so the first requests can send it
        	// before any X-Token header arrives.
        	this.serverToken = this.libPrefs.getAPIManagerToken();
        }
        
    }
    
    /**
     * Register handlers for response processing <b>before</b> notification to the completion block.
     * Handlers will be called in the order that they are registered. Call this method in a thread-safe manner. 
     * @param handler, an IAPICommonHandler, used to process responses <b>before</b> notification to the completion block.
     */
    /** The API host of the requests made from now on (the environment switch). */
    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void registerHandler(IAPICommonHandler handler) {
        if (handler != null) {
        	handlerList.add(handler);
        }
    }
    
    /**
     * Main API fetching method.
     * Send an asynchronous request to the API based upon the passed in APIRequest. The entry corresponding to the passed 
     * in APIRequest is looked up in the API details resource
     * and then used to populate the query and URL domain. It supports both GET and POST requests 
     * @param apiRequest, an APIRequest object.
     * @param callback the client callback for the response.
     */
    public void fetch(IAPIObject apiRequest, IAPICallback callback) {
    	fetch(apiRequest, callback, false);
    }
    
    /**
     * Same as fetch, but marks the request as a background request.
     * @param apiRequest, an APIRequest object.
     * @param callback the client callback for the response.
     */
    public void fetchInBackground(IAPIObject apiRequest, IAPICallback callback) {
    	fetch(apiRequest, callback, true);
    }
    
    /**
     * Compares threads directly, so fetch and cancel called off the main thread return without
     * doing anything.
     */
    private boolean isNotOnMainThread() {
    	return !(Looper.getMainLooper().getThread() == Thread.currentThread());   	
    }
    
    /**
     * Main API fetching method.
     * Builds the NetworkRequest based upon the passed in APIRequest and call it. 
     * @param apiRequest, an APIRequest object.
     * @param callback the client callback for the response.
     * @param isBackgroundRequest app specific boolean flag which allows clients to perform conditional actions based on the fact that a request was made in background
	 * mode.
     */
    private void fetch(IAPIObject apiRequest, IAPICallback callback, boolean isBackgroundRequest) {
    	// Make sure we are on the main thread and the APIRequest and closure are valid.
    	if (isNotOnMainThread() || apiRequest == null || callback == null) { 
    		return;
    	}
    	
    	// The request object itself is the map key, so fetching the same instance again while it
    	// is in flight is silently ignored.
    	if (this.apiToAPIRequestStateMap.get(apiRequest) != null) {
    		// The APIRequest is still being processed, don't duplicate fetch.
    		return;
    	}
    	
    	NetworkRequest networkRequest = buildNetworkRequest(apiRequest);
    	// A null request still gets queued while a session-modifying request is pending, because
    	// it is rebuilt on resume with the new session key; only when nothing is pending is the
    	// failure reported at once.
    	if (networkRequest == null && this.requestThatModifiesSessionKey == null) {
    		// Return an error if the networkRequest could not be built; no point in placing this
            // APIRequest into the requests list.
            DataResponse dataResponse = new DataResponse(false, HttpURLConnection.HTTP_BAD_REQUEST, 
            		new ClientError(5, "No Error"), null);
            callback.receivedResponse(apiRequest, dataResponse);
            callback.completedResponse(apiRequest, dataResponse);
    	} else {
    		APIRequestState apiRequestState = new APIRequestState();
    		apiRequestState.isBackgroundRequest = isBackgroundRequest;
    		apiRequestState.callback = callback;
    		this.apiToAPIRequestStateMap.put(apiRequest, apiRequestState);
    		
    		// If a request that modifies the session key is pending, do not fetch the NetworkRequest yet.
    		if (this.requestThatModifiesSessionKey == null) { 
    			JSONObject requestDetails = this.getRequestDetails(apiRequest.getClass().getSimpleName());
    			// Only the first request flagged modifiesSession becomes the gate; later ones
    			// fetched during the gate are suspended like any other request.
    			if (requestDetails != null && requestDetails.optBoolean(MODIFIES_SESSION_KEY) == true) {
    				this.requestThatModifiesSessionKey = apiRequest;
    			}
    			apiRequestState.networkRequest = networkRequest;
    			this.networkRequestToAPIRequestMap.put(networkRequest, apiRequest);
    			networkManager.fetch(networkRequest, this);
    		}  
    	}
    }
    
    public void cancel(IAPIObject apiRequest, IAPICallback callback) {
    	// Make sure we are on the main thread and the APIRequest and closure are valid.
    	if (isNotOnMainThread() || apiRequest == null || callback == null) { 
    		return;
    	}
    	
    	
    	APIRequestState apiRequestState = this.apiToAPIRequestStateMap.get(apiRequest);
    	if (apiRequestState == null) {
    		// The APIRequest is not being processed.
    		return;
    	}
    	
    	// Resume suspended requests.
    	if (this.requestThatModifiesSessionKey == apiRequest) {
    		this.resumeSuspendedRequests();
    	}

    	IAPICallback reqCallback = apiRequestState.callback;
    	if (reqCallback != null && reqCallback.equals(callback)) {
            // Before a response arrives, cancel tears the request down; afterwards the state must
            // stay until handlers finish, so only the callback is cleared and later callbacks
            // become no-ops.
            if (apiRequestState.response == null) {
                
                if (apiRequestState.networkRequest != null) {
                	networkManager.cancel(apiRequestState.networkRequest);
                }
                
                this.cleanupAPIRequest(apiRequest);
                
            } else {
                // A response already arrived: stop retrying and drop the callback.
            	this.setOfAPIRequestsCurrentlyBeingRetried.remove(apiRequest);
            	
                apiRequestState.callback = null;
            }
            
    	}
    }
    
    private void refetchNetworkRequestForAPIRequest(IAPIObject apiRequest) {
    	APIRequestState apiRequestState = this.apiToAPIRequestStateMap.get(apiRequest);
        // A cancelled request whose callback is gone is dropped instead of being refetched.
        if (apiRequestState.callback == null) {
            this.cleanupAPIRequest(apiRequest);
        } else {
            // Removing the state first is required: fetch refuses requests that already have a
            // state entry.
            this.apiToAPIRequestStateMap.remove(apiRequest);
            if (apiRequestState.networkRequest != null) {
            	this.networkRequestToAPIRequestMap.remove(apiRequestState.networkRequest);
            }
            
            this.fetch(apiRequest, apiRequestState.callback, apiRequestState.isBackgroundRequest);
         }
    }

    /**
     * Uses request details JSON object to construct an NetworkRequest object.
     * @param apiRequest The api request.
     * @return The generated request.
     */
    public NetworkRequest buildNetworkRequest(IAPIObject apiRequest) {
        NetworkRequest req = null;
        JSONObject requestDetails = this.getRequestDetails(apiRequest.getClass().getSimpleName());
        if (requestDetails != null) {
            Uri.Builder uriBuilder = new Uri.Builder();
            try {
                buildURLString(uriBuilder, requestDetails);
                boolean usePost = requestDetails.getBoolean(APIManager.UsePost);
                int authenticationType = requestDetails.getInt(APIManager.AuthenticationType);
                ArrayList<QueryParameter> params = this.getParams(apiRequest);
                // Construct the request with the appropriate authentication based on the request details.
                if (authenticationType == AuthenticationTypeNone) {
                    req = new NetworkRequest(usePost, null);
                } else if (authenticationType == AuthenticationTypeUser) {
                    // If there is no account, req stays null and fetch reports the request as
                    // unbuildable.
                    if (userAcct!=null && userAcct.accountExists()) {
                      req = new AuthenticatedRequest(userAcct.getSessionKey(), usePost, null);
                      if (this.serverToken != null) {
                      	// The stored server token travels as an extra parameter only on
                      	// user-authenticated requests.
                      	params.add(new QueryParameter(SERVER_TOKEN_KEY, this.serverToken));
                      }
                    } 
                } else if (authenticationType == AuthenticationTypeDeveloper) {
                    // Unlike the app branch, this one reads appInfo without a null check, so
                    // appInfo must be set for developer-authenticated requests.
                    byte[] secret = appInfo.getInfo();
                    req = new AuthenticatedRequest(secret, usePost, null);
                } else {
                    if (appInfo!=null) {
                        req = new AuthenticatedRequest(appInfo.getInfo(), usePost, null);
                    }
                }
                
                if (req!=null) {
                    req.populateURL(uriBuilder, params);
                    req.requestPath = requestDetails.getString(APIManager.Path);
                }
                
            }
            catch (JSONException e) {
            	Log.e(APIManager.class.getName(), e.toString());
                req = null;
            }	
            catch (UnsupportedEncodingException e) {
            	Log.e(APIManager.class.getName(), e.toString());
                req = null;
            }
            catch (IllegalArgumentException e) {
            	Log.e(APIManager.class.getName(), e.toString());
                req = null;
            }
        }
        return req;
    }
    
    private void buildURLString(Uri.Builder uriBuilder, JSONObject requestDetails) throws JSONException {
        if (uriBuilder != null && requestDetails != null) {
	        if(this.disableHTTPS){
	            uriBuilder.scheme("http");
	        } else {
	            uriBuilder.scheme("https");
	        }
	        uriBuilder.encodedAuthority(this.domain);
	        uriBuilder.path(requestDetails.getString(Path));
        }
    }
    
    private ArrayList<QueryParameter> getParams(IAPIObject apiRequest) throws JSONException {
        ArrayList<QueryParameter> params = new ArrayList<QueryParameter>();
        if (apiRequest != null) {
	        JSONObject json = apiRequest.toJSONObject();
	        // Add all non null key-value pairs to the parameters list
	        if (json != null) {
	        	Iterator iterator = json.keys();
	            while (iterator.hasNext()) {
	                String key = (String) iterator.next();
	                Object val = json.get(key);
	                if (val != null) {
	                	String valueStr;
                		if (val instanceof Boolean) {
                			// Booleans are sent as "1" or "0"; a true flag becomes ("flag", "1").
                			valueStr = ((Boolean)val).equals(true) ? "1" : "0";
                		} else {
                			valueStr = val.toString();
                		}
                		params.add(new QueryParameter(key,valueStr));
	                }
	            }
	        }
        }
        return params;
    }
    

    /**
     * Get the request details from the api path details.
     * @param requestClassName The name of the request class.
     * @return The corresponding request details.
     */
    private JSONObject getRequestDetails(String requestClassName) {
        // The details resource is parsed once and cached; a failed load leaves it null, so it is
        // read again on the next lookup.
        if (this.apiDetails == null){
        	this.apiDetails = this.loadDetailsFromFile(this.apiDetailsResourceId);
        }
    	
        JSONObject details = null;
    	if (this.apiDetails != null) {
    		// Nested class simple names are looked up by the part after the first "$", e.g.
    		// "Outer$Req" uses the key "Req".
    		if(!requestClassName.contains("$")){
    			details = this.apiDetails.optJSONObject(requestClassName);
    		} else {
    			details = this.apiDetails.optJSONObject(requestClassName.substring(requestClassName.indexOf("$")+1));
    		}
    	}
    	return details;
    }


    private JSONObject loadDetailsFromFile(int resourceId) {
        JSONObject json = null;
        // A resource id of 0 means no details file, so every lookup returns null and every request
        // fails to build.
        if (resourceId!=0) {
        	StringBuilder plistData = new StringBuilder();
        	try {
        		InputStream input = resources.openRawResource(this.apiDetailsResourceId);
        		BufferedReader reader = new BufferedReader(new InputStreamReader(input));
        		String line;
        		while ((line = reader.readLine()) != null) {
        			// Lines are joined with no separator, which is fine for JSON but merges
        			// anything split across a line break.
        			plistData.append(line);
        		}
        		reader.close();
        		json = new JSONObject(plistData.toString());
        	} catch (Resources.NotFoundException e) {
        		Log.e(APIManager.class.getName(), e.toString());
        		json = null;
        	} catch (FileNotFoundException e) {
        		Log.e(APIManager.class.getName(), e.toString());
        		json = null;
        	} catch (IOException e) {
        		Log.e(APIManager.class.getName(), e.toString());
        		json = null;
        	} catch (JSONException e) {
        		Log.e(APIManager.class.getName(), e.toString());
        		json = null;
        	}

        } 
        return json;
    }
    
    public JSONObject toJSON(IAPIObject iAPIObject) {
    	JSONObject ret = null;
    	try {
    		ret = iAPIObject.toJSONObject();
    	} catch (JSONException e) {
    		Log.e(APIManager.class.getName(), e.toString());
    	}
    	return ret;
    }
    
    public IAPIObject fromJSON(JSONObject jsonObj, Class<?> objectClass) {
    	
    	try {
    		// The response class needs a public no-argument constructor; otherwise the error is
    		// logged and null is returned.
    		IAPIObject object = (IAPIObject)objectClass.newInstance();
    		object.populateUsingJSONObject(jsonObj);
    		// As the classes' own fromJson(json, true): the defaults the answer leaves out.
    		if (object instanceof PostProcessable) {
    			((PostProcessable) object).postProcess();
    		}
    		return object;
    	} catch (InstantiationException e) {
    		Log.e(APIManager.class.getName(), e.toString());
    	} catch (IllegalAccessException e) {
    		Log.e(APIManager.class.getName(), e.toString());
    	} catch (JSONException e) {
    		Log.e(APIManager.class.getName(), e.toString());
    	}
    	return null;
    }
    
    @Override
    public Object parseResponse(NetworkRequest request, InputStream inputStream) {
    	IAPIObject parsedObject = null;
    	
        IAPIObject apiRequest = this.networkRequestToAPIRequestMap.get(request);
        if (apiRequest ==null) {
            return parsedObject; 
        }
        APIRequestState apiRequestState = this.apiToAPIRequestStateMap.get(apiRequest);
        if (apiRequestState == null) {
        	return parsedObject;
        }
        
    	try {
    		// The "\\A" delimiter makes next() return the whole stream as one token; an empty body
    		// gives a null string and no parsed object.
    		Scanner s = new Scanner(inputStream).useDelimiter("\\A");
    		String responseString = s.hasNext() ? s.next() : null;
    		
    		if (responseString != null) {
	        	JSONObject responseJSON = new JSONObject(responseString);
	        	JSONObject requestDetails = getRequestDetails(apiRequest.getClass().getSimpleName());
	        	
	        	if (requestDetails != null) {
		            String className = requestDetails.getString(APIManager.ResponseClass);
		            // The response class name in the details must be fully qualified, since
		            // Class.forName resolves it without a package prefix.
		            Class<?> responseClass = Class.forName(className);
		            parsedObject = fromJSON(responseJSON, responseClass);
	        	}
    		}
    	} catch (JSONException e) {
    		Log.e(APIManager.class.getName(), e.toString());
    		parsedObject = null;
    	} catch (ClassNotFoundException e) {
    		Log.e(APIManager.class.getName(), e.toString());
    		parsedObject = null;
    	}
    	return parsedObject;
    }

    @Override
    public void receivedResponse(NetworkRequest request, DataResponse response) {
    	IAPIObject apiRequest = this.networkRequestToAPIRequestMap.get(request);
        if (apiRequest == null) {
            return;
        }
        
        APIRequestState apiRequestState = this.apiToAPIRequestStateMap.get(apiRequest);
        if (apiRequestState == null) {
            return;
        }
        
        // Handle all errors on the server.
        boolean authenticationFailed = response.getHeader("X-Auth-Error") != null;
        if (authenticationFailed) {
        	response.success = false;
        }
                
        // Null data with no client error means parsing failed and is given client error code 4; an
        // existing code 7 is logged as a timeout when logging is on.
        if (response.responseData == null) { // Response could not be parsed.
        	response.success = false;
        	if (response.clientError == null) {
        		response.clientError = new ClientError(4, "Response could not be parsed");
        	} else if (response.clientError.code == 7 &&
        			this.enableNetworkRequestTimeoutLogging) {
        		// Log network request timeouts.
        		JSONObject record = new JSONObject();
                
                try {
                    record.put("event_type", EventTypeNetworkRequestTimeout);
                    record.put("failed_request_url_path", request.requestPath);
                    logger.logPersistentEvent(record);
                } catch (JSONException e) {
                }
        	}
        }

        // A successful HTTP 304 Not Modified carries no response data.
		if (response.success && response.httpStatusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
			// A successful 304 keeps success true but drops any data, so callers must rely on
			// their cached copy.
			response.responseData = null;
		}
        
		if (!response.success) {
			// Nullify responses that are an error.
			response.responseData = null;
		}
        // Set the response in APIRequestState.
        apiRequestState.response = response;
       
        // In case of this request modifies the session key, we need to:
        //    1. If the user has changed -> Cancel all other pending requests gracefully.
        //       Note: It is possible that there are no pending requests.
        //    2. Otherwise -> Resume all pending requests.
        //       Note: It is possible that there are no pending requests.
        
        if (requestThatModifiesSessionKey!=null) {
        	// Make sure that this is the API request that modifies the user, usually the login request.
        	if (requestThatModifiesSessionKey.equals(apiRequest)) {
        		boolean hasUserChanged= false;
        		// We can now check for the new user id and session token.
        		if (response.responseData !=null) {
        			try {
        				JSONObject responseJSON = ((IAPIObject)response.responseData).toJSONObject();
        				
        				if (responseJSON != null) {
        					String newUserId = responseJSON.isNull("user_id") ? null : responseJSON.optString("user_id");
			                String newSessionKey = responseJSON.isNull("session_key_base64_enc") ? null : responseJSON.optString("session_key_base64_enc");
			                
			                // A missing field is null and is not compared against the account.
			                if (response.success && (newUserId !=null || newSessionKey !=null)) {
			
			                	// A user counts as changed if the user id differs from the
			                	// account's or the session key no longer matches; either one
			                	// cancels every suspended request instead of resuming it.
			                	if ((newUserId != null && !(newUserId.equals(this.userAcct.getUserId()))) ||  (newSessionKey != null && !userAcct.matchesEncryptedSessionKey(newSessionKey)))
			                		{
				                    hasUserChanged = true;
				                }
			                } else {
			                	hasUserChanged = false;
			                }
        				}
        			} catch(JSONException e) {
        				Log.e(this.getClass().getName(), e.toString());
        			}
        		}
        		
        		if (hasUserChanged) {
        			this.cancelSuspendedRequests();
        			// Make sure this request is processed, especially as it might not have user info.
        			this.executeCallbacksForRequest(apiRequest);
        		} else {
        			this.resumeSuspendedRequests();
                    // Make sure this request is processed, it has the newly fetched token.
                    this.executeCallbacksForRequest(apiRequest);
        		}
        	}
        } else {
            this.executeCallbacksForRequest(apiRequest);
        }
    }

    private void executeCallbacksForRequest(IAPIObject apiRequest) {
    	APIRequestState apiRequestState = this.apiToAPIRequestStateMap.get(apiRequest);
		
    	// A changed X-Token header is stored in preferences and memory before the auth check, so
    	// the retry below already carries the new token.
    	String newToken = apiRequestState.response.getHeader("X-Token");
    	if (newToken != null && this.libPrefs != null && !newToken.equals(this.serverToken)) {
    		this.libPrefs.setAPIManagerToken(newToken);
    		this.serverToken = newToken;
    	}
    	
    	boolean authenticationFailed = apiRequestState.response.getHeader("X-Auth-Error") != null;
        if (authenticationFailed) {
        	// If a new token was received and the request has not been retried yet, refetch it.
        	if (newToken != null && !this.setOfAPIRequestsCurrentlyBeingRetried.contains(apiRequest)) {
        		this.setOfAPIRequestsCurrentlyBeingRetried.add(apiRequest);
        		// Returning here skips the client and handler callbacks, so the client sees only
        		// the retried response.
        		this.refetchNetworkRequestForAPIRequest(apiRequest);
        		return;
        	}
        	
        	// We could not recover from this authentication error.
        	this.notificationCenter.notifyEvent(APIMANAGER_AUTHENTICATION_FAILED_EVENT);
        }
        
        IAPICallback receivedCallback = apiRequestState.callback;
        if (receivedCallback != null) {
        	receivedCallback.receivedResponse(apiRequest, apiRequestState.response);
        }
    	
    	// Process all common handlers.
        this.processCommonResponseHandlers(apiRequest);
	}
    
    private void resumeSuspendedRequests() {
    	IAPIObject prevModifiesSessionRequest = this.requestThatModifiesSessionKey;
        this.requestThatModifiesSessionKey = null;
          	
    	// Enumerate all suspended requests by making a copy of the apiRequests.
    	Set<IAPIObject> apiRequests = ((HashMap<IAPIObject, APIRequestState>)this.apiToAPIRequestStateMap.clone()).keySet();

    	for (IAPIObject suspendedRequest : apiRequests) {
    		// Skip the request that modifies the session.
    		if (prevModifiesSessionRequest.equals(suspendedRequest)) {
    			continue;
    		}
    		
    		APIRequestState suspendedRequestState = this.apiToAPIRequestStateMap.get(suspendedRequest);
        	if (suspendedRequestState.response != null) {
        		 // Execute any callbacks for the request that had a response but did not run callbacks.
        		this.executeCallbacksForRequest(suspendedRequest);
        	} else if (suspendedRequestState.networkRequest == null){
        		// This request was never actually tried, reissue it.
        		this.refetchNetworkRequestForAPIRequest(suspendedRequest);
        	}
		}
    }
    
    private void cancelSuspendedRequests() {
    	IAPIObject prevModifiesSessionRequest = this.requestThatModifiesSessionKey;
        this.requestThatModifiesSessionKey = null;
                	
    	// Enumerate all suspended requests by making a copy of the apiRequests.
    	Set<IAPIObject> apiRequests = ((HashMap<IAPIObject, APIRequestState>)this.apiToAPIRequestStateMap.clone()).keySet();

    	for (IAPIObject request : apiRequests) {
    		// Skip the request that modifies the session.
    		if (prevModifiesSessionRequest.equals(request)) {
    			continue;
    		}
    		
    		APIRequestState suspendedRequestState = this.apiToAPIRequestStateMap.get(request);
    		if (suspendedRequestState.networkRequest != null) {
    			networkManager.cancel(suspendedRequestState.networkRequest);
    		}
    		
    		// Every suspended request is failed with client error code 6 and HTTP 400 so its
    		// callbacks still run once and its state is released.
    		suspendedRequestState.response = new DataResponse(false, HttpURLConnection.HTTP_BAD_REQUEST, 
            		new ClientError(6, "No Error"), null);
    		
    		this.executeCallbacksForRequest(request);
    	}
    }
    
    @Override
    public void finishedProcessing(IAPIObject apiRequest) {
    	if (apiRequest != null) {
            this.processCommonResponseHandlers(apiRequest);
    	}
    }
    
    private void processCommonResponseHandlers(IAPIObject apiRequest) {
    	APIRequestState apiRequestState = this.apiToAPIRequestStateMap.get(apiRequest);
    	if (apiRequestState == null) {
    		return;
    	}
    	
    	// Iterate through the handlers in the list. Call each one and stop if it answers yes.
        boolean requestIsBeingHandled = false;
    	DataResponse dataResponse = apiRequestState.response;
    	
        IAPIObject commonResponseData = null;
        
        if (dataResponse != null && dataResponse.responseData != null) {
        	commonResponseData = ((IAPIObject)dataResponse.responseData).commonResponseData();
        }
        
        if (commonResponseData != null) {
        	// Starts at nextHandlerIndex so that when a handler that took the request later calls
        	// finishedProcessing, processing resumes with the next handler instead of repeating
        	// earlier ones.
        	for (int i=apiRequestState.nextHandlerIndex; i< this.handlerList.size(); i++) {
        		IAPICommonHandler handler = this.handlerList.get(i);
        		// Advanced before the call so a handler that calls finishedProcessing
        		// synchronously does not get invoked again.
        		apiRequestState.nextHandlerIndex = i + 1;
        		requestIsBeingHandled = handler.handle(this, commonResponseData, apiRequest, apiRequestState.isBackgroundRequest);
        		if (requestIsBeingHandled) {
        			break;
        		}
        	}
        }
        
        // All handlers have had a chance to process the request. If no handler handled it, 
        // invoke the callback.
        if (!requestIsBeingHandled) {
        	 // Call the client's completion callback.
    		IAPICallback completedCallback = apiRequestState.callback;
    		if (completedCallback != null) {
    			completedCallback.completedResponse(apiRequest, dataResponse);
    		}
    		this.cleanupAPIRequest(apiRequest);
        }
    }

	private void cleanupAPIRequest(IAPIObject apiRequest) {
		// Both maps and the retry set are cleared together so a later fetch of the same object
		// starts fresh.
		APIRequestState apiRequestState = this.apiToAPIRequestStateMap.get(apiRequest);
		if (apiRequestState != null) {
			NetworkRequest request = apiRequestState.networkRequest;
			if (request != null) {
				this.networkRequestToAPIRequestMap.remove(request);
			}
		}
		this.setOfAPIRequestsCurrentlyBeingRetried.remove(apiRequest);
		this.apiToAPIRequestStateMap.remove(apiRequest);
	}
	
	// Indicates whether background api calls are enabled on the network manager.
	public boolean isBackgroundEnabled() {
        return this.networkManager.isBackgroundEnabled();
    }

	public void setEnableNetworkRequestTimeoutLogging(boolean enableNetworkRequestTimeoutLogging) {
		this.enableNetworkRequestTimeoutLogging = enableNetworkRequestTimeoutLogging;
	}

}
