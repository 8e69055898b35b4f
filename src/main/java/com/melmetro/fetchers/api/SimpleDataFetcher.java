package com.melmetro.fetchers.api;

import androidx.annotation.NonNull;

import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.fetchers.DataResponse;

import java.lang.reflect.Field;

import net.toddm.cache.CachePriority;
import net.toddm.comm.CacheBehavior;
import net.toddm.comm.Priority;

/**
 * Handles making simple api requests and needed paging.
 */
public class SimpleDataFetcher implements IDataFetcher, IAPICallback {

	/**
	 * Create and initialize our DataFetcher, you must provide a base request of the appropriate
	 * type. This DataFetcher supports the use of a previousPageKey in fields named:
	 * 	previousPageKey or previousKickbateTilesPageKey, the previously used key will be included
	 * 	in the request to the API if it is found.
	 *
	 * Optional params can be set to null.
	 */
	public SimpleDataFetcher(@NonNull IAPIObject baseRequest, IDataFetcherCallback callback,
	                         @NonNull APIManager apiManager, CacheBehavior cacheBehavior,
	                         CachePriority cachePriority) {
		// Both required arguments are checked before any field is set, so a failed check leaves no
		// half-built fetcher.
		if (baseRequest == null) {
			throw new IllegalArgumentException("'request' cannot be null");
		}
		if (apiManager == null) {
			throw new IllegalArgumentException("'apiManager' cannot be null");
		}
		// A new fetcher has made no fetch yet, so hasMore reports true until the first successful
		// response arrives.
		this.initialFetchMade = false;
		this.baseRequest = baseRequest;
		this.callback = callback;
		this.apiManager = apiManager;
		this.cacheBehavior = cacheBehavior;
		this.cachePriority = cachePriority;
		// figure out which field works with the previous page key.
		for (Field field : this.baseRequest.getClass().getDeclaredFields()) {
			// Only the first declared field matching either name, case-insensitively, is used; if
			// none matches, pageKeyField stays null and no page key is ever sent.
			if (field.getName().equalsIgnoreCase("previousPageKey") ||
					field.getName().equalsIgnoreCase("previousKickbateTilesPageKey")) {
				this.pageKeyField = field;
				break;
			}
		}
	}

	// IDataFetcher interface implementation
	@Override
	public boolean isFetching() {
		// A non-null currentRequest marks a request in flight; cancel and completedResponse clear
		// it so the next fetchMore can submit.
		return this.currentRequest != null;
	}
	/**
	 * More pages remain until the first success, and after that only while the last successful
	 * response carried a non-null page key.
	 */
	@Override
	public boolean hasMore() {
		// For our fetcher we always want to try another fetch before
		// being done, so hasMore = true until our initial fetch comes back
		return !this.initialFetchMade || this.previousPageKey != null;
	}
	/**
	 * Cancelling first clears the in-flight request, so the next fetchMore starts again from the
	 * first page with no page key.
	 */
	@Override
	public void reset() {
		this.cancel();
		this.previousPageKey = null;
		this.initialFetchMade = false;
	}
	@Override
	public void fetchMore() {
		// Only fetch if we don't have a current request
		if (this.currentRequest == null) {
			// Copy the base request (we need to do this everytime for 2 reasons:
			// 1.) Our APIRequest needs to be a different object than callback.request
			// 2.) The request could have been modified since the last fetch
			this.currentRequest = this.baseRequest.cloneObject(false);
			// On the first fetch, or after reset, previousPageKey is null, so the key field is set
			// to null on the copy.
			if (this.pageKeyField != null) {
				try {
					// set the pageKey field on the request if we have it
					this.pageKeyField.set(this.currentRequest, this.previousPageKey);
				} catch (IllegalAccessException e) {
					// If the field cannot be written, the error is printed and the request still
					// goes out without the page key.
					e.printStackTrace();
				}
			}
			// onPreFetch runs before submission, so the callback can still change the copy that
			// will be sent.
			if (this.callback != null) {
				this.callback.onPreFetch(this, this.currentRequest);
			}
			// Submit to APIManager
			this.apiManager.fetch(this.currentRequest, this, true, Priority.StartingPriority.MEDIUM,
					this.cachePriority, this.cacheBehavior);
		}
	}
	@Override
	public void cancel() {
		// Nothing happens when no request is in flight, so calling cancel twice is harmless.
		if (this.currentRequest != null) {
			this.apiManager.cancel(this.currentRequest, this);
			// Set current request to null so new request can start
			this.currentRequest = null;
		}
	}

	// IAPICallback implementation
	@Override
	public void receivedResponse(IAPIObject request, DataResponse response) {
	}
	@Override
	public void completedResponse(IAPIObject request, DataResponse response) {
		// The check is by identity. A response for a request that was cancelled or replaced is
		// dropped without reaching the callback.
		if (request == this.currentRequest) {
			// Set our currentRequest to null so that new request can start
			this.currentRequest = null;
			// check success
			if (response.success) {
				// This is set only on success, so a failed first fetch leaves hasMore true and the
				// fetch can be tried again.
				this.initialFetchMade = true;
				// Set the pageKey using field name 'pageKey' or 'kickbateTilesPageKey'
				for (Field field : response.responseData.getClass().getDeclaredFields()) {
					// If the response has no matching field, previousPageKey keeps its old value.
					// A matching field whose value is null ends paging.
					if (field.getName().equalsIgnoreCase("pageKey") ||
							field.getName().equalsIgnoreCase("kickbateTilesPageKey")) {
						try {
							// get the value from the current response
							this.previousPageKey = (String) field.get(response.responseData);
						} catch (IllegalAccessException e) {
							// If the read fails, previousPageKey keeps its earlier value.
							e.printStackTrace();
						}
						break;
					}
				}
			}
			// Always notify the delegate
			if (this.callback != null) {
				// onPostFetch is called for failures too, after currentRequest is cleared, so the
				// callback may call fetchMore again.
				this.callback.onPostFetch(this, request, response);
			}
		}
	}


	//////////////////////////////////////////////////////////////////////////////
	// INSTANCE DATA
	//////////////////////////////////////////////////////////////////////////////

	private IAPIObject baseRequest;
	/**
	 * This is the copy now submitted to APIManager; it is null when no fetch is in flight.
	 */
	private IAPIObject currentRequest;
	private IDataFetcherCallback callback;
	private APIManager apiManager;
	private CacheBehavior cacheBehavior;
	private CachePriority cachePriority;
	/**
	 * This is resolved once, in the constructor, from the base request's declared fields; it is
	 * null when there is no page key field.
	 */
	private Field pageKeyField;
	/**
	 * This holds the page key from the last successful response and is sent on the next fetch.
	 */
	private String previousPageKey;
	/**
	 * This is false until the first successful response; hasMore uses it to keep offering a fetch.
	 */
	private boolean initialFetchMade;
}
