/*
 * Picks popups out of common API response data and queues one PopupsResponseHandler for each
 * response that has any. Normally only the head of the queue is started. handle() builds, preloads
 * and enqueues a handler. finishedHandlingPopupResponse dequeues it, tells the API callback the
 * request is done, and starts the next queued handler. Activity-resumed and API-state
 * notifications retry showing the head of the queue. setCallback, or the four-argument handle,
 * must run before any handler finishes.
 */
package com.melmetro.app.popups;

import com.melmetro.app.fetchers.api.IAPICommonHandler;
import com.melmetro.app.fetchers.api.IAPICommonHandlerCallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.CommonPopupsResponse;
import com.melmetro.app.fetchers.api.skapi.CommonResponseData;

public class PopupsHandler implements IAPICommonHandler, IPopupsResponseHandlerCallback, INotificationObserver {
	IAPICommonHandlerCallback callback;
	PopupsResponseHandlerFactory popupsResponseHandlerFactory;
	NotificationCenter notificationCenter;
	ArrayList<PopupsResponseHandler> queuedResponses;
    
	public PopupsHandler(PopupsResponseHandlerFactory popupsResponseHandlerFactory, NotificationCenter notificationCenter) {
        this.popupsResponseHandlerFactory = popupsResponseHandlerFactory;
    	this.notificationCenter = notificationCenter;
    	queuedResponses = new ArrayList<PopupsResponseHandler>();
    	
    	this.notificationCenter.addObserver(this, "AppActivityManagerActivityResumedEvent");
    	this.notificationCenter.addObserver(this, "APIManagerStateChangedEvent");
    }
    
	/**
	 * Removes this observer, which the constructor registered for both events.
	 */
	public void destroy() {
		notificationCenter.removeObserver(this);
	}
	
    // IAPICommonHandler implementation
    
    public void setCallback(IAPICommonHandlerCallback callback) {
        this.callback = callback;
    }
    
    public int numQueuedPopupResponses() {
    	return queuedResponses.size();
    }
    
    @Override
    public boolean handle(IAPICommonHandlerCallback callback, IAPIObject commonResponseData, IAPIObject apiRequest, boolean backgroundRequest) {
        setCallback(callback);
        return handle(commonResponseData, apiRequest, backgroundRequest);
    }

    /**
     * Returns false and queues nothing when the data, its popups response or its popup list is
     * null or empty. Returns true once a handler is queued.
     */
    public boolean handle(IAPIObject commonResponseData, IAPIObject apiRequest, boolean backgroundRequest) {
    	CommonResponseData commonData = (CommonResponseData)commonResponseData;
    	if (commonData == null) {
    		return false;
    	}
    	
    	CommonPopupsResponse popupsResponse = commonData.popupsResponse;
    	if (popupsResponse == null) {
    		return false;
    	}
    	
    	if (popupsResponse.popups == null) {
    		return false;
    	} else if (popupsResponse.popups.size() <= 0) {
    		return false;
    	}
    	
    	PopupsResponseHandler queuedResponse = popupsResponseHandlerFactory.responseHandler(popupsResponse, apiRequest, backgroundRequest);
    	queuedResponse.callback = this;
    	queuedResponses.add(queuedResponse);
    	
    	// Preloading starts image fetches right away, even for handlers that must wait behind
    	// earlier ones.
    	queuedResponse.preload();
    	
    	// A foreground request shows at once, even if other responses are queued. A background one
    	// shows only when it is the sole queued response; otherwise it waits for
    	// reshowFirstPopupResponse.
    	if (!backgroundRequest) {
    		queuedResponse.showPopups();
    	} else if (queuedResponses.size() == 1) {
    		queuedResponse.showPopups();
    	}

    	return true;
    }
    
    // Showing and re-showing popups
    
    @Override
    public void onNotification(String eventName, HashMap<String, Object> userInfo) {
    	if ("AppActivityManagerActivityResumedEvent" == eventName) {
    		reshowFirstPopupResponse();
    	} else if ("APIManagerStateChangedEvent" == eventName) {
    		// Only a change away from state 2 retries, and userInfo must carry OldState as an
    		// Integer.
    		Integer oldState = (Integer)userInfo.get("OldState");
    		if (2 == oldState.intValue()) {
    			reshowFirstPopupResponse();
    		}
    	}
    }
    
    /**
     * Retries the head handler only; later handlers wait until earlier ones finish.
     */
    private void reshowFirstPopupResponse() {
		if (queuedResponses.size() > 0) {
			PopupsResponseHandler response = queuedResponses.get(0);
			response.showPopups();
		}
    }
    
    @Override
    public void finishedHandlingPopupResponse(IAPIObject apiRequest, PopupsResponseHandler popupsResponseHandler) {
    	// Detaching first means this object stops receiving reports from that handler.
    	popupsResponseHandler.callback = null;
    	queuedResponses.remove(popupsResponseHandler);
    	callback.finishedProcessing(apiRequest);
    	
    	// After removal, the next queued response becomes the head and starts showing.
    	reshowFirstPopupResponse();
    }
}
