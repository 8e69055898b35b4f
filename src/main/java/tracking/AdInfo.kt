/*
 * Fetches the advertising ID and the limit-ad-tracking flag on a background thread and keeps the
 * latest result in the shared companion field current. fetchInBackground starts a thread that runs
 * fetchAdInfo, which asks Google Play services for the ID only when availability reports SUCCESS,
 * then sets current and writes both values through sdkPreferences. When the lookup fails or is
 * skipped, current and the stored values stay as they were.
 */
package tracking

import android.content.Context
import com.ixtaren.internal.pilgrim.l0_2
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import androidx.annotation.Keep

internal class AdInfo(
    val adId: String?,
    val isLimitAdTrackingEnabled: Boolean
    ) {

    companion object {

        var current: AdInfo? = null

        @Keep
        fun fetchInBackground(context: Context, sdkPreferences: l0_2) {
            // Each call starts its own thread, so two calls can both end up writing current.
            Thread(Runnable { fetchAdInfo(context, sdkPreferences) }).start()
        }

        private fun fetchAdInfo(context: Context, sdkPreferences: l0_2) {
            var adInfo: AdvertisingIdClient.Info? = null
            // Any exception from the availability check or the ID lookup is swallowed, so adInfo
            // stays null and nothing is stored.
            try {
                val api = GoogleApiAvailability.getInstance()
                if (api.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                }
            } catch (exe: Exception) {
                // nop
            }

            if (adInfo != null) {
                AdInfo.current = AdInfo(adInfo.id, adInfo.isLimitAdTrackingEnabled)
                AdInfo.current!!.let {
                    sdkPreferences.p().edit()
                        .putString("pilgrimsdk_ad_id", it.adId)
                        .putBoolean("pilgrimsdk_is_ad_tracking_enabled", it.isLimitAdTrackingEnabled)
                        .apply()
                }
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdInfo) return false
        if (adId != other.adId) return false
        if (isLimitAdTrackingEnabled != other.isLimitAdTrackingEnabled) return false
        return true
    }

    override fun hashCode(): Int {
        // Example: a null adId with the flag true gives 31 * 0 + 1 = 1.
        var result = adId?.hashCode() ?: 0
        result = 31 * result + (if (isLimitAdTrackingEnabled) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "AdInfo(adId=$adId, isLimitAdTrackingEnabled=$isLimitAdTrackingEnabled)"
    }

}
