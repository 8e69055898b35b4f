package com.melmetro.app.model

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.MutableLiveData
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2
import com.melmetro.app.fetchers.api.skapi.GetNearbyLocationsForChainRequest
import com.melmetro.app.fetchers.api.skapi.GetNearbyLocationsForChainResponse
import network.ApiResponse2

/**
 * Manages the request to fetch locations for a chain ID.
 * Caches the data at a central position, and only refreshes the cache when the id is requested.
 */
object NearbyLocationsForChainManager : BaseLocationRequestManager() {
    private val simpleName = NearbyLocationsForChainManager.javaClass.simpleName

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    var chainData = mutableMapOf<String, MutableLiveData<List<BasicLocationInfoV2>>>()

    override val requestName: String
        get() = simpleName

    override fun buildKey(vararg params: Any?): String {
        // Only the first param forms the key; a null chain id gives the key "null".
        return params[0].toString()
    }

    override fun createRequest(vararg params: Any?): IAPIObject {
        val request = GetNearbyLocationsForChainRequest()
        request.chainId = params[0] as String?
        request.latitude = latitude
        request.longitude = longitude
        return request
    }

    fun getLocationsForChain(chainId: String?): MutableLiveData<List<BasicLocationInfoV2>> {
        val key = buildKey(chainId)
        // With a cached response, an invalid or empty one triggers a new fetch, and the live data
        // is created if missing.
        dataMap[key]?.let { entry ->
            entry.response?.let { response ->
                // If we have the response cached, and if it is not valid, send another request.
                // This might leave old cached data in the live data, but we will replace it soon.
                if (!response.success || response.data == null) {
                    // Skipped if the entry is still flying, since fetch returns early in that
                    // case.
                    fetch(chainId)
                }
                chainData.getOrPut(key, fun(): MutableLiveData<List<BasicLocationInfoV2>> {
                    return MutableLiveData()
                })
            }
        }
        // Creating the live data for the first time also starts a fetch; if it already exists, it
        // is just returned.
        return chainData[key] ?: chainData.getOrPut(key, fun(): MutableLiveData<List<BasicLocationInfoV2>> {
            return MutableLiveData()
        }).also {
            fetch(chainId)
        }
    }

    override fun clear(vararg params: Any?) {
        super.clear(*params)
        // Removing the live data means the next getLocationsForChain call creates a new one and
        // fetches again.
        chainData.remove(buildKey(*params))
        logMessage("Cleared: chainData size: ${chainData.size}")
    }

    override fun onFailure(
        request: IAPIObject?,
        dataResponse: ApiResponse2?
    ) {
        super.onFailure(request, dataResponse)
        findKeyByRequest(request)?.let {
            // A missing or null body posts an empty list, so observers always get a value.
            val response = dataResponse?.data as GetNearbyLocationsForChainResponse?
            chainData[it]?.postValue(response?.locations ?: emptyList())
        }
    }
}
