/*
 * Fetches the user's points balance and keeps the shared ProfilePoints in step with it.
 * requestProfilePoints starts at most one request at a time and tracks it in pendingRequest.
 * onResponse ignores answers to any other request object, copies a successful payload into
 * profilePoints and reports the balance to the optional Callback. Account id changes start a new
 * fetch and logout clears the points, through observers registered at construction and removed by
 * stop.
 */
package app.points

import app.api.FetchResultListener
import com.melmetro.app.account.UserAccount
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.SKAPIRetrofit
import com.melmetro.app.fetchers.api.skapi.ProfilesPointsRequestV2
import com.melmetro.app.fetchers.api.skapi.ProfilesPointsV2Response
import com.melmetro.app.points.ProfilePoints
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.NotificationCenter
import com.melmetro.app.util.RetrofitUtils
import network.ApiResponse2

class ProfilePointsLoader(
    val notificationCenter: NotificationCenter,
    val userAcct: UserAccount,
    val profilePoints: ProfilePoints
) : FetchResultListener, INotificationObserver {
    /**
     * Non-null while a request is in flight; it is compared by identity so that stale responses
     * are rejected.
     */
    var pendingRequest: ProfilesPointsRequestV2? = null
    private var listener: Callback? = null

    init {
        // Registered in init, so notifications arrive from construction until stop removes them.
        notificationCenter.addSyncObserver(this, "UserAccountIdChangedEvent")
        notificationCenter.addSyncObserver(this, "LogoutRequestSuccess")
    }

    override fun onResponse(apiRequest: IAPIObject, response: ApiResponse2) {
        // A response to an older or cancelled request fails this identity check and is dropped
        // without touching state or the listener.
        if (apiRequest === pendingRequest) {
            // Cleared before handling, so a later requestProfilePoints can start even when this
            // response ends in failure.
            pendingRequest = null
            if (response.success) {
                response.data?.let {
                    // The cast assumes the payload is a ProfilesPointsV2Response; any other type
                    // throws ClassCastException.
                    val profilePointsV2Response = it as ProfilesPointsV2Response
                    profilePoints.updateWithProfilesPointsResponse(profilePointsV2Response)
                    listener?.onBalanceUpdated(
                        profilePointsV2Response.coinsBalance,
                        profilePointsV2Response.lifetimeCoins)
                    // Returning here keeps the failure call below from firing after a successful
                    // update.
                    return
                }

                // A successful response that carries no data is reported as a failure.
                listener?.onFailure()
            } else {
                listener?.onFailure()
            }
        }
    }

    override fun onFailure(apiRequest: IAPIObject, response: ApiResponse2) {
    }

    /**
     * Unregisters both observers and cancels any in-flight request. Clearing pendingRequest means
     * a response that still arrives will not match and is ignored.
     */
    fun stop() {
        notificationCenter.removeObserver(this)
        if (pendingRequest != null) {
            RetrofitUtils.cancelCallsFor(pendingRequest)
            pendingRequest = null
        }
    }

    fun getListener(): Callback? = listener

    fun setListener(newListener: Callback?) {
        listener = newListener
    }

    /**
     * Does nothing when no account exists or a request is already pending, so repeated calls never
     * stack requests.
     */
    fun requestProfilePoints() {
        if (userAcct.accountExists() && pendingRequest == null) {
            pendingRequest = ProfilesPointsRequestV2()
            SKAPIRetrofit.profilesPointsV2(pendingRequest!!, this)
        }
    }

    override fun onNotification(
        event: String?,
        args: HashMap<String, Any>?
    ) {
        // Any other event, including null, is ignored.
        when (event) {
            "UserAccountIdChangedEvent" -> {
                requestProfilePoints()
            }
            "LogoutRequestSuccess" -> {
                // Only the cached points are cleared here; the listener and any pending request
                // are left as they are.
                profilePoints.clear()
            }
        }
    }

    /**
     * Each matched response triggers one call: onBalanceUpdated, whose values may be null, or
     * onFailure.
     */
    interface Callback {
        fun onFailure()
        fun onBalanceUpdated(coinsBalance: Int?, lifetimeCoins: Int?)
    }
}
