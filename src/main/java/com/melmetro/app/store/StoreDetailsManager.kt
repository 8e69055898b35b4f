package com.melmetro.app.store

import app.api.FetchResultListener
import network.ApiResponse2
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.SKAPIRetrofit
import com.melmetro.app.fetchers.api.skapi.GetStoreDetailsRequest
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.NotificationCenter
import com.melmetro.utilities.GeoUtilities
import java.util.HashMap

/**
 * Single shared instance that acts as both the fetch listener and the notification observer; every
 * request it sends reports back here.
 */
object StoreDetailsManager : FetchResultListener, INotificationObserver {

    const val STORE_DETAILS_READY_EVENT = "EVENT_STORE_DETAILS_READY"

    const val CHAIN_ID_PARAM = "PARAM_CHAIN_ID"
    const val LOCATION_ID_PARAM = "PARAM_LOCATION_ID"
    const val DATA_RESPONSE_PARAM = "PARAM_DATA_RESPONSE"

    /**
     * Stays null until assigned; while null, responses are dropped without being posted.
     */
    var notificationCenter: NotificationCenter? = null

    /**
     * Posts the store details response, together with the requested chain and location ids,
     * to the observers of the store details ready event.
     */
    override fun onResponse(request: IAPIObject, dataResponse: ApiResponse2) {
        // Only GetStoreDetailsRequest objects are sent with this listener, so the cast holds; any
        // other request type would throw ClassCastException.
        val request = request as GetStoreDetailsRequest
        val param = HashMap<String, Any>()
        // The chain and location ids come from the request, not the response, so observers can
        // match a result to what was asked for.
        param[CHAIN_ID_PARAM] = request.chainId
        param[LOCATION_ID_PARAM] = request.locationId
        param[DATA_RESPONSE_PARAM] = dataResponse
        notificationCenter?.postNotificationWithParams(
            STORE_DETAILS_READY_EVENT, param
        )
    }

    override fun onFailure(request: IAPIObject, dataResponse: ApiResponse2) {

    }

    override fun onNotification(eventName: String?, param: HashMap<String, Any>?) {

    }

    /**
     * Sends a getStoreDetails request to the server with the chain id and
     * the given coordinates, snapped to the center of a 402.336 m bucket
     * @param chainId id of the chain of the store
     * @param latitude latitude to search around
     * @param longitude longitude to search around
     */
    fun fetchNearbyStores(chainId: String?, latitude: Double, longitude: Double) {
        val getStoreReq = GetStoreDetailsRequest()
        getStoreReq.chainId = chainId
        // Nearby coordinates are snapped to a bucket center, so requests from close positions
        // carry the same latitude and longitude.
        val centerLatLng: DoubleArray = GeoUtilities.getBucketCenter(latitude, longitude, 402.336)
        getStoreReq.latitude = centerLatLng[0]
        getStoreReq.longitude = centerLatLng[1]
        // Nearby searches are for physical stores only.
        getStoreReq.forOnlineStore = false

        SKAPIRetrofit.getStoreDetails(getStoreReq, this)
    }

    /**
     * Sends a getStoreDetails request to the server with the location id
     * and chain id of the store
     * @param locationId id of store location
     * @param chainId id of the chain of the store
     * @param isOnlineStore whether the details are requested for an online store
     */
    fun fetchStoreDetails(locationId: String?, chainId: String?, isOnlineStore: Boolean) {
        val getStoreReq = GetStoreDetailsRequest()
        // No coordinates are set here; the store is identified by location id and chain id.
        getStoreReq.locationId = locationId
        getStoreReq.chainId = chainId
        getStoreReq.forOnlineStore = isOnlineStore


        SKAPIRetrofit.getStoreDetails(getStoreReq, this)
    }

}
