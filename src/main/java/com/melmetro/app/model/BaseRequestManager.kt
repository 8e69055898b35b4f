package com.melmetro.app.model

import androidx.annotation.VisibleForTesting
import app.api.FetchResultListener
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.SKAPIRetrofit
import com.melmetro.app.util.NotificationCenter
import com.melmetro.app.util.RetrofitUtils
import network.ApiResponse2

abstract class BaseRequestManager : FetchResultListener {
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    val dataMap = mutableMapOf<String, RequestEntry>()

    protected val notificationCenter: NotificationCenter? = SKApp.instance.notificationCenter

    // Name of the requests this manager handles.
    protected abstract val requestName: String

    // Must build a unique key for the ids of the requests.
    // Requests with same id should get the same response.
    protected abstract fun buildKey(vararg params: Any?): String

    // Create the request object. Its cache strategy will be set by fetch below.
    protected abstract fun createRequest(vararg params: Any?): IAPIObject

    // Fetches request, ignoring the cache when forceNetwork is set.
    open fun fetch(vararg params: Any?, forceNetwork: Boolean = false) {
        // First of all, cancel any ongoing requests
        cancelRequest(*params)

        // Entries are keyed by buildKey, so calls whose params build the same key share one entry,
        // its request and its cached response.
        val entry = getOrCreateEntry(*params)
        // The cancel above does not clear this flag; only onFailure resets it, so a key stays
        // skipped until a failure callback arrives for it.
        if (entry.flying) {
            logMessage("Request already on flying: ${buildKey(*params)}")
            return
        }

        val fetchRequest = createRequest(*params)
        fetchRequest.cacheStrategy =
            if (forceNetwork) 1 else 0

        // Setting a new request also clears the entry's stored response, as RequestEntry's setter
        // does on any change of request.
        entry.flying = true
        entry.request = fetchRequest

        // This manager is the listener, so results come back through onResponse and onFailure
        // below.
        SKAPIRetrofit.fetch(fetchRequest, this)
        logMessage("Fetch request: ${buildKey(*params)}, " +
                "forceNetwork: $forceNetwork, " +
                "cacheStrategy: ${fetchRequest.cacheStrategy}")
    }

    // Cancels an on-flying request if exists.
    open fun cancelRequest(vararg params: Any?) {
        val key = buildKey(*params)
        // Does nothing when no entry exists for the key; the entry and its flying flag are left
        // unchanged.
        dataMap[key]?.let {
            RetrofitUtils.cancelCallsFor(it.request)
            logMessage("Request canceled, id: $key")
        }
    }

    // Removes request from the cache if exists.
    // Offloads any pending or on-flying requests too.
    open fun clear(vararg params: Any?) {
        val key = buildKey(*params)
        // Cancel before removal, because once the entry is gone its request can no longer be
        // looked up to cancel.
        cancelRequest(*params)
        dataMap.remove(key)
        logMessage("Cleared: dataMap size: ${dataMap.size}, id: $key")
    }

    // Refreshes a request that is already made.
    // Does nothing if no requests is made with this id earlier.
    protected fun refresh(id: String, forceNetwork: Boolean = false) {
        // The id must be an already built key, not raw params. The request object is reused, so
        // its stored response is kept.
        dataMap[id]?.let {
            it.request?.let { req ->
                RetrofitUtils.cancelCallsFor(req)
                it.flying = true
                req.cacheStrategy =
                    if (forceNetwork) 1 else 0
                SKAPIRetrofit.fetch(req, this)
                logMessage("Refresh request, id: $id")
            }
        }
    }

    private fun getOrCreateEntry(vararg params: Any?): RequestEntry {
        val key = buildKey(*params)
        return dataMap[key] ?: RequestEntry().also {
            dataMap[key] = it
        }
    }

    // Finds cached response, returns null if not stored, yet.
    // Before proceeding with this method, make sure that this entry requested at least once.
    protected open fun getCachedResponse(vararg params: Any?): ApiResponse2? {
        return dataMap[buildKey(*params)]?.response
    }

    protected fun findKeyByRequest(request: IAPIObject?): String? {
        // Compares by equality and returns the first match, or null when the request belongs to no
        // entry.
        return dataMap.filter { it.value.request == request }.keys.firstOrNull()
    }

    // Logging is disabled.
    protected fun logMessage(message: String) {
    }

    /**
     * Responses are ignored here; entry state changes only in onFailure.
     */
    override fun onResponse(
        request: IAPIObject?,
        dataResponse: ApiResponse2?
    ) {
    }
    override fun onFailure(
        request: IAPIObject?,
        dataResponse: ApiResponse2?
    ) {
        // Callbacks for requests no longer in the map, such as ones removed by clear, are dropped.
        val key = findKeyByRequest(request)
        if (key != null) {
            logMessage(
                "Got response: $key, " +
                "cache state: ${when(dataResponse?.source) {
                    1 -> "SOURCE_CACHE_VALID"
                    2 -> "SOURCE_CACHE_EXPIRED"
                    3 -> "SOURCE_NETWORK"
                    else -> "SOMETHING WRONG, ${dataResponse?.source}"
                }}"
            )
            dataMap[key]?.let {
                it.flying = false
                // Stores the failure payload, possibly null, as the entry's response.
                it.response = dataResponse
            }
        }
    }
}
